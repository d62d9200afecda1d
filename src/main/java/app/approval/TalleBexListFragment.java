/*
 * Shows a paged list of vehicle-task approvals fetched by POST through the shared Volley queue,
 * filtered by three status buttons: open ("0"), accepted ("1") and all (""). A second request
 * fills the per-status counters. loadVehicleTasks(true) cancels any pending page, empties the list
 * and starts from offset 0. loadVehicleTasks(false) appends the next page and is fired by endless
 * scrolling while nothing is loading and the server's row count has not been reached. If the
 * arguments carry an "id", the first non-empty page also opens that item's approval detail once.
 * The loaded list survives view recreation unless requestRefresh was called in between.
 */
package app.approval;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.adapters.TalleBexApprovalListAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import base.BaseActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.TalleBex;

public class TalleBexListFragment extends Fragment implements ReloadListener {

    private RelativeLayout acceptedButton, openButton, allButton, loadingLayout;
    private TextView acceptedCountText, allCountText, openCountText;
    private TextView acceptedLabel, openLabel, allLabel;
    /**
     * status is sent as the filter: "0" for open, "1" for accepted, "" for all; it is set in
     * onCreate and changed by the status buttons.
     */
    private String status, userId, personName, companyCode;
    private SwipeRefreshLayout swipeRefresh;
    private TalleBexApprovalListAdapter adapter;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private EndlessScrollListener endlessScrollListener;
    private Gson gson;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place and followed
     * by notifyDataSetChanged; its size is also the offset of the next page.
     */
    private List<TalleBex> vehicleTasks;
    /**
     * Stays -1 until the first non-empty page arrives, then holds the server's row count;
     * scrolling stops loading once the list size equals it.
     */
    private int totalCount = -1;
    /**
     * True from the start of a list request until its response or error; it keeps onLoadMore from
     * starting a second page at the same time.
     */
    private boolean loading = false;
    /**
     * Time of the last accepted item tap, in elapsedRealtime milliseconds, used to drop double
     * taps.
     */
    private long lastClickTime = 0;
    private boolean needsRefresh = false;
    /**
     * The most recent list request, kept so that a refresh can cancel it.
     */
    private StringRequest tasksRequest;

