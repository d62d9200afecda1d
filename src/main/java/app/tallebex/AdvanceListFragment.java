/*
 * Shows a paged list of advance demands for one user, filtered by status, and lets the user create
 * a new advance through a dialog. All server calls are Volley POST requests tagged "MEP_WF". Their
 * JSON replies are unwrapped from a GeneralResponse by one shared Gson instance. loadAdvances
 * fetches pages of ten into the advances list that backs the adapter, started by the status
 * buttons, swipe refresh and the endless scroll listener. Creating runs from the fab through
 * loadNewAdvanceForm, showNewAdvanceDialog, the confirmation built in showCreateDialog and
 * saveAdvance, which refreshes the list on success. The isLoading, interruptedLoad and needsReload
 * flags tie requests to the lifecycle: onStop cancels tagged requests, and onStart or onCreateView
 * start the list load again.
 */
package app.tallebex;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.AdvanceAdapter;
import app.approval.AdvanceDetailFragment;
import app.adapters.CurrencyAdapter;
import base.BaseActivity;
import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Advance;
import valvotec.model.AdvanceHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

//
// Advance demand list
//
public class AdvanceListFragment extends Fragment implements ReloadListener {

    /**
     * Shared by every response handler; its date pattern applies to any Date fields of the models
     * parsed from responses.
     */
    private Gson gson;
    private AdvanceAdapter adapter;
    /**
     * Backing list owned by this fragment and handed to the adapter, so it is changed in place and
     * followed by notifyDataSetChanged; its size is also the paging offset read by buildListBody.
     */
    private List<Advance> advances;
    /**
     * statusFilter is sent with each list request: "A" for the open button, "B" for the accepted
     * button and an empty string for all. userId and personName come from the arguments and are
     * passed on to the detail screen.
     */
    private String statusFilter, userId, personName;
    private SimpleDateFormat dateTimeFormat, dateFormat;
    private RelativeLayout allButton, openButton, acceptedButton, loadingLayout, progressLayout, contentLayout;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollListener scrollListener;
    private TextView allStatusLabel, openStatusLabel, acceptedStatusLabel;
    /**
     * True while a list request is in flight; it keeps onLoadMore from stacking page requests and
     * onStart from starting a second one.
     */
    private boolean isLoading = false;
    /**
     * Row count from the last successful list response; -1 until then, so it never equals the list
     * size and the first scroll-triggered load is allowed.
     */
    private int totalCount = -1;
    /**
     * Built once by showCreateDialog and reused for every new advance, which is why
     * showNewAdvanceDialog resets its fields on each showing.
     */
    private Dialog advanceDialog;
    /**
     * Currencies from the form request, cached so later fab taps skip the network call.
     */
    private List<General> currencies;
    /**
     * Time of the last accepted list tap in elapsedRealtime milliseconds, used to drop taps less
     * than a second apart.
     */
    private long lastClickTime = 0;
    /**
     * Set through requestReload and consumed in onCreateView, forcing a load when the view is
     * recreated even though the list still holds rows.
     */
    private boolean needsReload = false;
    /**
     * Records that onStop cancelled a list load in progress, so onStart can restart it.
     */
    private boolean interruptedLoad = false;
    /**
     * Last list request sent, kept so a newer load can cancel it and a stale page is never
     * appended.
     */
    private StringRequest listRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menu callbacks run only with this set; onCreateOptionsMenu then empties the menu.
        setHasOptionsMenu(true);

