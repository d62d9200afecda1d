/*
 * Shows a dialog where the user either picks a stored product configuration from a spinner or
 * builds a new one from server-supplied option groups, then saves it and hands it to a listener.
 * loadProductConfig fetches the stored configs and the option groups, fills the spinner, and
 * splits the groups into required and optional lists. Each choice in the required list resets the
 * later groups and re-filters the optional ones, and restoreSelection then matches the resulting
 * code string against the stored configs. Spinner position 0 is treated as building a new
 * configuration, while any other position shows a stored one read-only. Gun setup runs
 * fetchUtvInfo, loadUtvSubConfig, optionally loadSubConfigs, showUtvDialog and
 * TransferButtonListener, and saveSubConfig stores the result in gunConfig, which sendConfig
 * requires before it saves and transfers.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.StockConfigureAdapter;
import app.adapters.SelectedStockConfigureAdapter;
import app.adapters.RequiredStockConfigureAdapter;
import app.util2.AppUtils;

import adapter.ItemClickListener;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOfferProductConfigHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.PumpConfigure;
import valvotec.model.RequestSingleton;
import valvotec.model.StockConfig;
import valvotec.model.StockConfigure;
import valvotec.model.StockConfigureItem;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Holds every piece of selection state as fields shared between the server callbacks, the
 * adapters' click listeners and the spinner listener, so all of them must run on the main thread
 * in callback order.
 */
public class ProductConfigFragment extends DialogFragment {

    /**
     * Optional receiver of the finished configuration; when it is null, transferConfig still shows
     * its toast and dismisses the dialog.
     */
    public ConfigTransferListener transferListener;

    /**
     * Built in onCreate and used to parse every server response, and also to serialise the user
     * for the product detail dialog.
     */
    private Gson gson;
    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;
    private User user;

    private TextView nameView;
    private AppCompatEditText descriptionField;
    private ImageButton saveButton;
    private ImageButton sendButton;
    private AppCompatSpinner configSpinner;
    private String productName;
    private String productCode;

    private RequiredStockConfigureAdapter optionsAdapter;
    private StockConfigureAdapter extraOptionsAdapter;
    private SelectedStockConfigureAdapter selectedAdapter;
    private SelectedStockConfigureAdapter selectedExtraAdapter;

    private RecyclerView optionsRecycler;
    private RecyclerView extraOptionsRecycler;
    private RecyclerView selectedOptionsRecycler;
    private RecyclerView selectedExtraOptionsRecycler;

    /**
     * Required option groups (isOptional false) in server order; list positions drive the cascade,
     * where choosing group i resets groups after i.
     */
    private List<StockConfigure> options;
    /**
     * Optional option groups; these are refiltered and reset whenever a required choice changes.
     */
    private List<StockConfigure> extraOptions;
    /**
     * Scratch list rebuilt on each required choice from the ops codes of the groups before the
     * clicked position, then handed to optionsAdapter as its selected values.
     */
    private List<String> selectedCodes;

    /**
     * Read-only view of a stored configuration; holds the same StockConfigure instances as options
     * and extraOptions, so setSelected calls made while filling it also change those lists.
     */
    private List<StockConfigure> selectedOptions;
    private List<StockConfigure> selectedExtraOptions;

    /**
     * Built once in onCreate from getActivity(), so the fragment must already be attached to an
     * activity when it is created.
     */
    private Dialog utvDialog;
    /**
     * Gun setup id, taken from the arguments or from saveSubConfig's response; empty means no gun
     * setup has been saved, which blocks sending when requiresGunSetup is true.
     */
    private String gunConfig = "";
    /**
     * Space-joined alias names of the current choices, shown in nameView while a new configuration
     * is being built.
     */
    private String selectedNames = "";
    /**
     * Id of the stored configuration that matches the current choices, or empty when none matches;
     * sent to the listener by transferConfig.
     */
    private String configCode = "";

