package app.crm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import adapter.ItemClickListener;
import adapter.ReloadListener;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.CrmCustomerAdapter;
import app.adapters.CustomerFilterAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;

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

//Müşteri listesi arayüzü
public class CustomerListFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {
    //Sayfa
    private LinearLayout emptyBox;  //Sonuç bulunamadığında gösterilen layout
    private RelativeLayout progressLayout;  //Liste yüklendiğinde getirilmesi beklenen progress bar'ın bulunduğu layout
    /**
     * Shared by the letter-bar click and the cancel button. Each compares
     * SystemClock.elapsedRealtime() with this value and ignores a press that comes within 1000 ms
     * of the last accepted one.
     */
    private long lastClickTime = 0;  // Üst üste istek gelmemesi için işlemler arasında geçen süre takibi

    //Müşteri
    private List<Customer> customers;  //Gelen müşteri listesi için tutucu
    private CrmCustomerAdapter customerAdapter;   //Müşteri listesi için adapter
    private EndlessScrollListener scrollListener; //Müşeteri listesi için kaydırmaya göre işlem yapan Listener
    private boolean loading = false;  //Servis isteğinin devam edip etmediği kontrolü
    /**
     * Starts at -1 and is overwritten with the server's rowCount after a successful page.
     * onLoadMore stops paging once customers.size() equals it, so -1 never blocks the first load.
     */
    private int totalCount = -1;    //Müşteri listesindeki eleman sayısı kontrolü için

    //Yenileme isteği geldiğinde listenin yeniden yüklenmesi için
    private boolean forceReload = false;

    //Harf filtresi
    private RecyclerView letterList;    //Harf listesi
    private CustomerFilterAdapter letterAdapter; //Harf filtresi için adapter
    private List<String> letters; //Eşleşen müşteri listesindeki müşteri adlarının harf tutucu
    private ImageButton cancelButton; //Harf filtresi ile seçilen harfin iptali için
    private List<String> allLetters; //Alfabe harf listesi
    /**
     * "" means an unfiltered list. A letter or an upper-cased search text is sent as the filter.
     * The value "F" marks that the filter dialog's result is shown, which makes paging and swipe
     * refresh take the filtered path.
     */
    private String filterQuery = ""; //Müşteri isimlerine göre arama için
    /**
     * Holds the personnel code chosen in the autocomplete, not the visible text. It is read when
     * the filtered request body is built and is emptied by the clear buttons.
     */
    private String responsiblePerson = "";   //Sorumlu kişi seçilmesi durumunda

    //Filtreleme
    private ImageButton otherToggle; //Firma Bilgilerinin gelmesini sağlayan buton
    private ImageButton contactToggle;   //Kontak Bilgilerinin gelmesini sağlayan buton
    private LinearLayout otherFilterLayout;  //Firma Bilgileri filtrelerini içeren layout
    private LinearLayout contactFilterLayout;    //Kontak Bilgileri filtrelerini içeren layout
    private Dialog filterDialog;    //Filtreleme için dialog
    private List<Profile> profiles; //Kontak bilgilerine başvuru için
    private Gson gson;  //Gelen JSON verileri parse etmek için
    private User user;  //Kimlik
    private CustomerFilterAttributeHolder filterAttributes;  //Filtreleme için alınması gerekiyor veriler
    /**
     * Nine values in the order of loadFilteredCustomers' parameters after reloadData: account
     * code, tax code, country, city id, account type, the three fuel codes, then location.
     * onLoadMore passes them back by index to fetch later pages.
     */
    private String filterValues[]; //Sonraki sayfaların yüklenmesi için şuanki filtreleme veri tutucusu
    private SwipeRefreshLayout swipeRefresh;    //Yukardan aşağıya kaydırılması işlemi için
    private RelativeLayout loadItemsLayout; //Kaydırma sonuna gelindiğinde beklenmesi gereken progress bar'ın layout'u
    private RecyclerView customerList; //Müşteri listesi
    private FloatingActionButton scrollUpButton; //Listede yukarı çıkabilmek için

    //Kullanıcı bilgisini içeren user nesnesini alıcısı
    public static CustomerListFragment newInstance(User user) {
        // The user travels as JSON under the "user" key. onCreate parses that same key, so the
        // fragment needs to be created here for user and gson to be set.
        Gson gson = new Gson();
        CustomerListFragment messageFragment = new CustomerListFragment();
        Bundle args = new Bundle();
        args.putString("user", gson.toJson(user));
        messageFragment.setArguments(args);
        return messageFragment;
    }

