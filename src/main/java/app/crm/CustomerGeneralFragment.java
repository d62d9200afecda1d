/*
 * Loads one customer's general, contact and location details from the server, shows them
 * read-only, and lets the user edit and save them. onCreate reads the user, customer id and flags
 * from the arguments, and onCreateView binds the views and starts two requests: one for the
 * contact list and one for the customer detail. The detail response fills customerDetail, then the
 * read-only views, the edit fields and the spinners, and only after that attaches the change
 * watchers. View and edit mode are switched by swapping the visibility of paired detail and edit
 * layouts, and hasChanges records any user edit so that leaving the page can offer to save. Saving
 * copies the customer, overlays the edited values, posts it, and puts the copy into customerDetail
 * only after the server reports success. Extra links are added and deleted through their own
 * request and mirrored in the adresses list that the link adapter displays.
 */
package app.crm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ExtraLinkAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.selfservice.CustomerMapFragment;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;
import valvotec.model.CustomerDetailHolder;
import valvotec.model.General;
import valvotec.model.GeneralAdress;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * View fields are assigned in onCreateView. customerDetail stays null until the detail request
 * succeeds, so bindCustomerDetails, bindEditFields, saveCustomer, getCodeByName and the add-link
 * dialog all assume that response has already arrived.
 */
public class CustomerGeneralFragment extends Fragment {

    private TextView titleText, taxPlaceText, taxNoText, accTypeText, descText, respText, semtText, cityText, countryText, telephoneText, telephone2Text, telephone3Text, faxText, fax2Text, mailText, websiteText, activityAreaText, semtDotText, editTradeLabel, tradeLabel, editTcTaxLabel, tcTaxLabel, currencyText;
    private LinearLayout taxDepartmentLayout, taxNoLayout, accLayout, commDescLayout, mainTelephoneLayout, faxLayout, mailLayout, webLayout, telephoneLayout, telephone2Layout, telephone3Layout, extraInfoLayout, locationEditLayout, editTaxLayout;
    private ImageButton addExtraLinkButton;
    private ImageView mapButton;
    private RelativeLayout progressLayout, detailLayout;
    private LinearLayout generalDetailLayout, generalEditLayout, contactDetailLayout, contactEditLayout, locationDetailLayout;
    private AppCompatSpinner accountTypeSpinner, countrySpinner, citySpinner, areaSpinner;
    private List<GeneralAdress> adresses;
    private AppCompatEditText nameEdit, tradeNameEdit, taxDepartmentEdit, taxNumberEdit, descEdit, tel1Edit, tel2Edit, tel3Edit, fax1Edit, fax2Edit, mailEdit, webEdit, semtEdit, addressEdit;
    private AutoCompleteTextView respPersonView;
    private ExtraLinkAdapter extraLinkAdapter;
    private Dialog extraLinkDialog;
    private MenuItem editMenuItem, saveMenuItem;
    private SwipeActionCallback swipeCallback;
    /**
     * Only respPersonId has an initializer here. latitude and longitude are set only when the
     * customer has both coordinates. respPersonId is replaced by the stored code in
     * bindEditFields, by a contact pick, or cleared by the clear icon.
     */
    private String latitude, longitude, customerId, respPersonId = "";
    private Gson gson;
    private List<Profile> profiles;
    /**
     * isEditMode comes from the arguments and is consumed by the first detail response. The three
     * Init flags start false so that each spinner's first selection callback, caused by binding
     * rather than by the user, does not set hasChanges. countryInit starts true so that the first
     * country callback installs the city listener.
     */
    private boolean isEditMode = false, hasChanges = false, accountTypeInit = false, cityInit = false, areaInit = false, countryInit = true, visibleOnce = false, isList;
    private CustomerDetailHolder customerDetail;
    private User user;
    /**
     * Receives 1 or 0 through notifyListener. It stays null unless setListener is called or the
     * field is assigned directly.
     */
    public OnActionListener listener;

    /**
     * Attached to the extra-link list only when the user has the delete permission checked in
     * onCreateView. A swipe in view mode is reverted rather than deleted. In edit mode the user
     * confirms first, and the row leaves adresses only after the server accepts the delete.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {

            // A visible general detail layout means view mode. notifyItemChanged rebinds the row,
            // which draws the swiped item back into place.
            if (generalDetailLayout.getVisibility() == View.VISIBLE) {
                AppUtils.showInfoSnackbar(getActivity(), "Silmek için düzenleme moduna geçiniz...");
                extraLinkAdapter.notifyItemChanged(position);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Ek bilgiyi silmek istediğinize emin misiniz?");
                builder.setCancelable(false)
                        .setPositiveButton("Evet",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The position is read from the view holder at click time,
                                        // not from the captured position, so it reflects the
                                        // adapter's current order. Deletion is sent as action "1";
                                        // the local list changes in sendExtraLinkUpdate's success
                                        // branch.
                                        sendExtraLinkUpdate(adresses.get(viewHolder.getAdapterPosition()), "1");
                                    }
                                })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Declining the delete rebinds the row so that it slides back into
                                // view.
                                extraLinkAdapter.notifyItemChanged(position);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    };


    /**
     * Copies the text under the clip label "data". The confirmation toast appears only when the
     * clipboard service was obtained.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            AppUtils.showInfoToast(getActivity(), "Panoya Kopyalandı...");
        }
    }


    /**
     * Callback to the host. In this class the first argument is always 1 or 0 and the status is
     * always an empty string.
     */
    public interface OnActionListener {
        void onAction(int isEdit, Object status);
    }


    /**
     * Scans the city list for the first entry whose name equals the given name, ignoring case, and
     * returns that entry's id, not its code. For example, "Foo" matches a city named "FOO". When
     * nothing matches it returns "". saveCustomer uses this to turn the selected city name into
     * the id it sends.
     */
    private String getCodeByName(String name){

        for (int i=0; i<customerDetail.getCitys().size(); i++){
           if (customerDetail.getCitys().get(i).getName().toUpperCase().equals(name.toUpperCase())){
               return customerDetail.getCitys().get(i).getId();
           }
       }
        return "";
    }


