/*
 * Lists the user's leave requests and lets them file new daily or hourly ones. onCreate reads
 * userId and personName from the arguments, then builds the formats, adapter and request dialog
 * and starts fetching the remaining-leave text. onCreateView wires the status filters, swipe
 * refresh and floating buttons, and it fetches the list when the list is empty or was marked
 * changed. Each filter sets status and calls loadPermissions(true). showDemandDialog fills the
 * shared dialog for the chosen demandType, checks overlap with the loaded rows and calls
 * submitDemand, whose success reloads the list. Every request carries one tag, so onStop cancels
 * them together.
 */
package app.tallebex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.PermissionAdapter;
import app.ui.DividerItemDecoration;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.PermissionApproval;
import valvotec.model.RequestSingleton;

//İzin talepleri Fragment
public class PermissionListFragment extends Fragment implements ReloadListener {

    /**
     * status is the filter sent to the list service: "0" for open, "1" for accepted, and empty for
     * all, matching the three toolbar buttons.
     */
    private String userId, personName, status; //Veri tabanından değer çekerken lazım olacak değişkenler [userId personName status]
    /**
     * This same list is handed to the adapter in onCreate. Each change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<PermissionApproval> approvals; //RecyclerView değişkenleri
    private PermissionAdapter adapter;
    //Toolbar Filtre değişkenleri
    private RelativeLayout btnStatusAccepted, btnStatusOpen, btnStatusAll;
    private TextView tvStatusAll, tvStatusOpen, tvStatusAccepted;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fabAdd;
    private RelativeLayout progressLayout, contentLayout; //Yükleme animasyonunun ve View içeriğinin görünürlüklerini değiştirmek için kullanılacak değişkenler
    private View dailyLayout, hourlyLayout, backDrop; //Button açıldığında görünür olacak bölümler
    private long lastClickTime = 0; //RecylerView elemanına çift tıklanınca birden fazla işlem yapmasını engellemek için
    /**
     * Set through markDataChanged, read and cleared in onCreateView to force a reload when the
     * view is rebuilt.
     */
    private boolean dataChanged = false; // veri yeniden yüklenmeli mi
    private boolean fabMenuOpen = false; // açık mı kapalı mı kontrolü için
    private String demandType = "daily"; // Günlük izin için daily, saatlik izin için hourly
    /**
     * Built once in setupDialog. Each showDemandDialog call sets new listeners on the same views,
     * replacing those of the previous opening.
     */
    private Dialog dialog;
    /**
     * Kept so a refresh can cancel the previous list request before clearing the list, so old
     * results are not appended to the new list.
     */
    private StringRequest listRequest;

    private Gson gson; //JSON parslama
    /**
     * Package-visible because the picker listeners format with them. dateTimeFormat is "dd-MM-yyyy
     * HH:mm" and dateFormat is "dd-MM-yyyy", both set in onCreate.
     */
    SimpleDateFormat dateTimeFormat;
    SimpleDateFormat dateFormat;

    private String remainingDaysText, nextPermissionText; // kalan gün ve sonraki izin hakkedişi
    private PermissionApproval remainingApproval;

