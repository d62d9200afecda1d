/*
 * Shows one expense request in detail and lets the approver approve it. onCreate reads the header
 * id and user id from the arguments, prepares the shared Gson and date formatter, seeds the fixed
 * document-type list and takes the target fragment as the reload listener. onCreateView binds the
 * views, attaches right-swipe handling to the item list and starts loadExpenseDetail, which fills
 * the screen, chains loadProfileImage and picks the bottom area by status. Approving runs
 * confirmApproval, then submitApproval, whose success path refreshes the approval count and badge
 * counter, reloads the caller's list and pops the back stack.
 */
package app.approval;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.ExpenseItemAdapter;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import badge.BadgeUtils;
import base.BaseActivity;
import network.DocumentRequest;
import network.DocumentResponse;
import valvotec.mepsanwflow.R;
import valvotec.model.Expense;
import valvotec.model.ExpenseHolder;
import valvotec.model.ExpenseItem;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Expects the arguments "expenseApprovalId" and "userId"; every request body below sends these
 * values, so they must be set before the fragment is created.
 */
public class ExpenseApprovalFragment extends Fragment {

    /**
     * Set only in the loadExpenseDetail response; confirmApproval and the submitApproval body
     * dereference it, which holds because the accept button gets its listener inside that same
     * response.
     */
    private Expense expense;
    /**
     * The same list instance is handed to the adapter, so the swipe listener can index it by
     * adapter position.
     */
    private List<ExpenseItem> expenseItems;

    /**
     * Both stay null when the fragment has no arguments bundle, and the request bodies then send
     * JSON null for them.
     */
    private String expenseHeaderId, userId;

    /**
     * Used for the header amount; with comma grouping and dot decimals, 1234567.5 is shown as
     * "1,234,567.50".
     */
    private DecimalFormat amountFormat;
    /**
     * Built in onCreate with a fixed timestamp pattern so that Date fields in the service
     * responses can be parsed.
     */
    private Gson gson;
    /**
     * Formats full date and time for item dates; the header date keeps only the part before the
     * space.
     */
    private SimpleDateFormat dateFormat;

    /**
     * One builder is shared by every confirmation; confirmApproval overwrites its title, message
     * and both buttons before each show.
     */
    private AlertDialog.Builder dialogBuilder;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Holds the swipe colours, icons and text set in onCreateView; itemTouchHelper drives it on
     * the item list.
     */
    private SwipeActionCallback swipeActions;

    /**
     * Arayüz elemanları
     */
    private RelativeLayout progressLayout;
    /**
     * Hidden until the detail response arrives, when it replaces progressLayout.
     */
    private RelativeLayout detailLayout;

    private TextView personNameView, personCodeView, departmentView, companyView, advanceDateView, advanceAmountView, expenseDescView,
            closeInfoView, expenseTotalView,projectsView,profitExpCenterView;

    private CircularImageView profileImage;
    private Button acceptButton;
    /**
     * bottomStatic and buttonLayouts are shown or hidden together by the expense status in
     * loadExpenseDetail.
     */
    private View bottomStatic;

    private LinearLayout buttonLayouts;

    private RecyclerView expenseRecyclerView;

    /**
     * Recreated on every detail load; the swipe listener calls notifyItemChanged on the current
     * instance.
     */
    private ExpenseItemAdapter itemAdapter;

    /**
     * Fixed entries added once in onCreate and never cleared, unlike the two lookup lists below.
     */
    private List<General> docTypes;
    /**
     * Filled from the detail response and read by showItemDetail to turn item codes into names.
     */
    private List<General> expenseTypes;
    private List<General> kdvGroups;

    /**
     * The target fragment cast to ReloadListener; null when no target was set, so the reload step
     * is skipped.
     */
    private ReloadListener listCallback;