    // Arayüzden yenileme isteği geldiğinde
    @Override
    public void onReload() {
        // Only raises the flag and starts no request; the reload happens the next time
        // onCreateView runs.
        forceReload = true;
    }

    //Filtre elemanlarının varsayılan değerlerin atandığı metot
    private void clearFilterFields() {
        // Needs the dialog from buildFilterDialog, because it looks up views inside it and uses
        // the toggle fields assigned there. Callers check filterDialog or run only once a filtered
        // result exists, which requires the dialog.
        AppCompatEditText accountCode = filterDialog.findViewById(R.id.code);
        AppCompatEditText accountTaxCode = filterDialog.findViewById(R.id.tvTCTax);
        AutoCompleteTextView responsiblePersonel = filterDialog.findViewById(R.id.sorumluPersonel);

        //Buton ve layout direkleri
        contactFilterLayout.setVisibility(View.GONE);
        otherFilterLayout.setVisibility(View.GONE);
        contactToggle.animate().rotation(0);
        otherToggle.animate().rotation(0);

        //Spinner
        AppCompatSpinner spinnerAccountType = filterDialog.findViewById(R.id.spinnerAccountType);
        AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
        AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);
        AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
        AppCompatSpinner spinnerLpg = filterDialog.findViewById(R.id.spinnerLPG);
        AppCompatSpinner spinnerCng = filterDialog.findViewById(R.id.spinnerCNG);
        AppCompatSpinner spinnerLocationType = filterDialog.findViewById(R.id.spinnerLocationType);

        //Seçimler
        spinnerAccountType.setSelection(0);
        spinnerCountry.setSelection(0);
        spinnerCity.setSelection(0);
        spinnerAkaryakit.setSelection(0);
        spinnerLpg.setSelection(0);
        spinnerCng.setSelection(0);
        spinnerLocationType.setSelection(0);

