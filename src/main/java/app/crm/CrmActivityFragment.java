/*
 * Shows either a paged list of CRM activities or of visit plans, switched by the toolbar title
 * spinner, and lets the user filter by status badge, search, choose own or team scope, create
 * entries and swipe rows away to delete them. Every server call is a Volley POST whose JSON body
 * is built from the shared User and from fields such as ownerType, statusFilter and searchText.
 * Each reply is a GeneralResponse whose data string is parsed a second time with Gson. onCreate
 * requests the activity attributes, and their arrival builds both create dialogs; onCreateView
 * wires the lists, badges, tabs and floating button and starts the first load. Both lists share
 * the loading flag, the empty box, the refresh spinner and the four status badges, so whichever
 * RecyclerView is visible decides which request a tab, search or refresh sends.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.android.volley.Response;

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

import valvotec.model.ActivityAttributeHolder;
import valvotec.model.CrmActivity;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VisitPlan;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import adapter.SwipeActionListener;

import app.adapters.ActivityAdapter;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;
import app.adapters.VisitPlanAdapter;
import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Implements ReloadListener so a detail screen targeting this fragment can flag a reload. It also
 * implements OnItemSelectedListener so the attribute and responsible spinners of the activity
 * dialog share one handler, which only restyles the chosen label and stores nothing.
 */
