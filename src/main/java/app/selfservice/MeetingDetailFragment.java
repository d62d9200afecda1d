/*
 * Shows one meeting fetched from a workflow service by its code, lets its creator edit and save
 * it, and manages the meeting's internal and external participants, attached documents and
 * recordings. onCreate reads the user and meeting codes from the arguments and builds the
 * document, camera and photo dialogs. onCreateView wires the views and ends by calling
 * loadMeeting, whose reply fills the form and starts loadCompactDetail and loadMeetings to fill
 * the meeting-kind list and the day's other meetings. Server calls are Volley requests, most with
 * a JSON body built in getBody, and their listeners update shared fields such as meeting,
 * meetingHolder, participants and the spinner lists, so later actions read whatever the latest
 * reply left there. Photos and picked files come back through onActivityResult, matched by request
 * codes 1 and 42, before uploadDocument sends them.
 */
package app.selfservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.Random;

import valvotec.model.Document;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Meeting;
import valvotec.model.MeetingHolder;
import valvotec.model.Meetings;
import valvotec.model.Profile;
import valvotec.model.Records;
import valvotec.model.RequestSingleton;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import app.adapters.DocumentAdapter;
import app.adapters.GeneralArrayAdapter2;
import app.adapters.GeneralNameAdapter;
import app.adapters.MeetingRecordsAdapter;
import app.adapters.ParticipantAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.UriPathUtils;
import app.util2.ViewAnimations;

import tcking.github.com.giraffeplayer2.VideoView;

import uk.co.senab.photoview.PhotoViewAttacher;

import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;

import filecache.FileCache;

/**
 * Keeps all screen state in instance fields that the view listeners and the Volley callbacks
 * share. Many callbacks check getActivity first, because a reply can arrive after the fragment has
 * left its activity.
 */
public class MeetingDetailFragment extends Fragment
{
    /**
     * Lives in documentDialog's layout and is assigned in initDocumentDialog, called from
     * onCreate. onActivityResult and the camera accept button write the chosen file's name into
     * it.
     */
    private TextView filePathText;

    /**
     * Shows the video-conference link as a tappable label, or is emptied when the loaded meeting
     * has none.
     */
    private TextView meetLinkText;

    /**
     * Heading of the external list. It is shown when loadMeeting finds external participants or
     * one is added, and hidden when the last one is removed.
     */
    private TextView extParticipantText;
    private TextView participantText;

    //ImageButton
    private ImageButton addDocumentButton;

    //RelativeLayout
    private RelativeLayout progressLayout;

    //LinearLayout
    private LinearLayout contentLayout;
    /**
     * Shown until loadMeeting finds documents.
     */
    private LinearLayout emptyDocumentLayout;
    /**
     * Shown until loadMeeting finds recordings.
     */
    private LinearLayout emptyRecordLayout;
    /**
     * Result fields, hidden while the status spinner's selected item id is 0 or 1.
     */
    private LinearLayout resultLayout;
    /**
     * Shown only when the loaded meeting has a video-conference link.
     */
    private LinearLayout videoRecordLayout;

    //FloatingActionButton
    private FloatingActionButton addMeetingButton;
    /**
     * Slides in and out with the backdrop, together with the personnel button.
     */
    private FloatingActionButton externalButton;
    private FloatingActionButton personnelButton;
    /**
     * loadMeeting shows the delete, mail and save buttons only when the signed-in user created the
     * meeting.
     */
    private FloatingActionButton deleteMeetingButton;
    private FloatingActionButton sendMailButton;
    /**
     * Toggles the backdrop that holds the personnel and external buttons.
     */
    private FloatingActionButton addParticipantsButton;

    /**
     * Its selected label is copied into activityType and decides which kinds loadCompactDetail
     * offers.
     */
    private AppCompatSpinner activityTypeSpinner;
    /**
     * Its selected label is copied into extOrInt.
     */
    private AppCompatSpinner extOrIntSpinner;
    /**
     * Positions index statusList. loadMeeting sets the selection from the meeting's status.
     */
    private AppCompatSpinner statusSpinner;
    /**
     * Positions index actKindList, and the code of the selected kind is saved.
     */
    private AppCompatSpinner actKindSpinner;

    /**
     * Saved as the meeting's aim.
     */
    private AppCompatEditText descriptionEdit;
    private AppCompatEditText subjectEdit;
    private AppCompatEditText nameEdit;
    /**
     * The result description and decisions are saved as desc and decisions.
     */
    private AppCompatEditText resultDescriptionEdit;
    private AppCompatEditText resultDecisionEdit;
    /**
     * Saved as the video-conference flag.
     */
    private AppCompatCheckBox videoConfCheckBox;

    /**
     * Meeting day as dd-MM-yyyy. The time pickers, the conflict check and loadMeetings all use
     * this day.
     */
    private TextView dateText;
    /**
     * End day as dd-MM-yyyy. It is saved but the conflict check does not read it.
     */
    private TextView date2Text;
    /**
     * HH:mm texts, empty until loaded or picked.
     */
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Creator's name, shown in the header.
     */
    private TextView personNameText;

    private Button personnelAddButton;
    private Button externalAddButton;

    /**
     * Full-size profile photo dialog, built in initPhotoDialog.
     */
    private Dialog imageDialog;
    /**
     * Photo preview with accept and retake buttons.
     */
    private Dialog cameraDialog;
    /**
     * Null until loadContacts succeeds and calls initParticipantDialog.
     */
    private Dialog participantsDialog;
    private Dialog externalDialog;
    /**
     * Upload dialog. documentSourceDialog is the camera-or-storage chooser that it opens.
     */
    private Dialog documentDialog;
    private Dialog documentSourceDialog;

    private CircularImageView profileImage;

    private RecyclerView videoRecordRecycler;
    private RecyclerView documentRecycler;
    private RecyclerView participantRecycler;
    private RecyclerView externalParticipantRecycler;

    /**
     * Dimming layer shown while the participant buttons are expanded. Tapping it collapses them.
     */
    private View backDropView;
    private View personnelLayoutView;
    private View externalLayoutView;

    /**
     * Codes and names from the fragment arguments, read in onCreate.
     */
    private String email;
    private String companyCode;
    private String userId;
    private String userName;
    /**
     * Code of the meeting shown. The load, save, delete, participant and upload requests send it.
     */
    private String meetingId;
    /**
     * Owner sent as the responsible user. onCreateView sets it to userId, and picking a name in
     * ownerAutoComplete replaces it.
     */
    private String selectedOwnerId = "-1";
    /**
     * Selected labels of the scope and activity-type spinners. They are turned into codes only
     * when saving.
     */
    private String extOrInt;
    private String activityType;
    /**
     * Video-conference link of the loaded meeting.
     */
    private String meetingLink;
    /**
     * Raw MeetingHolder JSON from the last loadMeeting reply, sent by sendMeetingMail.
     */
    protected String meetingHolderJson = "";
    /**
     * Creator code of the loaded meeting. Participant removal is offered only when it equals
     * userId.
     */
    protected String meetingOwnerId = "";

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat startDateFormat;

    /**
     * The user's other meetings of the shown day, filled by loadMeetings, that isTimeAvailable
     * checks new times against.
     */
    private List<Meetings> meetings;
    /**
     * Statuses from the last reply. loadMeeting refills this list in place, while
     * loadCompactDetail replaces it with a new one.
     */
    private List<General> statusList;
    /**
     * Internal participants. The participant adapter wraps this list, so it is only cleared and
     * refilled, never replaced.
     */
    private List<General> participants;
    /**
     * External participants, wrapped by the external adapter in the same way.
     */
    private List<General> externalParticipants;
    /**
     * Kinds for the chosen activity type, in the order the kind spinner shows them.
     */
    private List<General> actKindList;
    /**
     * Contact profiles from loadContacts, shared by both autocomplete adapters.
     */
    private List<Profile> profiles;
    private List<General> unusedList;

    /**
     * After loadContacts this holds the owner autocomplete's adapter, and ownerAutoComplete's
     * click listener reads picks from it.
     */
    private ProfileAutoCompleteAdapter profileAdapter;
    private AutoCompleteTextView ownerAutoComplete;

    /**
     * Meeting from the last loadMeeting reply. It starts as an empty Meeting.
     */
    private Meeting meeting;
    private ArrayAdapter<String> extOrIntAdapter;
    private ArrayAdapter<String> activityTypeAdapter;

    private GeneralNameAdapter externalParticipantAdapter;
    private GeneralArrayAdapter2 generalAdapter;
    private ParticipantAdapter participantAdapter;

    /**
     * Preview of the last captured photo.
     */
    private Bitmap photoBitmap;
    /**
     * Avatar shown in the header, which can also be opened full size.
     */
    private Bitmap profileBitmap;

    /**
     * Re-encoded photo bytes, held from onActivityResult until savePhotoFile resets the stream.
     */
    private ByteArrayOutputStream photoStream;

    /**
     * MIME type, name and URI of the document to upload. showDocumentDialog resets the type and
     * URI, and onActivityResult or the camera accept button sets them.
     */
    private String documentMimeType;

    private String documentName = "";
    /**
     * Target URI for the camera photo, set by openCamera.
     */
    private Uri photoUri;
    private Uri documentUri = null;

    /**
     * Built in onCreate. It parses every reply and serializes holders.
     */
    private Gson gson;

    /**
     * Holder parsed from the last loadMeeting or loadCompactDetail reply. The save button updates
     * it and saveMeeting sends it.
     */
    private MeetingHolder meetingHolder;

    /**
     * loadMeeting creates these adapters only for a meeting that has documents or records.
     */
    private DocumentAdapter documentAdapter;
    private MeetingRecordsAdapter videoRecordAdapter;

    /**
     * Created once per fragment instance. It drives swipe-left-to-delete on document rows.
     */
    private SwipeActionCallback swipeCallback;

    /**
     * True while the participant buttons are shown.
     */
    private boolean fabExpanded = false;

