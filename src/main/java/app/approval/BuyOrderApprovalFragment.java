/*
 * Shows one purchase order awaiting approval, lets the user approve or reject it, and then
 * refreshes counters and leaves the screen. onCreate reads approvalId, dfpCode and the serialized
 * user from the arguments, and builds the parser, the dialogs and the two adapters over shared
 * lists. onCreateView binds the views and calls loadBuyOrder, whose response fills the header
 * fields and both lists. Accept and Decline open approveDialog through showApproveDialog, whose
 * confirm button calls sendApproval. On success that refreshes the navigation count, adjusts the
 * stored badge count, notifies the target fragment and pops the back stack.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.ApprovalPersonAdapter;
import app.adapters.PurchaseItemAdapter;
import badge.BadgeUtils;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchasePerson;
import valvotec.model.BuyOrderApproval;
import valvotec.model.BuyOrderProduct;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Bu sınıf Satın Alma siparişlerinin Onay/Red işlemini sağlamaktadır.
 */
public class BuyOrderApprovalFragment extends Fragment {

    /**
     * Shared by all three response handlers; its date pattern, set in onCreate, lets the Date
     * fields of BuyOrderApproval parse from the service JSON.
     */
    private Gson gson;
    /**
     * Parsed from the "user" argument JSON. Its userId goes into every request body and its
     * companyCode into the approval request. It stays null when no arguments were given.
     */
    private User user;
    /**
     * approvalId is sent as "approvalId" when loading and as "docId" when approving; dfpCode is
     * sent to both calls.
     */
    private String approvalId, dfpCode;
    /**
     * Assigned only by a successful loadBuyOrder response.
     */
    private BuyOrderApproval approval;
    /**
     * progressLayout is visible until the order response arrives, then detailLayout replaces it.
     */
    private RelativeLayout detailLayout, progressLayout;
    /**
     * Holds the accept and decline buttons; hidden when the loaded order has status 1.
     */
    private LinearLayout buttonLayouts;
    /**
     * Both dialogs are created once in initDialogs and reused; approveDialog gets fresh texts and
     * listeners on every show.
     */
    private Dialog approveDialog, detailDialog;
    /**
     * Turkish-locale day-month-year with hours and minutes, used for both the termin date and the
     * document date.
     */
    private SimpleDateFormat dateFormat;
    private ApprovalPersonAdapter personAdapter;
    private PurchaseItemAdapter productAdapter;
    /**
     * These lists are owned here and handed to the adapters. They are filled in place and followed
     * by notifyDataSetChanged, so the references must never be replaced.
     */
    private List<ApprovalPurchasePerson> persons;
    private List<BuyOrderProduct> products;
    private TextView personNameView, supplierNameView, orderStatusView, terminDateView, docSeriNoView, docDateView, closeInfoView;

    /**
     * Status strip made visible after every successful load, whatever the order status.
     */
    private View bottomStatic;
    /**
     * Target fragment cast to ReloadListener in onCreate and told to reload after a successful
     * approval.
     */
    private ReloadListener callback;

