/*
 * Shows the details of one order. It fetches the order from a web service with Volley, parses the
 * reply with Gson, and fills header text views, three lists and a price summary card for the
 * order's currency. onCreate reads the user, order and customer identifiers from the arguments and
 * builds adapters over lists that the fragment keeps for its whole life and changes in place.
 * onCreateView binds every view and then calls loadOrder; it must call loadOrder last because the
 * response callback writes into those views. Tapping a product fills and shows a dialog built once
 * in onCreate, and tapping the header card replaces this screen with a customer detail fragment on
 * the back stack.
 */
package app.crm;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import adapter.ItemClickListener;

import app.adapters.ProductAdapter;
import app.adapters.ProjGainAdapter;

import app.util2.AppUtils;
import app.util2.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.Product;
import valvotec.model.ProjGain;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class OrderDetailFragment extends Fragment {

    /**
     * The adapter is built over this same list instance, so the code clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<Product> products;
    private ProductAdapter productAdapter;
    private RecyclerView productsRecycler, advanceRecycler, projectCenterRecycler;
    /**
     * One summary card per supported currency code; showPrices makes at most one of them visible.
     */
    private CardView cardTry, cardUsd, cardEur, cardJpy, cardGbp;
    private TextView tryDiscPrice, usdNotDiscPrice, usdDiscPrice, eurDiscPrice, jpyNotDiscPrice, jpyDiscPrice;
    private TextView tryTotalPrice, tryNotKdvPrice, tryNotDiscPrice, tryCurrencyName;
    private TextView eurTotalPrice, eurKdvPrice, eurNotKdvPrice, eurNotDiscPrice, eurCurrencyName;
    private TextView jpyTotalPrice, jpyKdvPrice, jpyNotKdvPrice, jpyCurrencyName;
    private TextView gbpTotalPrice, gbpKdvPrice, gbpNotKdvPrice, gbpNotDiscPrice, gbpDiscPrice, gbpCurrencyName;
    private TextView tryKdvPrice, usdTotalPrice, usdKdvPrice, usdNotKdvPrice, usdCurrencyName;
    private RelativeLayout progressLayout, detailLayout;
    private TextView customerNameView, docNumberView, docTypeView, statusView, dateView, currencyView;
    private TextView descView, customerDescView, generalDescView, paymentTypeView, salesmanView, vadeDateView;
    private TextView dayCountView, contractView, sevkPlaceView, adressView, customerCodeView;
    private TextView sevkiyatDepo, depoLocation, sevkiyatType, teslimType, teslimDate;
    private LinearLayout emptyProductsBox, emptyAdvanceBox, emptyProjectBox;
    private User user;
    /**
     * Sent as orderId in the request body built by getBody.
     */
    private String orderId;
    private Gson gson;
    /**
     * Display format for order, expiry and delivery dates: two-digit day and month, then a
     * four-digit year, separated by hyphens.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created once in onCreate and reused for every product tap; showProductDetail only refills
     * its views and shows it.
     */
    private Dialog detailDialog;
    private ProjGainAdapter advanceAdapter, projectCenterAdapter;
    /**
     * Lists backing the two ProjGain adapters; like products, they are mutated in place and never
     * reassigned.
     */
    private List<ProjGain> advanceList, projectCenterList;
    /**
     * The empty-string defaults only hold when the fragment has no arguments; when arguments exist
     * but lack a key, Bundle.getString returns null and replaces them.
     */
    private String customerCode = "", customerId = "";
    private CardView headerCard;

    /**
     * Adds each product's discount amount as delivered by the model; it does not compute a
     * discount from the rates.
     */
    private double sumDiscount(List<Product> products){
        double total = 0;
        for (Product p : products) {
            total += p.getDiscount();
        }
        return  total;
    }

    private double sumKdv(List<Product> products){
        double total = 0;
        for (Product p : products) {
            total += p.getKdv();
        }
        return  total;
    }

    /**
     * Gross value before discount: list price times quantity, with the quantity held as a string
     * and parsed here. For example, list price 10 and amount "3" add 30. A non-numeric amount
     * throws NumberFormatException.
     */
    private double sumNotDiscPrice(List<Product> products){
        double total = 0;
        for (Product p : products) {
            total += p.getListPrice() * Double.parseDouble(p.getAmount());
        }
        return  total;
    }

    /**
     * Hides all five cards first so a card left over from an earlier load never stays visible. A
     * card is shown only when the computed total is non-zero and the currency code is one of the
     * five cases; any other code leaves every card hidden.
     */
    private void showPrices(List<Product> products,String currency){
        cardEur.setVisibility(View.GONE);
        cardUsd.setVisibility(View.GONE);
        cardJpy.setVisibility(View.GONE);
        cardGbp.setVisibility(View.GONE);
        cardTry.setVisibility(View.GONE);
        // Every figure on the card comes from the same list. The net figure is this total minus
        // the summed kdv, so with a total of 23.78 and kdv 3.78 it shows 20.00.
        double amount = sumTotalPrice(products);
        if(amount != 0){
            switch (currency){
            case "TRY":

                cardTry.setVisibility(View.VISIBLE);

                // The pattern groups digits by three and always prints two decimals, using the
                // default locale's separators. For example, 1234567.891 prints as 1,234,567.89 in
                // an English locale, and DecimalFormat's default half-even rounding applies.
                tryNotDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumNotDiscPrice(products))));
                tryDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumDiscount(products))));
                tryNotKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount - sumKdv(products))));
                tryKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumKdv(products))));
                tryTotalPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount)));
                tryCurrencyName.setText(currency);

                break;

            case "USD":

                cardUsd.setVisibility(View.VISIBLE);

                usdNotDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumNotDiscPrice(products))));
                usdDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumDiscount(products))));
                usdNotKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount - sumKdv(products))));
                usdKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumKdv(products))));
                usdTotalPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount)));
                usdCurrencyName.setText(currency);

                break;

            case "EUR":

                cardEur.setVisibility(View.VISIBLE);

                eurNotDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumNotDiscPrice(products))));
                eurDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumDiscount(products))));
                eurNotKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount - sumKdv(products))));
                eurKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumKdv(products))));
                eurTotalPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount)));
                eurCurrencyName.setText(currency);

                break;

            case "JPY":


                cardJpy.setVisibility(View.VISIBLE);

                jpyNotDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumNotDiscPrice(products))));
                jpyDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumDiscount(products))));
                jpyNotKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount - sumKdv(products))));
                jpyKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumKdv(products))));
                jpyTotalPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount)));
                jpyCurrencyName.setText(currency);

                break;

            case "GBP":

                cardGbp.setVisibility(View.VISIBLE);

                gbpNotDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumNotDiscPrice(products))));
                gbpDiscPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumDiscount(products))));
                gbpNotKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount - sumKdv(products))));
                gbpKdvPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(sumKdv(products))));
                gbpTotalPrice.setText(String.valueOf(new DecimalFormat("#,###,###,###,##0.00").format(amount)));
                gbpCurrencyName.setText(currency);

                break;
        }

    }

    }


    /**
     * Order total as the sum over products of price times amount plus kdv minus discount. Price
     * and amount are strings parsed here. For example, price "10.5", amount "2", kdv 3.78 and
     * discount 1 give 21 + 3.78 − 1 = 23.78. A null or non-numeric string throws.
     */
    private double sumTotalPrice(List<Product> Products){

        double total = 0;

        for (Product p : Products) {

            total += (Double.parseDouble(p.getPrice()) * Double.parseDouble(p.getAmount())) + p.getKdv() - p.getDiscount();

        }

        return total;

    }

    /**
     * Must run before any product can be tapped, because showProductDetail uses detailDialog
     * without a null check. It runs in onCreate, where the host activity is already available for
     * the Dialog constructor.
     */
    private void createDetailDialog(){
        detailDialog = new Dialog(getActivity());

        // The title feature has to be removed before setContentView, because window features
        // cannot be requested once content is set.
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_order_product_detail);
        detailDialog.setCancelable(true);

        Button closeAction = detailDialog.findViewById(R.id.closeDetail);

        closeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
            }
        });

        // The dialog sizes itself to its content and sits centred. The soft input flags keep the
        // keyboard hidden when the dialog opens and resize the window if it later appears.
        Window window = detailDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Clears all three lists first. The view is recreated when the user returns from the customer
     * detail screen, and this method then runs again; without the clear, each return would append
     * the same rows a second time.
     */
    private void loadOrder() {

        products.clear();
        advanceList.clear();
        projectCenterList.clear();

        StringRequest savRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/order", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The envelope is parsed first. Only when it reports no error is its data payload
                // parsed a second time into an Order, using the date pattern set in onCreate.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Order o = gson.fromJson(generalResponse.getData(), Order.class);

                    customerNameView.setText(o.getCustomer().getName());
                    // Shows the document serial and number joined by a hyphen, for example serial
                    // "A" and number 42 give "A-42".
                    docNumberView.setText(o.getDocumentSerial().concat("-" + o.getDocumentNumber()));
                    docTypeView.setText(o.getDocumentType());
                    statusView.setText(o.getStatus());
                    dateView.setText(dateFormat.format(o.getDate()));
                    currencyView.setText(o.getCurrency().getCode());
                    descView.setText(DeviceUtils.orUndefined(o.getDescription()));
                    customerDescView.setText(DeviceUtils.orUndefined(o.getDescus()));
                    generalDescView.setText(DeviceUtils.orUndefined(o.getDesc()));
                    paymentTypeView.setText(DeviceUtils.orUndefined(o.getPayType()));
                    salesmanView.setText(DeviceUtils.orUndefined(o.getSaleRepresantive().getName()));
                    // Formatting needs a non-null date, so a missing expiry date gets the fixed
                    // placeholder text instead.
                    if (o.getExpiryDate() != null)
                        vadeDateView.setText(dateFormat.format(o.getExpiryDate()));
                    else
                        vadeDateView.setText("Tanımlı Değil");

                    dayCountView.setText(DeviceUtils.orUndefined(String.valueOf(o.getExpiryDayCount())));
                    // String.valueOf turns a null contract into the text "null", so the check
                    // below then overwrites it with the placeholder.
                    contractView.setText(DeviceUtils.orUndefined(String.valueOf(o.getContract())));

                    if (o.getContract() == null)
                        contractView.setText("Tanımlı Değil");
                    sevkPlaceView.setText(DeviceUtils.orUndefined(o.getShipment().getPlace().getName()));
                    adressView.setText(DeviceUtils.orUndefined(o.getShipment().getPlace().getAddress()));

                    sevkiyatDepo.setText(DeviceUtils.orUndefined(o.getShipment().getWarehouse()));
                    depoLocation.setText(DeviceUtils.orUndefined(o.getShipment().getWarehouseLocation()));
                    sevkiyatType.setText(DeviceUtils.orUndefined(o.getShipment().getType()));
                    teslimType.setText(DeviceUtils.orUndefined(o.getShipment().getDeliveryType()));

                    if (o.getShipment().getDeliveryDate() != null)
                        teslimDate.setText(dateFormat.format(o.getShipment().getDeliveryDate()));
                    else
                        teslimDate.setText("Tanımlı Değil");

                    // With products, the rows and the price card are filled from the same stock
                    // list. With none, the cards are hidden directly, because showPrices is never
                    // reached in that branch.
                    if (o.getStocks().size() > 0) {
                        products.addAll(o.getStocks());
                        productAdapter.notifyDataSetChanged();
                        showPrices(o.getStocks(),o.getCurrency().getCode());
                        emptyProductsBox.setVisibility(View.GONE);
                    } else {
                        cardTry.setVisibility(View.GONE);
                        cardUsd.setVisibility(View.GONE);
                        cardEur.setVisibility(View.GONE);
                        cardJpy.setVisibility(View.GONE);
                        cardGbp.setVisibility(View.GONE);
                        emptyProductsBox.setVisibility(View.VISIBLE);
                    }

                    // The advance and project lists each switch independently between their rows
                    // and an empty-state box.
                    if (o.getKarmasraf().size() == 0)
                        emptyAdvanceBox.setVisibility(View.VISIBLE);
                    else {
                        advanceList.addAll(o.getKarmasraf());
                        advanceAdapter.notifyDataSetChanged();
                        emptyAdvanceBox.setVisibility(View.GONE);
                    }

                    if (o.getProject().size() == 0)
                        emptyProjectBox.setVisibility(View.VISIBLE);
                    else {
                        projectCenterList.addAll(o.getProject());
                        projectCenterAdapter.notifyDataSetChanged();
                        emptyProjectBox.setVisibility(View.GONE);
                    }
                    // The progress layout is swapped for the detail layout only on success; when
                    // the envelope reports an error, the progress layout stays visible behind the
                    // snackbar.
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                } else
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString and the snackbar both need an attached activity, so a reply that
                // arrives after the fragment has left its activity is dropped; getString would
                // otherwise throw IllegalStateException.
                if (getActivity() == null) return;
                // A null networkResponse means no HTTP reply arrived, for example on a timeout or
                // no connection. Status codes other than 400 and 500 show the service error.
                if(error.networkResponse==null)
                {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                else
                switch (error.networkResponse.statusCode) {
                    // A 400 shows a fixed inline message rather than the service error string, and
                    // is also logged.
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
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
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestData = new JsonObject();
                requestData.addProperty("userId", user.getUserId());
                requestData.addProperty("companyCode", user.getCompanyCode());
                requestData.addProperty("orderId", orderId);

                String requestBody = requestData.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups this request so that a Volley queue can cancel every request with the
        // same tag at once.
        savRequest.setTag("CRM_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(savRequest);
    }

    /**
     * Looks up the dialog's views on each call and fills them from the tapped product. The
     * currency argument is the text of currencyView, which holds the order's currency code once
     * loadOrder has succeeded.
     */
    private void showProductDetail(Product product, String currency) {

        TextView code = detailDialog.findViewById(R.id.code);
        TextView name = detailDialog.findViewById(R.id.name);
        TextView desc = detailDialog.findViewById(R.id.desc);
        TextView amount = detailDialog.findViewById(R.id.amount);
        TextView price = detailDialog.findViewById(R.id.price);
        TextView disc = detailDialog.findViewById(R.id.disc);
        TextView kdv = detailDialog.findViewById(R.id.kdv);
        TextView totalPrice = detailDialog.findViewById(R.id.totalPrice);
        TextView confName = detailDialog.findViewById(R.id.confName);
        DecimalFormat df = new DecimalFormat("#,###,###,###,##0.00");
        code.setText(product.getCode());
        name.setText(product.getName());
        desc.setText(DeviceUtils.orUndefined(product.getDescription()));
        // Amount and price are already strings and are shown unformatted. The discount, kdv and
        // total figures go through the two-decimal pattern.
        amount.setText(product.getAmount().concat(" Adet"));
        price.setText(product.getPrice().concat(" ").concat(currency));
        // The rate is appended as the model returns it. For example, a discount of 12.5 at rate 10
        // in TRY shows "12.50 TRY(%10)".
        disc.setText(df.format(product.getDiscount()).concat(" ").concat(currency).concat("(%" + product.getDiscountRate() + ")"));
        kdv.setText(df.format(product.getKdv()).concat(" ").concat(currency).concat("(%" + product.getKdvRate() + ")"));
        totalPrice.setText(df.format(product.getTotalPrice()).concat(" ").concat(currency));
        confName.setText(DeviceUtils.orUndefined(product.getConfName()));

        detailDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);

        // Server dates are expected with milliseconds and a trailing Z. The Z in this pattern is
        // quoted, so it is matched as a literal character and the time is read in the device's
        // default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        if (getArguments() != null) {
            // The user object arrives as JSON text in the arguments and is parsed with a plain
            // Gson instance, not the date-configured one above.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            orderId = getArguments().getString("orderId");
            customerCode = getArguments().getString("customerCode");
            customerId = getArguments().getString("customerId");
        }

        // The lists and adapters are created here, not in onCreateView, so they survive when the
        // view is destroyed and rebuilt after back navigation.
        advanceList = new ArrayList<>();
        projectCenterList = new ArrayList<>();

        products = new ArrayList<>();
        productAdapter = new ProductAdapter(products, getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                Product p = (Product) item;
                // The currency comes from the on-screen text rather than from a stored Order,
                // because this fragment keeps no Order field.
                showProductDetail(p, currencyView.getText().toString());
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });

        advanceAdapter = new ProjGainAdapter(advanceList, null);

        projectCenterAdapter = new ProjGainAdapter(projectCenterList, null);

        // Built here so that the dialog exists before any view, and so before any product row, can
        // be tapped.
        createDetailDialog();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast below requires the host activity to be an AppCompatActivity; any other host
        // throws ClassCastException.
        View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Sipariş Detayı");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        customerCodeView = rootView.findViewById(R.id.customerCode);
        customerNameView = rootView.findViewById(R.id.customerName);
        docTypeView = rootView.findViewById(R.id.docType);
        docNumberView = rootView.findViewById(R.id.docNumber);
        statusView = rootView.findViewById(R.id.statu);
        dateView = rootView.findViewById(R.id.date);
        currencyView = rootView.findViewById(R.id.currency);
        descView = rootView.findViewById(R.id.desc);
        customerDescView = rootView.findViewById(R.id.customerDesc);
        generalDescView = rootView.findViewById(R.id.generalDesc);
        paymentTypeView = rootView.findViewById(R.id.paymentType);
        salesmanView = rootView.findViewById(R.id.salesman);
        vadeDateView = rootView.findViewById(R.id.vadeDate);
        dayCountView = rootView.findViewById(R.id.dayCount);
        contractView = rootView.findViewById(R.id.contract);
        sevkPlaceView = rootView.findViewById(R.id.sevkPlace);
        adressView = rootView.findViewById(R.id.adress);
        sevkiyatDepo = rootView.findViewById(R.id.sevkiyatDepo);
        depoLocation = rootView.findViewById(R.id.depoLocation);
        sevkiyatType = rootView.findViewById(R.id.sevkiyatType);
        teslimType = rootView.findViewById(R.id.teslimType);
        teslimDate = rootView.findViewById(R.id.teslimDate);

        // The customer code comes from the arguments, not from the server reply, so it shows
        // before loading finishes.
        customerCodeView.setText(customerCode);

        // The TRY card uses the unsuffixed view ids; each of the other four currencies has its own
        // suffixed set.
        cardTry = rootView.findViewById(R.id.priceCardViewTRY);
        tryNotDiscPrice = rootView.findViewById(R.id.notDiscPrice);
        tryDiscPrice = rootView.findViewById(R.id.discPrice);
        tryNotKdvPrice = rootView.findViewById(R.id.notKDVPrice);
        tryKdvPrice = rootView.findViewById(R.id.KDVPrice);
        tryTotalPrice = rootView.findViewById(R.id.totalPrice);
        tryCurrencyName = rootView.findViewById(R.id.currencyName);

        cardUsd = rootView.findViewById(R.id.priceCardViewDollar);
        usdNotDiscPrice = rootView.findViewById(R.id.notDiscPriceDollar);
        usdDiscPrice = rootView.findViewById(R.id.discPriceDollar);
        usdNotKdvPrice = rootView.findViewById(R.id.notKDVPriceDollar);
        usdKdvPrice = rootView.findViewById(R.id.KDVPriceDollar);
        usdTotalPrice = rootView.findViewById(R.id.totalPriceDollar);
        usdCurrencyName = rootView.findViewById(R.id.currencyNameDollar);

        cardEur = rootView.findViewById(R.id.priceCardViewEuro);
        eurNotDiscPrice = rootView.findViewById(R.id.notDiscPriceEuro);
        eurDiscPrice = rootView.findViewById(R.id.discPriceEuro);
        eurNotKdvPrice = rootView.findViewById(R.id.notKDVPriceEuro);
        eurKdvPrice = rootView.findViewById(R.id.KDVPriceEuro);
        eurTotalPrice = rootView.findViewById(R.id.totalPriceEuro);
        eurCurrencyName = rootView.findViewById(R.id.currencyNameEuro);

        cardJpy = rootView.findViewById(R.id.priceCardViewJpy);
        jpyNotDiscPrice = rootView.findViewById(R.id.notDiscPriceJpy);
        jpyDiscPrice = rootView.findViewById(R.id.discPriceJpy);
        jpyNotKdvPrice = rootView.findViewById(R.id.notKDVPriceJpy);
        jpyKdvPrice = rootView.findViewById(R.id.KDVPriceJpy);
        jpyTotalPrice = rootView.findViewById(R.id.totalPriceJpy);
        jpyCurrencyName = rootView.findViewById(R.id.currencyNameJpy);

        cardGbp = rootView.findViewById(R.id.priceCardViewGbp);
        gbpNotDiscPrice = rootView.findViewById(R.id.notDiscPriceGbp);
        gbpDiscPrice = rootView.findViewById(R.id.discPriceGbp);
        gbpNotKdvPrice = rootView.findViewById(R.id.notKDVPriceGbp);
        gbpKdvPrice = rootView.findViewById(R.id.KDVPriceGbp);
        gbpTotalPrice = rootView.findViewById(R.id.totalPriceGbp);
        gbpCurrencyName = rootView.findViewById(R.id.currencyNameGbp);


        progressLayout = rootView.findViewById(R.id.progress);
        detailLayout = rootView.findViewById(R.id.detail);


        emptyProductsBox = rootView.findViewById(R.id.llEmptyBox);
        emptyAdvanceBox = rootView.findViewById(R.id.llEmptyBoxAdvance);
        emptyProjectBox = rootView.findViewById(R.id.llEmptyBoxProject);


        productsRecycler = rootView.findViewById(R.id.recyclerProducts);
        productsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size tells the RecyclerView that changes to its contents do not change its own
        // size, so it skips a relayout when the adapter reports changes.
        productsRecycler.setHasFixedSize(true);
        productsRecycler.setAdapter(productAdapter);


        advanceRecycler = rootView.findViewById(R.id.recyclerAdvance);
        advanceRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        advanceRecycler.setHasFixedSize(true);
        advanceRecycler.setAdapter(advanceAdapter);

        projectCenterRecycler = rootView.findViewById(R.id.recyclerProjectCenter);
        projectCenterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        projectCenterRecycler.setHasFixedSize(true);
        projectCenterRecycler.setAdapter(projectCenterAdapter);

        headerCard = rootView.findViewById(R.id.header);

        // Opens the customer detail screen with the same user, the customer name taken from the
        // header text, and the stored code and id. The screen is opened read-only, in list mode
        // and not as a potential customer. The isStation flag is copied from this fragment's own
        // arguments, defaulting to false.
        headerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                CustomerDetailFragment detailFragment = new CustomerDetailFragment();
                // The user is serialized with the date-configured Gson instance, which differs
                // from the plain instance used to parse it in onCreate.
                args.putString("user", gson.toJson(user));
                args.putString("customerName", customerNameView.getText().toString());
                args.putString("customerCode", customerCode);
                args.putString("customerId", customerId);
                args.putBoolean("isStation", getArguments().getBoolean("isStation", false));
                args.putBoolean("isPotential", false);
                args.putBoolean("isEditMode", false);
                args.putBoolean("isList", true);
                detailFragment.setArguments(args);
                // replace with addToBackStack keeps this fragment instance alive, so the back
                // button returns here; onCreateView then runs again and reloads the order.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, detailFragment, "customerdetail")
                        .addToBackStack(null)
                        .commit();
            }
        });


        // Called last because the response callback writes into the views bound above; calling it
        // earlier could reach unbound fields if a reply arrived first.
        loadOrder();


        return rootView;
    }

}
