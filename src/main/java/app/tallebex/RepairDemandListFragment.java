/*
 * Shows a paged list of repair demands fetched by POST from a remote service, filtered by a status
 * code and optionally by the signed-in user, and lets the user file a new demand from a dialog.
 * onCreate decodes the user from the "user" argument and builds the adapter and the input dialog.
 * onCreateView wires the three status buttons, the two tabs, pull-to-refresh and endless
 * scrolling, and all of them end in loadRepairs. loadRepairs uses the current list size as the
 * paging offset, and a generation counter drops replies from superseded requests. Saving a new
 * demand reloads the list from the start, and tapping a row opens RepairDetailFragment with this
 * fragment as its target.
 */
package app.tallebex;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.RenovationAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Renovation;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class RepairDemandListFragment extends Fragment implements ReloadListener {

    /**
     * Backing list shared with the adapter. It is cleared on a reset and appended to on each page,
     * and its size is the offset sent to the server.
     */
    private List<Renovation> renovations;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RenovationAdapter adapter;
    Gson gson;

    private EndlessScrollListener endlessScrollListener;

    private RelativeLayout loadItemsLayout, progress, contentLayout;

    private RelativeLayout acceptedTabButton, openTabButton, allTabButton;

    private SwipeRefreshLayout swipeRefresh;

    private View emptyBox;

    private User user;

    /**
     * User id sent with list requests. Empty asks for every user's demands; the "my demands" tab
     * sets it to the signed-in user's id.
     */
    private String userId = "";

    private TextView acceptedTabText, openTabText, allTabText;

    /**
     * Row count from the last successful reply, or -1 before any. onLoadMore stops paging once the
     * list size equals it.
     */
    private int lastTotalCount = -1;

    /**
     * elapsedRealtime of the last accepted row tap, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Value sent as "statu": "A" for the open button, "B" for accepted, empty for all. It survives
     * view recreation and drives the button styling in onCreateView.
     */
    private String statusFilter = "A";

    /**
     * True while a list request is in flight, so endless scrolling cannot start a second page on
     * top of it.
     */
    private boolean loading = false;

    /**
     * Incremented by every loadRepairs call. A reply is applied only if the value it captured
     * still matches this field.
     */
    private int requestGeneration = 0;

    /**
     * Set by markForRefresh. The next onCreateView reloads when it is true, even if rows are
     * already held.
     */
    private  boolean needsRefresh = false;

    /**
     * Built once in onCreate and reused. showNewRepairDialog clears its text and rebinds its
     * accept button on every show.
     */
    private Dialog newRepairDialog;

    private LinearLayout tabsLayout;

    /**
     * Last tab passed to highlightTab, kept so the highlight can be reapplied when the view is
     * rebuilt.
     */
    private View selectedTab;


    @Override
    public void markForRefresh() {
        // Only raises the flag; the reload happens in the next onCreateView, not here.
        needsRefresh = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        if (getArguments() != null) {
            // The user arrives as JSON in the arguments. It is decoded once here and encoded again
            // for every detail screen opened.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            userId= user.getUserId();

        }
        renovations = new ArrayList<>();
        // The pattern expects timestamps with milliseconds and a literal Z. This instance parses
        // both the reply wrapper and the Renovation items.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        adapter = new RenovationAdapter(renovations, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object model, int position) {

                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // lastClickTime moves only on accepted taps. Taps at 5000 and 5600 ms: the second
                // is dropped, since 600 < 1000. A third tap at 6100 ms is accepted, because 1100
                // is at least 1000.
                lastClickTime = SystemClock.elapsedRealtime();

                Renovation renovation = (Renovation) model;
                Bundle args = new Bundle();
                args.putString("user", new Gson().toJson(user));
                args.putString("repairDemId",renovation.getId());
                RepairDetailFragment fragment = new RepairDetailFragment();
                fragment.setArguments(args);
                // The target lets the detail screen reach this fragment, which implements
                // ReloadListener.
                fragment.setTargetFragment(RepairDemandListFragment.this, 0);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, fragment, "repairdemdetail")
                        .addToBackStack(RepairDemandListFragment.class.getSimpleName()).commit();


            }

            @Override
            public void onItemLongClick(View v, Object model, int position) {

            }
        });

        // When an "id" argument is present, the filter starts empty (all statuses) instead of "A".
        // loadRepairs then opens that demand's detail after its first successful page.
        if (getArguments().getString("id", "-1").equals("-1")) {
            statusFilter = "A";
        } else {
            statusFilter = "";
        }

        // Built here, before any view exists, with the host activity as its context.
        createNewRepairDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_repair_dem_list, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Bakım-Onarım Taleplerim");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);


        tabsLayout = rootView.findViewById(R.id.lytTabs);
        final Button tabAllDemand = rootView.findViewById(R.id.tabAllDemand);
        final Button tabDemHistory = rootView.findViewById(R.id.tabMyDemand);
        emptyBox = rootView.findViewById(R.id.llEmptyBox);
        acceptedTabButton = rootView.findViewById(R.id.btn_status_accepted);
        openTabButton = rootView.findViewById(R.id.btn_status_open);
        allTabButton = rootView.findViewById(R.id.btn_status_all);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);

        FloatingActionButton fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewRepairDialog();
            }
        });


        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each status button is a RelativeLayout whose first child is its label. The handlers
        // below recolor these labels.
        allTabText = (TextView) allTabButton.getChildAt(0);
        openTabText = (TextView) openTabButton.getChildAt(0);
        acceptedTabText = (TextView) acceptedTabButton.getChildAt(0);

        progress = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);


        // Each status button gives itself the selected background and white text, resets the other
        // two, stores its code and reloads from offset zero.
        acceptedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allTabButton.setBackgroundResource(R.drawable.status_button_background);
                openTabButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedTabText.setTextColor(Color.WHITE);
                openTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "B";
                loadRepairs(true);
            }
        });

        allTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openTabButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedTabButton.setBackgroundResource(R.drawable.status_button_background);
                allTabText.setTextColor(Color.WHITE);
                acceptedTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "";
                loadRepairs(true);
            }
        });

        openTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allTabButton.setBackgroundResource(R.drawable.status_button_background);
                openTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedTabButton.setBackgroundResource(R.drawable.status_button_background);
                openTabText.setTextColor(Color.WHITE);
                acceptedTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "A";
                loadRepairs(true);
            }
        });


        // Restores the button styling from statusFilter after the view is rebuilt. Any value other
        // than "A" or "B" highlights the all button.
        if (statusFilter.equals("A")) {
            allTabButton.setBackgroundResource(R.drawable.status_button_background);
            openTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedTabButton.setBackgroundResource(R.drawable.status_button_background);
            openTabText.setTextColor(Color.WHITE);
            acceptedTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (statusFilter.equals("B"))  {
            allTabButton.setBackgroundResource(R.drawable.status_button_background);
            openTabButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedTabText.setTextColor(Color.WHITE);
            openTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allTabButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openTabButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedTabButton.setBackgroundResource(R.drawable.status_button_background);
            allTabText.setTextColor(Color.WHITE);
            acceptedTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh always reloads from offset zero.
                loadRepairs(true);
            }
        });

        recyclerView = rootView.findViewById(R.id.recycleDemList);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Example: the last reply reported 25 rows and the list holds 25, so no more pages
                // are asked for. The loading check keeps a page request from overlapping one
                // already in flight.
                if (!loading && lastTotalCount != renovations.size()) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadRepairs(false);
                }
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);

        // Loads on the first creation or after markForRefresh. A view rebuilt from the back stack
        // otherwise shows the kept rows with no request. The flag is cleared right after the load
        // starts.
        if (renovations.size() < 1 || needsRefresh) {
            loadRepairs(true);
            needsRefresh = false;
        } else {
            progress.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);
        }

        tabAllDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty userId asks for every user's demands. Switching tabs keeps the current
                // statusFilter.
                userId = "";
                highlightTab(view);
                loadRepairs(true);
            }
        });

        tabDemHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId = user.getUserId();
                highlightTab(view);
                loadRepairs(true);
            }
        });

        // Reapplies the tab highlight lost when the view was rebuilt.
        if(selectedTab != null) {
            highlightTab(selectedTab);
        }

        return rootView;
    }

    /**
     * Sends one page request. With resetList it first empties the list, so the request asks for
     * offset zero. Success appends rows, error shows a snackbar, and both clear the loading state,
     * but only for the latest generation.
     */
    private void loadRepairs(final boolean resetList) {
        loading = true;
        // The value captured here is compared in both callbacks, so a reply from an earlier call,
        // such as a page overtaken by a tab switch, changes nothing.
        final int generation = ++requestGeneration;
        if(resetList) {
            swipeRefresh.setRefreshing(true);
            renovations.clear();
            adapter.notifyDataSetChanged();
            // The scroll listener is reset together with the list, so its state matches an empty
            // list.
            endlessScrollListener.reset();
        }
        // Built after any clearing. A reset asks for first=0 and last=10, and a further page on a
        // 10-row list asks for first=10 and last=20.
        final String listRequestBody = buildListRequestBody();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/repairs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A stale reply returns before touching any state. The newer request clears
                // loading and the spinners.
                if (generation != requestGeneration) {
                    return;
                }
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<ArrayList<Renovation>>() {
                    }.getType();
                    // The reply's data field holds a JSON array of Renovation, and it is appended
                    // after the rows already shown.
                    List<Renovation> newData = (ArrayList<Renovation>) gson.fromJson(generalResponse.getData(), listType);
                    emptyBox.setVisibility(View.GONE);
                    renovations.addAll(newData);
                    adapter.notifyDataSetChanged();
                    // The detail for the "id" argument opens once. The key is removed before
                    // opening, so later pages and reloads skip this branch.
                    if (!getArguments().getString("id", "-1").equals("-1")) {
                        String repDemId = getArguments().getString("id", "");
                        getArguments().remove("id");
                        Bundle args = new Bundle();
                        args.putString("user", new Gson().toJson(user));
                        args.putString("repairDemId", repDemId);
                        RepairDetailFragment fragment = new RepairDetailFragment();
                        fragment.setArguments(args);
                        fragment.setTargetFragment(RepairDemandListFragment.this, 0);
                        // The fragment may have been detached while the request was pending; in
                        // that case nothing is opened.
                        if(getActivity() == null) {
                            return;
                        }
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, fragment, "permdetail")
                                .addToBackStack("permdetail").commit();

                    }

                    // Stored only on success, for the stop check in onLoadMore.
                    lastTotalCount = generalResponse.getRowCount();

                } else {
                    // When detached, it returns before the view updates below.
                    if(getActivity() == null) {
                        return;
                    }
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
                // Success and server-reported errors both end here: spinner hidden, content shown,
                // loading cleared, refresh and footer indicators stopped.
                progress.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures follow the same stale check and the same cleanup as the
                // success path.
                if (generation != requestGeneration) {
                    return;
                }
                if(getActivity() != null){
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                progress.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body was built when the request was created, not when Volley asks for it, so
                // it reflects the list size at that moment.
                String requestBody = listRequestBody;
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag lets every request from this screen be cancelled together through the
        // Volley queue.
        request.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items added by the activity or earlier screens, so this screen shows no options
        // menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Window requested from the server: first is the current row count and last is ten more. The
     * filters come from the userId and statusFilter fields at call time.
     */
    private String buildListRequestBody() {
        JsonObject requestContent = new JsonObject();

        requestContent.addProperty("userId", userId);
        requestContent.addProperty("companyCode", user.getCompanyCode());
        requestContent.addProperty("statu", statusFilter);
        requestContent.addProperty("first", renovations.size());
        requestContent.addProperty("last", renovations.size() + 10);
        return requestContent.toString();
    }

    /**
     * Only the cancel button is bound here. The accept button is bound on each show, because its
     * handler needs that show's text field.
     */
    private void createNewRepairDialog() {
        newRepairDialog = new Dialog(getActivity());
        newRepairDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newRepairDialog.setContentView(R.layout.dialog_new_repair_dem);
        // Back or an outside tap also closes it, leaving any typed text to be cleared on the next
        // show.
        newRepairDialog.setCancelable(true);
        Button btnCancel = newRepairDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newRepairDialog.dismiss();
            }
        });
    }


        /**
         * Clears old input, binds a fresh accept handler and shows the dialog. On accept, blank
         * input sets a field error; otherwise a loading dialog opens and the demand is sent.
         */
        private void showNewRepairDialog() {
        final AppCompatEditText descEdit = newRepairDialog.findViewById(R.id.repairDesc);
        descEdit.getText().clear();
        View btnAccept = newRepairDialog.findViewById(R.id.btn_accept);

        // Setting the listener replaces the previous one, so repeated shows do not stack handlers.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text counts as empty and is rejected with a field error.
                if(descEdit.getText() == null || TextUtils.isEmpty(descEdit.getText().toString().trim())) {
                    descEdit.setError(RepairDemandListFragment.this.getString(R.string.notDescAlert));
                } else {
                    // Modal and not cancelable. Both callbacks of submitRepairRequest dismiss it
                    // first.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_loading);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(false);
                    RelativeLayout progressLayout = dialog.findViewById(R.id.lyt_progress);
                    TextView message = dialog.findViewById(R.id.message);
                    message.setText("Talebiniz Oluşturuluyor. Lütfen Bekleyiniz.");
                    progressLayout.setAlpha(1);
                    dialog.show();
                    // The text is sent as typed; trimming is used only for the check above.
                    submitRepairRequest(descEdit.getText().toString(), dialog);

                }
            }
        });

        newRepairDialog.show();
        // The background is applied after show.
        newRepairDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Posts a new demand. On success it closes the input dialog and reloads the list; on failure
     * it shows a message picked from the reply or the HTTP status.
     */
    private void submitRepairRequest(final String desc, final Dialog dialog) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/newrepair",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // Reloading from offset zero also bumps the generation, so any page
                            // reply still in flight is dropped.
                            newRepairDialog.dismiss();
                            loadRepairs(true);
                            AppUtils.showSuccessSnackbar(getActivity(), "Talep Eklenmiştir.");
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if(getActivity() == null){
                            return;
                        }
                        final NetworkResponse response = error.networkResponse;
                        // When error.networkResponse is null, the generic service error is shown.
                        if(response == null){
                            AppUtils.showErrorSnackbar(getActivity(), RepairDemandListFragment.this.getString(R.string.er_service));
                            return;
                        }

                        // The values 400 and 500 have their own messages. Any other value shows
                        // the generic service error.
                        switch (response.statusCode) {
                            case 400:
                                AppUtils.showErrorToast(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorToast(getActivity(), RepairDemandListFragment.this.getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                            default:
                                AppUtils.showErrorToast(getActivity(), RepairDemandListFragment.this.getString(R.string.er_service));
                                break;
                        }


                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Unlike loadRepairs, the body is built when Volley asks for it.
                String requestBody = buildInsertRepairreq(desc);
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
     * New demands are always sent with status "A", empty renId and result fields, and the
     * signed-in user's id whichever tab is active.
     */
    private String buildInsertRepairreq(String desc) {

        JsonObject requestContent = new JsonObject();
        requestContent.addProperty("userId", user.getUserId());
        requestContent.addProperty("companyCode", user.getCompanyCode());
        requestContent.addProperty("renId", "");
        requestContent.addProperty("desc", desc);
        requestContent.addProperty("statu", "A");
        requestContent.addProperty("resultDate", "");
        requestContent.addProperty("resultDesc", "");
        requestContent.addProperty("resultPerson", "");

        return requestContent.toString();
    }

    /**
     * Marks the tab whose label text equals btn's in the dark primary color and paints the rest in
     * primary. Tabs are matched by text, not by identity. On Lollipop and later a tint list is set
     * and the loop continues; older versions fall through to a color filter.
     */
    private void highlightTab(View btn) {

        int color;

        selectedTab = btn;

        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            Button tab = (Button) tabsLayout.getChildAt(i);

            if (tab.getText().toString().equals(((Button) btn).getText().toString())) {
                color = R.color.colorPrimaryDark;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tab.setBackgroundTintList(getActivity().getResources().getColorStateList(color));
                    continue;
                }
            } else {
                color = R.color.colorPrimary;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tab.setBackgroundTintList(getActivity().getResources().getColorStateList(color));
                    continue;
                }
            }

            // Reached only below Lollipop. It filters the background drawable with the color
            // chosen above.
            tab.getBackground().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
