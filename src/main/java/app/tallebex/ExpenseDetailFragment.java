/*
 * Shows and edits one expense demand: its header (person, company, period, date range, project,
 * km, currency, total) and its list of expense items. onCreate builds the formatters, the lists
 * that adapters hold, the reused item dialog and the two picker adapters; onCreateView binds views
 * and listeners and, when the expenseDemandId, userId and companyCode arguments exist, calls
 * loadExpense, which fills the screen from a Volley POST. Swiping an item row goes through
 * showItemDialog to a delete confirmation or an edit form, and the add button opens the same
 * dialog empty. The dialog saves through saveExpenseItem, and a camera photo taken through
 * openCamera and onActivityResult is uploaded by uploadItemImage. The text of totalView, "<amount>
 * <currency>", is shared state that showItemDialog reads back.
 */
package app.tallebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ExpenseDemandItemAdapter;
import app.adapters.ExpenseProjectAdapter;

import app.ui.EndlessScrollListener;
import app.ui.SwipeActionCallback;

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import app.util2.AppUtils;
import app.util2.UriPathUtils;
import app.util2.ViewAnimations;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import valvotec.model.ExpenseItem;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * Fragment that keeps the whole state of one demand in fields. The network callbacks, dialogs and
 * spinner listeners all read and write these same fields and touch views directly, so they are
 * expected to run on the main thread. Several callbacks check getActivity() before touching the
 * screen because a reply can arrive after the fragment has been detached.
 */
public class ExpenseDetailFragment extends Fragment {


    /**
     * JPEG bytes of the latest camera capture, compressed at quality 65 by onActivityResult, which
     * replaces the stream on each result. uploadItemImage copies these bytes into the photo file
     * and then resets and closes the stream, so one capture is sent once.
     */
    private ByteArrayOutputStream photoStream;
    /**
     * dd-MM-yyyy in the Turkish locale. The header and item date views are written with it and
     * parsed back with it or with the same literal pattern, so those views must keep this form.
     */
    private SimpleDateFormat dateFormat;
    /**
     * dd-MM-yyyy HH:mm. Item dates are parsed from the dialog's date and time texts joined by one
     * space, and the dialog's HH:mm default is cut from a formatted now by splitting on that
     * space.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dayFormat;
    /**
     * Header range parsed from the start and end views at the end of loadExpense; if either view
     * fails to parse, both fall back to now.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Bounds for the item date picker. showItemDialog parses them again from the header start and
     * end views each time it opens, falling back to now when a view cannot be parsed.
     */
    private Date itemStartDate, itemEndDate;
    /**
     * First and last day of the chosen period, written by the year and month spinner listeners
     * together with the date views they update.
     */
    private Date monthStartDate, monthEndDate;
    /**
     * itemId is the id of the item last opened for edit by a swipe; findSelectedItemIndex and
     * deleteItemImage use it. companyCode comes from the arguments and is sent with item image
     * fetches.
     */
    private String itemId, companyCode;
    /**
     * expenseDemandId is the header id from the arguments and goes out as headerId in the load,
     * item, image and approval requests. expenseTypeCode is set from the last newly added item and
     * sent as expType by saveExpenseItem.
     */
    private String expenseDemandId, expenseTypeCode;
    /**
     * Preview of the current item's photo. Null means no image is loaded, so tapping the photo
     * opens the camera instead of the preview dialog.
     */
    private Bitmap photoBitmap=null;
    /**
     * Where the camera writes its output. uploadItemImage does nothing while it is null, and it is
     * cleared on cancel, delete, retake, add and after a successful upload.
     */
    private Uri photoUri=null;
    /**
     * Built once in onCreate and reused for adding and editing, which is why showItemDialog clears
     * its fields and binds its listeners again on each opening.
     */
    private Dialog itemDialog;
    /**
     * Rebuilt on each tap: createProjectDialog assigns costCenterDialog and createCostCenterDialog
     * assigns projectDialog, right before the matching show method runs.
     */
    private Dialog costCenterDialog, projectDialog;

    private RecyclerView itemsRecycler;
    private LinearLayout itemsLayout;
    private AppCompatEditText descriptionInput;
    private AppCompatSpinner currencySpinner;
    /**
     * Refilled in place from the loaded demand; selectCurrency searches it by code to choose the
     * spinner position.
     */
    private List<General> currencyList;
    /**
     * Backing list of projectAdapter, so it is cleared and refilled rather than replaced. The
     * project search box rebuilds it from projectList on each keystroke.
     */
    private List<General> filteredProjects;
    /**
     * projectList keeps the full project set as the source for searching; costCenterList is the
     * list costCenterAdapter reads directly.
     */
    private List<General> projectList, costCenterList;
    /**
     * Position 0 holds the current year and position 1 the previous one; the year spinner listener
     * decides its behaviour from these positions.
     */
    private List<String> yearList;
    private List<General> kdvGroupList;
    /**
     * Fixed list of four document types added in onCreate. Choosing the entry shown as "Belgesiz"
     * switches the item dialog to rules without a document code.
     */
    private List<General> docTypeList;
    private List<General> expenseTypeList;
    /**
     * Backing list of itemsAdapter. Changes use clear/addAll, add or remove on this same instance
     * so the adapter keeps seeing the current items.
     */
    private List<ExpenseItem> expenseItems;
    /**
     * Filled by the update button with the header and expense types, then serialized whole by
     * saveExpense.
     */
    private ExpenseHolder expenseHolder;
    private String userId;
    private Gson gson;
    private CircularImageView profileImage;
    private TextView personNameView, personCodeView, deptNameView, companyNameView, dateView, startDateView, endDateView, closeInfoView;
    private TextView projectNameView, projectCodeView, kmNameView, kmCodeView;
    private TextView  totalView, acceptLabel, unlockLabel, pidView;
    /**
     * Running total of item amounts. It is read again from totalView when an item dialog opens,
     * then adjusted by edits, additions and deletions and written back with currencyCode.
     */
    private Double totalAmount = 0.0;
    /**
     * currencyCode follows the currency spinner and the second word of totalView. yearValue is the
     * chosen year text and monthValue the month spinner position; the update button writes both
     * into the header.
     */
    private String currencyCode, yearValue, monthValue;
    private AppCompatSpinner monthSpinner, yearSpinner;
    /**
     * Month names come from the months string array; years come from yearList, filled in
     * onCreateView.
     */
    private ArrayAdapter<String> monthAdapter, yearAdapter;

    /**
     * The three slide-up panels opened by the add FAB; save and delete are held back while
     * approvalLocked is set.
     */
    private LinearLayout acceptLayout;
    private LinearLayout saveLayout, deleteLayout;
    private FloatingActionButton addButton, sendAcceptButton, sendUnlockButton;
    private ExpenseDemandItemAdapter itemsAdapter;
    /**
     * isLoadingPage guards the load-more reload; actionPanelOpen tracks the FAB panel;
     * approvalLocked blocks item changes while the demand waits for approval; imageChanged marks a
     * newly taken or retaken photo; cameraHintShown shows the photo hint once per fragment;
     * addEnabled is cleared for approved or rejected demands; monthLocked stops the month listener
     * from moving the dates.
     */
    private boolean isLoadingPage = false, actionPanelOpen = false, approvalLocked = false, imageChanged=false, cameraHintShown = false, addEnabled = true,monthLocked = false;
    /**
     * Position of the chosen pay type. Position 1 is saved as pay type "0" and any other position
     * as "1".
     */
    private long paymentTypeId;
    private View backDrop;
    /**
     * Date of the last item in the loaded list, also updated when an item edit is saved. The
     * update button refuses to save while it is null and compares the header range with its month
     * and year.
     */
    private Date lastItemDate;
    /**
     * Two-digit month and four-digit year strings that the update button computes for the begin
     * date, end date and last item date before comparing them.
     */
    private String lastItemMonth, lastItemYear, startMonth, endMonth, startYear, endYear;
    /**
     * Person code taken from the loaded demand and sent as personelId when the approval status
     * changes.
     */
    private String personnelId;
    /**
     * Built in onCreate over filteredProjects and costCenterList. A row click copies the row's
     * name and id into the project or km views and closes its dialog.
     */
    private ExpenseProjectAdapter projectAdapter;
    private ExpenseProjectAdapter costCenterAdapter;

