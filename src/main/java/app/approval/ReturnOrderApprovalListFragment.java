/*
 * Lists documents awaiting approval, in pages, under three filters: open (status "0", the
 * default), accepted ("1") and all (""). loadOrders posts the filter together with a first/last
 * window taken from the current list size, and appends the results to the list the adapter draws
 * from. Pull-to-refresh and the filter buttons clear the list first, while the endless scroll
 * listener asks for the next window. Each page load also refreshes the per-status counts shown on
 * the buttons. The loading flag and the server's row count stop overlapping or surplus requests,
 * and tapping a row opens the detail screen with the user and document ids.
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;

import app.adapters.OrderAdapter;
import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.RequestSingleton;

public class ReturnOrderApprovalListFragment extends Fragment implements ReloadListener {

    private SwipeRefreshLayout swipeRefresh;
    private OrderAdapter adapter;
    private EndlessScrollListener scrollListener;
    private List<Order> orders;
    private RelativeLayout statusAcceptedButton, statusOpenButton, statusAllButton;
    private TextView allStatusText, acceptedStatusText, openStatusText, allCountText, acceptedCountText, openCountText;
    private RelativeLayout progressLayout, contentLayout;
    private RelativeLayout loadItemsLayout;
    private Dialog dialog;
    private String status;
    private String userId, userName, personName, companyCode;
    private boolean loading = false;
    /**
     * Holds the server's row count for the current filter. It starts at -1 so it can never equal
     * the list size before the first page arrives, which lets scrolling load more until then.
     */
    private int totalCount = -1;
    /**
     * This is elapsed-realtime milliseconds of the last accepted row tap, and it is used to ignore
     * taps that come less than a second apart.
     */
    private long lastClickTime = 0;
    private Gson gson;
    /**
     * Set by requestReload and used by onCreateView to force a fresh load when the view is
     * rebuilt.
     */
    private boolean refreshPending = false;
    /**
     * This flag comes from the arguments and is then set true after every parsed response and
     * every filter tap. While it is true, every onCreateView reloads the list from scratch.
     */
    private boolean approve = false;


    /**
     * Posts the user id and a fixed type, then writes the accepted, total and open counts into the
     * second text view of each filter button. Nothing is written when the response carries its
     * error flag.
     */
    private void loadDetailCounts() {

        StringRequest orderRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/detailcounts", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {


                    DetailCounts count = gson.fromJson(generalResponse.getData(), DetailCounts.class);

                    acceptedCountText.setText(count.getAccepted());
                    allCountText.setText(count.getTotal());
                    openCountText.setText(count.getOpened());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Messages are shown only while the fragment is attached, because getString and
                // showMessage need the activity.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                    } else {

                        // Only status codes 400 and 500 show a message. Any other HTTP error is
                        // ignored here.
                        switch (error.networkResponse.statusCode) {
                            case 400://400 Hatalı istek
                                AppUtils.showMessage(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500://500 Sunucu Erişim Hatası
                                AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }

                    }
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postBody = new JsonObject();
                postBody.addProperty("userId", userId);
                postBody.addProperty("type", "IRA");
                String requestBody = postBody.toString();
                try {
                    // Volley calls getBody when it sends the request, so the JSON is built from
                    // the field values at that moment.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // Tagging lets the shared queue cancel every request of this screen at once with cancelAll
        // on that tag.
        orderRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(orderRequest);

    }

    /**
     * Builds the paging window from the current list size, always ten rows wide. For example, with
     * 20 orders loaded it sends first 20 and last 30, and right after a refresh clears the list it
     * sends 0 and 10.
     */
    private String buildPageParams() {

        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        object.addProperty("status", status);
        object.addProperty("first", orders.size());
        object.addProperty("last", orders.size() + 10);

        return object.toString();
    }

    /**
     * Builds, but does not show, a dialog anchored to the bottom of the screen. It spans the full
     * width, uses content height and has no title. Because it is not cancelable, back and outside
     * touches do nothing, and only the close button dismisses it.
     */
    private void showAdvanceDialog() {

        if (getActivity() != null) {

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.bottom_sheet_advance);

            Button buttonSave = dialog.findViewById(R.id.bt_close);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
    }


    /**
     * If refresh is true, the list is emptied before the request. If it is false, the next page is
     * appended to what is already loaded.
     */
    private void loadOrders(final boolean refresh) {

        // This is raised before the request and lowered in both response paths. While it is true,
        // onLoadMore starts no second page load.
        loading = true;

        if (refresh) {
            // The list must be cleared before the request is queued, because buildPageParams reads
            // the list size for the window when the body is sent.
            orders.clear();
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
        }

        scrollListener.reset();

        StringRequest orderRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/returnorderapprovals", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {


                    Type type = new TypeToken<ArrayList<Order>>() {
                    }.getType();
                    List<Order> newOrders = gson.fromJson(generalResponse.getData(), type);
                    approve = true;
                    // An empty page leaves the list and totalCount unchanged, but the spinners
                    // below are still cleared.
                    if (newOrders.size() > 0) {
                        orders.addAll(newOrders);
                        // The row count is stored only when a page brings rows, and onLoadMore
                        // compares it with the list size to decide whether more pages exist.
                        totalCount = generalResponse.getRowCount();
                        adapter.notifyDataSetChanged();
                    }

                }

                // The first-load progress view is swapped for the content on any parsed response,
                // even one with the error flag set.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                loading = false;
                swipeRefresh.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        switch (error.networkResponse.statusCode) {
                            case 400://400 Hatalı istek
                                AppUtils.showMessage(getActivity(), "Beklenmeyen hata!");
                                Log.i("ResponseError", "Hatalı İstek" + error.getMessage());
                                break;
                            case 500://500 Sunucu Erişim Hatası
                                AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                                Log.i("ResponseError", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
                // These reset the flag and both spinners after an HTTP error. A new scroll or
                // refresh can then start another load.
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = buildPageParams();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        orderRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(orderRequest);

        // The counts are refreshed together with every page request, including scroll loads, and
        // not only on refresh.
        loadDetailCounts();

    }


    @Override
    public void requestReload() {
        // This only marks the list as stale. The actual reload happens the next time onCreateView
        // runs.
        refreshPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            approve = getArguments().getBoolean("approve");
        }

        // Dates in responses are parsed with this pattern, where the trailing Z is matched as a
        // literal character.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        orders = new ArrayList<Order>();
        // The adapter shares the orders list itself, so changes to the list followed by
        // notifyDataSetChanged are what the rows display.
        adapter = new OrderAdapter(orders, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {

                // This ignores a tap that comes less than 1000 ms after the last accepted one. For
                // example, taps at 5000 and 5600 ms open the screen once, and a third tap at 6100
                // ms is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Order order = (Order) obj;

                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("userName", userName);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                args.putString("docId", order.getId());
                args.putString("docType", order.getDocumentType());

                Fragment fragment = new OrderDetailTabsFragment();
                fragment.setArguments(args);
                // Setting the target lets the opened screen reach this fragment through
                // getTargetFragment.
                fragment.setTargetFragment(ReturnOrderApprovalListFragment.this, 0);
                // Adding the transaction to the back stack lets the user return here with back.
                // This fragment instance and its fields are kept, and only its view is rebuilt.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, null).addToBackStack(null).commit();

            }

            @Override
            public void onItemLongClick(View v, Object obj, int position) {
            }
        });
        // Open is the default filter, and it matches the button highlighted by the first branch in
        // onCreateView.
        status = "0";

        // BottomSheet için.
        showAdvanceDialog();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_return_app, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalReturnOrderDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setToolbar(toolbar);
        }

        statusAcceptedButton = view.findViewById(R.id.btn_status_accepted);
        statusOpenButton = view.findViewById(R.id.btn_status_open);
        statusAllButton = view.findViewById(R.id.btn_status_all);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        loadItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // This relies on the layout of each filter button: child 0 is its label and child 1 its
        // count, which loadDetailCounts later fills.
        allStatusText = (TextView) statusAllButton.getChildAt(0);
        openStatusText = (TextView) statusOpenButton.getChildAt(0);
        acceptedStatusText = (TextView) statusAcceptedButton.getChildAt(0);

        allCountText = (TextView) statusAllButton.getChildAt(1);
        openCountText = (TextView) statusOpenButton.getChildAt(1);
        acceptedCountText = (TextView) statusAcceptedButton.getChildAt(1);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        // Each filter button highlights itself, resets the other two, sets status and reloads from
        // an empty list so pages of different filters never mix.
        statusAcceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                statusAllButton.setBackgroundResource(R.drawable.status_button_background);
                statusOpenButton.setBackgroundResource(R.drawable.status_button_background);
                statusAcceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

                acceptedStatusText.setTextColor(Color.WHITE);
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "1";
                approve = true;
                loadOrders(true);
            }
        });

        statusAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                statusAllButton.setBackgroundResource(R.drawable.status_selected_button_background);
                statusOpenButton.setBackgroundResource(R.drawable.status_button_background);
                statusAcceptedButton.setBackgroundResource(R.drawable.status_button_background);

                allStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "";
                approve = true;
                loadOrders(true);
            }
        });


        statusOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                statusAllButton.setBackgroundResource(R.drawable.status_button_background);
                statusOpenButton.setBackgroundResource(R.drawable.status_selected_button_background);
                statusAcceptedButton.setBackgroundResource(R.drawable.status_button_background);

                openStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                approve = true;

                loadOrders(true);
            }
        });


        // The view is rebuilt on return from the back stack while status survives in the field, so
        // the highlighted button is restored from it here. Any value other than "0" or "1" shows
        // "all".
        if (status.equals("0")) {


            statusAllButton.setBackgroundResource(R.drawable.status_button_background);
            statusOpenButton.setBackgroundResource(R.drawable.status_selected_button_background);
            statusAcceptedButton.setBackgroundResource(R.drawable.status_button_background);

            openStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else if (status.equals("1")) {


            statusAllButton.setBackgroundResource(R.drawable.status_button_background);
            statusOpenButton.setBackgroundResource(R.drawable.status_button_background);
            statusAcceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

            acceptedStatusText.setTextColor(Color.WHITE);
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else {


            statusAllButton.setBackgroundResource(R.drawable.status_selected_button_background);
            statusOpenButton.setBackgroundResource(R.drawable.status_button_background);
            statusAcceptedButton.setBackgroundResource(R.drawable.status_button_background);

            allStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));


        }


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycleAppList);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A page is requested only when none is in flight and the list is still short of
                // the server count. For example, with a row count of 25, loading continues at 20
                // rows and stops at 25.
                if (!loading && totalCount != orders.size()) {

                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadOrders(false);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // When approve is false, the list loads only if it is empty or marked stale. Otherwise,
        // existing rows are shown as they are without a request.
        if ((orders.size() < 1 || refreshPending) && !approve) {

            loadOrders(true);
            refreshPending = false;
        } else if (!approve) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // When approve is true, the list is always reloaded from scratch and any pending reload
        // mark is cleared.
        if (approve) {
            loadOrders(true);
            refreshPending = false;
        }
        // The counts are requested here as well as inside loadOrders, so the buttons are filled
        // even when no page load starts.
        loadDetailCounts();

        return view;
    }


}
