/*
 * Shows one visit plan with its header, its activities and its planned expenditures, and lets the
 * user edit the header, add, edit or delete activities and expenditures, and move the plan between
 * statuses. onCreate reads the user and plan id from the arguments and starts the owner and
 * activity attribute requests. onCreateView wires the views and calls loadVisitPlan, whose
 * response fills the header, both lists, the status buttons and the expenditure dialog. Every
 * server call is a Volley POST with a UTF-8 JSON body built in getBody, parsed into a
 * GeneralResponse whose hasError flag picks the success or error path. Most writes reload the
 * whole plan on success. The activity dialog is built when the attributes arrive and then reused,
 * and it shares customerType, customerId, customerName and activityOwnerId with the fragment, so
 * editActivity must reset or load them before its save button reads them.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;
import app.adapters.VisitPlanActivityAdapter;
import app.adapters.VisitPlanExpenditureAdapter;
import base.BaseActivity;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import valvotec.mepsanwflow.R;
import valvotec.model.ActivityAttributeHolder;
import valvotec.model.CrmActivity;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VisitPlan;
import valvotec.model.VisitPlanExpenditure;
import valvotec.model.VisitPlanHolder;

/**
 * Implements OnItemSelectedListener only to restyle the selected row of a spinner. The attribute,
 * currency, expenditure type and responsible spinners use this fragment as their listener for that
 * purpose.
 */