    /**
     * Returns a new watcher for each field it is added to. Any text change sets hasChanges,
     * including a programmatic setText. That is why loadCustomerDetail attaches these only after
     * bindEditFields, and why the discard branch of setUserVisibleHint clears hasChanges after
     * rebinding.
     */
    private TextWatcher createChangeWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }


    /**
     * The superclass is told the argument, which also drives the logic below. isVisible()
     * keeps the layouts from being touched before the view exists. When the page is hidden while
     * editing with unsaved changes, the user is asked whether to save. Otherwise it just returns
     * to view mode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (!isVisibleToUser) {
                // Edit mode is detected from the detail layout being hidden, not from a separate
                // flag. Hiding the page in view mode, or in edit mode with no changes, just
                // switches to view mode.
                if (generalDetailLayout.getVisibility() == View.GONE && hasChanges) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Değişiklikler kayıt edilsin mi?");
                    builder.setCancelable(false)
                            .setPositiveButton("Evet",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // saveCustomer returns before its request completes,
                                            // so these rebinds use the unchanged customerDetail.
                                            // updateCustomer binds again with the new values when
                                            // the server succeeds.
                                            saveCustomer();
                                            bindCustomerDetails();
                                            showViewMode();
                                            hasChanges = false;
                                            dialog.cancel();
                                        }
                                    })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    showViewMode();
                                    bindCustomerDetails();
                                    // Refilling the edit fields fires the text watchers and sets
                                    // hasChanges again, so the reset on the next line has to come
                                    // after this call.
                                    bindEditFields();
                                    hasChanges = false;
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    showViewMode();
                }
            }

            // Set the first time the page becomes visible after its view exists; this method is
            // the only place that writes it.
            if (isVisibleToUser && !visibleOnce) {
                visibleOnce = true;
            }

        }
    }

    /**
     * Adds or deletes one extra link. Action "0" adds the link locally, using the id the server
     * returns; any other action removes it. On success the adapter is refreshed and the dialog is
     * dismissed. On a server-reported error the server's message is shown, and on a transport
     * error a generic service error is shown.
     */
    private void sendExtraLinkUpdate(final GeneralAdress extraLink, final String action) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/indelextralink", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is a wrapper with an error flag, a message and a data string. For an
                // add, the data string is the new link's id.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (action.equals("0")) {
                        AppUtils.showSuccessSnackbar(getActivity(), "Ek Bilgi Eklenmiştir.");

                        // Replaces the empty id set in showAddExtraLinkDialog, so that a later
                        // delete of this link sends the server's id.
                        extraLink.setId(generalResponse.getData());
                        adresses.add(extraLink);
                    } else {
                        AppUtils.showSuccessSnackbar(getActivity(), "Ek Bilgi Silinmiştir.");
                        // The swipe path passes an object taken from adresses itself, so remove
                        // finds that same entry.
                        adresses.remove(extraLink);
                    }
                    extraLinkAdapter.notifyDataSetChanged();
                    // Also runs after a delete, when the dialog is usually not showing; dismissing
                    // a dialog that is not showing has no effect.
                    extraLinkDialog.dismiss();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the snackbar once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", user.getUserId());
                jsonValues.addProperty("customerId", customerId);
                // The link is serialized to JSON text and stored as a string property, so it
                // arrives as an escaped string inside the outer JSON object, not as a nested
                // object.
                jsonValues.addProperty("adress", gson.toJson(extraLink));

                final String mRequestBody = jsonValues.toString();
                try {
                    // The string built above is never null, and UTF-8 is a charset every Java
                    // platform must support, so in practice this returns the encoded bytes.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag lets the queue cancel every request of this screen together with Volley's
        // cancelAll(tag).
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Creates the add-link dialog once for each successful detail load and fills its type spinner.
     * The accept button is wired later, each time showAddExtraLinkDialog opens it. The dialog can
     * be dismissed by Back, by an outside touch or by the cancel button.
     */
    private void showExtraLinkDialog(List<General> typeList) {

        extraLinkDialog = new Dialog(getActivity());
        extraLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extraLinkDialog.setContentView(R.layout.dialog_new_extralink);
        extraLinkDialog.setCancelable(true);

        AppCompatSpinner typeSpinner = extraLinkDialog.findViewById(R.id.spinnerTypes);
        CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), typeList);
        adapter.setShowIcon(false);
        typeSpinner.setAdapter(adapter);

        Button btn_cancel = extraLinkDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraLinkDialog.dismiss();
            }
        });
    }

    private void loadCustomerDetail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customerdetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // The data field is itself a JSON string, so it is decoded a second time into
                    // the detail holder. That holder carries the customer and the country, city,
                    // account type and extra-link type lists.
                    customerDetail = gson.fromJson(generalResponse.getData(), CustomerDetailHolder.class);
                    Customer customer = customerDetail.getCustomer();
                    bindCustomerDetails();
                    // The edit-mode argument applies only to this first response. Clearing it
                    // means a later toggle is driven only by the menu.
                    if (isEditMode) {
                        showEditMode();
                        isEditMode = false;

                    } else {
                        showViewMode();
                    }

                    // On the station list page, a customer in this fixed group name tells the host
                    // 1 right after loading.
                    if (isList && (customer.getGroup().equals("İstasyonlar"))) {
                        notifyListener(1);
                    }

                    // Runs before the text watchers below are attached, so filling the edit fields
                    // here does not set hasChanges.
                    bindEditFields();

                    CurrencyWithIconAdapter countryAdapter = new CurrencyWithIconAdapter(getActivity(), customerDetail.getCountrys());
                    countryAdapter.setShowIcon(false);
                    countrySpinner.setAdapter(countryAdapter);

                    CurrencyWithIconAdapter accTypeAdapter = new CurrencyWithIconAdapter(getActivity(), customerDetail.getAccTypes());
                    accTypeAdapter.setShowIcon(false);
                    accountTypeSpinner.setAdapter(accTypeAdapter);

                    // Rebuilds the city list for the selected country each time the country
                    // changes. If the country code is non-empty, a placeholder with id "-1" is
                    // added first, so city position 0 is never a real city and saveCustomer
                    // rejects it. If the code is empty, the list holds only the cities whose code
                    // is also empty.
                    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            List<General> cityList = new ArrayList<>();
                            TextView currencyName = view.findViewById(R.id.currency_name);
                            // Names longer than 20 characters are drawn at 13sp and the rest at
                            // 17sp; for example, a 25-character name gets 13sp. The
                            // setTextSize(float) overload uses sp units.
                            currencyName.setTextSize(customerDetail.getCountrys().get(i).getName().length() > 20 ? 13 : 17);
                            currencyName.setPadding(0,0,0,0);
                            String code = customerDetail.getCountrys().get(i).getCode();
                            if (!code.equals("")){
                                cityList.add(new General("-Seçiniz-", "-1", ""));
                            }
                            for (General city : customerDetail.getCitys()) {
                                if (code.equals(city.getCode())) {
                                    cityList.add(city);
                                }
                            }

                            CurrencyWithIconAdapter cityAdapter = new CurrencyWithIconAdapter(getActivity(), cityList);
                            cityAdapter.setShowIcon(false);
                            citySpinner.setAdapter(cityAdapter);

                            // Spinner selection callbacks arrive after the current code returns,
                            // so the first call here follows the programmatic selection made below
                            // with countryInit still true. That first call installs the city
                            // listener once and restores the stored city. Every later call is a
                            // user change, which resets the city list and counts as an edit.
                            if (countryInit) {
                                countryInit = false;
                                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // The first city callback comes from the selection
                                        // restored just below, not from the user.
                                        if (!cityInit) {
                                            cityInit = true;
                                        } else {
                                            hasChanges = true;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                                // Matches by name, because the customer's city field holds the
                                // display name after a load or a successful save.
                                selectSpinnerValue(cityList, citySpinner, customerDetail.getCustomer().getCity());
                            } else {
                                hasChanges = true;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Marks an edit on every area selection after the first.
                    areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (!areaInit) {
                                areaInit = true;
                            } else {
                                hasChanges = true;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    if (customer.getRegionType() != null) {
                        // A region of "Yurtiçi" selects position 1, and any other non-null value
                        // selects 2. The positions follow the order of the location string array.
                        // saveCustomer maps position 1 to "A" and any other allowed position to
                        // "B".
                        areaSpinner.setSelection(customer.getRegionType().equals("Yurtiçi") ? 1 :2);
                    }

                    // Same first-callback rule as the area spinner, guarded by accountTypeInit.
                    accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (!accountTypeInit) {
                                accountTypeInit = true;
                            } else {
                                hasChanges = true;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Both lookups match by display name; account type is matched against the
                    // customer's group. countryInit is set true again after the requests, so the
                    // pending first country callback still takes the initial path.
                    selectSpinnerValue(customerDetail.getCountrys(), countrySpinner, customer.getCountry());
                    selectSpinnerValue(customerDetail.getAccTypes(), accountTypeSpinner, customer.getGroup());
                    countryInit = true;

                    // The dialog gets a copy of the type list. The accept handler indexes the
                    // original list with the spinner position, and both lists have the same order.
                    List<General> types = new ArrayList<>();
                    types.addAll(customerDetail.getExtraLinkTypes());
                        showExtraLinkDialog(types);

                    // The content is revealed only on success; after an error the progress layout
                    // stays up.
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);

                    // Each field gets its own watcher, attached once after the initial bind so
                    // that only later text changes mark the page as edited.
                    nameEdit.addTextChangedListener(createChangeWatcher());
                    tradeNameEdit.addTextChangedListener(createChangeWatcher());
                    taxDepartmentEdit.addTextChangedListener(createChangeWatcher());
                    taxNumberEdit.addTextChangedListener(createChangeWatcher());
                    descEdit.addTextChangedListener(createChangeWatcher());
                    tel1Edit.addTextChangedListener(createChangeWatcher());
                    tel2Edit.addTextChangedListener(createChangeWatcher());
                    tel3Edit.addTextChangedListener(createChangeWatcher());
                    fax1Edit.addTextChangedListener(createChangeWatcher());
                    fax2Edit.addTextChangedListener(createChangeWatcher());
                    mailEdit.addTextChangedListener(createChangeWatcher());
                    webEdit.addTextChangedListener(createChangeWatcher());
                    semtEdit.addTextChangedListener(createChangeWatcher());
                    addressEdit.addTextChangedListener(createChangeWatcher());


                } else {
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

                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", user.getUserId());
                jsonValues.addProperty("customerId", customerId);

                final String mRequestBody = jsonValues.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The user travels as JSON text in the arguments and is parsed back in onCreate. isEditOpen is
     * stored under "isEditMode" and isStationPage under "isList", and those keys are the ones
     * onCreate reads.
     */
    public static CustomerGeneralFragment newInstance(User user, String customerId, boolean isPotential, boolean isEditOpen, boolean isStationPage) {
        CustomerGeneralFragment customerDetailFragment = new CustomerGeneralFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("customerId", customerId);
        args.putBoolean("isPotential", isPotential);
        args.putBoolean("isEditMode", isEditOpen);
        args.putBoolean("isList", isStationPage);
        customerDetailFragment.setArguments(args);
        return customerDetailFragment;
    }


    /**
     * Shows the read-only layouts and hides the edit ones and the add-link button. The extra-info
     * section is hidden only when there are no links; otherwise its visibility is left unchanged.
     * The menu items may be null before the options menu exists or when the user lacks the edit
     * permission, so each one is checked.
     */
    private void showViewMode() {
        generalDetailLayout.setVisibility(View.VISIBLE);
        contactDetailLayout.setVisibility(View.VISIBLE);
        locationDetailLayout.setVisibility(View.VISIBLE);
        addExtraLinkButton.setVisibility(View.GONE);


        generalEditLayout.setVisibility(View.GONE);
        contactEditLayout.setVisibility(View.GONE);
        locationEditLayout.setVisibility(View.GONE);

        if (editMenuItem != null) {
            editMenuItem.setIcon(R.drawable.ic_edit);
        }

        if (adresses == null) {
            adresses = new ArrayList<>();
        }

        if (adresses.size() == 0) {
            extraInfoLayout.setVisibility(View.GONE);
        }

        if (saveMenuItem != null) {
            saveMenuItem.setVisible(false);
        }

    }


    /**
     * Always shows the extra-info section, even with no links, so that the add-link button inside
     * it can be reached. The edit icon becomes a close icon and the save action appears.
     */
    private void showEditMode() {

        generalDetailLayout.setVisibility(View.GONE);
        contactDetailLayout.setVisibility(View.GONE);
        locationDetailLayout.setVisibility(View.GONE);


        generalEditLayout.setVisibility(View.VISIBLE);
        contactEditLayout.setVisibility(View.VISIBLE);
        locationEditLayout.setVisibility(View.VISIBLE);
        extraInfoLayout.setVisibility(View.VISIBLE);
        addExtraLinkButton.setVisibility(View.VISIBLE);


        if (editMenuItem != null) {
            editMenuItem.setIcon(R.drawable.ic_close);
        }

        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }

    }

    private void showAddExtraLinkDialog() {

        final EditText url = extraLinkDialog.findViewById(R.id.url);
        final EditText desc = extraLinkDialog.findViewById(R.id.desc);
        url.setText("https://");
        desc.getText().clear();


        final AppCompatSpinner typeSpinner = extraLinkDialog.findViewById(R.id.spinnerTypes);

        View btnAccept = extraLinkDialog.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralAdress adrs = new GeneralAdress();
                // The type code is taken from the detail's type list at the spinner's position;
                // that list has the same order as the copy shown in the spinner.
                adrs.setAddressType(customerDetail.getExtraLinkTypes().get(typeSpinner.getSelectedItemPosition()).getCode());
                adrs.setDesc(desc.getText().toString().trim());
                adrs.setUrl(url.getText().toString().trim());
                // An empty id marks a new link; the server's id replaces it on success.
                adrs.setId("");
                sendExtraLinkUpdate(adrs, "0");
            }
        });

        extraLinkDialog.show();
        extraLinkDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Fetches the contact list, which has no user or customer in its body, and replaces the
     * contents of profiles. The autocomplete adapter is built only while the fragment is still
     * attached. This runs alongside the detail request, and neither waits for the other.
     */
    private void loadContacts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> data = gson.fromJson(generalResponse.getData(), type);
                    profiles.clear();
                    profiles.addAll(data);

                    if (getActivity() != null) {
                        final ProfileAutoCompleteAdapter adapter = new ProfileAutoCompleteAdapter(getActivity(),R.layout.message_textview, profiles);
                        respPersonView.setAdapter(adapter);
                        respPersonView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The adapter's item at the clicked index is taken from its
                                // current, possibly filtered list. Typing a name without picking
                                // one leaves respPersonId unchanged, and no text watcher is on
                                // this view, so typing alone does not set hasChanges.
                                String s = adapter.getItem(i).getPersonelCode();
                                respPersonId = s;
                                hasChanges = true;
                            }
                        });
                    }
                } else {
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

                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("contactList", "1");

                final String mRequestBody = jsonValues.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Does nothing when no listener is set. The status passed is always an empty string.
     */
    private void notifyListener(int isEdit) {
        if (listener != null) {
            listener.onAction(isEdit, "");
        }

    }


    /**
     * Opens a chooser for sending an HTML mail with the given address as the only recipient.
     */
    private void sendEmail(String email) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        getContext().startActivity(Intent.createChooser(emailIntent, "Mail Gönder"));
    }

    /**
     * Fills the read-only views from customerDetail's customer. Record type "P" uses the person
     * fields: the title is the uppercased name and surname when both are non-blank, so "a" and "b"
     * become "A B", and the TC number is shown under the tax label. Other records show the trade
     * name and the tax fields. Each optional section is shown only when its value is non-blank.
     */
    private void bindCustomerDetails() {
        Customer customer = customerDetail.getCustomer();

        if (customer.getRecordType().equals("P")) {
            tradeLabel.setText("Adı Soyadı");

            if (customer.getPersonName() != null && !TextUtils.isEmpty(customer.getPersonName())
                    && customer.getPersonSurname() != null && !TextUtils.isEmpty(customer.getPersonSurname())) {
                titleText.setText(customer.getPersonName().toUpperCase() + " " + customer.getPersonSurname().toUpperCase());
            } else {
                titleText.setText(customer.getName());
            }
            tcTaxLabel.setText("TC No");
            taxNoText.setText(customer.getTcNo());
            // In this branch taxNoLayout's visibility is not set, so it keeps whatever state it
            // had before.
            taxDepartmentLayout.setVisibility(View.GONE);


        } else {

            tradeLabel.setText("Ticari Unvan");
            titleText.setText(customer.getTradeName());

            if (customer.getTaxNumber() != null && !TextUtils.isEmpty(customer.getTaxNumber().trim())) {
                taxNoText.setText(customer.getTaxNumber());
                taxNoLayout.setVisibility(View.VISIBLE);

            } else {
                taxNoLayout.setVisibility(View.GONE);
            }


            if (customer.getTaxDepartment() != null && !TextUtils.isEmpty(customer.getTaxDepartment().trim())) {
                taxPlaceText.setText(customer.getTaxDepartment().toUpperCase());
                taxDepartmentLayout.setVisibility(View.VISIBLE);
            } else {
                taxDepartmentLayout.setVisibility(View.GONE);
            }

        }

        activityAreaText.setText(customer.getRegionType());


        if (customer.getGroup() != null && !TextUtils.isEmpty(customer.getGroup().trim())) {
            accTypeText.setText(customer.getGroup());
            accLayout.setVisibility(View.VISIBLE);
        } else {
            accLayout.setVisibility(View.GONE);
        }

        // getRespPerson must be non-null because it is trimmed. A blank value is shown as a fixed
        // placeholder word.
        respText.setText(TextUtils.isEmpty(customer.getRespPerson().trim()) ? "Yok" : customer.getRespPerson());

        if (customer.getDistrict() != null && !TextUtils.isEmpty(customer.getDistrict().trim())) {
            semtText.setText(customer.getDistrict().toUpperCase());
            semtText.setVisibility(View.VISIBLE);
            semtDotText.setVisibility(View.VISIBLE);
        } else {
            semtText.setVisibility(View.GONE);
            semtDotText.setVisibility(View.GONE);
        }

        currencyText.setText(customer.getCurrency());
        cityText.setText(customer.getCity());
        countryText.setText(customer.getCountry());

        // The phone section is hidden only when all three numbers are null. If any number is
        // non-null, the section is left as it was unless one number is non-blank, and each row is
        // then shown or hidden on its own.
        if (customer.getPhoneNumber1() == null && customer.getPhoneNumber2() == null && customer.getPhoneNumber3() == null) {
            mainTelephoneLayout.setVisibility(View.GONE);
        } else {

            if ((customer.getPhoneNumber1() != null && !TextUtils.isEmpty(customer.getPhoneNumber1().trim()))
                    || (customer.getPhoneNumber2() != null && !TextUtils.isEmpty(customer.getPhoneNumber2().trim()))
                    || (customer.getPhoneNumber3() != null && !TextUtils.isEmpty(customer.getPhoneNumber3().trim()))) {
                mainTelephoneLayout.setVisibility(View.VISIBLE);
            }

            if (customer.getPhoneNumber1() != null && !TextUtils.isEmpty(customer.getPhoneNumber1().trim())) {
                telephoneLayout.setVisibility(View.VISIBLE);
                telephoneText.setText(customer.getPhoneNumber1());
            } else {
                telephoneLayout.setVisibility(View.GONE);
            }

            if (customer.getPhoneNumber2() != null && !TextUtils.isEmpty(customer.getPhoneNumber2().trim())) {
                telephone2Layout.setVisibility(View.VISIBLE);
                telephone2Text.setText(customer.getPhoneNumber2());
            } else {
                telephone2Layout.setVisibility(View.GONE);
            }

            if (customer.getPhoneNumber3() != null && !TextUtils.isEmpty(customer.getPhoneNumber3().trim())) {
                telephone3Layout.setVisibility(View.VISIBLE);
                telephone3Text.setText(customer.getPhoneNumber3());
            } else {
                telephone3Layout.setVisibility(View.GONE);
            }
        }

        if (customer.getFaxNumber1() == null && customer.getFaxNumber2() == null) {
            faxLayout.setVisibility(View.GONE);
        } else {

            if ((customer.getFaxNumber1() != null && !TextUtils.isEmpty(customer.getFaxNumber1().trim()))
                    || (customer.getFaxNumber2() != null && !TextUtils.isEmpty(customer.getFaxNumber2().trim()))) {
                faxLayout.setVisibility(View.VISIBLE);
            }

            // Unlike the section check above, the fax row checks compare with "" without trimming,
            // so a value of only spaces still shows its row.
            if (customer.getFaxNumber1() != null && !customer.getFaxNumber1().equals("")) {
                faxText.setText(customer.getFaxNumber1());
                faxText.setVisibility(View.VISIBLE);
            } else {
                faxText.setVisibility(View.GONE);
            }

            if (customer.getFaxNumber2() != null && !customer.getFaxNumber2().equals("")) {
                fax2Text.setText(customer.getFaxNumber2());
                fax2Text.setVisibility(View.VISIBLE);
            } else {
                fax2Text.setVisibility(View.GONE);
            }
        }

        if (customer.getEmail() != null && !TextUtils.isEmpty(customer.getEmail())) {
            mailText.setText(customer.getEmail());
            mailLayout.setVisibility(View.VISIBLE);
        } else {
            mailLayout.setVisibility(View.GONE);
        }

        if (customer.getWeb() != null && !TextUtils.isEmpty(customer.getWeb()) && !customer.getWeb().equals("http://")) {
            websiteText.setText(customer.getWeb());
            webLayout.setVisibility(View.VISIBLE);
        } else {
            webLayout.setVisibility(View.GONE);
        }

        if (customer.getDescription() != null && !TextUtils.isEmpty(customer.getDescription().trim())) {
            descText.setText(customer.getDescription());
            commDescLayout.setVisibility(View.VISIBLE);
        } else {
            commDescLayout.setVisibility(View.GONE);
        }

        // Replaces the contents of adresses with the customer's extra links.
        adresses.clear();
        // adresses is the same list instance the link adapter was built with in onCreate, so it is
        // cleared and refilled in place rather than reassigned. getExtraAdress must be non-null.
        if (customer.getExtraAdress().size() > 0) {
            extraInfoLayout.setVisibility(View.VISIBLE);
            adresses.addAll(customer.getExtraAdress());
        } else {
            extraInfoLayout.setVisibility(View.GONE);
        }
        extraLinkAdapter.notifyDataSetChanged();

        // The map button appears only when both coordinates are non-blank. Otherwise latitude and
        // longitude keep their earlier values but the button is hidden.
        if (customer.getLatitude() != null && customer.getLongtitude() != null) {
            if (!TextUtils.isEmpty(customer.getLatitude().trim()) && !TextUtils.isEmpty(customer.getLongtitude().trim())) {
                mapButton.setVisibility(View.VISIBLE);
                latitude = customer.getLatitude();
                longitude = customer.getLongtitude();
            } else {
                mapButton.setVisibility(View.GONE);
            }
        } else {
            mapButton.setVisibility(View.GONE);
        }


    }

    /**
     * Copies the customer into the edit widgets and resets respPersonId to the stored code,
     * discarding any contact picked earlier. For record type "P" without separate name fields, the
     * name is split on spaces and only the first two parts are used: "A B C" fills "A" and "B". A
     * one-word name leaves both fields unchanged.
     */
    private void bindEditFields() {
        Customer customer = customerDetail.getCustomer();
        descEdit.setText(customer.getDescription());
        tel1Edit.setText(customer.getPhoneNumber1());
        tel2Edit.setText(customer.getPhoneNumber2());
        tel3Edit.setText(customer.getPhoneNumber3());
        fax1Edit.setText(customer.getFaxNumber1());
        fax2Edit.setText(customer.getFaxNumber2());
        mailEdit.setText(customer.getEmail());
        webEdit.setText(customer.getWeb());
        semtEdit.setText(customer.getDistrict());
        addressEdit.setText(customer.getAddress());
        respPersonView.setText(customer.getRespPerson().trim());
        respPersonId = customer.getRespPersonCode();

        if (customer.getRecordType().equals("P")) {

            if (customer.getPersonName() != null && customer.getPersonSurname() != null) {
                nameEdit.setText(customer.getPersonName());
                tradeNameEdit.setText(customer.getPersonSurname());
            } else {
                if (customer.getName().split(" ").length>1){
                    nameEdit.setText(customer.getName().split(" ")[0]);
                    tradeNameEdit.setText(customer.getName().split(" ")[1]);
                }
            }

            // For record type "P", the second field holds the surname and the tax-number field
            // holds the TC number. The tax department row is hidden.
            editTradeLabel.setText("Soyadı");
            editTcTaxLabel.setText("TC No");
            taxNumberEdit.setText(customer.getTcNo());

            editTaxLayout.setVisibility(View.GONE);

        } else {
            editTradeLabel.setText("Ticari Unvan");
            editTcTaxLabel.setText("Vergi No");

            editTaxLayout.setVisibility(View.VISIBLE);
            nameEdit.setText(customer.getName());
            tradeNameEdit.setText(customer.getTradeName());
            taxNumberEdit.setText(customer.getTaxNumber());
            taxDepartmentEdit.setText(customer.getTaxDepartment());
        }

    }

    /**
     * Opens the map fragment with the stored coordinates and the shown title. It replaces the
     * activity's content frame and is added to the back stack, so Back returns to this screen.
     */
    private void openMap() {

        Bundle args = new Bundle();
        Fragment fragment = new CustomerMapFragment();
        args.putString("latitude", latitude);
        args.putString("longtitude", longitude);
        args.putString("customerName", titleText.getText().toString());
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, "maps")
                .addToBackStack("maps")
                .commit();
    }

    /**
     * Opens the URL with whatever activity handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(browserIntent);
    }


    /**
     * Selects the first entry whose name equals the value exactly (case-sensitive) and clears
     * hasChanges. With no match, the selection and the flag are unchanged. The selection callback
     * fires later, where the Init flags decide whether it counts as an edit.
     */
    private void selectSpinnerValue(List<General> list, AppCompatSpinner spinner, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(value)) {
                spinner.setSelection(i, true);
                hasChanges = false;
                break;
            }
        }
    }

    /**
     * Posts the edited copy with the user id and company code; the customer is sent as a JSON
     * string property. On success, the spinner-backed fields are overwritten with display names,
     * because saveCustomer stored codes and ids for the server. The copy then replaces
     * customerDetail's customer and the views are rebound. On failure customerDetail is untouched.
     */
    private void updateCustomer(final Customer customer) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/updatecustomer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), "Müşteri Bilgileri Güncellendi!");
                    }
                    hasChanges = false;

                    // The account type name is read from the same list, at the same position, that
                    // saveCustomer used for the code.
                    customer.setAccountType(customerDetail.getAccTypes().get(accountTypeSpinner.getSelectedItemPosition()).getName());
                    customer.setCountry(((General) countrySpinner.getSelectedItem()).getName());
                    customer.setCity(((General) citySpinner.getSelectedItem()).getName());
                    // The region becomes the spinner's display string, which bindCustomerDetails
                    // later shows as the activity area.
                    customer.setRegionType(areaSpinner.getSelectedItem().toString());

                    customerDetail.setCustomer(customer);
                    bindCustomerDetails();
                    showViewMode();


                } else {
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

                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty("userId", user.getUserId());
                jsonValues.addProperty("companyCode", user.getCompanyCode());
                jsonValues.addProperty("customer", gson.toJson(customer));

                final String mRequestBody = jsonValues.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Saving requires all four spinners to be past position 0 and non-blank name and trade-name
     * fields. It posts a modified copy of the customer, so customerDetail changes only after
     * updateCustomer succeeds. When validation fails, it only marks errors and shows a hint; it
     * sends nothing.
     */
    private void saveCustomer() {

        if (countrySpinner.getSelectedItemPosition() != 0 && citySpinner.getSelectedItemPosition() != 0
                && accountTypeSpinner.getSelectedItemPosition() != 0 && areaSpinner.getSelectedItemPosition() != 0 &&
                tradeNameEdit.getText() != null && !TextUtils.isEmpty(tradeNameEdit.getText().toString().trim()) && nameEdit.getText() != null && !TextUtils.isEmpty(nameEdit.getText().toString().trim())) {

            // A Gson round trip makes a deep copy, so the edits below leave customerDetail's
            // customer unchanged.
            Customer customer = gson.fromJson(gson.toJson(customerDetail.getCustomer()), Customer.class);

            // This mirrors bindEditFields. With separate name fields both are written back;
            // otherwise name and surname are joined with one space into the single name field. The
            // surname field is not trimmed.
            if (customer.getRecordType().equals("P")) {

                if (customer.getPersonName()!=null && customer.getPersonSurname()!=null){
                    customer.setPersonName(nameEdit.getText().toString().trim());
                    customer.setPersonSurname(tradeNameEdit.getText().toString());
                } else {
                    customer.setName(nameEdit.getText().toString().trim() + " " + tradeNameEdit.getText().toString());
               }

                customer.setTcNo(taxNumberEdit.getText().toString());
            } else {
                customer.setName(nameEdit.getText().toString().trim());
                customer.setTradeName(tradeNameEdit.getText().toString());

            }

            customer.setTaxDepartment(taxDepartmentEdit.getText().toString());
            // The tax number is taken from the shared tax-number field for every record type, so a
            // "P" record sends its TC number in both fields.
            customer.setTaxNumber(taxNumberEdit.getText().toString());
            // The code at the selected position is sent; updateCustomer swaps it for the name
            // after success.
            customer.setAccountType(customerDetail.getAccTypes().get(accountTypeSpinner.getSelectedItemPosition()).getCode());

            // The listener is told 1 or 0 from the copy's group value before the request is sent,
            // whatever the server later answers.
            if (customer.getGroup().equals("020")) {
                notifyListener(1);
            } else {
                notifyListener(0);
            }


            customer.setRespPerson(respPersonView.getText().toString());
            customer.setRespPersonCode(respPersonId);
            // Position 1 becomes "A" and any other position becomes "B"; position 0 never reaches
            // here because of the check above.
            customer.setRegionType(areaSpinner.getSelectedItemPosition() == 1 ? "A" : "B");
            customer.setDescription(descEdit.getText().toString());
            customer.setPhoneNumber1(tel1Edit.getText().toString());
            customer.setPhoneNumber2(tel2Edit.getText().toString());
            customer.setPhoneNumber3(tel3Edit.getText().toString());
            customer.setFaxNumber1(fax1Edit.getText().toString());
            customer.setFaxNumber2(fax2Edit.getText().toString());
            customer.setEmail(mailEdit.getText().toString());
            customer.setWeb(webEdit.getText().toString());
            // The country is sent as its code and the city as an id found from the selected city's
            // name.
            customer.setCountry(((General) countrySpinner.getSelectedItem()).getCode());
            customer.setCity(getCodeByName(((General) citySpinner.getSelectedItem()).getName()));
            customer.setDistrict(semtEdit.getText().toString());
            customer.setAddress(addressEdit.getText().toString());

            updateCustomer(customer);
        } else {

            // Only the two text fields get inline errors, and only when they are completely empty.
            // A blank spinner or a name of only spaces fails the check above but is reported only
            // by the snackbar.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                nameEdit.setError(getString(R.string.requireField));
            }

            if (TextUtils.isEmpty(tradeNameEdit.getText())) {
                tradeNameEdit.setError(getString(R.string.requireField));
            }

            AppUtils.showInfoSnackbar(getActivity(), "Lütfen Gerekli Alanları Doldurunuz.");
        }

    }

    /**
     * Places the call directly only when CALL_PHONE is already granted. Otherwise it asks for the
     * permission with request code 1 and returns without calling.
     */
    private void callPhone(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);

            return;
        }
        getContext().startActivity(callIntent);
    }

    /**
     * Opens the messaging app with the number in the "address" extra.
     */
    public void sendSms(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phoneNumber);
        startActivity(intent);
    }


    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Creates profiles and adresses before any view exists, so the link adapter and later requests
     * share these two instances. The user and flags are read from the arguments written by
     * newInstance. Clicking a link opens it through openUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        profiles = new ArrayList<>();
        adresses = new ArrayList<>();
        // The date pattern treats Z as a literal character.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            customerId = getArguments().getString("customerId");
            isEditMode = getArguments().getBoolean("isEditMode");
            isList = getArguments().getBoolean("isList", false);
        }

        extraLinkAdapter = new ExtraLinkAdapter(adresses, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                GeneralAdress adrs = (GeneralAdress) item;
                openUrl("https://" + adrs.getUrl().replace("http://", "").replace("https://", "").trim());
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {

            }
        });
    }

    /**
     * The edit and save actions exist only for potential customers when the user has the edit
     * permission; otherwise both items stay null. The edit item switches modes by the detail
     * layout's visibility. Closing edit mode this way keeps the edited fields and hasChanges as
     * they are.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if (getArguments().getBoolean("isPotential")) {
            if (user.hasAuth("MWPL-B10101010")) {
                inflater.inflate(R.menu.menu_edit, menu);
                editMenuItem = menu.findItem(R.id.action_edit);
                saveMenuItem = menu.findItem(R.id.action_save);

                editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (generalDetailLayout.getVisibility() == View.VISIBLE) {
                            showEditMode();
                        } else {
                            showViewMode();
                        }
                        return true;
                    }
                });

                saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        saveCustomer();
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Inflates the layout, binds every view field, wires the click handlers, and starts the
     * contact and detail requests. The detail request is started last, because its response writes
     * into the views bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customer_generaldet, container, false);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        generalDetailLayout = view.findViewById(R.id.generalDetailLayout);
        generalEditLayout = view.findViewById(R.id.generalEditLayout);
        contactDetailLayout = view.findViewById(R.id.contactDetailLayout);
        contactEditLayout = view.findViewById(R.id.contactEditLayout);
        locationDetailLayout = view.findViewById(R.id.locationDetailLayout);
        locationEditLayout = view.findViewById(R.id.locationEditLayout);

        addExtraLinkButton = view.findViewById(R.id.ibAddExtraLink);

        ImageView clearTextImage = view.findViewById(R.id.ivClearRespPerson);
        clearTextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               respPersonId = "";
               respPersonView.getText().clear();
               hasChanges = true;
            }
        });

        // The first selection event of each spinner comes from binding, not from the user
        accountTypeInit = false;
        cityInit = false;
        // A recreated view gets new spinners and fields that are filled again when the detail is
        // reloaded, so the dirty flag starts clear as well.
        hasChanges = false;
        areaInit = false;

        extraInfoLayout = view.findViewById(R.id.extraInfoLayout);
        RecyclerView extraInfoList = view.findViewById(R.id.extraInfoList);
        extraInfoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        extraInfoList.setHasFixedSize(true);
        extraInfoList.setAdapter(extraLinkAdapter);


        // Swipe-to-delete is wired only with this permission. The callback is built once and
        // reused, while a new touch helper is attached to each newly created list.
        if (user.hasAuth("MWPL-B10101020")) {
            if (swipeCallback == null) {
                swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
                swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                swipeCallback.setRightText("Sil");
                swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                // Converts 18sp to pixels; with a scaledDensity of 2 the text size is 36px.
                swipeCallback.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
            }

            new ItemTouchHelper(swipeCallback).attachToRecyclerView(extraInfoList);
        }


        taxDepartmentLayout = view.findViewById(R.id.taxDepartmentLayout);
        taxNoLayout = view.findViewById(R.id.taxNoLayout);
        accLayout = view.findViewById(R.id.accLayout);
        commDescLayout = view.findViewById(R.id.commDescLayout);
        mainTelephoneLayout = view.findViewById(R.id.mainTelephoneLayout);
        faxLayout = view.findViewById(R.id.faxLayout);
        mailLayout = view.findViewById(R.id.mailLayout);
        webLayout = view.findViewById(R.id.webLayout);
        telephoneLayout = view.findViewById(R.id.telephoneLayout);
        telephone2Layout = view.findViewById(R.id.telephone2Layout);
        telephone3Layout = view.findViewById(R.id.telephoneLayout3);


        semtDotText = view.findViewById(R.id.semtDot);
        mapButton = view.findViewById(R.id.viewAdressToMap);
        titleText = view.findViewById(R.id.commTitle);
        taxPlaceText = view.findViewById(R.id.taxPlace);
        taxNoText = view.findViewById(R.id.taxNo);
        accTypeText = view.findViewById(R.id.commAccType);
        respText = view.findViewById(R.id.commResp);
        descText = view.findViewById(R.id.commDesc);
        semtText = view.findViewById(R.id.semt);
        cityText = view.findViewById(R.id.city);
        countryText = view.findViewById(R.id.country);
        telephoneText = view.findViewById(R.id.telephone);
        telephone2Text = view.findViewById(R.id.telephone2);
        telephone3Text = view.findViewById(R.id.telephone3);
        faxText = view.findViewById(R.id.fax);
        fax2Text = view.findViewById(R.id.fax2);
        mailText = view.findViewById(R.id.mail);
        websiteText = view.findViewById(R.id.website);
        activityAreaText = view.findViewById(R.id.activityArea);
        currencyText = view.findViewById(R.id.currency);

        tradeLabel = view.findViewById(R.id.tvTrade);
        tcTaxLabel = view.findViewById(R.id.tvTcTaxName);


        nameEdit = view.findViewById(R.id.name);
        tradeNameEdit = view.findViewById(R.id.tradeName);
        taxDepartmentEdit = view.findViewById(R.id.taxDepartment);

        taxNumberEdit = view.findViewById(R.id.taxNumber);
        descEdit = view.findViewById(R.id.edtDesc);
        tel1Edit = view.findViewById(R.id.editTel1);
        tel2Edit = view.findViewById(R.id.editTel2);
        tel3Edit = view.findViewById(R.id.editTel3);
        fax1Edit = view.findViewById(R.id.editFax1);
        fax2Edit = view.findViewById(R.id.editFax2);
        mailEdit = view.findViewById(R.id.editMail);
        webEdit = view.findViewById(R.id.editWeb);
        semtEdit = view.findViewById(R.id.editSemt);
        addressEdit = view.findViewById(R.id.editAdress);


        accountTypeSpinner = view.findViewById(R.id.spinnerAccountType);
        areaSpinner = view.findViewById(R.id.spinnerArea);

        // The area entries come from the location string array. Their order defines the positions
        // 1 and 2 used when loading and saving the region.
        ArrayAdapter<String> idAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.location)));
        areaSpinner.setAdapter(idAdapter);

        countrySpinner = view.findViewById(R.id.spinnerCountry);
        citySpinner = view.findViewById(R.id.spinnerCity);

        respPersonView = view.findViewById(R.id.tvRespPerson);
        editTradeLabel = view.findViewById(R.id.tvEditTrade);
        editTcTaxLabel = view.findViewById(R.id.tvEditTcTaxName);

        editTaxLayout = view.findViewById(R.id.editTaxLayout);

        loadContacts();

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });


        telephoneText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });


        telephone2Text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });


        telephone3Text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });


        faxText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });

        fax2Text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });

        mailText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyText(((TextView) view).getText().toString());
                return true;
            }
        });


        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The website opens with http after any scheme is stripped, unlike extra links,
                // which are forced to https.
                openUrl("http://" + websiteText.getText().toString().replace("http://", "").replace("https://", ""));
            }
        });


        view.findViewById(R.id.phone1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(telephoneText.getText().toString().trim());
            }
        });

        view.findViewById(R.id.phone2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(telephone2Text.getText().toString().trim());
            }
        });

        view.findViewById(R.id.phone3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(telephone3Text.getText().toString().trim());
            }
        });

        view.findViewById(R.id.sms1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms(telephoneText.getText().toString().trim());
            }
        });

        view.findViewById(R.id.sms2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms(telephone2Text.getText().toString().trim());
            }
        });

        view.findViewById(R.id.sms3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms(telephone3Text.getText().toString().trim());
            }
        });


        view.findViewById(R.id.mailImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(mailText.getText().toString().trim());
            }
        });

        addExtraLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddExtraLinkDialog();
            }
        });

        // The detail load must come after all views and listeners above are set up.
        loadCustomerDetail();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
        }
    }
}
