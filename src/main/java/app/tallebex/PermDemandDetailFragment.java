/*
 * Shows the details of one permission demand and lets the user edit or delete it while it is still
 * open. Once the view is created, loadPermissionDetail posts the demand and user ids, fills the
 * text views from the returned PermissionApproval and, for status "0", reveals the add and delete
 * buttons. The add button expands a small menu. Its daily and hourly buttons set permType and open
 * the single Dialog built in onCreate, which showDemandDialog refills from the detail text each
 * time. Both the dialog's accept button and the delete confirmation pass a six-entry String array
 * to submitDemand, which on success tells the target fragment to reload and then either reloads
 * this detail or leaves the screen.
 */
package app.tallebex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import base.BaseActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

import adapter.ReloadListener;

import app.util2.AppUtils;
import app.util2.ViewAnimations;

import app.network.ByteArrayRequest;
import app.network.ByteResponse;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.PermissionApproval;
import valvotec.model.RequestSingleton;

public class PermDemandDetailFragment extends Fragment {

    private CircularImageView profileImage;
    private TextView personNameView;
    private TextView enterWorkDateView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView managerView;
    private TextView descView;
    private TextView countView;
    private TextView remainingView;
    private TextView remainAfterView;
    private TextView closeInfoView;

    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;

    private Gson gson;

    /**
     * Set by the daily or hourly menu button just before showDemandDialog runs; any value other
     * than "daily" gets the hourly form.
     */
    private String permType = "daily";
    /**
     * Assigned only from a successful detail response; the status check and the delete handler
     * read it afterwards.
     */
    private PermissionApproval permissionApproval;
    /**
     * demandId, userId and personName come from the fragment arguments in onCreate, and userId is
     * sent with every request this class makes.
     */
    private String demandId;
    private String userId;
    private String personName;

    /**
     * The fragment that opened this one; it is told to reload after each successful save or delete
     * so its list matches the server.
     */
    private ReloadListener targetFragment;
    private FloatingActionButton addButton;
    private FloatingActionButton deleteButton;
    private View bottomStatic;
    /**
     * One dialog, built in setupDialog and reused for both forms; its progress and fieldHolder
     * views are swapped around each submit and swapped back when the call ends.
     */
    private Dialog dialog;

    private View dailyLayout;
    private View hourlyLayout;
    private View backDrop;

    /**
     * Whether the daily and hourly menu is open; only toggleFabMenu changes it.
     */
    private boolean fabExpanded = false;

    /**
     * These two texts are built from the last detail response and copied into the dialog each time
     * it opens.
     */
    private String remainingDaysText;
    private String nextPermissionText;

