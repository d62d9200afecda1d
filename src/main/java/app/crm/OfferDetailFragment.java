/*
 * Shows one sales offer loaded from the server and switches between a read-only layout and an edit
 * layout. It sends header changes, and product lines that are added, edited or deleted, back to
 * the service. onCreate reads the user, the offer id and the edit flag from the arguments and
 * requests the product catalog. onCreateView binds the views and calls loadOffer, which fills both
 * layouts, the product list and the per-currency total cards. Product lines use one reused dialog
 * whose listeners write productCode, currency, configId and gunConfig into fields that the price
 * and save requests read when their bodies are built.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import base.BaseActivity;

import adapter.SwipeActionListener;

import app.ui.SwipeActionCallback;

import app.util2.AppUtils;
import app.util2.StringUtil;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.OfferProductAdapter;
import app.adapters.ProductAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOppProductHolder;
import valvotec.model.Currency;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Offer;
import valvotec.model.OfferDetailHolder;
import valvotec.model.OfferProductPrice;
import valvotec.model.Product;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Bu sınıf,Teklif Detay Sayfasını oluşturur
 *
 */
public class OfferDetailFragment extends Fragment {

    /**
     * Read from the "user" argument in onCreate. Its ids go into every request body, and its
     * hasAuth codes decide which menu actions are wired and which swipe directions are allowed, so
     * the fragment needs that argument before the menu or any request runs.
     */
    private User user;
    /**
     * Backing list shared with productAdapter. loadOffer clears and refills it, and a confirmed
     * delete removes one entry by position, so indexes here must match the rows shown in
     * productRecycler.
     */
    private List<Product> products;
    /**
     * Row adapter for productRecycler. It is made once in onCreate over the products list and is
     * notified after each change to that list.
     */
    private OfferProductAdapter productAdapter;
    /**
     * Results of the last customer search. loadCustomers clears it as soon as a search starts and
     * adds the returned profiles when the reply succeeds.
     */
    private List<Profile> customers;
    /**
     * Parses every service reply and serialises the offer and the product for updateOffer and
     * saveProduct, using the date pattern set in onCreate.
     */
    private Gson gson;
    /**
     * Day-month-year format used both to show dates and to parse them back from the date views, so
     * any text it writes must stay readable by it.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Two-decimal format with grouping. Amounts are shown with it and read back with it, so the
     * separators come from the device locale on both sides.
     */
    private NumberFormat numberFormat;
    /**
     * Last successful reply of loadOffer: the offer plus the lists (currencies, KDV rates,
     * statuses, doc types and more) that fill the spinners. Most handlers read it, so they need it
     * loaded.
     */
    private OfferDetailHolder offerDetail;
    private RecyclerView productRecycler;
    private LinearLayout emptyBox;
    /**
     * The three menu item fields are set in onCreateOptionsMenu only when the first auth check
     * passes. Otherwise they stay null, which showDetailMode and showEditMode check for.
     */
    private MenuItem editMenuItem;
    private MenuItem saveMenuItem;
    private MenuItem opportunityMenuItem;
    /**
     * Action view of the edit item; its click toggles between the detail layout and the edit
     * layout.
     */
    private ImageButton editButton;
    private NestedScrollView contentScrollView;


    private AutoCompleteTextView customerNameInput;
    private TextView dateInput;
    private TextView validityDateInput;
    private AppCompatEditText vadeDayInput;
    private AppCompatEditText subjectInput;
    private AppCompatEditText descInput;
    private AppCompatSpinner currencySpinner;
    private AppCompatSpinner docTypeSpinner;
    private AppCompatSpinner statusSpinner;
    private AppCompatSpinner paymentTypeSpinner;
    private AppCompatSpinner priceListSpinner;
    private AppCompatSpinner priceColumnSpinner;
    private AppCompatSpinner shipmentTypeSpinner;
    private TextView customerNameView;
    private TextView customerCodeView;
    private TextView docTypeView;
    private TextView statusView;
    private TextView paymentTypeView;
    private TextView vadeDayView;
    private TextView dateView;
    private TextView validityDateView;
    private TextView currencyView;
    private TextView descView;
    private TextView priceListView;
    private TextView priceColumnView;
    private TextView subjectView;
    private TextView shipmentTypeView;
    private TextView currencyLabel;

    private ImageButton addProductButton;

    /**
     * The single product dialog. showProductDialog rebuilds it, and showProductForm reuses it for
     * new and edited lines; the price and save requests read views from it and dismiss it.
     */
    private Dialog productDialog;

    /**
     * Rows of the TRY summary card. Each currency card has the same six kinds of view, and
     * showPriceSummary fills them.
     */
    private TextView notDiscPriceTryTextView, discPriceTryTextView, notKdvPriceTryTextView, kdvPriceTryTextView, totalPriceTryTextView, currencyNameTryTextView;
    /**
     * In this USD row, notDiscPriceUsdTextView is bound to the card's not-KDV view, and
     * showPriceSummary writes net minus KDV into it.
     */
    private TextView notDiscPriceUsdView, discPriceUsdTextView, notDiscPriceUsdTextView, kdvPriceUsdTextView, totalPriceUsdTextView, currencyNameUsdTextView;
    private TextView notDiscPriceEurTextView, discPriceEurTextView, notKdvPriceEurTextView, kdvPriceEurTextView, totalPriceEurTextView, currencyNameEurTextView;
    private TextView notDiscPriceJpyTextView, discPriceJpyTextView, notKdvPriceJpyTextView, kdvPriceJpyTextView, totalPriceJpyTextView, currencyNameJpyTextView;
    private TextView notDiscPriceGbpTextView, discPriceGbpTextView, notKdvPriceGbpTextView, kdvPriceGbpTextView, totalPriceGbpTextView, currencyNameGbpTextView;


    /**
     * One summary card per currency. showPriceSummary hides all of them, then shows a card only
     * when that currency's net total is non-zero.
     */
    private CardView tryPriceCard;
    private CardView usdPriceCard;
    private CardView jpyPriceCard;
    private CardView eurPriceCard;
    private CardView gbpPriceCard;

    /**
     * Id of the shown offer, taken from the arguments. It is sent by loadOffer, deleteProduct and
     * saveProduct, passed to the mail dialog, and set on the offer in the save handler.
     */
    private String offerId;
    /**
     * Code of the product chosen in the dialog. Empty means no product is chosen: the accept
     * button then refuses to save, and the currency spinner does not refetch a price.
     */
    private String productCode = "";
    /**
     * Id sent as the offer's customer. It is set from the loaded offer and replaced by the picked
     * profile's title when a search result is chosen.
     */
    private String customerId = "";
    /**
     * Currency code sent with the price request. It is set from the edited product, the picked
     * product or the currency spinner, and falls back to the offer's currency when it is empty.
     */
    private String currency = "";
    /**
     * configId and gunConfig hold what the configuration dialog returns; both empty blocks the
     * accept button for a product marked configurable. productName is passed to that dialog.
     */
    private String configId = "", gunConfig = "", productName = "";
    /**
     * editMode comes from the arguments or is set after a product save; it makes the next
     * loadOffer open the edit layout and is then cleared. hasConfigurable is set only when a
     * product is picked from the list.
     */
    private boolean editMode = false, hasConfigurable = false;


    /**
     * The detail and edit layouts are shown one at a time by showDetailMode and showEditMode;
     * configLayout holds the saved configuration inside the dialog.
     */
    private LinearLayout generalDetailLayout, generalEditLayout, configLayout;
    /**
     * progressLayout is shown until the first offer reply succeeds, and then it is swapped for
     * detailLayout.
     */
    private RelativeLayout progressLayout, detailLayout;
    private TextView savedConfigInfoView; // Kaydedilmiş Konfügrasyon Bilgisi Gösterme
    /**
     * Uptime in milliseconds of the last accepted tap on the configure button, used for a
     * one-second debounce.
     */
    private long lastClickTime = 0;


    private SwipeActionCallback swipeCallback; // Kaydırma işlemlerini (sola ya da sağa doğru) içeren callback
    /**
     * Attached to productRecycler in edit mode. To stop swipes it is attached to a new, unattached
     * RecyclerView, which takes it off the product list.
     */
    private ItemTouchHelper itemTouchHelper;

