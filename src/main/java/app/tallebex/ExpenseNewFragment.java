/*
 * Runs a screen for composing and saving a new expense request: the user picks a person, a
 * project, a km center, a month and year, and a currency, then adds expense line items through one
 * reusable dialog. When the view is created, four Volley POST requests load contacts, projects, km
 * centers and the expense defaults (currencies, expense types, KDV groups). Their callbacks refill
 * shared lists in place, and the spinners and search-dialog adapters read from those same lists.
 * Line items live in expenseItems, and the add, edit and delete paths keep totalAmount in step
 * with them. A camera photo is scaled, JPEG-compressed, written back to its capture file and
 * attached to the next added item. On save, the service returns an id for each item index, and
 * each item with an image path then has its photo uploaded.
 */
package app.tallebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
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

import base.BaseActivity;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ExpenseDemandItemAdapter;
import app.adapters.ExpenseProjectAdapter;
import app.adapters.ExpensePersonAdapter;
import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.UriPathUtils;
import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import valvotec.model.Expense;
import valvotec.model.ExpenseHolder;
import valvotec.model.ExpenseIds;
import valvotec.model.ExpenseItem;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;

/**
 * Holds all form state in fields shared by network callbacks, dialog listeners and spinner
 * listeners. All of them run on the main thread through Volley's delivery and the view callbacks.
 */
public class ExpenseNewFragment extends Fragment {

    private ImageButton exchangePersonButton;
    private TextView personName, personCode;
    private AppCompatEditText descInput;
    private Dialog projectDialog, kmCenterDialog, personDialog, itemDialog;

    /**
     * currencyCode is not set directly; the currency spinner's listener copies it from the
     * displayed text of the selected row, and it is appended to every total shown.
     */
    private String userId, userCode, currencyCode;
    /**
     * Built in onCreate with a fixed date pattern, so item dates serialized into the save request
     * and any dates parsed from responses use that same layout.
     */
    private Gson gson;
    /**
     * dateView, startDateView and endDateView hold text in the dd-MM-yyyy layout of dateFormat;
     * several parsers and the item dialog's date picker bounds depend on that layout.
     */
    private TextView kmCodeView, kmNameView, dateView, startDateView, endDateView, companyName, deptName, expenseTotal, projCodeView, projNameView, pid;
    private CircularImageView profileImage;
    private AppCompatSpinner currencySpinner, monthSpinner, yearSpinner;
    private ArrayAdapter<String> monthAdapter, yearAdapter;

    /**
     * Created empty in onCreate and only filled when the save button passes validation, right
     * before submitExpense serializes it.
     */
    private ExpenseHolder expenseHolder;
    /**
     * The order of this list is significant: the save response maps item indexes, as strings, to
     * server ids, and those indexes are looked up in this list.
     */
    private List<ExpenseItem> expenseItems;
    private LinearLayout itemsLayout;
    private RecyclerView itemsRecycler;
    private ExpenseDemandItemAdapter itemsAdapter;

    /**
     * Each list object is created once in onCreate and then cleared and refilled, never
     * reassigned, because adapters and spinners were built around the same objects. docTypes is
     * the fixed four-entry list; the others come from the network.
     */
    private List<General> currencies, docTypes, expenseTypes, kdvGroups, auxGenerals, projects, filteredProjects, kmCenters;
    /**
     * profiles is the full contact list and the search source; filteredProfiles is the subset that
     * personAdapter displays.
     */
    private List<Profile> profiles, filteredProfiles;
    private ExpensePersonAdapter personAdapter;
    private ExpenseProjectAdapter projectAdapter;

    /**
     * Built once per fragment instance and reused by the ItemTouchHelper that is attached to each
     * newly created recycler.
     */
    private SwipeActionCallback swipeCallback;
    /**
     * Set to true when the project and km center loads start; the items recycler's load-more
     * callback checks it before calling loadExpense.
     */
    private boolean isLoading = false;

    FloatingActionButton addExpenseFab;
    /**
     * dateTimeFormat is dd-MM-yyyy HH:mm and dateFormat is dd-MM-yyyy, both with the tr locale;
     * splitting a dateTimeFormat string on its single space gives the date and time parts.
     */
    private SimpleDateFormat dateTimeFormat, dateFormat;

    /**
     * Running sum of item amounts. Adding an item adds its amount, editing subtracts the old
     * amount and adds the new one, and deleting subtracts; it is forced to 0.0 when the list
     * becomes empty.
     */
    private Double totalAmount = 0.0;
    /**
     * Row id of the pay type spinner's selection. It is converted to the item's pay type string,
     * with 1 becoming "0" and any other id becoming "1".
     */
    private long payTypeId;
    /**
     * Filled by the month and year spinner listeners and copied into the expense as its period and
     * year when saving.
     */
    private String monthValue, yearValue;

    private String companyCode;
    private ExpenseProjectAdapter kmCenterAdapter;

    /**
     * Shared JPEG buffer: onActivityResult compresses into it and rewrites it with patched bytes,
     * then saveImageFile reads it and resets it.
     */
    private ByteArrayOutputStream imageStream;
    /**
     * Makes the orientation tip dialog appear only before the first camera launch of this fragment
     * instance; it is set only after the user confirms the tip.
     */
    private boolean cameraTipShown = false;
    /**
     * Decoded photo for the item being edited. When it is non-null, tapping the photo area opens a
     * preview instead of the camera, and it is cleared when an item is added or the dialog is
     * cancelled.
     */
    private Bitmap pendingBitmap = null;
    /**
     * Target that the camera writes into; on add, its resolved path becomes the item's image path.
     * Each fresh openCamera call resets it.
     */
    private android.net.Uri photoUri = null;
    /**
     * Set to the number of uploads started when saving and decremented on each successful upload. The detail
     * screen opens only once it reaches zero or below, and a failed upload leaves it unchanged.
     */
    private int pendingUploads = 0;
    /**
     * True while the previous year is selected; the month listener then leaves the date views
     * alone so the year listener's December range stays in place.
     */
    private boolean monthSpinnerLocked = false;

