/*
 * Shows one purchase request fetched by docId and lets the user approve it, reject it or edit its
 * item quantities. onCreate reads the request keys from the arguments and builds three reusable
 * dialogs. onCreateView binds the views and calls loadApprovalDetail, whose response fills the
 * header, sums the total and sets the product and approver lists. When the document status is 0,
 * it also enables row swipes and the accept and decline buttons. Swipes lead to updateQuantity or
 * loadItemDetail, and the buttons lead through showApproveDialog to sendApproval. All of these
 * share totalAmount, productAdapter and approvalHolder, so they can only act after the detail
 * response has arrived.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.ApprovalPersonAdapter;
import app.adapters.ApprovalProductAdapter;
import app.adapters.ApprovalStockAdapter;
import badge.BadgeUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchaseHolder;
import valvotec.model.ApprovalPurchaseItemDetail;
import valvotec.model.ApprovalPurchaseProduct;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * The target fragment must implement ReloadListener, because onCreate casts getTargetFragment to
 * it and sendApproval calls reloadData on it after a successful decision.
 */
public class PurchaseApprovalFragment extends Fragment {

    /**
     * Filled from the detail response in loadApprovalDetail; advanceAmountView holds the formatted
     * total, which updateQuantity rewrites after each accepted quantity change.
     */
    private TextView advanceDateView, personNameView, expenseDescView,
            currencyView, advanceAmountView, closeInfoView, docSeriNoView, terminDateView;
    private Gson gson;
    private Button acceptButton, declineButton;
    /**
     * Set only by a successful detail response; sendApproval reads its personelId, and the buttons
     * that lead there only get listeners on that same success path.
     */
    private ApprovalPurchaseHolder approvalHolder;
    /**
     * Created in loadApprovalDetail; the swipe listener, both dialogs and updateQuantity all look
     * products up in it by adapter position.
     */
    private ApprovalProductAdapter productAdapter;
    private RecyclerView expenseItemsRecycler,confirmRecycler;
    /**
     * Built once in createDialogs and reused; each show method looks up the views again and
     * replaces the button listeners, so the latest call's arguments are the ones captured.
     */
    private Dialog approveDialog, editQuantityDialog, itemDetailDialog;
    private RelativeLayout loadingLayout, detailLayout;
    private View bottomStatic;
    /**
     * Sum of price times quantity over all products; reset and rebuilt on each detail load,
     * adjusted by updateQuantity, and shown in the approve dialog message.
     */
    private double totalAmount;
    /**
     * Read from the fragment arguments. docId is sent as a string by loadApprovalDetail, but
     * updateQuantity, loadItemDetail and sendApproval pass it through Integer.parseInt, so it must
     * hold a decimal integer.
     */
    private String docId, userId, companyCode, dfpCode;
    /**
     * Always two decimals with grouping by threes, using the default locale's symbols; for example
     * 12345.5 becomes 12,345.50 in an English locale.
     */
    private DecimalFormat amountFormat;
    /**
     * Date and time in Turkish locale; the header dates keep only the part before the space, while
     * the item detail dialog shows the full value.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The target fragment, cast once in onCreate; sendApproval asks it to reload its data before
     * this fragment is popped.
     */
    private ReloadListener targetListener;
    private LinearLayout buttonLayouts;
    private ApprovalPersonAdapter confirmAdapter;
    private ApprovalStockAdapter stockAdapter;

