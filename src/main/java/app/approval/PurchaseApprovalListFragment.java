/*
 * Shows a paged list of purchase approval requests from a workflow service, filters it by status,
 * and lets the user approve or reject an entry by swiping it and confirming in a dialog. onCreate
 * reads the caller's arguments and builds the adapter, the Gson parser and the one reusable
 * dialog. onCreateView wires the three status buttons, pull-to-refresh, endless scrolling and
 * swipe handling, then starts the first load. loadApprovals posts the current status and a ten-row
 * window that starts at the list size, and appends the rows it gets back; listGeneration lets it
 * drop responses from loads that a refresh has replaced. A confirmed swipe goes through
 * showApproveDialog to sendApproval, which on success refreshes the count widgets, lowers a stored
 * badge count and removes the row.
 */
package app.approval;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.ApprovalPurchaseAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchaseHolder;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements ReloadListener so a holder of this fragment can flag it for a full reload, which
 * takes effect the next time its view is created.
 */
public class PurchaseApprovalListFragment extends Fragment implements ReloadListener {

    private SwipeRefreshLayout swipeRefresh;

    /**
     * The three status buttons are RelativeLayouts whose child 0 is the label and child 1 is the
     * count TextView; onCreateView relies on that order when it casts them.
     */
    private RelativeLayout acceptedButton, openButton, allButton, loadMoreLayout;
    private TextView countAll, countAccepted, countOpen, allLabel,acceptedLabel,openLabel;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;

    private List<ApprovalPurchaseHolder> approvals;
    private ApprovalPurchaseAdapter approvalAdapter;
    /**
     * status is the filter sent to the server: "0" for the open tab, "1" for the accepted tab and
     * "" for the all tab, as set by the button handlers.
     */
    private String userId, personName, companyCode, status;
    /**
     * Row count reported by the server for the current filter; -1 until the first response
     * arrives, so the endless scroll check cannot match the list size before then.
     */
    private int totalCount = -1;
    /**
     * Time of the last accepted row click on the elapsedRealtime clock, used for the one second
     * double-click guard.
     */
    private long lastClickTime = 0;
    /**
     * Set by requestReload and cleared in onCreateView after it forces a refreshing load.
     */
    private boolean reloadPending = false;
    private EndlessScrollListener endlessScrollListener;
    private Dialog approveDialog;
    /**
     * True while a list request is in flight; onLoadMore checks it so only one page request runs
     * at a time.
     */
    private boolean loading = false;
    /**
     * Incremented on every refresh; each list request captures the value at send time and its
     * callbacks ignore the response if the value has moved on since.
     */
    private int listGeneration = 0;
    /**
     * Kept across view recreations so the swipe colours and icons are configured once, while a new
     * ItemTouchHelper binds it to each new RecyclerView.
     */
    private SwipeActionCallback swipeActionCallback;
    private Gson gson;


    /**
     * Handles a completed swipe on a row, either snapping it back or asking the user to confirm
     * the action.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
            // Rows whose approve status contains either of the two marker strings are not
            // actionable; notifyItemChanged redraws the row, which returns it from its swiped
            // state without opening the dialog.
            if (approvals.get(viewHolder.getAdapterPosition()).getApproveStatu().contains("İptal") || approvals.get(viewHolder.getAdapterPosition()).getApproveStatu().contains("Onaylı")) {
                approvalAdapter.notifyItemChanged(pos);
            } else {
                showApproveDialog(approvals.get(viewHolder.getAdapterPosition()), direction, pos);
            }
        }
    };

    /**
     * Fetches the per-category approval counts for the user and shows their sum in the count view
     * of the navigation drawer.
     */
    private void loadApprovalCounts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow" + "/eprofil" + "/approvalcounts",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // Stays null when the fragment is detached, so the checks below skip the
                        // drawer update while the sum is still computed.
                        TextView notifCount = null;

                        if (getActivity() != null) {
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            notifCount = navigationView.findViewById(R.id.count);
                        }

