/*
 * Shows a two-tab customer screen: the first tab lists customers and the second lists potential
 * customers, both built for the user decoded from the arguments. setupViewPager creates both page
 * fragments at once and hands them to an adapter that returns them by index. The tab strip takes
 * its titles from that same adapter.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

public class CustomersFragment extends Fragment {

    private User user;

    private void setupViewPager(ViewPager viewPager) {

        // Both fragments are created here before the pager asks for them, and the adapter holds
        // them, so getItem never builds a page itself.
        CustomersTabsAdapter adapter = new CustomersTabsAdapter(getChildFragmentManager());

        Fragment mFragment = CustomerListFragment.newInstance(user);
        adapter.addFragment(mFragment, "ŞİRKETLER");

        mFragment = PotentialCustomerFragment.newInstance(user);
        adapter.addFragment(mFragment, "ADAY ŞİRKETLER");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_customers, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Şirketler");
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        ViewPager mViewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // Setup runs only while the tab strip is empty, so pages and tabs are attached once per
        // layout.
        if (tabLayout.getTabCount() == 0) {
            setupViewPager(mViewPager);
            tabLayout.setupWithViewPager(mViewPager);
        }
        return view;
    }

    private class CustomersTabsAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists: addFragment appends to both, so index i gives
         * page i and its title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        CustomersTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; a position at or past getCount would throw.
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
