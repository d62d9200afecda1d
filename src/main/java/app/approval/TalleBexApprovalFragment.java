/*
 * Shows one vehicle task request for an approver and lets them approve or reject it. onCreate
 * reads the task, user and company ids from the arguments and builds the step adapter.
 * onCreateView binds the layout and sends two POST requests in parallel, one for the request
 * header and one for its steps. Their Gson-parsed responses fill the views and the shared
 * customers list. Accept and decline both open one confirmation dialog, which calls submitApproval
 * with status "1" or "2". A successful submit refreshes the approval counter and the badge,
 * notifies the target fragment and pops the back stack.
 */
package app.approval;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.TalleBexApproveAdapter;
import badge.BadgeUtils;
import base.BaseActivity;
import network.DocumentRequest;
import network.DocumentResponse;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.VehicleCustomer;
import valvotec.model.TalleBexHolder;
import com.google.gson.reflect.TypeToken;
import com.android.volley.toolbox.StringRequest;
import app.util2.AppUtils;
import app.tallebex.TalleBexStepFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * The host must set a target fragment that implements ReloadListener before onCreate runs, because
 * onCreate casts it and submitApproval calls it after a successful submit.
 */
public class TalleBexApprovalFragment extends Fragment{
    /**
     * taskId, userId and companyCode come only from the argument bundle and go into every request
     * body, so they are null if the arguments are missing; pendingToast is shown once in onAttach.
     */
    private String taskId,userId,pendingToast,companyCode;
    private RelativeLayout progressLayout, detailLayout;
    private RecyclerView stepList;
    /**
     * Set from getTargetFragment in onCreate; null when no target was set.
     */
    private ReloadListener approvalCallback;
    /**
     * Built once in onCreate and reused for both accept and decline, so showConfirmation must
     * overwrite the title, message and both buttons on every call.
     */
    private AlertDialog.Builder dialogBuilder;
    private TextView nameView,departmentView,codeView, dateView,vehicleInfoView,transTypeView,closeInfoView ;
    private CircularImageView profileImage;
    private Button acceptButton, declineButton;
    private View advanceHolder,bottomStatic;
    private Gson gson;
    /**
     * Owned by this fragment and passed to stepAdapter, so the adapter reads the same list that
     * loadTalleBexSteps clears and refills.
     */
    private List<VehicleCustomer> customers;
    private TalleBexApproveAdapter stepAdapter;
    /**
     * Stays null until the loadTalleBex response has been parsed; showConfirmation and
     * submitApproval's request body both read it.
     */
    private TalleBexHolder taskHolder;
    private LinearLayout buttonLayouts;
    /**
     * Passed to each step screen in its bundle; nothing in this class assigns it after the
     * initializer.
     */
    private Boolean isApprove = true;
    public TalleBexApprovalFragment() {}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The date pattern only affects Date-typed fields that Gson fills; the header's date
        // arrives as a String and is parsed by hand in loadTalleBex.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            taskId = getArguments().getString("vehTaskAppId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
        }
        customers = new ArrayList<>();
        // Throws ClassCastException if the target fragment does not implement ReloadListener.
        approvalCallback = (ReloadListener) getTargetFragment();
        // Runs after the fragment is attached, because the builder takes getActivity() as its
        // context.
        createDialog();
        // The adapter is created here, before any view exists, so onCreateView can attach it right
        // away and later responses only need notifyDataSetChanged.
        stepAdapter  = new TalleBexApproveAdapter(customers, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // The adapter hands back the tapped row as a plain Object, so the cast assumes
                // every item is a VehicleCustomer, which holds because customers is the only list
                // it is given.
                VehicleCustomer customer =(VehicleCustomer) item;
                Bundle bundle = new Bundle();
                bundle.putString("userId",userId);
                bundle.putString("companyCode",companyCode);
                bundle.putString("taskId",taskId);
                bundle.putBoolean("isApprove",isApprove);
                // The step fragment gets the same user, company and task ids plus this row's id,
                // so it can load that single step itself.
                bundle.putString("stepId",customer.getId());
                TalleBexStepFragment talleBexStepFragment = new TalleBexStepFragment();
                talleBexStepFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add() instead of replace() keeps this fragment alive under the step screen, and
                // the back stack entry lets Back return to it with its data intact.
                ft.add(android.R.id.content, talleBexStepFragment).addToBackStack(null).commit();
            }
            @Override
            public void onItemLongClick(View v, Object item, int position) {
            }
        });

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items that the activity or other fragments placed in the menu, so this
        // screen's toolbar shows no overflow items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onAttach(Context context) {
        // Shows a queued message once on the next attach and then empties it, so a later attach
        // does not repeat it.
        if (!TextUtils.isEmpty(pendingToast)) {
            Toast.makeText(context, pendingToast, Toast.LENGTH_LONG).show();
            pendingToast = "";
        }

        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tallebex_app_detail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalTalleBexDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar becomes the activity's action bar, which requires the host activity to be a
        // BaseActivity.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        profileImage = rootView.findViewById(R.id.prof_image);
        nameView = rootView.findViewById(R.id.person_name);
        codeView = rootView.findViewById(R.id.person_code);
        departmentView = rootView.findViewById(R.id.department);
        progressLayout = rootView.findViewById(R.id.fragmentProgress);
        detailLayout = rootView.findViewById(R.id.detail);
        dateView = rootView.findViewById(R.id.tvVehTaskDate);
        transTypeView = rootView.findViewById(R.id.tvTransType);
        vehicleInfoView = rootView.findViewById(R.id.tvCompVehInfo);
        closeInfoView = rootView.findViewById(R.id.close_info);
        // A default avatar stays visible until loadProfileImage returns a non-empty image.
        profileImage.setImageResource(R.mipmap.ic_user_4);
        acceptButton = rootView.findViewById(R.id.btn_accept);
        declineButton = rootView.findViewById(R.id.btn_decline);
        advanceHolder = rootView.findViewById(R.id.advance_actdc_holder);
        bottomStatic = rootView.findViewById(R.id.bottom_static);
        buttonLayouts = rootView.findViewById(R.id.btn_layouts);
        stepList = rootView.findViewById(R.id.recyclerStep);
        stepList.setLayoutManager(new LinearLayoutManager(getActivity()));
        stepList.setHasFixedSize(true);
        stepList.setAdapter(stepAdapter);
        // The list is usually still empty here; rows appear when loadTalleBexSteps refills
        // customers.
        stepAdapter.notifyDataSetChanged();
        stepList.setVisibility(View.VISIBLE);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2" is the reject code that showConfirmation and submitApproval understand; "1"
                // below is approve.
                showConfirmation("2");
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmation("1");
            }
        });
        // Both loads are queued at once and their responses can arrive in either order, because
        // each one updates different views.
        loadTalleBex();
        loadTalleBexSteps();
        return rootView;
    }

    /**
     * Refreshes the pending-approval counter in the navigation drawer after a submit; its only
     * caller is submitApproval, and only while the activity is still there.
     */
    private void loadApprovalCount() {
        // The application context is captured so the error listener can still show a Toast after
        // the fragment has left its activity.
        final Context appContext = getActivity().getApplicationContext();
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://extranet.company.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse responses = gson.fromJson(response, GeneralResponse.class);
                TextView notificationView = null;
                // notificationView stays null when the fragment is detached, and every later use
                // checks for that so the sum is still computed but not shown.
                if(getActivity()!=null) {
                     final NavigationView  navigationView = getActivity().findViewById(R.id.nav_view);
                     notificationView = navigationView.findViewById(R.id.count);
                }
                if (!responses.isHasError()) {
                    Type listType = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> generals = gson.fromJson(responses.getData(), listType);
                    int count = 0;
                    // Each General's id holds a count as text, and the counts are summed; ids "3",
                    // "0" and "2" give 5, so the counter shows 5 and is made visible. A
                    // non-numeric id throws NumberFormatException.
                    for (General general : generals) {
                        count = count + Integer.parseInt(general.getId());
                    }
                    if (notificationView != null) {
                        notificationView.setText(String.valueOf(count));
                    }
                    // A total of 0 hides the counter instead of showing "0".
                    if( count != 0) {
                        if( notificationView != null) {
                            notificationView.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        if( notificationView != null) {
                            notificationView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    AppUtils.showErrorSnackbar((getActivity()), responses.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage;
                NetworkResponse response = error.networkResponse;
                // No networkResponse means the server sent no HTTP answer, for example a timeout
                // or no connection, so there is no status code to switch on.
                if (response == null) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else
                        Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only 400 and 500 report anything; other status codes fall through silently.
                switch (response.statusCode) {
                    case 400:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        } else
                            Toast.makeText(appContext, "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        errorMessage = "Hatalı İstek";
                        Log.i("Splash", errorMessage);
                        break;
                    case 500:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        } else
                            Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        errorMessage = "Sunucu Erişim Hatası";
                        Log.i("Splash", errorMessage);
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", userId);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request in this class shares this tag, so code that cancels by tag can drop all of
        // them together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Loads the task's steps into customers, which feeds the RecyclerView; the body sends userId
     * and taskId under the key "fvd10Id".
     */
    private void loadTalleBexSteps() {
        final Context appContext = getActivity().getApplicationContext();
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/vehicletasksteps", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The old rows are dropped before parsing, so a repeated call or an error response
                // leaves an empty list instead of duplicate rows.
                customers.clear();
                stepAdapter.notifyDataSetChanged();
                GeneralResponse responses = gson.fromJson(response, GeneralResponse.class);
                if (!responses.isHasError()) {
                    Type listType = new TypeToken<List<VehicleCustomer>>() {
                    }.getType();
                    // The data payload is read as a JSON array of VehicleCustomer, using the
                    // TypeToken to keep the generic element type.
                    List<VehicleCustomer> steps = gson.fromJson(responses.getData(), listType);
                    customers.addAll(steps);
                    // An empty step list adds no rows and leaves the list's visibility as it was
                    // set in onCreateView.
                    if (customers.size() != 0) {
                        stepList.setVisibility(View.VISIBLE);
                        stepAdapter.notifyDataSetChanged();
                    }
                    stepAdapter.notifyDataSetChanged();
                } else {
                    // The application context fallback lets the error still be reported once the
                    // fragment has no activity.
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), responses.getMessage());
                    } else
                        Toast.makeText(appContext, responses.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", userId);
                body.addProperty("fvd10Id", taskId);
                String requestBody = body.toString();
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
     * Downloads the requester's photo by person code and shows it in the circular header image;
     * DocumentResponse supplies the raw bytes.
     */
    private void loadProfileImage(String id) {
        DocumentRequest docsRequest = new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {
                            // An empty byte array leaves the default avatar in place.
                            // BitmapFactory returns null for bytes it cannot decode, which clears
                            // the image.
                            if( response.getBytes().length > 0) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                                profileImage.setImageBitmap(bmp);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.loadingImageError));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject object = new JsonObject();
                // The photo is looked up by the same person id that loadTalleBex writes into
                // codeView.
                object.addProperty("personCode", id);
                String requestBody = object.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        docsRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(docsRequest);
    }

    private void createDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be closed by Back or by tapping outside it, so the user must press one
        // of its two buttons.
        dialogBuilder.setCancelable(false);
    }
    private void loadTalleBex() {
        // Loads the request header: requester, department, date, transport type, vehicle details
        // and current status. This response is also what makes taskHolder non-null.
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://extranet.company.example/workflow/eprofil/demand/tallebex", new Response.Listener<String>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onResponse(String response) {
                GeneralResponse responses = gson.fromJson(response, GeneralResponse.class);
                // With no taskId from the arguments the response is ignored, so the progress
                // overlay stays up.
                if (taskId != null) {
                        if (!responses.isHasError()) {
                            taskHolder = gson.fromJson(responses.getData(), TalleBexHolder.class);
                            // The photo request starts before the text fields are filled; it
                            // completes later on its own.
                            loadProfileImage(taskHolder.getTalleBex().getPerson().getId());
                            nameView.setText(taskHolder.getTalleBex().getPerson().getName());
                            codeView.setText(taskHolder.getTalleBex().getPerson().getId());
                            departmentView.setText(taskHolder.getTalleBex().getDepartment());
                            Date date = null;
                            // The server date is parsed as "yyyy-MM-dd HH:mm" and shown as
                            // day-month-year plus time. Parsing stops at the end of the pattern,
                            // so extra seconds are ignored, and a value that does not match leaves
                            // dateView unchanged.
                            SimpleDateFormat sdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                if (taskHolder.getTalleBex().getDate() != null) {
                                    date = sdfAll.parse(taskHolder.getTalleBex().getDate());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if( date != null) {
                                SimpleDateFormat joinDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat joinHourFormat = new SimpleDateFormat("HH:mm");
                                String joinHourData = joinHourFormat.format(date);
                                String joinDateData = joinDateFormat.format(date);
                                dateView.setText(joinDateData +" "+joinHourData);
                            }
                            if( taskHolder.getTalleBex().getTransType()!= null){
                                // Maps the two-letter transport code to a fixed label; an unknown
                                // code leaves transTypeView unchanged.
                                switch (taskHolder.getTalleBex().getTransType()){
                                    case "AB":
                                        transTypeView.setText("Ulaşım Tipi: Hava Yolu");
                                        break;
                                    case "TV":
                                        transTypeView.setText("Ulaşım Tipi: Taksi");
                                        break;
                                    case "MT":
                                        transTypeView.setText("Ulaşım Tipi: Toplu Ulaşım");
                                        break;
                                    case "CV":
                                        transTypeView.setText("Ulaşım Tipi: Şirket Aracı");
                                        vehicleInfoView.setVisibility(View.VISIBLE);
                                        // Vehicle details appear only for the company-vehicle code
                                        // and only when plate, brand, model and odometer are all
                                        // present; if any is null the block is hidden rather than
                                        // partly shown.
                                        if(taskHolder.getTalleBex().getPlate() != null && taskHolder.getTalleBex().getBrand() != null && taskHolder.getTalleBex().getModel() != null&& taskHolder.getTalleBex().getOdometer() != null) {
                                            vehicleInfoView.setText("Plaka: "+taskHolder.getTalleBex().getPlate()+"\n"+"Marka/Model: "+taskHolder.getTalleBex().getBrand().concat(" ").concat(taskHolder.getTalleBex().getModel()) + "\n" + "Odometre: "+taskHolder.getTalleBex().getOdometer().concat(" KM"));
                                        }
                                        else
                                            vehicleInfoView.setVisibility(View.GONE);
                                        break;
                                    case "OV":
                                        transTypeView.setText("Ulaşım Tipi: Diğer");
                                        break;
                                }
                            }
                            // Status "1" is approved, "2" is rejected, anything else is still pending
                            if (taskHolder.getTalleBex().getStatus().equals("1")) {
                                // A decided request hides the accept and decline buttons and shows
                                // the closing message in the bottom area instead.
                                buttonLayouts.setVisibility(View.GONE);
                                bottomStatic.setVisibility(View.VISIBLE);
                                closeInfoView.setText("Araç Görev Talebi Onaylanmıştır.");
                                closeInfoView.setVisibility(View.VISIBLE);
                            }
                            else if (taskHolder.getTalleBex().getStatus().equals("2")) {
                                buttonLayouts.setVisibility(View.GONE);
                                bottomStatic.setVisibility(View.VISIBLE);
                                closeInfoView.setText("Araç Görev Talebi Reddedilmiştir.");
                                closeInfoView.setVisibility(View.VISIBLE);
                            } else {
                                buttonLayouts.setVisibility(View.VISIBLE);
                                bottomStatic.setVisibility(View.VISIBLE);
                                closeInfoView.setVisibility(View.GONE);
                            }
                            SimpleDateFormat joinDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            // The progress overlay is hidden only after a successful parse; on an
                            // error response it stays up over the details.
                            progressLayout.setVisibility(View.GONE);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), responses.getMessage());
                        }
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
                JsonObject body = new JsonObject();
                body.addProperty("vehicleId", taskId);
                body.addProperty("userId", userId);
                String requestBody = body.toString();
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

    private void showConfirmation(final String status) {
        // The status code decides the dialog's title and which message variant is built; other
        // codes keep the previous title.
        if( status.equals("2")) {
            dialogBuilder.setTitle("Araç Görev Talebi Reddi");
        }
        else if( status.equals("1")) {
            dialogBuilder.setTitle("Araç Görev Talebi Onayı");
        }
        // Relies on taskHolder from loadTalleBex. The field is null until that response has
        // arrived.
        String message = status.equals("2") ? taskHolder.getTalleBex().getPerson().getName() + " adlı personelin araç görev talebini reddetmek istediğinize emin misiniz?" : taskHolder.getTalleBex().getPerson().getName() + " adlı personelin araç görev talebini onaylamak istediğinize emin misiniz?";
        // Each call sets a new message and new listeners on the shared builder, so the status
        // captured by the positive button is always the one for the button just pressed.
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is queued before the dialog closes; the result is handled later in
                // submitApproval's listener.
                submitApproval(status);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() creates a new dialog from the builder each time.
        dialogBuilder.show();
    }

    /**
     * Posts the decision for this task: userId, taskId as "headerId", the "1" or "2" status and
     * the requester's person id from taskHolder.
     */
    public void submitApproval(final String status) {
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://extranet.company.example/workflow/eprofil/vehicletaskapprove", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse responses = gson.fromJson(response, GeneralResponse.class);
                if (!responses.isHasError()) {
                    // Any other status still counts as success but shows no message.
                    if (status.equals("1"))
                        AppUtils.showSuccessSnackbar(getActivity(), "Araç Görev Talebi Onaylandı.");
                    else if (status.equals("2"))
                        AppUtils.showSuccessSnackbar(getActivity(), "Araç Görev Talebi Reddedildi!");
                    if (getActivity() != null)
                        loadApprovalCount();
                    // The stored badge count goes down by one for each decided request. A stored 4
                    // becomes 3, and a stored 0 is removed from preferences instead of going
                    // negative.
                    boolean badge = BadgeUtils.isBadgeEnabled(getActivity());

                    if (badge) {
                        int counter = 0;

                        try {
                            // Clearing the launcher badge may throw on some devices, so any
                            // exception is swallowed to keep the rest of the success path running.
                            BadgeUtils.clearBadge(getActivity());
                        } catch (Exception e) {

                        }

                        // Decrease the stored badge count, dropping the key once it reaches zero
                        SharedPreferences preferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                        // When the key is missing, nothing is written, so a count that was never
                        // stored stays unset.
                        if (preferences.contains("count_key")) {
                            counter = preferences.getInt("count_key", 0);

                            SharedPreferences.Editor editor = preferences.edit();
                            if (counter != 0) {
                                counter--;

                                editor.putInt("count_key", counter);
                            } else {
                                editor.remove("count_key");
                            }

                            editor.apply();
                        }
                    }
                    // The target fragment reloads its list so the decided request drops out of it,
                    // and then this screen pops itself.
                    approvalCallback.onReload();
                    if (getActivity() != null) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        fm.popBackStack();
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), responses.getMessage());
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
                JsonObject body = new JsonObject();
                body.addProperty("userId", userId);
                body.addProperty("headerId", taskId);
                body.addProperty("status", status);
                // Reads taskHolder while the body is built, so submitApproval needs the
                // loadTalleBex response to have arrived first.
                body.addProperty("personelId", taskHolder.getTalleBex().getPerson().getId());
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The same shared tag as the other requests puts this submit in the group that tag-based
        // cancellation affects.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
