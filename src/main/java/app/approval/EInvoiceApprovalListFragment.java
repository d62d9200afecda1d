/*
 * Shows a paged, filterable list of e-invoice approvals and opens a detail screen for a tapped
 * invoice or for one named in the fragment's arguments. onCreate reads the caller's arguments and
 * builds the Gson instance and the invoices list that the adapter draws. onCreateView wires the
 * three status tabs, pull-to-refresh and the endless-scroll listener, and each of them calls
 * loadInvoices. loadInvoices posts the status filter with a window that starts at the current list
 * size, appends the page it gets back, stores the server row count and then refreshes the
 * per-status counters through loadDetailCounts. onCreate must run before onCreateView, because the
 * view code uses the adapter, the list and the filter that onCreate sets up.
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
import app.adapters.EInvoiceAdapter;
import base.BaseActivity;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.EInvoice;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * Implements ReloadListener so that code holding this fragment, such as the detail screen it sets
 * as target, can call markForReload to force a fetch the next time the view is created.
 */
public class EInvoiceApprovalListFragment extends Fragment implements  ReloadListener {


    /**
     * statusFilter is "0" for the open tab, "1" for the accepted tab and "" for the all tab, as
     * the tab handlers in onCreateView set it. buildListBody sends it unchanged.
     */
    private String userId, invoiceDescription, userName, companyCode,statusFilter,personName;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout allButton, openButton, acceptedButton, loadItemsLayout, progressLayout, contentLayout;
    private TextView allStatusText, openStatusText, acceptedStatusText;
    private TextView allCountText, openCountText, acceptedCountText;
    /**
     * Created in onCreateView, and loadInvoices calls reset on it, so loadInvoices must not run
     * before the view exists.
     */
    private EndlessScrollListener scrollListener;

    /**
     * The same list instance the adapter renders. It is changed in place and followed by
     * notifyDataSetChanged, never replaced, so the adapter keeps its reference.
     */
    private List<EInvoice> invoices;
    private EInvoiceAdapter adapter;
    private Gson gson;
    /**
     * Stays -1 until the first non-empty page arrives, then holds the server's row count.
     * onLoadMore stops paging once invoices.size() equals it. For example, with 25 rows and pages
     * of 10, 10 and 5 items, the size reaches 25 and scrolling loads nothing more.
     */
    private int totalCount = -1;
    private long lastClickTime = 0;
    /**
     * loading is true while a list request is in flight and keeps onLoadMore from starting an
     * overlapping page. approveMode turns true on any successful list response and on any tab tap,
     * which makes onCreateView reload even when items are already held. forceReload is set by
     * markForReload and cleared once onCreateView has acted on it.
     */
    private boolean loading = false,approveMode=false,forceReload=false;
    private Dialog advanceDialog;


