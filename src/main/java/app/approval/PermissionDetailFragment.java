/*
 * Shows one leave-permission approval request and lets the user accept or decline it. onCreate
 * reads the approval and user ids from the arguments and builds the confirm dialog. onCreateView
 * binds the views, wires the accept and decline buttons to showConfirmDialog with "1" or "2", and
 * calls loadPermission, which fills the views from the server's PermissionApproval. Confirming in
 * the dialog calls sendApproval; on success it refreshes the drawer count through
 * loadApprovalCount, lowers the stored badge count, asks the target fragment to reload and pops
 * the back stack. Every request is tagged "MEP_WF" and queued on RequestSingleton, while
 * progressLayout and detailLayout are swapped to show loading.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import adapter.ReloadListener;
import app.adapters.OldPermissionAdapter;
import badge.BadgeUtils;
import network.DocumentRequest;
import network.DocumentResponse;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.PermissionApproval;
import valvotec.model.RequestSingleton;
import app.util2.AppUtils;

public class PermissionDetailFragment extends Fragment {

    /**
     * Taken from the "permApprovalId" argument and sent in both the load and the approve request
     * bodies.
     */
    private String approvalId;
    private CircularImageView profileImage;
    private TextView personName, enterDateText;
    private RecyclerView recyclerView;
    /**
     * Set only by a successful loadPermission response; sendApproval reads its personelId when
     * building the body, so a decision can be sent only after the load has filled it.
     */
    private PermissionApproval permission;
    /**
     * Built in onCreate with a date pattern so that date fields such as the work start date
     * deserialize into Date objects.
     */
    private Gson gson;
    private String userId;
    private RelativeLayout progressLayout, detailLayout;
    /**
     * Built once in setupDialog and reused by every showConfirmDialog call, which rewrites its
     * message and accept listener each time.
     */
    private Dialog dialog;
    /**
     * The target fragment cast to ReloadListener, told to reload after a decision succeeds.
     */
    private ReloadListener callback;
    private TextView startDateText, endDateText, countText, remainText, descText;
    /**
     * Formats the work start date as day-month-year in a Turkish locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses the begin and finish strings in "yyyy-MM-dd HH:mm" form to compute an hour count.
     */
    private DateFormat dateParser;
    private LinearLayout buttonLayout;
    private TextView closeInfoText;

    /**
     * POSTs the user id and totals the returned counts into the navigation drawer's count badge,
     * hiding the badge when the total is zero.
     */
    private void loadApprovalCount() {

        StringRequest sr;

        sr = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {

                GeneralResponse generalResponse = gson.fromJson(jsonString, GeneralResponse.class);
                TextView count = null;
                // When the fragment is detached, count stays null and every later view update in
                // this callback is skipped.
                if (getActivity() != null) {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    count = navigationView.findViewById(R.id.count);
                }
                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> approvalList = gson.fromJson(generalResponse.getData(), type);
                    int approvalCount = 0;
                    // Each General's id field carries a number and is summed, so ids "2" and "3"
                    // give 5; a non-numeric id throws NumberFormatException here.
                    for (General approval : approvalList) {
                        approvalCount += Integer.parseInt(approval.getId());
                    }
                    if (count != null) {
                        count.setText(String.valueOf(approvalCount));
                    }
                    if (approvalCount != 0) {
                        if (count != null)
                            count.setVisibility(View.VISIBLE);
                    } else {
                        if (count != null)
                            count.setVisibility(View.GONE);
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
            // Sends {"userId": ...} as UTF-8; if the encoding is unsupported it logs and returns
            // null, so the request goes out with no body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json;
                json = new JsonObject();
                json.addProperty("userId", userId);
                String requestBody = json.toString();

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
     * POSTs the person code and decodes the returned bytes into the profile image; empty data
     * keeps the placeholder set in onCreateView.
     */
    private void loadProfileImage(final String personCode) {

        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse documentResponse) {
                if (getActivity() != null) {
                    if (documentResponse.getData().length > 0) {
                        // BitmapFactory returns null for bytes that are not an image, which leaves
                        // the view with no bitmap.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(documentResponse.getData(), 0, documentResponse.getData().length);
                        profileImage.setImageBitmap(bitmap);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json;
                json = new JsonObject();
                json.addProperty("personCode", personCode);
                String requestBody = json.toString();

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

    /**
     * Needs an attached activity, so it runs from onCreate only after the activity check; the
     * cancel button only dismisses, and the accept listener is attached later by
     * showConfirmDialog.
     */
    private void setupDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_approve);
        dialog.setCancelable(true);

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    /**
     * POSTs the approval id and, on success, fills every detail view, starts the profile image
     * load and sets the old-permissions list adapter.
     */
    private void loadPermission() {

        StringRequest sr;
        sr = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/permisapproval", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {

                GeneralResponse response = gson.fromJson(jsonString, GeneralResponse.class);
                if (!response.isHasError()) {
                    permission = gson.fromJson(response.getData(), PermissionApproval.class);

                    loadProfileImage(permission.getPersonelId());
                    personName.setText(permission.getName() + " " + permission.getSurname());
                    enterDateText.setText("İşe Giriş Tarihi: " + dateFormat.format(permission.getWorkStartDate()));
                    startDateText.setText(permission.getBeginDate());
                    endDateText.setText(permission.getFinishDate());
                    // A day count of zero means the request is measured in hours, computed from
                    // the begin and finish strings; for example 09:00 to 13:30 on one day gives 4,
                    // because the conversion truncates.
                    if (permission.getPermisDay() == 0) {
                        Date begin = null;
                        Date finish = null;
                        try {
                            if (permission.getBeginDate() != null) {
                                begin = dateParser.parse(permission.getBeginDate());
                                finish = dateParser.parse(permission.getFinishDate());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (begin != null && finish != null) {
                            long diff = hoursBetween(begin, finish, TimeUnit.HOURS);
                            countText.setText(diff + " Saat");
                        }
                    } else {
                        countText.setText(String.valueOf(permission.getPermisDay()) + " Gün");
                    }
                    remainText.setText("Kalan İzin: " + String.valueOf(permission.getRemainDay()));
                    descText.setText(permission.getDescPermis());
                    OldPermissionAdapter oldPermissionAdapter = new OldPermissionAdapter(permission.getOldPerms());
                    recyclerView.setAdapter(oldPermissionAdapter);

                    // Status "A" shows the accept and decline buttons; "B" and "C" each show their
                    // own fixed message in closeInfoText; any other status shows neither and
                    // leaves buttonLayout as inflated.
                    if (permission.getStatu().equals("A")) {
                        buttonLayout.setVisibility(View.VISIBLE);
                    } else {
                        String statuMessage = "";
                        if (permission.getStatu().equals("B")) {
                            statuMessage = "Bu İzin Talebi Daha Önceden Onaylanmıştır";
                            closeInfoText.setText(statuMessage);
                            closeInfoText.setVisibility(View.VISIBLE);
                        } else if (permission.getStatu().equals("C")) {
                            statuMessage = "Bu İzin Talebi Daha Önceden Reddedilmiştir";
                            closeInfoText.setText(statuMessage);
                            closeInfoText.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                }

                // Runs whether or not the response reported an error, so the spinner always gives
                // way to the details.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Views are touched only while attached, since the response can arrive after the
                // fragment has left.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json;
                json = new JsonObject();
                json.addProperty("approvalId", approvalId);
                String requestBody = json.toString();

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
     * Sets the prompt text by action ("1" gives the accept text, anything else the decline text)
     * and replaces the accept listener so the latest action is the one sent.
     */
    private void showConfirmDialog(final String action) {

        TextView message = dialog.findViewById(R.id.message);
        final EditText descEdit = dialog.findViewById(R.id.et_desc);

        if (action.equals("1")) {
            message.setText(getString(R.string.accept_permission));
        } else {
            message.setText(getString(R.string.disapprove_permission));
        }

        Button accept = dialog.findViewById(R.id.btn_accept);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner and hides the details until sendApproval's callback restores
                // them, then passes the typed description along with the action.
                progressLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.INVISIBLE);
                dialog.dismiss();
                sendApproval(action, descEdit.getText().toString());
            }
        });
        dialog.show();
        // The background drawable is applied after show(), once the dialog's window is in use.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Converts end minus start from milliseconds to the given unit, despite the name; the result
     * is negative when the end precedes the start.
     */
    private static long hoursBetween(Date startDate, Date endDate, TimeUnit unit) {

        long msBetween = endDate.getTime() - startDate.getTime();

        return unit.convert(msBetween, TimeUnit.MILLISECONDS);
    }

    /**
     * POSTs the decision, then on success shows a success snackbar chosen by action, refreshes the
     * drawer count, updates the app badge, reloads the target list and leaves this screen.
     */
    public void sendApproval(final String action, final String desc) {

        StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/permisapproval/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {

                GeneralResponse response = gson.fromJson(jsonString, GeneralResponse.class);
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                if (!response.isHasError()) {
                    AppUtils.showSuccessSnackbar(getActivity(), action.equals("1") ? "ONAYLANDI" : "REDDEDİLDİ");
                    loadApprovalCount();
                    // Badge removal errors are ignored so the stored count and the navigation
                    // still get updated.
                    if (BadgeUtils.isSupported(getActivity())) {
                        try {
                            BadgeUtils.removeBadge(getActivity());
                        } catch (Exception ignored) {

                        }
                        // Decrease the stored badge count after a request was handled
                        SharedPreferences prefs = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        // Lowers the stored count by one per handled request, so 3 becomes 2; a
                        // stored 0 is removed instead of going negative, and a missing key is left
                        // alone.
                        if (prefs.contains("count_key")) {
                            int badgeCount = prefs.getInt("count_key", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            if (badgeCount != 0) {
                                badgeCount--;
                                editor.putInt("count_key", badgeCount);
                            } else {
                                editor.remove("count_key");
                            }
                            editor.apply();
                        }
                    }
                    // Reload is requested before the back stack is popped, so the list underneath
                    // is refreshed by the time it reappears.
                    callback.reload();
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // As in the other requests, the error is shown and the details restored only while the
            // fragment is attached.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("approvalId", approvalId);
                json.addProperty("isAccepted", action);
                json.addProperty("userId", userId);
                // Reads permission, so it needs a completed loadPermission.
                json.addProperty("personelId", permission.getPersonelId());
                // The description is included only when the user typed something; an empty field
                // omits the "desc" key.
                if (!desc.isEmpty()) {
                    json.addProperty("desc", desc);
                }
                String requestBody = json.toString();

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
     * Sets up the JSON parser, date formats, ids from the arguments, the reload callback and the
     * dialog before onCreateView triggers any request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting in to the options menu makes onCreateOptionsMenu run for this fragment.
        setHasOptionsMenu(true);

        // Without an activity it returns early, leaving gson, the formats, the ids and the dialog
        // unset.
        if (getActivity() == null)
            return;

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The arguments must carry "permApprovalId" and "userId"; null arguments make the next
        // line throw.
        Bundle bundle = getArguments();
        approvalId = bundle.getString("permApprovalId");
        userId = bundle.getString("userId");
        // The target fragment must implement ReloadListener or this cast throws
        // ClassCastException; with no target, callback is null.
        callback = (ReloadListener) getTargetFragment();
        setupDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so this screen's toolbar shows no
        // menu entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, installs its toolbar as the action bar, binds the views and wires the
     * buttons, then starts the detail load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_perm_detail, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("İzin Talebi Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        // The hosting activity must be an AppCompatActivity for this cast and call.
        baseActivity.setSupportActionBar(toolbar);

        profileImage = rootView.findViewById(R.id.prof_image);
        personName = rootView.findViewById(R.id.person_name);
        enterDateText = rootView.findViewById(R.id.enter_work_date);
        progressLayout = rootView.findViewById(R.id.progress);
        detailLayout = rootView.findViewById(R.id.detail);
        recyclerView = rootView.findViewById(R.id.recycleOldPermList);
        startDateText = rootView.findViewById(R.id.perm_start_date);
        endDateText = rootView.findViewById(R.id.perm_end_date);
        countText = rootView.findViewById(R.id.perm_count);
        remainText = rootView.findViewById(R.id.remain_perm);
        descText = rootView.findViewById(R.id.perm_desc);
        buttonLayout = rootView.findViewById(R.id.btn_layouts);
        closeInfoText = rootView.findViewById(R.id.close_info);

        Button accept = rootView.findViewById(R.id.btn_accept);
        Button decline = rootView.findViewById(R.id.btn_decline);

        // Placeholder shown until loadProfileImage decodes a real picture.
        profileImage.setImageResource(R.mipmap.ic_user_4);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the list scrolls with its surrounding layout rather
        // than by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" selects the accept prompt in showConfirmDialog and is sent as the isAccepted
                // value.
                showConfirmDialog("1");
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2" selects the decline prompt and is sent as the isAccepted value.
                showConfirmDialog("2");
            }
        });

        // Started only after every view is bound, because the response callback writes straight
        // into those views.
        loadPermission();

        return rootView;
    }

}
