/*
 * Lists a user's sales order approvals filtered by status, fetches them page by page with POST
 * requests through the shared request queue, and opens a tabbed detail screen when an order is
 * tapped. onCreate reads the user identifiers, builds Gson and the adapter around the shared
 * orders list, and sets the default status "0". onCreateView wires three status buttons,
 * pull-to-refresh and endless scrolling, and all of them call loadOrders. loadOrders posts the
 * status and a paging window taken from the current list size, appends the returned page, and also
 * refreshes the per-status counts through loadDetailCounts. The loading flag and totalCount decide
 * whether another page may be requested, and markReload makes the next onCreateView start again
 * from an empty list.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.SaleOrderApprovalAdapter;
import base.BaseActivity;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.RequestSingleton;
import com.google.gson.reflect.TypeToken;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Sipariş Onayları listesini gösteren fragment.
 *
 * <p>Siparişleri durum filtresine (açık, onaylanan, tümü) göre listeler ve
 * seçilen sipariş için detay ekranına yönlendirir.
 */
public class SalesOrderListFragment extends Fragment implements ReloadListener {

    RecyclerView recyclerView;
    /**
     * True while an orders request is in flight; both the success and error listeners clear it,
     * and onLoadMore checks it so page requests never overlap.
     */
    private boolean loading = false;
    private SaleOrderApprovalAdapter orderAdapter;
    /**
     * The same list instance is handed to the adapter, so loadOrders changes it in place with
     * clear and addAll and then notifies the adapter; replacing it would leave the adapter showing
     * the old list.
     */
    private List<Order> orders;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Row count from the last successful non-empty page, and -1 before that, so the paging check
     * "totalCount != orders.size()" passes until a count is known; for example, with rowCount 25
     * and 25 orders loaded, paging stops.
     */
    private int totalCount = -1;
    SwipeRefreshLayout swipeRefresh;
    private RelativeLayout progressLayout,loadingLayout,contentLayout,acceptedButton,openButton,allButton;
    private TextView openCount,acceptedCount,allCount,openLabel,acceptedLabel,allLabel;
    private Gson gson;
    private Dialog advanceDialog;

    private String userId;
    private String userName;
    private String personName;
    private String companyCode;

