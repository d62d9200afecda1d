/*
 * Shows a paged list of decisions awaiting approval for one user, filtered by three status tabs,
 * and opens a detail screen for a tapped row or for an id passed in the arguments. onCreate reads
 * the user fields from the arguments and builds the list and its adapter. onCreateView wires the
 * tabs, swipe refresh and endless scrolling, and each of these ends in loadDecisions.
 * loadDecisions posts a range request built from the current list size, appends the rows it gets
 * back, and refreshes the tab counts and the drawer badge through fetchDetailCounts and
 * fetchApprovalCounts. The list, status, totalCount and flags live on the fragment rather than the
 * view, so they outlast the view while it sits on the back stack.
 */
package app.approval;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.DecisionAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import base.BaseActivity;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import valvotec.mepsanwflow.R;
import valvotec.model.Decision;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Implements ReloadListener only through markForReload, which sets a flag that the next
 * onCreateView acts on.
 */
public class ApprovalListFragment extends Fragment implements ReloadListener {

    /**
     * Ekran Durum Değişkenleri
     */
    private boolean fromCorporate = false;
    /**
     * Set by markForReload and cleared once onCreateView has started a fresh load because of it.
     */
    private boolean reloadPending = false;
    /**
     * True from the moment a page request is queued until one of its listeners runs; onLoadMore
     * checks it so that two pages are never requested at once.
     */
    private boolean isLoading = false;
    private Dialog advanceDialog;
    /**
     * Time of the last accepted row tap, in elapsedRealtime milliseconds, used to ignore taps that
     * come too quickly after it.
     */
    private long lastClickTime = 0;
    /**
     * Row count the server reports for the whole query; -1 until the first successful page, and
     * since that never equals a list size, scrolling may ask for more until then.
     */
    private int totalCount = -1;
    private String userId, userName, companyCode, personName;

    /**
     * Tab Butonları
     */
    private RelativeLayout acceptedButton;
    private RelativeLayout openButton;
    private RelativeLayout allButton;
    private RelativeLayout loadingItemsLayout;
    private TextView acceptedLabel;
    private TextView draftLabel;
    private TextView allLabel;
    private TextView acceptedCount;
    private TextView openCount;
    private TextView allCount;
    private RelativeLayout progressLayout, contentLayout;

