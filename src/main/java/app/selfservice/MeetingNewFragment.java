/*
 * Builds a new-meeting form and submits it. The user sets start and end dates and times, activity
 * type and kind, status, internal or external scope, an owner, internal staff participants and
 * external guests; the add button packs these into a MeetingHolder and posts it. onCreate prepares
 * formats, Gson and the shared lists, and onCreateView binds the views, wires the listeners and
 * starts the contact and room-schedule loads. Six server calls share one Volley pattern: a JSON
 * body built in getBody, a GeneralResponse envelope parsed in onResponse, and a snackbar or toast
 * on failure. Bookings fetched into meetingsInRoom drive isTimeFree, which both time pickers check
 * before they accept a time.
 */
package app.selfservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.reflect.TypeToken;

import base.BaseActivity;

import filecache.FileCache;

import network.DocumentRequest;
import network.DocumentResponse;

import adapter.AvatarLoader;
import adapter.ItemClickListener;

import app.adapters.GeneralArrayAdapter2;
import app.adapters.ParticipantAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.TextAdapter;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.ViewAnimations;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Meeting;
import valvotec.model.MeetingHolder;
import valvotec.model.Meetings;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Form state lives in fields so that the listeners created in onCreateView and the Volley
 * callbacks can read and change it after onCreateView has returned.
 */
public class MeetingNewFragment extends Fragment {

    /**
     * Created only by initParticipantsDialog, which runs inside loadContacts' success callback, so
     * this stays null until contacts arrive. That is why showParticipantsDialog returns early on
     * null.
     */
    private Dialog participantsDialog;
    /**
     * Created once per view by initExternalDialog and reused on each opening. Nothing clears its
     * text fields, so text typed earlier is still there when it opens again.
     */
    private Dialog externalParticipantDialog;
    private FloatingActionButton fabPersonel;
    private String userId;
    private FloatingActionButton fabExternal;
    private String companyCode;
    private CardView emptyParticipantCard;
    /**
     * Personnel code sent as the responsible user. onCreateView replaces the initial "-1" with
     * userId, and picking a suggestion in ownerInput replaces it with that profile's personnel
     * code.
     */
    private String selectedOwnerCode = "-1";
    /**
     * Holds the String tag of the row chosen in activityKindSpinner. It stays empty until that
     * spinner reports a selection, and it is sent as the meeting's activity kind.
     */
    private String activityKind = "";
    /**
     * Passed as the video conference link when the add handler builds a Meeting.
     */
    private String emptyString = "";
    private String userName;
    private String userEmail;

    /**
     * Text of the selected activity type. Both the kind filter in loadActivityDetails and the add
     * handler map "Toplantı" to code "D" and any other entry to "C".
     */
    private String activityTypeValue;
    /**
     * Text selected from the extOrInternal string array. The add handler sends "Şirket İçi" as "A"
     * and any other entry as "B".
     */
    private String extOrInternal;
    /**
     * Holds the String tag of the row chosen in statusSpinner, and is sent as the meeting status.
     */
    private String statusValue;
    /**
     * Both fields are read from the dialog's edit texts once, in initExternalDialog, right after
     * the dialog is inflated.
     */
    private String externalEmail;
    private String externalParticipantName;
    private AppCompatCheckBox videoConferenceCheckBox;
    private AutoCompleteTextView ownerInput;
    /**
     * Internal participants, each built from a picked Profile's name, email and personnel code.
     * participantsAdapter is built over this same list and is notified after each add or remove.
     */
    private List<General> participants;
    /**
     * Tracks whether the participant panel is open. toggleParticipantPanel sets it from the return
     * value of the rotate animation.
     */
    private boolean backdropVisible = false;
    /**
     * External guests added through showExternalDialog. externalParticipantsAdapter is built over
     * this list, and the add handler attaches it to the holder.
     */
    private List<General> externalParticipants;
    private RecyclerView participantsView;
    private RecyclerView externalParticipantsView;
    private ParticipantAdapter participantsAdapter; ///personel
    private TextAdapter externalParticipantsAdapter; /// dış katılımcı

    /**
     * Bookings for the selected date, as filled by loadMeetingsInRoom. It is empty while a load is
     * in flight, and an empty list makes isTimeFree accept any time.
     */
    private List<Meetings> meetingsInRoom;
    /**
     * Status entries from the compact-detail response. They back statusSpinner and are also
     * attached to the holder as its status list on save.
     */
    private List<General> resources;
    /**
     * Filled only by loadMeeting once a save has succeeded. The add handler builds its own local
     * holder instead.
     */
    private MeetingHolder meetingHolder;
    /**
     * Lookup data from loadActivityDetails. Its activity-type list is filtered into the kind
     * spinner, and its status list becomes resources.
     */
    private MeetingHolder compactMeetingHolder;
    private User user;
    private Gson gson;
    /**
     * All three formats use the Turkish locale. dateTimeFormat reads the server's full timestamps
     * and produces today's date, dateFormat (dd-MM-yyyy) is the format of the form's date texts,
     * and timeFormat (HH:mm) is the format of its time texts.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private EditText participantNameEdit;
    private EditText externalEmailEdit;
    /**
     * Contacts shared by both auto-complete adapters. loadContacts clears it and refills it, and
     * onCreateView skips the load when it already holds entries.
     */
    private List<Profile> profiles;
    private View backdropView;
    private AppCompatSpinner activityKindSpinner;
    private AppCompatSpinner statusSpinner;
    private AppCompatSpinner extOrIntSpinner;
    private List<General> unusedGeneralList;
    private AppCompatSpinner activityTypeSpinner;
    private CircularImageView profileImage;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Ends up pointing at the last adapter created. initParticipantsDialog assigns one for the
     * dialog field, then loadContacts replaces it with the adapter bound to ownerInput, which
     * ownerInput's item click handler reads from.
     */
    private ProfileAutoCompleteAdapter profileAdapter;
    private View personelLayout;
    private View externalLayout;
    private Button addPersonelButton;
    private Button addParticipantButton;
    private TextView external_participant_text;
    /**
     * Static, so it outlives this fragment instance. A successful save sets it to the code the
     * server returns.
     */
    protected static String lastMeetingCode;
    /**
     * Replaced by loadMeeting with the meeting the server returns. The add handler builds a
     * separate local Meeting.
     */
    private Meeting meeting;
    private TextView participant_text;
    private TextView meet_link_text;
    private FloatingActionButton addMeetingFab;
    private AppCompatEditText subjectInput;
    private AppCompatEditText descriptionInput;
    private AppCompatEditText nameInput;
    private FloatingActionButton addParticipantsFab;
    /**
     * Set by loadMeeting from the loaded meeting's video conference link.
     */
    private String meetingLink;