    /**
     * Server-side filter: the open button sends "0", accepted sends "1" and all sends "";
     * onCreateView also uses it to highlight the matching button.
     */
    private String status;
    private boolean approveOnly = false;
    /**
     * Time of the last accepted item tap, from elapsedRealtime, used to ignore quick repeated
     * taps.
     */
    private long lastClickTime = 0;
    /**
     * Set by markReload and cleared after onCreateView has started a fresh load.
     */
    private boolean reloadRequested;
    /**
     * Kept so that a later first load can cancel a request still in flight.
     */
    private StringRequest ordersRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            approveOnly = getArguments().getBoolean("approve");
        }

        // The quotes make T and Z literal characters in the date pattern Gson uses to parse dates
        // in the server JSON.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        orders = new ArrayList<>();
        orderAdapter = new SaleOrderApprovalAdapter(orders, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Taps within 1000 ms of the last accepted tap are dropped; for example, taps at
                // 5000 ms and 5600 ms open one screen, and a tap at 6100 ms opens another.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Order order = (Order) item;

                Bundle bun = new Bundle();
                bun.putString("userId", userId);
                bun.putString("userName", userName);
                bun.putString("personName", personName);
                bun.putString("companyCode", companyCode);
                // The detail screen gets the order's id as docId and its document type as docType,
                // next to the user identifiers.
                bun.putString("docId", order.getId()); // order id'ye ihtiyacımız var.
                bun.putString("docType",order.getDocumentType());

                Fragment fragment = new OrderDetailTabFragment();
                fragment.setArguments(bun);


                // Registers this list as target, so the detail fragment can reach it through
                // getTargetFragment.
                fragment.setTargetFragment(SalesOrderListFragment.this, 0);
                // Replaces the content frame and adds the change to the back stack, so pressing
                // back returns here and onCreateView runs again on the same instance.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, null)
                        .addToBackStack(null)
                        .commit();

            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }

        });

        // Default filter is open orders, which matches the button highlighted on the first
        // onCreateView.
        status = "0";
        showAdvanceDialog();


    }

    /**
     * Posts the user id with type "SA" and writes the accepted, total and open counts into the
     * three count labels; those labels are assigned in onCreateView, so the response is expected
     * after the view exists.
     */
    private void loadDetailCounts() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/detailcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // When the server reports an error, the counts are left unchanged and no
                        // message is shown.
                        if (!generalResponse.isHasError()) {
                            // Yanıtı işle
                            String jsonData = generalResponse.getData();

                            DetailCounts counts = gson.fromJson(jsonData, DetailCounts.class);
                            acceptedCount.setText(counts.getAccepted());
                            allCount.setText(counts.getTotal());
                            openCount.setText(counts.getOpened());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skipped when the fragment is detached; of the HTTP statuses, only 400 and 500
                // show a message, and when there is no network response at all the service error
                // snackbar is shown.
                if (getActivity() != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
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
                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is built each time Volley asks for it, from the current userId.
                JsonObject param = new JsonObject();
                param.addProperty("userId", userId);
                param.addProperty("type", "SA");

                String requestBody = param.toString();

                try {
                    // Sent as UTF-8 bytes; if the encoding is unsupported the error is logged and
                    // no body is sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        // The shared tag lets every request of this screen group be cancelled together through the
        // request queue.
        strReq.setTag("MEP_WF");
        // Adding request to request queue
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);

    }

    /**
     * The paging window is worked out from how many orders are already held; for example, with 20
     * loaded it asks for first 20 and last 30, and right after a first load clears the list it
     * asks for 0 to 10.
     */
    private String buildRequestBody() {
        JsonObject param = new JsonObject();
        param.addProperty("userId", userId);
        param.addProperty("status", status);
        param.addProperty("first", orders.size());
        param.addProperty("last", orders.size() + 10);

        String requestBody = param.toString();

        return requestBody;
    }

    private void loadOrders(boolean firstLoad) {
        loading = true;

        // A first load cancels the previous request so a late page can't be appended to the reset
        // list, empties the list and shows the refresh spinner.
        if (firstLoad) {
            if (ordersRequest != null) {
                ordersRequest.cancel();
            }
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
        }
        endlessScrollListener.resetState();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/salesorderapprovals",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // Yanıtı işle
                            String jsonData = generalResponse.getData();
                            // A TypeToken is needed so Gson knows the generic element type when it
                            // parses the list.
                            Type type = new TypeToken<ArrayList<Order>>() {
                            }.getType();
                            ArrayList<Order> pageOrders = gson.fromJson(jsonData, type);
                            approveOnly = true;
                            // An empty page leaves the list and totalCount unchanged, but the
                            // content area is still shown.
                            if (pageOrders.size() > 0) {
                                orders.addAll(pageOrders);
                                orderAdapter.notifyDataSetChanged();
                                String id = "-1";
                                if (getArguments() != null) {
                                    id = getArguments().getString("id", "-1");
                                    if (id.equals("-1")) {
                                    } else {
                                    }
                                }

                                // Stored only for non-empty pages, so the last known count remains
                                // when the server returns nothing more.
                                totalCount = generalResponse.getRowCount();
                            }
                            // The content area replaces the progress view only on a successful
                            // response; after a server or network error the progress view stays as
                            // it was.
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // The flag and both spinners are reset after a server-reported error too,
                        // so scrolling can trigger another attempt.
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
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
                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }
                }
                // Reset on network errors as well, whether or not the fragment is still attached.
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Volley reads the body when it sends the request, so status and orders.size() are
                // taken at that moment, not when loadOrders was called.
                String requestBody = buildRequestBody();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        strReq.setTag("MEP_WF");
        // Adding request to request queue
        ordersRequest = strReq;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
        // Counts are refreshed with every orders load, including each extra page.
        loadDetailCounts();


    }

    /**
     * Builds a full-width dialog anchored to the bottom of the screen from the
     * bottom_sheet_advance layout, whose close button dismisses it; it needs an attached activity
     * and does nothing otherwise.
     */
    private void showAdvanceDialog() {
        if(getActivity() != null) {

            advanceDialog = new Dialog(getActivity());

            advanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps don't close it, so the close button is the only way
            // out.
            advanceDialog.setCancelable(false);
            advanceDialog.setContentView(R.layout.bottom_sheet_advance);

            Button btnClose = advanceDialog.findViewById(R.id.bt_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advanceDialog.dismiss();
                }
            });

            // The window can be null, and in that case the background and bottom layout are
            // skipped.
            Window window = advanceDialog.getWindow();

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }

        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_invoice_app, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalSalesOrderListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);


        acceptedButton = rootView.findViewById(R.id.btn_status_accepted);
        openButton = rootView.findViewById(R.id.btn_status_open);
        allButton = rootView.findViewById(R.id.btn_status_all);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button must hold its label as child 0 and its count as child 1, because
        // these casts rely on that order.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);

        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);


        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);
        // Each status button highlights itself with the selected background and a white label,
        // sets the other two back to the default background with a blue_800 label, sets its status
        // and reloads from an empty list.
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
                approveOnly = true;
                loadOrders(true);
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
                approveOnly = true;
                loadOrders(true);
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
                approveOnly = true;
                loadOrders(true);
            }
        });



        // Restores the highlight from status when the view is recreated, for example when coming
        // back from the detail screen: "0" is open, "1" is accepted and any other value, including
        // "", is all.
        if(status.equals("0")){
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }else if(status.equals("1")){
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }


        // Pulling down reloads from scratch with the current status.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });

        recyclerView = rootView.findViewById(R.id.recycleAppList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A new page is requested only when no request is in flight and the loaded count
                // differs from totalCount; the footer loading view shows while it is fetched.
                if (!loading && totalCount != orders.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadOrders(false);
                }

            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);


        // Loads fresh on first creation or after markReload; otherwise the orders kept by this
        // instance are shown directly without a request.
        if (orders.size() < 1 || reloadRequested) {
            loadOrders(true);
            reloadRequested = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // When approveOnly is set, another first load runs here, and it cancels the request
        // started just above.
        if (approveOnly) {
            loadOrders(true);
        }

        // The counts are requested on every view creation, in addition to the requests made by
        // loadOrders.
        loadDetailCounts();
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared so no option items from elsewhere show on this screen's toolbar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void markReload() {
        reloadRequested = true;
    }
}
