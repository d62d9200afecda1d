/*
 * Builds and submits a screen for filing a new overtime request. On view creation it fetches the
 * requester's overtime record and fills the person, department and title fields, and that response
 * in turn requests the person's photo. In parallel it loads the contact list and binds it to a
 * person-picker dialog. The user picks a day and an end time, and picks that fall inside a known
 * meeting are refused. The add button then posts the request and, on success, replaces this screen
 * with the detail fragment for the id the service returns.
 */
package app.tallebex;

import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import network.DocumentRequest;
import network.DocumentResponse;

import app.util2.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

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
import valvotec.model.Meetings;
import valvotec.model.Overtime;
import valvotec.model.OvertimeHolder;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.ProfileAutoCompleteAdapter;

/**
 * The host must be an AppCompatActivity that has a container with id content_frame, because
 * onCreateView installs the toolbar through a cast and a successful save swaps this fragment into
 * that container.
 */
public class OvertimeNewFragment extends Fragment
{

    /**
     * Taken from the arguments. It is sent as the lookup key in loadOvertime, stored as the
     * personnel code of a new overtime, and passed on to the detail page.
     */
    private String userId;
    private String overtimeId;
    /**
     * Copied onto every new overtime and forwarded to the detail page after a save.
     */
    private String companyCode;
    private String userName;
    /**
     * Uses the date pattern set in onCreate. It parses every service response and also serializes
     * the holder sent by saveOvertime.
     */
    private Gson gson;

    private CircularImageView profileImage;
    private TextView pidText, personNameText, deptNameText, personCodeText, dateText, starTimeText, companyNameText, endTimeText;
    private AppCompatSpinner statusSpinner;
    private Dialog dialog;
    private ProfileAutoCompleteAdapter contactAdapter;
    private FloatingActionButton addButton;
    private String selectedStatus;
    /**
     * The same list instance is handed to the autocomplete adapter, so entries added later reach
     * the dialog once the adapter is notified.
     */
    private List<Profile> profiles;
    private User user;
    private boolean initialized = false;
    /**
     * Consulted by isSlotFree on every time pick. While it is empty, every pick is accepted.
     */
    private List<Meetings> meetings;