    /**
     * Posts the user id and sums the per-type counts the service returns into the navigation
     * drawer's count label; for ids "3", "0" and "2" the label reads 5 and is shown, while a total
     * of 0 hides it.
     */
    private void loadApprovalCount() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);


                // Stays null while the fragment is detached, and every later label update checks
                // for that.
                TextView notCount = null;
                if(getActivity() != null){
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    notCount =  navigationView.findViewById(R.id.count);

                }

                if (!generalResponse.isHasError()) {

                    // A TypeToken is needed because the data field holds a generic list that Gson
                    // can't type from a class literal alone.
                    Type type = new TypeToken<List<General>>() {
                    }.getType();

                    List<General> approvals = gson.fromJson(generalResponse.getData(), type);

                    int totalItems = 0;
                    for (General approval: approvals) {
                        // Each entry's id carries a count as a decimal string; the entries' other
                        // fields are not read here.
                        totalItems += Integer.parseInt(approval.getId());
                    }

                    if(notCount != null){
                        notCount.setText(String.valueOf(totalItems));
                    }

                    if(totalItems != 0){
                        if(notCount != null){
                            notCount.setVisibility(View.VISIBLE);
                        }

                    }else{
                        if(notCount != null){
                            notCount.setVisibility(View.GONE);
                        }
                    }




                } else {
                    // The service reported an error in its envelope, so its own message is shown
                    // instead of a count.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // Transport or HTTP failures show a generic service error, but only while a
                    // host activity is present.
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            /**
             *  İstek gövdesi hazırlanıyor.
             * @return gövde byte dizisi olarak return ediliyor.
             * @throws AuthFailureError
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Body is a single-field JSON object; Gson writes a null userId as JSON null.
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                String requestBody = jsonBody.toString();
                try {
                    // Encodes the JSON text as UTF-8; if the charset lookup throws, null is
                    // returned and the request goes out without a body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Volley can cancel every queued request sharing this tag in one call.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Linear search returning the name of the first entry whose code equals the given code, or an
     * empty string when none matches, so the currency name is simply left off.
     */
    private String findGeneralName(List<General> list, String code) {
        for (General g : list) {
            if (g.getCode().equals(code)) {
                return g.getName();
            }
        }

        return "";
    }

    /**
     * Like findGeneralName but skips entries with a null code and falls back to the "notdefined"
     * string resource; getString needs the fragment attached.
     */
    private String findGeneralNameOrDefault(String code, List<General> list) {
        for (General g : list) {
            if (g.getCode() != null && g.getCode().equals(code)) {
                return g.getName();
            }
        }

        return getString(R.string.notdefined);
    }

    /**
     * Requests the person's image by code; an empty byte array leaves the placeholder set in
     * onCreateView in place.
     */
    private void loadProfileImage(final String personCode) {

        DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://extranet.corp.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if (getActivity() != null) {
                    if (response.getImageBytes().length > 0) {

                        // BitmapFactory decodes the whole byte array in one pass, and it returns
                        // null when the bytes are not a decodable image.
                        Bitmap myBitmap = BitmapFactory.decodeByteArray(response.getImageBytes(), 0, response.getImageBytes().length);
                        profileImage.setImageBitmap(myBitmap);

                    }


                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                if (getActivity() != null) {
                    // Only the image load failed here, so the detail already on screen stays as it
                    // is.
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }) {
            /**
             *  İstek gövdesi hazırlanıyor.
             * @return gövde byte dizisi olarak return ediliyor.
             * @throws AuthFailureError
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("personCode", personCode);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Not cancelable, so the confirmation closes only through its two buttons.
     */
    private void createAlertBuilder() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
    }

    private void loadExpenseDetail() {

        // Cleared first so a repeated load does not append the items and lookup entries a second time.
        expenseItems.clear();
        expenseTypes.clear();
        kdvGroups.clear();

        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/demand/expense", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse gsonResponse = gson.fromJson(response, GeneralResponse.class);

                if (!gsonResponse.isHasError()) {

                    // The data field carries the expense header, its items, currencies, expense
                    // types and KDV groups in one object.
                    ExpenseHolder expenseHolder = gson.fromJson(gsonResponse.getData(), ExpenseHolder.class);

                    expense = expenseHolder.getExpense();

                    // Started here because the person code is known only once the header has been
                    // parsed.
                    loadProfileImage(expense.getPersonel().getCode());

                    personNameView.setText(expense.getPersonel().getName());
                    personCodeView.setText(expense.getPersonel().getCode());
                    departmentView.setText(expense.getDeptName());
                    companyView.setText(expense.getCompany());
                    projectsView.setText("Proje Kodu: "+expense.getProjectDetails().getId() + "\nProje Adı: "+expense.getProjectDetails().getName());
                    profitExpCenterView.setText("Kar Masraf Merkez Kodu: "+expense.getKmDetails().getId() + "\nKar Masraf Merkezi: "+expense.getKmDetails().getName());

                    if (expense.getExpDate() != null) {
                        // Formats with the full pattern and keeps the first space-separated token,
                        // leaving only the dd-MM-yyyy part.
                        advanceDateView.setText("Tarih: " + dateFormat.format(expense.getExpDate()).split(" ")[0]);
                    }

                    // The currency code is turned into its name through the response's currency
                    // list; an unknown code leaves only the amount.
                    advanceAmountView.setText(amountFormat.format(expense.getExpAmountNet()) + " " + findGeneralName(expenseHolder.getCurrencies(), expense.getExpCurrency()));
                    expenseDescView.setText("Açıklama: " + expense.getExpDesc());

                    expenseItems.addAll(expenseHolder.getItem());
                    // Uses the amount's default string form rather than amountFormat, so this
                    // total has no grouping separators.
                    expenseTotalView.setText(expense.getExpAmountNet() + " " + findGeneralName(expenseHolder.getCurrencies(), expense.getExpCurrency()));
                    // Built after the items are added so the adapter sees them; item document
                    // types resolve against the fixed docTypes list.
                    itemAdapter = new ExpenseItemAdapter(getActivity(), expenseItems, expense.getExpCurrency(), docTypes, expense.getCompanyCode(),null);
                    expenseRecyclerView.setAdapter(itemAdapter);

                    // Added after the adapter is set, but only showItemDetail reads these, and it
                    // runs later on a swipe.
                    expenseTypes.addAll(expenseHolder.getExpenseTypes());
                    kdvGroups.addAll(expenseHolder.getKdvGroups());

                    // "0" is pending, so the buttons are shown and the accept button is wired; "1"
                    // and "2" hide the buttons and show a closing note, green for approved and the
                    // layout's default colour for rejected. Any other value leaves the bottom
                    // views as the layout defines them.
                    switch (expense.getExpStatus()) {
                        case "0":

                            bottomStatic.setVisibility(View.VISIBLE);
                            buttonLayouts.setVisibility(View.VISIBLE);

                            acceptButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This screen only ever sends "1"; confirmApproval and
                                    // submitApproval also handle "2".
                                    confirmApproval("1");
                                }
                            });


                            break;

                        case "1":
                            buttonLayouts.setVisibility(View.GONE);

                            bottomStatic.setVisibility(View.VISIBLE);
                            closeInfoView.setText("Masraf Talebi Onaylanmıştır");
                            closeInfoView.setTextColor(Color.parseColor("#43A047"));
                            closeInfoView.setVisibility(View.VISIBLE);

                            break;
                        case "2":

                            buttonLayouts.setVisibility(View.GONE);
                            bottomStatic.setVisibility(View.VISIBLE);
                            closeInfoView.setText("Masraf Talebi Reddedilmiştir");
                            closeInfoView.setVisibility(View.VISIBLE);
                            break;

                    }


                } else {
                    AppUtils.showErrorSnackbar(getActivity(), gsonResponse.getMessage());
                }

                // Runs after both branches of a parsed response, so an envelope error still
                // reveals the detail area; the error listener leaves both layouts unchanged.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }

            }
        }) {
            /**
             *  İstek gövdesi hazırlanıyor.
             * @return gövde byte dizisi olarak return ediliyor.
             * @throws AuthFailureError
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                // The service identifies the expense by header id and the requesting user by
                // userId.
                jsonBody.addProperty("headerId", expenseHeaderId);
                jsonBody.addProperty("userId", userId);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        mRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mRequest);
    }

    /**
     * The name lookups use the fixed docTypes and the expense types and KDV groups from the latest
     * detail load; an unmatched or null code shows "notdefined".
     */
    private void showItemDetail(ExpenseItem item) {//masraf kalemi detayını göstermek için gerekli dialog gösterimi.

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_expense_item_detail);
        dialog.setCancelable(true);

        Button closeButton = dialog.findViewById(R.id.closeDetail);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView docType = dialog.findViewById(R.id.docType);
        TextView docNo = dialog.findViewById(R.id.docNo);
        TextView date = dialog.findViewById(R.id.date);
        TextView expenseType = dialog.findViewById(R.id.expenseType);
        TextView kdvGroup = dialog.findViewById(R.id.kdvGroup);
        TextView desc = dialog.findViewById(R.id.desc);

        docType.setText(findGeneralNameOrDefault(item.getItemDocType(), docTypes));
        docNo.setText(item.getItemDocNumber());
        // Unlike the header date, the full pattern is kept here, including the time.
        date.setText(dateFormat.format(item.getItemDate()));
        expenseType.setText(findGeneralNameOrDefault(item.getItemCode(), expenseTypes));
        // The KDV group is a nested object, and only its code is matched against kdvGroups.
        kdvGroup.setText(findGeneralNameOrDefault(item.getKdvGroup().getCode(), kdvGroups));
        desc.setText(item.getItemDesc());


        // The window is centred and wraps its content, and the soft keyboard stays hidden when the
        // dialog opens.
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);
        dialog.show();

    }

    /**
     * Status "2" gets the reject title and wording and any other value gets the approve wording;
     * the message names the person, the net amount and the raw currency code, not its name.
     */
    private void confirmApproval(final String status) {

        if(status.equals("2")){
            dialogBuilder.setTitle("Masraf Talebi Reddi");
        }else{
            dialogBuilder.setTitle("Masraf Talebi Onayı");
        }

        String dialogMessage = "";
        if(status.equals("2")) {
            dialogMessage = expense.getPersonel().getName() + " adlı personelin "  + expense.getExpAmountNet() + " " + expense.getExpCurrency() + " tutarlı masraf talebini reddetmek istediğinize emin misiniz?";
        }else{

            dialogMessage = expense.getPersonel().getName() + " adlı  personelin "  + expense.getExpAmountNet() + " " + expense.getExpCurrency() + " tutarlı masraf talebini onaylamak istediğinize emin misiniz?";
        }


        dialogBuilder.setMessage(dialogMessage);
        dialogBuilder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The request is queued before the dialog is dismissed; its outcome is reported by
                // snackbar from submitApproval's listeners.
                submitApproval(status);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Creates and shows a new dialog from the builder's current settings on each call.
        dialogBuilder.show();
    }

    /**
     * Posts the decision; on success it shows a message for "1" or "2", refreshes the drawer
     * count, adjusts the badge counter, asks the caller's list to reload and leaves this screen.
     */
    public void submitApproval(final String status) {

        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/expenseapproval/approve", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse gsonResponse = gson.fromJson(response, GeneralResponse.class);

                if (!gsonResponse.isHasError()) {


                    if (status.equals("1")) {

                        AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebi Onaylandı.");
                    } else if (status.equals("2")) {
                        AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebi Reddedildi!");
                    }

                    //sayı güncelleme işlemleri

                    loadApprovalCount();
                    // Only when a launcher badge exists: the badge is cleared and the stored
                    // counter goes down by one, so 3 becomes 2 while 0 removes the key; if the key
                    // is missing nothing is written.
                    if(BadgeUtils.hasBadge(getActivity())){

                        // Any exception from clearing the badge is swallowed, so the stored
                        // counter is still adjusted.
                        try {
                            BadgeUtils.clearBadge(getActivity());
                        } catch (Exception e) {
                        }

                        SharedPreferences shr = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);

                        if (shr.contains("count_key")) {

                            Integer count = shr.getInt("count_key", 0);

                            SharedPreferences.Editor editor = shr.edit();

                            if (count != 0) {
                                count = count - 1;
                                editor.putInt("count_key", count);

                            } else {
                                editor.remove("count_key");
                            }

                            // apply writes the preference asynchronously and does not block the
                            // response thread.
                            editor.apply();

                        }

                    }
                    //sayı güncelleme işlemleri bitiyor

                    if (listCallback != null) {
                        // Runs before the pop, so the previous list already has fresh data when it
                        // returns.
                        listCallback.reload();
                    }

                    if (getActivity() != null) {
                        // Removes this detail screen and shows the fragment below it on the back
                        // stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), gsonResponse.getMessage());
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
            /**
             *  İstek gövdesi hazırlanıyor.
             * @return gövde byte dizisi olarak return ediliyor.
             * @throws AuthFailureError
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("headerId", expenseHeaderId);
                jsonBody.addProperty("status", status);
                // Reads the loaded expense, so this body can only be built after loadExpenseDetail
                // has succeeded.
                jsonBody.addProperty("personelId",expense.getPersonel().getCode() );


                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        mRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The trailing 'Z' is a quoted literal, so parsed timestamps take the formatter's default
        // time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));

        // Without arguments both ids stay null; the requests still go out with null fields.
        if (getArguments() != null) {
            expenseHeaderId = getArguments().getString("expenseApprovalId");
            userId = getArguments().getString("userId");
        }

        amountFormat = new DecimalFormat("#,###,###,###,##0.00");

        expenseItems = new ArrayList<>();
        docTypes = new ArrayList<General>();
        expenseTypes = new ArrayList<General>();
        kdvGroups = new ArrayList<General>();

        // Four fixed document types that the adapter and the item dialog use to resolve item
        // document-type codes.
        General purInv = new General("Satın Alma Faturası", "", "OG");
        docTypes.add(purInv);

        General cashReview = new General("Yazar Kasa Alım Fişi", "", "EL");
        docTypes.add(cashReview);

        General spendReview = new General("Gider Makbuzu", "", "EA");
        docTypes.add(spendReview);

        General undocumented = new General("Belgesiz", "", "Z");
        docTypes.add(undocumented);

        // Built once here and reused by every confirmation on this screen.
        createAlertBuilder();
        // A target fragment that does not implement ReloadListener makes this cast throw
        // ClassCastException.
        listCallback = (ReloadListener) getTargetFragment();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items other components put in the shared menu, so this screen's toolbar shows
        // none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_expense_app_detail, container, false);

        // This toolbar becomes the activity's support action bar, which needs the host to be a
        // BaseActivity.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Masraf Talebi Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        profileImage = rootView.findViewById(R.id.prof_image);
        personNameView = rootView.findViewById(R.id.person_name);
        personCodeView = rootView.findViewById(R.id.person_code);
        departmentView = rootView.findViewById(R.id.department);
        companyView = rootView.findViewById(R.id.company);
        progressLayout = rootView.findViewById(R.id.fragmentProgress);
        detailLayout = rootView.findViewById(R.id.detail);

        advanceDateView = rootView.findViewById(R.id.advance_date);
        profitExpCenterView = rootView.findViewById(R.id.profitExpCenter);
        projectsView = rootView.findViewById(R.id.projects);
        advanceAmountView = rootView.findViewById(R.id.advanceAmount);
        expenseDescView = rootView.findViewById(R.id.expense_desc);
        closeInfoView = rootView.findViewById(R.id.close_info);

        // Placeholder shown until loadProfileImage decodes a non-empty image.
        profileImage.setImageResource(R.mipmap.ic_user_4);

        acceptButton = rootView.findViewById(R.id.btn_accept);
        bottomStatic = rootView.findViewById(R.id.bottom_static);
        buttonLayouts = rootView.findViewById(R.id.btn_layouts);

        expenseRecyclerView = rootView.findViewById(R.id.recylerExpenseItems);
        expenseTotalView = rootView.findViewById(R.id.expenseTotal);

        expenseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list's size does not depend on its content changes, so RecyclerView skips full
        // relayouts on item updates.
        expenseRecyclerView.setHasFixedSize(true);


        // Only a right swipe is enabled, and the listener below acts only on RIGHT; the left
        // colour, icon and text are set as well.
        swipeActions = new SwipeActionCallback(0, ItemTouchHelper.RIGHT, swipeListener);
        swipeActions.setLeftColor(ContextCompat.getColor(getActivity(), R.color.light_blue_500));
        swipeActions.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info));
        swipeActions.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info));
        swipeActions.setLeftText("Detay Görüntüle");
        swipeActions.setIconPadding((int) getResources().getDimension(R.dimen.spacing_xlarge));
        // Converts 18 scaled pixels to pixels, so a scaledDensity of 2.0 gives 36.
        swipeActions.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);

        itemTouchHelper = new ItemTouchHelper(swipeActions);
        itemTouchHelper.attachToRecyclerView(expenseRecyclerView);

        // Started after every view is bound, because the response writes straight into them.
        loadExpenseDetail();
        return rootView;

    }

    /**
     * Field initializers run at construction, so this listener is already non-null when
     * onCreateView passes it to SwipeActionCallback.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirs, int adapterPosition) {
            // The position is taken from expenseItems, the same list the adapter displays.
            ExpenseItem item = expenseItems.get(adapterPosition);
            if (swipeDirs == ItemTouchHelper.RIGHT) {
                showItemDetail(item);
                // Rebinds the swiped row so it is drawn back in place and the item stays in the
                // list.
                itemAdapter.notifyItemChanged(adapterPosition);
            }
        }
    };

}
