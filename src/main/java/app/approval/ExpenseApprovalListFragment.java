/*
 * Shows the expense-approval list, lets the user filter it by status, page through it, and approve
 * or reject an entry by swiping it. Each filter change, refresh or page request goes through
 * loadExpenses, which posts the user id, status and a row window and appends the returned page to
 * the shared expenses list that the adapter displays. A generation counter makes responses to
 * superseded clearing loads be dropped. A swipe opens a confirmation dialog whose positive button
 * calls approveExpense. On success that call refreshes the count requests and removes the row; on
 * failure it redraws the row.
 */
package app.approval;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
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

import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;
import base.BaseActivity;
import app.adapters.ExpenseApprovalAdapter;
import badge.BadgeUtils;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.Expense;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;

/**
 * Implements ReloadListener so that another screen can ask for a fresh load the next time this
 * fragment's view is created.
 */
public class ExpenseApprovalListFragment extends Fragment implements ReloadListener {

    private SwipeRefreshLayout swipeRefresh;
    /**
     * status is the filter sent with every list request: "0" for the Open button, "1" for Accepted
     * and "" for All.
     */
    private String personName, userId, companyCode,status;
    /**
     * The adapter holds this same list instance, so every change to it must be followed by a
     * notify call on expenseAdapter.
     */
    private List<Expense> expenses;
    private Gson gson;
    private ExpenseApprovalAdapter expenseAdapter;
    private RelativeLayout btnStatusAccepted, btnStatusAll, btnStatusOpen, loadItemsLayout, progressLayout , contentLayout;
    private AlertDialog.Builder dialogBuilder;
    /**
     * loading is true while a list request is in flight and blocks further page loads;
     * reloadRequested is set by markForReload and read in onCreateView.
     */
    private boolean loading, reloadRequested;
    /**
     * Time of the last accepted item tap, in SystemClock.elapsedRealtime milliseconds, used to
     * ignore repeated taps.
     */
    private long mLastClickTime = 0;
    private TextView acceptedCountView, openCountView, allCountView;
    private TextView openLabel, allLabel, acceptedLabel;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Row count the server reported for the current filter; -1 until the first successful
     * response, so the paging check in onLoadMore never matches an empty list by accident.
     */
    private int total = -1;
    /**
     * Incremented only by clearing loads; each request captures it so its callbacks can tell
     * whether a newer clearing load has replaced it.
     */
    private int loadGeneration;
    /**
     * Created once per fragment instance and reused when the view is recreated, so its enabled
     * state follows the last filter chosen.
     */
    private SwipeActionCallback swipeActionCallback;

    /**
     * Receives swipe results from swipeActionCallback and turns them into a confirmation dialog
     * for the swiped expense.
     */
    private SwipeActionListener approvalClickListener = new SwipeActionListener() {
        @Override
        public void onSwipeAction(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
            // The swipe direction is passed on as the dialog's status. ItemTouchHelper.LEFT is 4
            // and RIGHT is 8, which showConfirmDialog maps to reject and approve.
            showConfirmDialog(expenses.get(viewHolder.getAdapterPosition()), direction, pos);
        }
    };

    public ExpenseApprovalListFragment() {
    }

