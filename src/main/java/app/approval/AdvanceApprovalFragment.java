/*
 * Shows one user's advance approval requests as a paged list, filtered by three status tabs: open
 * is "0", accepted is "1" and all is the empty string. Open rows can be swiped to approve or
 * reject them. onCreate reads the arguments and builds the adapter and action dialog, which
 * outlive the view. onCreateView wires the tabs, pull-to-refresh, endless scroll and swipe
 * callback, then loads data if needed. loadAdvances posts a first/last window based on how many
 * rows are already held and appends the results. loadGeneration lets it discard replies from
 * refreshes that a newer one has replaced. A swipe opens the bottom dialog, and its buttons call
 * submitApproval, which on success removes the row, lowers the stored badge count and reloads the
 * list and counters.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.AdvanceApprovalAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import badge.BadgeUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Advance;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * Implements ReloadListener so other screens can ask this list to refetch the next time its view
 * is built.
 */
public class AdvanceApprovalFragment extends Fragment implements ReloadListener {

    /**
     * The same instance is handed to the adapter, so clearing or appending here and then calling
     * notifyDataSetChanged is what updates the list on screen. Its size is also the paging offset.
     */
    private List<Advance> advances;
    private Gson gson;
    private EndlessScrollListener scrollListener;
    /**
     * Holds the row count the server reported for the current filter. It starts at -1 so that,
     * before any reply, onLoadMore never sees an empty list as fully loaded (-1 never equals a
     * size of 0).
     */
    private int totalCount = -1;
    private String userId;
    /**
     * Holds the filter code sent with each list request. It also decides whether swiping is
     * enabled, which happens only for "0".
     */
    private String status;
    /**
     * Holds the "id" argument, where "-1" means no specific item was requested.
     */
    private String argId;
    private String personName;
    private RelativeLayout loadingLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout acceptedButton;
    private RelativeLayout openButton;
    private RelativeLayout allButton;
    private TextView allLabel;
    private TextView acceptedLabel;
    private TextView openLabel;
    private TextView allCount;
    private TextView openCount;
    private TextView acceptedCount;
    /**
     * Is true from the start of a list request until its current-generation reply or error
     * arrives. onLoadMore checks it to avoid overlapping page requests.
     */
    private boolean loading = false;
    private AdvanceApprovalAdapter adapter;
    private Dialog dialog;
    /**
     * Holds the elapsedRealtime of the last item click that was acted on. Taps less than 1000 ms
     * after it are ignored.
     */
    private long lastClickTime = 0;
    private boolean reloadRequested = false;
    private SwipeActionCallback swipeCallback;
    /**
     * Is incremented on every refresh. Callbacks compare it with the value they captured, so a
     * slow reply for an older tab or refresh cannot append rows to the new list.
     */
    private int loadGeneration = 0;

