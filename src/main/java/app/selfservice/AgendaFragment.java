/*
 * Shows the user's own or team agenda as a list fetched one week per POST request and appended
 * while scrolling, and creates activities, visit plans and tasks through three dialogs. onCreate
 * reads the user from the arguments and starts the lookups: activity attributes, whose answer
 * builds the activity and visit plan dialogs, task types for the task dialog, and the people lists
 * behind the name suggestions. onCreateView wires the tabs, pull-to-refresh, endless scrolling and
 * a floating button that opens one action row per dialog. The calendar field is the paging cursor,
 * id fields set by picking a suggestion are read by the accept buttons, and a successful save
 * reloads from today.
 */
package app.selfservice;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import adapter.ReloadListener;

import app.adapters.AgendaAdapter;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;

import app.crm.ActivityDetailFragment;
import app.crm.VisitPlanDetailFragment;

import app.ui.EndlessScrollListener;

import app.util2.AppUtils;
import app.util2.ViewAnimations;

import valvotec.mepsanwflow.R;

import valvotec.model.ActivityAttributeHolder;
import valvotec.model.Agenda;
import valvotec.model.CrmActivity;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.TaskAssign;
import valvotec.model.User;
import valvotec.model.VisitPlan;

/**
 * Implements ReloadListener so that markForReload can ask for a fresh load the next time the view
 * is built. The fragment is also the item-selected listener of several activity dialog spinners,
 * where onItemSelected only resizes the chosen label.
 */