    /**
     * masraf detayi icin listeye eklenen kalemi açmak için dialog hazırlanır
     */
    private void createItemDialog() {
        // Runs once from onCreate, after dateTimeFormat exists, because the time default below
        // needs that formatter.
        itemDialog = new Dialog(getActivity());
        itemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemDialog.setContentView(R.layout.dialog_dem_expenseitem_new);
        // Not cancelable, so only the cancel button, the accept handler or another dismiss call
        // closes it.
        itemDialog.setCancelable(false);
        TextView header = itemDialog.findViewById(R.id.header);
        final TextView timeView = itemDialog.findViewById(R.id.time);
        header.setText("Yeni Masraf Kalem Talebi");
        Button cancelButton = itemDialog.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
            }
        });

        // Preloads the time as HH:mm by formatting now with dateTimeFormat and keeping the part
        // after the space.
        timeView.setText(dateTimeFormat.format(new Date()).split(" ")[1]);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The picker opens at the time already shown, so this view must stay in HH:mm
                // form; for example "09:05" opens at hour 9, minute 5.
                TextView currentView = (TextView) v;
                String timeText = currentView.getText().toString();

                TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        TextView timeView = itemDialog.findViewById(R.id.time);
                        // Zero-pads both parts, so 9 and 5 become "09:05", the form the picker
                        // parses on its next opening.
                        String selectedTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        timeView.setText(selectedTime);
                    }
                }, Integer.parseInt(timeText.split(":")[0]), Integer.parseInt(timeText.split(":")[1]), true);

                picker.show();
            }
        });
        // Sizes the window to its content and centres it; the keyboard starts hidden and the
        // window resizes when it appears.
        Window window = itemDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Builds a new costCenterDialog from the shared project layout, not cancelable and centred.
     * The km name click calls this just before showCostCenterDialog, so each opening gets a new
     * dialog.
     */
    private void createProjectDialog() {
        costCenterDialog = new Dialog(getActivity());
        costCenterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        costCenterDialog.setContentView(R.layout.dialog_expense_project);
        costCenterDialog.setCancelable(false);

        Window window = costCenterDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * Builds a new projectDialog from the same layout as the cost-centre dialog. The project name
     * click calls this just before showProjectDialog, which fills in the search and list.
     */
    private void createCostCenterDialog() {
        projectDialog = new Dialog(getActivity());
        projectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        projectDialog.setContentView(R.layout.dialog_expense_project);
        projectDialog.setCancelable(false);

        Window window = projectDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Masraf için bilgiler getirilir
     */
    private void loadExpense() {

        // POSTs headerId and userId. The reply's data field is itself a JSON string, which is
        // parsed a second time into an ExpenseHolder carrying the header, items and every picker
        // list.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expense",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);
                        if (expenseDemandId != "") {
                            if (!gresponse.isHasError()) {
                                ExpenseHolder hold = gson.fromJson(gresponse.getData(), ExpenseHolder.class);


                               // The profile image is requested only when the person code is
                               // present.
                               if(hold.getExpense().getPersonel().getCode() != null){
                                   loadProfileImage(hold.getExpense().getPersonel().getCode());
                               }
                                personnelId = hold.getExpense().getPersonel().getCode();
                                personNameView.setText(hold.getExpense().getPersonel().getName());
                                personCodeView.setText(hold.getExpense().getPersonel().getCode());
                                deptNameView.setText(hold.getExpense().getDeptName());
                                companyNameView.setText(hold.getExpense().getCompany());
                                // The currency list is refilled, given a new adapter, and then the
                                // saved currency code is selected; selectCurrency falls back to
                                // position 0 when no code matches.
                                currencyList.clear();
                                currencyList.addAll(hold.getCurrencies());
                                currencySpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), currencyList));
                                currencySpinner.setSelection(selectCurrency(hold.getExpense().getExpCurrency()));
                                yearSpinner.setSelection(selectYear(hold.getExpense().getInvolveYear()));

                                // Project views keep their current text when the loaded project id
                                // or name is null.
                                String projectcode =hold.getExpense().getProjectDetails().getId();
                                String projectname =hold.getExpense().getProjectDetails().getName();
                                if(projectcode !=null){
                                    projectCodeView.setText(projectcode);
                                }
                                if(projectname != null){
                                    projectNameView.setText(projectname);
                                }
                                kmCodeView.setText(hold.getExpense().getKmDetails().getId());
                                kmNameView.setText(hold.getExpense().getKmDetails().getName());
                                // The involve period is a number string used directly as the month
                                // spinner position; for example "3" selects position 3. The update
                                // button saves monthValue from the same position, so the two stay
                                // in step.
                                monthSpinner.setSelection(Integer.parseInt(hold.getExpense().getInvolvePeriod()));

                                if (hold.getExpense().getExpBeginDate() != null) {
                                   startDateView.setText(dateFormat.format(hold.getExpense().getExpBeginDate()));
                                }
                                if (hold.getExpense().getExpEndDate()  != null) {
                                    endDateView.setText(dateFormat.format(hold.getExpense().getExpEndDate()));
                                }
                                if (hold.getExpense().getExpDate() != null) {
                                    dateView.setText(dateFormat.format(hold.getExpense().getExpDate()));
                                }
                                // Writes the "<amount> <currency>" form that showItemDialog splits
                                // on the space, so every writer of totalView keeps this format.
                                totalView.setText(hold.getExpense().getExpAmountNet() + " " + hold.getExpense().getExpCurrency());
                                descriptionInput.setText(hold.getExpense().getExpDesc());
                                pidView.setText(hold.getExpense().getPersonel().getCode());
                                // Approval status "0" means editable: the accept button, save and
                                // delete panels, spinners and the project and km pickers become
                                // active and approvalLocked is cleared. Any other value shows the
                                // unlock button and blocks edits. sendForApproval applies the same
                                // two states after a status change.
                                if (hold.getExpense().getExpAppStatus().equals("0")) {
                                    sendAcceptButton.setVisibility(View.VISIBLE);
                                    sendUnlockButton.setVisibility(View.GONE);
                                    acceptLabel.setVisibility(View.VISIBLE);
                                    unlockLabel.setVisibility(View.GONE);
                                    saveLayout.setVisibility(View.VISIBLE);
                                    deleteLayout.setVisibility(View.VISIBLE);
                                    yearSpinner.setClickable(true);
                                    monthSpinner.setClickable(true);
                                    kmNameView.setClickable(true);
                                    projectNameView.setClickable(true);
                                    approvalLocked = false;
                                } else {
                                    sendAcceptButton.setVisibility(View.GONE);
                                    sendUnlockButton.setVisibility(View.VISIBLE);
                                    acceptLabel.setVisibility(View.GONE);
                                    unlockLabel.setVisibility(View.VISIBLE);
                                    saveLayout.setVisibility(View.INVISIBLE);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                    yearSpinner.setClickable(false);
                                    monthSpinner.setClickable(false);
                                    kmNameView.setClickable(false);
                                    projectNameView.setClickable(false);
                                    approvalLocked = true;
                                }


                                // After this loop lastItemDate holds the date of the final list
                                // element; with an empty list it keeps whatever value it had
                                // before.
                                expenseItems.clear();
                                expenseItems.addAll(hold.getItem());
                                for (ExpenseItem eh : expenseItems) {
                                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    lastItemDate = eh.getItemDate();
                                }

                                itemsLayout.setVisibility(View.VISIBLE);
                                // The currency can be changed only while the demand has no items,
                                // which keeps items in one currency.
                                currencySpinner.setEnabled(expenseItems.isEmpty());

                                expenseTypeList.clear();
                                expenseTypeList.addAll(hold.getExpenseTypes());
                                kdvGroupList.clear();
                                kdvGroupList.addAll(hold.getKdvGroups());

                                // projectList keeps the full set, while filteredProjects, read by
                                // projectAdapter, starts as a copy of it.
                                projectList.clear();
                                projectList.addAll(hold.getProjects());
                                filteredProjects.clear();
                                filteredProjects.addAll(hold.getProjects());

                                costCenterList.clear();
                                costCenterList.addAll(hold.getKmCenters());
                                // A new adapter is created on each load over the same expenseItems
                                // instance.
                                itemsAdapter = new ExpenseDemandItemAdapter(expenseItems, hold.getExpense().getExpCurrency(), null);
                                itemsRecycler.setAdapter(itemsAdapter);

                                // Status "1" and "2" close the demand and stop adding, and "1"
                                // also hides the add FAB. Any other status attaches swipe handling
                                // to the rows and shows the add FAB.
                                switch (hold.getExpense().getExpStatus()) {
                                    case "1": {
                                        closeInfoView.setText("Masraf Talebi Onaylanmıştır");
                                        addButton.setVisibility(View.GONE);
                                        closeInfoView.setVisibility(View.VISIBLE);
                                        disableItems();
                                        break;
                                    }
                                    case "2": {
                                        closeInfoView.setText("Masraf Talebi Reddedilmiştir");
                                        closeInfoView.setVisibility(View.VISIBLE);
                                        disableItems();
                                        break;
                                    }

                                    default: {
                                        new ItemTouchHelper(swipeCallback).attachToRecyclerView(itemsRecycler);
                                        closeInfoView.setVisibility(View.GONE);
                                        addButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Parses the range back from the views just filled, in the same
                                // pattern as dateFormat; if a view was never set, parsing fails
                                // and both dates become now.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                                try {
                                    startDate = sdf.parse(startDateView.getText().toString());
                                    endDate = sdf.parse(endDateView.getText().toString());
                                } catch (ParseException e) {
                                    startDate = new Date();
                                    endDate = new Date();
                                }

                            } else {
                                AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached before the reply arrives, so the snackbar is shown
                // only while an activity is attached.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();
                root.addProperty("headerId", expenseDemandId);
                root.addProperty("userId", userId);

                String mRequestBody = root.toString();
                try {
                    // The body string is built just above and is not null, so UTF-8 bytes are
                    // returned; each JSON request in this class builds its body the same way.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag lets the Volley queue cancel these requests as one group.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * eklenen masraf kalemi geldikten sonra Panel listesini tekrar yükleyelim  ve yeni eklenen kalemin bilgilerinin girdik
     */
    private void reloadItems() {
        // Same request as loadExpense, but only the item list and the total are taken from the
        // reply. It runs after a photo upload succeeds so the items carry the server's image
        // fields.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expense",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gresponse.isHasError()) {
                            ExpenseHolder hold = gson.fromJson(gresponse.getData(), ExpenseHolder.class);
                            // Refills expenseItems in place, so itemsAdapter keeps its list and
                            // only needs a redraw.
                            replaceItems(hold.getItem());
                            totalView.setText(hold.getExpense().getExpAmountNet() + " " + hold.getExpense().getExpCurrency());

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();

                root.addProperty("headerId", expenseDemandId);
                root.addProperty("userId", userId);

                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Passes the row view, the swipe action code and the adapter position on. showItemDialog
     * treats 4 as delete and 8 as edit, the values of ItemTouchHelper.LEFT and RIGHT that the
     * callback is built with.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        @Override
        public void onSwipe(RecyclerView.ViewHolder viewHolder, int action, final int position) {
            View view = viewHolder.itemView;
            showItemDialog(view, action, position);
        }
    };


    /**
     * Created once in onCreateView and kept across view recreation. loadExpense attaches it to the
     * rows only for demands that are neither approved nor rejected.
     */
    private SwipeActionCallback swipeCallback;

    /**
     * Girilen belge kodunun listedeki kalemlerde olup olmadığını kontrol eder
     */
    private boolean isDocumentCodeUnique(String filename) {
        // Scans every item without stopping early and returns true for an empty list. Only new
        // items are checked, so an edit may keep its own document number.
        boolean isUnique = true;
        for (int i = 0; i < expenseItems.size(); i++) {
            if (expenseItems.get(i).getItemDocNumber().equals(filename)) {
                isUnique = false;
            }
        }
        return isUnique;
    }

    /**
     * Compares each entry's code with text read from a row view and returns that index. Returns 0,
     * the first entry, when nothing matches or codes are null; for example a code held by the
     * third entry returns 2.
     */
    private int indexOfGeneral(String id, List<General> generalList) {
        for (int i = 0; i < generalList.size(); i++) {
            if (generalList.get(i).getCode() != null && generalList.get(i).getCode().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks up itemId in expenseItems and returns its position, or -1 when the list is empty or no
     * id matches.
     */
    private int findSelectedItemIndex() {
        int selectedItemIndex = -1;

        for (int i = 0; i < expenseItems.size(); i++) {
            if (expenseItems.get(i).getItemId().equals(itemId)) {
                selectedItemIndex = i;
                break;
            }
        }
        return selectedItemIndex;
    }

    /**
     * Builds a timestamped path named IMG_ plus yyyyMMdd_HHmmss plus .png inside a MyApplication
     * folder under the public Pictures directory, creating the folder when needed. Returns null
     * when the folder cannot be created or type is not 1; openCamera's older-Android path calls it
     * with 1.
     */
    private File createImageFile(int type) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApplication");
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }

        String juristicImageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == 1) {
            return new File(storageDir.getPath() + File.separator + "IMG_" +
                    juristicImageFileName + ".png");

        }
        return null;
    }

    /**
     * Fatura kaydında image varsa kaldır
     */
    private void clearItemImageFields() {
        // Runs after the server has deleted the image, blanking the edited item's image id and
        // path so the next edit does not fetch it. Does nothing when itemId matches no item.
        int itemIndex = findSelectedItemIndex();
        if (itemIndex != -1) {
            expenseItems.get(itemIndex).setImageId("");
            expenseItems.get(itemIndex).setImagePath("");
        }
    }

    /**
     * Profil resmini al
     */
    private void loadProfileImage(final String code) {
            // Sends personCode and decodes the returned bytes into the profile view; an empty
            // reply leaves the default image set in onCreateView.
            Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                @Override
                public void onResponse(DocumentResponse response) {
                    if (getActivity() != null) {
                        if (response.getBytes().length > 0) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                            profileImage.setImageBitmap(bmp);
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
                    JsonObject root = new JsonObject();
                    root.addProperty("personCode", code);
                    String mRequestBody = root.toString();
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }
            };

            request.setTag("MEP_WF");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Çekilen belge görüntüsünü ilgili masraf kalemine yükler
     */
    private void uploadItemImage(String pk,String name){

        // Writes the compressed capture over the camera's file and sends it as a multipart with
        // userId, the item id pk, the built fileName and headerId. Nothing happens while photoUri
        // is null, that is when no photo was taken.
        if (photoUri != null) {
            MultipartRequest mr = new MultipartRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/uploaditemimage", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() != null) {
                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gresponse.isHasError()) {
                            AppUtils.showSuccessSnackbar(getActivity(), "Masraf Kaydı İşlemi Tamamlandı...");
                            // deleteTempFile reads photoUri, so it must run before photoUri is
                            // cleared on the next line.
                            deleteTempFile();
                            photoUri = null;
                            // Reloads items and total so the uploaded item's image fields come
                            // from the server.
                            reloadItems();
                        }
                    }



                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                    }

                }

            });
            // Resolves the content or file URI to a file path; the bytes are written there and
            // that path is what the multipart sends.
            File file = new File(UriPathUtils.getRealPath(getActivity(), photoUri));

            // toByteArray returns a new copy, so the DPI change touches these bytes and not the
            // stream.
            byte[] bytes = photoStream.toByteArray();
            // Sets 96 DPI in the JPEG header, as onActivityResult does for the preview.
            setJpegDpi(bytes, 96);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
                fos.flush();
                fos.close();
                // Empties the stream after a successful write so the same capture is not written
                // twice.
                photoStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
                // If writing the file fails, the request is not sent.
                return;
            }


            mr.addFilePart("image", file.getAbsolutePath(), "image/jpg");
            mr.addStringPart("userId", userId);
            mr.addStringPart("itemId", pk);
            mr.addStringPart("fileName", name);
            mr.addStringPart("headerId", expenseDemandId);

            try {
                // Closing a ByteArrayOutputStream has no effect, so later captures can still use a
                // stream object.
                photoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mr.setTag("MEP_WF");

            RequestSingleton.getInstance(getActivity()).addToRequestQueue(mr);
        }


    }

    /**
     * Blocks the add button from opening the item dialog and disables the item list view. Swipes
     * are not attached for these demands because loadExpense attaches them only in its open case.
     */
    private void disableItems() {
        addEnabled = false;
        itemsRecycler.setEnabled(false);
    }



    /**
     * Type "1" sends the demand for approval and "0" unlocks it; the value goes out as status with
     * userId, headerId and personelId. On success the action panel is toggled and the screen
     * switches to the unlocked or locked state, the same two states loadExpense sets from the
     * approval status.
     */
    private void sendForApproval(final String type) {


        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expensechange",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);

                        if (!gresponse.isHasError()) {
                            // Toggles the action panel, which holds the accept and unlock buttons
                            // that started this request.
                            toggleActionPanel(addButton);
                            if (type.equals("0")) {
                                sendAcceptButton.setVisibility(View.VISIBLE);
                                sendUnlockButton.setVisibility(View.GONE);
                                acceptLabel.setVisibility(View.VISIBLE);
                                unlockLabel.setVisibility(View.GONE);
                                saveLayout.setVisibility(View.VISIBLE);
                                deleteLayout.setVisibility(View.VISIBLE);
                                yearSpinner.setClickable(true);
                                monthSpinner.setClickable(true);
                                kmNameView.setClickable(true);
                                projectNameView.setClickable(true);
                                approvalLocked = false;
                            } else {
                                sendAcceptButton.setVisibility(View.GONE);
                                sendUnlockButton.setVisibility(View.VISIBLE);
                                acceptLabel.setVisibility(View.GONE);
                                unlockLabel.setVisibility(View.VISIBLE);
                                saveLayout.setVisibility(View.INVISIBLE);
                                deleteLayout.setVisibility(View.INVISIBLE);
                                yearSpinner.setClickable(false);
                                monthSpinner.setClickable(false);
                                kmNameView.setClickable(false);
                                projectNameView.setClickable(false);
                                approvalLocked = true;
                            }
                            AppUtils.showSuccessSnackbar(getActivity(), "Masraf talebiniz yönetici onayına gönderilmiştir.");


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();

                root.addProperty("userId", userId);
                root.addProperty("headerId", expenseDemandId);
                root.addProperty("status", type);
                root.addProperty("personelId", personnelId);


                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }




    /**
     * Masraf kaleminin silinmesi için web servis çağrılır
     */
    private void deleteExpenseItem(String headeritemid,String trans,int position) {

        // With trans "0", headeritemid is the demand id and the whole demand is deleted; with "1"
        // it is an item id and one item is deleted, after which the list is updated at position.
        // The id goes out as headerOrItemId.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expensedelete",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);

                        if (!gresponse.isHasError()) {

                            // Whole demand deleted: the back press closes this screen, so the list
                            // is not touched and position is not used.
                            if (trans.equals("0")) {
                                AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebi Silinmiştir...");
                                getActivity().onBackPressed();
                            } else {
                                AppUtils.showSuccessSnackbar(getActivity(), "Masraf Kalemi Silinmiştir.");

                                // Subtracts before removing so the item is still at position; for
                                // example a total of 150.0 minus an item of 50.0 leaves 100.0.
                                totalAmount -= expenseItems.get(position).getItemAmount();
                                expenseItems.remove(position);
                                itemsAdapter.notifyDataSetChanged();
                                // With no items left, the total resets to 0.0, the list panel
                                // hides and the currency becomes selectable again.
                                if(expenseItems.size() <= 0){
                                    itemsLayout.setVisibility(View.GONE);
                                    currencySpinner.setEnabled(true);
                                    totalAmount = 0.0;
                                }
                                // Writes back in the "<amount> <currency>" form that
                                // showItemDialog expects.
                                totalView.setText(String.valueOf(totalAmount)+" "+ currencyCode);

                            }


                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();
                root.addProperty("headerOrItemId", headeritemid);
                root.addProperty("trans",trans);
                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }



    /**
     * kaydedilmiş belge resimi silmek için
     */
    private void deleteItemImage() {
        // Sends headerId and the itemId field, so the item must have been opened for edit first;
        // on success the local image fields are blanked through clearItemImageFields.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/deleteitemimage",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gresponse.isHasError()) {
                            AppUtils.showSuccessSnackbar(getActivity(), "Belge Görüntüsü Silindi!");
                            clearItemImageFields();
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();
                root.addProperty("headerId", expenseDemandId);
                root.addProperty("itemId", itemId);
                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Kameradan belge görüntüsünü eklememize olanak sağlayan fonksiyon
     */
    private void openCamera() {
        // Needs camera, write and read storage permissions. Without them it requests all three
        // with code 1 on Android M and later and returns, so the user taps the photo again after
        // granting.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&

                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED ) {
            // Up to Android 5.1 the camera writes to a file from createImageFile and returns
            // request code 1; later versions insert a MediaStore row and pass its content URI with
            // code 2. onActivityResult decodes the two codes differently.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = Uri.fromFile(createImageFile(1));
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 1);
            }
            else{
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                // The inserted row's URI is both where the camera writes and what uploadItemImage
                // later resolves to a file path.
                photoUri = getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent,
                        2);
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }





    /**
     * Masraf kalemi dialogunu açar; kaydırma yönüne göre silme onayı sorar veya kalemi düzenleme için doldurur
     */
    private void showItemDialog(final View targetView, final int action, final int position) {


        // While the demand is locked for approval, only a notice is shown, and notifyItemChanged
        // redraws the swiped row back into place.
        if (approvalLocked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("Onay Çöz");
            builder.setMessage("Değişiklik yapmak için lütfen onayı çözünüz...");
            builder.setNeutralButton("TAMAM",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int id) {

                            dialog.dismiss();
                        }
                    });
            builder.show();
            itemsAdapter.notifyItemChanged(position);
        } else {
            // Recovers the total and currency from totalView; for example "150.5 TRY" gives 150.5
            // and "TRY". The text must hold both words or this split fails.
            totalAmount = Double.parseDouble(totalView.getText().toString().split(" ")[0]);
            currencyCode = totalView.getText().toString().split(" ")[1];

           // One-slot array so the doc type listener can store the selected name that the accept
           // handler reads.
           final String[] docType={""};
            final TextView date = itemDialog.findViewById(R.id.date);
            final TextView time = itemDialog.findViewById(R.id.time);

            TextView txcurrencycode = itemDialog.findViewById(R.id.dialogCurrentCurrency);
            txcurrencycode.setText(currencyCode);

            EditText expenseAmount = itemDialog.findViewById(R.id.expenseAmount);
            // Fields are cleared because the dialog is reused; the edit path fills them again
            // further down.
            expenseAmount.getText().clear();

            EditText expenseDocCode = itemDialog.findViewById(R.id.expenseDocCode);
            expenseDocCode.getText().clear();
            itemDialog.findViewById(R.id.expenseDocCode).requestFocus();

            EditText expenseDesc = itemDialog.findViewById(R.id.desc);
            expenseDesc.getText().clear();

            final ImageView photo = itemDialog.findViewById(R.id.photoBill);


            // Item dates must fall inside the header start and end shown on screen, so the picker
            // bounds are taken from those views.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            try {
                itemStartDate = sdf.parse(startDateView.getText().toString());
                itemEndDate = sdf.parse(endDateView.getText().toString());
            } catch (ParseException e) {
                itemStartDate = new Date();
                itemEndDate = new Date();
            }


            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker opens at the range start, not at today or the date already shown.
                    Calendar now = Calendar.getInstance();
                    try {
                        now.setTime(dateFormat.parse(dateFormat.format(itemStartDate)));
                    } catch (ParseException e) {
                        now.setTime(new Date());
                    }

                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            TextView date = itemDialog.findViewById(R.id.date);
                            date.setText(dateFormat.format(c.getTime()));
                        }
                    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.setThemeDark(false);

                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    // These locals hide the startDate and endDate fields; they only bound the
                    // picker to itemStartDate through itemEndDate.
                    Calendar startDate = Calendar.getInstance();
                    Calendar endDate = Calendar.getInstance();

                    startDate.setTime(itemStartDate);
                    endDate.setTime(itemEndDate);
                    datePickerDialog.setMinDate(startDate);
                    datePickerDialog.setMaxDate(endDate);

                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
                }
            });


            // The photo tap opens the camera when no image is loaded and the preview otherwise.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoDialog();
                }
            });


            AppCompatSpinner docSpinner = itemDialog.findViewById(R.id.expenseDocType);

            CurrencyWithIconAdapter adapterForSalaryCurrencies = new CurrencyWithIconAdapter(getActivity(), docTypeList);
            docSpinner.setAdapter(adapterForSalaryCurrencies);
            docSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The selected row's text comes from the adapter's currency_name view, and the
                    // name is matched as text.
                    TextView txtViewInflater = view.findViewById(R.id.currency_name);

                    // For "Belgesiz" the document code row is hidden, and the accept handler then
                    // skips the code and expense type checks.
                    if(txtViewInflater.getText().toString().equals("Belgesiz")){
                        itemDialog.findViewById(R.id.llExpenseDocCode).setVisibility(View.GONE);
                    }
                    else{
                        itemDialog.findViewById(R.id.llExpenseDocCode).setVisibility(View.VISIBLE);
                    }

                    txtViewInflater.setPadding(0, 0, 0, 0);
                    docType[0]  = txtViewInflater.getText().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            /**
             * spinner masraf tipi için  atanması
             */
            final AppCompatSpinner spinnerCurrency = itemDialog.findViewById(R.id.expenseType);
            // Expense types come from the loaded demand; position 0 is refused by the accept
            // handler for documented items.
            CurrencyWithIconAdapter adapterForSalaryCurrency = new CurrencyWithIconAdapter(getActivity(), expenseTypeList);
            spinnerCurrency.setAdapter(adapterForSalaryCurrency);
            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    TextView txtViewInflater = view.findViewById(R.id.currency_name);
                    int size = 0;
                    // Shrinks long names: more than 30 characters uses size 11, 26 to 30 uses 13,
                    // anything shorter 15; for example a 28-character name gets 13.
                    if (txtViewInflater.getText().toString().length() > 30) {
                        size = 11;
                    } else if (txtViewInflater.getText().toString().length() > 25) {
                        size = 13;
                    } else {
                        size = 15;
                    }

                    txtViewInflater.setTextSize(size);
                    txtViewInflater.setPadding(0, 0, 0, 0);


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            /**
             * spinner kdv için atanması
             */
            final AppCompatSpinner spinnerKdvGroup = itemDialog.findViewById(R.id.expenseKdvGroup);

            // Spinner over kdvGroupList, refilled by loadExpense; the selected General is stored
            // on the item as its KdvGroup.
            CurrencyWithIconAdapter adapterForKdvGroup = new CurrencyWithIconAdapter(getActivity(), kdvGroupList);
            spinnerKdvGroup.setAdapter(adapterForKdvGroup);
            spinnerKdvGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    TextView txtViewInflater = view.findViewById(R.id.currency_name);
                    txtViewInflater.setPadding(0, 0, 0, 0);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            /**
             * spinner ödeme tipi için atanması
             */
            final AppCompatSpinner spinnerPayType = itemDialog.findViewById(R.id.expensePayType);
            // Pay types come from the payTypes string array.
            ArrayAdapter listAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.payTypes)));
            spinnerPayType.setAdapter(listAdapter);
            spinnerPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // ArrayAdapter ids equal positions, so this stores the selected position.
                    paymentTypeId = spinnerPayType.getSelectedItemId();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            (itemDialog.findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validates, then edits the item at position or creates a new one when
                    // position is -1; listeners are bound again on each opening so they capture
                    // the current position.
                    EditText txtdialogdesc = itemDialog.findViewById(R.id.desc);
                    EditText txtdialogAmount = itemDialog.findViewById(R.id.expenseAmount);
                    TextView  txtDocCode = itemDialog.findViewById(R.id.expenseDocCode);

                    // For "Belgesiz", only description and amount are required and the document
                    // code is blanked. Other types also need a document code and an expense type
                    // other than position 0.
                    if(docType[0].equals("Belgesiz")){
                        if (TextUtils.isEmpty(txtdialogdesc.getText().toString().trim()) || TextUtils.isEmpty(txtdialogAmount.getText().toString().trim())) {
                            if (TextUtils.isEmpty(txtdialogdesc.getText()))
                                txtdialogdesc.setError(getString(R.string.requireField));
                            if (TextUtils.isEmpty(txtdialogAmount.getText())) {
                                txtdialogAmount.setError(getString(R.string.requireField));
                            }

                            AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz.");
                            return;

                        }
                        else{
                            txtDocCode.setText("");
                        }
                    }
                    else{
                        if (TextUtils.isEmpty(txtdialogdesc.getText().toString().trim())
                                || TextUtils.isEmpty(txtdialogAmount.getText().toString().trim())
                                || TextUtils.isEmpty(txtDocCode.getText().toString().trim())
                                || (spinnerCurrency.getSelectedItemPosition() == 0)) {
                            if (TextUtils.isEmpty(txtdialogdesc.getText()))
                                txtdialogdesc.setError(getString(R.string.requireField));
                            if (TextUtils.isEmpty(txtdialogAmount.getText())) {
                                txtdialogAmount.setError(getString(R.string.requireField));
                            }
                            if (TextUtils.isEmpty(txtDocCode.getText())) {
                                txtDocCode.setError(getString(R.string.requireField));
                            }

                            AppUtils.showInfoToast(getActivity(), "Lütfen gerekli alanları doldurunuz.");
                            return;

                        }
                    }


                    // A position inside the list means edit; -1 means a new item from the add
                    // button. Any other position falls through without saving.
                    if (expenseItems.size() > 0 && expenseItems.size() > position && position != -1) {
                        ExpenseItem itemExp = expenseItems.get(position);

                        // Removes the old amount, then adds the new one; for example a total of
                        // 100.0 with an item changed from 40.0 to 55.0 ends at 115.0.
                        totalAmount -= itemExp.getItemAmount();
                        // Commas become dots before parsing, so "12,5" reads as 12.5; text with
                        // both separators, such as "1.234,5", throws NumberFormatException.
                        itemExp.setItemAmount(Double.parseDouble(txtdialogAmount.getText().toString().replaceAll(",", ".")));

                        itemExp.setItemDesc(txtdialogdesc.getText().toString().trim());

                        try {
                            // Date and time texts are joined by a space to match dateTimeFormat;
                            // if that fails to parse, the item gets now.
                            itemExp.setItemDate(dateTimeFormat.parse(date.getText().toString() + " " + time.getText().toString()));
                        } catch (ParseException e) {
                            itemExp.setItemDate(new Date());
                        }

                        itemExp.setItemDocNumber(txtDocCode.getText().toString());
                        itemExp.setKdvGroup((General) spinnerKdvGroup.getSelectedItem());


                        itemExp.setExpenseType(((General) spinnerCurrency.getSelectedItem()).getCode());
                        itemExp.setItemDocType(((General) docSpinner.getSelectedItem()).getCode());
                        totalAmount += itemExp.getItemAmount();

                        itemDialog.dismiss();
                        // Position 1 maps to "0" and any other position to "1"; the edit path
                        // reverses this by selecting payType + 1.
                        itemExp.setPayType(paymentTypeId != 1 ? "1" : "0");
                        // Sends the update. Its reply handler checks imageChanged, but the reply
                        // is handled after this click handler has reset the flag below, so the
                        // direct upload call here is what sends an edited photo.
                        saveExpenseItem(itemExp, "0");

                        // The name is docType_docNumber plus the date in dd-MM-yyyy with dashes
                        // removed; for example type EA and number 17 give "EA_17_" followed by
                        // eight digits.
                        String imageName = itemExp.getItemDocType() + "_" + itemExp.getItemDocNumber();
                        if (itemExp.getItemDate() != null)
                            imageName += "_" + dateFormat.format(itemExp.getItemDate()).replaceAll("-", "");
                        imageChanged = false;
                        // Sends the photo only when one was taken, since uploadItemImage checks
                        // photoUri.
                        uploadItemImage(itemExp.getItemId(),imageName);


                    } else {
                        if (position == -1) {

                            ExpenseItem itemExp = new ExpenseItem();
                            itemExp.setItemAmount(Double.parseDouble(txtdialogAmount.getText().toString().replaceAll(",", ".")));
                            itemExp.setItemDesc(txtdialogdesc.getText().toString().trim());
                            try {
                                itemExp.setItemDate(dateTimeFormat.parse(date.getText().toString() + " " + time.getText().toString()));
                            } catch (ParseException e) {
                                itemExp.setItemDate(new Date());
                            }
                            itemExp.setKdvGroup((General) spinnerKdvGroup.getSelectedItem());
                            itemExp.setExpenseType(((General) spinnerCurrency.getSelectedItem()).getCode());
                            itemExp.setItemDocNumber(txtDocCode.getText().toString());
                            itemExp.setItemDocType(((General) docSpinner.getSelectedItem()).getCode());

                            // Duplicate document numbers are refused for new items only, and the
                            // dialog stays open so the user can change the number.
                            if (isDocumentCodeUnique(itemExp.getItemDocNumber())) {


                                // The total is raised before the server confirms; showItemsPanel
                                // then writes it to totalView.
                                totalAmount += itemExp.getItemAmount();
                                itemDialog.dismiss();
                                itemExp.setPayType(paymentTypeId != 1 ? "1" : "0");

                                // trans "1" asks the server for a new item; the new id and the
                                // photo upload are handled in the reply.
                                saveExpenseItem(itemExp, "1");

                                showItemsPanel();



                            } else {
                                AppUtils.showErrorToast(getActivity(), "Girdiğiniz döküman kodu kaydı mevcuttur.\nLütfen girdiğiniz kaydı düzenleyiniz yada yeni kayıt oluşturunuz...");
                            }


                        }


                    }
                }
            });


            // A row view is passed only for swipes. The add button passes null, and for it only
            // the time is reset to now while the date view keeps its last text.
            if (targetView != null) {
                // dialog kapanınca kaydırılan kalem eski haline getirilir
                itemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Redraws the swiped row so it slides back after the dialog closes.
                        itemsAdapter.notifyItemChanged(position);
                    }
                });
                switch (action) {
                    // Delete asks for confirmation, and the item dialog itself is not shown.
                    case 4:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("Masraf Kalemi Sil");
                        builder.setMessage("Masraf kalemini silmek istediğinize emin misiniz?");
                        builder.setPositiveButton("EVET",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                        // deleteExpenseItem lowers the total and writes it to
                                        // totalView once the delete succeeds.


                                        deleteExpenseItem(expenseItems.get(position).getItemId(),"1",position);

                                    }
                                });
                        builder.setNegativeButton("VAZGEÇ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // Cancelling redraws the swiped row back into place.
                                        itemsAdapter.notifyItemChanged(position);


                                        dialog.dismiss();

                                    }
                                });
                        builder.show();
                        // Returns before itemDialog.show(), so only the confirmation appears.
                        return;

                    // Edit preloads the dialog from the swiped row's views and the matching item
                    // in expenseItems.
                    case 8:

                        // Cleared so a photo from an earlier item is not shown; loadItemImage may
                        // fill it again when its reply arrives.
                        photoBitmap = null;
                        // The row's date text must hold the date and the time separated by a
                        // space; the two parts fill the dialog's date and time.
                        String[] dateTimeSplit = ((TextView) targetView.findViewById(R.id.date)).getText().toString().split(" ");

                        ((EditText) itemDialog.findViewById(R.id.expenseAmount)).setText(AppUtils.trimTrailingZeros(((TextView) targetView.findViewById(R.id.totalAmount)).getText().toString()).replace(".", ""));
                        ((EditText) itemDialog.findViewById(R.id.desc)).setText(((TextView) targetView.findViewById(R.id.title)).getText().toString());
                        ((EditText) itemDialog.findViewById(R.id.expenseDocCode)).setText(((TextView) targetView.findViewById(R.id.docNo)).getText().toString());





                         // The stored image is fetched only when the item has a non-empty image
                         // id.
                         String pkstr =  expenseItems.get(position).getImageId();//item document id
                        if (pkstr != null) {
                            if (!pkstr.equals("") ) {
                                loadItemImage(pkstr,companyCode);
                            }
                        }

                        ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseDocType)).setSelection(indexOfGeneral(((TextView) targetView.findViewById(R.id.docType)).getText().toString(), docTypeList));
                        ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseType)).setSelection(indexOfGeneral(((TextView) targetView.findViewById(R.id.expenseType)).getText().toString(), expenseTypeList));
                        ((AppCompatSpinner) itemDialog.findViewById(R.id.expenseKdvGroup)).setSelection(indexOfGeneral(((TextView) targetView.findViewById(R.id.tvKdvGroup)).getText().toString(), kdvGroupList));
                        ((AppCompatSpinner) itemDialog.findViewById(R.id.expensePayType)).setSelection(Integer.parseInt(expenseItems.get(position).getPayType()) + 1);

                        // Spinners above are matched by code against the row's text, and no match
                        // selects the first entry. Pay type "0" selects position 1 and "1"
                        // position 2, the reverse of the accept handler. The edited item's id is
                        // kept for image delete and findSelectedItemIndex.
                        itemId = expenseItems.get(position).getItemId();
                        date.setText(dateTimeSplit[0]);
                        time.setText(dateTimeSplit[1]);

                        break;

                    // Any other action code returns without opening the dialog.
                    default:
                        return;
                }

            } else time.setText(dateTimeFormat.format(new Date()).split(" ")[1]);

            // Shown after every field and listener above is bound.
            itemDialog.show();
            itemDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);


        }


    }

    /**
     * Shows costCenterList with the search box hidden; picking a row fills the km views through
     * costCenterAdapter. costCenterDialog must have been built by createProjectDialog first.
     */
    private void showCostCenterDialog() {
        final RecyclerView costCenterRecycler = costCenterDialog.findViewById(R.id.recyclerSearchProjects);
        costCenterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        costCenterRecycler.setHasFixedSize(true);
        costCenterRecycler.setAdapter(costCenterAdapter);
        TextView txheader = costCenterDialog.findViewById(R.id.header);
        txheader.setText("Kar Masraf Merkezleri");
        txheader.setTextSize(16);
        SearchView cseach = costCenterDialog.findViewById(R.id.searchView);
        cseach.setVisibility(View.GONE);

        (costCenterDialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                costCenterDialog.dismiss();
            }
        });
        costCenterDialog.show();
        costCenterDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }


    /**
     * Shows the projects with a search box. Typing rebuilds filteredProjects, which projectAdapter
     * reads, and picking a row fills the project views.
     */
    private void showProjectDialog() {

        final RecyclerView recycler = projectDialog.findViewById(R.id.recyclerSearchProjects);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(projectAdapter);
        final SearchView seach = projectDialog.findViewById(R.id.searchView);

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matches id or name as a substring after upper-casing in the Turkish locale,
                // where 'i' becomes 'İ'. An empty query matches every project, because each string
                // contains the empty string.
                filteredProjects.clear();
                for (final General group : projectList) {
                    if (group.getId().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) || group.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        filteredProjects.add(group);
                        // The list is made visible when at least one project matches.
                        recycler.setVisibility(View.VISIBLE);
                    }
                }

                projectAdapter.notifyDataSetChanged();
                return false;
            }
        };

        seach.setQueryHint(getString(R.string.searchExpenseProject));
        seach.setOnQueryTextListener(listener);

        (projectDialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectDialog.dismiss();
            }
        });
        projectDialog.show();
        projectDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Fetches a stored item image by docId and companyCode into photoBitmap for the preview. An
     * empty reply leaves photoBitmap null, so the next photo tap opens the camera.
     */
    private void loadItemImage(final String docid,final String companyCode) {
        Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if (getActivity() != null) {
                    if (response.getBytes().length > 0) {
                        photoBitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);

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
                JsonObject root = new JsonObject();
                root.addProperty("docId", docid);
                root.addProperty("companyCode",companyCode);
                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * masraf kalemi kaydetmek veya güncellemek için kullanılır
     */
    private void saveExpenseItem(final ExpenseItem item, final String trans) {
        // trans "0" updates an existing item and "1" creates one. The reply's data holds the item
        // id; a data value of "0" leads to no action.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/saveexpenseitem",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);

                        if (!gresponse.isHasError()) {
                            if (!gresponse.getData().equals("0")) {

                                if (trans.equals("0")) {

                                    // Reads imageChanged when the reply arrives, after the accept
                                    // handler has already reset it.
                                    if (imageChanged) {
                                        String pk = gresponse.getData();
                                        // item.getItemDate() is always set by the dialog, falling back
                                        // to now, so the format call has a value.
                                        String name = item.getItemDocType() + "_" + item.getItemDocNumber()+"_"+dateFormat.format(item.getItemDate()).replaceAll("-", "");
                                        uploadItemImage(pk,name);
                                    }
                                    // Keeps lastItemDate at the edited item's date, which the
                                    // update button checks.
                                    lastItemDate = item.getItemDate();
                                    AppUtils.showSuccessSnackbar(getActivity(), "Masraf kaleminiz güncellendi.");
                                } else {
                                    // New item: stores the id the server returned on the item and
                                    // appends it to the list.
                                    item.setItemId(gresponse.getData());
                                    addItem(item, gresponse.getData());

                                    String pk = gresponse.getData();
                                    String name = item.getItemDocType() + "_" + item.getItemDocNumber();
                                    // Kept and sent as expType with the next item save.
                                    expenseTypeCode =item.getExpenseType();
                                    if (item.getItemDate() != null)
                                        name += "_" + dateFormat.format(item.getItemDate()).replaceAll("-", "");
                                    // The upload is skipped inside uploadItemImage when no photo
                                    // was taken.
                                    uploadItemImage(pk,name);

                                    AppUtils.showSuccessSnackbar(getActivity(), "Masraf kaleminiz eklendi.");

                                }
                            }

                        } else {
                            AppUtils.showErrorToast(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();
                root.addProperty("headerId", expenseDemandId);
                root.addProperty("userId", userId);

                // The item is nested as a JSON string, not as an object, and expType as a
                // JSON-quoted string, or "null" when expenseTypeCode is null.
                root.addProperty("item", gson.toJson(item));
                root.addProperty("expType", gson.toJson(expenseTypeCode));







                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Kalem listesini gelen liste ile değiştirir
     */
    private void replaceItems(List<ExpenseItem> items) {
        expenseItems.clear();
        expenseItems.addAll(items);
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * yeni kalem ekle
     */
    private void addItem(ExpenseItem item, String id) {

        // Appends to the adapter's list and redraws the whole list.
        item.setItemId(id);
        expenseItems.add(item);
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Belge görüntüsünü dialog alanına eklemek için
     */
    private void showPhotoDialog() {
        // Without a bitmap, it marks the image as changed and opens the camera, showing the
        // framing hint the first time only. With a bitmap, it shows a zoomable preview offering
        // delete, retake and accept.
        if (photoBitmap == null) {
            imageChanged = true;
            if (cameraHintShown) {
                openCamera();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Masraf Belge Görüntüsü Ekle");
                builder.setMessage("Kaliteli görüntü için belgelerinizi lütfen yatay olarak çekiniz.");

                builder.setNeutralButton("TAMAM",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {

                                dialog.dismiss();
                                openCamera();

                                // Set after opening the camera, so later taps go straight to it.
                                cameraHintShown = true;

                            }
                        });

                builder.show();
            }
        } else {

            final Dialog photoDialog = new Dialog(getActivity());

            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoDialog.setContentView(R.layout.dialog_camera);
            photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            photoDialog.setCancelable(true);

            ImageView imageView = photoDialog.findViewById(R.id.imageView);
            ImageView deleteImageView = photoDialog.findViewById(R.id.deleteImageview);
            deleteImageView.bringToFront();
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("Masraf Belge Görüntüsü Sil");
                    builder.setMessage("Çektiğiniz belge görüntüsünü silmek istediğinize emin misiniz?");
                    builder.setPositiveButton("TAMAM",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // Clears the local photo; if the edited item already has a
                                    // stored image id, the server copy is deleted too.
                                    photoBitmap = null;
                                    photoUri = null;
                                    dialog.dismiss();
                                    int selectedIndex = findSelectedItemIndex();
                                    if (selectedIndex != -1) {
                                        String imageName = expenseItems.get(selectedIndex).getImageId();
                                        if (imageName != null && !imageName.equals("")) {
                                            deleteItemImage();
                                        }
                                    }
                                    photoDialog.dismiss();

                                }
                            });
                    builder.setNegativeButton("VAZGEÇ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
            });
            TextView reTakePhoto = photoDialog.findViewById(R.id.reTakePhoto);
            TextView acceptPhoto = photoDialog.findViewById(R.id.acceptPhoto);
            reTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoDialog.dismiss();
                    photoBitmap = null;
                    photoUri = null;
                    // Retake calls this method again with no bitmap, so it goes to the camera
                    // path.
                    imageChanged = true;
                    showPhotoDialog();
                }
            });
            acceptPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoDialog.dismiss();
                }
            });

            // PhotoViewAttacher adds pinch zoom over the stretched bitmap.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(photoBitmap);
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.setScaleType(ImageView.ScaleType.FIT_XY);
            attacher.update();
            photoDialog.show();
        }
    }

    /**
     * Shown by the update button when the header range and the last item's month or year differ.
     * Sizes are copied from the window and applied after show() so the wrap-content size is used.
     */
    private void showWarningDialog() {
        final Dialog warningDialog = new Dialog(getActivity());
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.dialog_warning);
        warningDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(warningDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        (warningDialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
        warningDialog.getWindow().setAttributes(lp);
    }


    /**
     * kalem listesini gösterir ve toplam tutarı günceller
     */
    private void showItemsPanel() {
        // The currency is locked from here on because the list now has items.
        itemsLayout.setVisibility(View.VISIBLE);
        currencySpinner.setEnabled(false);
        totalView.setText(totalAmount + " " + currencyCode);
    }

    /**
     * spinner seçim fonkisyonu
     */
    private int selectCurrency(String code) {
        // Returns the index of the currency whose code matches, or 0; it also selects that
        // position on the currency spinner.
        int index = 0;
        for (int i = 0; i < currencyList.size(); i++) {
            General temp = currencyList.get(i);
            if (temp.getCode().equals(code)) {
                currencySpinner.setSelection(i, true);
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the index of value in yearList, or 0 when the year is neither the current nor the
     * previous one.
     */
    private int selectYear(String value) {
        int index = 0;
        for (int i = 0; i < yearList.size(); i++) {
            String temp = yearList.get(i);
            if (temp.equals(value)) {
                monthSpinner.setSelection(i, true);
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The panel state becomes what ViewAnimations.rotateToggle returns for the flipped value. Save
     * and delete slide only while unlocked, the accept area always does, and the backdrop appears
     * with the panel so a tap outside closes it.
     */
    private void toggleActionPanel(View fab) {
        actionPanelOpen = ViewAnimations.rotateToggle(fab, !actionPanelOpen);

        if (actionPanelOpen) {
            ViewAnimations.showSlideUp(acceptLayout);
            if (!approvalLocked) {
                ViewAnimations.showSlideUp(deleteLayout);
                ViewAnimations.showSlideUp(saveLayout);
            }

            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.hideSlideDown(acceptLayout);
            if (!approvalLocked) {
                ViewAnimations.hideSlideDown(deleteLayout);
                ViewAnimations.hideSlideDown(saveLayout);
            }
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * masraf talebini kaydeder
     */
    private void saveExpense() {

        // Sends the expenseHolder built by the update button as a JSON string with userId; on
        // success the action panel is toggled closed.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/expensesave",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gresponse.isHasError()) {
                            toggleActionPanel(addButton);
                            AppUtils.showSuccessSnackbar(getActivity(), "Masraf Talebiniz Güncellenmiştir.");

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gresponse.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject root = new JsonObject();
                root.addProperty("userId", userId);
                root.addProperty("expenseholder", gson.toJson(expenseHolder));

                String mRequestBody = root.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }




    /**
     * Asks the media scanner to rescan the external storage root, or on versions before 14
     * broadcasts media-mounted for it; results are only logged.
     */
    public void scanMedia(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(getActivity(), new String[] {Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });

        } else {
            Log.e("-->", " < 14");
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    /**
     * Deletes the camera file behind photoUri after a successful upload and rescans media;
     * photoUri must still be set when this runs.
     */
    public void deleteTempFile(){
        String path = UriPathUtils.getRealPath(getActivity(), photoUri);
        File file = new File(path);
        if(file.exists()){
            boolean deleted = file.delete();
            if(deleted){
                Log.e("-->", "file Deleted :" + path);
                scanMedia();
            }else{
                Log.e("-->", "file not Deleted :" + path);
            }
        }

    }



    /**
     * Turns the camera result into photoStream and photoBitmap. Request code 1 reads the file path
     * and any other code the content URI; both images are scaled to 800x700 whatever their aspect
     * ratio, compressed to JPEG quality 65, given 96 DPI and decoded back for the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new stream per result, so only the latest capture is kept.
        photoStream = new ByteArrayOutputStream();

        try {
            if (resultCode == Activity.RESULT_OK) {

                Bitmap adjustedBitmap;

                if (requestCode == 1) {
                    Bitmap bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), photoUri));
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, 800, 700, true);
                } else {

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, 800, 700, true);
                }

                adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 65, photoStream);

                byte[] jpegByteArray = photoStream.toByteArray();
                setJpegDpi(jpegByteArray, 96);
                photoBitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);

                // Opens the preview now that photoBitmap is set.
                showPhotoDialog();


            } else {
                // canceled by user
                photoUri = null;
            }
        } catch (Exception e) {
            // Any decode, scale or IO error ends in one toast, and photoUri is left unchanged.
            AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
        }
    }

    /**
     * Writes fixed offsets of a JFIF APP0 header expected at the start of the JPEG: byte 13 is the
     * density unit (1 means per inch), bytes 14-15 the X density and 16-17 the Y density,
     * big-endian. For 96 each pair becomes 0x00, 0x60. Needs at least 18 bytes with that header
     * present; oldArray is the same array, so every write lands in jpegData.
     */
    private static void setJpegDpi(byte[] jpegData, int dpi) {
        // set dpi
        byte[] oldArray = jpegData;
        oldArray[13] = 1;
        jpegData[14] = (byte) (dpi >> 8);
        jpegData[15] = (byte) (dpi & 0xff);
        jpegData[16] = (byte) (dpi >> 8);
        jpegData[17] = (byte) (dpi & 0xff);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }


    /**
     * Sets up what must exist before the view: formatters, argument ids, the lists adapters hold,
     * the four document types, the reused item dialog and the two picker adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Server dates carry milliseconds and a literal Z suffix, and Gson reads and writes them
        // in that pattern.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        dayFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
        // Without arguments the ids stay null, and onCreateView skips loading.
        if (getArguments() != null) {
            expenseDemandId = getArguments().getString("expenseDemandId");
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");

        }
        expenseItems = new ArrayList<>();
        expenseHolder = new ExpenseHolder();
        currencyList = new ArrayList<>();
        yearList = new ArrayList<>();
        docTypeList = new ArrayList<>();

        expenseTypeList = new ArrayList<>();
        kdvGroupList = new ArrayList<>();

        projectList = new ArrayList<>();
        filteredProjects = new ArrayList<>();


        costCenterList = new ArrayList<>();
        // Document types are fixed in the app, not loaded from the server.
        General spinnerDefault = new General("Satın Alma Faturası", "", "OG");
        docTypeList.add(spinnerDefault);

        spinnerDefault = new General("Yazar Kasa Alım Fişi", "","EL");
        docTypeList.add(spinnerDefault);

        spinnerDefault = new General("Gider Makbuzu", "","EA");
        docTypeList.add(spinnerDefault);

        spinnerDefault = new General("Belgesiz", "","Z");
        docTypeList.add(spinnerDefault);
        // The item dialog is built here, after dateTimeFormat is set, because its time default
        // uses it.
        createItemDialog();

        photoStream = new ByteArrayOutputStream();

        projectAdapter = new ExpenseProjectAdapter(filteredProjects, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                General project = (General) item;
                if (project.getName() != null)
                    projectNameView.setText(project.getName());
                if (project.getId() != null)
                    projectCodeView.setText(project.getId());
                // Closes projectDialog, the dialog showProjectDialog displays.
                projectDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });

        costCenterAdapter = new ExpenseProjectAdapter(costCenterList, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                General costCenter = (General) item;
                if (costCenter.getName() != null)
                    kmNameView.setText(costCenter.getName());
                if (costCenter.getId() != null)
                    kmCodeView.setText(costCenter.getId());
                // Closes costCenterDialog, the dialog showCostCenterDialog displays.
                costCenterDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });


    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, so this screen shows no menu items.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds views, fills the year list, wires buttons and spinners, creates the swipe callback
     * once and starts loadExpense when all three arguments exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_dem_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Masraf Talep Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);
        monthAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                Arrays.asList(getResources().getStringArray(R.array.months)));

        // Current year first and previous year second; the year listener relies on these
        // positions.
        yearList.clear();
        yearList.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        yearList.add(String.valueOf((Calendar.getInstance().get(Calendar.YEAR)) - 1));
        yearAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                yearList);
        monthSpinner = view.findViewById(R.id.spMonth);
        yearSpinner = view.findViewById(R.id.spYear);
        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);

        profileImage = view.findViewById(R.id.prof_image);
        personNameView = view.findViewById(R.id.person_name);
        personCodeView = view.findViewById(R.id.person_code);
        companyNameView = view.findViewById(R.id.companyName);
        deptNameView = view.findViewById(R.id.deptName);

        ImageButton addExpenseItem = view.findViewById(R.id.ibAddExpanseItem);
        itemsLayout = view.findViewById(R.id.expenseItemsLayout);
        itemsRecycler = view.findViewById(R.id.recylerExpenseItems);

        acceptLayout = view.findViewById(R.id.lyt_accept);
        saveLayout = view.findViewById(R.id.lyt_save);
        deleteLayout = view.findViewById(R.id.lyt_delete);


        backDrop = view.findViewById(R.id.back_drop);
        addButton = view.findViewById(R.id.fab_add);
        FloatingActionButton deleteButton = view.findViewById(R.id.deleteExpense);
        FloatingActionButton updateButton = view.findViewById(R.id.updateExpense);

        sendAcceptButton = view.findViewById(R.id.sendAcceptExpense);
        sendUnlockButton = view.findViewById(R.id.sendUnlockExpense);
        closeInfoView = view.findViewById(R.id.close_info);

        projectCodeView = view.findViewById(R.id.tvProjCode);
        projectNameView = view.findViewById(R.id.tvProName);
        kmCodeView = view.findViewById(R.id.tvKmCode);
        kmNameView = view.findViewById(R.id.tvKmName);
        pidView = view.findViewById(R.id.pid);
        dateView = view.findViewById(R.id.date);
        startDateView = view.findViewById(R.id.start_date);
        endDateView = view.findViewById(R.id.end_date);

        descriptionInput = view.findViewById(R.id.expDesc);
        totalView = view.findViewById(R.id.expenseTotal);
        currencySpinner = view.findViewById(R.id.currencyies);

        unlockLabel = view.findViewById(R.id.tvUnlock);
        acceptLabel = view.findViewById(R.id.tvAcceptExpense);

        // Panels start hidden so the first toggle slides them in.
        ViewAnimations.hideAndReset(saveLayout);
        ViewAnimations.hideAndReset(acceptLayout);
        ViewAnimations.hideAndReset(deleteLayout);

        backDrop.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionPanel(v);



            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionPanel(addButton);


            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Masraf Talebi Silme Onayı");
                builder.setMessage("Masraf talebinizi silmek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {


                                // Deletes the whole demand with trans "0"; the -1 position is not
                                // used on that path.
                                deleteExpenseItem(expenseDemandId,"0",-1);

                                dialog.dismiss();
                                itemDialog.dismiss();

                            }
                        });
                builder.setNegativeButton("VAZGEÇ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {


                                dialog.dismiss();
                                toggleActionPanel(addButton);

                            }
                        });
                builder.show();
            }


        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the header from the views; if any of the three dates fails to parse, all
                // three become now.
                Expense expense = new Expense();

                try {
                    expense.setExpDate(dateFormat.parse(dateView.getText().toString()));
                    expense.setExpBeginDate(dateFormat.parse(startDateView.getText().toString()));
                    expense.setExpEndDate(dateFormat.parse(endDateView.getText().toString()));

                } catch (ParseException e) {
                    Date now = new Date();
                    expense.setExpDate(now);
                    expense.setExpBeginDate(now);
                    expense.setExpEndDate(now);
                }
                expense.setExpDesc(descriptionInput.getText().toString());
                expense.setExpCurrency(currencyCode);
                // Uses the totalAmount field as it stands, which is refreshed from totalView when
                // an item dialog opens and changed by item edits, additions and deletions.
                expense.setExpAmountNet(totalAmount);
                expense.setCompany(companyNameView.getText().toString());
                expense.setDeptName(deptNameView.getText().toString());
                expense.setExpId(expenseDemandId);
                expense.setInvolvePeriod(monthValue);
                expense.setInvolveYear(yearValue);
                // Person, project and km are sent as General objects carrying only the values
                // shown on screen.
                expense.setPersonel(new General(personNameView.getText().toString(), "", personCodeView.getText().toString()));
                expense.setProjectDetails(new General("", projectCodeView.getText().toString(), ""));
                expense.setKmDetails(new General("", kmCodeView.getText().toString(), ""));
                expenseHolder.setExpense(expense);
                expenseHolder.setExpenseTypes(expenseTypeList);



                // Month and year strings used to compare the header range with the last item's
                // date.
                startMonth = (String) DateFormat.format("MM",expense.getExpBeginDate());
                endMonth = (String) DateFormat.format("MM",expense.getExpEndDate());
                lastItemMonth = lastItemDate != null ? (String) DateFormat.format("MM",lastItemDate) : null;
                startYear = (String) DateFormat.format("yyyy",expense.getExpBeginDate());
                endYear = (String) DateFormat.format("yyyy",expense.getExpEndDate());
                lastItemYear = lastItemDate != null ? (String) DateFormat.format("yyyy",lastItemDate) : null;

                // A null last item date means no items were loaded or edited, so saving is
                // refused.
                if(lastItemMonth == null || lastItemMonth == ""){
                    AppUtils.showErrorSnackbar(getActivity(),"Masraf kalemi girilmeden kayıt edilemez!");
                }
                else{
                    if(lastItemMonth == null || lastItemMonth == "") {

                    }else{
                        // Saves only when begin and end both fall in the last item's month and
                        // year; for example begin month 03, end month 04 and item month 03 fail
                        // the check and show the warning.
                        if(startMonth.equals(lastItemMonth) && endMonth.equals(lastItemMonth) && startYear.equals(lastItemYear) && endYear.equals(lastItemYear)){
                            if(startMonth.equals(lastItemMonth) || endMonth.equals(lastItemMonth) || startYear.equals(lastItemYear) || endYear.equals(lastItemYear)){
                                saveExpense();
                            }
                        }
                        else{
                            showWarningDialog();
                        }
                    }

                }

            }
        });


        sendUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks with status "0" and no confirmation.
                sendForApproval("0");
            }
        });

        sendAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Masraf Talebi Yönetici Onayı");
                builder.setMessage("Masraf talebinizi yönetici onayına göndermek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {


                                dialog.dismiss();
                                itemDialog.dismiss();
                                // Sends status "1" after the user confirms.
                                sendForApproval("1");

                            }
                        });
                builder.setNegativeButton("VAZGEÇ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {


                                dialog.dismiss();
                                toggleActionPanel(addButton);

                            }
                        });

                builder.show();


            }
        });


        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                TextView txtViewInflater = view.findViewById(R.id.currency_name);
                txtViewInflater.setPadding(0, 0, 0, 0);
                // currencyCode follows the displayed code of the chosen currency; showItemsPanel
                // and the update button use it.
                currencyCode = txtViewInflater.getText().toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

               // Position 0, the current year, moves the month to position 1 and unlocks it.
               // Position 1, the previous year, forces month position 12 and sets the range to
               // December 1 through 31 of last year.
               yearValue = String.valueOf(yearSpinner.getSelectedItem());
               if(yearSpinner.getSelectedItemId() == 0){
                  final Calendar now = Calendar.getInstance();
                   monthSpinner.setSelection(1);
                   monthSpinner.setClickable(true);
                   now.set(Calendar.DAY_OF_MONTH, 1);
                   now.set(Calendar.MONTH, 1);
                   monthLocked = false;
               }
               else if(yearSpinner.getSelectedItemId() == 1){
                   final Calendar now = Calendar.getInstance();
                   monthSpinner.setClickable(false);
                   monthSpinner.setSelection(12);
                   // Locked so the month listener leaves this December range in place.
                   monthLocked = true;
                   now.set(Calendar.DAY_OF_MONTH, 1);
                   now.set(Calendar.MONTH, 11);
                   now.add(Calendar.YEAR,-1);
                   startDateView.setText(dateFormat.format(now.getTime()));
                   monthStartDate = now.getTime();
                   dateView.setText(dateFormat.format(now.getTime()));
                   now.set(Calendar.DAY_OF_MONTH, 31);
                   now.set(Calendar.MONTH, 11);
                   endDateView.setText(dateFormat.format(now.getTime()));
                   monthEndDate = now.getTime();
               }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }


        });

        // Starts at month position 1 before the listener is attached.
        monthSpinner.setSelection(1);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // monthValue stores the position, which loadExpense later uses directly as the
                // position when reloading.
                monthValue = String.valueOf(monthSpinner.getSelectedItemId());
                int monthNumber = 0;
                final Calendar now = Calendar.getInstance();
                // The loop matches at most one position from 1 to 12; position 0 or a locked month
                // leaves the dates unchanged. monthNumber is the position minus 1, the zero-based
                // Calendar month, so position 3 gives Calendar month 2.
                for (int i = 1; i <= 12; i++) {
                    monthNumber = (int) monthSpinner.getSelectedItemId() - 1;

                    if (monthSpinner.getSelectedItemId() == i && monthLocked == false) {


                        now.set(Calendar.DAY_OF_MONTH, 1);
                        now.set(Calendar.MONTH, monthNumber);
                        startDateView.setText(dateFormat.format(now.getTime()));
                        monthStartDate = now.getTime();
                        dateView.setText(dateFormat.format(now.getTime()));
                        // February's length is taken from the last two digits of the chosen year:
                        // "2024" gives 24, divisible by 4, so 29 days; "2023" gives 23, so 28.
                        if (monthNumber == 1) {

                            // şubat için yılın son iki hanesine göre artık yıl kontrolü
                            int year = Integer.parseInt(yearSpinner.getSelectedItem().toString().substring(yearSpinner.getSelectedItem().toString().length() - 2));
                            if (year % 4 == 0) {
                                now.set(Calendar.DAY_OF_MONTH, 29);
                            } else if (year % 4 != 0) {
                                now.set(Calendar.DAY_OF_MONTH, 28);
                            }

                        } else if (monthNumber == 3 || monthNumber == 5 || monthNumber == 8 || monthNumber == 10) {
                            // Zero-based months 3, 5, 8 and 10 are April, June, September and
                            // November, which get 30 days; the rest get 31.
                            now.set(Calendar.DAY_OF_MONTH, 30);
                        } else {
                            now.set(Calendar.DAY_OF_MONTH, 31);
                        }

                        // The month is set again after the day. The Calendar year stays the
                        // current one from getInstance, not the spinner's year.
                        now.set(Calendar.MONTH, monthNumber);
                        endDateView.setText(dateFormat.format(now.getTime()));
                        monthEndDate = now.getTime();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        addExpenseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked for approved or rejected demands. Clears leftover photo state before
                // opening an empty dialog with position -1.
                if (addEnabled) {
                    photoBitmap = null;
                    photoUri = null;
                    showItemDialog(null, -1, -1);
                }

            }
        });


        itemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsRecycler.setHasFixedSize(true);
        // Scrolling past the end reloads the whole demand through loadExpense.
        EndlessScrollListener scrollListener = new EndlessScrollListener(new LinearLayoutManager(getActivity())) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!isLoadingPage) {
                    loadExpense();
                }
            }
        };

        itemsRecycler.addOnScrollListener(scrollListener);
        // Created once so the listener and styling survive view recreation.
        if (swipeCallback == null) {
            swipeCallback = new SwipeActionCallback(0,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);
            swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_A400));
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            swipeCallback.setRightText("Sil");
            swipeCallback.setLeftText("Düzenle");
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            swipeCallback.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
        }

        profileImage.setBackgroundResource(R.mipmap.ic_user_3);


        // Loading needs all three arguments.
        if (expenseDemandId != null && userId != null && companyCode != null) {

            loadExpense();
        }


        // Each tap rebuilds projectDialog through createCostCenterDialog and shows the searchable
        // project list.
        projectNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCostCenterDialog();
                showProjectDialog();
            }
        });

        // Each tap rebuilds costCenterDialog through createProjectDialog and shows the km list.
        kmNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createProjectDialog();
                showCostCenterDialog();
            }
        });


        return view;
    }


}
