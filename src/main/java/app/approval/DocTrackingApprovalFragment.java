/*
 * Shows a paged list of document-tracking approval items for one user and company, with three
 * status tabs, swipe-to-refresh and a bottom dialog. onCreate reads the user, company and starting
 * status from the arguments. onCreateView connects the tabs, the refresh gesture and endless
 * scrolling to loadTrackings. loadTrackings posts a JSON body from buildListRequestBody and
 * appends each returned page to the trackings list that the adapter shows. Each list load also
 * calls loadDetailCounts to fill the three count labels. The loading flag, totalCount and the size
 * of trackings together decide whether another page is fetched, and tapping a row opens a
 * DocTrackDetailFragment that has this fragment as its target.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

import valvotec.mepsanwflow.R;
import valvotec.model.DetailCounts;
import valvotec.model.DocTracking;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

import base.BaseActivity;
import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.DocTrackingAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Implements ReloadListener so another screen can ask for a fresh load the next time this view is
 * built, instead of reusing the list kept in this instance.
 */
public class DocTrackingApprovalFragment extends Fragment implements ReloadListener {

    //statu : 0 Açık 1 Tümü 2 Sonuçlananlar in anlamına gelir
    //first + 10 = last değeri gönderilir


    private DocTrackingAdapter trackingAdapter;

    /**
     * Shared with trackingAdapter; it is cleared on a reset load and appended to page by page, and
     * its size is the paging offset sent to the server.
     */
    private List<DocTracking> trackings;

    /**
     * Configured with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' so date fields in both response
     * types parse.
     */
    private Gson gson;

    /**
     * These labels are the second child (index 1) of each status button and are filled by
     * loadDetailCounts.
     */
    private TextView acceptedCount;
    private TextView assignedCount;
    private TextView allCount;

    private RelativeLayout acceptedButton;
    private RelativeLayout openButton;
    private RelativeLayout allButton;

    /**
     * -1 means no row count has arrived yet, so onLoadMore keeps asking for pages; after a
     * non-empty page it holds the server's row count, and paging stops once trackings.size()
     * equals it.
     */
    private int totalCount = -1;
    private EndlessScrollListener paginationListener;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout itemsLoadingLayout;
    /**
     * elapsedRealtime of the last accepted row tap, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    //Şirket Seçim Vb. Verileri Aktarmak için
    private String userId, userName, personName, companyCode;

    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    /**
     * True while a list request is in flight; every response and error path resets it, and
     * onLoadMore and onCreateView skip new loads while it is set.
     */
    private boolean loading = false;

    //ilk giriş status boş gelecek defult
    private String status;
    private TextView acceptedTitle, assignedTitle, allTitleView;
    private TextView allTitle;
    /**
     * Built in setupAdvanceDialog and only exists if the fragment had an activity during onCreate.
     */
    private Dialog advanceDialog;

    /**
     * Set from the approve argument; every tab tap and every successful response set it back to
     * true, and onCreateView uses it to decide on an extra reset load.
     */
    private boolean approveOnly = true;

