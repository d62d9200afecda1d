/*
 * Shows one customer's detail screen: a header with the customer's name and code above a tab strip
 * whose pages a private adapter builds only when the pager asks for them. onCreate restores the
 * customer values and the JSON-encoded user from the arguments, and onCreateView binds them to the
 * header and attaches the adapter. The adapter reads those same fields whenever it builds a page.
 * The general page can flip isStation through a listener, which adds or removes a fifth station
 * tab while the screen is open.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class CustomerDetailFragment extends Fragment {

    /**
     * Decoded with Gson from the "user" argument; it stays null, like the string fields, when the
     * fragment has no arguments.
     */
    private User user;
    private String customerName;
    private String customerId;
    private String customerCode;
    /**
     * Decides whether the station tab exists; onCreate sets it first, and the general page's
     * listener can change it later.
     */
    private boolean isStation;
    private boolean isPotential;
    private boolean isEditMode;
    private boolean isList;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Gson gson = new Gson();
        if (getArguments() != null) {
            user = gson.fromJson(getArguments().getString("user"), User.class);
            customerName = getArguments().getString("customerName");
            customerCode = getArguments().getString("customerCode");
            customerId = getArguments().getString("customerId");
            isStation = getArguments().getBoolean("isStation");
            isPotential = getArguments().getBoolean("isPotential");
            isEditMode = getArguments().getBoolean("isEditMode");
            isList = getArguments().getBoolean("isList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crm_customer_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Şirket Detayı");
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        RelativeLayout progress = view.findViewById(R.id.progress);
        RelativeLayout content = view.findViewById(R.id.content);

        TextView vCustomerCode = view.findViewById(R.id.customerCode);
        TextView vCustomerName = view.findViewById(R.id.customerName);

        vCustomerName.setText(customerName);
        vCustomerCode.setText(customerCode);

        // With a limit of 1, showing tab 1 keeps tabs 0 and 2 built, and tabs further away may be
        // torn down.
        viewPager.setOffscreenPageLimit(1);

        // The adapter is attached only while the tab strip is empty, so the tabs are not set up
        // twice on the same layout.
        if (tabLayout.getTabCount() == 0) {
            viewPager.setAdapter(new CustomerTabsAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        }
        // Nothing is loaded at this level, so the content is shown and the progress area hidden
        // straight away.
        content.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        return view;

    }

    /**
     * Page titles and page fragments are matched by index: positions 0 to 3 are fixed, and
     * position 4 exists only while the station title is in the list, where getItem maps it to the
     * distributor detail page. The station title has to stay last for that mapping to hold.
     */
    private  class CustomerTabsAdapter extends FragmentPagerAdapter {
        private final List<String> tabTitles = new ArrayList<>();

        CustomerTabsAdapter(FragmentManager fm) {
            super(fm);
            tabTitles.add("Genel");
            tabTitles.add("Yetkililer");
            tabTitles.add("İşlemler");
            tabTitles.add("Raporlar");

            // Builds four titles, or five when isStation is set; the contains check keeps a
            // duplicate station title out of the list.
            if (isStation) {
                if (!tabTitles.contains("İstasyon")) {
                    tabTitles.add("İstasyon");
                }
            } else {
                tabTitles.remove("İstasyon");
            }
        }

        @Override
        public int getCount() {
            // The page count follows the title list, so adding or removing the station title and
            // then calling notifyDataSetChanged changes the number of pages.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A first tab that the fragment manager kept (the view made again, or the screen
            // recreated) comes back without getItem, so it takes this adapter's listener here.
            Object item = super.instantiateItem(container, position);
            // getItem(0) makes a new general fragment only to borrow its listener, and that new
            // fragment is not added anywhere here. The cast assumes page 0 is always a
            // CustomerGeneralFragment.
            if (position == 0) {
                ((CustomerGeneralFragment) item).setListener(((CustomerGeneralFragment) getItem(0)).listener);
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            switch (position) {
                case 0:
                    // The pager calls getItem only when no fragment is stored for a position, so a
                    // new general page gets its listener here and a kept one gets it through
                    // instantiateItem.
                    CustomerGeneralFragment generalFragment = CustomerGeneralFragment.newInstance(user, customerId, isPotential, isEditMode, isList);
                    generalFragment.setListener(new CustomerGeneralFragment.OnActionListener() {
                        @Override
                        public void onAction(int action, Object data) {

                            // 0 removes the station tab, 1 adds it
                            switch (action) {
                                // Action 0 drops the station title and clears the flag, so the
                                // page count falls from 5 to 4; an action other than 0 or 1
                                // changes nothing.
                                case 0:
                                    tabTitles.remove("İstasyon");
                                    isStation = false;
                                    notifyDataSetChanged();
                                    break;

                                case 1:
                                    // Action 1 adds the title only when it is missing, so repeated
                                    // calls still leave five pages.
                                    if (!tabTitles.contains("İstasyon")) {
                                        tabTitles.add("İstasyon");
                                    }
                                    isStation = true;
                                    notifyDataSetChanged();

                                    break;
                            }
                        }
                    });

                    fragment = generalFragment;
                    break;

                case 1:
                    fragment = CustomerContactFragment.newInstance(user, customerId, isPotential);
                    break;

                case 2:
                    // The station flag passed here is read at the moment this page's fragment is
                    // made.
                    fragment = CustomerOperationsFragment.newInstance(user, customerId, customerCode, customerName, tabTitles.contains("İstasyon"));
                    break;

                case 3:
                    // The reports tab is an empty fragment.
                    fragment = new Fragment();
                    break;

                case 4:
                    fragment = DistributorDetailFragment.newInstance(user, customerId, isPotential);
                    break;

                default:
                    // Positions past 4 do not occur while getCount is at most 5; they fall back to
                    // an empty fragment.
                    fragment = new Fragment();

                    break;
            }

            return fragment;
        }
    }
}
