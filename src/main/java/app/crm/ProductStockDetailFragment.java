/*
 * Fetches the stock records linked to one product code with a POST through the shared request
 * queue. It splits them by type code into alternate, relational and equivalent groups, each shown
 * in its own RecyclerView or replaced by an empty-state box. onCreate restores the user and
 * product code from the arguments that newInstance builds and creates the date-aware Gson.
 * onCreateView binds every view field before starting the request, so the response handlers can
 * use them. Only a successful response without the server error flag swaps the progress layout for
 * the detail layout, and long-pressing any stock row copies its stock code to the clipboard.
 */
package app.crm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;


import adapter.ItemClickListener;

import app.adapters.StockAdapter;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.Stock;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class ProductStockDetailFragment extends Fragment {

    private User user;
    private String productCode;

    /**
     * One list per stock type code: "EQV", "REL" and "ALT".
     */
    private RecyclerView equivalentList, relationalList, alternateList;

    private RelativeLayout progressLayout, detailLayout;
    private LinearLayout equivalentEmptyBox, relationalEmptyBox, alternateEmptyBox;

    /**
     * Reassigned for each non-empty group, so after a response it holds the last adapter built.
     */
    private StockAdapter stockAdapter;
    /**
     * Created in onCreate with a fixed date pattern; used for both the response envelope and its
     * data list.
     */
    private Gson gson;
    /**
     * Written only by setUserVisibleHint.
     */
    private boolean loaded = false;

    /**
     * Returns a new list holding the stocks whose type equals stockType exactly, case-sensitively
     * and in input order. For example, types [ALT, EQV, ALT] with "ALT" give the first and third
     * records; when nothing matches, the result is empty.
     */
    private List<Stock> filterStocksByType(List<Stock> stockList, String stockType) {
        List<Stock> stocks = new ArrayList<>();
        for (int i = 0; i < stockList.size(); i++) {
            if (stockList.get(i).getStockType().equals(stockType)) {
                stocks.add(stockList.get(i));
            }
        }
        return stocks;
    }

    /**
     * Sends the user's id, company code and the product code, and fills the three lists from the
     * reply. Volley delivers both callbacks on the main thread, so they touch views directly.
     */
    private void loadProductStock() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/productstock",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is an envelope; its data field carries the stock list JSON,
                        // which is parsed only when the error flag is false.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // A TypeToken keeps the List<Stock> element type, which a plain class
                            // literal would lose to erasure.
                            Type listType = new TypeToken<List<Stock>>() {
                            }.getType();
                            List<Stock> stocks = gson.fromJson(generalResponse.getData(), listType);
                            if (stocks.size() > 0) {

//                               alternate
                                List<Stock> alternateStocks = filterStocksByType(stocks, "ALT");
                                // A non-empty group shows its list and hides its empty box. An
                                // empty group only shows the box and leaves the list's visibility
                                // as the layout set it.
                                if (alternateStocks.size() > 0) {
                                    alternateList.setVisibility(View.VISIBLE);
                                    alternateEmptyBox.setVisibility(View.GONE);

                                    // A plain click does nothing; only a long press acts, copying
                                    // the row's stock code.
                                    stockAdapter = new StockAdapter(alternateStocks, new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, Object obj, int pos) {

                                        }

                                        @Override
                                        public void onItemLongClick(View view, Object obj, int pos) {

                                            // The listener hands rows over as Object, so they are
                                            // cast back to Stock before reading the code.
                                            Stock stock = (Stock) obj;
                                            AppUtils.copyToClipboard(getActivity(), stock.getStockCode());
                                        }
                                    });

                                    alternateList.setAdapter(stockAdapter);
                                } else {
                                    alternateEmptyBox.setVisibility(View.VISIBLE);
                                }

//                                relationalList
                                List<Stock> relationalStocks = filterStocksByType(stocks, "REL");
                                if (relationalStocks.size() > 0) {
                                    relationalList.setVisibility(View.VISIBLE);
                                    relationalEmptyBox.setVisibility(View.GONE);

                                    stockAdapter = new StockAdapter(relationalStocks, new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, Object obj, int pos) {

                                        }

                                        @Override
                                        public void onItemLongClick(View view, Object obj, int pos) {

                                            Stock stock = (Stock) obj;
                                            AppUtils.copyToClipboard(getActivity(), stock.getStockCode());
                                        }
                                    });

                                    relationalList.setAdapter(stockAdapter);
                                } else {
                                    relationalEmptyBox.setVisibility(View.VISIBLE);
                                }

