/*
 * Shows a corporate information screen in which a bottom navigation bar switches between panel
 * groups, and one of those panels holds a paged list of published decisions fetched by POST.
 * onCreate decodes the user from the "user" argument and builds the adapter over the shared
 * decisions list. onCreateView then wires the widgets, the scroll paging, pull-to-refresh and the
 * navigation. loadDecisions builds each request body from the current list size, so every response
 * appends the next page. A refresh clears the list and raises loadGeneration, so responses to
 * earlier requests are dropped. Tapping a decision opens a detail fragment on top of this one.
 */
package app.selfservice;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.adapters.PublishedDecisionAdapter;
import app.approval.DetailTabsFragment;
import app.util2.AppUtils;
import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Decision;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;

public class CorporateFragment extends Fragment {
    //Variables
    private String userId;
    private String userName;
    private String personName;
    private String companyCode;
    /**
     * The same instance is handed to the adapter, so it is changed in place (cleared on refresh,
     * appended per page) and never reassigned; its size also sets the next page's window in
     * buildRequestBody.
     */
    private List<Decision> decisions;
    private User user;
    /**
     * elapsedRealtime of the last accepted item tap; it only moves forward when a tap passes the
     * one-second check.
     */
    private long lastClickTime = 0;
    /**
     * Row count the server reported with the last non-empty page; -1 until the first such page, so
     * the scroll check keeps loading while it differs from decisions.size().
     */
    private int totalCount = -1;
    /**
     * Raised on every refresh so that responses to requests sent before it are ignored.
     */
    private int loadGeneration = 0;

    //Widgets
    private ImageView orgSchemeImage;
    private ImageView facebookIcon;
    private ImageView linkedinIcon;
    private ImageView instagramIcon;
    private ImageView twitterIcon;
    private ImageView youtubeIcon;
    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private PublishedDecisionAdapter decisionAdapter;
    private LinearLayout visionCard;
    private LinearLayout decisionCard;
    private LinearLayout missionCard;
    private LinearLayout valuesCard;
    private LinearLayout swotCard;
    private LinearLayout emptyBox;

    private EndlessScrollListener scrollListener;
    private Gson gson;
    private LinearLayout organizationLayout;
    private LinearLayout socialLayout;
    private RelativeLayout organizationSchemaLayout;
    private Toolbar toolbar;
    private BottomNavigationView navigationBar;

