/*
 * Shows a document's details as two swipeable tabs, general info first and workflow second, under
 * a toolbar given to the host activity. onCreate copies five string arguments into fields.
 * onCreateView later builds the pager, and each tab fragment is created from those same five
 * values, so onCreate must have run first. Tab fragments live in the child fragment manager and
 * are supplied by TabAdapter in the order they were added.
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

public class DocTrackDetailFragment extends Fragment {

    /**
     * Copied from the arguments in onCreate and passed unchanged to both tab fragments; each stays
     * null if its argument is missing or there are no arguments.
     */
    private String userId;
    private String userName;
    private String personName;
    private String companyCode;
    private String docId;

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager nests the tab fragments inside this fragment, so they are
        // kept and removed along with it.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the tab order: position 0 is general info and
        // position 1 is the workflow log.
        adapter.addFragment(DocTrackFragment.newInstance(userId, userName, personName, companyCode,docId), "GENEL BİLGİLER");
        adapter.addFragment(DocTrackingLogFragment.newInstance(userId, userName, personName, companyCode,docId), "İŞ AKIŞI");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists where index i of each describes the same page; addFragment is the
     * only writer and appends to both, so the lists always have equal length.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        TabAdapter(FragmentManager fm) {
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called at all.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            docId = getArguments().getString("docId");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items already placed by the activity or other fragments, so this
        // screen's toolbar shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_tab_detail, container, false);

        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalDocTrackDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        ViewPager viewPager = fragmentView.findViewById(R.id.view_pager);
        TabLayout tabLayout = fragmentView.findViewById(R.id.tab_layout);

        // The pager is wired only when the tab layout has no tabs yet, so setupWithViewPager is
        // not run over tabs that already exist.
        if (tabLayout.getTabCount() == 0) {
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }

        return fragmentView;
    }

}
