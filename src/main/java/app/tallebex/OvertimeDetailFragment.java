/*
 * Shows one overtime demand and lets the user edit it. onCreate sets up Gson, the Turkish date
 * formats and the shared lists; onCreateView wires the views and then fires Volley POST requests
 * for contacts, reasons, personnel rows and the demand itself. Each request sends a small JSON
 * body and parses the reply as a GeneralResponse, whose data Gson turns into model objects.
 * Replies can arrive in any order and write shared fields such as overtimeId, userId,
 * argOvertimeId, durumCode and locked. The action buttons save, delete, send for approval or
 * unlock the demand, and adding a person also leads to a job dialog.
 */
package app.tallebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import network.DocumentRequest;
import network.DocumentResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileNotFoundException;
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
import valvotec.model.Overtime;
import valvotec.model.OvertimeHolder;
import valvotec.model.OvertimeJob;
import valvotec.model.OvertimePerHolder;
import valvotec.model.OvertimePersonel;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;

import tcking.github.com.giraffeplayer2.VideoView;

import app.adapters.GeneralArrayAdapter;
import app.adapters.OvertimeParticipantAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.UriPathUtils;
import app.util2.ViewAnimations;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import filecache.FileCache;

import base.BaseActivity;

/**
 * Fragment which shows and edits the details of an overtime demand
 */
public class OvertimeDetailFragment extends Fragment{

    /**
     * argUserId and argOvertimeId come from the fragment arguments. userId is overwritten with the
     * demand owner's personnel code once the detail loads, and only savePersonels sends it.
     * overtimeId starts null and is filled from argOvertimeId when the detail request is sent, or
     * from the loaded demand. overtimePersonelId holds the data of the latest successful
     * savePersonels reply.
     */
    private String userId, companyCode, durumCode, argUserId, argOvertimeId, overtimeId, overtimePersonelId, statusCode;
    /**
     * Non-null empty defaults let selectedStatus.equals(...) run before any spinner has fired.
     * selectedReasonCode is taken from the tag of the picked reason row. selectedStatus is written
     * by both the main status spinner and the personnel dialog's spinner, so it holds the text of
     * whichever fired last.
     */
    private String selectedReasonCode="", selectedOvertimeId, selectedPersonelId, selectedStatus="";
    private String personName;
    private String testId;
    /**
     * Rebuilt on every onActivityResult call and holds the compressed JPEG bytes of the last
     * picked or captured photo.
     */
    private ByteArrayOutputStream photoStream;
    private Bitmap photo= null;
    private Uri photoUri= null;
    /**
     * Only its size is read, in the row click handler, where it decides whether
     * emptyParticipantCard is shown.
     */
    private List<General> participants;
    private List<General> reasonList;
    /**
     * The same list instance is handed to OvertimeParticipantAdapter, so it is cleared and
     * refilled in place and followed by notifyDataSetChanged. Assigning a new list to this field
     * would leave the adapter showing the old one.
     */
    private List<OvertimePersonel> personelList;
    /**
     * Request code that selects the file-path decode branch in onActivityResult; any other code
     * reads the image through MediaStore.
     */
    final int REQUEST_IMAGE_CAPTURE = 1;
    private FloatingActionButton addFab, newFab, updateFab, deleteFab, sendUnlockFab, sendAcceptFab;

    /**
     * Both formatters use the "tr" locale. dateFormat ("dd-MM-yyyy") formats and parses every date
     * label and picker. dateTimeFormat ("dd-MM-yyyy HH:mm") is only used to split the current
     * moment into a date part and a time part.
     */
    SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;

    /**
     * Built once per fragment instance in onCreateView and kept across view recreation because of
     * the null check there.
     */
    private SwipeActionCallback swipeAdapter;

    private Gson gson;

    /**
     * Starts empty in onCreate and is replaced by the parsed reply in loadOvertimeDetail.
     * updateFab edits the Overtime inside it, so it relies on that load having succeeded; newFab
     * instead puts a freshly built Overtime into it.
     */
    private OvertimeHolder overtimeHolder;
    /**
     * Replaced by the parsed reply of loadReasonList, which also supplies reasonList. The
     * add-personnel dialog stores the new row in it with setOvertimeper before passing the whole
     * holder to savePersonels.
     */
    private OvertimePerHolder overtimePerHolder;

    private ImageButton addPersonelButton;

    /**
     * Rebuilt by showOvertimeJobDialog each time a person is added, then wired and shown by
     * showAddJobDialog.
     */
    private Dialog overtimeJobDialog;

    /**
     * newExpenseDialog is created once in onCreate. personelDialog stays null until loadContacts
     * succeeds, and showAddPersonelDialog does nothing until then.
     */
    private Dialog newExpenseDialog, personelDialog;

    private Double total = 0.0;

    private RelativeLayout progressLayout;

    private RecyclerView personelRecycler, expenseItemsRecycler;

    /**
     * Replaced in both initPersonelDialog and loadContacts. Both adapters wrap the same contacts
     * list.
     */
    private ProfileAutoCompleteAdapter personelAdapter;

    private List<Profile> contacts;

    private OvertimeParticipantAdapter overtimePersonelAdapter;

    /**
     * Set back to false when the personnel request finishes, on success or on error.
     */
    private boolean personelLoading= false;

    /**
     * Parsed from the job dialog's hour and minute fields. The same values are copied into the
     * job's actual hour and minute.
     */
    int expectedHour, expectedMin;

    private LinearLayout contentLayout, expenseItemsLayout;
    private LinearLayout acceptLayout, saveLayout, deleteLayout;

    /**
     * actionsExpanded mirrors whether the accept, save and delete layouts are slid up. locked is
     * true while the demand is sent for approval (confirm code "B"); while it is true,
     * toggleActions leaves the save and delete layouts alone.
     */
    private boolean actionsExpanded = false;
    private boolean locked = false;
    private boolean editable = false;
    private boolean hasChanges= false;
    private boolean canAddItems=true;

    private View backDrop;

    private TextView personNameView, personCodeView, companyNameView, deptName;
    private ArrayAdapter<String> statusAdapter;

    private TextView dateLabel,timeLabel,startDateLabel, endDateLabel, saveLabel, unlockLabel, closeInfoLabel, acceptExpenseLabel;
    private EditText overFormNoField, confirmationField;
    private AppCompatEditText expenseDescField;
    private AppCompatSpinner statusSpinner;

    private CircularImageView profileImage;
    private Date selectedDate;


    private List<OvertimeJob> jobList;

    private CardView emptyParticipantCard;

