/*
 * Runs a card-payment screen. The user picks a customer, which the server checks, and may pick one
 * of that customer's orders to prefill the amount. The user then either charges a card or sends a
 * payment link by email or SMS. The card inputs feed a live preview, and at sixteen digits they
 * start a lookup that fills the installment options and cardInfo. sendPayment validates the form,
 * asks for confirmation and calls processPayment, which opens either the result dialog or a 3-D
 * Secure web view. Fields such as customerCode, companyId, docId and cardInfo carry choices
 * between steps, and each server call is a Volley POST with a JSON body.
 */
package app.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.ui.MaskedInputWatcher;
import app.ui.PatternPrefixWatcher;
import app.util2.AppUtils;
import app.util2.DeviceUtils;

import callback.OrderClickListener;

import im.delight.android.webview.AdvancedWebView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import valvotec.mepsanwflow.R;
import valvotec.model.CardInfo;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.PaymentResponse;
import valvotec.model.PaymentResult;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.OrderPaymentAdapter;
import app.adapters.PaymentCustomerAdapter;

/**
 * Expects a "user" argument holding a User as JSON. onCreate reads it, and most request bodies
 * read user fields when they are sent, so the fragment must be created with that argument.
 */
public class OnlinePaymentFragment extends Fragment {



    private RadioButton linkRadio,emailRadio,smsRadio,paymentRadio;
    private RadioGroup paymentTypeGroup,sendTypeGroup;

    /**
     * The first four views form the card preview. The input watchers keep each one in step with
     * its EditText, and processPayment reads the CVV and name from these previews rather than from
     * the inputs.
     */
    private  TextView cardNumberText,expireText,cvvText,nameText,addressText,customerCodeText,companyNameText,orderDocIdText,orderDateText,orderAmountText,orderDescText;
    /**
     * amountInput holds the integer part with dots between groups of three, and amountDecimalInput
     * holds the fraction. sendPayment joins the two into one double.
     */
    private  EditText cardNumberInput,expireInput,cvvInput,nameInput,descInput,amountInput,amountDecimalInput,mailInput,smsInput;
    private  Button  sendPaymentButton,sendPayoutMailButton,sendPayoutSmsButton;


    private ImageButton pasteButton, pasteSmsButton, cardScanButton,paymentHistoryButton;
    /**
     * paymentLayout holds the card form and linkLayout the link form. linkEmailLayout and
     * linkSmsLayout are the two rows inside the link form.
     */
    private  LinearLayout paymentLayout,linkLayout,linkEmailLayout,linkSmsLayout;



    private  AppCompatSpinner installmentSpinner;
    /**
     * The card watcher shows installmentLayout at sixteen digits, and a failed lookup hides it
     * again. customerOrderCheckboxLayout appears only after checkCustomer accepts a customer.
     */
    private LinearLayout selectCustomerButton,installmentLayout,orderLayout,customerOrderCheckboxLayout,installmentMenuButton;
    private CheckBox customerOrderCheckbox;



    /**
     * A new adapter is made each time the customer dialog opens. fetchCustomers notifies it, so it
     * must exist before a reply arrives.
     */
    private PaymentCustomerAdapter customerAdapter;

    /**
     * checkCustomer sets these together, and clearForm or a rejected customer clears them.
     * sendPayment and the link senders stop while customerCode is null.
     */
    private   String customerCode=null,customerName=null;
    /**
     * Holds the chosen profile's title. It is sent as fnmId or companyid, and the order dialog
     * refuses to open while it is null.
     */
    String companyId=null;

    /**
     * Id of the chosen order, or null when none is chosen. Request bodies send an empty string in
     * that case.
     */
    private String docId=null;
    private CardView addressCard;
    Gson gson;
    private User user;
    /**
     * Card details from the last successful prefix lookup. Each lookup sets it to null first, so
     * sendPayment refuses to go on until a lookup has succeeded.
     */
    private CardInfo cardInfo=null;
    private OrderPaymentAdapter orderAdapter;


    /**
     * The fragment owns this list and shares it with the customer adapter. fetchCustomers clears
     * and refills it in place, so the adapter only needs a notify.
     */
    private List<Profile> customerProfiles;

    /**
     * Shared with orderAdapter in the same way, and refilled in place by fetchCustomerOrders.
     */
    private  List<Order> customerOrders;

    /**
     * The latest pending search of each kind, kept so the next keystroke can cancel it before it
     * is answered.
     */
    private Request<String> orderSearchRequest,customerSearchRequest;



    /**
     * Passed to startActivityForResult for card scanning and matched again in onActivityResult.
     */
    private final int cardScanRequestCode=1099;
    /**
     * Position of the selected installment row, 0 until the user picks another. createReceipt
     * sends it unchanged and processPayment shifts it.
     */
    private int installmentCount=0;


    //Ödeme Sonucu Burada Gösteriliyor.
    @SuppressLint("SetTextI18n")
    final  void showPaymentResult(PaymentResponse paymentResponse){
        // Builds the dialog only from the reply, so it serves both a direct result and one reached
        // after 3-D Secure. The dialog is not cancelable, and it closes only through the fab,
        // receipt or mail buttons. It returns at once when the fragment is detached, since every
        // color lookup below needs the activity.
        if (getActivity() == null) return;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_info);
        dialog.setCancelable(false);
        TextView mesage=dialog.findViewById(R.id.message);
        TextView statu=dialog.findViewById(R.id.statu);
        TextView name=dialog.findViewById(R.id.name);
        TextView amount=dialog.findViewById(R.id.amount);
        TextView cardnumber=dialog.findViewById(R.id.cardnumber);
        ImageView card_logo=dialog.findViewById(R.id.card_logo);
        TextView time=dialog.findViewById(R.id.time);
        TextView date=dialog.findViewById(R.id.date);
        TextView paymentstatu=dialog.findViewById(R.id.paymentstatu);
        ImageView statuimage=dialog.findViewById(R.id.statuimage);
        // The calendar starts at the current time and moves to the reply's date only when one is
        // present. A reply without a date therefore shows the time the dialog opened.
        Calendar cal = GregorianCalendar.getInstance();

        Button downloadReceipt=dialog.findViewById(R.id.downloadReceipt);
        Button sendMail=dialog.findViewById(R.id.sendMail);