    /**
     * Posts userId with type "VT" and, on success, writes the accepted, total and open counts into
     * the three counter texts; on failure it only shows a snackbar.
     */
    private void loadDetailCounts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/detailcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                GeneralResponse response = gson.fromJson(responseString, GeneralResponse.class);
                // When hasError is set the data is not parsed and the counters keep their old
                // text, with no message shown.
                if (!response.isHasError()) {
                    DetailCounts newCounts = gson.fromJson(response.getData(), DetailCounts.class);
                    acceptedCountText.setText(newCounts.getAccepted());
                    allCountText.setText(newCounts.getTotal());
                    openCountText.setText(newCounts.getOpened());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The answer can arrive after the fragment has been detached, and getString throws
                // when it is not attached, so errors are reported only while an activity is
                // present.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        // Only 400 and 500 show a message; any other status code and a successful
                        // parse of a failed request pass silently.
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
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("userId", userId);
                requestObject.addProperty("type", "VT");

                String requestBody = requestObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag marks the request so it can be cancelled as a group with the queue's cancelAll
        // by tag.
        stringRequest.setTag("MEP_WF");
        // Add the request to the RequestQueue.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    @Override
    public void requestRefresh() {
        // Only raises a flag; the reload happens on the next onCreateView, not immediately.
        needsRefresh = true;
    }

    private void loadVehicleTasks(final boolean isRefresh) {

        // Set before the request is queued so a scroll event in the meantime cannot start a second
        // page.
        loading = true;

        if (isRefresh) {
            // A page still on its way would append its rows to the emptied list.
            if (tasksRequest != null) {
                tasksRequest.cancel();
            }
            swipeRefresh.setRefreshing(true);
            // Emptying the list before the request is sent makes the request body's offset start
            // at 0.
            vehicleTasks.clear();
            adapter.notifyDataSetChanged();
            endlessScrollListener.reset();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/vehicletaskapprovals", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                GeneralResponse response = gson.fromJson(responseString, GeneralResponse.class);
                if (!response.isHasError()) {
                    // The TypeToken carries the generic element type, which a plain
                    // ArrayList.class would lose to erasure.
                    Type listType = new TypeToken<ArrayList<TalleBex>>() {
                    }.getType();
                    ArrayList<TalleBex> tasks = gson.fromJson(response.getData(), listType);
                    // An empty page leaves both the list and totalCount unchanged, but the screen
                    // is still taken out of its loading state below.
                    if (tasks.size() > 0) {
                        vehicleTasks.addAll(tasks);
                        adapter.notifyDataSetChanged();
                        // getString returns "-1" when "id" is absent, so this branch runs only for
                        // a supplied id; removing the key right after makes later pages skip it,
                        // and the detail opens once.
                        if (getActivity() != null && getArguments() != null && !getArguments().getString("id", "-1").equals("-1")) {

                            String id = getArguments().getString("id", "");
                            getArguments().remove("id");
                            TalleBexApprovalFragment frg = new TalleBexApprovalFragment();
                            Bundle frgData = new Bundle();
                            frgData.putString("userId", userId);
                            frgData.putString("personName", personName);
                            frgData.putString("vehTaskAppId", id);
                            frg.setArguments(frgData);
                            frg.setTargetFragment(TalleBexListFragment.this, 0);
                            // The answer may come after the state was saved (the app put away), when commit throws.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frg, "vehicletaskdetail").addToBackStack("vehicletaskdetail").commitAllowingStateLoss();
                        }
                        // Updated only from a non-empty page, so totalCount keeps its previous
                        // value after an empty one.
                        totalCount = response.getRowCount();
                    }
                    // Both success and server-error paths leave the same UI state: progress
                    // hidden, content shown, spinner and footer loader stopped, loading cleared.
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    loadingLayout.setVisibility(View.INVISIBLE);
                } else {
                    // A server-side error shows the message from the response body instead of the
                    // HTTP status.
                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    loadingLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {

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
                // Reset even when detached, so a later view can still load more pages.
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
        )  {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // getBody runs when Volley sends the request, so the offsets come from the list
                // size at that moment.
                String requestBody = buildTalleBexRequestBody();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setTag("MEP_WF");
        // Remembered so the next refresh can cancel this request before clearing the list.
        tasksRequest = stringRequest;
        // Add the request to the RequestQueue.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

        // Counts are reloaded with every list load, including each page loaded by scrolling.
        loadDetailCounts();
    }

    /**
     * The window starts at the current list size and reaches ten past it; with 20 rows loaded the
     * body carries first 20 and last 30.
     */
    private String buildTalleBexRequestBody() {
        JsonObject requestObject = new JsonObject();
        requestObject.addProperty("userId", userId);
        requestObject.addProperty("status", status);
        requestObject.addProperty("first", vehicleTasks.size());
        requestObject.addProperty("last", vehicleTasks.size() + 10);
        return requestObject.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
        }

        // The Z in the pattern is quoted, so it matches a literal "Z" character and no time-zone
        // offset is read from the dates.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        vehicleTasks = new ArrayList<>();
        adapter = new TalleBexApprovalListAdapter(vehicleTasks, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {

                // Taps less than 1000 ms after the last accepted one are ignored; with an accepted
                // tap at 5000, a tap at 5600 is dropped and one at 6100 opens the detail.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                TalleBex selectedTask = (TalleBex) item;
                TalleBexApprovalFragment frg = new TalleBexApprovalFragment();
                Bundle frgData = new Bundle();
                frgData.putString("userId", userId);
                frgData.putString("personName", personName);
                frgData.putString("vehTaskAppId", selectedTask.getId());
                frg.setArguments(frgData);
                // This list is set as the target so the detail fragment can reach it.
                frg.setTargetFragment(TalleBexListFragment.this, 0);
                // commit is used here because a tap happens while the fragment is active; the
                // deep-link path above uses commitAllowingStateLoss instead.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frg, "vehicletaskdetail").addToBackStack("vehicletaskdetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });
        // With no "id" argument the list opens on open items ("0"); with one it starts on all ("")
        // so the first request is not limited by status. Unlike the guarded reads above, this line
        // needs arguments to be set.
        status = getArguments().getString("id", "-1").equals("-1") ? "0" : "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing keeps any items from the activity or other fragments out of this screen's
        // toolbar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_tallebex_app, container, false);

        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalTalleBexListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // The cast requires the host to be a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setToolbar(toolbar);
        }

        acceptedButton = fragmentView.findViewById(R.id.btn_status_accepted);
        openButton = fragmentView.findViewById(R.id.btn_status_open);
        allButton = fragmentView.findViewById(R.id.btn_status_all);

        swipeRefresh = fragmentView.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = fragmentView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button is read by child position: child 0 must be its label and child 1 its
        // count, so the layout has to keep that order.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);

        allCountText = (TextView) allButton.getChildAt(1);
        openCountText = (TextView) openButton.getChildAt(1);
        acceptedCountText = (TextView) acceptedButton.getChildAt(1);
        progressLayout = fragmentView.findViewById(R.id.progress);
        contentLayout = fragmentView.findViewById(R.id.content);

        // Each status button highlights itself, dims the other two, sets its filter and reloads
        // from the first page.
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
                loadVehicleTasks(true);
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
                loadVehicleTasks(true);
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
                loadVehicleTasks(true);
            }
        });

        // The buttons' look is rebuilt from the current status, which survives view recreation, so
        // the highlight matches the kept list.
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

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page with the current filter.
                loadVehicleTasks(true);
            }
        });

        RecyclerView recyclerView = fragmentView.findViewById(R.id.recycleAppList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The listener is kept in a field so a refresh can reset it after emptying the list.
        recyclerView.addOnScrollListener(endlessScrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads only while idle and short of the server's count; with totalCount 25 and 20
                // rows loaded another page is requested, and at 25 rows it stops. At -1 the sizes
                // always differ.
                if (!loading && totalCount != vehicleTasks.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadVehicleTasks(false);
                }
            }
        });

        // Reuse the loaded list unless a refresh was requested
        if (vehicleTasks.size() >= 1 && !needsRefresh)
        {
            // A kept list is shown at once without a network request.
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else{
            loadVehicleTasks(true);
            // The flag is cleared after the reload has been queued, so the next view creation can
            // reuse the list again.
            needsRefresh = false;
        }
        // Counts are fetched on every view creation; in the reload branch loadVehicleTasks has
        // already queued one count request as well.
        loadDetailCounts();
        return fragmentView;

    }

}