    // Ürün kaydırma listener'i
    private SwipeActionListener productItemListener = new SwipeActionListener() {
        // The product is looked up by the holder's current adapter position. The position argument
        // is kept for the row redraw and for the delete request.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
            final Product product = products.get(viewHolder.getAdapterPosition());

            if (direction != ItemTouchHelper.LEFT) { // Sağa kaydırma -> Düzenle

                showProductForm(product);
                // Redrawing the row moves it back from its swiped state while the edit form is
                // open.
                productAdapter.notifyItemChanged(position);

            } else { // Sola Kaydırma -> Sil
                // Deleting asks first. The dialog can't be dismissed except through its buttons,
                // so one of the two handlers runs and either deletes the line or restores the row.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Ürün Silme Onayı");
                builder.setMessage(product.getName() + " adlı ürünü silmek istediğinize emin misiniz?");

                builder.setCancelable(false);
                builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The product id is sent as text. The row is taken out of the list only
                        // after the server confirms the delete.
                        deleteProduct(String.valueOf(product.getId()), position);
                    }

                });

                builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Without this redraw the refused row would stay swiped off to the side.
                        productAdapter.notifyItemChanged(position);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    };

    /**
     * Runs before the view exists. It reads the arguments, builds the product list and its
     * adapter, and starts the catalog request, whose reply later builds the product dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the offer actions to the toolbar.
        setHasOptionsMenu(true);
        // Z is a literal character in this pattern, so no zone offset is read or written. Service
        // dates are parsed and written in the device's default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // Without arguments, user stays null and both the menu code and every request body would
        // fail, so callers must pass these values.
        if (getArguments() != null) { // Bir argüman gelmişse
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            offerId = getArguments().getString("offerId");
            editMode = getArguments().getBoolean("editMode");
        }


        products = new ArrayList<>();
        customers = new ArrayList<>();
        // The adapter keeps the same list object, so later clears and adds on products show up
        // after a notify call.
        productAdapter = new OfferProductAdapter(products, getActivity(), null);
        // The catalog reply may arrive before or after the offer reply from onCreateView.
        // showProductDialog and loadOffer together leave the dialog with KDV rates in either
        // order.
        loadProductAttributes();
        // For example, 1234.5 is shown as 1,234.50 with English separators, and 0 as 0.00.
        numberFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    /**
     * Inflates the offer menu. Edit, save, opportunity and mail are wired only when the user holds
     * the first auth code; without it the items stay unwired and their fields stay null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the offer menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_offer, menu);

        // All the wiring below depends on this auth code.
        if (user.hasAuth("MWPL-B104020")) {
            opportunityMenuItem = menu.findItem(R.id.action_opportunity);
            // The offer may not be loaded yet. In that case loadOffer's reply sets the opportunity
            // item's visibility, so either order ends in the same state.
            if (offerDetail != null) { // Teklif detay güncellenmişse
                if (offerDetail.getOffer() != null) { // Detayda teklif bilgisi varsa

                    if (offerDetail.getOffer().getOpportunityId() != null) {
                        if (opportunityMenuItem != null) {
                            // The opportunity item needs a second auth code as well as a linked
                            // opportunity id.
                            if (user.hasAuth("MWPL-B103010")) {
                                opportunityMenuItem.setVisible(true);
                            } else {
                                opportunityMenuItem.setVisible(false);
                            }
                        }
                    } else {
                        if (opportunityMenuItem != null) {
                            opportunityMenuItem.setVisible(false);
                        }
                    }

                }
            }

            // The edit item uses an ImageButton as its action view, so taps reach the button's own
            // click listener rather than a menu item callback.
            editMenuItem = menu.findItem(R.id.action_edit);
            editButton = (ImageButton) editMenuItem.getActionView();
            editButton.setImageResource(R.drawable.ic_edit);

            if (getActivity() != null) {
                editButton.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            }

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A hidden detail layout means edit mode is on, so this tap leaves edit mode.
                    // The swipe helper is taken off the list so rows can't be swiped in the detail
                    // layout.
                    if (!(generalDetailLayout.getVisibility() == View.VISIBLE) || getActivity() == null) { // Detay gösterilmiyorsa
                        showDetailMode();
                        if (itemTouchHelper != null && getActivity() != null) {
                            itemTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
                        }
                    } else {
                        showEditMode();
                        // Without this auth code only right swipes are enabled. onSwiped sends
                        // every swipe that isn't left to the edit form, so such users can edit
                        // lines but not delete them.
                        if (user.hasAuth("MWPL-B104030")) {
                            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, productItemListener);
                        } else {
                            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.RIGHT, productItemListener);
                        }


                        // Labels, icons and colours for both sides of a swiped row; the callback
                        // draws them while a row moves.
                        swipeCallback.setRightText("Sil");
                        swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                        swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                        swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_400));
                        swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
                        swipeCallback.setLeftText("Düzenle");
                        swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                        // Converts 18 sp to pixels; at a scaled density of 2.0 this gives 36.
                        swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);

                        // A new helper is made each time edit mode opens and is attached to the
                        // product list so rows can be swiped.
                        itemTouchHelper = new ItemTouchHelper(swipeCallback);
                        itemTouchHelper.attachToRecyclerView(productRecycler);
                    }
                }
            });

            saveMenuItem = menu.findItem(R.id.action_save);
            final MenuItem mailMenuItem = menu.findItem(R.id.action_mail);
            saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Saves only when both dates, the description, the subject and vadeDay are
                    // filled. The status, doc type, payment type and shipment type spinners must
                    // also be off position 0, which the code treats as no choice.
                    if (!TextUtils.isEmpty(dateInput.getText().toString()) && !TextUtils.isEmpty(validityDateInput.getText().toString()) && descInput.getText() != null && !TextUtils.isEmpty(descInput.getText().toString().trim()) && subjectInput.getText() != null && !TextUtils.isEmpty(subjectInput.getText().toString().trim()) && statusSpinner.getSelectedItemPosition() != 0 && docTypeSpinner.getSelectedItemPosition() != 0 && paymentTypeSpinner.getSelectedItemPosition() != 0 && shipmentTypeSpinner.getSelectedItemPosition() != 0 && vadeDayInput.getText() != null && !TextUtils.isEmpty(vadeDayInput.getText().toString().trim())) {
                        // The loaded offer is changed in place and then sent, so fields not
                        // touched here, such as its products and opportunity id, go out as they
                        // were loaded.
                        Offer offer = offerDetail.getOffer();
                        offer.setId(offerId);
                        // A date text that doesn't parse is ignored, and the offer keeps the date
                        // it was loaded with.
                        try {
                            offer.setDate(dateFormat.parse(dateInput.getText().toString()));
                            offer.setValidityDate(dateFormat.parse(validityDateInput.getText().toString()));

                        } catch (ParseException e) {
                        }


                        // The General is built from name, id and code, as the product currency
                        // copy in the accept handler shows; customerId fills both id and code.
                        offer.setCustomer(new General(customerNameInput.getText().toString(), customerId, customerId));
                        Currency currency = new Currency();
                        currency.setCode(((General) currencySpinner.getSelectedItem()).getCode());
                        // A currency item's id holds its rate as text, so it is parsed as a number
                        // here. The product dialog shows the same id as the rate label.
                        currency.setRate(Double.parseDouble(((General) currencySpinner.getSelectedItem()).getId()));
                        offer.setCurrency(currency);

                        offer.setDescription(descInput.getText().toString());
                        offer.setSubject(subjectInput.getText().toString());
                        offer.setStatus(((General) statusSpinner.getSelectedItem()).getCode());
                        offer.setDocType(((General) docTypeSpinner.getSelectedItem()).getCode());
                        offer.setVadeDay(vadeDayInput.getText().toString());

                        offer.setPaymentType((General) paymentTypeSpinner.getSelectedItem());
                        offer.setShipmentType(((General) shipmentTypeSpinner.getSelectedItem()).getCode());

                        // Position 0 means no price list, and then both list and column are sent
                        // as null. Otherwise the column is the position plus one, because the
                        // column spinner lists 1 to 8 from position 0; position 2 sends "3".
                        if (priceListSpinner.getSelectedItemPosition() != 0) {
                            offer.setPriceListCode(((General) priceListSpinner.getSelectedItem()).getCode());
                            offer.setPriceColumn(String.valueOf(priceColumnSpinner.getSelectedItemPosition() + 1));
                        } else {
                            offer.setPriceListCode(null);
                            offer.setPriceColumn(null);
                        }

                        // The offer is reloaded and the detail layout shown only when the reply
                        // reports no error.
                        updateOffer(offer);
                        // The mail action is shown as soon as the update is queued, before its
                        // reply arrives.
                        mailMenuItem.setVisible(true);

                    } else {
                        // Marks each empty text field with an error; gaps in the spinners or dates
                        // get only the general message below.
                        if (TextUtils.isEmpty(descInput.getText())) {
                            descInput.setError(getString(R.string.requireField));
                        }
                        if (TextUtils.isEmpty(subjectInput.getText())) {
                            subjectInput.setError(getString(R.string.requireField));
                        }
                        if (TextUtils.isEmpty(descInput.getText())) {
                            descInput.setError(getString(R.string.requireField));
                        }
                        if (TextUtils.isEmpty(vadeDayInput.getText())) {
                            vadeDayInput.setError(getString(R.string.requireField));
                        }

                        if (getActivity() != null) {
                            AppUtils.showErrorToast(getActivity(), getString(R.string.notDescAlertRefill));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.notDescAlertRefill), Toast.LENGTH_SHORT).show();
                        }


                    }
                    return true;
                }
            });


            // Opens the linked opportunity in place of this fragment, with a back stack entry. It
            // reads the loaded offer, and the item is made visible only when that offer has an
            // opportunity id.
            opportunityMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {


                    Bundle demoBundle = new Bundle();
                    demoBundle.putString("user", new Gson().toJson(user));
                    demoBundle.putString("opportunityId", offerDetail.getOffer().getOpportunityId());
                    demoBundle.putString("customerName", offerDetail.getOffer().getCustomer().getName());
                    demoBundle.putString("customerCode", offerDetail.getOffer().getCustomer().getCode());
                    demoBundle.putString("customerId", offerDetail.getOffer().getCustomer().getId());
                    // The offerId key carries the fixed text "offer" here, not this offer's id.
                    demoBundle.putString("offerId", "offer");
                    demoBundle.putBoolean("editMode", false);
                    Fragment offerFragment = new OpportunityDetailFragment();
                    offerFragment.setArguments(demoBundle);
                    // Sets this fragment as the target so the opportunity page can refer back to
                    // it.
                    offerFragment.setTargetFragment(OfferDetailFragment.this, 0);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, offerFragment, "opportunitydetail").addToBackStack("opportunitydetail").commit();


                    return true; // Olayın başka işlenmesine gerek yoksa true döner.
                }

            });

            mailMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Leaves edit mode first, then opens the mail dialog for this offer and its
                    // customer under the child fragment manager.
                    showDetailMode();

                    Bundle demoBundle = new Bundle();
                    OfferSendMailFragment mailFragment = new OfferSendMailFragment();

                    demoBundle.putString("user", new Gson().toJson(user));
                    demoBundle.putString("offerId", offerId);
                    demoBundle.putString("customerId", offerDetail.getOffer().getCustomer().getId());

                    mailFragment.setArguments(demoBundle);
                    mailFragment.show(getChildFragmentManager(), "pdfreview");
                    return true;
                }
            });

        }


    }

    /**
     * Binds every view, wires the customer search and the customer card, and then starts
     * loadOffer. The layouts stay behind the progress view until that reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Teklif Detayı");
        // The host must be a BaseActivity, because the toolbar is handed over through this cast.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }

        customerCodeView = view.findViewById(R.id.customerCode);
        customerNameView = view.findViewById(R.id.customerName);
        docTypeView = view.findViewById(R.id.docType);
        statusView = view.findViewById(R.id.statu);
        dateView = view.findViewById(R.id.date);
        validityDateView = view.findViewById(R.id.validityDate);
        currencyView = view.findViewById(R.id.currency);
        descView = view.findViewById(R.id.desc);
        paymentTypeView = view.findViewById(R.id.paymentType);
        vadeDayView = view.findViewById(R.id.vadeGun);
        priceListView = view.findViewById(R.id.priceList);
        priceColumnView = view.findViewById(R.id.priceColumn);
        subjectView = view.findViewById(R.id.subject);
        shipmentTypeView = view.findViewById(R.id.shipmentType);


        customerNameInput = view.findViewById(R.id.edtCustomerName);
        descInput = view.findViewById(R.id.edtDesc);
        currencySpinner = view.findViewById(R.id.edtCurrency);
        docTypeSpinner = view.findViewById(R.id.edtDocTypes);
        statusSpinner = view.findViewById(R.id.edtStatu);
        paymentTypeSpinner = view.findViewById(R.id.edtPaymentType);
        priceListSpinner = view.findViewById(R.id.edtPriceList);
        priceColumnSpinner = view.findViewById(R.id.edtPriceColumns);
        shipmentTypeSpinner = view.findViewById(R.id.edtShipmentType);
        dateInput = view.findViewById(R.id.edtDate);
        validityDateInput = view.findViewById(R.id.edtValidityDate);
        vadeDayInput = view.findViewById(R.id.edtVadeGun);
        subjectInput = view.findViewById(R.id.edtSubject);

        // Each currency card's views are bound here in a fixed order: gross, discounted, not-KDV,
        // KDV, total, and the currency name.
        tryPriceCard = view.findViewById(R.id.priceCardViewTRY);
        notDiscPriceTryTextView = view.findViewById(R.id.notDiscPrice);
        discPriceTryTextView = view.findViewById(R.id.discPrice);
        notKdvPriceTryTextView = view.findViewById(R.id.notKDVPrice);
        kdvPriceTryTextView = view.findViewById(R.id.KDVPrice);
        totalPriceTryTextView = view.findViewById(R.id.totalPrice);
        currencyNameTryTextView = view.findViewById(R.id.currencyName);
        currencyLabel = view.findViewById(R.id.tvCurrency);

        usdPriceCard = view.findViewById(R.id.priceCardViewDollar);
        notDiscPriceUsdView = view.findViewById(R.id.notDiscPriceDollar);
        discPriceUsdTextView = view.findViewById(R.id.discPriceDollar);
        // Despite its name, this field is bound to the USD card's not-KDV view.
        notDiscPriceUsdTextView = view.findViewById(R.id.notKDVPriceDollar);
        kdvPriceUsdTextView = view.findViewById(R.id.KDVPriceDollar);
        totalPriceUsdTextView = view.findViewById(R.id.totalPriceDollar);
        currencyNameUsdTextView = view.findViewById(R.id.currencyNameDollar);

        eurPriceCard = view.findViewById(R.id.priceCardViewEuro);
        notDiscPriceEurTextView = view.findViewById(R.id.notDiscPriceEuro);
        discPriceEurTextView = view.findViewById(R.id.discPriceEuro);
        notKdvPriceEurTextView = view.findViewById(R.id.notKDVPriceEuro);
        kdvPriceEurTextView = view.findViewById(R.id.KDVPriceEuro);
        totalPriceEurTextView = view.findViewById(R.id.totalPriceEuro);
        currencyNameEurTextView = view.findViewById(R.id.currencyNameEuro);

        jpyPriceCard = view.findViewById(R.id.priceCardViewJpy);
        notDiscPriceJpyTextView = view.findViewById(R.id.notDiscPriceJpy);
        discPriceJpyTextView = view.findViewById(R.id.discPriceJpy);
        notKdvPriceJpyTextView = view.findViewById(R.id.notKDVPriceJpy);
        kdvPriceJpyTextView = view.findViewById(R.id.KDVPriceJpy);
        totalPriceJpyTextView = view.findViewById(R.id.totalPriceJpy);
        currencyNameJpyTextView = view.findViewById(R.id.currencyNameJpy);

        gbpPriceCard = view.findViewById(R.id.priceCardViewGbp);
        notDiscPriceGbpTextView = view.findViewById(R.id.notDiscPriceGbp);
        discPriceGbpTextView = view.findViewById(R.id.discPriceGbp);
        notKdvPriceGbpTextView = view.findViewById(R.id.notKDVPriceGbp);
        kdvPriceGbpTextView = view.findViewById(R.id.KDVPriceGbp);
        totalPriceGbpTextView = view.findViewById(R.id.totalPriceGbp);
        currencyNameGbpTextView = view.findViewById(R.id.currencyNameGbp);

        contentScrollView = view.findViewById(R.id.nested_content);


        // Searches customers as the name is typed in the edit layout.
        customerNameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Empty text, or text under three characters, sends no search; "ab" does nothing
                // and "abc" searches.
                if (!s.toString().equals("")) {
                    if (s.toString().length() < 3) {
                        return;
                    }
                } else {
                    return;
                }
                // The old list is closed before the new search. loadCustomers opens the dropdown
                // again only when more than one match comes back.
                customerNameInput.dismissDropDown();
                // Upper-casing uses the device's default locale, so "abc" is sent as "ABC".
                // Setting the name from code, as loadOffer does, also runs this watcher and starts
                // a search.
                loadCustomers(s.toString().toUpperCase());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        customerNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the profiles of the last successful search, so the clicked
                // position maps to one of them.
                UnfilteredProfileAutoCompleteAdapter adapter = (UnfilteredProfileAutoCompleteAdapter) customerNameInput.getAdapter();
                Profile profile = adapter.getItem(position);
                // The profile's title becomes the customer id that the save handler sends.
                customerId = profile.getTitle();
            }
        });


        addProductButton = view.findViewById(R.id.ibAddProduct);
        generalDetailLayout = view.findViewById(R.id.generalDetailLayout);
        generalEditLayout = view.findViewById(R.id.generalEditLayout);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        emptyBox = view.findViewById(R.id.llEmptyBox);

        // The product list uses a vertical linear layout over the shared adapter.
        productRecycler = view.findViewById(R.id.recyclerProducts);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        productRecycler.setHasFixedSize(true);
        productRecycler.setAdapter(productAdapter);


        CardView customerCardView = view.findViewById(R.id.header);
        // Opens the customer's detail page for the loaded offer's customer, with a back stack
        // entry. It needs offerDetail loaded because it reads the customer from it.
        customerCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle demoBundle = new Bundle();
                Fragment demoFragment = new CustomerDetailFragment();
                demoBundle.putString("user", gson.toJson(user));
                demoBundle.putString("customerName", offerDetail.getOffer().getCustomer().getName());
                demoBundle.putString("customerCode", offerDetail.getOffer().getCustomer().getCode());
                demoBundle.putString("customerId", offerDetail.getOffer().getCustomer().getId());
                demoBundle.putBoolean("isPotential", false);
                demoBundle.putBoolean("isEditMode", false);
                demoBundle.putBoolean("isList", true);

                demoFragment.setArguments(demoBundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, demoFragment, "customerdetail").addToBackStack(null).commit();

            }
        });

        // A null product makes showProductForm open the dialog in add mode with starting values.
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductForm(null);
            }
        });

        // Loading starts only after all views are bound, because the reply writes into them.
        loadOffer();
        return view;
    }

    /**
     * Ürün silme işlemini gerçekleştiren metoddur.
     */
    private void deleteProduct(final String productId, final int position) {
        // Posts the delete for one line. On success it removes the row at the swiped position
        // locally instead of reloading the whole offer.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/offerdelproduct",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The service wraps every reply in a GeneralResponse; hasError decides
                        // between using the result and showing its message.
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {
                            if (getActivity() != null) {
                                AppUtils.showSuccessSnackbar(getActivity(), "Ürün silindi...");
                            } else {
                                Toast.makeText(getActivity(), "Ürün silindi...!", Toast.LENGTH_SHORT).show();
                            }
                            // Removes by the position captured at swipe time, so the list must not
                            // change while the confirm dialog and the request are pending.
                            products.remove(position);
                            productAdapter.notifyDataSetChanged();
                            // With rows left, the totals are recomputed; with none, all five cards
                            // are hidden and the empty box is shown.
                            if (products.size() > 0) {
                                showPriceSummary(products);
                                emptyBox.setVisibility(View.GONE);
                            } else {
                                tryPriceCard.setVisibility(View.GONE);
                                usdPriceCard.setVisibility(View.GONE);
                                eurPriceCard.setVisibility(View.GONE);
                                jpyPriceCard.setVisibility(View.GONE);
                                gbpPriceCard.setVisibility(View.GONE);
                                emptyBox.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request redraws the swiped row so it moves back into place.
                        productAdapter.notifyItemChanged(position);

                        // A missing network response means no HTTP reply came back, for example
                        // after a timeout or with no connection, and the general service message
                        // is shown.
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        // Only 400 and 500 are reported and logged; any other status returns with
                        // nothing shown.
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            // Volley calls this when it sends the request. The body is a JSON object with the
            // user, the offer and the product id, sent as UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                final JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("offerId", offerId);
                body.addProperty("productId", productId);

                final String requestBody = body.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        // Every request here shares the tag MEP_WF, so Volley can cancel them as a group through
        // the queue.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Keywords: Customer Autocomplete Text. Müşteri arama metodudur.
     */
    private void loadCustomers(final String filter) {
        // The earlier results are dropped as soon as a new search starts, before its reply
        // arrives.
        customers.clear();

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();

                            // The reply's data is read as a list of profiles.
                            List<Profile> profiles = gson.fromJson(resp.getData(), type);

                            // An empty result leaves the previous adapter and dropdown as they
                            // were.
                            if (profiles.size() > 0) {
                                customers.addAll(profiles);
                                // The adapter is built on this reply's profiles, so each
                                // successful search replaces the suggestions.
                                UnfilteredProfileAutoCompleteAdapter customerAdapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, profiles);
                                customerNameInput.setAdapter(customerAdapter);

                                // Several matches open the list and take focus; a single match
                                // keeps it closed.
                                if (profiles.size() > 1) {
                                    customerNameInput.showDropDown();
                                    customerNameInput.requestFocus();
                                } else {
                                    customerNameInput.dismissDropDown();
                                }

                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the delete request: no response, 400 or 500 show
                        // a message, and other statuses stay silent.
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Only filter narrows the search; type and fnmId are sent empty.
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                body.addProperty("type", "");
                body.addProperty("fnmId", "");
                body.addProperty("filter", filter);

                final String requestBody = body.toString();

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
     * Keywords: Discounted Amount Sum. İskontolu tutarları topalayan metoddur.
     */
    private double sumDiscountedAmount(List<Product> products, String code) {
        // Adds the discount of each line whose currency code equals code. Discounts of 20 and 5 in
        // USD with 10 in EUR give 25 for USD. Each line needs a currency with a code.
        double totalDiscountedAmount = 0;
        for (Product product : products) {
            if (product.getCurrency().getCode().equals(code)) {
                totalDiscountedAmount += product.getDiscAmount();
            }
        }
        return totalDiscountedAmount;
    }

    /**
     * Keywords: KDV Sum. KDV'leri toplayan metoddur.
     */
    private double sumTaxAmount(List<Product> products, String code) {
        // Adds the KDV amount of each line in the given currency, in the same way as the discount
        // sum.
        double totalTaxAmount = 0;
        for (Product product : products) {
            if (product.getCurrency().getCode().equals(code)) {
                totalTaxAmount += product.getKdvPrice();
            }
        }
        return totalTaxAmount;
    }

    /**
     * Keywords: Amount Sum. Tutarları toplayan metoddur.
     */
    private double sumTotalAmount(List<Product> products, String code) {
        // Gross amount before discount and KDV, per currency.
        double totalAmount = 0;
        for (Product product : products) {
            if (product.getCurrency().getCode().equals(code)) {
                // Unit price times the quantity text read as a number; 12.5 with quantity "4"
                // gives 50.
                totalAmount += product.getUnitPrice() * Double.parseDouble(product.getAmount());
            }
        }
        return totalAmount;
    }

    /**
     * Keywords: Price summary and appear cardviews. Fiyatları toplayan ve ekranda çıkartan metoddur.
     */
    private void showPriceSummary(List<Product> products) {
        // All cards are hidden first, so a currency whose lines are gone, or that nets to zero,
        // loses its card.
        tryPriceCard.setVisibility(View.GONE);
        usdPriceCard.setVisibility(View.GONE);
        eurPriceCard.setVisibility(View.GONE);
        jpyPriceCard.setVisibility(View.GONE);
        gbpPriceCard.setVisibility(View.GONE);

        // The net total decides whether the card shows. Only TRY, USD, EUR, JPY and GBP have
        // cards, so lines in any other currency don't appear in the summary.
        double totalAmountTRY = sumNetAmount(products, "TRY");
        if (totalAmountTRY != 0) {
            tryPriceCard.setVisibility(View.VISIBLE);
            // The rows are gross, discount, net without KDV, KDV, and net. Gross 200, discount 20
            // and KDV 36 give a net of 216 and 180 without KDV.
            notDiscPriceTryTextView.setText(String.valueOf(numberFormat.format(sumTotalAmount(products, "TRY"))));
            discPriceTryTextView.setText(String.valueOf(numberFormat.format(sumDiscountedAmount(products, "TRY"))));
            notKdvPriceTryTextView.setText(String.valueOf(numberFormat.format(totalAmountTRY - sumTaxAmount(products, "TRY"))));
            kdvPriceTryTextView.setText(String.valueOf(numberFormat.format(sumTaxAmount(products, "TRY"))));
            totalPriceTryTextView.setText(String.valueOf(numberFormat.format(totalAmountTRY)));
            currencyNameTryTextView.setText("TRY");
        }

        // The same five rows for USD.
        double totalAmountUSD = sumNetAmount(products, "USD");
        if (totalAmountUSD != 0) {
            usdPriceCard.setVisibility(View.VISIBLE);
            notDiscPriceUsdView.setText(String.valueOf(numberFormat.format(sumTotalAmount(products, "USD"))));
            discPriceUsdTextView.setText(String.valueOf(numberFormat.format(sumDiscountedAmount(products, "USD"))));
            notDiscPriceUsdTextView.setText(String.valueOf(numberFormat.format(totalAmountUSD - sumTaxAmount(products, "USD"))));
            kdvPriceUsdTextView.setText(String.valueOf(numberFormat.format(sumTaxAmount(products, "USD"))));
            totalPriceUsdTextView.setText(String.valueOf(numberFormat.format(totalAmountUSD)));
            currencyNameUsdTextView.setText("USD");

        }
        // The same five rows for EUR.
        double totalAmountEUR = sumNetAmount(products, "EUR");
        if (totalAmountEUR != 0) {
            eurPriceCard.setVisibility(View.VISIBLE);
            notDiscPriceEurTextView.setText(String.valueOf(numberFormat.format(sumTotalAmount(products, "EUR"))));
            discPriceEurTextView.setText(String.valueOf(numberFormat.format(sumDiscountedAmount(products, "EUR"))));
            notKdvPriceEurTextView.setText(String.valueOf(numberFormat.format(totalAmountEUR - sumTaxAmount(products, "EUR"))));
            kdvPriceEurTextView.setText(String.valueOf(numberFormat.format(sumTaxAmount(products, "EUR"))));
            totalPriceEurTextView.setText(String.valueOf(numberFormat.format(totalAmountEUR)));
            currencyNameEurTextView.setText("EUR");
        }
        // The same five rows for JPY.
        double totalAmountJPY = sumNetAmount(products, "JPY");
        if (totalAmountJPY != 0) {
            jpyPriceCard.setVisibility(View.VISIBLE);
            notDiscPriceJpyTextView.setText(String.valueOf(numberFormat.format(sumTotalAmount(products, "JPY"))));
            discPriceJpyTextView.setText(String.valueOf(numberFormat.format(sumDiscountedAmount(products, "JPY"))));
            notKdvPriceJpyTextView.setText(String.valueOf(numberFormat.format(totalAmountJPY - sumTaxAmount(products, "JPY"))));
            kdvPriceJpyTextView.setText(String.valueOf(numberFormat.format(sumTaxAmount(products, "JPY"))));
            totalPriceJpyTextView.setText(String.valueOf(numberFormat.format(totalAmountJPY)));
            currencyNameJpyTextView.setText("JPY");
        }
        // The same five rows for GBP.
        double totalAmountGBP = sumNetAmount(products, "GBP");
        if (totalAmountGBP != 0) {
            gbpPriceCard.setVisibility(View.VISIBLE);
            notDiscPriceGbpTextView.setText(String.valueOf(numberFormat.format(sumTotalAmount(products, "GBP"))));
            discPriceGbpTextView.setText(String.valueOf(numberFormat.format(sumDiscountedAmount(products, "GBP"))));
            notKdvPriceGbpTextView.setText(String.valueOf(numberFormat.format(totalAmountGBP - sumTaxAmount(products, "GBP"))));
            kdvPriceGbpTextView.setText(String.valueOf(numberFormat.format(sumTaxAmount(products, "GBP"))));
            totalPriceGbpTextView.setText(String.valueOf(numberFormat.format(totalAmountGBP)));
            currencyNameGbpTextView.setText("GBP");

        }
    }

    /**
     * Keywords: Product Price Info. Ürünlerin fiyat bilgisini yükler.
     */
    private void loadOfferProductPrice(final String productCode) {
        // Asks the service for the price of productCode in the offer's price list and column, then
        // fills the dialog's price, discount and KDV fields. Callers call it only when the offer
        // has a price list.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/offerproductprice",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {
                            // The reply's data is read into an OfferProductPrice, which may be
                            // null or hold no price.
                            OfferProductPrice productPrice = gson.fromJson(resp.getData(), OfferProductPrice.class);

                            // The views are read from the dialog when the reply arrives, so that
                            // dialog must still be the one the user is filling.
                            AppCompatEditText priceTextView = productDialog.findViewById(R.id.price);
                            TextView applyCurrencyPriceTextView = productDialog.findViewById(R.id.kdvAmount);
                            TextView discountedAmount = productDialog.findViewById(R.id.iskontoAmount);
                            AppCompatEditText discountRate = productDialog.findViewById(R.id.iskontoOran);
                            AppCompatSpinner kdvRate = productDialog.findViewById(R.id.kdvOran);

                            // Three outcomes. A price locks the price field and derives the
                            // amounts from it; no price, or no price object, unlocks the field and
                            // zeroes the amounts so the user types a price.
                            if (productPrice != null) {
                                if (productPrice.getPrice() != null) {
                                    try {
                                        // The service price is a formatted string read with
                                        // numberFormat. Discount = price × piece × rate / 100, and
                                        // KDV = (price × piece − discount) × KDV rate / 100. For
                                        // example, 1,000.00 for one piece with a 10 % discount
                                        // gives 100.00, and 20 % KDV on 900 gives 180.00. An empty
                                        // piece field counts as one unit.
                                        double price = numberFormat.parse(productPrice.getPrice()).doubleValue();
                                        double piece = 1;
                                        AppCompatEditText pieceEdit = productDialog.findViewById(R.id.piece);
                                        if (pieceEdit.getText() != null && !TextUtils.isEmpty(pieceEdit.getText().toString().trim())) {
                                            piece = numberFormat.parse(pieceEdit.getText().toString()).doubleValue();
                                        }
                                        // The discount rate text is read with a comma turned into
                                        // a point, so "12,5" and "12.5" both give 12.5.
                                        double percentage = price * piece * Double.parseDouble(discountRate.getText().toString().replace(",", ".")) / (double) 100;
                                        // The KDV rate is the selected item's name read as a
                                        // number.
                                        double discountedAmountPrice = (price * piece - percentage) * Double.parseDouble(((General) kdvRate.getSelectedItem()).getName()) / 100;

                                        discountedAmount.setText(numberFormat.format(percentage));
                                        applyCurrencyPriceTextView.setText(numberFormat.format(discountedAmountPrice));
                                        // The service's own price text is shown unchanged.
                                        priceTextView.setText(productPrice.getPrice());

                                        // A list price can't be edited: the field loses focus and
                                        // click handling.
                                        productDialog.findViewById(R.id.price).setFocusable(false);
                                        productDialog.findViewById(R.id.price).setFocusableInTouchMode(false);
                                        productDialog.findViewById(R.id.price).setClickable(false);

                                    } catch (ParseException e) {
                                        // A price text that numberFormat can't read leaves the
                                        // fields as they were.
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Without a price, the field is opened for typing and the
                                    // amounts restart from zero.
                                    productDialog.findViewById(R.id.price).setFocusable(true);
                                    productDialog.findViewById(R.id.price).setFocusableInTouchMode(true);
                                    productDialog.findViewById(R.id.price).setClickable(true);

                                    priceTextView.setText("0");
                                    discountRate.setText("0");
                                    discountedAmount.setText("0");
                                    applyCurrencyPriceTextView.setText("0");
                                }
                            } else {
                                productDialog.findViewById(R.id.price).setFocusable(true);
                                productDialog.findViewById(R.id.price).setFocusableInTouchMode(true);
                                productDialog.findViewById(R.id.price).setClickable(true);

                                priceTextView.setText("0");
                                discountRate.setText("0");
                                discountedAmount.setText("0");
                                applyCurrencyPriceTextView.setText("0");
                                System.out.println("TWO");

                                // The offer's currency is selected again unless the user is on the
                                // currency spinner, so a choice being made there isn't
                                // overwritten.
                                if (!productDialog.findViewById(R.id.spinnerCurrency).isFocused()) {
                                    selectSpinnerItem(offerDetail.getOffer().getCurrency().getCode(), offerDetail.getCurrencies(), (AppCompatSpinner) productDialog.findViewById(R.id.spinnerCurrency));
                                }

                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is closed on a failed price request, before the error is
                        // reported.
                        productDialog.dismiss();
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // productCode here is the method argument; configId and currency are read from the
                // fields when Volley builds the body.
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                // Price list and column come from the loaded offer, not from unsaved choices in
                // the edit spinners.
                body.addProperty("priceListCode", offerDetail.getOffer().getPriceListCode());
                body.addProperty("priceColumn", offerDetail.getOffer().getPriceColumn());
                body.addProperty("configId", configId);
                body.addProperty("productCode", productCode);
                body.addProperty("currency", currency);
                final String requestBody = body.toString();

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
     * Keywords: Net amount (price * amount + tax - discount). Fiyatları hesaplayan metoddur.
     */
    private double sumNetAmount(List<Product> products, String code) {
        // Net per line is price × quantity + KDV − discount, with both texts read as numbers;
        // price "100", quantity "2", KDV 36 and discount 20 give 216. It reads price, while
        // sumTotalAmount reads unit price.
        double totalNetAmount = 0;
        for (Product product : products) {
            if (product.getCurrency().getCode().equals(code)) {
                double price = Double.parseDouble(product.getPrice());
                double amount = Double.parseDouble(product.getAmount());
                double kdvtax = product.getKdvPrice();
                double discount_amount = product.getDiscAmount();
                totalNetAmount += price * amount + kdvtax - discount_amount;
            }
        }
        return totalNetAmount;
    }

    /**
     * Keywords: Find Item Name from List. Listelerde ilgili değerin karşılığını bulma metodudur.
     */
    private String findGeneralName(String id, List<General> generalList) {
        // Returns the name of the first item whose code equals id. No match, including a null id,
        // gives the default text.
        String name = "Tanımlı Değil";
        for (General general : generalList) {
            if (general.getCode().equals(id)) {
                name = general.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Keywords: New Product Form. Yeni ürün ekleme formu.
     */
    private void showProductDialog() {
        // Builds the dialog but doesn't show it; showProductForm does that. Each call replaces
        // productDialog, and both the catalog reply and the first loadOffer reply call it.
        if (getActivity() != null) {
            productDialog = new Dialog(getActivity());
            productDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            productDialog.setContentView(R.layout.dialog_new_offer_product);

            Button btnCancel = productDialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    productDialog.dismiss();
                }
            });

            // The saved configuration views are kept in fields because several listeners show or
            // hide them.
            configLayout = productDialog.findViewById(R.id.llSavedConfig);
            savedConfigInfoView = productDialog.findViewById(R.id.tvSavedConfigurationInfo);

            // KDV rates are set only when the offer has loaded. Otherwise loadOffer's reply sets
            // them on the existing dialog, so both reply orders end with the rates set.
            if (offerDetail != null) {
                AppCompatSpinner kdvRateSpinner = productDialog.findViewById(R.id.kdvOran);
                CurrencyWithIconAdapter kdvRateAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getKdvRates());
                kdvRateSpinner.setAdapter(kdvRateAdapter);

            }


            // Resets the product choice so another product can be picked. Code and configuration
            // are cleared, the currency returns to the offer's, the price is unlocked and the
            // amounts go to zero.
            productDialog.findViewById(R.id.productClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    productCode = "";
                    configId = "";
                    gunConfig = "";
                    // The offer's currency becomes the one sent with the next price request.
                    currency = offerDetail.getOffer().getCurrency().getCode();

                    AutoCompleteTextView name = productDialog.findViewById(R.id.productName);
                    name.setText("");
                    name.dismissDropDown();

                    productDialog.findViewById(R.id.productConfigure).setVisibility(View.GONE);
                    configLayout.setVisibility(View.GONE);
                    AppCompatEditText price = productDialog.findViewById(R.id.price);
                    price.setText("0");
                    productDialog.findViewById(R.id.price).setFocusable(true);
                    productDialog.findViewById(R.id.price).setFocusableInTouchMode(true);
                    productDialog.findViewById(R.id.price).setClickable(true);


                    TextView applyCurrencyPriceTextView = productDialog.findViewById(R.id.kdvAmount);
                    TextView discountedAmount = productDialog.findViewById(R.id.iskontoAmount);
                    EditText discountRate = productDialog.findViewById(R.id.iskontoOran);
                    Spinner kdvRate = productDialog.findViewById(R.id.kdvOran);

                    applyCurrencyPriceTextView.setText("0");
                    discountRate.setText("0");
                    discountedAmount.setText("0");
                    // KDV returns to the first rate in the list.
                    kdvRate.setSelection(0);
                    selectSpinnerItem(offerDetail.getOffer().getCurrency().getCode(), offerDetail.getCurrencies(), (AppCompatSpinner) productDialog.findViewById(R.id.spinnerCurrency));

                }
            });
            // Delivery type choices come from a string array; the form treats positions 0, 1 and 2
            // as days, weeks and months.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.teslimDate)));
            AppCompatSpinner deliveryTypeSpinner = productDialog.findViewById(R.id.spinnerTeslimDateType);
            deliveryTypeSpinner.setAdapter(spinnerArrayAdapter);

            // The dialog wraps its content and sits in the centre of the screen.
            Window window = productDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            // The keyboard is hidden when the dialog opens, and the window resizes when the
            // keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Keywords: Offer init main fragment metod. Teklif başlangıç metodu
     */
    private void loadOffer() {
        // The list is emptied before the request, and the reply refills it.
        products.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/offer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {
                            // Each reply replaces offerDetail, which every spinner list and most
                            // handlers read.
                            offerDetail = gson.fromJson(resp.getData(), OfferDetailHolder.class);
                            Offer offer = offerDetail.getOffer();

                            // A reply without an offer shows an error and leaves the progress view
                            // up.
                            if (offer != null) {
                                customerNameView.setText(offer.getCustomer().getName());
                                customerCodeView.setText(offer.getCustomer().getCode());
                                docTypeView.setText(findGeneralName(offer.getDocType(), offerDetail.getDocTypes()));
                                statusView.setText(findGeneralName(offer.getStatus(), offerDetail.getStatuses()));
                                shipmentTypeView.setText(findGeneralName(offer.getShipmentType(), offerDetail.getShipmentTypes()));
                                // A missing date leaves the view's old text.
                                if (offer.getDate() != null) {
                                    dateView.setText(dateFormat.format(offer.getDate()));
                                }
                                if (offer.getValidityDate() != null) {
                                    validityDateView.setText(dateFormat.format(offer.getValidityDate()));
                                }
                                currencyView.setText(offer.getCurrency().getCode());
                                descView.setText(offer.getDescription());
                                subjectView.setText(offer.getSubject());
                                paymentTypeView.setText(offer.getPaymentType().getName());
                                vadeDayView.setText(offer.getVadeDay());
                                priceListView.setText(StringUtil.format(findGeneralName(offer.getPriceListCode(), offerDetail.getPriceLists())));


                                // With no price list the column shows the null message; otherwise
                                // it shows "Kolon " plus the column, for example "Kolon 3".
                                if (offer.getPriceListCode() == null) {
                                    priceColumnView.setText(getString(R.string.nullMessage));
                                } else {
                                    priceColumnView.setText("Kolon ".concat(offer.getPriceColumn()));
                                }

                                currencyLabel.setText(offer.getCurrency().getCode());

                                //edittext
                                customerId = offer.getCustomer().getId();
                                // This runs the customer watcher, so a name of three or more
                                // characters starts a search; the dismiss only closes a list that
                                // is already open.
                                customerNameInput.setText(offer.getCustomer().getName());
                                customerNameInput.dismissDropDown();

                                if (offer.getDate() != null) {
                                    dateInput.setText(dateFormat.format(offer.getDate()));
                                }
                                if (offer.getValidityDate() != null) {
                                    validityDateInput.setText(dateFormat.format(offer.getValidityDate()));
                                } else {
                                    // Without a validity date, the input starts at today, so
                                    // saving sends today unless the user changes it.
                                    validityDateInput.setText(dateFormat.format(new Date()));
                                }

                                descInput.setText(offer.getDescription());
                                subjectInput.setText(offer.getSubject());
                                vadeDayInput.setText(offer.getVadeDay());

                                // Each spinner gets a new adapter from the reply; selections are
                                // set further down once all the lists are in place.
                                CurrencyWithIconAdapter currencyAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getCurrencies());
                                currencySpinner.setAdapter(currencyAdapter);

                                CurrencyWithIconAdapter docTypeAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getDocTypes());
                                docTypeSpinner.setAdapter(docTypeAdapter);

                                CurrencyWithIconAdapter statusAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getStatuses());
                                statusSpinner.setAdapter(statusAdapter);

                                CurrencyWithIconAdapter paymentAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getPaymentTypes());
                                paymentTypeSpinner.setAdapter(paymentAdapter);

                                CurrencyWithIconAdapter priceListAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getPriceLists());
                                priceListSpinner.setAdapter(priceListAdapter);

                                CurrencyWithIconAdapter shipmentTypeAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getShipmentTypes());
                                shipmentTypeSpinner.setAdapter(shipmentTypeAdapter);

                                // Price columns 1 to 8: i runs from 1 while it is below 9, giving
                                // the items "- 1 -" to "- 8 -" with id and code "1" to "8".
                                List<General> priceColumns = new ArrayList<>();
                                for (int i = 1; i < 9; i++) {
                                    General general = new General("- " + i + " -", String.valueOf(i), String.valueOf(i));
                                    priceColumns.add(general);
                                }
                                CurrencyWithIconAdapter priceColumnsAdapter = new CurrencyWithIconAdapter(getActivity(), priceColumns);
                                priceColumnSpinner.setAdapter(priceColumnsAdapter);
                                // Column "3" selects position 2; with no column, the first item
                                // stays selected.
                                if (offer.getPriceColumn() != null) {
                                    priceColumnSpinner.setSelection(Integer.parseInt(offer.getPriceColumn()) - 1);
                                }

                                // The first reply builds the dialog if the catalog reply hasn't;
                                // later replies only refresh its KDV rates.
                                if (productDialog == null) { // Product dialog'u daha önce açılmamışsa
                                    showProductDialog();
                                } else { // Daha önce açılmış
                                    // Ürün Formundaki KDV Oran Bilgileri
                                    AppCompatSpinner kdvRateSpinner = productDialog.findViewById(R.id.kdvOran);
                                    CurrencyWithIconAdapter kdvRateAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getKdvRates());
                                    kdvRateSpinner.setAdapter(kdvRateAdapter);
                                }

                                // selectSpinnerItem leaves position 0 when nothing matches, for
                                // example a null price list code, which the save handler then
                                // reads as no price list.
                                selectSpinnerItem(offer.getCurrency().getCode(), offerDetail.getCurrencies(), currencySpinner);
                                selectSpinnerItem(offer.getDocType(), offerDetail.getDocTypes(), docTypeSpinner);
                                selectSpinnerItem(offer.getStatus(), offerDetail.getStatuses(), statusSpinner);
                                selectSpinnerItem(offer.getPaymentType().getCode(), offerDetail.getPaymentTypes(), paymentTypeSpinner);
                                selectSpinnerItem(offer.getPriceListCode(), offerDetail.getPriceLists(), priceListSpinner);
                                selectSpinnerItem(offer.getShipmentType(), offerDetail.getShipmentTypes(), shipmentTypeSpinner);

                                // With products, the currency is shown as a label instead of a
                                // spinner, so it can't be changed; without products, the spinner
                                // is offered.
                                if (offer.getProducts().size() > 0) {
                                    products.addAll(offer.getProducts());
                                    productAdapter.notifyDataSetChanged();
                                    showPriceSummary(offer.getProducts());
                                    currencySpinner.setVisibility(View.GONE);
                                    currencyLabel.setVisibility(View.VISIBLE);
                                    emptyBox.setVisibility(View.GONE);
                                } else {
                                    tryPriceCard.setVisibility(View.GONE);
                                    usdPriceCard.setVisibility(View.GONE);
                                    eurPriceCard.setVisibility(View.GONE);
                                    jpyPriceCard.setVisibility(View.GONE);
                                    gbpPriceCard.setVisibility(View.GONE);
                                    currencySpinner.setVisibility(View.VISIBLE);
                                    currencyLabel.setVisibility(View.GONE);
                                    emptyBox.setVisibility(View.VISIBLE);
                                }

                                // Same rule as in onCreateOptionsMenu; whichever of the menu and
                                // this reply comes last sets the item.
                                if (offer.getOpportunityId() != null) {
                                    if (opportunityMenuItem != null) {
                                        if (user.hasAuth("MWPL-B103010")) {
                                            opportunityMenuItem.setVisible(true);
                                        } else {
                                            opportunityMenuItem.setVisible(false);
                                        }

                                    }
                                } else {
                                    if (opportunityMenuItem != null) {
                                        opportunityMenuItem.setVisible(false);
                                    }

                                }
                                // The progress view is swapped for the content only on a
                                // successful reply that has an offer.
                                progressLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.VISIBLE);

                                // editMode opens the edit layout once and is then cleared, so
                                // later reloads show the detail layout unless a product save sets
                                // it again.
                                if (editMode) {
                                    showEditMode();
                                    editMode = false;
                                    // The scroll is posted so it runs after the new content is
                                    // laid out; run at once, it would use the old height.
                                    contentScrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            contentScrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    });
                                } else {
                                    showDetailMode();
                                }


                            } else {
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Teklif bilgilerine ulaşılamadı!");
                                } else {
                                    Toast.makeText(getActivity(), "Teklif bilgilerine ulaşılamadı!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the other requests; a failed load leaves the
                        // progress view up.
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("offerId", offerId);

                final String requestBody = body.toString();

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
     * Keywords: Getting Additional Information of Stock Cards. Stok kartlarının ilave bilgilerini çeker.
     */
    private void loadProductAttributes() {

        // Fetches the product catalog and gives it to the product name field of a freshly built
        // dialog.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/oppproductattribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);

                        if (!resp.isHasError()) {
                            CrmOppProductHolder productHolder = gson.fromJson(resp.getData(), CrmOppProductHolder.class);

                            // Rebuilds the dialog on success, replacing one that loadOffer may
                            // have built; if offerDetail is set by then, the new dialog gets KDV
                            // rates too.
                            showProductDialog();

                            // This local adapter hides the productAdapter field inside this
                            // method; the field stays on the product list.
                            ProductAutoCompleteAdapter productAdapter = new ProductAutoCompleteAdapter(getActivity(), R.layout.product_textview, productHolder.getProducts());
                            productAdapter.notifyDataSetChanged();
                            // The name field suggests catalog products; picking one runs the
                            // listener set in showProductForm.
                            AutoCompleteTextView productNameTextView = productDialog.findViewById(R.id.productName);
                            productNameTextView.setAdapter(productAdapter);


                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);

                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                final JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());

                final String requestBody = body.toString();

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
     * Keywords: Teklife ait ürünleri kaydeder.
     */
    private void saveProduct(final Product product) {
        // Sends a new or edited line. The product's id decides whether the success message reports
        // an update or an addition.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/offerinupproduct",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);

                        // The dialog closes whatever the reply says. The accept button, disabled
                        // before the send, is enabled again when the form is next opened.
                        productDialog.dismiss();

                        if (!resp.isHasError()) {
                            // Reloading with editMode set returns to the edit layout, scrolled to
                            // the bottom.
                            editMode = true;
                            loadOffer();
                            customerNameInput.dismissDropDown();

                            if (product.getId() != null) { // Ürün güncellenmişse
                                if (getActivity() != null) {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Ürün güncelleme işlemi tamamlandı...");
                                } else {
                                    Toast.makeText(getActivity(), "Ürün güncelleme işlemi tamamlandı...", Toast.LENGTH_SHORT).show();
                                }
                            } else { // Ürün yeni eklenmişse
                                if (getActivity() != null) {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Ürün ekleme işlemi tamamlandı...");
                                } else {
                                    Toast.makeText(getActivity(), "Ürün ekleme işlemi tamamlandı...", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // The configuration is cleared after a success, so the next form
                            // starts with none.
                            configId = "";
                            gunConfig = "";

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed save also closes the dialog, and the line's entries are not
                        // kept.
                        productDialog.dismiss();

                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body carries the user, the offer id and the product.
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("offerId", offerId);
                // The product goes in as one JSON string value, not as a nested object.
                body.addProperty("stock", gson.toJson(product));

                final String requestBody = body.toString();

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
     * Keywords: Showing product form. Ürün Formunu gösterir.
     */
    private void showProductForm(final Product product) {
        // Fills the shared dialog for product, or for a new line when it is null, then wires all
        // its listeners and shows it. It needs the dialog built and offerDetail loaded.
        final AppCompatSpinner currencyTypeSpinner = productDialog.findViewById(R.id.spinnerCurrency);
        final TextView amountLabel = productDialog.findViewById(R.id.tvCurrencyAmount);
        // Spinner'ların ilk seçim olayını atlamak için: [0] KDV oranı, [1] döviz
        final boolean[] isFirst = {true, true};
        // Cleared for each opening. Only picking a product from the list sets it, so an edited
        // line whose product isn't picked again skips the configuration check.
        hasConfigurable = false;

        final AppCompatEditText pieceEdit = productDialog.findViewById(R.id.piece);
        productDialog.findViewById(R.id.productConfigure).setVisibility(View.GONE);

        // A new adapter on every opening, so the spinner reports a first selection again, which
        // isFirst skips.
        final CurrencyWithIconAdapter currencyAdapter = new CurrencyWithIconAdapter(getActivity(), offerDetail.getCurrencies());
        currencyTypeSpinner.setAdapter(currencyAdapter);

        final AppCompatEditText descEdit = productDialog.findViewById(R.id.desc);
        final AppCompatEditText teslimDateInput = productDialog.findViewById(R.id.teslimDate);
        final AppCompatSpinner deliveryTypeSpinner = productDialog.findViewById(R.id.spinnerTeslimDateType);
        final AppCompatEditText priceEditText = productDialog.findViewById(R.id.price);
        final TextView applyCurrencyPriceTextView = productDialog.findViewById(R.id.kdvAmount);
        final AppCompatEditText discountedAmount = productDialog.findViewById(R.id.iskontoAmount);
        final AppCompatEditText discountRate = productDialog.findViewById(R.id.iskontoOran);
        final AppCompatSpinner kdvRateSpinner = productDialog.findViewById(R.id.kdvOran);

        // Text for the delivery date view; the branch below fills it.
        String teslimDate = "";

        if (product != null) { // Düzenleme yapılıyorsa
            productName = product.getName();
            // A saved configuration is shown with its name; without one, the configuration area is
            // hidden.
            if (product.getConfigId() != null) {
                configId = product.getConfigId();
                configLayout.setVisibility(View.VISIBLE);
                savedConfigInfoView.setText(product.getConfigName());
            } else {
                configId = "";
                configLayout.setVisibility(View.GONE);
            }

            if (product.getGunConfigId() != null) {
                gunConfig = product.getGunConfigId();

            } else {
                gunConfig = "";
            }


            // Whether the price can be typed follows the line's price-edit flag.
            priceEditText.setFocusable(product.isPriceEdit());
            priceEditText.setFocusableInTouchMode(product.isPriceEdit());
            priceEditText.setClickable(product.isPriceEdit());

            // A missing delivery date leaves the shown date empty.
            if (product.getDeliveryDate() != null) {
                teslimDate = dateFormat.format(product.getDeliveryDate());
            }

            TextView header = productDialog.findViewById(R.id.header);
            header.setText("Ürün Düzenleme");

            // The line's name is shown, and the dropdown that setting the text may open is closed.
            final AutoCompleteTextView name = productDialog.findViewById(R.id.productName);
            name.setText(product.getName());
            name.dismissDropDown();

            // The line's own currency and KDV group are selected when they are in the offer's
            // lists.
            selectSpinnerItem(product.getCurrency().getCode(), offerDetail.getCurrencies(), currencyTypeSpinner);
            selectSpinnerItem(product.getKdvGroup(), offerDetail.getKdvRates(), kdvRateSpinner);

            // Stored amounts are formatted the same way they are read back on save.
            applyCurrencyPriceTextView.setText(numberFormat.format(product.getKdvPrice()));
            discountedAmount.setText(numberFormat.format(product.getDiscAmount()));
            // The quantity is kept as text and shown unchanged.
            pieceEdit.setText(product.getAmount());
            // The discount rate is shown with two decimals, so 12.5 becomes 12.50, and it is
            // read back with the same format on save.
            discountRate.setText(numberFormat.format(product.getDiscRate()));
            priceEditText.setText(String.valueOf(product.getPrice()));
            descEdit.setText(product.getDescription());
            teslimDateInput.setText(product.getDeliveryCount());
            // Delivery code D selects days, W selects weeks, and any other code selects months.
            switch (product.getDelivery()) {
                case "D":
                    deliveryTypeSpinner.setSelection(0);
                    break;
                case "W":
                    deliveryTypeSpinner.setSelection(1);
                    break;
                default:
                    deliveryTypeSpinner.setSelection(2);
                    break;

            }

            // The line's code and currency go into the shared fields that the price and save
            // requests read.
            productCode = product.getCode();
            currency = product.getCurrency().getCode();
            if (product.isCanconfig()) {
                productDialog.findViewById(R.id.productConfigure).setVisibility(View.VISIBLE);
            } else {
                productDialog.findViewById(R.id.productConfigure).setVisibility(View.GONE);
            }

        } else {

            // A new line starts with no configuration and a delivery date of tomorrow, which
            // matches the count 1 and the day type set below.
            configId = "";
            gunConfig = "";
            configLayout.setVisibility(View.GONE);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, 1);

            teslimDate = dateFormat.format(c.getTime());

            TextView header = productDialog.findViewById(R.id.header);
            header.setText("Yeni Ürün Ekle");
            // A new line takes the offer's currency for both the price request and the spinner.
            currency = offerDetail.getOffer().getCurrency().getCode();
            selectSpinnerItem(offerDetail.getOffer().getCurrency().getCode(), offerDetail.getCurrencies(), currencyTypeSpinner);
            applyCurrencyPriceTextView.setText("0");
            discountedAmount.setText("0");
            discountRate.setText("0");
            // A new line has one piece, no discount and a price of zero.
            pieceEdit.setText("1");
            descEdit.setText("");
            teslimDateInput.setText("1");
            deliveryTypeSpinner.setSelection(0);
            priceEditText.setText("0");

            configId = "";
            gunConfig = "";
            // The name is cleared and the code emptied, so accept refuses to save until a product
            // is picked.
            AutoCompleteTextView name = productDialog.findViewById(R.id.productName);
            name.getText().clear();
            productCode = "";
        }


        // Picking a product sets the shared fields and, when the offer has a price list, fetches
        // its price.
        final AutoCompleteTextView productNameView = productDialog.findViewById(R.id.productName);
        productNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ProductAutoCompleteAdapter adapter = (ProductAutoCompleteAdapter) productNameView.getAdapter();
                Product adapterProduct = adapter.getItem(position);
                String code = adapterProduct.getCode();
                productCode = code;
                // A product without a currency keeps the current code, which falls back to the
                // offer's below when it is empty.
                if (adapterProduct.getCurrency() != null) // Currency bilgisi varsa setle
                    currency = adapterProduct.getCurrency().getCode();
                hasConfigurable = adapterProduct.isCanconfig();
                productName = adapterProduct.getName();
                // A configurable product opens the configuration dialog at once. Its price is
                // fetched only after the configuration comes back, because the price request sends
                // configId.
                if (adapterProduct.isCanconfig()) {
                    productDialog.findViewById(R.id.productConfigure).setVisibility(View.VISIBLE);
                    Bundle demoBundle = new Bundle();

                    demoBundle.putString("user", new Gson().toJson(user));
                    demoBundle.putString("productCode", productCode);
                    demoBundle.putString("productGunConfig", gunConfig);
                    demoBundle.putString("productConfig", configId);
                    demoBundle.putString("productName", productName);
                    ProductConfigFragment demoFragment = new ProductConfigFragment();

                    demoFragment.setTransferListener(new ProductConfigFragment.ConfigTransferListener() {
                        @Override
                        public void onConfigTransfer(int hasGunConfig, Object productConfigIdValue, Object gunConfigNames, Object configInfoValue) {
                            // The returned values are stored as text and shown in the saved
                            // configuration area.
                            configId = String.valueOf(productConfigIdValue);
                            gunConfig = String.valueOf(gunConfigNames);
                            savedConfigInfoView.setText(String.valueOf(configInfoValue));

                            configLayout.setVisibility(View.VISIBLE);

                            if (configId != null) {
                                if (currency.equals("")) {
                                    currency = offerDetail.getOffer().getCurrency().getCode();
                                }

                                // The price needs a price list on the offer; without one, the user
                                // types the price.
                                if (offerDetail.getOffer().getPriceListCode() != null) {
                                    loadOfferProductPrice(productCode);
                                }
                            }
                        }
                    });
                    demoFragment.setArguments(demoBundle);
                    demoFragment.show(getChildFragmentManager(), "test");
                } else {
                    productDialog.findViewById(R.id.productConfigure).setVisibility(View.GONE);
                    // A product that isn't configurable fetches its price right away.
                    if (currency.equals("")) {
                        currency = offerDetail.getOffer().getCurrency().getCode();
                    }

                    if (offerDetail.getOffer().getPriceListCode() != null) {
                        loadOfferProductPrice(productCode);
                    }
                }

                // The product's KDV group selects the matching rate; no match leaves the spinner
                // as it was.
                selectSpinnerItem(adapterProduct.getKdvGroup(), offerDetail.getKdvRates(), (AppCompatSpinner) productDialog.findViewById(R.id.kdvOran));

            }

        });

        // Recomputes KDV when the user picks another rate.
        kdvRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the padding of the selected row's currency_name text.
                TextView v = view.findViewById(R.id.currency_name);
                v.setPadding(0, 0, 0, 0);

                if (!isFirst[0]) {
                    // A rate above 100 makes KDV equal to the whole net amount, as with a rate of
                    // 100; a net of 540 gives a KDV of 540.
                    if (Double.parseDouble(offerDetail.getKdvRates().get(i).getName()) > 100) {
                        double percentage = Double.parseDouble(priceEditText.getText().toString()) * Double.parseDouble(pieceEdit.getText().toString()) - Double.parseDouble(discountedAmount.getText().toString().replace(",", "."));
                        double kdvAmount = percentage * Double.parseDouble("100") / 100;
                        applyCurrencyPriceTextView.setText(numberFormat.format(kdvAmount));
                    } else {
                        // Otherwise KDV is (price × piece − discount) × rate / 100; price 200,
                        // piece 3, discount 60 and rate 18 give 97.20.
                        try {
                            double amount = numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue() - numberFormat.parse(discountedAmount.getText().toString()).doubleValue();
                            double kdvAmount = amount * Double.parseDouble(offerDetail.getKdvRates().get(i).getName()) / 100;
                            applyCurrencyPriceTextView.setText(numberFormat.format(kdvAmount));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The first call after the listener is set comes from the spinner's own
                    // layout, so it is skipped to keep the loaded KDV value.
                    isFirst[0] = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        pieceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    // Recomputes only while this field has focus, so text that other watchers set
                    // into it doesn't start a chain of recalculations between fields.
                    if (pieceEdit.isFocused()) {
                        // The discount follows the rate on price × piece, and KDV is taken on what
                        // remains. For example, price 50, piece 4, a 10 % rate and 18 % KDV give a
                        // discount of 20.00 and KDV of 32.40. Price and piece are read with
                        // numberFormat.
                        try {
                            double amount = numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(s.toString()).doubleValue();
                            double percentage = amount * Double.parseDouble(discountRate.getText().toString().replace(",", ".")) / (double) 100;
                            double kdvAmount = (amount - percentage) * Double.parseDouble(((General) kdvRateSpinner.getSelectedItem()).getName()) / 100;
                            discountedAmount.setText(numberFormat.format(percentage));
                            applyCurrencyPriceTextView.setText(numberFormat.format(kdvAmount));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Recomputes discount and KDV as the user types a price.
        TextWatcher priceTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    if (priceEditText.isFocused()) {
                        try {
                            // An empty piece counts as one. Price 250, piece 2, a 5 % rate and 20
                            // % KDV give a discount of 25.00 and KDV of 95.00.
                            double piece = 1;
                            if (pieceEdit.getText() != null && !TextUtils.isEmpty(pieceEdit.getText().toString().trim())) {
                                piece = numberFormat.parse(pieceEdit.getText().toString()).doubleValue();
                            }
                            double tutar = numberFormat.parse(s.toString()).doubleValue();
                            double amount = tutar * piece;
                            double percentage = amount * Double.parseDouble(discountRate.getText().toString().replace(",", ".")) / (double) 100;
                            double kdvAmount = (amount - percentage) * Double.parseDouble(((General) kdvRateSpinner.getSelectedItem()).getName()) / 100;

                            discountedAmount.setText(numberFormat.format(percentage));
                            applyCurrencyPriceTextView.setText(numberFormat.format(kdvAmount));
                        } catch (ParseException e) {
                            System.out.print("Parse Error: " + e);
                        }
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        priceEditText.addTextChangedListener(priceTextWatcher);

        // Recomputes the discount amount and KDV as the user types a discount rate.
        discountRate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    if (discountRate.isFocused()) {
                        double percentage = Double.parseDouble(s.toString().replace(",", "."));
                        // Rates above 100 are capped. The discount becomes the whole amount and
                        // the rate is set to "100", which runs this watcher again while the field
                        // keeps focus and takes the branch below with 100.
                        if (percentage > 100) {
                            try {
                                // With price 50 and piece 4, a rate of 150 first gives a discount
                                // of 200; the rerun then formats it as 200.00 and gives KDV 0.00.
                                double amount = numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue();
                                discountedAmount.setText(String.valueOf(amount));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            discountRate.setText("100");
                        } else {
                            System.out.println("İskonto Oran");
                            // Price 100, piece 2, rate 10 and KDV 18 give a discount of 20.00 and
                            // KDV of 32.40. Any error here leaves the fields unchanged.
                            try {
                                double discountAmount = numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue() * percentage / (double) 100;
                                discountedAmount.setText(numberFormat.format(discountAmount));
                                Double amount = (numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue()) - discountAmount;
                                // percentage is reused here to hold the KDV amount.
                                percentage = amount * Double.parseDouble(((General) kdvRateSpinner.getSelectedItem()).getName()) / (double) 100;
                                applyCurrencyPriceTextView.setText(numberFormat.format(percentage));
                            } catch (Exception e) {
                            }
                        }
                    }

                } else {
                    // Clearing the rate while typing puts both the rate and the discount back to
                    // 0.
                    if (discountRate.isFocused()) {
                        discountRate.setText("0");
                        discountedAmount.setText("0");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Derives the rate and KDV as the user types a discount amount.
        TextWatcher discountTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    if (discountedAmount.isFocused()) {
                        double dollarAmountText = 0;
                        try {
                            dollarAmountText = numberFormat.parse(s.toString()).doubleValue();
                            // A discount above price × piece is capped at the full amount, with
                            // the rate set to 100.
                            if (dollarAmountText > (numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue())) {
                                double amount = numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue();
                                discountRate.setText("100");
                                System.out.println("İskonto Price");
                                discountedAmount.setText(String.valueOf(amount));

                            } else {
                                // Otherwise the rate comes from the amount. A discount of 30 on
                                // price 100 × piece 2 gives 15.00, and KDV at 18 on the remaining
                                // 170 gives 30.60.
                                double percentage = (dollarAmountText * 100 / (numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue()));
                                discountRate.setText(numberFormat.format(percentage));
                                Double amount = (numberFormat.parse(priceEditText.getText().toString()).doubleValue() * numberFormat.parse(pieceEdit.getText().toString()).doubleValue()) - dollarAmountText;
                                percentage = amount * Double.parseDouble(((General) kdvRateSpinner.getSelectedItem()).getName()) / (double) 100;
                                applyCurrencyPriceTextView.setText(numberFormat.format(percentage));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    // Clearing the amount while typing puts both the rate and the discount back to
                    // 0.
                    if (discountedAmount.isFocused()) {
                        discountRate.setText("0");
                        discountedAmount.setText("0");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        discountedAmount.addTextChangedListener(discountTextWatcher);


        // Shows the delivery date text set above; tapping it opens a date picker.
        final TextView teslimDateTv = productDialog.findViewById(R.id.tvTeslimDate);
        teslimDateTv.setText(teslimDate);
        productDialog.findViewById(R.id.tvTeslimDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, and dates before today can't be picked.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The picked date keeps the current time of day; only the year,
                                // month and day are set.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                TextView dateTv = productDialog.findViewById(R.id.tvTeslimDate);
                                dateTv.setText(dateFormat.format(calendar.getTime()));
                                // The gap to now is taken in either direction and cut to whole
                                // days.
                                long dateDifference;
                                if (new Date().after(calendar.getTime())) {
                                    dateDifference = new Date().getTime() - calendar.getTime().getTime();
                                } else {
                                    dateDifference = calendar.getTime().getTime() - new Date().getTime();
                                }


                                long diffAsDay = dateDifference / 1000 / 60 / 60 / 24;
                                long diffAsWeek = diffAsDay / 7;
                                long diffAsMonth = diffAsDay / 30;
                                // Whole months win over weeks, and weeks over days. A date 40 days
                                // ahead gives 39 or 40 whole days, and both give 1 month. A gap
                                // under one day changes neither the count nor the type.
                                if (diffAsMonth > 0) {
                                    deliveryTypeSpinner.setSelection(2);
                                    teslimDateInput.setText(String.valueOf(diffAsMonth));
                                } else if (diffAsWeek > 0) {
                                    deliveryTypeSpinner.setSelection(1);
                                    teslimDateInput.setText(String.valueOf(diffAsWeek));
                                } else if (diffAsDay > 0) {
                                    deliveryTypeSpinner.setSelection(0);
                                    teslimDateInput.setText(String.valueOf(diffAsDay));
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)

                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.setTitle("Teslim Tarihi Seç");
                if (getActivity() != null) {
                    dpd.show(getActivity().getSupportFragmentManager(), "datepick");

                }
            }
        });
        // When the user types a count, the shown date becomes today plus that many days, weeks or
        // months by the type; 2 with weeks gives today plus 14 days.
        teslimDateInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    if (teslimDateInput.isFocused()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // The count must be a whole number, because it is parsed as an int.
                        int count = Integer.parseInt(s.toString());
                        switch (deliveryTypeSpinner.getSelectedItemPosition()) {
                            case 0:
                                calendar.add(Calendar.DATE, count);
                                break;
                            case 1:
                                calendar.add(Calendar.WEEK_OF_MONTH, count);
                                break;
                            case 2:
                                calendar.add(Calendar.MONTH, count);
                                break;
                        }
                        teslimDateTv.setText(dateFormat.format(calendar.getTime()));
                    }
                }
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A type change moves the shown date to today plus the current count in the new unit; an
        // empty count leaves the date as it was. Positions above 1 count as months.
        deliveryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (teslimDateInput.getText() != null && !TextUtils.isEmpty(teslimDateInput.getText().toString())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());

                    switch (i) {
                        case 0:
                            calendar.add(Calendar.DATE, Integer.parseInt(teslimDateInput.getText().toString()));
                            break;
                        case 1:
                            calendar.add(Calendar.WEEK_OF_MONTH, Integer.parseInt(teslimDateInput.getText().toString()));
                            break;
                        default:
                            calendar.add(Calendar.MONTH, Integer.parseInt(teslimDateInput.getText().toString()));
                            break;
                    }
                    teslimDateTv.setText(dateFormat.format(calendar.getTime()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The accept button is disabled when a save is sent, so it is enabled again on each
        // opening.
        productDialog.findViewById(R.id.btn_accept).setEnabled(true);

        // Updates the rate label and, after the first callback, refetches the price in the chosen
        // currency.
        currencyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView v = view.findViewById(R.id.currency_name);
                v.setPadding(0, 0, 0, 0);

                // The label shows the currency's rate from its id with two decimals, so an id of
                // "32.5" shows as 32.50.
                amountLabel.setText(numberFormat.format(Double.parseDouble(currencyAdapter.getItem(i).getId())));
                // A price is refetched only when a product is chosen and this isn't the spinner's
                // first callback; the first callback only clears the flag.
                if (productCode != null && !productCode.equals("")) {
                    if (!isFirst[1]) {
                        currency = offerDetail.getCurrencies().get(i).getCode();
                        if (offerDetail.getOffer().getPriceListCode() != null) {
                            loadOfferProductPrice(productCode);
                        }
                    }
                }
                isFirst[1] = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reopens the configuration dialog for the chosen product with its current configuration.
        productDialog.findViewById(R.id.productConfigure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within one second of the last accepted one are ignored, so taps at 5.0 s
                // and 5.6 s open one dialog.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Bundle demoBundle = new Bundle();
                demoBundle.putString("user", new Gson().toJson(user));
                demoBundle.putString("productCode", productCode);
                demoBundle.putString("productGunConfig", gunConfig);
                demoBundle.putString("productConfig", configId);
                demoBundle.putString("productName", productName);
                ProductConfigFragment demoFragment = new ProductConfigFragment();

                // Unlike the product pick path, a configuration returned here doesn't refetch the
                // price.
                demoFragment.setTransferListener(new ProductConfigFragment.ConfigTransferListener() {
                    @Override
                    public void onConfigTransfer(int hasGunConfig, Object productConfigIdValue, Object gunConfigNames, Object configInfoValue) {
                        configId = String.valueOf(productConfigIdValue);
                        gunConfig = String.valueOf(gunConfigNames);
                        savedConfigInfoView.setText(String.valueOf(configInfoValue));
                        configLayout.setVisibility(View.VISIBLE);

                    }
                });
                demoFragment.setArguments(demoBundle);
                demoFragment.show(getChildFragmentManager(), "test");

            }
        });

        // Checks the form, builds the line and sends it.
        productDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // A configurable product picked in this opening needs a configuration; either
                // configuration field being non-empty is enough.
                if (hasConfigurable && configId.equals("") && gunConfig.equals("")) {
                    AppUtils.showInfoToast(getActivity(), "Lütfen konfigürasyon bilgilerini giriniz!");
                    return;
                }

                // Requires a chosen product and a non-blank piece, price and delivery count.
                if (!productCode.equals("") && pieceEdit.getText() != null && !TextUtils.isEmpty(pieceEdit.getText().toString().trim()) && priceEditText.getText() != null && !TextUtils.isEmpty(priceEditText.getText().toString().trim()) && teslimDateInput.getText() != null && !TextUtils.isEmpty(teslimDateInput.getText().toString().trim())) {
                    // Editing reuses the line object, so its id is sent and the reply is reported
                    // as an update; a new line has no id.
                    Product productToSend = product;
                    if (productToSend == null) {
                        productToSend = new Product();

                    }
                    productToSend.setCode(productCode);
                    productToSend.setKdvGroup(((General) kdvRateSpinner.getSelectedItem()).getCode());
                    productToSend.setDescription(descEdit.getText().toString());
                    productToSend.setAmount(pieceEdit.getText().toString());
                    productToSend.setGunConfigId(gunConfig);
                    productToSend.setConfigId(configId);
                    // Every line is sent with type M1.
                    productToSend.setType("M1");
                    if (kdvRateSpinner.getSelectedItem() == null) {
                        productToSend.setKdvRate("0");
                    } else {
                        productToSend.setKdvRate(((General) kdvRateSpinner.getSelectedItem()).getName());

                        // The amounts are read back with numberFormat. If one fails to parse, it
                        // and the setters after it are skipped, and those fields keep their old
                        // values.
                        try {
                            productToSend.setKdvPrice(numberFormat.parse(applyCurrencyPriceTextView.getText().toString()).doubleValue());
                            productToSend.setUnitPrice(numberFormat.parse(priceEditText.getText().toString()).doubleValue());
                            productToSend.setDiscAmount(numberFormat.parse(discountedAmount.getText().toString()).doubleValue());
                            if (discountRate.getText() != null) {
                                productToSend.setDiscRate(numberFormat.parse(discountRate.getText().toString()).doubleValue());
                            } else {
                                productToSend.setDiscRate(0);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The spinner position maps back to the delivery code: 0 is D, 1 is W, and any
                    // other position is M.
                    String delivery;
                    if (deliveryTypeSpinner.getSelectedItemPosition() == 0) {
                        delivery = "D";
                    } else if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
                        delivery = "W";
                    } else {
                        delivery = "M";
                    }
                    productToSend.setDelivery(delivery);
                    productToSend.setDeliveryCount(teslimDateInput.getText().toString());
                    try {
                        // The shown delivery date is parsed back; an empty or unreadable text
                        // sends the current time instead.
                        productToSend.setDeliveryDate(dateFormat.parse(((TextView) productDialog.findViewById(R.id.tvTeslimDate)).getText().toString()));
                    } catch (ParseException e) {
                        productToSend.setDeliveryDate(new Date());
                    }

                    // The chosen currency is copied into a new General with the same name, id and
                    // code.
                    General selectedCurrency = (General) currencyTypeSpinner.getSelectedItem();
                    productToSend.setCurrency(new General(selectedCurrency.getName(), selectedCurrency.getId(), selectedCurrency.getCode()));
                    // Disabled until the form is next opened, so a second tap doesn't send the
                    // line twice.
                    productDialog.findViewById(R.id.btn_accept).setEnabled(false);
                    saveProduct(productToSend);
                } else {
                    // Marks each empty required field; a missing product also gets its own
                    // message.
                    if (TextUtils.isEmpty(pieceEdit.getText())) {
                        pieceEdit.setError(getString(R.string.requireField));
                    }
                    if (TextUtils.isEmpty(priceEditText.getText())) {
                        priceEditText.setError(getString(R.string.requireField));
                    }
                    if (TextUtils.isEmpty(teslimDateInput.getText())) {
                        teslimDateInput.setError(getString(R.string.requireField));
                    }
                    if (productCode.equals("")) {
                        if (getActivity() != null) {
                            AppUtils.showErrorToast(getActivity(), "Lütfen Ürün Seçiniz!!!");
                        } else {
                            Toast.makeText(getActivity(), "Lütfen Ürün Seçiniz!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        productDialog.show();
    }

    /**
     * Keywords: Showing detail view of offer fields metod. Offer alanlarının detay görünümünü aktif eden
     * metoddur.
     */
    private void showDetailMode() {
        // Switches to the read-only layout: edit icon, save hidden, add button hidden, swipes off.
        // The menu parts are skipped while the menu items are null.
        if (editMenuItem != null) {
            editButton.setImageResource(R.drawable.ic_edit);
        }
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(false);
        }
        addProductButton.setVisibility(View.GONE);
        generalDetailLayout.setVisibility(View.VISIBLE);
        generalEditLayout.setVisibility(View.GONE);
        // Attaching the helper to a new RecyclerView takes it off the product list, so rows stop
        // swiping.
        if (itemTouchHelper != null && getActivity() != null) {
            itemTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
        }
    }

    /**
     * Keywords: Updating offer fields metod. Teklif alanalarının düzenlendiğinde
     * (activelendiğinde) metoddur.
     */
    private void showEditMode() {
        // Shows the edit layout and the add button, turns the edit icon into close and shows save.
        // Swipes are attached by the edit button, not here.
        generalDetailLayout.setVisibility(View.GONE);
        generalEditLayout.setVisibility(View.VISIBLE);
        addProductButton.setVisibility(View.VISIBLE);
        if (editMenuItem != null) {
            editButton.setImageResource(R.drawable.ic_close);

        }
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }
    }

    /**
     * Spinner, seçilen öğenin servisden gelen
     * verilere göre seçmeye yarayan metoddur.
     */
    private void selectSpinnerItem(String code, List<General> items, AppCompatSpinner spinner) {
        // Selects the first item whose code equals code. No match, including a null code, leaves
        // the current selection.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCode().equals(code)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Keywords: Teklif verilerini güncelleyen metoddur.
     */
    private void updateOffer(final Offer offerForUpdate) {
        // Sends the edited offer. On success it reloads the offer and returns to the detail
        // layout.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/offerinup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {
                            // Reloading redraws both layouts and the totals from the server's
                            // copy.
                            loadOffer();
                            showDetailMode();
                            if (getActivity() != null) {
                                AppUtils.showSuccessSnackbar(getActivity(), "Teklif bilgileri güncellendi...");
                            } else {
                                Toast.makeText(getActivity(), "Teklif bilgileri güncellendi...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resp.getMessage());
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same error handling as the other requests; the edit layout stays open so
                        // the user can try again.
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String errorMsg;
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                errorMsg = "Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                errorMsg = "Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                return;
                        }

                        Log.i("Splash", errorMsg);
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                final JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                // The offer goes in as one JSON string value, with dates written in the gson
                // pattern.
                body.addProperty("offer", gson.toJson(offerForUpdate));

                final String requestBody = body.toString();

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
}
