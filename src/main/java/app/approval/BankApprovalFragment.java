/*
 * Shows a paged list of bank payment approvals for one user, filtered by status, and lets the user
 * approve or reject an item by swiping its row and confirming in a bottom sheet. onCreate reads
 * the userId and optional id arguments and builds the list and adapter that outlive the view.
 * onCreateView wires the status buttons, pull-to-refresh, endless scrolling and swipe handling,
 * then loads the first page and the per-status counts. Every server call is a POST of a small JSON
 * body whose reply is a GeneralResponse wrapper; its hasError flag is checked before its data is
 * parsed with Gson. A successful decision removes the row, reloads both count sets and lowers a
 * stored badge count.
 */
package app.approval;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;
import app.adapters.BankApprovalAdapter;
import badge.BadgeUtils;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.BankApproval;
import valvotec.model.DetailCounts;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * As a ReloadListener, the fragment receives markNeedsRefresh, which only sets a flag; the next
 * onCreateView reads that flag and reloads the list instead of showing the rows kept from before.
 */
public class BankApprovalFragment extends Fragment implements ReloadListener {

    /**
     * Each status button is a RelativeLayout whose child 0 is its label and child 1 its count
     * text, as read in onCreateView.
     */
    private RelativeLayout allButton, acceptedButton, openButton, progressLayout, contentLayout, loadingLayout;
    private TextView allLabel, acceptedLabel, openLabel, acceptedCount, openCount, allCount;
    /**
     * Row count reported by the last successful list reply; -1 until one arrives. onLoadMore stops
     * asking for pages once the loaded list size equals it.
     */
    private int totalCount = -1;
    /**
     * Filter sent with each list request: "0" for the open button, "1" for the accepted button,
     * empty for all. It is set in onCreate and by the buttons, and it survives view recreation.
     */
    private String userId, status;

    private SwipeRefreshLayout swipeRefresh;
    private BankApprovalAdapter adapter;
    /**
     * Passed to the adapter in onCreate and changed only in place (clear, addAll), with an adapter
     * notify call after each change. Its size also gives the offset of the next page.
     */
    private List<BankApproval> approvals;
    /**
     * The confirmation sheet currently shown, or null after its dismiss listener has run.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Behavior of the layout's own bottom_sheet view. showApprovalSheet collapses it before
     * opening the dialog.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private Gson gson;
    private DecimalFormat amountFormat;
    private SwipeActionCallback swipeCallback;
    /**
     * elapsedRealtime of the last item tap that opened a detail screen; later taps are compared
     * with it.
     */
    private long lastClickTime = 0;


    /**
     * True while a list page request is in flight. onLoadMore checks it so that scrolling does not
     * send a second request for the same offset.
     */
    private boolean loading = false;
    /**
     * Raised on every list reset. A page response whose value differs belongs to an older list
     * and is ignored.
     */
    private int requestGeneration = 0;
    /**
     * Created in onCreateView and reset on every full reload in loadApprovals.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Set by markNeedsRefresh and cleared after onCreateView has started a reload.
     */
    private boolean needsRefresh = false;