    /**
     * Receives swipe events from SwipeActionCallback and routes them into showItemDialog with the
     * row's view, direction and adapter position.
     */
    private SwipeActionListener itemActionListener = new SwipeActionListener() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction, int position) {
            showItemDialog(holder.itemView, direction, position);
            if (position >= 0) {
                // Redrawing the swiped row brings it back into place while the dialog or
                // confirmation is showing; a negative position means there is no row to redraw.
                itemsAdapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Sends one item photo as a multipart POST together with the user, item and header ids. On a
     * successful service response it deletes the local file, clears photoUri and decrements
     * pendingUploads; when the counter reaches zero or below, it replaces the content frame with
     * ExpenseDetailFragment for the saved header. A service error shows the service's message, and
     * a network error shows the Volley error message.
     */
    private void uploadImage(final String filePath, final String itemId, String fileName , final String headerId) {
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/uploaditemimage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response may arrive after the fragment is detached; then getActivity
                        // returns null and the response is dropped instead of touching the
                        // activity.
                        if (getActivity() != null) {
                            GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                            if(!service_response.isHasError()){
                                // Uses this class's deleteFile, which also triggers a media rescan
                                // when the delete succeeds.
                                deleteFile(filePath);
                                photoUri = null;
                                pendingUploads--;
                                if(pendingUploads <= 0){
                                    // The detail screen is given the user id, the header id
                                    // returned by the save call and the company code.
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("userId", userId);
                                    bundle.putString("expenseDemandId", headerId);
                                    bundle.putString("companyCode", companyCode);

                                    Fragment newFragment = new ExpenseDetailFragment();
                                    newFragment.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.content_frame, newFragment, "expensedetailtonew").commit();
                                    AppUtils.showSuccessToast(getActivity(), "Masraf Talebiniz Kaydedilmiştir.");
                                }
                            } else {
                                AppUtils.showErrorToast(getActivity(), service_response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorToast(getActivity(), error.getMessage());
                }
            }
        });
        // The file is sent under the part name "image" with a JPEG MIME type; the other fields go
        // as plain string parts.
        multipartRequest.addFile("image", new File(filePath).getAbsolutePath(), "image/jpg");
        multipartRequest.addStringParam("userId", userId);
        multipartRequest.addStringParam("itemId", itemId);
        multipartRequest.addStringParam("fileName", fileName);
        multipartRequest.addStringParam("headerId", headerId);

        // Every request in this class carries this same tag, so Volley's cancel-by-tag can drop
        // them together.
        multipartRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }

    /**
     * Launches the camera for an item photo, after checking camera, write-storage and read-storage
     * permissions. If any of them is missing, it asks for all three with request code 1 and
     * returns without launching, so the camera opens only on a later tap. On API 22 and below the
     * capture target is a file URI in the public Pictures folder; on newer releases it is a new
     * MediaStore row. The result arrives in onActivityResult with request code 1.
     */
    private void openCamera(){
        // The previous photo state is dropped first, so a retake does not keep the old URI or
        // bitmap.
        photoUri = null;
        pendingBitmap = null;
        if (
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)!= android.content.pm.PackageManager.PERMISSION_GRANTED)) {
            // Runtime permission requests exist only from API 23; older releases grant declared
            // permissions at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }else{
            Intent i;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createImageFile(1) gives a timestamped file under Pictures/MyApplication, and
                // Uri.fromFile wraps it as a file URI for EXTRA_OUTPUT.
                photoUri = android.net.Uri.fromFile(createImageFile(1));
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                // Inserting into the external images table returns a content URI, and the camera
                // app writes the full-size picture into that row.
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            // Request code 1 is the value onActivityResult checks before processing the photo.
            startActivityForResult(i, 1);
        }
    }

    /**
     * Exact, case-sensitive match against the codes already in the list. Items without a document
     * get an empty code, which is never a duplicate.
     */
    private boolean isUniqueDocCode(String newDoc){
        // Example: with codes "A1" and "B2" already listed, "A1" returns false, while "a1" and ""
        // both return true.
        for (int i = 0; i < expenseItems.size(); i++){

           if (!newDoc.isEmpty() && expenseItems.get(i).getItemDocNumber().equals(newDoc)) {
               return false;
           }
        }
        return true;
    }

    /**
     * JSON body for loadExpense: the user id plus an empty itemId, for example
     * {"userId":"u1","itemId":""}.
     */
    private String expenseRequestBody() {

        JsonObject req = new JsonObject();
        req.addProperty("userId",userId);
        req.addProperty("itemId","");

        return req.toString();
    }

    /**
     * JSON body for loadProjects, carrying only the company code taken from the fragment
     * arguments.
     */
    private String projectRequestBody() {

        JsonObject req = new JsonObject();
        req.addProperty("compCode",companyCode);

        return req.toString();
    }

    /**
     * JSON body for loadKmCenters; it has the same single compCode property as the project body.
     */
    private String kmCenterRequestBody() {

        JsonObject req = new JsonObject();
        req.addProperty("compCode",companyCode);

        return req.toString();
    }

    /**
     * Linear search comparing each entry's code to key and skipping entries whose code is null. It
     * returns the first match's index, or 0 when nothing matches, so a spinner then falls back to
     * its first row. Example: key "EL" in docTypes returns 1, and "XX" returns 0.
     */
    private int indexOfGeneral(String key, List<General> generals){
        for (int i = 0; i < generals.size(); i++){
            if (generals.get(i).getCode() != null && generals.get(i).getCode().equals(key)) return i;
        }
        return 0;
    }

    /**
     * Builds a capture file path under the public Pictures directory in a "MyApplication"
     * subfolder, creating the folder when needed. It returns null if the folder cannot be created
     * or when type is anything but 1. The name is IMG_ plus a timestamp to the second, so two
     * calls within the same second give the same path.
     */
    private File createImageFile(int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApplication");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());

        if (type == 1) {
             return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        } else {
            return null;
        }


    }

    /**
     * Fetches a person's picture by posting {"personCode": code} and decodes the returned bytes
     * into the header's circular image. A zero-length payload keeps the placeholder set in
     * onCreateView, and a failure shows an error snackbar.
     */
    private void loadProfileImage(final String code) {
        Request<DocumentResponse> req = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs",
                new Response.Listener<DocumentResponse>() {

                    @Override
                    public void onResponse(DocumentResponse jsonObject) {
                        if (getActivity() != null) {
                            // Zero bytes means there is no picture, so decoding is skipped and the
                            // current image stays.
                            if (jsonObject.getData().length > 0) {

                                Bitmap bitmapImg = BitmapFactory.decodeByteArray(jsonObject.getData(), 0, jsonObject.getData().length);
                                profileImage.setImageBitmap(bitmapImg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(final VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }) {


            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {

                JsonObject req = new JsonObject();
                req.addProperty("personCode", code);
                String requestBody = req.toString();

                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch
                    // exists only to satisfy the checked exception.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        req.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(req);

    }

    /**
     * Builds the single item dialog once, from onCreate. showItemDialog clears or refills its
     * fields and rebinds its listeners on each open. It is not cancelable, so it closes only
     * through its accept or cancel buttons, and tapping the bill photo goes to onPhotoClicked.
     */
    private void createItemDialog() {
        itemDialog = new Dialog(getActivity());
        itemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemDialog.setContentView(R.layout.dialog_dem_expenseitem_new);
        itemDialog.setCancelable(false);
        ((ImageView) itemDialog.findViewById(R.id.photoBill)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClicked();
            }
        });

        // The header text is fixed here because add and edit both reuse this dialog.
        final android.widget.TextView  headerDate = itemDialog.findViewById(R.id.header);
        final android.widget.TextView timeView = itemDialog.findViewById(R.id.time);
        headerDate.setText("Yeni Masraf Kalem Talebi");

        android.widget.Button afterBtn = itemDialog.findViewById(R.id.btn_cancel);
        // Takes the time part of the formatted now: splitting "dd-MM-yyyy HH:mm" on the space
        // gives, for example, "14:05" at index 1.
        timeView.setText(dateTimeFormat.format(new Date()).split(" ")[1]);
        timeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Seeds the 24-hour picker from the current "HH:mm" text; this relies on the view
                // always holding two colon-separated numbers, as the initial value and the setter
                // below both produce.
                String[] time = ((android.widget.TextView) view).getText().toString().split(":");
                android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getContext(), new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ((android.widget.TextView) itemDialog.findViewById(R.id.time)).setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
                timePickerDialog.show();
            }
        });

        // Sizes the window to its content and centers it; the soft keyboard starts hidden and
        // resizes the window when shown.
        Window window = itemDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Creates a fresh km center dialog on every tap of the km name, reusing the project dialog
     * layout, which shares the recycler and search view ids.
     */
    private void createKmCenterDialog() {
        kmCenterDialog = new Dialog(getActivity());
        kmCenterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        kmCenterDialog.setContentView(R.layout.dialog_expense_project);
        kmCenterDialog.setCancelable(false);

        Window window = kmCenterDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Creates a fresh person search dialog on every tap of the exchange-person button.
     */
    private void createPersonDialog() {
        personDialog = new Dialog(getActivity());
        personDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personDialog.setContentView(R.layout.dialog_expense_personel);
        personDialog.setCancelable(false);

        Window window = personDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Creates a fresh project search dialog on every tap of the project name.
     */
    private void createProjectDialog() {
        projectDialog = new Dialog(getActivity());
        projectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        projectDialog.setContentView(R.layout.dialog_expense_project);
        projectDialog.setCancelable(false);

        Window window = projectDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Posts the company code and, on success, decodes the data as a list of General entries into
     * kmCenters. An empty result leaves the previous contents in place. A service error shows the
     * service message, and a network error shows the generic service error string.
     */
    private void loadKmCenters() {
        isLoading = true;
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expensekmcenters",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                        if (!service_response.isHasError()) {
                            Type type = new TypeToken<ArrayList<General>>() {
                            }.getType();
                            ArrayList<General> responseGenerals = gson.fromJson(service_response.getData(), type);
                            if(responseGenerals.size() > 0){
                                // Cleared and refilled in place because kmCenterAdapter was
                                // constructed around this same list object.
                                kmCenters.clear();
                                kmCenters.addAll(responseGenerals);

                            }
                        } else {
                           AppUtils.showErrorSnackbar(getActivity(),service_response.getMessage());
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
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                String requestBody = kmCenterRequestBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Loads the company's projects into both projects, which is the full list searched by the
     * dialog, and filteredProjects, which projectAdapter displays. Before any search, both hold
     * the same entries.
     */
    private void loadProjects() {
        isLoading = true;
        Request<String> projRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expenseprojects",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                        if (!service_response.isHasError()) {
                            Type type = new TypeToken<ArrayList<General>>() {
                            }.getType();
                            ArrayList<General> responseGenerals = gson.fromJson(service_response.getData(), type);
                            // An empty response keeps whatever the lists already held.
                            if(responseGenerals.size() > 0){
                                filteredProjects.clear();
                                filteredProjects.addAll(responseGenerals);
                                projects.clear();
                                projects.addAll(responseGenerals);


                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(),service_response.getMessage());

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
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                String requestBody = projectRequestBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        projRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(projRequest);
    }

    /**
     * Fetches the form defaults for the user: header labels for person, company and department,
     * and the currency, expense type and KDV group lists. It then requests the person's picture.
     * The currency spinner gets a new adapter only when at least one currency came back.
     */
    private void loadExpense() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expense", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                if (!service_response.isHasError()) {
                    ExpenseHolder resExpenseHolder = gson.fromJson(service_response.getData(), ExpenseHolder.class);
                    // Fills the header with the person returned by the service; choosing someone
                    // in the person dialog later overwrites these same labels.
                    personName.setText(resExpenseHolder.getExpense().getPersonel().getName());
                    companyName.setText(resExpenseHolder.getExpense().getCompany());
                    deptName.setText(resExpenseHolder.getExpense().getDeptName());
                    pid.setText(resExpenseHolder.getExpense().getPersonel().getCode());
                    currencies.clear();
                    currencies.addAll(resExpenseHolder.getCurrencies());
                    if(!currencies.isEmpty()) {
                        currencySpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), currencies));
                        // Preselecting a row fires the currency listener, which is what sets
                        // currencyCode.
                        selectTryCurrency();
                    }
                    expenseTypes.clear();
                    expenseTypes.addAll(resExpenseHolder.getExpenseTypes());
                    kdvGroups.clear();
                    kdvGroups.addAll(resExpenseHolder.getKdvGroups());
                    // The picture request follows from this response, because the person code is
                    // only known once it arrives.
                    loadProfileImage(resExpenseHolder.getExpense().getPersonel().getCode());
                } else {
                    AppUtils.showErrorSnackbar(getActivity(),service_response.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));

                }
            }
        }) {


            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                String requestBody = expenseRequestBody();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    // direction is the swipe direction (LEFT deletes, RIGHT edits); position is -1 for a new item
    private void showItemDialog(View view, final int direction, final int position) {

        // One-element array so the spinner listener can write the selected doc type name; it stays
        // empty until the doc type spinner reports a selection.
        final String[] docType = {""};
        final android.widget.TextView date = (android.widget.TextView) itemDialog.findViewById(R.id.date), time = (android.widget.TextView) itemDialog.findViewById(R.id.time);

        ((android.widget.TextView) itemDialog.findViewById(R.id.dialogCurrentCurrency)).setText(currencyCode);
        ((android.widget.EditText) itemDialog.findViewById(R.id.expenseAmount)).getText().clear();
        ((android.widget.EditText) itemDialog.findViewById(R.id.expenseDocCode)).getText().clear();
        itemDialog.findViewById(R.id.expenseDocCode).requestFocus();
        ((android.widget.EditText) itemDialog.findViewById(R.id.desc)).getText().clear();

        // Defaults the item date to the period's start date. Parsing and re-formatting normalizes
        // the text, and a parse failure falls back to today.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr", "TR"));
        try {
            date.setText(dayFormat.format(dayFormat.parse(startDateView.getText().toString())));
        } catch (ParseException e) {
            date.setText(dayFormat.format(new Date()));
        }

        // Cancelling drops any captured photo so it does not attach to the next item, then redraws
        // the swiped row if there is one.
        itemDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingBitmap = null;
                photoUri = null;
                itemDialog.dismiss();
                if (position >= 0) {
                    itemsAdapter.notifyItemChanged(position);
                }
                pendingBitmap = null;
            }
        });

        // Opens a date picker seeded from the current date text and bounded to the period's start
        // and end dates, and writes the choice back in dd-MM-yyyy.
        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Calendar now = Calendar.getInstance();

                try {
                    Date chkDate = dateFormat.parse(date.getText().toString());
                    now.setTime(chkDate);
                } catch (ParseException pe) {
                    now.setTime(new Date());
                }
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day are set; the time of day left over from
                                // now does not matter because dateFormat prints only the date.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, monthOfYear);
                                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                ((android.widget.TextView) itemDialog.findViewById(R.id.date)).setText(dateFormat.format(c.getTime()));
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setThemeDark(false);

                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr", "TR"));
                try {
                    start.setTime(dayFormat.parse(startDateView.getText().toString()));
                    end.setTime(dayFormat.parse(endDateView.getText().toString()));
                } catch (ParseException e) {
                    start.setTime(new Date());
                    end.setTime(new Date());
                }

                // The picker refuses days outside the start to end range, which keeps item dates
                // inside the chosen month.
                dpd.setMinDate(start);
                dpd.setMaxDate(end);

                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });



        final AppCompatSpinner expenseDocType = itemDialog.findViewById(R.id.expenseDocType);

        // Doc types come from the fixed list built in onCreate, with "Belgesiz" as the last entry.
        expenseDocType.setAdapter(new CurrencyWithIconAdapter(getActivity(), docTypes));
        expenseDocType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                android.widget.TextView docTypeText = view.findViewById(R.id.currency_name);
                // The doc type is chosen by its displayed name: "Belgesiz" hides the document code
                // row, and any other type shows it again.
                if(docTypeText.getText().toString().equals("Belgesiz")){
                    itemDialog.findViewById(R.id.llExpenseDocCode).setVisibility(View.GONE);
                } else {
                    itemDialog.findViewById(R.id.llExpenseDocCode).setVisibility(View.VISIBLE);
                }



                docTypeText.setPadding(0,0,0,0);


                // Recorded for the accept handler, which switches its validation rules on this
                // name.
                docType[0] = docTypeText.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final AppCompatSpinner expenseType = itemDialog.findViewById(R.id.expenseType);

        // Expense types come from loadExpense; since the adapter is set on each open, the latest
        // list is shown.
        expenseType.setAdapter(new CurrencyWithIconAdapter(getActivity(), expenseTypes));
        expenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                android.widget.TextView expensetype = view.findViewById(R.id.currency_name);


                // Shrinks long labels: more than 30 characters gives size 11, 26 to 30 gives 13,
                // and anything shorter gives 15. For example, a 28-character name is shown at 13.
                expensetype.setTextSize(expensetype.getText().toString().length() > 30 ? 11 :expensetype.getText().toString().length() > 25 ? 13 : 15);

                expensetype.setPadding(0,0,0,0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final AppCompatSpinner kdvGroup = itemDialog.findViewById(R.id.expenseKdvGroup);

        // KDV groups, also from loadExpense. The selected General object itself is stored on the
        // item, not just its code.
        kdvGroup.setAdapter(new CurrencyWithIconAdapter(getActivity(), kdvGroups));
        kdvGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                android.widget.TextView kdvgroup = view.findViewById(R.id.currency_name);

                kdvgroup.setPadding(0,0,0,0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final AppCompatSpinner paymentTypeSpinner = itemDialog.findViewById(R.id.expensePayType);
        // Pay types come from a string array resource, and the adapter is rebuilt on each open, so
        // the selection starts at row 0 unless the edit path sets it.
        paymentTypeSpinner.setAdapter(new android.widget.ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.payTypes))));
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored for the pay type set when an item is added or edited.
                payTypeId = paymentTypeSpinner.getSelectedItemId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        android.widget.Button dialogAccept = itemDialog.findViewById(R.id.btn_accept);
        // Validates the inputs and then either appends a new item or updates the swiped one; on
        // success the dialog closes and the list and total are refreshed.
        dialogAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.widget.EditText desc = (android.widget.EditText) itemDialog.findViewById(R.id.desc), amount = (android.widget.EditText) itemDialog.findViewById(R.id.expenseAmount);
                android.widget.TextView docCode = (TextView) itemDialog.findViewById(R.id.expenseDocCode);

                // Items without a document ("Belgesiz") need only a description and an amount.
                // Every other doc type also needs a document code, a non-first expense type row
                // and a non-first pay type row.
                if(docType[0].equals("Belgesiz")){
                    if (TextUtils.isEmpty(desc.getText().toString().trim()) || TextUtils.isEmpty(amount.getText().toString().trim()) ) {
						if (TextUtils.isEmpty(desc.getText())) {
							desc.setError(getString(R.string.notDescAlert));
						}
						if (TextUtils.isEmpty(amount.getText())) {
							amount.setError(getString(R.string.requireField));
						}
                        // While required fields are missing, an unselected pay type only adds a
                        // reminder toast; it does not block a Belgesiz item by itself.
                        if(paymentTypeSpinner.getSelectedItem().equals("-Seçiniz-")){
                            AppUtils.showInfoToast(getActivity(), "Lütfen ödeme şeklini seçiniz.");
                        }
                        AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz.");

						return;
                    } else {
                        // Any code typed earlier is cleared, so Belgesiz items are stored with an
                        // empty document code, which the uniqueness check always accepts.
                        docCode.setText("");
                    }

				} else {
                    if (TextUtils.isEmpty(desc.getText().toString().trim()) ||
                            TextUtils.isEmpty(amount.getText().toString().trim()) ||
                            TextUtils.isEmpty(docCode.getText().toString().trim()) ||
                            expenseType.getSelectedItemPosition() == 0 || paymentTypeSpinner.getSelectedItemPosition() == 0) {

                        if (TextUtils.isEmpty(desc.getText())) {
                            desc.setError(getString(R.string.notDescAlert));
                        }
                        if (TextUtils.isEmpty(amount.getText())) {
                            amount.setError(getString(R.string.requireField));
                        }
                        if (TextUtils.isEmpty(docCode.getText())) {
                            docCode.setError(getString(R.string.requireField));
                        }

                        AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz.");

                        return;
                    }
                }


				// Position -1 is the add path; any other in-range position is an edit of that
				// item. A non-negative position that is out of range does nothing.
				if (expenseItems.size() <= 0 || expenseItems.size() <= position || position == -1) {
					if (position == -1) {

						final ExpenseItem item = new ExpenseItem();
						// A comma decimal is accepted by replacing commas with dots: "12,50" is
						// stored as 12.5.
						item.setItemAmount(Double.parseDouble(amount.getText().toString().replaceAll(",", ".")));
						item.setItemDesc(desc.getText().toString().trim());
						try {
							// The date and time texts are joined into dateTimeFormat's layout; if
							// that fails to parse, the item gets the current time.
							item.setItemDate(dateTimeFormat.parse(date.getText().toString() + " " + time.getText().toString()));
						} catch (ParseException e) {
							item.setItemDate(new Date());
						}
						item.setItemDocNumber(docCode.getText().toString().trim());
						// The KDV group is stored as the whole General, while the expense type and
						// doc type keep only their codes.
						item.setKdvGroup( (General) kdvGroup.getSelectedItem());
						item.setExpenseType(((General) expenseType.getSelectedItem()).getCode());

						item.setItemDocType(((General) expenseDocType.getSelectedItem()).getCode());

                        if(photoUri != null) {
                            // UriPathUtils turns the file or content URI into a filesystem path;
                            // submitExpense later uploads from that path.
                            item.setImagePath(UriPathUtils.getPath(getActivity(), photoUri));
                        }

						// A duplicate document code keeps the dialog open with a toast and leaves
						// the list and total unchanged.
						if (isUniqueDocCode(item.getItemDocNumber())){
							totalAmount += item.getItemAmount();
							itemDialog.dismiss();
                            // Example: with the pay type row id at 1 the item gets "0"; with row 2
                            // it gets "1".
                            item.setPayType(payTypeId == 1 ? "0" : "1");
                            expenseItems.add(item);
							refreshItems();
							pendingBitmap = null;
                            // Photo state is cleared only after a successful add, so a rejected
                            // duplicate keeps its photo for the retry.
                            photoUri = null;
						}else {
							AppUtils.showInfoToast(getActivity(), "Girdiğiniz döküman kodu kaydı mevcuttur.\n" +
									"Lütfen girdiğiniz kaydı düzenleyiniz yada yeni kayıt oluşturunuz...");
						}
					}

				} else {

					// Edits in place. The old amount is subtracted before the overwrite and the
					// new one added after, so a total of 100 with this item at 30 becomes 70 and
					// then, with 45 entered, 115.
					final ExpenseItem item = expenseItems.get(position);
					totalAmount -= item.getItemAmount();
					item.setItemAmount(Double.parseDouble(amount.getText().toString().replaceAll(",", ".")));
					item.setItemDesc(desc.getText().toString().trim());
					try {
						item.setItemDate(dateTimeFormat.parse(date.getText().toString() + " " + time.getText().toString()));
					} catch (ParseException e) {
						item.setItemDate(new java.util.Date());
					}
					item.setItemDocNumber(docCode.getText().toString().trim());
					item.setKdvGroup( (General) kdvGroup.getSelectedItem());
					item.setExpenseType(((General) expenseType.getSelectedItem()).getCode());

					item.setItemDocType(((General) expenseDocType.getSelectedItem()).getCode());
					// Edits apply the same pay type mapping as adds.
					item.setPayType(payTypeId == 1 ? "0" : "1");

					totalAmount += item.getItemAmount();
					itemsAdapter.notifyDataSetChanged();
					itemDialog.dismiss();
					refreshItems();
				}


            }
        });

        // A null view means the add button opened the dialog; otherwise the swipe direction
        // decides between the delete confirmation and a prefilled edit.
        if (view != null) {
            switch (direction) {
                case ItemTouchHelper.LEFT:
                    // Delete asks for confirmation and returns early, so the item dialog is not
                    // shown for this swipe, although its listeners were already rebound above.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setCancelable(false);


                    alert.setTitle("Masraf Kalemi Sil");

                    alert.setMessage("Masraf kalemini silmek istediğinize emin misiniz?");

                    alert.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The amount must be read before remove, because the index no longer
                            // points to this item afterwards.
                            totalAmount -= expenseItems.get(position).getItemAmount();
                            expenseItems.remove(position);
                            itemsAdapter.notifyDataSetChanged();
                            // With no items left the list is hidden, the currency spinner is
                            // unlocked and the total is forced to exactly zero.
                            if (expenseItems.size() <= 0) {
                                itemsLayout.setVisibility(View.GONE);
                                currencySpinner.setEnabled(true);
                                totalAmount = 0.0;
                            }
                            // The total prints as the Double's text plus the currency, for example
                            // "115.0" followed by the code.
                            expenseTotal.setText(totalAmount + " " + currencyCode);
                        }
                    });
                    alert.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the delete redraws the row so the swiped item slides back.
                            itemsAdapter.notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                    return;
                case ItemTouchHelper.RIGHT:
                    // The row's date text is expected in dateTimeFormat's layout, so splitting on
                    // the space gives the date at index 0 and the time at index 1.
                    String[] dArr = ((android.widget.TextView) view.findViewById(R.id.date)).getText().toString().split(" ");

                    ((android.widget.EditText) itemDialog.findViewById(R.id.expenseAmount)).setText(((android.widget.TextView) view.findViewById(R.id.totalAmount)).getText().toString().replaceAll(",","."));
                    ((android.widget.EditText) itemDialog.findViewById(R.id.desc)).setText(((android.widget.TextView) view.findViewById(R.id.title)).getText().toString());

                    ((android.widget.EditText) itemDialog.findViewById(R.id.expenseDocCode)).setText(((android.widget.TextView) view.findViewById(R.id.docNo)).getText().toString());

                    date.setText(dArr[0]);
                    time.setText(dArr[1]);

                    ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseDocType)).setSelection(this.indexOfGeneral(((android.widget.TextView) view.findViewById(R.id.docType)).getText().toString(), this.docTypes));
                    ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseType)).setSelection(this.indexOfGeneral(((android.widget.TextView) view.findViewById(R.id.expenseType)).getText().toString(), this.expenseTypes));
                    ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseKdvGroup)).setSelection(this.indexOfGeneral(((android.widget.TextView) view.findViewById(R.id.tvKdvGroup)).getText().toString(), this.kdvGroups));
                    // The stored pay type "0" or "1" plus one gives spinner row 1 or 2, leaving
                    // row 0 unselected; for example, "0" selects row 1.
                    paymentTypeSpinner.setSelection(Integer.parseInt(expenseItems.get(position).getPayType()) + 1);

                     // Breaks out to the shared show call below, with the fields now prefilled.
                     break;
                default:
                    return;

            }

        } else {
            // A new item starts at the current time; the date was already set to the period start.
            time.setText(dateTimeFormat.format(new Date()).split(" ")[1]);
        }

        itemDialog.show();
        // The background drawable is applied after show, once the window exists with its final
        // attributes.
        itemDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Shows the km centers from kmCenters through kmCenterAdapter. Choosing one fills the km code
     * and name views through the adapter's listener set up in onCreate.
     */
    private void showKmCenterDialog() {
        final RecyclerView recycler = kmCenterDialog.findViewById(R.id.recyclerSearchProjects);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(kmCenterAdapter);

        android.widget.TextView headerText = kmCenterDialog.findViewById(R.id.header);
        headerText.setText("Kar Masraf Merkezleri");
        headerText.setTextSize(16);
        final android.widget.SearchView searchView = ((android.widget.SearchView) kmCenterDialog.findViewById(R.id.searchView));
        // The search view is hidden, so the dialog shows the whole loaded list.
        searchView.setVisibility(View.GONE);
        android.widget.SearchView.OnQueryTextListener queryTextListener = new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {


                kmCenters.clear();
                kmCenterAdapter.notifyDataSetChanged();
                recycler.setVisibility(View.VISIBLE);
                for (General general : kmCenters) {

                    if (general.getName().toUpperCase().contains(newText.toUpperCase(new Locale("tr")))) {
                        kmCenters.add(general);
                    }
                }
                kmCenterAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setQueryHint(getString(R.string.searchExpenseProject));
        searchView.setOnQueryTextListener(queryTextListener);

        ((android.widget.ImageButton) kmCenterDialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kmCenterDialog.dismiss();
            }
        });
        kmCenterDialog.show();
        kmCenterDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Shows contacts with a live name filter. Each keystroke rebuilds filteredProfiles from the
     * full profiles list and notifies personAdapter, which displays that filtered list.
     */
    private void showPersonDialog() {
        final RecyclerView recycler = personDialog.findViewById(R.id.recyclerSearchPersonel);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(personAdapter);
        final android.widget.SearchView searchViewCode = ((android.widget.SearchView) personDialog.findViewById(R.id.searchViewEx));

        android.widget.SearchView.OnQueryTextListener queryTextListener = new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {


                filteredProfiles.clear();
                for (Profile profile : profiles) {

                    // Both sides are uppercased with the tr locale so they agree: typing "i"
                    // becomes "İ" and still matches a name containing a lowercase "i".
                    if (profile.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr") ) ) ) {
                        filteredProfiles.add(profile);
                        // The list is made visible as soon as at least one profile matches.
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
                personAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };

        searchViewCode.setOnQueryTextListener(queryTextListener);

        ((android.widget.ImageButton) personDialog.findViewById(R.id.btn_close_veh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personDialog.dismiss();
            }
        });
        personDialog.show();
        personDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Shows projects with a live filter that matches the query against each project's id or its
     * name, both uppercased with the tr locale, and rebuilds filteredProjects from the full
     * projects list.
     */
    private void showProjectDialog() {
        final RecyclerView recycler = projectDialog.findViewById(R.id.recyclerSearchProjects);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(projectAdapter);
        final android.widget.SearchView searchView = ((android.widget.SearchView) projectDialog.findViewById(R.id.searchView));
        android.widget.SearchView.OnQueryTextListener queryTextListener = new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filteredProjects.clear();
                for (General general : projects) {
                    // A project is kept if either field contains the query, so typing part of a
                    // project code works as well as typing part of its name.
                    if (general.getId().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) || general.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        filteredProjects.add(general);
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
                projectAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setQueryHint(getString(R.string.searchExpenseProject));
        searchView.setOnQueryTextListener(queryTextListener);

        ((android.widget.ImageButton) projectDialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectDialog.dismiss();
            }
        });
        projectDialog.show();
        projectDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Loads the contact list that the person dialog searches. On success it replaces both profiles
     * and filteredProfiles and notifies personAdapter.
     */
    private void loadContacts() {
        // The application context is captured up front so the no-response branch can still show a
        // toast after the fragment has left its activity.
        final Context appContext = getActivity().getApplicationContext();
        Request<String> contactListRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                        if (!service_response.isHasError()) {
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> resContacts = gson.fromJson(service_response.getData(), type);
                            filteredProfiles.clear();
                            filteredProfiles.addAll(resContacts);
                            profiles.clear();
                            profiles.addAll(resContacts);
                            personAdapter.notifyDataSetChanged();

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(),service_response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Only status 400 and 500 produce a message; a response with any other status
                    // code is reported nowhere.
                    switch (response.statusCode) {
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                            } else {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    } else {
                        // Uses the captured application context because there is no activity at
                        // this point.
                        Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {

                JsonObject req = new JsonObject();
                // The service is asked for the contact list by sending contactList set to "1".
                req.addProperty("contactList", "1");

                String requestBody = req.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        contactListRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(contactListRequest);
    }

    /**
     * Sends the filled expenseHolder and, for each item in the response's index-to-id map, stores
     * the server id on the item. Each item with a non-empty image path and a date then starts a
     * photo upload named after its doc type, document number and date. The fragment then pops back
     * and shows a success toast; any detail screen opening is left to the upload callbacks.
     */
    private void submitExpense() {
        // Counts only the items whose photo is uploaded, incremented as each upload starts.
        pendingUploads = 0;
        final Request<String> submitRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expensesave",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse service_response = gson.fromJson(response, GeneralResponse.class);
                        if (!service_response.isHasError()) {
                            ExpenseIds response_data = gson.fromJson(service_response.getData(), ExpenseIds.class);
                            // Keys are item indexes as strings, and values are the server ids for
                            // those items.
                            for (Object _id : response_data.getItemIdMap().keySet()){

                                // The key is parsed as an index into expenseItems, so the list
                                // order must stay as it was when the request was built.
                                ExpenseItem item = expenseItems.get(Integer.parseInt((String)(_id)));
                                item.setItemId(response_data.getItemIdMap().get(_id));

                                if(expenseItems.get(Integer.parseInt((String)(_id))).getImagePath() != null && !expenseItems.get(Integer.parseInt((String)(_id))).getImagePath().equals("") && item.getItemDate() != null){
                                    // Example: doc type "OG", number "123" and a date formatted in
                                    // dd-MM-yyyy with the dashes removed give "OG_123_" followed
                                    // by eight digits.
                                    String fileName = item.getItemDocType() + "_" + item.getItemDocNumber() + "_" + dateFormat.format(item.getItemDate()).replaceAll("-","");
                                    // Incremented before each upload starts, so the counter equals
                                    // the number of uploads still outstanding.
                                    pendingUploads++;
                                    uploadImage(expenseItems.get(Integer.parseInt((String)(_id))).getImagePath(),response_data.getItemIdMap().get(_id), fileName, response_data.getHeaderId());
                                }
                            }

                            // Runs right after the uploads are queued, without waiting for them to
                            // finish.
                            getActivity().onBackPressed();



                            AppUtils.showSuccessToast(getActivity(), "Masraf Talebiniz Kaydedilmiştir.");


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(),service_response.getMessage());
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
            public byte[] getBody() throws com.android.volley.AuthFailureError {


                JsonObject req = new JsonObject();
                req.addProperty("userId", userId);
                // The holder is serialized by gson into a JSON string and stored as a string
                // property, so it is JSON text nested inside the outer JSON body.
                req.addProperty("expenseholder", gson.toJson(expenseHolder));

                String requestBody = req.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (java.io.UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        submitRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(submitRequest);


    }

    /**
     * Overwrites the file behind photoUri with the compressed bytes. It must run after the bitmap
     * has been compressed into imageStream. The stream is reset whether or not the write succeeds.
     */
    private void saveImageFile() {
        // The path comes from the same URI that the camera wrote into, so the compressed bytes
        // replace the full-size capture in place.
        File file = new File(UriPathUtils.getPath(getActivity(), photoUri));

        byte[] byteArray = imageStream.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed write the photo is dropped entirely, so the item gets no image path.
            photoUri = null;
            pendingBitmap = null;
            AppUtils.showErrorSnackbar(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
        } finally {
            // The reset runs on both success and failure so the next capture starts with an empty
            // buffer.
            imageStream.reset();
        }
    }


    // Writes the JFIF header density: units = dots per inch, X and Y density = dpi
    private static void setJpegDensity(byte[] jpegBytes, int dpi) {
        // Offsets count from the start of the file: the 2-byte start marker, 2-byte APP0 marker,
        // 2-byte length, 5-byte "JFIF" identifier and 2-byte version put the units byte at 13.
        // This assumes the array is at least 18 bytes long and begins with a JFIF APP0 segment.
        jpegBytes[13] = 0x01;
        // Big-endian split of dpi: 96 gives 0x00 at byte 14 and 0x60 at byte 15, and the Y density
        // copies the same two bytes.
        jpegBytes[14] = (byte)(dpi >> 8);
        jpegBytes[15] = (byte)(dpi & 0x00FF);
        jpegBytes[16] = jpegBytes[14];
        jpegBytes[17] = jpegBytes[15];
    }

    /**
     * Starts the camera when no photo has been captured yet, showing the orientation tip before
     * the first launch. Otherwise it shows a preview of pendingBitmap with delete, retake and
     * accept actions.
     */
    private void onPhotoClicked() {

        if(pendingBitmap == null) {

            if(!cameraTipShown){
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setCancelable(false);


                alert.setTitle("Masraf Belge Görüntüsü Ekle");

                alert.setMessage("Kaliteli görüntü için belgelerinizi lütfen yatay olarak çekiniz.");

                alert.setNeutralButton("TAMAM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The flag is set only after the user dismisses the tip, so cancelling
                        // elsewhere before that shows the tip again next time.
                        openCamera();
                        cameraTipShown = true;
                    }
                });

                alert.show();

            } else {
                openCamera();
            }

        } else {
            // Show current photo here

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_camera);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);

            final ImageView imageView = dialog.findViewById(R.id.imageView);

            // Brought to front so the delete icon stays clickable above the image in the preview
            // layout.
            final ImageView deleteImage = ((ImageView) dialog.findViewById(R.id.deleteImageview));
            deleteImage.bringToFront();
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setCancelable(false);


                    alert.setTitle("Masraf Belge Görüntüsü Sil");

                    alert.setMessage("Çektiğiniz belge görüntüsünü silmek istediğinize emin misiniz?");

                    alert.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface alertDialog, int which) {
                            // Confirming the delete clears both the bitmap and the URI, so the
                            // next photo tap opens the camera and the item is added without an
                            // image.
                            pendingBitmap = null;
                            photoUri = null;
                            alertDialog.dismiss();
                            dialog.dismiss();

                        }
                    });
                    alert.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();



                }
            });
            android.widget.TextView retakePhoto = dialog.findViewById(R.id.reTakePhoto);
            android.widget.TextView acceptPhoto = dialog.findViewById(R.id.acceptPhoto);
            retakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // openCamera also clears photoUri, so a retake replaces both parts of the
                    // photo state.
                    pendingBitmap = null;
                    openCamera();
                }
            });
            acceptPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting just closes the preview; the photo stays pending until the item is
                    // added or the dialog is cancelled.
                    dialog.dismiss();
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(pendingBitmap);

            // PhotoViewAttacher adds pinch-zoom and panning to the preview ImageView.
            uk.co.senab.photoview.PhotoViewAttacher pa = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            pa.setScaleType(ImageView.ScaleType.FIT_XY);
            pa.update();

            dialog.show();
        }
    }

    /**
     * Rebuilds the items adapter from expenseItems, shows the items section and the current total,
     * and disables the currency spinner so every item shares one currency. The swipe listener
     * still reads itemsAdapter, so it must point to this newest instance.
     */
    private void refreshItems() {
        itemsAdapter = new ExpenseDemandItemAdapter(expenseItems, currencyCode, null);
        itemsRecycler.setAdapter(itemsAdapter);
        itemsLayout.setVisibility(View.VISIBLE);
        currencySpinner.setEnabled(false);
        expenseTotal.setText(totalAmount + " " + currencyCode);
    }

    /**
     * Selects the first currency whose code is "TRY", which in turn fires the currency listener;
     * if none matches, the selection is left as it is.
     */
    private void selectTryCurrency() {
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getCode().equals("TRY")) {
                currencySpinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Asks the media scanner to rescan the external storage root after a photo file is deleted;
     * before API 14 it sends the media-mounted broadcast instead.
     */
    public void refreshGallery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, android.net.Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            Log.e("-->", " < 14");
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    /**
     * Deletes the file at path if it exists and triggers a gallery rescan on success; a missing
     * file is skipped without a message.
     */
    public void deleteFile(String path){
        File file = new File(path);

        if (file.exists()) {
            boolean deleted = file.delete();
            if(deleted){

                Log.e("-->", "file Deleted :" + path);
                refreshGallery();
            }else{

                Log.e("-->", "file not Deleted :" + path);
            }
        }
    }

    /**
     * Processes a successful camera result with request code 1. It loads the full image from
     * photoUri, scales it to 800 by 700 without keeping the aspect ratio, and compresses it to
     * JPEG at quality 65. It then patches the density to 96 dpi, decodes the result into
     * pendingBitmap, writes it back to the capture file and opens the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
               try {

                    // Reads through photoUri, so it depends on the URI set by openCamera before
                    // launching the capture.
                    Bitmap bmp = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri), 800, 700, true);

                    bmp.compress(Bitmap.CompressFormat.JPEG, 65, imageStream);

                    byte[] byteArray = imageStream.toByteArray();
                    setJpegDensity(byteArray, 96);
                    // The stream is reset and refilled with the patched bytes so that
                    // saveImageFile writes the density-patched JPEG.
                    imageStream.reset();
                    imageStream.write(byteArray, 0, byteArray.length);
                    pendingBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                   saveImageFile();
                } catch (IOException ioe) {
                    AppUtils.showErrorSnackbar(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
                }
                // pendingBitmap is now non-null, so this call shows the preview rather than
                // reopening the camera.
                onPhotoClicked();

            } catch(Exception e) {
                AppUtils.showErrorSnackbar(getActivity(),"Hata Oluştu.Lütfen Tekrar Deneyin.");
            }
        }
    }

    /**
     * Prepares the formats, gson, fragment arguments, the shared lists, the fixed doc types and
     * the three adapters before any view exists. The items dialog is also built here, after
     * dateTimeFormat, which it uses to prefill the time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale(
                "tr"));

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale(
                "tr"));

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        expenseItems = new ArrayList<>();
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userCode = getArguments().getString("userCode");
            companyCode = getArguments().getString("companyCode");
        }

        expenseHolder = new ExpenseHolder();
        currencies = new ArrayList<>();
        // Must come after dateTimeFormat is assigned, because createItemDialog formats the current
        // time with it.
        createItemDialog();

        docTypes = new ArrayList<>();
        profiles = new ArrayList<>();
        filteredProfiles = new ArrayList<>();

        // The codes of these four doc types are what items store and what indexOfGeneral matches
        // during edits. The "Belgesiz" entry's name drives the no-document branches.
        docTypes.add(new General("Satın Alma Faturası","", "OG"));
        docTypes.add(new General("Yazar Kasa Alım Fişi","","EL"));
        docTypes.add(new General("Gider Makbuzu","", "EA"));
        docTypes.add(new General("Belgesiz","","Z"));

        expenseTypes = new ArrayList<>();
        kdvGroups = new ArrayList<>();
        auxGenerals = new ArrayList<>();
        projects = new ArrayList<>();
        filteredProjects = new ArrayList<>();

        kmCenters = new ArrayList<>();

        imageStream = new ByteArrayOutputStream();

        // Choosing a contact overwrites the header's name, code, department and company, reloads
        // the picture for that person's code and closes the dialog.
        personAdapter = new ExpensePersonAdapter(filteredProfiles, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                final Profile resProfile = (Profile) object;

                personName.setText(resProfile.getName());
                personCode.setText(resProfile.getPersonelCode());
                deptName.setText(resProfile.getDept());
                companyName.setText(resProfile.getCompany());


                loadProfileImage(resProfile.getPersonelCode());

                personDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {
            }
        });

        // Choosing a project copies its name and id into the form; a null field leaves the
        // previous text in its view.
        projectAdapter = new ExpenseProjectAdapter(filteredProjects, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                final General general = (General) object;
                if(general.getName() != null) projNameView.setText(general.getName());
                if(general.getId() != null) projCodeView.setText(general.getId());
                projectDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {
            }
        });

        // Choosing a km center copies its name and id; the id is what the save request sends as
        // the km details code.
        kmCenterAdapter = new ExpenseProjectAdapter(kmCenters, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                final General kmCenter = (General) object;
                if(kmCenter.getName() != null) kmNameView.setText(kmCenter.getName());
                if(kmCenter.getId() != null) kmCodeView.setText(kmCenter.getId());
                kmCenterDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Clears any items already in the menu, so this screen shows an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Binds the layout, sets up the period spinners, the swipe actions and all click handlers, and
     * starts the four data loads. The returned view is the fragment's whole form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_expense_new, container, false);

        profileImage = view.findViewById(R.id.prof_image);
        personName = view.findViewById(R.id.person_name);
        personCode = view.findViewById(R.id.person_code);
        companyName = view.findViewById(R.id.companyName);
        deptName = view.findViewById(R.id.deptName);

        final android.widget.ImageButton addItem = view.findViewById(R.id.ibAddExpanseItem);
        itemsLayout = view.findViewById(R.id.expenseItemsLayout);
        itemsRecycler = view.findViewById(R.id.recylerExpenseItems);
        addExpenseFab = view.findViewById(R.id.fabAddExpense);
        exchangePersonButton = view.findViewById(R.id.ibExchangePerson);

        dateView = (android.widget.TextView) view.findViewById(R.id.date);
        startDateView = (android.widget.TextView) view.findViewById(R.id.start_date);
        endDateView = (android.widget.TextView) view.findViewById(R.id.end_date);
        descInput = view.findViewById(R.id.expDesc);
        projCodeView = (android.widget.TextView) view.findViewById(R.id.tvProjCode);
        projNameView = (android.widget.TextView) view.findViewById(R.id.tvProName);
        kmCodeView = view.findViewById(R.id.tvKmCode);
        kmNameView = (android.widget.TextView) view.findViewById(R.id.tvKmName);
        pid = (android.widget.TextView) view.findViewById(R.id.pid);
        expenseTotal = (android.widget.TextView) view.findViewById(R.id.expenseTotal);
        currencySpinner = view.findViewById(R.id.currencyies);

        monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.months)));


        // Year row 0 is the current year and row 1 the previous year; the year listener keys its
        // behaviour on those two ids.
        List<String> yearList = new ArrayList<>();
        yearList.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        yearList.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));

        yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, yearList);
        monthSpinner = view.findViewById(R.id.spMonth);
        yearSpinner = view.findViewById(R.id.spYear);

        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Yeni Masraf Talebi");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        // A new person dialog is built and shown on each tap, reusing the same personAdapter and
        // its contact lists.
        exchangePersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPersonDialog();
                showPersonDialog();
            }
        });

        addExpenseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs a description, a chosen km center and at least one item; otherwise
                // errors are set on the empty fields and a toast is shown.
                if(
                        (TextUtils.isEmpty(descInput.getText().toString().trim())) ||
                        (TextUtils.isEmpty(kmNameView.getText().toString().trim())) ||
                        (expenseItems.size() == 0)){

                    if (TextUtils.isEmpty(descInput.getText())) {
                        descInput.setError(getString(R.string.notDescAlert));
                    }
                    if (TextUtils.isEmpty(kmNameView.getText())) {
                        kmNameView.setError(getString(R.string.notDescAlert));
                    }
                    AppUtils.showInfoToast(getActivity(),"Lütfen Gerekli Alanları Doldurunuz...");
                } else {
                    Expense expense = new Expense();

                    // If any of the three dates fails to parse, all three fall back to the same
                    // current moment.
                    try {
                        expense.setExpDate(dateFormat.parse(dateView.getText().toString()));
                        expense.setExpBeginDate(dateFormat.parse(startDateView.getText().toString()));
                        expense.setExpEndDate(dateFormat.parse(endDateView.getText().toString()));
                    } catch (ParseException e) {
                        Date dateTime = new Date();
                        expense.setExpDate(dateTime);
                        expense.setExpBeginDate(dateTime);
                        expense.setExpEndDate(dateTime);
                    }

                    expense.setExpDesc(descInput.getText().toString());

                    expense.setExpCurrency(currencyCode);
                    // The net amount sent is the running totalAmount that the item dialog
                    // maintains.
                    expense.setExpAmountNet(totalAmount);
                    expense.setCompany(companyName.getText().toString());
                    expense.setDeptName(deptName.getText().toString());

                    // The person is sent as a General holding only the name and code shown in the
                    // header.
                    expense.setPersonel(new General(personName.getText().toString(), "", personCode.getText().toString()));
                    expense.setInvolvePeriod(monthValue);
                    expense.setInvolveYear(yearValue);
                    // Project and km details carry only the code text, taken from the views filled
                    // by the dialog selections.
                    expense.setProjectDetails(new General("", projCodeView.getText().toString(), ""));
                    expense.setKmDetails(new General("", kmCodeView.getText().toString(), ""));

                    // The holder gets the expense, the expense types and the live item list before
                    // submitExpense serializes it.
                    expenseHolder.setExpense(expense);
                    expenseHolder.setExpenseTypes(expenseTypes);
                    expenseHolder.setItem(expenseItems);
                    submitExpense();
                }

            }
        });

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                android.widget.TextView curText = view.findViewById(R.id.currency_name);

                curText.setPadding(0,0,0,0);

                // currencyCode is the visible text of the selected currency row, which is then
                // used in totals and the item dialog.
                currencyCode = curText.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Year id 0 unlocks the month spinner and selects month row 1. Year id 1 locks the month
        // at row 12, and the date views are set to the first and 31st of month 11, which is
        // December in Calendar's zero-based months, of the previous year.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                yearValue = String.valueOf(yearSpinner.getSelectedItem());

                if(yearSpinner.getSelectedItemId() ==  0){
                    Calendar calendar = Calendar.getInstance();
                    monthSpinner.setSelection(1);
                    monthSpinner.setClickable(true);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, 1);

                    monthSpinnerLocked = false;

                }else if(yearSpinner.getSelectedItemId() == 1){
                    Calendar calendar = Calendar.getInstance();
                    monthSpinner.setClickable(false);
                    monthSpinner.setSelection(12);
                    // The lock is set after setSelection(12), and the month listener also checks
                    // it, so the December range written here is not overwritten by that listener.
                    monthSpinnerLocked = true;

                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, 11);
                    // The year is moved back after the day and month are set, so the range lands
                    // in the previous year's December.
                    calendar.add(Calendar.YEAR,-1);

                    startDateView.setText(dateFormat.format(calendar.getTime()));
                    dateView.setText(dateFormat.format(calendar.getTime()));

                    calendar.set(Calendar.DAY_OF_MONTH, 31);
                    calendar.set(Calendar.MONTH, 11  );

                    endDateView.setText(dateFormat.format(calendar.getTime()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row 1 is selected before the listener is attached; the first layout pass then reports
        // it, which fills the date range.
        monthSpinner.setSelection(1);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // monthValue is the row id as text, "1" to "12"; row 0 gives "0" and leaves the
                // dates untouched because the loop below starts at 1.
                monthValue = String.valueOf(monthSpinner.getSelectedItemId());

                Calendar calendar = Calendar.getInstance();

                for(int i = 1; i <= 12; i++){
                    // Converts the one-based row id to Calendar's zero-based month: row 3 gives 2,
                    // which is March.
                    int calendarPosition = (int)(monthSpinner.getSelectedItemId() - 1);

                    if(monthSpinner.getSelectedItemId() == i && !monthSpinnerLocked) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, calendarPosition);

                        startDateView.setText(dateFormat.format(calendar.getTime()));
                        dateView.setText(dateFormat.format(calendar.getTime()));

                        if(i == 2){
                            int lastdayofFebruary = 28;
                            // The leap check uses only the year's last two digits modulo 4: digits
                            // divisible by 4 give February 29 days, otherwise 28.
                            int year = Integer.parseInt(yearSpinner.getSelectedItem().toString().substring(yearSpinner.getSelectedItem().toString().length() - 2 ));
                            int mod = year % 4;
                            if(mod == 0){
                                lastdayofFebruary = 29;
                                calendar.set(Calendar.DAY_OF_MONTH, lastdayofFebruary);
                            } else if (mod != 0){
                                lastdayofFebruary = 28;
                                calendar.set(Calendar.DAY_OF_MONTH, lastdayofFebruary);
                            }
                        }
                        else if(i == 4 || i == 6 || i == 9 || i == 11){
                            // April, June, September and November end on the 30th, and every other
                            // month except February ends on the 31st.
                            calendar.set(Calendar.DAY_OF_MONTH, 30);
                        }
                        else{
                            calendar.set(Calendar.DAY_OF_MONTH, 31);
                        }

                        // The month is set again after the day, so the end date lands on the last
                        // day of the selected month.
                        calendar.set(Calendar.MONTH, calendarPosition);
                        endDateView.setText(dateFormat.format(calendar.getTime()));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });






        itemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsRecycler.setHasFixedSize(true);

        EndlessScrollListener scrollListener = new EndlessScrollListener(new LinearLayoutManager(
                getActivity())) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Load-more is passed through only while isLoading is false.
                if (!isLoading) {
                    loadExpense();
                }
            }
        };
        itemsRecycler.addOnScrollListener(scrollListener);

        // The callback is built once per fragment instance and attached to each new recycler, so
        // it survives view recreation.
        if (swipeCallback == null) {
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, itemActionListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_A400));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            // Swipe icons are set only on API 20 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
                swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            }
            swipeCallback.setRightText("Sil");
            swipeCallback.setLeftText("Düzenle");
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // Converts 18 sp into pixels with the display's scaledDensity before passing it to the
            // callback.
            swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(itemsRecycler);

        // The header code starts as the user code from the arguments, until the person dialog or
        // loadExpense updates it.
        personCode.setText(userCode);

        profileImage.setBackgroundResource(R.mipmap.ic_user_3);
        // The four loads run in parallel, and their responses can arrive in any order.
        loadContacts();
        loadProjects();
        loadKmCenters();
        loadExpense();

        projNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createProjectDialog();
                showProjectDialog();
            }
        });

        kmNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createKmCenterDialog();
                showKmCenterDialog();
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null view with direction and position -1 selects the add path in
                // showItemDialog.
                showItemDialog(null, -1, -1);
            }
        });

        // The expense date view starts at today's date part of the formatted now.
        final String[] startDt = dateTimeFormat.format(new Date()).split(" ");
        dateView.setText(startDt[0]);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the permission request made in openCamera; the grant result
            // is read, and the camera opens on the next photo tap.
            case 1 :

                if (grantResults.length > 0) {

                    int cameraPermission = grantResults[0];

                }
        }
    }

}
