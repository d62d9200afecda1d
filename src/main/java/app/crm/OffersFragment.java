/*
 * Shows a paged, filterable list of sales offers fetched from a server, and lets the user open,
 * delete or create them. onCreate reads the user and an optional customer or product context from
 * the arguments and starts loading offer attributes, which are needed to build the new-offer
 * dialog. onCreateView wires up the list, tabs, status indicators, swipe refresh and scroll
 * paging, then requests the counts and the first page. Each server call is a Volley POST whose
 * JSON body getBody builds from fields such as ownerType, statusFilter, customerId, productCode
 * and searchFilter, so the tabs, status indicators and search change a field and then call
 * loadOffers(true). offerList is shared by the adapter, the paging listener and the delete
 * handler, and the loading flag together with totalCount decides when another page may be fetched.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.util2.AppUtils;
import app.ui.SwipeActionCallback;
import app.ui.EndlessScrollListener;
import app.adapters.OfferListAdapter;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;
import adapter.ReloadListener;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import valvotec.mepsanwflow.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.model.Currency;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Offer;
import valvotec.model.OfferAttributeHolder;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Implements ReloadListener so another screen can call skipNextReload. Implements
 * OnItemSelectedListener so the same instance styles the spinner rows of the new-offer dialog in
 * onItemSelected.
 */
