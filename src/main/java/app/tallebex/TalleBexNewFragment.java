/*
 * Builds a new vehicle task request screen: when the view is created it sends three POST requests
 * at once, for the company's vehicle list, the user's team list and an overtime record, and their
 * answers fill the vehicle picker, the team picker and the person header. The person shown comes
 * from the overtime answer or from a pick in the team dialog, and selectedPersonCode ties that
 * person to the vehicle whose hrCode matches. The transport type spinner shows or hides the
 * vehicle fields. The save button builds a TalleBex from the date, the person and the choices
 * made, posts it, and on success replaces this screen with the detail fragment for the returned
 * id.
 */
package app.tallebex;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import network.DocumentRequest;
import network.DocumentResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.OvertimeHolder;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VehicleMenu;
import valvotec.model.TalleBex;
import valvotec.model.TalleBexHolder;

import app.adapters.ProfileAdapter;
import app.adapters.VehicleMenuAdapter;
import adapter.ItemClickListener;
import app.util2.AppUtils;

public class TalleBexNewFragment extends Fragment {

    private String userId;
    private String companyCode;
    private User user;
    /**
     * Set up in onCreate with the "dd-MM-yyyy HH:mm" pattern. It is used only to stamp dateText
     * when the view is built, and the save button later turns that text's dashes into slashes.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses every server envelope and its nested data, and serializes the holder on save. Dates
     * use a pattern whose trailing Z is a quoted literal, so it is matched as text and not read as
     * a zone.
     */
    private Gson gson;
    private CircularImageView profileImage;
    private TextView personNameText;
    private TextView personCodeText;
    private TextView deptNameText;
    private TextView companyNameText;
    private TextView pidText;
    private FloatingActionButton saveButton;
    private TextView dateText;
    private LinearLayout companyVehicleLayout;
    private TextView companyVehicleText;
    private TextView brandModelText;
    private TextView odometerText;
    private ImageButton exchangePersonButton;
    /**
     * Both dialogs are built again on every button click, so neither keeps state between openings
     * beyond the shared adapters.
     */
    private Dialog vehicleDialog, teamDialog;
    /**
     * Backs vehicleAdapter. It is filled from loadVehicleList and later emptied and refilled in
     * place by the search box, so it can hold fewer items than the server sent.
     */
    private List<VehicleMenu> vehicleMenus;
    private VehicleMenuAdapter vehicleAdapter;
    /**
     * Backs profileAdapter. loadTeamList appends to it and nothing clears it.
     */
    private List<Profile> profiles;
    private ProfileAdapter profileAdapter;
    private AppCompatSpinner transTypeSpinner;
    private String transType;
    private View vehicleView;
    private TextView headText;
    private String userName;
    private String overtimeId;
    /**
     * The odometer of the vehicle picked in the dialog. It is sent only when the company vehicle
     * option is saved.
     */
    private String odometer;
    /**
     * The last vehicle list answer. It stays null until loadVehicleList succeeds, and the search
     * filter reads its full list from here. The save button uses a local variable of the same
     * name, which hides this field.
     */
    private TalleBexHolder talleBexHolder = null;
    /**
     * The person code sent on save and matched against each vehicle's hrCode. It is set by the
     * overtime answer or by a team pick, and it is "" before either.
     */
    private String selectedPersonCode = "";
    /**
     * Set only by a pick in the vehicle dialog. The automatic match in showAssignedVehicle shows a
     * vehicle but leaves this "" until the user picks.
     */
    private String selectedVehicleCode = "";