    /**
     * All three formatters are created in onCreate and used only from UI and Volley main-thread
     * callbacks.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    private String defaultOvertimeId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The dd-MM-yyyy form is the one every parse of dateText expects, so dateText must always
        // hold text in this exact shape.
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr"));
        // The T and Z are quoted, so the trailing Z is matched as literal text rather than read as
        // a zone offset.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Without arguments, userId, companyCode, userName, overtimeId and user all stay null.
        if (getArguments() != null)
        {
            userId = getArguments().getString("userId");
            overtimeId = getArguments().getString("overtimeId");
            companyCode = getArguments().getString("companyCode");
            userName = getArguments().getString("userName");

            if (getArguments() != null)
            {
                // A plain Gson is used here, so the custom date pattern configured above does not
                // apply to the user JSON.
                user = new Gson().fromJson(getArguments().getString("user"), User.class);
            }
        }

        // Creating both lists here ensures that the isEmpty check in onCreateView and the adapter
        // built in showPersonDialog never receive null.
        profiles = new ArrayList<>();
        meetings = new ArrayList<>();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // Removes items that earlier callbacks had already added, so this screen shows only its
        // own toolbar with no inherited actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_overtime_new, container, false);
        // The toolbar becomes the activity's action bar. This only works when the host is an
        // AppCompatActivity.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle("Yeni Ek Mesai Ekle");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        profileImage = root.findViewById(R.id.prof_image);
        personNameText = root.findViewById(R.id.person_name);
        personCodeText = root.findViewById(R.id.person_code);
        deptNameText = root.findViewById(R.id.deptName);
        companyNameText = root.findViewById(R.id.companyName);
        pidText = root.findViewById(R.id.pid);
        addButton = root.findViewById(R.id.fabAddOvertime);
        dateText = root.findViewById(R.id.date);
        endTimeText = root.findViewById(R.id.end_time);

        statusSpinner = root.findViewById(R.id.spStatu);

        statusSpinner = root.findViewById(R.id.spStatu);
        // The entries come from the overtimeStatu string array, and the listener keeps
        // selectedStatus equal to the visible item.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.overtimeStatu)));
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selectedStatus = (String) statusSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        // Fields outlive the view, so a recreated view whose contacts already loaded skips the
        // request. A failed load leaves the list empty, and the next view creation tries again.
        if (profiles.isEmpty())
        {
            loadContacts();
        }

        // Formats the current moment as dd-MM-yyyy HH:mm. Splitting on the single space puts the
        // date part in arr[0], which becomes the default day further down.
        String dateTime = dateTimeFormat.format(new Date());
        String[] arr = dateTime.split(" ");

        // Default end time shown before the user picks one.
        endTimeText.setText("10:00");

        endTimeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts the picker at the current end time on the selected day. When the end
                // field is blank, the picker starts at the present clock time instead.
                Calendar cal = Calendar.getInstance();
                if (!TextUtils.isEmpty(endTimeText.getText().toString().trim()))
                {
                    Date date = null;
                    try
                    {
                        date = dateFormat.parse(dateText.getText().toString());
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    cal.setTime(date);
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeText.getText().toString().split(":")[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(endTimeText.getText().toString().split(":")[1]));
                }
                // The final true argument opens the picker in 24-hour mode, which matches the
                // HH:mm text written back.
                TimePickerDialog datePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int pickedHour, int pickedMinute)
                    {
                        // build the picked time on the selected date

                        Calendar start = Calendar.getInstance();
                        // Both start and end are set to midnight of the selected day by setTime
                        // below. Only start receives the picked hour and minute.
                        Calendar end = Calendar.getInstance();
                        try
                        {
                            Date date = dateFormat.parse(dateText.getText().toString());
                            start.setTime(date);
                            start.set(Calendar.HOUR_OF_DAY, pickedHour);
                            start.set(Calendar.MINUTE, pickedMinute);

                            end.setTime(date);

                            // With a blank end field, end equals start. The before test then
                            // fails, and the else branch fills a 15-minute end.
                            if (TextUtils.isEmpty(endTimeText.getText().toString()))
                            {
                                end.set(Calendar.HOUR_OF_DAY, pickedHour);
                                end.set(Calendar.MINUTE, pickedMinute);
                            }

                            // pickedTime is the picked time on the selected date. A pick that falls
                            // inside a meeting is dropped, with no field updated.
                            Calendar pickedTime = Calendar.getInstance();
                            pickedTime.setTime(date);
                            pickedTime.set(Calendar.HOUR_OF_DAY, pickedHour);
                            pickedTime.set(Calendar.MINUTE, pickedMinute);

                            // The meeting check runs before either field changes, so a rejected
                            // pick leaves the form exactly as it was.
                            if (!isSlotFree(pickedTime))
                            {
                                return;
                            }

                            // Whenever the end field has text, end stays at midnight. For example,
                            // picking 14:20 gives midnight before 14:20, so the end field becomes
                            // 14:20. Only a pick of 00:00, or a blank end field, reaches the else
                            // branch.
                            if (end.before(start))
                            {

                                endTimeText.setText(String.format("%02d", pickedHour) + ":" + String.format("%02d", pickedMinute));

                            } else
                            {
                                // This form's layout has no start field, so starTimeText stays null.
                                if (starTimeText != null)
                                {
                                    starTimeText.setText(String.format("%02d", pickedHour) + ":" + String.format("%02d", pickedMinute));
                                }
                                // Adds 15 minutes and carries into the hour. For example, 14:50
                                // gives newMinute 65, which becomes hour 15 and minute 5, shown as
                                // 15:05. A pick of 00:00 gives 00:15.
                                int newMinute = pickedMinute + 15;
                                if (newMinute >= 60)
                                {
                                    pickedHour = pickedHour + 1;
                                    newMinute = newMinute % 60;

                                    endTimeText.setText(String.format("%02d", pickedHour) + ":" + String.format("%02d", newMinute));
                                } else
                                {
                                    endTimeText.setText(String.format("%02d", pickedHour) + ":" + String.format("%02d", newMinute));
                                }

                            }


                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                datePickerDialog.show();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Assembles the request purely from the screen. The status and confirm codes are
                // fixed at A, and the person is identified by userId alone.
                OvertimeHolder overtimeHolder = new OvertimeHolder();

                Overtime overtime = new Overtime();
                overtime.setStatus("A");
                overtime.setConfirm("A");

                // Swaps the dashes in the day for slashes and appends the end time, giving text
                // shaped like dd/MM/yyyy 10:00.
                overtime.setDate(dateText.getText().toString().replace("-", "/") + " " + endTimeText.getText().toString());
                overtime.setPersonel(new General("", userId, ""));

                // A null id together with opCode 1 sent below is what marks this as a new record
                // for the save service.
                overtime.setId(null);
                overtime.setCompany(companyCode);

                overtimeHolder.setOvertime(overtime);

                saveOvertime(overtimeHolder, "1");
            }
        });

        // Fills in today's date from the split above. This happens before any click can read
        // dateText.
        dateText.setText(arr[0]);
        dateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Calendar currentDate = Calendar.getInstance();

                try
                {
                    // Opens the calendar on the day already shown, and falls back to today if the
                    // text does not parse.
                    currentDate.setTime(dateFormat.parse(dateText.getText().toString()));
                } catch (ParseException e)
                {
                    currentDate.setTime(new Date());
                }
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // The calendar keeps the current time of day, but formatting with
                        // dd-MM-yyyy drops it, so only the chosen day reaches dateText.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateText.setText(dateFormat.format(cal.getTime()));
                    }
                }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);

                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Days before today cannot be chosen.
                datePickerDialog.setMinDate(Calendar.getInstance());

                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        profileImage.setBackgroundResource(R.mipmap.ic_user_3);
        loadOvertime();

        return root;
    }

    /**
     * Returns false and shows a snackbar if the given moment lies inside any meeting on the day in
     * dateText. Otherwise it returns true. Each meeting's start and end hours are read as H:mm
     * text split on the colon and placed on that day.
     */
    private boolean isSlotFree(Calendar end)
    {
        for (Meetings meeting : meetings)
        {
            Calendar startMeeting = Calendar.getInstance();
            Calendar endMeeting = Calendar.getInstance();
            try
            {
                Date date = dateFormat.parse(dateText.getText().toString());
                startMeeting.setTime(date);
                startMeeting.set(Calendar.HOUR_OF_DAY, Integer.parseInt(meeting.getStartHour().split(":")[0]));
                startMeeting.set(Calendar.MINUTE, Integer.parseInt(meeting.getStartHour().split(":")[1]));

                endMeeting.setTime(date);

                endMeeting.set(Calendar.HOUR_OF_DAY, Integer.parseInt(meeting.getEndHour().split(":")[0]));
                endMeeting.set(Calendar.MINUTE, Integer.parseInt(meeting.getEndHour().split(":")[1]));

            } catch (ParseException e)
            {

            }

            // The range is half-open. For a meeting from 12:00 to 13:00, a pick of 12:00 or 12:59
            // is refused, while 13:00 is accepted. The first matching meeting ends the loop.
            if (end.getTimeInMillis() >= startMeeting.getTimeInMillis() && end.getTimeInMillis() < endMeeting.getTimeInMillis())
            {

                // Minutes are printed without padding, so a meeting from 12:00 to 12:30 appears as
                // 12:0 - 12:30.
                AppUtils.showInfoSnackbar(getActivity(), startMeeting.get(Calendar.HOUR_OF_DAY) + ":" + startMeeting.get(Calendar.MINUTE) + " - " + endMeeting.get(Calendar.HOUR_OF_DAY) + ":" + endMeeting.get(Calendar.MINUTE) + " saatleri arasında toplantı bulunmaktadır!");

                return false;

            }

        }

        return true;
    }