        // Arguments are optional; without them userId and personName stay null.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
        }

        // Pattern Gson uses to read and write Date fields in the list and form responses.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        advances = new ArrayList<>();
        // Both formats use dashes and the Turkish locale; the date part is turned into slashes
        // only when the dialog's values are collected for saving.
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // A tap opens the detail screen for the tapped advance in the activity's content frame,
        // added to the back stack, so going back returns to this same fragment with its list and
        // filter intact.
        adapter = new AdvanceAdapter(advances, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position) {
                // A second tap less than 1000 ms after the first, for example 400 ms later,
                // returns here, so the detail fragment is not pushed twice.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Advance advance = (Advance) obj;
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("personName", personName);
                bundle.putString("advanceDemandId", advance.getId());

                Fragment fragment = new AdvanceDetailFragment();
                fragment.setArguments(bundle);
                // The target gives the detail screen a reference back to this fragment, which
                // implements ReloadListener.
                fragment.setTargetFragment(AdvanceListFragment.this, 0);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "advancedetail")
                        .addToBackStack("advancedetail")
                        .commit();
            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {
                // Not used
            }
        });

        // Open demands are listed first
        statusFilter = "A";

        // Prepare the dialog for creating a new advance
        showCreateDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Emptying the menu before the superclass call leaves this screen without option items
        // added by the activity or by earlier fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_advance_dem_list, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.demandAdvanceListTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar goes to the activity only while attached, and the cast requires a
        // BaseActivity host.
        if (getActivity() != null) ((BaseActivity) getActivity()).setToolbar(toolbar);

        acceptedButton = root.findViewById(R.id.btn_status_accepted);
        openButton = root.findViewById(R.id.btn_status_open);
        allButton = root.findViewById(R.id.btn_status_all);
        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = root.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button's first child is taken as its label, so the layout must keep a
        // TextView in that position.
        allStatusLabel = (TextView) allButton.getChildAt(0);
        openStatusLabel = (TextView) openButton.getChildAt(0);
        acceptedStatusLabel = (TextView) acceptedButton.getChildAt(0);
        progressLayout = root.findViewById(R.id.progress);
        contentLayout = root.findViewById(R.id.content);

        FloatingActionButton fab = root.findViewById(R.id.fab_add);
        // Whether the currency cache is filled decides between fetching the form first and showing
        // the dialog at once.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check the existing cache first
                if (currencies == null || currencies.isEmpty()) {
                    // The dialog's progress view is turned on before the request; both handlers of
                    // loadNewAdvanceForm turn it back off.
                    advanceDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);
                    loadNewAdvanceForm();
                } else showNewAdvanceDialog();
            }
        });

        // Check status filter button - tapping
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            // Each status button highlights itself, resets the other two to the plain style,
            // stores its filter and starts a full reload, which empties the list so paging
            // restarts at offset zero.
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

                acceptedStatusLabel.setTextColor(Color.WHITE);
                openStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "B";

                loadAdvances(true);
            }
        });

        // Same pattern as the accepted button, with an empty filter so no status is sent.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);

                allStatusLabel.setTextColor(Color.WHITE);
                acceptedStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "";

                loadAdvances(true);
            }
        });

        // Same pattern, with filter "A".
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);

                openStatusLabel.setTextColor(Color.WHITE);
                acceptedStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "A";

                loadAdvances(true);
            }
        });

        // Decide status filter label color
        if (statusFilter.equals("A")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);

            openStatusLabel.setTextColor(Color.WHITE);
            acceptedStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (statusFilter.equals("B")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

            acceptedStatusLabel.setTextColor(Color.WHITE);
            openStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);

            allStatusLabel.setTextColor(Color.WHITE);
            acceptedStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openStatusLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull to refresh reloads from the first page with the current filter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAdvances(true);
            }
        });

        // Create advance item list
        RecyclerView recyclerView = root.findViewById(R.id.recycleDemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The listener is stored in a field so loadAdvances can reset its state on a refresh.
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // More rows are requested only when no load is running and fewer rows are held
                // than the server reported; with totalCount 23 and 20 rows a load runs, at 23 rows
                // it stops.
                if (!isLoading && totalCount != advances.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadAdvances(false);
                }
            }
        });

        // A rebuilt view with rows already loaded and no pending reload shows them without a
        // request; otherwise a refresh load starts and the reload flag is consumed.
        if (advances.size() > 0 && !needsReload) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadAdvances(true);

            if (needsReload) {
                needsReload = false;
            }
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a load cut off by onStop is resumed: an empty list reloads from the first page,
        // otherwise the next page is appended.
        if (interruptedLoad) {
            interruptedLoad = false;
            if (!isLoading) loadAdvances(advances.isEmpty());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops every request this fragment queued, including form and save
        // requests, not only the list load.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF");
        // Cancelled requests run no callback, so the loading state is cleared here and the load
        // started again in onStart.
        interruptedLoad = isLoading;
        isLoading = false;
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void loadAdvances(boolean isRefresh) {
        // The flag is raised first so scroll events during the request do not queue another page.
        isLoading = true;
        // Cancelling the earlier list request means only the newest one can append rows, which
        // matters when a filter change or refresh overlaps a page load.
        if (listRequest != null) listRequest.cancel();

        // A refresh empties the list and resets the scroll listener before sending, so the body
        // asks for rows 0 to 10.
        if (isRefresh) {
            refreshLayout.setRefreshing(true);
            advances.clear();
            adapter.notifyDataSetChanged();

            scrollListener.resetState();
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.company.example/workflow/eprofil/demand/advances",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The GeneralResponse error flag decides between appending rows from its
                        // data field and showing its message.
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                        if (!result.isHasError()) {
                            // The TypeToken keeps the element type of the list, which a plain
                            // class literal would lose to erasure.
                            Type selectedType = new TypeToken<ArrayList<Advance>>() {
                            }.getType();
                            // This local list shadows the field, hence the qualified
                            // AdvanceListFragment.this.advances below.
                            List<Advance> advances = gson.fromJson(result.getData(), selectedType);

                            if (advances.size() > 0) {
                                AdvanceListFragment.this.advances.addAll(advances);
                                adapter.notifyDataSetChanged();
                            }

                            // The row count covers all pages and feeds the stop check in
                            // onLoadMore.
                            totalCount = result.getRowCount();
                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), result.getMessage());
                            else
                                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // The success and error paths end with the same reset: content shown,
                        // loading flag off, refresh spinner and footer loader hidden.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;

                        // With a status code, a message appears only for 400 and 500 and other
                        // codes show nothing; with no response at all, as when no connection is
                        // made, the service error text is shown.
                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    else Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();


                                    Log.i("Splash", "Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();

                                    Log.i("Splash", "Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                            else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }

                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            // Volley asks for the body when it sends the request, so the offset reflects
            // advances.size() at that time, after any refresh clear above.
            @Override
            public byte[] getBody() throws AuthFailureError {
                String body = buildListBody();
                byte[] bytes = null;
                if (body != null) {
                    try {
                        // The JSON goes out as UTF-8 bytes; if that charset were unsupported the
                        // request would be sent without a body.
                        bytes = body.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                        return null;
                    }
                }
                return bytes;
            }
        };
        // The shared tag is what lets onStop cancel this request.
        request.setTag("MEP_WF");
        listRequest = request;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the data for a blank form, sending userId with demandId "-1", the same demandId
     * saveAdvance sends; on success it caches the currencies and opens the dialog.
     */
    private void loadNewAdvanceForm() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.company.example/workflow/eprofil/demand/advance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        // The form is made visible again before the error check, so the dialog is
                        // usable on either outcome.
                        advanceDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);

                        if (!result.isHasError()) {
                            AdvanceHolder loadHolder = gson.fromJson(result.getData(), AdvanceHolder.class);
                            // Filling the cache here lets the next fab tap open the dialog without
                            // this request.
                            currencies = loadHolder.getCurrencies();

                            Spinner currencySpinner = advanceDialog.findViewById(R.id.currencyies);
                            // The spinner adapter is set only here; later showings reuse the same
                            // dialog and rely on it staying attached.
                            currencySpinner.setAdapter(new CurrencyAdapter(getActivity(), currencies));

                            showNewAdvanceDialog();
                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), result.getMessage());
                            else
                                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The form comes back on network errors too, so the user can close the
                        // dialog or try again.
                        advanceDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                        NetworkResponse response = error.networkResponse;

                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    else Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();


                                    Log.i("Splash", "Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();

                                    Log.i("Splash", "Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                            else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("demandId", "-1");
                String body = jsonObject.toString();
                byte[] bytes = null;
                if (body != null) {
                    try {
                        bytes = body.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                        return null;
                    }
                }
                return bytes;
            }
        };
        // Tagged like the list request, so onStop cancels it as well.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * values is ordered as date and time, description, amount and currency code, matching the
     * array built by the dialog's OK button.
     */
    private void saveAdvance(final String[] values) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://extranet.company.example/workflow/eprofil/demand/savedeladvance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);

                        if (!result.isHasError()) {
                            // On success the dialog closes and the list reloads from the first
                            // page, so the new advance appears under the current filter.
                            advanceDialog.dismiss();

                            loadAdvances(true);

                            if (getActivity() != null) AppUtils.showSuccess(getActivity(), getString(R.string.demandAdvanceCreateMessage));
                            else Toast.makeText(getActivity(), getString(R.string.demandAdvanceCreateMessage), Toast.LENGTH_SHORT).show();
                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), result.getMessage());
                            else Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // These also run after dismiss, so the next showing starts with the fields
                        // visible instead of the progress view.
                        advanceDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        advanceDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                        NetworkResponse response = error.networkResponse;

                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    else Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();


                                    Log.i("Splash", "Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();

                                    Log.i("Splash", "Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) AppUtils.showError(getActivity(), getString(R.string.er_service));
                            else Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("demandId", "-1");
                // Each entry of values maps to one body field; trans is sent as "0".
                jsonObject.addProperty("date", values[0]);
                jsonObject.addProperty("desc", values[1]);
                jsonObject.addProperty("amount", values[2]);
                jsonObject.addProperty("curr", values[3]);
                jsonObject.addProperty("trans", "0");
                String body = jsonObject.toString();
                byte[] bytes = null;
                if (body != null) {
                    try {
                        bytes = body.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                        return null;
                    }
                }
                return bytes;
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the paging body: first is the number of rows held and last is ten more, so with 20
     * rows it asks for first 20 and last 30, and right after a refresh for 0 and 10.
     */
    private String buildListBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("status", statusFilter);
        jsonObject.addProperty("first", advances.size());
        jsonObject.addProperty("last", advances.size() + 10);
        return jsonObject.toString();
    }

    private void showNewAdvanceDialog() {
        // When no dialog was built in onCreate, it is built now and the method returns without
        // showing it.
        if (advanceDialog == null) {
            showCreateDialog();
            return;
        }

        TextView date = advanceDialog.findViewById(R.id.date);
        TextView time = advanceDialog.findViewById(R.id.time);
        // The current time formatted as dd-MM-yyyy HH:mm splits on its single space into the date
        // text and the HH:mm text.
        String currentDate = dateTimeFormat.format(new Date());
        String[] parts = currentDate.split(" ");
        date.setText(parts[0]);
        time.setText(parts[1]);

        EditText advanceAmount = advanceDialog.findViewById(R.id.advanceAmount);
        // Amount and description are cleared because the reused dialog still holds the previous
        // entry.
        advanceAmount.getText().clear();
        EditText desc = advanceDialog.findViewById(R.id.desc);
        desc.getText().clear();

        // Runs after the fields are reset, and needs the currencies list to be loaded already.
        selectDefaultCurrency();

        advanceDialog.show();
        // The rounded background is applied to the window after show.
        advanceDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    private void showCreateDialog() {
        // Nothing is built without an activity, which leaves advanceDialog null.
        if (getActivity() != null) {
            advanceDialog = new Dialog(getActivity());
            advanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            advanceDialog.setContentView(R.layout.dialog_dem_advance_new);
            advanceDialog.setCancelable(true);

            TextView header = advanceDialog.findViewById(R.id.header);
            TextView date = advanceDialog.findViewById(R.id.date);
            TextView time = advanceDialog.findViewById(R.id.time);
            header.setText(getString(R.string.demandAdvanceNew));

            Button button_cancel = advanceDialog.findViewById(R.id.btn_cancel);
            Button button_OK = advanceDialog.findViewById(R.id.btn_accept);
            button_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText desc = advanceDialog.findViewById(R.id.desc);

                    // The description is the only field checked; blank or whitespace-only input
                    // marks the field and shows a warning instead of opening the confirmation.
                    if (TextUtils.isEmpty(desc.getText().toString().trim())) {
                        desc.setError(getString(R.string.notDescAlert));
                        AppUtils.showWarning(getActivity(), getString(R.string.notDescAlert));
                    } else {
                        final EditText amount = advanceDialog.findViewById(R.id.advanceAmount);
                        final TextView date = advanceDialog.findViewById(R.id.date);
                        final TextView time = advanceDialog.findViewById(R.id.time);
                        Spinner currencySpinner = advanceDialog.findViewById(R.id.currencyies);

                        // Values are read when OK is tapped, before confirmation; the dashes in
                        // the date become slashes, so a dd-MM-yyyy date and 14:07 become
                        // dd/MM/yyyy 14:07, in the order saveAdvance expects.
                        final String[] selectedValues = {
                                date.getText().toString().replace("-", "/") + " " + time.getText().toString(),
                                desc.getText().toString(),
                                amount.getText().toString(),
                                ((General) currencySpinner.getSelectedItem()).getCode()
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.demandAdvanceNewTitle));
                        builder.setMessage(getString(R.string.demandAdvanceNewMessage));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming swaps the form for the progress view; saveAdvance's
                                // handlers swap it back.
                                advanceDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                                advanceDialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);

                                saveAdvance(selectedValues);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advanceDialog.dismiss();
                }
            });

            // Fills the first date and time; showNewAdvanceDialog sets them to the current moment
            // again on each showing.
            String currentDate = dateTimeFormat.format(new Date());
            String[] parts = currentDate.split(" ");
            date.setText(parts[0]);
            time.setText(parts[1]);
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    // monthOfYear is zero-based like Calendar.MONTH, so it is
                                    // stored unchanged.
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    ((TextView) advanceDialog.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));
                                }
                            },
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    // Using the same current calendar as the minimum keeps days before today from
                    // being picked.
                    datePickerDialog.setMinDate(calendar);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });

            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    // The field's HH:mm text supplies the picker's starting hour and minute, so
                    // the text must keep that form; the picker uses 24-hour mode.
                    String[] myString = textView.getText().toString().split(":");

                    // Zaman Seçin
                    TimePickerDialog mTimePicker;
                    // The chosen time is written back zero-padded, so 9 and 5 become 09:05, which
                    // the next tap parses again.
                    mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            ((TextView) advanceDialog.findViewById(R.id.time)).setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        }
                    }, Integer.parseInt(myString[0]), Integer.parseInt(myString[1]), true);
                    mTimePicker.show();
                }
            });

            // The dialog window wraps its content and is centered; the keyboard starts hidden and
            // the window resizes when the keyboard appears.
            Window window = advanceDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Selects the first currency whose code equals "TRY"; when none matches, the spinner keeps its
     * current selection.
     */
    private void selectDefaultCurrency() {
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getCode().equals("TRY")) {
                AppCompatSpinner currency = advanceDialog.findViewById(R.id.currencyies);
                currency.setSelection(i, true);

                break;
            }
        }
    }

    /**
     * Only records the request; the reload happens the next time onCreateView runs, not at once.
     */
    @Override
    public void requestReload() {
        needsReload = true;
    }
}
