/*
 * Shows one vehicle task with its person, date, transport type, vehicle and steps, and lets the
 * user update, delete, submit or unlock it. onCreate reads the ids from the arguments and builds
 * three lists with their adapters. onCreateView binds views, wires listeners and fires four Volley
 * POST requests whose JSON replies fill those shared lists and views in whatever order they
 * arrive. The task reply decides which controls are enabled and sets the isReadOnly and isApprove
 * flags that later clicks consult. Team and vehicle dialog picks feed selectedPersonCode,
 * vehicleCode and odometer, which the update button packs into a new holder for saveTask.
 */
package app.tallebex;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.VehicleCustomer;
import valvotec.model.VehicleMenu;
import valvotec.model.TalleBex;
import valvotec.model.TalleBexHolder;

import app.adapters.ProfileAdapter;
import app.adapters.VehicleMenuAdapter;
import app.adapters.TalleBexAdapter;
import network.DocumentRequest;
import network.DocumentResponse;
import app.util2.AppUtils;
import app.util2.ViewAnimations;
import adapter.ItemClickListener;

/**
 * Needs a host that is a BaseActivity, because onCreateView casts getActivity() to it to install
 * the toolbar; any other host throws ClassCastException there. It also relies on arguments holding
 * "talleBexId", "userId" and "companyCode", since every request body is built from them.
 */
public class TalleBexDetailFragment extends Fragment {

    /**
     * Built once in onCreate and used both to parse every GeneralResponse with its data and to
     * serialize the holder that saveTask sends.
     */
    private Gson gson;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * These stay null when the fragment has no arguments bundle, and the request bodies then carry
     * those properties as JSON null.
     */
    private String companyCode;
    private String userId;
    private String taskId;
    private TextView dateText, personNameText, personCodeText, deptNameText;
    private CircularImageView profileImage;
    /**
     * addFab opens and closes the action menu through toggleActionButtons; updateOvertimeFab
     * saves, deleteOvertimeFab deletes, and sendAcceptFab and sendUnlockFab call confirmTask with
     * "1" and "0".
     */
    private FloatingActionButton addFab, newFab, deleteOvertimeFab, updateOvertimeFab, sendAcceptFab, sendUnlockFab;
    private View backdropView;
    /**
     * The same instance is held by stepAdapter, so fetchTaskSteps changes it in place and then
     * notifies the adapter; assigning a new list here would detach it from the adapter.
     */
    private List<VehicleCustomer> steps;
    /**
     * Backs profileAdapter in the team dialog; each successful team-list reply appends to it and
     * nothing in this class clears it.
     */
    private List<Profile> profiles;
    /**
     * The visible rows of vehicleAdapter. vehicleHolder keeps the full server list, and the search
     * listener refills this list from it on every keystroke.
     */
    private List<VehicleMenu> vehicleMenus;
    private TalleBexAdapter stepAdapter;
    private VehicleMenuAdapter vehicleAdapter;
    private AppCompatSpinner transTypeSpinner;
    private ImageButton exchangePersonButton;
    private ImageButton addStepButton;
    private ProfileAdapter profileAdapter;
    private ImageView emptyStepImage;
    private RecyclerView stepRecycler;
    private View vehicleView;
    private TextView companyVehicleText, brandModelText, headText, odometerText, statusText;
    private Dialog teamDialog, vehicleDialog;
    private TextView unlockText, acceptExpenseText;
    private LinearLayout deleteLayout, acceptLayout, saveLayout;
    private LinearLayout contentLayout;
    private RelativeLayout progressLayout;
    /**
     * vehicleCode and odometer are what the update button sends for a company vehicle; they are
     * set by the CV branch of fetchTask and by a pick in the vehicle dialog.
     */
    private String transType, vehicleCode, personCode, brandModel, vehicleName, odometer;
    /**
     * Set by each successful fetchTask reply and sent unchanged by the delete confirmation. When
     * conf is "1" or "2" its statu has been forced to "1" before that.
     */
    private TalleBexHolder taskHolder = null;
    /**
     * Full vehicle list of the last successful vehicle-list reply; the plate search reads from it.
     */
    private TalleBexHolder vehicleHolder = null;
    /**
     * Person code of the task's person, first from fetchTask and then from any team-dialog pick.
     * It drives the vehicle match in fetchVehicleList and is the only person field the update
     * sends.
     */
    private String selectedPersonCode = "";
    /**
     * Mirrors whether the action menu is open; toggleActionButtons stores what rotateFab returns.
     */
    private boolean isBackdropVisible = false;
    /**
     * isReadOnly stops step rows from opening and keeps toggleActionButtons from animating the
     * save and delete layouts; isApprove is passed to the step screen. Both start false and are
     * changed by fetchTask and confirmTask.
     */
    private boolean isReadOnly = false, isApprove = false, isLocked = false;

