/*
 * Shows a paged, filterable list of staff approval requests and opens a detail screen when a row
 * is tapped. onCreate reads the user and company from the arguments and picks the starting filter.
 * onCreateView wires three filter tabs, pull-to-refresh and endless scrolling, and each of these
 * funnels into fetchStaff. fetchStaff posts the filter and a ten-row window derived from the
 * current list size, appends the parsed rows, and records the server's row count so paging stops
 * once every row is loaded; each call also refreshes the per-status counters through
 * fetchDetailCounts. The shared loading flag, staffList and totalCount coordinate these callbacks,
 * and an "id" argument makes the first successful load open that request's detail page once.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.StaffApprovalAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import base.BaseActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.Staff;

public class StaffApprovalFragment extends Fragment implements ReloadListener
{

    /**
     * The three status tabs are RelativeLayouts whose first child is the label and whose second
     * child is the count, as read in onCreateView.
     */
    private RelativeLayout loadingLayout, openButton, allButton, acceptedButton,progressLayout, contentLayout;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    private StaffApprovalAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter must keep this same instance. Its size also sets the
     * paging window in buildStaffRequestBody.
     */
    private List<Staff> staffList;
    /**
     * status is the filter sent to the server: "0" for the open tab, "1" for accepted and the
     * empty string for all.
     */
    private String userName, userId, companyCode, status, personName;
    /**
     * Timestamp, in elapsedRealtime milliseconds, of the last list tap that was acted on.
     */
    private long lastClickTime = 0;
    /**
     * Row count reported by the server. -1 means no page has arrived yet; it never equals a list
     * size, so onLoadMore can proceed.
     */
    private int totalCount;
    private Dialog dialog;
    private TextView allCount, openCount, acceptedCount, allLabel, acceptedLabel, openLabel;
    private Gson gson;
    /**
     * loading is true while a list request is in flight and blocks further page loads;
     * reloadRequested forces a fresh first page the next time the view is built.
     */
    private boolean loading, approveMode, reloadRequested;

    public StaffApprovalFragment()
    {
        totalCount = -1;
        lastClickTime = 0;
        loading = false;
        approveMode = false;
        reloadRequested = false;
    }

    /**
     * Called through ReloadListener; it only sets the flag, and the refetch itself happens in the
     * next onCreateView.
     */
    @Override
    public void markReload() {
        reloadRequested = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null)
        {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            // getBoolean yields false when "approve" is missing from the arguments.
            approveMode = getArguments().getBoolean("approve");
        }
        // The trailing Z in the date pattern is matched as a literal character rather than read as
        // a zone offset.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        staffList = new ArrayList<>();

        // The adapter receives the same list instance that fetchStaff fills, so appending to
        // staffList is enough for new rows to appear once notified.
        adapter = new StaffApprovalAdapter(staffList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int pos) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                { return; }
                lastClickTime = SystemClock.elapsedRealtime();

                // Each row carries a Staff object. Its id becomes requestId for the detail
                // fragment, alongside the user, company and display name from this fragment's
                // arguments.
                Staff newStaff = (Staff) o;
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("companyCode", companyCode);
                args.putString("personName", personName);
                args.putString("requestId", newStaff.getId());
                Fragment newFragment = new StaffApprovalDetailFragment();
                newFragment.setArguments(args);
                // Setting the target gives the detail fragment access to this fragment through
                // getTargetFragment.
                newFragment.setTargetFragment(StaffApprovalFragment.this, 0);
                // Replacing content_frame and adding to the back stack means pressing back
                // rebuilds this fragment's view, which is why onCreateView checks for cached rows.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, "staffappdetail").addToBackStack("staffappdetail").commit();
            }
            @Override
            public void onItemLongClick(View view, Object o, int pos) {
            }
        });

        // Without an "id" argument the open tab ("0") is the starting filter. With one, the all
        // filter is used, and the success handler in fetchStaff later opens that id's detail page.
        if (getArguments().getString("id", "-1").equals("-1")) {
            status = "0";
        } else {
            status = "";
        }
        setupDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing the menu removes items contributed elsewhere, so the toolbar shows no options
        // while this list is visible.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_listapp, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalStaffListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setupToolbar(toolbar);
        }
        acceptedButton = v.findViewById(R.id.btn_status_accepted);
        openButton = v.findViewById(R.id.btn_status_open);
        allButton = v.findViewById(R.id.btn_status_all);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = v.findViewById(R.id.loadItemsLayout_recyclerView);
        // Labels and counters are taken by child position, so the tab layouts must keep the label
        // at index 0 and the count at index 1.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);
        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);
        progressLayout = v.findViewById(R.id.progress);
        contentLayout = v.findViewById(R.id.content);

        // Each tab tap restyles all three tabs, sets its status value and reloads from the first
        // row. The other two listeners differ only in which tab is highlighted and which status
        // they set.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "1";
                // approveMode is also set to true by every successful list response.
                approveMode = true;
                fetchStaff(true);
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
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "";
                approveMode = true;
                fetchStaff(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                approveMode = true;
                fetchStaff(true);
            }
        });

        // Restores the highlight for the current status. This matters when the view is rebuilt
        // after returning from the detail page with a tab other than the initial one selected.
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

        // Pull-to-refresh reloads from the first row with the current filter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                fetchStaff(true);
            }
        });

        RecyclerView recyclerView = v.findViewById(R.id.recycleAppList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);

        // The listener is kept in a field because fetchStaff calls resetState on it for every
        // request, first pages and later pages alike.
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads the next window only when no request is in flight and the server total is
                // not yet reached. For example, with totalCount 25 and 25 rows loaded nothing
                // happens, while with 20 rows loaded a request for rows 20 to 30 is sent.
                if(!loading && totalCount != staffList.size())
                {
                    loadingLayout.setVisibility(View.VISIBLE);
                    fetchStaff(false);
                }
            }
        });

        // When the view is rebuilt with rows still in staffList and no reload marked, the cached
        // rows are shown at once. Otherwise the list is cleared and fetched, and the reload flag
        // is consumed.
        if (!reloadRequested && staffList.size() >= 1) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            fetchStaff(true);
            reloadRequested = false;
        }

        // After a rebuild with cached rows, approveMode is already true if any fetch has
        // succeeded, so the first page is fetched again to replace those rows. In the else branch
        // staffList was just cleared, so this check does not send a second request.
        if (approveMode && !reloadRequested && staffList.size() >= 1) {
            fetchStaff(true);
        }

        // Requests the tab counters on every view build, in addition to the counter request that
        // each fetchStaff call makes.
        fetchDetailCounts();
        return v;
    }

    /**
     * Builds a dialog with no title, anchored to the bottom at full width. It cannot be cancelled
     * by back or outside taps, so only the close button dismisses it. It is created only if the
     * fragment is attached to an activity when onCreate runs.
     */
    private void setupDialog() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.bottom_sheet_advance);
            Button close = dialog.findViewById(R.id.bt_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            if(window != null){
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Loads one window of rows for the current status. With initial true it starts over from row
     * zero and shows the refresh spinner; with false it appends the next window below the existing
     * rows.
     */
    private void fetchStaff(boolean initial) {

        // Set before the request is queued and cleared in every response path (success, service
        // error or network error), so a failed page can be retried by scrolling again.
        loading = true;

        if (initial)
        {
            // Clearing first makes the request body start at row 0, because getBody reads
            // staffList.size() when Volley sends the request, not when the request is built.
            staffList.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }

        scrollListener.resetState();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/staffapprovals",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The reply is a GeneralResponse envelope. The rows sit inside its data
                        // field and are parsed in a second step as an ArrayList of Staff.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<ArrayList<Staff>>() {}.getType();
                            List<Staff> getList = gson.fromJson(generalResponse.getData(), type);
                            approveMode = true;
                            // Rows are appended rather than replacing the list, so paging relies
                            // on each request window starting at the current list size.
                            staffList.addAll(getList);
                            adapter.notifyDataSetChanged();

                            // A pending request id from the arguments opens its detail page once
                            if (!getArguments().getString("id", "-1").equals("-1")) {
                                String newId = getArguments().getString("id", "");
                                getArguments().remove("id");
                                Bundle args = new Bundle();
                                args.putString("userId", userId);
                                args.putString("companyCode", companyCode);
                                args.putString("requestId", newId);
                                Fragment newFragment = new StaffApprovalDetailFragment();
                                newFragment.setArguments(args);
                                newFragment.setTargetFragment(StaffApprovalFragment.this, 0);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, "permdetail").addToBackStack("permdetail").commit();
                            }

                            // Stored after each successful page so that onLoadMore can stop once
                            // the list size equals the server total.
                            totalCount = generalResponse.getRowCount();
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            loadingLayout.setVisibility(View.INVISIBLE);
                        } else {
                            // A reply flagged as an error adds no rows and leaves totalCount
                            // unchanged, but still clears the loading state and the spinners.
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            }
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            if (error.networkResponse != null) {
                                // Only status 400 and 500 show a message; other HTTP codes end
                                // without one. A failure with no response at all, such as a lost
                                // connection, shows the service error.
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
                            } else
                            { AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service)); }
                        }
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // Built here, at send time, so the paging window reflects the list size when the
                // request actually goes out.
                String json = buildStaffRequestBody();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets all of these requests be cancelled together through Volley's
        // cancelAll by tag.
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

        fetchDetailCounts();
    }

    /**
     * The server window is first = current row count and last = first + 10. For example, with 20
     * rows loaded it sends first 20 and last 30, and after a clear it sends 0 and 10.
     */
    private String buildStaffRequestBody() {
        JsonObject object = new JsonObject();
        object.addProperty("compCode", companyCode);
        object.addProperty("userId", userId);
        object.addProperty("status", status);
        object.addProperty("first", staffList.size());
        object.addProperty("last", staffList.size() + 10);
        return object.toString();
    }

    /**
     * Fetches the accepted, total and open counters for the three tabs and writes them into the
     * count views. A reply flagged as an error leaves the previous numbers in place.
     */
    private void fetchDetailCounts() {

        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/detailcounts",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            DetailCounts detailCounts = gson.fromJson(generalResponse.getData(), DetailCounts.class);
                            acceptedCount.setText(detailCounts.getAccepted());
                            allCount.setText(detailCounts.getTotal());
                            openCount.setText(detailCounts.getOpened());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {
                            if (error.networkResponse != null) {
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
                            } else
                            { AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service)); }
                        }
                    }
                }){
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject object = new JsonObject();
                object.addProperty("userId", userId);
                // The body carries only the user id and a fixed type value, not the company code
                // or the current status, so the counters do not follow the selected tab.
                object.addProperty("type", "PT");
                String json = object.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        getRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

}
