/*
 * Shows a user's expense demands in a paged list, filtered by one of three status buttons, and
 * opens detail or new-expense screens over it. Every load goes through loadExpenses, which posts a
 * JSON body from buildRequestBody to a Volley queue and appends the parsed page to the expenses
 * list the adapter displays. The fields loading, requestGeneration and totalCount coordinate the
 * three triggers (filter taps, swipe refresh and endless scroll): they drop stale replies and stop
 * paging at the server's row count. onStop cancels queued requests, and onStart resumes a load
 * that was cut off.
 */
package app.tallebex;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Expense;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.ExpenseAdapter;
import app.util2.AppUtils;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;

public class ExpenseDemandListFragment extends Fragment implements ReloadListener {


    private String userId, status, personName, userCode, companyCode;
    private RelativeLayout btnStatusAccepted, btnStatusOpen, btnStatusAll, itemsLoadingLayout;
    private TextView textStatusAccepted, textStatusOpen, textStatusAll;
    private SwipeRefreshLayout swipeRefresh;
    private List<Expense> expenses;
    private Gson gson;
    private ExpenseAdapter adapter;
    /**
     * Row count from the last successful reply. It stays -1 until then, and no list size equals
     * -1, so onLoadMore is not blocked before the first reply.
     */
    private int totalCount = -1;
    private EndlessScrollListener scrollListener;
    private long lastClickTime = 0;
    private RelativeLayout progressLayout, contentLayout;
    /**
     * True from the start of a load until its reply or error is handled. onLoadMore checks it so
     * scrolling does not start a second page fetch while one is pending. Filter taps and swipe
     * refresh ignore it and start a new load anyway.
     */
    private boolean loading = false;
    private boolean pendingRefresh = false;
    /**
     * Bumped on every load so replies can tell whether they are still current. Example: an Open
     * load gets generation 1, then a tap on All makes it 2; the late Open reply sees 1 != 2 and is
     * dropped, so its items never mix into the All list.
     */
    private int requestGeneration = 0;
    /**
     * Set by onStop when it cancels a load in flight, so onStart knows to issue it again.
     */
    private boolean interruptedLoad = false;



    /**
     * ReloadListener callback. It only records the request in pendingRefresh and does not start a
     * load.
     */
    @Override
    public void markForRefresh() {
        pendingRefresh = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
            userCode = getArguments().getString("userCode");
            companyCode = getArguments().getString("companyCode");
        }