    /**
     * Only sets a flag; onCreateView performs the reload and then clears the flag, so a call while
     * the view is showing has no effect until the view is rebuilt.
     */
    @Override
    public void requestRefresh(){
        refreshRequested = true;
    }
    private boolean refreshRequested = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        //ilk fragment oluşurken data alınır
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
            // Bundle.getBoolean returns false for a missing key, so arguments without approve turn
            // approveOnly off.
            approveOnly = getArguments().getBoolean("approve");
            status = getArguments().getString("status");
        }

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        trackings = new ArrayList<>();
        trackingAdapter = new DocTrackingAdapter(trackings, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                DocTracking dc = (DocTracking) obj;

                //Geçerli açılmış olan Fragmenti saklamak için(Back tuşu için)
                Bundle args = new Bundle();
                // The detail screen gets the same user and company values, plus the tapped item's
                // id as docId.
                args.putString("userId", userId);
                args.putString("userName", userName);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                args.putString("docId", dc.getId());

                Fragment fragment = new DocTrackDetailFragment();
                fragment.setArguments(args);
                // Registered as target so the detail screen can reach this fragment.
                fragment.setTargetFragment(DocTrackingApprovalFragment.this, 0);
                // Replaces the content frame and adds the transaction to the back stack, so back
                // returns here; getActivity() must be non-null when the tap arrives.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, null).addToBackStack(null).commit();

            }

            @Override
            public void onItemLongClick(View v, Object obj, int pos) {

            }
        });

        //defult
        //Status update veya Table refresh durumlarında status değeri olacaktır.
        if (status == null) {
            // Defaulting to open (0) ensures the status.equals checks in onCreateView never see
            // null.
            this.status = "0";
        }

        setupAdvanceDialog();

    }

    /**
     * Builds a dialog that back presses and outside touches cannot dismiss, so only the close
     * button closes it; it is sized full width at the bottom of the screen and is skipped when the
     * fragment has no activity.
     */
    private void setupAdvanceDialog() {
        if (getActivity() != null) {
            advanceDialog = new Dialog(getActivity());
            advanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            advanceDialog.setCancelable(false);
            advanceDialog.setContentView(R.layout.bottom_sheet_advance);
            Button btnClose = advanceDialog.findViewById(R.id.bt_close);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceDialog.dismiss();
                }
            });

            //Ekranın altında tam genişlikte açılması için
            Window window = advanceDialog.getWindow();

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dashboard_background);

                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items added by the host activity or other fragments while this
        // screen is shown.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_invoice_app, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalDocTrackListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // The host must be a BaseActivity, or this cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        acceptedButton = root.findViewById(R.id.btn_status_accepted);
        openButton = root.findViewById(R.id.btn_status_open);
        allButton = root.findViewById(R.id.btn_status_all);

        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        itemsLoadingLayout = root.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button must hold its title at child 0 and its count at child 1; reordering
        // the layout would break these casts.
        allTitle = (TextView) allButton.getChildAt(0);
        assignedTitle = (TextView) openButton.getChildAt(0);
        acceptedTitle = (TextView) acceptedButton.getChildAt(0);
        allTitleView = (TextView) allButton.getChildAt(0);

        allTitle.setText("Teslim Edilen");
        allTitle.setTextSize(11f);

        assignedTitle.setText("Bana Atanan");
        assignedTitle.setTextSize(11f);

        acceptedTitle.setText("Sonuçlandırılan");
        acceptedTitle.setTextSize(11f);

        allCount = (TextView) allButton.getChildAt(1);
        assignedCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);

        //Progress ve Content Layout
        progressLayout = (RelativeLayout) root.findViewById(R.id.progress);
        contentLayout = root.findViewById(R.id.content);

        //Veriler mi yüklenecek başka bir taba geçiliyor mu ?
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedTitle.setTextColor(Color.WHITE);
                assignedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "2";
                approveOnly = true;

                loadTrackings(true);
            }
        });

        // Same pattern as the handler above, sending status 1.
        allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                allTitle.setTextColor(Color.WHITE);
                acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                assignedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "1";
                approveOnly = true;

                loadTrackings(true);
            }
        });

        // Same pattern as the handler above, sending status 0.
        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                assignedTitle.setTextColor(Color.WHITE);
                acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "0";
                approveOnly = true;

                loadTrackings(true);
            }
        });

        // Restores the highlighted tab from status, which may come from the arguments; a value
        // other than 0, 1 or 2 leaves the layout's default styling.
        if (status.equals("0")) {
            this.status = "0";
            //Background ve Title Rengi beyaz yapılır.
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            assignedTitle.setTextColor(Color.WHITE);
            acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            //Teslim etme butonuna tıklanacağı zaman
        } else if (status.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);

            allTitle.setTextColor(Color.WHITE);
            acceptedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            assignedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("2")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

            acceptedTitle.setTextColor(Color.WHITE);
            assignedTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        //Yenileme (Refresh) Dinleyicisi
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always starts a reset load, which sets the spinner again and clears it
                // when the response or error arrives.
                loadTrackings(true);
            }
        });

        // Linear manager kullanarak alt alta gelmesi sağlanılmış olur.
        RecyclerView recycleWarehouseTransactionsList = root.findViewById(R.id.recycleAppList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycleWarehouseTransactionsList.setLayoutManager(layoutManager);
        recycleWarehouseTransactionsList.setAdapter(trackingAdapter);
        recycleWarehouseTransactionsList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Pagination İşlemleri
        paginationListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    if (totalCount != trackings.size()) {
                        itemsLoadingLayout.setVisibility(View.VISIBLE);
                        loadTrackings(false);
                    }
                }
            }

        };
        recycleWarehouseTransactionsList.addOnScrollListener(paginationListener);

        // A retained non-empty list is shown directly unless requestRefresh was called; otherwise
        // the list reloads from the start and the flag is consumed.
        if (trackings.size() >= 1 && !refreshRequested) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadTrackings(true);
            refreshRequested = false;
        }

        loadDetailCounts();

        // When the retained list was shown, loading is false and approveOnly is normally true, so
        // a reset load still runs here; when the else branch already started a load, loading is
        // true and this is skipped.
        if (approveOnly && !loading) {
            loadTrackings(true);
        }

        return root;
    }

    /**
     * Posts the user id with type DT and, if the response's error flag is not set, parses its data
     * as DetailCounts into the three count labels.
     */
    private void loadDetailCounts() {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/detailcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gen = gson.fromJson(response, GeneralResponse.class);

                if (!gen.isHasError()) {

                    DetailCounts detailCounts = gson.fromJson(gen.getData(), DetailCounts.class);

                    acceptedCount.setText(detailCounts.getAccepted());
                    allCount.setText(detailCounts.getTotal());
                    assignedCount.setText(detailCounts.getOpened());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The activity check stops getString and the snackbar from running after the
                // fragment is detached; status codes other than 500 and 400 produce no message.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode){
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = null;
                JsonObject object = new JsonObject();
                object.addProperty("userId", userId);
                object.addProperty("type", "DT");


                requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Tags the request so the singleton queue can address all of this fragment's requests
        // together.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches one page for the current status and appends it; with reset it first empties the list
     * and shows the refresh spinner, so the request asks for rows from offset 0.
     */
    private void loadTrackings(final boolean reset) {
        loading = true;
        if (reset) {
            trackings.clear();
            trackingAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }

        // Runs for both reset and paged loads, before the request is queued.
        paginationListener.reset();

        // getBody runs only when the queue sends the request, so buildListRequestBody reads
        // trackings.size() after the clear above.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/doctrackingapprovals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gen = gson.fromJson(response, GeneralResponse.class);

                if (!gen.isHasError()) {
                    Type type = new TypeToken<ArrayList<DocTracking>>() {
                    }.getType();
                    List<DocTracking> invoiceList = gson.fromJson(gen.getData(), type);

                    approveOnly = true;
                    // An empty page leaves totalCount unchanged and opens no detail screen, though
                    // the loading state below is still ended.
                    if (invoiceList.size() > 0) {
                        trackings.addAll(invoiceList);
                        trackingAdapter.notifyDataSetChanged();

                        //Eğer seçilmiş ise belge Detail tab inin açılması
                        if (getArguments() != null) {
                            // A pending id argument (a missing one reads as -1) opens its detail
                            // screen once; removing it from the arguments stops later pages or
                            // reloads from opening it again.
                            if (!getArguments().getString("id", "-1").equals("-1")) {
                                String docId = getArguments().getString("id", "");
                                getArguments().remove("id");

                                Bundle args = new Bundle();
                                args.putString("userId", userId);
                                args.putString("userName", userName);
                                args.putString("personName", personName);
                                args.putString("companyCode", companyCode);
                                args.putString("docId", docId);

                                Fragment fragment = new DocTrackDetailFragment();
                                fragment.setArguments(args);
                                fragment.setTargetFragment(DocTrackingApprovalFragment.this, 0);
                                // Uses a named tag and back-stack entry so this transaction can be
                                // looked up or popped by name.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "doctrackdetail").addToBackStack("doctrackdetail").commit();
                            }
                        }

                        // The server's total row count is what onLoadMore compares against
                        // trackings.size().
                        totalCount = gen.getRowCount();
                    }

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    itemsLoadingLayout.setVisibility(View.INVISIBLE);
                } else {
                    // A response with its error flag set shows no message and leaves the progress
                    // layout as it was; it only ends the loading state.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    itemsLoadingLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        itemsLoadingLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    switch (error.networkResponse.statusCode){
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                    }
                }
                // Reached for every error that has a network response, including codes other than
                // 500 and 400, so the list is never left marked as loading.
                loading = false;
                refreshLayout.setRefreshing(false);
                itemsLoadingLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                String requestBody = buildListRequestBody();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

        // Counts are refreshed with every list load, including each further page.
        loadDetailCounts();
    }

    /**
     * Asks for the window from the current list size to ten past it; for example, with 20 items
     * loaded it sends first 20 and last 30, and after a reset it sends first 0 and last 10.
     */
    private String buildListRequestBody() {
        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        object.addProperty("status", status);
        object.addProperty("compCode", companyCode);
        object.addProperty("first", trackings.size());
        object.addProperty("last", trackings.size() + 10);
        return object.toString();
    }
}