    /**
     * Fetches count entries for the user and shows their sum in the navigation drawer's count
     * view, hiding that view when the sum is zero. Each General entry carries its count in its id
     * field, so entries with ids "2", "0" and "5" give 7. The local totalCount shadows the field
     * of the same name and leaves it unchanged.
     */
    private void loadCounts() {

        StringRequest serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {

                        GeneralResponse response = gson.fromJson(strResponse, GeneralResponse.class);
                        TextView countView;
                        // The drawer belongs to the host activity. Without one, countView stays
                        // null, so the sum is still computed but nothing is shown.
                        if (getActivity() != null) {
                            NavigationView navView = getActivity().findViewById(R.id.nav_view);
                             countView = navView.findViewById(R.id.count);
                        } else {
                            countView = null;
                        }

                        if (!response.isHasError()) {
                            Type counts = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> list = gson.fromJson(response.getData(), counts);
                            int totalCount = 0;
                            for (General general : list) {
                                // Integer.parseInt throws NumberFormatException if an id is not a
                                // whole number, which ends this listener before the view is
                                // updated.
                                totalCount += Integer.parseInt(general.getId());
                            }
                            if (countView != null) {
                                countView.setText(String.valueOf(totalCount));
                            }
                            if (totalCount == 0) {
                                if (countView != null) {
                                    countView.setVisibility(View.GONE);
                                }
                            } else {
                                if (countView != null) {
                                    countView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            AppUtils.showError(getActivity(), response.getMessage());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A reply that arrives after the fragment has left its activity shows
                        // nothing.
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            // Only status 400 and 500 show a message, and any other HTTP status
                            // passes silently. A failure with no network response at all, such as
                            // a timeout or no connection, shows the service error instead.
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    } else {
                                        Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object holding only userId, encoded as UTF-8. Java always
                // supports UTF-8, so the catch branch does not run in practice.
                String strBody = null;
                JsonObject jBody = new JsonObject();
                jBody.addProperty("userId", userId);

                strBody = jBody.toString();

                try {
                    return strBody == null ? null : strBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strBody, "utf-8");
                    return null;
                }
            }
        };
        // Volley can cancel requests in groups by tag, and every request built in this fragment
        // uses this same tag.
        serviceRequest.setTag("MEP_WF");
        // Volley delivers both listeners on the main thread once the reply or failure comes back,
        // so they may touch views directly.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Fetches the accepted, total and open counts for this user and writes them into the count
     * views of the three status buttons. It writes to views that onCreateView assigns, so it is
     * called only from onCreateView, from the refresh listener and after a successful decision.
     */
    private void loadDetailCounts() {

        StringRequest serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/detailcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {

                        GeneralResponse response = gson.fromJson(strResponse, GeneralResponse.class);

                        if (!response.isHasError()) {
                            DetailCounts count = gson.fromJson(response.getData(), DetailCounts.class);
                            // The counts are written only when the server reports no error, so a
                            // failed call leaves the numbers from the previous load in place.
                            acceptedCount.setText(count.getAccepted());
                            allCount.setText(count.getTotal());
                            openCount.setText(count.getOpened());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    } else {
                                        Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String strBody = null;
                JsonObject jBody = new JsonObject();
                jBody.addProperty("userId", userId);
                // Unlike loadCounts, this body also carries a fixed type value next to the user
                // id.
                jBody.addProperty("type", "FR");


                strBody = jBody.toString();

                try {
                    return strBody == null ? null : strBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Requests one page of approvals for the current status and appends it to the list. With
     * clearAll true it first starts a new generation, empties the list and adapter, shows the
     * refresh spinner and resets the scroll listener, so the request asks for offset 0. With false
     * it asks for the rows after those already loaded. Both listeners drop a reply whose captured
     * generation is out of date.
     */
    private void loadApprovals(final boolean clearAll) {

        // Set before the request is queued so that onLoadMore ignores scroll events until one of
        // the listeners clears it.
        loading = true;

        if (clearAll) {
            // Example: switching from the open filter to accepted while an open page is pending
            // raises the generation from 3 to 4. The pending reply captured 3, so it is dropped
            // and cannot append open rows to the accepted list.
            requestGeneration++;
            swipeRefresh.setRefreshing(true);
            approvals.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }
        // Captured for this request only; the listeners compare it with the field when the reply
        // arrives.
        final int generation = requestGeneration;

        StringRequest serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapprovals",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        // loading is left alone here, because the newer request set it and will
                        // clear it in its own listener.
                        if (generation != requestGeneration) {
                            return;
                        }
                        // With no activity, only loading is reset; the views are not touched.
                        if (getActivity() == null) {
                            loading = false;
                            return;
                        }

                        GeneralResponse response = gson.fromJson(strResponse, GeneralResponse.class);

                        if (!response.isHasError()) {
                            Type approvalList = new TypeToken<ArrayList<BankApproval>>() {
                            }.getType();
                            // Gson maps the data field to a list of BankApproval. An empty page
                            // leaves the list and adapter as they were.
                            ArrayList<BankApproval> newList = gson.fromJson(response.getData(), approvalList);
                            if (newList.size() > 0) {
                                approvals.addAll(newList);
                                adapter.notifyDataSetChanged();

                                // An "id" argument opens that approval's detail once, after the first page is loaded
                                if (getArguments() != null && getActivity() != null && !getArguments().getString("id", "-1").equals("-1")) {
                                    // The id is removed from the arguments as soon as it is read,
                                    // so later pages and reloads do not open the same detail
                                    // again.
                                    String id = getArguments().getString("id", "");
                                    getArguments().remove("id");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", userId);
                                    bundle.putString("bankApprovalId", id);

                                    Fragment detailFragment = new BankApprovalDetailFragment();
                                    detailFragment.setArguments(bundle);
                                    // Makes this list the detail fragment's target, which gives
                                    // the detail screen a reference back to this fragment.
                                    detailFragment.setTargetFragment(BankApprovalFragment.this, 0);
                                    // Replacing content_frame and adding the transaction to the
                                    // back stack brings the user back to this list on Back.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "bankdetail")
                                            .addToBackStack("bankdetail").commit();
                                }
                            }
                            // rowCount is stored from every successful reply, even an empty page.
                            // Example: rowCount 23 with 20 rows loaded lets onLoadMore ask once
                            // more, for rows 20 to 30; after that the size equals 23 and scrolling
                            // stops asking.
                            BankApprovalFragment.this.totalCount = response.getRowCount();
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), response.getMessage());
                            } else {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Tail shared by a success and a server-reported error: reveal the
                        // content, clear loading and hide both progress indicators.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (getActivity() == null) {
                            loading = false;
                            return;
                        }
                        // Same status handling as in the other requests: only 400 and 500 show a
                        // message, and no network response shows the service error.
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    } else {
                                        Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Repeats the success tail so that a failed page does not leave loading
                        // set, which would block every later onLoadMore.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String strBody = null;
                JsonObject jBody = new JsonObject();
                jBody.addProperty("userId", userId);
                // An empty status sends the all filter.
                jBody.addProperty("status", status);
                // Next page: ten items after those already loaded
                jBody.addProperty("first", approvals.size());
                // getBody runs when Volley sends the request, so these offsets come from the list
                // size at that moment. Example: with 20 rows loaded the body asks for first 20 and
                // last 30.
                jBody.addProperty("last", approvals.size() + 10);

                strBody = jBody.toString();

                try {
                    return strBody == null ? null : strBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    /**
     * Passed to SwipeActionCallback in onCreateView. It looks the item up by the holder's current
     * adapter position and hands on the reported position, which is later used to rebind or remove
     * the row.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        @Override
        public void onSwipe(RecyclerView.ViewHolder viewHolder, int action, int position) {
            showApprovalSheet(approvals.get(viewHolder.getAdapterPosition()), action, position);
        }
    };


    /**
     * Builds a confirmation sheet for one swiped approval. The sheet shows the amount, the
     * currency and a message for the swipe direction, with only the matching approve or reject
     * button visible. Closing or dismissing the sheet rebinds the row; confirming calls approve
     * with decision "1" or "0".
     */
    private void showApprovalSheet(final BankApproval approval, int action, final int position) {

        // Collapses the layout's embedded sheet so it does not stay expanded under the dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated with no parent because the dialog supplies its container. The amount uses
        // pattern 0.00, so 1234.5 shows as 1234.50 (separator from the default locale), followed
        // by a space and the currency.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_question, null);

        ((TextView) sheetView.findViewById(R.id.address)).setText(amountFormat.format(approval.getTotal()).concat(" ").concat(approval.getCurrency()));

        sheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without a decision rebinds the swiped row so it is shown again instead
                // of staying swiped away.
                adapter.notifyItemChanged(position);
                bottomSheetDialog.dismiss();
            }
        });

        String name = "";

        // LEFT shows the reject message and button, RIGHT the approve ones. Any other action
        // leaves the name empty and both buttons at their layout visibility.
        if (action == ItemTouchHelper.LEFT) {
            name = getString(R.string.disapprove_bank_payment, approval.getBankName());
            sheetView.findViewById(R.id.bt_dec).setVisibility(View.VISIBLE);
            sheetView.findViewById(R.id.bt_app).setVisibility(View.INVISIBLE);
        } else if (action == ItemTouchHelper.RIGHT) {
            name = getString(R.string.accept_bank_payment, approval.getBankName());
            sheetView.findViewById(R.id.bt_dec).setVisibility(View.INVISIBLE);
            sheetView.findViewById(R.id.bt_app).setVisibility(View.VISIBLE);
        }

        ((TextView) sheetView.findViewById(R.id.name)).setText(name);

        sheetView.findViewById(R.id.bt_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the id as text, "1" for approve, the row position used for removal and
                // the finished flag as text.
                approve(String.valueOf(approval.getId()), "1", position,String.valueOf(approval.getFinished()));
            }
        });

        sheetView.findViewById(R.id.bt_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same call with "0" as the decision, for reject.
                approve(String.valueOf(approval.getId()), "0", position,String.valueOf(approval.getFinished()));
            }
        });

