/*
 * Shows the details of one approval item as two swipeable tabs under a toolbar. onCreate copies
 * six string arguments into fields, and onCreateView later passes those same values to both tab
 * fragments it builds, so the arguments must already be read when the view is created. The tab
 * strip is bound to the pager, and it takes its titles from the adapter.
 */
package app.approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import valvotec.mepsanwflow.R;

public class ApprovalDetailFragment extends Fragment {

    /**
     * These stay null when no arguments were set, and are passed unchanged to both tab fragments.
     */
    private String userId;
    private String userName;
    private String personName;
    private String appId;
    private String refId;
    private String desc;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {

            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            appId = getArguments().getString("appId");
            refId = getArguments().getString("refId");
            desc = getArguments().getString("desc");

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so this screen shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_tab_detail, container, false);


        // The toolbar belongs to this fragment's layout and is handed to the host activity, which
        // must be a BaseActivity or the cast throws ClassCastException.
        androidx.appcompat.widget.Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalEInvoiceDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        ((BaseActivity) getActivity()).setToolbar(toolbar);

        ViewPager mViewPager = mainView.findViewById(R.id.view_pager); // view pager tabları değiştirmek için
        TabLayout tabLayout = mainView.findViewById(R.id.tab_layout);  //tabLayoutu tutar.

        // Pages are built only while the strip is empty, because setupWithViewPager adds one tab
        // per adapter page.
        if (tabLayout.getTabCount() == 0) {

            setupPages(mViewPager);

            tabLayout.setupWithViewPager(mViewPager);

        }

        return mainView;
    }


    private void setupPages(ViewPager viewPager) {

        // The child fragment manager makes the tab fragments belong to this fragment. The order of
        // the addFragment calls sets the tab positions: the approval page is at 0 and the log page
        // is at 1.
        TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(EInvoiceApprovalFragment.newInstance(userId, userName, personName, appId, refId, desc), "GENEL BİLGİLER");
        viewPagerAdapter.addFragment(EInvoiceLogFragment.newInstance(userId, userName, personName, appId, refId, desc), "İŞ AKIŞI");
        viewPager.setAdapter(viewPagerAdapter);

    }


    /**
     * Holds two parallel lists that addFragment fills together, so index i in each describes the
     * same page, as getItem and getPageTitle rely on.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }
}
