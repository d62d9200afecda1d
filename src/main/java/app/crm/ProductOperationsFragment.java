/*
 * Shows counts of opportunities, offers and orders for one product, and opens the matching list
 * when a user with the right authorisation taps a row. onCreate restores the user and product id,
 * and onCreateView binds the three rows, sets their click handlers and sends one POST request. The
 * response listener writes the counts into the row labels. Each tap replaces the activity's
 * content frame with a list fragment and adds it to the back stack.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

public class ProductOperationsFragment extends Fragment {

    private Gson gson;
    private TextView opportunityText, offerText, orderText;
    private User user;

    private String productId;


    /**
     * Sends the user id, the company code and the product id, the last under the "productCode"
     * key, and reads back one string that holds the three counts.
     */
    private void loadOperationCounts() {
        final Request<String> req = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/prooperationcount",
                response -> {

                    GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                    if (!res.isHasError()) {
                        String resp = res.getData();
                        // The data is split on dashes into three counts: data of "3-5-7" with
                        // quote marks around it gives opportunities 3, offers 5 and orders 7,
                        // because the quotes are stripped from the first and last pieces. With
                        // fewer than two dashes, indexing the split array throws.
                        opportunityText.setText("Fırsatlar (" + resp.split("-")[0].replaceAll("\"", "") + ")");
                        offerText.setText("Teklifler (" + resp.split("-")[1] + ")");
                        orderText.setText("Siparişler (" + resp.split("-")[2].replaceAll("\"", "") + ")");
                    } else {
                        // On a server error only a snackbar appears, and the labels keep the text
                        // from the layout.
                        AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                    }

                }, error -> {
            // Skips the snackbar once the fragment has no activity.
            if (getActivity() != null)
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("productCode", productId);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    public static ProductOperationsFragment newInstance(User user, String productId) {
        ProductOperationsFragment fragment = new ProductOperationsFragment();
        Bundle bun = new Bundle();
        bun.putString("user", new Gson().toJson(user));
        bun.putString("productId", productId);

        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            productId = getArguments().getString("productId");
        }
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu before the base call, so no option items show while this fragment adds
        // to it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_operations, container, false);
        opportunityText = view.findViewById(R.id.opportunityText);
        offerText = view.findViewById(R.id.offerText);
        orderText = view.findViewById(R.id.orderText);
        LinearLayout opportunity = view.findViewById(R.id.lyt_opportunitys);
        LinearLayout offer = view.findViewById(R.id.lyt_offers);
        LinearLayout order = view.findViewById(R.id.lyt_orders);

        opportunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row checks its own authorisation code on the user; without it only an error
                // toast appears and nothing opens.
                if (user.hasAuth("MWPL-B103010")) {
                    // The list receives the same user JSON and product id, under the keys it reads
                    // from its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("productId", productId);
                    Fragment fragment = new OpportunityListFragment();
                    fragment.setArguments(bundle);
                    // Replacing the content frame and adding to the back stack under the same name
                    // lets the back button return to this screen.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment, "opportunitys")
                            .addToBackStack("opportunitys")
                            .commit();
                } else
                    AppUtils.showErrorToast(getActivity(), getString(R.string.notAuthMessage));
            }

        });

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the opportunity row, with its own authorisation code and the offers
                // list.
                if (user.hasAuth("MWPL-B104010")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("productId", productId);
                    Fragment fragment = new OffersFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment, "offers")
                            .addToBackStack("offers")
                            .commit();
                } else
                    AppUtils.showErrorToast(getActivity(), getString(R.string.notAuthMessage));
            }

        });

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow again, with its own authorisation code and the orders list.
                if (user.hasAuth("MWPL-B105010")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("productId", productId);
                    Fragment fragment = new OrdersFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment, "orders")
                            .addToBackStack("orders")
                            .commit();
                } else
                    AppUtils.showErrorToast(getActivity(), getString(R.string.notAuthMessage));
            }

        });

        // Counts are requested after the listeners are set, so the rows can be tapped before the
        // counts arrive.
        loadOperationCounts();

        return view;

    }
}