    /**
     * Posts the user id and sums the returned per-item counts into the count badge in the
     * navigation drawer, hiding the badge when the total is zero.
     */
    private void loadApprovalCounts() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/approvalcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);
                        int count;

                        TextView countView = null;
                        // The drawer view is looked up only while the fragment is attached.
                        // Without an activity, countView stays null and the text and visibility
                        // updates below are skipped.
                        if (getActivity() != null) {
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            countView = navigationView.findViewById(R.id.count);
                        }
                        if (!gResponse.isHasError()) {
                            Type type = new TypeToken<List<General>>() {
                            }.getType();
                            count = 0;

                            // The payload is a JSON list of General objects whose id field carries
                            // a number as a string.
                            List<General> generals = gson.fromJson(gResponse.getData(), type);

                            // Example: ids "3" and "2" give a count of 5. An id that is not a
                            // decimal integer makes Integer.parseInt throw NumberFormatException
                            // inside this callback.
                            for (General general : generals) {
                                count += Integer.parseInt(general.getId());
                            }
                            if (countView != null) {
                                countView.setText(String.valueOf(count));
                            }

                            if (count != 0) {
                                if (countView != null) {
                                    countView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (countView != null) {
                                    countView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {
            // The JSON body is built when Volley asks for it and holds only the user id, encoded
            // as UTF-8.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("userId", userId);
                final String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag groups this request with the fragment's other requests in the queue.
        postRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }


    /**
     * Reads userId, companyCode and personName from the arguments, which must be present because
     * getArguments is not null-checked. Also builds the Gson instance, the list and adapter, and
     * the initial filter before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userId = getArguments().getString("userId");
        companyCode = getArguments().getString("companyCode");
        personName = getArguments().getString("personName");
        // The date pattern lets Gson parse ISO-style timestamps with milliseconds and a literal Z
        // into Date fields of the models.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        expenses = new ArrayList<>();
        // Tapping a row opens the detail fragment for that expense in the main content frame and
        // adds it to the back stack.
        expenseAdapter = new ExpenseApprovalAdapter(expenses, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object model, int position) {
                // Taps less than 1000 ms after the last accepted tap are ignored, so a double tap
                // does not push two detail fragments.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Expense expense = (Expense) model;
                Fragment newFragment = new ExpenseApprovalFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("personName", personName);
                bundle.putString("companyCode", companyCode);
                bundle.putString("expenseApprovalId", expense.getExpId());
                newFragment.setArguments(bundle);
                // This fragment is set as the target of the detail fragment, which gives it a
                // reference back here.
                newFragment.setTargetFragment(ExpenseApprovalListFragment.this, 0);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment, "expensedetail").addToBackStack("expensedetail").commit();
            }

            @Override
            public void onItemLongClick(View view, Object model, int position) {

            }
        });
        // An "id" argument other than "-1" means a specific expense should be opened once the list
        // loads. In that case the filter starts as All (""); otherwise it starts as Open ("0").
        status = getArguments().getString("id", "-1").equals("-1") ? "0" : "";
        // The dialog builder is created here once and reused by every showConfirmDialog call,
        // which overwrites its title, message and buttons each time.
        initConfirmDialog();
    }

    /**
     * Clears whatever items the menu already holds before the default handling, so this screen
     * adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout and installs the toolbar on the hosting BaseActivity. It wires the three
     * status buttons, pull-to-refresh, endless paging and swipe handling, then either starts a
     * load or shows the list it already holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_app, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Masraf Talep Onay Listesi");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        btnStatusAccepted = view.findViewById(R.id.btn_status_accepted);
        btnStatusOpen = view.findViewById(R.id.btn_status_open);
        btnStatusAll = view.findViewById(R.id.btn_status_all);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        loadItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button is a layout whose first child is its label and whose second child is
        // its count text. The casts depend on that child order.
        allLabel = (TextView) btnStatusAll.getChildAt(0);
        openLabel = (TextView) btnStatusOpen.getChildAt(0);
        acceptedLabel = (TextView) btnStatusAccepted.getChildAt(0);
        allCountView = (TextView) btnStatusAll.getChildAt(1);
        openCountView = (TextView) btnStatusOpen.getChildAt(1);
        acceptedCountView = (TextView) btnStatusAccepted.getChildAt(1);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);

        // Accepted filter: swiping is switched off and the list reloads from the start with status
        // "1".
        btnStatusAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // swipeActionCallback is first created further down in this method. These
                // listeners only run after that, once the user taps a button.
                swipeActionCallback.setSwipeEnabled(false);
                status = "1";
                loadExpenses(true);
            }
        });

        btnStatusAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                swipeActionCallback.setSwipeEnabled(false);

                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // An empty status asks for all entries. Swiping is disabled here as well, so
                // approve and reject by swipe are only possible under the Open filter.
                status = "";
                loadExpenses(true);
            }
        });

        btnStatusOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                // Open filter: the only one of the three buttons that switches swiping on,
                // followed by a reload with status "0".
                swipeActionCallback.setSwipeEnabled(true);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                loadExpenses(true);
            }
        });


        // Restores the highlighted button to match status after the view is recreated. The styling
        // repeats the click handlers without reloading or changing swipe state.
        if (status.equals("0")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else if (status.equals("1")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else {
            btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        }






        // A pull-to-refresh clears the list and reloads it from the first row, and also refreshes
        // the per-status counts.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpenses(true);
                loadDetailCounts();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycleAppList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(expenseAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The listener is kept in a field so that clearing loads can call resetState on it.
        recyclerView.addOnScrollListener(endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A new page is requested only when no load is running and the server total has
                // not been reached. Example: total 25 with 25 rows loaded stops paging; with 20
                // loaded, the next page is requested.
                if (!loading && total != expenses.size()) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadExpenses(false);
                }
            }
        });

        // Colours, icons and text size are set only when the callback is first made; a recreated
        // view reuses the existing callback as it is.
        if (swipeActionCallback == null) {
            swipeActionCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, approvalClickListener);
            swipeActionCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeActionCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeActionCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeActionCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeActionCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            swipeActionCallback.setTextSize((getResources().getDisplayMetrics().scaledDensity * 18));
        }
        // A new ItemTouchHelper is attached to each new RecyclerView instance, while the callback
        // and its listener stay the same.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeActionCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);

        // An empty list or a pending reload request starts a fresh load. Otherwise the rows kept
        // from before are shown at once and the progress view is hidden.
        if (expenses.size() < 1 || reloadRequested) {
            loadExpenses(true);
            reloadRequested = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        loadDetailCounts();

        return view;


    }

    /**
     * Posts the user id with type "FM" and writes the accepted, total and open counts into the
     * three status buttons. Both callbacks hide the progress view and show the content.
     */
    private void loadDetailCounts() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/detailcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!gResponse.isHasError()) {
                            // Counts are written only when the response carries no error; an error
                            // response leaves the previous numbers in place.
                            DetailCounts detailCounts = gson.fromJson(gResponse.getData(), DetailCounts.class);

                            acceptedCountView.setText(detailCounts.getAccepted());
                            allCountView.setText(detailCounts.getTotal());
                            openCountView.setText(detailCounts.getOpened());
                        }
                        // Runs whether or not the response had an error, so the screen never stays
                        // on the progress view after this call returns.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("userId", userId);
                postData.addProperty("type", "FM");

                final String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);


    }


    /**
     * Builds the paging window from the current list size. Example: with 20 rows loaded it sends
     * first 20 and last 30; after a clear it sends first 0 and last 10.
     */
    private String getApprovalBody() {
        JsonObject postData = new JsonObject();
        postData.addProperty("userId", userId);
        postData.addProperty("status", status);
        // Because loadExpenses clears the list before queueing, a clearing load always starts its
        // window at 0.
        postData.addProperty("first", expenses.size());
        postData.addProperty("last", expenses.size() + 10);

        return postData.toString();
    }

    /**
     * Not cancelable, so the dialog can only be closed through its buttons, each of which either
     * restores or removes the swiped row.
     */
    private void initConfirmDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
    }

    /**
     * Loads one page of expenses for the current status. With isClear true it first empties the
     * list, resets paging and starts a new generation. With false it appends the next page after
     * the rows already held.
     */
    private void loadExpenses(final boolean isClear) {
        loading = true;
        if (isClear) {
            // Only clearing loads start a new generation, so a page load started before a filter
            // change is dropped when its response arrives.
            loadGeneration++;
            swipeRefresh.setRefreshing(true);
            expenses.clear();
            expenseAdapter.notifyDataSetChanged();
            endlessScrollListener.resetState();
        }
        // Captured per request. Example: tapping Open and then All quickly gives generations 1 and
        // 2, and when the response for 1 arrives it returns early because loadGeneration is
        // already 2.
        final int generation = loadGeneration;
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/expenseapprovals",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A stale response returns before touching the list, and it also leaves
                        // loading and the spinners alone because the newer request will reset
                        // them.
                        if (generation != loadGeneration)
                            return;
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gResponse.isHasError()) {

                            Type type = new TypeToken<ArrayList<Expense>>() {
                            }.getType();

                            // The payload is a JSON array of Expense objects, which is appended in
                            // server order.
                            ArrayList list = gson.fromJson(gResponse.getData(), type);

                            if (list.size() > 0) {
                                expenses.addAll(list);
                                expenseAdapter.notifyDataSetChanged();
                                // Handles opening a specific expense: after the first non-empty
                                // page, the detail fragment for the "id" argument is pushed once.
                                if (!getArguments().getString("id", "-1").equals("-1")) {
                                    String id = getArguments().getString("id", "");
                                    // Removing the argument makes later pages and reloads skip
                                    // this block, and the check above then sees the "-1" default.
                                    getArguments().remove("id");
                                    Fragment newFragment = new ExpenseApprovalFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", userId);
                                    bundle.putString("personName", personName);
                                    bundle.putString("companyCode", companyCode);
                                    bundle.putString("expenseApprovalId", id);
                                    newFragment.setArguments(bundle);
                                    newFragment.setTargetFragment(ExpenseApprovalListFragment.this, 0);
                                    if (getActivity() == null)
                                        return;
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, newFragment, "expensedetail").addToBackStack("expensedetail").commit();
                                }

                            }

                            // The server row count for the current filter, which onLoadMore
                            // compares with the list size to decide whether to keep paging.
                            total = gResponse.getRowCount();

                        } else {
                            if (getActivity() == null)
                                return;
                            AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());
                        }

                        // Shared completion steps: hide the progress and paging indicators and
                        // clear loading, so onLoadMore can request the next page.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.INVISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors from superseded clearing loads are ignored in the same way as
                        // stale responses.
                        if (generation != loadGeneration)
                            return;
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            // The body comes from getApprovalBody when Volley requests it, so the window reflects
            // the list size at that moment.
            @Override
            public byte[] getBody() throws AuthFailureError {

                String requestBody = getApprovalBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

        // Every list load, including each page, also refreshes the per-status counts.
        loadDetailCounts();


    }

    /**
     * status is the swipe direction: 4 (left) shows the rejection title and message, 8 (right) the
     * approval text, and any other value leaves the message empty.
     */
    private void showConfirmDialog(final Expense expense, final int status, final int position) {


        // The Turkish texts name the employee, the net amount and the currency of the expense
        // being confirmed.
        dialogBuilder.setTitle(status == 4 ? "Masraf Talebi Reddi" : "Masraf Talebi Onayı");
        String message = status == 4 ? expense.getExpName() + " adlı personelin " + expense.getExpAmountNet() + " " + expense.getExpCurrency() + " tutarlı masraf talebini reddetmek istediğinize emin misiniz?" :
                status == 8 ? expense.getExpName() + " adlı  personelin " + expense.getExpAmountNet() + " " + expense.getExpCurrency() + " tutarlı masraf talebini onaylamak istediğinize emin misiniz?" : "";
        dialogBuilder.setMessage(message);
        // The positive button sends status "2" (reject) for direction 4 and status "1" (approve)
        // for any other direction.
        dialogBuilder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(status == 4){
                    approveExpense(String.valueOf(expense.getExpId()), "2", position, expense.getPersonel().getCode());
                }else {
                    approveExpense(String.valueOf(expense.getExpId()), "1", position,expense.getPersonel().getCode());
                }
                dialog.dismiss();
            }
        });
        // Cancelling keeps the expense and redraws its row, which brings the swiped-away item back
        // into view.
        dialogBuilder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                expenseAdapter.notifyItemChanged(position);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Posts the user id, the expense header id, the decision status and the employee code. On
     * success it shows a message, refreshes both count requests, lowers the stored badge count and
     * removes the row at position. On failure it redraws that row.
     */
    public void approveExpense(final String expenseApprovalId, final String status, final int position, final String personelId) {
        // The application context is taken before the request, so a toast can still be shown if
        // the fragment is detached when the response arrives.
        final Context appContext = getActivity() == null ? null : getActivity().getApplicationContext();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/expenseapproval/approve",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!gResponse.isHasError()) {
                            if (status.equals("1")) {
                                if (getActivity() == null) {
                                    if (appContext != null) Toast.makeText(appContext, "Masraf Talebi Onaylandı.", Toast.LENGTH_SHORT).show();
                                } else {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebi Onaylandı.");
                                }
                            } else if (status.equals("2")) {
                                if (getActivity() == null) {
                                    if (appContext != null) Toast.makeText(appContext, "Masraf Talebi Reddedildi!", Toast.LENGTH_SHORT).show();
                                } else {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebi Reddedildi!");
                                }
                            }

                            // Refreshes the drawer badge total and the per-status counts after
                            // each successful decision.
                            loadApprovalCounts();
                            loadDetailCounts();
                            // The badge-clearing call is wrapped so that any exception it throws
                            // is swallowed and the decision flow continues.
                            if (BadgeUtils.isBadgeActive(getActivity())) {
                                try {
                                    BadgeUtils.clearBadge(getActivity());
                                } catch (Exception ignored) {
                                }
                                SharedPreferences shared = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);

                                // The stored counter drops by one per successful decision.
                                // Example: 3 becomes 2, while a stored 0 removes the key instead
                                // of going negative.
                                if (shared.contains("count_key")) {
                                    int count = shared.getInt("count_key", 0);
                                    SharedPreferences.Editor editor = shared.edit();
                                    if (count != 0) {
                                        count--;
                                        editor.putInt("count_key", count);
                                    } else {
                                        editor.remove("count_key");
                                    }
                                    editor.apply();
                                }
                            }
                            // The row is removed by the position captured when the swipe happened.
                            expenseAdapter.removeItem(position);

                        } else {
                            // A server-reported error redraws the row so the swiped item
                            // reappears, then shows the server message if the fragment is still
                            // attached.
                            expenseAdapter.notifyItemChanged(position);
                            if (getActivity() == null)
                                return;
                            AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure also redraws the row, so a failed swipe never
                        // leaves a gap in the list.
                        expenseAdapter.notifyItemChanged(position);
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {
            // Sends the decision as JSON encoded in UTF-8. Status "1" approves and "2" rejects, as
            // the success messages above show.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject postData = new JsonObject();
                postData.addProperty("userId", userId);
                postData.addProperty("headerId", expenseApprovalId);
                postData.addProperty("status", status);
                postData.addProperty("personelId", personelId);

                final String requestBody = postData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);


    }


    /**
     * Only sets the flag; the list is reloaded from scratch in the next onCreateView, which then
     * clears the flag.
     */
    @Override
    public void markForReload() {
        reloadRequested = true;
    }
}