        // Without an activity no dialog is shown, and bottomSheetDialog keeps its previous value.
        if (getActivity() != null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(sheetView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the dialog window draws under a translucent status bar.
                bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            bottomSheetDialog.show();
            // The background is set after show(), once the dialog's window has been set up.
            bottomSheetDialog.getWindow().setBackgroundDrawableResource(R.drawable.dashboard_background);
            // Every dismissal, whether from the close button, approve or a touch outside, rebinds
            // the row and clears the field.
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.notifyItemChanged(position);
                    bottomSheetDialog = null;
                }
            });
        }
    }

    /**
     * Sends one approve or reject decision. On success it removes the row, closes the sheet, shows
     * the outcome, reloads both count sets and updates the stored badge count. isFinish is
     * forwarded unchanged in the body.
     */
    public void approve(final String id, final String decision, final int position, final String isFinish) {

        StringRequest serviceRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/bankapproval/approve",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        // The reply is parsed before the activity check, so a malformed reply
                        // throws even when the fragment has already left.
                        GeneralResponse response = gson.fromJson(strResponse, GeneralResponse.class);
                        if (getActivity() == null) {
                            return;
                        }

                        if (!response.isHasError()) {

                            // The row is removed only if the item at the stored position still has
                            // this id. If the list was reloaded or shifted meanwhile, no row is
                            // removed, so an old position cannot delete another approval.
                            if (position < approvals.size() && String.valueOf(approvals.get(position).getId()).equals(id)) {
                                adapter.removeItem(position);
                            }
                            // bottomSheetDialog is set to null by its dismiss listener, so it is
                            // dismissed here only while a sheet is still open.
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                            // Decision "1" shows a success message; any other decision shows the
                            // reject message through showError.
                            if (decision.equals("1")) {
                                if (getActivity() != null) {
                                    AppUtils.showSuccess(getActivity(), getString(R.string.approveMessage));
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.approveMessage), Toast.LENGTH_SHORT).show();
                                }
                                Log.i("Splash","Sunucu Erişim Hatası");
                            } else {
                                if (getActivity() != null) {
                                    AppUtils.showError(getActivity(), getString(R.string.disapproveMessage));
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.disapproveMessage), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Reloads both count sets so the status buttons and the drawer badge
                            // include this decision.
                            loadDetailCounts();
                            loadCounts();

                            // The launcher badge is handled only where BadgeUtils reports support;
                            // elsewhere the stored count is left untouched.
                            if (BadgeUtils.isBadgeSupported(getActivity())) {
                                try {
                                    // Any exception from the badge helper is swallowed so that the
                                    // stored count is still updated.
                                    BadgeUtils.removeBadge(getActivity());
                                } catch (Exception e) {
                                    // ignored
                                }

                                SharedPreferences preferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);

                                // The stored count drops by one for each decision, and a count
                                // already at 0 has its key removed. Example: 1 becomes 0, and the
                                // next decision removes the key. The key is never created here.
                                if (preferences.contains("count_key")) {
                                    int count = preferences.getInt("count_key", 0);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (count != 0) {
                                        count -= 1;
                                        editor.putInt("count_key", count);
                                    } else {
                                        editor.remove("count_key");
                                    }
                                    editor.apply();
                                }
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), response.getMessage());
                            } else {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse response = error.networkResponse;
                        // Same status handling as the other requests; only 400 and 500 show a
                        // message.
                        if (response != null) {
                            switch (response.statusCode) {
                                case 400:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                    } else {
                                        Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Hatalı İstek");
                                    break;
                                case 500:
                                    if (getActivity() != null) {
                                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Splash","Sunucu Erişim Hatası");
                                    break;
                            }

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body carries the user, the approval id, the decision ("1" or "0") and the
                // finished flag, all as strings.
                String strBody = null;
                JsonObject jBody = new JsonObject();
                jBody.addProperty("userId", userId);
                jBody.addProperty("approvalId", id);
                jBody.addProperty("isAccepted", decision);
                jBody.addProperty("isFinish", isFinish);

                strBody = jBody.toString();

                try {
                    return strBody == null ? null : strBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strBody, "utf-8");
                    return null;
                }
            }
        };
        serviceRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(serviceRequest);
    }

    @Override
    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Runs once per fragment instance, before onCreateView, and sets up the state that outlives
     * the view: the user, formatters, list, adapter and initial status. The userId argument must
     * be present; a fragment with no arguments bundle would throw here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run for this fragment so it can clear the toolbar menu.
        setHasOptionsMenu(true);
        userId = getArguments().getString("userId");
        amountFormat = new DecimalFormat("0.00");
        // Dates in replies are parsed with this ISO-style pattern ending in a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        approvals = new ArrayList<>();
        // Because the list and adapter are built here and not in onCreateView, a view rebuilt on
        // return from the detail screen still holds the loaded rows.
        adapter = new BankApprovalAdapter(approvals, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Ignore repeated taps within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Recorded only for taps that pass the check, so a run of quick taps opens the
                // detail once.
                lastClickTime = SystemClock.elapsedRealtime();

                BankApproval approval = (BankApproval) item;

                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("bankApprovalId", String.valueOf(approval.getId()));

                Fragment detailFragment = new BankApprovalDetailFragment();
                detailFragment.setArguments(bundle);
                detailFragment.setTargetFragment(BankApprovalFragment.this, 0);
                // Opens the tapped approval's detail in content_frame on the back stack, just as
                // the id argument does after the first page loads.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "bankdetail")
                        .addToBackStack("bankdetail").commit();
            }

            // Long press has no action.
            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });

        String id = getArguments().getString("id", "-1");
        // Without an id argument the list starts on the open filter ("0"); with one it starts on
        // all items (empty status). Example: no id gives the default "-1", so status becomes "0".
        status = id.equals("-1") ? "0" : "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before the super call, so the toolbar shows no
        // options on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the view to the container.
        View rootView = inflater.inflate(R.layout.fragment_listapp, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.approvalBankTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Makes this layout's toolbar the activity's action bar, which brings in the menu handling
        // above.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        acceptedButton = rootView.findViewById(R.id.btn_status_accepted);
        openButton = rootView.findViewById(R.id.btn_status_open);
        allButton = rootView.findViewById(R.id.btn_status_all);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // These casts depend on the child order inside each button: label first, then count.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);

        allCount = (TextView) allButton.getChildAt(1);
        openCount = (TextView) openButton.getChildAt(1);
        acceptedCount = (TextView) acceptedButton.getChildAt(1);

        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);
        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));

        // Each status button restyles the three buttons, sets whether swiping is allowed, stores
        // its status and reloads from offset 0. Only the open filter enables swiping.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // swipeCallback is assigned further down in this method, before any click can
                // reach this listener.
                swipeCallback.setSwipeEnabled(false);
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
                swipeCallback.setSwipeEnabled(false);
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
                swipeCallback.setSwipeEnabled(true);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                loadApprovals(true);
            }
        });

        // Restores the button styles for the current status, because status survives view
        // recreation while the buttons are rebuilt from the layout.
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

        // Pull-to-refresh reloads the list from offset 0 and the per-status counts, but not the
        // drawer total.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApprovals(true);
                loadDetailCounts();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recycleAppList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // EndlessScrollListener calls onLoadMore as the list scrolls; the override below decides
        // whether to send another page request.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // totalCount starts at -1, which no list size can equal, so before the first reply
                // only loading blocks a request. After 23 of 23 rows are loaded, nothing more is
                // requested.
                if (!loading && totalCount != approvals.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadApprovals(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The callback is created once per fragment and kept across view rebuilds. A new
        // ItemTouchHelper still attaches it to each new RecyclerView.
        if (swipeCallback == null) {
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checked));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // Converts 18 scaled pixels to pixels. Example: a scaledDensity of 2 gives 36.
            swipeCallback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);
        }

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Rows kept from before a view rebuild are shown as they are unless markNeedsRefresh was
        // called. An empty list or a pending refresh starts a full reload, and the flag is then
        // cleared.
        if (approvals.size() >= 1 && !needsRefresh) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadApprovals(true);
            needsRefresh = false;
        }

        // The per-status counts are fetched on every view creation, including when the kept rows
        // are reused.
        loadDetailCounts();

        return rootView;
    }

}