    /**
     * Posts the user id with type "BA", decodes the GeneralResponse envelope, then decodes its
     * data a second time into DetailCounts to fill the three tab counters. An envelope with
     * hasError set changes nothing.
     */
    private void loadDetailCounts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/detailcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    DetailCounts detailCounts=gson.fromJson(generalResponse.getData(),DetailCounts.class);
                    acceptedCountText.setText(detailCounts.getAccepted());
                    allCountText.setText(detailCounts.getTotal());
                    openCountText.setText(detailCounts.getOpened());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has detached. getString would throw
                // then, so errors are shown only while an activity is attached.
                if (getActivity() != null) {
                    // A null networkResponse means no HTTP reply came back at all, for example a
                    // timeout or no connection, so only the generic service error is shown.
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    // Only 400 and 500 produce a message. Any other status code is dropped
                    // silently.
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
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("type", "BA");
                final String requestBody = jsonBody.toString();
                try {
                    // Encoded as UTF-8 so that non-ASCII characters in the id survive. If the
                    // charset is unsupported, null is returned and the request goes out with no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets every request from this screen be cancelled as one group through the
        // queue.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Builds the page window from the current list size. With 20 items loaded it sends first 20
     * and last 30. After a refresh has cleared the list it sends first 0 and last 10. It is called
     * from getBody, so the size is read when the request is sent.
     */
    private String buildListBody() {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("userId", userId);
        jsonBody.addProperty("status", statusFilter);
        jsonBody.addProperty("first", invoices.size());
        jsonBody.addProperty("last", invoices.size() + 10); // scrolladıkça yeni sayfa yüklemesi yapacak.
        return jsonBody.toString();
    }
    /**
     * Builds a dialog with no title that can't be cancelled. Only its close button dismisses it.
     * Nothing is built while the fragment has no activity.
     */
    private void setupAdvanceDialog() {
        if (getActivity() != null) {
            advanceDialog = new Dialog(getActivity());
            advanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            advanceDialog.setCancelable(false);
            advanceDialog.setContentView(R.layout.bottom_sheet_advance);
            Button closeButton = advanceDialog.findViewById(R.id.bt_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceDialog.dismiss();
                }
            });
            // getWindow can return null, so the layout is set only when a window exists. Full
            // width, content height and bottom gravity make it sit like a sheet along the bottom
            // edge.
            Window dialogWindow = advanceDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(R.drawable.dashboard_background);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
        }
    }
    /**
     * When loadWithClearingItems is true the list is emptied first and the refresh spinner is
     * shown, so the window restarts at 0. When it is false the next page is appended after the
     * items already held.
     */
    private void loadInvoices(final boolean loadWithClearingItems) {
        loading = true;
        if (loadWithClearingItems) {
            invoices.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }
        // Runs on every load, including scroll pages, so scrollListener must already exist.
        scrollListener.reset();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/einvoiceapprovals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<ArrayList<EInvoice>>() {
                    }.getType();
                    ArrayList<EInvoice> items = gson.fromJson(generalResponse.getData(), listType);
                    // Set on every successful response, even an empty one, so a later onCreateView
                    // also reloads.
                    approveMode=true;
                    // An empty page adds nothing and leaves totalCount as it was.
                    if (items.size() > 0) {
                        invoices.addAll(items);
                        adapter.notifyDataSetChanged();
                        // Opens the detail screen directly when the arguments carry an "id" other
                        // than "-1". Removing "id" makes the default "-1" come back on later
                        // loads, so this jump happens only once.
                        if(getArguments()!=null){
                            if(!getArguments().getString("id","-1").equals("-1")){
                                String id=getArguments().getString("id","");
                                String refId=getArguments().getString("refId","");
                                getArguments().remove("id");
                                Bundle args = new Bundle();
                                args.putString("userId", userId);
                                args.putString("userName", userName);
                                args.putString("personName", personName);
                                args.putString("appId", id);
                                args.putString("refId",  refId);
                                // Looks for the loaded invoice whose refNum and id both match, to
                                // take its sender description. If several match, the last one
                                // wins. If none is among the loaded items, no "desc" is passed.
                                for (EInvoice i : invoices) {
                                    if(i.getRefNum().equals(refId) && i.getId().equals(id)){
                                        invoiceDescription = i.getSenderDesc();
                                        args.putString("desc", invoiceDescription);
                                    }
                                }
                                Fragment detailFragment = new ApprovalDetailFragment();
                                detailFragment.setArguments(args);
                                detailFragment.setTargetFragment(EInvoiceApprovalListFragment.this, 0);
                                // The activity may be gone by the time the reply arrives. Without
                                // it no fragment transaction can be made, so the jump is skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Adding the transaction to the back stack lets Back return to
                                // this list, which keeps its items because the list outlives the
                                // view.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "einvoicedetail").addToBackStack("einvoicedetail").commit();
                            }
                        }
                        totalCount = generalResponse.getRowCount();
                    }
                }
                // Runs after every parsed reply, whether or not the envelope reported an error, so
                // the progress view is always replaced by the content and the loading state is
                // cleared.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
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
                // Clears loading so that a later scroll or refresh can retry. progressLayout is
                // left as it was on this path.
                loading = false;
                refreshLayout.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = buildListBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        // The counters are refreshed after every list request, including scroll pages.
        loadDetailCounts(); // this method fill the text views up to the events (all,open,accepted)
    }

    @Override
    public void markForReload(){
        forceReload=true;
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
            approveMode = getArguments().getBoolean("approve");
        }
        // Gson parses date fields in ISO-like text with milliseconds and a literal trailing Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        invoices = new ArrayList<>();
        adapter = new EInvoiceAdapter(invoices, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                // ignore taps within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                EInvoice invoice = (EInvoice) item;
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("userName", userName);
                args.putString("personName", personName);
                args.putString("appId", invoice.getId());
                args.putString("refId",  invoice.getRefNum());
                if(invoice.getSenderDesc()!=null || invoice.getSenderDesc()!="" || !invoice.getSenderDesc().equals("")){
                    args.putString("desc", invoice.getSenderDesc());
                }
                // The detail screen gets the user fields plus the invoice id and reference number,
                // and is given this fragment as its target.
                Fragment detailFragment = new ApprovalDetailFragment();
                detailFragment.setArguments(args);
                detailFragment.setTargetFragment(EInvoiceApprovalListFragment.this, 0);
                // Replaces the content frame and pushes a back-stack entry, so Back returns to
                // this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "vehicletaskdetail").addToBackStack("vehicletaskdetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {

            }
        });
        // Starts on the open filter, and onCreateView highlights the open tab to match.
        statusFilter = "0";
        setupAdvanceDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before the superclass call, so this screen shows
        // no options of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_app, container, false);
        Toolbar mtoolbar = view.findViewById(R.id.toolbar);
        mtoolbar.setTitle(getString(R.string.approvalEInvoiceListTitle));
        mtoolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(mtoolbar);
        }
        acceptedButton = view.findViewById(R.id.btn_status_accepted);
        openButton = view.findViewById(R.id.btn_status_open);
        allButton = view.findViewById(R.id.btn_status_all);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loadItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // Relies on each tab's child order: index 0 is the status label and index 1 is the count.
        // Reordering the layout breaks these casts.
        allStatusText = (TextView) allButton.getChildAt(0);
        openStatusText = (TextView) openButton.getChildAt(0);
        acceptedStatusText = (TextView) acceptedButton.getChildAt(0);

        allCountText = (TextView) allButton.getChildAt(1);
        openCountText = (TextView) openButton.getChildAt(1);
        acceptedCountText = (TextView) acceptedButton.getChildAt(1);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);

        // Each tab handler highlights its own tab, sets the matching statusFilter and reloads from
        // an empty list, so old pages of another filter never mix with new ones.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

                acceptedStatusText.setTextColor(Color.WHITE);
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                statusFilter = "1";
                approveMode=true;
                loadInvoices(true);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);

                allStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                statusFilter = "";
                approveMode=true;
                loadInvoices(true);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);

                openStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                statusFilter = "0";
                approveMode=true;
                loadInvoices(true);
            }
        });

        // Restores the tab highlight from statusFilter, which survives the view being destroyed
        // and rebuilt while the fragment stays on the back stack.
        if (statusFilter.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);

            openStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (statusFilter.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

            acceptedStatusText.setTextColor(Color.WHITE);
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);

            allStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh clears the list and fetches again from the first window.
                loadInvoices(true);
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
                // Loads the next page only when no request is in flight and the held count differs
                // from the server total. Before the first non-empty page, totalCount is -1, so
                // this check passes.
                if (!loading && totalCount != invoices.size()) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadInvoices(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // An empty list or a pending markForReload triggers a clearing fetch. Otherwise the held
        // items are shown at once without the progress view.
        boolean reloadNeeded = invoices.size() < 1 || forceReload;
        if (reloadNeeded) {
            loadInvoices(true);
            forceReload=false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // When items were already shown but an earlier successful load set approveMode, the list
        // is still refetched. If reloadNeeded was true, this branch is skipped, so only one fetch
        // starts.
        if(approveMode && !reloadNeeded){
            loadInvoices(true);
        }
        // Runs on every view creation, so the counters refresh even when no list fetch starts.
        loadDetailCounts();
        return view;
    }
}