    /**
     * Posts {"personCode": ...} as UTF-8 JSON and expects raw image bytes back. The default user
     * icon set in onCreateView stays if the body is empty, the fragment has detached, or the
     * request fails.
     */
    private void loadProfileImage(final String personCode) {
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<ByteResponse>() {
            @Override
            public void onResponse(ByteResponse response) {

                // getActivity() is null once the fragment is detached, so the image view is left
                // alone then; an empty byte array is skipped before decoding.
                if (getActivity() != null && response.getData().length > 0) {
                    final Bitmap bm = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                    profileImage.setImageBitmap(bm);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and, if still attached, reported with an error snackbar; the
                // placeholder icon stays.
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");

                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();
                parameters.addProperty("personCode", personCode);
                String requestBody = parameters.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request here carries the same tag, which lets the shared Volley queue cancel them
        // together with cancelAll.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Called once from onCreate, which already has an attached activity. The content view must be
     * set before the dialog's findViewById can return the cancel button.
     */
    private void setupDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dem_perm_select);
        dialog.setCancelable(true);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the dialog; its fields are overwritten the next time
                // showDemandDialog opens it.
                dialog.dismiss();
            }
        });
        //Dialog penceresinin stilini düzenliyoruz.
        Window window = dialog.getWindow();
        // Wrap-content size and centred. The keyboard starts hidden and the window resizes when
        // the keyboard appears.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Posts demandId and userId and fills the detail screen from the response's data field; it
     * runs from onCreateView and again after each successful save.
     */
    private void loadPermissionDetail() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/permis",
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        // The envelope carries hasError, message and a data payload. The payload
                        // is parsed a second time into PermissionApproval with the same Gson, so
                        // its dates must match the pattern set in onCreate.
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                        if (!res.isHasError()) {
                            if (demandId != null) {
                                permissionApproval = gson.fromJson(res.getData(), PermissionApproval.class);
                                loadProfileImage(permissionApproval.getPersonelId());
                                personNameView.setText(personName);
                                // Only the date part of the "dd-MM-yyyy HH:mm" text is kept, by
                                // taking the piece before the space.
                                enterWorkDateView.setText(permissionApproval.getWorkStartDate() != null ? dateTimeFormat.format(permissionApproval.getWorkStartDate()).split(" ")[0] : "");
                                startDateView.setText(permissionApproval.getStDate() != null ? dateTimeFormat.format(permissionApproval.getStDate()) : "");
                                endDateView.setText(permissionApproval.getFnDate() != null ? dateTimeFormat.format(permissionApproval.getFnDate()) : "");
                                if (permissionApproval.getDate() != null || permissionApproval.getStDate() != null || permissionApproval.getFnDate() != null) {
                                    // A zero day count is shown as whole hours between start and
                                    // end instead. For example, 08:00 to 12:45 on one day gives "4
                                    // Saat", because TimeUnit.convert truncates.
                                    if (permissionApproval.getPermisDay() == 0) {
                                        countView.setText(diffInUnit(permissionApproval.getStDate(), permissionApproval.getFnDate(), TimeUnit.HOURS) + " Saat");
                                    } else {
                                        countView.setText(String.valueOf(permissionApproval.getPermisDay()) + " " + "Gün");
                                    }
                                }
                                managerView.setText(String.valueOf(permissionApproval.getSurname()));
                                descView.setText(permissionApproval.getDescPermis());
                                // Kept in fields because showDemandDialog shows the same two texts
                                // again in the dialog.
                                remainingDaysText = String.valueOf("Kalan Gün: " + permissionApproval.getRemainDay() + " Gün");
                                nextPermissionText = "Sonraki İzin Hakediş: " + permissionApproval.getActivePer() + "(" + permissionApproval.getActiveRem() + " Gün)";
                                remainingView.setText(remainingDaysText);
                                remainAfterView.setText(permissionApproval.getActivePer() + "(" + permissionApproval.getActiveRem() + " Gün)");
                            } else {
                                remainingDaysText = String.valueOf("Kalan Gün: " + permissionApproval.getRemainDay() + " Gün");
                                nextPermissionText = "Sonraki İzin Hakediş: " + permissionApproval.getActivePer() + "(" + permissionApproval.getActiveRem() + " Gün)";
                            }

                            // Status "0" is the only one that shows the add and delete buttons and
                            // hides the static bottom bar. Status "1" and "2" each show their own
                            // closed note, and any other value changes nothing.
                            if (permissionApproval.getConfirmStatu().equals("0")) {
                                addButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.VISIBLE);
                                bottomStatic.setVisibility(View.GONE);
                                deleteButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Silme Onayı");
                                        builder.setMessage("İzin talebini silmek istediğinize emin misiniz?");
                                        builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Puts the shared dialog into its progress state;
                                                // submitDemand switches it back to the form when the
                                                // call finishes.
                                                PermDemandDetailFragment.this.dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                                                PermDemandDetailFragment.this.dialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);
                                                // Transaction "2" is the delete. The date, time and
                                                // description slots are filled with "-1", and the
                                                // demand id and stored type go with it.
                                                String[] params = {"-1", "-1", "2", "-1", demandId, permissionApproval.getType()};
                                                submitDemand(params);
                                            }
                                        });

                                        builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // The positive button starts the delete at once; the
                                        // negative one only closes the confirmation.
                                        builder.show();

                                    }
                                });
                            } else {
                                if (permissionApproval.getConfirmStatu().equals("1")) {
                                    closeInfoView.setText("Bu Talep Kapanmıştır");
                                    closeInfoView.setVisibility(View.VISIBLE);
                                } else if (permissionApproval.getConfirmStatu().equals("2")) {
                                    closeInfoView.setText("Bu Talep Reddedilmiştir");
                                    closeInfoView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                        }
                        // Runs whatever hasError says. The network error listener below does not
                        // reach it, so on a connection failure the progress layout stays on
                        // screen.
                        progressLayout.setVisibility(View.GONE);
                        detailLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reports only while attached, since getString and the snackbar need a live
                // activity.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Body is {"demandId": ..., "userId": ...} as UTF-8 JSON.
                JsonObject parameters = new JsonObject();
                parameters.addProperty("demandId", demandId);
                parameters.addProperty("userId", userId);
                String requestBody = parameters.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //RequestSingleton'u kullanarak oluşturmuş olduğumuz isteği kuyruğa ekliyoruz.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Rebuilds the shared dialog for permType from what the detail screen currently shows.
     * Listeners are created fresh on each call, so they capture this call's views and calendar.
     */
    private void showDemandDialog() {
        // Starts at the current time. The daily branch overwrites it with the parsed start and
        // then the end date. The hourly branch uses it as the date picker's start and minimum, and
        // hour and minute seed both time pickers.
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TextView headerText = dialog.findViewById(R.id.header);
        final EditText desc = dialog.findViewById(R.id.desc);
        Button accept = dialog.findViewById(R.id.btn_accept);
        // Clearing first keeps a reopened dialog from holding the description twice; the text is
        // taken from the detail view each time.
        desc.getText().clear();
        desc.getText().append(descView.getText());
        LinearLayout hourlyPermDialog = dialog.findViewById(R.id.hourly_dialog);
        LinearLayout dailyPermDialog = dialog.findViewById(R.id.daily_dialog);
        TextView remainingDayText = dialog.findViewById(R.id.tv_remainDay);
        TextView remainingDayAfterText = dialog.findViewById(R.id.tv_activeRemPem);

        // The header lines reuse the texts from the last detail response and stay null if none has
        // arrived.
        remainingDayText.setText(remainingDaysText);
        remainingDayAfterText.setText(nextPermissionText);



        if (permType.equals("daily")) {
            headerText.setText("Günlük İzin Talebi");
            final ImageView inc = dialog.findViewById(R.id.btn_inc);
            final ImageView dec = dialog.findViewById(R.id.btn_dec);
            final TextView dayCount = dialog.findViewById(R.id.daily_day_count);
            final TextView startDate = dialog.findViewById(R.id.start_date);
            final TextView endDate = dialog.findViewById(R.id.end_date);

            // Takes the number before the space in the count view, so "3 Gün" becomes "3". An
            // hourly count such as "4 Saat" also becomes "4".
            dayCount.setText(countView.getText().toString().split(" ")[0]);
            inc.setTag("inc");
            dec.setTag("dec");

            dailyPermDialog.setVisibility(View.VISIBLE);
            hourlyPermDialog.setVisibility(View.GONE);

            try {
                // The start-date picker listener below gets a copy of this Calendar as it stands
                // after this block, so the start date becomes the picker's initial date.
                calendar.setTime(dateTimeFormat.parse(startDateView.getText().toString()));
                // The daily form always starts at 08:00, whatever time the stored start had. If
                // parsing fails, the calendar keeps the current time and the start field keeps its
                // old text.
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                startDate.setText(dateTimeFormat.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The clone is also the picker's minimum date, so the start can't be picked earlier
            // than the stored start day.
            startDate.setOnClickListener(new DatePickClickListener(startDate, (Calendar) calendar.clone()));

            try {
                // When start and end fall on the same day, the end moves to the next day and the
                // count resets to 1. For example, a start on day 10 at 09:00 and an end on day 10
                // at 13:00 give an end on day 11 at 08:00.
                String endDay = endDateView.getText().toString().split(" ")[0];
                calendar.setTime(dateTimeFormat.parse(endDateView.getText().toString()));
                if (endDay.equals(startDateView.getText().toString().split(" ")[0])) {
                    calendar.add(Calendar.DATE, 1);
                    dayCount.setText("1");
                }
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                endDate.setText(dateTimeFormat.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both buttons share this listener and are told apart by the tags set above. The count
            // stays within 1 to 30, and the end is recomputed as start plus count days. For
            // example, a start on day 10 at 08:00 with count 3 gives day 13 at 08:00.
            View.OnClickListener countChangeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = Integer.parseInt(dayCount.getText().toString());
                    String v = (String) view.getTag();

                    if (v.equals("inc") && count < 30) {
                        count++;
                    } else if (v.equals("dec") && count > 1) {
                        count--;
                    } else {
                        // A press at either limit returns before the count or end date change.
                        return;
                    }
                    dayCount.setText(String.valueOf(count));

                    try {
                        Calendar newCal = Calendar.getInstance();
                        // The end is always derived from the start field as it is now, so a start
                        // picked earlier is used on the next press. Picking a start alone does not
                        // move the end.
                        newCal.setTime(dateTimeFormat.parse(startDate.getText().toString()));
                        newCal.add(Calendar.DAY_OF_MONTH, count);
                        endDate.setText(dateTimeFormat.format(newCal.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };

            dec.setOnClickListener(countChangeListener);
            inc.setOnClickListener(countChangeListener);

            // A non-empty description is required; otherwise only a toast is shown and nothing is
            // sent.
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String descStr = desc.getText().toString();

                    if (!descStr.isEmpty()) {
                        dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);

                        String stDate = startDate.getText().toString();
                        String enDate = endDate.getText().toString();
                        String[] stDateA = stDate.split(" ");
                        String[] enDateA = enDate.split(" ");
                        // The date halves have their dashes replaced with slashes and are joined
                        // by a comma, giving "dd/MM/yyyy,dd/MM/yyyy"; the time halves give
                        // "HH:mm,HH:mm". Both texts need a space, or the [1] index throws.
                        // Transaction "1" saves, and type "D" marks the daily form.
                        String[] params = {stDateA[0].replace("-", "/") + "," + enDateA[0].replace("-", "/"), stDateA[1] + "," + enDateA[1], "1", descStr, demandId, "D"};
                        submitDemand(params);
                    } else {
                        AppUtils.showInfoToast(getActivity(), "Lütfen açıklama giriniz.");
                    }
                }
            });

        } else {
            headerText.setText("Saatlik İzin Talebi");

            final TextView startTime = dialog.findViewById(R.id.start_time);
            final TextView endTime = dialog.findViewById(R.id.end_time);
            final TextView date = dialog.findViewById(R.id.h_start_date);

            // The picker gets this method's calendar itself, not a copy, so its initial and
            // minimum date is the moment the dialog was opened.
            date.setOnClickListener(new HourlyDatePickClickListener(date, calendar));

            // The hourly form starts on today with a default window from 08:00 to 12:00.
            date.setText(dateFormat.format(calendar.getTime()));
            startTime.setText("08:00");
            endTime.setText("12:00");

            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the time the dialog was built. A chosen start is kept
                    // only if it is strictly earlier than the current end: with the end at 12:00,
                    // 11:30 is accepted, while 12:00 or 13:00 is dropped without a message.
                    TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int i, int i1) {
                            Calendar cal = Calendar.getInstance();
                            Calendar embedCalendar = Calendar.getInstance();
                            try {
                                Date d = dateFormat.parse(date.getText().toString());
                                cal.setTime(d);
                                cal.set(Calendar.HOUR_OF_DAY, i);
                                cal.set(Calendar.MINUTE, i1);
                                String[] timeParts = endTime.getText().toString().split(":");
                                embedCalendar.setTime(d);
                                embedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                                embedCalendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                                if (embedCalendar.after(cal)) {
                                    // Zero-padding keeps the text in "HH:mm", so 9 and 5 become
                                    // "09:05", which the end picker splits on ":" and parses
                                    // again.
                                    startTime.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, hour, minute, true);
                    tpd.show();
                }
            });

            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The end picker checks the other way: a chosen end is kept only if it is
                    // strictly later than the current start, on the same selected day.
                    TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int i, int i1) {
                            Calendar cal = Calendar.getInstance();
                            Calendar embedCalendar = Calendar.getInstance();
                            try {
                                Date d = dateFormat.parse(date.getText().toString());
                                cal.setTime(d);
                                cal.set(Calendar.HOUR_OF_DAY, i);
                                cal.set(Calendar.MINUTE, i1);
                                String[] timeParts = startTime.getText().toString().split(":");
                                embedCalendar.setTime(d);
                                embedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                                embedCalendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                                if (embedCalendar.before(cal)) {
                                    endTime.setText(String.format("%02d", i) + ":" + String.format("%02d", i1));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, hour, minute, true);
                    tpd.show();
                }
            });

            dailyPermDialog.setVisibility(View.GONE);
            hourlyPermDialog.setVisibility(View.VISIBLE);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String descStr = desc.getText().toString();
                    if (!descStr.isEmpty()) {
                        dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);
                        String dateStr = date.getText().toString();
                        // Both date halves are the same selected day in "dd/MM/yyyy" form, the
                        // times field joins the two time texts with a comma, and type "H" marks
                        // the hourly form.
                        String[] params = {dateStr.replace("-", "/") + "," + dateStr.replace("-", "/"), endTime.getText().toString() + "," + startTime.getText().toString(), "1", descStr, demandId, "H"};
                        submitDemand(params);
                    } else {
                        AppUtils.showInfoToast(getActivity(), "Lütfen açıklama giriniz.");
                    }
                }
            });
        }

        // The dialog is shown only after all listeners and defaults for the chosen form are in
        // place.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }


    // params: dates, times, transaction ("1" save, "2" delete), description, demand id, type
    private void submitDemand(final String[] params) {

        // Sends the six entries plus userId as JSON. A success reloads the caller first, then
        // reloads this detail for a save or leaves the screen for a delete.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/savedelupdpermis",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                        if (!res.isHasError()) {
                            // Dismissed only on success, so a server-side error leaves the form
                            // open with the user's input for another try.
                            dialog.dismiss();
                            if (getActivity() != null) {
                                AppUtils.showSuccessSnackbar(getActivity(), "İşlem Başarılı");
                            }
                            targetFragment.reload();
                            if (params[2].equals("1")) {
                                progressLayout.setVisibility(View.VISIBLE);
                                detailLayout.setVisibility(View.GONE);
                                // Flips the add menu back, since a save is started from its daily
                                // or hourly button, and then reloads the detail behind the
                                // progress layout.
                                toggleFabMenu(addButton);
                                loadPermissionDetail();
                            } else if (getActivity() != null) {
                                // Any transaction other than "1" leaves this screen, because the
                                // demand no longer exists after a delete.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                        }
                        // Switches the shared dialog back to its form for the next opening,
                        // whatever hasError says.
                        PermDemandDetailFragment.this.dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        PermDemandDetailFragment.this.dialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is reset only while attached, so after a failure while detached it
                // keeps its progress state.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    dialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Keys map one to one to the params entries described above, with userId taken
                // from the fragment's arguments.
                JsonObject parameters = new JsonObject();
                parameters.addProperty("userId", userId);
                parameters.addProperty("stFnDates", params[0]);
                parameters.addProperty("stFnTimes", params[1]);
                parameters.addProperty("trans", params[2]);
                parameters.addProperty("desc", params[3]);
                parameters.addProperty("demandId", params[4]);
                parameters.addProperty("type", params[5]);

                String requestBody = parameters.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //RequestSingleton'u kullanarak oluşturmuş olduğumuz isteği kuyruğa ekliyoruz.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Returns whole units between the two dates, truncated toward zero and negative if the end
     * precedes the start; for example, 150 minutes in HOURS gives 2. Both dates must be non-null.
     */
    private static long diffInUnit(Date startDate, Date endDate, TimeUnit unit) {


        long diffInMillis = endDate.getTime() - startDate.getTime();
        return unit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Both are created in onCreate with a Turkish locale. Every date view holds dateTimeFormat
     * text, which showDemandDialog parses back, while the hourly date field uses dateFormat.
     */
    SimpleDateFormat dateTimeFormat;
    SimpleDateFormat dateFormat;


    private void toggleFabMenu(View view) {
        // rotateToggle returns the state it rotated to, and that becomes fabExpanded. The backdrop
        // appears with the menu, so a tap outside closes it again.
        fabExpanded = ViewAnimations.rotateToggle(view, !fabExpanded);
        if (fabExpanded) {
            ViewAnimations.showSlideUp(hourlyLayout);
            ViewAnimations.showSlideUp(dailyLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(hourlyLayout);
            ViewAnimations.hideSlideDown(dailyLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Parses the service's timestamps, which have milliseconds and a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        // The arguments must be present. The target fragment must implement ReloadListener, or the
        // cast throws.
        demandId = getArguments().getString("permDemandId");
        userId = getArguments().getString("userId");
        personName = getArguments().getString("personName");
        targetFragment = (ReloadListener) getTargetFragment();
        // Built here so the dialog exists before any response handler or menu click touches its
        // views.
        setupDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, so this screen shows no options.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_perm_dem_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("İzin Talebi Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        profileImage = view.findViewById(R.id.prof_image);
        personNameView = view.findViewById(R.id.person_name);
        enterWorkDateView = view.findViewById(R.id.enter_work_date);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        startDateView = view.findViewById(R.id.perm_start_date);
        endDateView = view.findViewById(R.id.perm_end_date);
        countView = view.findViewById(R.id.perm_count);
        remainingView = view.findViewById(R.id.remain_perm);
        remainAfterView = view.findViewById(R.id.remain_rem_after_tv);
        managerView = view.findViewById(R.id.manager);
        descView = view.findViewById(R.id.perm_desc);
        closeInfoView = view.findViewById(R.id.close_info);

        backDrop = view.findViewById(R.id.back_drop);

        // Placeholder icon until loadProfileImage delivers a decoded bitmap.
        profileImage.setImageResource(R.mipmap.ic_user_4);

        final FloatingActionButton permDailyButton = view.findViewById(R.id.fab_daily);
        final FloatingActionButton permHourlyButton = view.findViewById(R.id.fab_hourly);
        addButton = view.findViewById(R.id.fab_add);
        deleteButton = view.findViewById(R.id.fab_del);
        bottomStatic = view.findViewById(R.id.bottom_static);
        dailyLayout = view.findViewById(R.id.lyt_daily);
        hourlyLayout = view.findViewById(R.id.lyt_hourly);
        // The menu starts collapsed, matching fabExpanded = false.
        ViewAnimations.hideAndReset(dailyLayout);
        ViewAnimations.hideAndReset(hourlyLayout);
        backDrop.setVisibility(View.GONE);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(addButton);
            }
        });

        // Each menu button sets permType before calling showDemandDialog, which reads it to choose
        // the form.
        permDailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permType = "daily";
                showDemandDialog();
            }
        });

        permHourlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permType = "hourly";
                showDemandDialog();
            }
        });


        // Started last, after every view field is bound, because its callback writes into them.
        loadPermissionDetail();

        return view;
    }

    /**
     * Opens the picker at the given calendar's date and forbids earlier days. The calendar itself
     * never changes, so reopening starts from the same date even after a pick.
     */
    private class DatePickClickListener implements View.OnClickListener {

        private final Calendar calendar;
        private final TextView dateView;

        private DatePickClickListener(TextView dateView, Calendar calendar) {
            this.dateView = dateView;
            this.calendar = calendar;
        }

        @Override
        public void onClick(View v) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dpd.setThemeDark(false);
            dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
            dpd.setMinDate(calendar);
            dpd.show(getActivity().getSupportFragmentManager(), "datepick");
        }
    }


    /**
     * Writes the picked day at a fixed 08:00, the same start hour the daily form sets elsewhere.
     */
    private class DatePickSetListener implements DatePickerDialog.OnDateSetListener {
        private final DatePickClickListener clickListener;

        private DatePickSetListener(DatePickClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            clickListener.dateView.setText(dateTimeFormat.format(cal.getTime()));
        }
    }

    /**
     * Same as DatePickClickListener but for the hourly form's date field, which shows a day
     * without a time.
     */
    private class HourlyDatePickClickListener implements View.OnClickListener {

        private final Calendar calendar;
        private final TextView dateView;

        private HourlyDatePickClickListener(TextView dateView, Calendar calendar) {
            this.dateView = dateView;
            this.calendar = calendar;
        }

        @Override
        public void onClick(View v) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new HourlyDatePickSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dpd.setThemeDark(false);
            dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
            dpd.setMinDate(calendar);
            dpd.show(getActivity().getSupportFragmentManager(), "datepick");
        }
    }

    /**
     * Writes only the day in dateFormat, which the time pickers and the accept handler parse back.
     */
    private class HourlyDatePickSetListener implements DatePickerDialog.OnDateSetListener {
        private final HourlyDatePickClickListener clickListener;

        private HourlyDatePickSetListener(HourlyDatePickClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            clickListener.dateView.setText(dateFormat.format(cal.getTime()));
        }
    }

}