    /**
     * Builds the guest dialog with no title bar and marks it non-cancelable, so the back key and
     * outside touches leave it open. Only its cancel button or a valid save closes it. Nothing
     * happens while the fragment is detached, because getActivity is null then.
     */
    private void initExternalDialog() {

        if (getActivity() != null) {
            externalParticipantDialog = new Dialog(getActivity());
            externalParticipantDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            externalParticipantDialog.setContentView(R.layout.dialog_extparticipants);
            externalParticipantDialog.setCancelable(false);
            Button cancelButton = externalParticipantDialog.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    externalParticipantDialog.dismiss();
                }
            });
            // These reads run right after setContentView, so they pick up the layout's initial
            // text, not anything the user types later.
            externalParticipantName = ((AppCompatEditText) externalParticipantDialog.findViewById(R.id.participantName2)).getText().toString();
            externalEmail = ((AppCompatEditText) externalParticipantDialog.findViewById(R.id.extPartEmail)).getText().toString();

            // WRAP_CONTENT in both directions with CENTER gravity keeps the dialog at its layout's
            // size in the middle of the screen.
            Window window = externalParticipantDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            window.setAttributes(params);
            // The keyboard starts hidden, and the window resizes when the keyboard opens so the
            // fields stay reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
    }

    /**
     * Builds the staff picker dialog. It is called only from loadContacts' success path, so each
     * successful contact load creates a fresh dialog over the refilled profiles list.
     */
    private void initParticipantsDialog() {

        if (getActivity() != null) {
            participantsDialog = new Dialog(getActivity());
            participantsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            participantsDialog.setContentView(R.layout.dialog_participants);
            participantsDialog.setCancelable(false);
            Button cancelButton = participantsDialog.findViewById(R.id.btn_cancel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    participantsDialog.dismiss();
                }
            });


            // This auto-complete suggests entries from the shared profiles list as the user types.
            AutoCompleteTextView participantName = participantsDialog.findViewById(R.id.participantName);
            // showParticipantsDialog reads the picked profile back through this field's adapter.
            participantName.setAdapter(profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles));
            Window window = participantsDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            window.setAttributes(params);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
    }

    /**
     * Posts userId, companyCode and meetingCode. On success it decodes the envelope's data into
     * meetingHolder, then shows the meeting's start and end dates, its aim in the description
     * field and stores its conference link. saveMeeting calls it with the code a save returns.
     */
    private void loadMeeting(String meetingCode) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meeting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                // getData is a String holding JSON, so it goes through Gson a second time to
                // become a MeetingHolder.
                GeneralResponse r = gson.fromJson(response, GeneralResponse.class);
                if (!r.isHasError()) {
                    meetingHolder = gson.fromJson(r.getData(), MeetingHolder.class);
                    meetingHolder.getParticipantUsers();
                    meetingHolder.getExtParticipants();
                    participantsAdapter.notifyDataSetChanged();
                    externalParticipantsAdapter.notifyDataSetChanged();
                    meeting = meetingHolder.getMeeting();
                    String meetingName = meeting.getMeetingName();
                    String thisUser = meeting.getAddUser();
                    meeting.setAddUserEmail(meetingHolder.getMeeting().getAddUserEmail());
                    String thisUserEmail = meeting.getAddUserEmail();
                    String thisMeetingSubject = meeting.getSubject();
                    String thisMeetingVideoConfStatu = meeting.getVideoConfLink();
                    String thisMeetingStatu = meeting.getMeetStatu();
                    String thisMeetingExtOrInt = meeting.getExtOrInt();
                    // Server dates arrive as dd-MM-yyyy HH:mm:ss and are shown date-only by
                    // reformatting with dateFormat. A parse failure leaves the text as it was and
                    // only prints the stack trace.
                    try {
                        startDateText.setText(dateFormat.format(dateTimeFormat.parse(meeting.getStartDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        endDateText.setText(dateFormat.format(dateTimeFormat.parse(meeting.getEndDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String thisMeetingStartTime = meeting.getStartTime(); // buna gerek yok
                    String thisMeetingEndTime = meeting.getEndTime();    // buna gerek yok
                    descriptionInput.setText(meeting.getAim());
                    meetingLink = meeting.getVideoConfLink();
                    String thisAddUser = meeting.getAddUser(); // buna gerek yok

                } else {
                    // A server-reported error shows the envelope's own message.
                    AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No network response, as on a timeout or no connection, shows the generic service
                // message. Status 400 and 500 each show a message and log it. Any other status
                // passes silently.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("compCode", companyCode);
                jsonObject.addProperty("meetingCode", meetingCode);
                String requestBody = jsonObject.toString();


                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        // The tag groups this request in the shared queue, so it can be cancelled together with
        // other requests carrying the same tag.
        stringRequest.setTag("MEP_WF");
        // Requests go through a process-wide queue held by RequestSingleton rather than one per
        // fragment.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to mail the meeting. The whole holder is serialized to a JSON string and
     * nested as one property, so the body is JSON text inside a JSON string. The result is shown
     * as a toast only while the fragment is attached.
     */
    private void sendMeetingMail(MeetingHolder meetingHolder) {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingmail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                if (getActivity() != null) {

                    if (!gson.fromJson(response, GeneralResponse.class).isHasError()) {

                        AppUtils.showSuccessToast(getActivity(), "Toplantı linki e-mail hesabınıza gönderilmiştir.");

                    } else {
                        AppUtils.showErrorToast(getActivity(), "Toplantı linki e-mail hesabınıza gönderilemedi!");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                // gson.toJson yields a string, and addProperty stores it as a string value, so its
                // quotes are escaped inside the outer object.
                jsonObject.addProperty("meetingHolder", gson.toJson(meetingHolder));

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // This request carries Volley's log tag rather than "MEP_WF", so cancelling by "MEP_WF"
        // does not reach it.
        sr.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Each call attaches a new save listener, replacing the previous one, and then shows the
     * dialog. Validation runs in order: blank name, then blank email, then email format. Only when
     * all three pass is the guest added and the dialog dismissed.
     */
    private void showExternalDialog() {
        AppCompatEditText externalParticipantName = externalParticipantDialog.findViewById(R.id.participantName2);
        AppCompatEditText email = externalParticipantDialog.findViewById(R.id.extPartEmail);
        Button saveButton = externalParticipantDialog.findViewById(R.id.btn_accept2);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name;
                // The guests heading is made visible before validation, whatever its outcome.
                external_participant_text.setVisibility(View.VISIBLE);

                name = externalParticipantName.getText().toString();

                String emailContent;
                emailContent = email.getText().toString();
                if (externalParticipantName.getText() == null || TextUtils.isEmpty(externalParticipantName.getText().toString().trim())) {
                    externalParticipantName.setError("Bu alan boş geçilemez!");
                } else if (email.getText() == null || TextUtils.isEmpty(email.getText().toString().trim())) {
                    email.setError("Lütfen mail adresi giriniz!");
                } else {
                    if (AppUtils.isValidEmail(email.getText().toString().trim())) {

                        // Guest entries are built as General(email, "", name), whereas staff
                        // entries put the name first.
                        externalParticipants.add(new General(emailContent, "", name));
                        externalParticipantDialog.dismiss();
                    } else {
                        email.setError("Lütfen geçerli mail adresi giriniz!");
                    }
                }

                externalParticipantsAdapter.notifyDataSetChanged();
                emptyParticipantCard.setVisibility(View.GONE);
            }
        });
        externalParticipantDialog.show();
    }

    /**
     * Returns silently until loadContacts has built the dialog. Each opening clears the typed
     * text, resets the picked index to -1 and rebinds both listeners. The one-element array lets
     * the anonymous listeners change a local that Java requires to be effectively final.
     */
    private void showParticipantsDialog() {
        if (participantsDialog == null) {
            return;
        }
        final int[] selectedItemIndex = {-1};
        AutoCompleteTextView participantName = participantsDialog.findViewById(R.id.participantName);
        participantName.getText().clear();

        Button saveButton = participantsDialog.findViewById(R.id.btn_accept);


        participantName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // i is a position in the adapter's current filtered list, so the save handler
                // reads the item back through the same adapter.
                selectedItemIndex[0] = i;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                participant_text.setVisibility(View.VISIBLE);

                // Typing a name without tapping a suggestion leaves the index at -1, so nothing is
                // added, but the dialog still closes.
                if (selectedItemIndex[0] != -1) {
                    Profile picked = (Profile) participantName.getAdapter().getItem(selectedItemIndex[0]);
                    // The dialog's adapter at that moment resolves the position to a Profile. Its
                    // name, email and personnel code become the new participant.
                    participants.add(new General(picked.getName(), picked.getEmail(), picked.getPersonelCode()));
                    participantsAdapter.notifyDataSetChanged();
                    emptyParticipantCard.setVisibility(View.GONE);
                }

                participantsDialog.dismiss();


            }
        });
        participantsDialog.show();
    }

    /**
     * Clears profiles before posting, so both auto-completes show no suggestions while the request
     * runs. On success it refills the list, builds the participant dialog over it, and binds a
     * second adapter over the same list to ownerInput. The body carries only a contactList flag.
     */
    private void loadContacts() {
        profiles.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse r = gson.fromJson(response, GeneralResponse.class);

                if (!r.isHasError()) {
                    Type type = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> loadedProfiles = gson.fromJson(r.getData(), type);

                    profiles.addAll(loadedProfiles);
                    //Dialog ekranları çağırıldı..
                    initParticipantsDialog();

                    // This reassignment leaves profileAdapter as ownerInput's adapter, which is
                    // what ownerInput's item click handler reads.
                    profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
                    profileAdapter.notifyDataSetChanged();

                    ownerInput.setAdapter(profileAdapter);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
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
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Posts the holder, serialized to a string, under meetingholder together with statu "0". On
     * success it swaps this screen for MeetingListFragment, stores the returned code in
     * lastMeetingCode and reloads the saved meeting with that code.
     */
    private void saveMeeting(MeetingHolder meetingHolder) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingsave", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                    GeneralResponse r = gson.fromJson(response, GeneralResponse.class);

                    if (!r.isHasError()) {

                        Bundle bundle = new Bundle();
                        Fragment meetingListFragment = new MeetingListFragment();
                        bundle.putString("userId", userId);
                        bundle.putString("companyCode", companyCode);
                        // This reads userName straight from the arguments, so the fragment must
                        // have been given arguments.
                        bundle.putString("userName", getArguments().getString("userName"));
                        meetingListFragment.setArguments(bundle);
                        // POP_BACK_STACK_INCLUSIVE removes the "newmeeting" entry itself along
                        // with anything above it, so going back does not return to this form.
                        getActivity().getSupportFragmentManager().popBackStack("newmeeting", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, meetingListFragment, "meetings").commit();
                        // On a successful save, data carries the new meeting's code instead of
                        // JSON.
                        String meetingCode = r.getData();
                        MeetingNewFragment.lastMeetingCode = meetingCode;
                        loadMeeting(meetingCode);

                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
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

                jsonObject.addProperty("meetingholder", gson.toJson(meetingHolder));
                jsonObject.addProperty("statu", "0");

                String requestBody = jsonObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }


    /**
     * rotateToggle animates the button and returns the new open state. When open, both the staff
     * and guest sub-panels slide up and the backdrop appears. When closed, they slide down and the
     * backdrop hides, so tapping the backdrop closes the panel.
     */
    private void toggleParticipantPanel(View v) {
        backdropVisible = ViewAnimations.rotateToggle(v, !backdropVisible);
        if (backdropVisible) {
            ViewAnimations.showSlideUp(personelLayout);
            ViewAnimations.showSlideUp(externalLayout);
            backdropView.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(personelLayout);
            ViewAnimations.hideSlideDown(externalLayout);
            backdropView.setVisibility(View.GONE);
        }

    }

    /**
     * Scans the bookings in order. At the first booking whose interval contains the given time, it
     * shows that range to the user and returns false; otherwise it returns true. Each booking's
     * hours are placed on the date currently in startDateText. Start is inclusive and end
     * exclusive, so with a 09:00–10:00 booking 09:00 is rejected and 10:00 is accepted.
     */
    private boolean isTimeFree(Calendar time) { // zaman uygun mu test eden method

        for (Meetings item : meetingsInRoom) {

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            try {
                // Booking hours are HH:mm strings split at the colon, so "09:30" gives hour 9 and
                // minute 30. If the date text fails to parse, both calendars stay at roughly the
                // current instant, an interval of practically zero length.
                start.setTime(dateFormat.parse(startDateText.getText().toString()));
                start.set(Calendar.HOUR_OF_DAY, Integer
                        .parseInt(item.getStartHour().split(":")[0]));
                start.set(Calendar.MINUTE, Integer
                        .parseInt(item.getStartHour().split(":")[1]));


                end.setTime(dateFormat.parse(startDateText.getText().toString()));
                end.set(Calendar.HOUR_OF_DAY, Integer
                        .parseInt(item.getEndHour().split(":")[0]));
                end.set(Calendar.MINUTE, Integer
                        .parseInt(item.getEndHour().split(":")[1]));
            } catch (ParseException e) {
            }

            if (time.getTimeInMillis() >= start.getTimeInMillis() &&
                    time.getTimeInMillis() < end.getTimeInMillis()) {
                // Hours and minutes are joined without padding, so a booking at 09:00–10:30 is
                // reported as "9:0 - 10:30".
                AppUtils.showInfoSnackbar(getActivity(), start.get(Calendar.HOUR_OF_DAY) +
                        ":" + start.get(Calendar.MINUTE) + " - " + end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE) + " saatleri arasında toplantı bulunmaktadır!");
                return false;

            }

        }
        return true;
    }


    /**
     * Runs on each activity-type selection, including the first one a spinner reports after its
     * adapter is set. It posts companyCode and rebuilds both lookup spinners: the activity kinds
     * are filtered to the chosen type's code, and the status spinner gets the full status list.
     */
    private void loadActivityDetails(String activityType) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingcompactdetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                GeneralResponse r = gson.fromJson(response, GeneralResponse.class);
                if (!r.isHasError()) {

                    compactMeetingHolder = gson.fromJson(r.getData(), MeetingHolder.class);
                    // This local shadows the field. It holds the type code used for filtering, "D"
                    // for "Toplantı" and "C" otherwise, not the kind the user picks.
                    String activityKind = "";
                    if (activityType.equals("Toplantı")) {
                        activityKind = "D";
                    } else {
                        activityKind = "C";
                    }
                    List<General> activityKinds = new ArrayList<>();
                    for (General i : compactMeetingHolder.getActType()) {
                        // Only entries whose id equals the type code are kept, rewrapped as
                        // General(name, null, code). With code "D" and entries whose ids are D, C,
                        // D, the first and third are kept.
                        if (i.getId().equals(activityKind)) {
                            activityKinds.add(new General(i.getName(), null, i.getCode()));
                        }
                    }

                    // Setting a non-empty adapter makes the spinner select its first row. That
                    // fires the selection listener, which fills activityKind here and statusValue
                    // for the status spinner.
                    GeneralArrayAdapter2 activityKindAdapter = new GeneralArrayAdapter2(getActivity(), activityKinds);
                    activityKindSpinner.setAdapter(activityKindAdapter);


                    // resources is replaced by the response's list, so the holder built at save
                    // time carries these statuses.
                    resources = compactMeetingHolder.getStatuMeet();
                    GeneralArrayAdapter2 statusAdapter = new GeneralArrayAdapter2(getActivity(), resources);
                    statusSpinner.setAdapter(statusAdapter);


                } else {
                    AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("companyCode", companyCode);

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

    /**
     * Clears meetingsInRoom immediately, so isTimeFree sees no bookings until the response lands.
     * Posts userId with both dates. The start and end date pickers each send their own date and an
     * empty string for the other.
     */
    private void loadMeetingsInRoom(final String startDate, final String endDate) {
        meetingsInRoom.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingsinroom", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse r = gson.fromJson(response, GeneralResponse.class);

                if (!r.isHasError()) {
                    Type type = new TypeToken<List<Meetings>>() {
                    }.getType();
                    // The data string decodes as a JSON array. The TypeToken preserves the
                    // List<Meetings> element type, which a plain class literal would lose to
                    // erasure.
                    List<Meetings> loadedRooms = gson.fromJson(r.getData(), type);
                    meetingsInRoom.addAll(loadedRooms);

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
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
                jsonObject.addProperty("startDate", startDate);
                jsonObject.addProperty("endDate", endDate);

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

    /**
     * Runs once per fragment instance, before onCreateView. Anything the view code or adapters
     * touch is created here: the formats, Gson and the lists.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr"));
        // This pattern controls how the configured Gson writes and reads java.util.Date values,
        // such as those inside the holder it serializes.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            userName = getArguments().getString("userName");
            userEmail = getArguments().getString("email");
            if (getArguments() != null) {
                // The user argument is parsed with a plain Gson instance, not the one configured
                // above.
                user = new Gson().fromJson(getArguments().getString("user"), User.class);
            }
        }

        // These lists are created here rather than in onCreateView. A recreated view therefore
        // reuses them, finds profiles already filled and skips reloading contacts.
        meeting = new Meeting();
        profiles = new ArrayList<>();
        participants = new ArrayList<>();
        externalParticipants = new ArrayList<>();
        meetingsInRoom = new ArrayList<>();
        unusedGeneralList = new ArrayList<>();
        resources = new ArrayList<>();


    }

    /**
     * Clears the menu before calling the superclass, so this screen shows no option items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the form's views, wires every button, spinner, list and picker listener, builds the
     * guest dialog, and starts the contact and booking loads. It returns the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meeting_new, container, false);
        // The cast a few lines below requires the host activity to be a BaseActivity, so the
        // toolbar can become its action bar.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Yeni Toplantı Ekle");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        participant_text = view.findViewById(R.id.txtPart);
        external_participant_text = view.findViewById(R.id.txtExtPart);
        videoConferenceCheckBox = view.findViewById(R.id.isVideoConf);


        profileImage = view.findViewById(R.id.prof_image);
        TextView person_name = view.findViewById(R.id.person_name);
        participantNameEdit = view.findViewById(R.id.participantName2);
        externalEmailEdit = view.findViewById(R.id.extPartEmail);
        addMeetingFab = view.findViewById(R.id.fabAddMeeting);
        startDateText = view.findViewById(R.id.date);
        endDateText = view.findViewById(R.id.date2);
        startTimeText = view.findViewById(R.id.start_time);
        endTimeText = view.findViewById(R.id.end_time);
        ownerInput = view.findViewById(R.id.owner);
        participantsView = view.findViewById(R.id.participantList);
        externalParticipantsView = view.findViewById(R.id.participantList2);
        subjectInput = view.findViewById(R.id.subject);
        descriptionInput = view.findViewById(R.id.desc);
        nameInput = view.findViewById(R.id.name);

        meet_link_text=view.findViewById(R.id.meetLink);

        emptyParticipantCard = view.findViewById(R.id.emptyParticipant);
        backdropView = view.findViewById(R.id.back_drop);
        fabPersonel = view.findViewById(R.id.fabPersonel);
        fabExternal = view.findViewById(R.id.fabExternal);
        addPersonelButton = view.findViewById(R.id.imageButtonAddPersonel);
        addParticipantButton = view.findViewById(R.id.imageButtonAddKatılımcı);
        addParticipantsFab = view.findViewById(R.id.fabAddParticipants);



        // Both participant sub-panels and the backdrop start hidden, which matches backdropVisible
        // starting as false.
        personelLayout = view.findViewById(R.id.lyt_personel);
        externalLayout = view.findViewById(R.id.lyt_external);
        ViewAnimations.hideAndReset(personelLayout);
        ViewAnimations.hideAndReset(externalLayout);
        backdropView.setVisibility(View.GONE);

        addParticipantsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleParticipantPanel(view);
            }


        });
        // The backdrop passes the floating button, not itself, so closing from the backdrop also
        // rotates the button's icon back.
        backdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleParticipantPanel(addParticipantsFab);
            }
        });

        // Two controls open the staff picker: this floating button and addPersonelButton. Two open
        // the guest dialog: fabExternal and addParticipantButton.
        fabPersonel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showParticipantsDialog();

            }
        });
        fabExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExternalDialog();
            }
        });
        addPersonelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParticipantsDialog();
            }
        });
        addParticipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExternalDialog();
            }
        });


        // Each status row must contain a meet_name view whose tag is a String. That tag, not the
        // row's visible text, becomes statusValue.
        statusSpinner = view.findViewById(R.id.statuMeet);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView meetName = view.findViewById(R.id.meet_name);

                statusValue = (String) meetName.getTag();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        activityKindSpinner = view.findViewById(R.id.actKind);

        activityKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView meetName = view.findViewById(R.id.meet_name);

                activityKind = (String) meetName.getTag();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The owner defaults to the logged-in user, matching the name written into ownerInput
        // below.
        selectedOwnerCode = userId; /// defaultu loginolan user yapmak için
        extOrIntSpinner = view.findViewById(R.id.extOrint);
        // Items come straight from the extOrInternal string array, and the add handler compares
        // the selected text against one fixed value.
        ArrayAdapter<String> extOrIntAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.extOrInternal)));
        extOrIntSpinner.setAdapter(extOrIntAdapter);
        extOrIntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                extOrInternal = (String) extOrIntSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        activityTypeSpinner = view.findViewById(R.id.actType);
        ArrayAdapter<String> activityTypeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityType)));
        activityTypeSpinner.setAdapter(activityTypeAdapter);
        // A selection stores the type text and reloads the lookup lists. The selection a spinner
        // reports after its adapter is set also triggers this load.
        activityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                activityTypeValue = (String) activityTypeSpinner.getSelectedItem();
                loadActivityDetails(activityTypeValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Internal participants are shown vertically. setHasFixedSize tells the RecyclerView that
        // content changes do not alter its own size.
        participantsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        participantsView.setHasFixedSize(true);
        // Tapping a row asks for confirmation before removing the entry at the tapped position.
        // The row's heading hides when the list empties, and the empty card returns only when both
        // lists are empty.
        participantsAdapter = new ParticipantAdapter(participants, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Katılımcıyı Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                participants.remove(position);

                                if (participants.size() == 0) {
                                    participant_text.setVisibility(View.GONE);
                                } else {
                                    participant_text.setVisibility(View.VISIBLE);
                                }
                                participantsAdapter.notifyDataSetChanged();
                                if (participants.size() == 0 && externalParticipants.size() == 0) {
                                    emptyParticipantCard.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {

            }
        }, new AvatarLoader() {
            @Override
            public void loadVideo(ImageView avatar, VideoView video, String videoUrl, RelativeLayout videoLytProgress, Object object, FileCache holder) {

            }

            // The logged-in user's photo is read from the app's private file named after userId
            // with ".png" appended. Any other participant's photo is fetched from the document
            // service by personnel code.
            @Override
            public void loadImage(ImageView image, String personCode, RelativeLayout progressLayout, Object object) {
                General gnrl = (General) object;

                /// Login olan kullanıcı fotoğrafını internal storage dan alıyoruz...
                if (gnrl.getCode().equals(userId)) {
                    // try-with-resources closes the stream. A missing file raises
                    // FileNotFoundException, an IOException, which is only printed, so no image is
                    // shown.
                    try (FileInputStream in = getActivity().openFileInput(userId.concat(".png"))) {
                        Bitmap b = BitmapFactory.decodeStream(in);
                        Glide.with(getActivity()).load(b).into(image);

                        // The decoded bitmap is re-encoded as PNG, where the quality argument has
                        // no effect, and the bytes are stored on the participant's image holder.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        gnrl.getImgUser().setImageContent(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Posts the participant's code and receives raw bytes through DocumentRequest
                    // rather than the string-and-envelope pattern.
                    DocumentRequest dr = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                        @Override
                        public void onResponse(DocumentResponse response) {
                            // Any response hides the progress view and shows the image. An empty
                            // byte array leaves the image without content.
                            progressLayout.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);

                            if (getActivity() != null) {
                                if (response.getBytes().length > 0) {
                                    if (response.getBytes().length > 0) {

                                        Glide.with(getActivity()).load(response.getBytes()).into(image);

                                        Bitmap bitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the image is hidden and the progress layout shown again,
                            // and a snackbar appears while attached.
                            error.printStackTrace();
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                            }
                            progressLayout.setVisibility(View.VISIBLE);
                            image.setVisibility(View.GONE);
                        }

                    }) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("personCode", gnrl.getCode());
                            String requestBody = jsonObject.toString();
                            try {
                                return requestBody == null ? null : requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                return null;
                            }
                        }
                    };

                    dr.setTag("MEP_WF");
                    RequestSingleton.getInstance(getActivity()).addToRequestQueue(dr);
                }
            }
        });
        participantsView.setAdapter(participantsAdapter);


        // Guest rows use TextAdapter with the same delete confirmation. Removing a guest hides the
        // guest heading when none remain.
        externalParticipantsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        externalParticipantsView.setHasFixedSize(true);
        externalParticipantsAdapter = new TextAdapter(externalParticipants, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Katılımcıyı Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                externalParticipants.remove(position);
                                if (externalParticipants.size() == 0) {
                                    external_participant_text.setVisibility(View.GONE);
                                } else {
                                    external_participant_text.setVisibility(View.VISIBLE);
                                }
                                externalParticipantsAdapter.notifyDataSetChanged();
                                if (participants.size() == 0 && externalParticipants.size() == 0) {
                                    emptyParticipantCard.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {

            }
        });
        externalParticipantsView.setAdapter(externalParticipantsAdapter);

        // The owner field starts with the logged-in user's name, paired with selectedOwnerCode set
        // to userId above.
        ownerInput.setText(userName);

        // Contacts are fetched only when the list is empty. When the view is recreated while the
        // fragment lives, profiles is still filled and the load is skipped.
        if (profiles.isEmpty()) {
            loadContacts();
        }
        initExternalDialog();
        ownerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position refers to ownerInput's filtered suggestions. Once contacts have loaded,
                // profileAdapter is ownerInput's adapter, so this resolves to the tapped profile.
                selectedOwnerCode = profileAdapter.getItem(position).getPersonelCode();
            }
        });


        // Today's timestamp is split at the space. dates[0] holds the dd-MM-yyyy part, and both
        // date fields start with it.
        String date = dateTimeFormat.format(new Date());
        String[] dates = date.split(" ");

        // Defaults give a 07:00–10:00 slot on today's date.
        startTimeText.setText("07:00");
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because the field has a default, the picker normally opens at the shown start
                // time on the selected date. It uses the current clock time only if the text is
                // blank.
                Calendar currentTime = Calendar.getInstance();
                if (!TextUtils.isEmpty(startTimeText.getText().toString().trim())) {

                    Date date = null;
                    try {
                        date = dateFormat.parse(startDateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    currentTime.setTime(date);
                    currentTime.set(Calendar.HOUR_OF_DAY, Integer
                            .parseInt(startTimeText.getText().toString().split(":")[0]));
                    currentTime.set(Calendar.MINUTE, Integer
                            .parseInt(startTimeText.getText().toString().split(":")[1]));
                }


                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {


                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // calSelected is the picked start on the selected date. calEnd is the
                        // current end time on that date, or the picked time when the end text is
                        // empty.
                        Calendar calSelected = Calendar.getInstance();
                        Calendar calEnd = Calendar.getInstance();
                        Date date = null;
                        try {
                            date = dateFormat.parse(startDateText.getText().toString());

                            calSelected.setTime(date);
                            calSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calSelected.set(Calendar.MINUTE, minute);

                            // The end text is split at the colon, so "10:00" gives ["10", "00"].
                            String[] selected = endTimeText.getText().toString().split(":");

                            calEnd.setTime(date);
                            if (TextUtils.isEmpty(endTimeText.getText().toString())) {
                                calEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calEnd.set(Calendar.MINUTE, minute);

                            } else {
                                calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(selected[0]));
                                calEnd.set(Calendar.MINUTE, Integer.parseInt(selected[1]));
                            }


                            // A time inside a booking is rejected with a snackbar and nothing
                            // changes. If the end is still later than the picked start, only the
                            // start moves. Otherwise the end is pushed 15 minutes past the new
                            // start. With 07:00–10:00, picking 08:00 gives 08:00–10:00 and picking
                            // 10:30 gives 10:30–10:45.
                            if (isTimeFree(calSelected)) {
                                if (calEnd.after(calSelected)) {
                                    startTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                } else {
                                    // Past the hour the minute and hour roll over. 10:50 gives an
                                    // end of 11:05, and 23:50 gives 00:05 because the hour wraps
                                    // with % 24.
                                    if (minute + 15 >= 60) {
                                        endTimeText.setText(String.format("%02d", (hourOfDay + 1) % 24) + ":" + String.format("%02d", (minute + 15) % 60));
                                    } else {
                                        endTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute + 15));
                                    }
                                    startTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                }
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true).show();
            }
        });

        endTimeText.setText("10:00");
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the shown end time on the selected date, or at the current time when
                // the end text is blank.
                Calendar selectedTime = Calendar.getInstance();

                if (!TextUtils.isEmpty(endTimeText.getText().toString().trim())) {

                    Date date = null;
                    try {
                        date = dateFormat.parse(startDateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedTime.setTime(date);
                    selectedTime.set(Calendar.HOUR_OF_DAY, Integer
                            .parseInt(endTimeText.getText().toString().split(":")[0]));
                    selectedTime.set(Calendar.MINUTE, Integer
                            .parseInt(endTimeText.getText().toString().split(":")[1]));
                }


                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {


                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // calStart holds the picked time. calSelected holds the current start
                        // time, or the picked time when the end text is empty.
                        Calendar calStart = Calendar.getInstance();
                        Calendar calSelected = Calendar.getInstance();

                        Date date = null;
                        try {
                            date = dateFormat.parse(startDateText.getText().toString());

                            calStart.setTime(date);
                            calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calStart.set(Calendar.MINUTE, minute);

                            String[] start = startTimeText.getText().toString().split(":");
                            calSelected.setTime(date);

                            if (TextUtils.isEmpty(endTimeText.getText().toString())) {
                                calSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calSelected.set(Calendar.MINUTE, minute);

                            } else {

                                calSelected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
                                calSelected.set(Calendar.MINUTE, Integer.parseInt(start[1]));
                            }

                            // Only the picked time is checked against bookings. The unchanged
                            // start time is not rechecked.
                            Calendar selectedTime = Calendar.getInstance();
                            selectedTime.setTime(date);
                            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            selectedTime.set(Calendar.MINUTE, minute);

                            if (isTimeFree(selectedTime)) {

                                // If the start is earlier than the picked time, only the end
                                // changes. Otherwise the start takes the picked time and the end
                                // becomes 15 minutes later. With a 07:00 start, picking 09:00
                                // gives 07:00–09:00, and picking 06:30 gives 06:30–06:45.
                                if (calSelected.before(calStart)) {

                                    endTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                } else {

                                    startTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));

                                    if (minute + 15 >= 60) {
                                        endTimeText.setText(String.format("%02d", (hourOfDay + 1) % 24) + ":" + String.format("%02d", (minute + 15) % 60));

                                    } else {

                                        endTimeText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute + 15));
                                    }
                                }
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE), true).show();
            }


        });



        addMeetingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving requires non-empty start and end times and non-blank description, subject
                // and name. Otherwise the else branch marks empty fields and shows a reminder.
                if (!TextUtils.isEmpty(endTimeText.getText().toString()) &&
                        !TextUtils.isEmpty(startTimeText.getText().toString()) && !ownerInput.equals("-1") &&
                        !TextUtils.isEmpty(descriptionInput.getText().toString().trim()) &&
                        !TextUtils.isEmpty(subjectInput.getText().toString().trim()) && !TextUtils.isEmpty(nameInput.getText().toString().trim())) {


                    // These locals shadow the meeting and meetingHolder fields. Each press of the
                    // button builds a new holder from the form.
                    MeetingHolder meetingHolder = new MeetingHolder();
                    Meeting meeting = new Meeting();

                    meeting.setAddUserCode(userId);
                    meeting.setAddUser(ownerInput.getText().toString().trim());
                    meeting.setAim(descriptionInput.getText().toString().trim());
                    meeting.setStartDate(startDateText.getText().toString().trim());
                    meeting.setEndDate(endDateText.getText().toString().trim());


                    try {
                        meeting.setStart(dateFormat.parse(startDateText.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        meeting.setFinish(dateFormat.parse(endDateText.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    meeting.setStartTime(startTimeText.getText().toString().trim());
                    meeting.setEndTime(endTimeText.getText().toString().trim());
                    meeting.setSubject(subjectInput.getText().toString().trim());
                    meeting.setCompCode(companyCode);
                    // activityTypeValue and extOrInternal are filled by their spinners' selection
                    // listeners. The first selection reported after the adapters are set supplies
                    // them before the user touches anything.
                    String actType = activityTypeValue.equals("Toplantı") ? "D" : "C";
                    meeting.setActType(actType);

                    String extOrInt = extOrInternal.equals("Şirket İçi") ? "A" : "B";
                    meeting.setExtOrInt(extOrInt);
                    meeting.setActKind(activityKind);
                    meeting.setVideoConf(videoConferenceCheckBox.isChecked());
                    meeting.setVideoConfLink(emptyString);
                    meeting.setMeetStatu(statusValue);
                    meeting.setMeetingName(nameInput.getText().toString().trim());
                    meeting.setResponsibleUser(selectedOwnerCode);
                    // The activity code is the first eight characters of a generated UUID.
                    meeting.setActCode(DeviceUtils.generateUuid().substring(0, 8));
                    Date startDate;
                    Date endDate;

                    try {
                        // Durations come from the HH:mm time texts alone. If either fails to
                        // parse, both become the same instant and the duration is 0.
                        startDate = timeFormat.parse(startTimeText.getText().toString());
                        endDate = timeFormat.parse(endTimeText.getText().toString());
                    } catch (ParseException e) {
                        startDate = new Date();
                        endDate = new Date();
                    }

                    // The difference in milliseconds is reduced modulo one day. From 09:15 to
                    // 10:45 it is 5,400,000 ms, which splits into 1 hour and 30 minutes.
                    long duration = (endDate.getTime() - startDate.getTime()) % (24 * 60 * 60 * 1000);


                    long hours = duration / (60 * 60 * 1000);
                    long minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
                    // Hours and minutes are joined with a dot, not written as a decimal. 1 h 30
                    // min becomes "1.30" and 1 h 5 min becomes "1.5".
                    String time = String.valueOf(hours) + "." + String.valueOf(minutes);
                    meeting.setDuration(time);


                    // The holder carries the meeting, both participant lists and the status list
                    // that loadActivityDetails fetched.
                    meetingHolder.setMeeting(meeting);
                    meetingHolder.setParticipantUsers(participants);
                    meetingHolder.setExtParticipants(externalParticipants);
                    meetingHolder.setStatuMeet(resources);

                    // saveMeeting only queues the request. The mail prompt below opens at once,
                    // without waiting for the save response. The mail request sends the holder
                    // built here.
                    saveMeeting(meetingHolder);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Mail Gönderme Onayı");

                    // The prompt cannot be dismissed by back or outside taps. "Evet" sends the
                    // mail, and "Vazgeç" closes the prompt without mailing. The save is already
                    // queued either way.
                    alertDialogBuilder
                            .setMessage("Katılımcılara mail gönderilsin mi?")
                            .setCancelable(false)
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // the holder just built and saved
                                    sendMeetingMail(meetingHolder);
                                }
                            })
                            .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Only fields that are empty get an error mark here. The snackbar below
                    // appears in every failing case.
                    if (TextUtils.isEmpty(descriptionInput.getText())) {
                        descriptionInput.setError(getString(R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(subjectInput.getText())) {
                        subjectInput.setError(getString(R.string.requireField));
                    }
                    if (TextUtils.isEmpty(nameInput.getText())) {
                        nameInput.setError(getString(R.string.requireField));
                    }

                    AppUtils.showInfoSnackbar(getActivity(), "Lütfen gerekli alanları doldurunuz!");

                }
            }
        });


        // Starts at today's date. The booking load at the end of this method uses this text.
        startDateText.setText(dates[0]);
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the date in the field, or at today if the text does not
                // parse.
                Calendar today = Calendar.getInstance();
                try {
                    today.setTime(dateFormat.parse(startDateText.getText().toString()));

                } catch (ParseException e) {
                    today.setTime(new Date());
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The calendar keeps today's clock time with the picked year, month and
                        // day. Only the date part survives formatting with dateFormat.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        startDateText.setText(dateFormat.format(calendar.getTime()));
                        // Changing the start date reloads bookings with only the start date filled
                        // in, so later time picks are checked against the new day.
                        loadMeetingsInRoom(startDateText.getText().toString(), "");
                    }

                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // The minimum date is today, so past dates cannot be picked.
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // The end date also starts at today and follows the same picker logic as the start date.
        endDateText.setText(dates[0]);
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar today = Calendar.getInstance();
                try {
                    today.setTime(dateFormat.parse(endDateText.getText().toString()));

                } catch (ParseException e) {
                    today.setTime(new Date());
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        endDateText.setText(dateFormat.format(calendar.getTime()));

                        // Changing the end date reloads bookings with only the end date sent and
                        // an empty start date.
                        loadMeetingsInRoom("", endDateText.getText().toString());
                    }

                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // The first booking load uses today for both dates, so the default 07:00–10:00 slot can be
        // checked as soon as the response arrives.
        loadMeetingsInRoom(startDateText.getText().toString(), endDateText.getText().toString());
        return view;
    }



}