public class VisitPlanDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Reads and writes server JSON with dates in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The Z
     * is a quoted literal, so dates are formatted and parsed in the device's default time zone.
     * Built in onCreate and used by every response parser and by the nested JSON in the save
     * requests.
     */
    private Gson gson;
    /**
     * Current user, read in onCreate from the JSON string argument "user". It supplies userId and
     * companyCode to every request body and answers the hasAuth checks that decide what the screen
     * offers.
     */
    private User user;
    /**
     * Plan as last returned by loadVisitPlan. The header save writes the edited fields into this
     * same object before sending it, and bindPlanHeader copies it back into the edit fields.
     */
    private VisitPlan visitPlan;
    /**
     * Plan id from the "planId" argument. It goes into the load, status, activity and expenditure
     * requests; updateVisitPlan sends the whole plan instead.
     */
    private String planId;
    /**
     * Owner of the plan header. loadVisitPlan sets it to the plan owner, and picking from the
     * owner dropdown replaces it. Saving the plan sends whichever value was written last.
     */
    private String ownerId = "";
    /**
     * Owner of the activity in the dialog: the activity's owner or the current user.
     */
    private String activityOwnerId = "";
    /**
     * Text watcher currently attached to the dialog's customer field. It is kept so editActivity
     * can remove it before adding a new one; the dialog and its field are reused, and without the
     * removal each open would add another watcher and one search per watcher would fire on each
     * edit.
     */
    private TextWatcher customerWatcher;
    /**
     * Customer kind for the activity dialog: "K" when the first entry of the customer type spinner
     * is chosen, "P" for any other entry. Only "K" triggers the responsible lookup after a pick
     * and rebuilds the related party on save.
     */
    private String customerType = "K";
    /**
     * Customer picked in the activity dialog, set from the dropdown or from an opened activity.
     * The save check requires customerId to be non-empty; the clear button and a new activity
     * reset both to empty strings.
     */
    private String customerName = "";
    private String customerId = "";
    /**
     * activityDialog is built by showActivityDialog and reused for every add and edit.
     * expenditureDialog is rebuilt by setupExpenditureDialog after each successful plan load.
     */
    private Dialog activityDialog, expenditureDialog;
    /**
     * Display and input format for all dates: day-month-year, then 24-hour hours and minutes. The
     * plan header, the activity dialog and all pickers share it, so every parse call expects text
     * in exactly this shape.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created in onCreateOptionsMenu; loadVisitPlan, showDetailMode and showEditMode later change
     * their visibility and the edit icon.
     */
    private MenuItem editMenuItem, saveMenuItem;
    private NestedScrollView contentScroll;
    private TextView planOwnerView, planNameView, planStartDateView, planEndDateView, planDescView, planStatuView, unlockText, acceptPlanText, closeInfoView;
    private AutoCompleteTextView planOwnerEdit;
    private AppCompatEditText planNameEdit, planDescEdit;
    private TextView startDateEdit, endDateEdit;
    /**
     * ownerList backs the plan owner dropdown; customerList mirrors the hits of the latest
     * customer search.
     */
    private List<Profile> ownerList, customerList;
    private ProfileAutoCompleteAdapter ownerAdapter;
    /**
     * loadingLayout covers the screen until the first successful loadVisitPlan swaps it for
     * detailContainer.
     */
    private RelativeLayout loadingLayout, detailContainer;
    /**
     * Backing list of activityAdapter. loadVisitPlan clears and refills it, and the swipe handlers
     * read it by adapter position.
     */
    private List<CrmActivity> activities;
    private RecyclerView activitiesList;
    private VisitPlanActivityAdapter activityAdapter;
    /**
     * Backing list of expenditureAdapter, refilled by loadVisitPlan and shortened locally after a
     * swipe delete.
     */
    private List<VisitPlanExpenditure> expenditures;
    private RecyclerView expendituresList;
    private VisitPlanExpenditureAdapter expenditureAdapter;
    private ImageButton addActivityButton, addExpenditureButton;
    private View editLayout, detailLayout;
    /**
     * Option lists for the activity dialog spinners, from loadActivityAttributes.
     * showActivityDialog and editActivity both read it, so it is set before the dialog exists.
     */
    private ActivityAttributeHolder attributeHolder;
    /**
     * currencies is refilled from each plan load and feeds the currency spinner; expenditureTypes
     * is the fixed four-entry list built in onCreate.
     */
    private List<General> currencies, expenditureTypes;
    private View acceptLayout, activityEmptyBox, expenditureEmptyBox;
    private View backDrop;
    private FloatingActionButton addFab, sendAcceptFab, sendUnlockFab;
    /**
     * True while the status menu above addFab is open; toggleFabMenu flips it and the animation
     * follows.
     */
    private boolean fabExpanded = false;
    /**
     * Both callbacks are created once in showEditMode and reused. The activity callback stays null
     * when the user has neither of the two swipe permission codes.
     */
    private SwipeActionCallback activitySwipeCallback, expenditureSwipeCallback;
    /**
     * A new helper replaces each of these on every showEditMode; showDetailMode moves the current
     * ones onto a throwaway list.
     */
    private ItemTouchHelper activityTouchHelper, expenditureTouchHelper;
    /**
     * Handles a finished swipe on an activity row. The delete side asks for confirmation and only
     * acts for the user who inserted the activity; the edit side reopens the activity dialog
     * filled from that activity.
     */
    private SwipeActionListener activityActionListener = new SwipeActionListener() {
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction, final int position) {

            // The activity is read through the holder's current adapter position, while the
            // position argument is what deleteActivity later removes from the list.
            final CrmActivity crmActivity = activities.get(viewHolder.getAdapterPosition());
            // Swiping left deletes, swiping right edits
            if (direction == ItemTouchHelper.LEFT) {
                // Delete requires the current user id to equal the activity's insert user; for
                // anyone else the swipe only snaps the row back.
                if (crmActivity.getInsertUser().equals(user.getUserId())) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("Aktiviteyi Silmek İstediğinize Emin Misiniz?");
                    alert.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A non-cancelable loading dialog blocks the screen while the delete
                            // runs; deleteActivity's success and error listeners both dismiss it.
                            Dialog loading = new Dialog(getActivity());
                            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            loading.setContentView(R.layout.dialog_loading);
                            loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            loading.setCancelable(false);
                            RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                            TextView message = loading.findViewById(R.id.message);
                            message.setText("Aktivite Siliniyor. Lütfen Bekleyiniz.");
                            progressLayout.setAlpha(1f);
                            loading.show();
                            deleteActivity(String.valueOf(crmActivity.getId()), position, loading);
                        }
                    }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the question; the row itself was already
                            // redrawn by the notifyItemChanged below.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            } else if (direction == ItemTouchHelper.RIGHT) {
                editActivity(crmActivity);
            }
            // A swipe moves the row out of view; redrawing it brings it back, because the item
            // stays in the list until the server confirms a delete.
            activityAdapter.notifyItemChanged(position);
        }
    };
    /**
     * Posts the activity id with user, company and plan id. On success it removes the row at index
     * locally instead of reloading, then shows the empty box if no activity is left; on a server
     * or network error the list stays as it is.
     */
    private void deleteActivity(final String activityID, final int index, final Dialog loading) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplanactdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                // A response with hasError set keeps the row and shows the server's own message.
                if (!generalResponse.isHasError()) {
                    activities.remove(index);
                    activityAdapter.notifyDataSetChanged();
                    activityEmptyBox.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
                    AppUtils.showSuccessSnackbar(getActivity(), "Aktivite Silme İşlemi Tamamlandı...");
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // getActivity is checked because the response can arrive after the fragment has
                // left its activity; getString needs an attached context and would throw then.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            // The request body is sent as a UTF-8 encoded JSON object
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("activityId", activityID);
                params.addProperty("planId", planId);
                String body = params.toString();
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
        // Every request of this fragment carries this tag, which Volley can use to cancel them as
        // one group.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Opens the shared activity dialog, filled from crmActivity for an edit or reset to defaults
     * when it is null, which means a new activity. Each call rewires the customer watcher, the
     * item click, the status listener and the save button, so handlers from an earlier call are
     * replaced rather than stacked. When the dialog has not been built yet, the call only starts
     * loadActivityAttributes and opens nothing.
     */
    private void editActivity(final CrmActivity crmActivity) {

        if (activityDialog == null)
            loadActivityAttributes();
        else {

            // Wrapper of the result description field; it is shown only for statuses whose code
            // contains neither A nor B.
            View customerRespLayout = activityDialog.findViewById(R.id.endDescLayout);
            final TextView date = activityDialog.findViewById(R.id.date);
            final TextView header = activityDialog.findViewById(R.id.header);
            final AppCompatEditText subject = activityDialog.findViewById(R.id.activitySubject);
            final AppCompatEditText des = activityDialog.findViewById(R.id.desc);
            final AppCompatEditText endDes = activityDialog.findViewById(R.id.endDesc);
            final AppCompatEditText location = activityDialog.findViewById(R.id.activityLocation);
            final AutoCompleteTextView activityOwner = activityDialog.findViewById(R.id.activityOwner);
            final CheckBox fullDay = activityDialog.findViewById(R.id.checkboxAllDay);
            final AppCompatSpinner activityHour = activityDialog.findViewById(R.id.activityHour);
            final AppCompatSpinner activityMinute = activityDialog.findViewById(R.id.activityMinute);
            final AppCompatSpinner type = activityDialog.findViewById(R.id.spinnerType);
            final AppCompatSpinner timingType = activityDialog.findViewById(R.id.spinnerTimingType);
            final AppCompatSpinner priority = activityDialog.findViewById(R.id.spinnerPriority);
            final AppCompatSpinner statu = activityDialog.findViewById(R.id.spinnerStatu);
            final AppCompatSpinner locationtype = activityDialog.findViewById(R.id.spinnerLocation);
            final AppCompatSpinner customerResp = activityDialog.findViewById(R.id.spinnerCustomerResp);
            // Responsible spinner rows get the fragment's label sizing from onItemSelected.
            customerResp.setOnItemSelectedListener(this);
            final AutoCompleteTextView customer = activityDialog.findViewById(R.id.customerName);
            // Removing the previous watcher first keeps exactly one search trigger on the reused
            // field.
            if (customerWatcher != null)
                customer.removeTextChangedListener(customerWatcher);
            customer.addTextChangedListener(customerWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence text, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Searches start only at three or more characters and are sent uppercased:
                    // typing ab does nothing, abc sends ABC. The form is hidden behind the
                    // progress view until loadCustomers answers and shows it again.
                    if (!s.toString().equals("") && s.toString().length() >= 3) {
                        customer.dismissDropDown();
                        activityDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        activityDialog.findViewById(R.id.scrollContent).setVisibility(View.GONE);
                        loadCustomers(customerType, s.toString().toUpperCase());
                    }
                }
            });
            customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // The row's title is taken as the customer id and its name as the display
                    // name; both go into the fragment fields that the save button reads.
                    String id_cust = ((UnfilteredProfileAutoCompleteAdapter) customer.getAdapter()).getItem(position).getTitle();
                    String customerName = ((UnfilteredProfileAutoCompleteAdapter) customer.getAdapter()).getItem(position).getName();
                    customer.dismissDropDown();
                    // Responsibles are looked up only for customer type K, with no entry
                    // preselected.
                    if (customerType.equals("K")) {
                        loadCustomerResponsibles(id_cust, "");
                    }
                    customerId = id_cust;
                    VisitPlanDetailFragment.this.customerName = customerName;
                }
            });

            // The activity owner cannot be changed here; activityOwnerId comes only from the activity or
            // from the current user.
            activityOwner.setEnabled(false);
            statu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    ((TextView) view.findViewById(R.id.currency_name)).setTextSize(((TextView) view.findViewById(R.id.currency_name)).getText().toString().length() > 10 ? 13 : 15);
                    ((TextView) view.findViewById(R.id.currency_name)).setPadding(0, 0, 0, 0);

                    // The check uses contains, not equals: any status code with an A or a B hides
                    // and clears the result description, so no result text is sent for those
                    // statuses.
                    General selectedItem = (General) statu.getSelectedItem();
                    if (selectedItem.getCode().contains("A")||selectedItem.getCode().contains("B")) {
                        endDes.getText().clear();
                        customerRespLayout.setVisibility(View.GONE);
                    }else{
                        customerRespLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if (crmActivity != null) {

                header.setText("Aktivite Güncelle");
                // Opening an activity overwrites the shared activityOwnerId, customerType, customerId and
                // customerName fields. The save button reads them back from the fragment, not from
                // the dialog fields.
                activityOwnerId = crmActivity.getActivityMaster().getCode();
                customerType = crmActivity.getCorp();
                customerId = crmActivity.getRelatedCorpOrPerson().getCode();
                // The display name falls back to the related-of-company name, then to an empty
                // string, when the related party has no name.
                customerName = crmActivity.getRelatedCorpOrPerson().getName() != null ? crmActivity.getRelatedCorpOrPerson().getName() : crmActivity.getRelatedOfComp().getName() == null ? "" : crmActivity.getRelatedOfComp().getName();

                subject.setText(crmActivity.getSubject());
                des.setText(crmActivity.getGenDesc());
                if (crmActivity.getDate() != null) {
                    date.setText(dateFormat.format(crmActivity.getDate()));
                }

                // The stored hour string is used directly as the spinner position, so an hour of 3
                // selects position 3; text that is not a number throws NumberFormatException here.
                activityHour.setSelection(Integer.parseInt(crmActivity.getTimeh()));
                // Minute strings map to the four minute positions: 0, 15, 30 and 45 select
                // positions 0 to 3. Any other string leaves the minute spinner where it was.
                switch (crmActivity.getTimem()) {
                    case "0": {
                        activityMinute.setSelection(0);
                        break;
                    }
                    case "15": {
                        activityMinute.setSelection(1);
                        break;
                    }
                    case "30": {
                        activityMinute.setSelection(2);
                        break;
                    }
                    case "45": {
                        activityMinute.setSelection(3);
                        break;
                    }
                }

                if(crmActivity.getDescription()!=null)
                {
                    endDes.setText(crmActivity.getDescription());
                }
                activityHour.setSelection(Integer.parseInt(crmActivity.getTimeh()));
                // indexOfId falls back to position 0 for an unknown code. The save check rejects
                // position 0 for the type and location type spinners, so an unmatched code there
                // has to be picked again before saving.
                locationtype.setSelection(indexOfId(attributeHolder.getLocationTypes(), crmActivity.getLocationtype()));
                timingType.setSelection(indexOfId(attributeHolder.getTimingTypes(), crmActivity.getTimingType()));
                priority.setSelection(indexOfId(attributeHolder.getPriorities(), crmActivity.getPriority()));
                statu.setSelection(indexOfId(attributeHolder.getStatuses(), crmActivity.getStatus()));
                type.setSelection(indexOfId(attributeHolder.getTypes(), crmActivity.getType()));
                customer.setText(crmActivity.getRelatedCorpOrPerson().getName());
                activityOwner.setText(crmActivity.getActivityMaster().getName());
                location.setText(crmActivity.getLocation());

                // Only the string 1 counts as full day. A change of the check fires the listener
                // from showActivityDialog, which overwrites the hour and minute chosen above:
                // checking sets them to the time left until midnight, unchecking resets them to
                // positions 1 and 0.
                fullDay.setChecked(crmActivity.getIsFullDay().equals("1"));
                customer.dismissDropDown();
                // Loads the responsibles for the activity's customer and preselects the one whose
                // value equals the stored related value.
                loadCustomerResponsibles(crmActivity.getRelatedCorpOrPerson().getCode(), crmActivity.getRelatedCorpOrPerson().getValue());
            } else {

                // Defaults for a new activity: the owner is the current user, priority starts at
                // position 2, hour at position 1, the other spinners at position 0, customer type
                // K with no customer, and the responsible section hidden.
                header.setText("Yeni Aktivite Ekle");
                des.getText().clear();
                date.setText(dateFormat.format(new Date()));
                subject.getText().clear();
                activityOwner.setText(user.getPersonName());
                activityOwner.dismissDropDown();
                activityOwnerId = user.getUserId();
                priority.setSelection(2);
                activityHour.setSelection(1);
                location.getText().clear();
                locationtype.setSelection(0);
                activityMinute.setSelection(0);
                statu.setSelection(0);
                timingType.setSelection(0);
                type.setSelection(0);
                customer.getText().clear();
                customerType = "K";
                customerId = "";
                customerName = "";
                fullDay.setChecked(false);
                customerRespLayout.setVisibility(View.GONE);
            }

            // The accept button gets a fresh click listener on every call so it captures this
            // call's crmActivity: null means insert, otherwise the listed object itself is
            // updated.
            Button accept = activityDialog.findViewById(R.id.btn_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Status codes containing C require a non-blank result description; this check
                    // runs before the general required-field check, so its error shows first.
                    if (((General) statu.getSelectedItem()).getCode().contains("C") && (endDes.getText() == null || TextUtils.isEmpty(endDes.getText().toString().trim()))) {
                        endDes.setError("Lütfen sonuç açıklamasını giriniz!");
                    } else {
                        // Required: date text, subject, customer id, general description, location
                        // text, and a position other than 0 on both the type and location type
                        // spinners. Position 0 of those two spinners counts as nothing chosen.
                        if (!TextUtils.isEmpty(date.getText().toString()) && !TextUtils.isEmpty(subject.getText().toString().trim()) && !VisitPlanDetailFragment.this.customerId.equals("") && !TextUtils.isEmpty(des.getText().toString().trim()) && type.getSelectedItemPosition() != 0 && locationtype.getSelectedItemPosition() != 0 && !TextUtils.isEmpty(location.getText().toString().trim()) && !TextUtils.isEmpty(des.getText().toString().trim())) {

                            final Dialog loading = new Dialog(getActivity());
                            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            loading.setContentView(R.layout.dialog_loading);
                            loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            loading.setCancelable(false);
                            RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                            final TextView message = loading.findViewById(R.id.message);
                            // For an edit the listed CrmActivity is changed in place before the
                            // request, so the row object carries the new values even when the save
                            // fails, until the next load replaces it.
                            final CrmActivity saveActivity;
                            if (crmActivity != null) {
                                saveActivity = crmActivity;
                                message.setText("Aktivite Güncelleniyor. Lütfen Bekleyiniz.");

                            } else {
                                saveActivity = new CrmActivity();
                                message.setText("Aktivite Ekleniyor. Lütfen Bekleyiniz.");

                            }
                            saveActivity.setSubject(subject.getText().toString());
                            // The hour is stored as the spinner position, the inverse of the
                            // setSelection(parseInt) in the edit branch.
                            saveActivity.setTimeh(activityHour.getSelectedItemPosition() + "");
                            switch (activityMinute.getSelectedItemPosition()) {
                                case 0: {
                                    saveActivity.setTimem("0");
                                    break;
                                }
                                case 1: {
                                    saveActivity.setTimem("15");
                                    break;
                                }
                                case 2: {
                                    saveActivity.setTimem("30");
                                    break;
                                }
                                case 3: {
                                    saveActivity.setTimem("45");
                                    break;
                                }
                                default:
                                    break;
                            }
                            saveActivity.setType(((General) type.getSelectedItem()).getCode());
                            saveActivity.setTypeName(((General) type.getSelectedItem()).getName());
                            if (VisitPlanDetailFragment.this.customerType.equals("K")) {
                                saveActivity.setRelatedCorpOrPerson(new General(customerName, "0", VisitPlanDetailFragment.this.customerId));
                            }
                            saveActivity.setCorp(VisitPlanDetailFragment.this.customerType);
                            // No adapter, which means one responsible or none came back, and
                            // position 0 both send an empty related contact.
                            saveActivity.setRelatedOfComp(customerResp.getAdapter() == null ? new General("", "", "") : (customerResp.getSelectedItemPosition() == 0 ? new General("", "", "") : (General) customerResp.getSelectedItem()));
                            saveActivity.setTimingType(((General) timingType.getSelectedItem()).getCode());
                            saveActivity.setIsFullDay(fullDay.isChecked() ? "1" : "0");
                            saveActivity.setGenDesc(des.getText().toString());
                            saveActivity.setDescription(endDes.getText().toString());
                            saveActivity.setPriority(((General) priority.getSelectedItem()).getCode());
                            saveActivity.setStatus(((General) statu.getSelectedItem()).getCode());
                            saveActivity.setLocationtype(((General) locationtype.getSelectedItem()).getCode());
                            saveActivity.setLocation(location.getText().toString());
                            // Only the owner id is sent for the activity owner, taken from the
                            // shared field rather than from the disabled owner text.
                            saveActivity.setActivityMaster(new General("", "", activityOwnerId));
                            // A date that does not match dateFormat falls back to the current time
                            // instead of blocking the save.
                            try {
                                saveActivity.setDate(dateFormat.parse(date.getText().toString()));
                            } catch (ParseException e) {
                                saveActivity.setDate(new Date());
                            }

                            progressLayout.setAlpha(1f);
                            loading.show();
                            saveActivity(saveActivity, loading);
                        } else {
                            // With no customer only a toast appears; the field errors are marked
                            // only once a customer is set.
                            if (VisitPlanDetailFragment.this.customerId.equals("")) {
                                AppUtils.showErrorToast(getActivity(), "Lütfen müşteri seçiniz!");
                            } else {
                                if (TextUtils.isEmpty(subject.getText())) {
                                    subject.setError(getString(R.string.requireField));
                                }
                                if (TextUtils.isEmpty(des.getText())) {
                                    des.setError(getString(R.string.requireField));
                                }
                                if (TextUtils.isEmpty(location.getText())) {
                                    location.setError(getString(R.string.requireField));
                                }
                                AppUtils.showInfoToast(getActivity(), "Gerekli Alanları Doldurunuz!");
                            }
                        }
                    }
                }
            });

            // The dialog is shown only after all listeners and values for this call are in place.
            activityDialog.show();
        }
    }
    /**
     * Posts the activity, with user, company and plan id. Success closes the dialog and reloads
     * the whole plan so the list reflects server data; a server error leaves the dialog open with
     * its values for correction.
     */
    private void saveActivity(final CrmActivity activity, final Dialog loading) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplanactinup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    activityDialog.dismiss();
                    // A null id means the activity was created in this dialog, so the message
                    // reports an add rather than an update.
                    AppUtils.showSuccessSnackbar(getActivity(), activity.getId() != null ? "Aktivite Güncellendi!" : "Aktivite Eklendi!");
                    loadVisitPlan();
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                // The activity is serialized to a string and nested as a property, so the server
                // receives JSON text inside JSON, with dates in gson's pattern.
                params.addProperty("activity", gson.toJson(activity));
                params.addProperty("planId", planId);
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Handles a finished swipe on an expenditure row. Unlike activities there is no insert-user
     * check: anyone who can swipe can delete, and the other side opens the expenditure dialog for
     * editing.
     */
    private SwipeActionListener expenditureActionListener = new SwipeActionListener() {
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction, final int position) {

            final VisitPlanExpenditure expenditure = expenditures.get(viewHolder.getAdapterPosition());
            if (direction == ItemTouchHelper.LEFT) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("Harcamayı Silmek İstediğinize Emin Misiniz?");
                alert.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is sent as the same record with amount 0, through
                        // saveExpenditure with the row position. The amount is restored only when
                        // the loading dialog closes, which happens after getBody has already
                        // serialized the zero, so the request carries 0 while the list keeps its
                        // real amount.
                        final Double previousAmount = expenditure.getAmount();
                        expenditure.setAmount(0d);
                        Dialog loading = new Dialog(getActivity());
                        // The listed record gets its amount back once the request has answered.
                        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                expenditure.setAmount(previousAmount);
                            }
                        });
                        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loading.setContentView(R.layout.dialog_loading);
                        loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        loading.setCancelable(false);
                        RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                        TextView message = loading.findViewById(R.id.message);
                        message.setText("Kayıt Siliniyor. Lütfen Bekleyiniz.");
                        progressLayout.setAlpha(1f);
                        loading.show();
                        // Passing the real position, not -1, is what makes saveExpenditure remove
                        // the row on success instead of reloading.
                        saveExpenditure(expenditure, position, loading);
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else if (direction == ItemTouchHelper.RIGHT) {
                showExpenditureDialog(expenditure);
            }
            // Redraws the swiped row back into place; the item stays in the list until the server
            // confirms a delete.
            expenditureAdapter.notifyItemChanged(position);

        }
    };
    /**
     * Elapsed time of the last accepted activity tap, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Sets up what does not need views: the fixed expenditure types, gson, the arguments, the date
     * format, both adapters and the first owner and attribute requests. Those responses may arrive
     * before or after onCreateView, so their handlers check for a missing view or activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which creates the edit and save items.
        setHasOptionsMenu(true);

        currencies = new ArrayList<>();
        expenditureTypes = new ArrayList<>();
        // Each expenditure type uses the same two-letter code for its second and third values;
        // selectSpinnerItem later matches an expenditure's type against getCode.
        General con = new General("Konaklama Masrafı", "KM", "KM");
        expenditureTypes.add(con);
        General ym = new General("Yemek Masrafı", "YM", "YM");
        expenditureTypes.add(ym);
        General um = new General("Ulaşım Masrafı", "UM", "UM");
        expenditureTypes.add(um);
        General dm = new General("Diğer Masraflar", "DM", "DM");
        expenditureTypes.add(dm);

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            // Read with a plain Gson, matching the plain Gson used when this user is passed on to
            // ActivityDetailFragment.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            planId = getArguments().getString("planId");
        }
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        ownerList = new ArrayList<>();
        customerList = new ArrayList<>();

        // Owners load in the background; the owner dropdown gets its adapter when the response
        // arrives.
        loadOwners();

        activities = new ArrayList<>();
        activityAdapter = new VisitPlanActivityAdapter(activities, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object pos, int position) {

                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Opening the detail screen requires user.hasAuth for this code; without it the
                // tap does nothing.
                if(user.hasAuth("MWPL-B108010")) {
                    CrmActivity activity = (CrmActivity) pos;
                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("activityId", activity.getId());
                    ActivityDetailFragment fragment = new ActivityDetailFragment();
                    fragment.setArguments(bundle);
                    fragment.setTargetFragment(VisitPlanDetailFragment.this, 0);
                    // Replaces the content frame and adds the change to the back stack, so Back
                    // returns to this plan screen.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "actdetail").addToBackStack("actdetail").commit();
                }
            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {

            }
        });
        expenditures = new ArrayList<>();
        // Expenditure taps and long taps do nothing; expenditures change only through swipes in
        // edit mode or the add button.
        expenditureAdapter = new VisitPlanExpenditureAdapter(expenditures, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object pos, int position) {

            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {

            }
        });
        // Starts building the activity dialog now so it is ready before the first add or edit.
        loadActivityAttributes();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only this menu's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        saveMenuItem = menu.findItem(R.id.action_save);
        // The edit item starts hidden; loadVisitPlan shows it only for an open plan the user may
        // edit.
        editMenuItem.setVisible(false);

        menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // One item toggles both ways: from detail it opens edit mode, from edit it returns
                // to detail and rebinds the edit fields from visitPlan, dropping unsaved typing.
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    showEditMode();
                } else {
                    showDetailMode();
                    bindPlanHeader();
                }
                return true;
            }
        });

        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The owner needs both non-blank text and an ownerId, which comes from the
                // dropdown or from the last load. Field errors are set only on empty fields; an
                // empty ownerId alone gives just the toast.
                if (TextUtils.isEmpty(planDescEdit.getText().toString()) || TextUtils.isEmpty(planNameEdit.getText().toString().trim()) || ownerId.equals("") || TextUtils.isEmpty(planOwnerEdit.getText().toString().trim())) {
                    if (TextUtils.isEmpty(planDescEdit.getText())) {
                        planDescEdit.setError(getString(R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(planNameEdit.getText())) {
                        planNameEdit.setError("Plan adını giriniz!");
                    }
                    if (TextUtils.isEmpty(planOwnerEdit.getText())) {
                        planOwnerEdit.setError("Plan sahibini seçiniz!");
                    }

                    AppUtils.showInfoToast(getActivity(), "Gerekli Alanları Doldurunuz!");

                } else {
                    // Writes the edits into visitPlan itself before sending. If a date does not
                    // parse it keeps its old value, and a start date that did parse stays set even
                    // when the end date fails.
                    visitPlan.getOwner().setCode(ownerId);
                    visitPlan.setName(planNameEdit.getText().toString());
                    try {
                        visitPlan.setStartDate(dateFormat.parse(startDateEdit.getText().toString()));
                        visitPlan.setEndDate(dateFormat.parse(endDateEdit.getText().toString()));
                    } catch (ParseException e) {

                    }
                    visitPlan.setDesc(planDescEdit.getText().toString());
                    Dialog loading = new Dialog(getActivity());
                    loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loading.setContentView(R.layout.dialog_loading);
                    loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    loading.setCancelable(false);
                    RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                    TextView message = loading.findViewById(R.id.message);
                    message.setText("Aktivite Planı Güncelleniyor. Lütfen Bekleyiniz.");
                    progressLayout.setAlpha(1f);
                    loading.show();
                    updateVisitPlan(visitPlan, loading);
                    // The save item hides as soon as the request is sent; a successful reload then
                    // shows detail mode.
                    saveMenuItem.setVisible(false);
                }

                return true;
            }
        });
    }
    /**
     * Inflates the layout, binds the views, wires the add buttons, the status menu and the date
     * pickers, attaches the adapters created in onCreate, and starts loadVisitPlan with the
     * loading view shown and the details hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_visitplan_detail, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Aktivite Planı Detayı");
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        contentScroll = root.findViewById(R.id.nested_content);
        planOwnerView = root.findViewById(R.id.planOwner);
        planNameView = root.findViewById(R.id.planName);
        planStartDateView = root.findViewById(R.id.planStartDate);
        planEndDateView = root.findViewById(R.id.planEndDate);
        planDescView = root.findViewById(R.id.planDesc);
        planStatuView = root.findViewById(R.id.planStatu);
        planOwnerEdit = root.findViewById(R.id.edtPlanOwner);
        planNameEdit = root.findViewById(R.id.edtPlanName);
        planDescEdit = root.findViewById(R.id.edtPlanDesc);
        startDateEdit = root.findViewById(R.id.edtPlanStartDate);
        endDateEdit = root.findViewById(R.id.edtPlanEndDate);

        loadingLayout = root.findViewById(R.id.progress);
        detailContainer = root.findViewById(R.id.detail);
        addActivityButton = root.findViewById(R.id.ibAddActivity);
        addExpenditureButton = root.findViewById(R.id.ibAddExpenditure);

        // The add buttons open the dialogs with null, which the dialogs read as a new record.
        addActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editActivity(null);
            }
        });

        addExpenditureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpenditureDialog(null);
            }
        });

        backDrop = root.findViewById(R.id.back_drop);
        addFab = root.findViewById(R.id.fab_add);
        acceptLayout = root.findViewById(R.id.lyt_accept);
        sendAcceptFab = root.findViewById(R.id.sendAcceptPlan);
        sendUnlockFab = root.findViewById(R.id.sendUnlockPlan);
        unlockText = root.findViewById(R.id.tvUnlock);
        acceptPlanText = root.findViewById(R.id.tvAcceptPlan);
        closeInfoView = root.findViewById(R.id.close_info);

        // The status menu starts closed and the FAB hidden; loadVisitPlan decides whether the FAB
        // shows for the plan's status and the user's rights.
        backDrop.setVisibility(View.GONE);
        ViewAnimations.hideAndReset(acceptLayout);
        addFab.hide();
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(addFab);
            }
        });

        // Sends the plan to status D after a confirmation; both confirmation buttons also close
        // the status menu.
        sendAcceptFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Aktivite Planı Yönetici Onayı");
                builder.setMessage("Aktivite Planını yönetici onayına göndermek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        Dialog loading = new Dialog(getActivity());
                        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loading.setContentView(R.layout.dialog_loading);
                        loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        loading.setCancelable(false);
                        RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                        TextView message = loading.findViewById(R.id.message);
                        message.setText("Statü Güncelleniyor. Lütfen Bekleyiniz.");
                        progressLayout.setAlpha(1f);
                        loading.show();
                        changePlanStatus("D", loading);
                        toggleFabMenu(addFab);
                    }
                });
                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggleFabMenu(addFab);
                    }
                });

                builder.show();
            }
        });

        // Returns the plan to status A at once, with no confirmation, and closes the menu.
        sendUnlockFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog loading = new Dialog(getActivity());
                loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loading.setContentView(R.layout.dialog_loading);
                loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loading.setCancelable(false);
                RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                TextView message = loading.findViewById(R.id.message);
                message.setText("Statü Güncelleniyor. Lütfen Bekleyiniz.");
                progressLayout.setAlpha(1f);
                loading.show();
                changePlanStatus("A", loading);
                toggleFabMenu(addFab);
            }
        });

        expenditureEmptyBox = root.findViewById(R.id.llExpenditureEmptyBox);
        activityEmptyBox = root.findViewById(R.id.llActivityEmptyBox);
        editLayout = root.findViewById(R.id.generalEditLayout);
        detailLayout = root.findViewById(R.id.generalDetailLayout);
        // ownerAdapter may still be null here when loadOwners has not answered; its response then
        // attaches the adapter, since planOwnerEdit is no longer null.
        planOwnerEdit.setAdapter(ownerAdapter);
        planOwnerEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Picking from the dropdown is the only way this screen changes ownerId; typing
                // alone keeps the previous id.
                ownerId = ownerAdapter.getItem(position).getUserId();
                planOwnerEdit.dismissDropDown();
            }
        });
        // Date and time are picked in two steps, from today onwards. The dismiss listener also
        // writes the field, so cancelling the time picker still keeps the chosen day with the
        // clock time the calendar held when the day was set.
        startDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        startDateEdit.setText(dateFormat.format(calendar.getTime()));
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                                tp.setCancelable(false);
                                tp.show();
                                tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        startDateEdit.setText(dateFormat.format(calendar.getTime()));
                                    }
                                });
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // setMinDate(now) rules out days before today.
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");            }
        });
        // Same two-step picking as the start date, writing the end date field.
        endDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        endDateEdit.setText(dateFormat.format(calendar.getTime()));
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                                tp.setCancelable(false);
                                tp.show();
                                tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        endDateEdit.setText(dateFormat.format(calendar.getTime()));
                                    }
                                });
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        activitiesList = root.findViewById(R.id.activities);
        // setHasFixedSize tells the list its own size does not change with the adapter content.
        activitiesList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        activitiesList.setLayoutManager(manager);
        activitiesList.setAdapter(activityAdapter);

        expendituresList = root.findViewById(R.id.expenditures);
        expendituresList.setHasFixedSize(true);

        expendituresList.setLayoutManager(new LinearLayoutManager(getActivity()));
        expendituresList.setAdapter(expenditureAdapter);

        // The loading view stays until the first successful loadVisitPlan swaps it for the
        // details; after a failed load it stays.
        loadingLayout.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);

        loadVisitPlan();

        return root;
    }

    /**
     * Fetches the option lists for the activity spinners and, on success, builds the activity
     * dialog through showActivityDialog. Each success builds a new dialog, so another call
     * replaces activityDialog together with the listeners set on the old one.
     */
    private void loadActivityAttributes() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/activityattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                // On a server error no dialog is built, so editActivity keeps calling this load
                // until one succeeds.
                if (!generalResponse.isHasError()) {
                    attributeHolder = gson.fromJson(generalResponse.getData(), ActivityAttributeHolder.class);
                    showActivityDialog();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("userId", user.getUserId());
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds activityDialog from attributeHolder and attaches the listeners that do not depend on
     * the open activity: full day, cancel, customer clear, date picking, customer type and the
     * attribute spinners. editActivity adds the per-activity listeners each time it opens the
     * dialog. Nothing is built while the fragment has no activity.
     */
    private void showActivityDialog() {

        if (getActivity() != null) {


            activityDialog = new Dialog(getActivity());
            activityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activityDialog.setContentView(R.layout.dialog_new_activity);
            // Not cancelable: only the cancel button or a successful save closes it.
            activityDialog.setCancelable(false);

            final TextView date = activityDialog.findViewById(R.id.date);
            final CheckBox fullDay = activityDialog.findViewById(R.id.checkboxAllDay);
            final AppCompatSpinner activityHour = activityDialog.findViewById(R.id.activityHour);
            final AppCompatSpinner activityMinute = activityDialog.findViewById(R.id.activityMinute);
            fullDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Duration runs from the selected time to the end of the day, rounded down to 15 minutes
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm", new Locale("tr", "TR"));
                        // Example: a selected time of 14:20 gives 23:59 minus 14:20 plus 1 minute,
                        // 9 h 40 min, so the hour position is 9 and the minute position 2. At
                        // 00:00 the difference is 24 h, which % 24 turns into position 0, with
                        // minutes 0. Text that does not parse leaves both spinners as they were.
                        try {
                            Date date1 = df.parse(df.format(dateFormat.parse(date.getText().toString())));
                            Date date2 = df.parse("23:59");
                            long diff = date2.getTime() - date1.getTime() + 60000;
                            long diffHours = (diff / (60 * 60 * 1000)) % 24;
                            long diffMinutes = ((diff / (60 * 1000)) % 60);
                            // Integer division rounds down to a multiple of 15: 40 becomes 30, 59
                            // becomes 45.
                            diffMinutes = diffMinutes / 15 * 15;
                            activityHour.setSelection((int) diffHours);
                            switch ((int) diffMinutes) {
                                case 0: {
                                    activityMinute.setSelection(0);
                                    break;
                                }
                                case 15: {
                                    activityMinute.setSelection(1);
                                    break;
                                }
                                case 30: {
                                    activityMinute.setSelection(2);
                                    break;
                                }
                                case 45: {
                                    activityMinute.setSelection(3);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } catch (ParseException e) {

                        }
                    } else {
                        // Unchecking restores the defaults used for a new activity: hour position
                        // 1, minute position 0.
                        activityHour.setSelection(1);
                        activityMinute.setSelection(0);
                    }
                }
            });

            Button cancel = activityDialog.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityDialog.dismiss();
                }
            });


            // Clearing the customer also drops the responsibles adapter, so the save sends an
            // empty related contact, and the required customer check fails until a new pick.
            activityDialog.findViewById(R.id.customerClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AutoCompleteTextView) activityDialog.findViewById(R.id.customerName)).getText().clear();
                    customerId = "";
                    customerName = "";
                    AppCompatSpinner customerResp = activityDialog.findViewById(R.id.spinnerCustomerResp);
                    customerResp.setAdapter(null);
                }
            });

            // Hour and minute choices come from string arrays; their positions, not their texts,
            // are what the save and edit code use.
            activityHour.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityHours))));
            activityHour.setSelection(1);
            ArrayAdapter<String> minuteadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityMinutes)));
            AppCompatSpinner minute = activityDialog.findViewById(R.id.activityMinute);
            minute.setAdapter(minuteadapter);

            final TextView datetext = activityDialog.findViewById(R.id.date);
            datetext.setText(new String[]{dateFormat.format(new Date())}[0]);
            datetext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the header pickers, the day is written at once with the current clock
                    // time, and a later time pick overwrites it.
                    Calendar now = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    final Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    ((TextView) activityDialog.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));

                                    TimePickerDialog tp = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            calendar.set(Calendar.MINUTE, minute);
                                            ((TextView) activityDialog.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));

                                        }
                                    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                                    // Back and outside taps cannot close the time picker; its own
                                    // cancel button keeps the day already written.
                                    tp.setCancelable(false);
                                    tp.show();
                                }
                            },
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    dpd.setThemeDark(false);
                    dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    dpd.setMinDate(now);
                    dpd.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });


            // Customer types are built from the accgroup string array with empty codes; only their
            // position matters to the listener below.
            AppCompatSpinner customerType = activityDialog.findViewById(R.id.spinnerCustomerType);
            List<General> customerTypes = new ArrayList<>();
            for (String item : Arrays.asList(getResources().getStringArray(R.array.accgroup))) {
                General gen = new General(item, "", "");
                customerTypes.add(gen);
            }
            customerType.setAdapter(new CurrencyWithIconAdapter(getActivity(), customerTypes));
            customerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    ((TextView) view.findViewById(R.id.currency_name)).setTextSize(13);
                    ((TextView) view.findViewById(R.id.currency_name)).setPadding(0, 0, 0, 0);
                    VisitPlanDetailFragment.this.customerType = i == 0 ? "K" : "P";
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            final AppCompatSpinner type = activityDialog.findViewById(R.id.spinnerType);
            final AppCompatSpinner timingType = activityDialog.findViewById(R.id.spinnerTimingType);
            final AppCompatSpinner priority = activityDialog.findViewById(R.id.spinnerPriority);
            final AppCompatSpinner statu = activityDialog.findViewById(R.id.spinnerStatu);
            final AppCompatSpinner locationtype = activityDialog.findViewById(R.id.spinnerLocation);

            // Each attribute spinner lists attributeHolder's entries in server order, so its
            // positions match the lists that indexOfId searches.
            type.setAdapter(new CurrencyWithIconAdapter(getActivity(), attributeHolder.getTypes()));
            type.setOnItemSelectedListener(this);
            timingType.setAdapter(new CurrencyWithIconAdapter(getActivity(), attributeHolder.getTimingTypes()));
            timingType.setOnItemSelectedListener(this);

            priority.setAdapter(new CurrencyWithIconAdapter(getActivity(), attributeHolder.getPriorities()));
            priority.setOnItemSelectedListener(this);
            statu.setAdapter(new CurrencyWithIconAdapter(getActivity(), attributeHolder.getStatuses()));
            statu.setOnItemSelectedListener(this);
            locationtype.setAdapter(new CurrencyWithIconAdapter(getActivity(), attributeHolder.getLocationTypes()));
            locationtype.setOnItemSelectedListener(this);

            // The dialog sizes to its content and is centered; the keyboard starts hidden and the
            // window resizes when it opens.
            Window window = activityDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Returns the position of the first entry whose code equals id, or 0 when none does or the
     * list is empty, so an unknown code selects the first entry. A null id matches nothing, while
     * an entry with a null code throws.
     */
    private int indexOfId(List<General> activityAttributes, String id) {
        for (int i = 0; i < activityAttributes.size(); i++) {
            if (activityAttributes.get(i).getCode().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search as indexOfId but on each entry's value, also falling back to 0.
     */
    private int indexOfName(List<General> activityAttributes, String name) {
        for (int i = 0; i < activityAttributes.size(); i++) {
            if (activityAttributes.get(i).getValue().equals(name)) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Shared spinner listener that only restyles the selected row's label: more than 10 characters
     * gets 13 sp, otherwise 15 sp, so an 11-character label is 13 sp and a 10-character one 15 sp.
     * Every row view it receives must contain a currency_name TextView.
     */
    @Override
    public void onItemSelected(AdapterView<?> l, android.view.View v, int position, long id) {
        ((TextView) v.findViewById(R.id.currency_name)).setTextSize(((TextView) v.findViewById(R.id.currency_name)).getText().toString().length() > 10 ? 13 : 15);
        ((TextView) v.findViewById(R.id.currency_name)).setPadding(0, 0, 0, 0);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Searches customers of type accgroup, K or P, by query and shows the hits as the customer
     * field's dropdown. Every outcome shows the form again that the watcher hid; on success the
     * field gets a new adapter with the latest hits.
     */
    private void loadCustomers(final String accgroup, final String query) {

        // customerList is emptied when the search starts, not when it answers.
        customerList.clear();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> tempList = gson.fromJson(generalResponse.getData(), listType);
                    // tempList, not customerList, feeds the adapter; customerList only mirrors the
                    // latest hits.
                    customerList.addAll(tempList);
                    UnfilteredProfileAutoCompleteAdapter _adapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, tempList);
                    ((AutoCompleteTextView) activityDialog.findViewById(R.id.customerName)).setAdapter(_adapter);
                    if (!customerList.isEmpty()) {
                        ((AutoCompleteTextView) activityDialog.findViewById(R.id.customerName)).showDropDown();
                        // Focus returns to the field so the user can keep typing or pick from the
                        // list.
                        activityDialog.findViewById(R.id.customerName).requestFocus();
                    } else {
                        ((AutoCompleteTextView) activityDialog.findViewById(R.id.customerName)).dismissDropDown();
                    }
                    activityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    activityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                } else {
                    activityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    activityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                activityDialog.findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("userId", user.getUserId());
                params.addProperty("type", accgroup);
                params.addProperty("fnmId", "");
                params.addProperty("filter", query);
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same endpoint as loadCustomers, but with fnmId set to the customer code and empty
     * type and filter, and reads the answer as a list of responsibles. id, when non-empty,
     * preselects the entry whose value matches it.
     */
    private void loadCustomerResponsibles(final String customerCode, final String id) {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitycustresp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> tempList = gson.fromJson(generalResponse.getData(), listType);
                    AppCompatSpinner customerResp = activityDialog.findViewById(R.id.spinnerCustomerResp);
                    // A new adapter is set only when more than one entry comes back. With one
                    // entry or none, the spinner's adapter is removed.
                    if (tempList.size() > 1) {
                        customerResp.setAdapter(new CurrencyWithIconAdapter(getActivity(), tempList));
                        // With no match indexOfName gives 0, the first entry.
                        if (!(id == null) && !id.equals("")) {
                            int pos = indexOfName(tempList, id);
                            customerResp.setSelection(pos);
                            System.out.println("Id Not Null - Pos: " + pos);
                        }
                    } else {
                        customerResp.setAdapter(null);
                    }
                    ((AutoCompleteTextView) activityDialog.findViewById(R.id.customerName)).dismissDropDown();
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("userId", user.getUserId());
                params.addProperty("type", "");
                params.addProperty("fnmId", customerCode);
                params.addProperty("filter", "");
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the plan with its activities, expenditures and currencies and rebuilds everything
     * that depends on them; most successful writes end by calling it. The order matters: the lists
     * are refilled before the header is bound and the mode chosen, and currencies are refilled
     * before setupExpenditureDialog reads them.
     */
    private void loadVisitPlan() {

        // Emptied before the request so the response's rows replace the old ones instead of adding
        // to them.
        activities.clear();
        expenditures.clear();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // holder bundles the plan, activities, expenditures and currencies from one
                    // response.
                    VisitPlanHolder holder = gson.fromJson(generalResponse.getData(), VisitPlanHolder.class);

                    visitPlan = holder.getVisitPlan();

                    // The read-only views are set here; bindPlanHeader sets the edit fields
                    // further down.
                    planOwnerView.setText(visitPlan.getOwner().getName());
                    planStatuView.setText(visitPlan.getStatusText());
                    planNameView.setText(visitPlan.getName());
                    if (visitPlan.getStartDate() != null) {
                        planStartDateView.setText(dateFormat.format(visitPlan.getStartDate()));
                    }

                    if (visitPlan.getEndDate() != null) {
                        planEndDateView.setText(dateFormat.format(visitPlan.getEndDate()));
                    }

                    planDescView.setText(visitPlan.getDesc());

                    // Resets the picked owner to the plan's own owner, dropping any unsaved
                    // dropdown pick.
                    ownerId = visitPlan.getOwner().getCode();

                    // The status decides what the user may do: A is open and editable, D can be
                    // unlocked, B and Z are closed. Any other code leaves the buttons as they
                    // were.
                    if (visitPlan.getStatus().equals("A")) {

                        // Editing needs user.hasAuth for this code and either the same person name
                        // or an owner code equal to the user id.
                        if ((visitPlan.getPersonName().equals(user.getPersonName()) || visitPlan.getOwner().getCode().equals(user.getUserId())) && user.hasAuth("MWPL-B109020")) {
                            editMenuItem.setVisible(true);
                            addFab.setVisibility(View.VISIBLE);
                        } else {
                            editMenuItem.setVisible(false);
                            addFab.setVisibility(View.GONE);

                        }

                        sendAcceptFab.setVisibility(View.VISIBLE);
                        sendUnlockFab.setVisibility(View.GONE);
                        acceptPlanText.setVisibility(View.VISIBLE);
                        unlockText.setVisibility(View.GONE);
                        closeInfoView.setVisibility(View.GONE);

                    } else if (visitPlan.getStatus().equals("D")) {

                        if ((visitPlan.getPersonName().equals(user.getPersonName()) || visitPlan.getOwner().getCode().equals(user.getUserId())) && user.hasAuth("MWPL-B109020")) {

                            addFab.setVisibility(View.VISIBLE);
                        } else {
                            addFab.setVisibility(View.GONE);
                        }

                        // In D the FAB can still open the menu, but only the unlock action is
                        // visible there.
                        editMenuItem.setVisible(false);
                        sendAcceptFab.setVisibility(View.GONE);
                        sendUnlockFab.setVisibility(View.VISIBLE);
                        acceptPlanText.setVisibility(View.GONE);
                        unlockText.setVisibility(View.VISIBLE);
                        closeInfoView.setVisibility(View.GONE);

                    } else if (visitPlan.getStatus().equals("B")) {

                        // In B and Z the FAB stays hidden, so neither status action can be
                        // reached.
                        addFab.setVisibility(View.GONE);
                        closeInfoView.setVisibility(View.VISIBLE);
                        closeInfoView.setText("Aktivite Planı Onaylanmıştır.");
                        editMenuItem.setVisible(false);

                    } else if (visitPlan.getStatus().equals("Z")) {

                        addFab.setVisibility(View.GONE);
                        closeInfoView.setVisibility(View.VISIBLE);
                        closeInfoView.setText("Aktivite Planı Reddedilmiştir.");
                        editMenuItem.setVisible(false);
                    }

                    // Each list shows its empty box only when it has no rows.
                    activities.addAll(holder.getActivities());
                    activityAdapter.notifyDataSetChanged();
                    if (activities.isEmpty()) {
                        activityEmptyBox.setVisibility(View.VISIBLE);
                    } else {
                        activityEmptyBox.setVisibility(View.GONE);
                    }

                    expenditures.addAll(holder.getExpenditures());
                    expenditureAdapter.notifyDataSetChanged();
                    if (expenditures.isEmpty()) {
                        expenditureEmptyBox.setVisibility(View.VISIBLE);
                    } else {
                        expenditureEmptyBox.setVisibility(View.GONE);
                    }

                    bindPlanHeader();

                    // editMode is a one-shot argument: it is removed after use, so later reloads,
                    // such as the one after a save, open in detail mode. The scroll is posted so
                    // it runs after layout has measured the new content.
                    if (getArguments().getBoolean("editMode")) {
                        showEditMode();
                        getArguments().remove("editMode");
                        contentScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                contentScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else {
                        showDetailMode();
                    }

                    currencies.clear();
                    currencies.addAll(holder.getCurrencies());

                    // Rebuilt on every load so the currency spinner adapter uses the refreshed
                    // list.
                    setupExpenditureDialog();

                    loadingLayout.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("planId", planId);
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Creates a fresh expenditureDialog with currency and type spinners and a cancel button. The
     * accept button is wired later by showExpenditureDialog, which also fills the fields. Unlike
     * the activity dialog it can be dismissed with Back or an outside tap.
     */
    private void setupExpenditureDialog() {
        expenditureDialog = new Dialog(getActivity());
        expenditureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        expenditureDialog.setContentView(R.layout.dialog_visitplan_expenditure);
        expenditureDialog.setCancelable(true);

        Button dismiss = expenditureDialog.findViewById(R.id.btn_cancel);

        final AppCompatSpinner spinnerCurrency = expenditureDialog.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.setOnItemSelectedListener(this);
        // The currency adapter is built over the currencies list that loadVisitPlan refilled just
        // before.
        spinnerCurrency.setAdapter(new CurrencyWithIconAdapter(getActivity(), currencies));

        final AppCompatSpinner spinnerExpenditureType = expenditureDialog.findViewById(R.id.spinnerExpenditureType);
        spinnerExpenditureType.setOnItemSelectedListener(this);
        spinnerExpenditureType.setAdapter(new CurrencyWithIconAdapter(getActivity(), expenditureTypes));

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expenditureDialog.dismiss();
            }
        });

        Window window = expenditureDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Fetches the people offered as plan owners and builds ownerAdapter over ownerList.
     */
    private void loadOwners() {

        ownerList.clear();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/autocomppersons", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> tempList = gson.fromJson(generalResponse.getData(), listType);
                    ownerList.addAll(tempList);
                    ownerAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, ownerList);
                    // planOwnerEdit is null when this answers before onCreateView; onCreateView
                    // then attaches the adapter itself.
                    if (planOwnerEdit != null)
                        planOwnerEdit.setAdapter(ownerAdapter);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("userId", user.getUserId());
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Copies visitPlan into the edit fields; a null date leaves its field showing what it had.
     * Called after a load and when leaving edit mode, to drop unsaved changes; ownerId is not
     * touched here.
     */
    private void bindPlanHeader() {

        planOwnerEdit.setText(visitPlan.getOwner().getName());
        planNameEdit.setText(visitPlan.getName());
        if (visitPlan.getStartDate() != null) {
            startDateEdit.setText(dateFormat.format(visitPlan.getStartDate()));
        }

        if (visitPlan.getEndDate() != null) {
            endDateEdit.setText(dateFormat.format(visitPlan.getEndDate()));
        }

        planDescEdit.setText(visitPlan.getDesc());
    }

    /**
     * Posts the new status code for the plan. On success it shows a message chosen by whether the
     * code is D and reloads the plan, which updates the status buttons; a server error only shows
     * the message.
     */
    private void changePlanStatus(final String statu, final Dialog loading) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplanstatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (statu.equals("D")) {
                        if (getActivity() != null)
                            AppUtils.showSuccessSnackbar(getActivity(), "Aktivite Yönetici Onayına Gönderildi...");
                    } else {

                        if (getActivity() != null)
                            AppUtils.showSuccessSnackbar(getActivity(), "Aktivite Onayı İptal Edildi...");
                    }
                    loadVisitPlan();

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("statu", statu);
                params.addProperty("planId", planId);
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the read-only header and hides the save item and both add buttons.
     */
    private void showDetailMode() {

        editMenuItem.setIcon(R.drawable.ic_edit);
        saveMenuItem.setVisible(false);

        detailLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        addExpenditureButton.setVisibility(View.GONE);
        addActivityButton.setVisibility(View.GONE);
        // Detach swipe handling by attaching the helpers to a throwaway list
        if (activityTouchHelper != null && getActivity() != null) {
            activityTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
        }
        if (expenditureTouchHelper != null && getActivity() != null) {
            expenditureTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
        }
    }

    /**
     * Shows the edit header and add buttons and turns on swiping. The activity swipe directions
     * depend on two permission codes: both give both directions, one gives only right or only
     * left, neither gives no activity swipe. Expenditures always get both directions.
     */
    private void showEditMode() {

        editMenuItem.setIcon(R.drawable.ic_close);
        saveMenuItem.setVisible(true);

        detailLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        addExpenditureButton.setVisibility(View.VISIBLE);
        addActivityButton.setVisibility(View.VISIBLE);

        if (activitySwipeCallback == null) {

            if (user.hasAuth("MWPL-B108020") && user.hasAuth("MWPL-B108030")) {
                activitySwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, activityActionListener);
            } else if (user.hasAuth("MWPL-B108020")) {
                activitySwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.RIGHT, activityActionListener);
            } else if (user.hasAuth("MWPL-B108030")) {
                activitySwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, activityActionListener);
            }

            if (activitySwipeCallback != null) {
                // The right side is painted red with Sil and a bin icon, the left green with
                // Düzenle and an edit icon.
                activitySwipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                activitySwipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_400));
                activitySwipeCallback.setRightText("Sil");
                activitySwipeCallback.setLeftText("Düzenle");
                activitySwipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                activitySwipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
                activitySwipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                // A size of 18 is multiplied by scaledDensity into pixels, so it follows the
                // user's font scale.
                activitySwipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
            }
        }

        if (activitySwipeCallback != null) {
            // A new helper is made on every call; the previous one was moved to a throwaway list
            // by showDetailMode.
            activityTouchHelper = new ItemTouchHelper(activitySwipeCallback);
            activityTouchHelper.attachToRecyclerView(activitiesList);
        }

        if (expenditureSwipeCallback == null) {
            expenditureSwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, expenditureActionListener);

            expenditureSwipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            expenditureSwipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_400));
            expenditureSwipeCallback.setRightText("Sil");
            expenditureSwipeCallback.setLeftText("Düzenle");
            expenditureSwipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            expenditureSwipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            expenditureSwipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            expenditureSwipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }

        expenditureTouchHelper = new ItemTouchHelper(expenditureSwipeCallback);
        expenditureTouchHelper.attachToRecyclerView(expendituresList);
    }

    /**
     * Selects the first entry whose code equals key, animating the change; with no match the
     * spinner keeps its current selection.
     */
    private void selectSpinnerItem(AppCompatSpinner spinner, List<General> list, String key) {
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).getCode().equals(key)) {
                spinner.setSelection(k, true);
                break;
            }
        }
    }

    /**
     * Flips the status menu: rotateToggle returns the new state, which then slides the accept
     * layout up with the backdrop shown, or down with it hidden. Tapping the backdrop calls this
     * too, which closes the menu.
     */
    private void toggleFabMenu(View v) {
        fabExpanded = ViewAnimations.rotateToggle(v, !fabExpanded);
        if (fabExpanded) {
            ViewAnimations.showSlideUp(acceptLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(acceptLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the expenditure dialog from expenditure, or resets it when expenditure is null, and
     * wires its accept button. expenditureDialog is created only by a successful loadVisitPlan, so
     * this needs a completed load.
     */
    private void showExpenditureDialog(final VisitPlanExpenditure expenditure) {

        TextView header = expenditureDialog.findViewById(R.id.header);
        final AppCompatEditText spending = expenditureDialog.findViewById(R.id.spendingAmount);
        final AppCompatEditText desc = expenditureDialog.findViewById(R.id.desc);
        final AppCompatSpinner currency = expenditureDialog.findViewById(R.id.spinnerCurrency);
        final AppCompatSpinner expenditureType = expenditureDialog.findViewById(R.id.spinnerExpenditureType);

        if (expenditure != null) {
            header.setText("Harcama Planı Güncelleme");

            // The Double amount is shown through String.valueOf, so 12.5 shows as 12.5 and a whole
            // 40 as 40.0.
            spending.setText(String.valueOf(expenditure.getAmount()));
            desc.setText(expenditure.getDesc());
            selectSpinnerItem(currency, currencies, expenditure.getCurrency());
            selectSpinnerItem(expenditureType, expenditureTypes, expenditure.getType());

        } else {
            header.setText("Harcama Planı Ekleme");
            spending.setText("0");
            desc.getText().clear();
            // A new record preselects TRY when the currency list has that code; the type spinner
            // keeps its last selection.
            selectSpinnerItem(currency, currencies, "TRY");
        }

        Button acceptClick = expenditureDialog.findViewById(R.id.btn_accept);
        acceptClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView desc = expenditureDialog.findViewById(R.id.desc);
                // The description is required, and the amount must be a number.
                if (!TextUtils.isEmpty(desc.getText().toString().trim())) {

                    final Dialog loading = new Dialog(getActivity());
                    loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loading.setContentView(R.layout.dialog_loading);
                    loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    loading.setCancelable(false);
                    RelativeLayout progressLayout = loading.findViewById(R.id.lyt_progress);
                    TextView message = loading.findViewById(R.id.message);

                    // An existing record is changed in place; a new one starts with id 0, which
                    // saveExpenditure reads as an insert for its message.
                    VisitPlanExpenditure saveExp = expenditure;
                    if (saveExp == null) {
                        saveExp = new VisitPlanExpenditure();
                        saveExp.setId(0);
                        message.setText("Kayıt Ekleniyor. Lütfen Bekleyiniz.");
                    } else {
                        message.setText("Kayıt Güncelleniyor. Lütfen Bekleyiniz.");
                    }

                    AppCompatEditText spending = expenditureDialog.findViewById(R.id.spendingAmount);
                    Spinner currency = expenditureDialog.findViewById(R.id.spinnerCurrency);
                    Spinner expenditureType = expenditureDialog.findViewById(R.id.spinnerExpenditureType);

                    double amount;
                    try {
                        // Accepts a comma as the decimal mark, so 12,5 becomes 12.5. A blank or
                        // non-numeric amount marks the field and returns before anything is
                        // changed or the loading dialog is shown.
                        amount = Double.parseDouble(spending.getText().toString().trim().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        spending.setError(getString(R.string.requireField));
                        return;
                    }
                    saveExp.setAmount(amount);
                    // The total amount is set equal to the amount.
                    saveExp.setTotalAmount(amount);
                    saveExp.setCurrency(((General) currency.getSelectedItem()).getCode());
                    saveExp.setDesc(desc.getText().toString());
                    saveExp.setType(((General) expenditureType.getSelectedItem()).getCode());
                    saveExp.setTypeName(((General) expenditureType.getSelectedItem()).getName());

                    progressLayout.setAlpha(1f);
                    loading.show();

                    // -1 marks an add or update, so success reloads the plan instead of removing a
                    // row.
                    saveExpenditure(saveExp, -1, loading);
                } else {
                    desc.setError(getString(R.string.notDescAlert));
                }
            }
        });

        expenditureDialog.show();
    }

    /**
     * Posts one expenditure as nested JSON with user, company and plan id; it serves insert,
     * update and the amount-zero delete. position picks the success path: a real position removes
     * that row locally, -1 reloads the plan. Failures leave the list unchanged, and the loading
     * dialog closes either way.
     */
    private void saveExpenditure(final VisitPlanExpenditure expenditure, final int position, final Dialog loading) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplanexinupdel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loading.dismiss();
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // Also runs after a swipe delete, when the dialog may not be open; dismissing
                    // a dialog that is not showing has no effect.
                    expenditureDialog.dismiss();

                    // A position means the record was deleted from the list
                    if (position != -1) {
                        expenditures.remove(position);
                        expenditureAdapter.notifyDataSetChanged();
                        expenditureEmptyBox.setVisibility(expenditures.isEmpty() ? View.VISIBLE : View.GONE);
                        AppUtils.showSuccessSnackbar(getActivity(), "Harcama Silme İşlemi Tamamlandı...");
                    } else {
                        AppUtils.showSuccessSnackbar(getActivity(), expenditure.getId() != 0 ? "Harcama Güncelleme İşlemi Tamamlandı..." : "Harcama Ekleme İşlemi Tamamlandı...");
                        loadVisitPlan();
                    }

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("expenditure", gson.toJson(expenditure));
                params.addProperty("planId", planId);
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the edited plan as nested JSON with user and company, and reloads it on success, which
     * also returns the screen to detail mode. Errors only show a message, so the edited values
     * stay in visitPlan and in the fields.
     */
    private void updateVisitPlan(final VisitPlan plan, final Dialog loading) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitplaninup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                GeneralResponse generalResponse = gson.fromJson(response.toString(), GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    AppUtils.showSuccessToast(getActivity(), "Aktivite planı güncellenmiştir.");
                    loadVisitPlan();
                } else {
                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("plan", gson.toJson(plan));
                String body = params.toString();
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