    /**
     * Checks whether one hourly day falls outside every loaded request. A day counts as taken when
     * begin <= day < finish, each value parsed with dateFormat. With a request running from day 10
     * to day 12, days 10 and 11 are taken and day 12 is free.
     */
    private boolean isDateRangeFree(String startDate) {
        // approvals holds only the rows loaded for the current status filter, so requests outside
        // that filter are not checked.
        for (PermissionApproval item : approvals) {
            Calendar newStart = Calendar.getInstance();
            Calendar rangeBegin = Calendar.getInstance();
            Calendar rangeEnd = Calendar.getInstance();
            try {
                newStart.setTime(dateFormat.parse(startDate));
                rangeBegin.setTime(dateFormat.parse(item.getBeginDate()));
                rangeEnd.setTime(dateFormat.parse(item.getFinishDate()));
            } catch (ParseException e) {
            }
            if (newStart.getTimeInMillis() >= rangeBegin.getTimeInMillis() && newStart.getTimeInMillis() < rangeEnd.getTimeInMillis()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Daily overlap test: two ranges clash when the new start is before an item's finish and the
     * new end is after its begin. Ranges that only touch pass: existing 10 to 12 with new 12 to 13
     * is free, while new 11 to 13 is refused.
     */
    private boolean isDateRangeFree(String startDate, String endDate) {
        for (PermissionApproval item : approvals) {
            try {
                Date s = dateFormat.parse(startDate);
                Date e = dateFormat.parse(endDate);
                if (s.before(dateFormat.parse(item.getFinishDate())) && e.after(dateFormat.parse(item.getBeginDate()))) {
                    return false;
                }
            } catch (ParseException ex) {
            }
        }
        return true;
    }

    /**
     * Builds the reusable request dialog without a title bar and lets the user close it with the
     * back button or the cancel button. showDemandDialog later fills and shows it.
     */
    private void setupDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dem_perm_select);
        dialog.setCancelable(true);
        final Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // hide keyboard by default
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window wraps its content and is centred instead of filling the screen.
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the description field
        // can stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Fetches the remaining leave days and the next entitlement for userId and stores them as
     * display strings. showDemandDialog copies these strings into the dialog each time it opens,
     * so they show empty until this response has arrived.
     */
    private void loadRemainingDays() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/permis", new Response.Listener<String>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                GeneralResponse serviceresponse = gson.fromJson(response, GeneralResponse.class);
                // The service wraps its payload in GeneralResponse. data is parsed into a
                // PermissionApproval only when hasError is false; otherwise the service message is
                // shown.
                if (!serviceresponse.isHasError()) {
                    remainingApproval = gson.fromJson(serviceresponse.getData(), PermissionApproval.class);
                    // The texts are built once here, so each dialog opening only sets them.
                    remainingDaysText = String.valueOf("Kalan Gün: " + remainingApproval.getRemainDay() + " Gün");
                    nextPermissionText = "Sonraki İzin Hakediş: " + remainingApproval.getActivePer() + "(" + remainingApproval.getActiveRem() + " Gün)";
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), serviceresponse.getMessage());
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
                // Only userId identifies the query; demandId is sent empty.
                jsonBody.addProperty("demandId", "");
                jsonBody.addProperty("userId", userId);
                final String mRequestBody = jsonBody.toString();
                try {
                    // The JSON string is sent as UTF-8 bytes, so Turkish characters in values stay
                    // intact.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag lets onStop cancel this together with every other request of the screen.
        strReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    //İzin taleplerini almak için Kullanıcı ıd liste durumu
    private void loadPermissions(final boolean refresh) {
        // On refresh the pending list request is cancelled first, then the list is emptied and the
        // spinner is shown. Otherwise an older response could still append its rows to the cleared
        // list.
        if (refresh) {
            if (listRequest != null) {
                listRequest.cancel();
            }
            swipeRefresh.setRefreshing(true);
            approvals.clear();
            adapter.notifyDataSetChanged();
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/permisses", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse serviceresponse = gson.fromJson(response, GeneralResponse.class);
                // Rows are appended rather than replaced, which relies on the clear above. Every
                // caller in this class passes true.
                if (!serviceresponse.isHasError()) {
                    Type listType = new TypeToken<ArrayList<PermissionApproval>>() {
                    }.getType();
                    ArrayList<PermissionApproval> list = gson.fromJson(serviceresponse.getData(), listType);
                    approvals.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), serviceresponse.getMessage());
                }
                // Both the success and the error path hide the progress layout, show the content
                // and stop the spinner, so either reply ends the loading state.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                // Sends the current filter value: "0", "1" or empty.
                jsonBody.addProperty("status", status);
                final String mRequestBody = jsonBody.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        strReq.setTag("MEP_WF");
        // Remembered so the next refresh can cancel it before clearing the list.
        listRequest = strReq;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * Fills and shows the shared dialog for the current demandType. Daily mode shows start and end
     * date-times with a day counter; hourly mode shows one date with start and end times. Accept
     * requires a description, checks overlap through isDateRangeFree, then swaps the fields for
     * the progress view and calls submitDemand.
     */
    private void showDemandDialog() {
        Calendar calendar = Calendar.getInstance();
        // The current hour and minute are the initial value of both time pickers, whatever times
        // the fields already show.
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);
        TextView tvHeader = dialog.findViewById(R.id.header);
        final EditText etDesc = dialog.findViewById(R.id.desc);
        // The dialog is reused, so the previous description is cleared on each opening.
        etDesc.getText().clear();
        Button btnAccept = dialog.findViewById(R.id.btn_accept);
        final LinearLayout hourlyDialog = dialog.findViewById(R.id.hourly_dialog);
        LinearLayout dailyDialog = dialog.findViewById(R.id.daily_dialog);
        TextView tvRemainDays = dialog.findViewById(R.id.tv_remainDay);
        TextView tvNextPermissionHakedis = dialog.findViewById(R.id.tv_activeRemPem);
        tvNextPermissionHakedis.setText(nextPermissionText);
        tvRemainDays.setText(remainingDaysText);
        if (demandType.equals("daily")) {
            tvHeader.setText("Günlük İzin Talebi");
            final ImageView btnInc = dialog.findViewById(R.id.btn_inc);
            final ImageView btnDec = dialog.findViewById(R.id.btn_dec);
            final TextView dailyDaycount = dialog.findViewById(R.id.daily_day_count);
            final TextView startDate = dialog.findViewById(R.id.start_date);
            final TextView endDate = dialog.findViewById(R.id.end_date);
            // The counter resets to 1 to match the default end, which is one day after the start.
            dailyDaycount.setText("1");
            // The tags let one shared listener tell the increment and decrement buttons apart.
            btnInc.setTag("inc");
            btnDec.setTag("dec");
            dailyDialog.setVisibility(View.VISIBLE);
            hourlyDialog.setVisibility(View.GONE);
            startDate.setOnClickListener(new DatePickerClickListener(this, startDate, endDate));
            // The default start is tomorrow at 08:00 and the end the day after at 08:00. The daily
            // picker listener does not receive this calendar, so moving it here affects only these
            // defaults.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 00);
            startDate.setText(dateTimeFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endDate.setText(dateTimeFormat.format(calendar.getTime()));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter stays between 1 and 30, and a press at a limit returns before
                    // anything changes. The end is the start plus the counter in days: a start of
                    // the 5th at 08:00 with the counter at 3 gives the 8th at 08:00.
                    int val = Integer.parseInt(dailyDaycount.getText().toString());
                    String tag = v.getTag().toString();
                    if (tag.equals("inc") && val < 30) {
                        val++;
                    } else if (tag.equals("dec") && val > 1) {
                        val--;
                    } else {
                        return;
                    }
                    dailyDaycount.setText(String.valueOf(val));
                    try {
                        Calendar cl = Calendar.getInstance();
                        cl.setTime(dateTimeFormat.parse(startDate.getText().toString()));
                        cl.add(Calendar.DAY_OF_MONTH, val);
                        endDate.setText(dateTimeFormat.format(cl.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };
            btnDec.setOnClickListener(listener);
            btnInc.setOnClickListener(listener);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String desc = etDesc.getText().toString();
                    // Both fields read as "dd-MM-yyyy HH:mm", so splitting on the space puts the
                    // date in [0] and the time in [1].
                    String[] startParts = startDate.getText().toString().split(" ");
                    String[] endParts = endDate.getText().toString().split(" ");
                    if (!desc.isEmpty()) {
                        // Only the date parts take part in the overlap check.
                        if (isDateRangeFree(startParts[0], endParts[0])) {
                            dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);
                            // The parameters follow submitDemand's order: dates as
                            // "dd/MM/yyyy,dd/MM/yyyy", times as "HH:mm,HH:mm", trans "0", the
                            // description, demandId "-1" and type "D".
                            submitDemand(new String[]{startParts[0].replace("-", "/") + "," + endParts[0].replace("-", "/"), startParts[1] + "," + endParts[1], "0", desc, "-1", "D"});
                        } else {
                            // On a clash the error is shown and the dialog closes instead of
                            // staying open for edits.
                            AppUtils.showErrorSnackbar(getActivity(), "Seçilen Tarih Aralığında\nKayıtlı İzin Talebiniz Bulunmaktadır.");
                            dialog.dismiss();
                        }
                    } else {
                        etDesc.setError(getString(R.string.notDescAlert));
                    }
                }
            });
        } else {
            tvHeader.setText("Saatlik İzin Talebi");
            final TextView startTime = dialog.findViewById(R.id.start_time);
            final TextView endTime = dialog.findViewById(R.id.end_time);
            final TextView hStartDate = dialog.findViewById(R.id.h_start_date);
            // The date picker gets calendar, which in this branch still holds today.
            hStartDate.setOnClickListener(new HourlyDatePickerClickListener(this, hStartDate, calendar));
            // The hourly form defaults to the date shown here, from 08:00 to 12:00.
            hStartDate.setText(dateFormat.format(calendar.getTime()));
            startTime.setText("08:00");
            endTime.setText("12:00");
            // Choosing a start keeps the end after it. If the current end is not later than the
            // new start, the end moves to one hour after the start, or to 23:59 when the start
            // hour is 23. With an end of 12:00 and a new start of 13:30, the end becomes 14:30.
            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar picked = Calendar.getInstance();
                            Calendar currentEnd = Calendar.getInstance();
                            try {
                                // Both times are placed on the chosen day, so only the hour and
                                // minute decide the comparison.
                                Date date = dateFormat.parse(hStartDate.getText().toString());
                                picked.setTime(date);
                                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                picked.set(Calendar.MINUTE, minute);
                                String[] parts = endTime.getText().toString().split(":");
                                currentEnd.setTime(date);
                                currentEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                                currentEnd.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                                if (currentEnd.after(picked)) {
                                    startTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                } else {
                                    endTime.setText(hourOfDay < 23 ? String.format("%02d", hourOfDay + 1) + ":" + String.format("%02d", minute) : "23:59");
                                    startTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, currentHour, currentMinute, true).show();
                }
            });
            // Choosing an end is compared with the current end. If the new end is later, only the
            // end changes. Otherwise the end is set and the start moves one hour before it: with
            // an end of 12:00 and a new end of 10:15, the form becomes 09:15 to 10:15.
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar picked = Calendar.getInstance();
                            Calendar currentEnd = Calendar.getInstance();
                            try {
                                Date date = dateFormat.parse(hStartDate.getText().toString());
                                picked.setTime(date);
                                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                picked.set(Calendar.MINUTE, minute);
                                String[] parts = endTime.getText().toString().split(":");
                                currentEnd.setTime(date);
                                currentEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                                currentEnd.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                                if (currentEnd.before(picked)) {
                                    endTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                } else {
                                    endTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                                    startTime.setText(String.format("%02d", hourOfDay - 1) + ":" + String.format("%02d", minute));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, currentHour, currentMinute, true).show();
                }
            });
            // Only the hourly section is visible in this mode.
            dailyDialog.setVisibility(View.GONE);
            hourlyDialog.setVisibility(View.VISIBLE);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String desc = etDesc.getText().toString();
                    String date = hStartDate.getText().toString();
                    if (!desc.isEmpty()) {
                        // Only the chosen day is checked, using the single-date overlap test.
                        if (isDateRangeFree(date)) {
                            dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.fieldHolder).setVisibility(View.GONE);
                            // The date is repeated as both the start and the end date, and type
                            // "H" marks the hourly request. trans and demandId match the daily
                            // call.
                            submitDemand(new String[]{date.replace("-", "/") + "," + date.replace("-", "/"), endTime.getText().toString() + "," + startTime.getText().toString(), "0", desc, "-1", "H"});
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), "Seçilen Tarih Aralığında\nKayıtlı İzin Talebiniz Bulunmaktadır.");
                            dialog.dismiss();
                        }
                    } else {
                        etDesc.setError("Lütfen açıklama giriniz.");
                    }
                }
            });
        }
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Posts the six values prepared by showDemandDialog under fixed keys: stFnDates, stFnTimes,
     * trans, desc, demandId and type, in that order. On success it closes the dialog and the
     * floating menu and reloads the list; on a service error it shows the message.
     */
    private void submitDemand(final String[] params) {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/savedelupdpermis", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse serviceresponse = gson.fromJson(response, GeneralResponse.class);
                if (!serviceresponse.isHasError()) {
                    dialog.dismiss();
                    AppUtils.showSuccessSnackbar(getActivity(), "İşlem Başarılı");
                    // The dialog was opened from a button inside the open floating menu, so
                    // toggling here closes that menu.
                    toggleFabMenu(fabAdd);
                    loadPermissions(true);
                } else {
                    dialog.dismiss();
                    AppUtils.showErrorSnackbar(getActivity(), serviceresponse.getMessage());
                }
                // Progress is hidden and the fields are restored after dismiss, so the reused
                // dialog opens in form mode next time.
                dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                dialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path closes the dialog and restores the form only while the fragment
                // is still attached to an activity.
                if (getActivity() != null) {
                    dialog.dismiss();
                    AppUtils.showErrorSnackbar(getActivity(), "Hata Oluştu");
                    dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    dialog.findViewById(R.id.fieldHolder).setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("stFnDates", params[0]);
                jsonBody.addProperty("stFnTimes", params[1]);
                jsonBody.addProperty("trans", params[2]);
                jsonBody.addProperty("desc", params[3]);
                jsonBody.addProperty("demandId", params[4]);
                jsonBody.addProperty("type", params[5]);
                final String mRequestBody = jsonBody.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        strReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    //Button tıklamayı düzenleyen metot
    private void toggleFabMenu(View button) {
        // rotateToggle turns the button, and its return value becomes the stored state. That state
        // decides whether both option rows slide in and the backdrop shows.
        fabMenuOpen = ViewAnimations.rotateToggle(button, !fabMenuOpen);
        if (fabMenuOpen) {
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
    public void markDataChanged() {
        // Sets the flag that onCreateView checks, so the list is reloaded when this view is next
        // rebuilt.
        dataChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance, before any view exists. The list, adapter, dialog, formats and
        // status built here outlive view recreation, so returning from the back stack keeps the
        // loaded rows.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);// Toolbar seçenekler yaratır
        userId = getArguments().getString("userId"); // Argümanlardan gelen değeri yakalama işlemi
        personName = getArguments().getString("personName");
        // The date pattern applies only to Date fields of the parsed models.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        approvals = new ArrayList<>(); // Recyclerview in toplayacağı ArrayList kısmımız
        // Uses the Turkish locale. Both patterns must match the text the pickers write, because
        // the handlers parse those fields back.
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        // Copies the color array into ints for the adapter. recycle releases the TypedArray once
        // it has been read.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.mdcolor_random);
        int[] colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        adapter = new PermissionAdapter(approvals, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap opens
                // the detail only once. With taps at 5000 ms and 5600 ms, the second returns
                // early.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                PermissionApproval current = (PermissionApproval) item;
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("personName", personName);

                // The detail screen receives the same user arguments plus the tapped row's
                // document id.
                args.putString("permDemandId", String.valueOf(current.getDocumentId()));
                Fragment fragment = new PermDemandDetailFragment();
                fragment.setArguments(args);
                fragment.setTargetFragment(PermissionListFragment.this, 0);
                // replace together with addToBackStack keeps this fragment instance on the back
                // stack, so going back rebuilds its view through onCreateView with the retained
                // rows.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "permdetail").addToBackStack("permdetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {
            }
        }, colors);
        // The default filter is open requests, "0", matching the button that onCreateView
        // highlights first.
        status = "0";
        setupDialog();
        // Fetched once per instance; the dialog reads the stored texts each time it opens.
        loadRemainingDays();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, so this screen shows no option items in its toolbar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // izin listesi kısmımızı oluşturan metot
        View rootView = inflater.inflate(R.layout.fragment_perm_dem_list, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar); // Toolbar ı tanımlama
        toolbar.setTitle("İzin Taleplerim"); // Toolbar üzerinde görünen yazı
        toolbar.setNavigationIcon(R.drawable.ic_menu); // Toolbarda bulunan menü ikonu değiştirme kısmı
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        btnStatusAccepted = rootView.findViewById(R.id.btn_status_accepted);
        btnStatusOpen = rootView.findViewById(R.id.btn_status_open);
        btnStatusAll = rootView.findViewById(R.id.btn_status_all);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        backDrop = rootView.findViewById(R.id.back_drop);
        // Each filter button's first child is its label, which is recoloured to show the
        // selection.
        tvStatusAll = (TextView) btnStatusAll.getChildAt(0);
        tvStatusOpen = (TextView) btnStatusOpen.getChildAt(0);
        tvStatusAccepted = (TextView) btnStatusAccepted.getChildAt(0);
        final FloatingActionButton fabDaily = rootView.findViewById(R.id.fab_daily);
        final FloatingActionButton fabHourly = rootView.findViewById(R.id.fab_hourly);
        fabAdd = rootView.findViewById(R.id.fab_add);
        dailyLayout = rootView.findViewById(R.id.lyt_daily);
        hourlyLayout = rootView.findViewById(R.id.lyt_hourly);
        // The option rows and the backdrop start hidden and are shown only through toggleFabMenu.
        ViewAnimations.hideAndReset(dailyLayout);
        ViewAnimations.hideAndReset(hourlyLayout);
        backDrop.setVisibility(View.GONE);
        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(fabAdd);
            }
        });

        fabDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // demandType decides which half of the shared dialog showDemandDialog fills.
                demandType = "daily";
                showDemandDialog();
            }
        });
        fabHourly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                demandType = "hourly";
                showDemandDialog();
            }
        });
        //Aşağıdaki alana Toolbar dan bulunan durum kısmımızın kodlarını içeriyor. Tıklanıldığında farklı işlemler yapıyor.
        btnStatusAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter highlights its own button, greys the other two, stores its status
                // code and reloads from scratch.
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
                tvStatusAccepted.setTextColor(Color.WHITE);
                tvStatusOpen.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                tvStatusAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "1";
                loadPermissions(true);
            }
        });
        btnStatusAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                tvStatusAll.setTextColor(Color.WHITE);
                tvStatusAccepted.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                tvStatusOpen.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "";

                loadPermissions(true);
            }
        });
        btnStatusOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
                btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
                btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
                tvStatusOpen.setTextColor(Color.WHITE);
                tvStatusAccepted.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                tvStatusAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                status = "0";
                loadPermissions(true);
            }
        });

        // Restores the highlight for the status kept by the fragment, since the view can be
        // rebuilt while the filter survives.
        if (status.equals("0")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            tvStatusOpen.setTextColor(Color.WHITE);
            tvStatusAccepted.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            tvStatusAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (status.equals("1")) {
            btnStatusAll.setBackgroundResource(R.drawable.status_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_selected_button_background);
            tvStatusAccepted.setTextColor(Color.WHITE);
            tvStatusOpen.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            tvStatusAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            btnStatusAll.setBackgroundResource(R.drawable.status_selected_button_background);
            btnStatusOpen.setBackgroundResource(R.drawable.status_button_background);
            btnStatusAccepted.setBackgroundResource(R.drawable.status_button_background);
            tvStatusAll.setTextColor(Color.WHITE);
            tvStatusAccepted.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            tvStatusOpen.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads with the current filter.
                loadPermissions(true);
            }
        });
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycleAppList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Loads when nothing is cached or the data was marked changed; otherwise the retained rows
        // show at once. The flag is cleared right after the request is queued, so a change
        // reported later triggers another load on the next rebuild.
        if (approvals.size() < 1 || dataChanged) {
            loadPermissions(true);
            dataChanged = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged for this screen when it stops, so their responses are not
        // delivered to views that are going away.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF");
    }
}
