/*
 * Shows a customer's contact people in a list loaded from a server, and lets the user add contacts
 * through a dialog and delete them by swiping. onCreateView builds the list and calls
 * loadContacts. loadContacts parses the response into contactHolder, which holds the contacts plus
 * the country and city lists. It then fills the shared contacts list and builds the add dialog
 * from those lists. The edit menu item toggles readMode; leaving read mode shows the add button
 * and, with the right authorization, attaches a swipe-to-delete helper. Adds and deletes both go
 * through updatePerson, which posts the contact with status "0" for an add or "1" for a delete and
 * updates the list when the server reports success.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.CustomerContactAdapter;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.CustomerContact;
import valvotec.model.CustomerContactHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomerContactFragment extends Fragment {

    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;

    /**
     * Set once setUserVisibleHint has started a load while the fragment was visible, so later
     * visibility changes do not load again.
     */
    private boolean dataLoaded = false;

    /**
     * Backing list handed to the list adapter by reference in onCreate; each change to it here is
     * followed by a notify call on the adapter.
     */
    private List<CustomerContact> contacts;

    private RecyclerView recyclerView;

    private CustomerContactAdapter adapter;

    private Gson gson;

    private User user;

    private String customerId;

    private ImageButton addButton;

    /**
     * Add-contact dialog built by setUpAddDialog after a successful load; while it is still null,
     * showAddDialog returns without doing anything.
     */
    private Dialog dialog;

    /**
     * True while an add request is in flight, which blocks a second submit until updatePerson's
     * success or error callback clears it; only status "0" requests touch it.
     */
    private boolean addPending = false;

    private MenuItem editItem;

    /**
     * Data from the last successful load: contacts and the country and city lists that feed the
     * spinners, findCityCode and selectDefaultCountry.
     */
    private CustomerContactHolder contactHolder;

    /**
     * In read mode the add button is hidden and a swipe only shows a hint and puts the row back.
     */
    private boolean readMode = true;

    private SwipeActionCallback swipeCallback;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Linear, case-insensitive search of the city list by display name that returns the first
     * match's id; for example "abc" matches a city named "ABC". Returns "-1" when no city matches.
     */
    private String findCityCode(String name) {
        for (int i = 0; i < contactHolder.getCitys().size(); i++) {
            if (contactHolder.getCitys().get(i).getName().toUpperCase().equals(name.toUpperCase())) {
                return contactHolder.getCitys().get(i).getId();
            }
        }
        return "-1";
    }

    /**
     * Sends one add (status "0") or delete (status "1") request for the contact; on success, any
     * status other than "0" takes the delete branch. The list and the dialog change only inside
     * the asynchronous callbacks, never at call time.
     */
    private void updatePerson(final CustomerContact contact, final String status) {

        final Request stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/indelrespperson",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cleared before the response is parsed, so the user can submit again
                        // whatever the outcome.
                        if (status.equals("0")) {
                            addPending = false;
                        }
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        if (!result.isHasError()) {
                            if (status.equals("0")) {
                                dialog.dismiss();
                                // On an add, the data string is read as id and code joined by '-',
                                // so "12-C7" gives id "12" and code "C7".
                                contact.setId(result.getData().split("-")[0]);
                                contact.setCode(result.getData().split("-")[1]);
                                // The contact was sent with a country code and a city id; here
                                // both are replaced with the display names still selected in the
                                // dismissed dialog's spinners, so the new row shows names.
                                final Spinner countriesSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinnerCountry);
                                final Spinner citysSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinnerCity);
                                contact.setCountry(((General)countriesSpinner.getSelectedItem()).getName());
                                contact.setCity(((General)citysSpinner.getSelectedItem()).getName());
                                // The new contact joins the list only after the server confirms
                                // it.
                                contacts.add(contact);
                                adapter.notifyDataSetChanged();
                                AppUtils.showSuccessSnackbar(getActivity(), "Kişi Bilgisi Eklendi.");
                            } else {
                                AppUtils.showSuccessSnackbar(getActivity(), "Kişi Bilgisi Silindi!");
                                // Removes the contact object that was swiped and confirmed.
                                contacts.remove(contact);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            AppUtils.showErrorToast(getActivity(), result.getMessage());
                            // Redrawing the list also returns a swiped row to its place after a
                            // failed delete.
                            adapter.notifyDataSetChanged();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure gets the same reset as a server error: addPending is cleared
                // for an add, and the redraw restores any swiped row.
                if (status.equals("0")) {
                    addPending = false;
                }
                adapter.notifyDataSetChanged();
                // getActivity is null once the fragment is detached, so the toast is skipped in
                // that case.
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            /**
             * Builds the JSON request body
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("customerId", customerId);
                jsonBody.addProperty("status", status);
                jsonBody.addProperty("companyCode", user.getCompanyCode());

                // The contact is serialized to JSON text and stored as a string property, so the
                // server receives it as escaped text inside the outer object rather than as a
                // nested object.
                String json = gson.toJson(contact);
                jsonBody.addProperty("person", json);

                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };
        // The shared tag lets every request queued with it be cancelled together through Volley's
        // cancelAll(tag).
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Rebuilds the add dialog from contactHolder, so it must run after a load has set
     * contactHolder; each call replaces the previous dialog reference.
     */
    private void setUpAddDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_customer_respperson);
        dialog.setCancelable(true);

        Button cancel = dialog.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final AppCompatSpinner countriesSpinner = dialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner citysSpinner = dialog.findViewById(R.id.spinnerCity);

        // This local adapter shadows the list adapter field and only serves the country spinner.
        CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), contactHolder.getCountrys());
        adapter.setShowIcon(false);
        countriesSpinner.setAdapter(adapter);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Runs on every country selection, including programmatic ones; view is the
                // selected row shown in the closed spinner.
                view.findViewById(R.id.image).setVisibility(View.GONE);
                List<General> citys = new ArrayList<>();
                TextView name = view.findViewById(R.id.currency_name);
                // Country names longer than 20 characters are shown at 13 sp, shorter ones at 17
                // sp.
                if (contactHolder.getCountrys().get(position).getName().length() > 20) {
                    name.setTextSize(13);
                } else {
                    name.setTextSize(17);
                }
                name.setPadding(0, 0, 0, 0);

                // A city belongs to a country when the city's code equals the country's code.
                String selectedCountryCode = contactHolder.getCountrys().get(position).getCode();

                // The placeholder with id "-1" takes position 0 so that it is the default entry,
                // which submit rejects; when the country code is empty no placeholder is added and
                // the first city with an empty code sits at position 0.
                if (!selectedCountryCode.equals(""))
                    citys.add(new General("-Seçiniz-", "-1", ""));

                for (General city : contactHolder.getCitys()) {
                    if (selectedCountryCode.equals(city.getCode())){
                        citys.add(city);
                    }
                }

                // A fresh adapter for each country choice resets the city spinner to its first
                // entry.
                CurrencyWithIconAdapter cityAdapter = new CurrencyWithIconAdapter(getActivity(), citys);
                cityAdapter.setShowIcon(false);
                citysSpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView name = view.findViewById(R.id.currency_name);
                // City names use a 10-character threshold for the smaller text size.
                if (name.getText().toString().length() > 10) {
                    name.setTextSize(13);
                } else {
                    name.setTextSize(17);
                }
                view.findViewById(R.id.image).setVisibility(View.GONE);
                name.setPadding(0, 0, 0, 0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The window is stretched to full width, sized to its content and centred; the keyboard
        // starts hidden and the window resizes when the keyboard opens.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Called from onCreateView and from setUserVisibleHint, so more than one request can be in
     * flight; the list is emptied first so old rows disappear while waiting.
     */
    private void loadContacts() {
        contacts.clear();
        adapter.notifyDataSetChanged();

        final Request stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customercontacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // A response that arrives after the fragment has detached is ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        if (!result.isHasError()) {

                                // The data field is itself JSON text, so it is parsed a second
                                // time into the holder.
                                contactHolder = gson.fromJson(result.getData(), CustomerContactHolder.class);

                                // Clearing again here keeps two overlapping loads from leaving
                                // duplicate rows.
                                contacts.clear();
                                adapter.notifyDataSetChanged();

                                if (contactHolder.getContacts().size() > 0) {
                                    contacts.addAll(contactHolder.getContacts());
                                    adapter.notifyDataSetChanged();
                                }

                                // The add dialog is built only here, after a successful load,
                                // because it depends on the freshly parsed country and city lists.
                                setUpAddDialog();

                                // The progress view gives way to the content only on success; on
                                // an error it stays and only a snackbar is shown.
                                progressLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.VISIBLE);
                            } else {
                                AppUtils.showErrorSnackbar(getActivity(), result.getMessage());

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
             * Builds the JSON request body
             */

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("comp", "MEP");
                jsonBody.addProperty("customerId", customerId);
                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * The user is stored in the arguments as JSON and parsed back in onCreate; together with the
     * user's authorizations, isPotential decides whether editing is offered.
     */
    public static CustomerContactFragment newInstance(User user, String customerId, boolean isPotential) {
        CustomerContactFragment fragment = new CustomerContactFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("user", gson.toJson(user));
        args.putString("customerId", customerId);
        args.putBoolean("isPotential", isPotential);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the contact's display fields into the arguments of a CustomerPersonDialog; the full
     * name is first name, a space, then surname.
     */
    private void showContactDetail(CustomerContact person) {
        Bundle args = new Bundle();
        args.putString("personName", person.getPersonName().concat(" " + person.getPersonSurname()));
        args.putString("title", person.getPersonTitle());
        args.putString("tcNo", person.getIdentificationNumber());
        args.putString("location", person.getRegionType());
        args.putString("gender", person.getGender());
        args.putString("desc", person.getDescription());
        args.putString("telephone", person.getPhoneNumber1());
        args.putString("telephone2", person.getPhoneNumber2());
        args.putString("telephone3", person.getPhoneNumber3());
        args.putString("fax", person.getFaxNumber1());
        args.putString("fax2", person.getFaxNumber2());
        args.putString("mail", person.getEmail());
        args.putString("web", person.getWeb());
        args.putString("semt", person.getCounty());
        args.putString("city", person.getCity());
        args.putString("country", person.getCountry());

        CustomerPersonDialog dialog = new CustomerPersonDialog();
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), "test");
    }

    /**
     * Reuses the single dialog: each time it opens, the fields are cleared, the spinners reset and
     * the submit listener replaced.
     */
    private void showAddDialog(){

        if (dialog == null) {
            return;
        }

        final AppCompatEditText name = dialog.findViewById(R.id.name);
        final AppCompatEditText surname = dialog.findViewById(R.id.surname);
        final AppCompatEditText title = dialog.findViewById(R.id.title);
        final AppCompatEditText tcNo = dialog.findViewById(R.id.tcNo);
        final AppCompatEditText telephone = dialog.findViewById(R.id.telephone);
        final AppCompatEditText mail = dialog.findViewById(R.id.mail);
        final AppCompatEditText desc = dialog.findViewById(R.id.desc);
        final AppCompatSpinner countriesSpinner = dialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner citysSpinner = dialog.findViewById(R.id.spinnerCity);

        name.getText().clear();
        surname.getText().clear();
        title.getText().clear();
        tcNo.getText().clear();
        telephone.getText().clear();
        mail.getText().clear();
        desc.getText().clear();
        // Selecting the default country makes the country listener rebuild the city list; the city
        // spinner is then set to its first entry.
        selectDefaultCountry(countriesSpinner);
        citysSpinner.setSelection(0);

        Button submit = dialog.findViewById(R.id.btn_accept);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // name and surname must be filled and a country and a city must be selected
                if (name.getText() == null || TextUtils.isEmpty(name.getText().toString().trim())
                        || surname.getText() == null || TextUtils.isEmpty(surname.getText().toString().trim())
                        || countriesSpinner.getSelectedItemPosition() == 0
                        || citysSpinner.getSelectedItemPosition() == 0) {

                    // Only the name and surname fields get an error marker; an unselected country
                    // or city is reported through the toast alone.
                    if (TextUtils.isEmpty(name.getText()))
                        name.setError(getString(R.string.requireField));
                    if (TextUtils.isEmpty(surname.getText()))
                        surname.setError(getString(R.string.requireField));

                    AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz!");

                }
                else if (!addPending) {
                    // Reached only when validation passes and no add is in flight, so extra taps
                    // while a request is pending do nothing.
                    CustomerContact contact = new CustomerContact();
                    // The combined name field holds the trimmed first name and surname joined by
                    // one space.
                    contact.setName(name.getText().toString().trim().concat(" " + surname.getText().toString().trim()));
                    contact.setPersonName(name.getText().toString().trim());
                    contact.setPersonSurname(surname.getText().toString().trim());
                    contact.setPersonTitle(title.getText().toString().trim());
                    contact.setPhoneNumber1(telephone.getText().toString().trim());
                    contact.setIdentificationNumber(tcNo.getText().toString().trim());
                    contact.setEmail(mail.getText().toString().trim());
                    contact.setDescription(desc.getText().toString());
                    // The country code is looked up by spinner position, which lines up because
                    // the country adapter was built from the same list; the city is sent as its
                    // id, found by its display name.
                    contact.setCountry(contactHolder.getCountrys().get(countriesSpinner.getSelectedItemPosition()).getCode());
                    contact.setCity(findCityCode(((General) citysSpinner.getSelectedItem()).getName()));
                    contact.setAccountType("AD");
                    contact.setRecordType("P");
                    Calendar calendar = Calendar.getInstance();
                    contact.setInsertYear(String.valueOf(calendar.get(Calendar.YEAR)));

                    // Set before the request is queued so that a second tap cannot send a
                    // duplicate add.
                    addPending = true;
                    updatePerson(contact, "0");
                }

            }
        });

        dialog.show();
    }

    /**
     * Selects the first country whose name exactly equals the literal, with case mattering; if
     * none matches, the selection is left as it was.
     */
    private void selectDefaultCountry(AppCompatSpinner spinner) {

        for (int i = 0 ; i < contactHolder.getCountrys().size(); i++) {
            if (contactHolder.getCountrys().get(i).getName().equals("Türkiye")) {
                spinner.setSelection(i,true);
                break;
            }
        }

    }

    /**
     * Called by the swipe helper when a row is swiped left. In read mode a hint is shown and
     * notifyItemChanged redraws the row back into place; otherwise a confirmation dialog that
     * cannot be cancelled asks before deleting.
     */
    private        SwipeActionListener swipeListener = new        SwipeActionListener() {
        @Override
        public void onItemSwiped(final RecyclerView.ViewHolder viewHolder, int direction, final int position) {

            if (readMode) {
                AppUtils.showInfoSnackbar(getActivity(), "Silmek için düzenleme moduna geçiniz...");
                adapter.notifyItemChanged(position);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Yetkiliyi silmek istediğinize emin misiniz?");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Evet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The position is read again when the user confirms; the row stays
                                // swiped until updatePerson's callback redraws the list.
                                updatePerson(contacts.get(viewHolder.getAdapterPosition()), "1");
                            }
                        });

                builder.setNegativeButton(
                        "Hayır",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Declining redraws the row, which undoes the swipe.
                                adapter.notifyItemChanged(position);
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // This Gson, with its date format, handles every request and response body; the user
        // argument below is parsed with a plain Gson.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            Gson gson = new Gson();
            user = gson.fromJson(getArguments().getString("user"), User.class);
            customerId = getArguments().getString("customerId");
        }
        contacts = new ArrayList<>();
        // The adapter's flag is true only when the user holds that authorization and the customer
        // is marked potential; the non-short-circuit & evaluates both sides. Tapping a row opens
        // the detail dialog.
        adapter = new CustomerContactAdapter(contacts, (user.hasAuth("MWPL-B10101020") & getArguments().getBoolean("isPotential")), new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                CustomerContact selectedItem = (CustomerContact) obj;
                showContactDetail(selectedItem);
            }

            @Override
            public void onItemLongClick(View v, Object obj, int position) {

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are removed before the edit item may be added.
        menu.clear();
        // The edit item exists only for potential customers when the user holds this
        // authorization.
        if (getArguments().getBoolean("isPotential") && user.hasAuth("MWPL-B10101010")) {
            inflater.inflate(R.menu.menu_edit, menu);

            editItem = menu.findItem(R.id.action_edit);
            editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Switching to edit mode swaps the icon, shows the add button and, with the
                    // delete authorization, attaches a new swipe helper.
                    if (readMode) {
                        item.setIcon(R.drawable.ic_close);
                        readMode = false;
                        addButton.setVisibility(View.VISIBLE);
                        if (user.hasAuth("MWPL-B10101020") && getArguments().getBoolean("isPotential")) {
                            // Left swipes only and no drag; a new callback and helper are created
                            // each time edit mode is entered.
                            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
                            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                            swipeCallback.setRightText("Sil");
                            swipeCallback.setIconPadding((int)getResources().getDimension(R.dimen.spacing_large));
                            // Multiplying by scaledDensity turns 18 sp into pixels.
                            swipeCallback.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);

                            itemTouchHelper = new ItemTouchHelper(swipeCallback);
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                        }
                    }
                    else {
                        item.setIcon(R.drawable.ic_edit);
                        readMode = true;
                        addButton.setVisibility(View.GONE);
                        if (user.hasAuth("MWPL-B10101020") && getArguments().getBoolean("isPotential")) {
                            // Attaching the helper to a throwaway RecyclerView detaches it from
                            // the real list, so swipes there stop.
                            itemTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
                        }
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_customer_contactdet, container, false);
        progressLayout = v.findViewById(R.id.progress);
        detailLayout   = v.findViewById(R.id.detail);
        addButton      = v.findViewById(R.id.ibAddPerson);
        // The add button starts hidden and is shown only while edit mode is on.
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        recyclerView = v.findViewById(R.id.contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Each time the view is created, the contacts are loaded again.
        loadContacts();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }

            }
        }
    }

    /**
     * Hides the add button and leaves edit mode when the fragment is hidden,
     * and loads the contacts the first time it becomes visible.
     *
     * @param isVisibleToUser If fragment is visible, this will be true
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Leaving the screen is handled only once the view exists, since addButton is set in
        // onCreateView.
        if (!isVisibleToUser)
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
                // Leaving the screen returns to read mode and detaches the swipe helper, so no
                // delete is offered.
                readMode = true;
                if (itemTouchHelper != null) {
                    // Attaching to null detaches the helper from the list.
                    itemTouchHelper.attachToRecyclerView(null);
                }
                if (editItem != null) {
                    editItem.setIcon(R.drawable.ic_edit);
                }
            }

        // Loads only while the fragment is visible and only the first time it is shown;
        // onCreateView still loads on its own each time the view is built.
        if (this.isVisible()) {
            if (isVisibleToUser && !dataLoaded) {
                loadContacts();
                dataLoaded = true;
            }
        }
    }
}
