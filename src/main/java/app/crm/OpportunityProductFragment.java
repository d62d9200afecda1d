/*
 * Shows the products attached to one sales opportunity and lets users with the right permissions
 * add, edit and delete them. onCreate decodes the user and opportunity id that newInstance stored
 * as arguments, then requests the attribute lists; their reply builds a reusable modal form with a
 * currency spinner and a product-name autocomplete. The view fetches the opportunity's products
 * into the shared products list that backs the RecyclerView adapter. A menu toggle turns on edit
 * mode, which shows the add button and attaches swipe gestures that open the form or ask to
 * delete. Saves and deletes post to one endpoint and change the local list only after the server
 * reports no error.
 */
package app.crm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.google.gson.reflect.TypeToken;

import adapter.SwipeActionListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOppProductHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProductAutoCompleteAdapter;
import app.adapters.ProductOppAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OpportunityProductFragment extends Fragment {

    private Gson gson;
    private User user;
    private String opportunityId;
    private List<Product> products;
    /**
     * Starts as an empty holder and is replaced when the attribute request succeeds; the form's
     * currency spinner and product suggestions are filled from it.
     */
    private CrmOppProductHolder productHolder;
    /**
     * One dialog is built once and reused for both adding and editing; every later method that
     * reads form fields assumes it is non-null.
     */
    private Dialog dialog;
    private ProductOppAdapter productAdapter;
    //Main Menu Components
    private RecyclerView recyclerView;
    private LinearLayout emptyBox;
    private RelativeLayout progressLayout, contentLayout;
    private ImageButton addButton;
    private SwipeActionCallback swipeCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * normalMode is true while swiping and the add button are off; loaded records that a product
     * fetch has already been started, not that it finished.
     */
    private boolean normalMode = true, loaded = false;
    /**
     * Holds the catalog code of the chosen product. Typing free text does not set it: only picking
     * a suggestion or opening an existing row for edit does, and the clear button and resetForm
     * empty it, so the accept check effectively requires a product picked from the list.
     */
    private String selectedProductCode = "";

    /**
     * Receives swipes from the SwipeActionCallback attached in edit mode; position is the adapter
     * row that was swiped.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

            // Read before anything else so the id passed to the edit form and the delete request
            // belongs to the swiped row.
            final String productId = String.valueOf(productAdapter.getProduct(position).getId());
            // Rebinding the row makes the swiped item redraw in place instead of staying slid off
            // screen while the form or confirmation is shown.
            productAdapter.notifyItemChanged(position);
            // Left swipe asks to delete the product, any other direction opens the edit form
            if (direction != ItemTouchHelper.LEFT) {

                // A non-empty id tells showProductDialog to fill the form from products at this
                // position and to send an update rather than an insert.
                showProductDialog(productId, position);

            } else {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Fırsat Ürün Silme Onayı");
                alertDialog.setMessage("Ürünü Silmek İstediğinize Emin Misiniz?");
                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The row is removed from the list only inside the delete
                                // request's success handler, not here.
                                deleteProduct(productId, position);
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Redraws the row again so a cancelled delete leaves the item
                                // visible.
                                productAdapter.notifyItemChanged(position);

                            }
                        });

                alertDialog.show();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the edit toggle.
        setHasOptionsMenu(true);

        if (getArguments() != null) {

            Gson gson = new Gson();
            // Decoded with a plain Gson, matching the plain Gson used in newInstance to encode it.
            user = gson.fromJson(getArguments().getString("user"), User.class);
            opportunityId = getArguments().getString("opportunityId");

        }

        productHolder = new CrmOppProductHolder();
        // This instance is used for every server reply and for copying and sending products; the
        // date format applies to any Date fields they contain.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        products = new ArrayList<>();
        productAdapter = new ProductOppAdapter(products, getActivity(), null);
        // Started here, before any view exists, so the catalog and currencies are usually loaded
        // by the time the user opens the form.
        loadProductAttributes();

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first removes items left from the host or an earlier call, so the edit toggle
        // appears at most once and only when permitted.
        menu.clear();

        if (user.hasAuth("MWPL-B103020")) {

            inflater.inflate(R.menu.menu_edit, menu);

            menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each click flips between edit mode and normal mode, swapping the icon to
                    // match.
                    if (normalMode) {

                        item.setIcon(R.drawable.ic_close);
                        normalMode = false;
                        addButton.setVisibility(View.VISIBLE);
                        // Without this second permission only right swipes are enabled, and the
                        // listener treats any non-left swipe as an edit, so deletion is reachable
                        // only for users who hold it.
                        if (user.hasAuth("MWPL-B103030")) {
                            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);
                        } else {
                            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.RIGHT, swipeListener);
                        }
                        swipeCallback.setRightText("Sil");
                        swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                        swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                        swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_400));
                        swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
                        swipeCallback.setLeftText("Düzenle");
                        swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                        // Converts 18 sp to pixels; for example, a scaledDensity of 2.0 gives 36
                        // px.
                        swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);

                        // A new helper is built on every entry into edit mode and attached to the
                        // visible list.
                        itemTouchHelper = new ItemTouchHelper(swipeCallback);
                        itemTouchHelper.attachToRecyclerView(recyclerView);

                    } else {
                        item.setIcon(R.drawable.ic_edit);
                        normalMode = true;
                        addButton.setVisibility(View.GONE);
                        // Attaching the helper to a throwaway RecyclerView detaches it from the
                        // real list, which turns swiping off.
                        itemTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));

                    }

                    return true;
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_opportunity_product, container, false);

        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);
        addButton = rootView.findViewById(R.id.ibAddProduct);

        emptyBox = rootView.findViewById(R.id.llEmptyBox);

        recyclerView = rootView.findViewById(R.id.recyclerProducts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row additions and removals here do not change the RecyclerView's own size, which lets it
        // skip full relayouts.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(productAdapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id marks a new product; the position is not used for inserts.
                showProductDialog("", 0);

            }
        });

        // Fields outlive the view, so when the view is recreated with products already loaded the
        // list is kept instead of fetched again.
        if (products.isEmpty()) {
            loadProducts();
            loaded = true;
        }
        return rootView;
    }

    /**
     * The user is stored as a JSON string in the arguments, which onCreate decodes.
     */
    public static OpportunityProductFragment newInstance( User user, String opportunityId) {

        OpportunityProductFragment fragment = new OpportunityProductFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("opportunityId", opportunityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Leaving the page drops edit mode: the add button hides and swiping is detached, though
        // the menu icon is not changed here.
        if (!visible) {
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
                normalMode =  true;
            }
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
        }
        // isVisible is false until the view is attached, so an early visibility hint loads nothing
        // and onCreateView does the first load instead.
        if (this.isVisible()) {

            if (visible && !loaded) {
                loadProducts();
                loaded = true;
            }
        }

    }

    /**
     * Builds the form and binds the controls that do not depend on which product is being edited;
     * a new call replaces any earlier dialog.
     */
    private void createDialog() {

        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_new_opportunity_product);
            // Not cancelable, so the form closes only through the cancel button or a successful
            // save.
            dialog.setCancelable(false);

            Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            // Clears both the chosen code and the visible name, so the user must pick a product
            // again before saving.
            dialog.findViewById(R.id.clearProduct).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedProductCode = "";
                    final AutoCompleteTextView productName = dialog.findViewById(R.id.productName);
                    productName.setText("");
                }
            });

            // The spinner lists productHolder's currencies in order, which lets selectCurrency
            // select by index in that same list.
            AppCompatSpinner spinnerCurrency = dialog.findViewById(R.id.spinnerCurrency);
            CurrencyWithIconAdapter currencyAdapter = new CurrencyWithIconAdapter(getActivity(), productHolder.getCurrencys());
            currencyAdapter.setShowIcon(false);
            spinnerCurrency.setAdapter(currencyAdapter);
            // Strips the padding from the selected currency view each time a currency is chosen.
            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView)view.findViewById(R.id.currency_name)).setPadding(0,0,0,0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            Window window = dialog.getWindow();

            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Wrapping content and centering keeps the form sized to its fields; the keyboard
                // starts hidden and the window resizes when it opens.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

    }


    /**
     * Resets the form, fills it from products at position when productId is non-empty, and rebinds
     * accept so the save uses this call's id and position.
     */
    private void showProductDialog(final String productId, final int position) {

        // When no dialog exists yet it is only built here, and the form is neither filled nor
        // shown in this call.
        if (dialog == null) {
            createDialog();
        } else {

            final AutoCompleteTextView productName = dialog.findViewById(R.id.productName);
            final AppCompatEditText piece = dialog.findViewById(R.id.piece);
            final AppCompatEditText price = dialog.findViewById(R.id.price);
            final AppCompatEditText probability = dialog.findViewById(R.id.probability);
            final AppCompatEditText desc = dialog.findViewById(R.id.desc);
            final AppCompatSpinner spinnerCurrency = dialog.findViewById(R.id.spinnerCurrency);



            // Rebound on each show; the position is the index in the adapter's current filtered
            // suggestions, which is where the chosen code is read from.
            productName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedProductCode = ((ProductAutoCompleteAdapter) productName.getAdapter()).getItem(position).getCode();
                }
            });

            // Runs before the edit branch so values left from an earlier session never leak into
            // the form; the edit branch then overwrites them.
            resetForm();
            if (!productId.equals("")) {

                Product product = products.get(position);
                selectedProductCode = product.getCode();
                productName.setText(product.getName());
                piece.setText(product.getCount());
                price.setText(product.getPrice());
                desc.setText(product.getDescription());
                probability.setText(product.getProbability());
                selectCurrency(product.getCurrency().getCode());
                // Setting the name text can start autocomplete filtering, so the suggestion list
                // that would pop up is closed.
                productName.dismissDropDown();
            }

            // Replaced on every show, so the listener always captures the current productId and
            // position instead of those from an earlier edit.
            dialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The product code must be chosen, and count and price must be non-blank after
                    // trimming; probability, description and currency are not checked.
                    if (!selectedProductCode.equals("") && piece.getText() != null && !TextUtils.isEmpty(piece.getText().toString().trim())
                            && price.getText() != null && !TextUtils.isEmpty(price.getText().toString().trim())) {

                        Product product;
                        if (productId.equals("")) {
                            product = new Product();
                        } else {
                            // An edit changes a copy of the object held in products, so the row's
                            // data changes only after the server replies.
                            product = gson.fromJson(gson.toJson(products.get(position)), Product.class);
                            product.setId(productId);
                        }

                        product.setCode(selectedProductCode);
                        product.setName(productName.getText().toString().trim());
                        product.setDescription(desc.getText().toString().trim());
                        product.setPrice(price.getText().toString().trim());
                        product.setProbability(probability.getText().toString().trim());
                        product.setCurrency((General) spinnerCurrency.getSelectedItem());
                        product.setCount(piece.getText().toString().trim());
                        // Both values are parsed as decimals before saving. For example, count "3"
                        // and price "250" give "750", and "12.5" is accepted. The multiplication
                        // is exact and does not wrap.
                        product.setAmount(new BigDecimal(product.getCount()).multiply(new BigDecimal(product.getPrice())).toPlainString());
                        // Every product saved from this form gets this fixed type value.
                        product.setType("M1");

                        // The dialog stays open until the server confirms the save.
                        saveProduct(product, position);

                    } else {

                        // Each missing input gets its own message: a toast for the product, and
                        // field errors for count and price.
                        if (selectedProductCode.equals("")) {
                            AppUtils.showInfoToast(getActivity(), "Lütfen ürün seçiniz!");
                        }
                        if (TextUtils.isEmpty(piece.getText())) {

                            piece.setError("Lütfen miktarı giriniz!");
                        }

                        if (TextUtils.isEmpty(price.getText())) {

                            price.setError("Lütfen miktarı giriniz!");
                        }
                    }
                }
            });

            dialog.show();

        }
    }

    /**
     * Scans currencies for the first code match; if none matches, the spinner keeps its current
     * selection.
     */
    private void selectCurrency(String code) {

        for (int i = 0; i < productHolder.getCurrencys().size(); i++) {
            General general = productHolder.getCurrencys().get(i);
            if (general.getCode().equals(code)) {
                AppCompatSpinner spinnerCurrency = dialog.findViewById(R.id.spinnerCurrency);       spinnerCurrency.setSelection(i, true);
                return;
            }
        }
    }

    /**
     * Fetches the product catalog and currency list for the form; the reply replaces productHolder
     * and rebuilds the dialog so its spinner uses the new currencies.
     */
    private void loadProductAttributes() {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/oppproductattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    productHolder = gson.fromJson(generalResponse.getData(), CrmOppProductHolder.class);
                    // Rebuilding here discards any dialog made earlier with the empty holder.
                    createDialog();

                    // Skipped when the fragment is detached, because the adapter needs a context.
                    if (getActivity() != null) {
                        ProductAutoCompleteAdapter adapter = new ProductAutoCompleteAdapter(getActivity(), R.layout.product_textview, productHolder.getProducts());
                        adapter.notifyDataSetChanged();
                        AutoCompleteTextView productName = dialog.findViewById(R.id.productName);
                        productName.setAdapter(adapter);
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object sent as UTF-8 bytes; every request in this class sends
                // the user id and company code the same way.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("companyCode", user.getCompanyCode());

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups this request with the others in this class, so the shared queue can
        // cancel them together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Replaces the list with the server's products for this opportunity and switches between the
     * list and the empty box by the result.
     */
    private void loadProducts() {

        // Cleared before the request is sent, but the adapter is notified only when a non-empty
        // reply arrives.
        products.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/opportunityproducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {

                            Type listType = new TypeToken<List<Product>>() {
                            }.getType();
                            List<Product> list = gson.fromJson(generalResponse.getData(), listType);

                            // An empty reply shows the empty box and hides the list.
                            if (!list.isEmpty()) {
                                products.addAll(list);
                                productAdapter.notifyDataSetChanged();
                                emptyBox.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {

                                emptyBox.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // The progress view is hidden and content shown on success, server error
                        // and network failure alike.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("companyCode", user.getCompanyCode());
                jsonObject.addProperty("opportunityId", opportunityId);
                String requestBody = jsonObject.toString();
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
     * Sends an insert or update and, on success, patches products in place: a null product id
     * means insert, otherwise the item at pos is replaced.
     */
    private void saveProduct(final Product product, final int pos) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/oppproductinupdel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    // The form closes only on success; on any error it stays open with the user's
                    // input.
                    dialog.dismiss();
                    // For an insert, the server's data field becomes the new id, so later edits
                    // and deletes of this row send that id.
                    if (product.getId() == null) {
                        product.setId(generalResponse.getData());
                        products.add(product);
                        productAdapter.notifyDataSetChanged();
                        AppUtils.showSuccessSnackbar(getActivity(),"Ürün Başarıyla Eklendi.");
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyBox.setVisibility(View.GONE);
                    } else {
                        // Replaces the list entry with the edited copy that was sent, so the row
                        // shows exactly what the server accepted.
                        products.set(pos, product);
                        productAdapter.notifyDataSetChanged();
                        AppUtils.showSuccessSnackbar(getActivity(),"Ürün Başarıyla Güncellendi!");
                    }

                    // Leaves the form blank for the next open.
                    resetForm();
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            // A network failure only shows a toast; the progress and content views are left
            // unchanged here.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("companyCode", user.getCompanyCode());
                jsonObject.addProperty("opportunityId", opportunityId);
                // addProperty stores a string, so the product goes in as a JSON-encoded string
                // inside the body rather than as a nested object.
                jsonObject.addProperty("product", gson.toJson(product));
                // The same endpoint also receives deletes, which send statu "0" and a recordId
                // instead of a product.
                jsonObject.addProperty("statu", "1");
                String requestBody = jsonObject.toString();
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
     * Puts the form back to its defaults: currency "TRY" if that code is listed, count 1, and
     * every other field empty with no product chosen.
     */
    private void resetForm() {

        selectCurrency("TRY");
        final AutoCompleteTextView productName = dialog.findViewById(R.id.productName);
        final AppCompatEditText piece = dialog.findViewById(R.id.piece);
        final AppCompatEditText price = dialog.findViewById(R.id.price);
        final AppCompatEditText probability = dialog.findViewById(R.id.probability);
        final AppCompatEditText desc = dialog.findViewById(R.id.desc);

        // Focus goes to the product name, the first field the user must fill.
        productName.requestFocus();

        selectedProductCode = "";
        piece.setText("1");
        price.getText().clear();
        probability.getText().clear();
        desc.getText().clear();
        productName.getText().clear();
    }

    /**
     * Asks the server to remove the product with productId and, on success, removes the row at the
     * position captured when it was swiped.
     */
    private void deleteProduct(final String productId, final int position) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/oppproductinupdel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    // Uses the position from the swipe, so it assumes the list order has not
                    // changed since then.
                    products.remove(position);
                    productAdapter.notifyDataSetChanged();
                    AppUtils.showSuccessSnackbar(getActivity(),"Ürün Başarıyla Silindi!");

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

                // Runs after both success and server error, so the empty box always matches the
                // list's current size.
                if (products.isEmpty()) {
                    emptyBox.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    emptyBox.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("companyCode", user.getCompanyCode());
                // The record id is sent as given; no opportunity id is sent for a delete.
                jsonObject.addProperty("recordId", productId);
                jsonObject.addProperty("statu", "0");
                String requestBody = jsonObject.toString();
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