    /**
     * Handles two results. Request code 42 comes from openFilePicker and records the picked file
     * for uploadDocument. Request code 1 comes from openCamera, whose photo was written to
     * photoUri. Any other code, and any result that is not RESULT_OK, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {

            // A picker result without data leaves the earlier selection in place.
            if (data != null) {

                Uri fileUri = data.getData();
                // UriPathUtils resolves the content URI to a file path. That path gives the shown
                // name and, later in uploadDocument, the file that is sent.
                String path = UriPathUtils.getRealPath(getActivity(), fileUri);

                // The MIME type is taken from the path's extension first. When MimeTypeMap knows
                // no type for it, the content resolver's type for the URI is used instead.
                documentMimeType = MeetingDetailFragment.getMimeType(path);

                if (documentMimeType == null) {

                    documentMimeType = getActivity().getContentResolver().getType(fileUri);
                }
                Log.i("Document", "Uri: " + path);
                Log.i("Document Type", "Type:" + documentMimeType);
                // Keeps only the text after the last slash, so a path ending in /docs/report.pdf
                // shows report.pdf. A path with no slash is kept whole, because lastIndexOf gives
                // -1 and the substring starts at 0.
                filePathText.setText(path.substring(path.lastIndexOf("/") + 1));
                // documentName becomes the base of the uploaded file name. A non-null documentUri
                // is what lets uploadDocument send.
                documentName = path.substring(path.lastIndexOf("/") + 1);
                documentUri = fileUri;
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            try {

                // A fresh stream for each photo. savePhotoFile writes its bytes out and then
                // resets it.
                photoStream = new ByteArrayOutputStream();

                // Loads the full-size capture from photoUri and scales it to exactly 800 by 700
                // pixels with filtering, whatever the captured aspect ratio.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri), 800, 700, true);

                // Re-encodes the photo as JPEG at quality 65 into photoStream.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, photoStream);

                byte[] photoBytes = photoStream.toByteArray();

                // Edits bytes 13 to 17 of this copy of the encoded bytes in place before it is
                // decoded for the preview (see writeOrientation).
                writeOrientation(photoBytes, 96);

                photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                // Uses the same MIME fallback as the file branch. The camera accept button later
                // sets image/jpeg regardless.
                documentMimeType = MeetingDetailFragment.getMimeType(UriPathUtils.getRealPath(getActivity(), photoUri));

                if (documentMimeType == null) {

                    documentMimeType = getActivity().getContentResolver().getType(photoUri);
                }
                // The save comes before showPhoto, so the file at photoUri holds the re-encoded
                // photo by the time the user can accept it.
                savePhotoFile();
                // Flag 1 shows the accept and retake buttons.
                showPhoto("1");
            }
            catch (Exception ex)
            {
                // Any failure while loading, scaling or saving the photo ends here with one error
                // toast. photoBitmap then stays null if decoding had not been reached.
                AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run so that it can clear the host's menu items.
        setHasOptionsMenu(true);

        // startDateFormat reads the server's start and end dates, dateFormat is the day shown in
        // dateText and date2Text, and timeFormat reads the HH:mm texts for the duration. All three
        // use a Turkish locale.
        startDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr"));

        // Built once per fragment instance and before any result can arrive, because
        // onActivityResult and the camera flow write into their views, such as filePathText.
        initDocumentDialog();
        initCameraDialog();

        // Used for every request and reply here. The date pattern applies only to Date-typed
        // fields of the models.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Without arguments, userId, meetingId and the others stay null, and Gson then writes them
        // into request bodies as JSON null.
        if (getArguments() != null) {

            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            meetingId = getArguments().getString("meetingId");
            userName = getArguments().getString("userName");
            email = getArguments().getString("email");
        }
        // The lists are created once here. Adapters built in onCreateView hold these same
        // instances, which is why the participant lists are refilled with clear and addAll.
        meeting = new Meeting();
        profiles = new ArrayList<>();
        participants = new ArrayList<>();
        meetings = new ArrayList<>();
        unusedList = new ArrayList<>();
        statusList = new ArrayList<>();
        actKindList = new ArrayList<>();
        externalParticipants = new ArrayList<>();

        // Built last and guarded on getActivity, unlike the two dialogs above.
        initPhotoDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before super removes any items already in the menu, so this screen shows an
        // empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Finds every view and attaches listeners and adapters, then ends with loadMeeting. Until
        // that reply arrives, the form shows what the layout defines.
        View rootView = inflater.inflate(valvotec.mepsanwflow.R.layout.fragment_meeting_detail, container, false);

        // Installs the toolbar as the activity's action bar, so the host activity must be an
        // AppCompatActivity.
        Toolbar toolbar = rootView.findViewById(valvotec.mepsanwflow.R.id.toolbar);
        toolbar.setTitle("Toplantı Detayı");
        toolbar.setNavigationIcon(valvotec.mepsanwflow.R.drawable.ic_menu);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        extParticipantText = rootView.findViewById(valvotec.mepsanwflow.R.id.txtExtPart);
        participantText = rootView.findViewById(valvotec.mepsanwflow.R.id.txtPart);

        progressLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.progress);
        contentLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.content);
        resultLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.lyResult);
        videoRecordLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.lyVidRec);
        emptyDocumentLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.llEmptyBoxDoc);
        emptyRecordLayout = rootView.findViewById(valvotec.mepsanwflow.R.id.llEmptyBoxRec);

        profileImage = rootView.findViewById(valvotec.mepsanwflow.R.id.prof_image);

        personNameText = rootView.findViewById(valvotec.mepsanwflow.R.id.person_name);
        addMeetingButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabAddMeeting);
        dateText = rootView.findViewById(valvotec.mepsanwflow.R.id.date);
        date2Text = rootView.findViewById(valvotec.mepsanwflow.R.id.date2);
        startTimeText = rootView.findViewById(valvotec.mepsanwflow.R.id.start_time);
        endTimeText = rootView.findViewById(valvotec.mepsanwflow.R.id.end_time);
        ownerAutoComplete = rootView.findViewById(valvotec.mepsanwflow.R.id.owner);

        participantRecycler = rootView.findViewById(valvotec.mepsanwflow.R.id.participantList);
        externalParticipantRecycler = rootView.findViewById(valvotec.mepsanwflow.R.id.participantList2);
        subjectEdit = rootView.findViewById(valvotec.mepsanwflow.R.id.subject);
        descriptionEdit = rootView.findViewById(valvotec.mepsanwflow.R.id.desc);
        resultDescriptionEdit = rootView.findViewById(valvotec.mepsanwflow.R.id.res_desc);
        resultDecisionEdit = rootView.findViewById(valvotec.mepsanwflow.R.id.res_decision);
        nameEdit = rootView.findViewById(valvotec.mepsanwflow.R.id.name);
        deleteMeetingButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabDelete);
        sendMailButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabEmail);
        videoConfCheckBox = rootView.findViewById(valvotec.mepsanwflow.R.id.isVideoConf);
        meetLinkText = rootView.findViewById(valvotec.mepsanwflow.R.id.meetLink);

        backDropView = rootView.findViewById(valvotec.mepsanwflow.R.id.back_drop);
        personnelButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabPersonel);
        externalButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabExternal);
        personnelAddButton = rootView.findViewById(valvotec.mepsanwflow.R.id.imageButtonAddPersonel);
        externalAddButton = rootView.findViewById(valvotec.mepsanwflow.R.id.imageButtonAddKatılımcı);
        addParticipantsButton = rootView.findViewById(valvotec.mepsanwflow.R.id.fabAddParticipants);
        personnelLayoutView = rootView.findViewById(valvotec.mepsanwflow.R.id.lyt_personel);
        externalLayoutView = rootView.findViewById(valvotec.mepsanwflow.R.id.lyt_external);
        // Both participant buttons start hidden and reset, so the first toggleBackDrop can slide
        // them up.
        ViewAnimations.hideAndReset(personnelLayoutView);
        ViewAnimations.hideAndReset(externalLayoutView);

        // The backdrop starts hidden to match fabExpanded being false.
        backDropView.setVisibility(View.GONE);

        // Both the button and the backdrop pass addParticipantsButton, so the rotation in
        // toggleBackDrop always applies to that button.
        addParticipantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleBackDrop(view);
            }
        });

        backDropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleBackDrop(addParticipantsButton);
            }
        });

        // The floating buttons and the inline add buttons open the same two dialogs.
        personnelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showParticipantDialog();
            }
        });

        externalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showExternalParticipantDialog();

            }
        });

        personnelAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showParticipantDialog();
            }
        });

        externalAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showExternalParticipantDialog();

            }
        });

        addDocumentButton = rootView.findViewById(valvotec.mepsanwflow.R.id.ibAddDocument);

        addDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the document dialog only when camera and both storage permissions are
                // granted, because either source offered in it may need them. Otherwise, from API
                // 23 on, it asks for all three; the dialog does not open from this tap, and a
                // later tap checks again. Below API 23 a missing permission leaves the tap without
                // effect.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    showDocumentDialog();
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });
        // The owner defaults to the signed-in user. Picking a name in ownerAutoComplete replaces
        // it, and addMeetingButton sends it as the responsible user.
        selectedOwnerId = userId;
        statusSpinner = rootView.findViewById(valvotec.mepsanwflow.R.id.statuMeet);
        actKindSpinner = rootView.findViewById(valvotec.mepsanwflow.R.id.actKind);
        extOrIntSpinner = rootView.findViewById(valvotec.mepsanwflow.R.id.extOrint);

        if (getActivity() != null) {

            // Spinner labels come from the extOrInternal string array, wrapped as a fixed-size
            // list from Arrays.asList.
            extOrIntAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(valvotec.mepsanwflow.R.array.extOrInternal)));
            extOrIntSpinner.setAdapter(extOrIntAdapter);
        }
        extOrIntAdapter.notifyDataSetChanged();
        extOrIntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stores the chosen label. The save step turns "Şirket İçi" into A and any other
                // label into B.
                extOrInt = (String)extOrIntSpinner.getSelectedItem();
                if (extOrInt.equals("Şirket İçi")) {

                    extOrIntSpinner.setSelection(0);

                } else {

                    extOrIntSpinner.setSelection(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        activityTypeSpinner = rootView.findViewById(valvotec.mepsanwflow.R.id.actType);
        if (getActivity() != null) {
            activityTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(valvotec.mepsanwflow.R.array.activityType)));
            activityTypeSpinner.setAdapter(activityTypeAdapter);
        }

        activityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Each selection stores the label and has loadCompactDetail rebuild the kind
                // spinner for it. This includes selections that loadMeeting makes with
                // setSelection when the position changes. "Toplantı" selects kinds of type D, and
                // any other label selects type C.
                activityType = (String) activityTypeSpinner.getSelectedItem();
                // toplantı türleri aktivite tipine göre yeniden yükleniyor
                loadCompactDetail(activityType);

                if (activityType.equals("Aktivite")) {

                    activityTypeSpinner.setSelection(0);
                }
                else {

                    activityTypeSpinner.setSelection(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fixed size tells the RecyclerView that item changes do not alter its own size.
        participantRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        participantRecycler.setHasFixedSize(true);

        // Participant rows: a tap offers removal, but only when the loaded meeting's creator code
        // equals the signed-in user. For anyone else, taps do nothing.
        participantAdapter = new ParticipantAdapter(participants, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position) {

                if (meetingOwnerId.equals(userId)) {

                    final General general = (General) obj;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(general.getName() + " adlı katılımcıyı çıkarmak istediğinize emin misiniz?");
                    builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface alertDialogInterface, int i) {

                            // Passes the row position as text in the name slot. The status-1
                            // branch of saveParticipant turns it back into an index.
                            saveParticipant(general.getCode(), "1", String.valueOf(position));
                        }
                    }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface alertDialogInterface, int i) {

                            alertDialogInterface.cancel();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {

            }
        }, new AvatarLoader() {

                // Participants have no videos, so this loader leaves video views untouched.
                @Override
                public void loadVideo(ImageView imageView, final VideoView videoView, String conId, final RelativeLayout progress, Object obj, final FileCache holder) {

                }

                // The signed-in user's avatar is read from a local file. Any other participant's
                // avatar is fetched from the document service by person code.
                @Override
                public void loadAvatar(final ImageView imageView, String personCode, final RelativeLayout progress, final Object obj)
                {
                    final General general = (General) obj;

                    if (general.getCode().equals(userId)) {

                        try {

                            // Reads userId plus .png from the app's private files. When the file
                            // is absent, the FileNotFoundException is printed and the row keeps
                            // its default image.
                            FileInputStream avatarStream = getActivity().openFileInput(userId.concat(".png"));
                            Bitmap bmp = BitmapFactory.decodeStream(avatarStream);
                            try {
                                avatarStream.close();
                            } catch (IOException ignored) {
                            }
                            Glide.with(getActivity()).load(bmp).into(imageView);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Re-encodes the bitmap as lossless PNG and stores the bytes on the
                            // participant's image holder.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            general.getImgUser().setImageBytes(byteArray);

                        } catch (FileNotFoundException e) {

                            e.printStackTrace();
                        }
                    }

                    else {

                        // Posts the person code and receives raw image bytes in a
                        // DocumentResponse.
                        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {

                            @Override
                            public void onResponse(DocumentResponse response) {

                                // The progress view is hidden on any reply, even one with no image
                                // bytes.
                                progress.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);

                                // Glide needs a live activity, and the reply may arrive after the
                                // fragment has left it.
                                if (getActivity() != null && response.getData().length > 0) {

                                    if (response.getData().length > 0) {

                                        Glide.with(getActivity()).load(response.getData()).into(imageView);
                                        BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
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
                                // On failure the row keeps its progress view shown and hides the
                                // image.
                                progress.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                            }
                        }) {

                            // The body is a JSON object with personCode, encoded as UTF-8. Volley
                            // builds it when it sends the request.
                            @Override
                            public byte[] getBody() throws AuthFailureError {

                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("personCode", general.getCode());

                                String requestBody = jsonObject.toString();

                                try {

                                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                                } catch (UnsupportedEncodingException uee) {

                                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                    return null;
                                }
                            }
                        };
                        // The MEP_WF tag marks this request in the shared queue, like most other
                        // requests here.
                        documentRequest.setTag("MEP_WF");
                        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
                    }
                }
            }
        );
        participantRecycler.setAdapter(participantAdapter);
        // loadMeeting, called at the end of this method, clears participants before its request.
        // The list the user sees therefore comes from the server's participant list.
        participants.add(new General(userName, email, userId));

        externalParticipantRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        externalParticipantRecycler.setHasFixedSize(true);

        // External participant rows: a tap asks to delete. Unlike internal participants, there is
        // no creator check.
        externalParticipantAdapter = new GeneralNameAdapter(externalParticipants, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, final int position) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Katılımcıyı Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        // The server call carries the row's id in the hre04 slot with status 1.
                        // The row is removed locally right away, before the server answers, and
                        // the remove branch of saveExtParticipant does not reload.
                        saveExtParticipant("", "1", "", externalParticipants.get(position).getId());
                        externalParticipants.remove(position);

                        // The heading goes away with the last external participant.
                        if (externalParticipants.size() == 0) {

                            extParticipantText.setVisibility(View.GONE);
                        }
                        externalParticipantAdapter.notifyDataSetChanged();

                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        alertDialogInterface.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {
            }
        });
        externalParticipantRecycler.setAdapter(externalParticipantAdapter);

        // Contacts load only when profiles is empty. A view recreated for the same fragment
        // instance reuses the earlier list and the participant dialog built for it.
        if (profiles.isEmpty()) {

            loadContacts();
        }
        // Rebuilt each time the view is created.
        initExternalDialog();

        ownerAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // By now profileAdapter is the owner adapter that loadContacts set last, so
                // position refers to that adapter's items.
                selectedOwnerId = profileAdapter.getItem(position).getPersonelCode();
            }
        });

        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The picker opens at the current start time on the shown day, or at the present
                // time when no start is set.
                Calendar mcurrentTime = Calendar.getInstance();

                if (!TextUtils.isEmpty(startTimeText.getText().toString().trim())) {

                    Date txtDate = null;
                    try {
                        // dateText is parsed as dd-MM-yyyy. Hours and minutes come from splitting
                        // the HH:mm text at the colon.
                        txtDate = dateFormat.parse(dateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mcurrentTime.setTime(txtDate);
                    mcurrentTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeText.getText().toString().split(":")[0]));
                    mcurrentTime.set(Calendar.MINUTE, Integer.parseInt(startTimeText.getText().toString().split(":")[1]));
                }
                final TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1)
                    {
                        // Builds the picked start on the shown day. setTime with the parsed day
                        // zeroes seconds and milliseconds, so the comparisons below are exact to
                        // the minute.
                        Calendar calendar = Calendar.getInstance();
                        Calendar endCalendar = Calendar.getInstance();

                        try
                        {
                            Date dateTxt = dateFormat.parse(dateText.getText().toString());

                            calendar.setTime(dateTxt);
                            calendar.set(Calendar.HOUR_OF_DAY, i);
                            calendar.set(Calendar.MINUTE, i1);

                            String endHour = endTimeText.getText().toString();
                            String[] endTimeArray = endHour.split(":");

                            endCalendar.setTime(dateTxt);

                            // With no end time yet, the end equals the picked start, which forces
                            // the branch below that sets a default end.
                            if (TextUtils.isEmpty(endTimeText.getText().toString())) {

                                endCalendar.set(Calendar.HOUR_OF_DAY, i);
                                endCalendar.set(Calendar.MINUTE, i1);

                            } else {

                                endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeArray[0]));
                                endCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeArray[1]));
                            }

                            // Only the picked start instant is checked against the day's other
                            // meetings. When it falls inside one, isTimeAvailable shows the
                            // conflict and both texts stay unchanged.
                            if (isTimeAvailable(calendar))
                            {
                                // An end still after the new start is kept, and only the start
                                // text changes.
                                if (endCalendar.after(calendar))
                                {
                                    startTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                }
                                else //bitis saati baslangic saatten kucukse
                                {
                                    // Otherwise the end becomes the start plus 15 minutes,
                                    // carrying into the next hour. For example, 10:50 gives 11:05,
                                    // 10:20 gives 10:35, and 23:50 gives 00:05 because the hour
                                    // wraps modulo 24.
                                    if ((i1 + 15) >= 60) {
                                        endTimeText.setText(String.format("%02d", (i + 1) % 24) + ":" + String.format("%02d", (i1 + 15) % 60));
                                    } else {
                                        endTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", (i1 + 15)));
                                    }
                                    startTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                }
                            }

                        } catch (ParseException e) {
                            // An unparsable day in dateText leaves both texts as they were.
                            e.printStackTrace();
                        }
                    }
                }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Seeds the picker the same way as the start picker, but from the end text.
                Calendar mcurrentTime = Calendar.getInstance();

                if (!TextUtils.isEmpty(endTimeText.getText().toString().trim())) {

                    Date txtDate = null;
                    try {
                        txtDate = dateFormat.parse(dateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mcurrentTime.setTime(txtDate);
                    mcurrentTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeText.getText().toString().split(":")[0]));
                    mcurrentTime.set(Calendar.MINUTE, Integer.parseInt(endTimeText.getText().toString().split(":")[1]));
                }
                final TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {

                        // calendar here, and endCalendar below, both hold the picked end on the
                        // shown day.
                        Calendar calendar = Calendar.getInstance();
                        Calendar startCalendar = Calendar.getInstance();

                        try {

                            Date dateTxt = dateFormat.parse(dateText.getText().toString());

                            calendar.setTime(dateTxt);
                            calendar.set(Calendar.HOUR_OF_DAY, i);
                            calendar.set(Calendar.MINUTE, i1);

                            String startHour = startTimeText.getText().toString();
                            String[] startTimeArray = startHour.split(":");

                            startCalendar.setTime(dateTxt);

                            // When the end text is still empty, the start used here equals the
                            // picked time. The comparison below then falls through to setting both
                            // the start and a 15-minute end.
                            if (TextUtils.isEmpty(endTimeText.getText().toString())) {

                                startCalendar.set(Calendar.HOUR_OF_DAY, i);
                                startCalendar.set(Calendar.MINUTE, i1);

                            } else {

                                startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeArray[0]));
                                startCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimeArray[1]));
                            }

                            Calendar endCalendar = Calendar.getInstance();
                            endCalendar.setTime(dateTxt);
                            endCalendar.set(Calendar.HOUR_OF_DAY, i);
                            endCalendar.set(Calendar.MINUTE, i1);

                            // The picked end instant must not fall inside another meeting of the
                            // day.
                            if (isTimeAvailable(endCalendar))
                            {
                                // A start strictly before the new end is kept. Otherwise the
                                // picked time becomes the start and the end is set 15 minutes
                                // later, so start 10:00 with a picked end of 09:30 gives 09:30 to
                                // 09:45.
                                if (startCalendar.before(calendar))
                                {
                                    endTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                }
                                else//baslama saati bitin saatten büyükse
                                {
                                    startTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                    if ((i1 + 15) >= 60) {
                                        endTimeText.setText(String.format("%02d", (i + 1) % 24) + ":" + String.format("%02d", (i1 + 15) % 60));
                                    } else {
                                        endTimeText.setText(String.format("%02d", i) + ":" + String.format("%02d", (i1 + 15)));
                                    }
                                }
                            }
                            else
                            {
                                // This toast comes in addition to the one isTimeAvailable already
                                // showed for the conflicting meeting.
                                AppUtils.showInfoToast(getActivity(),"Seçtiğiniz saat aralığında toplantı bulunmaktadır.");
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        addMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The external list is emptied before validation, so the holder saved below
                // carries no external participants. After a successful save, loadMeeting refills
                // the list from the server.
                externalParticipants.clear();
                externalParticipantAdapter.notifyDataSetChanged();

                // Requires both times and a non-blank description, subject and meeting name.
                if (!TextUtils.isEmpty(endTimeText.getText().toString()) && !TextUtils.isEmpty(startTimeText.getText().toString()) && !ownerAutoComplete.equals("-1")
                        && !TextUtils.isEmpty(descriptionEdit.getText().toString().trim()) && !TextUtils.isEmpty(subjectEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(nameEdit.getText().toString().trim()) && !nameEdit.getText().toString().equals(" "))
                {
                    Meeting meetingObj = new Meeting();

                    // Identifies the loaded meeting by meetingId as its act code.
                    meetingObj.setAddUserCode(userId);
                    meetingObj.setActCode(meetingId);
                    // The creator name is taken from whatever text the owner field shows, whether
                    // picked or typed.
                    meetingObj.setAddUser(ownerAutoComplete.getText().toString().trim());

                    meetingObj.setAim(descriptionEdit.getText().toString().trim());

                    // Dates are sent as the dd-MM-yyyy texts shown on screen, and times as the
                    // HH:mm texts.
                    meetingObj.setStartDate((dateText.getText().toString()).trim());
                    meetingObj.setEndDate(date2Text.getText().toString().trim());
                    meetingObj.setStartTime((startTimeText.getText().toString()).trim());
                    meetingObj.setEndTime(endTimeText.getText().toString().trim());

                    meetingObj.setSubject(subjectEdit.getText().toString().trim());
                    // Labels become codes: "Toplantı" gives D and any other activity label gives
                    // C; "Şirket İçi" gives A and any other scope label gives B. Both fields are
                    // set by the spinner listeners, which must have run before this click.
                    meetingObj.setActType(activityType.equals("Toplantı") ? "D" : "C");
                    meetingObj.setExtOrInt(extOrInt.equals("Şirket İçi") ? "A" : "B");
                    // Spinner positions index straight into actKindList and statusList, so each
                    // list must hold its spinner's items in the same order.
                    meetingObj.setActKind(actKindList.get(actKindSpinner.getSelectedItemPosition()).getCode()); //toplantı türü
                    meetingObj.setMeetStatu(statusList.get(statusSpinner.getSelectedItemPosition()).getCode());
                    meetingObj.setDesc(resultDescriptionEdit.getText().toString().trim());
                    meetingObj.setDecisions(resultDecisionEdit.getText().toString().trim());

                    meetingObj.setCompCode(companyCode);

                    meetingObj.setVideoConf(videoConfCheckBox.isChecked());
                    meetingObj.setMeetingName(nameEdit.getText().toString().trim());
                    // A selectedOwnerId of "-1" falls back to the responsible user on
                    // meetingHolder's current meeting. That value is read here, before the
                    // holder's meeting is replaced below.
                    meetingObj.setResponsibleUser(!(selectedOwnerId.equals("-1")) ? selectedOwnerId : meetingHolder.getMeeting().getResponsibleUser());

                    Date startDateTime;
                    Date endDateTime;

                    try {
                        // Both HH:mm texts parse to times on the same epoch day, so their
                        // difference is the meeting length. On a parse failure, two nearly equal
                        // current times are used and the duration comes out as 0,0.
                        startDateTime = timeFormat.parse(startTimeText.getText().toString());
                        endDateTime = timeFormat.parse(endTimeText.getText().toString());

                    } catch (ParseException e) {

                        startDateTime = new Date();
                        endDateTime = new Date();
                    }
                    // Worked example: 09:30 to 11:15 gives 6,300,000 ms. Dividing by 3,600,000
                    // gives 1 hour; the remaining 2,700,000 ms divided by 60,000 gives 45 minutes,
                    // sent as "1,45".
                    long diff = endDateTime.getTime() - startDateTime.getTime();
                    // Taking the remainder by one day keeps the hour count below 24.
                    diff = diff % (24 * 60 * 60 * 1000);

                    long diffHours = diff / (60 * 60 * 1000);

                    diff = diff % (60 * 60 * 1000);

                    long diffMinutes = diff / (60 * 1000);

                    meetingObj.setDuration(diffHours + "," + diffMinutes);

                    // meetingHolder is whichever holder the last loadMeeting or loadCompactDetail
                    // reply parsed. Its meeting and both participant lists are replaced before
                    // sending, and its other parts are sent as they came.
                    meetingHolder.setMeeting(meetingObj);
                    meetingHolder.setParticipantUsers(participants);
                    meetingHolder.setExtParticipants(externalParticipants);

                    saveMeeting(meetingHolder);
                }
                else
                {
                    // Error marks appear only on empty fields. A field holding only spaces fails
                    // the check above but gets no mark, only the toast.
                    if (TextUtils.isEmpty(descriptionEdit.getText())) {

                        descriptionEdit.setError(getString(valvotec.mepsanwflow.R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(subjectEdit.getText())) {

                        subjectEdit.setError(getString(valvotec.mepsanwflow.R.string.requireField));
                    }
                    if (TextUtils.isEmpty(nameEdit.getText())) {

                        nameEdit.setError(getString(valvotec.mepsanwflow.R.string.requireField));
                    }
                    AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz!");
                }
            }
        });

        // Records and documents each use a vertical list with fixed size.
        videoRecordRecycler = rootView.findViewById(valvotec.mepsanwflow.R.id.recyclerVideoRecords);
        videoRecordRecycler.setHasFixedSize(true);
        videoRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        documentRecycler = rootView.findViewById(valvotec.mepsanwflow.R.id.recyclerDocuments);
        documentRecycler.setHasFixedSize(true);
        documentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The swipe callback survives view recreation, but each new document RecyclerView gets a
        // new ItemTouchHelper that attaches it.
        if (swipeCallback == null) {

            // Allows no drag directions and swiping to the left only. It is configured with the
            // Sil text, the red colour, the garbage icon and spacing_large padding.
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, documentSwipeListener);
            swipeCallback.setRightText("Sil");
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), valvotec.mepsanwflow.R.color.red_400));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), valvotec.mepsanwflow.R.drawable.ic_garbage));
            swipeCallback.setIconPadding((int) getResources().getDimension(valvotec.mepsanwflow.R.dimen.spacing_large));
            // The text size is 18 scaled pixels, converted to pixels through scaledDensity.
            swipeCallback.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(documentRecycler);

        deleteMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The meeting is deleted only after confirmation, and the dialog cannot be
                // dismissed by tapping outside it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Toplantıyı silmek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        deleteMeeting();
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        alertDialogInterface.cancel();
                    }
                });
                builder.create().show();
            }
        });

        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Mail Gönderme Onayı");

                // Status A or B picks the planning-notice question, and any other status picks the
                // result-notice question. meeting must already hold the loaded meeting here.
                builder.setMessage(!(meeting.getMeetStatu().equals("A") || meeting.getMeetStatu().equals("B")) ? "Katılımcılara sonuç bildirimi gönderilsin mi?" : "Katılımcılara planlama bildirimi gönderilsin mi?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        // Sends the raw JSON of the last loaded holder, so edits that have not
                        // been saved and reloaded are not in the mail.
                        sendMeetingMail(meetingHolderJson);
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        alertDialogInterface.cancel();
                    }
                });
                builder.create().show();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-size view opens only once loadProfileImage has stored a bitmap.
                if (profileBitmap != null) {

                    showProfilePhoto();
                }
            }
        });

        // Picks the meeting day, which the time pickers and the conflict check then use.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the shown day, or at today when the text does not parse.
                Calendar now = Calendar.getInstance();

                try {
                    now.setTime(dateFormat.parse(dateText.getText().toString()));

                } catch (ParseException e) {
                    now.setTime(new Date());
                }
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                // Calendar.getInstance keeps today's time of day. Only the date
                                // part matters, because dateFormat prints only day, month and
                                // year.
                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                dateText.setText(dateFormat.format(calendar.getTime()));
                                // Changing the day reloads that day's meetings and clears both
                                // times, so the times must be picked again and are checked against
                                // the new day.
                                loadMeetings(dateText.getText().toString());
                                startTimeText.setText("");
                                endTimeText.setText("");
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimary));
                // Days before today cannot be picked.
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(MeetingDetailFragment.this.getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        // The same picker for the end date. It does not reload meetings, because conflicts are
        // checked on dateText's day.
        date2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar now = Calendar.getInstance();

                try {

                    now.setTime(dateFormat.parse(date2Text.getText().toString()));

                } catch (ParseException e) {
                    now.setTime(new Date());
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // Picking an end date still clears both times.
                                date2Text.setText(dateFormat.format(calendar.getTime()));
                                startTimeText.setText("");
                                endTimeText.setText("");
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(valvotec.mepsanwflow.R.color.colorPrimary));
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(MeetingDetailFragment.this.getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        // Called last, so the adapters and listeners above exist when its reply fills the screen.
        loadMeeting();
        return rootView;
    }

    /**
     * Field initializers run before any constructor body, so this listener exists when
     * onCreateView hands it to the swipe callback.
     */
    private SwipeActionListener documentSwipeListener = new SwipeActionListener() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {

            // Looks up the swiped document by the holder's current adapter position, in the same
            // list the DocumentAdapter shows.
            final Document document = meeting.getDocuments().get(viewHolder.getAdapterPosition());

            if (direction == ItemTouchHelper.LEFT) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingDetailFragment.this.getActivity());
                builder.setTitle("Döküman Silme Onayı");
                builder.setMessage("Dökümanı silmek istediğinize emin misiniz?");

                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        // The row is removed only after the server confirms (see deleteDocument).
                        deleteDocument(document.getId(), position);
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialogInterface, int i) {

                        alertDialogInterface.cancel();
                        // On cancel, notifying the row's position redraws the swiped row in place.
                        documentAdapter.notifyItemChanged(position);
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Builds the centred dialog with a transparent background that shows the profile photo full
     * size. Tapping its close image dismisses it.
     */
    private void initPhotoDialog()
    {
        if (getActivity() != null) {

            imageDialog = new Dialog(getActivity());
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imageDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_contact_photo);
            imageDialog.setCancelable(true);

            ImageView image = imageDialog.findViewById(valvotec.mepsanwflow.R.id.deleteImageview);
            // Keeps the close image above the photo so that it can be tapped.
            image.bringToFront();
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    imageDialog.dismiss();
                }
            });
            Window window = imageDialog.getWindow();
            if (window != null) {

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
                // Resizes for the soft keyboard and keeps the keyboard hidden when the dialog
                // opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        }
    }

    /**
     * Fetches the meeting with its participants, documents, records, statuses and kinds, and fills
     * the whole screen from it. onCreateView calls it, and so do most successful changes, so it
     * must work when run again over a filled screen.
     */
    private void loadMeeting()
    {
        // Both lists are emptied at once, before the request, so they stay empty if the request
        // fails.
        participants.clear();
        externalParticipants.clear();

        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meeting", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The reply holds a hasError flag, a message and a data string that itself
                // contains the MeetingHolder JSON.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError())
                {
                    // The raw JSON is kept for sendMeetingMail.
                    meetingHolderJson = generalResponse.getData();
                    meetingHolder = gson.fromJson(generalResponse.getData(), MeetingHolder.class);

                    // Refilled in place, so the existing adapters keep pointing at the same lists.
                    participants.addAll(meetingHolder.getParticipantUsers());
                    externalParticipants.addAll(meetingHolder.getExtParticipants());

                    participantAdapter.notifyDataSetChanged();
                    externalParticipantAdapter.notifyDataSetChanged();

                    // meeting now feeds findStatusIndex, findActKindPosition, the swipe listener
                    // and the mail dialog.
                    meeting = meetingHolder.getMeeting();

                    nameEdit.setText(meeting.getMeetingName());
                    ownerAutoComplete.setText(meeting.getAddUser());
                    subjectEdit.setText(meeting.getSubject());
                    resultDescriptionEdit.setText(meeting.getDesc());
                    resultDecisionEdit.setText(meeting.getDecisions());

                    // Loads the avatar for the meeting's person code into the header.
                    loadProfileImage(meeting.getPersonCode());

                    statusList.clear();
                    statusList.addAll(meetingHolder.getStatuMeet());

                    if (getActivity() != null) {

                        // A new status adapter is attached on each load. Without an activity, the
                        // spinner keeps its earlier adapter.
                        GeneralArrayAdapter2 statusAdapter = new GeneralArrayAdapter2(getActivity(), statusList);
                        statusSpinner.setAdapter(statusAdapter);
                    }

                    statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // Selected item ids 0 and 1 hide the result fields, and any other id
                            // shows them.
                            if ((statusSpinner.getSelectedItemId() == 0 || statusSpinner.getSelectedItemId() == 1)) {

                                resultLayout.setVisibility(View.GONE);
                            } else {

                                resultLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // findStatusIndex returns the matching entry's id parsed as a number, and that
                    // number is used as the position. When nothing matches, it passes -1.
                    statusSpinner.setSelection(findStatusIndex());
                    // Checked again here, because the listener above may not yet have run for this
                    // selection.
                    if (statusSpinner.getSelectedItemId() == 0 || statusSpinner.getSelectedItemId() == 1) {

                        resultLayout.setVisibility(View.GONE);
                    }

                    // A maps to position 0 and B to position 1. A null or any other code leaves
                    // the spinner as it is.
                    if (meeting.getExtOrInt() != null) {

                        if (meeting.getExtOrInt().equals("A"))
                        {
                            extOrIntSpinner.setSelection(0);

                        }
                        else if (meeting.getExtOrInt().equals("B"))
                        {
                            extOrIntSpinner.setSelection(1);

                        }
                    }

                    // C maps to position 0 and D to position 1. A change fires the activity-type
                    // listener, which reloads the kinds.
                    if (meeting.getActType().equals("C")) {

                        activityTypeSpinner.setSelection(0);
                    }
                    else if (meeting.getActType().equals("D")) {

                        activityTypeSpinner.setSelection(1);
                    }

                    // Filled from the full holder first. loadCompactDetail, requested below, later
                    // replaces the list with the kinds of the meeting's type only.
                    actKindList.clear();
                    actKindList.addAll(meetingHolder.getActKind());
                    if (getActivity() != null) {

                        GeneralArrayAdapter2 actKindAdapter = new GeneralArrayAdapter2(getActivity(), actKindList);
                        actKindSpinner.setAdapter(actKindAdapter);
                    }

                    // An empty listener, because the selected kind is read only when saving.
                    actKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // A null link hides the record area. Any other link shows "Toplantıya Git" and
                    // opens the URL in a viewer when tapped.
                    meetLinkText.setText(meeting.getVideoConfLink());
                    if ((meeting.getVideoConfLink()) == null) {

                        meetLinkText.setText("");
                        videoRecordLayout.setVisibility(View.GONE);

                    } else {

                        videoRecordLayout.setVisibility(View.VISIBLE);
                        meetLinkText.setText("Toplantıya Git");
                        meetLinkText.setTextColor(Color.parseColor("#03A9F4"));

                        meetLinkText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Uri uri = Uri.parse(meeting.getVideoConfLink());
                                Intent goToLink = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToLink);
                            }
                        });
                    }

                    // The document adapter is created only when there are documents. With none,
                    // documentAdapter keeps whatever an earlier load left.
                    if (!meeting.getDocuments().isEmpty())
                    {
                        documentRecycler.setVisibility(View.VISIBLE);
                        // The adapter shares meeting's document list, which deleteDocument and the
                        // swipe listener also index.
                        documentAdapter = new DocumentAdapter(meeting.getDocuments(), new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, Object obj, int position) {

                                Document document = (Document) obj;

                                // A non-cancellable loading dialog stays up until downloadDocument
                                // dismisses it, which it does on each outcome.
                                final Dialog loadingDialog = new Dialog(getActivity());
                                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                loadingDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_loading);
                                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                loadingDialog.setCancelable(false);
                                // This local progressLayout belongs to the dialog, not to the
                                // fragment field of the same name.
                                RelativeLayout progressLayout = loadingDialog.findViewById(valvotec.mepsanwflow.R.id.lyt_progress);
                                TextView progressText = loadingDialog.findViewById(valvotec.mepsanwflow.R.id.message);
                                progressText.setText("Döküman Açılıyor. Lütfen Bekleyiniz.");
                                progressLayout.setAlpha(1);
                                loadingDialog.show();

                                downloadDocument(document.getId(), loadingDialog);
                            }

                            @Override
                            public void onItemLongClick(View view, Object obj, int position) {
                            }
                        });
                        documentRecycler.setAdapter(documentAdapter);
                    }

                    if (meeting.getDocuments().size() != 0) {

                        emptyDocumentLayout.setVisibility(View.GONE);
                    }

                    if (externalParticipants.size() != 0) {

                        extParticipantText.setVisibility(View.VISIBLE);
                    }

                    if (!meeting.getRecords().isEmpty()) {

                        videoRecordRecycler.setVisibility(View.VISIBLE);
                        // Tapping a record opens its path as a URI with ACTION_VIEW.
                        videoRecordAdapter = new MeetingRecordsAdapter(meeting.getRecords(), new ItemClickListener() {

                            @Override
                            public void onItemClick(View view, Object obj, int position) {

                                Records records = (Records) obj;
                                Uri uri = Uri.parse(records.getRecPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, Object obj, int position) {
                            }
                        });
                        videoRecordRecycler.setAdapter(videoRecordAdapter);
                    }

                    if (meeting.getRecords().size() != 0) {

                        emptyRecordLayout.setVisibility(View.GONE);
                    }
                    // Reloads the kinds for the meeting's own type: D maps to "Toplantı", and
                    // anything else to "Aktivite".
                    String activityName = meeting.getActType().equals("D") ? "Toplantı" : "Aktivite";
                    loadCompactDetail(activityName);

                    try {

                        // Server dates in yyyy-MM-dd HH:mm:ss.SSS become dd-MM-yyyy. On a parse
                        // failure the text stays as it was and that day's meetings are not loaded.
                        dateText.setText(dateFormat.format(startDateFormat.parse(meeting.getStartDate())));
                        // Loads the day's other meetings so that the time pickers can check for
                        // conflicts.
                        loadMeetings(dateText.getText().toString());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {

                        date2Text.setText(dateFormat.format(startDateFormat.parse(meeting.getEndDate())));

                    } catch (ParseException e) {

                        e.printStackTrace();
                    }

                    // Selects the entry whose code matches the loaded act kind, if any.
                    int actKindPosition = findActKindPosition();
                    if (actKindPosition >= 0) {
                        actKindSpinner.setSelection(actKindPosition);
                    }

                    // Times are shown exactly as the server sends them. The pickers and the
                    // duration step expect HH:mm.
                    startTimeText.setText(meeting.getStartTime());
                    endTimeText.setText(meeting.getEndTime());

                    descriptionEdit.setText(meeting.getAim());
                    meetingLink = meeting.getVideoConfLink();
                    personNameText.setText(meeting.getAddUser());
                    videoConfCheckBox.setChecked(meeting.isVideoConf());
                    // meetingOwnerId gates participant removal. The comparison below shows the
                    // save, delete and mail buttons only to the meeting's creator.
                    meetingOwnerId = meeting.getAddUserCode();

                    if (meeting.getAddUserCode().equals(userId)) {

                        addMeetingButton.setVisibility(View.VISIBLE);
                        deleteMeetingButton.setVisibility(View.VISIBLE);
                        sendMailButton.setVisibility(View.VISIBLE);
                        addParticipantsButton.setEnabled(true);
                    }
                    else
                    {
                        addMeetingButton.setVisibility(View.GONE);
                        deleteMeetingButton.setVisibility(View.GONE);
                        sendMailButton.setVisibility(View.GONE);
                    }

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                else {

                    // On a reported error, the screen stays on its progress view and the server's
                    // message is shown.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            // No network response means the service could not be reached or timed out, and gives
            // the generic service message. HTTP 400 and 500 get their own messages, and any other
            // status shows nothing. The other requests here handle errors the same way unless
            // noted.
            @Override
            public void onErrorResponse(VolleyError e) {

                if(getActivity() != null)
                {
                    NetworkResponse networkResponse = e.networkResponse;
                    if(networkResponse == null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    }
                    else
                    {
                        switch(networkResponse.statusCode)
                        {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        })
        {
            // The body carries the user, meeting and company codes as UTF-8 JSON, built when
            // Volley sends the request.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("meetingCode", meetingId);
                jsonObject.addProperty("compCode", companyCode);

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Uses the default timeout and one retry, with a backoff multiplier of 1 so the retry gets
        // the same timeout.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Asks the server to mail the participants, passing the holder JSON as a single string field.
     * The reply only decides which toast appears.
     */
    private void sendMeetingMail(final String meetingHolderJson)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingmail", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Replies that arrive after the fragment has left its activity are dropped.
                if (getActivity() != null) {

                    GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                    if (!generalResponse.isHasError()) {

                        AppUtils.showSuccessToast(getActivity(), "Bildirim e-maili gönderilmiştir.");

                    } else {

                        AppUtils.showErrorToast(getActivity(), "Bildirim e-maili gönderilemedi!");
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if(getActivity() != null)
                {
                    NetworkResponse networkResponse = e.networkResponse;
                    if(networkResponse == null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    }
                    else
                    {
                        switch(networkResponse.statusCode)
                        {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();

                // The holder JSON is nested as a string value, so it is escaped inside the outer
                // object.
                jsonObject.addProperty("meetingHolder", meetingHolderJson);

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Tagged with VolleyLog.TAG instead of the MEP_WF tag that the other requests here carry.
        jsonReq.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Clears the previous pick, so only a file chosen during this opening can be sent. It also
     * empties the description and binds the submit button before showing the dialog.
     */
    private void showDocumentDialog() {

        documentUri = null;
        documentMimeType = "";

        final AppCompatEditText subjectInput = documentDialog.findViewById(valvotec.mepsanwflow.R.id.subject);
        subjectInput.getText().clear();

        View submit = documentDialog.findViewById(valvotec.mepsanwflow.R.id.btn_accept);

        // setOnClickListener replaces the earlier listener, so each opening has exactly one.
        // documentName is not reset, but uploadDocument refuses to send while documentUri is null
        // or the MIME type is empty.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadDocument(documentName, subjectInput.getText().toString());
            }
        });
        documentDialog.show();
    }

    /**
     * Binds the save action of the external-participant dialog and shows it.
     */
    private void showExternalParticipantDialog() {

        final AppCompatEditText nameText = externalDialog.findViewById(valvotec.mepsanwflow.R.id.participantName2);
        // Only the name is cleared, so the email field keeps its text from the last opening.
        final AppCompatEditText emailText = externalDialog.findViewById(valvotec.mepsanwflow.R.id.extPartEmail);
        nameText.getText().clear();

        Button submit = externalDialog.findViewById(valvotec.mepsanwflow.R.id.btn_accept2);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String nameAndSurname = nameText.getText().toString();
                String mail = emailText.getText().toString().trim();

                // The name must be non-blank, and the email non-blank and accepted by
                // AppUtils.isValidEmail. The first failing check marks its field and the dialog
                // stays open.
                if (nameText.getText() != null && !TextUtils.isEmpty(nameText.getText().toString().trim()))  //katılımcı adı girildiyse
                {
                    if ((emailText.getText() != null) && (!TextUtils.isEmpty(emailText.getText().toString().trim()))) //katılımcı maili girildiyse
                    {
                        if (AppUtils.isValidEmail(emailText.getText().toString().trim())) //mail adresi geçerliyse
                        {
                            // Status 0 adds, and the id slot is empty for an add.
                            saveExtParticipant(nameAndSurname, "0", mail, "");
                            extParticipantText.setVisibility(View.VISIBLE);
                            externalDialog.dismiss();

                        } else {

                            emailText.setError("Lütfen geçerli bir mail adresi giriniz!");
                        }

                    } else {

                        emailText.setError("Lütfen mail adresi giriniz!");
                    }
                } else {

                    nameText.setError("Bu alan boş geçilemez!");
                }
                // Runs on every tap, whatever the outcome. The list itself changes only when the
                // reply to saveExtParticipant arrives.
                externalParticipantAdapter.notifyDataSetChanged();
            }
        });
        externalDialog.show();
    }

    /**
     * Shows the internal-participant dialog. It does nothing until loadContacts has built the
     * dialog.
     */
    private void showParticipantDialog()
    {
        // A one-element array, so the item-click listener can write the chosen index that the
        // submit listener reads. A value of -1 means no suggestion has been tapped during this
        // opening.
        final int[] selectedIndex = {-1};

        if (participantsDialog == null) {
            return;
        }

        AutoCompleteTextView nameText = participantsDialog.findViewById(valvotec.mepsanwflow.R.id.participantName);
        nameText.getText().clear();

        Button submit = participantsDialog.findViewById(valvotec.mepsanwflow.R.id.btn_accept);

        nameText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                selectedIndex[0] = i;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a tapped suggestion is added. Text typed without tapping a suggestion is
                // ignored and the dialog just closes. The index refers to the adapter's current
                // items.
                if (selectedIndex[0] != -1) {

                    Profile picked = (Profile) nameText.getAdapter().getItem(selectedIndex[0]);
                    // Status 0 adds the picked profile by personnel code and passes its name for
                    // the local list.
                    saveParticipant(picked.getPersonelCode(), "0", picked.getName());
                }
                participantsDialog.dismiss();
            }
        });

        participantsDialog.show();
    }

    /**
     * Builds the non-cancellable photo preview dialog, which showPhoto fills after each capture.
     */
    private void initCameraDialog() {

        cameraDialog = new Dialog(getActivity());
        cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_camera);
        cameraDialog.setCancelable(false);

        View delete = cameraDialog.findViewById(valvotec.mepsanwflow.R.id.deleteImageview);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cameraDialog.dismiss();
            }
        });

        View acceptPhoto = cameraDialog.findViewById(valvotec.mepsanwflow.R.id.acceptPhoto);
        acceptPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Accepting makes the captured photo the document to upload, under its file name
                // and with type image/jpeg.
                cameraDialog.dismiss();
                documentMimeType = "image/jpeg";
                documentUri = photoUri;

                String path = UriPathUtils.getRealPath(getActivity(), documentUri);
                documentName = path.substring(path.lastIndexOf("/") + 1);

                filePathText.setText(path.substring(path.lastIndexOf("/") + 1));
            }
        });

        View retakePhoto = cameraDialog.findViewById(valvotec.mepsanwflow.R.id.reTakePhoto);
        retakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retake opens the camera again. The preview stays open and the next result
                // refills it.
                openCamera();
            }
        });
    }

    /**
     * Builds the upload dialog and the source chooser it opens. Tapping the file name shows the
     * chooser, whose camera and storage rows start openCamera or openFilePicker; their results
     * come back through onActivityResult.
     */
    private void initDocumentDialog()
    {
        documentDialog = new Dialog(getActivity());
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_new_repair_document);
        documentDialog.setCancelable(false);

        Button cancelButton = documentDialog.findViewById(valvotec.mepsanwflow.R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                documentDialog.dismiss();
            }
        });

        filePathText = documentDialog.findViewById(valvotec.mepsanwflow.R.id.filePath);
        filePathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                documentSourceDialog.show();
            }
        });

        // Created after the listener above, which reads this field only when tapped.
        documentSourceDialog = new Dialog(getActivity());
        documentSourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentSourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        documentSourceDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_repair_document);
        documentSourceDialog.setCancelable(true);

        documentSourceDialog.findViewById(valvotec.mepsanwflow.R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                documentSourceDialog.dismiss();
                openCamera();
            }
        });

        documentSourceDialog.findViewById(valvotec.mepsanwflow.R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                documentSourceDialog.dismiss();
                openFilePicker();
            }
        });
        // A centred wrap-content window that resizes for the keyboard and keeps it hidden on open.
        Window window = documentDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Builds the non-cancellable dialog for adding an external participant.
     * showExternalParticipantDialog binds its save button.
     */
    private void initExternalDialog()
    {
        externalDialog = new Dialog(getActivity());
        externalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        externalDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_extparticipants);
        externalDialog.setCancelable(false);

        Button cancelButton = externalDialog.findViewById(valvotec.mepsanwflow.R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                externalDialog.dismiss();
            }
        });
        Window window = externalDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Builds the personnel picker with an autocomplete over profiles. loadContacts calls it once
     * profiles are loaded, so participantsDialog stays null until then.
     */
    private void initParticipantDialog()
    {
        participantsDialog = new Dialog(getActivity());
        participantsDialog = new Dialog(getActivity());
        participantsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        participantsDialog.setContentView(valvotec.mepsanwflow.R.layout.dialog_participants);
        participantsDialog.setCancelable(false);

        Button cancelButton = participantsDialog.findViewById(valvotec.mepsanwflow.R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                participantsDialog.dismiss();
            }
        });

        if (getActivity() != null) {

            AutoCompleteTextView profileAutoComplete = participantsDialog.findViewById(valvotec.mepsanwflow.R.id.participantName);
            // Assigns profileAdapter, which loadContacts overwrites right after with the owner
            // adapter. The dialog's own autocomplete keeps this adapter.
            profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), valvotec.mepsanwflow.R.layout.message_textview, profiles);
            profileAutoComplete.setAdapter(profileAdapter);
        }
        Window window = participantsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens the system document picker for any openable file. Request code 42 routes the result to
     * the file branch of onActivityResult.
     */
    public void openFilePicker() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // all file types using *

        startActivityForResult(intent, 42);
    }

    /**
     * Puts photoBitmap into the preview dialog. Flag "0" hides the bottom bar, and any other flag
     * shows it.
     */
    private void showPhoto(String flag) {

        ImageView image = cameraDialog.findViewById(valvotec.mepsanwflow.R.id.imageView);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(photoBitmap);

        if (flag.equals("0")) {

            cameraDialog.findViewById(valvotec.mepsanwflow.R.id.bottomLayout).setVisibility(View.GONE);

        } else {

            cameraDialog.findViewById(valvotec.mepsanwflow.R.id.bottomLayout).setVisibility(View.VISIBLE);
        }
        // A new attacher is created on every call, which adds pinch zoom to the image.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image);

        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
        photoViewAttacher.update();

        cameraDialog.show();
    }

    /**
     * Shows the stored profileBitmap in the full-size dialog.
     */
    private void showProfilePhoto()
    {
        ImageView image = imageDialog.findViewById(valvotec.mepsanwflow.R.id.imageView);
        image.setImageBitmap(profileBitmap);
        imageDialog.show();
    }

    /**
     * Loads the contact profiles, then builds the participant dialog and the owner suggestions on
     * them.
     */
    private void loadContacts()
    {
        // Cleared before the request, so a failed load leaves profiles empty and onCreateView
        // tries again the next time the view is created.
        profiles.clear();
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/contacts", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Type profileList = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> profileObj = gson.fromJson(generalResponse.getData(), profileList);
                    // Filled in place. Both autocomplete adapters created below wrap this same
                    // list.
                    profiles.addAll(profileObj);

                    if (getActivity() != null) {

                        // The dialog is built only here, so showParticipantDialog cannot open
                        // before the contacts have loaded.
                        initParticipantDialog();
                        profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), valvotec.mepsanwflow.R.layout.message_textview, profiles);
                        ownerAutoComplete.setAdapter(profileAdapter);
                        profileAdapter.notifyDataSetChanged();
                    }
                } else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if(getActivity() != null)
                {
                    NetworkResponse networkResponse = e.networkResponse;
                    if(networkResponse == null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    }
                    else
                    {
                        switch(networkResponse.statusCode)
                        {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject jsonObject = new JsonObject();
                // The only field sent is contactList, set to "1".
                jsonObject.addProperty("contactList", "1");
                String requestBody = jsonObject.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Adds (status "0") or removes (status "1") an external participant of this meeting. For an
     * add, name and mail describe the new person and hre04 is empty; for a removal, hre04 carries
     * the row's id. participantId is always the signed-in user.
     */
    private void saveExtParticipant(final String name, final String status, final String mail, final String hre04)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/savedelextparticipant", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    // An add is appended locally, then the whole meeting is reloaded, which
                    // replaces the local list with the server's. A removal was already applied by
                    // the caller.
                    if (status.equals("0")) {

                        AppUtils.showSuccessSnackbar(getActivity(), "Kullanıcı toplantıya eklenmiştir.");
                        externalParticipants.add(new General(name, "", mail));
                        loadMeeting();

                    } else {

                        AppUtils.showSuccessSnackbar(getActivity(), "Kullanıcı toplantıdan çıkarılmıştır.");
                    }
                    externalParticipantAdapter.notifyDataSetChanged();

                } else {

                    // Nothing is rolled back on a reported error, so a row removed locally stays
                    // hidden until the next loadMeeting.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if(getActivity() != null)
                {
                    NetworkResponse networkResponse = e.networkResponse;
                    if(networkResponse == null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    }
                    else
                    {
                        switch(networkResponse.statusCode)
                        {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("meetingCode", meetingId);
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("mail", mail);
                jsonObject.addProperty("status", status);
                jsonObject.addProperty("hre04", hre04);
                jsonObject.addProperty("participantId", userId);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Adds (status "0") or removes (status "1") an internal participant by user code. The third
     * argument is the display name for an add, but the row index as text for a removal.
     */
    private void saveParticipant(final String userCode, final String status, final String name)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/savedelparticipant", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    if (status.equals("0")) {

                        AppUtils.showSuccessSnackbar(getActivity(), "Kullanıcı toplantıya eklenmiştir.");
                        // The local change comes first so the row reacts at once. The loadMeeting
                        // below then replaces the list with the server's.
                        participants.add(new General(name, "", userCode));

                    } else {

                        AppUtils.showSuccessSnackbar(getActivity(), "Kullanıcı toplantıdan çıkarılmıştır.");
                        // Integer.parseInt yields an int, so the index overload of remove runs,
                        // and "2" removes the third row.
                        participants.remove(Integer.parseInt(name));
                    }
                    participantAdapter.notifyDataSetChanged();

                } else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
                // Reloads whether or not the server reported an error.
                loadMeeting();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (getActivity() != null) {

                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {

                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    } else {
                        switch (networkResponse.statusCode) {

                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("meetingCode", meetingId);
                jsonObject.addProperty("participantId", userCode);
                jsonObject.addProperty("status", status);

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Overwrites the file behind photoUri with the bytes in photoStream. An IOException is only
     * printed, and the stream then keeps its bytes.
     */
    private void savePhotoFile() {

        File imageFile = new File(UriPathUtils.getRealPath(getActivity(), photoUri));
        byte[] byteArray = photoStream.toByteArray();

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);

            fos.write(byteArray);
            fos.flush();
            fos.close();

            // Empties the stream once its bytes are on disk.
            photoStream.reset();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the holder with statu "1" to the same URL that deleteMeeting posts to with statu "2".
     * Success reloads the meeting.
     */
    private void saveMeeting(MeetingHolder meeting)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingsave", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    AppUtils.showSuccessSnackbar(getActivity(), "Toplantı Bilgileri Güncellenmiştir.");
                    loadMeeting();

                } else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (getActivity() != null) {

                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {

                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    } else {
                        switch (networkResponse.statusCode) {

                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                // The holder is serialized with this fragment's gson and nested as a string value.
                jsonObject.addProperty("meetingholder", gson.toJson(meeting));
                jsonObject.addProperty("statu", "1");

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Overwrites five bytes of an encoded JPEG in place: byte 13 becomes 1, bytes 14 and 15 take
     * the high and low byte of the value, and bytes 16 and 17 repeat them. With 96, as
     * onActivityResult passes, bytes 13 to 17 become 1, 0, 96, 0, 96. The array must hold at least
     * 18 bytes.
     */
    private static void writeOrientation(byte[] jpeg, int orientation) {
        jpeg[13] = 1;
        jpeg[14] = (byte) (orientation >> 8);
        jpeg[15] = (byte) (orientation & 0xff);
        jpeg[16] = jpeg[14];
        jpeg[17] = jpeg[15];
    }

    /**
     * Flips fabExpanded through ViewAnimations.resetRotation, which receives the requested state
     * and returns the state to keep. It then either slides both participant buttons up and shows
     * the backdrop, or slides them down and hides it.
     */
    private void toggleBackDrop(View view) {

        fabExpanded = ViewAnimations.resetRotation(view, !fabExpanded);
        if (fabExpanded) {

            ViewAnimations.showSlideUp(personnelLayoutView);
            ViewAnimations.showSlideUp(externalLayoutView);
            backDropView.setVisibility(View.VISIBLE);

        } else {

            ViewAnimations.hideSlideDown(personnelLayoutView);
            ViewAnimations.hideSlideDown(externalLayoutView);
            backDropView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the picked document as multipart form data together with the user, company and meeting
     * codes, a prefixed file name and the description. Success reloads the meeting.
     */
    private void uploadDocument(final String fileName, final String description) {

        // A document must have been picked during this dialog opening and must have a known MIME
        // type. Otherwise only a hint is shown.
        if (documentUri != null && !documentMimeType.equals("")) {

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingdocumentinsert", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (getActivity() != null) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        // A reply with hasError set shows nothing, and the dialog stays as it was.
                        if (!generalResponse.isHasError()) {

                            loadMeeting();
                            AppUtils.showSuccessToast(getActivity(), "Talebe Döküman Eklenmiştir.");
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getActivity() != null) {

                        AppUtils.showErrorToast(getActivity(), "Hata!");
                    }
                }
            });

            Random random = new Random();
            // nextInt(999) gives 0 to 998, so the prefix runs from 1 to 999. Drawing 437 for
            // report.pdf sends 437_report.pdf.
            int randomNumber = random.nextInt(999) + 1;

            String serverFileName = randomNumber + "_" + fileName;

            // The file is read from the resolved path, not through the content URI, so the path
            // must point to a readable file.
            String documentPath = UriPathUtils.getRealPath(getActivity(), documentUri);
            File documentFile = new File(documentPath);

            // The subject part carries the dialog's description text, and fileName carries the
            // prefixed name rather than the local one.
            multipartRequest.addFilePart("file", documentFile.getAbsolutePath(), documentMimeType);
            multipartRequest.addStringPart("userId", userId);
            multipartRequest.addStringPart("companyCode", companyCode);
            multipartRequest.addStringPart("fileName", serverFileName);
            multipartRequest.addStringPart("meetingId", meetingId);
            multipartRequest.addStringPart("subject", description);

            multipartRequest.setTag("MEP_WF");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);

        } else {

            AppUtils.showInfoToast(getActivity(), "Lütfen dökümanı seçiniz!");
        }
    }

    /**
     * Fills meetings with the user's other meetings of the given day ("dd-MM-yyyy"). The list is
     * cleared before the request, so until the answer comes isTimeAvailable sees no meetings.
     */
    private void loadMeetings(final String date) {
        meetings.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingsinroom", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<List<Meetings>>() {
                    }.getType();
                    List<Meetings> loadedMeetings = gson.fromJson(generalResponse.getData(), type);
                    // This meeting itself is left out, so its times can move within its own range.
                    for (Meetings item : loadedMeetings) {
                        if (!item.getMeetingCode().equals(meetingId)) {
                            meetings.add(item);
                        }
                    }
                } else if (getActivity() != null) {
                    // Errors are shown only while the fragment is attached.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                // The same day is sent as both start and end, in dd-MM-yyyy form.
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("startDate", date);
                jsonObject.addProperty("endDate", date);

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
     * Returns false, and names the conflicting meeting's hours, when selectionTime lies within any
     * meeting in meetings, bounds included. Returns true otherwise, including when meetings is
     * empty or not yet loaded.
     */
    private boolean isTimeAvailable(Calendar selectionTime) {

        for (Meetings meetingObj : meetings) {

            Calendar selectedStartCalendar = Calendar.getInstance();
            Calendar selectedEndCalendar = Calendar.getInstance();

            try {

                // Each other meeting's HH:mm start and end are placed on the day shown in
                // dateText, which is the day selectionTime was built on.
                selectedStartCalendar.setTime(dateFormat.parse(dateText.getText().toString()));
                selectedStartCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(meetingObj.getStartTime().split(":")[0]));
                selectedStartCalendar.set(Calendar.MINUTE, Integer.parseInt(meetingObj.getStartTime().split(":")[1]));

                selectedEndCalendar.setTime(dateFormat.parse(dateText.getText().toString()));
                selectedEndCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(meetingObj.getEndTime().split(":")[0]));
                selectedEndCalendar.set(Calendar.MINUTE, Integer.parseInt(meetingObj.getEndTime().split(":")[1]));

            } catch (ParseException e) {

            }

            // Both ends count: against a 10:00 to 11:00 meeting, 10:00 and 11:00 are refused while
            // 11:01 passes. Only this one instant is tested, not the span between the new start
            // and end.
            if (selectionTime.getTimeInMillis() >= selectedStartCalendar.getTimeInMillis() && selectionTime.getTimeInMillis() <= selectedEndCalendar.getTimeInMillis()) {

                AppUtils.showInfoToast(getActivity(), selectedStartCalendar.get(Calendar.HOUR_OF_DAY) + ":" + selectedStartCalendar.get(Calendar.MINUTE) + " - " + selectedEndCalendar.get(Calendar.HOUR_OF_DAY) + ":" + selectedEndCalendar.get(Calendar.MINUTE) + " saatleri arasında toplantı bulunmaktadır!");

                return false;
            }
        }
        return true;

    }

    /**
     * Deletes one document on the server. On success it removes the document from meeting's
     * document list at the position the swipe reported.
     */
    private void deleteDocument(final String docId, final int position)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingdocdelete", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    // Removing from the shared list also updates the DocumentAdapter. The position
                    // must still match the row, because nothing reloads in between.
                    meeting.getDocuments().remove(position);
                    documentAdapter.notifyDataSetChanged();
                    AppUtils.showSuccessToast(getActivity(), "Döküman Talepten Silinmiştir.");
                } else {

                    AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (getActivity() != null) {

                    AppUtils.showErrorToast(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("companyCode", companyCode);
                jsonObject.addProperty("docId", docId);

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Deletes this meeting by posting statu "2" with a holder that carries only the act code,
     * creator and company. On success it returns to the meeting list.
     */
    private void deleteMeeting()
    {
        // This local holder shadows the field, so the loaded holder is left untouched.
        MeetingHolder meetingHolder = new MeetingHolder();
        Meeting meetingObj = new Meeting();

        meetingObj.setActCode(meetingId);
        meetingObj.setAddUserCode(userId);
        meetingObj.setCompCode(companyCode);

        meetingHolder.setMeeting(meetingObj);

        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingsave", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Bundle bundle = new Bundle();
                    Fragment fragment = new MeetingListFragment();

                    bundle.putString("meetinId", meetingId);
                    bundle.putString("userId", userId);
                    bundle.putString("companyCode", companyCode);
                    bundle.putString("userName", getArguments().getString("userName"));
                    fragment.setArguments(bundle);

                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named
                    // meetingdetail is popped as well. The list fragment then replaces whatever is
                    // in content_frame.
                    getActivity().getSupportFragmentManager().popBackStack("meetingdetail", 1);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "meetings").commit();

                } else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (getActivity() != null) {

                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse == null) {

                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    } else {
                        switch (networkResponse.statusCode) {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("userId", userId);
                jsonObject.addProperty("meetingholder", gson.toJson(meetingHolder));
                jsonObject.addProperty("statu", "2");

                String requestBody = jsonObject.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Starts the camera app, which writes its photo to a fresh photoUri; request code 1 routes the
     * result to onActivityResult. Without all three permissions, it asks for them on API 23 and up
     * and does nothing below that.
     */
    private void openCamera()
    {
        // Cleared before each capture, so the previous photo's URI and preview are gone even if
        // this capture is cancelled.
        photoUri = null;
        photoBitmap = null;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Up to API 22 the photo goes to a file URI in Pictures/Workplace, named by
            // createImageFile. Later versions insert a new MediaStore image entry and use its
            // content URI.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                File photoFile = this.createImageFile(1);
                photoUri = Uri.fromFile(photoFile);

            } else {

                ContentValues contentValue = new ContentValues();
                contentValue.put(MediaStore.Images.Media.TITLE, "New Picture");
                contentValue.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                photoUri = this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue);
            }

            // EXTRA_OUTPUT makes the camera write the full-size photo to photoUri, which
            // onActivityResult reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Code 1 here is a permission request code, separate from the activity result code 1
            // above.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Fetches a document's bytes, saves them under Downloads/Workplace and opens the file in a
     * viewer app. progressDialog is dismissed on every path.
     */
    private void downloadDocument(final String docId, final Dialog progressDialog) {

        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {

            @Override
            public void onResponse(DocumentResponse response) {

                if (getActivity() != null && response.getData().length > 0) {

                    // The fragment's own progress view is hidden as well.
                    if (progressLayout != null) {

                        progressLayout.setVisibility(View.GONE);
                    }
                    if (response.getData().length > 0) {

                        // Without both storage permissions it requests them with code 0 and stops.
                        // The user must tap the document again after granting them.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            progressDialog.dismiss();
                            return;
                        }

                        // The Workplace subfolder of the public Downloads folder is created when
                        // missing.
                        String mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Workplace";
                        File imageFolder = new File(mediaStorageDir);

                        if (!imageFolder.exists()) {

                            imageFolder.mkdirs();
                        }
                        // Slashes are removed from the server's file name so the file stays inside
                        // the folder, so a/b.pdf is saved as ab.pdf.
                        String documentName = mediaStorageDir + File.separator + response.getFileName().replace("/", "");

                        File file = new File(documentName);

                        // An existing file with that name is not overwritten, and the earlier
                        // download is opened instead.
                        if (!file.exists()) {

                            try {

                                FileOutputStream writer = new FileOutputStream(file);
                                writer.write(response.getData());
                                writer.flush();
                                writer.close();

                            } catch (IOException e) {
                                Log.e("error", String.valueOf(response.getData().length));

                                e.printStackTrace();
                            }
                        }
                        try {

                            // The FileProvider authority is the package name plus .provider and
                            // must match the provider declared for the app. The read and write
                            // grants let the viewer open the file.
                            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType(uri, getContext().getContentResolver().getType(uri));

                            startActivity(intent);
                        }
                        catch (Exception e) {

                            // When the URI cannot be built or no app opens the file, the saved
                            // file is only announced.
                            AppUtils.showInfoSnackbar(getActivity(), "Döküman İndirildi");
                        }
                    }
                }
                else {

                    AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                error.printStackTrace();

                if (getActivity() != null) {

                    AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("docId", docId);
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
        // A 30-second timeout and no retry for the download.
        documentRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        documentRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

    /**
     * Returns the code of the act kind that matches the meeting, parsed as a number, or -1 when
     * none matches. A non-numeric matching code throws NumberFormatException.
     */
    private int findActKindIndex() {

        for (General general : actKindList) {

            if(general.getCode() != null)
            {
                if ( meeting != null && general.getCode().equals(meeting.getActKind())) {

                    return Integer.parseInt(general.getCode());
                }
            }
        }
        return -1;
    }

    /**
     * Returns the position in actKindList of the kind matching the meeting, or -1 when none does.
     */
    private int findActKindPosition() {

        // Entries with null codes are skipped, and with a null meeting nothing matches.
        for (int i = 0; i < actKindList.size(); i++) {

            String code = actKindList.get(i).getCode();
            if (code != null && meeting != null && code.equals(meeting.getActKind())) {

                return i;
            }
        }
        return -1;
    }

    /**
     * Fetches the company's lookup data and rebuilds the kind spinner from the act types whose id
     * equals the chosen activity's code. It also replaces meetingHolder, which the save button
     * later sends.
     */
    private void loadCompactDetail(final String activityName)
    {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/meetingcompactdetail", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    meetingHolder = gson.fromJson(generalResponse.getData(), MeetingHolder.class);

                    // "Toplantı" selects D and any other name selects C. For "Aktivite", only
                    // types with id C become kinds.
                    String actType = activityName.equals("Toplantı") ? "D" : "C";

                    // A new list is assigned instead of clearing the old one, so adapters built
                    // earlier keep the old list and the spinner gets a new adapter below.
                    actKindList = new ArrayList<>();

                    for (General general : meetingHolder.getActType()) {

                        if (general.getId().equals(actType)) {

                            // Each kept type becomes a General built from its name, id and code,
                            // in that order.
                            actKindList.add(new General(general.getName(), general.getId(), general.getCode()));
                        }
                    }

                    if (getActivity() != null) {

                        ArrayAdapter<General> actKindAdapter = new GeneralArrayAdapter2(getContext(), actKindList);
                        actKindSpinner.setAdapter(actKindAdapter);
                        // Selects the entry whose code matches the meeting's act kind; with no
                        // match the adapter's default selection stays.
                        int actKindPosition = findActKindPosition();
                        if (actKindPosition >= 0) {
                            actKindSpinner.setSelection(actKindPosition);
                        }
                        actKindAdapter.notifyDataSetChanged();
                    }

                    // statusList now points to this reply's statuses, while statusSpinner keeps
                    // the adapter that loadMeeting attached. The save step reads codes from this
                    // list by spinner position.
                    statusList = meetingHolder.getStatuMeet();

                    if (getActivity() != null) {

                        generalAdapter = new GeneralArrayAdapter2(getActivity(), statusList);
                        generalAdapter.notifyDataSetChanged();
                        generalAdapter.setNotifyOnChange(true);

                    } else {

                        // Without an activity, the listener stops here.
                        return;
                    }
                } else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if(getActivity() != null)
                {
                    NetworkResponse networkResponse = e.networkResponse;
                    if(networkResponse == null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                    }
                    else
                    {
                        switch(networkResponse.statusCode)
                        {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(valvotec.mepsanwflow.R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
            }

        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                // Only the company code is sent. The activity name filters the reply locally.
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
        jsonReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
    }

    /**
     * Maps the extension of a path or URL to a MIME type through MimeTypeMap. It returns null when
     * the extension is unknown, and callers then ask the content resolver.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Returns a new file in Pictures/Workplace named IMG_ plus a yyyyMMdd_HHmmss timestamp with a
     * .png ending for format 1. It returns null for other formats or when the folder cannot be
     * created. The file itself is not created on disk.
     */
    private File createImageFile(int fileFormat)
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Workplace");
        if(!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
                return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File imageFile;

        if(fileFormat == 1)
        {
            imageFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        }
        else
        {
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * Returns the id of the status whose code equals the meeting's, parsed as a number, for use as
     * the spinner position. It returns -1 when nothing matches or the meeting has no status. Ids
     * must be numeric.
     */
    private int findStatusIndex() {

        for (General general : statusList) {

            if (meeting.getMeetStatu() != null) {

                if (general.getCode().equals(meeting.getMeetStatu())) {

                    return Integer.parseInt(general.getId());
                }
            }
        }
        return -1;
    }

    /**
     * Fetches the person's avatar bytes and shows them in the header image, keeping the bitmap in
     * profileBitmap for the full-size dialog. On failure the header image is shown anyway, with an
     * error message.
     */
    private void loadProfileImage(final String personCode) {

        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {

            @Override
            public void onResponse(DocumentResponse response) {

                // Empty replies leave the header as it was.
                if (getActivity() != null && response.getData().length > 0) {

                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                    profileBitmap = bitmap;
                    Glide.with(MeetingDetailFragment.this.getActivity()).load(response.getData());
                    profileImage.setImageBitmap(bitmap);
                    profileImage.setVisibility(View.VISIBLE);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                if (getActivity() != null) {

                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                    profileImage.setVisibility(View.VISIBLE);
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
        documentRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

}