    /**
     * Built once per fragment instance because of the null check in onCreateView, so recreated
     * views reuse it; it is only attached to the product list when the document status is 0.
     */
    private SwipeActionCallback swipeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);
        // Without an activity, gson, the formats, the argument fields and the dialogs all stay
        // null.
        if (getActivity() == null)
            return;

        // Parses the server timestamps; the trailing Z in the pattern is quoted, so it is matched
        // as a literal character rather than read as a time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat =new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Missing arguments leave docId, userId, companyCode and dfpCode null; these values then
        // go into every request body.
        if (getArguments() != null) {
            docId = getArguments().getString("purchaseApprovalId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            dfpCode = getArguments().getString("dfpCode");
        }

        amountFormat = new DecimalFormat("#,###,###,###,##0.00");

        // Runs after the activity check above, because each dialog needs the activity as its
        // context.
        createDialogs();

        // Throws if the target fragment is not a ReloadListener.
        targetListener = (ReloadListener) getTargetFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the activity's items so that none of them show while this detail screen is open.
        menu.clear();
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_purchase_app_detail, container, false);

        Toolbar toolbar = myView.findViewById(R.id.toolbar);
        // The toolbar is made the activity's support action bar, so it replaces whatever bar the
        // previous screen set.
        toolbar.setTitle("Satın Alma Talebi Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        CircularImageView imgProfile = myView.findViewById(R.id.prof_image);
        personNameView = myView.findViewById(R.id.person_name);
        loadingLayout = myView.findViewById(R.id.fragmentProgress);
        detailLayout = myView.findViewById(R.id.detail);
        advanceDateView = myView.findViewById(R.id.advance_date);
        advanceAmountView = myView.findViewById(R.id.advanceAmount);
        currencyView = myView.findViewById(R.id.currency_name);
        expenseDescView = myView.findViewById(R.id.expense_desc);
        terminDateView = myView.findViewById(R.id.termindate);
        closeInfoView = myView.findViewById(R.id.close_info);

        imgProfile.setImageResource(R.mipmap.ic_user_4);

        acceptButton = myView.findViewById(R.id.btn_accept);
        declineButton = myView.findViewById(R.id.btn_decline);
        bottomStatic = myView.findViewById(R.id.bottom_static);
        buttonLayouts = myView.findViewById(R.id.btn_layouts);

        expenseItemsRecycler = myView.findViewById(R.id.recylerExpenseItems);
        docSeriNoView = myView.findViewById(R.id.docSeriNo);
        confirmRecycler=myView.findViewById(R.id.confirmList);

        // Both lists scroll vertically; the products get swipe support later, and only for
        // documents with status 0.
        expenseItemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        expenseItemsRecycler.setHasFixedSize(true);

        confirmRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        confirmRecycler.setHasFixedSize(true);
        if(swipeCallback==null&&getActivity()!=null){
            // Drag directions are 0, so rows cannot be dragged; swipes in both directions are
            // reported to itemClickListener with the row position.
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, itemClickListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_A400));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.light_blue_200));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            swipeCallback.setRightText("Detay Görüntüle");
            swipeCallback.setLeftText("Miktar Düzenle");
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info));
            // getDimension returns pixels as a float, and the cast truncates them to whole pixels.
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_xlarge));
            // Converts 18sp to pixels; with a scaledDensity of 2.0 the text is 36 pixels.
            swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }

        // Called last, after every view field is bound, because the response handler writes into
        // those views.
        loadApprovalDetail();

        return myView;
    }

    /**
     * Onay sonrası satın alma bekleyen count yüklemesi
     */
    private void loadApprovalCount(){

        // POSTs the userId and receives a list of General entries whose id holds a count as text;
        // the counts are summed, so ids "3", "0" and "2" give 5, and the sum is shown on the
        // navigation drawer counter.
        StringRequest request =new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse=gson.fromJson(response,GeneralResponse.class);

                        // Stays null when the fragment has no activity, so every write below
                        // checks it first.
                        TextView countTxt=null;
                        if(getActivity()!=null){
                            NavigationView navigationView = ((NavigationView)getActivity().findViewById(R.id.nav_view));
                            countTxt= navigationView.findViewById(R.id.count);
                        }

                        if(!generalResponse.isHasError()){

                            Type listType = new TypeToken<List<General>>() {}.getType();

                            List<General> approvalCounts = gson.fromJson(generalResponse.getData(), listType);

                            int totalCount=0;
                            int counter=0;
                            for (General approvalCount : approvalCounts) {
                                // Each id is parsed as an integer before it is added to the sum.
                                counter=Integer.parseInt(approvalCount.getId());
                                totalCount+=counter;
                            }

                            if(countTxt!=null){
                                countTxt.setText(String.valueOf(totalCount));
                            }

                            // A zero total hides the counter, and any other total shows it.
                            if(totalCount!=0){
                                if(countTxt!=null){
                                    countTxt.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(countTxt!=null){
                                    countTxt.setVisibility(View.GONE);
                                }
                            }

                        }else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        // The body carries only the userId.
                        JsonObject jsonBody = new JsonObject();

                        jsonBody.addProperty("userId", userId);


                        final String requestBody = jsonBody.toString();
                        try {
                            // Encoded as UTF-8 so that non-ASCII text is sent intact.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };


        // Every request in this class uses this tag, which lets a Volley queue cancel them
        // together with cancelAll.
        request.setTag("MEP_WF");
        // Every request goes through the shared queue returned for this activity.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Satin alma talebinin
     * miktar guncellenmesi
     */
    private void updateQuantity(final String quantity, final String itemId, final int position) {
        // POSTs userId, docId as an integer, itemId and the new quantity. Only a success response
        // changes the local total and the product, and every path rebinds the swiped row.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/purchaseapproval/updatequantity", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The old quantity must be read before setQuantity below overwrites it. The
                    // total moves by price times the change: price 10, old quantity 3, new
                    // quantity 5 gives minus 30 plus 50, so the total rises by 20.
                    // Quantities are parsed as double, as in loadApprovalDetail, so a quantity
                    // such as "2.5" is accepted.
                    totalAmount = totalAmount - productAdapter.getProduct(position).getPrice() * Double.parseDouble
                            (productAdapter.getProduct(position).getQuantity());

                    // Adds the new line value, with the product still holding the old quantity at
                    // this point.
                    totalAmount = totalAmount + productAdapter.getProduct(position).getPrice() * Double.parseDouble(quantity);

                    // Shown only after both adjustments, so the display never holds a half-updated
                    // total.
                    advanceAmountView.setText(amountFormat.format(totalAmount));

                    productAdapter.getProduct(position).setQuantity(quantity);
                    productAdapter.notifyDataSetChanged();
                    // Rebinding the row brings back the row that ItemTouchHelper swiped out of
                    // view; the same call runs on the failure, error and cancel paths.
                    productAdapter.notifyItemChanged(position);

                    // Closed only after the server answers, so the dialog stays open while the
                    // request is in flight.
                    editQuantityDialog.dismiss();
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), "Miktar Güncellenmiştir...");
                    }

                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                    // The quantity and the total stay unchanged when the server reports an error.
                    productAdapter.notifyItemChanged(position);

                    editQuantityDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    // Restores the swiped row and closes the dialog only when an activity is
                    // attached.
                    productAdapter.notifyItemChanged(position);
                    editQuantityDialog.dismiss();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                // Sent as a number, unlike the string docId in the detail request.
                jsonObject.addProperty("docId", Integer.parseInt(docId));
                jsonObject.addProperty("itemId", itemId);
                jsonObject.addProperty("quantity", quantity);

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Itemlerin detaylarının yüklenmesi
     */
    private void loadItemDetail(final String itemCode, final int position) {
        // POSTs the itemCode and docId, then fills the item detail dialog with the returned stock
        // list and receive date, using the name and description from the product at the given
        // position.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/purchaseapproval/itemdetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    ApprovalPurchaseItemDetail itemDetail = gson.fromJson(generalResponse.getData(), ApprovalPurchaseItemDetail.class);

                    // Puts the swiped row back in place before the dialog is shown.
                    productAdapter.notifyItemChanged(position);


                    // A new stock adapter is built for each request, so the dialog only lists this
                    // item's wares.
                    stockAdapter=new ApprovalStockAdapter(itemDetail.getWares(),null);

                    // Looked up in the dialog's content view, which createDialogs has already set.
                    RecyclerView stockList=itemDetailDialog.findViewById(R.id.itemStocks);
                    stockList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    stockList.setHasFixedSize(true);
                    stockList.setAdapter(stockAdapter);

                    TextView nameText=itemDetailDialog.findViewById(R.id.name);
                    TextView descText=itemDetailDialog.findViewById(R.id.desc);
                    TextView datetext=itemDetailDialog.findViewById(R.id.termindate);

                    nameText.setText(productAdapter.getProduct(position).getName());
                    descText.setText(productAdapter.getProduct(position).getDesc());
                    // A missing receive date shows the "not defined" string instead of a formatted
                    // date.
                    if (itemDetail.getReceiveDate() != null) {
                        datetext.setText(dateFormat.format(itemDetail.getReceiveDate()));
                    } else {
                        datetext.setText(getString(R.string.notdefined));
                    }

                    // The window background is set after show, as in the other dialogs.
                    itemDetailDialog.show();
                    itemDetailDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                    productAdapter.notifyItemChanged(position);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                productAdapter.notifyItemChanged(position);
                if (getActivity() != null) {
                    // networkResponse is null when no HTTP response arrived, such as on a timeout
                    // or with no connection; then the generic service error is shown.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        String errResult;
                        // Only status 500 and status 400 get a message here; any other status code
                        // shows nothing.
                        switch (networkResponse.statusCode) {
                            case 500:
                                errResult = "Sunucu Erişim Hatası";
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", errResult);
                                break;

                            case 400:
                                errResult = "Hatalı İstek";
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", errResult);
                                break;
                        }
                    }
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("itemCode", itemCode);
                jsonObject.addProperty("docId", Integer.parseInt(docId));

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Miktar ve detaylar için dialogların oluşturulması
     */
    private void createDialogs() {
        // Dialog Items
        if (getActivity() != null) {
            // The approve dialog cannot be cancelled, so only its own accept and cancel buttons
            // close it.
            approveDialog = new Dialog(getActivity());
            // requestWindowFeature must come before setContentView, because Android rejects
            // feature requests once content has been added.
            approveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            approveDialog.setContentView(R.layout.dialog_purchase_approve);
            approveDialog.setCancelable(false);

            editQuantityDialog = new Dialog(getActivity());
            editQuantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editQuantityDialog.setContentView(R.layout.dialog_purchase_edit_quantity);
            editQuantityDialog.setCancelable(false);


            itemDetailDialog=new Dialog(getActivity());
            itemDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            itemDetailDialog.setContentView(R.layout.dialog_purchase_item_detail);
            itemDetailDialog.setCancelable(false);

            // This button is the only way to close the detail dialog, since the dialog is not
            // cancelable.
            Button closeButton=itemDetailDialog.findViewById(R.id.closeDetail);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemDetailDialog.dismiss();
                }
            });
        }
    }

    /**
     * satın alma talebinin haerkete gecermesi icin
     * detayinin yuklenmesi
     */
    private void loadApprovalDetail() {

        // POSTs docId as a string, userId and dfpCode. The reply fills the header, the total, both
        // lists and, based on docStatu, the action area.
        StringRequest approvalReq = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/purchaseapproval"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // Stored for sendApproval, which sends its personelId.
                    approvalHolder = gson.fromJson(generalResponse.getData(), ApprovalPurchaseHolder.class);

                    personNameView.setText(approvalHolder.getDemander());



                    if(approvalHolder.getDocDate() != null){
                        // Keeps only the date part by splitting the formatted value at the space
                        // before the time.
                        advanceDateView.setText(dateFormat.format(approvalHolder.getDocDate()).split(" ")[0]);
                    }else{
                        advanceDateView.setText(getString(R.string.notdefined));
                    }

                    expenseDescView.setText(approvalHolder.getDemandDesc());

                    // Reset first so that a repeated load does not add to an earlier sum.
                    totalAmount = 0;
                    // For products priced 10 with quantity "3" and 2.5 with quantity "4", the
                    // total is 30 + 10 = 40. The currency view is overwritten on each pass, so it
                    // shows the last product's currency.
                    for (ApprovalPurchaseProduct product : approvalHolder.getAppProducts()) {
                        totalAmount += product.getPrice() * Double.parseDouble(product.getQuantity());
                        currencyView.setText(product.getCurrency());
                    }

                    docSeriNoView.setText(approvalHolder.getDocSerialNo());

                    if(approvalHolder.getTerminDate()!=null){
                        terminDateView.setText(dateFormat.format(approvalHolder.getTerminDate()).split(" ")[0]);
                    }else {
                        terminDateView.setText(getString(R.string.notdefined));
                    }
                    advanceAmountView.setText(amountFormat.format(totalAmount));
                    // The product list passed in here is the same one that updateQuantity later
                    // changes through getProduct.
                    productAdapter = new ApprovalProductAdapter(approvalHolder.getAppProducts(),null);
                    expenseItemsRecycler.setAdapter(productAdapter);

                    confirmAdapter=new ApprovalPersonAdapter(approvalHolder.getPeopleDescs(),null);
                    confirmRecycler.setAdapter(confirmAdapter);
                    // Status 0 is the only case that enables actions; status 1 and status 2 with
                    // demand code "D" only show a closing message.
                    switch (approvalHolder.getDocStatu()) {
                        case 0:
                            ItemTouchHelper swipeItemTouchHelper = new ItemTouchHelper(swipeCallback);
                            // Swipes on product rows are enabled only here, so quantity edit and
                            // item detail are reachable only for status 0.
                            swipeItemTouchHelper.attachToRecyclerView(expenseItemsRecycler);

                            bottomStatic.setVisibility(View.VISIBLE);
                            buttonLayouts.setVisibility(View.VISIBLE);
                            declineButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Decline sends status "2" and accept sends status "1"; the
                                    // same codes decide the dialog text and the success message.
                                    showApproveDialog("2");
                                }
                            });
                            acceptButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showApproveDialog("1");
                                }
                            });
                            break;
                        case 1:
                            buttonLayouts.setVisibility(View.GONE);
                            bottomStatic.setVisibility(View.VISIBLE);
                            closeInfoView.setText("Satın Alma Talebi Onaylanmıştır.");
                            closeInfoView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            // In status 2, only demand code "D" shows the cancelled message; any
                            // other code leaves the bottom area unchanged.
                            if (approvalHolder.getDemandStatuCode() != null) {
                                if (approvalHolder.getDemandStatuCode().equals("D")) {
                                    buttonLayouts.setVisibility(View.GONE);
                                    bottomStatic.setVisibility(View.VISIBLE);
                                    closeInfoView.setText("Satın Alma Talebi İptal Edilmiştir.");
                                    closeInfoView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                }
                // Runs after both a success and an error response; the Volley error listener below
                // only shows a snackbar.
                loadingLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }

            }
        } ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                // docId is sent as a string here, while the other requests send it as an integer.
                jsonObject.addProperty("docId", docId);
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("dfpCode", dfpCode);


                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }

            }
        };

        approvalReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(approvalReq);
    }

    /**
     * satın alma talebi onaylama
     * red dialogunun oluşturulması
     */
    private void showApproveDialog(final String status) {

        // Looked up each time in the reused dialog; new listeners below replace the ones from the
        // previous call.
        TextView headerText = approveDialog.findViewById(R.id.header);
        Button acceptButton = approveDialog.findViewById(R.id.btn_accept);
        Button cancelButton = approveDialog.findViewById(R.id.btn_cancel);
        TextView messageText = approveDialog.findViewById(R.id.message);


        final AppCompatEditText descText = approveDialog.findViewById(R.id.et_desc);

        // Status "2" selects the rejection texts, and any other value selects the approval texts.
        headerText.setText(status.equals("2") ? "Satın Alma Talebi Reddi" : "Satın Alma Talebi Onayı");
        // totalAmount is inserted through amountFormat, the same way as the total on screen.
        messageText.setText(status.equals("2") ?
                (personNameView.getText().toString() + " adlı personelin " + amountFormat.format(totalAmount) + " tutarlı satın alma talebini reddetmek istediğinize emin misiniz?") :
                (personNameView.getText().toString() + " adlı  personelin " + amountFormat.format(totalAmount) + " tutarlı satın alma talebini onaylamak istediğinize emin misiniz?"));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fallback text is used only when getText returns null; an empty field sends
                // an empty string.
                String desc = descText.getText() == null ? "Açıklama Yok" : descText.getText().toString();

                // The request is asynchronous, so the dialog closes at once and the result appears
                // later as a snackbar or toast.
                sendApproval(status, desc);
                approveDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveDialog.dismiss();
            }
        });

        // The window background is set after show, once the dialog's window is in use.
        approveDialog.show();
        approveDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * miktar duzenleme dialogu olusturulmasi
     */
    private void showQuantityDialog(final int position, final String itemId) {

        // Filled with the product's current quantity so the user edits from that value.
        final EditText quantityText = editQuantityDialog.findViewById(R.id.et_new_quantity);

        Button saveButton = editQuantityDialog.findViewById(R.id.btn_save);
        Button cancelButton = editQuantityDialog.findViewById(R.id.btn_cancel);

        quantityText.setText(productAdapter.getProduct(position).getQuantity());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty or whitespace-only input is rejected here. Any other text goes to
                // updateQuantity untrimmed and is parsed there as a number.
                if (TextUtils.isEmpty(quantityText.getText().toString().trim())) {
                    quantityText.setError("Lütfen miktarı giriniz!");
                } else {
                    updateQuantity(quantityText.getText().toString(), itemId, position);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling rebinds the swiped row so that it slides back into place.
                productAdapter.notifyItemChanged(position);
                editQuantityDialog.dismiss();
            }
        });
        editQuantityDialog.show();
        editQuantityDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);


    }

    /**
     * satın alma talebinin onay veya red işleminin yapılması
     */
    public void sendApproval(final String status, final String desc) {
        // POSTs the decision with user, company, document, the personelId from approvalHolder, the
        // device IP address and the typed note. On success it shows a message, refreshes the
        // drawer count, updates the stored badge counter, reloads the target and pops this
        // fragment.
        StringRequest sendApprovalReq = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/purchaseapproval/approve"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    String register = "";
                    if (status.equals("1")) {
                        // When the fragment has no activity, the message goes out as a toast
                        // through the dialog's application context instead of a snackbar.
                        if (getActivity() == null) {
                            register = "Satın Alma Talebi Onaylandı.";
                            Toast.makeText(approveDialog.getContext().getApplicationContext(), register, Toast.LENGTH_SHORT).show();
                        } else {
                            register = "Satın Alma Talebi Onaylandı.";
                            AppUtils.showSuccessSnackbar(getActivity(), register);
                        }

                    } else if (status.equals("2")) {
                        if (getActivity() == null) {
                            register = "Satın Alma Talebi Reddedildi!";
                            Toast.makeText(approveDialog.getContext().getApplicationContext(), register, Toast.LENGTH_SHORT).show();
                        } else {
                            register = "Satın Alma Talebi Reddedildi!";
                            AppUtils.showSuccessSnackbar(getActivity(), register);
                        }

                    }

                    // Refreshes the drawer count so that the decided request no longer counts as
                    // pending.
                    loadApprovalCount();

                    // Eğer Arka Plan Bildirimi Desteklenen Cihazlardan İse ikonun üzerindeki sayı bir azaltılır.
                    if(BadgeUtils.isBadgeSupported(getActivity())){
                        try{
                            BadgeUtils.clearBadge(getActivity());
                        }catch(Exception e){

                        }
                        if(getActivity()!=null){
                            SharedPreferences shared = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                            if(shared.contains("count_key")){
                                int countNew = shared.getInt("count_key",0);
                                SharedPreferences.Editor editor = shared.edit();
                                if(countNew!=0){
                                    countNew = countNew -1;
                                    editor.putInt("count_key", countNew);
                                }else{
                                    editor.remove("count_key");
                                }
                                editor.apply();
                            }
                        }
                    }



                    // Reloaded before the back stack is popped, so the previous screen shows the
                    // updated list when it comes back.
                    targetListener.reloadData();
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }else{
                    // Without an activity, the error is shown as a toast, using the dialog's
                    // context both for the toast and for the string.
                    Toast.makeText(approveDialog.getContext().getApplicationContext(), approveDialog.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("dfpCode", dfpCode);
                jsonBody.addProperty("companyCode", companyCode);
                jsonBody.addProperty("status", status);
                // The key is spelled ipAdress, and the address comes from DeviceUtils at the
                // moment the body is built.
                jsonBody.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                jsonBody.addProperty("info", desc);
                // docId is sent as a number, and personelId comes from the loaded detail.
                jsonBody.addProperty("docId", Integer.parseInt(docId));
                jsonBody.addProperty("personelId",approvalHolder.getPersonelId());



                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        sendApprovalReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sendApprovalReq);

    }

    /**
     * Initialised at construction, before onCreateView passes it to the swipe callback. A RIGHT
     * swipe opens the quantity dialog with the product id as text, and any other direction loads
     * the item detail by product code.
     */
    private SwipeActionListener itemClickListener = new SwipeActionListener() {
        @Override
        public void onSwipeAction(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
            if (direction == ItemTouchHelper.RIGHT) {
                String itemId=String.valueOf(productAdapter.getProduct(pos).getId()) ;
                showQuantityDialog(pos,itemId);
            } else {
                loadItemDetail(productAdapter.getProduct(pos).getCode(),pos);
            }
        }
    };
}