public class CrmActivityFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * Only one of the two lists is visible at a time. Most handlers test activityList's visibility
     * to decide whether to load activities or visit plans, so that visibility acts as the current
     * mode.
     */
    private RecyclerView activityList, planList;
    /**
     * Rebuilt each time either dialog is filled. The owner fields' item-click handlers read from
     * this field, so they use whichever adapter was built last.
     */
    private ProfileAutoCompleteAdapter profileAdapter;
    /**
     * emptyBox and emptyMessage are shared by both lists; each list load rewrites the message and
     * toggles the box from its own list's size.
     */
    private LinearLayout emptyBox, contentLayout, tabsLayout;
    private RelativeLayout progressLayout, loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView notStartText, endTodayText, resumeText, lateText, emptyMessage;
    /**
     * An empty statusFilter means no status filter, and searchText is cleared by every badge,
     * owner tab, list switch and search close. customerType is K or P, set from the customer type
     * spinner position. An empty customerId means no customer has been picked, which blocks saving
     * an activity.
     */
    private String statusFilter = "", ownerId = "", customerId = "", customerType = "K", customerCode = "", searchText = "";
    /**
     * Built once by showNewActivityDialog and reused for both new and edited activities, so every
     * field must be reset or refilled by showActivityDialog before it is shown.
     */
    private Dialog activityDialog;
    /**
     * Built in the same pass as activityDialog, so it exists only after the attributes have
     * loaded.
     */
    Dialog visitPlanDialog;
    /**
     * Indicator views under the four status badges. At most one is visible, and the badge click
     * handlers test that visibility to tell whether their filter is already on.
     */
    private View viewNotStart, viewResume, viewLate, viewEndToday, selectedTabView;
    /**
     * profiles is filled by loadAutoCompletePersons and backs the owner auto-complete in both
     * dialogs; customerProfiles holds the latest customer search result.
     */
    private List<Profile> profiles, customerProfiles;
    private List<CrmActivity> activities;
    private List<VisitPlan> visitPlans;
    private User user;
    private ActivityAdapter activityAdapter;
    private VisitPlanAdapter visitPlanAdapter;
    /**
     * loading is shared by both lists and keeps the endless scroll listeners from asking for
     * another page while a list request is pending. firstLoad lets the title spinner skip its
     * first callback that carries a row view.
     */
    private boolean loading = false, firstLoad = true;
    private Gson gson;
    /**
     * The totals stay -1 until the server reports a count, so paging continues until the loaded
     * size equals the reported total. selectedTabIndex is 0 for the own tab and 1 for the team tab
     * and is used by highlightTab.
     */
    private int activityTotal = -1, planTotal = -1, selectedTabIndex = 0;
    /**
     * Holds the type, timing type, priority, status and location lists that fill the activity
     * dialog spinners. It stays null until loadActivityAttributes succeeds, and both dialogs can
     * only be built after that.
     */
    private ActivityAttributeHolder attributeHolder;
    /**
     * Each listener's state is reset before every list request, so paging can trigger again after
     * a reload.
     */
    private EndlessScrollListener activityScrollListener, planScrollListener;
    /**
     * Kept across view recreation, so the same callbacks are attached to each new RecyclerView
     * instead of being rebuilt.
     */
    private SwipeActionCallback activitySwipeCallback, planSwipeCallback;
    /**
     * Set by reloadData and consumed the next time a list is shown, which forces a fresh load even
     * when rows are cached.
     */
    private boolean reloadNeeded = false;
    /**
     * Shared by both list click handlers, so a tap within 1000 ms of the last accepted tap on
     * either list is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Raised by every loadActivities call; a reply carrying an older captured id is dropped.
     */
    private int activityRequestId = 0;
    /**
     * Created in onCreate with the pattern dd-MM-yyyy HH:mm. Every date text in both dialogs is
     * written and parsed with it, so a text in any other shape fails to parse.
     */
    SimpleDateFormat dateFormat;

    /**
     * Sent as the type field of every list and count request. The own tab sets OWN and the team
     * tab sets TEAM.
     */
    private String ownerType = "OWN";


    /**
     * Send an activity to the server and open its details
     */
    private void saveActivity(final CrmActivity activity) {
        // On success the reply's data holds the saved activity's id in quotes, and the detail
        // screen then replaces this fragment on the back stack.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activityinup", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    // The dialog is closed only on success, so a rejected save keeps the user's
                    // input for another attempt.
                    activityDialog.dismiss();
                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    // Stripping the double quotes turns a JSON string reply such as "42" with its
                    // quotes into the bare id 42 before it becomes the detail argument.
                    args.putString("activityId", response.getData().replace("\"", ""));
                    Fragment fragment = new ActivityDetailFragment();
                    fragment.setArguments(args);
                    fragment.setTargetFragment(CrmActivityFragment.this, 0);
                    // Because this replace is added to the back stack, going back recreates this
                    // fragment's view; onCreateView then reuses cached rows unless reloadData set
                    // reloadNeeded.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "actdetail").addToBackStack("actdetail").commit();
                } else {
                    // A server-side error shows the reply's message, as a snackbar when an
                    // activity is attached and otherwise as a toast; with neither nothing is
                    // shown.
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else if (getContext() != null)
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast, and the dialog stays open with its
                // input.
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
            }
        }) {
            // Volley asks for the body when the queue sends the request, so user and activity
            // fields are read at that moment and not when the request was built.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                // The activity is serialized with the shared gson, so its Date follows the pattern
                // set in onCreate. addProperty stores that JSON as a string value, so the activity
                // travels as an escaped string inside the outer object.
                postData.addProperty("activity", gson.toJson(activity));

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 were unavailable the request would be sent with no body; the
                    // message is only logged.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        // Every request in this class carries the same tag and goes through the app-wide queue
        // singleton, created from the current activity.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Delete an activity with specific id
     *
     * @param activityId : id of activity to be deleted
     * @param listIndex  : index in activities list
     */
    private void deleteActivity(final String activityId, final int listIndex) {

        // The row is removed by listIndex, not by id, so the index must still point at the same
        // row when the reply arrives.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activitydelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);

                if (!response.isError()) {
                    // notifyDataSetChanged rebinds the whole list, so all rows after the removed
                    // one shift up together.
                    activities.remove(listIndex);
                    activityAdapter.notifyDataSetChanged();
                    if (activities.isEmpty())
                        emptyBox.setVisibility(View.VISIBLE);
                    else
                        emptyBox.setVisibility(View.GONE);
                    // The badge counts are fetched again, since deleting changes the totals.
                    loadActivityCounts();
                    if (getActivity() != null)
                        AppUtils.showSuccessSnackbar(getActivity(), "Aktivite Silme İşlemi Tamamlandı...");
                    else
                        Toast.makeText(getActivity(), "Aktivite Silme İşlemi Tamamlandı...", Toast.LENGTH_SHORT).show();
                } else {

                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the row removed from view only by the earlier swipe,
                // which has already been rebound or not by the caller.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                // Only the id is sent; the server finds the activity by it together with the user
                // and company.
                postData.addProperty("activityId", activityId);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Delete a visit plan with specific id
     *
     * @param planId    : id of plan to be deleted
     * @param listIndex : index in plan list
     */
    private void deleteVisitPlan(final String planId, final int listIndex) {

        // Works like deleteActivity for visit plans: the row at listIndex is removed on success
        // and the plan counts are refreshed.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplandelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);

                if (!response.isError()) {
                    // The list shrinks by one, so listIndex now names the row that followed the
                    // deleted plan, if any.
                    visitPlans.remove(listIndex);
                    visitPlanAdapter.notifyDataSetChanged();
                    if (visitPlans.isEmpty())
                        emptyBox.setVisibility(View.VISIBLE);
                    else
                        emptyBox.setVisibility(View.GONE);
                    // The plan counts overwrite the same four badges the activity counts use.
                    loadVisitPlanCounts();
                    visitPlanAdapter.notifyItemChanged(listIndex);
                    if (getActivity() != null)
                        AppUtils.showSuccessSnackbar(getActivity(), "Aktivite Planı Silme İşlemi Tamamlandı...");
                    else
                        Toast.makeText(getActivity(), "Aktivite Planı Silme İşlemi Tamamlandı...", Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                // Only the plan id, user and company are sent.
                postData.addProperty("planId", planId);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Show the indicator of the chosen status filter and reload the list
     */
    private void applyTabFilter(View tabView) {
        // Called after a badge click has set statusFilter. It hides all four indicators, shows the
        // given one (null shows none) and reloads the visible list from the start.
        refreshLayout.setRefreshing(true);
        viewEndToday.setVisibility(View.GONE);
        viewLate.setVisibility(View.GONE);
        viewResume.setVisibility(View.GONE);
        viewNotStart.setVisibility(View.GONE);
        if (tabView != null)
            tabView.setVisibility(View.VISIBLE);
        // The search text is dropped, so the reload is filtered by the status alone.
        searchText = "";
        // Only the visible list is reloaded; the hidden one keeps its rows until the title spinner
        // shows it again.
        if (activityList.getVisibility() == View.VISIBLE)
            loadActivities(true);
        else loadVisitPlans(true);
    }

    /**
     * Load Activity attributes from server
     */

    private void loadActivityAttributes() {
        // Requested from onCreate, and again from either show method when the attributes are still
        // missing.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activityattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    // The data string is parsed into the attribute holder, and only then can the
                    // dialogs be built, because their spinners are filled from it.
                    attributeHolder = gson.fromJson(response.getData(), ActivityAttributeHolder.class);
                    // This builds both dialogs but shows neither, so a user who tapped add before
                    // the attributes arrived must tap again.
                    showNewActivityDialog();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The refresh spinner is stopped after both a successful and a rejected reply, and
                // in the error listener below.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load a set of activities with the specified filters from server
     *
     * @param isListClearing : a value to indicate whether list should keep going to grow
     */
    private void loadActivities(final boolean isListClearing) {
        System.out.println("Clear All:" + isListClearing);
        // Set before the request is queued, so the endless scroll listener cannot start another
        // page while this one is pending.
        loading = true;
        // A clearing load empties the list first, so the body's first index becomes 0 and the
        // reply replaces all rows; a non-clearing load appends to what is there.
        if (isListClearing) {
            activities.clear();
            refreshLayout.setRefreshing(true);
        }
        // Resetting the scroll listener lets it report the end of the list again once the new rows
        // arrive.
        activityScrollListener.resetState();
        // Example: two quick filter taps produce ids 1 and 2. When reply 1 arrives
        // activityRequestId is already 2, so it is ignored and cannot mix old rows into the new
        // list.
        final int requestId = ++activityRequestId;
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activities", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A stale reply returns before touching any state, leaving the list, the loading
                // flag and the spinners to the newer request.
                if (requestId != activityRequestId)
                    return;
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    Type type = new TypeToken<List<CrmActivity>>() {
                    }.getType();
                    // The data field is itself a JSON array string and is parsed a second time
                    // into CrmActivity objects.
                    List<CrmActivity> list = gson.fromJson(response.getData(), type);

                    // Rows are appended; a clearing call already emptied the list before the
                    // request.
                    activities.addAll(list);
                    activityAdapter.notifyDataSetChanged();
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The empty box is shown only when nothing at all is loaded, not when a later
                    // page comes back empty.
                    if (activities.isEmpty()) {
                        emptyMessage.setText("Aktivite Bulunamadı.");
                        emptyBox.setVisibility(View.VISIBLE);
                    } else
                        emptyBox.setVisibility(View.GONE);
                    // The server total lets onLoadMore stop once activities.size() reaches it.
                    activityTotal = response.getTotalCount();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // These steps run after both a successful and a rejected reply, so the spinners
                // and the loading flag are never left on by the current request.
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestId != activityRequestId)
                    return;
                // The error path repeats the same cleanup as the success path, after the same
                // stale-request check.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("type", ownerType);
                postData.addProperty("userId", user.getUserId());
                // status carries the badge filter code, filter carries the search text and type
                // carries OWN or TEAM.
                postData.addProperty("status", statusFilter);
                postData.addProperty("filter", searchText);
                // Pages are asked for as a window from the current size to five more. With 10 rows
                // loaded the body sends first 10 and last 15; after a clearing call it sends 0 and
                // 5.
                postData.addProperty("first", activities.size());
                postData.addProperty("last", activities.size() + 5);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load total count activity due to specified filters
     */
    private void loadActivityCounts() {
        // The counts request sends only company, user and owner type, so the badges ignore the
        // status filter and the search text.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activitiescount", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    /**
                     * parse the string due to server rensponse
                     */
                    String todayCount = response.getData().split("-")[0];
                    // Part 0 feeds the end-today badge, part 1 resume, part 2 not-start and part 3
                    // late, as the setText calls below show.
                    String delayedCount = response.getData().split("-")[3];
                    String missedCount = response.getData().split("-")[2];
                    String reScheduledCount = response.getData().split("-")[1];
                    // A count above 100 shows 99+ instead of the number; in the example 150
                    // becomes 99+. A part that is not a number makes Integer.parseInt throw inside
                    // the listener.
                    if (Integer.parseInt(todayCount.replaceAll("\"", "")) > 100)
                        endTodayText.setText("99+");
                    else
                        endTodayText.setText(response.getData().split("-")[0].replaceAll("\"", ""));
                    // The middle parts carry no quotes, so they are parsed and shown without
                    // stripping.
                    if (Integer.parseInt(reScheduledCount) > 100)
                        resumeText.setText("99+");
                    else
                        resumeText.setText(response.getData().split("-")[1]);
                    if (Integer.parseInt(missedCount) > 100)
                        notStartText.setText("99+");
                    else
                        notStartText.setText(response.getData().split("-")[2]);
                    if (Integer.parseInt(delayedCount.replaceAll("\"", "")) > 100)
                        lateText.setText("99+");
                    else
                        lateText.setText(response.getData().split("-")[3].replaceAll("\"", ""));
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("type", ownerType);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load the customers matching the given type and filter from server
     */
    private void loadCustomers(final String type, final String filter) {
        // The previous result is dropped at once, before the reply; the dropdown only gets a new
        // adapter on success.
        customerProfiles.clear();
        // Shares its endpoint with loadCustomerResponsibles. Here fnmId is empty, while type and
        // filter carry the customer type and the typed text.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    Type type = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> customerList = gson.fromJson(response.getData(), type);
                    customerProfiles.addAll(customerList);
                    // A fresh adapter over the returned list is set each time the search replies.
                    UnfilteredProfileAutoCompleteAdapter adapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), valvotec.mepsanwflow.R.layout.customer_complete_textview, customerList);
                    ((AutoCompleteTextView) activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName)).setAdapter(adapter);
                    // The dropdown opens and the field takes focus only when something matched; an
                    // empty result closes it.
                    if (!customerProfiles.isEmpty()) {
                        ((AutoCompleteTextView) activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName)).showDropDown();
                        activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName).requestFocus();
                    } else ((AutoCompleteTextView) activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName)).dismissDropDown();
                    // Reverses the progress view that the text watcher showed when the search
                    // began; this happens only on a successful reply.
                    activityDialog.findViewById(valvotec.mepsanwflow.R.id.progress).setVisibility(View.GONE);
                    activityDialog.findViewById(valvotec.mepsanwflow.R.id.scrollContent).setVisibility(View.VISIBLE);
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                // type is K or P from the customer type spinner and filter is the typed text in
                // upper case.
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("type", type);
                postData.addProperty("fnmId", "");
                postData.addProperty("filter", filter);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load a set of visitplans with the specified filters from server
     *
     * @param isListClearing : a value to indicate whether list should keep going to grow
     */
    private void loadVisitPlans(final boolean isListClearing) {

        // Paged like loadActivities: the body asks for five more rows after the current size, and
        // a clearing call empties the list first.
        loading = true;
        if (isListClearing) {
            visitPlans.clear();
            refreshLayout.setRefreshing(true);
        }
        // Reset so the plan list can report its end again once new rows arrive.
        planScrollListener.resetState();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplans", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    Type type = new TypeToken<List<VisitPlan>>() {
                    }.getType();
                    // The data string is parsed a second time into VisitPlan objects and appended.
                    List<VisitPlan> list = gson.fromJson(response.getData(), type);
                    visitPlans.addAll(list);
                    visitPlanAdapter.notifyDataSetChanged();
                    // The shared empty box gets the plan-specific message when no plans are loaded
                    // at all.
                    if (visitPlans.isEmpty()) {
                        emptyMessage.setText("Aktivite Planı Bulunamadı.");
                        emptyBox.setVisibility(View.VISIBLE);
                    } else
                        emptyBox.setVisibility(View.GONE);
                    // The server total lets the plan scroll listener stop paging once
                    // visitPlans.size() reaches it.
                    planTotal = response.getTotalCount();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Run after both a successful and a rejected reply, clearing the spinners and the
                // shared loading flag.
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
                // The error path stops the spinners and clears the loading flag so paging can try
                // again.
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                loading = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("type", ownerType);
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("status", statusFilter);
                postData.addProperty("filter", searchText);
                // With 20 plans loaded the body sends first 20 and last 25.
                postData.addProperty("first", visitPlans.size());
                postData.addProperty("last", visitPlans.size() + 5);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load total count of visitplans due to specified filters
     */
    private void loadVisitPlanCounts() {
        // Parsed exactly like loadActivityCounts and writes the same four badges, so the badges
        // show whichever list's counts arrived last.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplancount", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    // The four dash-separated parts map to end today, resume, not start and late
                    // in that order.
                    String todayCount = response.getData().split("-")[0];
                    String delayedCount = response.getData().split("-")[3];
                    String missedCount = response.getData().split("-")[2];
                    String reScheduledCount = response.getData().split("-")[1];
                    // Above 100 the badge shows 99+; only the first and last parts need their
                    // quotes stripped.
                    if (Integer.parseInt(todayCount.replaceAll("\"", "")) > 100)
                        endTodayText.setText("99+");
                    else
                        endTodayText.setText(response.getData().split("-")[0].replaceAll("\"", ""));
                    if (Integer.parseInt(reScheduledCount) > 100)
                        resumeText.setText("99+");
                    else
                        resumeText.setText(response.getData().split("-")[1]);
                    if (Integer.parseInt(missedCount) > 100)
                        notStartText.setText("99+");
                    else
                        notStartText.setText(response.getData().split("-")[2]);
                    if (Integer.parseInt(delayedCount.replaceAll("\"", "")) > 100)
                        lateText.setText("99+");
                    else
                        lateText.setText(response.getData().split("-")[3].replaceAll("\"", ""));
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("type", ownerType);

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Load all customer responsibles belongs to specific customer
     */
    private void loadCustomerResponsibles(final String selectedId, final String defaultId) {
        // Same endpoint as the customer search, but keyed by the chosen customer's id in fnmId
        // with empty type and filter; the reply is parsed as a list of General entries.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    Type type = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> responsibles = gson.fromJson(response.getData(), type);
                    // The spinner is looked up in the shared activity dialog, so the dialog must
                    // already exist when the reply arrives.
                    AppCompatSpinner customerRespSpinner = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerCustomerResp);
                    // The responsible spinner gets a new adapter only when more than one entry
                    // comes back. With one entry or none its adapter is removed.
                    if (responsibles.size() > 1 && getActivity() != null) {
                        CurrencyWithIconAdapter respAdapter = new CurrencyWithIconAdapter(getActivity(), responsibles);
                        customerRespSpinner.setAdapter(respAdapter);
                    } else {
                        customerRespSpinner.setAdapter(null);
                    }
                    ((AutoCompleteTextView) activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName)).dismissDropDown();
                    if (defaultId != null && !defaultId.equals("")) {
                        // indexOfGeneral falls back to 0 when defaultId is not in the list, so an
                        // unknown saved responsible shows the first entry.
                        customerRespSpinner.setSelection(indexOfGeneral(responsibles, defaultId));
                    }
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("type", "");
                postData.addProperty("fnmId", selectedId);
                postData.addProperty("filter", "");

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Find specified customer's index in list
     */
    private int indexOfGeneral(List<General> list, String id) {
        // Linear search by id that returns the first match, or 0 when nothing matches or the list
        // is empty. Every caller uses the result directly as a spinner selection, so position 0 is
        // the fallback.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id))
                return i;
        }
        return 0;
    }

    /**
     * Show the indicator of the current status filter
     */
    private void showSelectedTab() {
        // Restores the indicator from statusFilter after the view has been rebuilt, since the new
        // views start with their layout visibility.
        viewResume.setVisibility(View.GONE);
        viewNotStart.setVisibility(View.GONE);
        viewLate.setVisibility(View.GONE);
        viewEndToday.setVisibility(View.GONE);
        View selectedView = null;
        // A1 maps to end today, A2 to resume, A4 to late and the empty filter to none; A3 and any
        // other code fall to not start.
        switch (statusFilter) {
            case "A1":
                selectedView = viewEndToday;
                break;
            case "A2":
                selectedView = viewResume;
                break;
            case "A4":
                selectedView = viewLate;
                break;
            case "":
                selectedView = null;
                break;
            case "A3":
            default:
                selectedView = viewNotStart;
                break;
        }
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepare the dialogs for a new activity and a new visit plan
     */
    private void showNewActivityDialog() {

        // Builds both create dialogs once the attributes are known and shows neither. Without an
        // attached activity nothing is built and both dialog fields keep their previous values.
        if (getActivity() != null) {
            activityDialog = new Dialog(getActivity());
            activityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activityDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_new_activity);
            // Not cancelable, so only the cancel button or a successful save closes it.
            activityDialog.setCancelable(false);

            final TextView dateOfActivity = activityDialog.findViewById(valvotec.mepsanwflow.R.id.date);
            final CheckBox checkAllDay = activityDialog.findViewById(valvotec.mepsanwflow.R.id.checkboxAllDay);
            final AppCompatSpinner spinnerHour = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityHour);
            final AppCompatSpinner spinnerMinute = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityMinute);
            checkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When all day is checked, the duration spinners are set to the time left
                    // until the end of the chosen day, rounded down to 15 minutes.
                    if (isChecked) {
                        SimpleDateFormat shours = new SimpleDateFormat("HH:mm", new Locale("tr", "TR"));
                        try {
                            // The chosen moment is read back from the date text, so it uses
                            // whatever date and time the pickers last wrote.
                            Date date1 = dateFormat.parse(dateOfActivity.getText().toString());
                            // Formatting as HH:mm and parsing back drops the date, leaving only
                            // the time of day on the same base day as dateMax, so the two can be
                            // subtracted.
                            date1 = shours.parse(shours.format(date1));
                            Date dateMax = shours.parse("23:59");
                            // The extra minute counts 23:59 as reaching the end of the day.
                            // Example: a time of 14:20 gives 9 h 39 min plus 1 min, so 9 h 40 min.
                            long difference = dateMax.getTime() - date1.getTime() + 60 * 1000;
                            // In the example diffHours is 9 and diffMin is 40; the integer
                            // division 40 / 15 = 2 then rounds the minutes down to 30.
                            long diffHours = difference / (60 * 60 * 1000) % 24;
                            long diffMin = difference / (60 * 1000) % 60;
                            long div = diffMin / 15;
                            diffMin = div * 15;
                            // Hour spinner positions equal hours, which is also how the saved hour
                            // is read back, so position 9 means 9 hours.
                            spinnerHour.setSelection((int) diffHours);
                            // Minute positions 0 to 3 stand for 0, 15, 30 and 45, so the example's
                            // 30 selects position 2.
                            switch ((int) diffMin) {
                                case 15:
                                    spinnerMinute.setSelection(1);
                                    break;
                                case 30:
                                    spinnerMinute.setSelection(2);
                                    break;
                                case 45:
                                    spinnerMinute.setSelection(3);
                                    break;
                                case 0:
                                    spinnerMinute.setSelection(0);
                                    break;
                            }
                        } catch (ParseException e) {
                        }
                    } else {
                        // Unchecking restores the defaults the dialog opens with: hour position 1
                        // and minute position 0.
                        spinnerHour.setSelection(1);
                        spinnerMinute.setSelection(0);
                    }
                }
            });

            Button btnCancel = activityDialog.findViewById(valvotec.mepsanwflow.R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activityDialog.dismiss();
                }
            });

            // Clearing the customer also drops the picked id, the code and the responsible list,
            // so saving is blocked until a new customer is chosen.
            activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AutoCompleteTextView) activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName)).getText().clear();
                    customerId = "";
                    customerCode = "";
                    AppCompatSpinner customerRespSpinner = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerCustomerResp);
                    customerRespSpinner.setAdapter(null);
                }
            });

            /*Put default hour & minute into spinners*/
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(valvotec.mepsanwflow.R.array.activityHours)));
            // The hour array supplies the labels; its positions are what the accept button stores
            // as the hour.
            spinnerHour.setAdapter(hourAdapter);
            spinnerHour.setSelection(1);
            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(valvotec.mepsanwflow.R.array.activityMinutes)));
            AppCompatSpinner spinnerMinutes = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityMinute);
            spinnerMinutes.setAdapter(minuteAdapter);


            // set default date as today
            final TextView txtDate = activityDialog.findViewById(valvotec.mepsanwflow.R.id.date);
            // dayAndTime is also the visit plan's initial start date, so both dialogs start from
            // the moment they were built.
            final String dayAndTime = dateFormat.format(new Date());
            txtDate.setText(dayAndTime);
            txtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on today and cannot go earlier, because setMinDate uses the
                    // same calendar.
                    final Calendar c = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog
                            datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The new calendar keeps the current time of day until the time picker
                            // overwrites hour and minute, so between the two steps the field shows
                            // the picked date with the present time.
                            final Calendar date = Calendar.getInstance();
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.MONTH, monthOfYear);
                            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            txtDate.setText(dateFormat.format(date.getTime()));
                            // The time picker opens at the current time in 24-hour mode and cannot
                            // be dismissed by back or an outside touch.
                            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    date.set(Calendar.HOUR_OF_DAY, hour);
                                    date.set(Calendar.MINUTE, minute);
                                    txtDate.setText(dateFormat.format(date.getTime()));
                                }
                            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                            timePickerDialog.setCancelable(false);
                            timePickerDialog.show();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setAccentColor(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimary));
                    datePickerDialog.setMinDate(c);
                    if (getActivity() != null)
                        datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });

            final AppCompatSpinner customerTypeSpinner = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerCustomerType);
            List<General> list = new ArrayList<>();
            // Each string in the array becomes a General with only its first field set, so the
            // icon adapter can show it.
            for (String currency : getResources().getStringArray(valvotec.mepsanwflow.R.array.accgroup))
                list.add(new General(currency, "", ""));
            CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), list);
            customerTypeSpinner.setAdapter(adapter);
            customerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Restyles the label shown in the closed spinner.
                    TextView currName = view.findViewById(valvotec.mepsanwflow.R.id.currency_name);
                    currName.setTextSize(13);
                    currName.setPadding(0, 0, 0, 0);
                    // Position 0 means K and any other position P. The type goes into every
                    // customer search, and only K loads the responsible list after a customer is
                    // picked.
                    customerType = pos == 0 ? "K" : "P";
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            final AppCompatSpinner spinnerType = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerType);
            final AppCompatSpinner spinnerTimingType = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerTimingType);
            final AppCompatSpinner spinnerPriority = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerPriority);
            final AppCompatSpinner spinnerStatus = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerStatu);
            AppCompatSpinner spinnerLocation = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerLocation);
            // All five attribute spinners share this fragment's onItemSelected, which only shrinks
            // long labels; showActivityDialog later replaces the status spinner's listener.
            CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getActivityTypes());
            spinnerType.setAdapter(typeAdapter);
            spinnerType.setOnItemSelectedListener(this);
            CurrencyWithIconAdapter timingTypesAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getTimingTypes());
            spinnerTimingType.setAdapter(timingTypesAdapter);
            spinnerTimingType.setOnItemSelectedListener(this);
            CurrencyWithIconAdapter priorityAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getPrioritys());
            spinnerPriority.setAdapter(priorityAdapter);
            spinnerPriority.setOnItemSelectedListener(this);
            CurrencyWithIconAdapter statusAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getStatus());
            spinnerStatus.setAdapter(statusAdapter);
            spinnerStatus.setOnItemSelectedListener(this);
            CurrencyWithIconAdapter locationAdapter = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getLocTypes());
            spinnerLocation.setAdapter(locationAdapter);
            spinnerLocation.setOnItemSelectedListener(this);

            // The window wraps its content and is centred; the keyboard starts hidden and resizes
            // the dialog when it appears.
            Window window = activityDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                window.setAttributes(params);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            // The visit plan dialog is built in the same pass, so it only exists after the
            // attributes have loaded, even though it does not use them.
            visitPlanDialog=new Dialog(getActivity());
            visitPlanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            visitPlanDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_new_visitplan);
            visitPlanDialog.setCancelable(false);

            final TextView endDate = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.end_date);
            final TextView startDate = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.start_date);
            // The plan starts at the moment the dialogs were built.
            startDate.setText(dayAndTime);
            // Picking the start date and time is handed to DatePickerClickListener, which receives
            // both date fields.
            startDate.setOnClickListener(new DatePickerClickListener(this, startDate, endDate));
            Calendar calendar = Calendar.getInstance();
            // The end date defaults to the same time on the next day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endDate.setText(dateFormat.format(calendar.getTime()));
            endDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar c = Calendar.getInstance();
                    // Like the activity date picker, this one opens on today and blocks earlier
                    // days.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            final Calendar date = Calendar.getInstance();
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.MONTH, monthOfYear);
                            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    date.set(Calendar.HOUR_OF_DAY, hour);
                                    date.set(Calendar.MINUTE, minute);
                                    // The end text is written before the comparison below, so it
                                    // always shows exactly what was picked.
                                    endDate.setText(dateFormat.format(date.getTime()));
                                    Calendar start = Calendar.getInstance();
                                    try {
                                        start.setTime(dateFormat.parse(startDate.getText().toString()));
                                        // If the new end lies before the start, the start is moved
                                        // to one day before the new end. Example: a start on
                                        // Saturday at 09:00 and an end picked for Friday at 14:00
                                        // moves the start to Thursday at 14:00. The calendar is
                                        // shifted after the end text was written, so the end text
                                        // keeps the picked value.
                                        if(date.before(start)){
                                            date.add(Calendar.DAY_OF_MONTH,-1);
                                            ((TextView) visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.start_date)).setText(dateFormat.format(date.getTime()));

                                        }
                                    } catch (ParseException e) {
                                        // An unparseable start text leaves both fields as they
                                        // are.
                                        e.printStackTrace();
                                    }
                                }
                            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                            timePickerDialog.setCancelable(false);
                            timePickerDialog.show();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setAccentColor(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimary));
                    datePickerDialog.setMinDate(c);
                    if (getActivity() != null)
                        datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });
            // Cancel only dismisses, so the plan fields keep their text for the next opening.
            Button btnCancelPlan = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.btn_cancel);
            btnCancelPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitPlanDialog.dismiss();
                }
            });
            Window planWindow = visitPlanDialog.getWindow();
            if (planWindow != null) {
                WindowManager.LayoutParams params = planWindow.getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                planWindow.setAttributes(params);
                planWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        }

    }

    /**
     * Send a visit plan to the server and open its details
     */

    private void saveVisitPlan(final VisitPlan plan) {
        // On success the new plan id comes back as quoted data and the detail screen opens in edit
        // mode.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplaninup", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);

                if (!response.isError()) {
                    // The dialog closes on any successful reply, before the id is checked.
                    visitPlanDialog.dismiss();
                    // If the data reads null once its quotes are stripped, the method stops here,
                    // with the dialog already closed and no message or navigation.
                    if (response.getData().replace("\"", "").equals("null"))
                        return;
                    if (getActivity() != null)
                        AppUtils.showSuccessSnackbar(getActivity(), "Aktivite planı eklenmiştir.");
                    else
                        Toast.makeText(getActivity(), "Aktivite planı eklenmiştir.", Toast.LENGTH_SHORT).show();
                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    args.putString("planId", response.getData().replace("\"", ""));
                    // The new plan opens with editMode true, while a tap on a list row opens the
                    // same screen with false.
                    args.putBoolean("editMode", true);
                    Fragment fragment = new VisitPlanDetailFragment();
                    fragment.setArguments(args);
                    fragment.setTargetFragment(CrmActivityFragment.this, 0);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "actdetail").addToBackStack("actdetail").commit();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("userId", user.getUserId());
                postData.addProperty("companyCode", user.getCompanyCode());
                // As with activities, the plan is serialized with the shared gson and sent as an
                // escaped string value inside the outer object.
                postData.addProperty("plan", gson.toJson(plan));

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Show the activity dialog, filled with the given activity or empty for a new one
     *
     * @param activity : chosen activity to edit, or null for a new activity
     */
    private void showActivityDialog(CrmActivity activity) {

        // The dialogs are normally built when the attributes arrive in onCreate. If they do not
        // exist yet, they are built here when the attributes are present; otherwise the
        // attributes are requested again and nothing is shown.
        if (activityDialog == null) {
            if (attributeHolder == null) {
                loadActivityAttributes();
                return;
            }
            showNewActivityDialog();
            if (activityDialog == null)
                return;
        }
        // The closing-note layout is hidden or shown by the status spinner below.
        View actDescLayout = activityDialog.findViewById(valvotec.mepsanwflow.R.id.endDescLayout);
        TextView txtDate = activityDialog.findViewById(valvotec.mepsanwflow.R.id.date);
        TextView txtHeader = activityDialog.findViewById(valvotec.mepsanwflow.R.id.header);
        final AppCompatEditText txtSubject = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activitySubject);
        final AppCompatEditText txtDescription = activityDialog.findViewById(valvotec.mepsanwflow.R.id.desc);
        final AppCompatEditText txtEndDesc = activityDialog.findViewById(valvotec.mepsanwflow.R.id.endDesc);
        final AppCompatEditText txtLocation = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityLocation);
        final AutoCompleteTextView txtOwner = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityOwner);
        final AppCompatCheckBox checkAllDay = activityDialog.findViewById(valvotec.mepsanwflow.R.id.checkboxAllDay);
        AppCompatSpinner spinnerHour = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityHour);
        AppCompatSpinner spinnerMinute = activityDialog.findViewById(valvotec.mepsanwflow.R.id.activityMinute);
        AppCompatSpinner spinnerType = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerType);
        AppCompatSpinner spinnerTimingType = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerTimingType);
        AppCompatSpinner spinnerPriority = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerPriority);
        AppCompatSpinner spinnerStatu = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerStatu);
        AppCompatSpinner spinnerLocation = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerLocation);
        final AppCompatSpinner customerRespSpinner = activityDialog.findViewById(valvotec.mepsanwflow.R.id.spinnerCustomerResp);
        // The responsible spinner uses the shared handler, so selecting a responsible only
        // restyles its label.
        customerRespSpinner.setOnItemSelectedListener(this);
        final AutoCompleteTextView customerName = activityDialog.findViewById(valvotec.mepsanwflow.R.id.customerName);
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A search starts only from 3 characters; every further keystroke starts another
                // search with the text in upper case. Programmatic setText calls also trigger it,
                // such as filling in a saved customer's name in edit mode.
                if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                    customerName.dismissDropDown();
                    // The form is hidden behind the progress view until loadCustomers gets a
                    // successful reply.
                    activityDialog.findViewById(valvotec.mepsanwflow.R.id.progress).setVisibility(View.VISIBLE);
                    activityDialog.findViewById(valvotec.mepsanwflow.R.id.scrollContent).setVisibility(View.GONE);
                    loadCustomers(customerType, editable.toString().toUpperCase());

                }
            }
        });
        customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked item's title is kept as the customer id and its name as the customer
                // code.
                String fnmId = ((UnfilteredProfileAutoCompleteAdapter) customerName.getAdapter()).getItem(i).getTitle();
                String customerCode = ((UnfilteredProfileAutoCompleteAdapter) customerName.getAdapter()).getItem(i).getName();
                customerName.dismissDropDown();
                // Only customer type K loads the responsible list, with no default selection.
                if (customerType.equals("K"))
                    loadCustomerResponsibles(fnmId, "");
                customerId = fnmId;
                // The local customerCode shadows the field, hence the explicit outer reference.
                CrmActivityFragment.this.customerCode = customerCode;
            }
        });

        if (getActivity() != null) {
            // The owner list reads the profiles filled by loadAutoCompletePersons. Picking a
            // profile makes its user id the owner, while typing without picking leaves ownerId
            // unchanged.
            profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), valvotec.mepsanwflow.R.layout.message_textview, profiles);
            txtOwner.setAdapter(profileAdapter);
        }

        txtOwner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                if (profileAdapter.getItem(pos) != null) {
                    ownerId = profileAdapter.getItem(pos).getUserId();
                }
                txtOwner.dismissDropDown();
            }
        });

        txtOwner.dismissDropDown();

        // Replaces the shared attribute listener that was set when the dialog was built.
        spinnerStatu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                TextView currName = view.findViewById(valvotec.mepsanwflow.R.id.currency_name);
                // Labels longer than 10 characters drop to 13 sp, others use 15 sp.
                currName.setTextSize(currName.getText().toString().length() > 10 ? 13 : 15);
                currName.setPadding(0, 0, 0, 0);

                //display text for ended status
                General statu = (General) spinnerStatu.getSelectedItem();
                // A status id containing A or B hides the closing note and clears it, so for those
                // statuses the note is sent empty; any other id shows the field.
                if (statu.getId().contains("A") || statu.getId().contains("B")) {
                    if (txtEndDesc.getText() != null) {
                        txtEndDesc.getText().clear();
                    }
                    actDescLayout.setVisibility(View.GONE);
                } else {
                    actDescLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Edit mode copies the activity into the fields and into the owner and customer state. The
        // nested owner and customer objects are dereferenced directly, so they must be present.
        if (activity != null) {
            txtHeader.setText("Aktivite Güncelle");
            ownerId = activity.getOwner().getId();
            customerType = activity.getCustomerType();
            customerId = activity.getCustomer().getId();
            // The customer code falls back to the responsible's name, then to an empty string.
            if (activity.getCustomer().getName() != null)
                customerCode = activity.getCustomer().getName();
            else if (activity.getCustomerResp().getName() != null)
                customerCode = activity.getCustomerResp().getName();
            else
                customerCode = "";
            txtSubject.setText(activity.getSubject());
            txtDescription.setText(activity.getDescription());
            if (activity.getDate() != null)
                txtDate.setText(dateFormat.format(activity.getDate()));
            // The saved hour string is a spinner position, as written by the accept button; a
            // non-numeric hour throws here.
            spinnerHour.setSelection(Integer.parseInt(activity.getHour()));
            // Minute strings other than 0, 15, 30 and 45 leave the minute spinner where it was.
            switch (activity.getMinute()) {
                case "0":
                    spinnerMinute.setSelection(0);
                    break;
                case "15":
                    spinnerMinute.setSelection(1);
                    break;
                case "30":
                    spinnerMinute.setSelection(2);
                    break;
                case "45":
                    spinnerMinute.setSelection(3);
                    break;
            }
            if (activity.getEndDescription() != null)
                txtEndDesc.setText(activity.getEndDescription());
            spinnerHour.setSelection(Integer.parseInt(activity.getHour()));
            // Each attribute is matched by id, and an unknown id selects position 0.
            spinnerLocation.setSelection(indexOfGeneral(attributeHolder.getLocTypes(), activity.getLocationType()));
            spinnerTimingType.setSelection(indexOfGeneral(attributeHolder.getTimingTypes(), activity.getTimingType()));
            spinnerPriority.setSelection(indexOfGeneral(attributeHolder.getPrioritys(), activity.getPriority()));
            spinnerStatu.setSelection(indexOfGeneral(attributeHolder.getStatus(), activity.getStatus()));
            spinnerType.setSelection(indexOfGeneral(attributeHolder.getActivityTypes(), activity.getType()));

            // This setText fires the customer text watcher, so a saved name of 3 or more
            // characters also starts a customer search.
            customerName.setText(activity.getCustomer().getName());
            txtOwner.setText(activity.getOwner().getName());
            txtLocation.setText(activity.getLocation());
            // If this changes the checkbox state, its listener runs; when checked it overwrites
            // the hour and minute just set with the time left in the day.
            checkAllDay.setChecked(activity.getAllDay().equals("1"));
            customerName.dismissDropDown();
            // The saved responsible's id is passed as the default, so that responsible is
            // selected, or the first one if none matches.
            loadCustomerResponsibles(activity.getCustomer().getId(), activity.getCustomerResp() != null ? activity.getCustomerResp().getId() : "");
        } else {
            // New mode resets every field. Priority starts at position 2, and the customer state
            // is emptied so a customer must be picked before saving.
            txtHeader.setText("Yeni Aktivite Ekle");
            if (txtDescription.getText() != null)
                txtDescription.getText().clear();
            txtDate.setText(dateFormat.format(new Date()));
            txtSubject.getText().clear();
            // The owner defaults to the logged-in user, by both the shown name and ownerId.
            txtOwner.setText(user.getFullName());
            txtOwner.dismissDropDown();
            ownerId = user.getUserId();
            spinnerPriority.setSelection(2);
            spinnerHour.setSelection(1);
            if (txtLocation.getText() != null)
                txtLocation.getText().clear();
            spinnerLocation.setSelection(0);
            spinnerMinute.setSelection(0);
            spinnerStatu.setSelection(0);
            spinnerTimingType.setSelection(0);
            spinnerType.setSelection(0);
            customerName.getText().clear();
            customerType = "K";
            customerId = "";
            customerCode = "";
            // Turning the box off when it was on also resets hour and minute through its listener.
            checkAllDay.setChecked(false);
            // The closing note starts hidden for a new activity until a status without A or B is
            // chosen.
            actDescLayout.setVisibility(View.GONE);
        }

        Button btnAccept = activityDialog.findViewById(valvotec.mepsanwflow.R.id.btn_accept);
        // A new listener is set on each call and captures the current activity argument, so an
        // edit updates that same object in place before it is sent.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //if needed fiels are filled createanobject and pass to save
                if (!TextUtils.isEmpty(txtDate.getText().toString()) && !TextUtils.isEmpty(txtSubject.getText().toString().trim()) && !customerId.equals("") && !TextUtils.isEmpty(txtDescription.getText().toString().trim()) && spinnerType.getSelectedItemPosition() != 0 && spinnerLocation.getSelectedItemPosition() != 0 && !TextUtils.isEmpty(txtLocation.getText().toString().trim()) && !TextUtils.isEmpty(txtDescription.getText().toString().trim())) {
                    // In edit mode sActivity is the same object the list row shows, so its fields
                    // change before the server replies.
                    CrmActivity sActivity = activity;
                    if (sActivity == null)
                        sActivity = new CrmActivity();
                    sActivity.setSubject(txtSubject.getText().toString());
                    // The hour is stored as the spinner position, the inverse of the edit-mode
                    // read above.
                    sActivity.setHour(String.valueOf(spinnerHour.getSelectedItemPosition()));
                    // Minute positions 0 to 3 are written back as 0, 15, 30 and 45.
                    switch (spinnerMinute.getSelectedItemPosition()) {
                        case 1:
                            sActivity.setMinute("15");
                            break;
                        case 2:
                            sActivity.setMinute("30");
                            break;
                        case 3:
                            sActivity.setMinute("45");
                            break;
                        case 0:
                            sActivity.setMinute("0");
                            break;
                    }

                    sActivity.setType(((General) spinnerType.getSelectedItem()).getId());
                    sActivity.setTypeName(((General) spinnerType.getSelectedItem()).getName());
                    // The customer is rebuilt from the picked code and id for every customer type.
                    if (!customerId.equals("")) {
                        sActivity.setCustomer(new General(customerCode, "0", customerId));
                    }
                    sActivity.setCustomerType(customerType);
                    // The responsible is an empty General when the spinner has no adapter (one
                    // responsible or none) or stays on position 0; otherwise it is the selected
                    // entry.
                    sActivity.setCustomerResp(customerRespSpinner.getAdapter() != null ? customerRespSpinner.getSelectedItemPosition() != 0 ? (General) customerRespSpinner.getSelectedItem() : new General("", "", "") : new General("", "", ""));
                    sActivity.setTimingType(((General) spinnerTimingType.getSelectedItem()).getId());
                    sActivity.setAllDay(checkAllDay.isChecked() ? "1" : "0");
                    sActivity.setDescription(txtDescription.getText().toString());
                    sActivity.setEndDescription(txtEndDesc.getText().toString());
                    sActivity.setPriority(((General) spinnerPriority.getSelectedItem()).getId());
                    sActivity.setStatus(((General) spinnerStatu.getSelectedItem()).getId());
                    sActivity.setLocationType(((General) spinnerLocation.getSelectedItem()).getId());
                    sActivity.setLocation(txtLocation.getText().toString());
                    // Only the owner id is filled; the other General fields are left empty.
                    sActivity.setOwner(new General("", "", ownerId));
                    try {
                        // A date text that fails to parse is replaced by the current time instead
                        // of blocking the save.
                        sActivity.setDate(dateFormat.parse(txtDate.getText().toString()));
                    } catch (ParseException e) {
                        sActivity.setDate(new Date());
                    }

                    saveActivity(sActivity);

                } else {
                    // A missing customer gets its own message and no field errors; otherwise the
                    // empty text fields are marked and a general message is shown.
                    if (customerId.equals("")) {
                        if (getActivity() != null)
                            AppUtils.showErrorToast(getActivity(), "Lütfen müşteri seçiniz!");
                        else
                            Toast.makeText(getActivity(), "Lütfen müşteri seçiniz!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(txtSubject.getText()))
                            txtSubject.setError("Lütfen konuyu giriniz");
                        if (TextUtils.isEmpty(txtDescription.getText()))
                            txtDescription.setError("Lütfen konuyu giriniz");
                        if (TextUtils.isEmpty(txtLocation.getText()))
                            txtLocation.setError("Lütfen lokasyonu giriniz");
                        if (getActivity() != null)
                            AppUtils.showErrorToast(getActivity(), "Gerekli Alanları Doldurunuz!");
                        else
                            Toast.makeText(getActivity(), "Gerekli Alanları Doldurunuz!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The background drawable is set after show, on the window the dialog now uses.
        activityDialog.show();
        activityDialog.getWindow().setBackgroundDrawableResource(valvotec.mepsanwflow.R.drawable.dialog_background);
    }

    /**
     * Show the dialog for a new visit plan
     */
    private void showNewVisitPlanDialog(){
        // Same lazy path as the activity dialog: without attributes it only requests them and
        // shows nothing.
        if (visitPlanDialog == null) {
            if (attributeHolder == null) {
                loadActivityAttributes();
                return;
            }
            showNewActivityDialog();
            if (visitPlanDialog == null)
                return;
        }
        final AppCompatEditText txtName=visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.planName);
        final AppCompatEditText txtDesc = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.desc);
        final TextView startDate=visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.start_date);
        final TextView endDate=visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.end_date);
        final AutoCompleteTextView txtOwner = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.owner);
        // Each opening resets the owner to the current user, but the name, description and dates
        // keep what the last use left.
        ownerId = user.getUserId();
        txtOwner.setText(user.getFullName());
        txtOwner.dismissDropDown();
        // The clear icon becomes visible after a profile is picked and hides itself when tapped.
        final ImageView ownerClear = visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.ownerClear);
        if (getActivity() != null) {
            profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), valvotec.mepsanwflow.R.layout.message_textview, profiles);
            txtOwner.setAdapter(profileAdapter);
        }
        txtOwner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                if (profileAdapter.getItem(pos) != null) {
                    ownerId = profileAdapter.getItem(pos).getUserId();
                }
                txtOwner.dismissDropDown();
                ownerClear.setVisibility(View.VISIBLE);
            }
        });
        // Clearing the owner empties ownerId, which blocks the accept button until another profile
        // is picked.
        ownerClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ownerId = "";
                txtOwner.getText().clear();
                txtOwner.dismissDropDown();
                view.setVisibility(View.GONE);
            }
        });
        visitPlanDialog.findViewById(valvotec.mepsanwflow.R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving a plan needs a description, a name and a chosen owner.
                if (txtDesc.getText() != null && !TextUtils.isEmpty(txtDesc.getText().toString().trim()) && txtName.getText() != null && !TextUtils.isEmpty(txtName.getText().toString().trim()) && !ownerId.equals("")) {
                    VisitPlan newPlan = new VisitPlan();
                    // The plan sent from this dialog always carries id 0.
                    newPlan.setId("0");
                    newPlan.setDescription(txtDesc.getText().toString());
                    newPlan.setName(txtName.getText().toString());
                    try {
                        newPlan.setStartDate(dateFormat.parse(startDate.getText().toString()));
                        newPlan.setEndDate(dateFormat.parse(endDate.getText().toString()));
                        // The end must be strictly after the start, so equal times are rejected as
                        // well.
                        if(!newPlan.getEndDate().after(newPlan.getStartDate())){
                            AppUtils.showInfoToast(getActivity(),"Hatalı tarih girişi!");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // ownerId fills both the second and third General fields.
                    newPlan.setOwner(new General("", ownerId, ownerId));
                    saveVisitPlan(newPlan);
                } else {
                    if (TextUtils.isEmpty(txtDesc.getText()))
                        txtDesc.setError(getString(valvotec.mepsanwflow.R.string.notDescAlert));
                    if (TextUtils.isEmpty(txtName.getText()))
                        txtName.setError(getString(valvotec.mepsanwflow.R.string.notDescAlertRefill));
                    // Several messages can stack here: a toast for the missing owner and a general
                    // error toast.
                    if (ownerId.equals(""))
                        Toast.makeText(getActivity(), "Lütfen Aktivite Sahibini Seçiniz...", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null)
                        AppUtils.showErrorToast(getActivity(), getString(valvotec.mepsanwflow.R.string.notDescAlertRefill));
                    else
                        Toast.makeText(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notDescAlertRefill), Toast.LENGTH_SHORT).show();
                }
            }
        });
        visitPlanDialog.show();
        visitPlanDialog.getWindow().setBackgroundDrawableResource(valvotec.mepsanwflow.R.drawable.dialog_background);

    }

    /**
     * Load all users/persons for auto completion
     */
    private void loadAutoCompletePersons() {
        // Empties the shared profiles list at once; the reply refills it with every profile the
        // server returns.
        profiles.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/autocomppersons", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                GeneralResponse response = gson.fromJson(result, GeneralResponse.class);
                if (!response.isError()) {
                    Type tp = new TypeToken<List<Profile>>() {
                    }.getType();
                    // The data string is parsed a second time into Profile objects.
                    List<Profile> profileList = gson.fromJson(response.getData(), tp);
                    profiles.addAll(profileList);
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                    else
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                else
                    Toast.makeText(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postData = new JsonObject();
                postData.addProperty("companyCode", user.getCompanyCode());
                postData.addProperty("userId", user.getUserId());

                String requestBody = postData.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Adding request to request queue
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Handle data search text
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting sets the search text and reloads only the visible list from the start;
            // typing alone sends nothing.
            searchText = query;
            if (activityList.getVisibility() == View.VISIBLE)
                loadActivities(true);
            else loadVisitPlans(true);
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Delete Listener for activity list
     */
    private SwipeActionListener activityDeleteListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
            // The row is read by the holder's adapter position, while the callback's position is
            // what the dialog later passes to deleteActivity and notifyItemChanged.
            final CrmActivity activity = activities.get(viewHolder.getAdapterPosition());
            // Only a left swipe on a row the current user created asks for confirmation. Any other
            // swipe only puts the row back.
            if (direction == ItemTouchHelper.LEFT && activity.getCreatorId().equals(user.getUserId())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Aktiviteyi Silmek İstediğinize Emin Misiniz?");
                // Not cancelable, so only Yes or No closes it; No redraws the row to undo the
                // swipe.
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deleting goes to the server first; the row leaves the list only
                                // when the reply succeeds.
                                deleteActivity(String.valueOf(activity.getId()), position);
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                activityAdapter.notifyItemChanged(position);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // notifyItemChanged rebinds the row, so it slides back into place.
                activityAdapter.notifyItemChanged(position);
            }

        }
    };

    /**
     * Delete Listener for plan list
     */
    private SwipeActionListener planDeleteListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction, final int position) {
            // Like the activity listener, only a left swipe on a plan the current user created
            // asks for confirmation.
            final VisitPlan plan = visitPlans.get(viewHolder.getAdapterPosition());
            if (direction == ItemTouchHelper.LEFT && plan.getCreatorId().equals(user.getUserId())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Aktivite Planını Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The plan is removed from the list only after the server confirms
                                // the deletion.
                                deleteVisitPlan(plan.getId(), position);
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                visitPlanAdapter.notifyItemChanged(position);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Any other swipe only rebinds the row so it slides back.
                visitPlanAdapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Highlight the selected owner tab and reset the color of the others
     *
     * @param view : clicked tab button
     */
    private void highlightTab(View view) {
        // Remembered so the highlight can be reapplied when the view is rebuilt or the list is
        // switched.
        selectedTabView = view;

        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            Button tab = (Button) tabsLayout.getChildAt(i);

            // A tab is dark when its label equals the clicked tab's label or its index equals
            // selectedTabIndex. Every child of tabsLayout must be a Button for the cast.
            if (tab.getText().toString().equals(((Button) view).getText().toString()) || i == selectedTabIndex) {
                // From Lollipop on the background tint list is used; older versions tint the
                // background drawable with a colour filter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    tab.setBackgroundTintList(getActivity().getResources().getColorStateList(valvotec.mepsanwflow.R.color.colorPrimaryDark));
                } else {
                    tab.getBackground().setColorFilter(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    tab.setBackgroundTintList(getActivity().getResources().getColorStateList(valvotec.mepsanwflow.R.color.colorPrimary));
                } else {
                    tab.getBackground().setColorFilter(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            }

        }
    }

    /**
     * Colours the drop-down rows so the current choice stands out; the title spinner's listener
     * writes selectedPosition.
     */
    class ActivityTitleAdapter extends ArrayAdapter<CharSequence> {
        /**
         * Stays -1 until the first selection, so no row is highlighted before then.
         */
        private int selectedPosition = -1;

        ActivityTitleAdapter(@NonNull Context context, int resource, @NonNull CharSequence[] objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The cast assumes the row layout's root view is a TextView.
            View view = super.getDropDownView(position, convertView, parent);
            ((TextView) view).setTextColor(position == selectedPosition ? getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimaryLight) : getResources().getColor(valvotec.mepsanwflow.R.color.grey_40));
            return view;
        }
    }

    /**
     * RELOAD DATA FROM CASE FORWARDING FROM ANOTHER FRAGMENT
     */
    @Override
    public void reloadData() {
        // Only flags the reload; the lists are fetched when onCreateView runs again or the title
        // spinner switches list.
        reloadNeeded = true;
    }

    /*Lifecycle methods implements*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dates in requests and replies use this pattern through the shared gson, while the user
        // argument travels through a plain Gson.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // The user argument must be present, since ownerId below and nearly every request read
            // from it.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        // The Turkish locale is used for every date text written or parsed by this fragment.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        profiles = new ArrayList<>();
        customerProfiles = new ArrayList<>();
        activities = new ArrayList<>();
        visitPlans = new ArrayList<>();

        activityAdapter = new ActivityAdapter(activities, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Taps less than 1000 ms after the last accepted one are ignored. Example: a tap
                // at 5000 ms is accepted, one at 5600 ms is dropped and one at 6100 ms is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Opening an activity needs the user to pass hasAuth for this code; otherwise an
                // error message is shown.
                if (user.hasAuth("MWPL-B108010")) {

                    CrmActivity selectedActivity = (CrmActivity) item;
                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    args.putString("activityId", selectedActivity.getId());
                    Fragment fragment = new ActivityDetailFragment();
                    fragment.setArguments(args);
                    fragment.setTargetFragment(CrmActivityFragment.this, 0);
                    // The detail screen replaces this fragment on the back stack and targets it,
                    // so it can call reloadData before the user returns.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "actdetail").addToBackStack("actdetail").commit();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage));
                    else
                        Toast.makeText(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });

        visitPlanAdapter = new VisitPlanAdapter(visitPlans, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Opening a plan needs this code to pass hasAuth; the plan then opens in read
                // mode.
                if (user.hasAuth("MWPL-B109010")) {
                    VisitPlan selectedPlan = (VisitPlan) item;
                    Bundle args = new Bundle();
                    args.putString("user", new Gson().toJson(user));
                    args.putString("planId", selectedPlan.getId());
                    args.putBoolean("editMode", false);
                    Fragment fragment = new VisitPlanDetailFragment();
                    fragment.setArguments(args);
                    fragment.setTargetFragment(CrmActivityFragment.this, 0);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "actdetail").addToBackStack("actdetail").commit();
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage));
                    else
                        Toast.makeText(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });

        // Starts with the current user as owner until a dialog changes it.
        ownerId = user.getUserId();
        // Starts the attribute fetch whose reply builds both dialogs.
        loadActivityAttributes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other menus added before inflating this fragment's search menu.
        menu.clear();
        inflater.inflate(valvotec.mepsanwflow.R.menu.menu_contact_list, menu);
        MenuItem searchItem = menu.findItem(valvotec.mepsanwflow.R.id.searchBar);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Ara...");
        searchView.setOnQueryTextListener(queryListener);

        // Closing the search drops the text and reloads the visible list from the start.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchText = "";
                if (activityList.getVisibility() == View.VISIBLE)
                    loadActivities(true);
                else loadVisitPlans(true);
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(valvotec.mepsanwflow.R.layout.fragment_crm_activities, container, false);

        Toolbar toolbar = rootView.findViewById(valvotec.mepsanwflow.R.id.toolbar);
        toolbar.setNavigationIcon(valvotec.mepsanwflow.R.drawable.ic_menu);
        toolbar.setTitle("");
        // The title spinner in the toolbar switches between visit plans and activities.
        final AppCompatSpinner titleSpinner = toolbar.findViewById(valvotec.mepsanwflow.R.id.spinnerTitle);
        final Button tabMyTask = rootView.findViewById(valvotec.mepsanwflow.R.id.tabMyTask);
        final Button tabOtherTask = rootView.findViewById(valvotec.mepsanwflow.R.id.tabOtherTask);
        activityList = rootView.findViewById(valvotec.mepsanwflow.R.id.recycleActivityList);
        planList = rootView.findViewById(valvotec.mepsanwflow.R.id.recyclePlanList);

        // Position 0 of the title array shows the visit plans and any other position the
        // activities, as the listener below decides.
        ActivityTitleAdapter adapter = new ActivityTitleAdapter(getActivity(), valvotec.mepsanwflow.R.layout.item_title, getResources().getStringArray(valvotec.mepsanwflow.R.array.activityTitle));
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                ActivityTitleAdapter adapter = (ActivityTitleAdapter) adapterView.getAdapter();
                // Writes the adapter's selection so its drop-down highlights the chosen row.
                adapter.selectedPosition = pos;
                // With no row view, only list visibility and the badge counts are switched;
                // neither list is reloaded.
                if (view == null) {
                    activityList.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                    planList.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                    if (pos == 0)
                        loadVisitPlanCounts();
                    else loadActivityCounts();
                    return;
                }
                TextView spinnerText=view.findViewById(valvotec.mepsanwflow.R.id.text1);
                spinnerText.setTextColor(getResources().getColor(android.R.color.white));
                spinnerText.setTypeface(null, Typeface.NORMAL);
                // The first callback with a view is skipped, since onCreateView loads the visible
                // list itself.
                if (firstLoad) {
                    firstLoad = false;
                    return;
                }
                // Switching shows the full-screen progress and clears the search. The chosen list
                // is reloaded only when empty or flagged; otherwise its cached rows are shown at
                // once.
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                searchText = "";
                if (pos == 0) {
                    activityList.setVisibility(View.GONE);
                    planList.setVisibility(View.VISIBLE);
                    tabMyTask.setText("Aktivite Planlarım");
                    tabOtherTask.setText("Ekibimin Aktivite Planları");
                    loadVisitPlanCounts();
                    // reloadNeeded is consumed by whichever list is shown first after it was set.
                    if (visitPlans.isEmpty() || reloadNeeded) {
                        loadVisitPlans(true);
                        reloadNeeded = false;
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    activityList.setVisibility(View.VISIBLE);
                    planList.setVisibility(View.GONE);
                    tabMyTask.setText("Aktivitelerim");
                    tabOtherTask.setText("Ekibimin Aktiviteleri");
                    loadActivityCounts();
                    if (activities.isEmpty() || reloadNeeded) {
                        loadActivities(true);
                        reloadNeeded = false;
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                }
                // Reapplies the owner tab highlight, since the tab labels just changed.
                if (selectedTabView != null)
                    highlightTab(selectedTabView);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        titleSpinner.setAdapter(adapter);


        // Makes this toolbar the activity's action bar, so onCreateOptionsMenu places the search
        // item in it.
        if (getActivity() != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.progress);
        tabsLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.lytTabs);
        final FloatingActionButton fab = rootView.findViewById(valvotec.mepsanwflow.R.id.fab_add);
        emptyBox = rootView.findViewById(valvotec.mepsanwflow.R.id.llEmptyBox);
        contentLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.content);
        loadingLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.loadItemsLayout_recyclerView);
        emptyMessage = rootView.findViewById(valvotec.mepsanwflow.R.id.emptyMessage);

        LinearLayoutManager actLayoutManager = new LinearLayoutManager(getActivity());
        activityList.setLayoutManager(actLayoutManager);
        activityList.setHasFixedSize(true);
        activityList.setAdapter(activityAdapter);
        activityList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager plnLayoutManager = new LinearLayoutManager(getActivity());
        planList.setLayoutManager(plnLayoutManager);
        planList.setHasFixedSize(true);
        planList.setAdapter(visitPlanAdapter);
        planList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Swipe to delete is attached only when the user passes hasAuth for this code; the
        // callback allows left swipes only, drawn in the red delete style.
        if (user.hasAuth("MWPL-B108030")) {
            // Built once and reused, so a rebuilt view attaches the same callback to its new list.
            if (activitySwipeCallback == null) {
                activitySwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, activityDeleteListener);
                activitySwipeCallback.setRightColor(ContextCompat.getColor(getActivity(), valvotec.mepsanwflow.R.color.red_400));
                activitySwipeCallback.setRightText("Sil");
                activitySwipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), valvotec.mepsanwflow.R.drawable.ic_garbage));
                activitySwipeCallback.setIconPadding((int) getResources().getDimension(valvotec.mepsanwflow.R.dimen.spacing_large));
                // 18 scaled pixels converted to pixels, so the text follows the user's font scale.
                activitySwipeCallback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);
            }
            new ItemTouchHelper(activitySwipeCallback).attachToRecyclerView(activityList);
        }
        if (user.hasAuth("MWPL-B109030")) {
            if (planSwipeCallback == null) {
                planSwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, planDeleteListener);
                planSwipeCallback.setRightColor(ContextCompat.getColor(getActivity(), valvotec.mepsanwflow.R.color.red_400));
                planSwipeCallback.setRightText("Sil");
                planSwipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), valvotec.mepsanwflow.R.drawable.ic_garbage));
                planSwipeCallback.setIconPadding((int) getResources().getDimension(valvotec.mepsanwflow.R.dimen.spacing_large));
                planSwipeCallback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);
            }
            new ItemTouchHelper(planSwipeCallback).attachToRecyclerView(planList);
        }

        activityScrollListener = new EndlessScrollListener(actLayoutManager) {
            @Override
            public void onLoadMore(int i, int totalCount, RecyclerView recyclerView) {
                // Pages only while no list request is pending and the loaded count differs from
                // the server total. With a total of 12 and 10 rows loaded, one more page is
                // requested.
                if (!loading && activityTotal != activities.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadActivities(false);
                }
            }
        };
        activityList.addOnScrollListener(activityScrollListener);
        activityList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // down
                if (dy > 0) {
                    // Scrolling down turns the add button into a scroll-to-top button with a
                    // blue-grey tint; scrolling up turns it back.
                    fab.setImageResource(valvotec.mepsanwflow.R.drawable.ic_up);
                    if (getActivity() != null)
                        fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), valvotec.mepsanwflow.R.color.blue_grey_400));
                } else {
                    fab.setImageResource(valvotec.mepsanwflow.R.drawable.ic_add);
                    if (getActivity() != null)
                        fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), valvotec.mepsanwflow.R.color.colorPrimaryLight));
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        planScrollListener = new EndlessScrollListener(plnLayoutManager) {
            @Override
            public void onLoadMore(int i, int totalCount, RecyclerView recyclerView) {
                // Same paging rule for plans, sharing the loading flag with the activity list.
                if (!loading && planTotal != visitPlans.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadVisitPlans(false);
                }
            }
        };
        planList.addOnScrollListener(planScrollListener);
        planList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // down
                if (dy > 0) {
                    fab.setImageResource(valvotec.mepsanwflow.R.drawable.ic_up);
                    if (getActivity() != null)
                        fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), valvotec.mepsanwflow.R.color.blue_grey_400));
                } else {
                    fab.setImageResource(valvotec.mepsanwflow.R.drawable.ic_add);
                    if (getActivity() != null)
                        fab.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), valvotec.mepsanwflow.R.color.colorPrimaryLight));
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tint colour holds the state: blue-grey scrolls the visible list to the top,
                // and any other tint creates a new entry for the visible list if the user has the
                // permission.
                if (fab.getBackgroundTintList() != null && fab.getBackgroundTintList().getDefaultColor() == getResources().getColor(valvotec.mepsanwflow.R.color.blue_grey_400))
                    (activityList.getVisibility() == View.VISIBLE ? activityList : planList).smoothScrollToPosition(0);
                else {
                    if (activityList.getVisibility() == View.VISIBLE) {
                        // Adding an activity needs this code to pass hasAuth and opens the dialog
                        // in new mode.
                        if (user.hasAuth("MWPL-B108020"))
                            showActivityDialog(null);
                        else if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage));
                        else
                            Toast.makeText(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    } else {
                        // Adding a plan needs this code to pass hasAuth.
                        if (user.hasAuth("MWPL-B109020"))
                            showNewVisitPlanDialog();
                        else if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage));
                        else
                            Toast.makeText(getActivity(), getResources().getString(valvotec.mepsanwflow.R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The full-screen progress stays until the first list reply.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        viewNotStart = rootView.findViewById(valvotec.mepsanwflow.R.id.viewNotStart);
        FloatingActionButton btnNotStart = rootView.findViewById(valvotec.mepsanwflow.R.id.notStartButton);
        LinearLayout notStartLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.notStartLayout);
        notStartText = rootView.findViewById(valvotec.mepsanwflow.R.id.notStartText);

        viewResume = rootView.findViewById(valvotec.mepsanwflow.R.id.viewResume);
        FloatingActionButton btnResume = rootView.findViewById(valvotec.mepsanwflow.R.id.resumeButton);
        LinearLayout resumeLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.resumeLayout);
        resumeText = rootView.findViewById(valvotec.mepsanwflow.R.id.resumeText);

        viewLate = rootView.findViewById(valvotec.mepsanwflow.R.id.viewLate);
        FloatingActionButton btnLate = rootView.findViewById(valvotec.mepsanwflow.R.id.lateButton);
        LinearLayout lateLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.lateLayout);
        lateText = rootView.findViewById(valvotec.mepsanwflow.R.id.lateText);

        viewEndToday = rootView.findViewById(valvotec.mepsanwflow.R.id.viewEndToday);
        FloatingActionButton btnEndToday = rootView.findViewById(valvotec.mepsanwflow.R.id.endTodayButton);
        LinearLayout endTodayLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.endTodayLayout);
        endTodayText = rootView.findViewById(valvotec.mepsanwflow.R.id.endTodayText);

        refreshLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the visible list from the start together with its counts.
                refreshLayout.setRefreshing(true);
                if (activityList.getVisibility() == View.VISIBLE) {
                    loadActivityCounts();
                    loadActivities(true);
                } else {
                    loadVisitPlans(true);
                    loadVisitPlanCounts();
                }

            }
        });

        // Persons are fetched only once; a rebuilt view reuses the filled list.
        if (profiles.isEmpty())
            loadAutoCompletePersons();

        // Each badge button and its surrounding layout act alike. If its indicator is already
        // visible the filter is cleared; otherwise its status code is set and its indicator shown.
        // Then the visible list reloads.
        btnNotStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewNotStart.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A3";
                    applyTabFilter(viewNotStart);
                }
            }
        });
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewResume.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A2";
                    applyTabFilter(viewResume);
                }
            }
        });
        btnLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewLate.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A4";
                    applyTabFilter(viewLate);
                }
            }
        });
        btnEndToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewEndToday.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A1";
                    applyTabFilter(viewEndToday);
                }
            }
        });
        // The layouts around the badges repeat their buttons' toggles, so a tap anywhere on a
        // badge works.
        notStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewNotStart.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A3";
                    applyTabFilter(viewNotStart);
                }
            }
        });

        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewResume.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A2";
                    applyTabFilter(viewResume);
                }
            }
        });
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewLate.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A4";
                    applyTabFilter(viewLate);
                }
            }
        });
        endTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewEndToday.getVisibility() == View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                    statusFilter = "";
                    applyTabFilter(null);
                } else {
                    statusFilter = "A1";
                    applyTabFilter(viewEndToday);
                }
            }
        });

        // The team tab switches the owner scope for every later list and count request and reloads
        // the visible list and its counts.
        tabOtherTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ownerType = "TEAM";
                refreshLayout.setRefreshing(true);
                selectedTabIndex = 1;
                highlightTab(view);
                searchText = "";
                if (activityList.getVisibility() == View.VISIBLE) {
                    loadActivityCounts();
                    loadActivities(true);
                } else {
                    loadVisitPlans(true);
                    loadVisitPlanCounts();
                }
            }
        });
        // The own tab restores the owner scope to the current user and reloads the same way.
        tabMyTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ownerType = "OWN";
                refreshLayout.setRefreshing(true);
                selectedTabIndex = 0;
                highlightTab(view);
                searchText = "";
                if (activityList.getVisibility() == View.VISIBLE) {
                    loadActivityCounts();
                    loadActivities(true);
                } else {
                    loadVisitPlans(true);
                    loadVisitPlanCounts();
                }
            }
        });

        // Initial load for the list the layout shows. Cached rows are reused when the view is
        // rebuilt, unless reloadData flagged a reload.
        refreshLayout.setRefreshing(true);
        // Restores the status indicator, since the rebuilt views start with their layout defaults.
        showSelectedTab();
        if (activityList.getVisibility() == View.VISIBLE) {
            tabMyTask.setText("Aktivitelerim");
            tabOtherTask.setText("Ekibimin Aktiviteleri");
            if (activities.isEmpty() || reloadNeeded) {
                loadActivities(true);
                loadActivityCounts();
                reloadNeeded = false;
            } else {
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        } else {
            tabMyTask.setText("Aktivite Planlarım");
            tabOtherTask.setText("Ekibimin Aktivite Planları");
            if (visitPlans.isEmpty() || reloadNeeded) {
                loadVisitPlans(true);
                loadVisitPlanCounts();
                reloadNeeded = false;
            } else {
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        }
        // Restores the owner tab highlight from before the view was rebuilt.
        if (selectedTabView != null)
            highlightTab(selectedTabView);
        return rootView;
    }

    /**
     * Shared by the attribute and responsible spinners: labels longer than 10 characters drop to
     * 13 sp, others use 15 sp, with padding removed.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView currName = view.findViewById(valvotec.mepsanwflow.R.id.currency_name);
        currName.setTextSize(currName.getText().toString().length() > 10 ? 13 : 15);
        currName.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