        //Metin değerleri
        accountCode.getText().clear();
        accountTaxCode.getText().clear();
        // Cleared apart from the text view because the accept button sends this field, not the
        // typed text.
        responsiblePerson = "";
        responsiblePersonel.getText().clear();
    }

    // Müşteri listesini ihtiyaca göre getiren metot
    private void loadCustomers(final boolean reloadData) {
        // Blocks onLoadMore from firing a second page request until one of the callbacks below
        // sets it back to false.
        loading = true;
        // A reload empties the list and resets the endless scroll state so page counting starts
        // over. The full alphabet is restored up front only when no letter or search filter is
        // active.
        if (reloadData) {
            swipeRefresh.setRefreshing(true);
            customers.clear();
            if (filterQuery.equals("")) {
                letters.clear();
                letters.addAll(allLetters);
            }
            customerAdapter.notifyDataSetChanged();
            scrollListener.resetState();
        }
        // Every response is a GeneralResponse wrapper: hasError chooses the branch, data holds the
        // JSON customer array, rowCount the total number of matching rows and message the error
        // text.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/customers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resultResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!resultResponse.isHasError()) {
                            // The response can arrive after the fragment has left its activity;
                            // then the page is dropped, but the indicator resets below still run.
                            if (getActivity() != null) {
                                Type type = new TypeToken<List<Customer>>() {}.getType();
                                List<Customer> items = gson.fromJson(resultResponse.getData(), type);
                                // On a reload the list is shown and the letter bar gets the full
                                // alphabet back. When paging, the letters are taken from the
                                // adapter's section letters.
                                if (items.size() > 0) {
                                    if (reloadData) {
                                        emptyBox.setVisibility(View.GONE);
                                        customerList.setVisibility(View.VISIBLE);
                                        letters.clear();
                                        letters.addAll(allLetters);
                                    } else {
                                        letters = customerAdapter.getSectionLetters();
                                    }
                                    customers.addAll(items);
                                    customerAdapter.notifyDataSetChanged();
                                } else if (reloadData) {
                                    emptyBox.setVisibility(View.VISIBLE);
                                    customerList.setVisibility(View.GONE);
                                }
                                // Example: with rowCount 25, pages of 10 bring the list to 10, 20
                                // and then 25, and at 25 onLoadMore stops requesting.
                                totalCount = resultResponse.getRowCount();
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resultResponse.getMessage());
                            } else {
                                Log.w("Splash", resultResponse.getMessage());
                            }
                        }
                        // Done after both the success and the error branch, so the first-load
                        // progress, the refresh spinner and the bottom loader are all hidden and
                        // paging is enabled again.
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null networkResponse means no HTTP answer came back at all (for
                        // example no connection or a timeout), so there is no status code to
                        // switch on.
                        NetworkResponse networkResponse = error.networkResponse;
                        if ( networkResponse == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Log.w("Splash", error);
                            }
                            progressLayout.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            loadItemsLayout.setVisibility(View.GONE);
                            return;
                        }
                        String status;
                        // Only 400 and 500 show a message; any other status ends silently, but the
                        // indicators are still reset below.
                        switch (networkResponse.statusCode) {
                            case 400:
                                status="Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            case 500:
                                status="Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            default:
                                break;
                        }
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.GONE);
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody runs when Volley sends the request, so customers.size() is read at that
                // time. A reload clears the list first and asks for first 0, last 10; with 20
                // loaded the next page asks for 20 to 30.
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("status", "CS");
                params.addProperty("filter", filterQuery);
                params.addProperty("first", customers.size());
                params.addProperty("last", customers.size() + 10);
                String postData = params.toString();
                byte[] postDataBytes = null;
                try {
                    // The JSON is sent as UTF-8; if encoding fails, null is returned and the
                    // request has no body.
                    postDataBytes = postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
                return postDataBytes;
            }
        };
        // The tag groups this request with the others on the shared queue held by
        // RequestSingleton.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    // Müşterilerin filtrelenirken kullanılan parametrelerin servisinden aldığı fonksiyon
    private void loadFilterAttributes() {

        // Make the request
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/customerfilterattribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resultResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!resultResponse.isHasError()) {
                            if (getActivity() != null) {
                                // Replaces the empty holder made in onCreate, so getCountrys() is
                                // no longer null and onCreateView will not fetch again.
                                filterAttributes = gson.fromJson(resultResponse.getData(), CustomerFilterAttributeHolder.class);
                                buildFilterDialog();
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resultResponse.getMessage());
                            } else {
                                Log.w("Splash", resultResponse.getMessage());
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if ( networkResponse == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Log.w("Splash", error);
                            }
                            return;
                        }
                        String status;
                        switch (networkResponse.statusCode) {
                            case 400:
                                status="Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            case 500:
                                status="Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            default:
                                break;
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("status", "CS");
                String postData = params.toString();
                byte[] postDataBytes = null;
                try {
                    postDataBytes = postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
                return postDataBytes;
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    //Şehir adından servisin beklediği şehir parametresini bulan metot
    private String getGeneralName(String code) {

        // Scans the city list and compares names in upper case, so "ankara" and "ANKARA" match. It
        // returns the id of the first match, or "" when no city matches, which sends no city
        // criterion.
        for (int i = 0; i < filterAttributes.getCitys().size(); i++) {
            if (filterAttributes.getCitys().get(i).getName().toUpperCase().equals(code.toUpperCase())) {
                return filterAttributes.getCitys().get(i).getId();
            }
        }
        return "";
    }

    // Seçilen filtreyle müşteri listeleme işlemi
    private void loadFilteredCustomers(final boolean reloadData, final String accCode,
               final String tcTax, final String country, final String city, final String accType,
               final String corp1, final  String corp2, final String corp3, final String locationCom) {
        // Unlike loadCustomers, a reload always restores the full alphabet, and the scroll state
        // is reset on every call, later pages included.
        loading = true;
        if (reloadData) {
            swipeRefresh.setRefreshing(true);
            customers.clear();
            letters.clear();
            letters.addAll(allLetters);
            customerAdapter.notifyDataSetChanged();
        }
        scrollListener.resetState();

        // Make the request
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/customerfilter",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resultResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!resultResponse.isHasError()) {
                            if (getActivity() != null) {
                                Type type = new TypeToken<List<Customer>>() {}.getType();
                                List<Customer> items = gson.fromJson(resultResponse.getData(), type);
                                if (items.size() > 0) {
                                    // Items are appended before the visibility switch; totalCount
                                    // is updated only when the page is not empty.
                                    customers.addAll(items);
                                    customerAdapter.notifyDataSetChanged();
                                    if (reloadData) {
                                        emptyBox.setVisibility(View.GONE);
                                        customerList.setVisibility(View.VISIBLE);
                                        letters.clear();
                                        letters.addAll(allLetters);
                                    } else {
                                        letters = customerAdapter.getSectionLetters();
                                    }
                                    totalCount = resultResponse.getRowCount();
                                } else if (reloadData) {
                                    emptyBox.setVisibility(View.VISIBLE);
                                    customerList.setVisibility(View.GONE);
                                }
                                // Marks filtered mode so later pages reuse filterValues. The
                                // dialog closes only here, on success with an attached activity;
                                // after an error it stays open with its values.
                                filterQuery = "F";
                                filterDialog.dismiss();

                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resultResponse.getMessage());
                            } else {
                                Log.w("Splash", resultResponse.getMessage());
                            }
                        }

                        // Re-enables paging and hides the refresh and bottom loaders whether or
                        // not the server reported an error.
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Log.w("Splash", error);
                            }
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            loadItemsLayout.setVisibility(View.GONE);
                            return;
                        }
                        String status;
                        switch (networkResponse.statusCode) {
                            case 400:
                                status="Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            case 500:
                                status="Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            default:
                                break;
                        }
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.GONE);
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                // Same paging window as loadCustomers (first = current size, last = size + 10).
                // respPerson is read from the field when the body is built.
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("status", "CS");
                params.addProperty("accCode", accCode);
                params.addProperty("tcTax", tcTax);
                params.addProperty("accType", accType);
                params.addProperty("respPerson", responsiblePerson);
                params.addProperty("country", country);
                params.addProperty("city", city);
                params.addProperty("locationCom", locationCom);
                params.addProperty("corp1", corp1);
                params.addProperty("corp2", corp2);
                params.addProperty("corp3", corp3);
                params.addProperty("first", customers.size());
                params.addProperty("last", customers.size() + 10);
                String postData = params.toString();
                byte[] postDataBytes = null;
                try {
                    postDataBytes = postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
                return postDataBytes;
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    //Filtre için dialog penceresinin oluşturulduğu metot
    private void buildFilterDialog() {
        // Without an activity nothing is built and filterDialog stays null, which keeps the filter
        // menu inactive.
        if (getActivity() != null) {
            filterDialog = new Dialog(getActivity());

            //Pencere özellikleri
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.filter_customer_page);
            filterDialog.setCancelable(true);

            //İptal butonu
            Button cancelBtn = filterDialog.findViewById(R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps everything entered, so the dialog reopens with the same
                    // selections.
                    filterDialog.dismiss();
                }
            });

            //Çarpı butonu
            (filterDialog.findViewById(R.id.deleteRespPerson)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears both the visible name and the stored personnel code, so no respPerson
                    // is sent.
                    AutoCompleteTextView respPerson = filterDialog.findViewById(R.id.sorumluPersonel);
                    respPerson.getText().clear();
                    responsiblePerson = "";
                }
            });


            //Buton krovları
            otherFilterLayout = filterDialog.findViewById(R.id.lytOtherFilter);
            contactFilterLayout = filterDialog.findViewById(R.id.lytContactFilter);
            otherToggle = filterDialog.findViewById(R.id.bt_toggle_other);
            contactToggle = filterDialog.findViewById(R.id.bt_toggle_contact);

            //Butonlar
            otherToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOtherFilter(v);
                }
            });
            contactToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleContactFilter(v);
                }
            });
            (filterDialog.findViewById(R.id.otherFilterLayout)).setOnClickListener(new View.OnClickListener() {
                // Tapping a section header toggles through its arrow button, so the arrow rotation
                // and the section visibility stay in step.
                @Override
                public void onClick(View v) {
                    toggleOtherFilter(otherToggle);
                }
            });
            (filterDialog.findViewById(R.id.contactFilterLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleContactFilter(contactToggle);
                }
            });

            //Filreyi iptal butonu
            (filterDialog.findViewById(R.id.btn_clear)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves filtered mode, reloads the full list, resets every dialog field, then
                    // closes the dialog.
                    filterQuery = "";
                    loadCustomers(true);
                    clearFilterFields();

                    filterDialog.dismiss();
                }
            });

            //Spinner
            AppCompatSpinner spinnerAccountType = filterDialog.findViewById(R.id.spinnerAccountType);
            AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
            AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);
            AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
            AppCompatSpinner spinnerLpg = filterDialog.findViewById(R.id.spinnerLPG);
            AppCompatSpinner spinnerCng = filterDialog.findViewById(R.id.spinnerCNG);
            AppCompatSpinner spinnerLocationType = filterDialog.findViewById(R.id.spinnerLocationType);
            // Countries are shown in list order, so a spinner position indexes straight into
            // getCountrys(), as the listener below and the accept button both rely on.
            final CurrencyWithIconAdapter countryAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getCountrys());
            countryAdapter.setShowIcon(false);
            spinnerCountry.setAdapter(countryAdapter);
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each country selection rebuilds the city list. A country with a non-empty
                    // code gets the "-Seçiniz-" placeholder at position 0, then every city whose
                    // code equals that country code; names longer than 20 characters get the
                    // smaller 13 text size.
                    View content = view.findViewById(R.id.image);
                    content.setVisibility(View.GONE);
                    List<General> countries = new ArrayList<>();
                    TextView label = view.findViewById(R.id.currency_name);
                    int len=filterAttributes.getCountrys().get(position).getName().length();
                    if (len>20)
                        label.setTextSize(13);
                    else
                        label.setTextSize(17);
                    label.setPadding(0, 0, 0, 0);
                    String country_code=filterAttributes.getCountrys().get(position).getCode();
                    if (!country_code.equals("") ){
                        countries.add(new General("-Seçiniz-", "-1", ""));
                    }

                    for (General city : filterAttributes.getCitys()) {
                        if (country_code.equals(city.getCode())) {
                            countries.add(city);
                        }
                    }

                    // A new adapter resets the city spinner to its first entry whenever the
                    // country changes.
                    final CurrencyWithIconAdapter cityAdapter = new CurrencyWithIconAdapter(getActivity(), countries);
                    cityAdapter.setShowIcon(false);
                    spinnerCity.setAdapter(cityAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            // The fragment's own listener, shared with the three fuel spinners, only hides the
            // icon and clears the padding of the selected view.
            spinnerAccountType.setOnItemSelectedListener(this);
            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The listener can be called without a selected view, so the styling is
                    // skipped then. Labels longer than 10 characters get the smaller 13 text size.
                    if (view != null) {
                        TextView label = view.findViewById(R.id.currency_name);
                        int len=label.getText().toString().length();
                        if (len>10)
                            label.setTextSize(13);
                        else
                            label.setTextSize(17);
                        View content = view.findViewById(R.id.image);
                        content.setVisibility(View.GONE);
                        label.setPadding(0, 0, 0, 0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            spinnerAkaryakit.setOnItemSelectedListener(this);
            spinnerLpg.setOnItemSelectedListener(this);
            spinnerCng.setOnItemSelectedListener(this);
            // Each adapter is built over its attribute list in order, so the accept button can map
            // a position back to a code by index.
            CurrencyWithIconAdapter akaryakitAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getAkrs());
            akaryakitAdapter.setShowIcon(false);
            spinnerAkaryakit.setAdapter(akaryakitAdapter);
            CurrencyWithIconAdapter lpgAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getLpgs());
            lpgAdapter.setShowIcon(false);
            spinnerLpg.setAdapter(lpgAdapter);
            CurrencyWithIconAdapter cngAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getCngs());
            cngAdapter.setShowIcon(false);
            spinnerCng.setAdapter(cngAdapter);
            CurrencyWithIconAdapter accountTypeAdapter = new CurrencyWithIconAdapter(getActivity(), filterAttributes.getAccountGroups());
            accountTypeAdapter.setShowIcon(false);
            spinnerAccountType.setAdapter(accountTypeAdapter);

            // Location entries come from a string resource; the accept button turns position 0
            // into "", position 1 into "A" and any later position into "B".
            ArrayAdapter<String> adapterLocation = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.location)));
            spinnerLocationType.setAdapter(adapterLocation);

            //Pencere boyutu
            Window window = filterDialog.getWindow();
            // The dialog fills the screen width, is as tall as its content and is centered. The
            // keyboard starts hidden and resizes the window when it opens.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    //Dialog penceresini gösterecek metot
    private void showFilterDialog() {
        // Dialog components from findViewById
        final AppCompatEditText accountCode = filterDialog.findViewById(R.id.code);
        // Each opening binds the accept and autocomplete listeners again and builds a new adapter,
        // so profiles that finished loading after an earlier opening also appear.
        final AppCompatEditText accountTaxCode = filterDialog.findViewById(R.id.tvTCTax);
        final AppCompatSpinner spinnerAccountType = filterDialog.findViewById(R.id.spinnerAccountType);
        final AppCompatSpinner spinnerCountry = filterDialog.findViewById(R.id.spinnerCountry);
        final AppCompatSpinner spinnerCity = filterDialog.findViewById(R.id.spinnerCity);
        final AppCompatSpinner spinnerAkaryakit = filterDialog.findViewById(R.id.spinnerAkaryakit);
        final AppCompatSpinner spinnerLpg = filterDialog.findViewById(R.id.spinnerLPG);
        final AppCompatSpinner spinnerCng = filterDialog.findViewById(R.id.spinnerCNG);
        final AppCompatSpinner spinnerLocationType = filterDialog.findViewById(R.id.spinnerLocationType);
        final AutoCompleteTextView responsiblePersonel = filterDialog.findViewById(R.id.sorumluPersonel);

        // Accept Button Listener
        (filterDialog.findViewById(R.id.btn_accept))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new array for each accept, so onLoadMore pages with the values of the
                        // latest accepted filter.
                        filterValues=new String[9];
                        String v_accountCode = accountCode.getText().toString();
                        String v_accountTaxCode = accountTaxCode.getText().toString();
                        String v_accountCountry = "";
                        String v_accountTypeCode = "";
                        String v_accountAkaryakitCode = "";
                        String v_accountLpgCode = "";
                        String v_accountCngCode = "";
                        String v_accountLocationCode = "";
                        String v_accountCityName = "";
                        // Position 0 counts as no country. The code is taken by index from
                        // getCountrys(), matching the country adapter's order.
                        if (spinnerCountry.getSelectedItemPosition() != 0 && spinnerCity.getSelectedItemPosition() != -1) {
                            v_accountCountry = filterAttributes.getCountrys().get(spinnerCountry.getSelectedItemPosition()).getCode();
                        }

                        // The city id is found by name from the shown label, because the rebuilt
                        // city list has a placeholder and only one country's cities, so its
                        // positions do not index getCitys(). Position 0 (placeholder or first
                        // entry) sends no city.
                        if (spinnerCity.getSelectedItemPosition() != 0 && spinnerCity.getSelectedItemPosition() != -1) {
                            TextView label = spinnerCity.getSelectedView().findViewById(R.id.currency_name);
                            v_accountCityName = getGeneralName(label.getText().toString());
                        }
                        // For each of these spinners, position 0 means no criterion; any other
                        // position indexes the matching attribute list for its code.
                        if (spinnerAccountType.getSelectedItemPosition() != 0)
                            v_accountTypeCode = filterAttributes.getAccountGroups().get(spinnerAccountType.getSelectedItemPosition()).getCode();
                        if (spinnerAkaryakit.getSelectedItemPosition() != 0)
                            v_accountAkaryakitCode = filterAttributes.getAkrs().get(spinnerAkaryakit.getSelectedItemPosition()).getCode();
                        if (spinnerLpg.getSelectedItemPosition() != 0)
                            v_accountLpgCode = filterAttributes.getLpgs().get(spinnerLpg.getSelectedItemPosition()).getCode();
                        if (spinnerCng.getSelectedItemPosition() != 0)
                            v_accountCngCode = filterAttributes.getCngs().get(spinnerCng.getSelectedItemPosition()).getCode();
                        // Example: position 0 sends "", position 1 sends "A", position 2 or later
                        // sends "B".
                        if (spinnerLocationType.getSelectedItemPosition() != 0) {
                            if (spinnerLocationType.getSelectedItemPosition() == 1) {
                                v_accountLocationCode = "A";
                            } else {
                                v_accountLocationCode = "B";
                            }
                        } else {
                            v_accountLocationCode = "";
                        }

                        filterValues[0]=v_accountCode;
                        filterValues[1]=v_accountTaxCode;
                        filterValues[2]=v_accountCountry;
                        filterValues[3]=v_accountCityName;
                        filterValues[4]=v_accountTypeCode;
                        filterValues[5]=v_accountAkaryakitCode;
                        filterValues[6]=v_accountLpgCode;
                        filterValues[7]=v_accountCngCode;
                        filterValues[8]=v_accountLocationCode;
                        // reloadData is true, so the list is emptied and the server is asked for
                        // first 0, last 10 with these criteria.
                        loadFilteredCustomers(true, v_accountCode, v_accountTaxCode, v_accountCountry,
                                v_accountCityName, v_accountTypeCode, v_accountAkaryakitCode,
                                v_accountLpgCode, v_accountCngCode, v_accountLocationCode);

                    }
                });

        //Autocomplete adapter
        List<Profile> profileList = new ArrayList<>();
        // The adapter gets its own list filled with the profiles loaded so far.
        profileList.clear();
        profileList.addAll(profiles);

        final ProfileAutoCompleteAdapter profileAdapter = new ProfileAutoCompleteAdapter(getActivity(),
                R.layout.message_textview, profileList);

        responsiblePersonel.setAdapter(profileAdapter);
        responsiblePersonel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Choosing the signed-in user empties the field and leaves responsiblePerson as it
                // was; any other choice stores that profile's personnel code.
                String code = profileAdapter.getItem(position).getPersonelCode();
                if (user.getUserId().equals(code)) {
                    responsiblePersonel.setText("");
                } else {
                    responsiblePerson = code;
                }

            }
        });
        // The background is set after show().
        filterDialog.show();
        filterDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    // Rehber sorumlu kişisi tanımı için profil bilgilerinin getirimesi
    private void loadProfiles() {
        // Asks for the contact list and appends the result to profiles, which feeds the
        // responsible-person autocomplete. onCreateView calls it only while profiles is empty.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/contacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resultResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!resultResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {}.getType();
                            // Unlike the other success handlers, this one does not check for an
                            // attached activity, because it only fills the list.
                            List<Profile> items = gson.fromJson(resultResponse.getData(), type);
                            profiles.addAll(items);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), resultResponse.getMessage());
                            } else {
                                Log.w("Splash", resultResponse.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if ( networkResponse == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Log.w("Splash", error);
                            }
                            return;
                        }
                        String status;
                        switch (networkResponse.statusCode) {
                            case 400:
                                status="Hatalı İstek";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            case 500:
                                status="Sunucu Erişim Hatası";
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                } else {
                                    Log.w("Splash", error);
                                }
                                Log.i("Splash", status);
                                break;
                            default:
                                break;
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("contactList", "1");
                String postData = params.toString();
                byte[] postDataBytes = null;
                try {
                    postDataBytes = postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
                return postDataBytes;
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lists live with the fragment, not its view. When the view is rebuilt, such as
        // after returning from the detail screen, onCreateView finds customers filled and shows
        // them without a request.
        customers = new ArrayList<>();
        // Two copies of the same letter array: letters is changed by the loaders, while allLetters
        // stays whole and is the source for every reset and for the letter bar.
        letters = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.letters)));
        allLetters = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.letters)));
        profiles = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            String userJson = args.getString("user");
            // gson and user are set only when arguments exist, yet the adapter below and every
            // request use both, so arguments from newInstance are required.
            gson = new Gson();
            user = gson.fromJson(userJson, User.class);
        }
        setHasOptionsMenu(true);
        // The adapter keeps the customers list it was given; the loaders change that list in place
        // and then call notifyDataSetChanged.
        customerAdapter = new CrmCustomerAdapter(customers, letters, getResources().getIntArray(R.array.mdcolor_random), false, user.getUserId(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object attribute, int pos) {
                // The detail screen opens only for users holding this permission. It receives the
                // user JSON and the customer's name, code, id and station flag, and replaces the
                // content frame on the back stack so Back returns here.
                if (user.hasPermission("MWPL-B101010")) {
                    Customer customer = (Customer) attribute;
                    Bundle arguments = new Bundle();
                    Fragment fragment = new CustomerDetailFragment();
                    arguments.putString("user", gson.toJson(user));
                    arguments.putString("customerName", customer.getName());
                    arguments.putString("customerCode", customer.getCode());
                    arguments.putString("customerId", customer.getId());
                    arguments.putBoolean("isStation", customer.isStation());
                    arguments.putBoolean("isPotential", false);
                    arguments.putBoolean("isEditMode", false);
                    arguments.putBoolean("isList", false);
                    fragment.setArguments(arguments);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment, "customerdetail")
                            .addToBackStack(null)
                            .commit();
                }else {
                    // When the fragment has no activity, the message falls back to a toast.
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, Object attribute, int pos) {

            }
        });

        letterAdapter = new CustomerFilterAdapter(allLetters, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object attribute, int pos) {

                // Example: presses at 5000 ms and 5600 ms fall within 1000 ms, so the second only
                // refreshes the adapter; a press at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { //Çok basıldığında
                    letterAdapter.notifyDataSetChanged();
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The letter becomes the filter text, the list reloads, and the letter bar is
                // swapped for the cancel button.
                filterQuery = String.valueOf(attribute);
                loadCustomers(true);
                letterList.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onItemLongClick(View view, Object attribute, int pos) {

            }
        }, getResources().getIntArray(R.array.mdcolor_random));
        // An empty holder, whose getCountrys() is null until loadFilterAttributes succeeds.
        // onCreateView uses that to decide whether to fetch.
        filterAttributes = new CustomerFilterAttributeHolder();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so the search and filter items are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint("Şirketlerde Ara...");
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box drops the text filter and reloads the full list.
                filterQuery = "";
                loadCustomers(true);
                return false;
            }
        });

        MenuItem filterBar = menu.findItem(R.id.filterBar);
        filterBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.filterBar) {
                    // The filter item is handled either way, but the dialog opens only after the
                    // filter attributes have arrived.
                    if (filterDialog != null) showFilterDialog();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_customer_list, container, false);
        progressLayout = v.findViewById(R.id.progress);
        swipeRefresh = v.findViewById(R.id.srlInbox);
        customerList = v.findViewById(R.id.rvCustomers);
        letterList = v.findViewById(R.id.rvLetters);
        cancelButton = v.findViewById(R.id.ibCancel);
        loadItemsLayout = v.findViewById(R.id.loadItemsLayout_recyclerView);
        emptyBox = v.findViewById(R.id.llEmptyBox);
        scrollUpButton = v.findViewById(R.id.fabToUp);

        // Profiles are fetched once per fragment instance; a rebuilt view reuses the ones already
        // loaded.
        if (profiles.isEmpty()) {
            loadProfiles();
        }
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        customerList.setLayoutManager(llm);
        customerList.setAdapter(customerAdapter);
        customerList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        scrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Both guards are needed: loading stops overlapping requests and totalCount stops
                // requests once every row is loaded. In filtered mode the saved filterValues are
                // sent again so the next page keeps the same criteria.
                if (!loading && totalCount != customers.size()) {

                    loadItemsLayout.setVisibility(View.VISIBLE);
                    if (filterQuery.equals("F")) {

                        loadFilteredCustomers(false, filterValues[0], filterValues[1], filterValues[2],
                                filterValues[3], filterValues[4], filterValues[5], filterValues[6],
                                filterValues[7], filterValues[8]);
                    }else {
                        loadCustomers(false);
                    }

                }
            }
        };
        customerList.addOnScrollListener(scrollListener);
        // The scroll-up button shows while scrolling down (dy > 0) and hides on upward or zero
        // movement.
        customerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FloatingActionButton fabScrollUp = scrollUpButton;
                if (dy > 0) {
                    fabScrollUp.show();
                } else {
                    fabScrollUp.hide();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        letterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        letterList.setHasFixedSize(true);
        // A second layout manager replaces the first, so the letter bar scrolls horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        letterList.setLayoutManager(linearLayoutManager);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same 1000 ms guard as the letter click, sharing lastClickTime, so a letter press
                // followed quickly by cancel is ignored too.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { //Çok basıldığında
                    letterAdapter.notifyDataSetChanged();
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Clears every filter (dialog fields when the dialog exists, plus the letter or
                // search text), reloads, and brings the letter bar back.
                if (filterDialog != null) clearFilterFields();
                filterQuery = "";
                loadCustomers(true);
                letterList.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        });

        scrollUpButton.hide();
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerList.smoothScrollToPosition(0);
            }
        });

        // Filter attributes are fetched only while the holder from onCreate is still empty.
        if (filterAttributes.getCountrys() == null) {
            loadFilterAttributes();
        }

        letterList.setAdapter(letterAdapter);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pulling to refresh leaves filtered mode and resets the dialog, but keeps an
                // active letter or search filter for the reload.
                if (filterQuery.equals("F")) {
                    filterQuery = "";
                    clearFilterFields();
                }
                loadCustomers(true);
            }
        });
        // Loads on the first view or after onReload. Otherwise the kept list is shown at once and
        // the first-load progress is hidden by hand, since no callback will do it.
        if (customers.isEmpty() || forceReload) {
            loadCustomers(true);
            forceReload = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        return v;
    }

    //Müşteri arama işlemlerini başlatan listener
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the default behaviour; a search starts only on
            // submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is upper-cased and stored in the same field as the letter filter, so a
            // search replaces any chosen letter.
            filterQuery = query.toUpperCase();
            loadCustomers(true);
            return true;
        }
    };

    public boolean animateToggle(View view) {
        // The current rotation decides the direction: 0 turns to 180 over 200 ms and returns true
        // (expand); any other value, including one taken mid-animation, turns back to 0 and
        // returns false.
        float rotation = view.getRotation();
        ViewPropertyAnimator animation = view.animate().setDuration(200);
        if (rotation == 0) {
            animation.rotation(180);
            return true;
        } else {
            animation.rotation(0);
        }
        return false;
    }

    private void toggleContactFilter(View view) {
        // The result of animateToggle decides the section: true shows the contact filters, false
        // hides them.
        if (animateToggle(view)) {
            contactFilterLayout.setVisibility(View.VISIBLE);
        } else {
            contactFilterLayout.setVisibility(View.GONE);
        }
    }

    private void toggleOtherFilter(View view) {
        // Same rule for the company section: true shows it, false hides it.
        if (animateToggle(view)) {
            otherFilterLayout.setVisibility(View.VISIBLE);
        } else {
            otherFilterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinners can report a selection with no view, so the icon and padding changes are
        // skipped then.
        if (view != null) {

            View content = view.findViewById(R.id.image);
            content.setVisibility(View.GONE);
            TextView label = view.findViewById(R.id.currency_name);
            label.setPadding(0, 0, 0, 0);
        }
    }
}
