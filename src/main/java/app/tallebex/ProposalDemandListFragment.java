/*
 * Shows a paged list of proposals for the user passed in the arguments, filtered by a status code
 * picked with three toggle buttons, and lets the user submit a new proposal through a dialog. Each
 * list load posts the user id, company code, status and a ten-row window that starts at the
 * current list size, then appends the decoded rows and records the server's total row count. Swipe
 * refresh, the status buttons, scrolling near the end and a successful save all go through
 * loadProposals, while isLoading and totalCount decide whether scrolling may fetch more. Both
 * request kinds share one tag so onStop can cancel them together, and the list, status and dialog
 * live on the fragment instance, so a recreated view reuses them unless requestReload set
 * forceReload.
 */
package app.tallebex;

import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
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
import com.google.gson.reflect.TypeToken;

import com.android.volley.NetworkResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.ProposalAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;

import adapter.ItemClickListener;
import adapter.ReloadListener;

import base.BaseActivity;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Proposal;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Implements ReloadListener so another screen can flag this list as stale; the flag is only acted
 * on the next time the view is created.
 */
public class ProposalDemandListFragment extends Fragment implements ReloadListener{

    /**
     * Configured in onCreate with a fixed date pattern; it decodes every server response here and
     * also encodes the proposal sent by saveProposal.
     */
    private Gson gson;
    private ProposalAdapter adapter;
    /**
     * Backing list shared by reference with the adapter. Its size is the paging offset sent to the
     * server, so it must only be changed by loadProposals.
     */
    private List<Proposal> proposals;
    private EndlessScrollListener endlessScrollListener;
    private RelativeLayout loadMoreLayout, progressLayout, contentLayout, openButton, acceptedButton, allButton;
    /**
     * Row count reported by the last successful list response. It starts at -1 so the first
     * scroll-triggered load is never blocked by the size comparison in onLoadMore.
     */
    private int totalCount = -1;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Status code sent as the list filter: "A" from the open button, "B" from the accepted button
     * and an empty string from the all button.
     */
    private String status;
    private long lastClickTime=0;
    /**
     * isLoading blocks overlapping scroll-triggered page loads; forceReload is set by
     * requestReload and cleared once onCreateView has started a fresh load.
     */
    private boolean isLoading=false,forceReload=false;
    private User user;
    private TextView openStatusText, acceptedStatusText, allStatusText;
    /**
     * Built once and kept for the fragment's lifetime, so showProposalDialog can reuse it and only
     * wipe the two text fields.
     */
    private Dialog proposalDialog;
    private SimpleDateFormat dateTimeFormat, dateFormat;
    /**
     * The most recent list request, kept so a clearing reload can cancel it before its rows land
     * in the emptied list.
     */
    private StringRequest listRequest;

