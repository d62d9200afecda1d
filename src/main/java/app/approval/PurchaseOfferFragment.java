/*
 * Lists purchase offers fetched page by page with POST requests. Each request asks for the next
 * ten rows after those already held. A swipe-to-refresh clears the list and starts again from
 * zero, while reaching the list end loads more until the server's row count is reached. A
 * generation counter makes responses from superseded requests be ignored. A tapped offer opens a
 * detail screen, and that screen can mark this one for reload through requestReload.
 */
package app.approval;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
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
import app.adapters.PurchaseOfferListAdapter;
import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.PurchaseOffer;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class PurchaseOfferFragment extends Fragment implements ReloadListener {

    private Gson gson;

    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter in onCreate, so changes here followed by
     * notifyDataSetChanged are what the RecyclerView shows.
     */
    private List<PurchaseOffer> offers;
    private PurchaseOfferListAdapter adapter;
    private RelativeLayout loadMoreLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private View emptyView;
    private EndlessScrollListener scrollListener;
    /**
     * -1 means no row count has arrived yet, so the end-of-list check in onLoadMore cannot match
     * before the first successful page.
     */
    private int totalCount=-1;
    private User user;

    private SwipeRefreshLayout swipeRefresh;

    private long lastClickTime = 0;
    /**
     * loading blocks overlapping load-more requests; reload is set by requestReload and consumed
     * in the next onCreateView.
     */
    private boolean loading=false;
    private boolean reload=false;
    /**
     * Incremented on every request; each response compares the value it captured with the current
     * one to find out whether a newer request has replaced it.
     */
    private int requestGeneration=0;


    /**
     * With refresh true, the list is cleared and the first page is fetched; with false, the next
     * page is appended. Both success and failure reset the loading flags and hide the spinners.
     */
    private void loadOffers(final boolean refresh) {
        loading = true;
        // Capturing the new generation lets a refresh started during a load-more make the older
        // response return early instead of appending stale rows.
        final int generation = ++requestGeneration;
        if (refresh) {
            swipeRefresh.setRefreshing(true);
            // The list is cleared before the request is queued, so the body built later starts
            // from offset 0.
            offers.clear();
            adapter.notifyDataSetChanged();
        }

        scrollListener.resetState();
        Request<String> offersReq = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/purchaseoffers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // A response from a superseded request is dropped; the newer request's
                        // callback resets loading and the spinners.
                        if (generation != requestGeneration) {
                            return;
                        }

                        GeneralResponse generalResponse = gson.fromJson(data, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            Type type = new TypeToken<List<PurchaseOffer>>() {
                            }.getType();
                            List<PurchaseOffer> list = gson.fromJson(generalResponse.getData(), type);
                            // On refresh, an empty page shows the empty view; on load-more it
                            // leaves the list untouched.
                            if (list.size() > 0) {
                                offers.addAll(list);
                                // The server's total row count is kept so that onLoadMore can stop
                                // once every row is held.
                                totalCount = generalResponse.getRowCount();
                                adapter.notifyDataSetChanged();
                                if (refresh) {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (refresh) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            if(getActivity()!=null){
                                AppUtils.showAlert(getActivity(),generalResponse.getMessage());
                            }else{
                                Toast.makeText(swipeRefresh.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // These UI resets run on both server-error and success paths, clearing the
                        // initial progress, the pull spinner and the bottom loader.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same generation check as on success keeps a stale failure from
                        // resetting flags that belong to a newer request.
                        if (generation != requestGeneration) {
                            return;
                        }

                        if(getActivity()!=null){
                            AppUtils.showAlert(getActivity(),getString(R.string.er_service));
                        }else{
                            Toast.makeText(swipeRefresh.getContext().getApplicationContext(), swipeRefresh.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading=false;
                        swipeRefresh.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.INVISIBLE);
                    }
                }) {
            // JSON request body with the paging window
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The paging window is derived from the rows held when the body is built; status
                // is always sent as "0".
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("status", "0");
                // For example, with 20 offers held, the body asks for first 20 and last 30; after
                // a refresh it asks for 0 to 10.
                body.addProperty("first", offers.size());
                body.addProperty("last", offers.size() + 10);
                String json = body.toString();
                byte[] bytes = null;
                if (json != null) {
                    try {
                        bytes = json.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                        return null;
                    }
                }
                return bytes;
            }

        };


        // The workflow tag lets these requests be cancelled together with the app's other workflow
        // requests.
        offersReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(offersReq);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The user arrives as a JSON string and is needed for the userId in every request
            // body.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // The date pattern tells Gson how to parse the timestamp strings in the offer JSON.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        offers = new ArrayList<>();
        // The adapter and list are built in onCreate, not in onCreateView, so rows already loaded
        // survive a view rebuild such as returning from the detail screen.
        adapter = new PurchaseOfferListAdapter((ArrayList<PurchaseOffer>) offers, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {

                // Taps within 1000 ms of the last accepted tap are ignored, so a double tap cannot
                // push two detail screens.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                PurchaseOffer offer = (PurchaseOffer) item;

                Bundle bundle = new Bundle();
                // The detail screen receives the user as JSON plus the offer's fields;
                // purchaserCode is taken from the offer's sort value.
                bundle.putString("user", new Gson().toJson(user));
                bundle.putString("itemCode",offer.getItemCode());
                bundle.putString("itemName",offer.getDesc());
                bundle.putString("purchaser",offer.getPurchaser());
                bundle.putString("purchaserCode",offer.getSort());
                Fragment  fragment = new PurchaseOfferDetailFragment();
                fragment.setArguments(bundle);
                // The target fragment lets the detail screen reach this fragment, for example to
                // call requestReload.
                fragment.setTargetFragment(PurchaseOfferFragment.this, 0);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "orderdetail")
                        .addToBackStack("orderdetail")
                        .commit();
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchaseoffer_app, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalBuyOfferTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if(getActivity()!=null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        loadMoreLayout = root.findViewById(R.id.loadItemsLayout_recyclerView);
        progressLayout = root.findViewById(R.id.progress);
        contentLayout = root.findViewById(R.id.content);
        emptyView = root.findViewById(R.id.llEmptyBox);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOffers(true);
            }
        });
        recyclerView = root.findViewById(R.id.recycleAppList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // While a request is in flight, scroll-end events are ignored; once every row
                // counted by the server is held, nothing more is requested.
                if (!loading) {
                    if (totalCount == offers.size()) {

                    } else {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        loadOffers(false);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // A fetch happens only with no rows or after requestReload; otherwise the kept rows are
        // shown straight away, without a network call.
        if (offers.isEmpty() || reload) {
            loadOffers(true);
            reload=false;
        }else{
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void requestReload() {
        // Only the flag is set here; the actual refresh happens the next time the view is created.
        reload=true;
    }

}
