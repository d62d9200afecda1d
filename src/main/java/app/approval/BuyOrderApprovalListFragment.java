/*
 * Shows a paged list of buy order approvals that the user can filter by status, open in a detail
 * screen, or approve and reject by swiping. onCreate builds the adapter and the dialogs, and
 * onCreateView wires the status buttons, pull-to-refresh, endless scrolling and the swipe helper.
 * Each of these calls loadBuyOrders, which posts a JSON body to the server and appends the
 * returned page to the shared approvals list. The fields filter, approvals, totalCount and loading
 * tie these paths together. A swipe goes through showApproveDialog to submitApproval, whose
 * success path refreshes the counters, adjusts the stored badge count and reloads the list from
 * its start.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.BuyOrderApproval;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import base.BaseActivity;
import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.BuyOrderApprovalAdapter;
import badge.BadgeUtils;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Buy Order Approval Fragment<br>
 * Siparis onay modulu ekrani.
 */
public class BuyOrderApprovalListFragment extends Fragment implements ReloadListener {

    /**
     * Flag to reload the list when returning to this screen
     * <br> Orderlar sekmesine geri donuldugunde yeniden yuklemek icin islem
     */
    private boolean needsReload = false;
    /**
     * Counter labels inside the three status buttons, filled by loadDetailCounts from the server's
     * detail counts.
     */
    private TextView allCount;
    private TextView openCount;
    private TextView acceptedCount;
    /**
     * Created once in onCreateView and kept across view recreation, so swipe colours, texts and
     * icons are set up only on the first pass; the status buttons toggle it on for the open filter
     * and off for the others.
     */
    private SwipeActionCallback swipeCallback;
    /**
     * Variable of a buy order approval list
     * <br> Siparis onay listesi degiskeni
     */
    private List<BuyOrderApproval> approvals;
    /**
     * Variable of a buy order approval adapter
     * <br> Siparis onay adapteri degiskeni
     */
    private BuyOrderApprovalAdapter adapter;
    /**
     * Recreated with each view; loadBuyOrders calls resetState on it when the list is cleared, so
     * paging starts again from the first page.
     */
    private EndlessScrollListener scrollListener;
    private RelativeLayout acceptedButton;
    private RelativeLayout openButton;
    private RelativeLayout allButton;
    private TextView allTitle;
    private TextView openTitle;
    private TextView acceptedTitle;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadingLayout;
    /**
     * Variable of authorized user information
     * <br> Yetkili kullanici bilgisi degiskeni
     */
    private User user;
    /**
     * Variable of buy order approval filter
     * <br> Siparis onay filtreleri degiskeni
     */
    private String filter;
    /**
     * Variable of a Gson Instance
     * <br> Gson Instance degiskeni
     */
    private Gson gson;
    /**
     * Row count reported by the server for the current filter, and -1 until the first page
     * arrives; onLoadMore stops requesting pages once approvals.size() equals it.
     */
    private int totalCount = -1;
    /**
     * Elapsed-realtime timestamp of the last accepted item tap, used to drop taps that come within
     * one second of it.
     */
    private long lastClickTime = 0;
    /**
     * True while a list request is in flight; loadBuyOrders sets it, and both of its callbacks
     * clear it, so that onLoadMore does not stack page requests.
     */
    private boolean loading = false;
    /**
     * bottomSheetDialog and approveDialog are built once in setupDialogs; approveDialog is reused
     * for every swipe, with its texts and listeners reset on each showing.
     */
    private Dialog bottomSheetDialog;
    private Dialog approveDialog;