    /**
     * Loads the steps of the task by posting userId and the task id under "fvd10Id"; a successful
     * reply replaces the contents of steps and refreshes stepAdapter.
     */
    private void fetchTaskSteps() {
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/vehicletasksteps", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clears before reading the reply, so a server-side error also leaves the step
                // list empty instead of showing stale steps.
                steps.clear();
                stepAdapter.notifyDataSetChanged();
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The anonymous TypeToken subclass keeps the generic List<VehicleCustomer>
                    // type, which a plain class literal would lose to erasure.
                    Type stepListType = new TypeToken<List<VehicleCustomer>>() {
                    }.getType();
                    List<VehicleCustomer> cusList = gson.fromJson(generalResponse.getData(), stepListType);
                    steps.addAll(cusList);

                    // With zero steps nothing here changes visibility, so emptyStepImage and
                    // stepRecycler keep their state; with one or more the placeholder is hidden
                    // and the list shown.
                    if (steps.size() != 0) {
                        emptyStepImage.setVisibility(View.GONE);
                        stepRecycler.setVisibility(View.VISIBLE);
                        stepAdapter.notifyDataSetChanged();
                    }

                    stepAdapter.notifyDataSetChanged();
                } else {
                    // A server-side failure carries its own message, shown as a snackbar while an
                    // activity is attached.
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    else if (getContext() != null)
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                else if (getContext() != null)
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("userId", userId);
                jsObj.addProperty("fvd10Id", taskId);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request of this screen shares this tag, so one cancelAll with it on the shared
        // queue would reach all of them.
        postReq.setTag("MEP_WF");
        // Enqueued on the single app-wide queue; Volley delivers the reply later on the main
        // thread, which is why the listeners touch views directly.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * Loads the people the user may assign, posting compCode and userId; successful replies are
     * appended to profiles.
     */
    private void fetchTeamList() {
        StringRequest req = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/vehicletaskteamlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse cencelResponse = gson.fromJson(response, GeneralResponse.class);
                if (!cencelResponse.isHasError()) {
                    Type groupListType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> list = gson.fromJson(cencelResponse.getData(), groupListType);
                    // profileAdapter isn't notified here; the rows appear when setupTeamDialog
                    // attaches the adapter to a newly built dialog.
                    profiles.addAll(list);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), cencelResponse.getMessage());
                    else if (getContext() != null)
                        Toast.makeText(getActivity(), cencelResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // The progress overlay is hidden after a server-side error as well as after
                // success.
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                else if (getContext() != null)
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("compCode", companyCode);
                jsObj.addProperty("userId", userId);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Loads the company's vehicles, posting only compCode. It runs once from onCreateView and
     * again from fetchTask for a company-vehicle task.
     */
    private void fetchVehicleList() {
        StringRequest req = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/vehtaskvehiclelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse cencelResponse = gson.fromJson(response, GeneralResponse.class);
                if (!cencelResponse.isHasError()) {
                    // vehicleHolder stays null until the first successful response; until then
                    // the vehicle search listener finds nothing.
                    vehicleHolder = gson.fromJson(cencelResponse.getData(), TalleBexHolder.class);
                    // An empty vehicle list leaves the shown list and the vehicle texts untouched.
                    if (!vehicleHolder.getVehicleMenus().isEmpty()) {
                        // Menus replace the shown list. This runs once from onCreateView and
                        // again for a company vehicle task. The search listener rebuilds the shown
                        // list from vehicleHolder instead.
                        vehicleMenus.clear();
                        vehicleMenus.addAll(vehicleHolder.getVehicleMenus());
                        // Fills the vehicle texts from the menu whose hrCode equals
                        // selectedPersonCode. When this reply beats fetchTask, that code is still
                        // the empty initial value, so the repeat call from the CV branch is the
                        // one that runs with the loaded person. If two menus share the code, the
                        // later one's plate and model win.
                        for (VehicleMenu m : vehicleMenus) {
                            if (m.getHrCode() != null && m.getHrCode().equals(selectedPersonCode)) {
                                companyVehicleText.setText(m.getPlate());
                                brandModelText.setText(m.getBrand() + " " + m.getModel());
                                odometerText.setVisibility(View.VISIBLE);
                                // Without an odometer the text keeps its previous value, although
                                // the view has just been made visible.
                                if (m.getOdometer() != null)
                                    odometerText.setText("Odometre: " + m.getOdometer() + " KM");
                            }
                        }
                    }

                    progressLayout.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), cencelResponse.getMessage());
                    else if (getContext() != null)
                        Toast.makeText(getActivity(), cencelResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // The overlay is hidden on success and on a server-side error, and the error
                // listener below hides it on a transport failure too.
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                else if (getContext() != null)
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();

                progressLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("compCode", companyCode);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fetches the person's photo as raw bytes through DocumentRequest, posting only personCode,
     * and puts it into profileImage.
     */
    private void loadProfileImage(String personCode) {
        DocumentRequest docRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // Skips the update once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    // An empty byte array keeps the current image. Bytes BitmapFactory can't
                    // decode give a null bitmap, which clears the image view.
                    if (response.getData().length > 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                        profileImage.setImageBitmap(bmp);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only logs the trace and shows a fixed message; the current image
                // stays.
                error.printStackTrace();
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("personCode", personCode);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        docRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(docRequest);
    }

    /**
     * Builds a fresh, untitled team dialog on each call but doesn't show it; setupTeamDialog must
     * follow, since it finds views inside this dialog and calls show().
     */
    private void showTeamDialog() {
        teamDialog = new Dialog(getActivity());
        teamDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        teamDialog.setContentView(R.layout.dialog_vehicle_team_list);
        // Not cancelable, so back and outside taps don't close it; only the close button or a pick
        // dismisses it.
        teamDialog.setCancelable(false);

        Window window = teamDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window wraps its content and is centred on screen.
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The keyboard starts hidden and, when opened, resizes the window instead of covering it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Same construction as showTeamDialog for the vehicle search layout; setupVehicleDialog must
     * run afterwards to wire and show it.
     */
    private void showVehicleDialog() {
        vehicleDialog = new Dialog(getActivity());
        vehicleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vehicleDialog.setContentView(R.layout.dialog_vehicle_task);
        vehicleDialog.setCancelable(false);

        Window window = vehicleDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Loads the task itself, posting the task id as "vehicleId" with userId, and applies it to the
     * header, transport type, status texts and button states.
     */
    private void fetchTask() {

        StringRequest postReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/tallebex", new Response.Listener<String>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // With no task id the whole reply is ignored, so this path never hides the overlay
                // or reveals the content.
                if (taskId != null) {
                    if (!generalResponse.isHasError()) {
                        taskHolder = gson.fromJson(generalResponse.getData(), TalleBexHolder.class);
                        // All header, type and status handling sits inside this check; a task
                        // without a personel gets none of it, though the content is still revealed
                        // below.
                        if (taskHolder.getTalleBex().getPersonel() != null) {
                            loadProfileImage(taskHolder.getTalleBex().getPersonel().getCode());
                            personNameText.setText(taskHolder.getTalleBex().getPersonel().getName());
                            personCodeText.setText(taskHolder.getTalleBex().getPersonel().getCode());
                            // Set before the type switch, so the second fetchVehicleList started
                            // in the CV branch matches this person's vehicle.
                            selectedPersonCode = taskHolder.getTalleBex().getPersonel().getCode();

                            personCode = taskHolder.getTalleBex().getPersonel().getCode();
                            deptNameText.setText(taskHolder.getTalleBex().getDeptName());

                            Date date = null;
                            // Server dates are read as yyyy-MM-dd HH:mm and shown as dd-MM-yyyy
                            // HH:mm. The update button later turns the shown text into dd/MM/yyyy
                            // HH:mm by swapping dashes for slashes.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {

                                if (taskHolder.getTalleBex().getTaskDate() != null)
                                    date = dateFormat.parse(taskHolder.getTalleBex().getTaskDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A missing or unparsable date leaves dateText as it was.
                            if (date != null) {
                                SimpleDateFormat tempo = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
                                String tarih = tempo.format(date);
                                String time = hour.format(date);
                                dateText.setText(tarih + " " + time);
                            }
                            if (taskHolder.getTalleBex().getTransType() != null) {
                                // Codes map to spinner positions 1 to 5 in the order of the
                                // transType string array; an unknown code leaves the selection
                                // unchanged. setSelection makes the spinner listener run, which
                                // shows or hides the vehicle views by label.
                                switch (taskHolder.getTalleBex().getTransType()) {
                                    case "CV":
                                        // Fetched again here so the matching loop runs with the
                                        // person code set above.
                                        fetchVehicleList();
                                        transTypeSpinner.setSelection(1);
                                        companyVehicleText.setVisibility(View.VISIBLE);
                                        vehicleCode = taskHolder.getTalleBex().getOtmId();
                                        personCode = taskHolder.getTalleBex().getPlate();
                                        brandModel = taskHolder.getTalleBex().getBrand();
                                        vehicleName = taskHolder.getTalleBex().getModel();
                                        // A null odometer keeps any earlier value, so an update
                                        // can still send one.
                                        if (taskHolder.getTalleBex().getOdometer() != null)
                                            odometer = taskHolder.getTalleBex().getOdometer();
                                        companyVehicleText.setText(taskHolder.getTalleBex().getPlate());
                                        headText.setVisibility(View.VISIBLE);
                                        brandModelText.setVisibility(View.VISIBLE);
                                        brandModelText.setText(taskHolder.getTalleBex().getBrand() + " " + taskHolder.getTalleBex().getModel());
                                        odometerText.setVisibility(View.VISIBLE);
                                        if (taskHolder.getTalleBex().getOdometer() != null)
                                            odometerText.setText("Odometre: " + odometer + " KM");
                                        vehicleView.setVisibility(View.VISIBLE);
                                        break;
                                    case "TV":
                                        transTypeSpinner.setSelection(2);
                                        break;
                                    case "MT":
                                        transTypeSpinner.setSelection(3);
                                        break;
                                    case "AB":
                                        transTypeSpinner.setSelection(4);
                                        break;
                                    case "OV":
                                        transTypeSpinner.setSelection(5);
                                        break;
                                }
                            }
                            // Status "0" turns the editing controls and the accept button on and
                            // hides unlock. Status "1" turns editing off, shows the unlock button
                            // and sets isReadOnly so step rows won't open. Any other status keeps
                            // the state set in onCreateView.
                            if (taskHolder.getTalleBex().getStatu().equals("0")) {
                                exchangePersonButton.setEnabled(true);
                                addStepButton.setEnabled(true);
                                companyVehicleText.setEnabled(true);
                                transTypeSpinner.setEnabled(true);
                                isLocked = false;
                                isReadOnly = false;
                                sendAcceptFab.setVisibility(View.VISIBLE);
                                sendUnlockFab.setVisibility(View.GONE);
                                acceptExpenseText.setVisibility(View.VISIBLE);
                                unlockText.setVisibility(View.GONE);
                                saveLayout.setVisibility(View.VISIBLE);
                                deleteLayout.setVisibility(View.VISIBLE);
                                isReadOnly = false;
                                isLocked = false;
                            } else if (taskHolder.getTalleBex().getStatu().equals("1")) {
                                sendAcceptFab.setVisibility(View.GONE);
                                sendUnlockFab.setVisibility(View.VISIBLE);
                                acceptExpenseText.setVisibility(View.GONE);
                                unlockText.setVisibility(View.VISIBLE);
                                saveLayout.setVisibility(View.VISIBLE);
                                deleteLayout.setVisibility(View.VISIBLE);
                                exchangePersonButton.setEnabled(false);
                                addStepButton.setEnabled(false);
                                companyVehicleText.setEnabled(false);
                                transTypeSpinner.setEnabled(false);
                                isReadOnly = true;
                                isLocked = true;
                            }
                            // conf "1" or "2" forces statu to "1" in taskHolder, hides addFab so
                            // the action menu can't be opened, and disables editing. isReadOnly
                            // ends up false and isApprove true, so step rows open again and tell
                            // the step screen about the approval state.
                            if (taskHolder.getTalleBex().getConf().equals("1")) {
                                taskHolder.getTalleBex().setStatu("1");
                                statusText.setText("Onaylandı");
                                addFab.setVisibility(View.GONE);
                                addStepButton.setEnabled(false);
                                exchangePersonButton.setEnabled(false);
                                companyVehicleText.setEnabled(false);
                                transTypeSpinner.setEnabled(false);

                                isApprove = true;
                                isReadOnly = false;
                            } else if (taskHolder.getTalleBex().getConf().equals("2")) {
                                taskHolder.getTalleBex().setStatu("1");
                                statusText.setText("Reddedildi");
                                addFab.setVisibility(View.GONE);
                                addStepButton.setEnabled(false);
                                exchangePersonButton.setEnabled(false);
                                companyVehicleText.setEnabled(false);
                                transTypeSpinner.setEnabled(false);
                                isReadOnly = false;
                                isApprove = true;
                            } else {
                                // Any other conf shows the third label and keeps the buttons
                                // chosen by the status above.
                                statusText.setText("Açık");
                            }
                        }

                        // The content is revealed only after a successful task reply.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This error listener shows only the generic message; the overlay stays up.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                // The task id travels as "vehicleId" here, while the step and confirm bodies name
                // it "fvd10Id" and "taskId".
                jsObj.addProperty("vehicleId", taskId);
                jsObj.addProperty("userId", userId);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * Attaches the shared profileAdapter to the list in the dialog built by showTeamDialog and
     * shows it; calling it before showTeamDialog would find no dialog.
     */
    private void setupTeamDialog() {
        final RecyclerView recycle = teamDialog.findViewById(R.id.recyclerVehTeam);
        recycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells the list that item changes don't change its own size, which saves
        // relayouts.
        recycle.setHasFixedSize(true);
        recycle.setAdapter(profileAdapter);

        ImageButton btn_close_team = teamDialog.findViewById(R.id.btn_close_team);
        btn_close_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without changing the selected person.
                teamDialog.dismiss();
            }
        });

        teamDialog.show();

    }

    /**
     * Wires the dialog from showVehicleDialog with the shared vehicleAdapter, a plate search and
     * the close button, then shows it.
     */
    private void setupVehicleDialog() {
        final RecyclerView recycle = vehicleDialog.findViewById(R.id.recyclerSearchVehicles);
        recycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycle.setHasFixedSize(true);

        recycle.setAdapter(vehicleAdapter);

        SearchView searchView = vehicleDialog.findViewById(R.id.searchView);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change rebuilds the shown list from vehicleHolder, so deleting characters
                // brings earlier matches back. Before the first successful vehicle reply
                // vehicleHolder is null and the list stays empty. An empty query matches every
                // plate, because contains("") is true.
                vehicleMenus.clear();
                vehicleAdapter.notifyDataSetChanged();
                recycle.setVisibility(View.VISIBLE);
                if (vehicleHolder != null)
                for (VehicleMenu element : vehicleHolder.getVehicleMenus()) {
                    // Both sides are upper-cased with the Turkish locale, so a lowercase i typed
                    // by the user maps to the same capital as in the plate text; a query "34"
                    // keeps every plate containing "34".
                    if (element.getPlate().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        vehicleMenus.add(element);
                    }
                }

                vehicleAdapter.notifyDataSetChanged();
                // Returning false leaves SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setQueryHint(getString(R.string.selfServiceCarTrackSearch));
        searchView.setOnQueryTextListener(queryTextListener);

        ImageButton btn_close_veh = vehicleDialog.findViewById(R.id.btn_close_veh);
        btn_close_veh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleDialog.dismiss();
            }
        });

        vehicleDialog.show();

        // The background drawable is applied to the window after show().
        vehicleDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Posts a holder with an operation code plus the user and company; from this class opCode "1"
     * is the update and "2" the delete.
     */
    private void saveTask(final TalleBexHolder talleBexHolder, final String opCode) {
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/vehtasksavedel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // After a successful delete the toast shows and a back press pops this screen.
                    if (opCode.equals("2")) {
                        AppUtils.showSuccessToast(getActivity(), "Araç Görev Talebiniz Silinmiştir!");
                        getActivity().onBackPressed();
                    } else {
                        AppUtils.showSuccessToast(getActivity(), "Araç Görev Talebiniz Güncellenmiştir.");
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                // The holder is serialized to a JSON string and embedded as a string property, so
                // the server receives it encoded twice rather than as a nested object.
                jsObj.addProperty("vehicletaskholder", gson.toJson(talleBexHolder));
                jsObj.addProperty("opCode", opCode);
                jsObj.addProperty("userId", userId);
                jsObj.addProperty("compCode", companyCode);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * Sends a status change for the task: "1" submits it, "0" unlocks it. On success the action
     * menu is toggled and buttons and flags follow the new status.
     */
    private void confirmTask(final String statu) {
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/demand/vehicletaskconfirm", new Response.Listener<String>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // Runs before the flags change, so the save and delete layouts animate by the
                    // old isReadOnly. For instance, with the menu open and isReadOnly false,
                    // submitting animates all three layouts out; unlocking from a submitted task
                    // animates only acceptLayout, then the "0" branch shows save and delete
                    // directly.
                    toggleActionButtons(addFab);
                    // "1" hides delete and switches the editing controls off; isReadOnly then
                    // keeps step rows closed.
                    if (statu.equals("1")) {
                        deleteLayout.setVisibility(View.GONE);
                        sendUnlockFab.setVisibility(View.VISIBLE);
                        sendAcceptFab.setVisibility(View.GONE);
                        acceptExpenseText.setVisibility(View.GONE);

                        exchangePersonButton.setEnabled(false);
                        addStepButton.setEnabled(false);
                        companyVehicleText.setEnabled(false);
                        transTypeSpinner.setEnabled(false);
                        isLocked = true;
                        unlockText.setVisibility(View.VISIBLE);
                        isReadOnly = true;

                    } else if (statu.equals("0")) {
                        saveLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                        sendUnlockFab.setVisibility(View.GONE);
                        sendAcceptFab.setVisibility(View.VISIBLE);
                        updateOvertimeFab.setVisibility(View.VISIBLE);
                        acceptExpenseText.setVisibility(View.VISIBLE);
                        unlockText.setVisibility(View.GONE);

                        exchangePersonButton.setEnabled(true);
                        addStepButton.setEnabled(true);
                        companyVehicleText.setEnabled(true);
                        transTypeSpinner.setEnabled(true);
                        isLocked = false;
                        isReadOnly = false;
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
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsObj = new JsonObject();
                // Unlike the other bodies this one names the task id "taskId".
                jsObj.addProperty("userId", userId);
                jsObj.addProperty("taskId", taskId);
                jsObj.addProperty("statu", statu);

                String requestBody = jsObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * Opens the new-step screen over the whole content area with userId, companyCode and taskId.
     * add keeps this fragment beneath it and the back stack entry lets back return here; steps are
     * not reloaded on return, since fetchTaskSteps runs only from onCreateView.
     */
    private void openStepEditor() {
        Fragment fragment = new TalleBexNewStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("companyCode", companyCode);
        bundle.putString("taskId", taskId);
        fragment.setArguments(bundle);
        FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
        tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tr.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    private void toggleActionButtons(View clickedFab) {

        // rotateFab receives the wanted new state, and its return value becomes the stored state.
        isBackdropVisible = ViewAnimations.rotateFab(clickedFab, !isBackdropVisible);

        if (isBackdropVisible) {
            ViewAnimations.showIn(acceptLayout);
            // In read-only mode only acceptLayout animates; save and delete keep whatever
            // visibility they had.
            if (!isReadOnly) {
                ViewAnimations.showIn(deleteLayout);
                ViewAnimations.showIn(saveLayout);
            }
            // The backdrop is shown with the menu and hidden with it.
            backdropView.setVisibility(View.VISIBLE);

        } else {
            ViewAnimations.showOut(acceptLayout);
            if (!isReadOnly) {
                ViewAnimations.showOut(deleteLayout);
                ViewAnimations.showOut(saveLayout);
            }
            backdropView.setVisibility(View.GONE);

        }
    }

    /**
     * Runs before onCreateView: reads the arguments and creates the three lists and the adapters
     * that hold them, so the fetch methods started later can fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);

        // Dates inside the JSON are parsed with this pattern, including milliseconds and a literal
        // Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        if (getArguments() != null) {
            // The task id arrives under "talleBexId" but is passed on to step screens as
            // "taskId".
            taskId = getArguments().getString("talleBexId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
        }
        // The adapters are built over these exact instances; later code only clears and refills
        // them.
        steps = new ArrayList<>();
        profiles = new ArrayList<>();
        vehicleMenus = new ArrayList<>();
        // A vehicle pick stores its id and odometer for the update and fills the plate, model and
        // odometer texts. A null odometer is stored as null even though the text keeps its
        // previous value.
        vehicleAdapter = new VehicleMenuAdapter(vehicleMenus, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                VehicleMenu vehicleMenu = (VehicleMenu) item;
                vehicleCode = vehicleMenu.getId();
                companyVehicleText.setText(vehicleMenu.getPlate());
                brandModelText.setText(vehicleMenu.getBrand() + " " + vehicleMenu.getModel());
                odometer = vehicleMenu.getOdometer();
                if (vehicleMenu.getOdometer() != null)
                    odometerText.setText("Odometre: " + vehicleMenu.getOdometer() + " KM");
                vehicleView.setVisibility(View.VISIBLE);
                brandModelText.setVisibility(View.VISIBLE);
                odometerText.setVisibility(View.VISIBLE);
                vehicleDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });
        // A team pick updates the shown person and photo and stores the person code; only that
        // code goes into an update.
        profileAdapter = new ProfileAdapter(profiles, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                Profile profile = (Profile) item;
                personNameText.setText(profile.getName());
                personCodeText.setText(profile.getPersonelCode());
                deptNameText.setText(profile.getDept());
                loadProfileImage(profile.getPersonelCode());
                teamDialog.dismiss();
                selectedPersonCode = profile.getPersonelCode();
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });
        stepAdapter = new TalleBexAdapter(steps, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Step rows open only when not read-only; the clicked step's id and isApprove go
                // to the step screen, which is added over this one with a back stack entry.
                if (!isReadOnly) {
                    VehicleCustomer vehicleCustomer = (VehicleCustomer) item;

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("companyCode", companyCode);
                    bundle.putString("taskId", taskId);
                    bundle.putString("stepId", vehicleCustomer.getId());
                    bundle.putBoolean("isApprove", isApprove);
                    Fragment fragment = new TalleBexStepFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
                    tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tr.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items the host put in the menu, so this screen shows no options.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds views, sets listeners and an initial button state, then starts the four requests; the
     * lists and adapters from onCreate must already exist.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tallebex_dem_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        profileImage = view.findViewById(R.id.prof_image);
        personNameText = view.findViewById(R.id.person_name);
        personCodeText = view.findViewById(R.id.person_code);
        deptNameText = view.findViewById(R.id.deptName);

        acceptLayout = view.findViewById(R.id.lyt_accept);
        saveLayout = view.findViewById(R.id.lyt_save);
        deleteLayout = view.findViewById(R.id.lyt_delete);
        backdropView = view.findViewById(R.id.back_drop);
        addFab = view.findViewById(R.id.fab_add);
        newFab = view.findViewById(R.id.fabyeni);
        deleteOvertimeFab = view.findViewById(R.id.deleteOvertime);
        updateOvertimeFab = view.findViewById(R.id.fabUpdateOvertime);
        sendAcceptFab = view.findViewById(R.id.sendAcceptExpense);
        sendUnlockFab = view.findViewById(R.id.sendUnlockExpense);
        contentLayout = view.findViewById(R.id.content);
        progressLayout = view.findViewById(R.id.progress);
        exchangePersonButton = view.findViewById(R.id.ibExchangePerson);
        addStepButton = view.findViewById(R.id.ibAddStep);
        dateText = view.findViewById(R.id.date);
        vehicleView = view.findViewById(R.id.viewVeh);
        emptyStepImage = view.findViewById(R.id.iv_emptyStepView);
        companyVehicleText = view.findViewById(R.id.tvCompanyVehicle);
        brandModelText = view.findViewById(R.id.tvBrandModel);
        headText = view.findViewById(R.id.tvHead);
        odometerText = view.findViewById(R.id.tvOdometer);
        statusText = view.findViewById(R.id.tvStatu);

        stepRecycler = view.findViewById(R.id.recyclerStep);
        stepRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        stepRecycler.setHasFixedSize(true);
        stepRecycler.setAdapter(stepAdapter);
        // The list is shown from the start, empty until fetchTaskSteps fills it.
        stepAdapter.notifyDataSetChanged();
        stepRecycler.setVisibility(View.VISIBLE);

        transTypeSpinner = view.findViewById(R.id.spTransType);
        // Items come from the transType string array. Their order must match positions 1 to 5 used
        // by fetchTask, and their text must match the labels compared in this listener and in the
        // update button.
        List<String> spList = Arrays.asList(getResources().getStringArray(R.array.transType));
        ArrayAdapter<String> plAdp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, spList);
        transTypeSpinner.setAdapter(plAdp);
        transTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires after fetchTask's setSelection, so the loaded type decides the
                // vehicle views too.
                transType = (String) transTypeSpinner.getSelectedItem();
                // This compares the visible label, so the array text and this literal must match.
                // Other types hide the vehicle views but keep vehicleCode and odometer; an update
                // sends them for a company vehicle only.
                if (transType.equals("Şirket Aracı")) {
                    companyVehicleText.setVisibility(View.VISIBLE);
                    headText.setVisibility(View.VISIBLE);
                } else {
                    vehicleView.setVisibility(View.GONE);
                    companyVehicleText.setVisibility(View.GONE);
                    brandModelText.setVisibility(View.GONE);
                    odometerText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each click builds and wires a new vehicle dialog; show comes first because setup looks
        // up views in the new dialog.
        companyVehicleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehicleDialog();
                setupVehicleDialog();
            }
        });
        // Same show-then-setup order for the team dialog.
        exchangePersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTeamDialog();
                setupTeamDialog();
            }
        });

        // Opens the new-step screen; the button is disabled while the task is locked or decided.
        addStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStepEditor();
            }
        });

        unlockText = view.findViewById(R.id.tvUnlock);
        acceptExpenseText = view.findViewById(R.id.tvAcceptExpense);
        // Prepares the three layouts before toggleActionButtons first animates them.
        ViewAnimations.init(saveLayout);
        ViewAnimations.init(acceptLayout);
        ViewAnimations.init(deleteLayout);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActionButtons(view);
            }
        });
        newFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Builds a fresh holder instead of editing taskHolder, so only the fields set here reach
        // the server: date, person code, task id, statu and conf "0", transport type, and for a
        // company vehicle the otmId and odometer.
        updateOvertimeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalleBexHolder talleBexHolder = new TalleBexHolder();
                TalleBex talleBex = new TalleBex();
                // Shown text dd-MM-yyyy HH:mm becomes dd/MM/yyyy HH:mm here. If the date never
                // loaded, whatever the layout shows is sent.
                talleBex.setTaskDate(dateText.getText().toString().replace("-", "/"));
                // Only the person code is filled; the other two constructor arguments are empty
                // strings.
                talleBex.setPersonel(new General("", "", selectedPersonCode));
                talleBex.setOtmId("");
                talleBex.setId(taskId);
                talleBex.setStatu("0");
                talleBex.setConf("0");
                String tf = transTypeSpinner.getSelectedItem().toString();
                // Labels map back to the same codes that fetchTask turns into positions 1 to 5.
                // Any other label leaves the trans type unset. otmId and the odometer are sent
                // only for a company vehicle.
                switch (tf) {
                    case "Şirket Aracı":
                        talleBex.setTransType("CV");
                        talleBex.setOtmId(vehicleCode);
                        talleBex.setOdometer(odometer);
                        break;
                    case "Taksi":
                        talleBex.setTransType("TV");
                        break;
                    case "Toplu Ulaşım":
                        talleBex.setTransType("MT");
                        break;
                    case "Hava Yolu":
                        talleBex.setTransType("AB");
                        break;
                    case "Diğer":
                        talleBex.setTransType("OV");
                        break;
                }
                talleBexHolder.setTalleBex(talleBex);

                // opCode "1" makes saveTask show the update toast and stay on this screen.
                saveTask(talleBexHolder, "1");
            }
        });
        // Asks for confirmation, then sends the loaded taskHolder with opCode "2"; a successful
        // delete pops this screen.
        deleteOvertimeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Araç Görev Talebi Silme Onayı");
                builder.setMessage("Araç görev talebinizi silmek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // taskHolder is the holder from the last fetchTask reply, with statu
                        // possibly forced to "1" by conf.
                        saveTask(taskHolder, "2");
                    }
                });
                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Asks for confirmation before submitting the task with statu "1".
        sendAcceptFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Araç Görev Talebi Yönetici Onayı");
                builder.setMessage("Araç Görev talebinizi yönetici onayına göndermek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmTask("1");
                        // The dialog closes at once; the result shows when confirmTask's reply
                        // arrives.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Unlocking goes straight to confirmTask without a confirmation dialog.
        sendUnlockFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controls and flags are unlocked by the "0" branch of confirmTask once the
                // server accepts the request.
                confirmTask("0");

            }
        });

        // Placeholder behind the photo until loadProfileImage sets a bitmap.
        profileImage.setBackgroundResource(R.mipmap.ic_user_3);

        // Initial button state until the task itself has been loaded
        if (isReadOnly) {
            // Reached only when the view is rebuilt after fetchTask or confirmTask set isReadOnly,
            // since the field starts false.
            sendAcceptFab.setVisibility(View.GONE);
            sendUnlockFab.setVisibility(View.VISIBLE);
            acceptExpenseText.setVisibility(View.GONE);
            unlockText.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            addStepButton.setEnabled(true);
            companyVehicleText.setEnabled(true);
            exchangePersonButton.setEnabled(true);
            transTypeSpinner.setEnabled(true);

        } else if (!isReadOnly) {
            // On first creation this branch runs: unlock shows, delete is hidden and editing stays
            // off until fetchTask applies the loaded status.
            sendAcceptFab.setVisibility(View.GONE);
            sendUnlockFab.setVisibility(View.VISIBLE);
            acceptExpenseText.setVisibility(View.GONE);
            unlockText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            addStepButton.setEnabled(false);
            companyVehicleText.setEnabled(false);
            exchangePersonButton.setEnabled(false);
            transTypeSpinner.setEnabled(false);
        }

        // Queued in this order, but the replies may arrive in any order. The vehicle texts can be
        // written by both the vehicle and the task reply, the later one winning, and the overlay
        // is hidden by whichever of the team, vehicle or task replies finishes first.
        fetchTeamList();
        fetchVehicleList();
        fetchTaskSteps();
        fetchTask();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