    public CorporateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the adapter built here already exists when the
        // RecyclerView is given it.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Expects a "user" string holding a User as JSON; without arguments the user fields are
        // left null.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            userId = user.getUserId();
            userName = user.getUserName();
            personName = user.getPersonName();
            companyCode = user.getCompanyCode();
        }
        // Parses timestamps in the pattern shown, with milliseconds and a literal Z; the same
        // instance decodes both the response envelope and the decision list.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        decisions = new ArrayList<>();
        decisionAdapter = new PublishedDecisionAdapter(decisions, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object model, int position) {
                // Drops a tap that comes within 1000 ms of the last accepted one; e.g. taps at
                // 5000 and 5400 ms give 400 < 1000, so the second returns without opening
                // anything.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Decision item = (Decision) model;

                // The detail screen receives the user fields one by one plus the tapped decision's
                // id, and fromCorporate is set to true.
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("userName", userName);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                args.putString("docId", item.getId());
                args.putBoolean("fromCorporate", true);


                Fragment detailFragment = new DetailTabsFragment();
                detailFragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add rather than replace keeps this fragment alive underneath, and the back stack
                // entry lets Back remove only the detail.
                transaction.add(android.R.id.content, detailFragment).addToBackStack(null).commit();
            }

            @Override
            public void onItemLongClick(View v, Object model, int position) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_corporate, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(R.string.corporate);
        // setSupportActionBar needs an AppCompatActivity host; the call is skipped while the
        // fragment is detached.
        if (getActivity() != null) ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        navigationBar = view.findViewById(R.id.navigationBar);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerPubList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(decisionAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // Asks for the next page only while the loaded count differs from the server total; with
        // totalCount still -1 the check passes, and once decisions.size() equals it no more
        // requests go out.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (totalCount != decisions.size()) {
                    loadDecisions(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        visionCard = view.findViewById(R.id.visionCv);
        decisionCard = view.findViewById(R.id.decisionCv);
        missionCard = view.findViewById(R.id.missionCv);
        valuesCard = view.findViewById(R.id.valuesCv);
        swotCard = view.findViewById(R.id.swotCv);
        emptyBox = view.findViewById(R.id.llEmptyBox);

        orgSchemeImage = view.findViewById(R.id.orgSchemeComp);
        facebookIcon = view.findViewById(R.id.ic_face);
        instagramIcon = view.findViewById(R.id.ic_insta);
        linkedinIcon = view.findViewById(R.id.ic_linkedin);
        twitterIcon = view.findViewById(R.id.ic_twitter);
        youtubeIcon = view.findViewById(R.id.ic_youtube);

        organizationLayout = view.findViewById(R.id.lytOrganization);
        socialLayout = view.findViewById(R.id.lytSocial);
        organizationSchemaLayout = view.findViewById(R.id.lytOrganizationSchema);

        //Buttons

        orgSchemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrgScheme();
            }
        });

        // Each social icon hands its fixed web address to whatever app handles ACTION_VIEW for it.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecorp"));
                startActivity(myIntent);
            }
        });
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplecorp/"));
                startActivity(myIntent);
            }
        });
        linkedinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/examplecorp"));
                startActivity(myIntent);
            }
        });
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplecorp"));
                startActivity(myIntent);
            }
        });
        youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(myIntent);
            }
        });

        // A null tint list keeps each menu icon in its own drawable colors.
        navigationBar.setItemIconTintList(null);
        navigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each case shows one panel group and hides all the others; the vision item shows
                // vision, mission and values together. Returning true marks the item as selected,
                // and an unknown id returns false, leaving the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_vision:
                        visionCard.setVisibility(View.VISIBLE);
                        missionCard.setVisibility(View.VISIBLE);
                        valuesCard.setVisibility(View.VISIBLE);
                        decisionCard.setVisibility(View.GONE);
                        swotCard.setVisibility(View.GONE);
                        socialLayout.setVisibility(View.GONE);
                        organizationLayout.setVisibility(View.GONE);
                        organizationSchemaLayout.setVisibility(View.GONE);
                        return true;
                    case R.id.navigation_pub:
                        visionCard.setVisibility(View.GONE);
                        missionCard.setVisibility(View.GONE);
                        valuesCard.setVisibility(View.GONE);
                        decisionCard.setVisibility(View.VISIBLE);
                        swotCard.setVisibility(View.GONE);
                        socialLayout.setVisibility(View.GONE);
                        organizationLayout.setVisibility(View.GONE);
                        organizationSchemaLayout.setVisibility(View.GONE);
                        // Every visit to the publications tab starts a fresh load from the first
                        // row.
                        loadDecisions(true);
                        return true;
                    case R.id.navigation_swot:
                        visionCard.setVisibility(View.GONE);
                        missionCard.setVisibility(View.GONE);
                        valuesCard.setVisibility(View.GONE);
                        decisionCard.setVisibility(View.GONE);
                        swotCard.setVisibility(View.VISIBLE);
                        organizationLayout.setVisibility(View.GONE);
                        socialLayout.setVisibility(View.GONE);
                        organizationSchemaLayout.setVisibility(View.GONE);
                        return true;
                    case R.id.navigation_org:
                        visionCard.setVisibility(View.GONE);
                        missionCard.setVisibility(View.GONE);
                        decisionCard.setVisibility(View.GONE);
                        valuesCard.setVisibility(View.GONE);
                        swotCard.setVisibility(View.GONE);
                        socialLayout.setVisibility(View.GONE);
                        organizationLayout.setVisibility(View.VISIBLE);
                        organizationSchemaLayout.setVisibility(View.GONE);
                        return true;
                    case R.id.navigation_social:
                        visionCard.setVisibility(View.GONE);
                        missionCard.setVisibility(View.GONE);
                        decisionCard.setVisibility(View.GONE);
                        valuesCard.setVisibility(View.GONE);
                        swotCard.setVisibility(View.GONE);
                        organizationLayout.setVisibility(View.GONE);
                        socialLayout.setVisibility(View.VISIBLE);
                        organizationSchemaLayout.setVisibility(View.GONE);

                        return true;
                }
                return false;
            }
        });


        // Pull-to-refresh also reloads from the first page and bumps the generation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDecisions(true);
            }
        });


        return view;
    }

    /**
     * Sends one page request. A refresh first empties the list and shows the spinner, and a plain
     * call asks for the rows after those already loaded. Both callbacks return early if a refresh
     * has happened since the request was built.
     */
    private void loadDecisions(boolean isRefresh) {
        if (isRefresh) {
            // Raising the counter before the request is queued turns every request still in flight
            // into a stale one. E.g. a page sent at generation 2 whose answer arrives after a
            // refresh raised it to 3 finds 2 != 3 and returns, so it cannot append into the
            // freshly cleared list.
            loadGeneration++;
            decisions.clear();
            decisionAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }

        // The value at send time is captured for both callbacks to compare against.
        final int generation = loadGeneration;
        // The scroll listener is reset on every load, for both refreshes and next pages.
        scrollListener.reset();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/publishdecisions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);

                        // When the envelope has no error, its data field is decoded as a list of
                        // Decision.
                        if (!gResponse.isHasError()) {
                            Type listType = new TypeToken<ArrayList<Decision>>() {
                            }.getType();
                            ArrayList<Decision> decisionList = gson.fromJson(gResponse.getData(), listType);
                            // An empty page leaves both the list and totalCount unchanged.
                            if (decisionList.size() > 0) {
                                decisions.addAll(decisionList);
                                decisionAdapter.notifyDataSetChanged();
                                // The total is only updated from non-empty pages.
                                totalCount = gResponse.getRowCount();
                            }

                            refreshLayout.setRefreshing(false);

                            // The empty box depends on the whole list of loaded decisions.
                            if (decisions.size() == 0) {
                                emptyBox.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The server flagged an error; the spinner stops, and the snackbar is
                            // shown only while attached, because getString needs a context.
                            refreshLayout.setRefreshing(false);
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same stale-response check as the success path.
                if (generation != loadGeneration) {
                    return;
                }
                if (getActivity() != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Without a network response there is no HTTP status, so only the generic
                    // service message is shown.
                    if(networkResponse == null){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }else {

                        int code = error.networkResponse.statusCode;

                        // Only 400 and 500 produce a message and a log line; any other status just
                        // stops the spinner below.
                        switch (code) {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }

                // Runs for every status code, and also when the fragment is detached.
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it sends the request, so the page window comes from the
                // list size at that moment.
                String requestBody = buildRequestBody();
                try {
                    // The body is encoded as UTF-8; if that encoding fails, the error is logged
                    // through VolleyLog.wtf and null is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups these requests so they can be cancelled together through the queue's
        // cancelAll with the same tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the paging window from the list size: with 0 rows loaded it asks for first 0 and last
     * 10, and after 10 rows for first 10 and last 20. A refresh clears the list first, so it
     * always restarts at 0.
     */
    private String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("compCode", companyCode);
        jsonObject.addProperty("first", decisions.size());
        jsonObject.addProperty("last", decisions.size() + 10);

        return jsonObject.toString();
    }

    /**
     * Opens EventDialogFragment with event type 300, added over android.R.id.content with a back
     * stack entry, like the decision detail.
     */
    private void showOrgScheme() {
        FragmentManager fm = getFragmentManager();

        EventDialogFragment eventDialogFragment = new EventDialogFragment();
        eventDialogFragment.setEventType(300);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, eventDialogFragment).addToBackStack(null).commit();
        eventDialogFragment.setListener(new EventDialogFragment.EventListener() {


        });
    }
}
