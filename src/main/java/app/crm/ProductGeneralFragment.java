/*
 * Shows the general details of one product. onCreate restores the user and the product code from
 * the arguments, and onCreateView binds the views and starts a POST request. The response listener
 * fills the text fields and three yes/no icons from the decoded product. The progress area stays
 * visible until a successful response replaces it with the detail layout.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;


import app.util2.AppUtils;
import app.util2.DeviceUtils;

import java.io.UnsupportedEncodingException;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

public class ProductGeneralFragment extends Fragment {

    private Gson gson;
    private User user;
    private boolean loaded = false;

    private String productCode;
    /**
     * Bound in onCreateView and changed by the response listener, which therefore has to run after
     * the view exists.
     */
    private RelativeLayout DetailLayout, progressLayout;
    private TextView StockCodeName, ProductDesc, GroupCodeName, CategoryCodeName, MainLocation, IsProduction, AbcStatus, Status, AltStock, EnvanterStatus;

    private ImageView salesIcon, buyIcon, configureIcon;

    /**
     * Builds a Volley string request whose body is a JSON object with the user's id, the company
     * code and the product code, tags it, and queues it on the shared request queue. It is started
     * from onCreateView, so each new view sends a fresh request.
     */
    private void LoadProductDetails() {
        final Request<String> req = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is read twice: first as a general envelope, then its data
                        // string as a Product.
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                        if (!res.isHasError()) {
                            Product product = gson.fromJson(res.getData(), Product.class);

                            // The description falls back to the placeholder when either part is
                            // null or both are a single dash; otherwise the two parts are joined
                            // by a space, so "A" and "-" give "A -".
                            if (product.getDesc2() == null || product.getDesc1() == null || (product.getDesc1().equals("-") && product.getDesc2().equals(("-")))) {
                                ProductDesc.setText("Açıklama Yok");
                            } else {
                                ProductDesc.setText(product.getDesc1() + " " + product.getDesc2());
                            }
                            // Each pair is shown as code, dash, name, with every part first passed
                            // through DeviceUtils.orUndefined.
                            StockCodeName.setText(DeviceUtils.orUndefined(product.getGrowCode()) + " - " + DeviceUtils.orUndefined(product.getGrowName()));
                            GroupCodeName.setText(DeviceUtils.orUndefined(product.getGroupCode()) + " - " + DeviceUtils.orUndefined(product.getGroupName()));
                            CategoryCodeName.setText(DeviceUtils.orUndefined(product.getCatCode()) + " - " + DeviceUtils.orUndefined(product.getCatName()));
                            MainLocation.setText(DeviceUtils.orUndefined(product.getUnit()));
                            IsProduction.setText(DeviceUtils.orUndefined(product.getProductionType()));
                            AbcStatus.setText(DeviceUtils.orUndefined(product.getAbcStatu()));
                            Status.setText(DeviceUtils.orUndefined(product.getStatu()));
                            AltStock.setText(DeviceUtils.orUndefined(product.getSubStockStatu()));
                            EnvanterStatus.setText(DeviceUtils.orUndefined(product.getInventoryStatu()));


                            // Each icon has three states: "1" shows the checked image, any other
                            // value shows the not-status image, and null shows the help icon, so
                            // "0" gives not-status.
                            if (product.getPurchase() != null) {
                                if (product.getPurchase().equals("1")) {
                                    buyIcon.setImageResource(R.mipmap.checked);
                                } else {
                                    buyIcon.setImageResource(R.mipmap.notstatus);
                                }
                            } else {
                                buyIcon.setImageResource(R.drawable.ic_help_blue);

                            }
                            if (product.getSellable() != null) {
                                if (product.getSellable().equals("1")) {
                                    salesIcon.setImageResource(R.mipmap.checked);
                                } else {
                                    salesIcon.setImageResource(R.mipmap.notstatus);
                                }
                            } else {
                                salesIcon.setImageResource(R.drawable.ic_help_blue);

                            }
                            if (product.getConfigurable() != null) {
                                if (product.getConfigurable().equals("1")) {
                                    configureIcon.setImageResource(R.mipmap.checked);
                                } else {
                                    configureIcon.setImageResource(R.mipmap.notstatus);
                                }
                            } else {
                                configureIcon.setImageResource(R.drawable.ic_help_blue);
                            }

                            // Reached only on success; on a server error the snackbar is shown and
                            // the progress area stays up.
                            progressLayout.setVisibility(View.GONE);
                            DetailLayout.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The activity check keeps the snackbar and getString from running once the
                // fragment is detached.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("productCode", productCode);

                String requestBody = jsonBody.toString();
                try {
                    // The body is the UTF-8 encoding of the JSON text; the catch path returns null
                    // only if UTF-8 is not supported.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Volley can cancel all requests that share this tag in one call.
        req.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }


    /**
     * Stores the user as JSON and the product code under the keys onCreate reads back, so a key
     * changed here must also be changed there.
     */
    public static ProductGeneralFragment newInstance(User user, String productCode) {
        ProductGeneralFragment fragment = new ProductGeneralFragment();
        Bundle bun = new Bundle();
        bun.putString("user", new Gson().toJson(user));
        bun.putString("productCode", productCode);

        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // gson, built with the timestamp pattern, reads the responses. The arguments are read with a
        // plain Gson.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            productCode = getArguments().getString("productCode");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu, so no option items show while this fragment adds to it;
        // setHasOptionsMenu in onCreate is what makes this method run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_generaldet, container, false);
        progressLayout = view.findViewById(R.id.progress);
        DetailLayout = view.findViewById(R.id.detail);
        ProductDesc = view.findViewById(R.id.productDesc);
        StockCodeName = view.findViewById(R.id.stockCodeName);
        GroupCodeName = view.findViewById(R.id.groupCodeName);
        CategoryCodeName = view.findViewById(R.id.categoryCodeName);
        MainLocation = view.findViewById(R.id.mainLocation);
        IsProduction = view.findViewById(R.id.isProduction);
        AbcStatus = view.findViewById(R.id.abcStatus);
        Status = view.findViewById(R.id.status);
        AltStock = view.findViewById(R.id.altStock);
        EnvanterStatus = view.findViewById(R.id.envanterStatus);

        salesIcon = view.findViewById(R.id.isSales);
        buyIcon = view.findViewById(R.id.isBuy);
        configureIcon = view.findViewById(R.id.isConfigure);

        LoadProductDetails();

        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            if (isVisibleToUser && !loaded) {
                loaded = true;

            }
        }
    }
}