//                                equivalentList
                                List<Stock> equivalentStocks = filterStocksByType(stocks, "EQV");
                                if (equivalentStocks.size() > 0) {
                                    equivalentList.setVisibility(View.VISIBLE);
                                    equivalentEmptyBox.setVisibility(View.GONE);

                                    stockAdapter = new StockAdapter(equivalentStocks, new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, Object obj, int pos) {

                                        }

                                        @Override
                                        public void onItemLongClick(View view, Object obj, int pos) {

                                            Stock stock = (Stock) obj;
                                            AppUtils.copyToClipboard(getActivity(), stock.getStockCode());
                                        }
                                    });

                                    equivalentList.setAdapter(stockAdapter);
                                } else {
                                    equivalentEmptyBox.setVisibility(View.VISIBLE);
                                }

                            }else{
                                // With no stocks at all, every empty box is shown and every list
                                // hidden.
                                alternateEmptyBox.setVisibility(View.VISIBLE);
                                relationalEmptyBox.setVisibility(View.VISIBLE);
                                equivalentEmptyBox.setVisibility(View.VISIBLE);

                                equivalentList.setVisibility(View.GONE);
                                relationalList.setVisibility(View.GONE);
                                alternateList.setVisibility(View.GONE);
                            }

                            // Reached only on success. Both error paths leave the progress layout
                            // showing.
                            progressLayout.setVisibility(View.GONE);
                            detailLayout.setVisibility(View.VISIBLE);

                        } else {
                            // A server-reported error shows its message, and nothing else changes.
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error can arrive after the fragment has detached, when getActivity
                        // returns null and getString would fail, so nothing is shown then.
                        if (getActivity() != null) {
                            // networkResponse is null when no HTTP reply came back at all, such as
                            // on a timeout or with no connection. Otherwise the status code picks
                            // the message: 400 gets a fixed text, while 500 and every other code
                            // get the service error string. Only 400 and 500 are logged, both
                            // under the "Splash" tag.
                            if (error.networkResponse == null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                                switch (error.networkResponse.statusCode) {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        break;
                                }
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is a JSON object with userId, companyCode and productCode, for example
                // {"userId":…,"companyCode":…,"productCode":"P1"}, sent as UTF-8 bytes.
                JsonObject body = new JsonObject();

                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("productCode", productCode);

                String requestBody = body.toString();
                try {
                    // Every Java platform supports UTF-8, so the catch branch below is not reached
                    // in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups this request with others under "MEP_WF", so Volley can cancel them
        // together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Packs the user as JSON and the product code into the arguments that onCreate reads back.
     */
    public static ProductStockDetailFragment newInstance(User user, String productCode) {
        ProductStockDetailFragment fragment = new ProductStockDetailFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("productCode", productCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The pattern quotes T and Z as literals, so a date such as 2020-01-02T03:04:05.678Z
        // parses with that trailing Z taken as text.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {

            Bundle args = getArguments();
            user = new Gson().fromJson(args.getString("user"), User.class);
            productCode = args.getString("productCode");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the options menu inflated by the hosting activity or other fragments while this
        // screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_product_stockdet, container, false);

        progressLayout = rootView.findViewById(R.id.progress);
        detailLayout = rootView.findViewById(R.id.detail);

        equivalentEmptyBox = rootView.findViewById(R.id.llEquivalentEmptyBox);
        relationalEmptyBox = rootView.findViewById(R.id.llRelationalEmptyBox);
        alternateEmptyBox = rootView.findViewById(R.id.llAlternateEmptyBox);

        equivalentList = rootView.findViewById(R.id.recyclerEquivalent);
        equivalentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells each RecyclerView that its own size does not change with adapter contents, so
        // updates skip a layout pass for the list itself.
        equivalentList.setHasFixedSize(true);

        relationalList = rootView.findViewById(R.id.recyclerRelational);
        relationalList.setLayoutManager(new LinearLayoutManager(getActivity()));
        relationalList.setHasFixedSize(true);

        alternateList = rootView.findViewById(R.id.recyclerAlternate);
        alternateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        alternateList.setHasFixedSize(true);

        // Runs on every view creation, so returning from the back stack sends the request again.
        loadProductStock();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The condition holds only when the fragment is added and shown (isVisible) and is also
        // reported visible to the user; the flag is set once and never reset here.
        if (isVisible() && isVisibleToUser && !loaded) {

            loaded = true;

        }
    }

}
