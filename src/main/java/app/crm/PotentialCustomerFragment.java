/*
 * Shows a paged list of potential customers fetched from a backend over Volley POST requests, with
 * letter shortcuts, a text search, a multi-field filter dialog, and dialogs for adding and
 * deleting customers. The field searchFilter selects the listing mode: empty for everything, a
 * letter or uppercased query for a search, or the marker "F" once the filter dialog's request has
 * succeeded. onCreate builds the lists and adapters and starts loading contacts. onCreateView
 * wires the views, asks for filter attributes, and loads the first page. Both dialogs exist only
 * after the filter-attribute response arrives. Every page request derives its range from the
 * number of rows already held, so the lists must only grow by appended pages.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.StringRequest;

import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.CrmCustomerAdapter;
import app.adapters.CustomerFilterAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import adapter.ItemClickListener;
import adapter.ReloadListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;
import valvotec.model.CustomerFilterAttributeHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Acts as the ReloadListener that marks the list stale, and as the shared spinner selection
 * listener that only restyles the selected view of icon-based spinners.
 */
public class PotentialCustomerFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener
{
    /**
     * True from the moment a page request is built until its success or error handler runs; the
     * endless-scroll callback checks it so that two page requests never overlap.
     */
    private boolean loading;
    /**
     * Holds the most recent list request, plain or filtered, so a refresh can cancel it before
     * clearing the lists; otherwise a late page could be appended to the freshly emptied lists.
     */
    private Request<String> customersRequest;
    /**
     * Total row count reported by the server for the current query; endless scrolling stops asking
     * for pages once customers.size() equals it. An empty response leaves the previous value in
     * place.
     */
    private int totalCount;
    /**
     * Set by onRefreshRequested; makes the next onCreateView reload from the server even though
     * rows are still cached.
     */
    private boolean needsRefresh;

    private String userId;
    /**
     * Nine filter values in the order accCode, tcTax, country, city, accType, corp1, corp2, corp3,
     * locationCom. They are filled when the filter dialog is accepted and replayed for later pages
     * while searchFilter is "F".
     */
    private String[] filterValues;
    /**
     * Sent as the "filter" field of the plain list request. Its values are "" for no filter, a
     * letter from the letter bar, an uppercased search query, or "F", which marks filter-dialog
     * mode and routes paging to loadFilteredCustomers.
     */
    private String searchFilter = "";
    /**
     * User id picked in the responsible-person autocomplete; read when the filtered request body
     * is built, and "" when nothing is chosen.
     */
    private String responsiblePersonId = "";

    private Gson gson;
    private User user;
    private Dialog filterDialog;
    private EndlessScrollListener endlessScrollListener;
    private Dialog addCustomerDialog;

    private CustomerFilterAdapter letterAdapter;

    private CrmCustomerAdapter customerAdapter;

    /**
     * Row count used to compute the paging range; it receives exactly the same appends, clears and
     * removals as allCustomers, so both lists stay index-aligned.
     */
    private List<Customer> customers;
    /**
     * List handed to the customer adapter for display; it must keep the same order as customers
     * because delete removes the same index from both.
     */
    private List<Customer> allCustomers;

    /**
     * Section letters given to the customer adapter at construction; it is refilled from letters
     * by clear and addAll, so the list object the adapter holds is updated in place.
     */
    private List<String> filteredLetters;
    /**
     * Full letter set from the letters resource; it is a separate list, so changing
     * filteredLetters never alters it, and it also backs the letter bar.
     */
    private List<String> letters;
    /**
     * Contacts loaded once per onCreate; each time the filter dialog opens they are copied into
     * the responsible-person autocomplete.
     */
    private List<Profile> contacts;

    private RecyclerView lettersRecycler;
    private RecyclerView customersRecycler;
    private RelativeLayout progressLayout;
    private RelativeLayout loadItemsLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyBoxLayout;
    private FloatingActionButton newCustomerButton;

    private LinearLayout contactFilterLayout;
    private LinearLayout otherFilterLayout;
    private ImageButton otherFilterToggle;
    private ImageButton contactFilterToggle;
    private ImageButton cancelSearchButton;

    /**
     * Server-provided option lists. Spinners built on its full lists use their selected position
     * directly as an index into that list, and position 0 is treated as "no choice".
     */
    private CustomerFilterAttributeHolder filterAttributes;

    /**
     * On submit the query is uppercased and the list is reloaded from the first page. Returning
     * false on text change leaves typing to the SearchView's default handling, so no request is
     * sent per keystroke.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            searchFilter = s.toUpperCase();
            loadCustomers(true);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            return false;
        }
    };

    /*
    Filter değerleri dışına çıkıldığı zaman formu sıfırlayan metod.
     */
    private void resetFilterForm() {

        // Reads every view from filterDialog, so buildFilterDialog must already have run.
        AppCompatEditText etCode = filterDialog.findViewById(R.id.code);
        AppCompatEditText etTCTax = filterDialog.findViewById(R.id.tvTCTax);

        // Collapses both expandable sections and resets their arrow rotation to 0, so the next
        // toggleRotation call sees a collapsed state and expands again.
        contactFilterLayout.setVisibility(View.GONE);
        otherFilterLayout.setVisibility(View.GONE);

        contactFilterToggle.animate().rotation(0);
        otherFilterToggle.animate().rotation(0);

        AppCompatSpinner spinnerAccType = filterDialog.findViewById(R.id.spinnerAccountType);
        AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
        AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);

        AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
        AppCompatSpinner spinnerLPG = filterDialog.findViewById(R.id.spinnerLPG);
        AppCompatSpinner spinnerCNG = filterDialog.findViewById(R.id.spinnerCNG);
        AppCompatSpinner spinnerLocationCom = filterDialog.findViewById(R.id.spinnerLocationType);

        // Position 0 is what the accept handler reads as "no value", so selecting 0 clears each
        // criterion. Moving the country spinner also fires its listener, which rebuilds the city
        // list.
        spinnerAccType.setSelection(0);
        spinnerCountry.setSelection(0);
        spinnerCity.setSelection(0);