public class AgendaFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * The list behind agendaAdapter, created in onCreate and handed to the adapter there, so both
     * share it. Each page's answer is appended here and the adapter notified; a clean load clears
     * it first. onCreateView reads its emptiness to decide whether to load at all.
     */
    private List<Agenda> agendaItems;
    private AgendaAdapter agendaAdapter;
    /**
     * Set in onCreateView. A clean load calls resetState on it so that endless paging starts
     * counting again with the new, emptied list.
     */
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout progressLayout;
    private RelativeLayout loadItemsLayout;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout tabLayout;
    /**
     * Built in onCreate with a fixed date pattern. It parses each service answer into
     * GeneralResponse, parses that answer's data again into the typed list or object, and turns
     * the saved objects into JSON strings placed inside request bodies.
     */
    private Gson gson;
    /**
     * Parsed from the "user" argument in onCreate. Every request body, the default owner and
     * assignee, and the permission checks read it, so it must be set before any of them run.
     */
    private User user;
    /**
     * Null until the activity attributes have loaded, because createActivityDialogs builds it from
     * them. showActivityDialog and the customer lookups all reach their views through it.
     */
    private Dialog newActivityDialog;
    /**
     * Built together with the activity dialog from the attributes, so it is also null until they
     * load, which is why showVisitPlanDialog returns early on null.
     */
    private Dialog newVisitPlanDialog;
    /**
     * Built in onCreate by createTaskDialog, before loadTaskTypes is started, so the task type
     * answer can always find its spinner.
     */
    private Dialog newTaskDialog;
    /**
     * Day-only pattern used for the agenda's first and last date. dateTimeFormat adds hours and
     * minutes and is used for every date text in the dialogs, which the accept buttons parse back
     * into Date values.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * Paging cursor for the agenda: each loadAgenda call reads it as the week's start and leaves
     * it one week later. Callers reset it to now before any clean load.
     */
    private Calendar calendar;
    /**
     * Sent as "type" in the agenda body. The two tab buttons switch it between "OWN" and "TEAM"
     * before a clean load; getBody reads the field when Volley builds the body, not when the
     * request is made.
     */
    private String agendaType = "OWN";
    /**
     * Elapsed-realtime time of the last item click that was acted on, so a second click within
     * 1000 ms is ignored.
     */
    private long lastClickTime = 0;
    /**
     * True from the start of loadAgenda until its answer or error arrives. onLoadMore checks it so
     * that scrolling never starts a second page while one is in flight.
     */
    private boolean loading = false;
    /**
     * The agenda page in flight, cancelled by a clean load so its late answer is not appended.
     */
    private Request agendaRequest;
    /**
     * Set by markForReload and consumed by onCreateView, which then loads the agenda again even if
     * items are still held, and clears the flag.
     */
    private boolean needsReload = false;

    /**
     * People offered in both task dialog name fields. loadMessageProfiles fills it and appends the
     * signed-in user to it, so that user can always be picked.
     */
    private List<Profile> messageProfiles;
    /**
     * People offered as owner in the activity and visit plan dialogs, filled once by loadOwners.
     * ownerAdapter is rebuilt over it at each opening of either dialog, and the field holds
     * whichever adapter was built last.
     */
    private List<Profile> ownerProfiles;
    private ProfileAutoCompleteAdapter ownerAdapter;
    /**
     * The latest customer search result, cleared when a new search starts and refilled from its
     * answer.
     */
    private List<Profile> customerProfiles;
    /**
     * The customer search watcher of the activity dialog's last opening, replaced at the next.
     */
    private TextWatcher customerNameWatcher;

    /**
     * Opens and closes the three action rows through toggleActions. The row names do not match
     * their use: saveLayout opens the visit plan dialog, acceptLayout the activity dialog and
     * deleteLayout the task dialog.
     */
    private FloatingActionButton addButton;
    /**
     * Whether the action rows are open, as returned by ViewAnimations.rotateFab. The Back key
     * handler and the backdrop read it to close them.
     */
    private boolean actionsVisible = false;
    private LinearLayout saveLayout;
    private LinearLayout acceptLayout;
    private LinearLayout deleteLayout;
    /**
     * Shown behind the open action rows; a tap on it closes them.
     */
    private View backDrop;

    /**
     * The last tab button chosen. onCreateView reapplies its highlight after the view is rebuilt;
     * selectTab matches tabs by their text, so a button from the old view still marks the matching
     * new one.
     */
    private View selectedTabView;
    /**
     * Lists for the activity dialog's type, timing, priority, status and location spinners; null
     * until loadActivityAttributes succeeds.
     */
    private ActivityAttributeHolder attributes;

    /**
     * Owner id for the activity and visit plan dialogs. Each opening resets it to the signed-in
     * user, a picked suggestion replaces it, and the visit plan clear icon sets it to "", which
     * blocks that dialog's accept.
     */
    private String ownerId;
    /**
     * Customer chosen in the activity dialog; "" means none picked, which the accept button
     * rejects. customerType is "K" for the first customer type spinner entry and "P" for any
     * other.
     */
    private String customerId = "";
    private String customerType = "K";
    private String customerName = "";
    /**
     * Owner and assignee ids for the task dialog, where "-1" means not picked. Each opening sets
     * the assignee to the signed-in user and the owner back to "-1".
     */
    private String taskOwnerId = "-1";
    private String taskAssignedId = "-1";

    /**
     * Task types from loadTaskTypes. The task type spinner's adapter is built over this list, so a
     * spinner position indexes it directly.
     */
    private List<General> taskTypes = new ArrayList<>();

    /**
     * Fetches the task types and binds them to the task dialog's type spinner. The list is cleared
     * first, so it stays empty until an answer arrives and the task accept button refuses to save
     * meanwhile.
     */
    private void loadTaskTypes() {
        taskTypes.clear();

        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/tasktypes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can come after the fragment has left its activity, when
                        // getActivity would be null; the answer is then dropped.
                        if (!isAdded()) return;
                        // Each service answers with a GeneralResponse carrying an error flag, a
                        // message and a data part; on success the data part is parsed a second
                        // time into the typed list.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // The anonymous TypeToken subclass keeps the generic element type,
                            // which a plain List.class would lose, so Gson builds General objects
                            // and not maps.
                            Type type = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> list = gson.fromJson(generalResponse.getData(), type);

                            taskTypes.addAll(list);

                            AppCompatSpinner spinnerType = newTaskDialog.findViewById(R.id.taskType);
                            // A new adapter is set over the filled taskTypes list, so spinner
                            // positions match list indexes used by the task accept button.
                            CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), taskTypes);
                            spinnerType.setAdapter(adapter);
                        } else {
                            AppUtils.showError(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    // Volley leaves networkResponse null when no HTTP answer came at all, for
                    // example on a timeout or no connection, so the status switch below cannot be
                    // reached then.
                    if (error.networkResponse == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    // Only status 400 and 500 show a message; any other status code ends here
                    // silently.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a small JSON object sent as UTF-8 bytes. Volley calls getBody when
                // it sends the request, so the values are read from user at that moment.
                JsonObject parameters = new JsonObject();

                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("companyCode", user.getCompanyCode());

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        // Every request in this fragment carries this same tag, which lets Volley's queue cancel
        // them together by tag.
        req.setTag("MEP_WF");
        // The request only is queued here; its listener runs later, on Volley's delivery, so
        // nothing after this call can rely on the answer.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Sorts one page in place by ascending start date. Pages are appended as they come, so order
     * across the whole list follows the order the weeks were requested.
     */
    private void sortAgenda(List<Agenda> agendaList) {
        Collections.sort(agendaList, new Comparator<Agenda>() {
            @Override
            public int compare(Agenda t1, Agenda t2) {
                return t1.getStartDate().compareTo(t2.getStartDate());
            }
        });
    }

    /**
     * Sends a new visit plan. On success the dialog closes, a confirmation shows and the agenda
     * reloads from the current week; on a service error the dialog stays open so the entries can
     * be corrected.
     */
    private void saveVisitPlan(VisitPlan visitPlan) {
        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplaninup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            newVisitPlanDialog.dismiss();
                            if (getActivity() != null) {
                                AppUtils.showSuccessDialog(getActivity(), "Aktivite planı eklenmiştir.");
                            } else {
                                Toast.makeText(getActivity(), "Aktivite planı eklenmiştir.", Toast.LENGTH_SHORT).show();
                            }

                            // Resetting the cursor first makes the clean load start at the current
                            // week instead of wherever scrolling had left it.
                            calendar = Calendar.getInstance();
                            loadAgenda(true);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("companyCode", user.getCompanyCode());
                // The plan goes as a JSON string inside the "plan" property, not as a nested
                // object, with its dates written in the Gson date pattern from onCreate.
                parameters.addProperty("plan", gson.toJson(visitPlan));

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    private void showActivityDialog() {
        // When the dialog does not exist yet, this call only builds it and shows nothing. The
        // dialog appears from the next call on. createActivityDialogs reads attributes, so it is
        // built only once the activity attributes have loaded.
        if (newActivityDialog == null) {
            // Create dialog if it has not already been created.
            if (attributes != null) createActivityDialogs();
        } else {
            // Init dialog views.
            View descEnd = newActivityDialog.findViewById(R.id.endDescLayout);
            // Views are looked up again at every opening; the listeners set below capture these
            // locals and are replaced at each opening, so none from an earlier opening stays
            // active.
            TextView dateTextView = newActivityDialog.findViewById(R.id.date);
            TextView headerTextView = newActivityDialog.findViewById(R.id.header);
            AppCompatEditText activitySubjectEditText = newActivityDialog.findViewById(R.id.activitySubject);
            AppCompatEditText descEditText = newActivityDialog.findViewById(R.id.desc);
            AppCompatEditText endDescEditText = newActivityDialog.findViewById(R.id.endDesc);
            AppCompatEditText locationEditText = newActivityDialog.findViewById(R.id.activityLocation);
            AutoCompleteTextView ownerEditText = newActivityDialog.findViewById(R.id.activityOwner);
            AppCompatCheckBox checkBoxAllDay = newActivityDialog.findViewById(R.id.checkboxAllDay);
            AppCompatSpinner spinnerHour = newActivityDialog.findViewById(R.id.activityHour);
            AppCompatSpinner spinnerMinute = newActivityDialog.findViewById(R.id.activityMinute);
            AppCompatSpinner spinnerType = newActivityDialog.findViewById(R.id.spinnerType);
            AppCompatSpinner spinnerTimingType = newActivityDialog.findViewById(R.id.spinnerTimingType);
            AppCompatSpinner spinnerPriority = newActivityDialog.findViewById(R.id.spinnerPriority);
            AppCompatSpinner spinnerStatus = newActivityDialog.findViewById(R.id.spinnerStatu);
            AppCompatSpinner spinnerLocationType = newActivityDialog.findViewById(R.id.spinnerLocation);
            AppCompatSpinner spinnerCustomerResp = newActivityDialog.findViewById(R.id.spinnerCustomerResp);
            // Set again at each opening; the fragment's onItemSelected only resizes the chosen
            // label.
            spinnerCustomerResp.setOnItemSelectedListener(this);
            AutoCompleteTextView customerNameAutoComplete = newActivityDialog.findViewById(R.id.customerName);

            // Removing the previous opening's watcher before adding a new one keeps one search per
            // edit; without it every opening would add another watcher and each keystroke would
            // start several searches.
            customerNameAutoComplete.removeTextChangedListener(customerNameWatcher);
            customerNameAutoComplete.addTextChangedListener(customerNameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A search starts from three characters on: typing "AB" does nothing, "ABC"
                    // starts one, and each further keystroke starts another.
                    if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                        customerNameAutoComplete.dismissDropDown();
                        newActivityDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        newActivityDialog.findViewById(R.id.scrollContent).setVisibility(View.GONE);
                        // toUpperCase uses the device locale, so under a Turkish locale "i"
                        // becomes dotted "İ". The form is hidden behind the progress view here,
                        // and loadCustomers swaps them back when it answers or fails.
                        loadCustomers(customerType, editable.toString().toUpperCase());
                    }
                }
            });

            customerNameAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The picked entry's title is taken as the customer id and its name as the
                    // display name.
                    String id = ((UnfilteredProfileAutoCompleteAdapter) customerNameAutoComplete.getAdapter()).getItem(i).getTitle();
                    String name = ((UnfilteredProfileAutoCompleteAdapter) customerNameAutoComplete.getAdapter()).getItem(i).getName();
                    customerNameAutoComplete.dismissDropDown();

                    // Contacts are fetched only for customer type "K"; for other types the contact
                    // spinner keeps the null adapter set when the dialog opened.
                    if (customerType.equals("K")) {
                        loadCustomerResponsibles(id, "");
                    }

                    // These are read by the accept button and change only through a pick, so
                    // typing a name without picking leaves customerId at "" and the save is
                    // refused.
                    customerId = id;
                    customerName = name;
                }
            });

            // Rebuilt at each opening so people loaded by loadOwners after the previous opening
            // are offered; without an activity the previous adapter is kept.
            if (getActivity() != null) {
                ownerAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, ownerProfiles);
            }
            ownerEditText.setAdapter(ownerAdapter);
            ownerEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id changes only on a pick, so editing the text afterwards without
                    // picking keeps the earlier id, which is the signed-in user by default.
                    if (ownerAdapter.getItem(position) != null)
                        ownerId = ownerAdapter.getItem(position).getUserId();
                    ownerEditText.dismissDropDown();
                }
            });
            ownerEditText.dismissDropDown();

            // Replaces the fragment listener set in createActivityDialogs. A status id containing
            // "A" or "B" hides the end description and clears its text so none is sent; any other
            // id shows it.
            spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView col = view.findViewById(R.id.currency_name);
                    // Labels over 10 characters get 13 sp and shorter ones 15 sp, the same rule as
                    // the fragment's onItemSelected.
                    col.setTextSize(col.getText().toString().length() > 10 ? 13 : 15);
                    col.setPadding(0, 0, 0, 0);

                    General general = (General) spinnerStatus.getSelectedItem();
                    if (general.getId().contains("A") || general.getId().contains("B")) {
                        if (endDescEditText.getText() != null)
                            endDescEditText.getText().clear();
                        descEnd.setVisibility(View.GONE);
                    } else {
                        descEnd.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Clear all fields to prevent same data from last adding activity.
            headerTextView.setText("Yeni Aktivite Ekle");
            // The fields are reset at every opening; the dialog object is kept between openings,
            // so text from the previous activity would stay otherwise.
            if (descEditText.getText() != null)
                descEditText.getText().clear();
            dateTextView.setText(dateTimeFormat.format(new Date()));
            activitySubjectEditText.getText().clear();
            // The owner starts as the signed-in user in both the text and ownerId, so it is set
            // even when the user never touches the field.
            ownerEditText.setText(user.getUserName());
            ownerEditText.dismissDropDown();
            ownerId = user.getUserId();
            // Priority starts at position 2 and hour at position 1; the hour position is sent as
            // the hour value, so the default duration is one hour and zero minutes.
            spinnerPriority.setSelection(2);
            spinnerHour.setSelection(1);
            if (locationEditText.getText() != null)
                locationEditText.getText().clear();
            spinnerLocationType.setSelection(0);
            spinnerMinute.setSelection(0);
            spinnerStatus.setSelection(0);
            spinnerTimingType.setSelection(0);
            spinnerType.setSelection(0);
            customerNameAutoComplete.getText().clear();
            // The customer fields and the contact spinner are cleared together, so no customer or
            // contact from the last activity is sent.
            customerType = "K";
            customerId = "";
            customerName = "";
            spinnerCustomerResp.setAdapter(null);

            checkBoxAllDay.setChecked(false);
            // Hidden until a status without "A" or "B" in its id is chosen.
            descEnd.setVisibility(View.GONE);

            // A new click listener is set at each opening so it uses this opening's views.
            Button acceptButton = newActivityDialog.findViewById(R.id.btn_accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type and location type at position 0 are refused, so the first entry of
                    // those lists acts as "none chosen". Subject, description and location are
                    // trimmed, so text of only spaces counts as empty.
                    if (!TextUtils.isEmpty(dateTextView.getText().toString()) && !TextUtils.isEmpty(activitySubjectEditText.getText().toString().trim()) && !customerId.equals("") && !TextUtils.isEmpty(descEditText.getText().toString().trim()) && spinnerType.getSelectedItemPosition() != 0 && spinnerLocationType.getSelectedItemPosition() != 0 && !TextUtils.isEmpty(locationEditText.getText().toString().trim()) && !TextUtils.isEmpty(descEditText.getText().toString().trim())) {
                        CrmActivity activity = new CrmActivity();
                        activity.setSubject(activitySubjectEditText.getText().toString());
                        // The hour spinner's position is sent as the hour value. Minute positions
                        // 0 to 3 map to 0, 15, 30 and 45, so position 2 sends "30"; any other
                        // position leaves the minute unset.
                        activity.setHour(String.valueOf(spinnerHour.getSelectedItemPosition()));
                        switch (spinnerMinute.getSelectedItemPosition()) {
                            case 0:
                                activity.setMinute("0");
                                break;
                            case 1:
                                activity.setMinute("15");
                                break;
                            case 2:
                                activity.setMinute("30");
                                break;
                            case 3:
                                activity.setMinute("45");
                                break;
                        }
                        activity.setTypeId(((General) spinnerType.getSelectedItem()).getId());
                        activity.setTypeName(((General) spinnerType.getSelectedItem()).getName());

                        // Only type "K" carries a customer object, built from the picked name, "0"
                        // and the picked id.
                        if (customerType.equals("K")) {
                            activity.setCustomer(new General(customerName, "0", customerId));
                        }
                        activity.setCustomerType(customerType);
                        // No adapter, or an adapter with position 0 selected, sends an empty
                        // contact; only a pick past position 0 sends the chosen entry.
                        activity.setCustomerResp(spinnerCustomerResp.getAdapter() != null ? spinnerCustomerResp.getSelectedItemPosition() != 0 ? (General) spinnerCustomerResp.getSelectedItem() : new General("", "", "") : new General("", "", ""));
                        activity.setTimingType(((General) spinnerTimingType.getSelectedItem()).getId());
                        activity.setAllDay(checkBoxAllDay.isChecked() ? "1" : "0");
                        activity.setDescription(descEditText.getText().toString());
                        activity.setEndDescription(endDescEditText.getText().toString());
                        activity.setPriority(((General) spinnerPriority.getSelectedItem()).getId());
                        activity.setStatus(((General) spinnerStatus.getSelectedItem()).getId());
                        activity.setLocationType(((General) spinnerLocationType.getSelectedItem()).getId());
                        activity.setLocation(locationEditText.getText().toString());
                        activity.setOwner(new General("", "", ownerId));
                        // A date text that does not parse falls back to the current moment.
                        try {
                            activity.setDate(dateTimeFormat.parse(dateTextView.getText().toString()));
                        } catch (ParseException e) {
                            activity.setDate(new Date());
                        }

                        // The dialog stays open here; only a successful answer in saveActivity
                        // closes it.
                        saveActivity(activity);
                    } else {
                        // A missing customer gets only its warning. Otherwise empty subject,
                        // description and location fields are marked; a field holding only spaces
                        // fails the check above but gets no mark, since the raw text is not empty.
                        if (customerId.equals("")) {
                            if (getActivity() != null) {
                                AppUtils.showWarning(getActivity(), "Lütfen müşteri seçiniz!");
                            } else
                                Toast.makeText(getActivity(), "Lütfen müşteri seçiniz!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(activitySubjectEditText.getText()))
                                activitySubjectEditText.setError("Lütfen konuyu giriniz");
                            if (TextUtils.isEmpty(descEditText.getText()))
                                descEditText.setError("Lütfen konuyu giriniz");
                            if (TextUtils.isEmpty(locationEditText.getText()))
                                locationEditText.setError("Lütfen lokasyonu giriniz");
                            if (getActivity() != null) {
                                AppUtils.showWarning(getActivity(), "Gerekli Alanları Doldurunuz!");
                            } else {
                                Toast.makeText(getActivity(), "Gerekli Alanları Doldurunuz!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            });
            // The background is set after show, once the dialog's window is in use.
            newActivityDialog.show();
            newActivityDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
    }

    private void showTaskDialog() {
        // The assignee starts as the signed-in user, whose name the field shows below.
        taskAssignedId = user.getUserId();

        // Init dialog views.
        final Button cancelButton = newTaskDialog.findViewById(R.id.btn_cancel);
        // The task dialog is the one built in onCreate; it is reused, so every field is reset
        // below.
        AppCompatSpinner spinnerTaskType = newTaskDialog.findViewById(R.id.taskType);
        TextView dateTextView = newTaskDialog.findViewById(R.id.date);

        // The listener only removes the padding of the shown label.
        spinnerTaskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                TextView col = view.findViewById(R.id.currency_name);
                col.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts at the position findDefaultTaskTypeIndex gives, which is 0 while the task types
        // have not loaded.
        spinnerTaskType.setSelection(findDefaultTaskTypeIndex());
        final AutoCompleteTextView assignedToTextView = newTaskDialog.findViewById(R.id.taskAssigned);

        final EditText taskSubjectEditText = newTaskDialog.findViewById(R.id.taskSubject);
        final EditText descEditText = newTaskDialog.findViewById(R.id.desc);
        final AutoCompleteTextView ownerTextView = newTaskDialog.findViewById(R.id.taskOwner);
        final AppCompatCheckBox personelBox = newTaskDialog.findViewById(R.id.taskOnlyPerson);
        final AppCompatCheckBox directionBox = newTaskDialog.findViewById(R.id.email);

        // Each opening starts with empty subject, description and owner, the e-mail box checked
        // and the only-person box cleared. taskOwnerId goes back to "-1", so an owner must be
        // picked every time.
        taskSubjectEditText.getText().clear();
        descEditText.getText().clear();
        personelBox.setChecked(false);
        directionBox.setChecked(true);
        ownerTextView.getText().clear();
        taskOwnerId = "-1";
        assignedToTextView.setText(user.getUserName());

        // One adapter over messageProfiles serves both the owner and the assignee field, so both
        // offer the same people.
        final ProfileAutoCompleteAdapter profileAutoCompleteAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, messageProfiles);
        ownerTextView.setAdapter(profileAutoCompleteAdapter);
        ownerTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem uses the position in the adapter's list, so the id is that of the
                // suggestion tapped.
                Profile selectedProfile = profileAutoCompleteAdapter.getItem(i);
                taskOwnerId = selectedProfile.getUserId();
            }
        });

        assignedToTextView.setAdapter(profileAutoCompleteAdapter);
        assignedToTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Profile selectedProfile = profileAutoCompleteAdapter.getItem(i);
                taskAssignedId = selectedProfile.getUserId();
            }
        });

        // Cancel only closes the dialog; the next opening resets the fields.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newTaskDialog.dismiss();
            }
        });

        final Button acceptButton = newTaskDialog.findViewById(R.id.btn_accept);
        // Accept disables itself once a task is sent, which stops a second send; enabling it here
        // makes each opening start usable again, and it stays disabled until then.
        acceptButton.setEnabled(true);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task needs date, subject and description text, the task types loaded, and
                // both an owner and an assignee picked, where "-1" means not picked. These ids are
                // set only by choosing a suggestion. Typing a name alone sets nothing.
                if (!TextUtils.isEmpty(dateTextView.getText().toString()) && !TextUtils.isEmpty(taskSubjectEditText.getText().toString().trim()) && !TextUtils.isEmpty(descEditText.getText().toString().trim()) && !taskAssignedId.equals("-1") && !taskOwnerId.equals("-1") && !taskTypes.isEmpty()) {
                    TaskAssign newTask = new TaskAssign();
                    acceptButton.setEnabled(false);
                    newTask.setCompanyCode(user.getCompanyCode());
                    newTask.setOperationType("3");
                    // The spinner adapter is built over taskTypes itself, so the spinner position
                    // indexes the same list, which the check above needs loaded.
                    newTask.setTaskTypeName(taskTypes.get(spinnerTaskType.getSelectedItemPosition()).getName());
                    // The id and name come from the same taskTypes entry as the name above.
                    newTask.setTaskTypeId(taskTypes.get(spinnerTaskType.getSelectedItemPosition()).getId());
                    try {
                        newTask.setDate(dateTimeFormat.parse(dateTextView.getText().toString()));
                    } catch (ParseException e) {
                        newTask.setDate(new Date());
                    }

                    newTask.setEndDate(null);

                    // The stored names are the field texts and the ids are the last picks, so a
                    // name edited after picking is sent with the earlier id.
                    newTask.setAssigned(new General(assignedToTextView.getText().toString(), "", taskAssignedId));
                    newTask.setOwner(new General(ownerTextView.getText().toString(), "", taskOwnerId));
                    newTask.setSendEmail(directionBox.isChecked());
                    newTask.setOnlyPerson(personelBox.isChecked());
                    newTask.setSubject(taskSubjectEditText.getText().toString());
                    newTask.setDescription(descEditText.getText().toString());
                    saveTask(newTask);
                } else {
                    // Only empty subject and description get a field error; missing owner or
                    // assignee picks show just the general warning.
                    if (TextUtils.isEmpty(taskSubjectEditText.getText()))
                        taskSubjectEditText.setError(getString(R.string.requireField));
                    if (TextUtils.isEmpty(descEditText.getText()))
                        descEditText.setError(getString(R.string.notDescAlert));
                    AppUtils.showWarningDialog(getActivity(), "Gerekli Alanları Doldurunuz!");
                }
            }
        });

        newTaskDialog.show();
        newTaskDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    private void showVisitPlanDialog() {
        // The dialog is built with the activity attributes. Until they have come, there is none.
        if (newVisitPlanDialog == null) return;
        // Init dialog views.
        AppCompatEditText planNameEditText = newVisitPlanDialog.findViewById(R.id.planName);
        // Unlike the activity dialog, the name, description and dates are not reset here, so
        // entries from the last opening remain.
        AppCompatEditText planDescEditText = newVisitPlanDialog.findViewById(R.id.desc);
        TextView startDateTextView = newVisitPlanDialog.findViewById(R.id.start_date);
        TextView endDateTextView = newVisitPlanDialog.findViewById(R.id.end_date);
        AutoCompleteTextView ownerEditText = newVisitPlanDialog.findViewById(R.id.owner);
        // Owner is initially the current logged in user.
        ownerId = user.getUserId();
        ownerEditText.setText(user.getUserName());
        ownerEditText.dismissDropDown();
        ImageView ownerClear = newVisitPlanDialog.findViewById(R.id.ownerClear);

        // Rebuilt so owners loaded since the last opening are offered; without an activity the
        // previous adapter is kept.
        if (getActivity() != null)
            ownerAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, ownerProfiles);

        ownerEditText.setAdapter(ownerAdapter);
        ownerEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick sets the id and shows the clear icon, which removes both again.
                if (ownerAdapter.getItem(position) != null)
                    ownerId = ownerAdapter.getItem(position).getUserId();
                ownerEditText.dismissDropDown();
                ownerClear.setVisibility(View.VISIBLE);
            }
        });

        ownerClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "" marks the owner as cleared, and the accept check refuses to save until
                // another owner is picked.
                ownerId = "";
                ownerEditText.getText().clear();
                ownerEditText.dismissDropDown();
                v.setVisibility(View.GONE);
            }
        });

        View acceptButton = newVisitPlanDialog.findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and description must be non-blank and an owner must be set; the dates are
                // checked separately below.
                if (planDescEditText.getText() != null && !TextUtils.isEmpty(planDescEditText.getText().toString().trim()) && planNameEditText.getText() != null && !TextUtils.isEmpty(planNameEditText.getText().toString().trim()) && !ownerId.equals("")) {
                    // Creating new visit plan object.
                    VisitPlan newPlan = new VisitPlan();
                    newPlan.setId("0");
                    newPlan.setDescription(planDescEditText.getText().toString());
                    newPlan.setName(planNameEditText.getText().toString());
                    // Both dates are parsed from their texts and the end must be strictly later: a
                    // start and end at the same minute is refused with a warning and nothing is
                    // sent.
                    try {
                        newPlan.setStartDate(dateTimeFormat.parse(startDateTextView.getText().toString()));
                        newPlan.setEndDate(dateTimeFormat.parse(endDateTextView.getText().toString()));
                        if (!newPlan.getEndDate().after(newPlan.getStartDate())) {
                            AppUtils.showWarningDialog(getActivity(), "Hatalı tarih girişi!");
                            return;
                        }
                    } catch (ParseException e) {
                        // A date text that fails to parse is only logged and the plan is still
                        // sent, with that date left as the VisitPlan object had it.
                        e.printStackTrace();
                    }
                    // The owner id goes in both the second and third place of the General.
                    newPlan.setOwner(new General("", ownerId, ownerId));
                    saveVisitPlan(newPlan);
                } else {
                    if (TextUtils.isEmpty(planDescEditText.getText()))
                        planDescEditText.setError(getString(R.string.notDescAlert));
                    if (TextUtils.isEmpty(planNameEditText.getText()))
                        planNameEditText.setError(getString(R.string.notDescAlertRefill));
                    if (ownerId.equals(""))
                        Toast.makeText(getActivity(), "Lütfen Aktivite Sahibini Seçiniz...", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        AppUtils.showWarning(getActivity(), getString(R.string.notDescAlertRefill));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notDescAlertRefill), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        newVisitPlanDialog.show();
        newVisitPlanDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Fetches the people offered as activity and visit plan owners. The list is cleared first and
     * filled from the answer; onCreate is the only caller.
     */
    private void loadOwners() {
        ownerProfiles.clear();

        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/autocomppersons",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dropped when the fragment is no longer attached, since the handlers
                        // below need the activity.
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> list = gson.fromJson(generalResponse.getData(), type);

                            ownerProfiles.addAll(list);
                        } else {
                            if (getActivity() != null)
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            else
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("companyCode", user.getCompanyCode());
                parameters.addProperty("userId", user.getUserId());

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fetches the people offered in the task dialog. The signed-in user is appended to the answer,
     * so that user can be picked as owner or assignee even when the service does not return them.
     */
    private void loadMessageProfiles() {
        messageProfiles.clear();

        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/messageper",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> list = gson.fromJson(generalResponse.getData(), type);

                            Profile currentUserProfile = new Profile();
                            currentUserProfile.setUserId(user.getUserId());
                            currentUserProfile.setUserName(user.getUserName());

                            // Added to the parsed list before it is copied, so messageProfiles
                            // holds the service's people followed by the user.
                            list.add(currentUserProfile);

                            messageProfiles.addAll(list);
                        } else {
                            AppUtils.showError(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                // This body carries "personelList" and userId but, unlike the other requests here,
                // no companyCode.
                parameters.addProperty("personelList", "1");
                parameters.addProperty("userId", user.getUserId());

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the agenda view. The list, adapter and dialogs live in fields created in
        // onCreate, so they survive the view being destroyed and built again.
        View root = inflater.inflate(R.layout.fragment_agenda, container, false);

        // The cast needs the host activity to be an AppCompatActivity.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.dashboardAgenda));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = root.findViewById(R.id.progress);

        Button tabButtonOtherAgenda = root.findViewById(R.id.tabOtherAgenda);
        Button tabButtonMyAgenda = root.findViewById(R.id.tabMyAgenda);
        tabLayout = root.findViewById(R.id.lytTabs);
        RecyclerView recyclerView = root.findViewById(R.id.recycleAgenda);
        emptyLayout = root.findViewById(R.id.llEmptyBox);
        contentLayout = root.findViewById(R.id.content);
        loadItemsLayout = root.findViewById(R.id.loadItemsLayout_recyclerView);
        acceptLayout = root.findViewById(R.id.lyt_accept);
        saveLayout = root.findViewById(R.id.lyt_save);
        deleteLayout = root.findViewById(R.id.lyt_delete);
        backDrop = root.findViewById(R.id.back_drop);
        addButton = root.findViewById(R.id.fab_add);

        // Each action row first closes the rows and then opens its dialog.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActions(addButton);
                showVisitPlanDialog();
            }
        });

        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActions(addButton);
                showActivityDialog();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActions(addButton);
                showTaskDialog();
            }
        });

        // ViewAnimations.init is run on each row before showIn and showOut use it.
        backDrop.setVisibility(View.GONE);
        ViewAnimations.init(saveLayout);
        ViewAnimations.init(deleteLayout);
        ViewAnimations.init(acceptLayout);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActions(v);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActions(addButton);
            }
        });

        // The adapter built in onCreate is attached again, so items held from before still show
        // after the view is rebuilt.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(agendaAdapter);
        // The page number and count passed in are not used; the next week comes from the calendar
        // cursor, and the loading flag keeps scroll events from starting a page while one is in
        // flight.
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadAgenda(false);
                }
            }
        });

        // The root takes focus so its key listener receives Back: while the action rows are open,
        // Back closes them and is consumed, otherwise it passes on.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && actionsVisible) {
                    toggleActions(addButton);
                    return true;
                }
                return false;
            }
        });

        // The progress view stays until the first answer, or is swapped out below when held items
        // are shown.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        // Pull-to-refresh restarts from the current week; loadAgenda with clean also cancels a
        // page still in flight.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                calendar = Calendar.getInstance();
                loadAgenda(true);
            }
        });

        // Switching tab sets the type first, since getBody reads agendaType when the request is
        // sent, then restarts from the current week.
        tabButtonOtherAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agendaType = "TEAM";
                swipeRefresh.setRefreshing(true);
                selectTab(v);
                calendar = Calendar.getInstance();
                loadAgenda(true);
            }
        });

        tabButtonMyAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agendaType = "OWN";
                swipeRefresh.setRefreshing(true);
                selectTab(v);
                calendar = Calendar.getInstance();
                loadAgenda(true);
            }
        });

        swipeRefresh.setRefreshing(true);

        // After a rebuild the remembered tab is highlighted again; agendaType itself was kept in
        // its field.
        if (selectedTabView != null) {
            selectTab(selectedTabView);
        }

        // Loads when a reload was asked for or nothing is held; an earlier load that returned
        // nothing also loads again. Otherwise the held items are shown at once and no request is
        // made.
        if (needsReload || agendaItems.isEmpty()) {
            loadAgenda(true);

            needsReload = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }

        return root;
    }

    /**
     * Highlights the button whose text equals the chosen one's and dims every other child of
     * tabLayout. Each child is cast to Button, so the tab container must hold only buttons; two
     * tabs with the same text would both be highlighted.
     */
    private void selectTab(View v) {
        selectedTabView = v;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            Button tabButton = (Button) tabLayout.getChildAt(i);

            if (tabButton.getText().toString().equals(((Button) v).getText().toString())) {
                // From Lollipop on the background tint is set; older versions get a color filter
                // on the background drawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tabButton.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                else
                    tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tabButton.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                else
                    tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Opens or closes the action rows and stores the new state from rotateFab. The activity row
     * and the visit plan row appear only for users holding their permission codes, the same codes
     * that gate opening those details; the task row always appears.
     */
    private void toggleActions(View view) {
        actionsVisible = ViewAnimations.rotateFab(view, !actionsVisible);
        if (actionsVisible) {
            if (user.hasPermission("MWPL-B108020")) {
                ViewAnimations.showIn(acceptLayout);
            }
            if (user.hasPermission("MWPL-B109020")) {
                ViewAnimations.showIn(saveLayout);
            }
            ViewAnimations.showIn(deleteLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            if (user.hasPermission("MWPL-B108020")) {
                ViewAnimations.showOut(acceptLayout);
            }
            if (user.hasPermission("MWPL-B109020")) {
                ViewAnimations.showOut(saveLayout);
            }
            ViewAnimations.showOut(deleteLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a new activity. On success the dialog closes and the agenda reloads from the current
     * week; a service error shows its message and leaves the dialog open.
     */
    private void saveActivity(final CrmActivity activity) {
        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activityinup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            newActivityDialog.dismiss();
                            AppUtils.showSuccess(getActivity(), "Aktivite Eklendi!");

                            calendar = Calendar.getInstance();
                            loadAgenda(true);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A transport error shows a warning and keeps the dialog open with its entries.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showWarning(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("companyCode", user.getCompanyCode());
                // The activity goes as a JSON string inside the "activity" property.
                parameters.addProperty("activity", gson.toJson(activity));

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Sends a new task. Success closes the dialog and reloads from the current week; on any
     * failure the dialog stays open with its accept button still disabled.
     */
    private void saveTask(final TaskAssign task) {
        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/newtask",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            newTaskDialog.dismiss();
                            AppUtils.showSuccessDialog(getActivity(), "İş ekleme işlemi başarılı.");

                            calendar = Calendar.getInstance();
                            loadAgenda(true);
                        } else {
                            AppUtils.showError(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showError(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();
                // The task goes as a JSON string inside the "task" property, with its date in the
                // Gson pattern from onCreate.
                parameters.addProperty("task", gson.toJson(task));
                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("companyCode", user.getCompanyCode());

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fetches the attribute lists for the activity dialog. onCreate is the only caller, so after a
     * failure neither the activity nor the visit plan dialog is ever built while this fragment
     * lives.
     */
    private void loadActivityAttributes() {
        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activityattribute",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // On success the activity and visit plan dialogs are built from the
                        // attributes. Until then, neither dialog exists, and showVisitPlanDialog
                        // shows nothing.
                        if (!generalResponse.isHasError()) {
                            // Parsed before createActivityDialogs runs, which reads these lists
                            // when building its spinners.
                            attributes = gson.fromJson(generalResponse.getData(), ActivityAttributeHolder.class);
                            createActivityDialogs();
                        } else {
                            if (getActivity() != null)
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            else
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Stopped on both outcomes, since onCreateView turns the refresh indicator
                        // on before any answer arrives.
                        swipeRefresh.setRefreshing(false);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("companyCode", user.getCompanyCode());
                parameters.addProperty("userId", user.getUserId());

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    private void loadAgenda(final boolean clean) {
        // Set first, so a scroll event arriving during this call cannot start a second page.
        loading = true;

        if (clean) {
            // A clean load cancels the page still in flight; Volley does not deliver a cancelled
            // request's answer, so old results are not mixed into the new list.
            if (agendaRequest != null) {
                agendaRequest.cancel();
            }
            agendaItems.clear();
            swipeRefresh.setRefreshing(true);
            // The adapter's sections and the scroll listener are reset with the list, so paging
            // starts again at the first week.
            agendaAdapter.clearSections();
            scrollListener.resetState();
        }

        // The range comes from the shared calendar and is written back to it, once per request:
        // firstdate is the calendar's current day, the calendar is then moved forward one week,
        // and that day becomes lastdate. The calendar stays at lastdate, so the next load without
        // clean asks for the following week. Example: a calendar on day N sends firstdate N and
        // lastdate N+7, and the next page starts from N+7. Taken here and not in getBody, so a
        // request Volley sends again (a retry) asks for the same week. Callers set calendar to
        // Calendar.getInstance() before a clean load when they want to start again from today.
        final String firstDate = dateFormat.format(calendar.getTime());
        // Adding one WEEK_OF_MONTH moves the calendar seven days forward.
        calendar.add(Calendar.WEEK_OF_MONTH, 1);
        final String lastDate = dateFormat.format(calendar.getTime());

        // Stored in agendaRequest so a later clean load can cancel it.
        Request req = agendaRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/agenda",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // This local named agendaType only shadows the field inside this
                            // listener; getBody below still reads the field.
                            Type agendaType = new TypeToken<List<Agenda>>() {
                            }.getType();
                            List<Agenda> agendaList = gson.fromJson(generalResponse.getData(), agendaType);

                            sortAgenda(agendaList);

                            // Each page is appended to what earlier pages loaded.
                            agendaItems.addAll(agendaList);
                            agendaAdapter.notifyDataSetChanged();

                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);

                            // The empty view depends on the whole list, so a week with no items
                            // after earlier weeks with items keeps the list showing.
                            if (agendaItems.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A service error leaves the list as it was; the flags below are still
                            // cleared.
                            AppUtils.showError(getActivity(), generalResponse.getMessage());
                        }

                        // Cleared on success and on service error alike, so scrolling can ask for
                        // the next page again.
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        loadItemsLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (error.networkResponse.statusCode) {
                            case 400:
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }

                // Cleared on transport errors too; the calendar has already moved, so the next
                // scroll load asks for the week after the one that failed.
                swipeRefresh.setRefreshing(false);
                loading = false;
                loadItemsLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("companyCode", user.getCompanyCode());
                // Read from the field at send time, so it follows the tab that was active when
                // Volley built the body.
                parameters.addProperty("type", agendaType);
                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("firstdate", firstDate);
                parameters.addProperty("lastdate", lastDate);

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Searches customers of the given type by the upper-cased text and shows them as suggestions.
     * The parameters shadow the customerType field. It uses the same endpoint as
     * loadCustomerResponsibles, but with type and filter filled and fnmId empty, the reverse of
     * that method.
     */
    private void loadCustomers(final String customerType, final String filter) {
        customerProfiles.clear();

        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> list = gson.fromJson(generalResponse.getData(), type);

                            customerProfiles.addAll(list);

                            // A new adapter is built over this answer's list and replaces the
                            // field's previous one.
                            UnfilteredProfileAutoCompleteAdapter customerNameAdapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, list);

                            AutoCompleteTextView autoCompleteTextView = newActivityDialog.findViewById(R.id.customerName);
                            autoCompleteTextView.setAdapter(customerNameAdapter);

                            // The drop-down opens only when results came; focus returns to the
                            // field, which was hidden behind the progress view during the search.
                            if (!customerProfiles.isEmpty()) {
                                ((AutoCompleteTextView) newActivityDialog.findViewById(R.id.customerName)).showDropDown();
                                newActivityDialog.findViewById(R.id.customerName).requestFocus();
                            } else {
                                ((AutoCompleteTextView) newActivityDialog.findViewById(R.id.customerName)).dismissDropDown();
                            }
                            // The form is shown again on success, on a service error and on a
                            // transport error alike.
                            newActivityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                            newActivityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            newActivityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                            newActivityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
                newActivityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                newActivityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("companyCode", user.getCompanyCode());
                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("type", customerType);
                parameters.addProperty("fnmId", "");
                parameters.addProperty("filter", filter);

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fetches the contacts of the picked customer for the contact spinner. An empty
     * defaultCustomerRespId, as passed by showActivityDialog, leaves the selection where the
     * adapter puts it.
     */
    private void loadCustomerResponsibles(final String fnmId, final String defaultCustomerRespId) {
        Request req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> list = gson.fromJson(generalResponse.getData(), type);

                            AppCompatSpinner spinerCustomerResp = newActivityDialog.findViewById(R.id.spinnerCustomerResp);
                            // The adapter is replaced only when two or more entries come back.
                            // With zero or one entry, the previous customer's adapter is dropped,
                            // as the clear button does, so none of its contacts is sent.
                            if (list.size() > 1) {
                                if (getActivity() != null) {
                                    CurrencyWithIconAdapter customerRespAdapter = new CurrencyWithIconAdapter(getActivity(), list);
                                    spinerCustomerResp.setAdapter(customerRespAdapter);
                                }
                            } else {
                                spinerCustomerResp.setAdapter(null);
                            }
                            ((AutoCompleteTextView) newActivityDialog.findViewById(R.id.customerName)).dismissDropDown();

                            // A given default id selects its position through findGeneralIndex,
                            // which gives 0 when the id is not in the list.
                            if (defaultCustomerRespId != null && !defaultCustomerRespId.equals("")) {
                                spinerCustomerResp.setSelection(findGeneralIndex(list, defaultCustomerRespId));
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();

                parameters.addProperty("companyCode", user.getCompanyCode());
                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("type", "");
                parameters.addProperty("fnmId", fnmId);
                parameters.addProperty("filter", "");

                String json = parameters.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Linear search for the first entry whose id equals the given one, returning 0 when none
     * matches. For ids x, y, z, "y" gives 1 and "q" gives 0, the same position as the first entry.
     */
    private int findGeneralIndex(List<General> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks for the task type with exactly that name and returns its value parsed as an int, not
     * its index in the list; the result is used directly as a spinner position. 0 is returned when
     * no entry matches or no types are loaded, and a non-numeric value throws
     * NumberFormatException.
     */
    private int findDefaultTaskTypeIndex() {
        for (General type : taskTypes) {
            if (type.getName().equals("Takip")) {
                return Integer.parseInt(type.getValue());
            }
        }
        return 0;
    }

    /**
     * Builds the activity and visit plan dialogs once the attributes are in. Needs an attached
     * activity and a non-null attributes holder. Both dialogs are non-cancelable, so only their
     * cancel buttons or a successful save close them.
     */
    private void createActivityDialogs() {
        if (getActivity() != null) {
            {
                newActivityDialog = new Dialog(getActivity());
                newActivityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                newActivityDialog.setContentView(R.layout.dialog_new_activity);
                newActivityDialog.setCancelable(false);

                // Default value for date.

                TextView date = newActivityDialog.findViewById(R.id.date);
                // The all-day box fills the hour and minute spinners with the time left until
                // midnight, measured from the time of day in the date text.
                AppCompatCheckBox checkBox = newActivityDialog.findViewById(R.id.checkboxAllDay);
                AppCompatSpinner spinerHour = newActivityDialog.findViewById(R.id.activityHour);
                AppCompatSpinner spinerMinute = newActivityDialog.findViewById(R.id.activityMinute);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm", new Locale("tr", "TR"));
                            try {
                                // Formatting to hours and minutes and parsing back keeps only the
                                // time of day, so both this value and the parsed "23:59" fall on
                                // the same day.
                                Date parsedDate = simpleTime.parse(simpleTime.format(dateTimeFormat.parse(date.getText().toString())));
                                // Time to midnight is 23:59 minus the chosen time plus one minute.
                                // For 14:20 that is 9 h 39 min plus 1 min, 9 h 40 min, so the hour
                                // spinner gets 9 and 40 minutes round down to 30, position 2. At
                                // 00:00 the difference is 24 h, and % 24 turns the hour into 0.
                                long differenceMilliSeconds = simpleTime.parse("23:59").getTime() - parsedDate.getTime() + 60 * 1000;
                                long secondsInMilli = 1000;
                                long minutesInMilli = secondsInMilli * 60;
                                long hoursInMilli = minutesInMilli * 60;
                                long diffHour = differenceMilliSeconds / hoursInMilli % 24;
                                long diffMinute = differenceMilliSeconds / minutesInMilli % 60;
                                // Integer division rounds the minutes down to a multiple of 15, so
                                // the switch below meets only 0, 15, 30 or 45.
                                diffMinute = diffMinute / 15 * 15;
                                spinerHour.setSelection((int) diffHour);
                                switch ((int) diffMinute) {
                                    case 0:
                                        spinerMinute.setSelection(0);
                                        break;
                                    case 15:
                                        spinerMinute.setSelection(1);
                                        break;
                                    case 30:
                                        spinerMinute.setSelection(2);
                                        break;
                                    case 45:
                                        spinerMinute.setSelection(3);
                                        break;
                                }
                            } catch (ParseException e) {
                            }

                        } else {
                            // Clearing the box restores the one-hour, zero-minute defaults also
                            // used when the dialog opens.
                            spinerHour.setSelection(1);
                            spinerMinute.setSelection(0);
                        }
                    }
                });

                Button cancelButton = newActivityDialog.findViewById(R.id.btn_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newActivityDialog.dismiss();
                    }
                });

                // Clearing the customer also drops the contact adapter, so the accept button sends
                // an empty contact and needs a new customer pick.
                newActivityDialog.findViewById(R.id.customerClear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AutoCompleteTextView) newActivityDialog.findViewById(R.id.customerName)).getText().clear();
                        customerId = "";
                        customerName = "";
                        AppCompatSpinner spinerCustomerResp = newActivityDialog.findViewById(R.id.spinnerCustomerResp);
                        spinerCustomerResp.setAdapter(null);
                    }
                });

                // The hour position is sent as the hour value, so the hours array must list the
                // hours in order from zero.
                ArrayAdapter<String> adapterHours = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityHours)));

                spinerHour.setAdapter(adapterHours);
                spinerHour.setSelection(1);
                ArrayAdapter<String> adapterMinutes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityMinutes)));
                spinerMinute.setAdapter(adapterMinutes);

                TextView dateTextView = newActivityDialog.findViewById(R.id.date);
                final String[] dateText = {dateTimeFormat.format(new Date())};
                dateTextView.setText(dateText[0]);
                // A date picker followed by a time picker; the earliest date offered is today. The
                // text first shows the chosen day with the current time, then the chosen time once
                // it is set.
                dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar now = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, monthOfYear);
                                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                TextView sDate = newActivityDialog.findViewById(R.id.date);
                                sDate.setText(dateTimeFormat.format(c.getTime()));

                                // The time picker opens at the current time in 24-hour mode; it
                                // cannot be dismissed by Back or an outside tap.
                                TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        c.set(Calendar.MINUTE, minute);

                                        TextView sDate = newActivityDialog.findViewById(R.id.date);
                                        sDate.setText(dateTimeFormat.format(c.getTime()));
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);//Yes 24 hour time
                                tp.setCancelable(false);
                                tp.show();
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                        datePickerDialog.setMinDate(now);
                        if (getActivity() != null)
                            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                    }
                });

                //Müşteri tipi seçimi için
                AppCompatSpinner spinnerCustomerType = newActivityDialog.findViewById(R.id.spinnerCustomerType);
                // Customer types are wrapped as General objects carrying only a name; position 0
                // sets customerType to "K" and any other position to "P".
                List<General> customerTypes = new ArrayList<>();
                for (String s : getResources().getStringArray(R.array.accgroup)) {
                    customerTypes.add(new General(s, "", ""));
                }
                CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), customerTypes);
                spinnerCustomerType.setAdapter(adapter);
                spinnerCustomerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        TextView col = view.findViewById(R.id.currency_name);
                        col.setTextSize(13);
                        col.setPadding(0, 0, 0, 0);

                        customerType = i == 0 ? "K" : "P";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                AppCompatSpinner spinnerType = newActivityDialog.findViewById(R.id.spinnerType);
                AppCompatSpinner spinnerTimingType = newActivityDialog.findViewById(R.id.spinnerTimingType);
                AppCompatSpinner spinnerPriority = newActivityDialog.findViewById(R.id.spinnerPriority);
                AppCompatSpinner spinnerStatus = newActivityDialog.findViewById(R.id.spinnerStatu);
                AppCompatSpinner spinnerLocationType = newActivityDialog.findViewById(R.id.spinnerLocation);

                // Five spinners are fed from the attribute lists and share the fragment's
                // listener; the status spinner's listener is replaced at each opening in
                // showActivityDialog.
                CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), attributes.getTypes());
                spinnerType.setAdapter(typeAdapter);
                spinnerType.setOnItemSelectedListener(this);

                CurrencyWithIconAdapter timingTypeAdapter = new CurrencyWithIconAdapter(getActivity(), attributes.getTimingTypes());
                spinnerTimingType.setAdapter(timingTypeAdapter);
                spinnerTimingType.setOnItemSelectedListener(this);

                CurrencyWithIconAdapter priorityAdapter = new CurrencyWithIconAdapter(getActivity(), attributes.getPriorities());
                spinnerPriority.setAdapter(priorityAdapter);
                spinnerPriority.setOnItemSelectedListener(this);

                CurrencyWithIconAdapter statusAdapter = new CurrencyWithIconAdapter(getActivity(), attributes.getStatuses());
                spinnerStatus.setAdapter(statusAdapter);
                spinnerStatus.setOnItemSelectedListener(this);

                CurrencyWithIconAdapter locationTypeAdapter = new CurrencyWithIconAdapter(getActivity(), attributes.getLocations());
                spinnerLocationType.setAdapter(locationTypeAdapter);
                spinnerLocationType.setOnItemSelectedListener(this);

                // The dialog is sized to its content and centered; the window resizes for the
                // keyboard, which starts hidden.
                Window window = newActivityDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    window.setAttributes(layoutParams);
                    window.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }

            // Visit Plan Dialog
            {
                // Start defaults to now and end to the same time on the next day, so a plan is
                // valid without touching the dates.
                newVisitPlanDialog = new Dialog(getActivity());
                newVisitPlanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                newVisitPlanDialog.setContentView(R.layout.dialog_new_visitplan);
                newVisitPlanDialog.setCancelable(false);

                // Default value for end date.
                final TextView endDateTextView = newVisitPlanDialog.findViewById(R.id.end_date);

                final TextView startDateTextView = newVisitPlanDialog.findViewById(R.id.start_date);
                final String[] dateText = {dateTimeFormat.format(new Date())};
                startDateTextView.setText(dateText[0]);
                startDateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar now = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, monthOfYear);
                                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        c.set(Calendar.MINUTE, minute);

                                        Calendar currentEndDate = Calendar.getInstance();
                                        try {
                                            currentEndDate.setTime(dateTimeFormat.parse(endDateTextView.getText().toString()));
                                            // A new start is taken only if it is strictly before
                                            // the current end; otherwise a warning shows and the
                                            // start text is left as it was.
                                            if (c.before(currentEndDate)) {
                                                TextView sDate = newVisitPlanDialog.findViewById(R.id.start_date);
                                                sDate.setText(dateTimeFormat.format(c.getTime()));
                                            } else {
                                                AppUtils.showWarningDialog(getActivity(), "Başlangıç tarihi bitiş tarihinden sonra olamaz!");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);//Yes 24 hour time
                                tp.setCancelable(false);
                                tp.show();
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                        datePickerDialog.setMinDate(now);
                        if (getActivity() != null)
                            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                    }
                });


                // The end default is computed once here, when the dialog is built, and is not
                // refreshed at later openings.
                final Calendar nextDay = Calendar.getInstance();
                nextDay.add(Calendar.DAY_OF_MONTH, 1);
                endDateTextView.setText(dateTimeFormat.format(nextDay.getTime()));
                endDateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar now = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, monthOfYear);
                                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        c.set(Calendar.MINUTE, minute);

                                        Calendar currentStartDate = Calendar.getInstance();
                                        try {
                                            currentStartDate.setTime(dateTimeFormat.parse(startDateTextView.getText().toString()));
                                            // A new end is taken only if it is strictly after the
                                            // current start, mirroring the start check.
                                            if (c.after(currentStartDate)) {
                                                TextView sDate = newVisitPlanDialog.findViewById(R.id.end_date);
                                                sDate.setText(dateTimeFormat.format(c.getTime()));
                                            } else {
                                                AppUtils.showWarningDialog(getActivity(), "Bitiş tarihi başlangıç tarihinden önce olamaz!");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);//Yes 24 hour time
                                tp.setCancelable(false);
                                tp.show();
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                        datePickerDialog.setMinDate(now);
                        if (getActivity() != null)
                            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                    }
                });

                // Cancel only hides the dialog; its fields keep their text for the next opening.
                newVisitPlanDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newVisitPlanDialog.dismiss();
                    }
                });

                Window window = newVisitPlanDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    window.setAttributes(layoutParams);
                    window.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        }
    }

    /**
     * Builds the task dialog and then fetches its task types. Called from onCreate, so the
     * activity is present; getWindow is used without a null check.
     */
    private void createTaskDialog() {
        newTaskDialog = new Dialog(getActivity());
        newTaskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newTaskDialog.setContentView(R.layout.dialog_new_task);
        newTaskDialog.setCancelable(false);

        TextView dateTextView = newTaskDialog.findViewById(R.id.date);
        dateTextView.setText(dateTimeFormat.format(new Date()));
        // A date picker, then a time picker; the earliest date offered is today and the text
        // follows each step.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar now = Calendar.getInstance();

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        TextView sDate = newTaskDialog.findViewById(R.id.date);
                        sDate.setText(dateTimeFormat.format(c.getTime()));

                        TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);

                                TextView sDate = newTaskDialog.findViewById(R.id.date);
                                sDate.setText(dateTimeFormat.format(c.getTime()));
                            }
                        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                        tp.setCancelable(false);
                        tp.show();
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMinDate(now);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        Window yourPopupWindow = newTaskDialog.getWindow();

        WindowManager.LayoutParams layoutParams = yourPopupWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        yourPopupWindow.setAttributes(layoutParams);
        yourPopupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Started after the dialog exists, because its answer sets the adapter on the dialog's
        // task type spinner.
        loadTaskTypes();
    }

    @Override
    public void markForReload() {
        needsReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used both to read dates from answers and to write dates in saved objects. The 'Z' is
        // quoted, so it is a literal letter and no time zone conversion happens.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        setHasOptionsMenu(true);
        calendar = Calendar.getInstance();
        // Both formats write day, month and year with dashes, the second adding hours and minutes;
        // every date text in the dialogs must match dateTimeFormat to parse back.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Without arguments user stays null and the next line throws, so the fragment must be
        // given a "user" argument.
        if (getArguments() != null) {
            // A default Gson, separate from the field, reads the user.
            Gson gson = new Gson();
            user = gson.fromJson(getArguments().getString("user"), User.class);
        }
        ownerId = user.getUserId();

        ownerProfiles = new ArrayList<>();
        messageProfiles = new ArrayList<>();
        customerProfiles = new ArrayList<>();

        int[] agendaColors = getResources().getIntArray(R.array.agendacolors);
        // The list is created inline and passed to the adapter, so the fragment and adapter work
        // on the same list.
        agendaAdapter = new AgendaAdapter(agendaItems = new ArrayList<Agenda>(), agendaColors,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        // Check if there has been already a quick second since previous click.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                            return;
                        // At this point it's a new click. Record the time.
                        lastClickTime = SystemClock.elapsedRealtime();

                        // The item's area code picks the detail screen: "WA" opens an activity and
                        // "WAP" a visit plan, each only with its permission code; "WB" opens a
                        // task for anyone; any other code opens nothing.
                        Agenda agenda = (Agenda) item;
                        Fragment fragmentDetail = null;
                        Bundle bundle = new Bundle();
                        switch (agenda.getWhichArea()) {
                            case "WA":
                                if (user.hasPermission("MWPL-B108020")) {
                                    bundle.putString("user", new Gson().toJson(user));
                                    bundle.putString("activityId", agenda.getId());

                                    fragmentDetail = new ActivityDetailFragment();
                                }
                                break;

                            case "WAP":
                                if (user.hasPermission("MWPL-B109020")) {
                                    bundle.putString("user", new Gson().toJson(user));
                                    bundle.putString("planId", agenda.getId());
                                    bundle.putBoolean("editMode", false);
                                    fragmentDetail = new VisitPlanDetailFragment();
                                }
                                break;

                            case "WB":
                                bundle.putString("userId", user.getUserId());
                                bundle.putString("companyCode", user.getCompanyCode());
                                bundle.putString("taskId", agenda.getId());
                                bundle.putString("userName", user.getUserName());
                                fragmentDetail = new TaskDetailFragment();
                                break;
                        }

                        if (fragmentDetail != null) {
                            fragmentDetail.setArguments(bundle);
                            // The detail replaces this fragment in content_frame and goes on the
                            // back stack, so Back rebuilds this view through onCreateView, where
                            // needsReload is checked.
                            fragmentDetail.setTargetFragment(AgendaFragment.this, 0);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentDetail, "actdetail").addToBackStack("actdetail").commit();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, Object item, int position) {

                    }
                });

        // Load activity attributes which will create dialogs finally.
        loadActivityAttributes();
        // The task dialog is built immediately; the activity and visit plan dialogs wait for the
        // attribute answer.
        createTaskDialog();
        loadOwners();
        loadMessageProfiles();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item added to the menu before this call, so the toolbar shows no options
        // on this screen.
        menu.clear();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on the spinner rows having a currency_name text view. Labels over 10 characters
        // get 13 sp, others 15 sp: a 12-character label gets 13, an 8-character one 15.
        TextView col = view.findViewById(R.id.currency_name);
        col.setTextSize(col.getText().toString().length() > 10 ? 13 : 15);
        col.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
