/*
 * Shows one sales-return order for approval and sends the user's accept or decline decision back
 * to a workflow service. onCreate reads the launch arguments, and onCreateView binds the views,
 * splits the document reference and starts loadOrderDetail, whose callback fills the header
 * fields, the product list and the totals. The floating buttons build a fresh dialog, and its
 * accept button calls approveOrder with "1" or "0". On success, approveOrder swaps in the list
 * fragment, refreshes the navigation counter through loadApprovalCounts, lowers the stored badge
 * count and pops the back stack. All three requests are Volley POSTs with JSON bodies, tagged
 * "MEP_WF" and queued on RequestSingleton.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ReloadListener;
import app.adapters.SaleOrderProductAdapter;
import app.util2.AppUtils;
import badge.BadgeUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;

/**
 * Detail screen for one return order, built through newInstance so that onCreate finds its
 * arguments.
 */
public class ReturnOrderApprovalFragment extends Fragment {

    private TextView returnDescLabel,returnDescText;

    /**
     * Both halves come from the "docId" argument split on "-" in onCreateView; "123-ON" gives
     * docNumber "123" and approveCode "ON". Both are sent in the request bodies.
     */
    private String docNumber = "",approveCode = "";
    private TextView relatedCompanyView,relatedCompanyLabel,customerNameView,docIdView,docTypeView,orderDateView,descView,straightSumView,exceptKdvView,kdvView,discountView,netSumView,closeInfoView;
    private String currencyCode = "";
    /**
     * Running totals shown in the summary area; they are zeroed before each recalculation in
     * loadOrderDetail's callback.
     */
    private double netSum = 0, kdvSum = 0, discountSum = 0,straightSum=0;
    /**
     * The same list object is handed to the adapter, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep showing the old list.
     */
    List<Product> products;
    /**
     * Replaced by setupDialog on every button click, so each confirmation starts from a fresh
     * dialog with its own listeners.
     */
    private Dialog dialog;

    private String userId,companyCode,docType,userName,personName,docRef;
    private RecyclerView productsRecycler;
    private SaleOrderProductAdapter productAdapter;

    private RelativeLayout bottomStaticLayout;
    private LinearLayout fabLayout;
    private FloatingActionButton acceptButton, declineButton;
    private SimpleDateFormat dateFormat;
    private RelativeLayout progressView;
    private LinearLayout contentLayout;
    private Gson gson;
    private ReloadListener targetHost;

    /**
     * The bundle keys here must match the keys read in onCreate; docId must contain a "-" because
     * onCreateView reads both sides of it.
     */
    public static ReturnOrderApprovalFragment newInstance(String userId, String userName, String personName, String docId, String companyCode, String docType) {
        ReturnOrderApprovalFragment returnOrderApprovalFragment = new ReturnOrderApprovalFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("docId", docId);
        args.putString("companyCode", companyCode);
        args.putString("docType", docType);
        returnOrderApprovalFragment.setArguments(args);
        return returnOrderApprovalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The pattern matches the date strings the service returns, which Gson turns into Date
        // objects for Order.getDate.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));

        // getArguments() is null if the fragment was built without newInstance, and these calls
        // would then throw NullPointerException.
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        docRef = getArguments().getString("docId");
        companyCode = getArguments().getString("companyCode");
        docType = getArguments().getString("docType");

        // Holds null when no target fragment was set; a target that does not implement
        // ReloadListener makes this cast throw ClassCastException.
        targetHost = (ReloadListener) getTargetFragment();

        products = new ArrayList<>();

        // Building the dialog here means the dialog field is never null when showConfirmDialog
        // runs.
        setupDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes menu items added by the activity or by earlier fragments, so this
        // screen shows no options menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is shared with sale-order approval, so the related-company row is hidden
        // below and the return-description views are shown only once data arrives.
        View rootView = inflater.inflate(R.layout.fragment_saleorder_app_general, container, false);

        relatedCompanyView = rootView.findViewById(R.id.related_company);
        relatedCompanyLabel = rootView.findViewById(R.id.tvRelComp);
        returnDescLabel = rootView.findViewById(R.id.tvReturnDes);
        returnDescText = rootView.findViewById(R.id.etReturnDes);
        relatedCompanyView.setVisibility(View.GONE);
        relatedCompanyLabel.setVisibility(View.GONE);
        customerNameView = rootView.findViewById(R.id.tvCustName);
        docIdView = rootView.findViewById(R.id.tvDocId);
        docTypeView = rootView.findViewById(R.id.tvDocType);
        orderDateView = rootView.findViewById(R.id.tvOrderDate);
        descView = (TextView) rootView.findViewById(R.id.tvDesc);
        straightSumView = rootView.findViewById(R.id.tvStraightSum);
        exceptKdvView = rootView.findViewById(R.id.tvExceptKdv);
        kdvView = rootView.findViewById(R.id.tvKdv);
        discountView = rootView.findViewById(R.id.tvDiscount);
        netSumView = rootView.findViewById(R.id.tvNetSum);

        fabLayout = rootView.findViewById(R.id.lyt_fab);

        productsRecycler = rootView.findViewById(R.id.recyclerProducts);
        productsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        productsRecycler.setLayoutManager(layoutManager);
        // The adapter starts on the empty products list and picks up rows when the load callback
        // fills that list and calls notifyDataSetChanged.
        productAdapter = new SaleOrderProductAdapter(products, null);
        productsRecycler.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        bottomStaticLayout = rootView.findViewById(R.id.bottom_static);
        closeInfoView = rootView.findViewById(R.id.close_info);
        progressView = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);