                        if (!generalResponse.isHasError()) {
                            Type typeList = new TypeToken<List<General>>() {
                            }.getType();

                            // The local list shadows the approvals field; it holds General entries
                            // whose id field carries a numeric count.
                            List<General> approvals = gson.fromJson(generalResponse.getData(), typeList);
                            int approvalSum = 0;
                            // Sums the counts parsed from each id, for example ids "3" and "2"
                            // give 5; an id that is not a number makes parseInt throw
                            // NumberFormatException.
                            for (General a : approvals) {
                                approvalSum += Integer.parseInt(a.getId());
                            }

                            if (notifCount != null) {
                                notifCount.setText(String.valueOf(approvalSum));
                            }

                            // The drawer count is hidden when the sum is zero and shown otherwise.
                            if (approvalSum != 0) {
                                if (notifCount != null) {
                                    notifCount.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (notifCount != null) {
                                    notifCount.setVisibility(View.GONE);
                                }

                            }

                        } else {
                            // A server-reported error goes to a snackbar; unlike the transport
                            // error path, this call is not guarded by a getActivity check.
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
                JsonObject jsonObject = new JsonObject();

                // The body carries only the user id, sent as JSON encoded in UTF-8.
                jsonObject.addProperty("userId", userId);

                String requestBody = jsonObject.toString();

                try {
                    // If the UTF-8 encoding fails, the error is logged and null is returned in
                    // place of a body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request in this class carries the same tag, so they can be told apart on the
        // shared queue from other requests.
        stringRequest.setTag("MEP_WF");
        // Queued on the shared queue obtained through RequestSingleton, with the current activity
        // as its context.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the accepted, total and open counts and writes them into the count views of the
     * three status buttons.
     */
    private void loadDetailCounts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow" + "/eprofil" + "/detailcounts",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        // On a server-reported error the counters keep their previous text and no
                        // message is shown.
                        if (!generalResponse.isHasError()) {

                            DetailCounts counts = gson.fromJson(generalResponse.getData(), DetailCounts.class);
                            countAccepted.setText(counts.getAccepted());
                            countAll.setText(counts.getTotal());
                            countOpen.setText(counts.getOpened());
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
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("userId", userId);
                // The type value "RB" selects which count set the server returns; it is the same
                // on every call from this class.
                jsonObject.addProperty("type", "RB");

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the list request body with a window of ten rows starting at the current list size;
     * for example, with 20 rows loaded it asks for first 20 and last 30.
     */
    private String buildListRequestBody() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("status", status);
        // The window is read from approvals when getBody runs, so a refresh must clear the list
        // before queueing to get first 0 and last 10.
        jsonObject.addProperty("first", approvals.size());
        jsonObject.addProperty("last", approvals.size() + 10);

        return jsonObject.toString();
    }

    /**
     * Creates the single confirmation dialog reused for every swipe; it cannot be dismissed by
     * back or by touching outside, so only its two buttons close it.
     */
    private void initApproveDialog() {
        approveDialog = new Dialog(getActivity());
        approveDialog.setContentView(R.layout.dialog_purchase_approve);
        approveDialog.setCancelable(false);
    }

    /**
     * Get approvals from server, starting at the current list size.
     *
     * @param isRefresh Whether the list is cleared and loaded from the start.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadApprovals(boolean isRefresh) {
        // Marked before queueing so onLoadMore will not start a second page while this one is
        // pending.
        loading = true;
        // A refresh empties the list, redraws the adapter, restarts the endless scroll paging
        // state and starts a new generation, so older in-flight responses are ignored.
        if (isRefresh) {
            swipeRefresh.setRefreshing(true);
            approvals.clear();
            approvalAdapter.notifyDataSetChanged();
            endlessScrollListener.resetState();
            listGeneration++;
        }
        // Captured once per request so both callbacks can compare it with the value current when
        // they run.
        final int generation = listGeneration;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow" + "/eprofil" + "/purchaseapprovals",
                new Response.Listener<String>() {

                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onResponse(String response) {
                        // Drops responses from a load that a later refresh replaced; for example,
                        // a response from generation 1 arriving after a tab switch moved the value
                        // to 2 is ignored.
                        if (generation != listGeneration) {
                            return;
                        }
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) { // if no error

                            Type typeList = new TypeToken<ArrayList<ApprovalPurchaseHolder>>() {
                            }.getType();

                            ArrayList<ApprovalPurchaseHolder> approvalHolders = gson.fromJson(generalResponse.getData(), typeList);
                            // New rows are appended, so a page load extends the list while a
                            // refresh fills the list it just emptied.
                            approvals.addAll(approvalHolders);
                            approvalAdapter.notifyDataSetChanged();

                            // Open the detail page for an approval id passed in the arguments
                            if (getArguments() != null && !getArguments().getString("id", "-1").equals("-1")) {
                                String approvalId = getArguments().getString("id", "");
                                getArguments().remove("id");
                                Bundle args = new Bundle();
                                args.putString("userId", userId);
                                args.putString("personName", personName);
                                args.putString("companyCode", companyCode);
                                args.putString("purchaseApprovalId", approvalId);
                                // The deep-link path always passes dfpCode "C1", while a row click
                                // passes the row's own code.
                                args.putString("dfpCode", "C1");

                                PurchaseApprovalFragment fragment = new PurchaseApprovalFragment();
                                fragment.setArguments(args);
                                // The detail fragment gets this fragment as its target, letting it
                                // reach this fragment, for example through the ReloadListener
                                // interface.
                                fragment.setTargetFragment(PurchaseApprovalListFragment.this, 0);

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "purchasedetail").addToBackStack("purchasedetail").commit();
                            }

                            // Updated after each successful page so onLoadMore stops once the list
                            // size equals the server's row count.
                            totalCount = generalResponse.getRowCount();

                        } else { // if response has an error

                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                            } else {
                                // When detached, the message goes to a Toast using the application
                                // context reached through the content view.
                                Toast.makeText(contentLayout.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after both success and server error: hides the progress view, shows
                        // the content and clears the loading and refresh indicators.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The transport error message is shown even for a superseded request; only the
                // state reset below is skipped for those.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                // A stale request leaves loading and the indicators alone, because the newer
                // request still owns them.
                if (generation != listGeneration) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadMoreLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is built at send time from the current list size and status.
                String requestBody = buildListRequestBody();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

        // Every list load, first page or later page, also refreshes the three status counts.
        loadDetailCounts();
    }

    /**
     * Dialog to get response from user about approval.
     *
     * @param holder   Object that kept approval.
     * @param action   Approving or Rejecting.
     * @param position Position of swiped approval.
     */
    private void showApproveDialog(ApprovalPurchaseHolder holder, int action, int position) {
        TextView headerText = approveDialog.findViewById(R.id.header);
        Button acceptButton = approveDialog.findViewById(R.id.btn_accept);
        Button cancelButton = approveDialog.findViewById(R.id.btn_cancel);
        TextView message = approveDialog.findViewById(R.id.message);
        AppCompatEditText descriptionInput = approveDialog.findViewById(R.id.et_desc);


        // A left swipe is labelled as a rejection and any other direction as an approval.
        headerText.setText(action == ItemTouchHelper.LEFT ? "Satın Alma Talebi Reddi" : "Satın Alma Talebi Onayı");

        // Stays empty for any direction other than LEFT or RIGHT, leaving the message blank.
        String question = "";

        if (action == ItemTouchHelper.LEFT) {
            question = holder.getName() + " " + holder.getSurname() + " adlı personelin " + holder.getDocId()
                    + " belge numaralı satın alma talebini reddetmek istediğinize emin misiniz?";
        } else if (action == ItemTouchHelper.RIGHT) {
            question = holder.getName() + " " + holder.getSurname() + " adlı personelin " + holder.getDocId()
                    + " belge numaralı satın alma talebini onaylamak istediğinize emin misiniz?";
        }
        message.setText(question);

        // The listener is replaced on each call, so the accept button always acts on the row that
        // was swiped last.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description falls back to a fixed text only when the input returns null; an
                // empty input is sent as an empty string.
                String desc = descriptionInput.getText() == null ? "Açıklama Yok" : descriptionInput.getText().toString();

                // A left swipe sends status "2" and any other direction sends "1"; the first
                // argument is the document id of the row.
                if (action == ItemTouchHelper.LEFT) {
                    sendApproval(String.valueOf(holder.getDocId()), holder.getDfpCode(), desc, "2", position, holder.getPersonelId());
                } else {
                    sendApproval(String.valueOf(holder.getDocId()), holder.getDfpCode(), desc, "1", position, holder.getPersonelId());
                }
            }
        });

        // Cancelling closes the dialog and redraws the row, which returns it from its swiped
        // state.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveDialog.dismiss();
                approvalAdapter.notifyItemChanged(position);
            }
        });

        approveDialog.show();
        // The window background is set after show, on the window of the dialog now on screen.
        approveDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Send user's approving or rejecting response to the server.
     *
     * @param status     Approving or Rejecting value.
     * @param position   Position of approval which is responded by user.
     * @param personelId Personnel id of the approval.
     */
    public void sendApproval(String userId, String code, String description, String status, int position, String personelId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow" + "/eprofil" + "/purchaseapproval/approve",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // On a server-reported error only a snackbar is shown; the dialog stays
                        // open and the row stays swiped.
                        if (!generalResponse.isHasError()) {

                            // Only statuses "1" and "2" produce a message; both paths then refresh
                            // the counts.
                            if (status.equals("1")) {

                                if (getActivity() == null) {
                                    // When detached, the application context reached through the
                                    // dialog is used for a Toast.
                                    Toast.makeText(approveDialog.getContext().getApplicationContext(), "Satın Alma Talebi Onaylandı.", Toast.LENGTH_SHORT).show();
                                } else {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Satın Alma Talebi Onaylandı.");
                                }

                            } else if (status.equals("2")) {
                                if (getActivity() == null) {
                                    Toast.makeText(approveDialog.getContext().getApplicationContext(), "Satın Alma Talebi Reddedildi!", Toast.LENGTH_SHORT).show();
                                } else {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Satın Alma Talebi Reddedildi!");
                                }
                            }

                            // Both the drawer total and the button counts are refreshed after the
                            // decision is stored.
                            loadApprovalCounts();
                            loadDetailCounts();

                            // On launchers that support badges, the badge is cleared, with any
                            // failure ignored, and the stored count is lowered by one.
                            if (getActivity() != null && ShortcutBadger.isBadgeCounterSupported(getActivity())) {
                                try {
                                    ShortcutBadger.removeCountOrThrow(getActivity());
                                } catch (Exception e) {
                                }

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);

                                // The stored count is lowered by one, for example 3 becomes 2, and
                                // a stored 0 is removed; with no stored key nothing is written.
                                if (sharedPreferences.contains("count_key")) {
                                    int count = sharedPreferences.getInt("count_key", 0);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    if (count != 0) {
                                        count--;
                                        editor.putInt("count_key", count);
                                    } else {
                                        editor.remove("count_key");
                                    }
                                    editor.apply();
                                }
                            }
                            // The dialog is dismissed before removeItem so the confirmed row
                            // leaves the list with the dialog closed.
                            approveDialog.dismiss();
                            approvalAdapter.removeItem(position);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(approveDialog.getContext().getApplicationContext(), approveDialog.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
                // On a transport error the dialog closes, and the row is not removed but is
                // passed back to the adapter to be redrawn.
                approveDialog.dismiss();
                approvalAdapter.notifyItemChanged(position);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                // Qualified with the class name because the userId parameter hides the field.
                jsonObject.addProperty("userId", PurchaseApprovalListFragment.this.userId);
                jsonObject.addProperty("dfpCode", code);
                jsonObject.addProperty("companyCode", companyCode);
                jsonObject.addProperty("status", status);
                // The device's local IP address, as reported by DeviceUtils, is sent with each
                // decision.
                jsonObject.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                jsonObject.addProperty("info", description);
                // The document id arrives as a string and is sent as a number; a non-numeric value
                // makes parseInt throw NumberFormatException while the body is built.
                jsonObject.addProperty("docId", Integer.parseInt(userId));
                jsonObject.addProperty("personelId", personelId);

                String requestBody = jsonObject.toString();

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

    @Override
    public void requestReload() {
        reloadPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        userId = getArguments().getString("userId");
        companyCode = getArguments().getString("companyCode");
        personName = getArguments().getString("personName");

        // Dates in responses are parsed in the given UTC timestamp pattern with a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        approvals = new ArrayList<>();
        // The adapter wraps the approvals list itself, so changes to the list followed by a notify
        // call are what the adapter shows.
        approvalAdapter = new ApprovalPurchaseAdapter(approvals, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {

                //preventing double clicks, using threshold of 1000 ms.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    // A click within 1000 ms of the last accepted one is ignored, which keeps a
                    // double tap from opening the detail page twice.
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                ApprovalPurchaseHolder holder = (ApprovalPurchaseHolder) obj;
                Bundle args = new Bundle();

                args.putString("userId", userId);
                args.putString("personName", personName);
                args.putString("companyCode", companyCode);
                // The detail page gets the row's document id and its own dfpCode, along with the
                // user data taken from the arguments.
                args.putString("purchaseApprovalId", String.valueOf(holder.getDocId()));
                args.putString("dfpCode", holder.getDfpCode());

                PurchaseApprovalFragment fragment = new PurchaseApprovalFragment();
                fragment.setArguments(args);
                fragment.setTargetFragment(PurchaseApprovalListFragment.this, 0);

                // The detail page replaces this fragment in content_frame and is added to the back
                // stack, so Back returns here and onCreateView runs again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "purchasedetail").addToBackStack("purchasedetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object obj, int position) {
            }
        });

        // Without an id argument the list starts on the open tab ("0"); with one it starts on all
        // ("") so the linked approval can be found whatever its status.
        status = getArguments().getString("id", "-1").equals("-1") ? "0" : "";

        initApproveDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items the host added, so this screen shows an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_purchase_app, container, false);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setTitle("Satın Alma Talep Onay Listesi");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        acceptedButton = layout.findViewById(R.id.btn_status_accepted);
        openButton = layout.findViewById(R.id.btn_status_open);
        allButton = layout.findViewById(R.id.btn_status_all);

        swipeRefresh = layout.findViewById(R.id.swipeRefreshLayout);
        loadMoreLayout = layout.findViewById(R.id.loadItemsLayout_recyclerView);

        // Child 0 of each button is taken as its label and child 1 as its count, per the layout
        // contract noted on the fields.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);

        countAll = (TextView) allButton.getChildAt(1);
        countOpen = (TextView) openButton.getChildAt(1);
        countAccepted = (TextView) acceptedButton.getChildAt(1);

        progressLayout = layout.findViewById(R.id.progress);
        contentLayout = layout.findViewById(R.id.content);

        // Each status button highlights itself, resets the other two, sets status and refreshes
        // the list; swipe is turned off only on the accepted tab.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);

                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // Swipe actions are disabled on the accepted tab, which is the only tab that turns
                // them off.
                swipeActionCallback.setSwipeEnabled(false);

                status = "1";
                loadApprovals(true);
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeActionCallback.setSwipeEnabled(true);
                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "";
                loadApprovals(true);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                swipeActionCallback.setSwipeEnabled(true);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

                status = "0";
                loadApprovals(true);
            }
        });

        // Highlights the button that matches the starting status, so after recreation the tab
        // shown matches the filter sent to the server.
        if (status.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        // Pull-to-refresh reloads the list from its first row and refreshes the status counts.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadApprovals(true);
                loadDetailCounts();
            }
        });

        RecyclerView approveList = layout.findViewById(R.id.recycleAppList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        approveList.setLayoutManager(layoutManager);
        approveList.setAdapter(approvalAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        approveList.addItemDecoration(dividerItemDecoration);
        // The listener is stored so a refresh can reset its paging state in loadApprovals.
        approveList.addOnScrollListener(endlessScrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //disabling loading during request is on progress or list already has all the data.
                if (!loading && totalCount != approvals.size()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadApprovals(false);
                }
            }
        });

        // The callback is built only the first time, since the field outlives the view while
        // onCreateView runs on each return to this fragment.
        if (swipeActionCallback == null) {

            swipeActionCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);

            //Swipe colors, icons and sizes
            swipeActionCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeActionCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeActionCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeActionCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeActionCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // The text size is 18 scaled pixels converted to pixels with the display's
            // scaledDensity.
            swipeActionCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }
        //Attaching recyclerview for swipe actions with swipe animations.
        new ItemTouchHelper(swipeActionCallback).attachToRecyclerView(approveList);

        // An empty list or a pending reload triggers a full refresh; otherwise the rows kept in
        // approvals from the previous view are shown as they are.
        if (approvals.size() < 1 || reloadPending) {
            loadApprovals(true);
            reloadPending = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // The status counts are fetched each time the view is created, including when the kept
        // rows are shown without a reload.
        loadDetailCounts();
        return layout;
    }
}
