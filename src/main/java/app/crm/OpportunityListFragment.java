/*
 * Shows a paged list of CRM opportunities and lets the user filter it by scope tab, status card
 * and search text, delete rows by swiping left, and create new opportunities through a dialog.
 * Each server call is a Volley POST whose JSON body is built from the fragment's current fields,
 * and each answer is a GeneralResponse whose data string holds more JSON. onCreate reads the user
 * and scope from the arguments and starts loadAttributes, which builds the new-opportunity dialog.
 * onCreateView wires the views and then triggers loadCounts and loadOpportunities. The list, count
 * and dialog requests all read shared scope and filter fields, and loadGeneration makes sure only
 * the latest reset load fills the list.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;


import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Opportunity;
import valvotec.model.OpportunityAttributeHolder;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.OpportunityAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;

import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;

import app.util2.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * CRM firsatlari listeleyen, arayan ve yeni firsat kaydi olusturan fragment.
 * Liste, durum filtresi ve ozet sayilari servis istekleriyle yuklenir.
 */
public class OpportunityListFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * Adapter bound to the opportunities list; every change to that list is followed by a notify
     * call on this adapter.
     */
    private OpportunityAdapter opportunityAdapter;
    /**
     * Count labels of the four status cards; loadCounts fills them.
     */
    private TextView lateText, endTodayText, resumeText, notStartedText;
    /**
     * selectedTab is the scope tab highlighted last and is highlighted again when the view is
     * rebuilt. The other four are the indicators under the status cards; applyFilterView and
     * updateFilterSelection hide all four before showing one, so at most one is visible at a time.
     */
    private View selectedTab, viewNotStarted, viewResume, viewLate, viewEndToday;
    /**
     * Signed-in user, parsed from the "user" argument in onCreate; almost every request body and
     * every authorization check reads it.
     */
    private User user;
    /**
     * Built by createNewOpportunityDialog and reused; fillNewOpportunityDialog resets some of its
     * fields on each later opening.
     */
    private Dialog newOpportunityDialog;
    /**
     * Created on the first onCreateView where the user holds the delete authorization, then reused
     * whenever the view is rebuilt.
     */
    private SwipeActionCallback swipeCallback;
    private RelativeLayout progressLayout, loadMoreLayout;
    private LinearLayout emptyLayout, contentLayout, tabsLayout;
    /**
     * Scope sent as "type" with the list and count requests; the two tab buttons switch it between
     * "OWN" and "TEAM".
     */
    private String listType = "OWN";
    /**
     * Status code sent with the list request; an empty string means no status filter. The status
     * cards set it to A1, A2, A3 or A4.
     */
    private String statusFilter = "";
    /**
     * customerId scopes the list and counts and comes from the "fnmId" argument.
     * selectedCustomerId is the customer chosen in the dialog and must be non-empty before saving.
     * ownerId is the owner code for a new opportunity and starts as the user's id.
     */
    private String customerId = "", ownerId, selectedCustomerId = "";
    /**
     * Customer type sent with the customer search; the dialog's type spinner sets "K" for its
     * first entry and "P" for any other entry.
     */
    private String customerType = "K";
    /**
     * Comes from the arguments; when it is non-empty it is shown in the toolbar title.
     */
    private String customerName = "";
    /**
     * Product scope from the "productId" argument; it is sent with the list and count requests and
     * appears in the title when no customer name is given.
     */
    private String productCode = "";
    /**
     * Search text from the SearchView; it only takes effect on submit or close.
     */
    private String queryText = "";
    /**
     * Backing list of the adapter; pages are appended to it, and its size is the paging offset
     * sent to the server.
     */
    private List<Opportunity> opportunities;
    /**
     * Owner candidates for the dialog; loadProfiles fills it and appends the current user at the
     * end.
     */
    private List<Profile> profiles;
    /**
     * Results of the last customer search; each new search clears it first.
     */
    private List<Profile> customerProfiles;
    private ProfileAutoCompleteAdapter profileAdapter;
    /**
     * Pattern "dd-MM-yyyy" with a Turkish locale. The dialog uses it to show the date and the
     * accept handler uses it to parse the date back, so both sides always agree on the format.
     */
    private SimpleDateFormat dateFormat;
    /**
     * True while a list request is in flight; onLoadMore checks it so scrolling cannot start a
     * second page request at the same time.
     */
    private boolean loading = false;
    /**
     * Set by reload(); the next onCreateView then forces a full reload even when rows are still in
     * the list.
     */
    private boolean needsReload = false;
    private SwipeRefreshLayout swipeRefresh;
    private EndlessScrollListener scrollListener;
    /**
     * Type lists from the attribute service; createNewOpportunityDialog needs this to be non-null
     * to fill its two type spinners.
     */
    private OpportunityAttributeHolder attributeHolder;
    /**
     * Gson with the service's date pattern, built in onCreate; it parses every response and
     * serializes a new opportunity.
     */
    private Gson gson;
    /**
     * Row count reported by the server. It is -1 until the first list response, so that value
     * never blocks the first scroll-triggered page.
     */
    private int totalCount = -1;
    /**
     * Each reset load increments it; any response whose captured generation no longer matches is
     * dropped.
     */
    private int loadGeneration = 0;
    /**
     * Kept so that the previous watcher can be removed before a new one is added each time the
     * dialog opens.
     */
    private TextWatcher customerWatcher;

    /**
     * Arama kutusundaki metni alip liste servisini yeniden calistirir.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Submitting replaces the query and reloads from the first row. Returning false leaves the
        // SearchView's default submit handling in place.
        @Override
        public boolean onQueryTextSubmit(String query) {
            queryText = query;
            loadOpportunities(true);
            return false;
        }

        // Typing alone does not filter; the list changes only on submit or when the search closes.
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Sola kaydirilan firsat icin silme onayi sorar; vazgecilirse satiri eski haline getirir.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        // The row is read through the holder's current adapter position, while the passed
        // adapterPosition is the value the delete and restore steps use.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir, int adapterPosition) {
            final Opportunity opportunity = opportunities.get(viewHolder.getAdapterPosition());
            switch (swipeDir) {
                // Only left swipes are handled, which matches the single direction the swipe
                // callback is given in onCreateView.
                case ItemTouchHelper.LEFT:
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("F\u0131rsat\u0131 Silmek \u0130stedi\u011finize Emin Misiniz?");
                    // The dialog cannot be dismissed by back or an outside touch, so one of the
                    // two buttons always decides what happens to the swiped row.
                    alert.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The delete is requested by id, and the row stays in the list until
                            // the server confirms the delete.
                            deleteOpportunity(String.valueOf(opportunity.getId()), adapterPosition);
                        }
                    }).setNegativeButton("Hay\u0131r", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Redraws the swiped row so it slides back into place instead of
                            // staying swiped off screen.
                            opportunityAdapter.notifyItemChanged(adapterPosition);
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    break;
            }
        }
    };

    /**
     * Yeni firsat formundan gelen alanlari servise POST eder; basarili sonucta firsat detayini duzenleme modunda acar.
     */
    private void insertOpportunity(final Opportunity opportunity) {

        // On success the dialog closes and the detail screen opens in edit mode for the new
        // record.
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunityinsert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    newOpportunityDialog.dismiss();
                    emptyLayout.setVisibility(View.GONE);

                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    // The data field holds the new id as a quoted JSON string, so the quotes are
                    // stripped first; for example, data "\"123\"" becomes "123".
                    args.putString("opportunityId", generalResponse.getData().replace("\"", ""));
                    args.putString("customerName", opportunity.getCustomer().getName());
                    args.putString("customerCode", opportunity.getCustomer().getCode());
                    args.putString("customerId", opportunity.getCustomer().getCode());
                    args.putBoolean("editMode", true);

                    Fragment fragment = new OpportunityDetailFragment();
                    fragment.setArguments(args);
                    // Registers this fragment as the target of the detail fragment, so the detail
                    // screen can call back into it.
                    fragment.setTargetFragment(OpportunityListFragment.this, 0);
                    // Replaces the list with a back-stack entry, so pressing back returns here and
                    // onCreateView builds the list view again.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "oppdetail").addToBackStack("oppdetail").commit();
                } else {
                    // A server-side error leaves the dialog open and shows the message as a toast,
                    // so the user can fix the input and try again.
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has left its activity; in that case
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }

                // Without a networkResponse there was no HTTP reply at all, for example a timeout
                // or no connection, and the generic service message is shown.
                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                // Only status 400 and status 500 produce a message; any other status code shows
                // nothing.
                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("userId", user.getUserId());
                mJson.addProperty("companyCode", user.getCompanyCode());
                // The opportunity is added as a JSON string value, not as a nested object, so the
                // server receives it encoded twice.
                mJson.addProperty("opportunity", gson.toJson(opportunity));
                String requestBody = mJson.toString();
                // Volley sends these bytes as the request body; UTF-8 keeps the Turkish characters
                // in the body intact.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request in this screen carries the same tag, which lets the request queue cancel
        // them as one group.
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Belirtilen id iceren firsati servisten siler; basarili sonucta listeyi ve sayilari yeniler, hata durumunu kullaniciya gosterir.
     */
    private void deleteOpportunity(final String opportunityId, final int pos) {

        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunitydelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // Removes the row at the position captured when it was swiped. The counts are
                    // reloaded because a deleted row changes the status totals.
                    opportunities.remove(pos);
                    opportunityAdapter.notifyDataSetChanged();
                    loadCounts();
                    // Shows the empty box when the deleted row was the last one.
                    emptyLayout.setVisibility(opportunities.isEmpty() ? View.VISIBLE : View.GONE);
                    AppUtils.showSuccessSnackbar(getActivity(), "F\u0131rsat Silme \u0130\u015flemi Tamamland\u0131...");
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("userId", user.getUserId());
                mJson.addProperty("companyCode", user.getCompanyCode());
                // Only the id and the user's identity are sent with the delete request.
                mJson.addProperty("opportunityId", opportunityId);
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Secili durum kartinin isaretini gosterir ve liste sorgusunu yeniden calistirir.
     */
    private void applyFilterView(View activeView) {

        // Shows the refresh spinner at once; loadOpportunities(true) sets it again, and its
        // response clears it.
        swipeRefresh.setRefreshing(true);

        // All four indicators are hidden first. A null activeView leaves all of them hidden, which
        // is the state that means no status filter.
        viewEndToday.setVisibility(View.GONE);
        viewLate.setVisibility(View.GONE);
        viewResume.setVisibility(View.GONE);
        viewNotStarted.setVisibility(View.GONE);

        if (activeView != null) {
            activeView.setVisibility(View.VISIBLE);
        }

        // Callers set statusFilter before calling this, because getBody reads it when the request
        // runs. The counts are not reloaded here, since their request carries no status.
        loadOpportunities(true);
    }

    /**
     * Yeni firsat dialogundaki musteri alani icin servisten musteri listesini getirir ve oneri listesini gosterir.
     */
    private void loadCustomers(final String customerType, final String query) {

        // Cleared before the request so that stale results never mix with the results of the new
        // search.
        customerProfiles.clear();
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // This local Type shadows the String field listType, but only inside
                    // onResponse.
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> result = gson.fromJson(generalResponse.getData(), listType);
                    customerProfiles.addAll(result);
                    // Each response gets a new adapter built from its own result, which replaces
                    // the suggestions from the previous search.
                    UnfilteredProfileAutoCompleteAdapter adapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, result);
                    ((AutoCompleteTextView) newOpportunityDialog.findViewById(R.id.customerName)).setAdapter(adapter);
                    // The drop-down opens only when there are matches; requesting focus keeps it
                    // attached to the customer field.
                    if (!customerProfiles.isEmpty()) {
                        ((AutoCompleteTextView) newOpportunityDialog.findViewById(R.id.customerName)).showDropDown();
                        newOpportunityDialog.findViewById(R.id.customerName).requestFocus();
                    } else {
                        ((AutoCompleteTextView) newOpportunityDialog.findViewById(R.id.customerName)).dismissDropDown();
                    }
                    // Undoes the progress view that the text watcher showed before the request
                    // started.
                    newOpportunityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    newOpportunityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                } else {
                    newOpportunityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    newOpportunityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the form before the activity check, so after an error the dialog never
                // stays stuck on the progress view.
                newOpportunityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                newOpportunityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                if (getActivity() == null) {
                    return;
                }

                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("companyCode", user.getCompanyCode());
                mJson.addProperty("userId", user.getUserId());
                // Sends type and filter with fnmId left empty; loadCustomerResponsibles posts to
                // the same endpoint with the opposite combination of fields.
                mJson.addProperty("type", customerType);
                mJson.addProperty("fnmId", "");
                mJson.addProperty("filter", query);
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Firsat tur bilgilerini servisten yukler ve yeni firsat dialogunu olusturur.
     */
    private void loadAttributes() {

        // Called from onCreate, and from fillNewOpportunityDialog when the attributes are still
        // missing.
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunityattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The data is one JSON object holding the type lists. Every successful call
                    // builds a fresh dialog and replaces newOpportunityDialog with it.
                    attributeHolder = gson.fromJson(generalResponse.getData(), OpportunityAttributeHolder.class);
                    createNewOpportunityDialog();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
                // Stops the refresh spinner after both success and a service-side error.
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }

                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatal\u0131 \u0130stek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                            break;
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("companyCode", user.getCompanyCode());
                mJson.addProperty("userId", user.getUserId());
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Secili liste turu, durum filtresi ve arama metnine gore firsat listesini servisten sayfalayarak yukler; sonucu adapterde gosterir.
     */
    private void loadOpportunities(final boolean reset) {

        // Set before the request, so onLoadMore cannot start another page until a response clears
        // this flag.
        loading = true;
        // A reset empties the list first, so the offset sent in the body drops to 0 and rows start
        // again from the top.
        if (reset) {
            opportunities.clear();
            opportunityAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
        }
        // A reset starts a new generation, while a page load joins the current one. For example,
        // reset A takes generation 1, then the user submits a search and reset B takes 2; when A's
        // response arrives, 1 != 2, so it is dropped and only B fills the list.
        final int generation = reset ? ++loadGeneration : loadGeneration;
        // Clears the endless-scroll state so that it counts from the new list.
        scrollListener.reset();
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunitys", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Also drops page loads that were started before the latest reset.
                if (generation != loadGeneration) {
                    return;
                }
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<Opportunity>>() {
                    }.getType();
                    List<Opportunity> result = gson.fromJson(generalResponse.getData(), listType);
                    // Appends the page to the list; after a reset the list is already empty, so
                    // this becomes the first page.
                    opportunities.addAll(result);
                    opportunityAdapter.notifyDataSetChanged();
                    // Stored for onLoadMore, which stops paging once the list size equals this
                    // count.
                    totalCount = generalResponse.getRowCount();
                    // The first-load progress view is hidden and the content is shown only after a
                    // successful response.
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (opportunities.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
                // These clean-up steps run after both success and a service-side error, so the
                // spinners and the loading flag never stay set after a reply.
                swipeRefresh.setRefreshing(false);
                loading = false;
                loadMoreLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != loadGeneration) {
                    return;
                }
                // The loading flag is cleared before the activity check, so paging can resume even
                // when no message can be shown.
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadMoreLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }

                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatal\u0131 \u0130stek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("companyCode", user.getCompanyCode());
                // Uses the String scope field; the local Type of the same name exists only inside
                // onResponse.
                mJson.addProperty("type", listType);
                mJson.addProperty("userId", user.getUserId());
                mJson.addProperty("customerId", customerId);
                mJson.addProperty("productCode", productCode);
                mJson.addProperty("status", statusFilter);
                mJson.addProperty("filter", queryText);
                // The paging window starts at the current list size. With 10 rows loaded, first is
                // 10 and last is 15; after a reset they are 0 and 5. These values are taken when
                // getBody runs, not when the request is created.
                mJson.addProperty("first", opportunities.size());
                mJson.addProperty("last", opportunities.size() + 5);
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Durum kartlarindaki (bugun biten, baslamayan, devam eden, geciken) firsat sayilarini servisten alip kartlara yazar.
     */
    private void loadCounts() {
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunityscount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The data is four dash-separated numbers in card order: end today, not
                    // started, resume, late.
                    String counts = generalResponse.getData();
                    // Only the first and last parts can carry the wrapping quotes, so only those
                    // two are stripped. For example, "\"12-3-150-7\"" splits into "\"12", "3",
                    // "150" and "7\"", which shows 12, 3, 99+ (150 > 100) and 7. Any part that is
                    // not a number makes Integer.parseInt throw NumberFormatException.
                    if (Integer.parseInt(counts.split("-")[0].replaceAll("\"", "")) > 100) {
                        endTodayText.setText("99+");
                    } else {
                        endTodayText.setText(counts.split("-")[0].replaceAll("\"", ""));
                    }
                    if (Integer.parseInt(counts.split("-")[1]) > 100) {
                        notStartedText.setText("99+");
                    } else {
                        notStartedText.setText(counts.split("-")[1]);
                    }
                    if (Integer.parseInt(counts.split("-")[2]) > 100) {
                        resumeText.setText("99+");
                    } else {
                        resumeText.setText(counts.split("-")[2]);
                    }
                    if (Integer.parseInt(counts.split("-")[3].replaceAll("\"", "")) > 100) {
                        lateText.setText("99+");
                    } else {
                        lateText.setText(counts.split("-")[3].replaceAll("\"", ""));
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("companyCode", user.getCompanyCode());
                mJson.addProperty("userId", user.getUserId());
                // The counts follow the scope, customer and product, but not statusFilter or the
                // search text, so changing a card or a query leaves them unchanged.
                mJson.addProperty("type", listType);
                mJson.addProperty("customerId", customerId);
                mJson.addProperty("productCode", productCode);
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Secilen musteriye ait sorumlu listesini servisten getirir ve yeni firsat formundaki sorumlu spinnera baglar.
     */
    private void loadCustomerResponsibles(final String custCode) {

        // Posts to the same endpoint as loadCustomers, but with fnmId set to the chosen customer
        // code and with type and filter left empty.
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> result = gson.fromJson(generalResponse.getData(), listType);
                    // When the result is empty, the spinner keeps whatever adapter it had before;
                    // customerClear is the step that sets it to null.
                    if(result.size()>0){
                        CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), result);
                        ((AppCompatSpinner) newOpportunityDialog.findViewById(R.id.spinnerCustomerResp)).setAdapter(adapter);
                    }
                    ((AutoCompleteTextView) newOpportunityDialog.findViewById(R.id.customerName)).dismissDropDown();

                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                mJson.addProperty("companyCode", user.getCompanyCode());
                mJson.addProperty("userId", user.getUserId());
                mJson.addProperty("type", "");
                mJson.addProperty("fnmId", custCode);
                mJson.addProperty("filter", "");
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * statusFilter degerine gore dashboard ozet kartlari uzerindeki secili filtre gorunumunu gunceller.
     */
    private void updateFilterSelection() {
        // Called from onCreateView, so a filter chosen before the view was rebuilt is marked again
        // on the new card views.
        viewLate.setVisibility(View.GONE);
        viewResume.setVisibility(View.GONE);
        viewNotStarted.setVisibility(View.GONE);
        viewEndToday.setVisibility(View.GONE);
        // An empty filter shows no indicator. A3, and any code not listed above, falls through to
        // default and marks the not-started card.
        switch (statusFilter) {
            case "":
                break;
            case "A1":
                viewEndToday.setVisibility(View.VISIBLE);
                break;
            case "A2":
                viewResume.setVisibility(View.VISIBLE);
                break;
            case "A4":
                viewLate.setVisibility(View.VISIBLE);
                break;
            case "A3":
            default:
                viewNotStarted.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Yeni firsat dialogunu olusturur; tarih secici, musteri tipi ve tur spinnerlarini hazirlar.
     */
    private void createNewOpportunityDialog() {

        // Without an activity nothing is built, and newOpportunityDialog keeps its previous value.
        if (getActivity() != null) {
            newOpportunityDialog = new Dialog(getActivity());
            newOpportunityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            newOpportunityDialog.setContentView(R.layout.dialog_new_opportunity);
            // The dialog is not cancelable, so only the cancel button or a successful insert
            // closes it.
            newOpportunityDialog.setCancelable(false);

            ((Button) newOpportunityDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newOpportunityDialog.dismiss();
                }
            });

            // Clears the chosen customer and its responsibles, so saving stays blocked until a
            // customer is picked again. The now-empty text starts no search, because the watcher
            // needs at least three characters.
            newOpportunityDialog.findViewById(R.id.customerClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AutoCompleteTextView)newOpportunityDialog.findViewById(R.id.customerName)).getText().clear();
                    selectedCustomerId="";
                    ((AppCompatSpinner) newOpportunityDialog.findViewById(R.id.spinnerCustomerResp)).setAdapter(null);

                }
            });

            final TextView dateField = newOpportunityDialog.findViewById(R.id.date);
            // The date defaults to today, written in the same format that the accept handler
            // parses back.
            dateField.setText(dateFormat.format(new Date()));
            dateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // calendar holds the current time; it is both the picker's start value and its
                    // minimum, so no earlier date can be chosen.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from the current time and replaces only the year, month and
                            // day. monthOfYear is 0-based like Calendar.MONTH, so it is set
                            // without any adjustment.
                            Calendar selectedDate = Calendar.getInstance();
                            selectedDate.set(Calendar.YEAR, year);
                            selectedDate.set(Calendar.MONTH, monthOfYear);
                            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            ((TextView) newOpportunityDialog.findViewById(R.id.date)).setText(dateFormat.format(selectedDate.getTime()));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    datePickerDialog.setMinDate(calendar);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });

            AppCompatSpinner customerTypeSpinner = newOpportunityDialog.findViewById(R.id.spinnerCustomerType);
            // The entries come from the accgroup string array; their order decides which customer
            // type code each position gives.
            customerTypeSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.accgroup))));
            customerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // For example, the first entry gives "K" and the second or any later entry
                    // gives "P"; the value is read when the next customer search starts.
                    customerType = (position == 0) ? "K" : "P";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            ((AutoCompleteTextView) newOpportunityDialog.findViewById(R.id.opportunityOwner)).setText(user.getPersonName());

            AppCompatSpinner typeSpinner = newOpportunityDialog.findViewById(R.id.spinnerType);
            AppCompatSpinner oppTypeSpinner = newOpportunityDialog.findViewById(R.id.spinnerOpportunityType);

            // Needs attributeHolder to be loaded. Both type spinners use this fragment's
            // onItemSelected, which resizes the text of the chosen item.
            CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getType());
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(this);

            CurrencyWithIconAdapter oppTypeAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getOppType());
            oppTypeSpinner.setAdapter(oppTypeAdapter);
            oppTypeSpinner.setOnItemSelectedListener(this);

            // Sizes the dialog to its content and centers it. The keyboard starts hidden and
            // resizes the window when it appears.
            Window window = newOpportunityDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowParams.gravity = Gravity.CENTER;
            window.setAttributes(windowParams);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Yeni firsat dialogunu musteri, konu, sahip ve tur alanlari icin hazirlayip gosterir; dialog henuz yoksa yalnizca olusturur.
     */
    private void fillNewOpportunityDialog() {

        // On first use this only builds the dialog and returns without showing it. When the
        // attributes are missing, loadAttributes builds the dialog after its response arrives. A
        // later tap reaches the setup below.
        if (newOpportunityDialog == null) {
            if (attributeHolder == null) {
                loadAttributes();
                return;
            }
            createNewOpportunityDialog();
            return;
        }

        final TextView dateField = newOpportunityDialog.findViewById(R.id.date);
        final EditText subjectField = newOpportunityDialog.findViewById(R.id.opportunitySubject);
        final AutoCompleteTextView ownerField = newOpportunityDialog.findViewById(R.id.opportunityOwner);

        // Each opening clears the subject and resets the owner text. The date, the customer text
        // and selectedCustomerId keep their previous values.
        subjectField.getText().clear();
        ownerField.setText(user.getPersonName());
        final AppCompatSpinner typeSpinner = newOpportunityDialog.findViewById(R.id.spinnerType);
        final AppCompatSpinner oppTypeSpinner = newOpportunityDialog.findViewById(R.id.spinnerOpportunityType);
        final AppCompatSpinner customerResp = newOpportunityDialog.findViewById(R.id.spinnerCustomerResp);
        // The responsible spinner uses onItemSelected only to size the chosen item's text.
        customerResp.setOnItemSelectedListener(OpportunityListFragment.this);
        final AutoCompleteTextView customerField = newOpportunityDialog.findViewById(R.id.customerName);
        // Removes the watcher added by the previous opening; without this, each opening would add
        // one more watcher and a single keystroke would start several searches.
        customerField.removeTextChangedListener(customerWatcher);
        customerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A search starts at three characters: "ab" does nothing, while "abc" calls
                // loadCustomers with "ABC". Every later keystroke sends another request.
                if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                    customerField.dismissDropDown();
                    // Hides the form behind a progress view until the loadCustomers response
                    // restores it.
                    newOpportunityDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    newOpportunityDialog.findViewById(R.id.scrollContent).setVisibility(View.GONE);
                    loadCustomers(customerType, editable.toString().toUpperCase());

                }
            }
        };
        customerField.addTextChangedListener(customerWatcher);

        customerField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked item's title is taken as the customer code. It is stored as
                // selectedCustomerId and used to load that customer's responsibles.
                final String custCode = ((UnfilteredProfileAutoCompleteAdapter) customerField.getAdapter()).getItem(i).getTitle();
                customerField.dismissDropDown();
                loadCustomerResponsibles(custCode);
                selectedCustomerId=custCode;

            }
        });
        // When the screen is scoped to one customer, the field is prefilled and that customer's
        // responsibles load through the selectedCustomerId that onCreate set from fnmId. setText
        // also fires customerWatcher, so a code of three or more characters starts a customer
        // search as well.
        if(!getArguments().getString("fnmId","").equals("")){
            customerField.setText(getArguments().getString("customerCode"));
            customerField.dismissDropDown();
            loadCustomerResponsibles(selectedCustomerId);
        }

        ((Button) newOpportunityDialog.findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving needs a date, a subject that is not blank and a chosen customer; the
                // responsible, type and owner fields are taken as they stand.
                if (!TextUtils.isEmpty(dateField.getText().toString()) && !TextUtils.isEmpty(subjectField.getText().toString().trim())  && !selectedCustomerId.equals("")) {

                    Opportunity opportunity = new Opportunity();
                    opportunity.setSubject(subjectField.getText().toString());

                    opportunity.setCustomer(new General(customerField.getText().toString(), "", selectedCustomerId));
                    // getSelectedItem returns null when the spinner has no adapter, for example
                    // after customerClear.
                    opportunity .setRelatedCorpOrPerson((General) customerResp.getSelectedItem());
                    opportunity.setWorkType(((General) typeSpinner.getSelectedItem()).getCode());
                    opportunity.setOpportunityType((General) oppTypeSpinner.getSelectedItem());
                    // ownerId is the code of the owner last picked from the drop-down, or the
                    // user's own id. Typing a name without picking an entry keeps the old code.
                    opportunity.setOwner(new General(ownerField.getText().toString(), "", ownerId));

                    // A date that cannot be parsed falls back to the current time, so a bad date
                    // never blocks the save.
                    try {
                        opportunity.setDate(dateFormat.parse(dateField.getText().toString()));
                    } catch (ParseException pe) {
                        opportunity.setDate(new Date());
                    }

                    insertOpportunity(opportunity);
                } else {
                    // Only one message is shown per tap, and a missing customer is reported before
                    // a missing subject.
                    if(selectedCustomerId.equals("")){
                        AppUtils.showErrorToast(getActivity(),"L\u00fctfen m\u00fc\u015fteri se\u00e7iniz!");
                    }
                    else if (TextUtils.isEmpty(subjectField.getText())) {
                        subjectField.setError("L\u00fctfen konuyu giriniz!");
                    }
                }
            }
        });

        // The adapter is rebuilt from profiles on each opening, so profiles that loaded after the
        // last opening also appear.
        profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
        ownerField.setAdapter(profileAdapter);
        ownerField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the personnel code is stored here; the owner's name is read from the field
                // at save time.
                Profile selectedProfile = profileAdapter.getItem(i);
                final String tempUserId = selectedProfile.getPersonelCode();
                ownerId = tempUserId;
            }
        });
        newOpportunityDialog.show();
        // The background drawable is applied to the dialog window after the dialog is shown.
        newOpportunityDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Yeni firsat formundaki sahip secimi icin personel listesini servisten getirir ve listeye mevcut kullaniciyi ekler.
     */
    private void loadProfiles() {
        // Cleared before the request; onCreateView calls this only while the list is empty.
        profiles.clear();
        Request<String> serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.workflow.example/workflow/eprofil/messageper", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> result = gson.fromJson(generalResponse.getData(), listType);
                    // The current user is appended at the end, so the user can also choose
                    // themselves as owner.
                    Profile profile = new Profile();
                    profile.setPersonelCode(user.getUserId());
                    profile.setName(user.getPersonName());
                    result.add(profile);
                    profiles.addAll(result);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                if (error.networkResponse == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }

                switch (error.networkResponse.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject mJson = new JsonObject();
                // Unlike the other requests, this body carries no company code.
                mJson.addProperty("personelList", "1");
                mJson.addProperty("userId", user.getUserId());
                String requestBody = mJson.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Secilen liste turu sekmesini gorsel olarak vurgular ve listedeki diger sekmeleri pasif gosterir.
     */
    private void highlightTab(View selectedButton) {
        // Remembered so that onCreateView can highlight it again after the view is rebuilt.
        selectedTab = selectedButton;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            Button child = (Button) tabsLayout.getChildAt(i);
            // Buttons are matched by text, not by identity, so a button remembered from an earlier
            // view still marks the matching button in the current layout. Every child of
            // tabsLayout must be a Button, or the cast throws.
            if (child.getText().toString().equals(((Button) selectedButton).getText().toString())) {
                // Lollipop and newer tint the button background; older versions apply a color
                // filter to the background drawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    child.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                else
                    child.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    child.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                else
                    child.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Only sets a flag; the actual reload happens in the next onCreateView.
     */
    @Override
    public void reload() {
        needsReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pattern for the server's timestamps, with a literal Z after the milliseconds.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);

        // When fnmId is present, it scopes the list and also preselects the customer in the
        // dialog.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            customerId = getArguments().getString("fnmId", "");
            customerName = getArguments().getString("customerName", "");
            productCode = getArguments().getString("productId", "");
            if(!customerId.equals("")){
                selectedCustomerId=customerId;
            }
        }

        // A Turkish locale, used for the dialog date only.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        profiles = new ArrayList<>();
        customerProfiles = new ArrayList<>();
        opportunities = new ArrayList<>();
        // Tapping a row opens the detail screen read-only, but only for users who hold the view
        // authorization code; other users get an error snackbar.
        opportunityAdapter = new OpportunityAdapter(opportunities, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                if (user.hasAuth("MWPL-B103010")) {
                    Opportunity opportunity = (Opportunity) item;
                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    args.putString("opportunityId", opportunity.getId());
                    args.putString("customerName", opportunity.getCustomer().getName());
                    args.putString("customerCode", opportunity.getCustomer().getCode());
                    // Here customerId receives the customer's id, while insertOpportunity fills
                    // that argument with getCode.
                    args.putString("customerId", opportunity.getCustomer().getId());
                    args.putString("offerId", opportunity.getOfferId());
                    args.putBoolean("editMode", false);

                    Fragment fragment = new OpportunityDetailFragment();
                    fragment.setArguments(args);
                    fragment.setTargetFragment(OpportunityListFragment.this, 0);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment, "opportunitydetail")
                            .addToBackStack("opportunitydetail").commit();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {
            }
        });
        // The default owner of a new opportunity is the current user until another owner is
        // picked.
        ownerId = user.getUserId();
        // Loaded early, so the dialog can already exist before the first tap on the add button.
        loadAttributes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint("F\u0131rsatlarda Ara...");
        searchView.setOnQueryTextListener(queryListener);
        // Closing the search clears the query and reloads the list from the first row.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                queryText = "";
                loadOpportunities(true);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_opportunitys, container, false);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The title shows the customer name first, otherwise the product code, otherwise the
        // default title.
        if (!customerName.equals("")) {
            toolbar.setTitle("F\u0131rsatlar (" + customerName + ")");
        } else if (!productCode.equals("")) {
            toolbar.setTitle("F\u0131rsatlar (" + productCode + ")");
        } else {
            toolbar.setTitle(R.string.crmOpportunitiesToolbarTitle);
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = view.findViewById(R.id.progress);
        Button otherTasks = view.findViewById(R.id.tabOtherTask);
        Button myTasks = view.findViewById(R.id.tabMyTask);
        tabsLayout = view.findViewById(R.id.lytTabs);
        final RecyclerView recyclerView = view.findViewById(R.id.recycleOpportunityList);
        final FloatingActionButton fab = view.findViewById(R.id.fab_add);
        emptyLayout = view.findViewById(R.id.llEmptyBox);
        contentLayout = view.findViewById(R.id.content);
        loadMoreLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(opportunityAdapter);
        // Swipe-to-delete is attached only for users who hold the delete authorization code;
        // without it, rows cannot be swiped.
        if (user.hasAuth("MWPL-B103030")) {
            if (swipeCallback == null) {
                swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
                swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                swipeCallback.setRightText("Sil");
                swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                swipeCallback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);
            }
            // Each new view gets its own ItemTouchHelper, which attaches the reused callback to
            // the new RecyclerView.
            new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        }

        // Loads the next page when scrolling nears the end, unless a load is running or all rows
        // are present. For example, with totalCount 12 and 10 rows it loads more; at 12 rows it
        // stops.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading && totalCount != opportunities.size()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadOpportunities(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The add button follows the scroll direction: scrolling down shows the up arrow with a
        // blue-grey tint, and scrolling up or no vertical move shows the add icon.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    fab.setImageResource(R.drawable.ic_up);
                    fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.blue_grey_400));
                } else {
                    fab.setImageResource(R.drawable.ic_add);
                    fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tint works as the mode flag: blue-grey scrolls to the top, and any other
                // tint opens the dialog if the user holds the create authorization.
                if (fab.getBackgroundTintList().getDefaultColor() == getResources().getColor(R.color.blue_grey_400)) {
                    recyclerView.smoothScrollToPosition(0);
                } else if (user.hasAuth("MWPL-B103020")) {
                    fillNewOpportunityDialog();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }
        });

        // The progress view stays until the first successful list response, or is hidden further
        // down when the existing rows are kept.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        viewNotStarted = view.findViewById(R.id.viewNotStart);
        FloatingActionButton floatingActionButtonNotStart = view.findViewById(R.id.notStartButton);
        LinearLayout layoutNotStart = view.findViewById(R.id.notStartLayout);
        notStartedText = view.findViewById(R.id.notStartText);

        viewResume = view.findViewById(R.id.viewResume);
        FloatingActionButton floatingActionButtonResume = view.findViewById(R.id.resumeButton);
        LinearLayout layoutResume = view.findViewById(R.id.resumeLayout);
        resumeText = view.findViewById(R.id.resumeText);

        viewLate = view.findViewById(R.id.viewLate);
        FloatingActionButton floatingActionButtonLate = view.findViewById(R.id.lateButton);
        LinearLayout layoutLate = view.findViewById(R.id.lateLayout);
        lateText = view.findViewById(R.id.lateText);

        viewEndToday = view.findViewById(R.id.viewEndToday);
        FloatingActionButton floatingActionButtonEndtoday = view.findViewById(R.id.endTodayButton);
        LinearLayout layoutEndtoday = view.findViewById(R.id.endTodayLayout);
        endTodayText = view.findViewById(R.id.endTodayText);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        // Pull-to-refresh reloads the counts and the list from the first row, keeping the scope,
        // the status filter and the query.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                loadCounts();
                loadOpportunities(true);

            }
        });

        // profiles lives on the fragment and survives view recreation, so it is fetched again only
        // while it is still empty.
        if (profiles.isEmpty()) {
            loadProfiles();
        }
        // Each card's button and its layout share one toggle: tapping the active card clears the
        // filter, and tapping another card selects its code. Not started is A3, resume A2, late A4
        // and end today A1.
        floatingActionButtonNotStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewNotStarted.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A3";
                    applyFilterView(viewNotStarted);
                }
            }
        });
        // Same toggle for the resume card with code A2.
        floatingActionButtonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewResume.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A2";
                    applyFilterView(viewResume);
                }
            }
        });
        // Same toggle for the late card with code A4.
        floatingActionButtonLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewLate.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A4";
                    applyFilterView(viewLate);
                }
            }
        });
        // Same toggle for the end-today card with code A1.
        floatingActionButtonEndtoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewEndToday.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A1";
                    applyFilterView(viewEndToday);
                }
            }
        });
        // The card layouts repeat the toggles of their buttons, so tapping anywhere on a card does
        // the same thing as tapping its button.
        layoutNotStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewNotStarted.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A3";
                    applyFilterView(viewNotStarted);
                }
            }
        });
        layoutResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewResume.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A2";
                    applyFilterView(viewResume);
                }
            }
        });
        layoutLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewLate.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A4";
                    applyFilterView(viewLate);
                }
            }
        });
        layoutEndtoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewEndToday.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyFilterView(null);
                } else {
                    statusFilter = "A1";
                    applyFilterView(viewEndToday);
                }
            }
        });

        // Switches to the team scope, highlights this tab, and reloads both the counts and the
        // list; the status filter and query stay as they were.
        otherTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listType = "TEAM";
                swipeRefresh.setRefreshing(true);
                highlightTab(view);
                loadCounts();
                loadOpportunities(true);
            }
        });

        // Switches back to the user's own scope, with the same reload steps as the team tab.
        myTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listType = "OWN";
                swipeRefresh.setRefreshing(true);
                highlightTab(view);
                loadCounts();
                loadOpportunities(true);
            }
        });

        // The spinner and the counts refresh on every view creation, including a return from the
        // back stack.
        swipeRefresh.setRefreshing(true);
        updateFilterSelection();
        loadCounts();

        // Restores the tab highlight chosen before the view was rebuilt.
        if (selectedTab != null) {
            highlightTab(selectedTab);
        }

        // Rows survive on the fragment while its view is rebuilt, so they are reused unless
        // reload() set the flag or none are loaded. The flag is cleared right after the reload
        // starts.
        if (needsReload || opportunities.isEmpty()) {
            loadOpportunities(true);
            needsReload = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Used by the dialog's spinners, whose item views must contain a currency_name TextView. A
        // name longer than 10 characters, for example 12, drops to 13sp; 10 characters or fewer
        // stay at 15sp.
        TextView itemName = view.findViewById(R.id.currency_name);
        itemName.setTextSize(itemName.getText().toString().length() > 10 ? 13f : 15f);
        itemName.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
