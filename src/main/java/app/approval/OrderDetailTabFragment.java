/*
 * Shows one document's detail as a swipeable screen with two tabs. onCreate copies the arguments
 * bundle into fields, and onCreateView passes those fields to setupPager, which builds the two
 * child pages. The first page also receives the document type; the second does not. The pager
 * adapter keeps pages and titles in two parallel lists, so index i in one list always matches
 * index i in the other.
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
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

import valvotec.mepsanwflow.R;

public class OrderDetailTabFragment extends Fragment {

    /**
     * These are filled only from the arguments bundle in onCreate, and they stay null when no
     * arguments were set.
     */
    private String userId, userName, personName, docId, companyCode, docType;
    private String docNumberPrefix = "", docNumberSuffix = "";

    private void setupPager(ViewPager pager) {

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity, so they are saved and removed together with it.
        OrderDetailPagerAdapter adapter = new OrderDetailPagerAdapter(getChildFragmentManager());

        Fragment detailFragment = SaleOrderApprovalFragment.newInstance(userId, userName, personName, docId, companyCode, docType);

        // The order of the addFragment calls sets the page order: index 0 is this detail page and
        // index 1 is the log page.
        adapter.addFragment(detailFragment, "GENEL BİLGİLER");

        adapter.addFragment(SaleOrderLogFragment.newInstance(userId, userName, personName, docId, companyCode),"İŞ AKIŞI");

        // The adapter is attached after both pages are added, because the pager reads getCount
        // when the adapter is set.
        pager.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu on this fragment, and
        // the menu clearing there would not happen.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            docId = getArguments().getString("docId");
            companyCode = getArguments().getString("companyCode");
            docType = getArguments().getString("docType");

            // The id is split at hyphens. For example, "A-12" gives prefix "A" and suffix "12",
            // and any text after a second hyphen is not stored.
            String[] arr = docId.split("-");
            docNumberPrefix = arr[0];
            docNumberSuffix = arr[1];
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This clears items added by the activity or by other fragments, so this screen shows an
        // empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalSalesOrderDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);


        ((BaseActivity) getActivity()).setToolbar(toolbar);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // Pager and tabs are wired only while the tab layout has no tabs, so the same tabs are not
        // added twice.
        if (tabLayout.getTabCount() == 0) {
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }

        return view;
    }

    /**
     * FragmentPagerAdapter calls getItem only when its fragment manager holds no page for that
     * position yet. Otherwise it reuses the existing page, so the fragments stored here only
     * matter the first time each page is created.
     */
    private class OrderDetailPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        OrderDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

    }

}