    /**
     * Runs before onCreateView, so the adapters and dialogs already exist when the views are
     * bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the inherited menu items are cleared.
        setHasOptionsMenu(true);
        // The quoted 'Z' is matched as a literal character, not as a zone, so timestamps such as
        // yyyy-MM-ddTHH:mm:ss.SSSZ are read in the device's default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        persons = new ArrayList<>();
        products = new ArrayList<>();
        // Arguments are optional; without them approvalId, dfpCode and user stay null.
        if (getArguments() != null) {
            approvalId = getArguments().getString("approvalId");
            dfpCode = getArguments().getString("dfpCode");
            // The user JSON is read with a plain Gson rather than the date-configured one.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // Dialogs need the activity as context; if none is attached, initDialogs creates nothing
        // and showProductDetail tries again later.
        initDialogs();
        // A null listener means person rows react to no clicks.
        personAdapter = new ApprovalPersonAdapter(persons, null);
        // Tapping a product row opens its detail dialog; long clicks do nothing.
        productAdapter = new PurchaseItemAdapter(products, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                BuyOrderProduct product = (BuyOrderProduct) item;
                showProductDetail(product);
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {

            }
        });
        // The cast throws ClassCastException if the target fragment does not implement
        // ReloadListener; with no target set, callback is null.
        callback = (ReloadListener) getTargetFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items the host activity contributed, so this screen's toolbar shows no menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyorder_app_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalBuyOrderDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar becomes the host's support action bar only while an activity is attached.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        CircularImageView proImage = view.findViewById(R.id.prof_image);
        personNameView = view.findViewById(R.id.person_name);
        progressLayout = view.findViewById(R.id.fragmentProgress);
        detailLayout = view.findViewById(R.id.detail);
        supplierNameView = view.findViewById(R.id.supplierName);
        terminDateView = view.findViewById(R.id.termindate);
        orderStatusView = view.findViewById(R.id.orderStatus);
        docSeriNoView = view.findViewById(R.id.docSeriNo);
        docDateView = view.findViewById(R.id.docDate);
        closeInfoView = view.findViewById(R.id.close_info);
        // The profile image is always the same bundled placeholder, not a picture of the
        // requester.
        proImage.setImageResource(R.mipmap.ic_user_4);
        Button btnAccept = view.findViewById(R.id.btn_accept);
        Button btnDecline = view.findViewById(R.id.btn_decline);
        bottomStatic = view.findViewById(R.id.bottom_static);
        buttonLayouts = view.findViewById(R.id.btn_layouts);
        RecyclerView reviseItemsRecycler = view.findViewById(R.id.recylerRevizeItems);
        RecyclerView personsRecycler = view.findViewById(R.id.recylerPersons);
        reviseItemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        reviseItemsRecycler.setHasFixedSize(true);
        reviseItemsRecycler.setAdapter(productAdapter);
        personsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        personsRecycler.setHasFixedSize(true);
        personsRecycler.setAdapter(personAdapter);
        // Decline passes type "C" with code "2" and accept passes "B" with "1". The type chooses
        // the dialog texts and is sent as "status"; the code is sent as "statu".
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApproveDialog("C", "2");
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApproveDialog("B", "1");
            }
        });
        // The load starts only after every view is bound, because its response writes straight
        // into those views.
        loadBuyOrder();
        return view;
    }

    /**
     * Siparişlerin sayısını kullanıcı servisten veriyi çeker.
     */
    private void loadApprovalCounts() {
        // Captured before the request so that an error can still be shown as a toast if the
        // fragment has left its activity by the time the response arrives.
        final Context appContext = getActivity() != null ? getActivity().getApplicationContext() : null;
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                TextView countLabel = null;
                // The navigation drawer's count label is reachable only while the fragment is
                // attached; otherwise the count is computed but not shown.
                if (getActivity() != null) {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    countLabel = navigationView.findViewById(R.id.count);
                }
                if (!generalResponse.isHasError()) {
                    int totalCount = 0;
                    Type countsType = new TypeToken<List<General>>() {
                    }.getType();
                    // The data field is a JSON list of General whose id strings each hold a count,
                    // and the loop sums them. For example, ids "3", "0" and "2" give 5 and the
                    // label shows; all zeros hide it. A non-numeric id makes parseInt throw.
                    List<General> counts = gson.fromJson(generalResponse.getData(), countsType); // Read the counts result
                    for (General general : counts) {
                        totalCount = totalCount + Integer.parseInt(general.getId());
                    }
                    if (countLabel != null)
                        countLabel.setText(String.valueOf(totalCount));
                    if (totalCount != 0) {
                        if (countLabel != null)
                            countLabel.setVisibility(View.VISIBLE);
                    } else {
                        if (countLabel != null)
                            countLabel.setVisibility(View.GONE);
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), generalResponse.getMessage());
                    } else if (appContext != null) {
                        Toast.makeText(appContext, generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else if (appContext != null) {
                    Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // This body carries only the user id.
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag is shared by all three requests in this class, so they can be cancelled together
        // through the Volley queue.
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Onay/Red dialogunu oluşturur.
     */
    private void initDialogs() {
        // Without an attached activity no dialog is created and both fields stay null.
        if (getActivity() != null) {
            approveDialog = new Dialog(getActivity());
            approveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            approveDialog.setContentView(R.layout.dialog_purchase_approve);
            // Not cancelable, so back presses and outside taps cannot close it; only its own
            // buttons dismiss it.
            approveDialog.setCancelable(false);
            detailDialog = new Dialog(getActivity());
            detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            detailDialog.setContentView(R.layout.dialog_buyorder_product_item_detail);
            detailDialog.setCancelable(false);
            // The close button is the only way out of the detail dialog, since it is also not
            // cancelable.
            Button close = detailDialog.findViewById(R.id.closeDetail);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                }
            });
        }
    }

