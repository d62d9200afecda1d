/*
 * Shows one staff demand awaiting approval and lets the user accept or decline it through a
 * backend reached with Volley POST requests carrying JSON bodies. onCreateView starts two loads:
 * the contacts, fetched only while the contact list is empty, and the demand detail. The detail
 * response fills staffHolder and the code-to-name lookup lists, then fills every text view and
 * decides whether the accept and decline buttons stay visible. Each button builds a fresh dialog
 * that requires a description before submitApproval sends status "B" or "C". A successful submit
 * refreshes the approval badge count, lowers the stored launcher badge count and pops this screen
 * off the back stack.
 */
package app.approval;

import android.app.Dialog;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import badge.BadgeUtils;
import network.DocumentRequest;
import network.DocumentResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapter.ReloadListener;
import app.adapters.ProfileAutoCompleteAdapter;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.StaffHolder;

/**
 * Expects an arguments bundle holding userId, companyCode and requestId. Every request it sends
 * shares the same tag and is queued through RequestSingleton.
 */
public class StaffApprovalDetailFragment extends Fragment {

    private CircularImageView profileImage;
    /**
     * Views for the demand details, found once in onCreateView and written only by the detail
     * response listener.
     */
    private TextView personNameText, personCodeText, departmentText, taskText, deptText, staffDateText, personCountText, positionText, posDateText, reasonText, infoText, wageText, shortDefText, ageRangeText, locationText, foreignLangText, eduText, otherText, fringeBenefitsText, closeInfoText;
    private LinearLayout datePosLayout, infoLayout, fabLayout;
    /**
     * Lookup tables copied from the detail response. Each entry pairs a code with a display name,
     * and the code fields of the staff record are matched against these codes.
     */
    private List<General> taskList, deptList, langList, langLevelList, eduList;
    private List<Profile> contactList;
    /**
     * Stays null until a detail response without error arrives. submitApproval reads the person
     * code from it when the request body is built.
     */
    private StaffHolder staffHolder;
    private FloatingActionButton acceptFab, declineFab;
    private Gson gson;
    private ProfileAutoCompleteAdapter contactAdapter;
    private RelativeLayout progressLayout, bottomLayout, detailLayout;
    /**
     * Rebuilt by setupAcceptDialog and setupDeclineDialog each time a button is pressed, so each
     * dialog opens with an empty description field.
     */
    private Dialog acceptDialog, declineDialog;
    private String userId, companyCode, requestId;
    private ReloadListener targetListener;

