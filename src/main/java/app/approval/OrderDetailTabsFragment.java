/*
 * Hosts a tabbed pager for one return-order document. The document fields are read from the
 * arguments in onCreate, then passed to a single ReturnOrderApprovalFragment page when the view is
 * built. The inner adapter keeps pages and titles in two lists kept in step.
 */
package app.approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

public class OrderDetailTabsFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate and handed unchanged to the detail page factory.
     */
    private String userId;
    private String userName;
    private String personName;
    private String docId;
    private String companyCode;
    private String docType;

    /**
     * Defaults to empty strings, so both keep a value when no arguments are supplied.
     */
    private String docPrefix="";
    private String docNumber="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(getArguments()!=null){
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            docId = getArguments().getString("docId");
            companyCode = getArguments().getString("companyCode");
            docType = getArguments().getString("docType");
            // docId is expected in prefix-number form; for example "AB-123" yields prefix "AB" and
            // number "123". A docId without a dash leaves only one element, so data[1] throws.
            String[] data=docId.split("-");
            docPrefix=data[0];
            docNumber=data[1];
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu before the super call gives this screen an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_detail, container, false);



        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.approvalReturnOrderDetailTitle);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ViewPager viewPager = view.findViewById(R.id.view_pager);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Pages are set up only while the tab strip has no tabs, so setupPager does not add
        // duplicate pages to a strip that is already filled.
        if (tabLayout.getTabCount() == 0) {
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }
        return view;
    }


    private void setupPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        // This is the only page, so the strip shows a single tab carrying this title.
        adapter.addFragment(ReturnOrderApprovalFragment.newInstance(userId,userName,personName,docId,companyCode,docType), "GENEL B\u0130LG\u0130LER");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two parallel lists; an index in one always refers to the same page
     * in the other, because addFragment appends to both.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        private final List<String> titles = new ArrayList<>();

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * This is the only way to add a page; it must run before the adapter is set on the pager,
         * since getCount is read from the list size.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

}