    @Override
    public void onReloadRequested() {
        reloadRequested = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the toolbar menu is emptied.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
        }
        // A single Gson instance decodes every response envelope and its data payload. The date
        // pattern expects milliseconds and a literal trailing Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        advances = new ArrayList();
        // The adapter is built here, not in onCreateView, so rows already loaded survive when the
        // view is destroyed and recreated.
        adapter = new AdvanceApprovalAdapter((ArrayList<Advance>) advances, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Debounce: a second tap within one second does nothing, which keeps two detail
                // screens from being pushed.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                    Advance model = (Advance) item;
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("personName", personName);
                    bundle.putString("advanceApprovalId", model.getId());
                    Fragment detailFragment = new AdvanceDetailFragment();
                    detailFragment.setArguments(bundle);
                    // The target fragment gives the detail screen a reference back to this
                    // fragment.
                    detailFragment.setTargetFragment(AdvanceApprovalFragment.this, 0);
                    // Replacing with a back stack entry destroys only this fragment's view. Back
                    // returns here through onCreateView, with the fields still set.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "advancedetail").addToBackStack("advancedetail").commit();
                }
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });
        // A real id starts on the all filter and opens that item's detail after the first
        // successful list load. Otherwise the open filter is the default.
        argId = getArguments().getString("id", "-1");
        status = argId.equals("-1") ? "0" : "";
        // The dialog is created once and reused for every swipe. showActionDialog rebinds its
        // contents each time.
        initActionDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds all views on every call. List data, status, the adapter and the swipe callback
        // come from fields that outlive the view.
        View view = inflater.inflate(R.layout.fragment_advance_app, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalAdvanceListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        if (getActivity() != null) ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        acceptedButton = view.findViewById(R.id.btn_status_accepted);
        openButton = view.findViewById(R.id.btn_status_open);
        allButton = view.findViewById(R.id.btn_status_all);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        // Each tab button's label is its child at index 0 and its count is at index 1, so the
        // layout must keep that order.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);

        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);

        // Each tab highlights itself, resets the other two, sets status, and refreshes from the
        // first page.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);

                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // Accepted items cannot be swiped, since swiping only makes sense for open
                // requests.
                swipeCallback.setSwipeEnabled(false);
                status = "1";
                loadAdvances(true);
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeCallback.setSwipeEnabled(false);
                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "";
                loadAdvances(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);

                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                // The open tab is the only filter with swipe actions.
                swipeCallback.setSwipeEnabled(true);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                loadAdvances(true);
            }
        });

        // The status field survives view recreation but the buttons are new, so their highlight is
        // restored from status here.
        if (status.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull-to-refresh restarts paging for the current filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAdvances(true);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycleAppList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Asks for the next page unless a request is already running or every server row is held.
        // For example, with totalCount 25 and 20 rows loaded it requests rows 20 to 30.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Set loading Layout as visible
                if (loading || totalCount == advances.size()) {

                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadAdvances(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The callback is created once and kept across view recreations. A new ItemTouchHelper
        // still has to be attached to each new RecyclerView below.
        if (swipeCallback == null) {
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, itemClickListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // Converts an 18sp text size to pixels using the font scale.
            swipeCallback.setTextSize(18.0f * getResources().getDisplayMetrics().scaledDensity);
        }
        // Re-syncs swiping with the restored filter, because a reused callback keeps its old
        // enabled state.
        swipeCallback.setSwipeEnabled(status.equals("0"));
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Fetches when nothing is held or a reload was flagged. Otherwise the retained rows are
        // shown at once without a network call.
        if (advances.size() < 1 || reloadRequested) {
            loadAdvances(true);
            reloadRequested = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // The tab counters are refreshed every time the view is created, even when the list is
        // reused.
        loadDetailCounts();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the toolbar menu so this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sums the numeric ids of the returned items and shows the total in the navigation drawer's
     * count view, hidden when it is zero. For example, ids "2" and "3" show 5.
     */
    private void loadApprovalCounts() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                TextView notification = null;
                // The drawer is reachable only while attached. When detached, notification stays
                // null and the text and visibility updates below are skipped.
                if (getActivity() != null) {
                    NavigationView navigation_view = getActivity().findViewById(R.id.nav_view);
                    notification = navigation_view.findViewById(R.id.count);
                }

                if (!dbResponse.isHasError()) {

                    int totalCount = 0;

                    Type type = new TypeToken<List<General>>() {}.getType();
                    List<General> counts = gson.fromJson(dbResponse.getData(), type);

                    for (General item : counts) {
                        // Each id must be a numeric string, or parseInt throws.
                        totalCount += Integer.parseInt(item.getId());
                    }

                    if (notification != null) {
                        notification.setText(String.valueOf(totalCount));
                    }

                    if (totalCount != 0) {
                        if (notification != null) {
                            notification.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (notification != null) {
                            notification.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // An error envelope shows the server's message instead of changing the drawer
                    // count.
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Returns early when detached, because getString and the snackbar need the
                // activity.
                if (getActivity() == null) {
                    return;
                }

                // A null networkResponse means no HTTP reply was received, for example on a
                // timeout or with no connection.
                NetworkResponse networkResponse = e.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Only status 400 and 500 produce a message. Other codes end silently.
                    switch (networkResponse.statusCode) {
                        case 400:

                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");

                            break;
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");

                            break;
                    }

                }

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object holding only userId, sent as UTF-8 bytes in the POST.
                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", userId);

                final String requestBody = jsonValues.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // The shared tag groups this fragment's requests in the queue, so they can be addressed
        // together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the per-status totals for type "AT" and writes them into the three tab counters.
     */
    private void loadDetailCounts() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/detailcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                // On an error envelope the counters keep whatever they showed before.
                if (!dbResponse.isHasError()) {

                    DetailCounts counts = gson.fromJson(dbResponse.getData(), DetailCounts.class);

                    acceptedCount.setText(counts.getAccepted());
                    allCount.setText(counts.getTotal());
                    openCount.setText(counts.getOpened());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                if (getActivity() != null) {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {

                        switch (networkResponse.statusCode) {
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
                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", userId);
                jsonValues.addProperty("type", "AT");


                final String requestBody = jsonValues.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds a ten-row window starting after the rows already held. With 20 rows loaded it sends
     * first 20 and last 30. After a refresh clears the list it sends 0 and 10. getBody calls this,
     * so the offsets reflect the list size at the moment the body is built.
     */
    private String buildAdvanceListBody() {
        JsonObject jsonValues = new JsonObject();
        jsonValues.addProperty("userId", userId);
        jsonValues.addProperty("status", status);
        jsonValues.addProperty("first", advances.size());
        jsonValues.addProperty("last", advances.size() + 10);


        return jsonValues.toString();
    }

    /**
     * Creates a full-width, bottom-anchored dialog without a title. Because it is not cancelable,
     * back and outside taps do not close it; only its buttons do.
     */
    private void initActionDialog() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.bottom_sheet_advance);

            Button close = dialog.findViewById(R.id.bt_close);
            // This close handler is replaced in showActionDialog by one that also restores the
            // swiped row.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.BOTTOM;

                window.setAttributes(wlp);

            }
        }
    }

    /**
     * A refresh, with isRefresh true, bumps the generation, clears the rows and resets the scroll
     * listener so paging starts from page one. With isRefresh false the call appends the next page
     * after the current rows.
     */
    private void loadAdvances(boolean isRefresh) {

        loading = true;
        if (isRefresh) {
            loadGeneration++;
            swipeRefresh.setRefreshing(true);
            advances.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }
        // The generation is captured so both callbacks can tell whether a newer refresh has
        // replaced this request.
        final int generation = loadGeneration;

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/advanceapprovals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stale or detached replies are dropped without touching loading or the spinners,
                // which belong to the newer request.
                if (generation != loadGeneration || getActivity() == null) {
                    return;
                }

                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    Type type = new TypeToken<ArrayList<Advance>>() {}.getType();
                    ArrayList<Advance> items = gson.fromJson(dbResponse.getData(), type);

                    // Appending at the same offset that buildAdvanceListBody sent keeps the pages
                    // contiguous.
                    advances.addAll(items);
                    adapter.notifyDataSetChanged();

                    // Opens the requested item's detail once. The id argument is removed first, so
                    // later reloads do not navigate again.
                    if (getArguments() != null && !getArguments().getString("id", "-1").equals("-1")) {
                        String id = getArguments().getString("id", "");
                        getArguments().remove("id");

                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("personName", personName);
                        bundle.putString("advanceApprovalId", id);

                        Fragment detailFragment = new AdvanceDetailFragment();
                        detailFragment.setArguments(bundle);
                        detailFragment.setTargetFragment(AdvanceApprovalFragment.this, 0);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "advancedetail").addToBackStack("advancedetail").commit();
                    }
                    // The server's row count is what onLoadMore compares with the list size to
                    // stop paging.
                    totalCount = dbResponse.getRowCount();
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                    } else {
                        Toast.makeText(getActivity(), dbResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The loading state is cleared after both success and error envelopes, so paging
                // and pull-to-refresh keep working.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (getActivity() != null) {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {

                        switch (networkResponse.statusCode) {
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
                // The error message is shown even for a stale request, but the shared loading
                // state is reset only for the current generation.
                if (generation != loadGeneration) {
                    return;
                }
                // On failure the in-flight state is cleared and the content replaces the
                // first-load progress layout. Rows already shown stay in the list, and the next
                // scroll can try the same page again.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                String requestBody = buildAdvanceListBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
        // The tab counters are refetched with every list load, including each extra page.
        loadDetailCounts();

    }

    /**
     * This is a field initializer, so it already exists when onCreateView passes it to the swipe
     * callback. The row is looked up by the holder's adapter position.
     */
    private SwipeActionListener itemClickListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            showActionDialog(advances.get(viewHolder.getAdapterPosition()), direction, position);
        }
    };

    // direction 4: swiped left (disapprove), 8: swiped right (approve)
    private void showActionDialog(final Advance model, final int direction, final int position) {
        // Returns early when detached, because the dialog contents need getString.
        if (getActivity() == null) {
            return;
        }
        // The reused dialog gets a title matching the swipe direction.
        TextView title = dialog.findViewById(R.id.name);
        title.setText(direction == ItemTouchHelper.LEFT ? getString(R.string.approvalAdvanceDisapproveActionTitle) : getString(R.string.approvalAdvanceApproveActionTitle));
        dialog.findViewById(R.id.et_desc).setVisibility(View.VISIBLE);
        // After a swipe, ItemTouchHelper leaves the row off screen. Notifying the row's change on
        // close brings it back.
        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        String content = "";
        // Only the button matching the swipe is visible: reject for a left swipe, approve for a
        // right swipe.
        if (direction == ItemTouchHelper.LEFT) {
            content = getString(R.string.approvalAdvanceDisapproveMessage, model.getPersonel().getName(), String.valueOf(model.getAmount()), model.getCurrency());
            dialog.findViewById(R.id.bt_dec).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.bt_app).setVisibility(View.INVISIBLE);
        } else if (direction == ItemTouchHelper.RIGHT) {
            content = getString(R.string.approvalAdvanceApproveMessage, model.getPersonel().getName(), String.valueOf(model.getAmount()), model.getCurrency());
            dialog.findViewById(R.id.bt_dec).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.bt_app).setVisibility(View.VISIBLE);
        }
        TextView address = dialog.findViewById(R.id.address);
        address.setText(content);

        // The listeners are reset on every show so they capture this swipe's model and position.
        // An empty or whitespace-only note becomes the notDesc string, and approval sends code
        // "B".
        dialog.findViewById(R.id.bt_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String desc;
                if (((AppCompatEditText) dialog.findViewById(R.id.et_desc)).getText() == null) {
                    desc = getString(R.string.notDesc);
                } else {
                    desc = ((AppCompatEditText) dialog.findViewById(R.id.et_desc)).getText().toString();
                }
                desc = TextUtils.isEmpty(desc.trim()) ? getString(R.string.notDesc) : desc;
                submitApproval(String.valueOf(model.getId()), "B", desc, position, model.getPersonel().getId());

            }
        });
        dialog.findViewById(R.id.bt_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String desc;
                if (((AppCompatEditText) dialog.findViewById(R.id.et_desc)).getText() == null) {
                    desc = getString(R.string.notDesc);
                } else {
                    desc = ((AppCompatEditText) dialog.findViewById(R.id.et_desc)).getText().toString();
                }
                desc = TextUtils.isEmpty(desc.trim()) ? getString(R.string.notDesc) : desc;
                // Rejection sends code "C" with the same note rules.
                submitApproval(String.valueOf(model.getId()), "C", desc, position, model.getPersonel().getId());
            }
        });
        dialog.show();
        // Replaces the window background that initActionDialog set.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Posts the decision with its code and note. On success it removes the row, closes the dialog,
     * shows a confirmation, lowers the stored badge count and reloads everything.
     */
    public void submitApproval(final String approvalId, final String status, final String desc, final int position, final String personelId) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/advanceapproval/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);

                // A reply that arrives after the fragment detached is ignored.
                if (getActivity() == null) {
                    return;
                }
                if (!dbResponse.isHasError()) {

                    adapter.removeItem(position);
                    dialog.dismiss();
                    if (status.equals("B")) {
                        if (getActivity() == null) {
                            Toast.makeText(getActivity(), getString(R.string.approvalAdvanceApproveActionInfo), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalAdvanceApproveActionInfo));
                        }

                    } else {
                        if (getActivity() == null) {
                            Toast.makeText(getActivity(), getString(R.string.approvalAdvanceDisapproveActionInfo), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalAdvanceDisapproveActionInfo));
                        }
                    }

                    // Only on launchers that support badges: errors from clearing the badge are
                    // ignored, then the stored count is lowered by one. For example, 3 becomes 2,
                    // and 0 removes the key.
                    if (BadgeUtils.isBadgeSupported(getActivity())) {
                        try {
                            BadgeUtils.removeBadge(getActivity());
                        } catch (Exception ex) {
                        }
                        SharedPreferences pref = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        if (pref.contains("count_key")) {
                            int count = pref.getInt("count_key", 0);
                            SharedPreferences.Editor edit = pref.edit();
                            if (count != 0) {
                                edit.putInt("count_key", count - 1);
                            } else {
                                edit.remove("count_key");
                            }

                            edit.apply();
                        }
                    }
                    // A full reload after removing a row realigns the paging offsets with the
                    // server. The drawer total is refreshed as well.
                    loadAdvances(true);
                    loadDetailCounts();
                    loadApprovalCounts();
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                    } else {
                        Toast.makeText(getActivity(), dbResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (getActivity() != null) {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {

                        switch (networkResponse.statusCode) {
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

            // The body carries userId, the approval id, the note, the decision code and the
            // personnel id as UTF-8 JSON.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", userId);
                jsonValues.addProperty("approvalId", approvalId);
                jsonValues.addProperty("desc", desc);
                jsonValues.addProperty("status", status);
                jsonValues.addProperty("personelId", personelId);

                String requestBody = jsonValues.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
