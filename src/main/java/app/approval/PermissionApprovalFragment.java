/*
 * Shows a list of a user's leave approval requests, fetched in pages of ten from a workflow
 * service and filtered by status through three header buttons. onCreate builds the shared
 * approvals list and its adapter. onCreateView binds the views each time the view is rebuilt, and
 * loadApprovals appends each page's server response to that list. Swiping an open row opens a
 * confirmation sheet, and sendDecision posts approve or reject. A successful decision refreshes
 * the filter counters and the drawer total, lowers the stored badge count and removes the row. The
 * status, loading, totalCount and loadGeneration fields tie the filter buttons, scroll paging and
 * responses together.
 */
package app.approval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import adapter.ReloadListener;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;
import app.adapters.PermissionApprovalAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import badge.BadgeUtils;
import com.google.gson.reflect.TypeToken;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.PermissionApproval;
import valvotec.model.RequestSingleton;

/**
 * Also acts as a ReloadListener, so another screen can call markLoaded to make the list reload
 * when its view is next created.
 */
public class PermissionApprovalFragment extends Fragment implements ReloadListener{

    private RecyclerView recyclerView;
    private PermissionApprovalAdapter adapter;
    private Gson gson;
    /**
     * Backing list shared with the adapter; loadApprovals clears and appends to it in place, so
     * the adapter always sees the same instance.
     */
    private List<PermissionApproval> approvals;
    /**
     * Paging trigger; loadApprovals calls resetState on it on every first load so scrolling starts
     * counting pages again.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Kept across view rebuilds: it is created once per fragment instance and attached to each new
     * RecyclerView.
     */
    private SwipeActionCallback swipeCallback;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set while a decision sheet is open so sendDecision can close it on success; its dismiss
     * listener sets it back to null.
     */
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior bottomSheetBehavior;

    private RelativeLayout progressLayout,contentLayout, loadItemsLayout;
    // status: "A" = open, "B" = accepted, "" = all
    private String userId,status;
    /**
     * Time of the last accepted row tap, from SystemClock.elapsedRealtime, used to drop taps less
     * than a second apart.
     */
    private long lastClickTime = 0;
    private TextView allCountView, openCountView, acceptedCountView;

    private TextView allLabel,openLabel,acceptedLabel;

    private RelativeLayout allButton, openButton, acceptedButton;



    /**
     * loading blocks extra page requests while one is in flight; loaded is set by markLoaded and
     * forces a fresh first load in the next onCreateView.
     */
    private boolean  loading = false,loaded=false;
    /**
     * Server row count for the current filter. It starts at -1 so that an empty list (size 0)
     * never matches it before the first response arrives.
     */
    private int totalCount = -1;
    /**
     * Raised by each first load; list responses from an older generation are ignored.
     */
    private int loadGeneration = 0;


