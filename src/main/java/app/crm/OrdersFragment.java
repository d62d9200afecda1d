/*
 * Shows a paged list of workflow orders for the signed-in user. The orders are fetched by POST
 * through the shared Volley queue and filtered by owner type (own or team), one of four status
 * codes, an optional customer or product taken from the fragment arguments, and a search text.
 * onCreate parses the arguments and builds the adapter over the shared orders list. onCreateView
 * wires the tabs, status toggles, swipe refresh and endless scroll, and each of these changes a
 * filter field and then calls loadOrders. loadOrders either resets to offset zero or appends the
 * next page, while loadOrderCounts fills the four status badges separately.
 */
package app.crm;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.CrmOrderAdapter;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import base.BaseActivity;


import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class OrdersFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * Deserialized from the 'user' argument in onCreate; its company code and user id go into the
     * body of every orders and count request.
     */
    private User user;
    /**
     * Single list shared with the adapter: responses append to it and resets clear it in place, so
     * the adapter is notified after each change. Its size is also the paging offset sent to the
     * server.
     */
    private List<Order> orders;
    private CrmOrderAdapter ordersAdapter;
    private RelativeLayout progressLayout;
    private LinearLayout emptyBoxLayout,tabsLayout,contentLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * loading is true from the start of loadOrders until either callback runs, which keeps the
     * endless scroll from firing a second page request meanwhile. needsReload forces a fresh
     * first-page load the next time the view is created.
     */
    private boolean loading = false,needsReload=false;
    /**
     * Last orders request sent, kept so that a reset can cancel it before starting over.
     */
    private StringRequest ordersRequest;
    private RelativeLayout loadMoreLayout;
    private TextView notStartText,resumeText,lateText,endTodayText;
    /**
     * The four status views are indicator overlays, at most one visible, marking the active status
     * filter. selectedTypeButton remembers the last tapped tab so its highlight can be restored
     * after the view is rebuilt.
     */
    private View notStartView,resumeView,endTodayView,lateView,selectedTypeButton;
    private EndlessScrollListener scrollListener;
    private SearchView.OnQueryTextListener searchListener;
    /**
     * Sent as 'type' in both requests; the two tabs switch it between OWN and TEAM.
     */
    private String orderType="OWN";
    /**
     * Status code sent with orders requests: empty means no status filter, otherwise one of A1 to
     * A4 as set by the status toggles.
     */
    private String status="";
    private String customerId="";
    private String customerName="";
    private String productCode="";
    private String filterText="";
    /**
     * Row count reported by the last successful orders response. Starting at -1 means no list size
     * can equal it, so the first scroll-triggered load is never blocked.
     */
    private int totalCount=-1;
    /**
     * Built in onCreate with a UTC millisecond date pattern and used to parse every response body
     * and the order list inside it.
     */
    private Gson gson;

    public OrdersFragment() {
        // Created once in the constructor, so the same listener is reused each time the options
        // menu is rebuilt.
        searchListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only stores the query; it reaches the server with the next orders
                // request, whichever control triggers that. Returning false keeps the SearchView's
                // default submit handling.
                filterText=query;
                return false;
            }
        };
    }

    @Override
    public void markForReload() {
        // Only raises the flag; the reload itself happens in the next onCreateView.
        needsReload=true;
    }

    /**
     * Hides all four status indicators, shows the one passed in, then reloads from the first page.
     * A null view leaves all indicators hidden, matching an empty status. The caller must set the
     * status field before calling.
     */
    private void filterByStatus(View view){
        refreshLayout.setRefreshing(true);
        endTodayView.setVisibility(View.GONE);
        lateView.setVisibility(View.GONE);
        resumeView.setVisibility(View.GONE);
        notStartView.setVisibility(View.GONE);

        if(view!=null){
            view.setVisibility(View.VISIBLE);
        }
        loadOrders(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);
        // Without arguments, the customer, product and name filters keep their empty-string
        // defaults, and those empty values are what the request bodies send.
        if(getArguments()!=null){
            user=new Gson().fromJson(getArguments().getString("user"),User.class);
            customerId=getArguments().getString("fnmId", "");
            customerName=getArguments().getString("customerName", "");
            productCode=getArguments().getString("productId","");
        }

        // Created once per fragment instance, not per view, so the loaded orders survive when the
        // view is destroyed and rebuilt, for example on returning from the detail screen.
        orders=new ArrayList<>();
        ordersAdapter=new CrmOrderAdapter(orders, new ItemClickListener() {
            @Override
            public void onItemClick(View v,Object data, int position) {
                // A detail screen opens only if the user holds this authorization code; otherwise
                // the user sees just an error snackbar.
                if(user.hasAuth("MWPL-B105010")){
                        Order order=(Order)data;
                        Bundle bundle=new Bundle();
                        bundle.putString("user", new Gson().toJson(user));
                        bundle.putString("orderId",order.getId());
                        bundle.putString("customerName",order.getCustomer().getName());
                        bundle.putString("customerId",order.getCustomer().getId());
                        bundle.putString("customerCode",order.getCustomer().getCode());
                        // isStation is passed through from this fragment's own arguments,
                        // defaulting to false.
                        bundle.putBoolean("isStation",getArguments().getBoolean("isStation", false));

                        OrderDetailFragment detail=new OrderDetailFragment();
                        detail.setArguments(bundle);
                        // Registering this fragment as target lets the detail screen reach back to
                        // it.
                        detail.setTargetFragment(OrdersFragment.this, 0);
                        // Replacing the content frame and adding to the back stack destroys only
                        // this fragment's view; the instance and its orders list are kept for the
                        // user's return.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,detail,"orderdetail").addToBackStack("orderdetail").commit();
                }else{
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.notAuthMessage));
                }
            }

            @Override
            public void onItemLongClick(View v,Object data, int position) {

            }
        });



    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the menu
        menu.clear();

        // Inflate the menu resource and add it to the menu
        inflater.inflate(R.menu.menu_contact_list, menu);

        // Retrieve the SearchView from the menu item
        MenuItem searchItem = menu.findItem(R.id.searchBar);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Set a hint for the SearchView
        searchView.setQueryHint("Siparişlerde Ara...");

        // Set the query text listener
        searchView.setOnQueryTextListener(searchListener);

        // Closing the search clears the filter text and reloads from the first page, so the
        // unfiltered list returns.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filterText="";
                loadOrders(true);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_crm_orders, container, false);
        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Title priority: a customer name wins, then a product code, otherwise the own-orders
        // title. Example: an empty customerName with productCode "P1" gives "Siparişler (P1)".
        if(!customerName.equals("")){
            toolbar.setTitle("Siparişler (" + customerName + ")");
        }else{
            if(productCode.equals("")) {
                toolbar.setTitle("Siparişlerim");
            }else{
                toolbar.setTitle("Siparişler (" + productCode + ")");
            }
        }
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout=view.findViewById(R.id.progress);

        Button tabOtherTask=view.findViewById(R.id.tabOtherTask);
        Button tabMyTask=view.findViewById(R.id.tabMyTask);

        tabsLayout =view.findViewById(R.id.lytTabs);

        RecyclerView listView=view.findViewById(R.id.recycleOfferList);
        FloatingActionButton fab = view.findViewById(R.id.fab_add);
        emptyBoxLayout =view.findViewById(R.id.llEmptyBox);
        contentLayout =view.findViewById(R.id.content);
        loadMoreLayout=view.findViewById(R.id.loadItemsLayout_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setAdapter(ordersAdapter);
        // Starts hidden; the scroll listener below shows it only while the list scrolls down.
        fab.hide();

        scrollListener=new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page,int totalItemsCount, RecyclerView view) {
                // load the next page only while nothing is loading and not everything is shown yet
                if(!loading){
                        // Paging stops once the list holds as many orders as the server's row
                        // count. Example: with rowCount 23 and 23 orders loaded, no request is
                        // made; with 20 loaded, another page is requested.
                        if(totalCount!=orders.size()){
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            loadOrders(false);
                        }
                }
            }
        };
        listView.addOnScrollListener(scrollListener);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (positive dy) shows the back-to-top button; scrolling up or a
                // zero delta hides it.
                if (dy > 0) {
                    fab.show();
                } else {
                    fab.hide();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        // The progress layout covers the content until the first successful orders response swaps
        // them.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        notStartView=view.findViewById(R.id.viewNotStart);
        FloatingActionButton notStartButton=view.findViewById(R.id.notStartButton);
        LinearLayout notStartLayout=view.findViewById(R.id.notStartLayout);
        notStartText=view.findViewById(R.id.notStartText);

        resumeView=view.findViewById(R.id.viewResume);
        FloatingActionButton resumeButton=view.findViewById(R.id.resumeButton);
        LinearLayout resumeLayout=view.findViewById(R.id.resumeLayout);
        resumeText=view.findViewById(R.id.resumeText);

        lateView=view.findViewById(R.id.viewLate);
        FloatingActionButton lateButton=view.findViewById(R.id.lateButton);
        LinearLayout lateLayout=view.findViewById(R.id.lateLayout);
        lateText=view.findViewById(R.id.lateText);

        endTodayView=view.findViewById(R.id.viewEndToday);
        FloatingActionButton endTodayButton=view.findViewById(R.id.endTodayButton);
        LinearLayout endTodayLayout=view.findViewById(R.id.endTodayLayout);
        endTodayText=view.findViewById(R.id.endTodayText);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A pull refresh reloads both the badge counts and the list from its first page,
                // keeping every current filter.
                loadOrderCounts();
                loadOrders(true);
            }
        });

        // Each status control works as a toggle. Tapping the status that is already active clears
        // the filter, and tapping another sets its code: not-started A1, resume A2, end-today A3,
        // late A4. Each round button and its surrounding layout run the same logic.
        notStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(notStartView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A1";
                    selectedButton=notStartView;
                }
                filterByStatus(selectedButton);
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(resumeView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A2";
                    selectedButton=resumeView;
                }
                filterByStatus(selectedButton);
            }
        });
        lateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(lateView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A4";
                    selectedButton=lateView;
                }
                filterByStatus(selectedButton);
            }
        });
        endTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(endTodayView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A3";
                    selectedButton=endTodayView;
                }
                filterByStatus(selectedButton);
            }
        });

        // Same toggle as the not-started button, so a tap anywhere in the layout acts like a tap
        // on the button.
        notStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(notStartView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A1";
                    selectedButton=notStartView;
                }
                filterByStatus(selectedButton);
            }
        });
        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(resumeView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A2";
                    selectedButton=resumeView;
                }
                filterByStatus(selectedButton);
            }
        });
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(lateView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A4";
                    selectedButton=lateView;
                }
                filterByStatus(selectedButton);
            }
        });
        endTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton=null;
                if(endTodayView.getVisibility()==View.VISIBLE){
                    refreshLayout.setRefreshing(true);
                    status="";
                    selectedButton=null;
                }else{
                    status="A3";
                    selectedButton=endTodayView;
                }
                filterByStatus(selectedButton);
            }
        });
        // Switching between team and own orders changes both the list and the badge counts, so
        // both are reloaded; the status and search filters are kept.
        tabOtherTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType="TEAM";
                refreshLayout.setRefreshing(true);
                highlightTypeButton(v);
                loadOrderCounts();
                loadOrders(true);
            }
        });
        tabMyTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType="OWN";
                refreshLayout.setRefreshing(true);
                highlightTypeButton(v);
                loadOrderCounts();
                loadOrders(true);
            }
        });

        // The spinner shows right away and stays on until a load callback clears it, or until the
        // branch below reuses the retained list.
        refreshLayout.setRefreshing(true);

        // Re-applies the indicator for a status kept from before the view was rebuilt, since the
        // new views all start in their layout state.
        updateStatusViews();
        loadOrderCounts();

        // The saved button belongs to the previous view; highlightTypeButton matches it to the new
        // tabs by text.
        if(selectedTypeButton!=null){
            highlightTypeButton(selectedTypeButton);
        }
        // A new fragment has an empty list and loads page one. A fragment back from the back stack
        // keeps its orders and just reveals them, unless markForReload asked for a fresh load.
        if(needsReload || orders.isEmpty()){
            loadOrders(true);
            needsReload=false;
        }else{
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }

        return view;
    }

    /**
     * With reset, cancels the request in flight, empties the list and starts again from offset
     * zero. Without reset, appends the next page after the orders already shown. Both callbacks
     * clear loading, the spinner and the load-more row.
     */
    private void loadOrders(boolean reset){
        loading=true;

        if(reset){
            // Cancelling keeps an older page from being delivered and appended to the list that is
            // about to be cleared.
            if(ordersRequest!=null){
                ordersRequest.cancel();
            }
            orders.clear();
            ordersAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }
        scrollListener.reset();
        // The request is also stored in ordersRequest so that a later reset can cancel it.
        StringRequest request=ordersRequest=new StringRequest(Request.Method.POST, "https://api.example/workflow/eprofil/orders",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final GeneralResponse generalResponse= gson.fromJson(response,GeneralResponse.class);
                if(!generalResponse.isHasError()){
                    Type orderList = new TypeToken<List<Order>>(){}.getType();
                    // The data field is itself a JSON array string, so it is parsed a second time
                    // into orders with the date-aware gson.
                    List<Order> orderData=gson.fromJson(generalResponse.getData(),orderList);
                    orders.addAll(orderData);
                    ordersAdapter.notifyDataSetChanged();
                    // rowCount is the server's total for the current filters; the endless scroll
                    // compares it with the list size before asking for more.
                    totalCount=generalResponse.getRowCount();

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    // The empty box appears only when the list is still empty after appending,
                    // meaning the current filters match nothing.
                    if(orders.isEmpty()){
                        emptyBoxLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyBoxLayout.setVisibility(View.GONE);
                    }
                }else{
                    AppUtils.showErrorSnackbar(getActivity(),generalResponse.getMessage());
                }
                refreshLayout.setRefreshing(false);
                loading=false;
                loadMoreLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The snackbar needs an attached activity, but the state reset below runs either
                // way. Only a missing response, 400 and 500 produce a message; other status codes
                // show nothing.
                if(getActivity()!=null){
                    NetworkResponse networkResponse = error.networkResponse;
                    if(networkResponse==null){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }else if(networkResponse.statusCode==400){
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    }else if(networkResponse.statusCode==500){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }

                refreshLayout.setRefreshing(false);
                loading=false;
                loadMoreLayout.setVisibility(View.GONE);
            }
        }){

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("companyCode",user.getCompanyCode());
                jsonBody.addProperty("type", orderType);
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("customerId", customerId);
                jsonBody.addProperty("status", status);
                jsonBody.addProperty("productCode", productCode);
                jsonBody.addProperty("filter", filterText);
                // first is the number of orders already loaded and last is five more. After a
                // reset the list is empty, giving 0 and 5; with 10 orders shown, the next page
                // asks for 10 to 15.
                jsonBody.addProperty("first", orders.size());
                jsonBody.addProperty("last", orders.size()+5);

                final String requestBody= jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // Shared tag that marks this as one of the workflow requests in the app-wide queue.
        request.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView tv = view.findViewById(R.id.currency_name);
        tv.setTextSize(tv.getText().toString().length()>10 ? 13 : 15);
        tv.setPadding(0,0,0,0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows the single indicator that matches status. An empty status leaves all four hidden, and
     * any unrecognised code falls back to the not-started indicator.
     */
    private void updateStatusViews(){
        notStartView.setVisibility(View.GONE);
        resumeView.setVisibility(View.GONE);
        lateView.setVisibility(View.GONE);
        endTodayView.setVisibility(View.GONE);
        switch(status){
            case "":
                break;
            case "A1":
                notStartView.setVisibility(View.VISIBLE);
                break;
            case "A2":
                resumeView.setVisibility(View.VISIBLE);
                break;
            case "A3":
                endTodayView.setVisibility(View.VISIBLE);
                break;
            case "A4":
                lateView.setVisibility(View.VISIBLE);
                break;
            default:
                notStartView.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Requests the four badge counts for the current type, customer and product. Status and search
     * text are not sent, so the badges stay the same when those filters change.
     */
    private void loadOrderCounts(){
        final StringRequest request=new StringRequest(Request.Method.POST, "https://api.example/workflow/eprofil/ordercount",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final GeneralResponse generalResponse= gson.fromJson(response,GeneralResponse.class);
                if(!generalResponse.isHasError()){
                    // counts arrive as one dash-separated string: notStart-resume-late-endToday
                    String countData=generalResponse.getData();
                    // Counts above 100 appear as "99+". Quote characters are stripped from the
                    // first and last segments only. Example: a quoted "12-3-0-150" splits into 12,
                    // 3, 0 and 150, which show as 12, 3, 0 and 99+.
                    if(Integer.parseInt(countData.split("-")[0].replaceAll("\"",""))>100){
                        notStartText.setText("99+");
                    }else{
                        notStartText.setText(countData.split("-")[0].replaceAll("\"",""));
                    }

                    // The middle segments are parsed without stripping quotes, so they must arrive
                    // as bare digits for parseInt to succeed.
                    if(Integer.parseInt(countData.split("-")[1])>100){
                        resumeText.setText("99+");
                    }else{
                        resumeText.setText(countData.split("-")[1]);
                    }

                    if(Integer.parseInt(countData.split("-")[2])>100){
                        lateText.setText("99+");
                    }else{
                        lateText.setText(countData.split("-")[2]);
                    }

                    if(Integer.parseInt(countData.split("-")[3].replaceAll("\"",""))>100){
                        endTodayText.setText("99+");
                    }else{
                        endTodayText.setText(countData.split("-")[3].replaceAll("\"",""));
                    }

                }else{
                    AppUtils.showErrorSnackbar(getActivity(),generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the orders request, a failure here only reports; there is no spinner or
                // loading flag to reset.
                if(getActivity()!=null){
                    NetworkResponse networkResponse = error.networkResponse;
                    if(networkResponse==null){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }else if(networkResponse.statusCode==400){
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    }else if(networkResponse.statusCode==500){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }
            }
        }){

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("companyCode",user.getCompanyCode());
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("type", orderType);
                jsonBody.addProperty("customerId", customerId);
                jsonBody.addProperty("productCode", productCode);

                final String requestBody= jsonBody.toString();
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
     * Tints the tab whose text matches v with the dark primary colour and every other tab with the
     * primary colour. Matching by text rather than by identity lets a button saved from an earlier
     * view still select the matching tab in a rebuilt layout. Every child of tabsLayout must be a
     * Button.
     */
    private void highlightTypeButton(View v){

        selectedTypeButton=v;
        for(int i=0;i<tabsLayout.getChildCount();i++){
            Button button=(Button)tabsLayout.getChildAt(i);
            if(button.getText().toString().equals(((Button)v).getText().toString())){
                // Background tint lists need API 21; older versions put a colour filter on the
                // background drawable instead.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    button.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                }else{
                    button.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            }else{
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    button.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                }else{
                    button.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

    }

}