    /**
     * Builds the new-proposal dialog only when the fragment is attached, since the Dialog needs an
     * Activity context. Its accept handler validates the input and hands a filled Proposal to
     * saveProposal.
     */
    private void createProposalDialog()
    {
        if(getActivity()!=null) {
            proposalDialog = new Dialog(getActivity());
            proposalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            proposalDialog.setContentView(R.layout.dialog_dem_proposal);
            proposalDialog.setCancelable(true);

            Button cancel = proposalDialog.findViewById(R.id.btn_cancel);
            Button accept = proposalDialog.findViewById(R.id.btn_accept);

            // The views are looked up on each click, so values typed or checked since the dialog
            // was last shown are the ones read.
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText subject = proposalDialog.findViewById(R.id.subject);
                    EditText benefit = proposalDialog.findViewById(R.id.benefit);
                    AppCompatCheckBox irregValue = proposalDialog.findViewById(R.id.proposalIrregularity);
                    AppCompatCheckBox overProdValue = proposalDialog.findViewById(R.id.proposalOverproduction);
                    AppCompatCheckBox overTranValue = proposalDialog.findViewById(R.id.proposalOverMoving);
                    AppCompatCheckBox unnesMoveValue = proposalDialog.findViewById(R.id.proposalUnnecessaryMovement);
                    AppCompatCheckBox waitingTimeValue = proposalDialog.findViewById(R.id.proposalWait);
                    AppCompatCheckBox unnesStockValue = proposalDialog.findViewById(R.id.proposalOverstock);
                    AppCompatCheckBox overtaskValue = proposalDialog.findViewById(R.id.proposalOverTask);
                    AppCompatCheckBox otherValue = proposalDialog.findViewById(R.id.proposalOther);

                    // The checks use trimmed text, so whitespace-only input fails, and they stop
                    // at the first empty field. The values stored on the proposal below are the
                    // untrimmed text.
                    if (TextUtils.isEmpty(subject.getText().toString().trim())) {
                        subject.setError(getString(R.string.requireField));
                        AppUtils.showWarning(getActivity(), getString(R.string.requireField));
                        return;
                    } else if (TextUtils.isEmpty(benefit.getText().toString().trim())) {
                        benefit.setError(getString(R.string.requireField));
                        AppUtils.showWarning(getActivity(), getString(R.string.requireField));
                        return;
                    }

                    // Each checkbox maps straight to one boolean flag on the proposal; unchecked
                    // boxes are sent as false, not left out.
                    Proposal proposal = new Proposal();
                    proposal.setSubject((subject.getText().toString()));
                    proposal.setBenefit((benefit.getText().toString()));
                    proposal.setDate(new Date());
                    // New proposals are always created with status "A", the same code the open
                    // filter button sends.
                    proposal.setStatus(("A"));
                    // The logged-in user's id fills both id slots of the General value, and the
                    // name comes from the same User parsed in onCreate.
                    proposal.setPersonel(new General(user.getName(), user.getUserId(), user.getUserId()));
                    proposal.setIrregularity((irregValue.isChecked()));
                    proposal.setOverproduction((overProdValue.isChecked()));
                    proposal.setOverload((overTranValue.isChecked()));
                    proposal.setUnneccessary((unnesMoveValue.isChecked()));
                    proposal.setWaiting((waitingTimeValue.isChecked()));
                    proposal.setOverstock((unnesStockValue.isChecked()));
                    proposal.setExtremeOperation((overtaskValue.isChecked()));
                    proposal.setOther((otherValue.isChecked()));

                    saveProposal(proposal);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proposalDialog.dismiss();
                }
            });

            // The window is sized to its content and centred; the hidden soft-input state keeps
            // the keyboard closed when the dialog opens, and adjust-resize lets the layout shrink
            // once it is shown.
            Window window = proposalDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Fetches the next page of proposals. With isClear true it first resets the list, the adapter
     * and the scroll state, so the request asks for rows from offset 0.
     */
    private void loadProposals(final boolean isClear)
    {
        // Set before anything else so onLoadMore cannot queue a second page while this one is in
        // flight; every response path below clears it.
        isLoading=true;
        if (isClear)
        {
            // Cancelling the previous request keeps a late response from appending old-filter rows
            // to the freshly cleared list.
            if (listRequest != null) {
                listRequest.cancel();
            }
            swipeRefresh.setRefreshing(true);
            proposals.clear();
            adapter.notifyDataSetChanged();
            // The scroll listener's counters must be reset along with the list, or it would keep
            // its old totals and not fire again for the new, shorter list.
            endlessScrollListener.resetState();
        }

        // A POST whose JSON body is built in the overridden getBody; the request is tagged and
        // queued at the end of this method.
        StringRequest mrequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/proposals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse dashboardResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dashboardResponse.isHasError())
                {
                    List<Proposal> newList;
                    // The payload in data is decoded as a second step into a typed list; the
                    // TypeToken keeps the element type Proposal at runtime.
                    Type listType = new TypeToken<ArrayList<Proposal>>() {
                    }.getType();
                    newList = gson.fromJson(dashboardResponse.getData(), listType);

                    // An empty page leaves the list and adapter untouched, but totalCount is still
                    // updated.
                    if (newList.size() > 0)
                    {
                        proposals.addAll(newList);
                        adapter.notifyDataSetChanged();
                    }
                    // onLoadMore compares this count with the list size. For example, with 25 rows
                    // on the server, pages of 10, 10 and 5 bring the size to 25, after which
                    // scrolling stops asking.
                    totalCount = dashboardResponse.getRowCount();

                } else {

                    if(getActivity()!=null) {
                        AppUtils.showError(getActivity(), dashboardResponse.getMessage());
                    }else{
                        Toast.makeText(getActivity(), dashboardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The first-load progress view is swapped for the content on both success and a
                // reported server error, and the refresh and load-more indicators are cleared.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                isLoading=false;
                swipeRefresh.setRefreshing(false);
                loadMoreLayout.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                String message = null;

                // A missing networkResponse means no HTTP reply arrived, such as a timeout or no
                // connection, so there is no status code to switch on.
                NetworkResponse response = volleyError.networkResponse;
                if (response == null) {
                    if(getActivity()!=null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                    isLoading=false;
                    swipeRefresh.setRefreshing(false);
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Only 400 and 500 get their own message and log line; other codes reach the reset
                // below with no message shown.
                switch (response.statusCode) {
                    case 400:
                        message = "Hatalı İstek";
                        if(getActivity()!=null) {
                            AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                        }else{
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", message);
                        break;
                    case 500:
                        message = "Sunucu Erişim Hatası";
                        if(getActivity()!=null) {
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", message);
                        break;

                }

                // Clearing isLoading lets the next scroll retry the same page, since the offset is
                // still the unchanged list size.
                isLoading=false;
                swipeRefresh.setRefreshing(false);
                loadMoreLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            // Volley calls this when it sends the request, so the paging fields reflect the list
            // size at that moment.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId",user.getUserId());
                params.addProperty("companyCode",user.getCompanyCode());
                params.addProperty("statu",status);
                // first is the current row count and last is ten more. For example, with 20 rows
                // loaded it sends first 20 and last 30; right after a clear it sends 0 and 10.
                params.addProperty("first",proposals.size());
                params.addProperty("last",proposals.size()+10);

                String jsonRequest = params.toString();

                byte[] body = null;
                if (jsonRequest != null) {
                    try {
                        body = jsonRequest.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonRequest, "utf-8");
                        // If UTF-8 encoding fails the request goes out with no body, after logging
                        // through VolleyLog.
                        return null;
                    }
                }
                return body;
            }
        };
        // This shared tag is what onStop cancels, and saveProposal uses the same tag.
        mrequest.setTag("MEP_WF");
        // Stored before queueing so the next clearing load can cancel this request.
        listRequest = mrequest;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mrequest);
    }

    /**
     * Reuses the dialog built in onCreate, emptying the subject and benefit fields before showing
     * it. The checkbox states are kept from the previous use.
     */
    private void showProposalDialog()
    {
        if(proposalDialog == null)
        {
            createProposalDialog();
        }else{
            EditText subject = proposalDialog.findViewById(R.id.subject);
            EditText benefit = proposalDialog.findViewById(R.id.benefit);
            subject.getText().clear();
            benefit.getText().clear();
            proposalDialog.show();
            // The background drawable is set after show(), so it applies to the window the dialog
            // is now displaying.
            proposalDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
    }

    /**
     * Posts one proposal, serialised with the configured Gson, and on success closes the dialog
     * and reloads the list from the start so the new entry appears.
     */
    private void saveProposal(final Proposal problem)
    {
        StringRequest mrequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/saveproposal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse dashboardResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dashboardResponse.isHasError())
                {
                    // Dismissing before the reload means a later showProposalDialog call clears
                    // and reopens the same dialog instance.
                    proposalDialog.dismiss();
                    // A clearing reload cancels any page still loading and restarts from offset 0
                    // with the current status filter.
                    loadProposals(true);

                    if(getActivity()!=null) {
                        AppUtils.showSuccess(getActivity(), getString(R.string.approvalProposalSaveActionInfo));
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.approvalProposalSaveActionInfo), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    if(getActivity()!=null) {
                        AppUtils.showError(getActivity(), dashboardResponse.getMessage());
                    }else{
                        Toast.makeText(getActivity(), dashboardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Both outcomes restore the form area and hide the dialog's progress view, so the
                // user can edit and retry after an error.
                proposalDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                proposalDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Restored before any early return, so a network failure also gives the form back.
                proposalDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                proposalDialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);

                String message = null;

                // Same handling as in loadProposals: no HTTP reply means a generic service error,
                // otherwise the status code picks the message.
                NetworkResponse response = volleyError.networkResponse;
                if (response == null) {
                    if(getActivity()!=null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                switch (response.statusCode) {
                    case 400:
                        message = "Hatalı İstek";
                        if(getActivity()!=null) {
                            AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                        }else{
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", message);
                        break;
                    case 500:
                        message = "Sunucu Erişim Hatası";
                        if(getActivity()!=null) {
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", message);
                        break;
                    // Any status other than 400 or 500 still shows the generic service error, but
                    // only when the fragment is attached.
                    default:
                        if(getActivity()!=null) {
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                        }
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId",user.getUserId());
                params.addProperty("companyCode",user.getCompanyCode());
                // The proposal goes in as a JSON string inside the outer object, not as a nested
                // object, so the server gets it as a single string property.
                params.addProperty("proposal",gson.toJson(problem));

                String jsonRequest = params.toString();

                byte[] body = null;
                if (jsonRequest != null) {
                    try {
                        body = jsonRequest.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonRequest, "utf-8");
                        return null;
                    }
                }
                return body;
            }
        };
        // Sharing the list's tag means onStop also cancels a save still in flight.
        mrequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mrequest);
    }

    @Override
    public void requestReload() {
        forceReload=true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(getArguments()!=null) {
            // The user arrives as JSON in the "user" argument; without arguments it stays null.
            user=new Gson().fromJson(getArguments().getString("user"),User.class);
        }

        // The pattern treats Z as a literal character, so dates are parsed and formatted without a
        // time-zone conversion from that marker.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        proposals= new ArrayList<>();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // The adapter is made once here and reattached to each new RecyclerView, so rows already
        // loaded survive a view rebuild.
        adapter = new ProposalAdapter(proposals, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Proposal proposal=(Proposal)object;

                Bundle b=new Bundle();
                b.putString("user",new Gson().toJson(user));
                // The detail screen gets the same user JSON plus the tapped proposal's id, under
                // the key "proposalDemandId".
                b.putString("proposalDemandId", proposal.getId());

                Fragment fragment = new ProposalDemandDetailFragment();
                fragment.setArguments(b);
                // Registering this fragment as the target gives the detail screen a reference back
                // to this list.
                fragment.setTargetFragment(ProposalDemandListFragment.this, 0);

                // Replacing within the content frame and adding to the back stack means Back
                // returns here with the view rebuilt but this instance and its list kept.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "proposaldetail").addToBackStack("proposaldetail").commit();
            }

            @Override
            public void onItemChildClick(View view, Object object, int position) {
            }
        });
        // The list starts on the "A" filter, and onCreateView highlights the matching button from
        // this value.
        status = "A";
        // Built here, before any view exists, so the first fab tap finds the dialog already made.
        createProposalDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_proposal_dem_list, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Bireysel Öneri Taleplerim");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // setSupportActionBar is reached through BaseActivity, so the host activity is assumed to
        // be one.
        if(getActivity()!=null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }

        allButton = view.findViewById(R.id.btn_status_all);
        openButton = view.findViewById(R.id.btn_status_open);
        acceptedButton = view.findViewById(R.id.btn_status_accepted);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        loadMoreLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        allStatusText = (TextView) allButton.getChildAt(0);
        openStatusText = (TextView) openButton.getChildAt(0);
        acceptedStatusText = (TextView) acceptedButton.getChildAt(0);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        FloatingActionButton fab = view.findViewById(R.id.fab_add);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProposalDialog();
            }
        });

        // Each status button highlights itself, resets the other two, stores its code in status
        // and reloads from the start, so the filter and the list stay in step.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedStatusText.setTextColor(Color.WHITE);
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "B";
                loadProposals(true);
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                allStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // An empty status is the filter sent for the all button.
                status = "";
                loadProposals(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                openStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "A";
                loadProposals(true);
            }
        });

        // Because status outlives the view, the highlight is restored from it here; otherwise a
        // rebuilt view would show the default look while the list still used the old filter.
        if (status.equals("A")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("B")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedStatusText.setTextColor(Color.WHITE);
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull to refresh always does a clearing reload with the current filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProposals(true);
            }
        });


        RecyclerView recyclerView=view.findViewById(R.id.recycleDemList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Fires as the user scrolls near the end. A page is requested only when none is in flight
        // and the loaded count differs from the server's total.
        endlessScrollListener=new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
                // totalCount is -1 before the first response, so this check never blocks the first
                // scroll load; after that it stops at the reported total.
                if (!isLoading && totalCount != proposals.size()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadProposals(false);
                }
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

        // Loads when nothing is held yet or another screen asked for a reload; otherwise the rows
        // already held are shown straight away with no network call.
        if(proposals.size()<1 || forceReload) {
            loadProposals(true);
            forceReload = false;
        }else{
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled requests never reach their listeners, which is why isLoading and the
        // indicators are reset by hand below.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF");
        isLoading=false;
        endlessScrollListener.resetState();
        swipeRefresh.setRefreshing(false);
        loadMoreLayout.setVisibility(View.INVISIBLE);
    }
}
