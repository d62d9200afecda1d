/*
 * Shows one bank payment approval, lets the user change or remove its payment plans, and sends an
 * accept or reject decision, each as a JSON POST through Volley. onCreate reads userId and
 * bankApprovalId from the arguments and builds the shared Gson, the formatters and the reusable
 * edit dialog. onCreateView binds the views and calls loadApprovalDetails, which stores the parsed
 * BankApproval in the approval field that every later handler reads. Taps on a plan row lead
 * through showEditPlanDialog or showDeletePlanConfirm to editAmount or deletePlan. The accept and
 * decline buttons lead through showApproveConfirm to submitApproval, and finished changes call
 * reload on the target fragment.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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

import badge.BadgeUtils;
import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.PaymentPlanAdapter;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.BankApproval;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.PaymentPlan;
import valvotec.model.RequestSingleton;

/**
 * Fields hold the state that the network callbacks share. The approval field stays null until the
 * detail response has been parsed, so the button handlers and the request bodies that read it rely
 * on that response having arrived first.
 */
public class BankApprovalDetailFragment extends Fragment {
    /**
     * Both identifiers come from the fragment arguments in onCreate; userId goes into every
     * request body here, approvalId into the detail and approve bodies and into the toolbar title
     * and reference text.
     */
    private String userId;
    private String approvalId;
    /**
     * The calling fragment, told to reload after a plan delete or edit response and after a
     * successful approve or reject.
     */
    private ReloadListener refreshTarget;
    /**
     * Replaced by each successful detail response; payments and totals shown on screen are read
     * from this object.
     */
    private BankApproval approval;
    /**
     * Day-month-year with dashes and Turkish locale, used only for the approval date shown in
     * dateText.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Two fixed decimals with grouping every three digits: for example, 1234567.5 prints as
     * "1,234,567.50" with English symbols. The same instance parses the amount typed in the edit
     * dialog.
     */
    private DecimalFormat amountFormat;
    /**
     * progressView and detailView are swapped while a request runs: progress shown and detail
     * hidden, then back again in the callbacks.
     */
    private RelativeLayout progressView, detailView;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every detail response from approval's payment list; the delete and edit callbacks
     * update rows through it by position.
     */
    private PaymentPlanAdapter paymentPlanAdapter;
    private TextView headText, ibanText, payNameText, referenceText, dateText, totalText, closeInfoText;
    private LinearLayout buttonLayout;
    /**
     * Parses every response, with dates in the configured pattern that has a literal T and Z.
     */
    private Gson gson;
    private View expandView;
    /**
     * Built once in onCreate and reused for every plan edit; the field and progress holders are
     * swapped while editAmount is in flight.
     */
    private Dialog editDialog;
    private ConstraintLayout editFieldHolder, editProgressHolder;
    private NestedScrollView contentScroll;


    /**
     * Banka onay detayı istenir.
     * Gelen json yanıtına göre sayfayı kurgularız.
     */
    private void loadApprovalDetails() {
        // The response is decoded twice: first into GeneralResponse for the error flag and
        // message, then its data part into BankApproval.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapproval", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse map = gson.fromJson(response, GeneralResponse.class);
                if (!map.isHasError()) {
                    // bankapproval objesi yanıtın data bilgisinden çekilir.
                    approval = gson.fromJson(map.getData(), BankApproval.class);

                    // The status decides both what replaces the buttons and whether the adapter
                    // gets editable rows: only statuses other than C, D and Z make buttonLayout
                    // visible and set canDelete to true.
                    boolean canDelete = false;
                    if (approval.getStatu().equals("C") || approval.getStatu().equals("D")) {
                        // C ve D durumlarında butonlar yerine bir açıklama görüntülenir.
                        closeInfoText.setText(getString(R.string.approvalBankApproveMessage));
                        closeInfoText.setVisibility(View.VISIBLE);
                    } else if (approval.getStatu().equals("Z")) {
                        closeInfoText.setVisibility(View.VISIBLE);
                        closeInfoText.setText(getString(R.string.approvalBankDisapproveMessage));
                    } else {
                        // diğer durumlarda onay butonları gösterilir ve planlar düzenlenebilir.
                        buttonLayout.setVisibility(View.VISIBLE);
                        canDelete = true;
                    }
                    // gelen payment plan listesine göre listeyi ekrana bastıracak adapter kurgulanır.
                    paymentPlanAdapter = new PaymentPlanAdapter(approval.getPayments(), canDelete, new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, Object item, int pos) {
                            // A tag of "edit" opens the amount dialog; any other tag goes to the
                            // delete confirmation. pos is the row position at tap time and is
                            // carried into the request callbacks.
                            String viewTag = (String) view.getTag();
                            if (viewTag.equals("edit"))
                                showEditPlanDialog((PaymentPlan) item, pos);
                            else
                                showDeletePlanConfirm((PaymentPlan) item, pos);
                        }

                        // Long clicks are accepted but do nothing.
                        @Override
                        public void onItemLongClick(View view, Object item, int pos) {
                        }
                    });