    /**
     * Given to SwipeActionCallback as its listener. A swipe does nothing here.
     */
    private SwipeActionListener itemListener = new SwipeActionListener() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
        }
    };

    /**
     * Posts userId (from arguments), overtimeId and conf=status, then reshapes the controls from
     * the reply. "B" hides the add-personnel and delete controls, shows the unlock button and sets
     * locked. "A" does the reverse and clears locked. Any other status only toggles the action
     * menu. It needs overtimeId, so it should run after loadOvertimeDetail or after a request that
     * filled overtimeId.
     */
    private void changeDemandStatus(final String status) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimechange", new Response.Listener<String>() {

            @Override
            @SuppressLint("RestrictedApi")
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {


                    // Runs before locked is updated, so the hide or show animation uses the old
                    // lock state. For example, sending "B" from an open menu while unlocked slides
                    // down the accept, delete and save layouts, and only then does locked become
                    // true.
                    toggleActions(addFab);
//                 Locked
                    if (status.equals("B")) {
                        addPersonelButton.setVisibility(View.GONE);
                        personelRecycler.setClickable(false);
                        deleteLayout.setVisibility(View.GONE);
                        sendUnlockFab.setVisibility(View.VISIBLE);
                        sendAcceptFab.setVisibility(View.GONE);
                        acceptExpenseLabel.setVisibility(View.GONE);
                        unlockLabel.setVisibility(View.VISIBLE);

                        // From now on toggleActions skips the delete and save layouts, and the
                        // date and time labels no longer open pickers.
                        locked= true;
                        timeLabel.setEnabled(false);
                        dateLabel.setEnabled(false);
                    }
//                 Editable
                    else if (status.equals("A")) {
                        saveLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                        addPersonelButton.setVisibility(View.VISIBLE);
                        addPersonelButton.setClickable(true);
                        addPersonelButton.setEnabled(true);
                        personelRecycler.setClickable(true);
                        sendUnlockFab.setVisibility(View.GONE);
                        sendAcceptFab.setVisibility(View.VISIBLE);
                        updateFab.setVisibility(View.VISIBLE);
                        acceptExpenseLabel.setVisibility(View.VISIBLE);
                        unlockLabel.setVisibility(View.GONE);

                        // Unlocking re-enables the add-personnel button. The date and time labels
                        // disabled by the "B" branch are not re-enabled here.
                        locked= false;
                    }

                } else {
                    // A server-side error leaves every control and the locked flag unchanged.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may have been detached before the reply arrives. Without an
                // activity, getString would throw, so the message is skipped.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", argUserId);
                jsonBody.addProperty("overtimeId", overtimeId);
                jsonBody.addProperty("conf", status);

                String requestBody = jsonBody.toString();
                try {
                    // Volley sends these bytes as the POST body. If UTF-8 encoding fails, the
                    // error is logged and the request goes out with no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets every request of this screen be cancelled together through Volley's
        // cancelAll on the queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * ViewAnimations.rotateToggle animates the fab and returns the new expanded state, which is
     * stored. The backdrop becomes visible with the menu and is hidden with it. When locked, only
     * the accept layout moves.
     */
    private void toggleActions(final View fab) {
        actionsExpanded = ViewAnimations.rotateToggle(fab, !actionsExpanded);
        if (actionsExpanded) {
            ViewAnimations.showSlideUp(acceptLayout);
            if(!locked) {
                ViewAnimations.showSlideUp(deleteLayout);
                ViewAnimations.showSlideUp(saveLayout);
            }

            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(acceptLayout);
            if(!locked) {
                ViewAnimations.hideSlideDown(deleteLayout);
                ViewAnimations.hideSlideDown(saveLayout);
            }
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Parses both strings with "dd-MM-yyyy HH:mm:ss" and splits the gap into a minute part and an
     * hour part. For a gap of 9,000,000 ms, 9,000,000 / 60,000 = 150 and 150 % 60 = 30 minutes,
     * while 9,000,000 / 3,600,000 = 2 and 2 % 24 = 2 hours. Input that does not match the pattern
     * throws a ParseException, which is printed, and the method returns.
     */
    private void calculateDuration(String startDateTime, String endDateTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {

            Date start = simpleDateFormat.parse(startDateTime);
            Date end = simpleDateFormat.parse(endDateTime);

            long difference = end.getTime() - start.getTime();

            long diffMinutes = difference / (60 * 1000) % 60;
            // The % 24 keeps only the hour part within one day, so a gap of 26 hours yields 2.
            long diffHours = difference / (60 * 60 * 1000) % 24;

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for rows from 0 up to ten beyond the rows already held. With 5 rows loaded, last
     * becomes 15. It is called from getBody, so the size is read when Volley sends the request,
     * not when the request is built.
     */
    private String buildPagingJson() {

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("userId", argUserId);
        jsonBody.addProperty("overtimeId", argOvertimeId);
        jsonBody.addProperty("first", 0);
        jsonBody.addProperty("last", personelList.size()+10);

        return jsonBody.toString();
    }

    /**
     * Posts userId and compCode. On success, the data becomes a new OvertimePerHolder and its
     * reasons refill reasonList in place. The reason spinner built later in showAddPersonelDialog
     * reads that list.
     */
    private void loadReasonList() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimereasonlist", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // This replaces the holder field. The personnel dialog later writes its new
                    // row into this parsed object.
                    overtimePerHolder = gson.fromJson(generalResponse.getData(), OvertimePerHolder.class);

                    reasonList.clear();
                    reasonList.addAll(overtimePerHolder.getReason());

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

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", argUserId);
                jsonBody.addProperty("compCode", companyCode);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Posts the personnel code and decodes the returned document bytes straight into the header
     * image. An empty byte array leaves the default background set in onCreateView.
     */
    private void loadProfileImage(final String personCode) {

        DocumentRequest request= new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // Checked before decoding because profileImage belongs to a view that may be gone
                // once the fragment is detached.
                if (getActivity() != null && response.getBytes().length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                    profileImage.setImageBitmap(bitmap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("personCode", personCode);

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds a new, non-cancelable dialog each call, so only its buttons close it. It is neither
     * wired nor shown here; showAddJobDialog must run right after to attach the listeners and show
     * it.
     */
    private void showOvertimeJobDialog() {

        overtimeJobDialog= new Dialog(getActivity());
        overtimeJobDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overtimeJobDialog.setContentView(R.layout.dialog_overtime_job);
        // With cancelable false, back presses and outside taps do not dismiss the dialog.
        overtimeJobDialog.setCancelable(false);

        final Window dialogWindow = overtimeJobDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Set the width and height for the layout parameters
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        // Apply the layout parameters to the dialog window
        dialogWindow.setAttributes(lp);
        // The keyboard stays hidden when the dialog opens, and the window resizes rather than pans
        // when the keyboard appears.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Built once in onCreate. deleteFab and sendAcceptFab dismiss it after their actions.
     */
    private void initNewExpenseDialog() {

        newExpenseDialog = new Dialog(getActivity());
        newExpenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newExpenseDialog.setContentView(R.layout.dialog_dem_expenseitem_new);
        newExpenseDialog.setCancelable(false);


        TextView header = newExpenseDialog.findViewById(valvotec.mepsanwflow.R.id.header);
        TextView time = newExpenseDialog.findViewById(R.id.time);

        header.setText("Yeni Ek Mesai Talebi");

        Button cancel = newExpenseDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newExpenseDialog.dismiss();
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time view's text must be in "HH:mm" form. It is split on ':' to seed the
                // picker, and any other text makes parseInt or the index access throw.
                String[] val = ((TextView)v).getText().toString().split(":");
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        ((TextView)newExpenseDialog.findViewById(R.id.time)).setText( String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                    }
                }, Integer.parseInt(val[0]), Integer.parseInt(val[1]), true);
                mTimePicker.show();
            }
        });

        Window dialogWindow = newExpenseDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Set the width and height for the layout parameters
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        // Apply the layout parameters to the dialog window
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Runs only while attached, because Dialog needs the activity as its context. It binds the
     * name field to a new ProfileAutoCompleteAdapter over contacts, so suggestions come from the
     * contact list loaded by loadContacts.
     */
    private void initPersonelDialog() {

        if (getActivity() != null) {
            personelDialog = new Dialog(getActivity());
            personelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personelDialog.setContentView(R.layout.dialog_overtime_personel);
            personelDialog.setCancelable(false);


            Button cancel = personelDialog.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personelDialog.dismiss();
                }
            });

            AutoCompleteTextView personelName = personelDialog.findViewById(R.id.overPersoName);
            // The same adapter is stored in personelAdapter. showAddPersonelDialog reads the
            // picked Profile through the field's own adapter.
            personelName.setAdapter(personelAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, contacts));

            Window dialogWindow = personelDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // Set the width and height for the layout parameters
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            // Apply the layout parameters to the dialog window
            dialogWindow.setAttributes(lp);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Posts overtimeId and userId. On success, it fills the header, the date and time labels and
     * the confirmation text, sets the buttons for confirm codes "A", "B" and "C" and for status
     * codes "A" and "B", and then reveals the content. Because it runs alongside the other loads,
     * the locked flag and the button states it sets can overwrite what onCreateView chose.
     */
    private void loadOvertimeDetail() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtime", new Response.Listener<String>() {

            @Override
            @SuppressLint("RestrictedApi")
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // When no demand id came in the arguments, the reply is ignored entirely, and the
                // progress layout stays over the content.
                if (argOvertimeId!=null) {
                    if (!generalResponse.isHasError()) {

                        overtimeHolder = gson.fromJson(generalResponse.getData(), OvertimeHolder.class);

                        // Starts a second request for the owner's photo, using the personnel code
                        // from this reply.
                        loadProfileImage(overtimeHolder.getOvertime().getPersonel().getCode());


                        personNameView.setText(overtimeHolder.getOvertime().getPersonel().getName());
                        personCodeView.setText(overtimeHolder.getOvertime().getPersonel().getCode());
                        deptName.setText(overtimeHolder.getOvertime().getDeptName());
                        companyNameView.setText(overtimeHolder.getOvertime().getUnvanName());
                        overFormNoField.setText(overtimeHolder.getOvertime().getDocumentNumber());
                        // userId and overtimeId now hold server values. savePersonels and
                        // changeDemandStatus send them from here on.
                        userId = overtimeHolder.getOvertime().getPersonel().getCode();
                        overtimeId = overtimeHolder.getOvertime().getId();

                        Date date = null;
                        // The server date comes as "yyyy-MM-dd HH:mm" and is split into two
                        // labels. A value whose time is 18:30 puts "18:30" in timeLabel and the
                        // day in dd-MM-yyyy order in dateLabel. A null or unparsable date leaves
                        // the labels on the current date set in onCreateView.
                        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        try {
                            if(overtimeHolder.getOvertime().getDate()!=null){
                                date = parser.parse(overtimeHolder.getOvertime().getDate());
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if(date!=null){
                            SimpleDateFormat dateForm  = new SimpleDateFormat("dd-MM-yyyy");

                            String pDate = dateForm.format(date);

                            SimpleDateFormat timeForm  = new SimpleDateFormat("HH:mm");
                            String pTime = timeForm.format(date);

                            dateLabel.setText(pDate);
                            timeLabel.setText(pTime);

                        }

                        // Stores the raw confirm code. The branches below map it to the
                        // confirmation text and the buttons.
                        statusCode= overtimeHolder.getOvertime().getConfirm();

//                      A: Açık
//                      B: Onaya Gönderildi
//                      C: Onaylandı
                        if (overtimeHolder.getOvertime().getConfirm() != null) {

                            // Open demand: the send-for-approval button and the save and delete
                            // layouts are shown, and locked is cleared.
                            if (overtimeHolder.getOvertime().getConfirm().equals("A")) {

                                confirmationField.setText("Açık");
                                sendAcceptFab.setVisibility(View.VISIBLE);
                                sendUnlockFab.setVisibility(View.GONE);
                                acceptExpenseLabel.setVisibility(View.VISIBLE);
                                unlockLabel.setVisibility(View.GONE);

                                saveLayout.setVisibility(View.VISIBLE);
                                deleteLayout.setVisibility(View.VISIBLE);
                                addPersonelButton.setVisibility(View.VISIBLE);

                                locked= false;
                            } else if (overtimeHolder.getOvertime().getConfirm().equals("B")) {

                                confirmationField.setText("Onaya Gönderildi");
                                sendAcceptFab.setVisibility(View.GONE);
                                sendUnlockFab.setVisibility(View.VISIBLE);
                                acceptExpenseLabel.setVisibility(View.GONE);
                                unlockLabel.setVisibility(View.VISIBLE);

                                saveLayout.setVisibility(View.VISIBLE);
                                deleteLayout.setVisibility(View.VISIBLE);
                                addPersonelButton.setVisibility(View.GONE);

                                locked= true;
                            } else if (overtimeHolder.getOvertime().getConfirm().equals("C")) {

                                confirmationField.setText("Onaylandı");
                                statusSpinner.setClickable(true);
                                newFab.setVisibility(View.VISIBLE);
                                addFab.setVisibility(View.GONE);
                                addPersonelButton.setVisibility(View.GONE);
                            }
                        }

                        // Status "A" selects spinner position 0. Status "B" selects position 1 and
                        // freezes the spinner, the date and time labels and the add buttons.
                        // Setting the selection can fire the status spinner listener, which reads
                        // durumCode.
                        if (overtimeHolder.getOvertime().getStatus() != null) {

                            if(overtimeHolder.getOvertime().getStatus().equals("A")){
                                statusSpinner.setSelection(0);
                            }else if(overtimeHolder.getOvertime().getStatus().equals("B")){
                                statusSpinner.setSelection(1);
                                addPersonelButton.setVisibility(View.GONE);
                                newFab.setVisibility(View.GONE);
                                dateLabel.setEnabled(false);
                                timeLabel.setEnabled(false);

                                statusSpinner.setEnabled(false);
                            }

                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            // Reads the date back from dateLabel, so it follows either the loaded
                            // date or today's date. If the label cannot be parsed, it falls back
                            // to now.
                            selectedDate = simpleDateFormat.parse(dateLabel.getText().toString());
                        } catch (ParseException e) {
                            selectedDate = new Date();
                        }

                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);


                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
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

                JsonObject jsonBody = new JsonObject();

                // getBody runs when Volley sends the request. A null overtimeId is filled from the
                // argument here as a side effect, so later requests send the same id even before
                // the reply arrives.
                if(overtimeId==null){
                    overtimeId= argOvertimeId;
                }
                jsonBody.addProperty("overtimeId", overtimeId);
                jsonBody.addProperty("userId", argUserId);


                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Posts the paging body and replaces personelList with the returned OvertimePersonel rows. The
     * progress layout is hidden and personelLoading cleared on both success and failure, so a
     * failed load never leaves the spinner up.
     */
    private void loadOvertimePersonels() {
        overtimePersonelAdapter.notifyDataSetChanged();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimepersonels", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // The TypeToken keeps the generic element type, so Gson builds
                    // OvertimePersonel objects rather than maps.
                    Type type = new TypeToken<ArrayList<OvertimePersonel>>() {}.getType();
                    List<OvertimePersonel> tempList = new ArrayList<>();
                    tempList = gson.fromJson(generalResponse.getData(), type);

                    personelList.clear();
                    for (OvertimePersonel overtimePersonel : tempList) {
                        personelList.add(overtimePersonel);

                        // Each row overwrites argOvertimeId and durumCode, so afterwards they hold
                        // the last row's values. With rows whose statuses are "A" then "B",
                        // durumCode ends as "B". An empty reply leaves both unchanged.
                        argOvertimeId = overtimePersonel.getOvertimeId();
                        durumCode = overtimePersonel.getStatus();
                    }

                    overtimePersonelAdapter.notifyDataSetChanged();


                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
                progressLayout.setVisibility(View.GONE);
                personelLoading = false;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                progressLayout.setVisibility(View.GONE);
                personelLoading = false;
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {


                String requestBody = buildPagingJson();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Wires the job dialog's buttons and shows it. Accept requires a job name; a blank hour or
     * minute is replaced by "0". The hour and minute fields must then hold digits, because
     * parseInt throws otherwise. After a yes/no confirmation, the job is saved and the person
     * detail screen opens.
     */
    private void showAddJobDialog() {
        final EditText overtimeInput = overtimeJobDialog.findViewById(R.id.overtime);
        final EditText hourInput = overtimeJobDialog.findViewById(R.id.expectedHour);
        final EditText minInput = overtimeJobDialog.findViewById(R.id.expectedMin);
        final Button accept = overtimeJobDialog.findViewById(R.id.btn_accept);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank name only sets an inline error, and the dialog stays open.
                if (overtimeInput.getText() == null || TextUtils.isEmpty(overtimeInput.getText().toString().trim())) {
                    overtimeInput.setError("Bu alan boş geçilemez!");
                } else {
                    if (hourInput.getText() == null || TextUtils.isEmpty(hourInput.getText().toString().trim())) {
                        hourInput.setText("0");
                    }

                    if (minInput.getText() == null || TextUtils.isEmpty(minInput.getText().toString().trim())) {
                        minInput.setText("0");
                    }

                    final String expectedJob = overtimeInput.getText().toString();
                    // With the hour left blank and "45" in minutes, expectedHour is 0 and
                    // expectedMin is 45. The same numbers go into both the expected and the actual
                    // fields of the job.
                    expectedHour = Integer.parseInt(hourInput.getText().toString());
                    expectedMin = Integer.parseInt(minInput.getText().toString());


                    final OvertimeJob overtimeJob = new OvertimeJob();
                    overtimeJob.setName(expectedJob);
                    overtimeJob.setExpectedH(expectedHour);
                    overtimeJob.setExpectedMin(expectedMin);
                    overtimeJob.setActualH(expectedHour);
                    overtimeJob.setActualMin(expectedMin);
                    // The job goes into jobList as soon as validation passes, before the user
                    // answers the confirmation.
                    jobList.add(overtimeJob);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("İşi Eklemek İstediğinize Emin Misiniz?");
                    builder.setCancelable(false)
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // On confirmation the job is saved with opCode 1, and the
                                    // screen moves to OvertimePersonDetailFragment for the current
                                    // demand and the last saved personnel id. This fragment is
                                    // kept on the back stack as its target.
                                    saveOvertimeJob(overtimeJob, "1");
                                    overtimeJobDialog.dismiss();
                                    AppUtils.showSuccessSnackbar(getActivity(), "İş Eklendi.");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", argUserId);
                                    bundle.putString("companyCode", companyCode);
                                    // argOvertimeId may already hold the overtime id of the last
                                    // personnel row loaded. overtimePersonelId is whatever the
                                    // most recent savePersonels reply stored.
                                    bundle.putString("overtimeId", argOvertimeId);
                                    bundle.putString("personelId", overtimePersonelId);

                                    OvertimePersonDetailFragment overtimePersonDetailFragment = new OvertimePersonDetailFragment();
                                    overtimePersonDetailFragment.setArguments(bundle);
                                    overtimePersonDetailFragment.setTargetFragment(OvertimeDetailFragment.this, 0);

                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(valvotec.mepsanwflow.R.id.content_frame, overtimePersonDetailFragment, "overtimedetail")
                                            .addToBackStack(OvertimeDetailFragment.class.getSimpleName()).commit();
                                }
                            })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();

                }
            }
        });

        Button cancel = overtimeJobDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeJobDialog.dismiss();
            }
        });

        // The background drawable is applied after show(), on the window the dialog is now using.
        overtimeJobDialog.show();
        overtimeJobDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Reuses personelDialog and rewires all of its views on every open. The reason spinner is
     * rebuilt from reasonList, both dates reset to today, the start time to "07:00", the end time
     * to the start text, the status spinner is rebuilt and the name is cleared. It returns at once
     * while loadContacts has not yet built the dialog.
     */
    private void showAddPersonelDialog() {


        // A one-element array lets the anonymous listeners update the picked index. -1 means
        // nothing was chosen from the suggestions, so typing a name without picking it fails
        // validation.
        final int[] selectedIndex = {-1};

        if (personelDialog == null) {
            return;
        }
        final AutoCompleteTextView persoName = personelDialog.findViewById(R.id.overPersoName);
        final TextView startDate = personelDialog.findViewById(R.id.overStartDate);
        final TextView endDate = personelDialog.findViewById(R.id.overEndDate);
        final TextView startTime = personelDialog.findViewById(R.id.overStartTime);
        final TextView endTime = personelDialog.findViewById(R.id.overEndTime);

        final AppCompatSpinner otStatus = personelDialog.findViewById(R.id.otStatu);
        final EditText overTimeInput = personelDialog.findViewById(R.id.overTime);

        final CheckBox isService = personelDialog.findViewById(R.id.isService);
        final CheckBox isEat = personelDialog.findViewById(R.id.isEat);
        final EditText desc = personelDialog.findViewById(R.id.desc);

        final Spinner reasonSpinner = personelDialog.findViewById(R.id.spDemandReason);
        reasonSpinner.setAdapter(new GeneralArrayAdapter(getActivity(), reasonList));
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The reason code is read from the tag on the row's meet_name view, so
                // GeneralArrayAdapter has to set that tag on each row.
                TextView selectedReasonText = view.findViewById(R.id.meet_name);
                selectedReasonCode = (String) selectedReasonText.getTag();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Splits "dd-MM-yyyy HH:mm" on the space. Element 0 is today's date in the same form
        // dateFormat parses.
        String[] nowDate = dateTimeFormat.format(new Date()).split(" ");
        startDate.setText(nowDate[0]);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                try {
                    // An unreadable label falls back to today, so the picker always opens on a
                    // valid day.
                    calendar.setTime(dateFormat.parse(startDate.getText().toString()));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startDate.setText(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.vibrate(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Caps the picker at today, so no future start date can be chosen.
                datePickerDialog.setMaxDate(Calendar.getInstance());
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });


        endDate.setText(nowDate[0]);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(dateFormat.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        endDate.setText(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.vibrate(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMaxDate(Calendar.getInstance());
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });

        // Default start time. The end time below copies this text, so both begin as "07:00".
        startTime.setText("07:00");
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendarStartTime = Calendar.getInstance();


                Date date = null;
                // The picker is seeded from the start date and start time texts, and the start
                // time must have the "HH:mm" form. With an empty start date, the current time
                // seeds the picker.
                if (!TextUtils.isEmpty(startDate.getText().toString().trim())) {

                    try {
                        date = dateFormat.parse(startDate.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }
                    calendarStartTime.setTime(date);

                    String startTimeStr = startTime.getText().toString();
                    String cropStartTimeStr[] = startTimeStr.split(":");
                    calendarStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cropStartTimeStr[0]));
                    calendarStartTime.set(Calendar.MINUTE, Integer.parseInt(cropStartTimeStr[1]));
                }


                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar calendar = Calendar.getInstance();
                        Calendar timeCalendar = Calendar.getInstance();

                        try {
                            Date date = dateFormat.parse(startDate.getText().toString());
                            calendar.setTime(date);
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);

                            String endTimeValue[] = startTime.getText().toString().split(":");

                            timeCalendar.setTime(date);
                            if (TextUtils.isEmpty(startTime.getText().toString())) {
                                timeCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                timeCalendar.set(Calendar.MINUTE, selectedMinute);
                            } else {
                                timeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeValue[0]));
                                timeCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeValue[1]));
                            }

                            // Only this zero-padded text is kept from the callback, so 9 and 0
                            // become "09:00".
                            startTime.setText( String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendarStartTime.get(Calendar.HOUR_OF_DAY), calendarStartTime.get(Calendar.MINUTE), true);

                mTimePicker.show();

            }
        });

        // Copies the current start text once, when the dialog opens. Later start time changes do
        // not update it.
        endTime.setText(startTime.getText());
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendarEndTime = Calendar.getInstance();

                Date date = null;
                // The end time picker is seeded from dateLabel's day and the endTime text, and
                // needs that text in "HH:mm" form.
                if (!TextUtils.isEmpty(endTime.getText().toString().trim())) {

                    try {
                        date = dateFormat.parse(dateLabel.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }
                    calendarEndTime.setTime(date);

                    String endTimeValue = endTime.getText().toString();
                    String cropEndTimeValue[] = endTimeValue.split(":");
                    calendarEndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cropEndTimeValue[0]));
                    calendarEndTime.set(Calendar.MINUTE, Integer.parseInt(cropEndTimeValue[1]));
                }

                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar calendar = Calendar.getInstance();
                        Calendar timeCalendar = Calendar.getInstance();

                        try {
                            Date date = dateFormat.parse(dateLabel.getText().toString());
                            calendar.setTime(date);
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);

                            String endTimeValue[] = endTime.getText().toString().split(":");

                            timeCalendar.setTime(date);
                            if (TextUtils.isEmpty(endTime.getText().toString())) {
                                timeCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                timeCalendar.set(Calendar.MINUTE, selectedMinute);
                            } else {
                                timeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeValue[0]));
                                timeCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeValue[1]));
                            }

                            // Writes the chosen end time zero-padded, in the same form the seed
                            // code splits.
                            endTime.setText( String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));

                            calculateDuration( String.format("%02d", selectedHour),  String.format("%02d", selectedMinute));

                            String startDateTime = startDate.getText().toString() + " " + startTime.getText().toString();
                            String endDateTime = endDate.getText().toString() + " " + endTime.getText().toString();

                            calculateDuration(startDateTime, endDateTime);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendarEndTime.get(Calendar.HOUR_OF_DAY), calendarEndTime.get(Calendar.MINUTE), true);

                mTimePicker.show();

            }
        });

        overTimeInput.setText("");

        // Uses the same string array as the main status spinner, so the "Açık" text check on
        // accept matches its entries.
        otStatus.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.overtimeStatu))));
        otStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatus= (String) otStatus.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        persoName.getText().clear();
        Button accept = personelDialog.findViewById(R.id.btn_accept);
        persoName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex[0] = i;
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accept requires a typed and picked name, a start time, a non-blank description
                // and a reason other than the "-Seçiniz-" placeholder. A null selected item is
                // rejected before the cast to General.
                if (TextUtils.isEmpty(persoName.getText().toString()) ||
                        selectedIndex[0] < 0 ||
                        TextUtils.isEmpty(startTime.getText().toString()) ||
                        TextUtils.isEmpty(desc.getText().toString().trim()) ||
                        reasonSpinner.getSelectedItem() == null ||
                        "-Seçiniz-".equals(((General) reasonSpinner.getSelectedItem()).getName())) {

                    // Only the description and the name get inline errors. A missing reason or
                    // time is reported by the toast alone.
                    if (TextUtils.isEmpty(desc.getText())) {
                        desc.setError(getString(R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(persoName.getText()) || selectedIndex[0] < 0) {
                        persoName.setError(getString(R.string.requireField));
                    }
                    AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz!");

                } else {

                    final OvertimePersonel overtimePersonel = new OvertimePersonel();

                    // Reads the Profile at the picked position from the name field's adapter,
                    // which was built over contacts.
                    Profile firstProfile = (Profile)persoName.getAdapter().getItem(selectedIndex[0]);
                    overtimePersonel.setPersonel(new General(firstProfile.getName(), firstProfile.getPersonelCode(),""));

                    overtimePersonel.setId(null);
                    // Dates turn from dd-MM-yyyy into dd/MM/yyyy by replacing the dashes, and the
                    // time is appended after a space, giving "dd/MM/yyyy HH:mm".
                    overtimePersonel.setBeginDate(startDate.getText().toString().replace("-", "/") + " " + startTime.getText().toString());
                    overtimePersonel.setEndDate(endDate.getText().toString().replace("-", "/") + " " + endTime.getText().toString());
                    overtimePersonel.setTime(overTimeInput.getText().toString());
                    // "Açık" maps to "A". Any other text, including the empty default when no item
                    // has fired, maps to "B".
                    overtimePersonel.setStatus(selectedStatus.equals("Açık")?"A":"B");
                    overtimePersonel.setEat(isEat.isChecked());
                    overtimePersonel.setService(isService.isChecked());
                    overtimePersonel.setDesc(desc.getText().toString());
                    overtimePersonel.setReason(String.valueOf(selectedReasonCode));

                    // The row travels inside the holder parsed by loadReasonList, and the whole
                    // holder is serialised for the save.
                    overtimePerHolder.setOvertimeper(overtimePersonel);

                    // Added locally so the list shows the row at once. The reload started by a
                    // successful save then replaces the whole list with the server's rows.
                    personelList.add(overtimePersonel);

                    // The save is asynchronous, and the job dialog opens straight away. The
                    // overtimePersonelId that the job save sends may therefore still be the value
                    // from an earlier save.
                    savePersonels(overtimePerHolder, "1");
                    showOvertimeJobDialog();
                    showAddJobDialog();

                    overtimePersonelAdapter.notifyDataSetChanged();
                    personelDialog.dismiss();
                }

            }
        });

        personelDialog.show();
        personelDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * contacts is cleared before the request and refilled on success, and personelDialog is built
     * only after that. Until then the add-personnel button does nothing.
     */
    private void loadContacts() {
        contacts.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/contacts", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    Type type = new TypeToken<List<Profile>>() {}.getType();
                    List<Profile> tempList;
                    tempList = gson.fromJson(generalResponse.getData(), type);

                    contacts.addAll(tempList);

                    initPersonelDialog();

                    // A second adapter over the same contacts list goes into personelAdapter. The
                    // dialog's name field keeps the adapter set in initPersonelDialog.
                    personelAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, contacts);
                    personelAdapter.notifyDataSetChanged();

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

                JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("contactList", "1");

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Sends the holder as a JSON string nested inside the body under "overtimeholder", together
     * with opCode. opCode "2" deletes the demand and leaves the screen on success; any other code
     * shows the update message.
     */
    private void saveOvertime(final OvertimeHolder overtimeHolder, final String opCode) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimesavedel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    if (opCode.equals("2")) {
                        AppUtils.showSuccessToast(getActivity(), "Ek Mesai Talebiniz Silinmiştir.");
                        // After a delete, going back takes the user off this screen, so no view
                        // shows the removed demand.
                        getActivity().onBackPressed();
                    } else {

                        AppUtils.showSuccessToast(getActivity(), "Ek Mesai Talebiniz Güncellenmiştir.");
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

                JsonObject jsonBody = new JsonObject();

                // gson.toJson produces a string, so the server receives the holder as escaped JSON
                // text, not as a nested object.
                jsonBody.addProperty("overtimeholder", gson.toJson(overtimeHolder));
                jsonBody.addProperty("opCode", opCode);


                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Sends the job as nested JSON with the personnel row id from the last savePersonels reply.
     * Only opCode "2" gives feedback on success; a successful save with "1" is silent here.
     */
    private void saveOvertimeJob(final OvertimeJob overtimeJob, final String opCode) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimesavedeljob", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (opCode.equals("2")) {
                        AppUtils.showErrorSnackbar(getActivity(), "İş Silindi.");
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

                JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", argUserId);
                jsonBody.addProperty("overtimejob", gson.toJson(overtimeJob));
                jsonBody.addProperty("overtimePerId", overtimePersonelId);
                jsonBody.addProperty("opCode", opCode);


                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }
    /**
     * Sends userId, which holds the owner's code once the detail has loaded and is null before
     * that, along with the serialised holder and overtimeId. On success, the reply's data becomes
     * overtimePersonelId and the personnel list reloads.
     */
    private void savePersonels(final OvertimePerHolder overtimePerHolder, final String opCode) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/overtimesavedelpersonel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    AppUtils.showSuccessToast(getActivity(), "Personel Kaydedilmiştir.");

                    overtimePersonelId = generalResponse.getData();

                    // loadOvertimePersonels reads personelList.size() for its paging body. The row
                    // added locally a moment before is counted in that size.
                    loadOvertimePersonels();
                    overtimePersonelAdapter.notifyDataSetChanged();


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

                JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("overtimeholder", gson.toJson(overtimePerHolder));
                jsonBody.addProperty("overtimeId", overtimeId);
                jsonBody.addProperty("opCode", opCode);


                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * For RESULT_OK, it decodes the image, scales it to 800x700, compresses it to JPEG at quality
     * 65, writes a 96 dpi density and decodes the bytes back into photo. Any other result clears
     * photoUri. Any exception, including a null bitmap reaching createScaledBitmap, ends in the
     * error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        photoStream = new ByteArrayOutputStream();

        try {
            if (resultCode==Activity.RESULT_OK) {
                Bitmap bitmap=null;
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE:

                        // A captured image is read from the file path of photoUri. Any other
                        // request code goes through the content resolver.
                        bitmap= BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), photoUri));
                        break;
                    default:
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                        break;
                }

                // The fixed 800x700 size does not keep the source aspect ratio, so a 4000x3000
                // photo is stretched to 800x700.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 800, 700, true);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, photoStream);
                byte[] byteArray = photoStream.toByteArray();
                // Patches the compressed bytes before they are decoded back, so the density goes
                // into the stored stream.
                setJpegDensity(byteArray, 96);
                photo= BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }

            else {
                photoUri=null;
            }

        } catch (Exception e) {


            AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");

        }

    }

    /**
     * The array must hold at least 18 bytes, or the writes throw ArrayIndexOutOfBoundsException.
     * For 96 dpi, 96 >> 8 is 0 and 96 & 255 is 96, so bytes 14 to 17 become 0, 96, 0, 96, with the
     * Y density copied from the X density.
     */
    private static void setJpegDensity(byte[] jpegData, int densityDpi) {

        // Writes the density unit (1 = dots per inch) and the X and Y density into the JFIF header

        jpegData[13] = 1;

        jpegData[14] = (byte) (densityDpi >> 8);

        jpegData[15] = (byte) (densityDpi & 255);

        jpegData[16] = jpegData[14];

        jpegData[17] = jpegData[15];

    }
    public OvertimeDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu, which onCreateOptionsMenu then
        // empties.
        setHasOptionsMenu(true);

        // The date format applies only when Gson maps Date fields. The demand dates parsed in this
        // class arrive as strings and are parsed by hand.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm",new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));

        // Missing arguments leave every arg field null. loadOvertimeDetail then ignores its reply,
        // and the status spinner listener would call equals on a null durumCode.
        if (getArguments() != null) {

            argOvertimeId = getArguments().getString("overtimeId");
            argUserId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            personName = getArguments().getString("personName");
            testId = getArguments().getString("testId");
            durumCode = getArguments().getString("durumCode");
        }



        // The holders and lists are created here, before onCreateView starts the loads that clear
        // and fill them. Because onCreate runs once per instance, the lists survive view
        // recreation.
        overtimeHolder = new OvertimeHolder();
        overtimePerHolder = new OvertimePerHolder();
        participants = new ArrayList<>();
        reasonList = new ArrayList<>();
        personelList = new ArrayList<>();
        contacts = new ArrayList<>();
        jobList = new ArrayList<>();


        // Needs the activity as context. It is attached by the time onCreate runs.
        initNewExpenseDialog();

        photoStream= new ByteArrayOutputStream();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items other fragments or the activity added, so this screen shows an empty
        // menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(valvotec.mepsanwflow.R.layout.fragment_overtime_dem_detail, container, false);

        Toolbar toolbar = view.findViewById(valvotec.mepsanwflow.R.id.toolbar);
        toolbar.setTitle("Ek Mesai Talep Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        emptyParticipantCard= view.findViewById(R.id.emptyParticipant);

        profileImage= view.findViewById(R.id.prof_image);
        personNameView= view.findViewById(R.id.person_name);
        personCodeView= view.findViewById(R.id.person_code);
        companyNameView= view.findViewById(R.id.companyName);
        deptName= view.findViewById(valvotec.mepsanwflow.R.id.deptName);

        ImageButton addExpenseItemButton= view.findViewById(valvotec.mepsanwflow.R.id.ibAddExpanseItem);

        expenseItemsLayout= view.findViewById(R.id.expenseItemsLayout);
        expenseItemsRecycler= view.findViewById(R.id.recylerExpenseItems);

        acceptLayout= view.findViewById(R.id.lyt_accept);
        saveLayout= view.findViewById(R.id.lyt_save);
        deleteLayout= view.findViewById(R.id.lyt_delete);
        backDrop = view.findViewById(R.id.back_drop);
        addFab = view.findViewById(R.id.fab_add);
        newFab = (FloatingActionButton) view.findViewById(R.id.fabyeni);
        deleteFab = view.findViewById(R.id.deleteOvertime);
        saveLabel = view.findViewById(R.id.txt_save);
        updateFab = view.findViewById(R.id.fabUpdateOvertime);
        addPersonelButton = view.findViewById(R.id.ibAddPersonel);
        personelRecycler = view.findViewById(R.id.recyclerPersonel);

        sendAcceptFab = view.findViewById(R.id.sendAcceptExpense);
        sendUnlockFab = view.findViewById(R.id.sendUnlockExpense);
        closeInfoLabel = view.findViewById(R.id.close_info);

        contentLayout = view.findViewById(R.id.content);
        progressLayout = view.findViewById(R.id.progress);

        timeLabel = view.findViewById(R.id.time);
        dateLabel = view.findViewById(R.id.date);
        startDateLabel = view.findViewById(R.id.start_date);
        endDateLabel = view.findViewById(R.id.end_date);
        overFormNoField = view.findViewById(R.id.overFormNo);
        confirmationField = view.findViewById(R.id.conf);
        expenseDescField= view.findViewById(R.id.expDesc);


        statusSpinner = view.findViewById(R.id.spStatu);
        statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.overtimeStatu)));
        statusSpinner.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
        // Picking a non-"Açık" entry keeps position 1 only when durumCode is "B"; otherwise it
        // shows an error toast and snaps back to 0. Picking "Açık" keeps 0. durumCode must be set
        // by the arguments or the personnel load before a non-"Açık" entry is picked.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                selectedStatus= (String) statusSpinner.getSelectedItem();

                if(!selectedStatus.equals("Açık")){
                    if(durumCode.equals("B")){
                        if(durumCode.equals("B")){
                            statusSpinner.setSelection(1);
                        }
                    }else{
                        AppUtils.showErrorToast(getActivity(),"Personel Durumu Sonuçlandırılmadır!");
                        statusSpinner.setSelection(0);
                    }
                }else{
                    statusSpinner.setSelection(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        unlockLabel = view.findViewById(R.id.tvUnlock);
        acceptExpenseLabel= view.findViewById(R.id.tvAcceptExpense);

        // The three action layouts start hidden and reset, so the first toggleActions call slides
        // them up from a known state.
        ViewAnimations.hideAndReset(saveLayout);

        ViewAnimations.hideAndReset(acceptLayout);

        ViewAnimations.hideAndReset(deleteLayout);
        backDrop.setVisibility(View.GONE);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActions(view);

            }
        });
        // Builds a new Overtime from what the screen shows. The status comes from the spinner
        // text. The confirm code is "A" or "B" from the confirmation text and "C" for any other
        // text. The date becomes "dd/MM/yyyy HH:mm", and the id and personnel code come from the
        // arguments. It is saved with opCode "1".
        newFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Overtime overtime = new Overtime();

                if(statusSpinner.getSelectedItem().equals("Açık")){
                    overtime.setStatus("A");
                }else if(statusSpinner.getSelectedItem().equals("Sonuçlandırıldı")){
                    overtime.setStatus("B");

                    addPersonelButton.setVisibility(View.GONE);
                    newFab.setVisibility(View.GONE);
                }

                if(confirmationField.getText().toString().equals("Açık")){
                    overtime.setConfirm("A");
                }else if(confirmationField.getText().toString().equals("Onaya Gönderildi")){
                    overtime.setConfirm("B");
                }else{
                    overtime.setConfirm("C");
                }

                overtime.setDate(dateLabel.getText().toString().replace("-", "/") + " " + timeLabel.getText().toString());

                overtime.setPersonel(new General("", argUserId, ""));
                overtime.setId(argOvertimeId);
                overtime.setCompany(companyCode);

                overtimeHolder.setOvertime(overtime);

                saveOvertime(overtimeHolder, "1");
            }
        });

        // A click listener makes the backdrop consume taps, so while the menu is open, touches do
        // not reach the views behind it.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Edits the Overtime loaded by loadOvertimeDetail instead of building a new one. Unlike
        // newFab, any confirmation text other than the two matched ones becomes "A". It is saved
        // with opCode "1".
        updateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(statusSpinner.getSelectedItem().equals("Açık")){
                    overtimeHolder.getOvertime().setStatus("A");
                }else if(statusSpinner.getSelectedItem().equals("Sonuçlandırıldı")){
                    overtimeHolder.getOvertime().setStatus("B");
                }

                if(confirmationField.getText().toString().equals("Onaya Gönderildi")){
                    overtimeHolder.getOvertime().setConfirm("B");
                }else if(confirmationField.getText().toString().equals("Onaylandı")){
                    overtimeHolder.getOvertime().setConfirm("C");
                }else{
                    overtimeHolder.getOvertime().setConfirm("A");
                }

                overtimeHolder.getOvertime().setDate(dateLabel.getText().toString().replace("-", "/") + " " + timeLabel.getText().toString());

                overtimeHolder.getOvertime().setPersonel(new General("", argUserId, ""));
                overtimeHolder.getOvertime().setId(argOvertimeId);
                overtimeHolder.getOvertime().setCompany(companyCode);

                saveOvertime(overtimeHolder, "1");
            }
        });



        // Asks for confirmation and then calls saveOvertime with opCode "2". On success, that call
        // leaves the screen.
        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                builder.setCancelable(false);
                builder.setTitle("Ek Mesai Talebi Silme Onayı");
                builder.setMessage("Ek mesai talebinizi silmek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveOvertime(overtimeHolder, "2");
                        newExpenseDialog.dismiss();
                    }
                });

                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        addPersonelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddPersonelDialog();
            }
        });

        // After confirmation, it sends "B" and updates the screen at once, before the reply. When
        // the reply succeeds, changeDemandStatus applies the locked layout again and sets locked.
        sendAcceptFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                builder.setCancelable(false);
                builder.setTitle("Ek Mesai Talebi İ.K Onayı");
                builder.setMessage("Ek Mesai talebinizi İ.K onayına göndermek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();

                        newExpenseDialog.dismiss();

                        changeDemandStatus("B");

                        confirmationField.setText("Onaya Gönderildi");
                        sendAcceptFab.setVisibility(View.GONE);
                        acceptLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        addPersonelButton.setClickable(false);

                    }
                });

                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        // Sends "A" with no confirmation and sets the text to "Açık" before the reply. A failed
        // request leaves the text showing "Açık".
        sendUnlockFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDemandStatus("A");
                confirmationField.setText("Açık");
            }
        });
        // The date part of the current moment becomes dateLabel's default below.
        String[] nowDate = dateTimeFormat.format(new Date()).split(" ");

        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendarTime = Calendar.getInstance();

                Date date = null;
                // With a non-empty time, the picker is seeded from dateLabel's day and the "HH:mm"
                // text. Otherwise it opens at the current time.
                if (!TextUtils.isEmpty(timeLabel.getText().toString().trim())) {

                    try {
                        date = dateFormat.parse(dateLabel.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendarTime.setTime(date);

                    String timeValue = timeLabel.getText().toString();
                    String cropTimeLabel[] = timeValue.split(":");

                    calendarTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cropTimeLabel[0]));
                    calendarTime.set(Calendar.MINUTE, Integer.parseInt(cropTimeLabel[1]));
                }


                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar calendar = Calendar.getInstance();
                        Calendar timeCalendar = Calendar.getInstance();

                        try {
                            Date date = dateFormat.parse(dateLabel.getText().toString());

                            calendar.setTime(date);
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);

                            timeCalendar.setTime(date);
                            if (TextUtils.isEmpty(timeLabel.getText().toString())) {
                                timeCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                timeCalendar.set(Calendar.MINUTE, selectedMinute);
                            }

                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.setTime(date);
                            mCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            mCalendar.set(Calendar.MINUTE, selectedMinute);


                            // Writes the zero-padded choice, which keeps the "HH:mm" form that
                            // updateFab and newFab append to the date.
                            timeLabel.setText( String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE), true);

                mTimePicker.show();


            }
        });

        dateLabel.setText(nowDate[0]);
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(dateFormat.parse(dateLabel.getText().toString()));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                }

                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateLabel.setText(dateFormat.format(mCalendar.getTime()));


                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.vibrate(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // The demand date cannot be later than today.
                datePickerDialog.setMaxDate(Calendar.getInstance());
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });

        // The scroll listener is created but never attached to a list
        new EndlessScrollListener(new LinearLayoutManager(getActivity())) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                boolean loading = personelLoading;
            }
        };

        if (swipeAdapter == null) {

            // Swipe only to the left and right, with no drag support. Left is styled green with an
            // edit icon, and right red with a delete icon.
            swipeAdapter= new SwipeActionCallback(0, ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT, itemListener);
            swipeAdapter.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_A400));
            swipeAdapter.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeAdapter.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            swipeAdapter.setRightText("Sil");
            swipeAdapter.setLeftText("Düzenle");
            swipeAdapter.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));

            swipeAdapter.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // scaledDensity turns 18 sp into pixels; on a device with scaledDensity 2.0 the text
            // is 36 px.
            swipeAdapter.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);

        }

        profileImage.setBackgroundResource(R.mipmap.ic_user_3);

        personelRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        personelRecycler.setHasFixedSize(true);

        // Tapping a row opens OvertimePersonDetailFragment for that row's demand and personnel ids,
        // with this fragment kept on the back stack.
        overtimePersonelAdapter= new OvertimeParticipantAdapter(personelList, new ItemClickListener() {

            @Override
            public void onItemClick(final View v, Object item, int position) {

                final OvertimePersonel overtimePersonel= (OvertimePersonel)item;
                selectedPersonelId= overtimePersonel.getId();
                selectedOvertimeId= overtimePersonel.getOvertimeId();

                Bundle bundle = new Bundle();
                bundle.putString("userId", argUserId);
                bundle.putString("companyCode", companyCode);
                bundle.putString("overtimeId", overtimePersonel.getOvertimeId());
                bundle.putString("personelId", overtimePersonel.getId());

                OvertimePersonDetailFragment overtimePersonDetailFragment = new OvertimePersonDetailFragment();
                overtimePersonDetailFragment.setArguments(bundle);
                overtimePersonDetailFragment.setTargetFragment(OvertimeDetailFragment.this, 0);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(valvotec.mepsanwflow.R.id.content_frame, overtimePersonDetailFragment, "overtimedetail")
                        .addToBackStack(OvertimeDetailFragment.class.getSimpleName()).commit();

                // The empty card's visibility is decided here, on a row click, from the size of
                // participants.
                if (participants.size()==0) {

                    emptyParticipantCard.setVisibility(View.VISIBLE);
                }else{
                    emptyParticipantCard.setVisibility(View.GONE);
                }

            }

            @Override
            public void onItemLongClick(View v, Object item, final int position) {

            }
        }, new AvatarLoader() {
            // Loads each row's avatar. For the signed-in user (personnel id equal to argUserId),
            // it decodes "<id>.png" from the app's private files. For anyone else, it posts the
            // person's code to the documents service. A missing private file is only printed.
            @Override
            public void loadImage(ImageView imageView, String url, RelativeLayout progress, Object item) {

                OvertimePersonel personel = (OvertimePersonel)item;
                if (personel.getPersonel().getId().equals(argUserId)){

                    try (FileInputStream in = getActivity().openFileInput(personel.getPersonel().getId().concat(".png"))) {
                        Bitmap bitmap= BitmapFactory.decodeStream(in);
                        Glide.with(getActivity()).load(bitmap).into(imageView);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        byte[] b = bytes.toByteArray();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{

                    DocumentRequest request= new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                        @Override
                        public void onResponse(DocumentResponse response) {

                            // On any successful reply, the spinner is replaced by the image view,
                            // even when no bytes came back.
                            progress.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                            if (getActivity() != null && response.getBytes().length > 0) {

                                if (response.getBytes().length > 0) {

                                    Glide.with(getActivity()).load(response.getBytes()).into(imageView);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                            }

                            // On error, the spinner stays visible and the image view is hidden.
                            progress.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        }
                    })
                    {
                        @Override
                        public byte[] getBody() throws AuthFailureError {

                            JsonObject jsonBody = new JsonObject();
                            jsonBody.addProperty("personCode", personel.getPersonel().getCode());

                            String requestBody = jsonBody.toString();
                            try {
                                return requestBody == null ? null : requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                return null;
                            }
                        }
                    };
                    request.setTag("MEP_WF");
                    RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

                }
            }

            @Override
            public void loadVideo(ImageView imageView, VideoView videoView, String url, RelativeLayout progress, Object item, FileCache comment) {

            }
        });
        personelRecycler.setAdapter(overtimePersonelAdapter);


        // A recreated view, for example after returning from the person detail screen, keeps the
        // contacts list of this instance, so it is not fetched again.
        if (contacts.isEmpty()){

            loadContacts();
        }
        // These requests run in parallel and their replies can land in any order, so each handler
        // must not rely on another having finished.
        loadReasonList();
        loadOvertimePersonels();
        loadOvertimeDetail();


        // At this point locked still holds the value from the previous view, which is false for a
        // new instance. loadOvertimeDetail adjusts the buttons when its reply arrives.
        if(locked){
            sendAcceptFab.setVisibility(View.GONE);
            sendUnlockFab.setVisibility(View.VISIBLE);
            acceptExpenseLabel.setVisibility(View.GONE);
            unlockLabel.setVisibility(View.VISIBLE);

            saveLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        }else if(!locked){
            sendAcceptFab.setVisibility(View.VISIBLE);
            sendUnlockFab.setVisibility(View.GONE);
            acceptExpenseLabel.setVisibility(View.VISIBLE);
            unlockLabel.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 is handled, but neither a grant nor a denial triggers any action.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    return;
                }
            }
        }
    }

}
