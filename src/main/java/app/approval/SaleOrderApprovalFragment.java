/*
 * Shows one sale order that is waiting for approval and lets the user approve it. newInstance
 * packs the user, document and company values into arguments. onCreate reads them and builds the
 * Gson parser and the dialog. onCreateView binds the views, splits docId into a document number
 * and a status, and calls loadOrderDetails, which fills the shared products list, the header
 * fields and the totals and picks which bottom area is shown. The floating button opens the
 * confirm dialog, whose accept button calls approveSaleOrder; on success that swaps in the order
 * list and calls loadApprovalCounts to refresh the count in the activity's NavigationView.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.adapters.SaleOrderApprovalProductAdapter;
import badge.BadgeUtils;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

public class SaleOrderApprovalFragment extends Fragment
{
    private TextView relatedCompText, customerNameText, docIdText, docTypeText, orderDateText, descText, straightSumText, discountText, netSumText, kdvText, exceptKdvText;
    private SaleOrderApprovalProductAdapter adapter;
    /**
     * Shared by reference with the adapter built in onCreateView; loadOrderDetails refills it in
     * place and notifies, so the field must not be pointed at a new list.
     */
    List<Product> products;
    private Gson gson;
    /**
     * docNumber and status stay empty until onCreateView splits docId, and the detail and approve
     * request bodies send both, so those requests must be queued after that split.
     */
    private String userId, userName, personName, companyCode, docNumber = "", status = "", currencyCode = "", docId, docType;
    private RelativeLayout progressLayout, bottomStaticLayout;
    private LinearLayout contentLayout, fabLayout;
    private RecyclerView recyclerProducts;
    private ReloadListener listener;
    private FloatingActionButton fabAccept;
    private Dialog dialog;
    private SimpleDateFormat dateFormat;
    /**
     * Running sums that loadOrderDetails adds each product's values into before it writes them to
     * the total views.
     */
    private double netTotal = 0, kdvTotal = 0, discountTotal = 0, straightTotal = 0;
    private TextView closeInfoText;

    /**
     * Posts the user id and shows the sum of the returned counts on the count view in the
     * activity's NavigationView, hiding that view when the sum is zero.
     */
    private void loadApprovalCounts()
    {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                TextView countText = null;
                // When the fragment is detached the lookup is skipped and countText stays null;
                // each later use checks for that.
                if(getActivity() != null)
                {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    countText = navigationView.findViewById(R.id.count);
                }
                if(!resp.isHasError())
                {
                    List<General> counts;
                    Type list_type = new TypeToken<List<General>>() {
                    }.getType();
                    counts = gson.fromJson(resp.getData(), list_type);

                    int total=0;

                    // Each General carries a count in its id string; for example, ids "2", "0" and
                    // "5" give 7, so the count is shown. parseInt throws on an id that is not a
                    // whole number.
                    for (General line: counts) {
                        total=total+Integer.parseInt(line.getId());
                    }

                    if(countText != null)
                        countText.setText(String.valueOf(total));

                    // A total of 0 hides the count with GONE, so it takes no space, rather than
                    // showing "0".
                    if(total != 0)
                    {
                        if(countText != null)
                            countText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if(countText != null)
                            countText.setVisibility(View.GONE);
                    }

                }else
                {
                    AppUtils.showErrorSnackbar(getActivity(),resp.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(getActivity()!= null)
                {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }){
            // Volley reads the body from this override: a JSON object holding only userId, encoded
            // as UTF-8. If that encoding were unsupported, the error is logged and the request is
            // sent with no body.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonpara = new JsonObject();
                jsonpara.addProperty("userId",userId);

                String requestBody = jsonpara.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Each request in this class carries the same tag, so Volley can cancel them as a group by
        // that tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Creates a new untitled, cancelable dialog from the approve layout and wires its cancel
     * button to dismiss it; showApproveDialog wires the accept button later. It runs once in
     * onCreate and again on each tap of the floating button, so each dialog shown starts with
     * fresh listeners.
     */
    private void setupDialog()
    {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invoice_approve);
        dialog.setCancelable(true);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the user, company, document number and status, then fills the products, header fields
     * and totals from the returned order list. It also picks whether the approve button or the
     * closing area is visible, and it replaces the progress layout with the content.
     */
    private void loadOrderDetails(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/salesorderapprovaldetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                GeneralResponse gresponse =gson.fromJson(response, GeneralResponse.class);

                if(!gresponse.isHasError())
                {
                    ArrayList<Order> data;
                    Type list_type = new TypeToken<ArrayList<Order>>() {}.getType();

                    data=gson.fromJson(gresponse.getData(), list_type);

                    // Each order in the list clears and refills the products and rewrites the
                    // header fields, so the values on screen are those of the last order.
                    for (Order order:data) {

                        products.clear();
                        products.addAll(order.getStocks());
                        adapter.notifyDataSetChanged();

                        relatedCompText.setText(order.getRelatedCompany());
                        customerNameText.setText(order.getCustomer().getName());
                        // The document id is shown as the serial, a hyphen and the number; for
                        // example, serial "A" and number "42" show "A-42".
                        docIdText.setText(order.getDocumentSerial().concat("-").concat(order.getDocumentNumber()));
                        docTypeText.setText(order.getDocumentType());

                        // The date arrives through the Gson date pattern set in onCreate and is
                        // shown here as day-month-year.
                        SimpleDateFormat dateForm = new SimpleDateFormat("dd-MM-yyyy");
                        String dateST =  dateForm.format(order.getDate());
                        orderDateText.setText(dateST);
                        currencyCode = order.getCurrency().getCode();
                        descText.setText(order.getDescription());

                        // confStatu "0" shows the floating approve button and hides the closing
                        // area. "1" does the reverse and sets a fixed closing message chosen by
                        // status and, for C1, by docType. Any other value leaves visibility as the
                        // layout set it.
                        if(order.getConfStatu().equals("0"))
                        {
                            fabLayout.setVisibility(View.VISIBLE);
                            bottomStaticLayout.setVisibility(View.GONE);
                            closeInfoText.setVisibility(View.GONE);

                        }else
                        if(order.getConfStatu().equals("1"))
                        {
                            fabLayout.setVisibility(View.GONE);
                            bottomStaticLayout.setVisibility(View.VISIBLE);
                            closeInfoText.setVisibility(View.VISIBLE);
                            if(status.equals("C1"))
                            {
                                // The same five docType codes choose the first header text in
                                // showApproveDialog, so the two lists should change together.
                                if(docType.equals("D0")||docType.equals("A5")||docType.equals("A6")||docType.equals("A8")||docType.equals("A9"))
                                    closeInfoText.setText("Onay Yetkilisi Onayı Verildi.");
                                else
                                    closeInfoText.setText("Birim Amiri Onayı Verildi.");
                            }else
                            if(status.equals("C2"))
                            {
                                closeInfoText.setText("Üretim Onayı Verildi.");
                            }else
                            if(status.equals("ON"))
                            {
                                closeInfoText.setText("Sevk Onayı Verildi.");
                            }
                        }
                    }

                    // Totals come from the products just loaded. For example, price "10.5" and
                    // amount "4" add 42 to straightTotal, and discounts of 2, 0 and 1 add 3 to
                    // discountTotal. Price and amount are strings parsed as doubles, so a
                    // non-numeric value throws here.
                    for (Product product: products) {
                        netTotal += product.getTotalPrice();
                        kdvTotal += product.getKdvPrice();
                        discountTotal += product.getDiscAmount() + product.getDisc6() + product.getDisc5Amount();
                        straightTotal = straightTotal + (Double.parseDouble(product.getPrice()) * Double.parseDouble(product.getAmount()));
                    }

                    // Each total is formatted by formatCompact and followed by a space and
                    // currencyCode, the code taken from the last order in the loop above.
                    straightSumText.setText(String.valueOf(AppUtils.formatCompact(straightTotal)).concat(" ").concat(currencyCode));
                    discountText.setText(String.valueOf(AppUtils.formatCompact(discountTotal)).concat(" ").concat(currencyCode));
                    netSumText.setText(String.valueOf(AppUtils.formatCompact(netTotal)).concat(" ").concat(currencyCode));
                    kdvText.setText(String.valueOf(AppUtils.formatCompact(kdvTotal)).concat(" ").concat(currencyCode));
                    // The amount before tax is the gross total minus all discounts; with the
                    // figures above that is 42 - 3 = 39.
                    exceptKdvText.setText(String.valueOf(AppUtils.formatCompact(straightTotal-discountTotal)).concat(" ").concat(currencyCode));

                }else{
                    AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                }

                // Runs after both a success and a server-reported error, so the spinner gives way
                // to the content in either case.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(getActivity()!= null)
                {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                // docNumber goes out as docId and status as statu; both are the halves split from
                // the docId argument in onCreateView.
                JsonObject jsonpara = new JsonObject();
                jsonpara.addProperty("userId",userId);
                jsonpara.addProperty("compCode",companyCode);
                jsonpara.addProperty("docId",docNumber);
                jsonpara.addProperty("statu",status);

                String requestBody = jsonpara.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Packs the six values into arguments, where onCreate reads them back. docId must have the
     * number-hyphen-status form that onCreateView splits.
     */
    public static SaleOrderApprovalFragment newInstance(String userId, String userName, String personName, String docId, String companyCode, String docType){

        SaleOrderApprovalFragment fragment = new SaleOrderApprovalFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("docId", docId);
        args.putString("companyCode", companyCode);
        args.putString("docType", docType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fills the dialog built by setupDialog. It hides the description field, sets the header from
     * status (and from docType for C1), sets the confirm message and wires the accept button. For
     * a status other than C1, C2 or ON the header keeps its layout text.
     */
    private void showApproveDialog(){

        TextView message = dialog.findViewById(R.id.message);
        TextView header = dialog.findViewById(R.id.header);
        EditText et_desc = dialog.findViewById(R.id.et_desc);
        et_desc.setVisibility(View.GONE);

        if(status.equals("C1"))
        {
            if(docType.equals("D0")||docType.equals("A5")||docType.equals("A6")||docType.equals("A8")||docType.equals("A9"))
                header.setText("Onay Yetkilisi Onayı");
            else
                header.setText("Birim Amiri Onayı");
        }else
        if(status.equals("C2"))
        {
            header.setText("Üretim Onayı");
        }else
        if(status.equals("ON"))
        {
            header.setText("Sevk Onayı");
        }

        message.setText(getString(R.string.accept_saleorder));

        // The button found here is btn_accept. A tap queues the approval and closes the dialog at
        // once, without waiting for the response.
        Button btn_cancel = dialog.findViewById(R.id.btn_accept);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                approveSaleOrder();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }



    /**
     * Posts the company, document number, status and user as an approval. On success it swaps the
     * content frame to SalesOrderListFragment with approve set to true, shows a success message,
     * hides the approve button and reloads the counts. Where badges are supported it also clears
     * the badge and lowers the stored count.
     */
    public void approveSaleOrder()
    {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/saleorderapprove", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                GeneralResponse gresponse =gson.fromJson(response, GeneralResponse.class);
                if(!gresponse.isHasError())
                {
                    Bundle bundle = new Bundle();
                    Fragment fragment = new SalesOrderListFragment();
                    bundle.putString("userId",userId);
                    bundle.putString("userName",userName);
                    bundle.putString("personName",personName);
                    bundle.putString("companyCode", companyCode);
                    bundle.putBoolean("approve", true);
                    fragment.setArguments(bundle);
                    // The list fragment gets the same user and company values, plus approve=true,
                    // and replaces whatever is in content_frame under the tag "saveper".
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "saveper").commit();

                    AppUtils.showSuccessSnackbar(getActivity(), "Satış siparişi Onaylandı");

                    fabLayout.setVisibility(View.GONE);
                    bottomStaticLayout.setVisibility(View.VISIBLE);

                    // Refreshes the count in the NavigationView so it reflects this approval.
                    loadApprovalCounts();
                    if (BadgeUtils.isSupported(getActivity())) {

                        try {
                            BadgeUtils.clearBadge(getActivity());
                        } catch (Exception ignored ){

                        }

                        // The stored count is changed only if the key already exists.
                        SharedPreferences pref= getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        if(pref.contains("count_key"))
                        {
                            // A stored count of 3 becomes 2. A count already at 0 is removed
                            // instead of going negative.
                            int count=pref.getInt("count_key",0);
                            SharedPreferences.Editor ed=pref.edit();
                            if(count!=0)
                                ed.putInt("count_key",count-1);
                            else
                                ed.remove("count_key");
                            ed.apply();
                        }
                    }
                    getActivity().getSupportFragmentManager().popBackStack();

                }else{
                    AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only on a network error does this listener also hide the progress layout and
                // show the content again, and it does so only while the fragment is attached.
                if(getActivity()!= null)
                {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonpara = new JsonObject();
                jsonpara.addProperty("compCode",companyCode);
                jsonpara.addProperty("docId",docNumber);
                jsonpara.addProperty("statu",status);
                jsonpara.addProperty("userId",userId);

                String requestBody = jsonpara.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);

        setHasOptionsMenu(true);

        // The server sends dates as year-month-day, a T, the time with milliseconds and a literal
        // Z; this pattern lets Gson parse them into Date fields.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        docId = getArguments().getString("docId");
        companyCode = getArguments().getString("companyCode");
        docType = getArguments().getString("docType");
        listener = (ReloadListener) getTargetFragment();
        products = new ArrayList<>();
        setupDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears any items already in the menu, so this screen shows no options of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_saleorder_app_general, container, false);

        relatedCompText = view.findViewById(R.id.tvRelComp);
        customerNameText = view.findViewById(R.id.tvCustName);
        docIdText = view.findViewById(R.id.tvDocId);
        docTypeText = view.findViewById(R.id.tvDocType);
        orderDateText = view.findViewById(R.id.tvOrderDate);
        descText = view.findViewById(R.id.tvDesc);
        straightSumText = view.findViewById(R.id.tvStraightSum);
        exceptKdvText = view.findViewById(R.id.tvExceptKdv);
        kdvText = view.findViewById(R.id.tvKdv);
        discountText = view.findViewById(R.id.tvDiscount);
        netSumText = view.findViewById(R.id.tvNetSum);
        fabLayout = view.findViewById(R.id.lyt_fab);

        recyclerProducts = view.findViewById(R.id.recyclerProducts);
        recyclerProducts.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerProducts.setLayoutManager(layoutManager);
        // The adapter holds the same products list object that loadOrderDetails refills, so a
        // notify call is enough to update the rows.
        adapter = new SaleOrderApprovalProductAdapter(products, null);
        recyclerProducts.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        bottomStaticLayout = view.findViewById(R.id.bottom_static);
        closeInfoText = view.findViewById(R.id.close_info);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        fabAccept = view.findViewById(R.id.fab_accept);
        fabAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds a fresh dialog before showing it, so listeners and texts set by an
                // earlier tap do not carry over.
                setupDialog();
                showApproveDialog();
            }});

        // docId holds "<document number>-<status>"
        String[] docIdArray = docId.split("-");
        // For "123-C1", docNumber is "123" and status is "C1". Parts after a second hyphen are
        // dropped, and a docId with no hyphen makes index 1 throw.
        docNumber = docIdArray[0];
        status = docIdArray[1];

        // Called last because the request needs docNumber, status and every bound view.
        loadOrderDetails();

        return view;
    }
}