    /**
     * Part of ReloadListener; it only marks the list stale, and the actual reload happens the next
     * time onCreateView runs.
     */
    @Override
    public void requestReload(){
        needsReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, where the menu is cleared.
        setHasOptionsMenu(true);

        // The user arrives as a JSON string under "user"; without arguments user stays null, and
        // every request body reads user.getUserId().
        if (getArguments() != null) {
            Gson gson = new Gson();
            String json = getArguments().getString("user");
            user = gson.fromJson(json, User.class);
        }

        // Response data is parsed with this instance, so date fields in the payload must follow
        // this ISO-style pattern with milliseconds and a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        approvals = new ArrayList<>();
        // The adapter holds the same approvals list object that loadBuyOrders clears and fills, so
        // the list is changed in place and the adapter is then notified.
        adapter = new BuyOrderApprovalAdapter(approvals, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                // Debounces taps: for example, with the last tap at 5000 ms, a tap at 5600 ms
                // returns here and one at 6100 ms opens the detail screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                BuyOrderApproval approval = (BuyOrderApproval) obj;
                Bundle arguments = new Bundle();
                Gson gson = new Gson();
                arguments.putString("user", gson.toJson(user));
                arguments.putString("dfpCode", approval.getDfpCode());
                // The detail screen receives the user, dfpCode and document id as strings.
                arguments.putString("approvalId", String.valueOf(approval.getDocId()));

                Fragment fragment = new BuyOrderApprovalFragment();
                fragment.setArguments(arguments);
                // Registers this list as the target fragment, so the detail screen can reach this
                // fragment after it is replaced.
                fragment.setTargetFragment(BuyOrderApprovalListFragment.this, 0);

                // Replaces the content frame and adds the change to the back stack under
                // "orderdetail", so pressing back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "orderdetail").addToBackStack("orderdetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object obj, int position) {
            }
        });
        // Starts on the open filter; onCreateView reads this value to decide which status button
        // is drawn as selected.
        filter = "0";

        // Runs in onCreate, so the dialogs exist only if the fragment already has an activity at
        // this point.
        setupDialogs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items added by the activity or by other fragments, so this screen shows an empty
        // options menu.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_buyorder_app, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalBuyOrderTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar becomes the action bar only when the fragment is attached, and the host must
        // be a BaseActivity for the cast to succeed.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        acceptedButton = rootView.findViewById(R.id.btn_status_accepted);
        openButton = rootView.findViewById(R.id.btn_status_open);
        allButton = rootView.findViewById(R.id.btn_status_all);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button holds its title at child 0 and its counter at child 1. openCount
        // is the counter inside the open button; acceptedCount is the one inside the accepted
        // button.
        allTitle = (TextView) allButton.getChildAt(0);
        openTitle = (TextView) openButton.getChildAt(0);
        acceptedTitle = (TextView) acceptedButton.getChildAt(0);
        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);

        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);

        // Each status button restyles all three buttons, sets filter and reloads from the start;
        // accepted uses "1", all uses "" and open uses "0".
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedTitle.setTextColor(Color.WHITE);
                openTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // Swiping is switched off outside the open filter, so approve and reject gestures
                // work only on the open list.
                swipeCallback.setSwipeEnabled(false);
                filter = "1";
                loadBuyOrders(true);
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeCallback.setSwipeEnabled(false);
                allTitle.setTextColor(Color.WHITE);
                acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // An empty filter string is sent as is in the list body and selects the all button
                // when the view is rebuilt.
                filter = "";
                loadBuyOrders(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                // Only the open filter enables swipe actions.
                swipeCallback.setSwipeEnabled(true);
                openTitle.setTextColor(Color.WHITE);
                acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                filter = "0";
                loadBuyOrders(true);
            }
        });

        // Restores the selected button from the current filter when the view is recreated, for
        // example after returning from the detail screen with the filter set to "1".
        if (filter.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openTitle.setTextColor(Color.WHITE);
            acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (filter.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedTitle.setTextColor(Color.WHITE);
            openTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allTitle.setTextColor(Color.WHITE);
            acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull-to-refresh clears the list and reloads page one together with the status counters.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBuyOrders(true);
                loadDetailCounts();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recycleAppList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Pages are fetched only when no list request is running and the list is still shorter
        // than the server's row count; with totalCount at 25, loads at sizes 10 and 20 go ahead,
        // and at 25 they stop.
        scrollListener = new EndlessScrollListener (layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    if(totalCount != approvals.size()) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadBuyOrders(false);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The null check keeps the first callback, with its current enabled state, when the view
        // is rebuilt; the helper itself is attached to each new RecyclerView.
        if (swipeCallback == null){
            // No drag directions and both horizontal swipe directions; swipe events go to
            // itemClickListener.
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, itemClickListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setRightText(getString(R.string.discard2));
            swipeCallback.setLeftText(getString(R.string.approve2));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // The text size is given in pixels: 18 scaled by the display's font density, so on a
            // density of 2.0 it becomes 36.
            swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // load items
        if(approvals.size() >= 1 && !needsReload) {
            // An existing list with no pending reload is shown as it is; if the list is empty or
            // requestReload was called, the first page is fetched again.
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else{
            loadBuyOrders(true);
            // Clearing the flag here means one requestReload call causes one reload.
            needsReload = false;
        }
        // The counters are fetched on every view creation, even when the list itself is kept.
        loadDetailCounts();

        return rootView;
    }

    /**
     * Fetches per-category counts, sums them and shows the total on the counter badge in the
     * activity's navigation drawer; it is called after a successful approval.
     */
    private void loadApprovalCounts() {

        StringRequest buyOrderCountsRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                final TextView messageCounter;
                if (getActivity()!=null)
                {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    messageCounter = navigationView.findViewById(R.id.count);
                }
                else
                    messageCounter = null;

                // Each General's id holds a numeric count in this response; parseInt throws
                // NumberFormatException on a non-numeric id, which ends the handler. Example: ids
                // "2" and "3" give 5.
                if(!generalResponse.isHasError()){
                    Type counts = new TypeToken<List<General>>(){}.getType();
                    List<General> countItem = gson.fromJson(generalResponse.getData(), counts);
                    int count = 0;
                    for(General obj: countItem){
                        count += Integer.parseInt(obj.getId());
                    }
                    if (messageCounter != null)
                        messageCounter.setText(String.valueOf(count));


                    // A non-zero total shows the drawer counter and zero hides it, so the counter
                    // is hidden once everything has been handled.
                    if(count != 0){
                        if (messageCounter != null)
                            messageCounter.setVisibility(View.VISIBLE);
                    }
                    else{
                        if (messageCounter != null)
                            messageCounter.setVisibility(View.GONE);
                    }

                }else {
                    if(getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }else if(getContext() != null){
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null){
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }else if(getContext() != null){
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The only body field is the user's id; the same UTF-8 encoding pattern is used by
                // every request in this class.
                JsonObject filterObject = new JsonObject();
                filterObject.addProperty("userId", user.getUserId());
                String requestBody = filterObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Every request here uses the same "MEP_WF" tag, so a Volley queue can cancel them as a
        // group.
        buyOrderCountsRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(buyOrderCountsRequest);

    }
    /**
     * Posts the user id with type "RA" and writes the accepted, total and open counts into the
     * three status buttons' counters.
     */
    private void loadDetailCounts() {


        StringRequest buyOrderCountsRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/detailcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if(!generalResponse.isHasError()){
                    // The data field of the envelope is parsed again as DetailCounts, and its
                    // three values go to the labels captured in onCreateView.
                    DetailCounts counts = gson.fromJson(generalResponse.getData(), DetailCounts.class);
                    acceptedCount.setText(counts.getAccepted());
                    allCount.setText(counts.getTotal());
                    openCount.setText(counts.getOpened());
                }else {
                    if(getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }else{
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null){
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }else{
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject filterObject = new JsonObject();
                filterObject.addProperty("userId", user.getUserId());
                filterObject.addProperty("type", "RA");
                String requestBody = filterObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        buyOrderCountsRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(buyOrderCountsRequest);

    }

    /**
     * Builds the paging body from the current filter and list size, asking for rows first to
     * first+10. With 20 rows loaded it sends first 20 and last 30; after a clear it sends 0 and
     * 10.
     */
    private String buildListBody() {
        JsonObject filterObject = new JsonObject();
        filterObject.addProperty("userId", user.getUserId());
        filterObject.addProperty("filter", filter);
        filterObject.addProperty("first", approvals.size());
        // The window is fixed at ten rows; changing it also changes how far each scroll-triggered
        // load reaches.
        filterObject.addProperty("last", approvals.size() + 10);
        return filterObject.toString();
    }

    /**
     * Builds the two dialogs once. The bottom sheet spans the full width, wraps its height and
     * sits at the bottom of the window, while the approval dialog is filled in by
     * showApproveDialog.
     */
    private void setupDialogs(){
        if(getActivity() != null) {
            bottomSheetDialog = new Dialog(getActivity());
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottomSheetDialog.setCancelable(false);
            // Cancelable is false, so each dialog closes only through its own close or cancel
            // button.
            bottomSheetDialog.setContentView(R.layout.bottom_sheet_advance);

            Button bt_close = bottomSheetDialog.findViewById(R.id.bt_close);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });

            approveDialog = new Dialog(getActivity());
            approveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            approveDialog.setContentView(R.layout.dialog_purchase_approve);
            approveDialog.setCancelable(false);

            // The window may be null, and then the bottom sheet keeps its default size and
            // placement.
            Window bottomSheetWindow = bottomSheetDialog.getWindow();
            if (bottomSheetWindow != null) {
                bottomSheetWindow.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams params = bottomSheetWindow.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;

                bottomSheetWindow.setAttributes(params);

            }
        }
    }

    /**
     * The function of loading buy orders list
     * <br> Siparis listesinin yuklenme fonksiyonu
     * @param isCleaning isCleaning The variable controlling the deletion of past records (True: the records are deleted, False: the records are not deleted)<br> Eski kayit silinmesini kontrol eden degisken (True : kayitlar silinir, False : kayitlar silinmez)
     */
    private void loadBuyOrders(boolean isCleaning) {
        // Set before the request is queued so that scroll events arriving during the request do
        // not start a second load.
        loading = true;

        // A cleaning load empties the list, notifies the adapter and resets the scroll listener
        // before the request; because buildListBody reads approvals.size(), this makes the request
        // start at row 0.
        if(isCleaning) {
            refreshLayout.setRefreshing(true);
            approvals.clear();
            adapter.notifyDataSetChanged();
            // Without this reset, the endless scroll listener would keep counting from the old
            // list size after the clear.
            scrollListener.resetState();
        }

        // The body comes from getBody, which calls buildListBody when Volley asks for it, so it
        // reflects the filter and list size at that moment.
        StringRequest buyOrdersJsonRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/buyorders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if(!generalResponse.isHasError()){
                    Type approvalsArrayType = new TypeToken<ArrayList<BuyOrderApproval>>(){}.getType();
                    ArrayList<BuyOrderApproval> pageApprovals = gson.fromJson(generalResponse.getData(), approvalsArrayType);
                    // An empty page leaves the list unchanged, but totalCount is still updated
                    // below.
                    if(pageApprovals.size() > 0){
                        approvals.addAll(pageApprovals);
                        adapter.notifyDataSetChanged();

                        // Open the order passed in the "id" argument once
                        if(getActivity() != null && getArguments() != null && !getArguments().getString("id", "-1").equals("-1")){
                            String approvalId = getArguments().getString("id", "");
                            // Removing "id" makes the deep link open the detail screen only once,
                            // even though later pages reach this branch again.
                            getArguments().remove("id");
                            Bundle arguments = new Bundle();
                            Gson gson = new Gson();
                            arguments.putString("user", gson.toJson(user));
                            // The deep-link path passes a fixed dfpCode of "C1", while a tapped
                            // row passes the row's own dfpCode.
                            arguments.putString("dfpCode", "C1");
                            arguments.putString("approvalId", approvalId);

                            Fragment detailFragment = new BuyOrderApprovalFragment();
                            detailFragment.setArguments(arguments);
                            detailFragment.setTargetFragment(BuyOrderApprovalListFragment.this, 0);

                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "orderdetail").addToBackStack("orderdetail").commit();
                        }
                    }
                    // The server's row count is kept for onLoadMore, which compares it with the
                    // list size to decide whether more pages remain.
                    totalCount = generalResponse.getRowCount();
                }else {
                    if(getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }else{
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The content view is shown only on a successful response; the error callback
                // leaves the progress and content visibility unchanged.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null){
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }else{
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
                // Clearing the flag on error too lets the next scroll or refresh retry the load.
                loading = false;
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The request body is computed here rather than when the request is built, at the
                // point Volley sends it.
                String requestBody = buildListBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        buyOrdersJsonRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(buyOrdersJsonRequest);
        // Every list load also refreshes the status counters.
        loadDetailCounts();

    }

    /**
     * Interaction listener for a buy order approval item
     * <br> Siparis onay listesi icin etkilesim dinleyicisi
     */
    private SwipeActionListener itemClickListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            // The row is read by its adapter position at the moment of the swipe.
            BuyOrderApproval approval = approvals.get(viewHolder.getAdapterPosition());
            // Rows whose docStatu is 1 get no dialog; other rows open it. A right swipe maps to
            // "1" and "B", and any other direction maps to "2" and "C".
            if(approval.getDocStatu() != 1) {
                String status = direction == ItemTouchHelper.RIGHT ? "1" : "2";
                String statu = "C";
                if(status.equals("1")) {
                    statu = "B";
                }
                showApproveDialog(approval, statu, status);
            }
            // Redraws the swiped row so it returns into place instead of staying swiped away; the
            // list changes only after a later reload.
            adapter.notifyItemChanged(position);

        }
    };

    /**
     * Reuses the single approveDialog, clearing the previous description and replacing the button
     * listeners so they act on this approval and status pair.
     */
    private void showApproveDialog(BuyOrderApproval buyOrderApproval, String statu, String status) {
        TextView header = approveDialog.findViewById(R.id.header);
        Button btn_accept = approveDialog.findViewById(R.id.btn_accept);
        Button btn_cancel = approveDialog.findViewById(R.id.btn_cancel);
        TextView tv_message = approveDialog.findViewById(R.id.message);
        AppCompatEditText et_desc = approveDialog.findViewById(R.id.et_desc);

        if(et_desc.getText() != null) {
            et_desc.getText().clear();
        }

        String acceptTitle;
        String message;
        // "C" selects the reject wording and any other letter selects the approve wording; both
        // messages format in the approval's name.
        if(statu.equals("C")){
            acceptTitle = getString(R.string.discard2);
            header.setText(getString(R.string.approvalBuyOrderDetailActionDisapproveTitle));
            message = getString(R.string.approvalBuyOrderDetailActionDisapproveMessage, buyOrderApproval.getName());
        }else {
            acceptTitle = getString(R.string.approve2);
            header.setText(getString(R.string.approvalBuyOrderDetailActionApproveTitle));
            message = getString(R.string.approvalBuyOrderDetailActionApproveMessage, buyOrderApproval.getName());
        }

        btn_accept.setText(acceptTitle);
        btn_accept.setEnabled(true);
        tv_message.setText(message);

        // Submitting needs a description that is not blank after trimming; otherwise the field
        // shows an error and a snackbar or toast repeats it.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_desc.getText() != null && !TextUtils.isEmpty(et_desc.getText().toString().trim())){
                    // Disabled until the request finishes so repeated taps do not send duplicate
                    // approvals; the error paths in submitApproval turn it back on.
                    btn_accept.setEnabled(false);
                    submitApproval(buyOrderApproval, statu, et_desc.getText().toString(), status);
                }else{
                    et_desc.setError(getString(R.string.notDescAlert));
                    if(getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.notDescAlert));
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.notDescAlert), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Cancel only dismisses the dialog; the row has already been redrawn in place by onSwiped.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveDialog.dismiss();
            }
        });

        approveDialog.show();
    }


    /**
     * Saving request for a buy order approval item
     * <br> Siparis onay listesi icin kaydetme istegi
     * @param approval The variable of a buy order approval item <br> Siparis onay itemi degiskeni
     * @param description The description of the approval <br> Onayin aciklamasi
     */
    public void submitApproval(BuyOrderApproval approval, final String statu, String description, final String status) {

        // Posts one approval decision. On success it closes the dialog, shows a message, refreshes
        // both counters, lowers the stored badge count and reloads the list; on failure it
        // re-enables the accept button.
        StringRequest submitRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/buyorder/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if(!generalResponse.isHasError()){
                    // The dialog closes only on success, so after an error the user can edit the
                    // description and try again.
                    approveDialog.dismiss();
                    if(statu.equals("B")){
                        if(getActivity() == null){
                            Toast.makeText(getActivity(), getString(R.string.approvalBuyOrderDetailActionApprove), Toast.LENGTH_SHORT).show();
                        }else{
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalBuyOrderDetailActionApprove));
                        }
                    }else if(statu.equals("C")){
                        if(getActivity() == null){
                            Toast.makeText(getActivity(), getString(R.string.approvalBuyOrderDetailActionDisapprove), Toast.LENGTH_SHORT).show();
                        }else{
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalBuyOrderDetailActionDisapprove));
                        }
                    }

                    // loadApprovalCounts updates the drawer counter, and loadDetailCounts updates
                    // the status buttons.
                    loadApprovalCounts();
                    loadDetailCounts();

                    // Any exception from clearing the launcher badge is ignored, and the stored
                    // count is still adjusted afterward.
                    if (BadgeUtils.isBadgeSupported(getActivity())) {
                        try {
                            BadgeUtils.clearBadge(getActivity());
                        }
                        catch (Exception ignored) {
                        }
                        if (getActivity()!= null)
                        {
                            // Lowers the stored badge count by one; a value already at 0 is
                            // removed instead. Example: 3 becomes 2, and 0 removes the key.
                            SharedPreferences prefs = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                            if(prefs.contains("count_key")){

                                int badge = prefs.getInt("count_key", 0);
                                SharedPreferences.Editor edit = prefs.edit();

                                if (badge!=0)
                                {
                                    edit.putInt("count_key", badge-1);
                                }
                                else
                                {
                                    edit.remove("count_key");
                                }
                                edit.apply();
                            }
                        }

                    }

                    // Reloads from the first page so the handled order shows its new state; this
                    // call also refreshes the detail counts again.
                    loadBuyOrders(true);
                }else {
                    // Looks the button up again from the dialog and re-enables it so the user can
                    // resubmit after a server-side error.
                    approveDialog.findViewById(R.id.btn_accept).setEnabled(true);
                    if(getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }else{
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null){
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }else{
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

                approveDialog.findViewById(R.id.btn_accept).setEnabled(true);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body carries the user, the document's dfpCode and docId, the company code,
                // the device's local IP address and the trimmed-checked description; the letter
                // code is sent under "status" and the digit code under "statu".
                JsonObject filterObject = new JsonObject();
                filterObject.addProperty("userId", user.getUserId());
                filterObject.addProperty("dfpCode", approval.getDfpCode());
                filterObject.addProperty("companyCode", user.getCompanyCode());
                filterObject.addProperty("status", statu);
                filterObject.addProperty("statu", status);
                filterObject.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                filterObject.addProperty("desc", description);
                filterObject.addProperty("docId", approval.getDocId());
                String requestBody = filterObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Tagged like the other requests and queued through RequestSingleton with the current
        // activity.
        submitRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(submitRequest);
    }
}