    /**
     * Satın alma sipariş detayının datasını servisten veriyi çeker.
     */
    private void loadBuyOrder() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/buyorder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The data field carries the order itself as a JSON string, parsed with the
                    // date-aware gson.
                    approval = gson.fromJson(generalResponse.getData(), BuyOrderApproval.class);
                    personNameView.setText(approval.getDemander());
                    supplierNameView.setText(approval.getSuppName());
                    // Both dates may be missing; in that case the nullMessage text is shown
                    // instead of a formatted date.
                    if (approval.getTerminDate() != null) {
                        terminDateView.setText(dateFormat.format(approval.getTerminDate()));
                    } else {
                        terminDateView.setText(getString(R.string.nullMessage));
                    }
                    // Status 1 hides the action buttons and shows the close note. Any other value
                    // shows the fixed status text and keeps the buttons visible.
                    if (approval.getDocStatu() == 1) {
                        orderStatusView.setText(getString(R.string.approveMessage2));
                        bottomStatic.setVisibility(View.VISIBLE);
                        buttonLayouts.setVisibility(View.GONE);
                        closeInfoView.setVisibility(View.VISIBLE);
                        closeInfoView.setText(getString(R.string.approvalBuyOrderDetailApprove));
                    } else {
                        orderStatusView.setText("A\u00e7\u0131k");
                        bottomStatic.setVisibility(View.VISIBLE);
                        buttonLayouts.setVisibility(View.VISIBLE);
                        closeInfoView.setVisibility(View.GONE);
                    }
                    docSeriNoView.setText(approval.getDocSerialNo());
                    if (approval.getDocDate() != null) {
                        docDateView.setText(dateFormat.format(approval.getDocDate()));
                    } else {
                        docDateView.setText(getString(R.string.nullMessage));
                    }
                    // The results are appended to the lists the adapters already hold, and each
                    // adapter is then refreshed.
                    if (!approval.getPeopleDescs().isEmpty()) {
                        persons.addAll(approval.getPeopleDescs());
                        personAdapter.notifyDataSetChanged();
                    }
                    if (!approval.getAppProducts().isEmpty()) {
                        products.addAll(approval.getAppProducts());
                        productAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for both outcomes of hasError. The error listener below leaves these
                // layouts as they are.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                // Loading needs the approval id, the user id and dfpCode together.
                params.addProperty("approvalId", approvalId);
                params.addProperty("userId", user.getUserId());
                params.addProperty("dfpCode", dfpCode);
                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Onay/Red dialogu
     *
     * @param type      Onay işlem tipi
     * @param statu     Servise gönderilen durum kodu
     */
    private void showApproveDialog(final String type, final String statu) {
        // The dialog is reused, so the old description is cleared and both button listeners are
        // replaced on every call.
        TextView headerText = approveDialog.findViewById(R.id.header);
        Button btnAccept = approveDialog.findViewById(R.id.btn_accept);
        Button btnCancel = approveDialog.findViewById(R.id.btn_cancel);
        TextView message = approveDialog.findViewById(R.id.message);
        final AppCompatEditText descEdit = approveDialog.findViewById(R.id.et_desc);
        if (descEdit != null) {
            descEdit.getText().clear();
        }
        String textValue;
        String messageValue;
        // "C" gets the disapprove title, message and button text, and any other type gets the
        // approve texts. The supplier name in the message comes from the on-screen view, so it is
        // empty before the order has loaded.
        if (type.equals("C")) {
            headerText.setText(getString(R.string.approvalBuyOrderDetailActionDisapproveTitle));
            messageValue = getString(R.string.approvalBuyOrderDetailActionDisapproveMessage, supplierNameView.getText().toString());
            textValue = getString(R.string.discard2);
        } else {
            headerText.setText(getString(R.string.approvalBuyOrderDetailActionApproveTitle));
            messageValue = getString(R.string.approvalBuyOrderDetailActionApproveMessage, supplierNameView.getText().toString());
            textValue = getString(R.string.approve2);
        }
        btnAccept.setText(textValue);
        message.setText(messageValue);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc;
                // An empty or whitespace-only description is replaced with the notDesc text; for
                // example, "   " is sent as notDesc.
                if (descEdit != null && descEdit.getText() != null) {
                    desc = descEdit.getText().toString();
                } else {
                    desc = getString(R.string.notDesc);
                }
                if (TextUtils.isEmpty(desc.trim())) {
                    desc = getString(R.string.notDesc);
                }
                // The dialog stays open here; only a successful sendApproval response dismisses
                // it, so after an error the user can retry.
                sendApproval(type, desc, statu);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveDialog.dismiss();
            }
        });
        approveDialog.show();
        // The rounded background is applied after show, on every display.
        approveDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Ürün detay dialogu
     *
     * @param product Seçilen ürün
     */
    private void showProductDetail(BuyOrderProduct product) {
        // When the dialog is missing, this call only creates it, and the tapped product appears
        // only on a later tap.
        if (detailDialog == null) {
            initDialogs();
        } else {
            TextView code = detailDialog.findViewById(R.id.code);
            TextView name = detailDialog.findViewById(R.id.name);
            TextView quantity = detailDialog.findViewById(R.id.quantity);
            TextView piece = detailDialog.findViewById(R.id.piece);
            TextView revizePiece = detailDialog.findViewById(R.id.revizepiece);
            TextView price = detailDialog.findViewById(R.id.price);
            TextView revizePrice = detailDialog.findViewById(R.id.revizeprice);
            TextView amount = detailDialog.findViewById(R.id.amount);
            TextView revizeAmount = detailDialog.findViewById(R.id.revizeamount);
            TextView currency = detailDialog.findViewById(R.id.currency);
            code.setText(product.getCode());
            name.setText(product.getName());
            // Quantities are strings compared with equals. The revised piece count turns red when
            // getQuantity differs from getExQuantity, and black otherwise.
            if (!product.getExQuantity().equals(product.getQuantity())) {
                revizePiece.setTextColor(getResources().getColor(R.color.red_900));
            } else {
                revizePiece.setTextColor(Color.parseColor("#000000"));
            }
            piece.setText(product.getExQuantity());
            revizePiece.setText(product.getQuantity());
            quantity.setText(product.getQuantity());
            // Groups thousands and keeps two decimals using the default locale's symbols; for
            // example, 1234.5 becomes "1,234.50" in an English locale.
            price.setText(new DecimalFormat("#,###,###,###,##0.00").format(product.getExOrderPrice()));
            revizePrice.setText(new DecimalFormat("#,###,###,###,##0.00").format(product.getOrderPrice()));
            if (product.getOrderPrice() != product.getExOrderPrice()) {
                revizePrice.setTextColor(getResources().getColor(R.color.red_900));
            } else {
                revizePrice.setTextColor(Color.parseColor("#000000"));
            }
            // Each amount is price times the integer-parsed quantity; for example, price 12.5 with
            // quantity "4" gives "50.00". A quantity such as "4.5" makes parseInt throw.
            String revizeAmountStr = new DecimalFormat("#,###,###,###,##0.00").format(product.getOrderPrice() * Integer.parseInt(product.getQuantity()));
            String amountStr = new DecimalFormat("#,###,###,###,##0.00").format(product.getExOrderPrice() * Integer.parseInt(product.getExQuantity()));
            amount.setText(amountStr);
            revizeAmount.setText(revizeAmountStr);
            // The amounts are compared after formatting, so differences below the second decimal
            // do not turn the text red.
            if (!amountStr.equals(revizeAmountStr)) {
                revizeAmount.setTextColor(getResources().getColor(R.color.red_900));
            } else {
                revizeAmount.setTextColor(Color.parseColor("#000000"));
            }
            currency.setText(product.getCurrency());
            detailDialog.show();
        }
    }

    /**
     * Sipariş onay/red servisinden cevabı kullanıcıya döner.
     *
     * @param status    Onay işlem tipi
     * @param statu     Servise gönderilen durum kodu
     * @param desc      Açıklama
     */
    public void sendApproval(final String status, final String desc, final String statu) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/buyorder/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The approval dialog closes only after the server accepts the action.
                    approveDialog.dismiss();
                    // Only "B" and "C" produce a success message; the rest of the success path
                    // runs for any status.
                    if (status.equals("B")) {
                        if (getActivity() == null) {
                            Toast.makeText(getActivity(), getString(R.string.approvalBuyOrderDetailActionApprove), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccess(getActivity(), getString(R.string.approvalBuyOrderDetailActionApprove));
                        }
                    } else if (status.equals("C")) {
                        if (getActivity() == null) {
                            Toast.makeText(getActivity(), getString(R.string.approvalBuyOrderDetailActionDisapprove), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccess(getActivity(), getString(R.string.approvalBuyOrderDetailActionDisapprove));
                        }
                    }
                    // Refreshes the drawer count now that one pending order has been handled.
                    loadApprovalCounts();
                    // Launcher badge work and the stored count run only when the device supports
                    // badges; a failing badge update is ignored.
                    if (BadgeUtils.isBadgeSupported(getActivity())) {
                        try {
                            BadgeUtils.updateBadge(getActivity());
                        } catch (Exception ignored) {
                        }
                        if (getActivity() != null) {
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                            // The stored count drops by one, and when it is already 0 the key is
                            // removed instead; for example, 3 becomes 2.
                            if (sharedPreferences.contains("count_key")) {
                                int count = sharedPreferences.getInt("count_key", 0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (count != 0) {
                                    count--;
                                    editor.putInt("count_key", count);
                                } else {
                                    editor.remove("count_key");
                                }
                                editor.apply();
                            }
                        }
                    }
                    // The list fragment is told to reload before this screen is popped from the
                    // back stack.
                    callback.onReload();
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    if (getActivity() != null) {
                        // Failures from the approve call use showActionError rather than the
                        // showError used by the load calls.
                        AppUtils.showActionError(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showActionError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The approval id travels as "docId", along with the company code, the device IP
                // from DeviceUtils, both status codes and the description.
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("dfpCode", dfpCode);
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("status", status);
                params.addProperty("statu", statu);
                params.addProperty("ipAdress", DeviceUtils.getIpAddress());
                params.addProperty("desc", desc);
                params.addProperty("docId", approvalId);
                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }
}