        spinnerAkaryakit.setSelection(0);
        spinnerLPG.setSelection(0);
        spinnerCNG.setSelection(0);
        spinnerLocationCom.setSelection(0);

        etCode.getText().clear();
        etTCTax.getText().clear();

        // The responsible person is stored outside the views, so the id and the visible text are
        // cleared separately.
        responsiblePersonId = "";
        AutoCompleteTextView actvResponsiblePerson = filterDialog.findViewById(R.id.sorumluPersonel);
        actvResponsiblePerson.getText().clear();
    }

    /*
    Müşterileri yükleyen metod.
     */
    private void loadCustomers(final boolean refresh) {

        // Set before anything is enqueued, so a scroll event during the refresh cannot start a
        // second page request.
        loading = true;

        // A refresh restarts at the first page: the pending request is cancelled, both lists are
        // emptied, and the scroll listener's counters are reset to match the empty list.
        if (refresh) {

            refreshLayout.setRefreshing(true);

            if (customersRequest != null) {
                customersRequest.cancel();
            }
            customers.clear();
            allCustomers.clear();

            // Letter sections are restored here only when no search filter is active; a search
            // keeps the current letters until its response arrives.
            if (searchFilter.equals("")) {
                filteredLetters.clear();
                filteredLetters.addAll(letters);
            }

            customerAdapter.notifyDataSetChanged();
            endlessScrollListener.resetState();
        }

        // The JSON body comes from the getBody override below; the response is parsed as a
        // GeneralResponse whose data field holds the customer array.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                if (!result.hasError()) {

                    // When the fragment is no longer attached, the rows are dropped, but the
                    // shared teardown after this block still runs.
                    if (getActivity() != null) {

                        Type type = new TypeToken<List<Customer>>() {}.getType();
                        List<Customer> resultCustomers = gson.fromJson(result.getData(), type);

                        // An empty page shows the empty-box view only on a refresh; an empty later
                        // page changes nothing and leaves totalCount as it was.
                        if (resultCustomers.size() > 0) {

                            // A refresh resets the section letters to the full set, while a later
                            // page takes them from the adapter. The assignment replaces the field
                            // with the list the adapter returns, and later clear and addAll calls
                            // act on that list.
                            if (refresh) { // Yenileme işlemi hesaplanıyor.

                                emptyBoxLayout.setVisibility(View.GONE);
                                customersRecycler.setVisibility(View.VISIBLE);

                                filteredLetters.clear();
                                filteredLetters.addAll(letters);
                            } else {
                                filteredLetters = customerAdapter.getSectionLetters();
                            }

                            // Both lists receive the same page so their indexes keep matching.
                            customers.addAll(resultCustomers);
                            allCustomers.addAll(resultCustomers);

                            customerAdapter.notifyDataSetChanged();
                            totalCount = result.getTotalCount();
                        } else {
                            if (refresh) {
                                emptyBoxLayout.setVisibility(View.VISIBLE);
                                customersRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    AppUtils.showError(getActivity(), result.getMessage());
                }

                // The same teardown runs in the error handler: the progress view is hidden, the
                // list is shown, loading is cleared, and both spinners stop.
                progressLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                loading = false;

                refreshLayout.setRefreshing(false);

                loadItemsLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    // A null networkResponse means no HTTP reply was received (for example a
                    // timeout or no connection), so a generic service error is shown.
                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        // Only 400 and 500 produce a message; any other status code passes
                        // silently to the teardown below.
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }

                progressLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                loading = false;

                refreshLayout.setRefreshing(false);

                loadItemsLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The range is computed from the current row count when Volley builds the body.
                // For example, with 20 rows loaded the request carries first 20 and last 30. After
                // a refresh the lists are already empty, so it carries first 0 and last 10.
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("companyCode", user.getCompanyCode());
                json.addProperty("status", "CT");
                json.addProperty("filter", searchFilter);
                json.addProperty("first", customers.size());
                json.addProperty("last", customers.size() + 10);

                String body = json.toString();
                byte[] data = null;

                // If UTF-8 encoding fails, the request is sent with a null body and the failure is
                // logged through VolleyLog.
                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        // The shared tag groups this request with the other requests tagged the same in the shared
        // queue.
        request.setTag("MEP_WF");
        // Stored only for the list requests, so a later refresh can cancel whichever page is still
        // pending.
        customersRequest = request;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /*
    Mevcut potansiyel müşteriyi silen metod.
     */
    private void deleteCustomer(final String customerId, final int position) {

        // The position comes from the adapter's long-click on allCustomers; because customers
        // holds the same elements in the same order, removing that index from both lists drops the
        // same customer.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/delcustomer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                // On success the row is removed locally without reloading, and a confirmation
                // message is shown.
                if (!result.hasError()) {

                    customers.remove(position);
                    allCustomers.remove(position);
                    customerAdapter.notifyDataSetChanged();
                    AppUtils.showSuccess(getActivity(), "Müşteri Silinmiştir.");
                } else {
                    AppUtils.showError(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();
                // The delete body carries only the customer id and the company code.
                json.addProperty("customerId", customerId);
                json.addProperty("companyCode", user.getCompanyCode());

                String body = json.toString();
                byte[] data = null;

                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /*
    Filtre seçeneklerini servisten alıp filtre ve müşteri ekleme dialoglarını hazırlayan metod.
     */
    private void loadFilterAttributes() {

        // Fetches the option lists for both dialogs. Until this response arrives, filterDialog and
        // addCustomerDialog are null and showFilterDialog returns without doing anything.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customerfilterattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                if (!result.hasError()) {

                    if (getActivity() != null) {

                        // filterAttributes must be assigned before the two builders run, because
                        // both read its lists to fill their spinners.
                        filterAttributes = gson.fromJson(result.getData(), CustomerFilterAttributeHolder.class);
                        buildFilterDialog();
                        buildAddCustomerDialog();
                    }
                } else {
                    AppUtils.showError(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("companyCode", user.getCompanyCode());
                json.addProperty("status", "CT");

                String body = json.toString();
                byte[] data = null;

                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /*
    Backend servisinde ilgili fonksiyonlara kullanıcı tarafından girilen anahtar kelimelere karşılık gelen kodları
    bulan metod.
     */
    private String findCodeByName(String name) {

        // Case-insensitive linear search of all cities by display name that returns the key of the
        // first match, or "-1" when none matches. If two cities share a name, the first in the
        // full list wins regardless of country.
        for (int i = 0; i < filterAttributes.getCities().size(); i++) {

            if (filterAttributes.getCities().get(i).getName().toUpperCase().equals(name.toUpperCase())) {
                return filterAttributes.getCities().get(i).getKey();
            }
        }

        return "-1";
    }

    /*
    Filtreleme işlemleri için listeyi güncelleyen bir metod.
     */
    private void loadFilteredCustomers(final boolean refresh, final String accCode, final String tcTax, final String country, final String city,
                                       final String accType, final String corp1, final String corp2, final String corp3, final String locationCom) {

        // Follows the same paging scheme as loadCustomers but posts the dialog's criteria. On a
        // refresh it always restores the full letter set and never touches progressLayout.
        loading = true;

        if (refresh) {

            refreshLayout.setRefreshing(true);

            if (customersRequest != null) {
                customersRequest.cancel();
            }
            customers.clear();
            allCustomers.clear();

            customerAdapter.notifyDataSetChanged();

            filteredLetters.clear();
            filteredLetters.addAll(letters);

            endlessScrollListener.resetState();
        }

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customerfilter", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                if (!result.hasError()) {

                    if (getActivity() != null) {

                        Type type = new TypeToken<List<Customer>>() {}.getType();
                        List<Customer> resultCustomers = gson.fromJson(result.getData(), type);

                        // Rows are appended and the adapter notified before the visibility and
                        // letter updates, the reverse of the order in loadCustomers.
                        if (resultCustomers.size() > 0) {

                            customers.addAll(resultCustomers);
                            allCustomers.addAll(resultCustomers);

                            customerAdapter.notifyDataSetChanged();

                            if (refresh) {

                                emptyBoxLayout.setVisibility(View.GONE);
                                customersRecycler.setVisibility(View.VISIBLE);

                                filteredLetters.clear();
                                filteredLetters.addAll(letters);
                            } else {
                                filteredLetters = customerAdapter.getSectionLetters();
                            }

                            totalCount = result.getTotalCount();
                        } else {
                            if (refresh) {
                                emptyBoxLayout.setVisibility(View.VISIBLE);
                                customersRecycler.setVisibility(View.GONE);
                            }
                        }

                        // Any successful response switches the list into filter mode, even an
                        // empty one, so endless scrolling replays filterValues and a
                        // pull-to-refresh knows to clear the filter first.
                        searchFilter = "F";
                        filterDialog.dismiss();
                    }
                } else {
                    AppUtils.showError(getActivity(), result.getMessage());
                }

                // This teardown leaves the progress and refresh layout visibility unchanged; only
                // the loading flag, the spinner and the bottom loader are reset.
                loading = false;

                refreshLayout.setRefreshing(false);

                loadItemsLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }

                loading = false;

                refreshLayout.setRefreshing(false);

                loadItemsLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("companyCode", user.getCompanyCode());
                json.addProperty("status", "CT");
                json.addProperty("accCode", accCode);
                json.addProperty("tcTax", tcTax);
                json.addProperty("accType", accType);
                // respPerson is read from the field, not passed in, so it reflects the
                // autocomplete choice at the moment Volley builds the body.
                json.addProperty("respPerson", responsiblePersonId);
                json.addProperty("country", country);
                json.addProperty("city", city);
                json.addProperty("locationCom", locationCom);
                json.addProperty("corp1", corp1);
                json.addProperty("corp2", corp2);
                json.addProperty("corp3", corp3);
                // Same paging range as the plain list: the current row count and ten more.
                json.addProperty("first", customers.size());
                json.addProperty("last", customers.size() + 10);

                String body = json.toString();
                byte[] data = null;

                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        request.setTag("MEP_WF");
        customersRequest = request;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /*
    Filtre işlemleri için kullanılan dialogu hazırlayan metod.
     */
    private void buildFilterDialog() {

        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        filterDialog.setContentView(R.layout.filter_customer_page);
        filterDialog.setCancelable(true);

        Button btn_cancel = filterDialog.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });

        // Clears both the visible name and the stored id, so the next filter request sends an
        // empty respPerson.
        filterDialog.findViewById(R.id.deleteRespPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AutoCompleteTextView actvResponsiblePerson = filterDialog.findViewById(R.id.sorumluPersonel);
                actvResponsiblePerson.getText().clear();
                responsiblePersonId = "";
            }
        });

        // These fields are shared with resetFilterForm and the toggle helpers, so they are set
        // only here, after the content view exists.
        otherFilterLayout = filterDialog.findViewById(R.id.lytOtherFilter);
        contactFilterLayout = filterDialog.findViewById(R.id.lytContactFilter);

        //EXPAND EDİLEBİLEN BİLGİ METİNLERİ İÇİN ALT KISIMLAR VE AÇMA BUTONLARI TANIMLANDI.
        otherFilterToggle = (ImageButton) filterDialog.findViewById(R.id.bt_toggle_other);
        contactFilterToggle = filterDialog.findViewById(R.id.bt_toggle_contact);

        otherFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleOtherFilter(view);
            }
        });

        contactFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleContactFilter(view);
            }
        });

        // Taps on a section header are routed to the arrow button, so the rotation that records
        // the expanded state is always kept on the arrow itself.
        filterDialog.findViewById(R.id.otherFilterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOtherFilter(otherFilterToggle);
            }
        });

        filterDialog.findViewById(R.id.contactFilterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleContactFilter(contactFilterToggle);
            }
        });

        // Clearing starts an unfiltered reload before the form is reset and the dialog closed, and
        // leaving filter mode here keeps paging on loadCustomers.
        filterDialog.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchFilter = "";
                loadCustomers(true);

                resetFilterForm();
                filterDialog.dismiss();
            }
        });

        final AppCompatSpinner spinnerAccType = filterDialog.findViewById(R.id.spinnerAccountType);
        final AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);
        final AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
        final AppCompatSpinner spinnerLPG = filterDialog.findViewById(R.id.spinnerLPG);
        final AppCompatSpinner spinnerCNG = filterDialog.findViewById(R.id.spinnerCNG);
        final AppCompatSpinner spinnerLocationType = filterDialog.findViewById(R.id.spinnerLocationType);

        final CurrencyWithIconAdapter countryAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getCountries());
        countryAdapter.setShowIcon(false);
        spinnerCountry.setAdapter(countryAdapter);
        // Spinner position indexes the full country list because this adapter is built on it.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Hides the icon in the selected view and uses text size 13 for country names
                // longer than 20 characters, 17 otherwise. The city spinner is then rebuilt with
                // only the cities whose code equals the country key.
                view.findViewById(R.id.image).setVisibility(View.GONE);

                List<General> subCities = new ArrayList<>();
                TextView textView = view.findViewById(R.id.currency_name);
                textView.setTextSize(filterAttributes.getCountries().get(position).getName().length() > 20 ? 13f : 17f);
                textView.setPadding(0,0,0,0);
                String currencyId = filterAttributes.getCountries().get(position).getKey();

                // A non-empty country key gets a leading placeholder with key "-1", so city
                // position 0 means "no city" in the accept handler. An empty key gets no
                // placeholder and lists only cities whose code is also empty.
                if (!currencyId.equals("")) {
                    subCities.add(new General("-Seçiniz-", "-1", ""));
                }

                for (General gnr : filterAttributes.getCities()) {
                    if (currencyId.equals(gnr.getCode())) {
                        subCities.add(gnr);
                    }
                }

                CurrencyWithIconAdapter subCountryAdapter = new CurrencyWithIconAdapter(getActivity(), subCities);
                subCountryAdapter.setShowIcon(false);
                spinnerCity.setAdapter(subCountryAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinners that use this fragment as listener get only the icon hiding and padding reset
        // from onItemSelected.
        spinnerAccType.setOnItemSelectedListener(this);
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView textView = view.findViewById(R.id.currency_name);
                // City text size depends on the displayed name: longer than 10 characters gives
                // 13, otherwise 17.
                textView.setTextSize(textView.getText().toString().length() > 10 ? 13f : 17f);
                view.findViewById(R.id.image).setVisibility(View.GONE);
                textView.setPadding(0,0,0,0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // These spinners share the fragment's listener, which only restyles the selected view.
        spinnerAkaryakit.setOnItemSelectedListener(this);
        spinnerLPG.setOnItemSelectedListener(this);
        spinnerCNG.setOnItemSelectedListener(this);

        CurrencyWithIconAdapter akaryakitAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getFuelCompanies());
        akaryakitAdapter.setShowIcon(false);
        spinnerAkaryakit.setAdapter(akaryakitAdapter);

        CurrencyWithIconAdapter lpgAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getLpgCompanies());
        lpgAdapter.setShowIcon(false);
        spinnerLPG.setAdapter(lpgAdapter);

        CurrencyWithIconAdapter cngAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getCngCompanies());
        cngAdapter.setShowIcon(false);
        spinnerCNG.setAdapter(cngAdapter);

        CurrencyWithIconAdapter accAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getAccountTypes());
        accAdapter.setShowIcon(false);
        spinnerAccType.setAdapter(accAdapter);

        // The location spinner uses a plain string-array adapter; the accept handler maps its
        // position 1 to "A" and any other non-zero position to "B".
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.location)));
        spinnerLocationType.setAdapter(locationAdapter);

        Window window = filterDialog.getWindow();

        // The filter dialog spans the full width and wraps its height, centered on screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        filterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /*
    Uygulama içinden müşteri ekleme işlemi için dialogu hazırlayan metod.
     */
    private void buildAddCustomerDialog() {

        // Built alongside the filter dialog from the same attribute lists, so it too exists only
        // after loadFilterAttributes succeeds.
        addCustomerDialog = new Dialog(getActivity());
        addCustomerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addCustomerDialog.setContentView(R.layout.dialog_add_potential_customer);
        addCustomerDialog.setCancelable(true);

        addCustomerDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCustomerDialog.dismiss();
            }
        });

        final AppCompatSpinner spinnerCountry = addCustomerDialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner spinnerCity = addCustomerDialog.findViewById(R.id.spinnerCity);
        final AppCompatSpinner spinnerType = addCustomerDialog.findViewById(R.id.spinnerType);
        final AppCompatSpinner spinnerGroup = addCustomerDialog.findViewById(R.id.spinnerGroup);

        final CurrencyWithIconAdapter countryAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getCountries());
        countryAdapter.setShowIcon(false);
        spinnerCountry.setAdapter(countryAdapter);
        // Same country-to-city rebuild as the filter dialog: a "-1" placeholder first unless the
        // key is empty, then the matching cities.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                view.findViewById(R.id.image).setVisibility(View.GONE);

                List<General> subCities = new ArrayList<>();
                TextView textView = view.findViewById(R.id.currency_name);
                textView.setTextSize(filterAttributes.getCountries().get(position).getName().length() > 20 ? 13f : 17f);
                textView.setPadding(0,0,0,0);
                String currencyId = filterAttributes.getCountries().get(position).getKey();

                if (!currencyId.equals("")) {
                    subCities.add(new General("-Seçiniz-", "-1", ""));
                }

                for (General gnr : filterAttributes.getCities()) {
                    if (currencyId.equals(gnr.getCode())) {
                        subCities.add(gnr);
                    }
                }

                CurrencyWithIconAdapter subCountryAdapter = new CurrencyWithIconAdapter(getActivity(), subCities);
                subCountryAdapter.setShowIcon(false);
                spinnerCity.setAdapter(subCountryAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCity.setOnItemSelectedListener(this);

        // Groups come from the account-type list, so a group spinner position indexes
        // getAccountTypes() directly when the customer is built.
        final CurrencyWithIconAdapter groupAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getAccountTypes());
        groupAdapter.setShowIcon(false);
        spinnerGroup.setAdapter(groupAdapter);
        spinnerGroup.setOnItemSelectedListener(this);

        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.accgroup)));
        spinnerType.setAdapter(typeAdapter);
        // Position 1 of the type spinner switches the second name field and the number field to
        // one pair of labels; every other position uses the other pair. showAddCustomerDialog
        // reads the same positions to build the customer.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 1) {
                    ((TextView) addCustomerDialog.findViewById(R.id.tvSurname)).setText("Soyadı");
                    ((TextView) addCustomerDialog.findViewById(R.id.tvTcTax)).setText("TC No");
                } else {
                    ((TextView) addCustomerDialog.findViewById(R.id.tvSurname)).setText("Ticari Ünvan");
                    ((TextView) addCustomerDialog.findViewById(R.id.tvTcTax)).setText("Vergi No");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Window window = addCustomerDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Unlike the filter dialog, this one wraps its width to the content.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        addCustomerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /*
    Kullanıcı bilgisiyle yeni fragment örneği oluşturan metod.
     */
    public static PotentialCustomerFragment newInstance(User user) {

        // Stores the user as a JSON string under "user"; onCreate parses it back with Gson.
        PotentialCustomerFragment potentialCustomerFragment = new PotentialCustomerFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("user", gson.toJson(user));
        potentialCustomerFragment.setArguments(args);
        return potentialCustomerFragment;
    }

    /*
    Filtreleme işlemleri için dialogu gösteren metod.
     */
    private void showFilterDialog() {

        // Returns silently until loadFilterAttributes has built the dialog.
        if (filterDialog == null) {
            return;
        }

        final AppCompatEditText etCode = filterDialog.findViewById(R.id.code);
        final AppCompatEditText etTCTax = filterDialog.findViewById(R.id.tvTCTax);
        final AppCompatSpinner spinnerAccType = filterDialog.findViewById(R.id.spinnerAccountType);
        final AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);
        final AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
        final AppCompatSpinner spinnerLPG = filterDialog.findViewById(R.id.spinnerLPG);
        final AppCompatSpinner spinnerCNG = filterDialog.findViewById(R.id.spinnerCNG);
        final AppCompatSpinner spinnerLocationType = filterDialog.findViewById(R.id.spinnerLocationType);

        // The accept listener is installed again on every show and captures the spinners found
        // above.
        filterDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String accCode;
                String tcTax;
                String accType;
                String country;
                String city;
                String corp1;
                String corp2;
                String corp3;
                String locationCom;

                // A new array on every accept, so values from an earlier filter never leak into
                // this one.
                filterValues = new String[9];

                accCode = etCode.getText().toString();
                tcTax = etTCTax.getText().toString();

                // The country key is taken by position from the full list, because the country
                // adapter is built on that list.
                if (spinnerCountry.getSelectedItemPosition() == 0 || spinnerCity.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    country = "";
                } else {
                    country = filterAttributes.getCountries().get(spinnerCountry.getSelectedItemPosition()).getKey();
                }

                // The city spinner holds only one country's cities plus a placeholder, so its
                // positions do not index getCities(). The displayed name is mapped back to a key
                // with findCodeByName; for example, city position 2 is the second city of the
                // chosen country, not the second city overall.
                if (spinnerCity.getSelectedItemPosition() == 0 || spinnerCity.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    city = "";
                } else {
                    TextView textView = spinnerCity.getSelectedView().findViewById(R.id.currency_name);
                    city = findCodeByName(textView.getText().toString());
                }

                // These spinners are built on the full attribute lists, so a selected position
                // indexes them directly, with 0 meaning "any".
                if (spinnerAccType.getSelectedItemPosition() == 0) {
                    accType = "";
                } else {
                    accType = filterAttributes.getAccountTypes().get(spinnerAccType.getSelectedItemPosition()).getKey();
                }

                if (spinnerAkaryakit.getSelectedItemPosition() == 0) {
                    corp1 = "";
                } else {
                    corp1 = filterAttributes.getFuelCompanies().get(spinnerAkaryakit.getSelectedItemPosition()).getKey();
                }

                if (spinnerLPG.getSelectedItemPosition() == 0) {
                    corp2 = "";
                } else {
                    corp2 = filterAttributes.getLpgCompanies().get(spinnerLPG.getSelectedItemPosition()).getKey();
                }

                if (spinnerCNG.getSelectedItemPosition() == 0) {
                    corp3 = "";
                } else {
                    corp3 = filterAttributes.getCngCompanies().get(spinnerCNG.getSelectedItemPosition()).getKey();
                }

                if (spinnerLocationType.getSelectedItemPosition() == 0) {
                    locationCom = "";
                } else {
                    locationCom = (spinnerLocationType.getSelectedItemPosition() == 1 ? "A" : "B");
                }

                filterValues[0] = accCode;
                filterValues[1] = tcTax;
                filterValues[2] = country;
                filterValues[3] = city;
                filterValues[4] = accType;
                filterValues[5] = corp1;
                filterValues[6] = corp2;
                filterValues[7] = corp3;
                filterValues[8] = locationCom;

                // Always a refresh, so the filtered list starts again from the first page.
                loadFilteredCustomers(true, accCode, tcTax, country, city, accType, corp1, corp2, corp3, locationCom);
            }
        });

        // The visible text is cleared on each show; responsiblePersonId is cleared only by the
        // delete button, the clear button or resetFilterForm.
        final AutoCompleteTextView actvResponsiblePerson = filterDialog.findViewById(R.id.sorumluPersonel);
        actvResponsiblePerson.getText().clear();

        // A new list is filled from contacts on every show, so contacts that arrived after an
        // earlier show are included.
        List<Profile> autocompleteContacts = new ArrayList<>();
        autocompleteContacts.clear();
        autocompleteContacts.addAll(contacts);

        final ProfileAutoCompleteAdapter adapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, autocompleteContacts);
        actvResponsiblePerson.setAdapter(adapter);

        actvResponsiblePerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking the current user clears the field and keeps the previously stored id.
                String profileId = adapter.getItem(position).getUserId();

                if (userId.equals(profileId)) {
                    actvResponsiblePerson.setText("");
                } else {
                    responsiblePersonId = profileId;
                }
            }
        });

        filterDialog.show();
    }

    /*
    Kullanıcı tarafından girilen bilgileri servise göndererek yeni bir müşteri oluşturmayı sağlayan dialog.
     */
    private void showAddCustomerDialog() {

        final AppCompatSpinner spinnerCountry = addCustomerDialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner spinnerCity = addCustomerDialog.findViewById(R.id.spinnerCity);
        final AppCompatSpinner spinnerGroup = addCustomerDialog.findViewById(R.id.spinnerGroup);
        final AppCompatEditText etName = addCustomerDialog.findViewById(R.id.name);
        final AppCompatEditText etTradeName = addCustomerDialog.findViewById(R.id.tradeName);
        final AppCompatEditText etTaxNo = addCustomerDialog.findViewById(R.id.taxNo);
        final AppCompatEditText etTelephone = addCustomerDialog.findViewById(R.id.telephone);
        final AppCompatEditText etMail = addCustomerDialog.findViewById(R.id.mail);
        final AppCompatEditText etDesc = addCustomerDialog.findViewById(R.id.desc);
        final AppCompatSpinner spinnerType = addCustomerDialog.findViewById(R.id.spinnerType);

        // Preselecting the country by name fires the country listener, which refills the city
        // spinner for that country.
        selectTurkey(spinnerCountry);

        // Resets the listed text fields and puts the group and type spinners back on their first
        // entry before the dialog shows.
        etMail.getText().clear();
        etName.getText().clear();
        etTradeName.getText().clear();
        etTaxNo.getText().clear();
        etDesc.getText().clear();
        spinnerGroup.setSelection(0);
        spinnerType.setSelection(0);

        addCustomerDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Country, city and group must be away from position 0, and the name must not be
                // blank after trimming; otherwise a warning is shown and nothing is sent.
                if (spinnerCountry.getSelectedItemPosition() == 0 || spinnerCity.getSelectedItemPosition() == 0
                        || spinnerGroup.getSelectedItemPosition() == 0 || etName.getText() == null || TextUtils.isEmpty(etName.getText().toString().trim())) {

                    // The inline error appears only when the name is empty, not when it is
                    // whitespace only, although both fail the check above.
                    if (TextUtils.isEmpty(etName.getText())) {
                        etName.setError("Lütfen müşteri adını giriniz!!");
                    }
                    AppUtils.showWarning(getActivity(), "Lütfen Gerekli Alanları Doldurunuz.");

                } else {
                    // Type position 1 additionally requires the second name field to be filled.
                    if (spinnerType.getSelectedItemPosition() == 1 && (TextUtils.isEmpty(etTradeName.getText().toString().trim()))) {

                        AppUtils.showWarning(getActivity(), "Lütfen Gerekli Alanları Doldurunuz.");

                    } else {

                        Customer customer = new Customer();

                        // Type 0 stores account group "K" with name, title and tax number taken
                        // separately. Any other type stores "P" and joins the two name fields with
                        // a space for name and title; for example, fields "A" and "B" give "A B",
                        // and the number goes into identity number.
                        if (spinnerType.getSelectedItemPosition() == 0) {

                            customer.setAccountGroup("K");
                            customer.setName(etName.getText().toString());
                            customer.setTitle(etTradeName.getText().toString());
                            customer.setTaxNumber(etTaxNo.getText().toString());
                        } else {

                            customer.setAccountGroup("P");
                            customer.setName(etName.getText().toString() + " " + etTradeName.getText().toString());
                            customer.setTitle(etName.getText().toString() + " " + etTradeName.getText().toString());
                            customer.setIdentityNumber(etTaxNo.getText().toString());
                            customer.setFirstName(etName.getText().toString());
                            customer.setLastName(etTradeName.getText().toString());
                        }

                        customer.setGroup(filterAttributes.getAccountTypes().get(spinnerGroup.getSelectedItemPosition()).getKey());
                        customer.setTelephone(etTelephone.getText().toString().trim());
                        customer.setEmail(etMail.getText().toString().trim());
                        customer.setCountry(filterAttributes.getCountries().get(spinnerCountry.getSelectedItemPosition()).getKey());
                        // The city spinner's list is a per-country subset, so the selected
                        // General's name is resolved back to a key through the full city list.
                        customer.setCity(findCodeByName(((General) spinnerCity.getSelectedItem()).getName()));
                        customer.setDescription(etDesc.getText().toString());

                        customer.setStatus("A");

                        addCustomer(customer);
                    }
                }
            }
        });

        addCustomerDialog.show();
        // The dialog background is set after show, once the window is displayed.
        addCustomerDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Appends the server's contact list to contacts; nothing clears the list before appending.
     */
    private void loadContacts() {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                if (!result.hasError()) {

                    Type type = new TypeToken<List<Profile>>() {}.getType();
                    List<Profile> resultContacts = gson.fromJson(result.getData(), type);
                    contacts.addAll(resultContacts);
                } else {
                    AppUtils.showError(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();
                // The contact request body carries only the contactList flag, with no user or
                // company fields.
                json.addProperty("contactList", "1");

                String body = json.toString();
                byte[] data = null;

                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /*
    Müşteri oluşturma dialogunda oluşmuş olan verilerin servise gönderildiği metod.
     */
    private void addCustomer(final Customer customer) {

        // On success the created customer is parsed from the response, the dialog closes, and its
        // detail screen opens in edit mode.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/addcustomer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                if (!result.hasError()) {

                    Customer addedCustomer = gson.fromJson(result.getData(), Customer.class);
                    String customerId = addedCustomer.getCustomerId();

                    addCustomerDialog.dismiss();

                    // The dialog is dismissed even when the fragment has been detached, but the
                    // fragment transaction needs the activity, so it stops there.
                    if (getActivity() == null) {
                        return;
                    }

                    Bundle args = new Bundle();
                    Fragment cdf = new CustomerDetailFragment();
                    args.putString("user", gson.toJson(user));
                    args.putString("customerName", addedCustomer.getCustomerName());
                    args.putString("customerCode", addedCustomer.getCustomerCode());
                    args.putString("customerId", addedCustomer.getCustomerId());
                    args.putBoolean("isStation", addedCustomer.isStation());
                    args.putBoolean("isPotential", true);
                    args.putBoolean("isEditMode", true);
                    args.putBoolean("isList", false);
                    cdf.setArguments(args);

                    // Replaces the content frame and adds the transaction to the back stack, so
                    // Back returns to this list.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, cdf, "customerdetail")
                            .addToBackStack(null)
                            .commit();
                } else {
                    // A server-side rejection is shown twice: as an alert and as a long toast with
                    // the same message.
                    AppUtils.showAlert(getActivity(), result.getMessage());
                    Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    NetworkResponse response = error.networkResponse;

                    if (response == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400: {
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                            }
                            break;

                            case 500: {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                            }
                            break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("companyCode", user.getCompanyCode());
                // addProperty stores the Gson output as a string value, so the customer arrives as
                // a JSON-encoded string inside the outer object, not as a nested object.
                json.addProperty("customer", gson.toJson(customer));

                String body = json.toString();
                byte[] data = null;

                try {

                    if (body != null) {
                        data = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }

                return data;
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void selectTurkey(AppCompatSpinner spinner) {

        // Selects the first country whose name exactly equals "Türkiye", with animation; if none
        // matches, the current selection stays.
        for (int i = 0; i < filterAttributes.getCountries().size(); i++) {

            if (filterAttributes.getCountries().get(i).getName().equals("Türkiye")) {

                spinner.setSelection(i, true);
                break;
            }
        }
    }

    private void toggleContactFilter(View v) {

        // toggleRotation returns true when it starts turning the arrow to 180 degrees, which here
        // means expand.
        if (toggleRotation(v)) {

            contactFilterLayout.setVisibility(View.VISIBLE);
        } else {

            contactFilterLayout.setVisibility(View.GONE);
        }
    }

    private void toggleOtherFilter(View v) {

        if (toggleRotation(v)) {

            otherFilterLayout.setVisibility(View.VISIBLE);
        } else {

            otherFilterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshRequested() {
        // Only marks the list stale; the reload happens at the next onCreateView.
        needsRefresh = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The lists are created per fragment instance, not per view, so they survive view
        // recreation and onCreateView can show cached rows.
        customers = new ArrayList<>();
        allCustomers = new ArrayList<>();

        // Two separate lists from the same resource array, so mutating filteredLetters never
        // changes letters.
        filteredLetters = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.letters)));
        letters = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.letters)));
        customers = new ArrayList<>();

        gson = new Gson();

        // The user and userId parsed here are read by nearly every request body and by the
        // authorization checks below.
        if (getArguments() != null) {
            user = gson.fromJson(getArguments().getString("user"), User.class);
            userId = user.getUserId();
        }

        contacts = new ArrayList<>();

        // contacts was just created, so this check always passes and contacts are requested on
        // every onCreate.
        if (contacts.isEmpty()) {
            loadContacts();
        }

        setHasOptionsMenu(true);

        // The adapter receives allCustomers and filteredLetters by reference, the color array,
        // whether the user holds the delete authorization, and the user id.
        customerAdapter = new CrmCustomerAdapter(allCustomers, filteredLetters, getResources().getIntArray(R.array.mdcolor_random), user.hasAuthorization("MWPL-B10101020"), userId, new ItemClickListener() {

            @Override
            public void onItemClick(View view, Object value, int position) {

                // Opening a customer requires this authorization code; without it only an error is
                // shown.
                if (!user.hasAuthorization("MWPL-B101010")) {

                    AppUtils.showError(getActivity(), getResources().getString(R.string.notAuthMessage));
                } else {

                    Customer clickedCustomer = (Customer) value;

                    Bundle args = new Bundle();
                    Fragment cdf = new CustomerDetailFragment();
                    args.putString("user", gson.toJson(user));
                    args.putString("customerName", clickedCustomer.getCustomerName());
                    args.putString("customerCode", clickedCustomer.getCustomerCode());
                    args.putString("customerId", clickedCustomer.getCustomerId());
                    // The detail screen opens read-only, as a potential customer and not from a
                    // list.
                    args.putBoolean("isStation", clickedCustomer.isStation());
                    args.putBoolean("isPotential", true);
                    args.putBoolean("isEditMode", false);
                    args.putBoolean("isList", false);
                    cdf.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, cdf, "customerdetail")
                            .addToBackStack(null)
                            .commit();
                }
            }

            @Override
            public void onItemLongClick(View view, Object value, final int position) {

                final Customer customer = (Customer) value;

                // Delete is offered only when the user holds the delete authorization and created
                // the customer; a non-cancelable confirmation dialog then calls deleteCustomer
                // with the tapped position.
                if (!user.hasAuthorization("MWPL-B10101020") || !customer.getCreatedBy().equals(userId)) {

                    AppUtils.showError(getActivity(), getResources().getString(R.string.notAuthMessage));
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Müşteriyi silmek istediğinize emin misiniz?");
                    builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            deleteCustomer(customer.getCustomerId(), position);
                        }
                    }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // A letter tap hides the letter bar, shows the cancel button, and reloads with that letter
        // as the search filter.
        letterAdapter = new CustomerFilterAdapter(letters, new ItemClickListener() {

            @Override
            public void onItemClick(View view, Object value, final int position) {

                lettersRecycler.setVisibility(View.GONE);
                cancelSearchButton.setVisibility(View.VISIBLE);

                searchFilter = String.valueOf(value);
                loadCustomers(true);
            }

            @Override
            public void onItemLongClick(View view, Object value, final int position) {
            }
        }, getResources().getIntArray(R.array.mdcolor_random));

        // Starts empty so the filter-attribute lists can be read before the server responds; it is
        // replaced when the response arrives.
        filterAttributes = new CustomerFilterAttributeHolder();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears the menu first so items from other screens are not shown beside this fragment's
        // search and filter items.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_search, menu);

        SearchView search = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        search.setQueryHint("Potansiyel Şirketlerde Ara...");
        search.setOnQueryTextListener(queryListener);

        // Closing the search drops the query and reloads the full list; returning false keeps the
        // SearchView's default close behavior.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                searchFilter = "";
                loadCustomers(true);
                return false;
            }
        });

        menu.findItem(R.id.filterBar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();
                // Only the filter item opens the dialog; any other id is left unhandled.
                if (id == R.id.filterBar) {
                    showFilterDialog();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_potential_customer_list, container, false);

        progressLayout = view.findViewById(R.id.progress);
        refreshLayout = view.findViewById(R.id.srlInbox);
        newCustomerButton = view.findViewById(R.id.fabNewCustomer);
        loadItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        customersRecycler = view.findViewById(R.id.rvPotentialCustomers);
        lettersRecycler = view.findViewById(R.id.rvLetters);
        emptyBoxLayout = view.findViewById(R.id.llEmptyBox);
        cancelSearchButton = view.findViewById(R.id.ibCancel);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        customersRecycler.setLayoutManager(llm);
        customersRecycler.setAdapter(customerAdapter);
        customersRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Requests the next page only when no request is pending and fewer rows are held than the
        // server's total; filter mode replays the saved dialog values, otherwise the plain list
        // continues.
        endlessScrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (!loading && totalCount != customers.size()) {

                    loadItemsLayout.setVisibility(View.VISIBLE);

                    // "F" is set only after a filter response, which follows an accept that filled
                    // filterValues, so the array is populated when this branch runs.
                    if (searchFilter.equals("F")) {

                        loadFilteredCustomers(false, filterValues[0], filterValues[1], filterValues[2], filterValues[3],
                                filterValues[4], filterValues[5], filterValues[6], filterValues[7], filterValues[8]);
                    } else {

                        loadCustomers(false);
                    }
                }
            }
        };

        customersRecycler.addOnScrollListener(endlessScrollListener);
        // Scrolling down switches the button to an up arrow with the primary tint; scrolling up or
        // staying still switches it back to the add icon with the light tint.
        customersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                FloatingActionButton fab = newCustomerButton;

                if (dy > 0) {
                    fab.setImageResource(R.drawable.ic_up);
                    newCustomerButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                } else {
                    fab.setImageResource(R.drawable.ic_customer_add);
                    newCustomerButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimaryLight));
                }

                super.onScrolled(recyclerView, dx, dy);


            }
        });

        newCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button's action is chosen by comparing its tint with blue_grey_400: equal
                // scrolls to the top, anything else opens the add dialog if the user holds the add
                // authorization.
                if (newCustomerButton.getBackgroundTintList().getDefaultColor() == getResources().getColor(R.color.blue_grey_400)) {

                    customersRecycler.smoothScrollToPosition(0);
                } else {

                    if (user.hasAuthorization("MWPL-B101020")) {
                        showAddCustomerDialog();
                    } else {
                        AppUtils.showError(getActivity(), getResources().getString(R.string.notAuthMessage));
                    }
                }
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lettersRecycler.setLayoutManager(layoutManager);
        lettersRecycler.setHasFixedSize(true);

        // The letter bar ends up with a horizontal layout manager, which replaces the vertical one
        // set just before.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        lettersRecycler.setLayoutManager(horizontalLayoutManager);
        lettersRecycler.setAdapter(letterAdapter);

        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the letter bar, clears the dialog criteria, and reloads without any
                // search filter.
                cancelSearchButton.setVisibility(View.GONE);
                lettersRecycler.setVisibility(View.VISIBLE);
                resetFilterForm();
                searchFilter = "";
                loadCustomers(true);
            }
        });

        // Requested on every view creation, so both dialogs are rebuilt from fresh attributes each
        // time.
        loadFilterAttributes();

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull-to-refresh in filter mode drops the filter and its form before reloading
                // the full list; any other search filter is kept.
                if(searchFilter.equals("F")) {
                    searchFilter = "";
                    resetFilterForm();
                }

                loadCustomers(true);
            }
        });

        // Cached rows are reused unless a reload was requested; otherwise the first page is
        // fetched and the flag is cleared.
        if (!customers.isEmpty() && !needsRefresh) {

            progressLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {

            loadCustomers(true);
            needsRefresh = false;
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Assumes the selected view comes from an icon adapter layout with image and currency_name
        // children; it hides the icon and removes the text padding.
        view.findViewById(R.id.image).setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.currency_name);
        textView.setPadding(0,0,0,0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public boolean toggleRotation(View v) {
        // Reads the rotation at the moment of the tap. Any non-zero value animates back to 0 and
        // returns false; exactly 0 animates to 180 over 200 ms and returns true. A second tap
        // during that animation sees a partial angle and collapses.
        float rot = v.getRotation();

        ViewPropertyAnimator vpa = v.animate().setDuration(200);
        if(rot != 0) {
            vpa.rotation(0);
            return false;
        } else {
            vpa.rotation(180);
            return true;
        }
    }
}