        acceptButton = (FloatingActionButton) rootView.findViewById(R.id.fab_accept);
        declineButton = rootView.findViewById(R.id.fab_decline);

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setupDialog();
                // "1" means accept and "0" means decline; showConfirmDialog and approveOrder both
                // branch on this value.
                showConfirmDialog("1");
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // display the dialog
                setupDialog();
                showConfirmDialog("0");
            }
        });

        // The split needs at least one "-": with none, arr has one element and arr[1] throws
        // ArrayIndexOutOfBoundsException. Anything after a second "-" is ignored.
        String arr[] = docRef.split("-");
        docNumber = arr[0];
        approveCode = arr[1];
        // The request starts only after every view is bound, because its callback writes straight
        // into those fields.
        loadOrderDetail();
        return rootView;
    }

    private void loadOrderDetail() {
        String url = "https://extranet.company.example/workflow/eprofil/returnsorderapprovaldetail";

        StringRequest loadLookupRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The envelope carries an error flag, a message and a JSON data payload;
                        // only the payload is parsed again as the order list.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            Type listType = new TypeToken<ArrayList<Order>>() {
                            }.getType();
                            ArrayList<Order> orders = gson.fromJson(generalResponse.getData(), listType);

                            // products is cleared on every pass, so when several orders arrive the
                            // list and header fields end up showing the last one.
                            for (Order order : orders) {
                                products.clear();
                                products.addAll(order.getStocks());
                                productAdapter.notifyDataSetChanged();

                                customerNameView.setText(order.getCustomer().getName());
                                docIdView.setText(order.getDocumentSerial().concat("-").concat(order.getDocumentNumber()));
                                docTypeView.setText(order.getDocumentType());
                                // This local formatter uses the device's default locale, not the
                                // Turkish-locale dateFormat field.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                String donusTarihi = simpleDateFormat.format(order.getDate());
                                orderDateView.setText(donusTarihi);
                                currencyCode = order.getCurrency().getCode();
                                descView.setText(order.getDescription());
                                returnDescLabel.setVisibility(View.VISIBLE);
                                returnDescText.setVisibility(View.VISIBLE);
                                returnDescText.setText(order.getDesc());


                                // "0" (awaiting decision) shows the accept and decline buttons;
                                // "1" hides them and shows the closed panel. Any other value
                                // leaves the visibility as the layout set it.
                                if (order.getConfStatu().equals("0")) {
                                    fabLayout.setVisibility(View.VISIBLE);
                                    bottomStaticLayout.setVisibility(View.GONE);
                                    closeInfoView.setVisibility(View.GONE);
                                } else if (order.getConfStatu().equals("1")) {
                                    fabLayout.setVisibility(View.GONE);
                                    bottomStaticLayout.setVisibility(View.VISIBLE);
                                    closeInfoView.setVisibility(View.VISIBLE);
                                    // The closed-state text is set only when approveCode is "ON";
                                    // otherwise closeInfoView keeps its layout text.
                                    if (approveCode.equals("ON")) {
                                        closeInfoView.setText("Satış İade Sipariş Onayı Verildi.");
                                    }
                                }
                            }

                            // The totals are reset to zero here and then summed.
                            // Unit price and quantity arrive as strings and go through
                            // Double.parseDouble, which throws NumberFormatException on
                            // non-numeric text. For example, price "12.5" and quantity "4" add 50
                            // to straightSum.
                            netSum = 0; kdvSum = 0; discountSum = 0; straightSum = 0;
                            for (Product product : products) {
                                netSum += product.getTotalPrice();
                                kdvSum += product.getKdvPrice();
                                discountSum += product.getDiscAmount() + product.getDisc6() + product.getDisc5Amount();
                                straightSum += Double.parseDouble(product.getPrice())*Double.parseDouble(product.getAmount());
                            }

                            straightSumView.setText(String.valueOf(AppUtils.formatCompact(straightSum)).concat(" ").concat(currencyCode));
                            discountView.setText(String.valueOf(AppUtils.formatCompact(discountSum)).concat(" ").concat(currencyCode));
                            netSumView.setText(String.valueOf(AppUtils.formatCompact(netSum)).concat(" ").concat(currencyCode));
                            kdvView.setText(String.valueOf(AppUtils.formatCompact(kdvSum)).concat(" ").concat(currencyCode));
                            // Amount before VAT is the gross sum minus discounts; with straightSum
                            // 50 and discountSum 5, this shows "45" followed by the currency code.
                            exceptKdvView.setText(String.valueOf(AppUtils.formatCompact(straightSum-discountSum)).concat(" ").concat(currencyCode));
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                        // Reached on both the success and the service-error branch. A network
                        // failure goes to onErrorResponse instead and leaves the progress view
                        // showing.
                        progressView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley can deliver the callback after the fragment is detached; getActivity() is
                // then null and getString would throw.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The read request sends the status code as "statu", while approveOrder sends it
                // as "approveCode" alongside a separate "status".
                JsonObject data = new JsonObject();
                data.addProperty("userId", userId);
                data.addProperty("compCode", companyCode);
                data.addProperty("docId", docNumber);
                data.addProperty("statu", approveCode);

                String requestBody = data.toString();

                try {
                    // JsonObject.toString never returns null, and UTF-8 is a charset every Java
                    // platform must support, so in practice the catch branch is not reached.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        loadLookupRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(loadLookupRequest);
    }

    private void setupDialog() {
        // requestWindowFeature has to run before setContentView, because Android does not accept
        // window features once content has been added.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invoice_approve);
        dialog.setCancelable(true);

        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        // if cancel button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs setupDialog to have run first, since it looks up the views inside the current dialog.
     * status is final because the click listener captures it.
     */
    private void showConfirmDialog(final String status) {
        TextView infoText = dialog.findViewById(R.id.message);
        TextView infoHeaderText = dialog.findViewById(R.id.header);
        EditText descView = dialog.findViewById(R.id.et_desc);
        // The description input is hidden because approveOrder sends no free text.
        descView.setVisibility(View.GONE);

        int txtMessageId;
        if (status.equals("1")) {
            infoHeaderText.setText(getString(R.string.approvalReturnOrderDetailTitle));
            txtMessageId = R.string.accept_saleorder;
        } else {
            infoHeaderText.setText(getString(R.string.declineReturnOrderDetailTitle));
            txtMessageId = R.string.decline_saleorder;
        }
        infoText.setText(getString(txtMessageId));

        Button acceptButton = dialog.findViewById(R.id.btn_accept);
        // setOnClickListener replaces any earlier listener, so a reused dialog would still send
        // only the latest status.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveOrder(status);
                dialog.dismiss();
            }
        });

        dialog.show();
        // The background is set after show, because the window is only fully set up once the
        // dialog has been shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Refreshes the pending-approval counter in the navigation drawer header. The activity is
     * captured when the call is made, so the callbacks still work after this fragment has been
     * replaced.
     */
    private void loadApprovalCounts() {
        String url = "https://extranet.company.example/workflow/eprofil/approvalcounts";
        final FragmentActivity activity = getActivity();

        StringRequest loadRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // countView stays null when no activity was available, and every use below checks
                // for that.
                TextView countView = null;
                if (activity != null) {
                    NavigationView navigationView = activity.findViewById(R.id.nav_view);
                    countView = navigationView.findViewById(R.id.count);
                }

                if (!generalResponse.isHasError()) {
                    Type approvalCountsType = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> approvalCounts = gson.fromJson(generalResponse.getData(), approvalCountsType);

                    int totalCount = 0;
                    for (General obj : approvalCounts) {
                        // Each entry's id is read as a count and added up; ids "3" and "2" give 5.
                        // A non-numeric id throws NumberFormatException.
                        totalCount += Integer.parseInt(obj.getId());
                    }
                    if (countView != null) countView.setText(String.valueOf(totalCount));
                    // A zero total hides the counter view instead of showing "0".
                    if (totalCount != 0) {
                        if (countView != null) countView.setVisibility(View.VISIBLE);
                    } else {
                        if (countView != null) countView.setVisibility(View.GONE);
                    }
                } else if (activity != null) {
                    AppUtils.showErrorSnackbar(activity, generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(activity!=null) {
                    AppUtils.showErrorSnackbar(activity,activity.getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject data = new JsonObject();
                data.addProperty("userId", userId);
                String requestBody = data.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        loadRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(loadRequest);
    }

    /**
     * Public so other code can trigger the decision; status must be "1" or "0", matching the two
     * dialog headers.
     */
    public void approveOrder(final String status) {
        String url = "https://extranet.company.example/workflow/eprofil/returnorderapprove";

        StringRequest loadLookupRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops here if the fragment was detached before the response arrived,
                        // because the code below needs the activity.
                        if (getActivity() == null) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            Bundle bundle = new Bundle();
                            // The list fragment gets the same user and company arguments plus
                            // approve=true, and replaces whatever is in content_frame.
                            Fragment fragment = new ReturnOrderApprovalListFragment();
                            bundle.putString("userId", userId);
                            bundle.putString("userName", userName);
                            bundle.putString("personName", personName);
                            bundle.putString("companyCode", companyCode);
                            bundle.putBoolean("approve", true);
                            fragment.setArguments(bundle);

                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "saveper").commit();

                            if (status.equals("1")) {
                                AppUtils.showSuccessSnackbar(getActivity(), "Satış İade Siparişi Onaylandı");
                            } else {
                                AppUtils.showInfoSnackbar(getActivity(), "Satış İade Siparişi Reddedildi.");
                            }

                            // These views belong to this fragment's own layout, which the replace
                            // transaction above has already started to remove.
                            fabLayout.setVisibility(View.GONE);
                            bottomStaticLayout.setVisibility(View.VISIBLE);
                            loadApprovalCounts();//İcon carpanını güncellemek icin tekrar sayıları çekiyoruz.
                            if (BadgeUtils.isSupported(getActivity())) {
                                try {
                                    BadgeUtils.resetBadge(getActivity());
                                } catch (Exception e) {
                                    // badge reset failures are ignored
                                }

                                SharedPreferences pref = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                                // The stored badge count drops by one per decision, for example 3
                                // becomes 2; a stored 0 is removed instead of going negative.
                                // Nothing changes when the key is missing or badges are
                                // unsupported.
                                if (pref.contains("count_key")) {
                                    int value = pref.getInt("count_key", 0);
                                    SharedPreferences.Editor edit = pref.edit();
                                    if (value != 0) {
                                        edit.putInt("count_key", (value - 1));
                                    } else {
                                        edit.remove("count_key");
                                    }
                                    edit.apply();
                                }
                            }

                            // Runs after the replace commit and pops the top back-stack entry, if
                            // there is one.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    // Only this error path resets the progress and content views; the success path
                    // leaves the screen through the fragment replacement.
                    progressView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject data = new JsonObject();
                data.addProperty("compCode", companyCode);
                data.addProperty("docId", docNumber);
                // "status" carries the user's decision ("1" or "0"), while "approveCode" is the
                // suffix taken from docId.
                data.addProperty("status", status);
                data.addProperty("approveCode", approveCode);
                data.addProperty("userId", userId);

                String requestBody = data.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        loadLookupRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(loadLookupRequest);
    }
}