        // Clears the default window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (paymentResponse.getDate()!=null){
            cal.setTime(paymentResponse.getDate());
        }
        // The logo is chosen by an exact, case-sensitive match on VISA, MASTERCARD or TROY. Any
        // other value, or null, leaves the layout's default image.
        if (paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("VISA")){
            card_logo.setImageResource(R.mipmap.ic_visa_new);
        }else if (paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("MASTERCARD")){
            card_logo.setImageResource(R.mipmap.ic_mastercard_new);
        }else if (paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("TROY")){
            card_logo.setImageResource(R.mipmap.ic_troy);
        }

        //TESPİT EDİLEN ÖDEME DURUMLARINA GÖRE GRAFİKSEL ÖĞELERE ÜZERLERİNDE KULLANILAN RENKLER GÜNCELLENİYOR. ÖDEMENİN BAŞARILI OLMASI DURUMUNDA PDF VE EMAIL OLARAK GÖNDERİM İÇİN BUTONLAR GÖRÜNÜR YAPILIYOR
        if (paymentResponse.getPaymentStatus()!=null&&paymentResponse.getPaymentStatus().equals("ODEME_BASARILI")){
            statuimage.setImageResource(R.mipmap.checked);
            paymentstatu.setText("Tahsilat Yapıldı");
            statu.setText("Ödeme Başarılı");
            paymentstatu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_600));
            statu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_600));
            mesage.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_600));
            sendMail.setVisibility(View.VISIBLE);
            downloadReceipt.setVisibility(View.VISIBLE);
        }else {
            // Any status other than ODEME_BASARILI, including null, counts as a failure and hides
            // both receipt buttons.
            statuimage.setImageResource(R.drawable.ic_cancel);
            statuimage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red_600), PorterDuff.Mode.SRC_ATOP);
            paymentstatu.setText("Tahsilat Yapılamadı");
            statu.setText("Ödeme Başarısız");
            paymentstatu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_600));
            statu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_600));
            mesage.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_600));
            sendMail.setVisibility(View.GONE);
            downloadReceipt.setVisibility(View.GONE);
        }

        // The response message is shown when present, and the error message only when it is null.
        // If both are null the text is empty.
        mesage.setText(paymentResponse.getResponseMsg()!=null?paymentResponse.getResponseMsg():paymentResponse.getErrorMsg());

        if (paymentResponse.getCardName()!=null){
            name.setText(paymentResponse.getCardName());
        }
        if (paymentResponse.getAmount()!=null){
            // The amount string is parsed and printed as Java's default double text, so "150"
            // shows as 150.0 followed by the lira sign. A non-numeric amount throws
            // NumberFormatException out of this method.
            amount.setText(Double.parseDouble(paymentResponse.getAmount()) +"\u20BA");
        }
        if (paymentResponse.getCardMaskedNumber()!=null){
            cardnumber.setText(paymentResponse.getCardMaskedNumber());
        }if (paymentResponse.getDateFormat()!=null){
            date.setText(paymentResponse.getDateFormat());
        }
        // Hours and minutes are zero-padded to two digits, so 9:05 shows as 09:05.
        time.setText(String.format(new Locale("tr"), "%02d", cal.get(Calendar.HOUR_OF_DAY))+":"+String.format(new Locale("tr"), "%02d", cal.get(Calendar.MINUTE)));

        dialog.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Ödemeye ait dekont PDF olarak açılıyor
        downloadReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // PaymentsFragment receives the user as JSON, the order and customer ids, and the
                // type pdf. The mail button below differs only in the type. The transaction goes
                // on the back stack, so Back returns here.
                Bundle bundle = new Bundle();
                Fragment fragment = new PaymentsFragment();
                bundle.putString("user", gson.toJson(user));
                bundle.putString("orderId", paymentResponse.getOrderid());
                bundle.putString("customerId", paymentResponse.getCustomerId());
                bundle.putString("type", "pdf");
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "newpayments").addToBackStack("payment").commit();
            }
        });

        //Ödemeye ait dekont mail olarak gönderiliyor
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                Fragment fragment = new PaymentsFragment();
                bundle.putString("user", gson.toJson(user));
                bundle.putString("orderId", paymentResponse.getOrderid());
                bundle.putString("customerId", paymentResponse.getCustomerId());
                bundle.putString("type", "mail");
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "newpayments").addToBackStack("payment").commit();
            }
        });
        dialog.show();
    }


    //View Görünürlük Switch Fonksiyonu
    private void setVisibleOrGone(View view, int i){
        // Only the value 1 shows the view. Every other value hides it with GONE, so the view takes
        // no space.
        if (i==1){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
    }

    //Sipariş listesinin arama çubuğundaki girdiyle yeniden yüklenmesi
    public  static void reloadOrders(OnlinePaymentFragment onlinePaymentFragment, EditText searchEditText, RelativeLayout mainLayout, RelativeLayout loading, RecyclerView customerList,View view) {
        // A public static entry point that lets code outside this class run the private reload
        // with a fragment reference.
        onlinePaymentFragment.reloadOrdersFromSearch(searchEditText, mainLayout, loading, customerList, view);
    }

    //Müşteri listesinin arama çubuğundaki girdiyle yeniden yüklenmesi
    public static void reloadCustomers(OnlinePaymentFragment onlinePaymentFragment, EditText searchEditText, RelativeLayout mainLayout, RelativeLayout loading, RecyclerView customerList,View view) {
        onlinePaymentFragment.reloadCustomersFromSearch(searchEditText, mainLayout, loading, customerList, view);
    }

    //CardIo Kütüphanesi ile kart okuma ekranı açılıyor

    private void openCardScanner() {
        // Returns early when detached because the guide color needs the activity. The scan result
        // comes back to onActivityResult, which matches it by cardScanRequestCode.
        if (getActivity() == null) return;
        Intent scanIntent = new Intent(getContext(), CardIOActivity.class);
        // The extras use card.io's literal key strings, which the scanner activity reads by name.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.scanExpiry", true);
        scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.scanResult", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.guideColor", ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        startActivityForResult(scanIntent, cardScanRequestCode);
    }

    //Mevcut fonksiyon inputlara görsel biçimlendirme yapar.
    private void setupCardInputs() {
        // Two watchers run on every change: this pattern watcher first, then the one below, which
        // also drives the preview and the installment lookup.
        cardNumberInput.addTextChangedListener(new PatternPrefixWatcher("#### #### #### ####"));
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that inserts sixteen characters with no spaces, such as a pasted raw
                // number, is regrouped into blocks of four. setText fires this watcher again for
                // the new text before the rest of this call runs.
                if (count == 16 && !s.toString().contains(" ")){
                    String str=AppUtils.insertEvery(s.toString().trim()," ",4);
                    cardNumberInput.setText(str);
                    cardNumberText.setText(str);
                }
                // The preview shows the star mask when the field is empty and the grouped number
                // otherwise. Pasting "4111111111111111" shows "4111 1111 1111 1111".
                if (s.toString().trim().length()==0){
                    cardNumberText.setText("**** **** **** ****");
                }else if(count == 16 && !s.toString().contains(" ")){
                    cardNumberText.setText(AppUtils.insertEvery(s.toString().trim()," ",4));
                }else {
                    cardNumberText.setText(s.toString());
                }

                // The lookup starts once the text holds sixteen digits after spaces are removed,
                // and it sends only the first six: "4111 1111 1111 1111" sends "411111". Any other
                // length hides the installment row, so editing a complete number hides the row
                // until the number is complete again.
                if (s.toString().replace(" ","").length()==16){
                    checkInstallment(cardNumberInput.getText().toString().replace(" ","").substring(0,6));
                    installmentLayout.setVisibility(View.VISIBLE);
                }else{
                    installmentLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        expireInput.addTextChangedListener(new TextWatcher() {
            // Keeps the text from the last change, so the slash is added when typing but not when
            // deleting. Going from "08/" back to "08" finds a previous value ending in "/", and
            // the slash stays off.
            String previous = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length()==0){
                    expireText.setText("AA/YY");
                }
                String originalString = s.toString();
                // Typing the second month digit, "0" then "8", appends the slash to give "08/".
                // setText here runs this watcher again with the longer text.
                if (s.length() == 2 && !previous.endsWith("/")){
                    expireInput.setText(expireInput.getText().toString()+"/");
                }
                else if (s.length() == 3 && !expireInput.getText().toString().substring(2,3).equals("/")){
                    expireInput.setText(expireInput.getText().toString().substring(0,2)+"/"+expireInput.getText().toString().substring(2,3));
                }
                // The cursor moves to the end after each rewrite, because setText would otherwise
                // leave it at the start.
                expireInput.setSelection(expireInput.getText().length());
                previous= expireInput.getText().toString();
                // The preview pads the typed text with the rest of the placeholder: "0" shows
                // "0A/YY", "08/" shows "08/YY" and "08/2" shows "08/2Y". Lengths 0 and 2 have no
                // case here. An empty field gets the full placeholder from the check above, and
                // length 2 keeps the previous preview.
                switch (expireInput.getText().length()){
                    case 1:
                        expireText.setText(expireInput.getText().toString()+"A/YY");
                        break;
                    case 3:
                        expireText.setText(expireInput.getText().toString()+"YY");
                        break;
                    case 4:
                        expireText.setText(expireInput.getText().toString()+"Y");
                        break;
                    case 5:
                        expireText.setText(expireInput.getText().toString());
                        break;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview shows the typed digits in clear, and three stars only while the
                // field is blank.
                if (s.toString().trim().length()==0){
                    cvvText.setText("***");
                }else  {
                    cvvText.setText(s.toString().trim());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The filter uppercases typed and pasted letters before the watcher sees them. The
        // preview, and so the payment body, therefore gets capitals.
        nameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length()==0){
                    nameText.setText("Adı Soyadı");
                }else {
                    nameText.setText(s.toString().trim());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Keeps a visible 0 in the field. Gaining focus clears a lone "0" so the user can type,
        // and losing focus on an empty field puts "0" back, which sendPayment reads as zero.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    if (amountInput.getText().length()==1 && amountInput.getText().toString().equals("0")){
                        amountInput.setText("");
                    }
                }else {
                    if (amountInput.getText().length()==0){
                        amountInput.setText("0");
                    }
                }
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher detaches itself while rewriting, because setText would otherwise
                    // call afterTextChanged again and recurse. It is attached again both on the
                    // normal path and in the catch.
                    amountInput.removeTextChangedListener(this);
                    if (!amountInput.getText().toString().equals("")){
                        // Existing dots are removed before regrouping, so reformatting gives a
                        // stable result. Typing 5 after "1.234" gives "1.2345", which is cleaned
                        // to "12345" and shown as "12.345".
                        String savedString = amountInput.getText().toString().replaceAll("\\.","");
                        amountInput.setText(formatAmount(savedString));
                        amountInput.setSelection(amountInput.getText().toString().length());
                    }

                    amountInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    amountInput.addTextChangedListener(this);
                }

            }
        });

        // Follows the same focus rule as the integer field, but with "00". The field clears on
        // focus only when it holds exactly "00", and it is refilled with "00" on blur when empty.
        amountDecimalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    if (amountDecimalInput.getText().length()==2 && amountDecimalInput.getText().toString().equals("00")){
                        amountDecimalInput.setText("");
                    }
                }else {
                    if (amountDecimalInput.getText().length()==0){
                        amountDecimalInput.setText("00");
                    }
                }
            }
        });
        // The mask groups a ten-digit phone number as three, three and four digits. sendSmsLink
        // removes the spaces again before sending.
        smsInput.addTextChangedListener(new MaskedInputWatcher(smsInput,"### ### ####"));
    }

    //Seçilen müşteriye ait siparişlerin listesinin alınması
    private void fetchCustomerOrders (String filter,String fnmId, RelativeLayout mainLayout, RelativeLayout loading){

        // The list is cleared when the request is built and filled when the response arrives. Each
        // search keystroke sends another request and cancels the one still in flight.
        customerOrders.clear();
        if (orderSearchRequest!=null){
            orderSearchRequest.cancel();
        }
        Request<String> orderRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/customerorderlist", new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                // The reply's data is parsed as a list of orders, and on success the orders are
                // appended to customerOrders, which orderAdapter shows directly. A server-side
                // error shows its message as a toast. In both cases the adapter is refreshed and
                // the loading layout gives way to the list.
                GeneralResponse resultObject=gson.fromJson(response,GeneralResponse.class);
                if (!resultObject.isHasError()){
                    ArrayList<Order> orderList = gson.fromJson(resultObject.getData(), new TypeToken<List<Order>>() {}.getType());
                    if (orderList.size()>0){
                        customerOrders.addAll(orderList);
                    }
                }else {
                    AppUtils.showErrorToast(getActivity(),resultObject.getMessage());
                }
                orderAdapter.notifyDataSetChanged();
                mainLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is attached, every error path shows a snackbar and swaps the
                // loading layout for the list, so the dialog does not stay on the spinner. The
                // cases for 500 and 400 differ only in their text and log line.
                if (getActivity()==null){
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response==null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    mainLayout.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    return;
                }
                switch (response.statusCode){
                    default:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;
                }
                mainLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
        }) {
            // Volley calls getBody when it sends the request. filter and fnmId are the values
            // captured when this method was called, while the user fields are read at send time.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonMainObject=new JsonObject();
                jsonMainObject.addProperty("companyCode", user.getCompanyCode());
                jsonMainObject.addProperty("userId", user.getUserId());
                jsonMainObject.addProperty("fnmId", fnmId);
                jsonMainObject.addProperty("filter", filter);
                String requestBody = jsonMainObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // The saved reference lets the next call cancel this request while it is still pending.
        // The tag is the same one the customer search uses.
        orderRequest.setTag("MEP_WF");
        orderSearchRequest=orderRequest;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(orderRequest);
    }

    //Dekont oluşturma isteği gönderiliyor, ardından ödeme sonucu gösteriliyor
    final void createReceipt(final PaymentResponse paymentresponse){

        // The progress dialog blocks the screen until the receipt call returns or fails. Each
        // listener path ends by dismissing it.
        final ProgressDialog loading = ProgressDialog.show(getContext(), "Dekont Olulturuluyor...", "Lütfen Bekleyiniz ...", true);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/paymentOperation", new Response.Listener<String>() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onResponse(String s) {
                if (getActivity() != null) {
                    GeneralResponse generalResponse = gson.fromJson(s, GeneralResponse.class);
                    //DEKONT OLUŞTURULDUYSA FORM TEMİZLENİYOR
                    if (!generalResponse.isHasError() && generalResponse.getMessage().equals("RECEIPT_CREATED")){
                        clearForm();
                    }
                }

                // The result dialog opens whether or not the receipt was created. It uses the
                // payment reply passed in, not this call's reply.
                showPaymentResult(paymentresponse);

                loading.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    loading.dismiss();
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    // A missing network response, as on a timeout or a lost connection, gives a
                    // snackbar. The cases for 500 and 400 show toasts instead.
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    loading.dismiss();

                    return;
                }

                // Statuses other than 500 and 400 close the progress dialog without any message.
                switch (response.statusCode) {
                    default:
                        loading.dismiss();
                        return;
                    case 500:
                        AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");

                        break;
                    case 400:
                        AppUtils.showErrorToast(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");

                        break;
                }
                loading.dismiss();

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body mixes the payment reply's amount, order id and transaction id with form
                // values read at send time. clearForm runs only after this reply, so the card
                // number and name are still filled in. installmentCount is sent as the raw spinner
                // position here, while processPayment adds one to any non-zero position.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userid", user.getUserId());
                jsonObject.addProperty("cardnumber", cardNumberInput.getText().toString());
                jsonObject.addProperty("namesurname", nameInput.getText().toString());

                jsonObject.addProperty("amount", String.valueOf(paymentresponse.getAmount()));
                jsonObject.addProperty("companyid", companyId);
                jsonObject.addProperty("orderid", paymentresponse.getOrderid());
                jsonObject.addProperty("transId", paymentresponse.getTransId());
                jsonObject.addProperty("installment", installmentCount);
                jsonObject.addProperty("docId",docId!=null?docId:"");


                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // The retry policy is an initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        stringRequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    //Kart ile tahsilat isteği gönderiliyor. 3D doğrulama gerekiyorsa güvenlik ekranı açılıyor, aksi halde sonuç gösteriliyor
    private void processPayment(double amount) {

        // sendPayment has already parsed and confirmed the amount. The progress dialog stays up
        // until a listener dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getContext(), "Tahsilat Yapılıyor", "Lütfen Bekleyiniz ...", true);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/payment", new Response.Listener<String>() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onResponse(String s) {
                if (getActivity() != null) {
                    GeneralResponse generalResponse = gson.fromJson(s, GeneralResponse.class);
                    PaymentResult paymentResult = gson.fromJson(generalResponse.getData(), PaymentResult.class);
                    PaymentResponse paymentResponse=paymentResult.getPayResponse();

                    // The 3-D Secure path runs only when the result has no error and its message
                    // is exactly FORWARD_3D_SECURITY. Every other combination goes straight to the
                    // result dialog.
                    if (paymentResult.hasError()||!paymentResult.getMessageResult().equals("FORWARD_3D_SECURITY")){
                        showPaymentResult(paymentResult.getPayResponse());
                    }else {
                        // The forwarded document is passed to show3dSecure, which loads it as an
                        // HTML string together with the payment response.
                        String url=paymentResult.getForwardWebDocument();
                        show3dSecure(url,paymentResponse);
                    }
                }

                // The progress dialog is dismissed after the next dialog opens. It is also
                // dismissed when the fragment was detached and nothing was shown.
                loading.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    loading.dismiss();
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    loading.dismiss();

                    return;
                }

                switch (response.statusCode) {
                    default:
                        loading.dismiss();
                        return;
                    case 500:
                        AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");

                        break;
                    case 400:
                        AppUtils.showErrorToast(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");

                        break;
                }
                loading.dismiss();

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley reads these values when it sends the request. The CVV and name come from
                // the preview TextViews, which the watchers fill with the trimmed input, and the
                // amount is the value sendPayment parsed.
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("cardnumber", cardNumberInput.getText().toString());
                jsonObject.addProperty("valid", expireInput.getText().toString());
                jsonObject.addProperty("cvv", cvvText.getText().toString());
                jsonObject.addProperty("namesurname", nameText.getText().toString());
                jsonObject.addProperty("desc", descInput.getText().toString());
                jsonObject.addProperty("amount", String.valueOf(amount));
                // Position 0 is sent as 0 and any other position i as i plus one, so position 2
                // sends 3.
                jsonObject.addProperty("installment", installmentCount==0?installmentCount:installmentCount+1);
                // sendPayment reaches the confirmation step only when cardInfo is set, and its
                // organization is sent with the card.
                jsonObject.addProperty("cardOrganization", cardInfo.getOrganization());
                jsonObject.addProperty("companyid", companyId);
                jsonObject.addProperty("userid", user.getUserId());
                jsonObject.addProperty("companycode",user.getCompanyCode());
                jsonObject.addProperty("docId",docId!=null?docId:"");
                // The public IP address is fetched inside getBody, which Volley calls on its
                // network thread rather than on the main thread.
                jsonObject.addProperty("ipAddress", DeviceUtils.getPublicIpAddress());

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        stringRequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    //Müşteri seçim diyaloğu
    @SuppressLint("NotifyDataSetChanged")
    private void showCustomerDialog(){

        if (getActivity()==null){
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_contacts);

        EditText searchEditText=dialog.findViewById(R.id.edittextCustomerSearch);
        RecyclerView customerList=dialog.findViewById(R.id.recyclerViewCustomerList);
        Button dialogCloseButton=dialog.findViewById(R.id.dialogCloseButton);
        ImageButton personSearchButton=dialog.findViewById(R.id.personSearchButton);
        RelativeLayout mainLayout=dialog.findViewById(R.id.mainLayout);
        RelativeLayout loading=dialog.findViewById(R.id.loadingLayout);

        // The list starts hidden behind the loading layout. The fetch listeners swap the two back
        // when the first reply arrives.
        mainLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // The fetch starts before customerAdapter is created below. This works because Volley
        // delivers replies on the main thread after this method has returned, when the adapter
        // already exists.
        fetchCustomers("",mainLayout,loading);

        //Müşteri Seçilmesi Adapter Lambda Implementation
        OrderClickListener clickListener= (object) -> onCustomerSelected(dialog,object);

        //Müşteri Listesini İşleyen Adapter Kullanımına Dair Ayarlamalar
        customerList.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false));
        customerList.setHasFixedSize(false);
        // The adapter wraps customerProfiles itself, so fetchCustomers only has to refill that
        // list and call notifyDataSetChanged.
        customerList.setAdapter(customerAdapter=new PaymentCustomerAdapter(customerProfiles,getContext(),clickListener));
        customerAdapter.notifyDataSetChanged();
        customerList.getRecycledViewPool().clear();


        //Arama butonuna basıldığında müşteri listesi arama çubuğundaki girdiyle yeniden yükleniyor
        ApplyClickListener customerSearchClickListener=new ApplyClickListener(this,searchEditText,mainLayout,loading,customerList);
        personSearchButton.setOnClickListener(customerSearchClickListener);
        searchEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //Arama girdisi değiştikçe liste kaydırılmıyorsa müşteri listesi yeniden yükleniyor
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fetch runs only while the list is idle. A keystroke made during scrolling is
                // skipped and is not retried when scrolling stops, and each fetch cancels the one
                // before it.
                if (customerList.getScrollState()== RecyclerView.SCROLL_STATE_IDLE){
                    fetchCustomers(searchEditText.getText().toString(),mainLayout,loading);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        dialogCloseButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    //Seçilen müşterinin sipariş seçim diyaloğu
    @SuppressLint("NotifyDataSetChanged")
    private void showOrderDialog(){
        if (getActivity()==null){
            return;
        }
        // Orders are fetched per customer by companyId, which is set only after checkCustomer
        // accepts a customer. Without one the dialog does not open.
        if(companyId==null){
            AppUtils.showErrorSnackbar(getActivity(),"Müşteri Seçiniz!");
            return;

        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_customer_order);

        EditText searchEditText=dialog.findViewById(R.id.edittextCustomerSearch);
        RecyclerView customerList=dialog.findViewById(R.id.recyclerViewCustomerList);
        Button dialogCloseButton=dialog.findViewById(R.id.dialogCloseButton);
        ImageButton personSearchButton=dialog.findViewById(R.id.personSearchButton);
        RelativeLayout mainLayout=dialog.findViewById(R.id.mainLayout);
        RelativeLayout loading=dialog.findViewById(R.id.loadingLayout);

        mainLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // The first fetch uses an empty filter. Later fetches read companyId as it stands when
        // each keystroke arrives.
        fetchCustomerOrders("",companyId,mainLayout,loading);

        OrderClickListener orderClickListener= (object) -> onOrderSelected(dialog,object);

        //Müşteri Siparişleri Listesini İşleyen Adapter Kullanımına Dair Ayarlamalar
        customerList.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false));
        // orderAdapter shares customerOrders with fetchCustomerOrders, and the field gets a new
        // adapter each time the dialog opens.
        customerList.setAdapter(orderAdapter=new OrderPaymentAdapter(customerOrders,getContext(),orderClickListener));
        customerList.getRecycledViewPool().clear();
        orderAdapter.notifyDataSetChanged();

        //Arama butonuna basıldığında sipariş listesi arama çubuğundaki girdiyle yeniden yükleniyor
        ToggleClickListener orderSearchClickListener=new ToggleClickListener(this,searchEditText,mainLayout,loading,customerList);
        personSearchButton.setOnClickListener(orderSearchClickListener);
        searchEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //Arama girdisi değiştikçe liste kaydırılmıyorsa sipariş listesi yeniden yükleniyor
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (customerList.getScrollState()== RecyclerView.SCROLL_STATE_IDLE){
                    fetchCustomerOrders(searchEditText.getText().toString(),companyId,mainLayout,loading);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Closing through this button, instead of picking an order, unchecks the order box and so
        // drops any earlier selection.
        dialogCloseButton.setOnClickListener(view -> clearOrderSelection(dialog, view));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    //Bilgilendirme diyaloğu gösteriliyor
    private void showAdsDialog(){
        if (getActivity()==null){
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        // Unlike the other dialogs, this one can also be dismissed with Back, not only with its
        // close button.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_payment_ads);
        ImageButton dialogCloseButton=dialog.findViewById(R.id.dialogCloseButton);
        dialogCloseButton.setOnClickListener(view -> dismissAdsDialog(dialog, view));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    //Seçilen müşteriye ait muhasebe hesabının sunucudan kontrol edilmesi
    private void checkCustomer(Profile profile){
        // Checks the picked profile on the server before accepting it. customerCode, customerName
        // and companyId are set only after that check, so the rest of the screen treats the
        // customer as chosen only then.
        Request<String> checkCustomerrequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/checkcustomer", new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String s) {
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resultObject = gson.fromJson(s, GeneralResponse.class);
                // A reply message of "-1" is handled like an error: the customer fields are
                // cleared and the address card hidden. On success the profile's title becomes
                // companyId, its personelCode the customer code and its birthCounty the address
                // shown.
                if (!resultObject.isHasError() && !resultObject.getMessage().equals("-1")) {
                    docId=null;
                    setVisibleOrGone(addressCard, 1);
                    customerCode = profile.getPersonelCode();
                    customerName = profile.getName();
                    companyId = profile.getTitle();
                    companyNameText.setText(profile.getName());
                    customerCodeText.setText(profile.getPersonelCode());
                    addressText.setText(profile.getBirthCounty());
                    customerOrderCheckboxLayout.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showErrorToast(getActivity(), "Seçmiş olduğunuz müşteriye ait herhangi bir muhasebe hesabı tanımlı değildir!");
                    setVisibleOrGone(addressCard, 0);
                    customerCode = null;
                    customerName = null;
                    companyId = null;

                    docId=null;
                    companyNameText.setText(null);
                    customerCodeText.setText(null);
                    addressText.setText(null);
                    customerOrderCheckboxLayout.setVisibility(View.GONE);
                }

                // Both paths drop any chosen order. If the box was checked, unchecking it fires
                // its listener, which also resets the amount and the description.
                orderLayout.setVisibility(View.GONE);
                customerOrderCheckbox.setText("Sipariş Seç (Opsiyonel)");
                customerOrderCheckbox.setChecked(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The address card is hidden on any error, before the attach check, so this also
                // happens when the fragment is detached.
                setVisibleOrGone(addressCard, 0);

                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (response.statusCode) {
                    // Statuses other than 500 and 400 show nothing and leave the previous
                    // customer's fields in place, with only the address card hidden.
                    default:
                        return;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                // Only the profile's title, sent as fnmId, goes into the check.
                jsonObject.addProperty("fnmId", profile.getTitle());
                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        checkCustomerrequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(checkCustomerrequest);
    }

    //Formun temizlenmesi için (Örneğin başarılı bir ödeme gerçekleştiğinde)
    private void clearForm(){
        // The previews are blanked first. Resetting the inputs below then fires their watchers,
        // which restore the placeholders, so the card preview ends with masks rather than empty
        // text.
        cardNumberText.setText("");
        expireText.setText("");
        cvvText.setText("");
        nameText.setText("");
        cardNumberInput.setText("");
        expireInput.setText("");
        cvvInput.setText("");
        nameInput.setText("");
        descInput.setText("");
        // The amount watcher formats "0" unchanged, which gives the same idle values the focus
        // handlers restore.
        amountInput.setText("0");
        amountDecimalInput.setText("00");
        installmentCount=0;
        installmentSpinner.setSelection(0);
        customerOrderCheckboxLayout.setVisibility(View.GONE);
        addressCard.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        customerOrderCheckbox.setText("Sipariş Seç (Opsiyonel)");
        // With the customer fields cleared, sendPayment and the link senders ask for a customer
        // again before the next operation.
        customerName=null;
        customerCode=null;
        companyId=null;
        docId=null;
        addressText.setText("");
        setVisibleOrGone(addressCard, 0);


    }

    //Sunucudan müşteri listesi alınıyor
    private void fetchCustomers(String filter,RelativeLayout mainLayout, RelativeLayout loading){
        // Works like fetchCustomerOrders. The shared customerProfiles list is cleared at once, a
        // pending search is cancelled, and the reply refills the list that customerAdapter shows.
        customerProfiles.clear();
        if (customerSearchRequest!=null){
            customerSearchRequest.cancel();
        }
        Request<String> groceryterminalrequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                GeneralResponse resultObject=gson.fromJson(response,GeneralResponse.class);
                if (!resultObject.isHasError()){
                    Type profileType = new TypeToken<List<Profile>>() {}.getType();
                    ArrayList<Profile> customerLists = gson.fromJson(resultObject.getData(), profileType);
                    if (customerLists.size()>0){
                        customerProfiles.addAll(customerLists);
                    }
                }else {
                    AppUtils.showErrorToast(getActivity(),resultObject.getMessage());
                }
                customerAdapter.notifyDataSetChanged();
                mainLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()==null){
                    return;
                }
                // Errors are handled as in fetchCustomerOrders. Each attached path shows a
                // snackbar and reveals the list.
                NetworkResponse response = error.networkResponse;
                if (response==null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    mainLayout.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    return;
                }
                switch (response.statusCode){
                    default:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");

                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");

                        break;

                }
                mainLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonMainObject=new JsonObject();
                jsonMainObject.addProperty("companyCode", user.getCompanyCode());
                jsonMainObject.addProperty("userId", user.getUserId());
                // type and fnmId are sent empty, so only the filter narrows the list.
                jsonMainObject.addProperty("type", "");
                jsonMainObject.addProperty("fnmId", "");
                jsonMainObject.addProperty("filter", filter);
                String requestBody = jsonMainObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        groceryterminalrequest.setTag("MEP_WF");
        customerSearchRequest=groceryterminalrequest;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(groceryterminalrequest);
    }

    //Sunucudan Alınan Taksit Seçeneklerini Listele
    private void setInstallmentOptions(ArrayList<String> countList){

            if (getActivity() == null) {
                return;
            }

            // The spinner rows are the server's strings as given. The listener keeps only the row
            // position, which processPayment and createReceipt turn into the installment value.
            ArrayAdapter<String> countAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, countList);
            installmentSpinner.setAdapter(countAdapter);
            installmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    installmentCount=i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

    }

    //Müşteri Seçimi Yapıldı
    private void onCustomerSelected(Dialog dialog, Object object) {
        // The cast relies on the customer adapter passing a Profile. The dialog closes while
        // checkCustomer is still pending, so the form updates later, when its reply arrives.
        Profile profile=(Profile) object;
        checkCustomer(profile);
        dialog.dismiss();
    }

    //Müşteri Listesi Yenilemeleri
    private void reloadCustomersFromSearch(EditText searchEditText, RelativeLayout mainLayout, RelativeLayout loading, RecyclerView customerList, View view) {
        // The adapter is notified right after the fetch has cleared the list, so the dialog shows
        // an empty list until the reply arrives.
        fetchCustomers(searchEditText.getText().toString(),mainLayout,loading);
        customerList.getRecycledViewPool().clear();
        customerAdapter.notifyDataSetChanged();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    //Seçilen Siparişin Ödeme Detaylarını Ekrana Basıyor
    private void onOrderSelected(Dialog dialog, Object object) {
        Order order = (Order) object;
        // The order date is shown as day/month/year with slashes, formatted in the Turkish locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
        String date = dateFormat.format(order.getDate());

        // docId is set before the amount is parsed, and is dropped again when the amount fails to
        // parse.
        docId=order.getId();
        customerOrderCheckbox.setText(order.getDocumentSerial()+" - Siparişi Kaldır");
        orderDocIdText.setText("Sipari\u015f Numaras\u0131: "+order.getDocumentSerial());
        orderDescText.setText(order.getDesc());
        orderDateText.setText(date);
        orderLayout.setVisibility(View.VISIBLE);

        // The amount is converted by the currency rate and formatted with "%.2f" in the Turkish
        // locale, which uses a comma. Splitting on "," then gives the integer and decimal parts.
        // "100" at rate 32.5 gives "3250,00", so the fields get "3250" and "00", and the amount
        // watcher shows "3.250". Any parse or null failure in here shows an error and unchecks the
        // box, which drops the order and resets the amount.
        try {
            if (order.getAmount()!=null){
                double currencyAmount=Double.parseDouble(order.getAmount())*order.getCurrency().getRate();
                String totalAmount=String.format(new Locale("tr"),"%.2f", currencyAmount);
                String[] split = totalAmount.split(",");

                // currencyBasedSplit keeps the order amount before conversion. It is used only for
                // the foreign-currency line below, while the inputs get the converted parts.
                double amount=Double.parseDouble(order.getAmount());
                String currencyBasedAmount=String.format(new Locale("tr"),"%.2f", amount);
                String[] currencyBasedSplit = currencyBasedAmount.split(",");

                String totalValue = currencyBasedSplit[0]!=null?currencyBasedSplit[0]:"0";
                String totalValueDecimal = currencyBasedSplit[1]!=null?currencyBasedSplit[1]:"0";

                String amountValue = split[0]!=null?split[0]:"0";
                String amountValueDecimal = split[1]!=null?split[1]:"0";

                amountInput.setText(amountValue);
                amountDecimalInput.setText(amountValueDecimal);

                // For TRY only the converted amount is shown. Other currencies show the original
                // amount with its code above the converted lira amount. Both cases prefill the
                // description with the order's document serial.
                if (order.getCurrency().getCode().equals("TRY")){
                    orderAmountText.setText("Tutar: "+formatAmount(amountValue)+","+amountValueDecimal+"\u20BA");
                    descInput.setText(order.getDocumentSerial() + " numaral\u0131 sipari\u015fe istinaden");
                }else {

                    orderAmountText.setText("Döviz Tutarı: "+formatAmount(totalValue)+","+totalValueDecimal+" "+order.getCurrency().getCode()+"\n"+"Tutar: "+formatAmount(amountValue)+","+amountValueDecimal+"\u20BA");
                    descInput.setText(order.getDocumentSerial() + " numaral\u0131 sipari\u015fe istinaden");

                }
            }

        }catch (Exception e){
            AppUtils.showErrorToast(getActivity(),"Sipariş tutarı okunamadı!");
            customerOrderCheckbox.setChecked(false);
            dialog.dismiss();
            return;
        }

        // The box is already checked while this dialog is open, so this call normally fires no
        // listener, because CompoundButton reports only real changes.
        customerOrderCheckbox.setChecked(true);
        dialog.dismiss();
    }

    //Sipariş Listesi Yenilemeleri
    private void reloadOrdersFromSearch(EditText searchEditText, RelativeLayout mainLayout, RelativeLayout loading , RecyclerView recyclerView,View view) {
        // companyId is read at click time. The adapter is notified while the list is empty, and
        // the reply fills it later.
        fetchCustomerOrders(searchEditText.getText().toString(),companyId,mainLayout,loading);
        recyclerView.getRecycledViewPool().clear();
        orderAdapter.notifyDataSetChanged();
    }

    //Sipariş seçiminin kaldırılması
    private void clearOrderSelection(Dialog dialog, View view) {
        // If the box was checked, unchecking it fires the checkbox listener, which resets the
        // label and layout again, zeroes the amount and clears the description.
        customerOrderCheckbox.setText("Sipariş Seç (Opsiyonel)");
        orderLayout.setVisibility(View.GONE);
        customerOrderCheckbox.setChecked(false);
        docId=null;
        dialog.dismiss();
    }

    private static void dismissAdsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    //Taksit açıklaması mevcut metottan gösteriliyor
    private void onInstallmentMenuClick(View view) {
        showAdsDialog();
    }

    //Karttan ödeme ve link ile ödeme seçenekleri değerlendiriliyor ve ödeme türüne göre GUI işlemleri kendini gösteriliyor
    private void onPaymentTypeChanged(RadioGroup group, int checkedId) {
        // Any other checked id, including -1 when the group is cleared, changes nothing.
        if (checkedId==R.id.radioButtonPayment){
            showPaymentLayout();
        }else if (checkedId==R.id.radioButtonLink){
            showLinkLayout();
        }
    }

    //Ödemelerin geçmiş listesi
    private void onOpenHistory(View view) {
        // PaymentsFragment gets only the user here, without the orderId, customerId and type that
        // the receipt buttons pass.
        Bundle bundle=new Bundle();
        PaymentsFragment fragment=new PaymentsFragment();
        bundle.putString("user",gson.toJson(user));
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment,"newpayments").addToBackStack("payment").commit();
    }

    //Email veya Sms ile linkin iletilmesi durumuna göre değerlendirme yapılıyor
    private void onSendTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId==R.id.radioButtonEmail){
            showEmailLayout();
        }else if (checkedId==R.id.radioButtonSms){
            showSmsLayout();
        }
    }

    //Ödeme linki mail olarak iletilecek
    private void onSendMailClick(View view) {
        sendMailLink();
    }

    //Ödeme linki sms olarak iletilecek
    private void onSendSmsClick(View view) {
        sendSmsLink();
    }

    //Ödeme yapılması tetikleniyor
    private void onSendPaymentClick(View view) {
        sendPayment();
    }

    //Müşteri seçim işlemi tetikleniyor
    private void onSelectCustomerClick(View view) {
        showCustomerDialog();
    }

    //Kart Okuma işlemi tetikleniyor
    private void onScanCardClick(View view) {
        openCardScanner();
    }

    //Panodaki mail adresinin doğruluğu kontrol edilip alana yapıştırılıyor
    private void onPasteMailClick(View view) {
        try {
            // Spaces are removed everywhere, not only at the ends, so a copied address with inner
            // spaces is joined before it is validated. Any exception while reading or trimming
            // shows the same toast as an invalid address.
            String mailText =getClipboardText(getContext()).trim().replace(" ","");
            if (AppUtils.isValidEmail(mailText)){
                mailInput.setText(mailText);
            }else {
                AppUtils.showErrorToast(getActivity(),"İçerik Uygun Değil!");

            }
        }catch (Exception e){
            AppUtils.showErrorToast(getActivity(),"İçerik Uygun Değil!");

        }
    }

    //Panodaki telefon numarasının doğruluğu kontrol edilip alana yapıştırılıyor
    private void onPasteSmsClick(View view) {
        try {
            String smsText =getClipboardText(getContext()).trim();
            // Text starting with 5 is validated as it stands. Anything else is cut to its last ten
            // characters, so "05551234567" becomes "5551234567". Text shorter than ten characters
            // makes substring throw, and the catch turns that into the same error toast.
            if (smsText.startsWith("5")){
                if (AppUtils.isValidPhone(smsText)){
                    smsInput.setText(smsText);
                }else {
                    AppUtils.showErrorToast(getActivity(),"İçerik Uygun Değil!");

                }
            }else {
                smsText=smsText.substring(smsText.length() - 10,smsText.length());
                if (AppUtils.isValidPhone(smsText)){
                    smsInput.setText(smsText);
                }else {
                    AppUtils.showErrorToast(getActivity(),"İçerik Uygun Değil!");

                }

            }


        }catch (Exception e){
            AppUtils.showErrorToast(getActivity(),"İçerik Uygun Değil!");

        }
    }

    //Dialog Kapatma
    private static void dismissDialog2(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void confirmPayment(double amount,Dialog dialog, View view) {
        // The payment request is queued before the confirmation dialog closes, and processPayment
        // opens its own progress dialog.
        processPayment(amount);
        dialog.dismiss();
    }

    //Mail linki iletilir
    private void sendPayoutMail(String payoutMail){
        // On success the whole form, including the chosen customer, is cleared. On a server-side
        // error the form stays as it is so the user can retry.
        Request<String> searchCustomerRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/payoutmail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity()==null){
                    return;
                }
                GeneralResponse generalResponse = gson.fromJson(s, GeneralResponse.class);
                if (!generalResponse.isHasError()){

                    AppUtils.showSuccessToast(getActivity(),"Ödeme linki email hesabına gönderilmiştir.");
                    clearForm();
                }else{
                    AppUtils.showErrorToast(getActivity(),"Ödeme linki email hesabına gönderilemedi!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()==null){
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response==null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    return;
                }
                switch (response.statusCode){
                    // Statuses other than 500 and 400 show no message at all.
                    default:
                        return;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");

                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");

                        break;
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonMainObject = new JsonObject();
                // The sender's name, email and id come from the user argument. fnmId is the
                // customer's companyId as set by checkCustomer.
                jsonMainObject.addProperty("userName",user.getPersonName());
                jsonMainObject.addProperty("userMail",user.getEmail());
                jsonMainObject.addProperty("senderId",user.getUserId());
                jsonMainObject.addProperty("mailAdress",payoutMail);
                jsonMainObject.addProperty("fnmId",companyId);
                String requestBody = jsonMainObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        searchCustomerRequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(searchCustomerRequest);
    }

    //Sms linki iletilir
    private void sendPayoutSms(String payoutNumber){
        Request<String> searchCustomerRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/payoutsms", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity()==null){
                    return;
                }
                GeneralResponse generalResponse = gson.fromJson(s, GeneralResponse.class);
                if (!generalResponse.isHasError()){

                    AppUtils.showSuccessToast(getActivity(),"Ödeme linki SMS olarak gönderilmiştir.");
                    clearForm();
                }else{
                    AppUtils.showErrorToast(getActivity(),"Ödeme linki SMS olarak gönderilemedi!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()==null){
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response==null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    return;
                }
                switch (response.statusCode){
                    default:
                        return;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");

                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");

                        break;
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonMainObject = new JsonObject();
                jsonMainObject.addProperty("userName",user.getPersonName());
                jsonMainObject.addProperty("senderId",user.getUserId());
                // The fixed prefix 90 is joined to the ten digits, so "5551234567" is sent as
                // "905551234567".
                jsonMainObject.addProperty("telefonNumber","90"+payoutNumber);
                jsonMainObject.addProperty("customerName",customerName);
                jsonMainObject.addProperty("fnmId",companyId);
                String requestBody = jsonMainObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        searchCustomerRequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(searchCustomerRequest);
    }

    private void showLinkLayout(){
        // Only one of the payment and link panels is visible at a time, and the two radio labels
        // swap between colorPrimary and colorPrimaryDark. requireActivity throws if the fragment
        // is detached.
        paymentLayout.setVisibility(View.GONE);
        linkLayout.setVisibility(View.VISIBLE);
        linkRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark));
        paymentRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));

    }
    private void showEmailLayout(){
        // Switches between the email and SMS rows inside the link panel, with the same color swap
        // on their radio labels.
        linkEmailLayout.setVisibility(View.VISIBLE);
        linkSmsLayout.setVisibility(View.GONE);
        smsRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark));
        emailRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));


    }
    private void showSmsLayout(){
        linkEmailLayout.setVisibility(View.GONE);
        linkSmsLayout.setVisibility(View.VISIBLE);
        emailRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark));
        smsRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));

    }
    private void  showPaymentLayout(){
        paymentLayout.setVisibility(View.VISIBLE);
        linkLayout.setVisibility(View.GONE);
        linkRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
        paymentRadio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark));
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void show3dSecure(final String webDocument, final PaymentResponse paymentResponse){
        if (getActivity()==null){
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        // The dialog is not cancelable, so the web view's key listener below decides what Back
        // does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_security);

        final RelativeLayout mainLayout=dialog.findViewById(R.id.mainLayout);
        final RelativeLayout loading=dialog.findViewById(R.id.loadingLayout);
        final AdvancedWebView webView=dialog.findViewById(R.id.webView3DSecurity);



        // The page stays hidden behind the loading layout. Both layouts go to PaymentWebViewClient
        // together with the web view, the payment response and the dialog.
        mainLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        PaymentWebViewClient webViewClient=new PaymentWebViewClient(this,mainLayout,loading,webView,paymentResponse,dialog);
        webView.addJavascriptInterface(new Object() {
        }, "AndroidWebViewResize");
        webView.setWebViewClient(webViewClient);
        // JavaScript and DOM storage are enabled for the loaded document, and mixed HTTP content
        // is refused.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The wide viewport and overview mode fit the page width. An initial scale of 140 percent
        // and the built-in zoom controls then set the starting size and let the user resize it.
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setInitialScale(140);
        webView.setMixedContentAllowed(false);
        // The HTML string from the payment reply is rendered directly. No URL is requested.
        webView.loadHtml(webDocument);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back first walks the web view's history. Only when no history is left is the
                // dialog dismissed, and the key is not consumed in that case.
                if (i == KeyEvent.KEYCODE_BACK) {

                    if(webView.canGoBack() ) {
                        webView.goBack();
                        return true;
                    }
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    //Mail gönderim işlemleri tetikleniyor
    private void sendMailLink(){
        if (getActivity()==null){
            return;
        }

        // The checks run in order: empty address, invalid address, then missing customer. The
        // first failure shows its error and stops, and sendPayoutMail runs only after a
        // confirmation dialog.
        if (mailInput.getText()!=null && !TextUtils.isEmpty(mailInput.getText().toString().trim())){
            if (!AppUtils.isValidEmail(mailInput.getText().toString().trim())){
                mailInput.setError("Lütfen geçerli mail adresi giriniz!");
                return;

            }
        }else {
            mailInput.setError("Lütfen mail adresi giriniz!");
            return;
        }
        if (customerCode==null){
            AppUtils.showErrorToast(getActivity(),"Müşteri Seçiniz!");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Mail Gönderme Onayı");
        dialog.setMessage("Seçilen kişiye mail göndermek istediğinize emin misiniz?");
        dialog.setCancelable(false)
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The address is read again when Yes is pressed. It is trimmed, but inner
                        // spaces are kept.
                        sendPayoutMail(mailInput.getText().toString().trim());
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    //SMS gönderim işlemleri tetikleniyor
    private void sendSmsLink(){
        if (getActivity()==null){
            return;
        }

        if (smsInput.getText()!=null && !TextUtils.isEmpty(smsInput.getText().toString().trim())){
            if (!AppUtils.isValidPhone(smsInput.getText().toString().trim())){
                smsInput.setError("Lütfen Geçerli Telefon Numarası Giriniz!");
                return;

            }
        }else {
            smsInput.setError("Lütfen Telefon Numarası Giriniz!");
            return;
        }
        if (customerCode==null){
            AppUtils.showErrorToast(getActivity(),"Müşteri Seçiniz!");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Sms Gönderme Onayı");
        dialog.setMessage("Seçilen kişiye SMS göndermek istediğinize emin misiniz?");
        dialog.setCancelable(false)
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The spaces from the input mask are removed before the number goes to
                        // sendPayoutSms.
                        sendPayoutSms(smsInput.getText().toString().trim().replace(" ",""));
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    @SuppressLint("NewApi")
    public CharSequence getClipText(Context context, ClipData.Item item) {
        // Returns the item's text when it has one. Otherwise it tries the URI, then the intent,
        // and finally returns an empty string.
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }
        Uri uri = item.getUri();
        if (uri != null) {


            FileInputStream stream = null;
            try {
                // A URI item is opened through the content resolver as any text type and read
                // completely as UTF-8, in chunks of up to 8192 characters.
                AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

            StringBuilder builder = new StringBuilder(128);
            char[] buffer = new char[8192];
            int len;
            while ((len=reader.read(buffer))>0) {
                builder.append(buffer,0,len);
            }
            return builder.toString();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            Log.w("ClippedData", "Failure loading text", e);
            // An IOException while reading returns the exception's text, so callers receive it as
            // ordinary clip content.
            return e.toString();
        } finally {
            // The stream is closed on every exit from the try, and a failure to close it is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
            // Reached only when opening the URI threw FileNotFoundException. The URI string itself
            // is then returned.
            return uri.toString();
        }

        Intent intent = item.getIntent();
        if (intent != null) {

            // An intent item is returned in its intent: URI form.
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        return "";
    }

    /**
     * Groups the integer part with dots every three digits and keeps any decimals after a comma:
     * "1234567" gives "1.234.567", and "1234,5" gives "1.234,5".
     */
    public String formatAmount(String amount){
        String integerPlaces = "";
        String decimalPlaces = "";
        StringTokenizer st = new StringTokenizer(amount, ",");

        // Only the first two comma-separated pieces are used. With three or more pieces, the later
        // ones are dropped.
        if (st.countTokens()>1){
            integerPlaces = st.nextToken();
            decimalPlaces = st.nextToken();
        }else {
            integerPlaces = amount;
        }

        String str = "";
        int j = 0;
        int ctr = 0;
        int len = integerPlaces.length();

        // 46 is the character code of '.'. A trailing dot is skipped by the loop and a comma is
        // written in its place, so "1234." gives "1.234,". An empty string throws here, because
        // charAt gets index -1.
        if (integerPlaces.charAt(integerPlaces.length() - 1) == 46){
            str = str + ",";
            ctr = 1;
        }

        // Walks the integer digits from right to left and puts a dot before each new group of
        // three. For "12345", j reaches 3 after "345", so the dot goes before "2" and the result
        // is "12.345".
        for (int i = len - ctr - 1; i >= 0; i--){
            if (j == 3){
                str = "." + str;
                j = 0;
            }
            str = integerPlaces.charAt(i) + str;
            j++;
        }

        if (decimalPlaces.length() > 0){
            str = str + "," + decimalPlaces;
        }
        return str;
    }

    //Kart numarasına göre taksit seçeneklerini sorgular
    public void checkInstallment(String cardNumber){
        // Looks up card info by the first six digits. Only the message SUCCESS_GET_CARD_INFO sets
        // cardInfo and the options. Any other reply hides the installment row, and cardInfo stays
        // null from the start of the lookup.
        cardInfo=null;
        Request<String> checkCustomerrequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/installementcontrol", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resultObject = gson.fromJson(s, GeneralResponse.class);
                if (!resultObject.isHasError()) {
                    if (resultObject.getMessage().equals("SUCCESS_GET_CARD_INFO")) {

                        CardInfo cardInfoResponse = gson.fromJson(resultObject.getData(), new TypeToken<CardInfo>(){}.getType());
                        setInstallmentOptions(cardInfoResponse.getInstallementList());
                        cardInfo=cardInfoResponse;
                        installmentLayout.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(getActivity(), "Hatalı Kart Numarası Tekrar Deneyiniz.", Toast.LENGTH_SHORT).show();
                        installmentLayout.setVisibility(View.GONE);
                    }
                }else {
                    Toast.makeText(getActivity(), "Hatalı Kart Numarası Tekrar Deneyiniz.", Toast.LENGTH_SHORT).show();
                    installmentLayout.setVisibility(View.GONE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Errors leave cardInfo null and the installment row as the text watcher left it,
                // which is visible for a full number. sendPayment then stops at its cardInfo
                // check.
                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (response.statusCode) {
                    default:
                        return;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                // The card number here is the six-digit prefix passed by the card watcher, not the
                // full number.
                jsonObject.addProperty("companyCode", user.getCompanyCode());
                jsonObject.addProperty("cardnumber", cardNumber);


                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        checkCustomerrequest.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(checkCustomerrequest);
    }

    //Kart Okunan Alan
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for cardScanRequestCode that carries data is handled. A cancelled scan
        // with no data is ignored without a message.
        if (requestCode==cardScanRequestCode && data!=null){
            if (data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                if (getActivity()==null){
                    return;
                }
                if (scanResult!=null){
                    // Only the formatted card number is copied into the input. Its watchers then
                    // update the preview and start the installment lookup once it has sixteen
                    // digits. The scan supplies no expiry, CVV or name here.
                    if (scanResult.getFormattedCardNumber()!=null){
                        cardNumberInput.setText(scanResult.getFormattedCardNumber());
                    }
                }else {
                    if (getActivity()!=null){
                        AppUtils.showErrorSnackbar(getActivity(),"Kart Bilgisi Alınamadı. Lütfen Tekrar Deneyiniz.");
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getActivity() == null) {
            return;
        }
        // Replies are parsed with this Gson, whose date pattern reads millisecond timestamps
        // ending in a literal Z. The user argument is parsed with a default Gson instead.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments()!=null){
            user=new Gson().fromJson(getArguments().getString("user"),User.class);
        }
        // The two lists are created once here and shared with the adapters made in the dialogs,
        // and the fetch methods only clear and refill them. They stay null if onCreate returned
        // early because the activity was missing.
        customerProfiles=new ArrayList<Profile>();
        customerOrders =new ArrayList<Order>();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("IntentReset")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_payment, container, false);
        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.crmOnlinePayment));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity()!=null){
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        }
        cardNumberText=view.findViewById(R.id.cardnumber);
        expireText=view.findViewById(R.id.cardexpire);
        cvvText=view.findViewById(R.id.cardcvv);
        nameText=view.findViewById(R.id.cardname);
        cardNumberInput=view.findViewById(R.id.etCardNumber);
        expireInput=view.findViewById(R.id.etExpire);
        cvvInput=view.findViewById(R.id.etCVV);
        nameInput=view.findViewById(R.id.etName);
        descInput=view.findViewById(R.id.etDesc);
        installmentSpinner=view.findViewById(R.id.spinnerInstallement);
        selectCustomerButton=view.findViewById(R.id.selectCustomerButton);
        customerOrderCheckboxLayout=view.findViewById(R.id.selectCustomerOrderCheckboxLayout);
        customerOrderCheckbox=view.findViewById(R.id.selectCustomerOrderCheckbox);
        installmentLayout=view.findViewById(R.id.installementLayout);
        addressText=view.findViewById(R.id.tvCustomerAdress);
        customerCodeText=view.findViewById(R.id.tvCustomerCode);
        companyNameText=view.findViewById(R.id.companyName);
        amountInput=view.findViewById(R.id.etCardAmount);
        amountDecimalInput=view.findViewById(R.id.etCardAmountDecimal);
        addressCard=view.findViewById(R.id.lyt_expand_address);
        orderLayout=view.findViewById(R.id.orderLayout);
        cardScanButton=view.findViewById(R.id.credidcardScan);
        paymentHistoryButton = view.findViewById(R.id.paymentHistoryButton);
        orderDocIdText=view.findViewById(R.id.orderDocId);
        orderDateText=view.findViewById(R.id.orderDate);
        orderDescText=view.findViewById(R.id.orderDesc);
        orderAmountText=view.findViewById(R.id.orderAmount);


        mailInput = view.findViewById(R.id.edittextSendMail);
        smsInput = view.findViewById(R.id.edittextSendSms);

        paymentTypeGroup=view.findViewById(R.id.radionGrup);
        sendTypeGroup=view.findViewById(R.id.radionSendGrup);
        linkRadio=view.findViewById(R.id.radioButtonLink);
        emailRadio=view.findViewById(R.id.radioButtonEmail);
        smsRadio=view.findViewById(R.id.radioButtonSms);
        paymentRadio=view.findViewById(R.id.radioButtonPayment);
        paymentLayout=view.findViewById(R.id.layoutPayment);
        linkLayout=view.findViewById(R.id.layoutLink);
        linkEmailLayout=view.findViewById(R.id.layoutLinkEmail);
        linkSmsLayout=view.findViewById(R.id.layoutLinkSms);
        sendPayoutMailButton=view.findViewById(R.id.sendPayoutMail);
        sendPayoutSmsButton=view.findViewById(R.id.sendPayoutSms);
        sendPaymentButton=view.findViewById(R.id.sendpayment);
        pasteSmsButton=view.findViewById(R.id.pasteSmsButton);
        pasteButton=view.findViewById(R.id.pasteButton);
        installmentMenuButton=view.findViewById(R.id.installementLayoutMenuButton);

        //Başlangıçta gizlenen alanlar
        addressCard.setVisibility(View.GONE);
        installmentLayout.setVisibility(View.GONE);
        customerOrderCheckboxLayout.setVisibility(View.GONE);

        // The screen starts on the card panel, with the email row chosen for links. The radio
        // group listeners switch these later.
        showPaymentLayout();
        showEmailLayout();

        // The information dialog opens 600 ms after the view is created. showAdsDialog checks for
        // a detached fragment itself.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                showAdsDialog();
            }
        }, 600);


        installmentMenuButton.setOnClickListener(mainMenuView ->{ onInstallmentMenuClick(mainMenuView);});

        paymentTypeGroup.setOnCheckedChangeListener((radioGroup, id) ->{ onPaymentTypeChanged(radioGroup,id);});

        sendTypeGroup.setOnCheckedChangeListener((radioGroup, id) -> {onSendTypeChanged(radioGroup,id);});

        sendPayoutMailButton.setOnClickListener(sendMailView -> {onSendMailClick(sendMailView);});

        sendPayoutSmsButton.setOnClickListener(sendSmsView -> {onSendSmsClick(sendSmsView );});

        sendPaymentButton.setOnClickListener(sendPaymentView -> {onSendPaymentClick(sendPaymentView);});

        selectCustomerButton.setOnClickListener(selectCustomerButtonView -> {onSelectCustomerClick(selectCustomerButtonView);});

        // Checking the box opens the order picker. Unchecking it, whether by the user or by code
        // such as checkCustomer, drops the order, zeroes the amount and clears the order texts and
        // the description.
        customerOrderCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    showOrderDialog();
                }else{
                    docId=null;
                    customerOrderCheckbox.setText("Sipariş Seç (Opsiyonel)");
                    amountInput.setText("0");
                    amountDecimalInput.setText("00");

                    orderDocIdText.setText(null);
                    orderDescText.setText(null);
                    orderDateText.setText(null);
                    descInput.setText(null);
                    orderLayout.setVisibility(View.GONE);
                }
            }
        });


        cardScanButton.setOnClickListener(cardScanButtonView -> {onScanCardClick(cardScanButtonView);});

        pasteButton.setOnClickListener(copyMailView -> onPasteMailClick(copyMailView));

        pasteSmsButton.setOnClickListener(copySmsView -> { onPasteSmsClick(copySmsView);});

        paymentHistoryButton.setOnClickListener(view1 -> { onOpenHistory(view1);});

        // The watchers are attached last, after every input and preview has been looked up,
        // because they use those fields.
        setupCardInputs();

        return view;
    }

    @SuppressLint("NewApi")
    public String getClipboardText(Context context) {
        String result = "";
        // Older platform levels use the legacy text clipboard. Newer ones read only the first item
        // of the primary clip through getClipText, and with no clip the result stays an empty
        // string.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            result = clipboard.getText().toString();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ContentResolver cr=context.getContentResolver();
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                ClipData.Item item = clip.getItemAt(0);
                Uri uri=item.getUri();
                result=getClipText(context,item).toString();


            }
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    public void sendPayment(){
        if (getActivity()==null){
            return;
        }

        try {
            // The integer field loses its dots and is joined with the decimal field, so "3.250"
            // and "50" give 3250.50. An empty decimal field still parses, because "3250." is a
            // valid double. Two empty fields give "." and a NumberFormatException, which is caught
            // at the end.
            double totalAmount=Double.parseDouble(amountInput.getText().toString().replace(".","")+"."+amountDecimalInput.getText().toString());

            //Gerekli alanların doluluğu kontrol ediliyor
            if (cardNumberInput.getText().length()==19 && expireInput.getText().length()==5 && cvvInput.getText().length()==3 && nameText.getText().length()>=6 && nameInput.getText().length()>=6 && totalAmount>0){
                // This runs only after the length test, so the text has the month, a slash at
                // index 2 and the year. Months above 12 or below 1 are rejected. A month that is
                // not a number throws NumberFormatException, which the catch at the end of this
                // method handles.
                if (Integer.parseInt(expireInput.getText().toString().split("/")[0])>12||Integer.parseInt(expireInput.getText().toString().split("/")[0])<1){
                    expireInput.setError("Geçerlilik tarihini kontrol ediniz.");
                    return;
                }
                // The description needs at least four characters. After that a customer must be
                // chosen and cardInfo must be set by a successful lookup before the confirmation
                // dialog appears.
                if (descInput.getText().length()<4){
                    descInput.setError(getString(R.string.notDescAlert));
                    return;
                }
                if (customerCode==null||customerName==null){
                    AppUtils.showInfoSnackbar(getActivity(),"Lütfen müşteri seçiniz.");
                    return;
                }
                if (cardInfo==null){
                    cardNumberInput.setError("Lütfen kart numarasını kontrol ediniz!");
                    return;
                }


            }else {
                // Reached when the length test fails. A card number of 19 is sixteen digits with
                // three spaces, 5 is MM/YY, the CVV needs exactly 3 digits and the name at least 6
                // characters. Only the first failing field gets an inline error, while the
                // snackbar below follows every failed length test.
                if (cardNumberInput.getText().length()!=19){
                    cardNumberInput.setError("Lütfen kart numarasını kontrol ediniz!");
                }else if (expireInput.getText().length()!=5){
                    expireInput.setError("Lütfen tarihi kontrol ediniz!");
                }else if (cvvInput.getText().length()!=3){
                    cvvInput.setError("Lütfen CVV kodunu kontrol ediniz!");
                }else if (nameInput.getText().equals("")||nameInput.getText().length()<6){
                    nameInput.setError("Lütfen Ad Soyad bilgisini kontrol ediniz!");
                }else if (totalAmount<=0){
                    amountInput.setError("Lütfen tutar bilgisini kontrol ediniz!");
                }
                AppUtils.showInfoSnackbar(getActivity(),"Girilen değerleri kontrol ediniz.");
                return;
            }

            //Ödeme onayı için bir dialog gösteriliyor
            final Dialog dialog = new Dialog(getActivity());
            // The confirmation dialog can be cancelled with Back. Only the approval button goes on
            // to processPayment.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_payment_approvel);
            dialog.setCancelable(true);

            final Button cancel_button = dialog.findViewById(R.id.cancel_button);
            final Button approval_button= dialog.findViewById(R.id.approval_button);
            final TextView amountTextview= dialog.findViewById(R.id.amountTextview);
            final TextView companyName= dialog.findViewById(R.id.companyName);



            // The amount is shown as the double's default text with the dot replaced by a comma,
            // so 3250.5 appears as "3250,5" and 3250.0 as "3250,0", without group dots.
            amountTextview.setText(String.valueOf(totalAmount).replace(".",",")+"\u20BA");
            companyName.setText(customerName+"\nmüşterisi adına "+String.valueOf(totalAmount).replace(".",",")+"\u20BA tutarı tahsilat olarak alınacaktır.");

            cancel_button.setOnClickListener(cancelButtonView -> {dismissDialog2(dialog, cancelButtonView);});

            // The amount charged is the one parsed before the dialog opened. It is not read from
            // the fields again.
            approval_button.setOnClickListener(approvalButtonView -> {confirmPayment(totalAmount,dialog,approvalButtonView );});

            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

        }catch (NumberFormatException ex){
            // Only NumberFormatException is caught, and its text is appended to the field error. A
            // non-numeric month also ends up here, so its error appears on the amount field.
            amountInput.setError("Lütfen tutar bilgisini kontrol ediniz!"+ex);

        }


    }

}