public class OffersFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * progressLayout and contentLayout swap once the first page of offers arrives. loadMoreLayout
     * is shown only while a scroll-triggered page request is pending.
     */
    private RelativeLayout progressLayout, loadMoreLayout;
    private LinearLayout contentLayout, emptyLayout, tabsLayout;
    /**
     * Built in onCreate with a fixed date pattern, so Offer dates are read from and written to the
     * server in the same textual form.
     */
    private Gson gson;

    //searchbar
    private SearchView.OnQueryTextListener queryListener;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Deserialized from the "user" argument in onCreate. Every request body reads its id and
     * company code, and hasAuth gates opening, creating and deleting offers.
     */
    private User user;

    /**
     * profileList is filled by loadProfiles, with the current user appended. customerList holds
     * the latest customer search results for the new-offer dialog.
     */
    private List<Profile> profileList, customerList;
    /**
     * Backing list shared with offerAdapter. loadOffers appends pages to it and deleteOffer
     * removes from it, and its size sets the paging window sent to the server.
     */
    private List<Offer> offerList;
    /**
     * Created once by createOfferDialog after the offer attributes arrive, then reused and
     * refilled by showOfferDialog each time a new offer is started.
     */
    private Dialog offerDialog;
    private OfferListAdapter offerAdapter;
    /**
     * Holds the spinner lists, the status list and the next document serial for new offers. It
     * stays null until loadOfferAttributes succeeds, and createOfferDialog cannot run before then.
     */
    private OfferAttributeHolder offerAttributes;

    /**
     * Set from the "opportunity" argument. While it is true, each successful loadOffers response
     * opens the new-offer dialog for customerName, and only a successful saveOffer clears it.
     */
    private boolean openOpportunity = false;

    //listener
    private EndlessScrollListener scrollListener;

    /**
     * Uses a Turkish locale and a day-month-year pattern. It both shows the dialog dates and
     * parses them back into the Offer before saving, so the two uses must keep the same pattern.
     */
    private SimpleDateFormat dateFormat;

    /**
     * These fields are the request filters. ownerType is "OWN" or "TEAM" from the tabs,
     * statusFilter is an indicator code or empty for none, customerId and productCode come from
     * the arguments, and searchFilter comes from the search bar. customerCode and opportunityId
     * are what the dialog puts on a new offer.
     */
    private String
            ownerType = "OWN",
            statusFilter = "",
            customerCode = "",
            customerId = "",
            customerName = "",
            productCode = "",
            opportunityId = null,
            searchFilter = "";
    /**
     * Kept across view recreation so onCreateView can reapply the highlight. highlightTab matches
     * buttons by their text, so the view held from the old layout still finds its counterpart in
     * the new one.
     */
    private View selectedTab;
    /**
     * loading blocks scroll paging while a loadOffers request is pending. totalCount is the server
     * row count, -1 until the first response, and scroll paging stops once offerList reaches it.
     */
    private boolean  loading = false;
    private int totalCount = -1;
    /**
     * A true value makes the next onCreateView reload the list even when offers are already held.
     * It is cleared right after that reload starts.
     */
    private boolean skipNextReload = false;

    /**
     * The text views are the badges filled by updateuıcount. The plain views mark which status
     * filter is active, and toggleStatusFilter and updateStatusHighlight keep at most one of them
     * visible.
     */
    private TextView notStartText,endTodayText,lateText,resumeText;
    private View notStartView,endTodayView,lateView,resumeView;

    /**
     * Only sets the flag. The reload happens the next time this fragment's view is created.
     */
    @Override
    public void skipNextReload() {
        this.skipNextReload = true;
    }

    /**
     * Runs once per fragment instance. The lists, adapter and attribute request set up here
     * survive view recreation, for example when the user comes back from the detail screen on the
     * back stack.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        setHasOptionsMenu(true);

        // Reads these argument keys: the user JSON, fnmId used as customerId, customerName,
        // productId and the opportunity flag. Missing string keys fall back to empty strings.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            customerId = getArguments().getString("fnmId", "");
            customerName = getArguments().getString("customerName", "");
            productCode = getArguments().getString("productId", "");
            openOpportunity = getArguments().getBoolean("opportunity", false);
            // A customer passed in becomes the preselected customerCode for new offers, so the
            // dialog's non-empty customer check passes without a search.
            if (!customerId.equals("")) {
                customerCode = customerId;
            }
        }
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        profileList = new ArrayList<>();
        customerList = new ArrayList<>();

        offerList = new ArrayList<>();
        // A tap on a row opens that offer in OfferDetailFragment in view mode, replacing this
        // fragment on the back stack. The target-fragment link lets the detail screen reach this
        // one.
        offerAdapter = new OfferListAdapter(offerList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {

                // Opening an offer needs this permission code. Without it only an error message is
                // shown.
                if (user.hasAuth("MWPL-B104010")) {
                    Offer offer = (Offer) object;

                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("offerId", offer.getId());
                    bundle.putString("customerName", offer.getCustomer().getName());
                    bundle.putBoolean("editMode", false);

                    Fragment offerDetailFragment = new OfferDetailFragment();
                    offerDetailFragment.setArguments(bundle);
                    offerDetailFragment.setTargetFragment(OffersFragment.this, 0);

                    // Replacing with addToBackStack destroys this view but keeps the fragment, so
                    // offerList and the filters are still set when onCreateView runs again on
                    // return.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, offerDetailFragment, "offerdetail")
                            .addToBackStack("offerdetail")
                            .commit();

                } else {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {

            }
        });
        // Started here, before any view exists, so the dialog setup data can arrive before the
        // user taps add. Its response also stops the refresh spinner.
        loadOfferAttributes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items inflated earlier from showing twice next to the search bar.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint("Tekliflerde Ara...");

        // Only a submit triggers a search; typing alone changes nothing. Returning false leaves
        // the rest of the event to SearchView's default handling.
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Stores the query for the "filter" body field and restarts from the first page,
                // dropping any pages already loaded.
                searchFilter = newText;
                loadOffers(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };

        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter and reloads the first page without it.
                searchFilter = "";
                loadOffers(true);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_crm_offers, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // A customer context takes precedence, then a product context, and with neither the
        // default title is used. For example, customerName "X" with productCode "P" gives the
        // customer title.
        if (!customerName.equals("")) {
            toolbar.setTitle("Teklifler (" + customerName + ")");
        } else if (productCode.equals("")) {
            toolbar.setTitle("Tekliflerim");
        } else {
            toolbar.setTitle("Teklifler (" + productCode + ")");
        }
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        progressLayout = rootView.findViewById(R.id.progress);
        Button tabOtherTask = rootView.findViewById(R.id.tabOtherTask);
        Button tabMyTask = rootView.findViewById(R.id.tabMyTask);
        tabsLayout = rootView.findViewById(R.id.lytTabs);
        final RecyclerView recycleOfferList = rootView.findViewById(R.id.recycleOfferList);
        final FloatingActionButton addButton = rootView.findViewById(R.id.fab_add);

        emptyLayout = rootView.findViewById(R.id.llEmptyBox);
        contentLayout = rootView.findViewById(R.id.content);

        loadMoreLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recycleOfferList.setLayoutManager(layoutManager);
        recycleOfferList.setHasFixedSize(true);
        recycleOfferList.setAdapter(offerAdapter);

        // Swipe-to-delete is attached only when the user holds this permission code. The callback
        // object is created on first use and reused on later view creations.
        if (user.hasAuth("MWPL-B104030")) {
            if (swipeTouchHelper == null) {
                // Only left swipes are enabled, which matches the
                // check in onSwiped.
                swipeTouchHelper = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
                swipeTouchHelper.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                swipeTouchHelper.setRightText("Sil");
                swipeTouchHelper.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                swipeTouchHelper.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                swipeTouchHelper.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
            }

            // A new ItemTouchHelper is attached each time, because the RecyclerView itself is new
            // after view recreation.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeTouchHelper);
            itemTouchHelper.attachToRecyclerView(recycleOfferList);
        }


        // When the scroll listener asks for more, a page is requested only if none is pending and
        // the server total has not been reached. Example: with totalCount 12 and 10 loaded, the
        // next window is fetched; with 12 loaded, nothing happens.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading && totalCount != offerList.size()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadOffers(false);
                }
            }
        };
        recycleOfferList.addOnScrollListener(scrollListener);

        // While the user scrolls down, the add button becomes a scroll-to-top button; any upward
        // or zero scroll turns it back. The tint set here is also what the click handler reads as
        // the button's mode.
        recycleOfferList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) {
                    addButton.setImageResource(R.drawable.ic_up);
                    if (getActivity() != null) {
                        addButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.blue_grey_400));
                    }
                } else {
                    addButton.setImageResource(R.drawable.ic_add);
                    if (getActivity() != null) {
                        addButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    }
                }
                super.onScrolled(rv, dx, dy);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read back from the tint: blue-grey scrolls to the first row, and
                // anything else starts a new offer.
                if (addButton.getBackgroundTintList() != null
                        && addButton.getBackgroundTintList().getDefaultColor() == getResources().getColor(R.color.blue_grey_400)) {
                    recycleOfferList.smoothScrollToPosition(0);
                } else {

                    // Creating an offer needs this permission code. The empty string means no
                    // customer name is prefilled.
                    if (user.hasAuth("MWPL-B104020")) {
                        showOfferDialog("");
                    } else {
                        if (getActivity() != null) {
                            AppUtils.showError(getActivity(), getString(R.string.notAuthMessage));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The content stays hidden behind the progress layout until loadOffers, or the branch for
        // an already loaded list below, makes it visible.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        notStartView = rootView.findViewById(R.id.viewNotStart);
        FloatingActionButton notStartButton = rootView.findViewById(R.id.notStartButton);
        LinearLayout notStartLayout = rootView.findViewById(R.id.notStartLayout);
        notStartText = rootView.findViewById(R.id.notStartText);

        resumeView = rootView.findViewById(R.id.viewResume);
        FloatingActionButton resumeButton = rootView.findViewById(R.id.resumeButton);
        LinearLayout resumeLayout = rootView.findViewById(R.id.resumeLayout);
        resumeText = rootView.findViewById(R.id.resumeText);

        lateView = rootView.findViewById(R.id.viewLate);
        FloatingActionButton lateButton = rootView.findViewById(R.id.lateButton);
        LinearLayout lateLayout = rootView.findViewById(R.id.lateLayout);
        lateText = rootView.findViewById(R.id.lateText);

        endTodayView = rootView.findViewById(R.id.viewEndToday);
        FloatingActionButton endTodayButton = rootView.findViewById(R.id.endTodayButton);
        LinearLayout endTodayLayout = rootView.findViewById(R.id.endTodayLayout);
        endTodayText = rootView.findViewById(R.id.endTodayText);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        // Pull-to-refresh fetches both the status counts and the first page again, with the
        // current filters.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefresh.setRefreshing(true);
                loadOfferCounts();
                loadOffers(true);

            }
        });

        // Profiles are fetched only while profileList is empty, which in practice means once per
        // fragment instance, since the list lives on the fragment rather than the view.
        if (profileList.isEmpty()) {
            loadProfiles();
        }

        // Each status button and its surrounding layout toggle the same filter. If the indicator
        // is already visible the filter is cleared; otherwise its code is set and only its
        // indicator is shown. statusFilter must be set before toggleStatusFilter, because that
        // call starts the request that reads it.
        notStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notStartView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A1";
                    toggleStatusFilter(notStartView);
                }
            }
        });

        // Same toggle, for code "A2" and the resume indicator.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resumeView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A2";
                    toggleStatusFilter(resumeView);
                }
            }
        });

        // Same toggle, for code "A4" and the late indicator.
        lateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lateView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A4";
                    toggleStatusFilter(lateView);
                }
            }
        });

        // Same toggle, for code "A3" and the end-today indicator.
        endTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endTodayView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A3";
                    toggleStatusFilter(endTodayView);
                }
            }
        });

        // The layout repeats notStartButton's logic, so a tap anywhere on that badge row behaves
        // the same way.
        notStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notStartView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A1";
                    toggleStatusFilter(notStartView);
                }
            }
        });


        // Repeats resumeButton's toggle for taps on its layout.
        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resumeView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A2";
                    toggleStatusFilter(resumeView);
                }
            }
        });


        // Repeats lateButton's toggle for taps on its layout.
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lateView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A4";
                    toggleStatusFilter(lateView);
                }
            }
        });

        // Repeats endTodayButton's toggle for taps on its layout.
        endTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endTodayView.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    toggleStatusFilter(null);
                } else {
                    statusFilter = "A3";
                    toggleStatusFilter(endTodayView);
                }
            }
        });

        // The team tab switches ownerType and fetches the counts and the first page again. The
        // status filter and search text are kept.
        tabOtherTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownerType = "TEAM";
                swipeRefresh.setRefreshing(true);
                highlightTab(v);
                loadOfferCounts();
                loadOffers(true);
            }
        });

        // The own tab does the same with "OWN", the value ownerType starts with.
        tabMyTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownerType = "OWN";
                swipeRefresh.setRefreshing(true);
                highlightTab(v);
                loadOfferCounts();
                loadOffers(true);
            }
        });
        // Pull eylemi baslasin
        swipeRefresh.setRefreshing(true);

        // Restores the indicator for a status filter that was chosen before the view was
        // recreated.
        updateStatusHighlight();

        // Counts are fetched again on every view creation, even when the list itself is reused.
        loadOfferCounts();
        // selectedTab is null until a tab is tapped, so a fresh fragment shows no highlighted tab.
        if (selectedTab != null) {
            highlightTab(selectedTab);
        }
        // Reuses the held offers when there are any and no reload was forced. This branch also
        // stops the spinner started just above.
        if (!offerList.isEmpty() && !skipNextReload) {
            // Zaten yüklenmiş, bir daha istek atma
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            // Liste boşsa ya da yenileme istendiyse listeyi yükle
            loadOffers(true);
            skipNextReload = false; // flag sıfırla
        }

        return rootView;
    }


    /**
     * Built on first use in onCreateView and kept for later view creations.
     */
    private SwipeActionCallback swipeTouchHelper;
    /**
     * Asks for confirmation before deleting. The swiped row stays slid out until the dialog is
     * answered, and answering no redraws it at its position.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir, final int position) {
            // The offer is looked up by the holder's current adapter position. The position
            // parameter is the one later used to redraw the row.
            final Offer offer = offerList.get(viewHolder.getAdapterPosition());

            if (swipeDir == ItemTouchHelper.LEFT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Teklif Silme Onayı");
                builder.setMessage(offer.getSerial() + "-" + offer.getNumber() + " numaralı teklifi silmek istediğinize emin misiniz?");
                // Not cancelable, so the dialog ends only through one of its two buttons, which
                // either start the delete or redraw the row.
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The id and position are the ones captured at swipe time, and
                                // deleteOffer removes that offer after the server confirms.
                                deleteOffer(String.valueOf(offer.getId()), position);
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                // Redrawing the item slides the row back into place, since nothing
                                // was removed.
                                offerAdapter.notifyItemChanged(position);
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    };

    /**
     * Posts a new offer. On success the dialog closes and the created offer opens in the detail
     * screen in edit mode; otherwise the dialog stays open with the user's input.
     */
    private void saveOffer(final Offer tempOffer) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/offerinup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {
                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            // Clearing openOpportunity stops later list loads from opening the
                            // dialog again for the same customer.
                            offerDialog.dismiss();
                            openOpportunity = false;

                            emptyLayout.setVisibility(View.GONE);

                            // The serial is incremented locally, so the next offer built from the
                            // cached attributes gets the following number; for example, "41"
                            // becomes "42". The serial must parse as an int.
                            int serial = Integer.parseInt(offerAttributes.getSerial());
                            offerAttributes.setSerial(String.valueOf(serial + 1));

                            Bundle bundle = new Bundle();
                            bundle.putString("user", new Gson().toJson(user));
                            // The new offer id comes back in data, possibly wrapped in quotes,
                            // which are stripped before the id is passed on.
                            bundle.putString("offerId", generalResponse.getData().replace("\"", ""));
                            bundle.putString("customerName", tempOffer.getCustomer().getName());
                            bundle.putBoolean("editMode", true);


                            Fragment offerDetailFragment = new OfferDetailFragment();
                            offerDetailFragment.setArguments(bundle);
                            offerDetailFragment.setTargetFragment(OffersFragment.this, 0);

                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, offerDetailFragment, "offerdetail")
                                    .addToBackStack("offerdetail")
                                    .commit();
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Error handling used by all requests in this fragment: with no network response, or
            // with status 500, the service error is shown, and status 400 shows a generic message.
            // Any other status code shows nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    switch (networkResponse.statusCode) {
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }


            }
        }) {
            // Volley calls this when it sends the request, so the body reflects the field values
            // at send time. The offer is serialized with the dated Gson into a string and nested
            // as the "offer" property, which makes it JSON text inside JSON.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("offer", gson.toJson(tempOffer));
                String requestBody = postData.toString();

                try {
                    // UTF-8 keeps non-ASCII characters in names and text intact. UTF-8 is a
                    // charset every Java platform must support, so the catch branch is not
                    // expected to run.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag groups this fragment's requests so the shared queue can cancel them together by
        // tag.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    // Yeni teklif formunu temizler
    private void resetOfferForm() {
        // Runs only on a dialog that already exists. Position 0 of the document type spinner is
        // what the accept check treats as no choice, so resetting to it makes the user pick a type
        // again.
        TextView offerDate = offerDialog.findViewById(R.id.offerDate);
        TextView offerValidDate = offerDialog.findViewById(R.id.offerValidityDate);
        AppCompatEditText offerDesc = offerDialog.findViewById(R.id.offerDesc);

        // Spinner'ları sıfırla
        AppCompatSpinner ttype = offerDialog.findViewById(R.id.spinnerOfferDocType);
        ttype.setSelection(0);

        // Selects the TRY entry when the attribute list has one; otherwise the currency spinner
        // keeps its current choice.
        selectDefaultCurrency();

        // EditText alanlarını temizle
        offerDesc.getText().clear();

        // Tarih alanlarını güncelle
        offerDate.setText(dateFormat.format(new Date()));
        // Both dates go back to today, which is also the earliest day the pickers allow.
        offerValidDate.setText(dateFormat.format(new Date()));
    }

    /**
     * Deletes on the server first and only then drops the row locally. A failure redraws the row
     * at the captured position, which undoes the swipe.
     */
    private void deleteOffer(final String id, final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/offerdelete",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {
                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            // Removes the offer with the id captured at swipe time, so earlier
                            // removals or reloads do not shift the target.
                            for (int i = 0; i < offerList.size(); i++) {
                                if (String.valueOf(offerList.get(i).getId()).equals(id)) {
                                    offerList.remove(i);
                                    break;
                                }
                            }
                            // A full refresh is used because the removed index is found by id and
                            // may differ from the swiped position.
                            offerAdapter.notifyDataSetChanged();

                            // The counts are fetched again because the deleted offer may have been
                            // counted under a status badge.
                            loadOfferCounts();
                            // Shows the empty placeholder when the last offer has been removed.
                            if (offerList.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }

                            if (getActivity() != null) {
                                AppUtils.showSuccess(getActivity(), "Teklif Silme İşlemi Tamamlandı...");
                            } else {
                                Toast.makeText(getActivity(), "Teklif Silme İşlemi Tamamlandı...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A refusal from the server redraws the swiped row, so it stays in the
                            // list.
                            offerAdapter.notifyItemChanged(position);
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    switch (networkResponse.statusCode) {
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");

                            break;
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }
                // Runs after every transport or HTTP error, so the row slides back whatever the
                // status code.
                offerAdapter.notifyItemChanged(position);


            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("offerId", id);
                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Hides all four indicators, then shows the chosen one, or none when passed null, and reloads
     * the first page. Callers set statusFilter before calling.
     */
    private void toggleStatusFilter(View selectedView) {
        swipeRefresh.setRefreshing(true);
        notStartView.setVisibility(View.GONE);
        lateView.setVisibility(View.GONE);
        resumeView.setVisibility(View.GONE);
        endTodayView.setVisibility(View.GONE);
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
        loadOffers(true);
    }

    /**
     * Searches customers for the new-offer dialog. customerList is emptied at once, before the
     * response, so it only ever holds the latest results. The caller has already hidden the form
     * behind the dialog's progress view.
     */
    private void loadCustomers(final String oppPersonType, final String filter) {
        customerList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {

                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            // A new adapter holding exactly these results is attached for each
                            // response, so the drop-down never mixes two searches.
                            List<Profile> profileList = gson.fromJson(generalResponse.getData(), type);

                            customerList.addAll(profileList);
                            UnfilteredProfileAutoCompleteAdapter customerAdapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, profileList);

                            ((AutoCompleteTextView) offerDialog.findViewById(R.id.customerName)).setAdapter(customerAdapter);

                            // The drop-down opens only when there are results, and focus moves to
                            // the field so the list anchors to it.
                            if (!customerList.isEmpty()) {
                                ((AutoCompleteTextView) offerDialog.findViewById(R.id.customerName)).showDropDown();
                                offerDialog.findViewById(R.id.customerName).requestFocus();
                            } else {
                                ((AutoCompleteTextView) offerDialog.findViewById(R.id.customerName)).dismissDropDown();
                            }

                            // Switches the dialog from its progress view back to the form.
                            offerDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                            offerDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    switch (networkResponse.statusCode) {
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }


            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                // The search type is whatever the caller passes; the dialog passes an empty
                // string.
                postData.addProperty("type", oppPersonType);
                postData.addProperty("fnmId", "");
                // The filter is the upper-cased text typed so far, at least three characters long.
                postData.addProperty("filter", filter);
                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * With firstLoad true the list restarts from row zero; with false the next page is appended.
     * In both cases loading stays set until the response or an error arrives.
     */
    private void loadOffers(final boolean firstLoad) {

        loading = true;

        // The list is cleared before the request is queued, so getBody sends first 0 and a reload
        // never mixes old and new rows.
        if (firstLoad) {
            swipeRefresh.setRefreshing(true);
            offerList.clear();
        }
        // Sayfalama durumunu sıfırla
        scrollListener.resetState();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/offers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {
                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Offer>>() {
                            }.getType();
                            // Each page is appended, and totalCount is updated from every
                            // response, so the paging check follows changes in the server total.
                            List<Offer> generalList = gson.fromJson(generalResponse.getData(), type);

                            totalCount = generalResponse.getRowCount();

                            offerList.addAll(generalList);
                            offerAdapter.notifyDataSetChanged();

                            // Eğer lead listten geldiyse otomatik olarak yeni teklif penceresini aç
                            if (openOpportunity) {
                                // customerName from the arguments prefills the dialog. The flag is
                                // cleared only by a successful save.
                                showOfferDialog(customerName);
                            }

                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);

                            // The empty placeholder depends on the whole list, so an empty later
                            // page does not hide offers already loaded.
                            if (offerList.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after both success and server-reported errors. It releases the
                        // paging lock and stops both loading indicators.
                        loadMoreLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    switch (networkResponse.statusCode) {
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }

                // The error path releases the same lock, so scrolling can try again.
                loadMoreLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loading = false;

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("type", ownerType);
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("customerId", customerId);
                postData.addProperty("status", statusFilter);
                postData.addProperty("productCode", productCode);
                postData.addProperty("filter", searchFilter);
                // The window runs from the current size to five more. A fresh load sends 0 and 5;
                // with 10 offers held, the next page sends 10 and 15.
                postData.addProperty("first", offerList.size());
                postData.addProperty("last", offerList.size() + 5);

                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the four status badge numbers for the current owner, customer and product. Status
     * and search filters are not sent, so the badges do not change with them.
     */
    private void loadOfferCounts() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/offercount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {

                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The data is a single dash-separated string, parsed by updateuıcount.
                            updateuıcount(generalResponse.getData());
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null){
                    if (getActivity() != null){
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                }else{

                    switch (networkResponse.statusCode){
                        case 500:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            }else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }


            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("type", ownerType);
                postData.addProperty("customerId", customerId);
                postData.addProperty("productCode", productCode);

                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the spinner lists, the status list and the next serial for new offers. The dialog is
     * built on success only if it does not exist yet, so existing spinners keep their adapters.
     */
    private void loadOfferAttributes() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/offerattribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {

                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // Replaces any earlier attribute set, including a serial that
                            // saveOffer has incremented.
                            offerAttributes = gson.fromJson(generalResponse.getData(), OfferAttributeHolder.class);
                            if (offerDialog == null) {
                                createOfferDialog();
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Stops the refresh spinner on both the success and the error paths.
                        swipeRefresh.setRefreshing(false);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null){
                    if (getActivity() != null){
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                }else{

                    switch (networkResponse.statusCode){
                        case 500:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            }else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }

                swipeRefresh.setRefreshing(false);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());

                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Rebuilds indicator visibility from statusFilter alone. An empty filter leaves all four
     * hidden; "A1", "A2" and "A4" map to their indicators, and "A3" or any other code shows the
     * end-today indicator.
     */
    private void updateStatusHighlight() {
        notStartView.setVisibility(View.GONE);
        resumeView.setVisibility(View.GONE);
        lateView.setVisibility(View.GONE);
        endTodayView.setVisibility(View.GONE);

        switch (statusFilter) {
            case "":
                return;
            case "A1":
                notStartView.setVisibility(View.VISIBLE);
                break;
            case "A2":
                resumeView.setVisibility(View.VISIBLE);
                break;
            case "A4":
                lateView.setVisibility(View.VISIBLE);
                break;
            case "A3":
            default:
                endTodayView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Expects four dash-separated numbers, in the order not started, late, end today and resume,
     * sent as a quoted JSON string. Example: the text 12-3-0-150 wrapped in double quotes splits
     * into four parts with a quote on the first and last; once those quotes are stripped, the
     * badges read 12, 3, 0 and 99+.
     */
    private void updateuıcount(String text) {
        String[] counts = text.split("-");

        if (Integer.parseInt(counts[0].replaceAll("\"", "")) > 100) {
            notStartText.setText("99+");
        } else {
            notStartText.setText(counts[0].replaceAll("\"", ""));
        }

        if (Integer.parseInt(counts[1]) > 100) {
            lateText.setText("99+");
        } else {
            lateText.setText(counts[1]);
        }

        if (Integer.parseInt(counts[2]) > 100) {
            endTodayText.setText("99+");
        } else {
            endTodayText.setText(counts[2]);
        }

        if (Integer.parseInt(counts[3].replaceAll("\"", "")) > 100) {
            resumeText.setText("99+");
        } else {
            resumeText.setText(counts[3].replaceAll("\"", ""));
        }

    }

    /**
     * Builds the dialog once: its layout, listeners, spinner adapters and window size. It needs
     * offerAttributes and an attached activity; without an activity offerDialog stays null, so a
     * later showOfferDialog tries again.
     */
    private void createOfferDialog() {

        if (getActivity() != null) {
            offerDialog = new Dialog(getActivity());
            offerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offerDialog.setContentView(R.layout.dialog_new_offer);
            offerDialog.setCancelable(false);

            ((Button) offerDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerDialog.dismiss();

                }
            });
            // Clears both the visible text and the chosen code, so the accept check sees no
            // customer.
            offerDialog.findViewById(R.id.customerClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AutoCompleteTextView) offerDialog.findViewById(R.id.customerName)).getText().clear();
                    // Typing in the field never changes customerCode. Only this button, picking
                    // a suggestion or reopening the form does, so edited text can sit beside an older code.
                    customerCode = "";
                }
            });

            TextView offerStatu = offerDialog.findViewById(R.id.offerStatu);
            TextView offerDate = offerDialog.findViewById(R.id.offerDate);

            // Both date fields start at today, formatted with the same pattern the accept handler
            // parses.
            final String currentDate = dateFormat.format(new Date());
            offerDate.setText(currentDate);

            // Opens a picker that starts at today and has today as its minimum, so only today or
            // later can be chosen. The picked day is written back using dateFormat.
            offerDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog mpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                                                              @Override
                                                                              public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                                                                  // Starts from the current moment and sets only year,
                                                                                  // month and day. The time part is dropped when the
                                                                                  // date is formatted with the day-month-year pattern.
                                                                                  Calendar calendar = Calendar.getInstance();
                                                                                  calendar.set(Calendar.YEAR, year);
                                                                                  calendar.set(Calendar.MONTH, monthOfYear);
                                                                                  calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                                                                  ((TextView) offerDialog.findViewById(R.id.offerDate)).setText(dateFormat.format(calendar.getTime()));
                                                                              }
                                                                          }

                            , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    mpd.setThemeDark(false);
                    mpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    // Using the current calendar as the minimum blocks days in the past.
                    mpd.setMinDate(calendar);

                    if (getActivity() != null) {
                        mpd.show(getActivity().getSupportFragmentManager(), "datepick");
                    }

                }
            });

            // Same picker behaviour as the offer date, written into the validity field.
            TextView offerValidDate = offerDialog.findViewById(R.id.offerValidityDate);
            offerValidDate.setText(currentDate);
            offerValidDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog mpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                                                               @Override
                                                                               public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                                                                   Calendar calendar = Calendar.getInstance();
                                                                                   calendar.set(Calendar.YEAR, year);
                                                                                   calendar.set(Calendar.MONTH, monthOfYear);
                                                                                   calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                                                                   ((TextView) offerDialog.findViewById(R.id.offerValidityDate)).setText(dateFormat.format(calendar.getTime()));
                                                                               }
                                                                           }

                            , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    mpd.setThemeDark(false);
                    mpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    mpd.setMinDate(calendar);

                    if (getActivity() != null) {
                        mpd.show(getActivity().getSupportFragmentManager(), "datepick");
                    }
                }
            });

            AppCompatSpinner spinnerDocType = offerDialog.findViewById(R.id.spinnerOfferDocType);
            AppCompatSpinner spinnerCurrency = offerDialog.findViewById(R.id.offerSpinnerCurrency);
            AppCompatSpinner spinnerPayType = offerDialog.findViewById(R.id.offerPaymentType);
            AppCompatSpinner spinnerPriceList = offerDialog.findViewById(R.id.spinnerOfferPriceList);
            AppCompatSpinner spinnerPriceColumns = offerDialog.findViewById(R.id.spinnerOfferPriceColumns);
            AppCompatSpinner spinnerShipmentType = offerDialog.findViewById(R.id.spinnerOfferShipmentType);

            // Every spinner uses the same icon adapter and sends selections to this fragment's
            // onItemSelected. showOfferDialog later replaces the currency spinner's listener with
            // its own.
            spinnerDocType.setAdapter(new CurrencyWithIconAdapter(getActivity(), offerAttributes.getDocTypes()));
            spinnerDocType.setOnItemSelectedListener(this);

            spinnerCurrency.setAdapter(new CurrencyWithIconAdapter(getActivity(), offerAttributes.getCurrency()));
            spinnerCurrency.setOnItemSelectedListener(this);

            spinnerPayType.setAdapter(new CurrencyWithIconAdapter(getActivity(), offerAttributes.getPaytypes()));
            spinnerPayType.setOnItemSelectedListener(this);

            spinnerPriceList.setAdapter(new CurrencyWithIconAdapter(getActivity(), offerAttributes.getPriceList()));
            spinnerPriceList.setOnItemSelectedListener(this);

            // Price columns are generated here rather than loaded: eight entries labelled 1 to 8,
            // each with code and id equal to its number. The accept handler turns positions 0 to 7
            // back into "1" to "8".
            ArrayList<General> priceColumns = new ArrayList<>();
            for (int i = 1; i < 9; i++) {
                priceColumns.add(new General("- " + i + " -", String.valueOf(i), String.valueOf(i)));
            }

            spinnerPriceColumns.setAdapter(new CurrencyWithIconAdapter(getActivity(), priceColumns));
            spinnerPriceColumns.setOnItemSelectedListener(this);

            spinnerShipmentType.setAdapter(new CurrencyWithIconAdapter(getActivity(), offerAttributes.getShipmentTypes()));
            spinnerShipmentType.setOnItemSelectedListener(this);

            // A new offer always takes the first entry of the status list. It is shown here as
            // text and reused in the accept handler.
            offerStatu.setText(offerAttributes.getStatu().get(0).getName());

            // Sizes the dialog to its content and centres it. The keyboard starts hidden and
            // resizes the window when it opens.
            Window window = offerDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;

                window.setAttributes(lp);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Prepares and shows the new-offer dialog. If the dialog does not exist yet, it is only built
     * (when the attributes have arrived) and not shown on this call. Otherwise the form is reset,
     * the listeners are installed, and the accept button validates the input before calling
     * saveOffer.
     */
    private void showOfferDialog(String customer) {

        if (offerDialog == null) {
            if (offerAttributes != null) {
                createOfferDialog();
            }
        } else {

            TextView offerDate = offerDialog.findViewById(R.id.offerDate);
            TextView offerValidDate = offerDialog.findViewById(R.id.offerValidityDate);
            AppCompatEditText offerDesc = offerDialog.findViewById(R.id.offerDesc);
            AppCompatEditText offerSubject = offerDialog.findViewById(R.id.offerSubject);
            AppCompatEditText offerVade = offerDialog.findViewById(R.id.offerVade);
            final TextView offerCurrencyAmount = offerDialog.findViewById(R.id.tvCurrencyAmount);
            final AppCompatSpinner ttype = offerDialog.findViewById(R.id.spinnerOfferDocType);
            final AppCompatSpinner currency_select = offerDialog.findViewById(R.id.offerSpinnerCurrency);
            final AppCompatSpinner paytype = offerDialog.findViewById(R.id.offerPaymentType);

            final AppCompatSpinner pricelist = offerDialog.findViewById(R.id.spinnerOfferPriceList);

            final AppCompatSpinner priceColums = offerDialog.findViewById(R.id.spinnerOfferPriceColumns);
            final AppCompatSpinner shipmentType = offerDialog.findViewById(R.id.spinnerOfferShipmentType);

            // Replaces the shared listener. The selected currency's id is parsed as a number and
            // shown with two decimals and grouping; for example, "1234.5" becomes "1,234.50" in an
            // English locale.
            currency_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView tvName = view.findViewById(R.id.currency_name);
                    tvName.setPadding(0, 0, 0, 0);
                    DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
                    offerCurrencyAmount.setText(decimalFormat.format(Double.parseDouble(offerAttributes.getCurrency().get(position).getId())));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Runs after the currency listener is set, so selecting the default currency goes
            // through the new listener.
            resetOfferForm();

            final AutoCompleteTextView tvCustomerName = offerDialog.findViewById(R.id.customerName);
            tvCustomerName.getText().clear();
            // Each opening starts with the argument customer, or none, and no opportunity. The
            // branches below may override both.
            customerCode = customerId;
            opportunityId = null;
            tvCustomerName.addTextChangedListener(new TextWatcher() {
                                                      @Override
                                                      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                      }

                                                      @Override
                                                      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                      }

                                                      @Override
                                                      public void afterTextChanged(Editable editable) {
                                                          // Searches only from three characters on; shorter or
                                                          // cleared text leaves the last results and
                                                          // customerCode as they are. Example: "AB" does
                                                          // nothing, while "ABC" sends the filter "ABC".
                                                          if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                                                              tvCustomerName.dismissDropDown();
                                                              offerDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                                                              offerDialog.findViewById(R.id.scrollContent).setVisibility(View.GONE);
                                                              // The form stays hidden behind the progress view
                                                              // until loadCustomers answers.
                                                              loadCustomers("", editable.toString().toUpperCase());
                                                          }
                                                      }
                                                  }
            );

            // The argument is non-empty only when loadOffers opens the dialog for an opportunity.
            // Setting the text fires the watcher added above, so a name of three or more
            // characters also starts a customer search.
            if (!customer.equals("")) {
                tvCustomerName.setText(customer);
                tvCustomerName.dismissDropDown();
                // The customer code and opportunity id come from the arguments, which onCreate
                // does not otherwise read.
                customerCode = getArguments().getString("customerCode");
                opportunityId = getArguments().getString("opportunityId");
            }

            // Choosing a suggestion is the only way a typed search sets customerCode. The code
            // comes from the adapter's item at the tapped position.
            tvCustomerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    UnfilteredProfileAutoCompleteAdapter tempAutoCompleteAdapter = (UnfilteredProfileAutoCompleteAdapter) tvCustomerName.getAdapter();
                    Profile tempSelectedProfile = tempAutoCompleteAdapter.getItem(position);
                    customerCode = tempSelectedProfile.getCustomerCode();

                    AppUtils.showInfo(getActivity(), "Müşteri Seçildi!");
                    // Hides the drop-down 80 ms after the pick rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvCustomerName.dismissDropDown();
                        }
                    }, 80);

                }
            });

            // When a customer is passed as fnmId, the field shows the "customerCode" argument
            // rather than a name.
            if (!getArguments().getString("fnmId", "").equals("")) {
                tvCustomerName.setText(getArguments().getString("customerCode"));
                tvCustomerName.dismissDropDown();


            }

            ((Button) offerDialog.findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All of these must hold: both dates are set; description, subject and credit
                    // are not blank; the document type is not position 0; and a customer code is
                    // chosen. If any of them fails, nothing is saved.
                    if (!TextUtils.isEmpty(offerDate.getText().toString())
                            && !TextUtils.isEmpty(offerValidDate.getText().toString())
                            && offerDesc.getText() != null
                            && !TextUtils.isEmpty(offerDesc.getText().toString().trim())
                            && offerSubject.getText() != null
                            && !TextUtils.isEmpty(offerSubject.getText().toString().trim())
                            && ttype.getSelectedItemPosition() != 0
                            && !customerCode.equals("")
                            && offerVade.getText() != null
                            && !TextUtils.isEmpty(offerVade.getText().toString().trim())

                    ) {
                        // Date parsing reads back the text from the date fields, which only the
                        // pickers and resets write, in dateFormat's pattern.
                        Offer tempOffer = new Offer();
                        try {
                            tempOffer.setDate(dateFormat.parse(((TextView) offerDialog.findViewById(R.id.offerDate)).getText().toString()));
                            tempOffer.setValidDate(dateFormat.parse(((TextView) offerDialog.findViewById(R.id.offerValidityDate)).getText().toString()));
                        } catch (ParseException e) {

                        }


                        // Only the code is sent for the customer; the name shown in the field is
                        // not part of the offer.
                        tempOffer.setCustomer(new General("", customerCode, customerCode));

                        Currency currency = new Currency();
                        // The currency code and value come from the selected spinner item, whose
                        // id is parsed as the value, as in the amount label.
                        currency.setCode(((General) currency_select.getSelectedItem()).getCode());
                        currency.setValue(Double.parseDouble(((General) currency_select.getSelectedItem()).getId()));
                        tempOffer.setCurrency(currency);
                        tempOffer.setSubject(((AppCompatEditText) offerDialog.findViewById(R.id.offerSubject)).getText().toString());
                        tempOffer.setShipmentType(((General) shipmentType.getSelectedItem()).getCode());
                        tempOffer.setDescription(((AppCompatEditText) offerDialog.findViewById(R.id.offerDesc)).getText().toString());
                        tempOffer.setStatus(offerAttributes.getStatu().get(0).getCode());
                        tempOffer.setDocumentType(((General) ttype.getSelectedItem()).getCode());
                        // Uses the serial as fetched, or as incremented by earlier successful
                        // saves.
                        tempOffer.setDocumentNumber(offerAttributes.getSerial());
                        tempOffer.setOpportunityId(opportunityId);
                        tempOffer.setCredit(offerVade.getText().toString());
                        tempOffer.setPaymentType((General) paytype.getSelectedItem());
                        // Position 0 of the price list means none, and then neither a price list
                        // code nor a column is set.
                        if (pricelist.getSelectedItemPosition() != 0) {
                            tempOffer.setPriceListCode(((General) pricelist.getSelectedItem()).getCode());
                            // sütun numaraları 1'den başlar
                            tempOffer.setPriceListColumn(String.valueOf(priceColums.getSelectedItemPosition() + 1));
                        }
                        saveOffer(tempOffer);

                    } else {
                        // A missing customer gets its own warning and takes priority. Otherwise
                        // the empty text fields are marked and a general warning is shown.
                        if (customerCode.equals("")) {

                            if (getActivity() != null) {
                                AppUtils.showWarning(getActivity(), "Lütfen müşteri seçiniz!");
                            } else {
                                Toast.makeText(getActivity(), "Lütfen müşteri seçiniz!", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (TextUtils.isEmpty(((AppCompatEditText) offerDialog.findViewById(R.id.offerDesc)).getText())) {
                                offerDesc.setError(getString(R.string.requireField));
                            }
                            if (TextUtils.isEmpty(((AppCompatEditText) offerDialog.findViewById(R.id.offerSubject)).getText())) {
                                offerSubject.setError(getString(R.string.requireField));
                            }
                            if (TextUtils.isEmpty(((AppCompatEditText) offerDialog.findViewById(R.id.offerVade)).getText())) {
                                offerVade.setError(getString(R.string.requireField));
                            }

                            if (getActivity() != null) {
                                AppUtils.showWarning(getActivity(), getString(R.string.notDescAlertRefill));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.notDescAlertRefill), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                }
            });

            offerDialog.show();
            // The background drawable is applied again each time the dialog is shown.
            offerDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }

    }

    /**
     * Fetches a personnel list and appends the current user to it as a Profile with their code and
     * name, so after a successful call profileList includes the signed-in user.
     */
    private void loadProfiles() {
        profileList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://crm-server.example/workflow/eprofil/messageper",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonDataVar) {

                        final GeneralResponse generalResponse = gson.fromJson(jsonDataVar, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> temp = gson.fromJson(generalResponse.getData(), type);
                            Profile tempProfile = new Profile();
                            tempProfile.setPersonelCode(user.getUserId());
                            tempProfile.setName(user.getPersonName());
                            temp.add(tempProfile);
                            profileList.addAll(temp);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null){
                    if (getActivity() != null){
                        AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                }else{

                    switch (networkResponse.statusCode){
                        case 500:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), getResources().getString(R.string.er_service));
                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            if (getActivity() != null){
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            }else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }

                }


            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                // Asks the server for the personnel list variant by sending "1" along with the
                // user id.
                postData.addProperty("personelList", "1");
                postData.addProperty("userId", user.getUserId());


                String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the tapped tab and tints every button in the tab row: the one whose label matches the
     * given view gets the dark primary colour and the rest get the primary colour. Every child of
     * tabsLayout must be a Button, or the cast fails.
     */
    private void highlightTab(View view) {
        selectedTab = view;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            Button btn = (Button) tabsLayout.getChildAt(i);
            if (btn.getText().toString().equals(((Button) view).getText().toString())) {
                // From Lollipop on a tint list is set; older versions, or no attached activity,
                // tint the background drawable with a colour filter instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    btn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                } else {
                    btn.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    btn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                } else {
                    btn.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }


    }

    /**
     * Selects the first currency whose code is "TRY". If there is none, the selection stays as it
     * was.
     */
    private void selectDefaultCurrency() {
        for (int i = 0; i < offerAttributes.getCurrency().size(); i++) {
            if (offerAttributes.getCurrency().get(i).getCode().equals("TRY")) {

                ((AppCompatSpinner) offerDialog.findViewById(R.id.offerSpinnerCurrency)).setSelection(i, true);

                break;
            }
        }
    }

    /**
     * Shared handler for the dialog spinners. Names longer than ten characters are drawn at size
     * 13 and others at 15, with padding removed; for example, a 12-character name is drawn at 13.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView tvName = view.findViewById(R.id.currency_name);
        tvName.setTextSize((tvName.getText().toString().length() > 10) ? 13 : 15);
        tvName.setPadding(0, 0, 0, 0);
    }

    /**
     * Nothing needs to change when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