    /**
     * veri
     */
    private List<Decision> decisions;
    private DecisionAdapter adapter;
    private Gson gson;
    /**
     * Status value sent to the server: "0" for the open tab, "1" for accepted, and empty for all.
     */
    private String status;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollListener loadMoreListener;
    /**
     * Most recent page request, kept so that a fresh load can cancel it.
     */
    private StringRequest decisionsRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onCreateOptionsMenu, which clears the menu so this screen shows no option
        // items.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            fromCorporate = getArguments().getBoolean("approve");
        }
        // Dates in the responses are parsed with this pattern, which has milliseconds and a
        // literal Z suffix.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        decisions = new ArrayList<>();
        adapter = new DecisionAdapter(decisions, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                // Debounces taps: with lastClickTime at 5000 ms, a tap at 5400 ms is dropped and a
                // tap at 6000 ms opens the detail screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Decision decisionClick = (Decision) obj;
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("userName", userName);
                bundle.putString("personName", personName);
                bundle.putString("companyCode", companyCode);
                // The detail screen gets the same user fields this fragment received, plus the
                // tapped decision's id.
                bundle.putString("docId", decisionClick.getId());


                DetailTabsFragment tabsFragment = new DetailTabsFragment();
                tabsFragment.setArguments(bundle);
                // Gives the detail screen a reference back to this fragment through
                // getTargetFragment.
                tabsFragment.setTargetFragment(ApprovalListFragment.this, 0);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, tabsFragment, "vehicletaskdetail")
                        .addToBackStack("vehicletaskdetail")
                        .commit();
            }

            @Override
            public void onItemLongClick(View v, Object obj, int position) {

            }
        });
        // Open tab is the default, so the first load asks for status "0".
        status = "0";
        // Builds a non-cancelable, untitled dialog pinned to the bottom of the screen at full
        // width; its close button dismisses it.
        showAdvanceDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_app, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalDecisionListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The host activity must be a BaseActivity, or this cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setToolbar(toolbar);
        }

        acceptedButton = view.findViewById(R.id.btn_status_accepted);
        openButton = view.findViewById(R.id.btn_status_open);
        allButton = view.findViewById(R.id.btn_status_all);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loadingItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        // Each tab button holds its label as child 0 and its count as child 1, so the layout has
        // to keep that order.
        allLabel = (TextView) allButton.getChildAt(0);
        draftLabel = (TextView) openButton.getChildAt(0);
        draftLabel.setText("Taslak");
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);
        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);


        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                draftLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "1";
                // Once any tab is picked, fromCorporate stays true, and every later view rebuild
                // reloads the list from scratch.
                fromCorporate = true;

                loadDecisions(true);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                draftLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "";
                fromCorporate = true;
                loadDecisions(true);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                draftLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                fromCorporate = true;
                loadDecisions(true);
            }
        });
        // Highlights the tab that matches the status already held. Since status outlives the view,
        // returning from the back stack restores the tab the user last picked.
        if (status.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            draftLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            draftLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            draftLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pulling down throws away the loaded rows and asks for the first page again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDecisions(true);
            }

        });

        RecyclerView recycler = view.findViewById(R.id.recycleAppList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Asks for the next page only when no request is in flight and fewer rows are held
                // than the server reported. With a rowCount of 25, the pages bring 10, 20 and then
                // 25 rows, and scrolling stops there.
                if (!isLoading) {
                    if (totalCount != decisions.size()) {
                        loadingItemsLayout.setVisibility(View.VISIBLE);
                        loadDecisions(false);
                    }
                }
            }
        };
        recycler.addOnScrollListener(loadMoreListener);

        // The list is kept on the fragment, so a view rebuilt from the back stack shows the held
        // rows without a request, unless the list is empty or a reload was asked for.
        if (decisions.size() < 1 || reloadPending) {
            loadDecisions(true);
            reloadPending = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }


        // fromCorporate comes from the "approve" argument, a tab click or an earlier load. While
        // it is set, the list is reloaded from scratch every time the view is built, unless a
        // load is already running (the one just started above included).
        if (fromCorporate && !isLoading) {
            loadDecisions(true);
        }
        // Tab counts are fetched on every view build, whether or not the list was reloaded.
        fetchDetailCounts();
        return view;
    }


    private void fetchDetailCounts() {
        // Tab counts come from this endpoint; the request body carries the user id and the fixed
        // type "TD".
        String url = "https://extranet.example/workflow/eprofil/detailcounts";
        // The JSON body comes from getBody.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // The data field of the envelope holds a second JSON payload with the three
                    // tab counts. They are only written when the envelope's error flag is clear;
                    // otherwise nothing is shown.
                    final DetailCounts detailCounts = gson.fromJson(generalResponse.getData(), DetailCounts.class);
                    acceptedCount.setText(detailCounts.getAccepted());
                    allCount.setText(detailCounts.getTotal());
                    openCount.setText(detailCounts.getOpened());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are reported only while the fragment is attached. Status codes other than
                // 400 and 500 are ignored without a message.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {


                        switch (error.networkResponse.statusCode) {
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
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject myReq = new JsonObject();
                myReq.addProperty("userId", userId);
                myReq.addProperty("type", "TD");
                String requestBody = myReq.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag lets this request be cancelled with the others sharing it through the queue's
        // cancelAll.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void fetchApprovalCounts() {
        // Sums per-type pending counts into the badge on the navigation drawer.
        String url = "https://extranet.example/workflow/eprofil/approvalcounts";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // badge stays null when the fragment is detached; the count is still parsed, but
                // nothing is written.
                TextView badge = null;
                if (getActivity() != null) {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    badge = navigationView.findViewById(R.id.count);
                }

                if (!generalResponse.isHasError()) {

                    Type decisionsType = new TypeToken<List<General>>() {
                    }.getType();
                    // Each General entry carries a count in its id field, and the loop adds these
                    // up.
                    List<General> counts = gson.fromJson(generalResponse.getData(), decisionsType);

                    int totalCount = 0;

                    for (int i = 0; i<counts.size(); i++){
                        // Ids "3", "0" and "2" give a total of 5, and the badge shows 5. If every
                        // id is "0", the total is 0 and the badge is hidden.
                        totalCount = totalCount + Integer.parseInt(counts.get(i).getId());
                    }
                    if (badge != null) {
                        badge.setText(String.valueOf(totalCount));
                    }
                    if (totalCount != 0) {
                        if (badge != null) {
                            badge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (badge != null) {
                            badge.setVisibility(View.GONE);
                        }
                    }


                } else {
                    // A response with its error flag set shows the server's own message instead of
                    // updating the badge.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the other listeners, this one still shows errors when detached. It falls
                // back to a Toast built from the content view's application context, so
                // contentLayout must already exist.
                if (error.networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else
                        Toast.makeText(contentLayout.getContext().getApplicationContext(), contentLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                } else {


                    switch (error.networkResponse.statusCode) {
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            } else
                                Toast.makeText(contentLayout.getContext().getApplicationContext(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                                Toast.makeText(contentLayout.getContext().getApplicationContext(), contentLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject myReq = new JsonObject();
                myReq.addProperty("userId", userId);
                String requestBody = myReq.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * When first is true, it drops the held rows and asks for the first page; when false, it asks
     * for the next page after the rows already held. The request body is built by buildListParams
     * from the list size, so the range follows whatever the list holds when the body is produced.
     */
    private void loadDecisions(boolean first) {
        // Set before the request is queued so onLoadMore cannot queue a second page while this one
        // is pending. The error listener and the success listener both clear it, whether or not the
        // response carries the error flag.
        isLoading = true;
        if (first) {
            // A page still on its way would append its rows to the emptied list.
            if (decisionsRequest != null) {
                // Cancelling makes the queue skip the old request's listeners, so its rows are not
                // added after the clear.
                decisionsRequest.cancel();
            }
            decisions.clear();
            adapter.notifyDataSetChanged();
            // The spinner is turned off by either listener when the response arrives.
            refreshLayout.setRefreshing(true);
        }

        // Runs on every load, first page or not.
        loadMoreListener.reset();

        String url = "https://extranet.example/workflow/eprofil/decisionapprovals";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Type decisionsType = new TypeToken<ArrayList<Decision>>() {
                    }.getType();
                    // The envelope's data field holds the page as a JSON array of decisions, which
                    // is appended to the held rows.
                    List<Decision> decisionList = gson.fromJson(generalResponse.getData(), decisionsType);

                    // Set after every successful page, so later view rebuilds reload the list (see
                    // the check in onCreateView).
                    fromCorporate = true;

                    decisions.addAll(decisionList);
                    adapter.notifyDataSetChanged();

                    // An "id" argument that is present and not "-1" opens that document's detail
                    // screen after the first successful page. The argument is removed at once, so
                    // later pages and reloads do not open it again.
                    if (getActivity() != null && getArguments() != null && !getArguments().getString("id", "-1").equals("-1")) {
                        String id = getArguments().getString("id", "");
                        getArguments().remove("id");
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("userName", userName);
                        bundle.putString("personName", personName);
                        bundle.putString("companyCode", companyCode);
                        bundle.putString("docId", id);
                        // Unlike a row tap, this also passes fromCorporate, which is always true
                        // at this point.
                        bundle.putBoolean("fromCorporate", fromCorporate);


                        DetailTabsFragment tabsFragment = new DetailTabsFragment();
                        tabsFragment.setArguments(bundle);
                        tabsFragment.setTargetFragment(ApprovalListFragment.this, 0);
                        // The answer may come after the state was saved (the app put away), when commit throws.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, tabsFragment, "doctrackdetail")
                                .addToBackStack("doctrackdetail")
                                .commitAllowingStateLoss();


                    }
                    // Stored for onLoadMore, which stops asking for pages once the list size
                    // reaches this value.
                    totalCount = generalResponse.getRowCount();
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    loadingItemsLayout.setVisibility(View.INVISIBLE);

                } else {
                    // On a server-side error the rows are left as they were, and the spinner and
                    // the loading row are cleared, as on success.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    loadingItemsLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Messages are shown only while attached, and only for no response, 400 or 500.
                // The loading state is reset in every case so that scrolling and refresh work
                // again.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {


                        switch (error.networkResponse.statusCode) {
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
                isLoading = false;
                refreshLayout.setRefreshing(false);
                loadingItemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {


                // The body is built when the request asks for it, not when it is queued.
                String requestBody = buildListParams();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        // Kept so the next fresh load can cancel it.
        decisionsRequest = stringRequest;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        // Both count requests go out with every page request, scroll loads included.
        fetchDetailCounts();
        fetchApprovalCounts();


    }

    /**
     * Builds the range for the next page: first is the number of rows held and last is ten more.
     * With 20 rows held, it sends first 20 and last 30; after a clear, it sends 0 and 10.
     */
    private String buildListParams() {
        JsonObject myReq = new JsonObject();

        myReq.addProperty("userId", userId);
        myReq.addProperty("compCode", companyCode);
        myReq.addProperty("status", status);
        myReq.addProperty("first", decisions.size());

        int last = decisions.size() + 10;

        myReq.addProperty("last", last);

        return myReq.toString();
    }

    @Override
    public void markForReload() {
        // Only sets the flag. The reload happens the next time onCreateView runs, which is not
        // while the view is still showing.
        reloadPending = true;
    }

    private void showAdvanceDialog() {
        // Without an activity no dialog is built, and advanceDialog stays null.
        if (getActivity() != null) {
            advanceDialog = new Dialog(getActivity());
            advanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps do not close it; only the close button dismisses it.
            advanceDialog.setCancelable(false);
            advanceDialog.setContentView(R.layout.bottom_sheet_advance);

            Button closeBtn = advanceDialog.findViewById(R.id.bt_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advanceDialog.dismiss();
                }
            });

            Window window = advanceDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Full width and content height, with gravity at the bottom, lay the dialog out
                // like a bottom sheet.
                wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        }
    }
}