    /**
     * Null until the first successful loadProductConfig response; the spinner listener and
     * restoreSelection index into it by spinner position.
     */
    private CrmOfferProductConfigHolder configHolder;
    /**
     * Time of the last product card click on the elapsedRealtime clock, used to drop repeat clicks
     * within one second.
     */
    private long lastClickTime= 0;
    // skips the next spinner callback caused by a programmatic selection
    private boolean ignoreSpinnerEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The date pattern only affects Date fields in the parsed models; the responses here are
        // otherwise read as strings and plain objects.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Every argument is optional; a missing key leaves the field null, or for gunConfig and
        // configCode replaces the "" default with null.
        if (getArguments() != null) {
            productCode = getArguments().getString("productCode");
            gunConfig = getArguments().getString("productGunConfig");
            configCode = getArguments().getString("productConfig");
            productName = getArguments().getString("productName");
            // Every request body reads userId and companyCode from this object, so the arguments
            // must carry the user JSON before any request is sent.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        options = new ArrayList<>();
        extraOptions = new ArrayList<>();
        selectedCodes = new ArrayList<>();
        selectedOptions = new ArrayList<>();
        selectedExtraOptions = new ArrayList<>();
        // Adapter for the read-only list of required choices in a stored configuration; short
        // clicks do nothing.
        selectedAdapter = new SelectedStockConfigureAdapter(selectedOptions, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position) {

            }

            @Override
            public void onItemLongClick(View v, Object object, int position) {
                // A long click reported with a null view opens gun setup for that group;
                // fetchUtvInfo acts only when the id matches a required group.
                if (v == null) {
                    StockConfigure configure = (StockConfigure) object;
                    fetchUtvInfo(configure.getId());
                }
            }
        });
        // Optional choices of a stored configuration are display-only, so both callbacks are
        // empty.
        selectedExtraAdapter = new SelectedStockConfigureAdapter(selectedExtraOptions, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position) {

            }

            @Override
            public void onItemLongClick(View v, Object object, int position) {

            }
        });
        // The dialog is created before any view exists, because it does not depend on this
        // fragment's layout.
        createUtvDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_offer_product_config, container, false);
        progressLayout = rootView.findViewById(R.id.progress);
        detailLayout = rootView.findViewById(R.id.detail);
        nameView = rootView.findViewById(R.id.configurationName);
        descriptionField = rootView.findViewById(R.id.configurationDesc);
        saveButton = rootView.findViewById(R.id.bt_save);
        sendButton = rootView.findViewById(R.id.bt_send);
        TextView productNameView = rootView.findViewById(R.id.productName);
        TextView productCodeView = rootView.findViewById(R.id.productCode);
        optionsRecycler = rootView.findViewById(R.id.recyclerOptions);
        // optionsAdapter and extraOptionsAdapter are still null on first creation;
        // loadProductConfig attaches the real adapters once the server data arrives.
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionsRecycler.setHasFixedSize(true);
        optionsRecycler.setAdapter(optionsAdapter);
        extraOptionsRecycler = rootView.findViewById(R.id.recyclerExtraOptions);
        extraOptionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        extraOptionsRecycler.setHasFixedSize(true);
        extraOptionsRecycler.setAdapter(extraOptionsAdapter);
        selectedOptionsRecycler = rootView.findViewById(R.id.recyclerSelectedOptions);
        selectedOptionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectedOptionsRecycler.setHasFixedSize(true);
        selectedOptionsRecycler.setAdapter(selectedAdapter);
        selectedExtraOptionsRecycler = rootView.findViewById(R.id.recyclerSelectedExtraOptions);
        selectedExtraOptionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectedExtraOptionsRecycler.setHasFixedSize(true);
        selectedExtraOptionsRecycler.setAdapter(selectedExtraAdapter);
        productNameView.setText(productName);
        productCodeView.setText(productCode);
        View productCard = rootView.findViewById(R.id.productCard);
        productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps within 1000 ms are ignored: a tap at 5000 ms followed by one at 5600
                // ms opens only one detail dialog.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Opens the product detail dialog as a child fragment with isOperationEnable set
                // to false and an empty imageId.
                Bundle b = new Bundle();
                ProductDetailFragment dialog = new ProductDetailFragment();
                b.putString("user", gson.toJson(user));
                b.putString("productName", productName);
                b.putString("productCode", productCode);
                b.putString("imageId", "");
                b.putBoolean("isOperationEnable", false);
                dialog.setArguments(b);
                dialog.show(getChildFragmentManager(), "test");
            }
        });
        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils.showInfoToast(getActivity(), "Yeni konfigürasyonu kaydet.");
                // Returning false leaves the long press unconsumed after the hint toast is shown.
                return false;
            }
        });
        // Saving asks for confirmation first; on Yes the current name, code string and trimmed
        // description are saved with mode "0", which reloads the configs afterwards instead of
        // transferring.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Konfigürasyonu Kaydetme Onayı");
                builder.setMessage("Konfigürasyonu kaydetmek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveConfig(nameView.getText().toString(), buildSelectedCodes(), descriptionField.getText().toString().trim(), "0");
                            }
                        }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        sendButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils.showInfoToast(getActivity(), "Konfigürasyon bilgisini ürüne aktar.");
                return false;
            }
        });
        // Sending also asks for confirmation; sendConfig then runs the gun-setup and completeness
        // checks.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Konfigürasyonu Aktar");
                builder.setMessage("Konfigürasyonu seçili ürüne aktarmak istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendConfig();
                            }
                        }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        configSpinner = rootView.findViewById(R.id.configurations);
        rootView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Switching between a stored configuration (the entry has a code) and building a new one;
        // configHolder must be loaded before a user selection reaches this listener.
        configSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null view means no row view was bound for the selection, so the event is
                // dropped, including the ignore flag.
                if (view != null) {
                    TextView v = view.findViewById(R.id.currency_name);
                    v.setPadding(0, 0, 0, 0);
                    // Consumes the one callback produced by a programmatic setSelection, so stored
                    // state set just before it is not overwritten.
                    if (ignoreSpinnerEvent) {
                        ignoreSpinnerEvent = false;
                        return;
                    }
                    // Spinner entries were built from configHolder.getConfigs() in the same order,
                    // so position indexes both lists alike.
                    General general = (General) parent.getAdapter().getItem(position);
                    // A stored configuration: show the send button instead of save and clear
                    // gunConfig, so gun setup must be redone before sending.
                    if (general.getCode() != null) {
                        saveButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        gunConfig = "";
                        nameView.setText(general.getName());
                        descriptionField.setText(configHolder.getConfigs().get(position).getDesc());
                        // The entry's id is split at commas and each part is matched against item
                        // ids in every group; for ids "12,40" the groups owning items 12 and 40
                        // are marked selected, in that order.
                        String[] ids = general.getId().split(",");

                        // Cleared before refilling, because the lists are shared with the adapters
                        // and would otherwise accumulate earlier selections.
                        selectedOptions.clear();
                        selectedExtraOptions.clear();

                        for (String itemId : ids) {
                            for (StockConfigure configure : configHolder.getConfigures()) {
                                List<StockConfigureItem> configures = configure.getConfigures();
                                for (StockConfigureItem item : configures) {
                                    if (item.getId().equals(itemId)) {
                                        configure.setSelected(item.getName());
                                        configure.setSelectedId(item.getId());
                                        // Each matched group goes to the required or optional
                                        // display list by its isOptional flag.
                                        if (!configure.isOptional()) {
                                            selectedOptions.add(configure);
                                        } else {
                                            selectedExtraOptions.add(configure);
                                        }
                                    }
                                }
                            }
                        }
                        selectedAdapter.notifyDataSetChanged();
                        selectedExtraAdapter.notifyDataSetChanged();
                        optionsRecycler.setVisibility(View.GONE);
                        selectedOptionsRecycler.setVisibility(View.VISIBLE);
                        extraOptionsRecycler.setVisibility(View.GONE);
                        selectedExtraOptionsRecycler.setVisibility(View.VISIBLE);

                        // Remembers the stored config id so that sendConfig can transfer it
                        // without saving again.
                        configCode = configHolder.getConfigs().get(position).getId();
                    } else {
                        // New-configuration mode: show the editable lists and clear the name and
                        // description for the user to build them.
                        optionsRecycler.setVisibility(View.VISIBLE);
                        selectedOptionsRecycler.setVisibility(View.GONE);
                        extraOptionsRecycler.setVisibility(View.VISIBLE);
                        selectedExtraOptionsRecycler.setVisibility(View.GONE);
                        nameView.setText("");
                        descriptionField.setText("");
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadProductConfig();
        return rootView;
    }

    /**
     * Posts userId, companyCode and productCode, then rebuilds the spinner, both option lists and
     * their adapters from the response; saveConfig calls this again after a mode "0" save.
     */
    private void loadProductConfig() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/offerproductconfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // On a server-reported error the message is shown and the progress layout stays
                // visible.
                if (!generalResponse.isHasError()) {
                    configHolder = gson.fromJson(generalResponse.getData(), CrmOfferProductConfigHolder.class);
                    // The spinner adapter is replaced only when stored configs exist; otherwise it
                    // keeps its previous adapter.
                    if (!configHolder.getConfigs().isEmpty()) {
                        List<General> configList = new ArrayList<>();
                        for (StockConfig config : configHolder.getConfigs()) {
                            configList.add(new General(config.getCodeName(), config.getCode(), config.getId()));
                        }
                        if (!configList.isEmpty()) {
                            CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), configList);
                            adapter.setShowIcon(true);
                            configSpinner.setAdapter(adapter);
                        }
                    }
                    // Cleared first because a reload after a save refills the same lists.
                    options.clear();
                    extraOptions.clear();
                    if (!configHolder.getConfigures().isEmpty()) {
                        for (StockConfigure sc : configHolder.getConfigures()) {
                            if (!sc.isOptional()) {
                                options.add(sc);
                            } else {
                                // Optional groups start with their clear flag off.
                                sc.setClear(false);
                                extraOptions.add(sc);
                            }
                        }
                    }

                    // A new adapter is created on every load, so the listener captures the freshly
                    // filled options list.
                    optionsAdapter = new RequiredStockConfigureAdapter(options, new ItemClickListener() {
                        @Override
                        public void onItemClick(View v, Object object, int position) {
                            // A non-null view means a value was chosen in the group at position; a
                            // null view means the group was cleared.
                            if (v != null) {
                                General selectedValue = (General) object;
                                // Rebuilds the selected prefix from groups 0..position-1 that are
                                // not cleared, are visible and have an ops code; for position 2
                                // only groups 0 and 1 are read.
                                if (selectedValue.getId() != null) {
                                    selectedCodes.clear();
                                    for (int i = 0; i < position; i++) {
                                        if (!options.get(i).isClear() && options.get(i).isVisible() && !options.get(i).getOpsCode().equals("")) {
                                            selectedCodes.add(options.get(i).getOpsCode());
                                        }
                                    }
                                    optionsAdapter.setSelectedValues(selectedCodes);
                                }
                                // Adds the chosen code only once, so reselecting the same value
                                // does not duplicate it.
                                if (!optionsAdapter.getSelectedValues().contains(selectedValue.getCode())) {
                                    optionsAdapter.addSelectedValue(selectedValue.getCode());
                                }
                                // Groups after the changed one are reset, because their choices
                                // may depend on it.
                                optionsAdapter.resetAfter(position);

                                selectedNames = buildSelectedNames();
                                nameView.setText(selectedNames);

                                // Optional choices are wiped and refiltered by the required codes;
                                // the adapter is null when the product has no optional groups.
                                if (extraOptionsAdapter != null) {
                                    for (StockConfigure codeProductOption : extraOptions) {
                                        codeProductOption.setSelectedId("");
                                        codeProductOption.setSelected("");
                                        codeProductOption.setClear(false);
                                        codeProductOption.setVisible(true);
                                    }
                                    extraOptionsAdapter.setFilters(optionsAdapter.getSelectedValues());
                                    extraOptionsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A cleared group resets itself and everything after it before the
                                // optional groups are reset the same way.
                                optionsAdapter.resetFrom(position);
                                if (extraOptionsAdapter != null) {
                                    for (StockConfigure codeProductOption : extraOptions) {
                                        codeProductOption.setSelectedId("");
                                        codeProductOption.setSelected("");
                                        codeProductOption.setClear(false);
                                        codeProductOption.setVisible(true);
                                    }
                                    extraOptionsAdapter.setFilters(optionsAdapter.getSelectedValues());
                                    extraOptionsAdapter.notifyDataSetChanged();
                                }
                                selectedNames = buildSelectedNames();
                                nameView.setText(selectedNames);
                            }
                            // After every change the code string is matched against stored configs
                            // so that an equal stored configuration is selected in the spinner.
                            restoreSelection();
                        }

                        @Override
                        public void onItemLongClick(View v, Object object, int position) {
                            // A long press on a row opens gun setup for that group, but only once
                            // the group has a selected id.
                            if (v != null) {
                                StockConfigure stockConfigure = (StockConfigure) object;
                                if (stockConfigure.getId() != null) {
                                    fetchUtvInfo(stockConfigure.getId());
                                } else {
                                    AppUtils.showInfoToast(getActivity(), "Lütfen ÜTV seçiniz...");
                                }
                            } else {
                                // A null view requests a reset of later groups; the bound check
                                // skips positions past the end of the adapter.
                                if (position < optionsAdapter.getItemCount()) {
                                    optionsAdapter.resetAfter(position);
                                }
                            }
                        }
                    });
                    // Only the first required group is enabled up front; later groups open as
                    // earlier ones are chosen.
                    if (!options.isEmpty()) {
                        optionsAdapter.getConfigure(0).setClear(false);
                        optionsAdapter.getConfigure(0).setVisible(true);
                    }
                    optionsRecycler.setAdapter(optionsAdapter);

                    // extraOptionsAdapter stays null when there are no optional groups, which the
                    // required-list listener checks before using it.
                    if (!extraOptions.isEmpty()) {
                        extraOptionsAdapter = new StockConfigureAdapter(extraOptions, new ItemClickListener() {
                            @Override
                            public void onItemClick(View v, Object object, int position) {
                                General selectedValue = (General) object;
                                // Choosing optional group i enables group i+1, if any, and adds
                                // the chosen code as a filter before that row is redrawn.
                                if (position + 1 < extraOptionsAdapter.getItemCount()) {
                                    extraOptionsAdapter.getConfigure(position + 1).setClear(false);
                                }
                                extraOptionsAdapter.addFilter(selectedValue.getCode());
                                extraOptionsAdapter.notifyItemChanged(position + 1);
                                selectedNames = buildSelectedNames();
                                nameView.setText(selectedNames);
                            }

                            @Override
                            public void onItemLongClick(View v, Object object, int position) {

                            }
                        });
                        extraOptionsRecycler.setAdapter(extraOptionsAdapter);
                    }
                    // The detail view replaces the progress view only after both adapters are in
                    // place.
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);

                    // The product already carries a configuration or gun setup, so the stored one
                    // is shown read-only with both buttons hidden.
                    if (!gunConfig.equals("") || !configCode.equals("")) {
                        if (!gunConfig.equals("")) {
                            // Passes configCode as a group id; fetchUtvInfo does nothing unless a
                            // required group has that id.
                            fetchUtvInfo(configCode);
                        }
                        // Falls back to index 0 when configCode is not found, so the first stored
                        // config is shown.
                        int existsConfig = findConfigIndex();
                        saveButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);

                        // Reads index existsConfig before the emptiness check below, so an empty
                        // config list throws IndexOutOfBoundsException here.
                        nameView.setText(configHolder.getConfigs().get(existsConfig).getName());
                        descriptionField.setText(configHolder.getConfigs().get(existsConfig).getDesc());
                        if (!configHolder.getConfigs().isEmpty() && configHolder.getConfigs().get(existsConfig) != null && configHolder.getConfigs().get(existsConfig).getCode() != null) {
                            // The stored code string is split at commas and each part is matched
                            // against item ids, filling the required or optional display list.
                            String[] codes = configHolder.getConfigs().get(existsConfig).getCode().split(",");
                            selectedOptions.clear();
                            selectedExtraOptions.clear();
                            for (String code : codes) {
                                for (StockConfigure conf : configHolder.getConfigures()) {
                                    if (!conf.isOptional()) {
                                        for (StockConfigureItem item : conf.getConfigures()) {
                                            if (item.getId().equals(code)) {
                                                conf.setSelected(item.getName());
                                                conf.setSelectedId(item.getId());
                                                selectedOptions.add(conf);
                                            }
                                        }
                                    } else {
                                        for (StockConfigureItem item : conf.getConfigures()) {
                                            if (item.getId().equals(code)) {
                                                conf.setSelected(item.getName());
                                                conf.setSelectedId(item.getId());
                                                selectedExtraOptions.add(conf);
                                            }
                                        }
                                    }
                                }
                            }
                            selectedAdapter.notifyDataSetChanged();
                            selectedExtraAdapter.notifyDataSetChanged();
                            optionsRecycler.setVisibility(View.GONE);
                            selectedOptionsRecycler.setVisibility(View.VISIBLE);
                            extraOptionsRecycler.setVisibility(View.GONE);
                            selectedExtraOptionsRecycler.setVisibility(View.VISIBLE);

                            // The flag is set before setSelection so that the resulting spinner
                            // callback does not switch modes.
                            ignoreSpinnerEvent = true;
                            configSpinner.setSelection(existsConfig);
                        }
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A detached fragment has no activity, so nothing is shown; otherwise the dialog
                // closes and an error snackbar follows.
                if (getActivity() != null) {
                    dismiss();
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            // The JSON body is built when Volley sends the request, so it reads the user and
            // productCode at that moment.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("productCode", productCode);

                final String requestBody = jsonBody.toString();
                try {
                    // Every Java platform must support UTF-8, so the catch branch below is not
                    // reached in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets all of this screen's requests be cancelled together through the
        // queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Returns the position of the first stored config whose id equals configCode, or 0 when none
     * matches; for ids [null, "7", "9"] and configCode "9" the result is 2.
     */
    private int findConfigIndex() {
        int existsConfig = 0;
        for (int i = 0; i < configHolder.getConfigs().size(); i++) {
            StockConfig config = configHolder.getConfigs().get(i);
            if (config.getId() != null && config.getId().equals(configCode)) {
                existsConfig = i;
                break;
            }
        }
        return existsConfig;
    }

    /**
     * Compares the current code string with each stored config's code; a match loads its name,
     * description and id and selects it in the spinner, and no match resets to position 0 and
     * shows save.
     */
    private void restoreSelection() {
        String currentCode = buildSelectedCodes();
        boolean findStockConfig = false;
        int findConfigIndex = 0;
        for (StockConfig config : configHolder.getConfigs()) {
            if (config.getCode() != null && config.getCode().equals(currentCode)) {
                nameView.setText(config.getName());
                descriptionField.setText(config.getDesc());
                findStockConfig = true;
                // The flag is armed only when the position changes, since selecting the current
                // position again produces no callback to consume it.
                ignoreSpinnerEvent = configSpinner.getSelectedItemPosition() != findConfigIndex;
                configCode = config.getId();
                configSpinner.setSelection(findConfigIndex);
                break;
            }
            findConfigIndex++;
        }
        if (!findStockConfig) {
            configCode = "";
            ignoreSpinnerEvent = configSpinner.getSelectedItemPosition() != 0;
            configSpinner.setSelection(0);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one comma-separated slot per group, required groups first and then optional ones,
     * writing the ops code or "0"; groups with codes A, unselected and B give "A,0,B", and no
     * groups give "".
     */
    private String buildSelectedCodes() {
        String selectedValueCodes = "";
        for (StockConfigure stockConfigure : options) {
            if (stockConfigure.getSelected() != null && stockConfigure.isVisible() && !stockConfigure.getOpsCode().equals("")) {
                selectedValueCodes += stockConfigure.getOpsCode() + ",";
            } else {
                selectedValueCodes += "0,";
            }
        }
        for (StockConfigure stockConfigure : extraOptions) {
            if (stockConfigure.getSelected() != null && stockConfigure.isVisible() && !stockConfigure.getOpsCode().equals("")) {
                selectedValueCodes += stockConfigure.getOpsCode() + ",";
            } else {
                selectedValueCodes += "0,";
            }
        }
        // Drops the trailing comma added after the last slot.
        return selectedValueCodes.length() > 0 ? selectedValueCodes.substring(0, selectedValueCodes.length() - 1) : selectedValueCodes;
    }

    /**
     * Joins the alias names of the selected items in group order, skipping cleared, hidden or
     * code-less groups and items without an alias.
     */
    private String buildSelectedNames() {
        List<StockConfigure> codeProductOptions = new ArrayList<>();
        codeProductOptions.addAll(options);
        codeProductOptions.addAll(extraOptions);
        String selected = "";
        for (int i = 0; i < codeProductOptions.size(); i++) {
            if (!codeProductOptions.get(i).isClear() && codeProductOptions.get(i).isVisible() && !codeProductOptions.get(i).getOpsCode().equals("")) {
                for (StockConfigureItem item : codeProductOptions.get(i).getConfigures()) {
                    if (codeProductOptions.get(i).getSelectedId() != null) {
                        if (item.getId().equals(codeProductOptions.get(i).getSelectedId()) && item.getAliasName() != null) {
                            // Trimming after each join removes the leading space from the first
                            // name, so "Red" then "Large" gives "Red Large".
                            selected = selected.concat(" ").concat(item.getAliasName()).trim();
                        }
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Checks completeness only in new-configuration mode (spinner position 0); any enabled,
     * visible group without a selected id counts as incomplete, while stored configurations always
     * pass.
     */
    private boolean hasIncompleteSettings() {
        if (configSpinner.getSelectedItemPosition() == 0) {
            for (StockConfigure configure : options) {
                if (!configure.isClear() && configure.isVisible() && (configure.getSelectedId() == null || configure.getSelectedId().equals("")) ){
                    return true;
                }
            }
            for (StockConfigure configure : extraOptions) {
                if (!configure.isClear() && configure.isVisible()  && (configure.getSelectedId() == null || configure.getSelectedId().equals("")) ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts the name, code string and description; mode "1" transfers the new config right after
     * saving, and any other mode reloads the configs.
     */
    private void saveConfig(String name, String code, String desc, String mode) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/offersaveconfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The response data is a JSON string, so its quotes are stripped to get the
                    // new config id.
                    configCode = generalResponse.getData().replace("\"", "");
                    if (mode.equals("1")) {
                        transferConfig(configCode, gunConfig, 1);
                    } else {
                        loadProductConfig();
                    }
                    saveButton.setVisibility(View.GONE);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), getString(R.string.erMessage));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("itemCode", productCode);
                jsonBody.addProperty("configName", name);
                jsonBody.addProperty("configCode", code);
                jsonBody.addProperty("configDesc", desc);
                jsonBody.addProperty("configId", "");

                final String requestBody = jsonBody.toString();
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
     * Notifies the listener with the mode, code, gun config and trimmed display name, then closes
     * the dialog.
     */
    private void transferConfig(String code, String gunConfig, int mode) {
        if (transferListener != null) {
            transferListener.onConfigTransfer(mode, code, gunConfig, nameView.getText().toString().trim());
        }
        AppUtils.showSuccessToast(getActivity(), "Ürün konfigürasyon bilgileri aktarıldı...");
        dismiss();
    }

    /**
     * Order of checks: gun setup first, then completeness; a new configuration is saved and
     * transferred, and a stored one is transferred directly.
     */
    private void sendConfig() {
        if (requiresGunSetup() && gunConfig.equals("")) {
            AppUtils.showErrorToast(getActivity(), "Lütfen Tabanca Ayarlarını Yapınız");
            return;
        }
        if (!hasIncompleteSettings()) {
            if (configSpinner.getSelectedItemPosition() == 0) {
                saveConfig(nameView.getText().toString(), buildSelectedCodes(), descriptionField.getText().toString().trim(), "1");
            } else {
                transferConfig(configCode, gunConfig, 1);
            }
        } else {
            AppUtils.showErrorToast(getActivity(), "Lütfen Bütün Ayarları Yapınız");
        }
    }

    /**
     * Builds the gun setup dialog with its close button wired to dismiss it; it is shown by none
     * of the shown code.
     */
    private void createUtvDialog() {
        utvDialog = new Dialog(getActivity());
        utvDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        utvDialog.setContentView(R.layout.dialog_offer_product_config_utv);
        utvDialog.setCancelable(true);
        Button closeBtn = utvDialog.findViewById(R.id.btn_cancel);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utvDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the required group with the given id and, if it has a selected item, loads that
     * item's gun setup.
     */
    private void fetchUtvInfo(final String code) {
        StockConfigure configure = null;
        // The loop has no break, so if several groups share the id the last one wins.
        for (StockConfigure sc : options) {
            if (sc.getId().equals(code)) {
                configure = sc;
            }
        }
        if (configure != null) {
            StockConfigureItem configuration = configure.getSelectedItem();
            if (configuration != null) {
                AppUtils.showInfoToast(getActivity(), "ÜTV bilgileri getiriliyor...");
                // The item's value is parsed as the terminal count, so it must hold an integer
                // string.
                loadUtvSubConfig(configuration.getId(), configure, Integer.parseInt(configuration.getValue()));
            } else {
                AppUtils.showInfoToast(getActivity(), "Lütfen ÜTV seçiniz...");
                System.out.println("UTV Error 2");
            }
        }
    }

    /**
     * Pumps are dealt alternately into the two flexbox columns; for pumps 1,2,4,3 the first column
     * gets 1 and 4 and the second gets 2 and 3.
     */
    private void showUtvDialog(List<PumpConfigure> pumpConfig, final List<General> efficiencyList) {
        final Dialog utvDialog = new Dialog(getActivity());
        utvDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        utvDialog.setContentView(R.layout.dialog_offer_product_config_utv);
        utvDialog.setCancelable(true);
        Button closeBtn = utvDialog.findViewById(R.id.btn_cancel);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utvDialog.dismiss();
            }
        });
        FlexboxLayout flexBoxLayout = utvDialog.findViewById(R.id.flexbox);
        FlexboxLayout flexBoxLayout2 = utvDialog.findViewById(R.id.flexbox2);
        int i = 0;
        for (PumpConfigure config : pumpConfig) {
            if (i % 2 == 0) {
                addPumpRow(flexBoxLayout, config, efficiencyList);
            } else {
                addPumpRow(flexBoxLayout2, config, efficiencyList);
            }
            i++;
        }
        View selectBtn = utvDialog.findViewById(R.id.btn_accept);
        // The accept button reads both columns' spinners and passes this dialog so saveSubConfig
        // can dismiss it on success.
        selectBtn.setOnClickListener(new TransferButtonListener(this, flexBoxLayout, flexBoxLayout2, utvDialog));
        utvDialog.show();
    }

    /**
     * Adds one row holding an efficiency spinner and a bgd spinner, each preselected from the
     * pump's stored values.
     */
    private void addPumpRow(FlexboxLayout flexBoxLayout, PumpConfigure pumpConfig, List<General> efficiencyList) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup layoutColumn = (ViewGroup) inflater.inflate(R.layout.item_offer_product_config, null, false);
        TextView pumpName = layoutColumn.findViewById(R.id.pumpGunName);
        pumpName.setText(getString(R.string.offerUtvGun, pumpConfig.getId()));
        AppCompatSpinner efficiencySpinner = layoutColumn.findViewById(R.id.pumpGunYield);
        AppCompatSpinner bgdSpinner = layoutColumn.findViewById(R.id.pumpgunBGD);
        List<General> bgdList = new ArrayList<>();
        // The bgd spinner always has these two entries, with codes "0" and "1".
        bgdList.add(new General("YOK", "0", ""));
        bgdList.add(new General("VAR", "1", ""));

        bgdSpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), bgdList));
        // A stored bgd is used as the spinner index; a null or non-numeric value selects 0, and an
        // index out of range throws and also falls back to 0.
        try {
            if (pumpConfig.getBgd() != null) {
                bgdSpinner.setSelection(Integer.parseInt(pumpConfig.getBgd()));
            } else {
                bgdSpinner.setSelection(0);
            }
        } catch (Exception e) {
            bgdSpinner.setSelection(0);
        }
        bgdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView v = view.findViewById(R.id.currency_name);
                v.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        efficiencySpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), efficiencyList));
        // Preselects the efficiency entry whose id equals the stored value; when none matches, the
        // spinner keeps its default.
        if (pumpConfig.getEfficiency() != null) {
            for (int pos = 0; pos < efficiencyList.size(); pos++) {
                if (efficiencyList.get(pos).getId().equals(pumpConfig.getEfficiency())) {
                    efficiencySpinner.setSelection(pos);
                    break;
                }
            }
        }
        efficiencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView v = view.findViewById(R.id.currency_name);
                v.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        flexBoxLayout.addView(layoutColumn);
    }

    /**
     * Fetches the efficiency choices for a config item, then either loads the saved gun setup or
     * opens the dialog with default pumps.
     */
    private void loadUtvSubConfig(final String configId, final StockConfigure stockConfigure, final int terminalNum) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/offersubconfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> utvList = gson.fromJson(generalResponse.getData(), type);
                    // A group with a selected value may have a saved setup, so loadSubConfigs
                    // fetches it before the dialog opens.
                    if (stockConfigure.getSelected() != null) {
                        loadSubConfigs(terminalNum, utvList);
                    } else {
                        List<PumpConfigure> pumpList;
                        // Default pump order lists the first half upward and the rest downward: 4
                        // terminals give 1,2,4,3, and 5 give 1,2,5,4,3.
                        if (terminalNum > 1) {
                            pumpList = new ArrayList<>();
                            for (int i = 1; i < terminalNum / 2 + 1; i++) {
                                pumpList.add(new PumpConfigure(String.valueOf(i)));
                            }
                            for (int j = terminalNum; j > terminalNum / 2; j--) {
                                pumpList.add(new PumpConfigure(String.valueOf(j)));
                            }
                        } else {
                            pumpList = new ArrayList<>();
                            pumpList.add(new PumpConfigure("1"));
                        }

                        showUtvDialog(pumpList, utvList);
                    }
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("configId", configId);

                final String requestBody = jsonBody.toString();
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
     * Called by TransferButtonListener with the efficiency and bgd strings from splitPumpConfig;
     * on success the returned id becomes gunConfig and the send button is shown.
     */
    final void saveSubConfig(final String[] subConfigure, final Dialog currentDialog) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/offersavesubconfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    String result = generalResponse.getData().replace("\"", "");
                    gunConfig = result;
                    sendButton.setVisibility(View.VISIBLE);
                    currentDialog.dismiss();
                    AppUtils.showSuccessToast(getActivity(), "Ütv Ayarları Aktarıldı!");
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                // Index 0 holds the comma-joined efficiency values and index 1 the bgd values, as
                // splitPumpConfig builds them.
                jsonBody.addProperty("bgd", subConfigure[1]);
                jsonBody.addProperty("ef", subConfigure[0]);

                final String requestBody = jsonBody.toString();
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
     * Fetches the saved gun setup for gunConfig and rebuilds the pump list from it when its bgd
     * count equals terminalNum; otherwise it uses the default pump order.
     */
    private void loadSubConfigs(final int terminalNum, final List<General> utvList) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/offersubconfigid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<String[]>() {
                    }.getType();
                    String[] subConfig = gson.fromJson(generalResponse.getData(), type);
                    List<PumpConfigure> pumpConfig;
                    // The response is a two-element array of comma-separated efficiency and bgd
                    // values.
                    if (subConfig != null && subConfig[0] != null && subConfig[1] != null) {
                        String[] efficiency = subConfig[0].split(",");
                        String[] bgd = subConfig[1].split(",");
                        if (bgd.length == terminalNum) {
                            pumpConfig = new ArrayList<>();
                            // Saved values are rebuilt in the same up-then-down order; 4
                            // efficiency values give pumps 1,2 from indexes 0,1, then pumps 4,3
                            // from indexes 3,2.
                            for (int i = 0; i < efficiency.length / 2; i++) {
                                PumpConfigure pumpConfigItem = new PumpConfigure(String.valueOf(i + 1));
                                pumpConfigItem.setEfficiency(efficiency[i]);
                                pumpConfigItem.setBgd(bgd[i]);
                                pumpConfig.add(pumpConfigItem);
                            }
                            for (int j = efficiency.length - 1; j > efficiency.length / 2 - 1; j--) {
                                PumpConfigure pumpConfigItem = new PumpConfigure(String.valueOf(j + 1));
                                pumpConfigItem.setEfficiency(efficiency[j]);
                                pumpConfigItem.setBgd(bgd[j]);
                                pumpConfig.add(pumpConfigItem);
                            }
                        } else {
                            // Falls back to the default pump order when the saved bgd count does
                            // not match the terminal count.
                            if (terminalNum > 1) {
                                pumpConfig = new ArrayList<>();
                                for (int i = 1; i < terminalNum / 2 + 1; i++) {
                                    pumpConfig.add(new PumpConfigure(String.valueOf(i)));
                                }
                                for (int j = terminalNum; j > terminalNum / 2; j--) {
                                    pumpConfig.add(new PumpConfigure(String.valueOf(j)));
                                }
                            } else {
                                pumpConfig = new ArrayList<>();
                                pumpConfig.add(new PumpConfigure("1"));
                            }
                        }
                    } else {
                        // Falls back to the same default order when no saved values are returned.
                        if (terminalNum > 1) {
                            pumpConfig = new ArrayList<>();
                            for (int i = 1; i < terminalNum / 2 + 1; i++) {
                                pumpConfig.add(new PumpConfigure(String.valueOf(i)));
                            }
                            for (int j = terminalNum; j > terminalNum / 2; j--) {
                                pumpConfig.add(new PumpConfigure(String.valueOf(j)));
                            }
                        } else {
                            pumpConfig = new ArrayList<>();
                            pumpConfig.add(new PumpConfigure("1"));
                        }
                    }
                    showUtvDialog(pumpConfig, utvList);
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                // Sends an empty string when gunConfig is null.
                jsonBody.addProperty("gunConfig", gunConfig == null ? "" : gunConfig);

                final String requestBody = jsonBody.toString();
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
     * Turns the alternating list built by TransferButtonListener, with efficiency at even indexes
     * and bgd at odd ones, into two comma-joined strings; [E1,B1,E2,B2] gives ["E1,E2","B1,B2"].
     */
    public String[] splitPumpConfig(List<PumpConfigure> pumpConfig) {
        String[] subConfig = new String[]{"", ""};
        if (pumpConfig.size() > 1) {
            for (int i = 0; i < pumpConfig.size(); i++) {
                PumpConfigure config = pumpConfig.get(i);
                if (i % 2 == 0) {
                    subConfig[0] += config.getEfficiency() + ",";
                } else {
                    subConfig[1] += config.getBgd() + ",";
                }
            }
            // Remove last comma
            subConfig[0] = subConfig[0].substring(0, subConfig[0].length() - 1);
            subConfig[1] = subConfig[1].substring(0, subConfig[1].length() - 1);
        } else {
            // With one entry both values come from it; an empty list throws, so callers pass at
            // least one entry.
            subConfig[1] = pumpConfig.get(0).getBgd();
            subConfig[0] = pumpConfig.get(0).getEfficiency();
        }
        return subConfig;
    }

    /**
     * Gun setup is required when any enabled, visible required group (in new mode) or any
     * displayed stored group has stype "1".
     */
    public boolean requiresGunSetup() {
        if (configSpinner.getSelectedItemPosition() == 0) {
            for (StockConfigure configure : options) {
                if (!configure.isClear() && configure.isVisible()) {
                    if (configure.getStype().equals("1")) {
                        return true;
                    }
                }
            }
        } else {
            for (StockConfigure configure : selectedOptions) {
                if (configure.getStype().equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setTransferListener(ConfigTransferListener listener) {
        this.transferListener = listener;
    }

    /**
     * Removes the title bar and makes the window background transparent so only the layout's own
     * background shows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Interface for config transfer
     */
    interface ConfigTransferListener {
        /**
         * Receives the mode, the config id, the gun config id and the displayed configuration
         * name; transferConfig always passes mode 1 in the calls shown.
         */
        void onConfigTransfer(int mode, Object config, Object selectCode, Object showName);
    }
}