    /**
     * Posts compCode and userId. On success it decodes the envelope's data as a list of Profile
     * and appends it to profiles, so the team dialog shows it whenever that dialog opens.
     */
    private void loadTeamList() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehicletaskteamlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer is an envelope with an error flag, a message and a data field. The
                // data holds JSON text that is decoded a second time below.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    // An anonymous TypeToken subclass keeps the List<Profile> element type, which
                    // a plain class literal loses to erasure.
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> loadedProfiles = gson.fromJson(generalResponse.getData(), listType);
                    profiles.addAll(loadedProfiles);
                    profileAdapter.notifyDataSetChanged();

                } else {
                    // Prefers a snackbar on the host activity. A toast is tried only when no
                    // activity is attached but a context is, and with neither, nothing is shown.
                    if (getActivity() != null) {

                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Volley calls this when it sends the request. The body is a small JSON object encoded
            // as UTF-8, a charset every Java runtime must support, so the catch branch does not
            // run in practice.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("compCode", companyCode);
                requestObject.addProperty("userId", userId);

                String requestBody = requestObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Every request here shares the "MEP_WF" tag, so the queue can cancel all of them at once
        // by that tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Posts only compCode. The answer's data decodes into a TalleBexHolder whose vehicle menu list
     * is both stored whole and copied into the adapter's list.
     */
    private void loadVehicleList() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehtaskvehiclelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    // Kept in the field so that the search filter can rebuild the shown list from
                    // the full answer.
                    talleBexHolder = gson.fromJson(generalResponse.getData(), TalleBexHolder.class);
                    // An empty list leaves vehicleMenus and the shown vehicle as they were.
                    if (!talleBexHolder.getVehicleMenuList().isEmpty()) {

                        vehicleMenus.addAll(talleBexHolder.getVehicleMenuList());
                        // Picks out the vehicle whose hrCode matches selectedPersonCode. Since the
                        // loads run in parallel, this uses whatever code is set when the list
                        // arrives, which is "" until loadOvertime has answered; loadOvertime then
                        // repeats the match.
                        showAssignedVehicle();
                    }

                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("compCode", companyCode);

                String requestBody = requestObject.toString();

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

    /** Shows the vehicle of vehicleMenus whose hrCode matches selectedPersonCode, if there is one. */
    private void showAssignedVehicle() {
        // The loop does not stop at the first match. If two vehicles carry the same hrCode, the
        // text ends up with the later one. If none match, the labels keep their previous text.
        for (VehicleMenu vehicleMenu : vehicleMenus) {

            // Show the vehicle assigned to the selected person
            if (vehicleMenu.getHrCode() != null && vehicleMenu.getHrCode().equals(selectedPersonCode)) {

                companyVehicleText.setText(vehicleMenu.getPlate());
                brandModelText.setText(vehicleMenu.getBrand() + " " + vehicleMenu.getModel());

                // With a null odometer, the odometer label keeps its previous text rather than
                // being cleared.
                if (vehicleMenu.getOdometer() != null) {
                    odometerText.setText("Odometre: " + vehicleMenu.getOdometer() + " KM");
                }
            }
        }
    }

    /**
     * Posts the person code to the documents endpoint. A non-empty byte array in the answer is
     * decoded into a bitmap for the round profile image. An empty array leaves the placeholder
     * background that onCreateView set.
     */
    private void loadProfileImage(final String personCode) {
        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {

                // The activity check keeps a late answer from touching a view after the fragment
                // has detached. BitmapFactory returns null for bytes it cannot decode, and the
                // image is then cleared.
                if (getActivity() != null && response.getData().length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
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
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("personCode", personCode);

                String requestBody = requestObject.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        documentRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

    /**
     * A new dialog is created on each call. It cannot be cancelled, so it closes only through its
     * close button or a profile pick. It wraps its content, sits centred, and keeps the keyboard
     * hidden at first while letting the window resize for it.
     */
    private void createTeamDialog() {
        teamDialog = new Dialog(getActivity());
        teamDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        teamDialog.setContentView(R.layout.dialog_vehicle_team_list);
        teamDialog.setCancelable(false);

        Window window = teamDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Built the same way as the team dialog, but with the vehicle search layout. Only its close
     * button or a vehicle pick closes it.
     */
    private void createVehicleDialog() {

        vehicleDialog = new Dialog(getActivity());
        vehicleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vehicleDialog.setContentView(R.layout.dialog_vehicle_task);
        vehicleDialog.setCancelable(false);

        Window window = vehicleDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Posts userId and an empty overtimeId. From the answer's overtime personel it fills the name,
     * code and department, loads the photo and records the person code for matching and saving.
     */
    private void loadOvertime() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtime", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    OvertimeHolder overtimeHolder = gson.fromJson(generalResponse.getData(), OvertimeHolder.class);
                    loadProfileImage(overtimeHolder.getOvertime().getPersonel().getCode());
                    personNameText.setText(overtimeHolder.getOvertime().getPersonel().getName());
                    personCodeText.setText(overtimeHolder.getOvertime().getPersonel().getCode());
                    // This must be set before showAssignedVehicle, which compares each hrCode with
                    // it. Whichever of this answer and the vehicle list arrives second is the one
                    // that produces the match.
                    selectedPersonCode = overtimeHolder.getOvertime().getPersonel().getCode();
                    showAssignedVehicle();
                    deptNameText.setText(overtimeHolder.getOvertime().getDeptName());


                    Format formatter = new SimpleDateFormat("dd-MM-yyyy");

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
        })

        {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("userId", userId);
                requestObject.addProperty("overtimeId", "");

                String requestBody = requestObject.toString();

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
     * Attaches the shared profileAdapter each time, so the dialog lists whatever loadTeamList has
     * appended by the moment it opens.
     */
    private void showTeamDialog() {

        RecyclerView recyclerTeam = teamDialog.findViewById(R.id.recyclerVehTeam);
        recyclerTeam.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerTeam.setHasFixedSize(true);
        recyclerTeam.setAdapter(profileAdapter);

        ImageButton btnClose = teamDialog.findViewById(R.id.btn_close_team);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamDialog.dismiss();
            }
        });

        teamDialog.show();
        // The background drawable is applied after show, once the dialog window is set up.
        teamDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }


    /**
     * Attaches the shared vehicleAdapter and a search box that filters by plate. The list starts
     * with whatever vehicleMenus holds now, either the full list or the result of the last search.
     */
    private void showVehicleDialog() {

        final RecyclerView recyclerVeh = vehicleDialog.findViewById(R.id.recyclerSearchVehicles);
        recyclerVeh.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerVeh.setHasFixedSize(true);
        recyclerVeh.setAdapter(vehicleAdapter);

        SearchView searchView = vehicleDialog.findViewById(R.id.searchView);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // vehicleMenus backs the adapter, so it is emptied and refilled in place. The full
                // source list is talleBexHolder, which stays untouched. Until it has loaded,
                // the shown list stays empty.
                vehicleMenus.clear();
                vehicleAdapter.notifyDataSetChanged();
                recyclerVeh.setVisibility(View.VISIBLE);
                if (talleBexHolder == null) {
                    return false;
                }
                for (VehicleMenu vehicleMenu : talleBexHolder.getVehicleMenuList()) {
                    // The query and the plate are uppercased with Turkish rules, where "i" becomes
                    // the dotted capital "İ".
                    if (vehicleMenu.getPlate().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        vehicleMenus.add(vehicleMenu);
                        vehicleMenu.getId();
                    }
                }

                vehicleAdapter.notifyDataSetChanged();

                // Returning false leaves the SearchView to its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };

        searchView.setQueryHint(getString(R.string.selfServiceCarTrackSearch));
        searchView.setOnQueryTextListener(queryTextListener);

        ImageButton btnClose = vehicleDialog.findViewById(R.id.btn_close_veh);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleDialog.dismiss();
            }
        });

        vehicleDialog.show();
        vehicleDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }


    /**
     * Reads the launch arguments and builds both adapters before any view exists. Their click
     * callbacks touch views that onCreateView assigns, and those views are in place before any
     * list item can be tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            overtimeId = getArguments().getString("overtimeId");
            companyCode = getArguments().getString("companyCode");
            userName = getArguments().getString("userName");

            if (getArguments() != null) {
                // The "user" argument is JSON text decoded with a fresh Gson that has no date
                // pattern set.
                user = new Gson().fromJson(getArguments().getString("user"), User.class);
            }
        }

        profiles = new ArrayList<>();
        vehicleMenus = new ArrayList<>();

        // A vehicle pick shows its plate, brand, model and odometer, and stores its id and
        // odometer for the save. It then closes the dialog.
        vehicleAdapter = new VehicleMenuAdapter(vehicleMenus, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {

                VehicleMenu vehicle = (VehicleMenu) data;
                headText.setVisibility(View.VISIBLE);
                odometerText.setVisibility(View.VISIBLE);
                brandModelText.setVisibility(View.VISIBLE);
                companyVehicleText.setText(vehicle.getPlate());
                brandModelText.setText(vehicle.getBrand() + " " + vehicle.getModel());
                odometerText.setText("Odometre: " + vehicle.getOdometer() + " KM");
                vehicleView.setVisibility(View.VISIBLE);
                selectedVehicleCode = vehicle.getId();
                odometer = vehicle.getOdometer();
                vehicleDialog.dismiss();

            }

            @Override
            public void onItemLongClick(View view, Object data, int position) {

            }
        });


        // A team pick replaces the header and the person code and reloads the photo. Unlike the
        // overtime answer, it does not run the vehicle match again, so the vehicle shown stays as
        // it was.
        profileAdapter = new ProfileAdapter(profiles, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {

                Profile profile = (Profile) data;
                personNameText.setText(profile.getName());
                personCodeText.setText(profile.getPersonelCode());
                deptNameText.setText(profile.getDept());
                loadProfileImage(profile.getPersonelCode());
                teamDialog.dismiss();
                selectedPersonCode = profile.getPersonelCode();
            }

            @Override
            public void onItemLongClick(View view, Object data, int position) {

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears every item already in the menu before the fragment adds its own, so the toolbar
        // shows no inherited actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * Inflates the form, wires the pickers, spinner and save button, and then starts the three
     * loads. The views must be assigned before those loads start, because their callbacks write
     * into the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vehicle_task_new, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);

        toolbar.setTitle("Yeni Araç Görev Talebi");
        // The toolbar becomes the activity's action bar, and that makes the host call
        // onCreateOptionsMenu above.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        profileImage = v.findViewById(R.id.prof_image);
        personNameText = v.findViewById(R.id.person_name);
        personCodeText = v.findViewById(R.id.person_code);
        deptNameText = v.findViewById(R.id.deptName);
        companyNameText = v.findViewById(R.id.companyName);
        pidText = v.findViewById(R.id.pid);
        saveButton = v.findViewById(R.id.fabSaveVehTask);
        dateText = v.findViewById(R.id.date);
        transTypeSpinner = v.findViewById(R.id.spTransType);
        companyVehicleLayout = v.findViewById(R.id.lyt_company_vehicle);
        companyVehicleText = v.findViewById(R.id.tvCompanyVehicle);
        brandModelText = v.findViewById(R.id.tvBrandModel);
        // The vehicle fields start hidden, and only the company vehicle option in the spinner
        // reveals them.
        companyVehicleText.setVisibility(View.GONE);
        brandModelText.setVisibility(View.GONE);
        headText = v.findViewById(R.id.tvHead);
        odometerText = v.findViewById(R.id.tvOdometer);
        odometerText.setVisibility(View.GONE);
        vehicleView = v.findViewById(R.id.viewVeh);

        exchangePersonButton = v.findViewById(R.id.ibExchangePerson);
        exchangePersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTeamDialog();
                showTeamDialog();
            }
        });

        companyVehicleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVehicleDialog();
                showVehicleDialog();
            }
        });

        // The spinner labels come from a string array resource. The listener and the save switch
        // compare those labels as literal text, so the array entries must match those literals
        // exactly.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                Arrays.asList(getResources().getStringArray(R.array.transType))
        );

        transTypeSpinner.setAdapter(adapter);
        transTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                transType = (String) transTypeSpinner.getSelectedItem();
                // Choosing "Şirket Aracı" reveals the plate label and the divider. Any other
                // choice hides them along with the header text.
                if (transType.equals("Şirket Aracı")) {
                    companyVehicleText.setVisibility(View.VISIBLE);
                    vehicleView.setVisibility(View.VISIBLE);

                } else {
                    headText.setVisibility(View.GONE);
                    vehicleView.setVisibility(View.GONE);
                    companyVehicleText.setVisibility(View.GONE);
                }

                // Brand, model and odometer follow the same test, so they are shown or hidden
                // together with the plate.
                brandModelText.setVisibility(transType.equals("Şirket Aracı") ? View.VISIBLE : View.GONE);
                odometerText.setVisibility(transType.equals("Şirket Aracı") ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Taken once, when the view is built, so the saved date is the time the screen opened.
        // Formatting with "dd-MM-yyyy HH:mm" and splitting at the single space gives the date part
        // and the time part, which are joined again further down.
        String[] datetime = dateFormat.format(new Date()).split(" ");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The prompt entry is itself a spinner item. Saving while it is selected shows an
                // error and sends nothing.
                if (transTypeSpinner.getSelectedItem().equals("-Ulaşım Şekli Seçiniz-")) {
                    AppUtils.showErrorSnackbar(getActivity(), "Lütfen bir ulaşım tipi seçiniz!");
                } else {

                    TalleBexHolder talleBexHolder = new TalleBexHolder();

                    TalleBex talleBex = new TalleBex();
                    // The shown "dd-MM-yyyy HH:mm" text is sent as "dd/MM/yyyy HH:mm". Only the
                    // dashes change, and the time part stays as it was.
                    talleBex.setTaskDate(dateText.getText().toString().replace("-", "/"));
                    // Only the third argument, the person code, is filled. The two others are sent
                    // as "".
                    talleBex.setPersonel(new General("", "", selectedPersonCode));
                    // otmId starts empty here. Only "Şirket Aracı" sends the picked vehicle,
                    // below.
                    talleBex.setOtmId("");
                    // Both flags start as "0" for a new request.
                    talleBex.setStatu("0");
                    talleBex.setConf("0");

                    // Maps each spinner label to a two-letter code. A label that matches no case
                    // leaves the transport type unset on the object that is sent.
                    switch (transTypeSpinner.getSelectedItem().toString()) {
                        case "Şirket Aracı":
                            talleBex.setTransType("CV");
                            talleBex.setOtmId(selectedVehicleCode);
                            talleBex.setOdometer(odometer);
                            break;


                        case "Hava Yolu":
                            talleBex.setTransType("AB");

                            break;

                        case "Toplu Ulaşım":
                            talleBex.setTransType("MT");

                            break;

                        case "Taksi":
                            talleBex.setTransType("TV");

                            break;

                        case "Diğer":
                            talleBex.setTransType("OV");

                            break;

                    }

                    talleBexHolder.setTalleBex(talleBex);
                    // The operation code "1" travels as opCode next to the holder.
                    saveTalleBex(talleBexHolder, "1");

                }
            }
        });

        // Joins the date and time parts back together with a single space.
        dateText.setText(datetime[0] + " " + datetime[1]);
        profileImage.setBackgroundResource(R.mipmap.ic_user_3);

        // The three loads run in parallel, and their answers can come back in any order. That is
        // why both the vehicle list and the overtime answer call showAssignedVehicle.
        loadVehicleList();
        loadTeamList();
        loadOvertime();

        return v;
    }

    /**
     * Posts the holder together with the operation code, user and company. On success it opens the
     * detail screen for the id in the answer's data, and on failure it shows the server message or
     * a service error.
     */
    private void saveTalleBex(final TalleBexHolder talleBexHolder, final String operation) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehtasksavedel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("companyCode", companyCode);
                    // On success the envelope's data holds the new request's id, which the detail
                    // fragment receives as its argument.
                    bundle.putString("talleBexId", generalResponse.getData());
                    Fragment talleBexDetailFragment = new TalleBexDetailFragment();
                    talleBexDetailFragment.setArguments(bundle);
                    // The activity check runs only after the bundle is built. If the fragment has
                    // detached by then, it neither navigates nor shows the toast.
                    if (getActivity() == null) {
                        return;
                    }
                    // Replaces the fragment in content_frame without adding a back stack entry, so
                    // back does not return to this form.
                    getActivity().getSupportFragmentManager().
                            beginTransaction().replace(R.id.content_frame, talleBexDetailFragment, "vehicletaskdetail").commit();

                    AppUtils.showSuccessToast(getActivity(), "Araç Görev Talebiniz Kaydedilmiştir.");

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
                JsonObject requestObject = new JsonObject();
                // The holder is serialized to JSON text and stored as a string property, so the
                // body carries JSON inside a JSON string rather than a nested object.
                requestObject.addProperty("vehicletaskholder", gson.toJson(talleBexHolder));
                requestObject.addProperty("opCode", operation);
                requestObject.addProperty("userId", userId);
                requestObject.addProperty("compCode", companyCode);

                String requestBody = requestObject.toString();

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
