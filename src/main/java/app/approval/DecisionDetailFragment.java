/*
 * Shows one workflow decision document and lets the user approve or reject it. Creating the view
 * requests the contact list when none is held, and always requests the decision detail. The detail
 * reply fills the header, dates and texts, asks for the author's photo, and picks which action and
 * result panels show from the decision's status. The accept and decline buttons rebuild the shared
 * dialog and then wire its accept button, which sends the typed description with status code "1"
 * or "2". A successful send swaps the content frame to ApprovalListFragment, reloads the drawer's
 * pending counter, lowers the stored badge count and pops the back stack.
 */
package app.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ReloadListener;
import app.adapters.ProfileAutoCompleteAdapter;
import badge.BadgeUtils;
import network.DocumentRequest;
import network.DocumentResponse;
import valvotec.mepsanwflow.R;
import valvotec.model.Decision;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import app.util2.AppUtils;

/**
 * Reads its user and document identifiers only from the arguments bundle, so it must be created
 * through newInstance or with an equivalent bundle, because onCreate dereferences getArguments()
 * without a null check.
 */
public class DecisionDetailFragment extends Fragment {

    /**
     * Built in onCreate with the server's timestamp pattern; every response handler parses through
     * it, and requests are only queued from onCreateView onward, after it exists.
     */
    private Gson gson;
    /**
     * Preference file and key holding the stored badge count that submitDecision lowers by one
     * after a successful send.
     */
    private static final String EXTRA_STRING = "MEPFLOW_SHR";
    private static final String KEY_COUNT = "count_key";

    private CircularImageView profileImage;
    private TextView personNameView;
    private TextView personCodeView;
    private TextView departmentView;

    private TextView formNo;

    private TextView addDate;
    private TextView statusText;
    private TextView regDate;
    private TextView teamName;
    private TextView decisionName;
    private TextView decisionType;
    private TextView description;
    private TextView closeInfo;
    private TextView descConfirm;


    private FloatingActionButton acceptButton;
    private FloatingActionButton declineButton;

    private LinearLayout declineLayout;
    private LinearLayout acceptLayout;
    private LinearLayout fabLayout;
    private LinearLayout wfDescLayout;

    private LinearLayout contentLayout;



    /**
     * Rebuilt from profiles each time the contact list arrives.
     */
    private ProfileAutoCompleteAdapter profileAdapter;
    private RelativeLayout progressLayout;
    private RelativeLayout bottomStatic;

    private View descArea;

    private Dialog dialog;
    /**
     * Decision parsed from the latest detail reply; null until the first reply without an error
     * flag.
     */
    private Decision decision;

    /**
     * Decision type entries from the detail reply, matched by code against the decision's type to
     * find the name shown.
     */
    private List<General> generals;
    /**
     * Contacts from loadContacts; onCreateView only requests them while this list is empty.
     */
    private List<Profile> profiles;
    private List<Bitmap> bitmaps;

    private String emptyText = "";
    private String emptyTitle= "";

    private String decisionType2 = "Decision";

    /**
     * Status codes sent by submitDecision; they equal the statu values the detail view renders as
     * approved ("1") and rejected ("2").
     */
    private String approveCode = "1";
    private String declineCode = "2";


    private String docId;
    private String userId;
    private String userName;
    private String personName;
    private String companyCode;
    /**
     * Day-month-year pattern in Turkish locale, used for the registration and add dates.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Target fragment cast in onCreate; stays null when no target was set.
     */
    private ReloadListener listener;

