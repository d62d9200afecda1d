/*
 * Shows one assigned workflow task loaded by POST from the server, and lets the user close it with
 * a result, edit it in a dialog, or delete it. onCreate reads the ids from the arguments.
 * onCreateView binds the views, starts the profile and task loads, and wires the buttons. Each
 * successful task load refills the shared statuses and types lists, rebuilds the edit dialog and
 * decides which controls are visible. Closing and editing both go through saveTask, whose success
 * reloads the task; deleting replaces this screen with the task list.
 */
package app.selfservice;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;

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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import network.DocumentRequest;
import network.DocumentResponse;
import app.util2.AppUtils;
import app.util2.DeviceUtils;

import androidx.appcompat.app.AppCompatActivity;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.TaskAssign;
import valvotec.model.TaskHolder;

/**
 * Reads taskId, userId and companyCode from its arguments; userName is also read from them when
 * deleting and when loading profiles.
 */
public class TaskDetailFragment extends Fragment {

    /**
     * Created anew by createEditDialog on each successful task load and null until the first one.
     * showEditDialog and saveTask's success path expect it to exist.
     */
    private Dialog editDialog;
    /**
     * ownerCode and assignedCode start from the loaded task and change when a person is picked in
     * the edit dialog. They are the codes sent when an edit is saved.
     */
    private String taskId, userId, companyCode, assignedCode, ownerCode;
    private CircularImageView profileImage;
    private TextView personNameText, typeText, assignedText, descText, subjectText, endDateText;
    private TextView statusText, resultDescText, terminDateText, endTaskDateText;
    private View progressView, contentView;
    private FloatingActionButton deleteButton, editButton;
    private Gson gson;
    /**
     * statuses backs the end-task spinner and types backs the edit dialog's type spinner, so
     * spinner positions index straight into these lists.
     */
    private List<General> statuses, types;
    private List<Profile> profiles;
    /**
     * Holds an empty task until loadTaskDetail replaces it with the server's task. The approve
     * button changes this object and sends it.
     */
    private TaskAssign task;
    private AppCompatSpinner endTaskStatusSpinner;
    private EditText endTaskDescEdit;
    private LinearLayout resultLayout, endTaskLayout;
    private RelativeLayout bottomLayout;
    /**
     * Package-private so the date and time listeners write text in the same pattern. The approve
     * and edit paths parse that text back with this same format.
     */
    SimpleDateFormat dateFormat;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Dates inside the task are written in this pattern when saveTask turns it into JSON, and
        // read in it when responses are parsed.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            taskId = getArguments().getString("taskId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
        }

        // These lists are created once per fragment instance, so they outlive view recreation.
        // loadTaskDetail clears statuses and types before refilling them; profiles is loaded only
        // while empty.
        statuses = new ArrayList<>();
        types = new ArrayList<>();
        profiles = new ArrayList<>();
        task = new TaskAssign();
        // Day-month-year with 24-hour time, so a quarter past two in the afternoon ends in 14:15.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so this screen's toolbar carries no option
        // items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("İş Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // profiles survives view recreation, so coming back to this fragment does not fetch the
        // people again and append a second copy.
        if (profiles.isEmpty()) {
            loadProfiles();
        }

        profileImage = rootView.findViewById(R.id.prof_image);
        personNameText = rootView.findViewById(R.id.person_name);

        progressView = rootView.findViewById(R.id.progress);
        contentView = rootView.findViewById(R.id.content);

        assignedText = rootView.findViewById(R.id.taskAssigned);
        typeText = rootView.findViewById(R.id.taskType);
        terminDateText = rootView.findViewById(R.id.taskTerminDate);
        descText = rootView.findViewById(R.id.taskDesc);
        subjectText = rootView.findViewById(R.id.taskSubject);
        statusText = rootView.findViewById(R.id.taskStatus);
        resultDescText = rootView.findViewById(R.id.resultDesc);
        endTaskDescEdit = rootView.findViewById(R.id.endTaskDesc);
        Button btnApprove = rootView.findViewById(R.id.approveTask);
        endDateText = rootView.findViewById(R.id.endDate);
        endTaskDateText = rootView.findViewById(R.id.endTaskDate);
        bottomLayout = rootView.findViewById(R.id.bottom_static);
        resultLayout = rootView.findViewById(R.id.resultLayout);
        endTaskLayout = rootView.findViewById(R.id.setResultLayout);
        endTaskStatusSpinner = rootView.findViewById(R.id.endTaskStatus);

        // The end date starts as the current moment, so approving without touching it sends now as
        // the end date.
        final String date = dateFormat.format(new Date());
        endTaskDateText.setText(date);

        // Tapping the end date runs DateClickListener, DatePickedListener and TimePickedListener
        // in turn, and each one rewrites this text view.
        endTaskDateText.setOnClickListener(new DateClickListener(this));

        deleteButton = rootView.findViewById(R.id.taskDelete);
        // Delete asks first. Only the positive button calls deleteTask, the negative one just
        // closes the dialog, and setCancelable(false) keeps back presses from dismissing it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("İşi Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTask();
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        editButton = rootView.findViewById(R.id.taskEdit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });

        // Closes the task with the status chosen in the end-task spinner. The spinner position
        // indexes statuses because its adapter was built from that list.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A chosen status code beginning with A or B needs no result, so the description
                // is cleared and the end date is left as loaded.
                if (statuses.get(endTaskStatusSpinner.getSelectedItemPosition()).getCode().substring(0, 1).equals("A") ||
                        statuses.get(endTaskStatusSpinner.getSelectedItemPosition()).getCode().substring(0, 1).equals("B")) {

                    task.setResultDescription("");

                } else {
                    // Any other status needs both a description and an end date. A warning and the
                    // return leave the task unsaved.
                    if (TextUtils.isEmpty(endTaskDescEdit.getText().toString().trim()) || TextUtils.isEmpty(endTaskDateText.getText().toString().trim())) {

                        // Unlike the check above, this one does not trim, so a description of only
                        // spaces fails validation but gets no inline error.
                        if (TextUtils.isEmpty(endTaskDescEdit.getText())) {
                            endTaskDescEdit.setError(getString(R.string.notDescAlert));
                        }
                        AppUtils.showWarning(getActivity(), "Lütfen Gerekli Alanları Doldurunuz!");
                        return;
                    }
                    task.setResultDescription(endTaskDescEdit.getText().toString());
                    try {
                        // Parses text written with the same dateFormat; text that does not match
                        // makes the end date fall back to the moment of the tap.
                        task.setEndDate(dateFormat.parse(endTaskDateText.getText().toString()));
                    } catch (ParseException e) {
                        task.setEndDate(new Date());
                    }

                }

                task.setStatus(statuses.get(endTaskStatusSpinner.getSelectedItemPosition()).getCode());
                task.setTaskId(taskId);

                // Sends the fetched task with these changes; on success saveTask reloads the
                // detail.
                saveTask(task);

            }
        });

        // Runs on every view creation, so returning to this fragment refreshes the task.
        loadTaskDetail();
        return rootView;
    }

    /**
     * Posts only the taskId. On success it leaves this screen for the task list; on failure it
     * shows the server's message or a service error.
     */
    private void deleteTask() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/deletetask", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // hasError false means the server accepted the delete.
                if (!generalResponse.isHasError()) {
                    AppUtils.showSuccess(getActivity(), "Atanan İş Silindi.");

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("companyCode", companyCode);
                    // userName must be among the arguments. Together with userId and companyCode
                    // it rebuilds the arguments of the list screen.
                    bundle.putString("userName", getArguments().getString("userName"));

                    Fragment newFragment = new TaskListFragment();
                    newFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Pops every back-stack entry down to and including the one named taskdetail,
                    // so back cannot return to the deleted task. It then shows the list in the
                    // same container.
                    fragmentManager.popBackStack("taskdetail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment, "tasklist").commit();

                } else {
                    AppUtils.showError(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
            }
        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is a JSON object with taskId as a string, sent as UTF-8 bytes.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("taskId", taskId);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // Every request in this class carries this tag, so the queue can cancel them together by
        // tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    private void loadTaskDetail() {

        // Cleared before the request because a reload after saving would otherwise append a second
        // copy of each status and type.
        statuses.clear();
        types.clear();

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/taskdetail", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // The data field holds the task plus the status and type lists that feed both
                    // spinners.
                    TaskHolder taskHolder = gson.fromJson(generalResponse.getData(), TaskHolder.class);
                    task = taskHolder.getTask();

                    // A missing task shows an error, but the content area is still revealed below.
                    if (task != null) {
                        personNameText.setText(task.getOwner().getName());
                        assignedText.setText(task.getAssigned().getName());
                        typeText.setText(task.getTypeName());
                        descText.setText(task.getDescription());
                        subjectText.setText(task.getSubject());

                        // The deadline shows the date only, unlike dateFormat, so this text cannot
                        // be parsed back with dateFormat. showEditDialog reads the Date from task
                        // instead.
                        terminDateText.setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")).format(task.getTerminDate()));

                        // Looks the status name up in the holder's list; an unknown code shows an
                        // empty string.
                        statusText.setText(findNameByCode(task.getStatus(), taskHolder.getStatuses()));

                        statuses.addAll(taskHolder.getStatuses());

                        // The adapter reads the statuses list just filled, so spinner positions
                        // match list indexes.
                        CurrencyWithIconAdapter endTaskStatusAdapter = new CurrencyWithIconAdapter(getActivity(), statuses);
                        endTaskStatusSpinner.setAdapter(endTaskStatusAdapter);
                        endTaskStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // The selected view can be null, so the padding reset runs only
                                // when there is one.
                                if (view != null) {
                                    TextView currencyName = view.findViewById(R.id.currency_name);
                                    currencyName.setPadding(0, 0, 0, 0);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Selects the task's current status using the server's index value, or -1
                        // when no status matches.
                        endTaskStatusSpinner.setSelection(findStatusIndex());

                        types.addAll(taskHolder.getTypes());

                        // Loads the assignee's picture in a separate request, so the content shows
                        // before the picture arrives.
                        loadProfileImage(task.getAssigned().getCode());
                        // Built after types is filled because the dialog's type spinner adapter
                        // takes that list. The checkboxes below need this freshly built dialog.
                        createEditDialog();

                        // Reset from the loaded task so that an edit picking no new person keeps
                        // the current owner and assignee.
                        ownerCode = task.getOwner().getCode();
                        assignedCode = task.getAssigned().getCode();

                        ((AppCompatCheckBox) editDialog.findViewById(R.id.email)).setChecked(task.isEmail());
                        ((AppCompatCheckBox) editDialog.findViewById(R.id.taskOnlyPerson)).setChecked(task.isOnlyPerson());

                        // Status codes starting with A or B mark a task that has no result yet
                        if (task.getStatus().substring(0, 1).equals("A") || task.getStatus().substring(0, 1).equals("B")) {
                            // For an open task the result and bottom areas are hidden. Edit and
                            // delete appear only for the creator and the close controls only for
                            // the owner, each compared with userId.
                            bottomLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);

                            if (task.getCreatorId().equals(userId)) {
                                deleteButton.setVisibility(View.VISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                            } else {
                                deleteButton.setVisibility(View.GONE);
                                editButton.setVisibility(View.GONE);
                            }

                            if (task.getOwner().getCode().equals(userId)) {
                                endTaskLayout.setVisibility(View.VISIBLE);
                            } else {
                                endTaskLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // For a finished task the result and end date are shown, and all edit
                            // and close controls are hidden for everyone.
                            bottomLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.VISIBLE);

                            // A missing end date is formatted by DeviceUtils instead of
                            // dateFormat.
                            endDateText.setText(task.getEndDate() == null ? DeviceUtils.formatDate(null) : dateFormat.format(task.getEndDate()));
                            resultDescText.setText(task.getResultDescription());
                            endTaskLayout.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                        }

                    } else {
                        if (getActivity() != null) {
                            AppUtils.showError(getActivity(), "İş bilgilerine ulaşılamadı.");
                        }
                    }

                } else {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), generalResponse.getMessage());
                    }
                }

                // Runs after every kind of parsed response so the progress view is always replaced
                // by the content; the error listener does the same.
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // Asks for the task as userId within companyCode.
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("taskId", taskId);
                jsonObject.addProperty("userId", userId);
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

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Returns the index field of the status whose code equals the task's, or -1 if none matches.
     * For example, a status with index "3" gives spinner position 3, which holds only if each
     * index equals that status's position in statuses.
     */
    private int findStatusIndex() {
        for (General status : statuses) {
            if (status.getCode().equals(task.getStatus())) {
                return Integer.parseInt(status.getIndex());
            }
        }
        return -1;
    }

    /**
     * Linear search by code that returns the first match's name, or an empty string.
     */
    private String findNameByCode(String code, List<General> list) {
        for (General type : list) {
            if (type.getCode().equals(code)) {
                return type.getName();
            }
        }
        return "";
    }

    /**
     * Matches by the type name shown in typeText, not by code, so it depends on loadTaskDetail
     * having set that text; it returns -1 when no name matches.
     */
    private int findTypeIndex() {
        for (General type : types) {
            if (type.getName().equals(typeText.getText().toString())) {
                return Integer.parseInt(type.getIndex());
            }
        }
        return -1;
    }

    /**
     * Fetches the person's picture as raw bytes by personCode. Empty content leaves the current
     * image, and a response that arrives after detaching is ignored.
     */
    private void loadProfileImage(final String personCode) {
        DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if (getActivity() != null) {
                    if (response.getContent().length > 0) {
                        // BitmapFactory returns null for bytes it cannot decode, and that leaves
                        // the view empty.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(response.getContent(), 0, response.getContent().length);
                        profileImage.setImageBitmap(bitmap);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }

        ) {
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

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the edit dialog once per task load without showing it. showEditDialog fills its
     * fields each time it opens.
     */
    private void createEditDialog() {
        editDialog = new Dialog(getActivity());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.dialog_upd_task);

        final TextView date = editDialog.findViewById(R.id.date);
        // This is only an initial value; showEditDialog overwrites it with the task's deadline.
        date.setText(dateFormat.format(new Date()));

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same date-then-time flow as DateClickListener, but inline and writing into the
                // dialog's date field, and days before today cannot be picked.
                final Calendar today = Calendar.getInstance();

                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(

                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The fresh Calendar keeps the current time until the time picker
                                // sets hour and minute. monthOfYear is zero-based like
                                // Calendar.MONTH.
                                final Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DATE, dayOfMonth);

                                ((TextView) editDialog.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));
                                // Starts at the hour and minute of the tap that opened the date
                                // picker. Back and outside taps do not dismiss it.
                                TimePickerDialog tpd = new TimePickerDialog(getContext(),
                                        new TimePickerDialog.OnTimeSetListener() {

                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                calendar.set(Calendar.MINUTE, minute);
                                                ((TextView) editDialog.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));
                                            }
                                        }, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), true);

                                tpd.setCancelable(false);
                                tpd.show();

                            }
                        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)
                );

                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMinDate(today);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });

        ((Button) editDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });

        ((AppCompatSpinner) editDialog.findViewById(R.id.taskType)).setAdapter(new CurrencyWithIconAdapter(getActivity(), types));

        // Sizes the dialog to its content and centers it. It keeps the keyboard hidden at first
        // and resizes the window when the keyboard opens.
        Window window = editDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Fills the prebuilt dialog from the task on screen and shows it, so it needs a prior
     * successful load for editDialog to exist.
     */
    private void showEditDialog() {

        final AutoCompleteTextView ownerEdit = editDialog.findViewById(R.id.taskOwner);
        final AutoCompleteTextView assignedEdit = editDialog.findViewById(R.id.taskAssigned);

        // Names come from the displayed text. The codes sent on save come from ownerCode and
        // assignedCode, so typing a name without choosing a suggestion keeps the previous code.
        ownerEdit.setText(personNameText.getText().toString());
        assignedEdit.setText(assignedText.getText().toString());

        // One adapter over the shared profiles list serves both fields, and choosing a suggestion
        // stores that profile's userId as the code.
        final ProfileAutoCompleteAdapter adapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);

        assignedEdit.setAdapter(adapter);
        assignedEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String selection = adapter.getItem(i).getUserId();
                assignedCode = selection;
            }
        });

        ownerEdit.setAdapter(adapter);
        ownerEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String selection = adapter.getItem(i).getUserId();
                ownerCode = selection;
            }
        });

        final TextView dateEdit = editDialog.findViewById(R.id.date);
        // Prefers the task's full deadline in dateFormat. The fallback text is date-only, so at
        // save time it fails to parse and the deadline becomes now.
        dateEdit.setText(task != null && task.getTerminDate() != null ? dateFormat.format(task.getTerminDate()) : terminDateText.getText().toString());

        final EditText subjectEdit = editDialog.findViewById(R.id.taskSubject);
        subjectEdit.setText(subjectText.getText().toString());

        final EditText descEdit = editDialog.findViewById(R.id.desc);
        descEdit.setText(descText.getText().toString());

        final AppCompatSpinner typeSpinner = editDialog.findViewById(R.id.taskType);
        // Preselects the type whose name matches the shown type, using the server's index value.
        typeSpinner.setSelection(findTypeIndex());
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Strips the padding from the chosen item's name text, as the end-task spinner
                // listener does.
                TextView currencyName = view.findViewById(R.id.currency_name);
                currencyName.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final AppCompatCheckBox emailCheck = editDialog.findViewById(R.id.email);
        final AppCompatCheckBox onlyPersonCheck = editDialog.findViewById(R.id.taskOnlyPerson);

        Button btnAccept = editDialog.findViewById(R.id.btn_accept);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Description, subject and date are required. Only description and subject get
                // inline errors, and the dialog stays open.
                if (TextUtils.isEmpty(descEdit.getText().toString().trim()) || TextUtils.isEmpty(subjectEdit.getText().toString().trim()) || TextUtils.isEmpty(dateEdit.getText().toString().trim())) {

                    if (TextUtils.isEmpty(descEdit.getText())) {
                        descEdit.setError(getString(R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(subjectEdit.getText())) {
                        subjectEdit.setError(getString(R.string.requireField));
                    }
                    AppUtils.showInfo(getActivity(), "Gerekli Alanları Doldurunuz.");
                    return;
                }

                TaskAssign editedTask = new TaskAssign();
                editedTask.setTaskId(taskId);
                try {
                    // An unparsable date becomes the current moment instead of blocking the save.
                    editedTask.setTerminDate(dateFormat.parse(dateEdit.getText().toString()));
                } catch (ParseException e) {
                    editedTask.setTerminDate(new Date());
                }
                editedTask.setCreatorId(userId);
                editedTask.setTypeName(types.get(typeSpinner.getSelectedItemPosition()).getName());
                editedTask.setTypeCode(types.get(typeSpinner.getSelectedItemPosition()).getCode());
                // The status comes from the end-task spinner's current selection, which
                // loadTaskDetail set to the task's status.
                editedTask.setStatus(statuses.get(endTaskStatusSpinner.getSelectedItemPosition()).getCode());
                editedTask.setDescription(descEdit.getText().toString());
                editedTask.setSubject(subjectEdit.getText().toString());
                // Owner and assignee are each built from the displayed name, an empty string and
                // the remembered code.
                editedTask.setOwner(new General(ownerEdit.getText().toString(), "", ownerCode));
                editedTask.setAssigned(new General(assignedEdit.getText().toString(), "", assignedCode));
                editedTask.setOperationType("3");
                editedTask.setOnlyPerson(onlyPersonCheck.isChecked());
                editedTask.setEmail(emailCheck.isChecked());
                editedTask.setCompanyCode(companyCode);

                // Uses the same endpoint as approving; on success the dialog closes and the detail
                // reloads.
                saveTask(editedTask);
            }
        });
        editDialog.show();
    }

    /**
     * Fetches the people offered in the edit dialog's name fields and appends them to profiles.
     */
    private void loadProfiles() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/messageper", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // TypeToken keeps the List<Profile> element type that erasure would lose, so
                    // Gson builds Profile objects.
                    Type type = new TypeToken<List<Profile>>(){}.getType();
                    List<Profile> profileList = gson.fromJson(generalResponse.getData(), type);

                    // Adds the current user, built from userId and the userName argument, so they
                    // can be chosen as owner or assignee too.
                    Profile profile = new Profile();
                    profile.setUserId(userId);
                    profile.setUserName(getArguments().getString("userName"));
                    profileList.add(profile);
                    profiles.addAll(profileList);

                } else {
                    AppUtils.showError(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
            }
        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                // The body sets personelList to "1" and names the requesting user.
                jsonObject.addProperty("personelList", "1");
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

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Sends the given task, not the field of the same name; the parameter shadows that field here
     * and in getBody. Both the close and the edit paths call it.
     */
    private void saveTask(TaskAssign task) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/newtask", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    // Dismisses the edit dialog on every success, including saves made from the
                    // approve button.
                    editDialog.dismiss();
                    AppUtils.showSuccess(getActivity(), "Güncelleme işlemi tamamlanmıştır.");
                    // The reload clears and refills the lists and rebuilds the edit dialog, so the
                    // screen shows the saved state.
                    loadTaskDetail();
                } else {
                    AppUtils.showError(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
            }

        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                // The task is serialized with the custom date pattern and placed in the body as a
                // JSON string value rather than a nested object.
                jsonObject.addProperty("task", gson.toJson(task));
                jsonObject.addProperty("userId", userId);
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

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
