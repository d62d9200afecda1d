/*
 * Shows one sales opportunity. onCreate restores the user, opportunity id and edit flag from the
 * arguments. onCreateView then builds the toolbar, a customer header card, a floating add button
 * with a slide-up offer panel and backdrop, and a five-tab pager whose child fragments all receive
 * the same user and opportunity id. The add button, the backdrop and the offer-send action all go
 * through toggleOfferPanel, which keeps the shared expanded flag, the panel and the backdrop in
 * step. The offer-send and header-card actions replace the activity's content_frame with another
 * fragment, passing the user re-serialized to JSON, and push the change onto the back stack.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.util2.AppUtils;
import app.util2.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

public class OpportunityDetailFragment extends Fragment {

    /**
     * Deserialized from the "user" argument in onCreate; onCreateView and every click handler
     * dereference it, so the fragment depends on that argument being present.
     */
    private User user;
    private String opportunityId;
    /**
     * Forwarded only to the first tab's fragment; the other tabs get just the user and opportunity
     * id.
     */
    private boolean editMode;
    private View backDrop;
    private LinearLayout offerLayout;
    /**
     * True while the offer panel is shown. It starts false to match the hidden panel and backdrop
     * set up in onCreateView, and toggleOfferPanel is its only writer.
     */
    private boolean expanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // When no bundle is attached, the fields keep their defaults (null, null, false).
        if (getArguments() != null) {
            Bundle args = getArguments();
            // The user travels between fragments as a JSON string, so each navigation below
            // serializes it again with Gson.
            user = new Gson().fromJson(args.getString("user"),User.class);
            opportunityId = args.getString("opportunityId");
            editMode = args.getBoolean("editMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crm_opportunity_detail, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle("Fırsat Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ViewPager viewPager = root.findViewById(R.id.viewpager);
        TabLayout tabLayout = root.findViewById(R.id.tablayout);
        // The lookup is cast to CardView but stored as FrameLayout, its superclass; only the click
        // listener is used.
        FrameLayout headerCard = (CardView) root.findViewById(R.id.headerCard);

        backDrop = root.findViewById(R.id.back_drop);
        offerLayout = root.findViewById(R.id.lyt_offer);
        final FloatingActionButton addButton = root.findViewById(R.id.fab_add);
        final FloatingActionButton offerSend = root.findViewById(R.id.fabOfferSend);

        // Hides the add button when the user lacks this auth code or when the arguments carry a
        // non-empty "offerId". The default of "" makes a missing key count as empty, so for
        // example offerId "17" hides the button, while no offerId leaves it shown if the auth
        // check passes.
        if(!user.hasAuth("MWPL-B104020") || !getArguments().getString("offerId", "").equals(""))
            addButton.setVisibility(View.GONE);

        offerSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The auth check runs on each click rather than hiding the button; without the
                // auth the user only sees an error snackbar.
                if (user.hasAuth("MWPL-B103020")) {
                    // Passes addButton rather than the clicked view, so the rotation animation and
                    // the expanded flag stay tied to the add button before this fragment is
                    // replaced.
                    toggleOfferPanel(addButton);

                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));                 //user
                    // The offers screen's customerCode comes from this fragment's "customerId"
                    // argument; a missing key yields null.
                    args.putString("customerCode", getArguments().getString("customerId", null));
                    args.putString("customerName", getArguments().getString("customerName", null));
                    args.putString("opportunityId", opportunityId);
                    args.putBoolean("opportunity", true);

                    Fragment fragment = new OffersFragment();
                    fragment.setArguments(args); //set arguments.
                    // The transaction is tagged and named "offers", so pressing back pops it and
                    // returns to this detail screen.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "offers").addToBackStack("offers").commit();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }
        });

        offerSend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                AppUtils.showInfoToast(getActivity(), "Teklife Dönüştür");

                // Returning true consumes the long press, so no click is delivered after the hint
                // toast.
                return true;
            }
        });

        // Starts collapsed so the views agree with expanded being false.
        ViewAnimations.hideAndReset(offerLayout);
        backDrop.setVisibility(View.GONE);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOfferPanel(view);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backdrop is visible only while the panel is expanded, so tapping it always
                // collapses the panel through the same toggle.
                toggleOfferPanel(addButton);
            }
        });

        headerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle args = new Bundle();
                Fragment fragment = new CustomerDetailFragment();

                args.putString("user", new Gson().toJson(user));  //user
                args.putString("customerName", getArguments().getString("customerName"));
                args.putString("customerCode", getArguments().getString("customerCode"));
                args.putString("customerId", getArguments().getString("customerId"));
                args.putBoolean("isPotential", false);
                args.putBoolean("isEditMode", false);
                args.putBoolean("isList", true);
                fragment.setArguments(args); //set arguments.
                // Unlike the offers navigation, this back-stack entry has no name.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "customerdetail").addToBackStack(null).commit();
            }
        });

        ((TextView)root.findViewById(R.id.customerName)).setText(getArguments().getString("customerName"));
        ((TextView)root.findViewById(R.id.customerCode)).setText(getArguments().getString("customerCode"));

        // Keeps one page on each side of the current tab alive, so neighbouring tabs are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(1);

        //pass childfragment to fragment
        if (tabLayout.getTabCount() == 0) {
            // The adapter is attached only while the tab layout has no tabs. It uses the child
            // fragment manager, so the tab fragments are owned by this fragment.
            viewPager.setAdapter(new OpportunityPagerAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        }

        return root;
    }

    /**
     * Passes the desired new state, !expanded, to rotateToggle and stores its return value. The
     * panel and backdrop then follow that stored value: from false, a true result slides the panel
     * up and shows the backdrop.
     */
    private void toggleOfferPanel(View view) {
        expanded = ViewAnimations.rotateToggle(view, !expanded);

        if (expanded) {
            ViewAnimations.showSlideUp(offerLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(offerLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    private class OpportunityPagerAdapter extends FragmentPagerAdapter {

        /**
         * Title order must match the positions handled in getItem(). Its size is the tab count
         * returned by getCount().
         */
        private final List<String> titles = new ArrayList<>();

        /**
         * The five titles fix both the tab count and the position order that getItem switches on.
         */
        OpportunityPagerAdapter(FragmentManager fm) {
            super(fm);

            titles.add("Genel Bilgiler");
            titles.add("Aşamalı Loglar");
            titles.add("Sonraki Adım Logları");
            titles.add("Ürünler");
            titles.add("Dökümanlar");
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Builds a fresh fragment for each position from 0 to 4. Only position 0 also receives
         * editMode.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: {

                    return OpportunityTracingFragment.newInstance(user,opportunityId,editMode);
                }
                case 1: {

                    return OpportunityLogFragment.newInstance(user,opportunityId);
                }
                case 2: {

                    return OpportunityNextStepLogFragment.newInstance(user,opportunityId);
                }
                case 3: {

                    return OpportunityProductFragment.newInstance(user,opportunityId);
                }
                case 4: {

                    return OpportunityDocumentFragment.newInstance(user,opportunityId);
                }
            }

            // Fallback for a position outside 0 to 4; with getCount returning five, the pager does
            // not ask for one.
            return new Fragment();
        }
    }
}