                    recyclerView.setAdapter(paymentPlanAdapter);
                    headText.setText(approval.getCompanyName());
                    ibanText.setText(approval.getCompanyAcc());
                    payNameText.setText(approval.getBankName());
                    // A missing date shows the notdefined text instead of a formatted date.
                    dateText.setText(approval.getDate() != null ? dateFormat.format(approval.getDate()) : getString(R.string.notdefined));
                    // Total text is the formatted sum, a space and the currency code: a total of
                    // 1500 with currency "USD" shows "1,500.00 USD" with English symbols. The same
                    // expression is repeated after deletes and edits.
                    totalText.setText(amountFormat.format(approval.getPaymentTotal()).concat(" ").concat(approval.getCurrency()));
                    // The reference line formats approvalId into a string resource.
                    referenceText.setText(getString(R.string.approvalBankApproveResult, approvalId));
                } else {
                    // A server-reported error only shows its message; approval keeps its earlier
                    // value, which is null on a first load.
                    AppUtils.showErrorSnackbar(getActivity(), map.getMessage());
                }
                // istek bittikten sonra yükleniyor görünümü kapatılır.
                progressView.setVisibility(View.GONE);
                // sayfanın içerik kısmı tekrar gösterilecek
                detailView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP response came back, for example
                // on a timeout or a lost connection.
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    // sunucudan yanıt alınamadı
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    else
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                String message;
                // Only 400 and 500 produce a message and a log line; any other status code returns
                // here without either.
                switch (response.statusCode) {
                    case 400:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        else
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        message = "Hatalı İstek";
                        break;
                    case 500:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        message = "Sunucu Erişim Hatası";
                        break;
                    default:
                        return;
                }
                Log.i("Splash", message);
            }

        }) {
            /**
             * Json objemizi bir stringe çevirip utf-8 bayt dizisi olarak Post ediyoruz.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Body is {"userId": ..., "approvalId": ...}, serialized and sent as UTF-8 bytes.
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("approvalId", approvalId);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request in this class carries the MEP_WF tag, so the queue can cancel them
        // together by tag.
        request.setTag("MEP_WF");
        // The request is queued and this method returns at once; the listeners run later, when the
        // response arrives.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Onay sayılarını çekip navigation menüdeki toplamı günceller.
     */
    private void fetchApprovalCounts() {
        // Asks for the pending approval counts and shows their sum in the count view of the
        // activity's navigation drawer.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The count view is looked up only while the fragment is attached; when it is
                // null, the updates below are skipped.
                TextView appCount = null;
                GeneralResponse map = gson.fromJson(response, GeneralResponse.class);
                if (getActivity() != null) {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    appCount = navigationView.findViewById(R.id.count);
                }
                if (!map.isHasError()) {
                    // data bilgisi General listesine çevrilir.
                    List<General> counts = gson.fromJson(map.getData(), new TypeToken<List<General>>() {
                    }.getType());
                    // Each General's id holds a count as text: ids "2", "0" and "3" add up to 5,
                    // which is displayed; a sum of 0 hides the view.
                    int sum = 0;
                    // gelen liste elemanlarındaki sayıları topluyoruz
                    for (General general : counts) sum += Integer.parseInt(general.getId());
                    if (appCount != null) appCount.setText(String.valueOf(sum));
                    // toplam 0 ise sayıyı gösteren eleman gizlenir
                    if (sum == 0) {
                        if (appCount != null) appCount.setVisibility(View.GONE);
                    } else {
                        // adetlerin toplamı 0 dan farklıysa
                        if (appCount != null) appCount.setVisibility(View.VISIBLE);
                    }
                } else {
                    // olur da listeyi getirirken hata oluşmuşsa useri bilgilendiriyoruz.
                    AppUtils.showErrorSnackbar(getActivity(), map.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    // sunucudan yanıt alınamadı
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    else
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                // There is no default branch: status codes other than 400 and 500 are ignored
                // without a message.
                switch (response.statusCode) {
                    case 400:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        else
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }) {
            /**
             * Json objemizi bir stringe çevirip utf-8 bayt dizisi olarak Post ediyoruz.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Only the user is needed for the counts, so the body is {"userId": ...}.
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);

                String requestBody = jsonBody.toString();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The date pattern must match how the service writes dates in the JSON, or the dates in
        // BankApproval cannot be parsed.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        // Integer part is at least one digit and the fraction exactly two, so 0.5 prints as
        // "0.50".
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
        // The fragment must be created with arguments holding both keys; the values are read once
        // here and reused by all requests.
        userId = getArguments().getString("userId");
        approvalId = getArguments().getString("bankApprovalId");

        // bu fragmentı çağıran hedef fragment, işlemlerden sonra yenilenmek üzere refreshTarget nesnesine atanır.
        refreshTarget = (ReloadListener) getTargetFragment();
        // Built here rather than on first tap, so the first plan edit can show the dialog at once.
        createEditDialog();
    }

    /**
     * Toolbar menüsü temizlenir.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items that the activity or other fragments added, so this page's
        // toolbar shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout's own toolbar becomes the activity's support action bar, with the approval id
        // in its title.
        View view = layoutInflater.inflate(R.layout.fragment_bank_detail, viewGroup, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar); // aktif sayfa xml inde bulunan toolbarı tanımladık
        toolbar.setTitle(getString(R.string.approvalBankDetailTitle, approvalId)); // bu title barda yazacak yazı toolbar üzerine  set edilir.
        toolbar.setNavigationIcon(R.drawable.ic_menu); // toolbardaki navigation ikonunu set edelim.
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);  // aktif sayfanın üzerine set edilir
        // The scroll view is kept in a field because toggleExpand scrolls it after the expand
        // animation ends.
        contentScroll = view.findViewById(R.id.nested_content);
        expandView = view.findViewById(R.id.expand_lay_1);
        progressView = view.findViewById(R.id.progress);
        detailView = view.findViewById(R.id.detail);

        recyclerView = view.findViewById(R.id.recycleAccountList);
        headText = view.findViewById(R.id.head_head);
        ibanText = view.findViewById(R.id.bnk_iban);
        referenceText = view.findViewById(R.id.bnk_reference);
        dateText = view.findViewById(R.id.bnk_date);
        totalText = view.findViewById(R.id.bnk_total);
        buttonLayout = view.findViewById(R.id.btn_layouts);
        closeInfoText = view.findViewById(R.id.close_info);
        Button acceptBtn = view.findViewById(R.id.btn_accept);
        Button declineBtn = view.findViewById(R.id.btn_decline);
        payNameText = view.findViewById(R.id.bnk_pay_name);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); // recyclerviewin layoutunu belirliyoruz.
        // Nested scrolling is off so the plan list moves with the outer NestedScrollView instead
        // of scrolling by itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        final ImageButton expandBtn = view.findViewById(R.id.bt_toggle_1);
        // Accept needs at least one payment plan; otherwise only the error message appears and no
        // dialog opens. Decision "1" means accept.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onaylamak için en az bir ödeme planı olmalı.
                if (approval.getPayments().size() > 0) {
                    showApproveConfirm("1");
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.approvalBankApproveError));
                    else
                        Toast.makeText(getActivity(), getString(R.string.approvalBankApproveError), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Decline follows the same at-least-one-plan rule and passes "0" as the decision.
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approval.getPayments().size() > 0) {
                    showApproveConfirm("0");
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.approvalBankApproveError));
                    else
                        Toast.makeText(getActivity(), getString(R.string.approvalBankApproveError), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // hesap listesini açıp kapatan buton
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand(v, expandView);
            }
        });


        // The detail request runs each time the view is created, so returning to this fragment
        // from the back stack loads it again.
        loadApprovalDetails(); // oluşturulan sayfa üzerinde api isteğinin tetiklenmesi için

        return view;
    }

    /*
     * Ödeme planı silme isteği gönderilir.
     */
    private void deletePlan(final int planId, int index) {
        // planId identifies the plan on the server; index is the row position captured at tap
        // time, used to remove that row locally.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapproval/deleteplan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse map = gson.fromJson(response, GeneralResponse.class);
                if (!map.isHasError()) {
                    // The row is removed through the adapter first, then the total text is rebuilt
                    // from approval's payment total.
                    paymentPlanAdapter.removeItem(index);
                    totalText.setText(amountFormat.format(approval.getPaymentTotal()).concat(" ").concat(approval.getCurrency()));
                    if (getActivity() != null)
                        AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.deletedMessage));
                    else
                        Toast.makeText(getActivity(), getString(R.string.deletedMessage), Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), map.getMessage());
                    else
                        Toast.makeText(getActivity(), map.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The target reloads after both success and a server-reported error; the detail
                // view comes back from the INVISIBLE progress state.
                refreshTarget.reload();
                progressView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Visibility is restored before the response is inspected, so the page comes back
                // even on the early return for a missing response.
                progressView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.VISIBLE);
                if (response == null) {
                    // sunucudan yanıt alınamadı
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    else
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (response.statusCode) {
                    case 400:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        else
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        break;
                }
                progressView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.VISIBLE);
            }
        }) {

            /**
             * Json objemizi bir stringe çevirip utf-8 bayt dizisi olarak Post ediyoruz.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                // planId is sent as a JSON number.
                jsonBody.addProperty("planId", planId);

                String requestBody = jsonBody.toString();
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
     * Seçilen ödeme planı için tutar düzenleme dialogu gösterilir.
     * Dialog henüz oluşturulmamışsa yalnızca oluşturulur.
     *
     * @param payment düzenlenecek ödeme planı
     * @param pos     planın listedeki pozisyonu
     */
    private void showEditPlanDialog(final PaymentPlan payment, final int pos) {
        if (editDialog == null) {
            createEditDialog();
            return;
        }
        final TextView header = editDialog.findViewById(R.id.header);
        final Button saveBtn = editDialog.findViewById(R.id.btn_save);
        final EditText amountInput = editDialog.findViewById(R.id.et_new_amount);
        // Clearing then appending pre-fills the field with the plan's current amount in
        // amountFormat, e.g. "1,250.75", so the text parses back with the same format.
        amountInput.getText().clear();
        amountInput.getText().append(amountFormat.format(payment.getPayAmount()));
        header.setText(getString(R.string.bank_edit_plan, payment.getAccountName()));
        // The save listener is replaced on each call, so it always sends the payment and position
        // of the latest tapped row.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored and the dialog stays open.
                if (TextUtils.isEmpty(amountInput.getText().toString().trim())) return;
                String editTxt = amountInput.getText().toString();
                double amount = 0;
                try {
                    // The same amountFormat that filled the field parses it, so the input must use
                    // the default locale's grouping and decimal symbols. For example, with English
                    // symbols "1,250.75" gives 1250.75. If parsing fails, no request is sent and
                    // the dialog stays open.
                    amount = amountFormat.parse(editTxt).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }
                // The dialog shows its progress holder while the request runs; editAmount's
                // callbacks switch back to the field.
                editProgressHolder.setVisibility(View.VISIBLE);
                editFieldHolder.setVisibility(View.INVISIBLE);
                // The plan's payPlanAccId is sent as planId together with the parsed amount and
                // the row position.
                editAmount(payment.getPayPlanAccId(), amount, pos);
            }
        });
        // oluşturulan dialogun görünmesini sağlıyoruz.
        editDialog.show();
    }

    /***
     * Tutar düzenleme dialogu oluşturulur.
     * Dialoga custom bir xml den görünümünü atıyoruz (R.layout.dialog_bank_edit_amount).
     */
    private void createEditDialog() {
        // The dialog needs an activity context; while detached nothing is built and editDialog
        // stays null.
        if (getActivity() != null) {
            editDialog = new Dialog(getActivity());
            // No title bar, and the back key can dismiss it; the content comes from the amount
            // layout.
            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editDialog.setContentView(R.layout.dialog_bank_edit_amount);
            editDialog.setCancelable(true);
            final Button cancelBtn = editDialog.findViewById(R.id.btn_cancel);
            // Field and progress holders are stored in fields so editAmount's callbacks can switch
            // between them.
            editFieldHolder = editDialog.findViewById(R.id.fieldHolder);
            editProgressHolder = editDialog.findViewById(R.id.progressHolder);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only hides the dialog; the field text is replaced the next time an
                    // edit opens it.
                    editDialog.dismiss();
                }
            });
        }
    }

    /**
     * Formdan girilen yeni tutar seçilen ödeme planına update edilir.
     */
    private void editAmount(final int planId, final double amount, final int index) {
        // Sends the new amount for one plan and, on success, applies it locally at the given row.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapproval/editamount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse map = gson.fromJson(response, GeneralResponse.class);
                if (!map.isHasError()) {
                    // başarılı yanıtta plan tutarı yerelde de güncellenir.
                    approval.getPayments().get(index).setPayAmount(amount);
                    totalText.setText(amountFormat.format(approval.getPaymentTotal()).concat(" ").concat(approval.getCurrency()));
                    paymentPlanAdapter.notifyItemChanged(index);
                    // The dialog closes only on success; after a server-reported error it stays
                    // open with the field shown again.
                    editDialog.dismiss();
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), map.getMessage());
                    } else {
                        Toast.makeText(getActivity(), map.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The target is reloaded whether or not the server reported an error.
                refreshTarget.reload();
                editProgressHolder.setVisibility(View.GONE);
                editFieldHolder.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restored before anything else, so the input field reappears even when the
                // function returns early.
                editProgressHolder.setVisibility(View.GONE);
                editFieldHolder.setVisibility(View.VISIBLE);
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    // sunucudan yanıt alınamadı
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    else
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (response.statusCode) {
                    case 400:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        else
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }) {
            /**
             * Json objemizi bir stringe çevirip utf-8 bayt dizisi olarak Post ediyoruz.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("planId", planId);
                // amount is a JSON number, e.g. 1250.75 for the typed "1,250.75".
                jsonBody.addProperty("amount", amount);

                String requestBody = jsonBody.toString();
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
     * Listeden bir ödeme planı silinmek istendiğinde teyit alınır.
     */
    private void showDeletePlanConfirm(final PaymentPlan payment, final int pos) {
        // The confirmation appears only while attached; a detached call does nothing.
        if (getActivity() != null) {
            AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());
            confirm.setTitle(getString(R.string.bank_approve));
            confirm.setMessage(getString(R.string.bank_delete_plan, payment.getAccountName()));
            confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Progress replaces the detail before the request goes out; deletePlan's
                    // callbacks switch it back.
                    progressView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    // The plan's payPlanAccId is sent as planId, and pos is kept for removing the
                    // row.
                    deletePlan(payment.getPayPlanAccId(), pos);
                }
            });
            confirm.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirm.show();
        }
    }

    /**
     * Banka onayı için kabul veya red isteği gönderilir.
     *
     * @param decision 1 ise onay, 0 ise red
     */
    public void submitApproval(final String decision) {
        // The application context is taken now so the Toasts in the listener still have a context
        // if the fragment detaches before the response; the activity must be attached when this is
        // called.
        final Context appContext = getActivity().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapproval/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse map = gson.fromJson(response, GeneralResponse.class);
                // Progress is hidden and the detail shown before the error flag is read, so both
                // outcomes restore the page.
                progressView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
                // cevap başarılı ise decision değerine göre kullanıcı bilgilendirilir.
                if (!map.isHasError()) {
                    // "1" shows the approve message; any other decision shows the disapprove
                    // message.
                    if (decision.equals("1")) {
                        if (getActivity() == null) {
                            Toast.makeText(appContext, appContext.getString(R.string.approveMessage), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approveMessage));
                        }
                    } else {
                        if (getActivity() == null) {
                            Toast.makeText(appContext, appContext.getString(R.string.disapproveMessage), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.disapproveMessage));
                        }
                    }
                    // The drawer count is requested again so it reflects the approval just
                    // handled.
                    fetchApprovalCounts();
                    // rozet varsa temizlenir ve kayıtlı sayaç bir azaltılır.
                    if (BadgeUtils.hasBadge(getActivity())) {
                        try {
                            // A failure while clearing the badge is swallowed so the counter
                            // update below still runs.
                            BadgeUtils.clearBadge(getActivity());
                        } catch (Exception ex) {
                        }
                        SharedPreferences prefs = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        if (prefs.contains("count_key")) {
                            int count = prefs.getInt("count_key", 0);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            if ((count != 0))
                                prefsEditor.putInt("count_key", --count);
                            else
                                prefsEditor.remove("count_key");
                            prefsEditor.apply();
                        }
                    }
                    // After a successful decision the target reloads and this fragment is popped
                    // from the back stack, returning to the caller.
                    refreshTarget.reload();
                    if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    // A server-reported error keeps the user on this page and only shows the
                    // message.
                    if (getActivity() == null) {
                        Toast.makeText(appContext, map.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), map.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once detached, the error is dropped entirely, including the visibility reset.
                if (getActivity() != null) {
                    NetworkResponse response = error.networkResponse;
                    progressView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    if (response == null) {
                        // sunucudan yanıt alınamadı
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (response.statusCode) {
                        case 400:
                            if (getActivity() != null)
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            else
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            if (getActivity() != null)
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            else
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                    progressView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                }
            }
        }) {
            /**
             * Json objemizi bir stringe çevirip utf-8 bayt dizisi olarak Post ediyoruz.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("approvalId", approvalId);
                // isAccepted is sent as the string "1" or "0", and isFinish as the text "true" or
                // "false" of approval's swiped flag.
                jsonBody.addProperty("isAccepted", decision);
                jsonBody.addProperty("isFinish", String.valueOf(approval.isSwiped()));

                String requestBody = jsonBody.toString();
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
     * Onay veya red için kullanıcıdan teyit alınır.
     *
     * @param decision 1 ise onay, 0 ise red
     */
    private void showApproveConfirm(final String decision) {
        // The message uses the accept or the disapprove resource with the bank name, picked by
        // whether decision is "1".
        if (getActivity() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.bank_approve));
            alert.setMessage(decision.equals("1") ? getString(R.string.accept_bank_payment, approval.getBankName()) : getString(R.string.disapprove_bank_payment, approval.getBankName()));
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Progress replaces the detail until submitApproval's callbacks restore it.
                    progressView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    submitApproval(decision);
                }
            });
            alert.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Reads the current angle: exactly 0 starts a 200 ms turn to 180 and returns true (opening);
     * any other angle turns back to 0 and returns false. A tap during the animation, say at 90
     * degrees, therefore counts as closing.
     */
    private boolean toggleRotation(View rotateView) {
        boolean open = false;
        ViewPropertyAnimator animator = rotateView.animate().setDuration(200L);
        if (rotateView.getRotation() == 0.0f) {
            open = true;
            animator.rotation(180.0f);
        } else {
            animator.rotation(0.0f);
        }
        return open;
    }

    /**
     * Buton döndürülür ve container açılıp kapatılır; açıldığında sayfa butonun konumuna kaydırılır.
     */
    private void toggleExpand(final View buttonView, final View container) {
        // Opening expands the container and scrolls when the animation ends; closing collapses it.
        if (toggleRotation(buttonView)) {
            ViewAnimations.expandWithListener(container, new ViewAnimations.FinishCallback() {
                @Override
                public void onFinish() {
                    // The vertical scroll target is the button's top within its parent, read after
                    // the expand has finished.
                    contentScroll.scrollTo(500, buttonView.getTop());
                }
            });
        } else {
            ViewAnimations.collapse(container);
        }
    }
}