    /**
     * Packs the five identifiers under the same keys onCreate reads back; a null argument is read
     * back as null and later goes into the request bodies as JSON null.
     */
    public static DecisionDetailFragment newInstance(String userId,String userName,String personName,String companyCode,String docId){

        DecisionDetailFragment fragment = new DecisionDetailFragment();

        Bundle args = new Bundle();
        args.putString("userId",userId);
        args.putString("userName",userName);
        args.putString("personName",personName);
        args.putString("companyCode",companyCode);
        args.putString("docId",docId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the server for pending approval counts for userId and updates the navigation drawer's
     * counter. The reply's items are summed, so ids "3" and "2" give 5, which is written and
     * shown, while a total of 0 hides the counter.
     */
    private void loadApprovalCounts() {

        StringRequest approvalCountRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // Stays null when the fragment is detached, and then every counter update below is
                // skipped.
                TextView counterText = null;

                if(getActivity()!=null) {

                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);

                    counterText = navigationView.findViewById(R.id.count);

                }

                if (!generalResponse.isHasError()) {

                    int totalCount = 0;

                    Type type = new TypeToken<List<General>>(){}.getType();

                    List<General> myModels = gson.fromJson(generalResponse.getData(), type);

                    // Each item's id carries a count as a decimal string; Integer.parseInt throws
                    // NumberFormatException on a non-numeric id, and an empty list leaves the
                    // total at 0.
                    for (General counts: myModels) {

                        totalCount = totalCount + Integer.parseInt(counts.getId());
                    }


                    if(counterText!=null){

                        counterText.setText(String.valueOf(totalCount));

                    }

                    if (totalCount != 0) {

                        if(counterText!=null){

                            counterText.setVisibility(View.VISIBLE);

                        }

                    } else {

                        if(counterText!=null){
                            counterText.setVisibility(View.GONE);
                        }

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

            // The body is a one-field JSON object with the user id, encoded as UTF-8.
            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject temp = new JsonObject();

                temp.addProperty("userId", userId);


                final String requestBody = temp.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag groups all of this fragment's requests so the Volley queue can cancel
        // them together by tag.
        approvalCountRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(approvalCountRequest);



    }

    /**
     * Fetches the photo for personCode as raw bytes and decodes them into profileImage.
     */
    private void loadProfileImage(final String personCode) {

        DocumentRequest decisionReq = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {


                // Skips empty payloads and replies that arrive after the fragment detaches; if the
                // bytes are not a decodable image, BitmapFactory returns null and the view shows
                // no bitmap over its placeholder background.
                if(getActivity()!=null && response.getBytes().length>0) {


                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                    profileImage.setImageBitmap(bitmap);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                if (getActivity() != null) {

                    AppUtils.showErrorSnackbar(getActivity(),"Resim Yüklenirken Hata Oluştu");

                }

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject temp = new JsonObject();

                // The person code is the only field in the body, so the photo depends only on
                // which author the detail reply named.
                temp.addProperty("personCode", personCode);


                final String requestBody = temp.toString();

                try {

                    return requestBody == null ? null : requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {

                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        decisionReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(decisionReq);

    }

    /**
     * Creates a fresh Dialog on each call and stores it in dialog, which showCommentDialog then
     * wires and shows, so the two must run in that order. The header and message are set only for
     * approveCode or declineCode; any other status, such as the empty string passed from onCreate,
     * keeps the layout's own texts. The dialog is not shown here.
     */
    private void showConfirmDialog(final String status){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accept_cancel);
        // Lets the back key close it without sending anything.
        dialog.setCancelable(true);

        TextView header = dialog.findViewById(R.id.header);

        TextView message = dialog.findViewById(R.id.message);

        if(status.equals(approveCode)){

            header.setText("Onayla");
            message.setText("Onaylamak istediğinize emin misiniz?");

        }else if(status.equals(declineCode)){

            header.setText("Reddet");
            message.setText("Reddetmek istediğinize emin misiniz?");

        }

        Button dialogButton = dialog.findViewById(R.id.btn_cancel);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }

    /**
     * Requests the decision identified by docId for this user and company, and fills the view from
     * the reply.
     */
    private void loadDecisionDetail(){

        StringRequest decisionReq = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/decisionapprovaldetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // Both a success and a server-reported error fall through to hiding the spinner
                // below; a network error goes to the error listener instead, so the progress
                // layout stays visible in that case.
                if (!generalResponse.isHasError()) {

                    // Cleared before refilling so a reload does not keep types from an earlier
                    // reply.
                    generals.clear();

                    decision = gson.fromJson(generalResponse.getData(), Decision.class);

                    // A reply without an id leaves every field untouched, but the content is still
                    // revealed below.
                    if(decision.getId()!=null){

                        generals.addAll(decision.getDecType());

                        // The photo request runs alongside the text filling; its reply lands later
                        // and only touches profileImage.
                        loadProfileImage(decision.getAddUser().getCode());
                        personNameView.setText(decision.getAddUser().getName());
                        personCodeView.setText(decision.getAddUser().getCode());
                        departmentView.setText(decision.getDeptName());
                        formNo.setText(decision.getFormNumber());

                        if(decision.getTransDate()!=null) {

                            regDate.setText(dateFormat.format(decision.getTransDate()));

                        }

                        if(decision.getAddDate()!=null) {

                            addDate.setText(dateFormat.format(decision.getAddDate()));

                        }

                        // Status "0" (draft) shows the approve and decline actions and hides the
                        // result panels; "1" and "2" hide the actions and show the closing note
                        // and approver description. Any other status keeps the layout's default
                        // visibility.
                        if(decision.getStatu().equals("0")){

                            statusText.setText("Taslak");

                            acceptLayout.setVisibility(View.VISIBLE);
                            declineLayout.setVisibility(View.VISIBLE);
                            descArea.setVisibility(View.GONE);
                            bottomStatic.setVisibility(View.GONE);
                            closeInfo.setVisibility(View.GONE);
                            wfDescLayout.setVisibility(View.GONE);

                        }else if(decision.getStatu().equals("1")){

                            statusText.setText("Onaylandı");

                            acceptLayout.setVisibility(View.GONE);
                            fabLayout.setVisibility(View.VISIBLE);
                            declineLayout.setVisibility(View.GONE);
                            descArea.setVisibility(View.VISIBLE);
                            bottomStatic.setVisibility(View.VISIBLE);
                            closeInfo.setVisibility(View.VISIBLE);
                            wfDescLayout.setVisibility(View.VISIBLE);

                            descConfirm.setText(decision.getApprefDec());

                            // Approval date and time, formatted in the default locale; the closing
                            // note keeps its previous text when that date is missing.
                            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                            String outputString = null;

                            if(decision.getApprefDate()!=null){

                                outputString = outputFormatter.format(decision.getApprefDate());

                                closeInfo.setText(outputString+" tarihinde\n bu karar "+decision.getApprefUser().getName()+ " tarafından onaylanmıştır.");

                            }


                        }else if(decision.getStatu().equals("2")){

                            statusText.setText("Reddedildi");

                            acceptLayout.setVisibility(View.GONE);
                            declineLayout.setVisibility(View.GONE);
                            descArea.setVisibility(View.VISIBLE);
                            bottomStatic.setVisibility(View.VISIBLE);
                            closeInfo.setVisibility(View.VISIBLE);
                            wfDescLayout.setVisibility(View.VISIBLE);

                            descConfirm.setText(decision.getApprefDec());

                            // Same date-and-time pattern as the approved branch, so both closing
                            // notes read alike apart from the verb and color.
                            SimpleDateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                            if(decision.getApprefDate()!=null){

                                String outputString = outputFormatter.format(decision.getApprefDate());

                                closeInfo.setText(outputString+" tarihinde\n bu karar "+decision.getApprefUser().getName()+ " tarafından reddedilmiştir.");
                                // Only rejected decisions color the closing note red.
                                closeInfo.setTextColor(Color.parseColor("#E53935"));

                            }

                        }


                        teamName.setText(decision.getTeam());
                        decisionName.setText(decision.getName());

                        generals.addAll(decision.getDecType());


                        // Show the name of the decision type whose code matches the decision
                        for (General item:generals) {

                            // Every item is checked, so when several share the decision's type
                            // code the last match's name is shown; with no match the type view
                            // keeps its previous text.
                            if(item.getCode().equals(decision.getType())){

                                decisionType.setText(item.getName());
                            }


                        }

                        description.setText(decision.getText());



                    }

                }else {

                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());

                }

                // Reached on both the success and the error-message paths, replacing the spinner
                // with the content.
                progressLayout.setVisibility(View.GONE);

                contentLayout.setVisibility(View.VISIBLE);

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


                JsonObject temp = new JsonObject();

                // Sends userId, companyCode as compCode and docId; null fields are written as JSON
                // null.
                temp.addProperty("userId", userId);
                temp.addProperty("compCode", companyCode);
                temp.addProperty("docId", docId);



                final String requestBody = temp.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        decisionReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(decisionReq);

    }

    /**
     * Replaces profiles with the server's contact list and builds a new autocomplete adapter over
     * it.
     */
    private void loadContacts() {

        // Cleared before the request is queued, so the list stays empty until the reply arrives,
        // and a later onCreateView in that window requests it again.
        profiles.clear();

        StringRequest contactRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Type type = new TypeToken<List<Profile>>(){}.getType();

                    List<Profile> myModels = gson.fromJson(generalResponse.getData(), type);
                    profiles.addAll(myModels);


                    profileAdapter = new ProfileAutoCompleteAdapter(getActivity(),R.layout.message_textview,profiles);

                    profileAdapter.notifyDataSetChanged();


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


                JsonObject temp = new JsonObject();
                // The body holds only the flag contactList set to "1"; no user id is sent.
                temp.addProperty("contactList", "1");

                final String requestBody = temp.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        contactRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(contactRequest);
    }

    /**
     * Relies on dialog having been built by showConfirmDialog, which onCreate and both button
     * handlers do first, and wires that instance's accept button before showing it.
     */
    private void showCommentDialog(final String statu){
        final EditText input = dialog.findViewById(R.id.input);
        input.setHint("Lütfen bir açıklama giriniz...");

        Button acceptButton = dialog.findViewById(R.id.btn_accept);


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty text, even spaces only, is sent; an empty field shows an inline
                // error and keeps the dialog open.
                if(!(TextUtils.isEmpty(input.getText()))){

                    submitDecision(input.getText().toString(),statu);
                    dialog.dismiss();

                }else if(TextUtils.isEmpty(input.getText())){

                    input.setError("Lütfen bir açıklama giriniz...");

                }
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Posts the description and status code for docId. On success it reports the outcome, switches
     * the content frame to the list, refreshes the counts and badge, and pops the back stack.
     */
    public  void submitDecision(final String description, final String statu){


        StringRequest sendDecisionApproval = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/decisionapproveref", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {


                    // Only the two known codes produce a message; any other code still continues
                    // to the list switch.
                    if (statu.equals(approveCode)) {

                        AppUtils.showSuccessSnackbar(getActivity(), "Alınan Kararlar Onaylandı!");

                    } else if (statu.equals(declineCode)) {

                        AppUtils.showInfoSnackbar(getActivity(), "Alınan Kararlar Reddedildi!");

                    }



                    // After a successful submit, the content frame switches to the decision list.
                    // "approve" and "status" tell it which action was taken.
                    Bundle bundle = new Bundle();

                    // The list fragment receives the same user identifiers, so it can query for
                    // the same user without this fragment's state.
                    Fragment fragment = new ApprovalListFragment();

                    bundle.putString("userId",userId);
                    bundle.putString("userName",userName);
                    bundle.putString("personName",personName);
                    bundle.putString("companyCode",companyCode);
                    bundle.putBoolean("approve",true);
                    bundle.putString("status",statu);
                    fragment.setArguments(bundle);

                    // The replacement is committed asynchronously, so getActivity() is still
                    // available for the count reload and preference updates that follow in this
                    // callback.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, null).commit();

                    // Refreshes the drawer's pending counter now that one item has been handled.
                    loadApprovalCounts();

                    if (BadgeUtils.isSupported(getActivity())) {

                        // Any exception from clearing the launcher badge is ignored so the stored
                        // count below is still updated.
                        try {
                            BadgeUtils.clearBadge(getActivity());
                        } catch (Exception ignored) {

                        }

                        // One pending item was handled, so lower the stored badge count
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(EXTRA_STRING, Activity.MODE_PRIVATE);

                        // A missing key is left absent; a stored 3 becomes 2, and a stored 0
                        // removes the key instead of going negative.
                        if (sharedPreferences.contains(KEY_COUNT)) {

                            int count = sharedPreferences.getInt(KEY_COUNT, 0);

                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            if (count != 0) {

                                editor.putInt(KEY_COUNT, count - 1);

                            } else {

                                editor.remove(KEY_COUNT);

                            }

                            editor.apply();
                        }

                    }

                    // Pops the newest back stack entry after the replacement has been queued.
                    getActivity().getSupportFragmentManager().popBackStack();


                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed send hides the spinner and shows the content again; the dialog was
                // already dismissed by the click handler.
                if (getActivity() != null) {

                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject temp = new JsonObject();

                temp.addProperty("userId", userId);
                temp.addProperty("docId", docId);
                temp.addProperty("statu", statu);


                // The desc field is omitted when the description is empty; the dialog path never
                // passes an empty one.
                if (!description.isEmpty()) {
                    temp.addProperty("desc", description);
                }

                final String requestBody = temp.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        sendDecisionApproval.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sendDecisionApproval);

    }

    /**
     * Sets up parsing, reads the arguments and builds an initial dialog, so showCommentDialog
     * always finds one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The quoted Z is matched as a literal letter, so server timestamps are parsed in the
        // device's default time zone without any offset conversion.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));

        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        companyCode = getArguments().getString("companyCode");
        docId = getArguments().getString("docId");

        bitmaps= new ArrayList<>();

        // Throws ClassCastException when a target fragment is set that does not implement
        // ReloadListener; yields null without a target.
        listener = (ReloadListener)getTargetFragment();

        generals = new ArrayList<>();
        profiles= new ArrayList<>();

        // Builds a dialog with an empty status, so its header keeps the layout text; the button
        // handlers rebuild it with a real code before it is shown.
        showConfirmDialog("");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items added by the host activity so none of them appear while this fragment is
        // shown.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_decision_app_general, container, false);

        profileImage = rootView.findViewById(R.id.prof_image);
        personNameView = rootView.findViewById(R.id.person_name);
        personCodeView = rootView.findViewById(R.id.person_code);
        departmentView = rootView.findViewById(R.id.department);

        formNo = rootView.findViewById(R.id.tv_form_no);

        addDate = rootView.findViewById(R.id.tvAddDate);
        statusText = rootView.findViewById(R.id.tvStatu);
        regDate = rootView.findViewById(R.id.tvRegDate);

        teamName = rootView.findViewById(R.id.tv_team_name);
        decisionName = rootView.findViewById(R.id.tv_decision_name);
        decisionType = rootView.findViewById(R.id.tv_dec_type);
        description = (TextView)rootView.findViewById(R.id.tv_desc);

        declineLayout = rootView.findViewById(R.id.lyt_decline);
        acceptLayout = rootView.findViewById(R.id.lyt_accept);

        closeInfo = rootView.findViewById(R.id.close_info);

        descConfirm = rootView.findViewById(R.id.tvDescConfirm);

        bottomStatic = rootView.findViewById(R.id.bottom_static);
        descArea = rootView.findViewById(R.id.descArea);

        progressLayout = rootView.findViewById(R.id.progress);

        contentLayout = rootView.findViewById(R.id.content);

        fabLayout = rootView.findViewById(R.id.lyt_fab);
        wfDescLayout = rootView.findViewById(R.id.lyt_wfdesc);
        acceptButton = (FloatingActionButton)rootView.findViewById(R.id.fab_accept);
        declineButton = rootView.findViewById(R.id.fab_decline);

        // Rebuilds the dialog for approval, then wires and shows it; reversing these calls would
        // wire the previous dialog instance and show a stale header.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDialog(approveCode);
                showCommentDialog(approveCode);

            }
        });

        // Same sequence as approval, with the decline code driving both the dialog text and the
        // status sent.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDialog(declineCode);
                showCommentDialog(declineCode);

            }
        });

        // Placeholder behind the photo until loadProfileImage decodes one.
        profileImage.setBackgroundResource(R.mipmap.ic_user_3);


        // profiles is created empty in onCreate, so contacts are requested on the first view
        // creation and skipped on later ones once the list is filled.
        if(profiles.isEmpty()){

            loadContacts();
        }


        // The detail is requested on every view creation, so returning to this fragment reloads it
        // and reapplies the status-based visibility.
        loadDecisionDetail();

        return rootView;
    }


}