    /**
     * Posts the person code and, if bytes come back, decodes them into a bitmap for the circular
     * image. A failure only logs the error and shows a snackbar.
     */
    private void loadProfileImage(final String personCode)
    {
        String url = "https://portal.example/workflow/docs";

        Request<DocumentResponse> request = new DocumentRequest(
                Request.Method.POST,
                url,
                new Response.Listener<DocumentResponse>()
                {
                    @Override
                    public void onResponse(DocumentResponse documentResponse)
                    {
                        if (getActivity() != null)
                        {
                            // An empty body leaves the default background set in onCreateView. The
                            // getActivity check skips the update once the fragment has detached.
                            if (documentResponse.getBytes().length > 0)
                            {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(documentResponse.getBytes(), 0, documentResponse.getBytes().length);
                                profileImage.setImageBitmap(bitmap);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        volleyError.printStackTrace();
                        if (getActivity() != null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                        }
                    }
                }
        )
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject parameters = new JsonObject();
                parameters.addProperty("personCode", personCode);
                String requestBody = parameters.toString();
                try
                {
                    // Volley sends exactly these UTF-8 bytes as the POST body, and the same
                    // pattern recurs in every request below.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets the queue cancel all of this screen's requests together with a
        // single cancelAll call.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the person-picker dialog over the loaded contacts. It must run before anything
     * touches contactAdapter, because the adapter is created here.
     */
    private void showPersonDialog()
    {

        if (getActivity() != null)
        {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_overtime_personel);
            // Back and outside taps do not close the dialog, so the cancel button is the only way
            // out.
            dialog.setCancelable(false);
            final Button cancelButton = dialog.findViewById(R.id.btn_cancel);

            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();

                }
            });

            AutoCompleteTextView userBox = dialog.findViewById(R.id.overPersoName);
            // Wraps the shared profiles list instead of a copy, so the notifyDataSetChanged call
            // in loadContacts refreshes these suggestions.
            contactAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
            userBox.setAdapter(contactAdapter);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            // The window resizes for the keyboard and keeps the keyboard hidden when the dialog
            // opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Fetches the requester's overtime record by userId and fills the header fields from its
     * personnel and department data. The service errors show as snackbars.
     */
    private void loadOvertime()
    {

        String url = "https://portal.example/workflow/eprofil/demand/overtime";

        Request<String> request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Responses arrive as a GeneralResponse envelope whose data field holds
                        // further JSON text. That text is parsed a second time into the concrete
                        // type.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            final OvertimeHolder overtimeHolder = gson.fromJson(generalResponse.getData(), OvertimeHolder.class);

                            // The photo request is chained here because the person code is known
                            // only once this response arrives.
                            loadProfileImage(overtimeHolder.getOvertime().getPersonel().getCode());

                            personNameText.setText(overtimeHolder.getOvertime().getPersonel().getName());
                            personCodeText.setText(overtimeHolder.getOvertime().getPersonel().getCode());

                            deptNameText.setText(overtimeHolder.getOvertime().getDeptName());
                            companyNameText.setText(overtimeHolder.getOvertime().getUnvanName());

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        )
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // The body carries userId and an empty overtimeId string.
                JsonObject parameters = new JsonObject();
                parameters.addProperty("userId", userId);
                parameters.addProperty("overtimeId", "");

                String requestBody = parameters.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Reloads the contact list and rebuilds the person dialog when the load succeeds. The list is
     * cleared first, so repeated calls do not duplicate entries.
     */
    private void loadContacts()
    {
        profiles.clear();
        String url = "https://portal.example/workflow/eprofil/contacts";

        Request<String> request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError())
                        {
                            Type listType = new TypeToken<List<Profile>>()
                            {
                            }.getType();
                            // TypeToken keeps the List element type at runtime, so Gson yields
                            // Profile objects rather than generic maps.
                            List<Profile> persons = gson.fromJson(generalResponse.getData(), listType);
                            profiles.addAll(persons);
                            // The order matters. showPersonDialog creates contactAdapter, so
                            // notifying before it would act on a missing adapter on the first
                            // load.
                            showPersonDialog();
                            contactAdapter.notifyDataSetChanged();

                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        )
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject parameters = new JsonObject();
                // The body only carries the contactList flag with value 1.
                parameters.addProperty("contactList", "1");
                String requestBody = parameters.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Posts the holder with an operation code, and on success opens the detail page for the
     * returned id. Failures show the service message or a generic error snackbar.
     */
    private void saveOvertime(final OvertimeHolder overtimeHolder, final String opCode)
    {
        String url = "https://portal.example/workflow/eprofil/demand/overtimesavedel";

        Request<String> request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // After detaching there is no activity to swap fragments in or to show
                        // messages on, so the response is dropped.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", userId);
                            bundle.putString("companyCode", companyCode);
                            // On success the envelope's data is taken as the id of the saved
                            // overtime.
                            bundle.putString("overtimeId", generalResponse.getData());

                            Fragment overtimeDetailPage = new OvertimeDetailFragment();
                            overtimeDetailPage.setArguments(bundle);
                            // commitAllowingStateLoss lets the swap proceed even if the activity
                            // has already saved its state. In that case the transaction may be
                            // lost when the activity is restored.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, overtimeDetailPage, "overtimedetailtonew").commitAllowingStateLoss();

                            AppUtils.showSuccessToast(getActivity(), "Ek Mesai Talebiniz Kaydedilmiştir.");
                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }

                    }
                }
        )
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject parameters = new JsonObject();
                // The holder is serialized to a JSON string and stored as a string property, so
                // the service receives nested JSON text instead of an embedded object.
                parameters.addProperty("overtimeholder", gson.toJson(overtimeHolder));
                parameters.addProperty("opCode", opCode);

                String requestBody = parameters.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }
}