        expenses = new ArrayList<>();
        // Parses dates in the server reply written as UTC timestamps with milliseconds.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // The adapter holds this same list object, so later clear and addAll calls followed by
        // notifyDataSetChanged update the view without a new adapter.
        adapter = new ExpenseAdapter(expenses, new ItemClickListener() {

            @Override
            public void onItemClick(View view, Object item, int position) {
                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Expense expense = (Expense) item;
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                args.putString("expenseDemandId", expense.getExpId());
                ExpenseDetailFragment fragment = new ExpenseDetailFragment();
                fragment.setArguments(args);
                fragment.setTargetFragment(ExpenseDemandListFragment.this, 0);
                // The detail screen replaces this one with a back-stack entry. Back pops it and
                // runs onCreateView here again, which reloads from the first page.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "expensedetail").addToBackStack(ExpenseDemandListFragment.class.getSimpleName()).commit();

            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });
        // The default filter is "0", which is the value the btnStatusOpen handler sets.
        status = "0";

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all items already in the menu, so this toolbar shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_dem_list, container, false);


        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Masraf Taleplerim");
        toolbar.setNavigationIcon(R.drawable.ic_menu);


        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        btnStatusAccepted = view.findViewById(R.id.btn_status_accepted);
        btnStatusOpen = view.findViewById(R.id.btn_status_open);
        btnStatusAll = view.findViewById(R.id.btn_status_all);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        itemsLoadingLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        // Assumes the first child of each status button layout is its TextView; a different layout
        // would throw ClassCastException here.
        textStatusAll = (TextView) btnStatusAll.getChildAt(0);
        textStatusOpen = (TextView) btnStatusOpen.getChildAt(0);
        textStatusAccepted = (TextView) btnStatusAccepted.getChildAt(0);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);

        FloatingActionButton fab_add = view.findViewById(R.id.fab_add);
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("userCode", userCode);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                ExpenseNewFragment fragment = new ExpenseNewFragment();
                fragment.setArguments(args);
                fragment.setTargetFragment(ExpenseDemandListFragment.this, 0);
                // The new-expense screen gets this fragment as its target and goes on the back
                // stack the same way the detail screen does.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "expensenew").addToBackStack("expensenew").commit();
            }
        });

        btnStatusAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter handler repaints all three buttons so exactly one looks selected. It
                // then sets status and reloads from the first page.
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
                textStatusAccepted.setTextColor(Color.WHITE);
                textStatusOpen.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
                textStatusAll.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "1";
                loadExpenses(true);

            }
        });

        btnStatusAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                textStatusAll.setTextColor(Color.WHITE);
                textStatusAccepted.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
                textStatusOpen.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));


                // The All filter sends an empty status string rather than leaving the field out.
                status = "";
                loadExpenses(true);

            }
        });

        btnStatusOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                textStatusOpen.setTextColor(Color.WHITE);
                textStatusAccepted.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
                textStatusAll.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));


                status = "0";
                loadExpenses(true);

            }
        });

        // Restores the highlight from the kept status, because the view is rebuilt on return from
        // the back stack. Example: the user picks status "1", opens a detail, then presses Back;
        // the btnStatusAccepted button is selected again.
        if (status.equals("0")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            textStatusOpen.setTextColor(Color.WHITE);
            textStatusAccepted.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
            textStatusAll.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));


        } else if (status.equals("1")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
            textStatusAccepted.setTextColor(Color.WHITE);
            textStatusOpen.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
            textStatusAll.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else {
            btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            textStatusAll.setTextColor(Color.WHITE);
            textStatusAccepted.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));
            textStatusOpen.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_800));

        }


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpenses(true);
            }
        });

        RecyclerView recycleDemList = view.findViewById(R.id.recycleDemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycleDemList.setLayoutManager(layoutManager);
        recycleDemList.setAdapter(adapter);
        recycleDemList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Asks for the next page when the list scrolls near its end. The guard below stops paging
        // once the list holds totalCount items, for example 37 of 37.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // Fetch the next page only while more items remain on the server
                if (!loading && totalCount != expenses.size()) {
                    itemsLoadingLayout.setVisibility(View.VISIBLE);
                    loadExpenses(false);
                }
            }
        };
        recycleDemList.addOnScrollListener(scrollListener);
        // Runs each time the view is created, so a return from a pushed screen also refetches the
        // first page.
        loadExpenses(true);


        return view;
    }


    /**
     * With reset true, the method empties the list and fetches the first page. With reset false,
     * it appends the next page after the items already shown. Both paths share the loading flag
     * and a new generation number.
     */
    private void loadExpenses(boolean reset) {
        loading = true;
        final int generation = ++requestGeneration;

        if (reset) {
            // The list is cleared before the request is queued, so buildRequestBody sees size 0
            // and asks for the first window. resetState lets the endless listener count pages
            // again from the start.
            swipeRefresh.setRefreshing(true);
            expenses.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }

        StringRequest expenseRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/demand/expenses",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply whose generation is no longer current is ignored entirely. The
                        // newer load also clears loading and the spinners when it finishes.
                        if (generation != requestGeneration) {
                            return;
                        }
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        // On success the data payload is parsed as a list of Expense and appended.
                        // The reported row count is stored for the paging guard.
                        if (!generalResponse.isHasError()) {
                            Type expenseList = new TypeToken<ArrayList<Expense>>() {
                            }.getType();
                            List<Expense> responseList = gson.fromJson(generalResponse.getData(), expenseList);
                            expenses.addAll(responseList);
                            adapter.notifyDataSetChanged();
                            totalCount = generalResponse.getRowCount();
                        } else {
                            // A server-reported error shows its message and leaves the list
                            // unchanged.
                            AppUtils.showMessage(getActivity(), generalResponse.getMessage());
                        }

                        // Both paths finish the same way: the first-load progress view is hidden,
                        // the content is shown, both spinners stop, and loading is cleared so
                        // scrolling can fetch again.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        itemsLoadingLayout.setVisibility(View.INVISIBLE);
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != requestGeneration) {
                    return;
                }
                // The error message is shown only while the fragment is still attached to an
                // activity.
                if (getActivity() != null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                }

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                itemsLoadingLayout.setVisibility(View.INVISIBLE);
            }
        }) {


            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = buildRequestBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // This tag lets onStop cancel all queued requests that carry it in one call.
        expenseRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(expenseRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: the user leaves while page two is loading with 10 items shown. On return, the
        // list is not empty, so the next page is fetched and appended. If nothing had loaded yet,
        // the first page is fetched with a reset.
        if (interruptedLoad) {
            interruptedLoad = false;
            if (!loading) loadExpenses(expenses.isEmpty());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels tagged requests when the screen stops, and marks a load cut off mid-flight so it
        // can be retried.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF");
        if (loading) {
            loading = false;
            interruptedLoad = true;
        }
    }

    /**
     * Builds the POST body from the user id, the current status filter and the page window worked
     * out from the number of items already held.
     */
    private String buildRequestBody() {
        JsonObject wrapper = new JsonObject();

        wrapper.addProperty("userId", userId);
        wrapper.addProperty("status", status);
        // Page window: the next 10 items after those already loaded
        wrapper.addProperty("first", expenses.size());
        // With 20 items loaded, this sends first 20 and last 30. After a reset the list is empty,
        // so it sends 0 and 10.
        wrapper.addProperty("last", expenses.size() + 10);
        return wrapper.toString();
    }
}