    @Override
    public void markLoaded(){ loaded = true; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment needs arguments that carry a userId, which is sent in every request body.
        userId=getArguments().getString("userId");
        // Parses timestamps written as year-month-day, a literal T, a time with milliseconds and a
        // literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        approvals = new ArrayList<>();
        adapter = new PermissionApprovalAdapter(approvals, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Debounce: a second tap within 1000 ms of the last accepted one is ignored, so
                // one tap cannot push two detail screens.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                PermissionApproval selected = (PermissionApproval) item;

                Bundle arg = new Bundle();
                arg.putString("userId", userId);
                // The detail screen receives the document id as a string along with the user id.
                arg.putString("permApprovalId", String.valueOf(selected.getDocumentId()));

                Fragment fragment = new PermissionDetailFragment();
                fragment.setArguments(arg);
                // Registers this fragment as the target so the detail screen can reach it, for
                // example through the ReloadListener methods.
                fragment.setTargetFragment(PermissionApprovalFragment.this, 0);
                if (getActivity() == null) {
                    return;
                }
                // Replaces the shared content frame and adds to the back stack, so Back returns
                // here and onCreateView runs again with the list still in memory.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, fragment, "permdetail")
                        .addToBackStack("permdetail")
                        .commit();
            }
            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });
        // With no "id" argument (or "-1") the list opens on the open filter "A". When an id is
        // passed the list opens on all ("") and that document's detail is opened after the first
        // page loads.
        status=getArguments().getString("id", "-1").equals("-1")?"A":"";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means this screen's toolbar shows no menu items inherited from the host
        // activity.
        menu.clear(); // Varsayılan menüyü temizle
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_listapp, container, false);

        Toolbar tlbMain = rootView.findViewById(R.id.toolbar);
        // Toolbar title, in Turkish: staff leave request approval list.
        tlbMain.setTitle("Personel İzin Talep Onay Listesi");
        tlbMain.setNavigationIcon(R.drawable.ic_menu);

        ((BaseActivity) getActivity()).setSupportActionBar(tlbMain);

        allButton = rootView.findViewById(R.id.btn_status_all);
        openButton = rootView.findViewById(R.id.btn_status_open);
        acceptedButton = rootView.findViewById(R.id.btn_status_accepted);
        recyclerView=rootView.findViewById(R.id.recycleAppList);
        swipeRefresh =rootView.findViewById(R.id.swipeRefreshLayout);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // Each status button is a layout whose child 0 is the label and child 1 is the count, so
        // the layout must keep that order for these casts.
        allLabel=(TextView) allButton.getChildAt(0);
        openLabel=(TextView) openButton.getChildAt(0);
        acceptedLabel=(TextView) acceptedButton.getChildAt(0);
        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);
        allCountView = (TextView) allButton.getChildAt(1);
        openCountView = (TextView) openButton.getChildAt(1);
        acceptedCountView = (TextView) acceptedButton.getChildAt(1);
        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));

        // Each filter click highlights its own button, sets swiping, stores the new status and
        // starts a first load, which discards rows and stale responses of the old filter.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // Only rows in the open filter can be swiped to approve or reject; accepted and
                // all turn swiping off.
                swipeCallback.setSwipeEnabled(false);
                status="B";
                loadApprovals(true);
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeCallback.setSwipeEnabled(false);
                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status="";
                loadApprovals(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeCallback.setSwipeEnabled(true);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status="A";
                loadApprovals(true);
            }
        });
        // Highlights the button matching the status chosen in onCreate, because the click handlers
        // only run on taps.
        if(status.equals("A")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }else if(status.equals("B")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }else{
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull-to-refresh reloads from the first page with the current filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApprovals(true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Asks for the next page when scrolling nears the end. Example: with a row count of 25,
        // paging continues at 10 and 20 items and stops once the list holds 25.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Skips when a request is already running or every server row is already in the
                // list.
                if(loading || totalCount == approvals.size()){
                    return;
                }
                // Shows the footer spinner; each load response or error hides it again.
                loadItemsLayout.setVisibility(View.VISIBLE);
                loadApprovals(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        // Built only once per fragment; later view rebuilds reuse the same callback and its
        // colours and icons.
        if (swipeCallback == null) {
            // Left swipe is drawn with the teal check style and right swipe with the red cancel
            // style. showDecisionDialog reads the direction to pick reject or approve.
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // Converts 18 sp to pixels with the screen's scaled density.
            swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        // Reloads when nothing is loaded yet or markLoaded asked for it; otherwise the kept list
        // is shown right away without a request.
        if(approvals.size() < 1 || loaded == true) {
            loadApprovals(true);
            loaded = false;
        }else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // The three filter counters are refreshed every time the view is built, whether or not the
        // list reloads.
        loadDetailCounts();
        return rootView;
    }
    /**
     * Fetches per-category counts and shows their sum on the navigation drawer's count badge. It
     * is only called after a successful decision.
     */
    private void loadApprovalCounts() {
        final String URL="https://extranet.example/workflow/eprofil/approvalcounts";
        Request request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply wraps an error flag, a message and a JSON data payload, which
                        // is parsed a second time below.
                        GeneralResponse genResponse = gson.fromJson(response, GeneralResponse.class);

                        TextView countView;
                        // The drawer lookup needs a live activity; without one, countView stays
                        // null and only the sum is computed.
                        if (getActivity() != null) {
                            NavigationView nvDrawer = getActivity().findViewById(R.id.nav_view);
                            countView = nvDrawer.findViewById(R.id.count);
                        } else {
                            countView = null;
                        }

                        if(!genResponse.isHasError()) {

                            Type stringListType = new TypeToken<List<General>>(){}.getType();

                            List<General> countList = gson.fromJson(genResponse.getData(), stringListType);
                            int totalCount = 0;

                            // Each entry's id field holds a number as text, and the entries are
                            // summed. Example: ids "3" and "2" give 5. A non-numeric id would make
                            // parseInt throw.
                            for (General c : countList) {

                                int countInt = Integer.parseInt(c.getId());
                                totalCount = totalCount + countInt;
                            }

                            if (countView != null) {
                                countView.setText(String.valueOf(totalCount));
                            }

                            // A zero total hides the badge instead of showing 0.
                            if (totalCount != 0) {

                                if (countView != null) {
                                    countView.setVisibility(View.VISIBLE);
                                }


                            } else {

                                if (countView != null) {
                                    countView.setVisibility(View.GONE);
                                }
                            }

                        }else {
                            AppUtils.showError(getActivity(), genResponse.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                AppUtils.showError(getActivity(), getString(R.string.er_service));
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Body is a JSON object holding only the userId, sent as UTF-8 bytes.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // If UTF-8 were unavailable, the failure is logged and no body is sent.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Tagging with "MEP_WF" lets Volley cancel all of these workflow requests together with
        // cancelAll.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the accepted, total and open counts shown on the three filter buttons.
     */
    private void loadDetailCounts() {
        final String URL="https://extranet.example/workflow/eprofil/detailcounts";
        Request request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse genResponse = gson.fromJson(response, GeneralResponse.class);

                        // A reply flagged as an error leaves the counters unchanged and shows
                        // nothing.
                        if(!genResponse.isHasError()) {
                            DetailCounts approvalCount = gson.fromJson(genResponse.getData(), DetailCounts.class);
                            acceptedCountView.setText(approvalCount.getAccepted());
                            allCountView.setText(approvalCount.getTotal());
                            openCountView.setText(approvalCount.getOpened());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                // Along with the userId, the body sends the fixed type code "IA".
                jsonObject.addProperty("type", "IA");

                String requestBody = jsonObject.toString();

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

    @SuppressLint("NotifyDataSetChanged")
    private void loadApprovals(boolean firstload) {
        // Set before queueing so onLoadMore cannot queue an overlapping page request.
        loading=true;
        if(firstload){
            loadGeneration++;
            swipeRefresh.setRefreshing(true);
            approvals.clear();
            // The adapter is told about the cleared list at once, so no stale rows stay visible
            // while the new page is loading.
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }
        // Captured now so the response can tell whether a newer first load has replaced this
        // request. The status and offset are captured so the body matches what was on screen when
        // the request was queued.
        final int generation = loadGeneration;
        final String requestStatus = status;
        final int requestFirst = approvals.size();
        final String URL="https://extranet.example/workflow/eprofil/permisapprovals";
        Request request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        // Example: a page for "A" is pending when the user taps all. The
                        // generation rises from 3 to 4, and the old reply is dropped here instead
                        // of mixing rows. loading is left as it is because the newer request
                        // clears it.
                        if (generation != loadGeneration) {
                            return;
                        }
                        GeneralResponse genResponse = gson.fromJson(response, GeneralResponse.class);

                        if(!genResponse.isHasError()) {
                            Type approvalListType = new TypeToken<ArrayList<PermissionApproval>>() {}.getType();
                            ArrayList<PermissionApproval> approvalList =   gson.fromJson(genResponse.getData(), approvalListType);
                            // Pages are appended, so the order in the list follows the order of
                            // the responses.
                            approvals.addAll(approvalList);
                            adapter.notifyDataSetChanged();
                            // An "id" argument means the screen was opened for one document. After
                            // the first page loads, its detail screen is pushed. Removing the
                            // argument makes this happen only once, even after later reloads.
                            if(!getArguments().getString("id", "-1").equals("-1")){
                                String header=getArguments().getString("id", "");
                                getArguments().remove("id");
                                Bundle bundle = new Bundle();
                                bundle.putString("userId",userId);
                                bundle.putString("permApprovalId",header);
                                Fragment appfragment = (Fragment) new PermissionDetailFragment();
                                appfragment.setArguments(bundle);
                                appfragment.setTargetFragment(PermissionApprovalFragment.this, 0);
                                if (getActivity() != null) {
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.content_frame, appfragment, "permdetail")
                                        .addToBackStack("permdetail")
                                        .commit();
                                }
                            }
                            // The row count from the server stops paging once the list reaches it.
                            totalCount=genResponse.getRowCount();
                        }else {
                            // A server-reported error still falls through to the steps below, so
                            // the spinners stop and the list stays usable.
                            AppUtils.showError(getActivity(), genResponse.getMessage());
                        }

                        // Run after both success and server-reported errors. They leave the
                        // initial progress view, clear the in-flight flag, stop the pull spinner
                        // and hide the page footer.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading=false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.INVISIBLE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from replaced generations are ignored for the same reason as stale
                // successes.
                if (generation != loadGeneration) {
                    return;
                }
                // The error is shown only while attached to an activity; the views are reset
                // either way.
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading=false;
                swipeRefresh.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Sends the filter that was selected when the request was queued.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("status",requestStatus);
                // Paging window starts at the item count taken when queued and spans ten more. For example,
                // with 20 items loaded it asks for first=20 and last=30. A first load clears the
                // list before queueing, so it always asks for 0 to 10.
                jsonObject.addProperty("first", requestFirst);
                jsonObject.addProperty("last", requestFirst + 10);

                String requestBody = jsonObject.toString();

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
     * Confirms a swiped decision in a bottom sheet. Left shows only the reject button and right
     * shows only the approve button. Both pass the row's position to sendDecision.
     */
    private void showDecisionDialog(PermissionApproval approval, int direction, int position) {

        // Collapses the screen's own bottom sheet if it is open, so it does not sit behind the
        // dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_question, null);
        sheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a decision redraws the swiped row in place.
                adapter.notifyItemChanged(position);
                bottomSheetDialog.dismiss();
            }
        });

        String detailText ="";
        if(direction== ItemTouchHelper.LEFT){
            // Asks, in Turkish, whether to reject the named person's leave request; the RIGHT
            // branch below asks whether to approve it.
            detailText = approval.getName()+" "+approval.getSurname()+" adlı personelin izin talebini reddetmek istediğinize emin misiniz?";
            sheetView.findViewById(R.id.bt_dec).setVisibility(View.VISIBLE);
            sheetView.findViewById(R.id.bt_app).setVisibility(View.INVISIBLE);
        }else if(direction== ItemTouchHelper.RIGHT){
            detailText = approval.getName()+" "+approval.getSurname()+" adlı personelin izin talebini onaylamak istediğinize emin misiniz?";
            sheetView.findViewById(R.id.bt_dec).setVisibility(View.INVISIBLE);
            sheetView.findViewById(R.id.bt_app).setVisibility(View.VISIBLE);
        }
        // Both buttons start enabled on each new sheet; a tap disables only the pressed one.
        sheetView.findViewById(R.id.bt_dec).setEnabled(true);
        sheetView.findViewById(R.id.bt_app).setEnabled(true);

        ((TextView) sheetView.findViewById(R.id.name)).setText("İzin Talebi Onay/Red");
        ((TextView) sheetView.findViewById(R.id.address)).setText(detailText);

        sheetView.findViewById(R.id.bt_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling on tap stops repeated taps from sending the same decision twice while
                // the request runs.
                sheetView.findViewById(R.id.bt_app).setEnabled(false);
                // Decision code "1" means approve and "2" means reject. It is sent as isAccepted
                // together with the document and personnel ids.
                sendDecision(String.valueOf(approval.getDocumentId()),"1", position,approval.getPersonelId());
            }
        });

        sheetView.findViewById(R.id.bt_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetView.findViewById(R.id.bt_dec).setEnabled(false);
                sendDecision(String.valueOf(approval.getDocumentId()),"2", position,approval.getPersonelId());
            }
        });

        // The new dialog is kept in the field so a successful sendDecision can dismiss it.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(sheetView);
        // On Lollipop and later the dialog window uses a translucent status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheetDialog.show();
        // Setting the field to null on dismiss stops sendDecision from dismissing a sheet that is
        // already gone.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetDialog = null;
            }
        });
    }

    /**
     * Redraws the swiped row first so it slides back instead of staying off screen, then asks for
     * confirmation for the approval under that holder.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener(){
        @Override
        public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            adapter.notifyItemChanged(position);
            showDecisionDialog(approvals.get(viewHolder.getAdapterPosition()), direction, position);
        }
    };

    /**
     * Posts an approve or reject decision. Here status is the decision code and hides the
     * list-filter field of the same name. position is the adapter row removed on success.
     */
    public void sendDecision (String rowid, final String status, int position, String personelId) {

        final String URL ="https://extranet.example/workflow/eprofil/permisapproval/approve";
        Request request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        GeneralResponse approvalresponse = gson.fromJson(response, GeneralResponse.class);

                        // Success checks for a live activity first, because every step below uses
                        // it.
                        if (approvalresponse.isHasError() == false) {
                            if (getActivity() == null) {
                                return;
                            }
                            if(status.equals("1")) {
                                AppUtils.showSuccess(getActivity(), "ONAYLANDI");
                            }else{
                                AppUtils.showSuccess(getActivity(), "REDDEDİLDİ");
                            }
                            // Refreshes the drawer total and the three filter counters, since the
                            // decided request no longer counts as open.
                            loadApprovalCounts();
                            loadDetailCounts();

                            // On launchers that support badges, the icon badge is cleared and the
                            // stored count is lowered by one.
                            if (BadgeUtils.isBadgeSupported(getActivity())) {
                                try {
                                    BadgeUtils.removeBadge(getActivity());
                                } catch (Exception ex) {
                                    // badge removal is best-effort
                                }
                                SharedPreferences prefs = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                                // Example: a stored 3 becomes 2; a stored 0 deletes the key.
                                // Nothing is written when the key is absent.
                                if (prefs.contains("count_key")) {
                                    int badgeCount = prefs.getInt("count_key", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    if (badgeCount != 0) {
                                        editor.putInt("count_key", badgeCount - 1);
                                    } else {
                                        editor.remove("count_key");
                                    }
                                    editor.apply();
                                }
                            }
                            // Removes the decided row from the adapter so it disappears without
                            // reloading the list.
                            adapter.removeItem(position);
                            // Closes the confirmation sheet if it is still open; its dismiss
                            // listener then clears the field.
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                        } else {
                            if (getActivity() == null) {
                                return;
                            }
                            // On a reported failure the sheet stays open, and both a generic error
                            // and the server's own message are shown.
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                            Toast.makeText(getActivity(), approvalresponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // Transport failures show the generic service error twice, once through AppUtils
                // and once as a toast.
                AppUtils.showError(getActivity(), getString(R.string.er_service));
                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body carries the user, the approval document id, the decision code and the
                // personnel id.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("approvalId", rowid);
                jsonObject.addProperty("isAccepted", status);
                jsonObject.addProperty("personelId", personelId);

                String body = jsonObject.toString();

                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }
        };


        // Uses the same "MEP_WF" tag and shared request queue as the other calls in this fragment.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
