/*
 * Shows one person's entry in an overtime demand and lets the user edit it and its list of jobs,
 * posting the changes to the server. onCreateView binds the views and listeners, then starts the
 * contact, person, job and demand requests. Their responses arrive in no fixed order and fill
 * shared fields such as overtimeHolder, reasonList, jobs, statusCode and the running totals. Job
 * dialogs live in the dialog field and are handed to the package's listener classes, which change
 * jobs and call saveJob and recalculateTotals; recalculateTotals rebuilds the person record from
 * the form and sends it through savePersonnel. Each request sends a UTF-8 JSON body with the tag
 * "MEP_WF", and each string response is read as a GeneralResponse whose error flag decides between
 * applying its data and showing its message.
 */
package app.tallebex;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.adapters.GeneralArrayAdapter;
import app.adapters.OvertimeJobAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.util2.AppUtils;

import adapter.ItemClickListener;

import com.android.volley.VolleyLog;

import valvotec.mepsanwflow.R;

import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.OvertimeHolder;
import valvotec.model.OvertimeJob;
import valvotec.model.OvertimePerHolder;
import valvotec.model.OvertimePersonel;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;

import network.DocumentRequest;
import network.DocumentResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OvertimePersonDetailFragment extends Fragment {

    private RecyclerView jobsList;
    private CircularImageView profileImage;
    private TextView personNameView;
    private TextView personCodeView;
    private TextView companyNameView;
    private TextView deptNameView;
    private FloatingActionButton deleteButton;
    private FloatingActionButton updateButton;
    /**
     * Package-private so UpdateJobListener can write it. It shows the total duration as "<hours>
     * saat <minutes> dakika" and is rewritten by loadJobs, loadPersonnel, recalculateTotals and
     * the add dialog, so the last writer decides what is shown.
     */
    EditText timeOverInput;
    private ImageButton addJobButton;
    /**
     * Hidden once jobs are loaded or added; DeleteConfirmListener makes it visible again when the
     * last job is removed.
     */
    CardView emptyJobsCard;
    private TextView pidView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endDateView;
    private TextView endTimeView;
    private CheckBox serviceCheck;
    private CheckBox eatCheck;
    private EditText confInput;
    private AppCompatEditText descInput;
    private AppCompatSpinner reasonSpinner;
    private AppCompatSpinner statusSpinner;
    private TextView closeInfoView;
    private TextView unlockView;
    private TextView acceptExpenseView;
    private String userId;
    /**
     * Rows of the job list, handed to jobsAdapter when it is built. Code here and in the listener
     * classes changes this list and then calls notifyDataSetChanged, and buildJobsParams uses its
     * size as the paging offset.
     */
    List<OvertimeJob> jobs;
    OvertimeJobAdapter jobsAdapter;
    /**
     * Starts empty in onCreate and is replaced by the parsed response in loadPersonnel.
     * recalculateTotals and the update button swap its personnel record for a rebuilt one before
     * savePersonnel sends the whole holder.
     */
    private OvertimePerHolder overtimeHolder;
    private Gson gson;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * Personnel code of the loaded record, set in loadPersonnel and used to rebuild the record's
     * personnel entry on save.
     */
    private String personelId;
    private String overtimeId;
    /**
     * The "personelId" argument; loadPersonnel sends it as "overtimeId" and buildJobsParams sends
     * it as "overtimePerId".
     */
    private String personelArgId;
    /**
     * Filled from the loadPersonnel response. The reason spinner's adapter,
     * findSelectedReasonIndex and the reason lookups on save all read this one list.
     */
    private List<General> reasonList;
    /**
     * Id of the person record from the loadPersonnel response. saveJob sends it as
     * "overtimePerId", and before that response arrives it is still null.
     */
    private String overtimePerId;
    private String companyCode;
    private String personnelCode;
    private String demandNote;
    /**
     * Confirm code of the parent demand, set by loadOvertimeDemand. bindJobEditDialog locks a
     * job's name and expected time when this is "B" or "C", and leaves them editable while it is
     * still null.
     */
    private String statusCode;
    private String demandStatus;
    private String selectedStatus = "";
    private String selectedReasonTag = "";
    private ArrayAdapter<String> statusAdapter;
    private boolean loadingJobs = false;
    private List<Profile> profiles;
    private ProfileAutoCompleteAdapter profileAdapter;
    /**
     * The job dialog currently open. showAddJobDialog and showUpdateJobDialog replace it, and the
     * bind methods and listener classes find their views in it and dismiss it, so each bind call
     * must follow its matching show call.
     */
    Dialog dialog;
    /**
     * Scratch values parsed from the last add or edit dialog; UpdateJobListener also writes them.
     */
    int expectedHour;
    int expectedMinute;
    /**
     * Running sum of the expected time of the jobs loadJobs has received, with minutes kept below
     * 60. It feeds the total text and the time sent by the update button.
     */
    int totalHours;
    int totalMinutes;


/*
İş Planı Metotları
 */

    private void loadPersonnel() {
        // Fetches the person record for personelArgId and fills the form from it. It starts the
        // profile image request, stores the ids, fills the reason spinner and applies the status.
        // It then splits the dates into the date and time views and sets the check boxes,
        // description and time text. Both onCreateView and the add-job path call it, so each
        // response overwrites the form with the server's copy.
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtimepersonel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The payload is itself a JSON string and is parsed a second time into
                            // the holder, replacing the one made in onCreate.
                            overtimeHolder = gson.fromJson(generalResponse.getData(), OvertimePerHolder.class);

                            // The image loads as its own request; its outcome does not affect the
                            // rest of this response.
                            loadProfileImage(overtimeHolder.getOvertimeper().getPersonel().getCode());

                            // Both ids are kept for later saves: personelId rebuilds the personnel
                            // entry and overtimePerId identifies the record in saveJob.
                            personelId = overtimeHolder.getOvertimeper().getPersonel().getCode();
                            overtimePerId = overtimeHolder.getOvertimeper().getId();

                            personNameView.setText(overtimeHolder.getOvertimeper().getPersonel().getName());

                            // Clearing first keeps repeated loads from doubling the reasons; a
                            // fresh adapter is then set over the refilled list.
                            reasonList.clear();
                            reasonList.addAll(overtimeHolder.getReason());
                            GeneralArrayAdapter reasonAdapter = new GeneralArrayAdapter(getActivity(), reasonList);
                            reasonSpinner.setAdapter(reasonAdapter);
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    TextView reason = view.findViewById(R.id.meet_name);
                                    List<General> reasonList = new ArrayList<>();
                                    if (!reasonList.equals("")) {

                                        General infoRason = new General("-Seçiniz-", "-1", "");
                                        reasonList.add(infoRason);

                                    }
                                    // The user's choice is read from the tag on the row's
                                    // meet_name view, not from reasonList.
                                    selectedReasonTag = (String) reason.getTag();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // demandStatus keeps the raw status. "A" selects spinner position 0.
                            // "B" selects position 1 and also hides the add button and disables
                            // the status spinner and job list. Any other value leaves them
                            // unchanged.
                            demandStatus = overtimeHolder.getOvertimeper().getStatus();

                            if (overtimeHolder.getOvertimeper().getStatus().equals("A")) {
                                statusSpinner.setSelection(0);
                            } else if (overtimeHolder.getOvertimeper().getStatus().equals("B")) {
                                statusSpinner.setSelection(1);
                                addJobButton.setVisibility(View.GONE);
                                statusSpinner.setEnabled(false);
                                jobsList.setEnabled(false);

                            }

                            // Begin and end dates arrive as "yyyy-MM-dd HH:mm" and are shown as
                            // "dd-MM-yyyy" plus "HH:mm"; a begin time of 18:30 puts "18:30" into
                            // both time views.
                            DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            Date date = null;
                            try {
                                date = srcDf.parse(overtimeHolder.getOvertimeper().getBeginDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // If the end date fails to parse, endDate keeps the current time and the
                            // end field shows now.
                            Date endDate = new Date();

                            try {
                                endDate = format.parse(overtimeHolder.getOvertimeper().getEndDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The end view gets date and time together as one "dd-MM-yyyy HH:mm"
                            // string, while the start is split across two views.
                            String dttext = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(endDate);
                            String dateonly = new SimpleDateFormat("dd-MM-yyyy").format(date);
                            String timeonly = new SimpleDateFormat("HH:mm").format(date);

                            startDateView.setText(dateonly);
                            startTimeView.setText(timeonly);

                            endDateView.setText(dttext);
                            endTimeView.setText(timeonly);


                            if (overtimeHolder.getOvertimeper().getStatus().equals('A')) {
                                statusSpinner.setSelection(0);
                            } else if (overtimeHolder.getOvertimeper().getStatus().equals('B')) {
                                statusSpinner.setSelection(1);
                            }

                            // Restores the saved reason; when no entry's code matches, the spinner
                            // keeps its default position.
                            int reasonIndex = findSelectedReasonIndex();
                            if (reasonIndex >= 0) {
                                reasonSpinner.setSelection(reasonIndex);
                            }

                            // These fields are refilled from the record every time the response
                            // arrives, overwriting unsaved edits in the form.
                            serviceCheck.setChecked(overtimeHolder.getOvertimeper().isService());
                            eatCheck.setChecked(overtimeHolder.getOvertimeper().isEat());
                            descInput.setText(overtimeHolder.getOvertimeper().getDesc());
                            // loadJobs also writes this view, so whichever response comes last
                            // decides the total shown.
                            timeOverInput.setText(overtimeHolder.getOvertimeper().getTime());


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path checks for an attached activity because the response can
                        // arrive after the fragment has left it.
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The "overtimeId" key here carries personelArgId, the id passed in as
                // "personelId", not the overtimeId field.
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("overtimeId", personelArgId);
                jsonObject.addProperty("userId", userId);

                String requestBody = jsonObject.toString();
                try {
                    // String.getBytes with a charset name declares UnsupportedEncodingException;
                    // if it were thrown, the request would go out with no body. The other requests
                    // encode their bodies the same way.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // The shared tag lets the singleton queue act on all of this screen's requests at once, as
        // Volley's cancelAll(tag) does.
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * Posts one job with an operation code: callers pass "1" after adding or editing a job and "2"
     * after deleting one. The local list is changed before this is called, so a failure only shows
     * a message and leaves the local change in place.
     */
    final void saveJob(final OvertimeJob job, final String opCode) {

        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtimesavedeljob",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // Only a delete ("2") acts on success. An error response is shown to the
                        // user.
                        if (!generalResponse.isHasError()) {

                            if (opCode.equals("2")) {
                                jobsAdapter.notifyDataSetChanged();
                            }

                        } else if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("userId", userId);
                // The job goes in as a JSON string inside the outer object, so the body carries it
                // escaped rather than as a nested object.
                jsonObject.addProperty("overtimejob", gson.toJson(job));
                jsonObject.addProperty("overtimePerId", overtimePerId);
                jsonObject.addProperty("opCode", opCode);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Posts the whole holder with an operation code. "1" comes from recalculateTotals and the
     * update button and only shows a success toast. "2" comes from the delete confirmation and
     * leaves the screen after its toast. A server error or failed request shows a message and
     * leaves the form as it is.
     */
    private void savePersonnel(final OvertimePerHolder overtimeHolder, final String opCode) {
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtimesavedelpersonel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            if (opCode.equals("1")) {
                                AppUtils.showSuccessToast(getActivity(), "Personel Ek Mesai Bilgileri Güncellenmiştir.");

                            } else if (opCode.equals("2")) {
                                AppUtils.showSuccessToast(getActivity(), "Personel Ek Mesai Bilgileri Silindi.");
                                Fragment fragment = new OvertimeDetailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", userId);
                                bundle.putString("overtimeId", overtimeId);
                                fragment.setArguments(bundle);
                                fragment.setTargetFragment(OvertimePersonDetailFragment.this, 0);
                                if (getActivity() != null) {
                                    // Closes this screen through the activity's back handling once
                                    // the record is deleted.
                                    getActivity().onBackPressed();
                                }
                            }

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("userId", userId);
                // The holder is sent as a JSON string together with the overtimeId argument,
                // whereas loadPersonnel identifies the record by personelArgId.
                jsonObject.addProperty("overtimeholder", gson.toJson(overtimeHolder));
                jsonObject.addProperty("overtimeId", overtimeId);
                jsonObject.addProperty("opCode", opCode);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

/*
İş Planı Metotları
 */

    final void recalculateTotals() {
        // Rebuilds the person record from the form plus the expected time of every job in jobs,
        // then saves it with opCode "1". The job total is added to the clock in endTimeView,
        // carried into hours and days, and written to endDateView and timeOverInput. The add
        // dialog and the update and delete listeners call this after each job change, so every
        // such change also posts the person record.
        int jobHours = 0;
        int jobMinutes = 0;
        for (int i = 0; i < jobs.size(); i++) {
            jobHours += jobs.get(i).getExpectedH();
            jobMinutes += jobs.get(i).getExpectedMin();
        }

        overtimeHolder.getOvertimeper().setEndDate(startDateView.getText().toString().replace("-", "/") + " "
                + startTimeView.getText().toString());

        DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date date = new Date();

        try {
            date = srcDf.parse(overtimeHolder.getOvertimeper().getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));

        Date tarih = new Date();

        try {
            tarih = sdf.parse(overtimeHolder.getOvertimeper().getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(tarih);
        calendar.add(Calendar.HOUR, jobHours);
        calendar.add(Calendar.MINUTE, jobMinutes);

        OvertimePersonel overtimePersonel = new OvertimePersonel();
        // Only the personnel code is set; the name and the third field of the entry go out empty.
        overtimePersonel.setPersonel(new General("", String.valueOf(personelId), ""));
        overtimePersonel.setId(overtimePerId);
        overtimePersonel.setBeginDate(startDateView.getText().toString().replace("-", "/")
                + " " + startTimeView.getText().toString());

        // endTimeView must hold "HH:mm"; any other text makes the split or parseInt throw.
        String[] rawtime = endTimeView.getText().toString().split(":");
        int hour = Integer.parseInt(rawtime[0]);
        int minutes = Integer.parseInt(rawtime[1]);

        // h and m start as the end clock plus the job totals, before any carry.
        int h = hour += jobHours;

        int m = minutes += jobMinutes;

        // Example: an end clock of 18:30 with jobs of 1h 20m and 0h 50m gives jobHours 1 and
        // jobMinutes 70. That makes h 19 and m 100, and this loop leaves 20:40.
        if (m >= 60) {
            while (m >= 60) {
                m -= 60;
                h += 1;
            }
        }

        // The duration is carried separately for the text, so 1h 70m becomes "2 saat 10 dakika".
        if (jobMinutes >= 60) {
            while (jobMinutes >= 60) {
                jobMinutes -= 60;
                jobHours += 1;
            }
        }

        // Hours past midnight move the end date forward by whole days, and both parts are
        // zero-padded. For example, 23:50 plus 0h 15m gives "00:05" on the next day.
        String endDay = startDateView.getText().toString();
        if (h >= 24) {
            try {
                Calendar endCal = Calendar.getInstance();
                // endDay must match dateFormat's "dd-MM-yyyy". If it does not parse, endDay stays
                // the start date while the hour is still wrapped below 24.
                endCal.setTime(dateFormat.parse(endDay));
                endCal.add(Calendar.DAY_OF_MONTH, h / 24);
                endDay = dateFormat.format(endCal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            h = h % 24;
        }
        String newtime = String.format("%02d", h) + ":" + String.format("%02d", m);
        timeOverInput.setText(jobHours + " saat " + jobMinutes + " dakika");

        // endDateView gets the date with "/" separators plus the new clock, such as "dd/MM/yyyy
        // 20:40". This layout differs from the one loadPersonnel writes there.
        endDateView.setText(endDay.replace("-", "/") + " " + newtime);


        overtimeHolder.getOvertimeper().setTime(jobHours + " Saat " + jobMinutes + " dk ");

        overtimePersonel.setEndDate(endDay.replace("-", "/") + " " + newtime);
        overtimePersonel.setTime(jobHours + " saat " + jobMinutes + " dakika");
        // The status is "A" only when the selected spinner text is exactly "Açık"; any other text
        // sends "B".
        String status = "B";

        if ((statusSpinner.getSelectedItem().equals("Açık"))) {
            status = "A";
        }

        overtimePersonel.setStatus(status);
        overtimePersonel.setEat(eatCheck.isChecked());
        overtimePersonel.setService(serviceCheck.isChecked());
        overtimePersonel.setDesc(descInput.getText().toString());

        // The spinner's adapter is built on reasonList, so the selected position indexes the same
        // list. With no selection the record's reason is kept.
        String reason = overtimeHolder.getOvertimeper().getReason();
        if (reasonSpinner.getSelectedItemPosition() >= 0) {
            reason = reasonList.get(reasonSpinner.getSelectedItemPosition()).getCode();
        }

        overtimePersonel.setReason(reason);

        // The rebuilt record replaces the holder's record, so later saves and the delete
        // confirmation send these values.
        overtimeHolder.setOvertimeper(overtimePersonel);

        savePersonnel(overtimeHolder, "1");

    }

    /**
     * Asks for the next window of jobs after those already held: with 3 jobs, "first" is 3 and
     * "last" is 13. Volley calls getBody when it sends the request, so the size is read at that
     * moment, not when loadJobs enqueues it.
     */
    private String buildJobsParams() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("overtimePerId", personelArgId);
        jsonObject.addProperty("first", jobs.size());
        jsonObject.addProperty("last", jobs.size() + 10);

        return jsonObject.toString();
    }

/**
 * Demande ait işlerin getirildiği request, stringrequest cast olarak arraylist geliyor back-end
 */

    private void loadJobs() {
        // Fetches the next window of jobs, appends them to jobs and refreshes the list. It then
        // adds each new job's expected time to totalHours and totalMinutes and shows the total.
        // The totals are never reset in this class, so each call adds onto what earlier calls
        // counted.
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtimejobs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The TypeToken keeps the element type, which a plain class literal
                            // would lose to erasure, so Gson builds OvertimeJob objects.
                            Type listType = new TypeToken<ArrayList<OvertimeJob>>() {
                            }.getType();
                            ArrayList<OvertimeJob> overtimeJobs = gson.fromJson(generalResponse.getData(), listType);
                            // An empty window leaves the list and the empty card unchanged but
                            // still rewrites the total text.
                            if (overtimeJobs.size() > 0) {
                                // New jobs go after the existing ones, matching the offset
                                // buildJobsParams asked for.
                                jobs.addAll(overtimeJobs);

                                if (jobs.size() != 0) {
                                    emptyJobsCard.setVisibility(View.GONE);
                                }
                                jobsAdapter.notifyDataSetChanged();
                            }


                            // Only jobs from this response are added, so jobs counted by earlier
                            // calls are not counted twice.
                            for (OvertimeJob j : overtimeJobs) {
                                totalHours += j.getExpectedH();
                                totalMinutes += j.getExpectedMin();

                                // Carries whole hours out of the minutes. Example: total 0:50 plus
                                // a job of 1h 20m gives 1:70, then 2:10.
                                while (totalMinutes >= 60) {
                                    totalHours++;
                                    totalMinutes -= 60;
                                }
                            }

                            // Shown as "<hours> saat <minutes> dakika", for example "2 saat 10
                            // dakika".
                            timeOverInput.setText(totalHours + " saat " + totalMinutes + " dakika");


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                        loadingJobs = false;
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = buildJobsParams();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Posts the person code and receives raw image bytes through DocumentRequest. A non-empty
     * payload is decoded and shown; BitmapFactory returns null for bytes it cannot decode, which
     * clears the image. An empty payload keeps the placeholder set in onCreateView, and responses
     * after the fragment has left its activity are ignored.
     */
    private void loadProfileImage(final String personCode) {

        Request<DocumentResponse> volleyMultipartRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {
                            if (response.getData().length > 0) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                                profileImage.setImageBitmap(bitmap);
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                        }
                    }

                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("personCode", personCode);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        volleyMultipartRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Demand dönüşünde demand güncelleme
     */

    private void loadOvertimeDemand() {
        // Fetches the parent demand by overtimeId, stores its personnel code, id and confirm code,
        // and locks controls by that code. "A" only disables the status spinner. "B" hides update,
        // delete and add and disables the form. "C" keeps update visible, hides delete and add,
        // disables the form but enables the status spinner. Other codes change nothing.
        // loadPersonnel also disables the status spinner, so whichever response comes later
        // decides its state.
        Request<String> req = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtime",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            OvertimeHolder overtimeDemandHolder = gson.fromJson(
                                    generalResponse.getData(), OvertimeHolder.class);
                            personnelCode = overtimeDemandHolder.getOvertime().getPersonel().getCode();
                            demandNote = overtimeDemandHolder.getOvertime().getId();

                            DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date = null;
                            try {
                                date = srcDf.parse(overtimeDemandHolder.getOvertime().getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            String dateonly = sdf.format(date);

                            SimpleDateFormat sdt = new SimpleDateFormat("HH:mm");
                            String timeonly = sdt.format(date);


                            // bindJobEditDialog reads this later to decide whether job fields are
                            // locked.
                            statusCode = overtimeDemandHolder.getOvertime().getConfirm();


                            if (overtimeDemandHolder.getOvertime().getConfirm().equals("A")) {

                                statusSpinner.setEnabled(false);

                            } else if (overtimeDemandHolder.getOvertime().getConfirm().equals("B")) {
                                updateButton.setVisibility(View.GONE);
                                deleteButton.setVisibility(View.GONE);
                                reasonSpinner.setEnabled(false);
                                startDateView.setEnabled(false);
                                startTimeView.setEnabled(false);
                                serviceCheck.setEnabled(false);
                                eatCheck.setEnabled(false);
                                descInput.setEnabled(false);
                                statusSpinner.setEnabled(false);
                                addJobButton.setVisibility(View.GONE);

                            } else if (overtimeDemandHolder.getOvertime().getConfirm().equals("C")) {
                                updateButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.GONE);
                                reasonSpinner.setEnabled(false);
                                startDateView.setEnabled(false);
                                startTimeView.setEnabled(false);
                                serviceCheck.setEnabled(false);
                                eatCheck.setEnabled(false);
                                descInput.setEnabled(false);
                                statusSpinner.setEnabled(true);
                                addJobButton.setVisibility(View.GONE);

                            }


                        } else {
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

                jsonObject.addProperty("overtimeId", overtimeId);
                jsonObject.addProperty("userId", userId);
                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Looks up the record's reason code in reasonList. It returns the matched entry's position in
     * reasonList, or -1 when nothing matches or the list is empty.
     */
    private int findSelectedReasonIndex() {
        for (int i = 0; i < reasonList.size(); i++) {
            if (reasonList.get(i).getCode().equals(overtimeHolder.getOvertimeper().getReason())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the "personelId", "overtimeId", "userId" and "companyCode" arguments, which stay null
     * when there are none. It creates the formats and empty lists before onCreateView uses them.
     * dateFormat's "dd-MM-yyyy" is the layout of the start date text that the pickers and
     * recalculateTotals parse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Gson reads and writes Date fields with this pattern; the record date strings here are
        // parsed by hand instead.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        if (getArguments() != null) {
            personelArgId = getArguments().getString("personelId");
            overtimeId = getArguments().getString("overtimeId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");

        }
        overtimeHolder = new OvertimePerHolder();
        reasonList = new ArrayList<>();
        jobs = new ArrayList<>();
        profiles = new ArrayList<>();
    }

    /**
     * Clears every item already in the menu, so this screen shows no options.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the views, makes the toolbar the action bar and wires the delete, update, status,
     * date, time and add-job controls and the job list, then starts the loads. The toolbar cast
     * requires an AppCompatActivity host. Because the loads start here, each new view issues them
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_overtime_person_detail, container, false);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle("Ek Mesai Çalışan Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        jobsList = v.findViewById(R.id.recyclerJobs);
        profileImage = v.findViewById(R.id.prof_image);
        personNameView = v.findViewById(R.id.person_name);
        personCodeView = v.findViewById(R.id.person_code);
        companyNameView = v.findViewById(R.id.companyName);
        deptNameView = v.findViewById(R.id.deptName);
        ImageButton addExpenseButton = v.findViewById(R.id.ibAddExpanseItem);
        addJobButton = v.findViewById(R.id.ibAddJob);
        deleteButton = v.findViewById(R.id.fabDelete);
        updateButton = v.findViewById(R.id.fabUpdate);
        closeInfoView = v.findViewById(R.id.close_info);
        timeOverInput = v.findViewById(R.id.timeOver);
        pidView = v.findViewById(R.id.pid);
        startDateView = v.findViewById(R.id.overStartDate);
        startTimeView = v.findViewById(R.id.overStartTime);
        endDateView = v.findViewById(R.id.overEndDate);
        endTimeView = v.findViewById(R.id.overEndTime);
        serviceCheck = v.findViewById(R.id.isService);
        eatCheck = v.findViewById(R.id.isEat);
        emptyJobsCard = v.findViewById(R.id.emptyJobs);
        confInput = v.findViewById(R.id.conf);
        descInput = v.findViewById(R.id.desc);
        reasonSpinner = v.findViewById(R.id.spDemandReason);

        // Deleting the person needs confirmation; yes sends the current holder with opCode "2",
        // whose success handler leaves the screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog;
                alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Personel Silme Onayı");
                String dialogMessage;
                dialogMessage = "Personeli silmek istediğinize emin misiniz?";
                alertDialog.setMessage(dialogMessage);

                alertDialog.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        savePersonnel(overtimeHolder, "2");
                    }
                });
                alertDialog.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a start date, a start time and a non-blank description. When the
                // check fails, the error mark is set only if the description is empty.
                if (!TextUtils.isEmpty(startDateView.getText().toString()) &&
                        !TextUtils.isEmpty(startTimeView.getText().toString()) &&
                        !TextUtils.isEmpty(descInput.getText().toString().trim())) {


                    // Builds a fresh record from the form. Unlike recalculateTotals, it takes the
                    // end date from endDateView as shown and the time from the loaded totals,
                    // without adding job time again.
                    OvertimePersonel p = new OvertimePersonel();

                    p.setPersonel(new General("", String.valueOf(personelId), ""));
                    p.setId(overtimePerId);
                    p.setBeginDate(startDateView.getText().toString().replace("-", "/")
                            + " " + startTimeView.getText().toString());
                    p.setEndDate(endDateView.getText().toString().replace("-", "/"));
                    p.setTime(totalHours + " saat " + totalMinutes + " dakika");

                    String status = "B";

                    if ((statusSpinner.getSelectedItem().equals("Açık"))) {
                        status = "A";

                    }

                    p.setStatus(status);
                    p.setEat(eatCheck.isChecked());
                    p.setService(serviceCheck.isChecked());
                    p.setDesc(descInput.getText().toString());

                    // With no spinner selection the record's own reason is kept, as in
                    // recalculateTotals.
                    String reason = overtimeHolder.getOvertimeper().getReason();
                    if (reasonSpinner.getSelectedItemPosition() >= 0) {
                        General r = reasonList.get(reasonSpinner.getSelectedItemPosition());
                        reason = r.getCode();
                    }

                    p.setReason(reason);
                    overtimeHolder.setOvertimeper(p);
                    savePersonnel(overtimeHolder, "1");

                } else {

                    if (TextUtils.isEmpty(descInput.getText())) {
                        descInput.setError(getString(R.string.notDescAlert));

                    }
                }
            }
        });

        statusSpinner = v.findViewById(R.id.otStatu);
        // The choices come from the overtimeStatu string array; the code treats "Açık" as position
        // 0 and any other entry as position 1.
        statusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(
                getResources().getStringArray(R.array.overtimeStatu)));
        statusSpinner.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text is kept in selectedStatus, and the spinner is set to the
                // position that matches it.
                selectedStatus = (String) statusSpinner.getSelectedItem();

                if (selectedStatus.equals("Açık")) {
                    statusSpinner.setSelection(0);
                } else
                    statusSpinner.setSelection(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        unlockView = v.findViewById(R.id.tvUnlock);
        acceptExpenseView = v.findViewById(R.id.tvAcceptExpense);

        // The start date defaults to today in "dd-MM-yyyy", taken from the date half of a
        // date-time string.
        final String dateStr = dateTimeFormat.format(new Date());
        final String[] parts = dateStr.split(" ");

        startDateView.setText(parts[0]);
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently shown, or on today when that text does
                // not parse.
                final Calendar now = Calendar.getInstance();

                try {
                    now.setTime(dateFormat.parse(startDateView.getText().toString()));
                } catch (ParseException e) {
                    now.setTime(new Date());
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Only the picked day reaches the view; the calendar's time fields
                                // are not shown.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                startDateView.setText(dateFormat.format(cal.getTime()));
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Days before today cannot be picked.
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        // The start time is 07:00 until one is picked.
        startTimeView.setText("07:00");
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Calendar calendar = Calendar.getInstance();

                // Presets the picker to the shown date and time, so both texts must parse.
                if (!TextUtils.isEmpty(startTimeView.getText().toString().trim())) {
                    Date date = null;

                    try {
                        date = dateFormat.parse(startDateView.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.setTime(date);

                    String timeStr = startTimeView.getText().toString();
                    String[] timeParts = timeStr.split(":");
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = Integer.parseInt(timeParts[1]);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                }

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cStart = Calendar.getInstance();
                        Calendar cEnd = Calendar.getInstance();
                        Date date = null;

                        try {
                            date = dateFormat.parse(startDateView.getText().toString());
                            cStart.setTime(date);
                            cStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cStart.set(Calendar.MINUTE, minute);


                            String timeStr = startTimeView.getText().toString();
                            String[] timeParts = timeStr.split(":");
                            cEnd.setTime(date);

                            if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                                cEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cEnd.set(Calendar.MINUTE, minute);
                            } else {
                                cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                                cEnd.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                            }

                            // The picked time is written zero-padded, so 7 and 5 give "07:05".
                            // This sits in the try after the date parse, so a start date that does
                            // not parse drops the picked time.
                            startTimeView.setText(
                                    String.format("%02d", hourOfDay) + ":" +
                                            String.format("%02d", minute));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                timePickerDialog.show();
            }
        });

        addJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show must come before bind, because bindAddJobDialog looks up its views in the
                // dialog that showAddJobDialog just created.
                showAddJobDialog();
                bindAddJobDialog();

            }
        });

        jobsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        jobsList.setHasFixedSize(true);
        // A tap on a job opens its edit dialog, again showing before binding. The position passed
        // on is the one DeleteConfirmListener later removes.
        jobsAdapter = new OvertimeJobAdapter(jobs, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                OvertimeJob job = (OvertimeJob) data;
                showUpdateJobDialog(job);
                bindJobEditDialog(job, position);
            }

            @Override
            public void onItemLongClick(View view, Object data, int position) {

            }
        });

        jobsList.setAdapter(jobsAdapter);
        // Placeholder until loadProfileImage delivers a picture.
        profileImage.setBackgroundResource(R.mipmap.ic_user_3);

        // profiles lives as long as the fragment, so contacts load once even when the view is
        // rebuilt.
        if (profiles.isEmpty()) {
            loadContacts();
        }

        // The three requests run concurrently and their responses arrive in no fixed order.
        loadPersonnel();
        loadJobs();
        loadOvertimeDemand();
        return v;
    }

    /**
     * Empties profiles and posts a request for the contact list. On success it fills profiles and
     * builds profileAdapter over that list; on error it shows a message and leaves profiles empty.
     */
    private void loadContacts() {
        profiles.clear();
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> receivedList = gson.fromJson(generalResponse.getData(), type);
                            profiles.addAll(receivedList);
                            profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
                            profileAdapter.notifyDataSetChanged();

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("contactList", "1");

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Wires the edit dialog made by showUpdateJobDialog and shows it. When statusCode is "B" or
     * "C", the name and expected time are locked while the actual time stays editable. Accept goes
     * to UpdateJobListener, delete goes to DeleteJobListener with the row position, and cancel
     * closes the dialog.
     */
    private void bindJobEditDialog(final OvertimeJob job, int position) {
        final EditText name = dialog.findViewById(R.id.overtime);
        final EditText expectedH = dialog.findViewById(R.id.expectedHour);
        final EditText expectedMin = dialog.findViewById(R.id.expectedMin);
        final EditText actualH = dialog.findViewById(R.id.actualHour);
        final EditText actualMin = dialog.findViewById(R.id.actualMin);

        if ("B".equals(statusCode) || "C".equals(statusCode)) {
            name.setEnabled(false);
            expectedH.setEnabled(false);
            expectedMin.setEnabled(false);
        }

        Button positiveButton = dialog.findViewById(R.id.btn_accept);
        positiveButton.setOnClickListener(new UpdateJobListener(this,name,expectedH,expectedMin,job,actualH,actualMin));

        Button negativeButton = dialog.findViewById(R.id.btn_cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the rows so any values UpdateJobListener already wrote into the job
                // appear, then closes without saving.
                jobsAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        Button deleteButton = dialog.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new DeleteJobListener(this, position, job));


        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Creates a new untitled, non-cancelable dialog in the dialog field and fills it from the
     * job's name and its expected and actual times. The window wraps its content, sits centred,
     * starts with the keyboard hidden and resizes when the keyboard opens. It does not show the
     * dialog; bindJobEditDialog does.
     */
    private void showUpdateJobDialog(OvertimeJob job) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_overtime_update_job);

        dialog.setCancelable(false);

        final EditText name = dialog.findViewById(R.id.overtime);
        final EditText expectedH = dialog.findViewById(R.id.expectedHour);
        final EditText expectedMin = dialog.findViewById(R.id.expectedMin);
        final EditText actualH = dialog.findViewById(R.id.actualHour);
        final EditText actualMin = dialog.findViewById(R.id.actualMin);

        name.setText(job.getName());
        expectedH.setText(String.valueOf(job.getExpectedH()));
        expectedMin.setText(String.valueOf(job.getExpectedMin()));
        actualH.setText(String.valueOf(job.getActualH()));
        actualMin.setText(String.valueOf(job.getActualMin()));


        Window window;
        window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Gives the empty add-job layout the same window set-up as the edit dialog; bindAddJobDialog
     * wires and shows it.
     */
    private void showAddJobDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_overtime_job);

        dialog.setCancelable(false);

        Window window;
        window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Wires the add-job dialog and shows it. Accept needs a non-blank name, fills empty hour or
     * minute fields with "0", builds the job and asks for confirmation; cancel closes the dialog.
     */
    private void bindAddJobDialog() {
        final EditText name = dialog.findViewById(R.id.overtime);
        final EditText expectedH = dialog.findViewById(R.id.expectedHour);
        final EditText expectedMin = dialog.findViewById(R.id.expectedMin);

        Button addButton = dialog.findViewById(R.id.btn_accept);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText() != null && !TextUtils.isEmpty(name.getText().toString().trim())) {
                    if (expectedH.getText() == null || TextUtils.isEmpty(expectedH.getText().toString().trim())) {
                        // Writing "0" back lets the parse below succeed on an empty field.
                        expectedH.setText("0");
                    }
                    if (expectedMin.getText() == null || TextUtils.isEmpty(expectedMin.getText().toString().trim())) {
                        expectedMin.setText("0");
                    }

                    String n = name.getText().toString();
                    // parseInt accepts only an optional sign and digits; any other text throws
                    // NumberFormatException.
                    expectedHour = Integer.parseInt(expectedH.getText().toString());
                    expectedMinute = Integer.parseInt(expectedMin.getText().toString());


                    final OvertimeJob overtimeJob = new OvertimeJob();
                    overtimeJob.setName(n);
                    overtimeJob.setExpectedH(expectedHour);
                    overtimeJob.setExpectedMin(expectedMinute);
                    // A new job's actual time starts equal to its expected time.
                    overtimeJob.setActualH(expectedHour);
                    overtimeJob.setActualMin(expectedMinute);

                    // The total shown here does not yet include the new job.
                    timeOverInput.setText(totalHours + " saat " + totalMinutes + " dakika");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("İşi Eklemek İstediğinize Emin Misiniz?");
                    builder.setCancelable(false)
                            .setPositiveButton("Evet",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // On yes the job is added locally first, then saved
                                            // with "1". loadJobs then asks for jobs after the now
                                            // larger list, and recalculateTotals posts the person
                                            // record.
                                            jobs.add(overtimeJob);
                                            jobsList.setVisibility(View.VISIBLE);
                                            emptyJobsCard.setVisibility(View.GONE);
                                            saveJob(overtimeJob, "1");
                                            loadJobs();

                                            recalculateTotals();
                                            jobsAdapter.notifyDataSetChanged();
                                            // The listener's own dialog parameter shadows the
                                            // field, so the job dialog is reached through
                                            // OvertimePersonDetailFragment.this.
                                            OvertimePersonDetailFragment.this.dialog.dismiss();

                                            AppUtils.showSuccessSnackbar(getActivity(), "İş Eklendi.");
                                            // The demand and person are loaded again so the locks
                                            // and the form reflect the server after the change.
                                            loadOvertimeDemand();
                                            loadPersonnel();

                                        }
                                    })
                            .setNegativeButton("Hayır",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // No closes only the confirmation; the add dialog
                                            // stays open for changes.
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // A blank name is marked and no job is built.
                    name.setError("Bu alan boş geçilemez!");
                }
            }
        });

        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the add dialog without building or saving a job.
                OvertimePersonDetailFragment.this.dialog.dismiss();
            }
        });

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_background);
    }


}