    /**
     * Asks the server for per-category approval counts and writes their sum into the count badge
     * of the host's navigation drawer. It is called after a successful submit, so its reply may
     * arrive after this screen has been popped.
     */
    private void loadApprovalCount() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/approvalcounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);

                        // Stays null when the fragment is detached, and every badge update below
                        // checks for that.
                        TextView badgeText = null;
                        if (getActivity() != null) {
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            badgeText = navigationView.findViewById(R.id.count);
                        }

                        if (!gResponse.isHasError()) {
                            Type type = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> generalList = gson.fromJson(gResponse.getData(), type);

                            // The ids are summed as integers: ids "2" and "3" give 5, which is
                            // written to the badge and shown. A sum of 0 is written but the badge
                            // is hidden.
                            int count = 0;
                            for (General g : generalList) {
                                count += Integer.parseInt(g.getId());
                            }

                            if (badgeText != null) {
                                badgeText.setText(String.valueOf(count));
                            }
                            if (count == 0) {
                                if (badgeText != null) {
                                    badgeText.setVisibility(View.GONE);
                                }
                            } else if (badgeText != null) {
                                badgeText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A server-side error is reported with the message returned by the
                            // server.
                            AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());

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
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is the JSON text {"userId": ...} encoded as UTF-8. Every request in
                // this class builds its body the same way.
                JsonObject params = new JsonObject();
                params.addProperty("userId", userId);

                try {
                    return params == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag lets every request from this screen be cancelled together through the
        // Volley queue.
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);

    }

    /**
     * Posts the person code and receives raw image bytes through DocumentRequest, then shows them
     * in the round profile image.
     */
    private void loadProfileImage(final String personCode) {
        DocumentRequest dr = new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse mResponse) {
                        // An empty byte array leaves the placeholder background set in
                        // onCreateView. The detach check keeps the view from being touched after
                        // the screen has gone.
                        if (getActivity() != null && mResponse.getData().length > 0) {
                            // BitmapFactory returns null for bytes it cannot decode, which leaves
                            // the image view with no bitmap over the placeholder background.
                            Bitmap b = BitmapFactory.decodeByteArray(mResponse.getData(), 0, mResponse.getData().length);
                            profileImage.setImageBitmap(b);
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
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject params = new JsonObject();
                params.addProperty("personCode", personCode);

                try {
                    return params == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }
        };

        dr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(dr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onCreateOptionsMenu below take part in building the toolbar menu.
        setHasOptionsMenu(true);

        // Date fields in parsed JSON must match this ISO-style pattern with milliseconds and a
        // literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // getArguments must not be null here. Any key that is missing gives a null value, which is
        // later sent to the server as JSON null.
        userId = getArguments().getString("userId");
        companyCode = getArguments().getString("companyCode");
        requestId = getArguments().getString("requestId");

        // If a target fragment is set, it must implement ReloadListener or this cast throws
        // ClassCastException. With no target the field is simply null.
        targetListener = (ReloadListener) getTargetFragment();

        // The lists are created once per fragment instance, so they outlive a view that is
        // destroyed and recreated.
        taskList = new ArrayList<>();
        deptList = new ArrayList<>();
        langList = new ArrayList<>();
        langLevelList = new ArrayList<>();
        eduList = new ArrayList<>();
        contactList = new ArrayList<>();

        // The accept dialog is built here as well as on every accept click, so acceptDialog is
        // never null once the fragment is created.
        setupAcceptDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes the items contributed by the activity or by other fragments, so this
        // screen shows an empty toolbar menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_staff_app_detail, container, false);

        Toolbar toolbar = rootview.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalStaffDemApprDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // The toolbar comes from this fragment's layout, so it becomes the activity's action bar
        // only while this view exists.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        profileImage = rootview.findViewById(R.id.prof_image);
        personNameText = rootview.findViewById(R.id.person_name);
        personCodeText = rootview.findViewById(R.id.person_code);
        departmentText = rootview.findViewById(R.id.department);
        taskText = rootview.findViewById(R.id.tv_task);
        deptText = rootview.findViewById(R.id.tv_dept);
        staffDateText = rootview.findViewById(R.id.tv_staff_date);
        personCountText = rootview.findViewById(R.id.tv_person_cnt);
        positionText = rootview.findViewById(R.id.tv_position);
        posDateText = rootview.findViewById(R.id.tv_pos_date);
        reasonText = rootview.findViewById(R.id.tv_reason);
        infoText = rootview.findViewById(R.id.tv_info);
        datePosLayout = rootview.findViewById(R.id.ly_date_pos);
        infoLayout = rootview.findViewById(R.id.ly_info);
        wageText = rootview.findViewById(R.id.tv_wage);
        shortDefText = rootview.findViewById(R.id.tv_short_def);
        ageRangeText = rootview.findViewById(R.id.tv_age_range);
        locationText = rootview.findViewById(R.id.tv_location);
        foreignLangText = rootview.findViewById(R.id.tv_foreign_lang);
        eduText = rootview.findViewById(R.id.tv_edu);
        otherText = rootview.findViewById(R.id.tvOther);
        fringeBenefitsText = rootview.findViewById(R.id.tv_fringe_benefits);
        acceptFab = rootview.findViewById(R.id.fab_accept);
        declineFab = rootview.findViewById(R.id.fab_decline);
        fabLayout = rootview.findViewById(R.id.lyt_fab);
        bottomLayout = rootview.findViewById(R.id.bottom_static);
        closeInfoText = rootview.findViewById(R.id.close_info);
        progressLayout = rootview.findViewById(R.id.fragmentProgress);
        detailLayout = rootview.findViewById(R.id.detail);

        // A new dialog is built before each show, so text typed into an earlier accept dialog is
        // never carried over.
        acceptFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupAcceptDialog();
                showAcceptDialog();
            }
        });

        declineFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDeclineDialog();
                showDeclineDialog();
            }
        });

        // The placeholder stays visible until loadProfileImage decodes an image.
        profileImage.setBackgroundResource(R.mipmap.ic_user_3);

        // Contacts are loaded only once per fragment instance. A recreated view reuses the list
        // already filled.
        if (contactList.isEmpty()) {
            loadContacts();
        }

        // Called on every view creation, so returning to this screen reloads the demand from the
        // server.
        loadStaffDetail();

        return rootview;
    }

    private void loadStaffDetail() {
        taskList.clear();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/staffapprovaldetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        String code = "";

                        if (!generalResponse.isHasError()) {
                            staffHolder = gson.fromJson(generalResponse.getData(), StaffHolder.class);

                            //**** PROFILE IMAGE ****//

                            loadProfileImage(staffHolder.getStaff().getPhone().getCode());

                            //**** PERSON NAME & CODE ****//

                            personNameText.setText(staffHolder.getStaff().getPhone().getName());
                            // Name and person code both come from the staff record's getPhone
                            // object, which also supplies the code passed to loadProfileImage.
                            personCodeText.setText(staffHolder.getStaff().getPhone().getCode());

                            //**** DEPARTMENT ****//

                            departmentText.setText(staffHolder.getStaff().getDepartment());

                            taskList.clear();
                            // getResources below needs the fragment still attached.
                            if (staffHolder != null && getActivity() != null) {
                                // These lookups are appended without clearing, except taskList, so
                                // each reload adds the lists from the new response after the
                                // entries already held.
                                taskList.addAll(staffHolder.getPersonDegree());
                                deptList.addAll(staffHolder.getDepartmentList());
                                langList.addAll(staffHolder.getLanguageList());
                                langLevelList.addAll(staffHolder.getLanguageLevel());
                                eduList.addAll(staffHolder.getEducationList());

                                // Each loop scans the whole list and the last matching code wins.
                                // With no match, the view keeps its layout text.
                                for (General g : taskList) {
                                    if (staffHolder.getStaff().getUserId().equals(g.getCode())) {
                                        taskText.setText(g.getName());
                                    }
                                }

                                for (General g : deptList) {
                                    if (staffHolder.getStaff().getCompany().equals(g.getCode())) {
                                        deptText.setText(g.getName());
                                    }
                                }

                                //**** STAFF DATE FORMAT CHANGING ****//

                                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                // Both dates start null so that a failed parse falls back to the
                                // raw server text.
                                Date staffDate = null;
                                Date positionDate = null;

                                // The two parses share one try block. If the first date fails to
                                // parse, the second is never attempted, so both fields show their
                                // raw text.
                                try {
                                    staffDate = serverFormat.parse(staffHolder.getStaff().getDept());
                                    positionDate = serverFormat.parse(staffHolder.getStaff().getSoc2());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Re-emits the parsed dates day first, as dd-MM-yyyy. A date that
                                // did not parse is shown as the server sent it.
                                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                                String staDate = staffDate != null ? displayFormat.format(staffDate) : staffHolder.getStaff().getDept();
                                String posDate = positionDate != null ? displayFormat.format(positionDate) : staffHolder.getStaff().getSoc2();

                                //**** STAFF DEMAND INFO ****//

                                staffDateText.setText(staDate);
                                // The person count is appended directly after the label resource
                                // text, with no separator added here.
                                personCountText.setText(getResources().getString(R.string.person_cnt).concat(String.valueOf(staffHolder.getStaff().getPersonelCode())));

                                //**** POSITION INFO ****//

                                if (staffHolder.getStaff().getTckNo().equals("B")) {
                                    // getTckNo "B" selects the new position layout: the position
                                    // date and its row are hidden and the info row is shown.
                                    positionText.setText(R.string.new_pos);
                                    posDateText.setVisibility(View.GONE);
                                    infoText.setVisibility(View.VISIBLE);
                                    datePosLayout.setVisibility(View.GONE);
                                    // The value is turned into text before the switch, so only "0"
                                    // and "1" set a reason. Any other value leaves reasonText as
                                    // it was.
                                    String tag = String.valueOf(staffHolder.getStaff().getMobilePhone());
                                    switch (tag) {
                                        case "0":
                                            reasonText.setText(R.string.stafPlanned);
                                            break;

                                        case "1":
                                            reasonText.setText(R.string.StaffNonPlan);
                                            break;
                                    }
                                } else if (staffHolder.getStaff().getTckNo().equals("A")) {
                                    // getTckNo "A" selects the current position layout, which
                                    // shows the formatted position date and hides the info row.
                                    // Any other value changes none of these views.
                                    positionText.setText(R.string.curr_pos);
                                    posDateText.setVisibility(View.VISIBLE);
                                    posDateText.setText(posDate);

                                    // Six reason codes, A to F, each pick a string resource. C and
                                    // E also append a detail value, and any unlisted code leaves
                                    // reasonText unchanged.
                                    switch (staffHolder.getStaff().getSoc1()) {
                                        case "A":
                                            reasonText.setText(R.string.resign);
                                            break;

                                        case "B":
                                            reasonText.setText(R.string.dismissal);
                                            break;

                                        case "C":
                                            // For code C the getSoc3 value is appended after a
                                            // fixed label, and for code E the getSoc4 value is
                                            // appended the same way.
                                            reasonText.setText(getResources().getString(R.string.transferred).concat(" - Yeri: ").concat(staffHolder.getStaff().getSoc3()));
                                            break;

                                        case "D":
                                            reasonText.setText(R.string.retired);
                                            break;

                                        case "E":
                                            reasonText.setText(getResources().getString(R.string.went_army).concat(" - Süresi: ").concat(String.valueOf(staffHolder.getStaff().getSoc4())));
                                            break;

                                        case "F":
                                            reasonText.setText(R.string.other);
                                            break;
                                    }
                                    infoLayout.setVisibility(View.GONE);
                                }

                                //**** STAFF DETAIL ****//

                                wageText.setText(getResources().getString(R.string.net_wage_range).concat(String.valueOf(staffHolder.getStaff().getTitle()).concat("-").concat(String.valueOf(staffHolder.getStaff().getLatitude()))));
                                // The wage range is built as label, then getTitle, then "-", then
                                // getLatitude, with String.valueOf turning null into the text
                                // "null".
                                shortDefText.setText(getResources().getString(R.string.short_def).concat(" ").concat(staffHolder.getStaff().isImageExist()));
                                ageRangeText.setText(getResources().getString(R.string.age_range).concat(" ").concat(String.valueOf(staffHolder.getStaff().getBirthCity()).concat("-").concat(String.valueOf(staffHolder.getStaff().getAddress()))));
                                locationText.setText(getResources().getString(R.string.location).concat(" ").concat(String.valueOf(staffHolder.getStaff().getBirthDate())));

                                // The level name is looked up only after a language code matches.
                                // With no match both names stay empty and the line ends as the
                                // label, a space and "/".
                                String langName = "";
                                String LangLevelName = "";
                                for (General g : langList) {
                                    if (staffHolder.getStaff().getLongitude().equals(g.getCode())) {
                                        langName = g.getName();

                                        // The level list is scanned once for each matching
                                        // language entry, and the last matching level wins.
                                        for (General lg : langLevelList) {
                                            if (staffHolder.getStaff().getManagerCode().equals(lg.getCode())) {
                                                LangLevelName = lg.getName();
                                            }
                                        }
                                    }
                                }

                                // For example, with language name L and level name M, the text
                                // becomes the label, a space, then "L/M".
                                foreignLangText.setText(getResources().getString(R.string.foreign_lang).concat(" ").concat(langName).concat("/").concat(LangLevelName));

                                // Unlike the other lookups, an education code that matches nothing
                                // leaves eduText with its layout text and no label.
                                for (General edu : eduList) {
                                    if (staffHolder.getStaff().getEmail().equals(edu.getCode()))
                                        eduText.setText(getResources().getString(R.string.edu).concat(" ").concat(edu.getName()));

                                }

                                otherText.setText(staffHolder.getStaff().getOpManager());

                                //**** EXTRA ****//

                                List<String> itemList = new ArrayList<>();

                                // Each flag that is true adds one fixed item to the fringe
                                // benefits list, always in this order.
                                if (staffHolder.getStaff().hasComputer()) {
                                    itemList.add("PC");
                                }
                                if (staffHolder.getStaff().hasBusinessCard()) {
                                    itemList.add("Kartvizit");
                                }
                                if (staffHolder.getStaff().hasCompanyCar()) {
                                    itemList.add("Şirket Aracı");
                                }
                                if (staffHolder.getStaff().hasMultinetCard()) {
                                    itemList.add("Multinet Kartı");
                                }
                                if (staffHolder.getStaff().hasCompanyPhone()) {
                                    itemList.add("Şirket Telefonu");
                                }
                                if (staffHolder.getStaff().hasWorkDesk()) {
                                    itemList.add("Çalışma Masası");
                                }
                                if (staffHolder.getStaff().hasWorkUniform()) {
                                    itemList.add("İş Elbisesi");
                                }
                                if (staffHolder.getStaff().hasOther()) {
                                    // The getOther flag adds the record's getName value as free
                                    // text instead of a fixed label.
                                    itemList.add(staffHolder.getStaff().getName());
                                }
                                // comma-separated, no separator after the last item
                                int count = itemList.size();
                                // count falls to 0 only on the last item. For the items PC, A and
                                // B the text grows to "PC, ", then "PC, A, ", then "PC, A, B". An
                                // empty list leaves the text empty.
                                for (String item : itemList) {
                                    if (--count == 0) {
                                        code += item;
                                    } else if (count != 0) {
                                        code += item.concat(", ");
                                    }
                                }

                                // The label is followed by a space even when no benefit was
                                // selected.
                                fringeBenefitsText.setText(getResources().getString(R.string.fringe_benefits).concat(" ").concat(code));

                                // The getBirthCounty value "B" matches the status that
                                // submitApproval sends on accept. The demand is then shown as
                                // closed with green text, and the accept and decline buttons are
                                // hidden.
                                if (staffHolder.getStaff().getBirthCounty().equals("B")) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    closeInfoText.setVisibility(View.VISIBLE);
                                    closeInfoText.setText("Bu Personel Talebi Onaylanmıştır");
                                    closeInfoText.setTextColor(Color.parseColor("#4CAF50"));

                                    fabLayout.setVisibility(View.GONE);

                                } else if (staffHolder.getStaff().getBirthCounty().equals("C")) {
                                    // "C" matches the decline status. The same closing row is
                                    // shown without a custom colour, and the buttons are hidden.
                                    // Any other value leaves the buttons available.
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    closeInfoText.setVisibility(View.VISIBLE);
                                    closeInfoText.setText("Bu Personel Talebi Reddedilmiştir");

                                    fabLayout.setVisibility(View.GONE);

                                }
                            }
                        } else {
                            // On a server error, no view is filled and the layout text stays, but
                            // the detail layout is still revealed below.
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // The progress view is swapped for the detail view whenever a response
                        // arrives, whether or not it carried an error.
                        progressLayout.setVisibility(View.GONE);
                        detailLayout.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure keeps the progress view on screen, because only the
                        // success listener swaps the layouts.
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }

                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject params = new JsonObject();

                params.addProperty("requestId", requestId);
                params.addProperty("compCode", companyCode);
                params.addProperty("userId", userId);

                try {
                    return params == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Fetches the contact list, with a body that carries only the flag contactList = "1", and
     * keeps the profiles in contactList.
     */
    private void loadContacts() {
        contactList.clear();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/contacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The adapter below needs the activity, which a screen already left no
                        // longer has.
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type collectionType = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> loadedContacts = gson.fromJson(generalResponse.getData(), collectionType);

                            // The parsed profiles are appended to the list that was cleared when
                            // this load started.
                            contactList.addAll(loadedContacts);
                            // The adapter is built over the same list object, so later changes to
                            // contactList show through it.
                            contactAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, contactList);
                            contactAdapter.notifyDataSetChanged();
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
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject params = new JsonObject();
                params.addProperty("contactList", "1");

                try {
                    return params == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Builds a fresh accept dialog without a title bar, which the user can dismiss with back or
     * with its cancel button. Its accept button is wired in showAcceptDialog.
     */
    private void setupAcceptDialog() {
        acceptDialog = new Dialog(getActivity());
        acceptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        acceptDialog.setContentView(R.layout.dialog_staff_approve);
        acceptDialog.setCancelable(true);

        Button cancelButton = acceptDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptDialog.dismiss();
            }
        });
    }

    /**
     * Mirrors setupAcceptDialog for the decline layout. Its cancel button only dismisses the
     * dialog.
     */
    private void setupDeclineDialog() {
        declineDialog = new Dialog(getActivity());
        declineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        declineDialog.setContentView(R.layout.dialog_staff_decline);
        declineDialog.setCancelable(true);

        Button cancelButton = declineDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineDialog.dismiss();
            }
        });
    }

    /**
     * Sets the dialog title and wires the accept button to submit status "B". A description is
     * required, so an empty field only shows an error on the field and keeps the dialog open.
     */
    private void showAcceptDialog() {
        TextView title = acceptDialog.findViewById(R.id.message);
        final EditText descText = acceptDialog.findViewById(R.id.et_desc);

        title.setText(getString(R.string.accept_staff_demand));

        Button yesButton = acceptDialog.findViewById(R.id.btn_accept);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(descText.getText())) {
                    // The request is queued before the dialog closes, and the dialog does not wait
                    // for the server's answer.
                    submitApproval("B", descText.getText().toString());
                    acceptDialog.dismiss();
                } else {
                    if (TextUtils.isEmpty(descText.getText())) {
                        descText.setError(getString(R.string.notDescAlert));
                    }
                }
            }
        });

        acceptDialog.show();
        // The window exists once show has run, so the rounded background is applied after showing.
        acceptDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Same flow as showAcceptDialog, but it reads the description from the decline layout's field
     * and submits status "C".
     */
    private void showDeclineDialog() {
        TextView title = declineDialog.findViewById(R.id.message);
        final EditText descText = declineDialog.findViewById(R.id.ref_desc);

        title.setText(getString(R.string.decline_staff_demand));

        Button yesButton = declineDialog.findViewById(R.id.btn_accept);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(descText.getText())) {
                    submitApproval("C", descText.getText().toString());
                    declineDialog.dismiss();
                } else {
                    if (TextUtils.isEmpty(descText.getText())) {
                        descText.setError(getString(R.string.notDescAlert));
                    }
                }
            }
        });

        declineDialog.show();
        declineDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Sends the decision for this demand. status is "B" to accept, and any other value is reported
     * as a decline. staffHolder must already be loaded, because the body reads the person code
     * from it when the queue sends the request.
     */
    public void submitApproval(final String status, final String desc) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/staffapprove", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);
                if (!gResponse.isHasError()) {

                    // Only "B" is shown as success, and every other status gets the decline
                    // message shown as an error snackbar.
                    if (status.equals("B")) {
                        AppUtils.showSuccessSnackbar(getActivity(), "PERSONEL TALEBİ ONAYLANDI");

                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), "PERSONEL TALEBİ REDDEDİLDİ!");

                    }

                    // Refreshes the drawer badge, because the decision changes the number of
                    // pending approvals.
                    loadApprovalCount();

                    // Failures while removing the launcher badge are swallowed so that they cannot
                    // stop the stored count update or the navigation below.
                    if (BadgeUtils.isBadgeSupported(getActivity())) {
                        try {
                            BadgeUtils.removeBadge(getActivity());
                        } catch (Exception ex) {
                            // a failed badge update is ignored
                        }
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        if (sharedPreferences.contains("count_key")) {
                            // The stored count goes down by one, so 3 becomes 2. A stored 0
                            // removes the key instead of going negative, and with no key nothing
                            // is written.
                            int count = sharedPreferences.getInt("count_key", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (count == 0) {
                                editor.remove("count_key");
                            } else {
                                count--;
                                editor.putInt("count_key", count);
                            }

                            editor.apply();
                        }
                    }
                    // Leaving the screen returns to the previous entry on the back stack once the
                    // decision is accepted by the server.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the detail view is shown again so the user can retry from
                // the same screen.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject params = new JsonObject();
                // The status key is spelled "statu", and appId carries the requestId from the
                // fragment arguments.
                params.addProperty("statu", status);
                params.addProperty("userId", userId);
                params.addProperty("appId", requestId);
                params.addProperty("personelId", staffHolder.getStaff().getPhone().getCode());

                // A caller that passes an empty description sends no desc key. The dialogs in this
                // class always pass non-empty text.
                if (!desc.isEmpty()) {
                    params.addProperty("desc", desc);
                }
                try {
                    return params == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }
}
