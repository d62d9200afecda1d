/*
 * Shows one sales opportunity in a read-only layout and an edit layout, loads it from a web
 * service and posts edits back. onCreate decodes the user and starts the personnel load.
 * onCreateView wires the inputs and calls loadAttributes, whose success calls loadOpportunity;
 * that fills the read-only views, copies their text into the edit controls and preselects each
 * spinner by name. The save menu item runs saveOpportunity, which writes the edit fields into the
 * same opportunity object; sendOpportunityUpdate posts it, and on success the record is reloaded
 * with mode 1 and view mode returns.
 */
package app.crm;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Opportunity;
import valvotec.model.OpportunityAttributeHolder;
import valvotec.model.Price;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class OpportunityTracingFragment extends Fragment {

    /**
     * Built in onCreate with one timestamp pattern and used for every server response and for the
     * opportunity sent on save, so date fields are parsed and written back in that same pattern.
     */
    private Gson gson;
    /**
     * Edit-mode dropdowns: loadOpportunity gives custTypeSpinner the accgroup string array and the
     * type, opportunity type, source, next step, stage and currency spinners adapters over the
     * lists in attributeHolder; loadResponsibles gives respSpinner its list.
     */
    private AppCompatSpinner opportunityTypeSpinner, typeSpinner, sourceSpinner, custTypeSpinner, respSpinner, nextStepSpinner, stageSpinner, currencySpinner;
    /**
     * Read-only views filled by loadOpportunity. Their text is then copied into the edit inputs
     * and used as the name the spinners are preselected by, so what is shown here sets the edit
     * form's starting state. endDateInput and terminDateInput are filled by a date picker when
     * tapped.
     */
    private TextView ownerView, opportunityTypeView, typeView, dateView, sourceView, custTypeView, respView, subjectView, priceView, endDateView, probabilityView,
            stageView, nextStepView, terminDateView, nextStepDescView, descView, endDescView, endDateInput, terminDateInput;
    /**
     * Assigned in onCreateOptionsMenu. saveMenuItem is looked up only for users holding the edit
     * authorization, and network callbacks check offerMenuItem for null because a response can
     * arrive before the menu is built.
     */
    private MenuItem editMenuItem, saveMenuItem, offerMenuItem;
    /**
     * The detail pair is shown in view mode and the edit pair in edit mode; showViewMode,
     * showEditMode and setUserVisibleHint switch all four together.
     */
    private LinearLayout generalDetailLayout, generalEditLayout, tracingDetailLayout, tracingEditLayout;
    /**
     * ownerInput picks a staff member as owner from a local list; customerInput searches customers
     * on the server as the user types.
     */
    private AutoCompleteTextView ownerInput, customerInput;
    private ImageButton editButton;
    /**
     * ownerProfiles receives the customer search results in loadCustomers; personnelProfiles holds
     * the staff list from loadPersonnel plus the current user and backs the owner adapter.
     */
    private List<Profile> ownerProfiles, personnelProfiles;
    private AppCompatEditText subjectInput, priceInput, probabilityInput, descInput, nextStepDescInput, endDescInput;
    /**
     * Allowed values for the edit spinners; loadAttributes sets it before calling loadOpportunity,
     * which reads it on every load.
     */
    private OpportunityAttributeHolder attributeHolder;
    /**
     * customerId is the chosen customer's code, taken from the loaded record or a dropdown pick;
     * ownerId starts as the current user's id; custType is "K" or "P" and is sent as the type of
     * each customer search.
     */
    private String opportunityId, customerId, ownerId, custType;
    /**
     * Day, month and year with dashes, each part two or four digits; used for display and for
     * parsing the date inputs back on save, so both directions depend on this one pattern.
     */
    private SimpleDateFormat dateFormat;
    private User user;
    /**
     * editMode comes from the arguments and is applied once, after the first successful load.
     */
    private boolean hasBeenVisible = false, editMode = false;
    /**
     * progressLayout stays on screen until an opportunity loads successfully; then detailLayout
     * replaces it.
     */
    private RelativeLayout progressLayout, detailLayout;

    /**
     * The loaded record. saveOpportunity changes this same instance before sending it, and the
     * offer menu item reads its offer id and customer name.
     */
    private Opportunity opportunity;

    /**
     * The user travels as a JSON string in the arguments; onCreate decodes it, opportunityId goes
     * into the loadOpportunity request body, and editMode opens the form in edit mode once the
     * data has arrived.
     */
    public static OpportunityTracingFragment newInstance(User user, String opportunityId, boolean editMode) {
        OpportunityTracingFragment fragment = new OpportunityTracingFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("opportunityId", opportunityId);
        args.putBoolean("editMode", editMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and neither the edit, save
        // nor offer item is wired.
        setHasOptionsMenu(true);
        // Matches position 0 of custTypeSpinner, which the selection listener in loadOpportunity
        // also maps to "K".
        custType = "K";
        ownerProfiles = new ArrayList<>();
        personnelProfiles = new ArrayList<>();
        // Opportunity dates from the server are parsed with this pattern, and gson.toJson in
        // sendOpportunityUpdate writes them back in it.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        if (getArguments() != null) {
            // Decoded with a plain Gson, matching the plain Gson that encoded it in newInstance.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            opportunityId = getArguments().getString("opportunityId");
            editMode = getArguments().getBoolean("editMode");
        }
        // Started at creation so personnelProfiles can fill while attributes and the opportunity
        // load; the owner adapter made in loadOpportunity wraps this same list.
        if (personnelProfiles.isEmpty()) {
            loadPersonnel();
        }
        // Owner defaults to the current user and changes only when an entry is picked in
        // ownerInput's dropdown.
        ownerId = user.getUserId();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first keeps items already in the menu from appearing twice next to menu_opp's
        // own items.
        menu.clear();
        inflater.inflate(R.menu.menu_opp, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        offerMenuItem = menu.findItem(R.id.action_offer);
        // Only users holding this authorization code get the edit button and the save listener;
        // others get the edit item hidden and saveMenuItem left null.
        if (user.hasAuth("MWPL-B103020")) {
            saveMenuItem = menu.findItem(R.id.action_save);
            // The edit item's action view is cast to ImageButton, so menu_opp must give
            // action_edit an ImageButton action view; taps on it reach the click listener set
            // here.
            editButton = (ImageButton) editMenuItem.getActionView();
            editButton.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            editButton.setImageResource(R.drawable.ic_edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle between the read-only and the edit layouts
                    if (generalDetailLayout.getVisibility() == View.VISIBLE) {
                        showEditMode();
                        return;
                    }
                    showViewMode();
                }
            });
            // Saving runs saveOpportunity directly; returning true marks the click as handled.
            saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    saveOpportunity();
                    return true;
                }
            });
        } else {
            // For users without the authorization the edit layouts cannot be opened from this
            // menu.
            editMenuItem.setVisible(false);
        }
        offerMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Arguments for the offer screen come from the loaded opportunity; loadOpportunity
                // makes this item visible only when the record has an offer id and the user holds
                // the offer authorization.
                Bundle arguments = new Bundle();
                arguments.putString("user", new Gson().toJson(user));
                arguments.putString("offerId", opportunity.getOfferId());
                arguments.putString("customerName", opportunity.getCustomer().getName());
                arguments.putBoolean("editMode", false);
                OfferDetailFragment fragment = new OfferDetailFragment();
                fragment.setArguments(arguments);
                // Replacing the content frame with a back-stack entry lets Back return to this
                // screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "offerdetail").addToBackStack("offerdetail").commit();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_opportunity_tracingdet, container, false);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        ownerView = view.findViewById(R.id.oppOwner);
        opportunityTypeView = view.findViewById(R.id.oppType);
        typeView = view.findViewById(R.id.type);
        dateView = view.findViewById(R.id.oppDate);
        sourceView = view.findViewById(R.id.oppSource);
        custTypeView = view.findViewById(R.id.oppCustType);
        respView = view.findViewById(R.id.oppResp);
        subjectView = view.findViewById(R.id.oppSubject);
        priceView = view.findViewById(R.id.oppPrice);
        endDateView = view.findViewById(R.id.oppEndDate);
        probabilityView = view.findViewById(R.id.oppProbability);
        stageView = view.findViewById(R.id.oppStage);
        nextStepView = view.findViewById(R.id.oppNextStep);
        terminDateView = view.findViewById(R.id.oppTerminDate);
        nextStepDescView = view.findViewById(R.id.oppNextStepDesc);
        descView = view.findViewById(R.id.oppDesc);
        endDescView = view.findViewById(R.id.oppEndDesc);
        generalDetailLayout = view.findViewById(R.id.generalDetailLayout);
        generalEditLayout = view.findViewById(R.id.generalEditDetailLayout);
        tracingDetailLayout = view.findViewById(R.id.tracingDetailLayout);
        tracingEditLayout = view.findViewById(R.id.tracingEditLayout);
        // Kept local because only its click listener below uses it.
        ImageView clearCustName = view.findViewById(R.id.clearCustomerName);
        opportunityTypeSpinner = view.findViewById(R.id.edtOppType);
        typeSpinner = view.findViewById(R.id.edtType);
        sourceSpinner = view.findViewById(R.id.edtSpinnerOppSource);
        custTypeSpinner = view.findViewById(R.id.edtSpinnerOppCustType);
        respSpinner = view.findViewById(R.id.edtSpinnerOppResp);
        nextStepSpinner = view.findViewById(R.id.edtOppNextStep);
        stageSpinner = view.findViewById(R.id.edtOppStage);
        currencySpinner = view.findViewById(R.id.edtOppCurrency);
        ownerInput = view.findViewById(R.id.edtOppOwner);
        customerInput = view.findViewById(R.id.edtOppCustName);
        endDateInput = view.findViewById(R.id.edtOppEndDate);
        terminDateInput = view.findViewById(R.id.edtOppTerminDate);
        subjectInput = view.findViewById(R.id.edtOppSubject);
        priceInput = view.findViewById(R.id.edtOppPrice);
        probabilityInput = view.findViewById(R.id.edtOppProbability);
        descInput = view.findViewById(R.id.edtOppDesc);
        nextStepDescInput = view.findViewById(R.id.edtOppNextStepDesc);
        endDescInput = view.findViewById(R.id.edtOppEndDesc);
        // Probability is a percentage, so it is capped at 100
        probabilityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The last argument is the count of characters just inserted; pasting "1234"
                // inserts 4, so the field is reset to "100". That setText fires this watcher
                // again, and "100" inserts only 3, so it stops there.
                if (i2 > 3) {
                    probabilityInput.setText("100");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text is skipped because parsing an empty string throws. Typing "150"
                // parses to 150, which is over 100, so the field becomes "100"; that text is not
                // over 100, so the rewrite does not repeat.
                if (!editable.toString().equals("")) {
                    if (Double.valueOf(Double.parseDouble(editable.toString())) > 100) {
                        probabilityInput.setText("100");
                    }
                }
            }
        });
        endDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current moment serves as both the picker's starting day and its minimum.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based like Calendar.MONTH, matching the
                                // starting value passed from now.get(Calendar.MONTH), so it is set
                                // without adjustment.
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // Written in dateFormat's pattern so saveOpportunity can parse it
                                // back into closeDate.
                                endDateInput.setText(dateFormat.format(newDate.getTime()));
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),

                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Days before today cannot be picked.
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // Same picker as the close date; saveOpportunity requires this field whenever a next step
        // other than the first entry is chosen.
        terminDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                terminDateInput.setText(dateFormat.format(newDate.getTime()));
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        clearCustName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the customer watcher, but its empty check skips the
                // search.
                customerInput.setText("");
                customerInput.dismissDropDown();
            }
        });
        // Every non-empty change searches customers of the selected account group
        customerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // The old dropdown is closed before the new search; the text is upper-cased,
                    // so typing "abc" searches for "ABC" within the current custType.
                    customerInput.dismissDropDown();
                    loadCustomers(custType, s.toString().toUpperCase());
                }
            }
        });
        customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast matches the adapter type loadCustomers sets after a search.
                UnfilteredProfileAutoCompleteAdapter adapter = (UnfilteredProfileAutoCompleteAdapter) customerInput.getAdapter();
                String code = adapter.getItem(i).getCustomerCode();
                customerInput.dismissDropDown();
                // Responsibles are reloaded for the newly picked customer so respSpinner offers
                // that customer's contacts.
                loadResponsibles(code, 0);
                customerId = code;
            }
        });
        // Starts the load chain: attributes first, then the opportunity, because loadOpportunity
        // reads attributeHolder. Each new view repeats the chain.
        loadAttributes();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is true only while the fragment is added, has a view attached and is not
        // hidden, so the reset below applies only when a displayed page is being hidden from the
        // user.
        if (isVisible()) {
            if (!isVisibleToUser) {
                // The hint can be delivered before onCreateView, when the layouts are still null.
                if (generalDetailLayout != null) {
                    generalDetailLayout.setVisibility(View.VISIBLE);
                    tracingDetailLayout.setVisibility(View.VISIBLE);
                    generalEditLayout.setVisibility(View.GONE);
                    tracingEditLayout.setVisibility(View.GONE);
                }
            }
            // hasBeenVisible flips to true on the first visible hint and stays true.
            if (isVisibleToUser && !hasBeenVisible) {
                hasBeenVisible = true;
            }
        }
    }

    /**
     * mode 0 is the first load and fills customerInput with the customer name; mode 1 comes after
     * a save and leaves customerInput as the user typed it. mode is also passed through to
     * loadResponsibles.
     */
    private void loadOpportunity(final int mode) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunity",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The fragment may have been detached while the request was in flight;
                        // without an activity the views and resources below cannot be used.
                        if (getActivity() == null) {
                            return;
                        }
                        // The envelope carries an error flag, a message and a data payload; only
                        // the payload is decoded as the opportunity.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            opportunity = gson.fromJson(generalResponse.getData(), Opportunity.class);
                            // Each text passes through textOrDefault, so null or blank values show
                            // the placeholder instead of an empty line.
                            ownerView.setText(textOrDefault(opportunity.getAddUser()));
                            opportunityTypeView.setText(textOrDefault(opportunity.getOpportunityType().getName()));
                            typeView.setText(textOrDefault(opportunity.getWorkType()));
                            dateView.setText(textOrDefault(opportunity.getAddDate()));
                            sourceView.setText(textOrDefault(opportunity.getResource().getName()));
                            custTypeView.setText(textOrDefault(opportunity.getCorp()));
                            respView.setText(textOrDefault(opportunity.getRelatedCorpOrPerson().getName()));
                            subjectView.setText(textOrDefault(opportunity.getSubject()));
                            // Responsibles for the loaded customer are requested now; their
                            // spinner is preselected by this record's responsible name when they
                            // arrive.
                            loadResponsibles(opportunity.getCustomer().getCode(), mode);
                            // Only the exact string "0" counts as no amount and shows the
                            // placeholder.
                            if (opportunity.getAmount().getAmount().equals("0")) {
                                priceView.setText("Tanımlı Değil");
                            } else {
                                // Amount and currency name are joined with a space, for example
                                // "1500" and "USD" give "1500 USD".
                                priceView.setText(textOrDefault(opportunity.getAmount().getAmount() + " " + opportunity.getAmount().getCurrency().getName()));
                            }
                            // The Date from the server is shown through dateFormat; a missing date
                            // gets the same placeholder textOrDefault returns.
                            if (opportunity.getCloseDate() != null) {
                                endDateView.setText(dateFormat.format(opportunity.getCloseDate()));

                            } else {
                                endDateView.setText("Tanımlı Değil");
                            }
                            // The value is prefixed with "%", which is stripped again when the
                            // probability is copied into the edit field below.
                            probabilityView.setText("%" + opportunity.getProbability());
                            stageView.setText(textOrDefault(opportunity.getStage().getName()));
                            nextStepView.setText(textOrDefault(opportunity.getNextStep().getName()));
                            if (opportunity.getDeadline() != null) {
                                terminDateView.setText(textOrDefault(dateFormat.format(opportunity.getDeadline())));

                            } else {
                                terminDateView.setText("Tanımlı Değil");
                            }
                            nextStepDescView.setText(textOrDefault(opportunity.getNextStepDescription()));
                            descView.setText(textOrDefault(opportunity.getDescription()));
                            endDescView.setText(textOrDefault(opportunity.getResultDescription()));
                            // customerId starts as the loaded customer's code, so saving without
                            // picking another customer keeps that code.
                            customerId = opportunity.getCustomer().getCode();
                            // The owner field starts with the name shown, which may be the
                            // placeholder when the record has no owner name.
                            ownerInput.setText(ownerView.getText().toString());
                            ProfileAutoCompleteAdapter adapter = null;
                            if (getActivity() != null) {
                                // The adapter wraps personnelProfiles itself, the list that
                                // loadPersonnel fills with staff and the current user.
                                adapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, personnelProfiles);
                                ownerInput.setAdapter(adapter);
                            }
                            // A final copy is needed so the anonymous listener below can capture
                            // the adapter.
                            final ArrayAdapter annon = adapter;
                            ownerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (annon != null) {
                                        // The adapter's items are Profile objects, so the picked
                                        // row's personnel code becomes ownerId for the next save.
                                        Profile profile = (Profile) annon.getItem(i);
                                        String code = profile.getPersonelCode();
                                        ownerId = code;
                                    }
                                }
                            });
                            // The placeholder is removed so the date inputs start empty when no
                            // date is set, which saveOpportunity then treats as not given.
                            endDateInput.setText(endDateView.getText().toString().replace("Tanımlı Değil", ""));
                            terminDateInput.setText(terminDateView.getText().toString().replace("Tanımlı Değil", ""));

                            subjectInput.setText(subjectView.getText().toString());
                            priceInput.setText(priceInput.getText().toString());
                            // Guarded because parsing a missing or blank probability would throw.
                            // For "45.5" the view shows "%45.5"; stripping "%" gives 45.5, and
                            // intValue puts "45" in the field.
                            if (opportunity.getProbability() != null && !opportunity.getProbability().trim().isEmpty()) {
                                Double probablity = Double.parseDouble(probabilityView.getText().toString().replace("%", ""));
                                probabilityInput.setText(probablity.intValue() + "");
                            }

                            descInput.setText(descView.getText().toString());
                            nextStepDescInput.setText(nextStepDescView.getText().toString());
                            endDescInput.setText(endDescView.getText().toString());
                            priceInput.setText(opportunity.getAmount().getAmount());
                            // The account groups come from the accgroup string resource; position
                            // 0 maps to "K" and any other position to "P".
                            ArrayAdapter<String> cusTypAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.accgroup)));
                            custTypeSpinner.setAdapter(cusTypAdapter);

                            custTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // custType only changes the type sent with later customer
                                    // searches; it is not written into the opportunity on save.
                                    custType = (position == 0) ? "K" : "P";


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // The spinner rows have a currency_name text view; its padding is
                            // removed on the selected row. view is null when no row view exists,
                            // hence the check.
                            respSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // Setting the customer text fires the customer watcher and starts a
                            // search; after a save, mode 1 skips both.
                            if (mode != 1) {
                                customerInput.setText(opportunity.getCustomer().getName());
                            }
                            // The type list comes from attributeHolder, so this line relies on
                            // loadAttributes having finished first.
                            CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getType());
                            typeSpinner.setAdapter(typeAdapter);
                            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // typeView shows the work type code, while selectSpinnerItem matches
                            // names, so the code is turned into its name first. For code "02" the
                            // entry whose code is "02" supplies the name; with no match the shown
                            // code is used and the spinner falls back to position 0.
                            String typeName = typeView.getText().toString();
                            for (General workType : attributeHolder.getType()) {
                                if (workType.getCode().equals(opportunity.getWorkType())) {
                                    typeName = workType.getName();
                                }
                            }
                            selectSpinnerItem(typeSpinner, typeName, attributeHolder.getType());
                            CurrencyWithIconAdapter oppAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getOppType());
                            opportunityTypeSpinner.setAdapter(oppAdapter);
                            opportunityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // Preselection is by the displayed name; when that is the placeholder
                            // nothing matches and position 0 is selected.
                            selectSpinnerItem(opportunityTypeSpinner, opportunityTypeView.getText().toString(), attributeHolder.getOppType());
                            CurrencyWithIconAdapter sourceAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getOppSource());
                            sourceSpinner.setAdapter(sourceAdapter);
                            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            selectSpinnerItem(sourceSpinner, sourceView.getText().toString(), attributeHolder.getOppSource());
                            CurrencyWithIconAdapter custAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getNextstep());
                            nextStepSpinner.setAdapter(custAdapter);
                            nextStepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            selectSpinnerItem(nextStepSpinner, nextStepView.getText().toString(), attributeHolder.getNextstep());
                            CurrencyWithIconAdapter stageAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getStage());
                            stageSpinner.setAdapter(stageAdapter);
                            stageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            selectSpinnerItem(stageSpinner, stageView.getText().toString(), attributeHolder.getStage());
                            CurrencyWithIconAdapter curreAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getCurrency());
                            currencySpinner.setAdapter(curreAdapter);
                            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (view != null) {
                                        TextView spinnerText = view.findViewById(R.id.currency_name);
                                        spinnerText.setPadding(0, 0, 0, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // The currency is matched by the loaded currency's name, not by the
                            // text of priceView.
                            selectSpinnerItem(currencySpinner, opportunity.getAmount().getCurrency().getName(), attributeHolder.getCurrency());
                            // Clearing the flag keeps the reload after a save, mode 1, from
                            // reopening the edit layouts.
                            if (editMode) {
                                showEditMode();
                                editMode = false;
                            }
                            // The offer item needs both an offer id on the record and the offer
                            // authorization; otherwise it is hidden. The null checks cover a menu
                            // not yet created.
                            if (opportunity.getOfferId() != null) {
                                if (user.hasAuth("MWPL-B104010")) {
                                    if (offerMenuItem != null) {
                                        offerMenuItem.setVisible(true);
                                    }
                                } else {
                                    if (offerMenuItem != null) {
                                        offerMenuItem.setVisible(false);
                                    }
                                }
                            } else {
                                if (offerMenuItem != null) {
                                    offerMenuItem.setVisible(false);
                                }
                            }
                            // The content is revealed only after a successful load; on a server or
                            // network error the progress layout stays visible.
                            progressLayout.setVisibility(View.GONE);
                            detailLayout.setVisibility(View.VISIBLE);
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
            // The body is a JSON object with the opportunity id, company code and user id, sent as
            // UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("opportunityId", opportunityId);
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // A Volley tag groups these requests so they can be cancelled together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Null, empty or whitespace-only text gives the placeholder; other text is returned as is, so
     * " a " keeps its spaces.
     */
    private String textOrDefault(String string) {
        if (string == null || TextUtils.isEmpty(string.trim())) {
            return "Tanımlı Değil";
        }
        return string;
    }

    /**
     * Shows the read-only layouts, switches the edit button icon back to edit and hides the save
     * item.
     */
    private void showViewMode() {
        tracingDetailLayout.setVisibility(View.VISIBLE);
        generalDetailLayout.setVisibility(View.VISIBLE);
        tracingEditLayout.setVisibility(View.GONE);
        generalEditLayout.setVisibility(View.GONE);
        if (editMenuItem != null) {
            editButton.setImageResource(R.drawable.ic_edit);
        }
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(false);
        }
    }

    /**
     * Shows the edit layouts, switches the edit button icon to close and shows the save item, so
     * saving is only offered while editing.
     */
    private void showEditMode() {
        tracingDetailLayout.setVisibility(View.GONE);
        generalDetailLayout.setVisibility(View.GONE);
        tracingEditLayout.setVisibility(View.VISIBLE);
        generalEditLayout.setVisibility(View.VISIBLE);
        if (editMenuItem != null) {
            editButton.setImageResource(R.drawable.ic_close);
        }
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }
    }

    /**
     * Clearing first means a repeated call replaces the list instead of adding a second copy of
     * every profile.
     */
    private void loadPersonnel() {
        personnelProfiles.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/messageper",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> profiles = gson.fromJson(generalResponse.getData(), type);
                            // The current user is appended as a profile with the user id as
                            // personnel code, so they can choose themselves as owner.
                            Profile profile = new Profile();
                            profile.setPersonelCode(user.getUserId());
                            profile.setName(user.getName());
                            profiles.add(profile);
                            personnelProfiles.addAll(profiles);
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
                JsonObject body = new JsonObject();
                body.addProperty("personelList", "1");
                body.addProperty("userId", user.getUserId());
                String requestBody = body.toString();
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
     * First entry whose name equals the given text wins; with no match, position 0 is selected.
     * For names A, B, C, "B" selects 1 and "Z" selects 0.
     */
    private void selectSpinnerItem(AppCompatSpinner spinner, String name, List<General> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                spinner.setSelection(i);
                return;
            }
        }
        spinner.setSelection(0);
    }

    /**
     * Copies every edit control into the loaded opportunity and sends it, unless validation fails.
     */
    private void saveOpportunity() {
        // A next step other than the first spinner entry needs a deadline; without one the field
        // shows an error and nothing is sent.
        if (nextStepSpinner.getSelectedItemPosition() != 0 && terminDateInput.getText().toString().equals("")) {
            terminDateInput.setError("Lütfen Sonraki Adım Termin Tarihini Giriniz!!!");
        } else {
            boolean isChange = false;
            // Fields are written into the same opportunity instance loadOpportunity created, so
            // values the form does not edit are sent back as loaded.
            opportunity.setSubject(subjectInput.getText().toString());
            opportunity.setStage((General) stageSpinner.getSelectedItem());
            // The customer is rebuilt from the typed name and customerId, which is the loaded code
            // unless a customer was picked from the dropdown.
            opportunity.setCustomer(new General(customerInput.getText().toString(), "", customerId));
            // The responsible is replaced only when a row with a non-empty code beyond position 0
            // is selected; otherwise the loaded responsible is kept.
            if ((respSpinner.getSelectedItem() != null && !((General) respSpinner.getSelectedItem()).getCode().equals(""))
                    && respSpinner.getSelectedItemPosition() != 0) {
                opportunity.setRelatedCorpOrPerson((General) respSpinner.getSelectedItem());
            }
            // The work type is stored as a code, and the edit spinner was preselected by
            // matching that code.
            opportunity.setWorkType(((General) typeSpinner.getSelectedItem()).getCode());
            opportunity.setOpportunityType((General) opportunityTypeSpinner.getSelectedItem());
            opportunity.setDescription(descInput.getText().toString());
            // Sent as the field's text, which the watcher keeps at 100 or less.
            opportunity.setProbability(probabilityInput.getText().toString());
            // A new Price is built from the amount text and the selected currency each time.
            Price amount = new Price();
            amount.setAmount(priceInput.getText().toString());
            amount.setCurrency((General) currencySpinner.getSelectedItem());
            opportunity.setAmount(amount);
            // A changed next step is reported to the server separately
            if (opportunity.getNextStep().getCode() != null && nextStepSpinner.getSelectedItem() != null) {
                if (!opportunity.getNextStep().getCode().equals(((General) nextStepSpinner.getSelectedItem()).getCode())) {
                    isChange = true;
                }
            } else {
                if (nextStepSpinner.getSelectedItemPosition() != 0) {
                    isChange = true;
                }
            }

            // Only now is the loaded next step replaced; moving this above the comparison would
            // always compare the selection with itself.
            opportunity.setNextStep((General) nextStepSpinner.getSelectedItem());
            opportunity.setNextStepDescription(nextStepDescInput.getText().toString());
            // An empty or unparsable deadline throws inside parse, and the catch leaves the loaded
            // deadline on the record.
            try {
                opportunity.setDeadline(dateFormat.parse(terminDateInput.getText().toString()));
            } catch (Exception e) {

            }
            try {
                // The close date follows the same rule: empty text keeps the loaded value.
                opportunity.setCloseDate(dateFormat.parse(endDateInput.getText().toString()));
            } catch (Exception e) {

            }
            opportunity.setResource((General) sourceSpinner.getSelectedItem());
            // The owner is rebuilt from the owner text and ownerId, which is the current user
            // unless another person was picked.
            opportunity.setOwner(new General(ownerInput.getText().toString(), "", ownerId));
            opportunity.setResultDescription(endDescInput.getText().toString());
            sendOpportunityUpdate(opportunity, isChange);
        }
    }

    /**
     * Posts the opportunity and the next-step change flag; on success the record is reloaded and
     * the form returns to view mode, and on an error edit mode stays open.
     */
    private void sendOpportunityUpdate(final Opportunity opportunity, final boolean isChange) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunityupdate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The success message is shown before the reload starts.
                            AppUtils.showSuccessSnackbar(getActivity(), "Fırsat Bilgileri Güncellendi...");
                            // mode 1 reloads without refilling customerInput and so without firing
                            // a customer search.
                            loadOpportunity(1);
                            showViewMode();
                            // Closes any customer dropdown still open from typing during the edit.
                            customerInput.dismissDropDown();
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
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                // The opportunity is serialized with the shared gson and added as a string, so it
                // travels as escaped JSON text inside the outer object.
                body.addProperty("opportunity", gson.toJson(opportunity));
                body.addProperty("isChange", isChange);
                String requestBody = body.toString();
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
     * Each non-empty change in customerInput sends one search; results replace the dropdown's
     * adapter and open it.
     */
    private void loadCustomers(final String type, final String filter) {
        // The previous results are dropped before the new ones arrive.
        ownerProfiles.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> profiles = gson.fromJson(generalResponse.getData(), type);
                            // An empty result leaves the current adapter and dropdown as they
                            // were.
                            if (profiles.size() > 0) {
                                if (getActivity() != null) {
                                    ownerProfiles.addAll(profiles);
                                    // A new adapter is built from the fresh results on every
                                    // response instead of updating the old one.
                                    UnfilteredProfileAutoCompleteAdapter adapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
                                    customerInput.setAdapter(adapter);
                                    customerInput.showDropDown();
                                    // Focus returns to the customer field so the opened dropdown
                                    // stays attached to it.
                                    customerInput.requestFocus();
                                }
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
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                // The same endpoint serves loadResponsibles; this search fills type and filter and
                // leaves fnmId empty, while the responsible lookup does the reverse.
                body.addProperty("type", type);
                body.addProperty("fnmId", "");
                body.addProperty("filter", filter);
                String requestBody = body.toString();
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
     * Fetches the value lists for all edit spinners and, only on success, loads the opportunity;
     * on failure an error snackbar is shown and the opportunity is not requested.
     */
    private void loadAttributes() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunityattribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // Stored before loadOpportunity runs so its spinner setup can read
                            // every list.
                            attributeHolder = gson.fromJson(generalResponse.getData(), OpportunityAttributeHolder.class);
                            loadOpportunity(0);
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
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                String requestBody = body.toString();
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
     * Fetches the contacts of one customer, keyed by customer code in fnmId, and fills
     * respSpinner.
     */
    private void loadResponsibles(final String custId, final int mode) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            if (getActivity() != null) {
                                Type type = new TypeToken<List<General>>() {
                                }.getType();
                                List<General> responsibles = gson.fromJson(generalResponse.getData(), type);
                                // An empty result leaves respSpinner's previous adapter in place.
                                if (responsibles.size() > 0) {
                                    CurrencyWithIconAdapter respAdapter = new CurrencyWithIconAdapter(getActivity(), responsibles);
                                    respSpinner.setAdapter(respAdapter);
                                    // The new list is preselected by the loaded record's
                                    // responsible name, falling back to position 0.
                                    selectSpinnerItem(respSpinner, opportunity.getRelatedCorpOrPerson().getName(), responsibles);
                                }
                                // A customer pick also triggers a text change and a search, so any
                                // dropdown that search opened is closed here.
                                customerInput.dismissDropDown();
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
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                // With type and filter empty and fnmId set, the endpoint is asked for the
                // customer's responsibles, not for a customer search.
                body.addProperty("type", "");
                body.addProperty("fnmId", custId);
                body.addProperty("filter", "");
                String requestBody = body.toString();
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
}
