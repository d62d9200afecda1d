/*
 * Shows one repair demand loaded from a backend and lets the user edit it, delete it, change its
 * status, and attach, open or remove its documents. onCreate reads the demand id and the user from
 * the fragment arguments and builds the reusable dialogs. onCreateView binds the views and calls
 * loadDemandDetail, whose response fills the shared renovation field and sets the edit, delete and
 * status flags that toggleBackDrop, the scroll listener and the add buttons read.
 * submitRepairUpdate and uploadDocument reload the detail after a successful response,
 * deleteDocument edits the list in place, and deleteDemand navigates away. Attachments come from
 * the camera or a document picker through onActivityResult, which fills documentUri, mimeType and
 * fileName for uploadDocument to send.
 */
package app.tallebex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Document;
import valvotec.model.GeneralResponse;
import valvotec.model.Renovation;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.RepairDocumentAdapter;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;
import app.ui.SwipeActionCallback;
import app.util2.DeviceUtils;
import app.util2.FileUtils;
import app.util2.Messages;
import app.util2.ViewAnimator;
import base.BaseActivity;
import app.network.ByteArrayRequest;
import app.network.ByteResponse;
import network.MultipartRequest;
import androidx.core.app.ActivityCompat;

/**
 * Fragment that needs the arguments "repairDemId" and "user" (the user as JSON) before onCreate
 * runs. Its host must be a BaseActivity, because onCreateView casts to it. Every request here goes
 * through one shared Volley queue under one tag, and the callbacks update views and fields on this
 * instance.
 */
public class RepairDetailFragment extends Fragment {
    //CircularImageView
    private CircularImageView profileImage;

    //TextViews
    private TextView personNameView, dateView, formNoView, statusView, descView, deptNameView, endDateView, resultDescView, fileNameView;

    //Layouts,Buttons and Related Views
    private View bottomStaticView, resultLayout, closeInfoLayout, backDropView, buttonLayouts, deleteLayout, editLayout, statusLayout, docLayout;
    /**
     * progressLayout stays visible until the first detail response arrives, and detailLayout is
     * shown only then. downloadDocument also hides progressLayout when a download succeeds.
     */
    private RelativeLayout progressLayout, detailLayout;
    /**
     * fabAdd opens and closes the backdrop menu that holds the delete, edit and status actions.
     * Its visibility is recomputed at the end of every detail load.
     */
    private FloatingActionButton fabEdit, fabStatus, fabDelete, fabAdd;
    /**
     * Header button that opens the attach-document dialog. It is shown only while at least one
     * action flag is true.
     */
    private ImageButton addDocButton;

    //Dialogs
    private Dialog updateDialog, newRepairDialog, documentDialog, cameraDialog, newRepairDocDialog;

    //RecyclerViews
    private RecyclerView documentsList;
    /**
     * Built only when the loaded demand has documents, and replaced on every reload.
     * deleteDocument and the swipe listener rely on it wrapping the current
     * renovation.getDocuments() list.
     */
    private RepairDocumentAdapter documentAdapter;

    //Date Formats
    private SimpleDateFormat dateTimeFormat, dateFormat;

    //Flags for the back drop and the available actions
    private boolean backDropVisible = false, statusEnabled = false, editEnabled = false, deleteEnabled = false;

    //Strings
    private String fileName = "",mimeType,demandId;

    //Others
    private Gson gson;
    /**
     * Deserialized once in onCreate. Its user id and company code go into every request body or
     * form part.
     */
    private User user;
    /**
     * Null until the first successful detail response. Handlers such as the swipe listener and
     * fabEdit read it, so they depend on that load having finished.
     */
    private Renovation renovation;
    /**
     * cameraUri is where the camera writes its picture. documentUri is the file waiting to be
     * uploaded: it is set by the picker result or by accepting a camera photo, and cleared each
     * time the attach dialog opens.
     */
    private Uri cameraUri, documentUri=null;
    /**
     * Preview decoded from the compressed JPEG bytes. It is cleared by openCamera and shown by
     * showPhoto.
     */
    private Bitmap photoBitmap;
    /**
     * Holds the compressed JPEG bytes between the camera result and saveCameraPhoto, which resets
     * it after a successful write.
     */
    private ByteArrayOutputStream imageStream;
    /**
     * Created once and kept, so a recreated view reuses the same configured callback with a new
     * ItemTouchHelper.
     */
    private SwipeActionCallback swipeCallback;

    //Listeners
    private SwipeActionListener swipeListener = new SwipeActionListener() {
        // Only left swipes are handled, matching the direction given to SwipeActionCallback.
        @Override
        public void onSwipeAction(RecyclerView.ViewHolder holder, int direction, final int adapterPosition) {

            // The document is taken from the list now, before the confirmation dialog opens, so
            // its id is already fixed when the user answers.
            final Document document = renovation.getDocuments().get(holder.getAdapterPosition());

            // SwipeActionCallback is built with only ItemTouchHelper.LEFT, so this branch is the
            // only one that can fire.
            if (direction == ItemTouchHelper.LEFT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Döküman Silme Onayı");
                builder.setMessage("Dökümanı silmek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The row is removed only after the server confirms, inside
                        // deleteDocument's success listener.
                        deleteDocument(document.getId(), adapterPosition);
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Rebinding the row slides it back into place. Without this, the
                        // swiped-away item would stay hidden even though nothing was deleted.
                        documentAdapter.notifyItemChanged(adapterPosition);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    /**
     * Builds, without writing anything, a timestamped PNG path such as "IMG_yyyyMMdd_HHmmss.png"
     * inside a "Workplace" folder under the public Pictures directory. It returns null when the
     * folder cannot be created or when fileType is anything other than 1. openCamera uses it only
     * on API 22 and below.
     */
    private File createPhotoFile(int fileType) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Workplace");

        // mkdirs runs only when the folder is missing; a failure there ends the method with null.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;

        // Type 1 is the only type handled, so every other value leaves mediaFile null.
        if (fileType == 1) {
            // create a File object for saving an image
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        }


        return mediaFile;
    }

    /**
     * Sends the person code as a JSON body and receives raw bytes. A non-empty payload is decoded
     * to a Bitmap and handed to Glide, with the noimage drawable as the error image. An empty
     * payload leaves the placeholder that onCreateView set.
     */
    private void loadPersonImage(final String personCode) {

        ByteArrayRequest jsonRequest = new ByteArrayRequest(Request.Method.POST, "https://portal.company.example/workflow/docs", new Response.Listener<ByteResponse>() {
            @Override
            public void onResponse(ByteResponse response) {
                // The response can arrive after the fragment has been detached, and Glide needs a
                // live activity.
                if (getActivity() != null) {
                    if (response.getData().length > 0) {// Draw the file in the layout
                        Bitmap myBitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length); // convert byte array into bitmap
                        Glide.with(getActivity())
                                .load(myBitmap)
                                .error(R.mipmap.noimage)
                                .into(profileImage);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed image load only shows a snackbar and leaves the placeholder image in
                // place.
                if (getActivity() != null) {
                    Messages.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is {"personCode": <code>} encoded as UTF-8. Java requires every
                // platform to support UTF-8, so the catch branch is not reached in practice.
                JsonObject item = new JsonObject();
                item.addProperty("personCode", personCode);
                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // Every request in this class uses the same tag, and Volley uses the tag to cancel
        // requests as a group.
        jsonRequest.setTag("MEP_WF");
        // RequestSingleton supplies the one queue shared by every request in this fragment.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest);

    }

    /**
     * Builds the photo preview dialog with discard, accept and retake buttons. It cannot be
     * cancelled by back or outside taps, so one of these buttons must close it.
     */
    private void setupCameraDialog() {
        cameraDialog = new Dialog(getActivity());
        //prepare dialog layout
        cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraDialog.setContentView(R.layout.dialog_camera);
        cameraDialog.setCancelable(false);

        cameraDialog.findViewById(R.id.deleteImageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding only closes the preview. documentUri keeps whatever it held before,
                // so the rejected photo is not attached.
                cameraDialog.dismiss();
            }
        });

        // Accepting makes the captured photo the pending upload: documentUri points at cameraUri,
        // and fileName and the label in the attach dialog get the last path segment.
        cameraDialog.findViewById(R.id.acceptPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraDialog.dismiss();
                // Fixed to image/jpeg because saveCameraPhoto wrote JPEG-compressed bytes into the
                // file. This replaces the type onActivityResult looked up from the path.
                mimeType = "image/jpeg";
                documentUri = cameraUri;

                //fileName
                String path = FileUtils.getRealPath(getActivity(),documentUri);
                // The name is the text after the last slash, so "/a/b/IMG_x.png" gives
                // "IMG_x.png". A path with no slash gives index -1 + 1 = 0, so the whole path is
                // kept.
                fileName = path.substring(path.lastIndexOf("/") + 1);
                fileNameView.setText(path.substring(path.lastIndexOf("/") + 1));
            }
        });

        cameraDialog.findViewById(R.id.reTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openCamera clears cameraUri and photoBitmap and starts a new capture. The
                // preview stays open and is refilled by showPhoto when the next result comes in.
                openCamera();

            }
        });
    }

    /**
     * Builds four dialogs once, from onCreate: updateDialog for entering a result and its date,
     * documentDialog to choose between camera and storage, newRepairDialog to edit the
     * description, and newRepairDocDialog to attach a document. Their accept buttons are wired
     * later, each time they are shown, because those handlers capture a status or the current
     * subject field.
     */
    private void setupDialogs() {
        //Update Dialog Service
        updateDialog = new Dialog(getActivity());
        //prepare dialog layout
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.dialog_upd_repair_dem);
        updateDialog.setCancelable(true);

        updateDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // Starts with today's date in dateFormat. showUpdateStatusDialog later overwrites it with
        // the current date and time in dateTimeFormat.
        final TextView datetxt = updateDialog.findViewById(R.id.date);
        datetxt.setText(dateFormat.format(new Date()));

        datetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, and now also serves below as the earliest date that
                // can be picked.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                                                        @Override
                                                                        public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
                                                                            // Starts from the current instant and replaces only
                                                                            // year, month and day, so the time of day stays as
                                                                            // it is; dateFormat does not print the time anyway.
                                                                            Calendar temp = Calendar.getInstance();

                                                                            temp.set(Calendar.YEAR, i);
                                                                            // The picker's month is zero-based, matching
                                                                            // Calendar.MONTH, so i1 = 0 is written as "01" in
                                                                            // the formatted text.
                                                                            temp.set(Calendar.MONTH, i1);
                                                                            temp.set(Calendar.DAY_OF_MONTH, i2);

                                                                            TextView date = updateDialog.findViewById(R.id.date);
                                                                            date.setText(dateFormat.format(temp.getTime()));

                                                                        }
                                                                    },
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Inital day selection
                );
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Dates before today cannot be picked as the result date.
                dpd.setMinDate(now);
                // DatePickerDialog is a support DialogFragment, so it needs the activity's support
                // fragment manager.
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });

        documentDialog = new Dialog(getActivity());
        //prepare dialog layout
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show. dialog_background is
        // applied again each time the dialog is shown.
        documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        documentDialog.setContentView(R.layout.dialog_repair_document);
        documentDialog.setCancelable(true);

        documentDialog.findViewById(R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes first, so the camera result or picker result comes back with
                // only the attach dialog still open.
                documentDialog.dismiss();
                openCamera();
            }
        });

        documentDialog.findViewById(R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentDialog.dismiss();
                openFilePicker();
            }
        });

        newRepairDialog = new Dialog(getActivity());
        //prepare dialog layout
        newRepairDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newRepairDialog.setContentView(R.layout.dialog_new_repair_dem);
        newRepairDialog.setCancelable(true);

        newRepairDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newRepairDialog.dismiss();
            }
        });

        newRepairDocDialog = new Dialog(getActivity());
        //prepare dialog layout
        newRepairDocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newRepairDocDialog.setContentView(R.layout.dialog_new_repair_document);
        // The attach dialog cannot be cancelled by back or outside taps. It closes through its
        // cancel button or after an upload response.
        newRepairDocDialog.setCancelable(false);

        newRepairDocDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newRepairDocDialog.dismiss();
            }
        });

        // The file label doubles as the button that opens the camera/storage chooser.
        // onActivityResult and the camera accept handler write the chosen file's name into it.
        fileNameView = newRepairDocDialog.findViewById(R.id.filePath);
        fileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentDialog.show();
                documentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
            }
        });

        // The attach dialog wraps its content and is centred. The soft keyboard starts hidden, and
        // the window resizes when the keyboard opens for the subject field.
        Window window = newRepairDocDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Posts demandId, userId and companyCode, then parses the GeneralResponse envelope and its
     * data as a Renovation. It fills the header views and decides, from the status, canEdit and
     * canProcess, which controls are visible and which action flags are true. It runs when the
     * view is created and after each successful update or upload, so all of this state is rebuilt
     * from the server each time.
     */
    private void loadDemandDetail() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.company.example/workflow/eprofil/demand/repair", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Two-step parse: first the envelope, then its data field into Renovation using
                // the configured date format.
                GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                if (!resp.isHasError()) {
                    renovation = gson.fromJson(resp.getData(), Renovation.class);

                    // The profile image is requested as a separate call while the rest of the view
                    // is filled here.
                    loadPersonImage(renovation.getPersonel().getCode());
                    personNameView.setText(renovation.getPersonel().getName());
                    if (renovation.getDate() != null) {
                        dateView.setText(dateTimeFormat.format(renovation.getDate()));
                    }
                    formNoView.setText(renovation.getDocumentNumber());
                    statusView.setText(renovation.getStatus());
                    descView.setText(renovation.getDescription());
                    deptNameView.setText(renovation.getDeptName());

                    // For the statuses "Açık" and "İşlemde" the result section is hidden. With
                    // canEdit "1" the delete layout is shown, and only "Açık" also shows the edit
                    // layout and enables edit and delete. Any other canEdit hides both and clears
                    // both flags. Every other status shows the result date and result description
                    // instead.
                    if (renovation.getStatus().equals("Açık") || renovation.getStatus().equals("İşlemde")) {
                        if(renovation.getCanEdit().equals("1")) {
                            if(renovation.getStatus().equals("Açık")) {
                                editLayout.setVisibility(View.VISIBLE);
                                editEnabled = true;
                                deleteEnabled = true;
                            } else {
                                editEnabled = false;
                                deleteEnabled = false;
                            }

                            deleteLayout.setVisibility(View.VISIBLE);
                        }else {
                            editLayout.setVisibility(View.GONE);
                            deleteLayout.setVisibility(View.GONE);
                            editEnabled = false;
                            deleteEnabled = false;
                        }
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        resultLayout.setVisibility(View.VISIBLE);
                        if (renovation.getDateResult() != null) {
                            endDateView.setText(dateTimeFormat.format(renovation.getDateResult()));
                        }
                        resultDescView.setText(DeviceUtils.orUndefined(renovation.getDescResult()));
                    }

                    // canProcess "1" shows the bottom bar. statusEnabled becomes true only for
                    // "Açık". Both open statuses show the accept and decline buttons and fabAdd,
                    // while other statuses show the closed-info layout instead. Without canProcess
                    // the bar becomes INVISIBLE, which keeps its space in the layout, and
                    // statusEnabled is cleared.
                    if (renovation.getCanProcess().equals("1")) {
                        bottomStaticView.setVisibility(View.VISIBLE);

                        if (renovation.getStatus().equals("Açık") || renovation.getStatus().equals("İşlemde")) {
                            if (renovation.getStatus().equals("Açık")) {
                                statusEnabled = true;
                            } else {
                                statusEnabled = false;
                            }
                            buttonLayouts.setVisibility(View.VISIBLE);
                            closeInfoLayout.setVisibility(View.GONE);
                            fabAdd.setVisibility(View.VISIBLE);

                        } else {
                            buttonLayouts.setVisibility(View.GONE);
                            closeInfoLayout.setVisibility(View.VISIBLE);
                            fabAdd.setVisibility(View.GONE);
                        }
                    } else {
                        bottomStaticView.setVisibility(View.INVISIBLE);
                        statusEnabled = false;
                    }

                    // specify an adapter
                    if (!renovation.getDocuments().isEmpty()) {
                        documentsList.setVisibility(View.VISIBLE);
                        documentAdapter = new RepairDocumentAdapter(renovation.getDocuments(), new ItemClickListener() {

                            @Override
                            public void onItemClick(View v, Object obj, int pos) {
                                final Document item = (Document) obj;
                                // Opening a document shows a loading dialog that cannot be
                                // cancelled. downloadDocument dismisses it on every outcome.
                                final Dialog loadingDialog = new Dialog(getActivity());

                                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                loadingDialog.setContentView(R.layout.dialog_loading);
                                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                loadingDialog.setCancelable(false);
                                RelativeLayout layout = loadingDialog.findViewById(R.id.lyt_progress);
                                TextView message = loadingDialog.findViewById(R.id.message);
                                message.setText("Döküman Açılıyor. Lütfen Bekleyiniz.");
                                layout.setAlpha((float) 1);
                                loadingDialog.show();

                                downloadDocument(item.getId(), loadingDialog);
                            }

                            @Override
                            public void onItemLongClick(View v, Object obj, int pos) {

                            }
                        });

                        documentsList.setAdapter(documentAdapter);

                    } else {
                        if(deleteEnabled || editEnabled || statusEnabled) {
                            docLayout.setVisibility(View.VISIBLE);
                        } else {
                            docLayout.setVisibility(View.GONE);
                        }
                        documentsList.setVisibility(View.GONE);
                    }
                } else {
                    Messages.showErrorSnackbar(getActivity(), resp.getMessage());
                }

                // This runs after both the success and the error-envelope paths and overrides the
                // earlier fabAdd setting. For example, status "İşlemde" with canEdit other than
                // "1" and canProcess "1" first shows fabAdd, but all three flags are false, so it
                // ends up GONE.
                if(deleteEnabled || editEnabled || statusEnabled) {
                    fabAdd.setVisibility(View.VISIBLE);
                    addDocButton.setVisibility(View.VISIBLE);
                } else {
                    fabAdd.setVisibility(View.GONE);
                    addDocButton.setVisibility(View.GONE);
                }
                // The detail is revealed even when the envelope reports an error. Only a transport
                // error leaves the progress layout showing.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Messages.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject item = new JsonObject();

                // The request body is {"demandId", "userId", "companyCode"} as JSON, encoded as
                // UTF-8 below.
                item.addProperty("demandId", demandId);
                item.addProperty("userId", user.getUserId());
                item.addProperty("companyCode", user.getCompanyCode());

                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //Tag for the request
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Clears the pending mimeType and documentUri so an earlier selection cannot be sent, clears
     * the subject field, and rebinds accept to call uploadDocument. fileName and its label keep
     * their old values, but uploadDocument refuses to send until a new document sets documentUri
     * again.
     */
    private void showDocumentDialog() {

        mimeType = "";
        documentUri = null;

        final AppCompatEditText subject = newRepairDocDialog.findViewById(R.id.subject);
        subject.getText().clear();

        // Setting a new listener replaces the previous one, so each show has exactly one upload
        // handler bound to this subject field.
        newRepairDocDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDocument(fileName, subject.getText().toString());
            }
        });

        newRepairDocDialog.show();
        newRepairDocDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Shows photoBitmap in the preview dialog. The argument "0" hides the accept/retake bar for
     * viewing only, and any other value shows it; the camera result passes "1".
     */
    private void showPhoto(String media) {
        ImageView photoView = cameraDialog.findViewById(R.id.imageView);
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        photoView.setImageBitmap(photoBitmap);

        if (media.equals("0")) {
            cameraDialog.findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        } else {
            cameraDialog.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);

        }

        // PhotoViewAttacher adds pinch-zoom and pan to the ImageView. update() applies the scale
        // type to the bitmap that was just set.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
        photoViewAttacher.update();

        cameraDialog.show();
        cameraDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Pre-fills the demand's current description and submits it with the given status and empty
     * result fields. fabEdit passes "A" for "Açık", "B" for "İşlemde" and an empty string for any
     * other status.
     */
    private void showUpdateRepairDialog(final String status) {
        final AppCompatEditText desc = newRepairDialog.findViewById(R.id.repairDesc);
        desc.setText(renovation.getDescription());

        newRepairDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces counts as empty after trim, so "   " shows the toast
                // and nothing is sent.
                if (desc.getText() != null && !TextUtils.isEmpty(desc.getText().toString().trim())) {
                    final Dialog loadingDialog = new Dialog(getActivity());

                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    loadingDialog.setCancelable(false);
                    RelativeLayout layout = loadingDialog.findViewById(R.id.lyt_progress);
                    TextView message = loadingDialog.findViewById(R.id.message);
                    message.setText("Talebiniz Güncelleniyor. Lütfen Bekleyiniz.");
                    layout.setAlpha((float) 1);
                    loadingDialog.show();
                    // submitRepairUpdate dismisses the loading dialog and, for status "A", this
                    // edit dialog as well.
                    submitRepairUpdate(desc.getText().toString(), demandId, status, "", "","",loadingDialog);
                } else {
                    Messages.showErrorToast(getActivity(), "Lütfen gerekli alanları doldurunuz!");
                }
            }
        });


        newRepairDialog.show();
        newRepairDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Used with "C" (accept button) or "D" (decline button). The typed note is sent as resultDesc,
     * the date field's text as resultDate and the user's person code as resultPerson. The
     * description sent is the text currently shown in descView, not the typed note.
     */
    private void showUpdateStatusDialog(final String status) {
        final AppCompatEditText desc = updateDialog.findViewById(R.id.repairDesc);
        final TextView txt_date = updateDialog.findViewById(R.id.date);

        desc.getText().clear();
        // The date field is reset to the current date and time on every open, replacing any date
        // picked earlier.
        txt_date.setText(dateTimeFormat.format(new Date()));

        updateDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (desc.getText() != null && !TextUtils.isEmpty(desc.getText().toString().trim())) {
                    final Dialog loadingDialog = new Dialog(getActivity());

                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    loadingDialog.setCancelable(false);
                    RelativeLayout layout = loadingDialog.findViewById(R.id.lyt_progress);
                    TextView message = loadingDialog.findViewById(R.id.message);
                    message.setText("Talebiniz Güncelleniyor. Lütfen Bekleyiniz.");
                    layout.setAlpha((float) 1);
                    loadingDialog.show();
                    submitRepairUpdate(descView.getText().toString(), demandId, status, txt_date.getText().toString(), desc.getText().toString(),user.getPersonCode(), loadingDialog);
                } else {
                    // The error is shown on the field itself and the dialog stays open.
                    desc.setError(getString(R.string.notDescAlert));
                }
            }
        });

        updateDialog.show();
        updateDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Overwrites the file behind cameraUri with the scaled, compressed JPEG bytes in imageStream,
     * so the later upload sends the smaller image rather than the camera's original. On an
     * IOException the error is only printed and the file keeps the camera output. The finally
     * block closes the stream again, which does nothing on a FileOutputStream that is already
     * closed.
     */
    private void saveCameraPhoto() {
        File photoFile = new File(FileUtils.getRealPath(getActivity(),cameraUri));
        byte[] bytesArray = imageStream.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            fos.write(bytesArray);
            fos.flush();
            fos.close();
            // The stream is emptied only after a successful write.
            imageStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Writes the density units and the X/Y density into the JFIF header
    private static void setJpegHeaderValue(byte[] jpegBuffer, int dpi) {

        // Each 16-bit dpi value is stored high byte first, once for X and once for Y. For 96 =
        // 0x0060 this writes 0x00, 0x60 twice. The masks keep only the low 16 bits, so larger
        // values wrap. The buffer is changed in place.
        jpegBuffer[13] = 0x01; // DPI/DPC indication
        jpegBuffer[14] = (byte) ((0xFF00 & dpi) >> 8);
        jpegBuffer[15] = (byte) (0xFF & dpi);
        jpegBuffer[16] = (byte) ((0xFF00 & dpi) >> 8);
        jpegBuffer[17] = (byte) (0xFF & dpi);

    }

    /**
     * Opens or closes the backdrop menu. Only the action layouts whose flag is true slide in or
     * out, and the backdrop overlay follows the new state. It is called from fabAdd, from a tap on
     * the backdrop, and after successful "A" or "B" updates to close the menu.
     */
    private void toggleBackDrop(View view) {

        // The new state is whatever rotateToggle returns, so the flag stays matched to the
        // rotation of the button.
        backDropVisible = ViewAnimator.rotateToggle(view, !backDropVisible);

        if (backDropVisible) {

            if (deleteEnabled) {
                ViewAnimator.showSlideUp(deleteLayout);
            }

            if (editEnabled) {
                ViewAnimator.showSlideUp(editLayout);
            }

            if (statusEnabled) {
                ViewAnimator.showSlideUp(statusLayout);
            }

            backDropView.setVisibility(View.VISIBLE);
        } else {
            if (deleteEnabled) {
                ViewAnimator.hideSlideDown(deleteLayout);
            }

            if (editEnabled) {
                ViewAnimator.hideSlideDown(editLayout);
            }

            if (statusEnabled) {
                ViewAnimator.hideSlideDown(statusLayout);
            }
            backDropView.setVisibility(View.GONE);
        }
    }

    /**
     * One endpoint serves edits, starting processing and recording a result; they differ only by
     * status. On success it closes the loading dialog and updateDialog and reloads the detail.
     * Status "A" also closes the backdrop and the edit dialog, "B" closes the backdrop, and every
     * other status only shows a message. An error envelope leaves the dialogs open so the user can
     * retry.
     */
    private void submitRepairUpdate(final String description, final String renId, final String status, final String resultDate, final String resultDesc,final String resultPerson, final Dialog progressDialog) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.company.example/workflow/eprofil/demand/newrepair", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is dismissed first on every path, including error envelopes
                // and transport errors.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                if (!resp.isHasError()) {
                    // Dismissing is done even when this dialog is not showing, which has no effect
                    // on a Dialog.
                    updateDialog.dismiss();
                    loadDemandDetail();

                    // Status "B" comes from fabStatus or from an edit while "İşlemde". Both are
                    // reached with the backdrop open, which is why it is toggled closed here.
                    if(status.equals("A")) {
                        toggleBackDrop(fabAdd);
                        Messages.showSuccessSnackbar(getActivity(), "Talep Düzenlenmiştir.");
                        newRepairDialog.dismiss();
                    } else if(status.equals("B")) {
                        toggleBackDrop(fabAdd);
                        Messages.showSuccessSnackbar(getActivity(), "Talep İşleme Alındı.");
                    } else {
                        Messages.showSuccessSnackbar(getActivity(), "Talep Sonuçlandırılmıştır.");
                    }

                } else {
                    Messages.showErrorSnackbar(getActivity(), resp.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (getActivity() != null) {
                    Messages.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject item = new JsonObject();
                item.addProperty("userId", user.getUserId());
                item.addProperty("companyCode", user.getCompanyCode());

                item.addProperty("renId", renId);
                item.addProperty("desc", description);

                // The key is "statu" as written. It carries the status code given to this method.
                item.addProperty("statu", status);
                item.addProperty("resultDate", resultDate);
                item.addProperty("resultDesc", resultDesc);
                item.addProperty("resultPerson", resultPerson);

                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //Tag for the request
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Sends the selected file as a multipart form with the user, demand, file name and subject. A
     * successful envelope reloads the detail and shows a toast. The dialog closes on any envelope,
     * while a transport error only shows a toast and keeps the dialog open.
     */
    private void uploadDocument(final String _fileName, final String _subject) {

        // Nothing is sent until a document has been chosen, either through the picker or by
        // accepting a camera photo.
        if(documentUri == null) {
            Messages.showInfoToast(getActivity(), "Lütfen dökümanı seçiniz!");
            return;
        }

        // showDocumentDialog sets mimeType to an empty string, so this catches a dialog opened
        // without a new selection.
        if(mimeType.equals("")) {
            Messages.showInfoToast(getActivity(), "Lütfen dökümanı seçiniz!");
            return;
        }

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://portal.company.example/workflow/eprofil/demand/repairdocumentinsert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);

                    if (!resp.isHasError()) {
                        loadDemandDetail();
                        Messages.showSuccessToast(getActivity(), "Talebe Döküman Eklenmiştir.");
                    }
                }

                // The dialog closes even when the envelope reports an error, and no message is
                // shown in that case.
                newRepairDocDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Messages.showErrorToast(getActivity(), error.getMessage());
                }
            }
        });


        // addFilePart takes a filesystem path, so the content URI is turned into a real path
        // through FileUtils.
        File document = new File(FileUtils.getRealPath(getActivity(), documentUri));

        multipartRequest.addFilePart("file", document.getAbsolutePath(), mimeType);
        multipartRequest.addStringPart("userId", user.getUserId());
        multipartRequest.addStringPart("companyCode", user.getCompanyCode());
        multipartRequest.addStringPart("demandId", demandId);
        multipartRequest.addStringPart("fileName", _fileName);
        multipartRequest.addStringPart("fileName", _fileName);
        multipartRequest.addStringPart("subject", _subject);

        //Tag for the request
        multipartRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }

    /**
     * Asks the server to delete the current demand. On success it opens RepairDemandListFragment
     * in content_frame under the tag "repairlist", passing the user back as JSON.
     */
    private void deleteDemand() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.company.example/workflow/eprofil/demand/repairdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after detach is ignored, because the fragment
                // transaction needs the activity.
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                if (!resp.isHasError()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));

                    Fragment newFragment = new RepairDemandListFragment();
                    newFragment.setArguments(bundle);

                    newFragment.setTargetFragment(RepairDetailFragment.this, 0);
                    getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("repairdemdetail"));
                    // commitAllowingStateLoss lets the replace go through even if the activity has
                    // already saved its state by the time the response arrives.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, "repairlist").commitAllowingStateLoss();

                    Messages.showSuccessSnackbar(getActivity(), "Talep Silinmiştir.");

                } else {
                    Messages.showErrorSnackbar(getActivity(), resp.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Messages.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject item = new JsonObject();
                item.addProperty("userId", user.getUserId());
                item.addProperty("companyCode", user.getCompanyCode());
                item.addProperty("demandId", demandId);

                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //Tag for the request
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Deletes one document on the server and, on success, removes the entry at position from
     * renovation's list and redraws the whole adapter.
     */
    private void deleteDocument(final String docId, final int position) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.company.example/workflow/eprofil/demand/repairdocdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                if (!resp.isHasError()) {
                    // The local list is changed only after the server confirms, so a failed
                    // request leaves it as it was.
                    renovation.getDocuments().remove(position);
                    documentAdapter.notifyDataSetChanged();
                    Messages.showSuccessToast(getActivity(), "Döküman Talepten Silinmiştir.");
                } else {
                    Messages.showErrorToast(getActivity(), resp.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Messages.showErrorToast(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject item = new JsonObject();
                item.addProperty("userId", user.getUserId());
                item.addProperty("companyCode", user.getCompanyCode());
                item.addProperty("docId", docId);

                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        //Tag for the request
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void openCamera() {
        cameraUri = null;
        photoBitmap = null;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                cameraUri = Uri.fromFile(createPhotoFile(1)); //Image File

            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                cameraUri = getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }

            // EXTRA_OUTPUT makes the camera write the full-size picture to cameraUri instead of
            // returning a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

            startActivityForResult(takePictureIntent, 1);
        } else {
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }

    }

    /**
     * Posts docId and companyCode and receives the file bytes and a file name. It writes them to
     * Downloads/Workplace and opens the file with ACTION_VIEW through FileProvider. If no storage
     * permission is held, it requests permission, writes nothing, and the user has to tap the
     * document again. Every path dismisses the loading dialog.
     */
    private void downloadDocument(final String docId,final Dialog progressDialog) {

        ByteArrayRequest jsonRequest = new ByteArrayRequest(Request.Method.POST, "https://portal.company.example/workflow/docs", new Response.Listener<ByteResponse>() {
            @Override
            public void onResponse(ByteResponse response) {
                // An empty payload or a detached fragment goes to the else branch with an error
                // snackbar.
                if (getActivity() != null && response.getData().length > 0) {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (response.getData().length > 0) {
                        if(ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
                                ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},0);

                        } else {
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+ File.separator+"Workplace";
                            File mFolder = new File(path);
                            if (!mFolder.exists()) {
                                mFolder.mkdirs();
                            }

                            // Slashes are removed from the server's file name so it cannot point
                            // into subfolders; "a/b.pdf" becomes "ab.pdf".
                            path = path + File.separator+response.getFileName().replace("/","");
                            File pdfFile = new File(path);
                            // If a file with this name already exists, the new bytes are not
                            // written and the existing file is opened.
                            if(!pdfFile.exists()){

                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(pdfFile);
                                    outputStream.write(response.getData());
                                    outputStream.flush();
                                    outputStream.close();

                                } catch (IOException e) {
                                    Log.e("error", String.valueOf(response.getData().length));
                                    e.printStackTrace();
                                    // The partial file is deleted so it is not reused as
                                    // "existing" next time. The early return means the final
                                    // dismiss below is skipped, so the dialog is dismissed only
                                    // once.
                                    pdfFile.delete();
                                    Messages.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                                    progressDialog.dismiss();
                                    return;
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }
                            }

                            try{
                                // The authority must be the package name plus ".provider",
                                // matching the FileProvider the app declares, or getUriForFile
                                // throws and the catch below runs.
                                Uri pdfFileUri = FileProvider.getUriForFile(getContext(),
                                        getContext().getApplicationContext().getPackageName() + ".provider",
                                        pdfFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The read grant lets the viewer app open the content URI. The
                                // MIME type comes from the provider, based on the file's
                                // extension.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(pdfFileUri, getContext().getContentResolver().getType(pdfFileUri));
                                startActivity(intent);
                            } catch (Exception e) {
                                Messages.showInfoSnackbar(getActivity(), "Döküman İndirildi");
                            }
                        }

                    }
                } else {
                    Messages.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }

                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                if (getActivity() != null) {
                    Messages.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject item = new JsonObject();
                item.addProperty("docId", docId);
                item.addProperty("companyCode", user.getCompanyCode());
                String requestBody = item.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // 30-second timeout with zero retries, so a slow download is not sent a second time.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest);

    }

    /**
     * Looks up the MIME type from the extension in the path through MimeTypeMap, for example
     * "/x/report.pdf" gives "pdf" and then "application/pdf". It returns null when no mapping is
     * found, and callers then ask the ContentResolver instead.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public void openFilePicker() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 42);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Code 42 is the file picker and code 1 is the camera. A cancelled result for either does
        // nothing.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {

            if (resultData != null) {

                Uri uri = resultData.getData();

                // The real path is used both for the MIME lookup by extension and for the name
                // shown to the user.
                String path = FileUtils.getRealPath(getActivity(),uri);

                // The extension lookup is tried first, and the ContentResolver's type is the
                // fallback when it returns null.
                mimeType = getMimeType(path);

                if (mimeType == null) {

                    ContentResolver contentResolver = getActivity().getContentResolver();

                    mimeType = contentResolver.getType(uri);

                }

                Log.i("Document", "Uri: " + path);
                Log.i("Document Type","Type:" + mimeType);

                //fileName
                fileNameView.setText(path.substring(path.lastIndexOf("/") + 1));
                // The name is the text after the last slash, as in the camera accept handler.
                fileName = path.substring(path.lastIndexOf("/") + 1);
                // documentUri is set last, after the name and MIME type are known. It is what
                // allows uploadDocument to proceed.
                documentUri = uri;
            }
        } else {

            // Loads the full picture from cameraUri and scales it to exactly 800x700 regardless of
            // aspect ratio, so 4000x3000 becomes 800x700. It compresses that to JPEG at quality 65
            // into imageStream, stamps the density header, decodes the preview, finds the MIME
            // type, writes the bytes back to the file and opens the preview with its buttons.
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {

                try {
                    imageStream = new ByteArrayOutputStream();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cameraUri);

                    //Scale before compressing
                    bitmap = Bitmap.createScaledBitmap(bitmap, 800, 700, true);

                    // Quality 65 on a 0–100 scale keeps the file that is written back, and later
                    // uploaded, small.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 65, imageStream);
                    byte[] jpegByteArray = imageStream.toByteArray();

                    // The header is stamped before decoding, so photoBitmap is decoded from the
                    // modified bytes.
                    setJpegHeaderValue(jpegByteArray, 96); // 96 DPI

                    photoBitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);

                    String path = FileUtils.getRealPath(getActivity(),cameraUri);

                    mimeType = getMimeType(path);

                    if (mimeType == null) {

                        ContentResolver contentResolver = getActivity().getContentResolver();

                        mimeType = contentResolver.getType(cameraUri);

                    }

                    // This must run after compress, because it reads imageStream, and before an
                    // upload, which reads the file from disk.
                    saveCameraPhoto();

                    showPhoto("1");

                } catch (Exception e) {
                    System.out.println("Catch: " + e.getMessage());
                    // Any failure while loading, scaling or saving the photo ends in a toast, and
                    // no preview is shown.
                    Messages.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which then clears the host's menu.
        setHasOptionsMenu(true);

        // The 'Z' is quoted, so it is matched as a literal character and the timestamp is read in
        // the device's default time zone, not as UTC.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        // Both formats are day-month-year, the first with 24-hour time. They must exist before
        // setupDialogs, which formats today's date.
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // getArguments must be non-null with both keys set; otherwise these lines throw.
        demandId = getArguments().getString("repairDemId");
        user = new Gson().fromJson(getArguments().getString("user"), User.class);

        // The dialogs are created here rather than in onCreateView, so they survive view
        // recreation; they need the attached activity for their context.
        setupDialogs();
        setupCameraDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before super hides the host activity's menu items while this screen is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the views, hides the action layouts, wires the buttons, attaches the swipe-to-delete
     * helper and finally starts the detail load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_repair_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar gets this screen's title and the menu icon before it is handed to
        // BaseActivity.
        toolbar.setTitle("Bakım-Onarım Talebi Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportToolbar(toolbar);

        profileImage = view.findViewById(R.id.prof_image);
        personNameView = view.findViewById(R.id.person_name);

        bottomStaticView = view.findViewById(R.id.bottom_static);

        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);

        // Placeholder until loadPersonImage draws the fetched picture.
        profileImage.setImageResource(R.mipmap.ic_user_4);

        dateView = view.findViewById(R.id.date);
        formNoView = view.findViewById(R.id.formNo);
        statusView = view.findViewById(R.id.status);
        descView = view.findViewById(R.id.desc);
        deptNameView = view.findViewById(R.id.dept_name);

        resultLayout = view.findViewById(R.id.resultLayout);
        endDateView = view.findViewById(R.id.enddate);
        resultDescView = view.findViewById(R.id.resultDesc);

        closeInfoLayout = view.findViewById(R.id.close_info);
        buttonLayouts = view.findViewById(R.id.btn_layouts);
        backDropView = view.findViewById(R.id.back_drop);
        docLayout = view.findViewById(R.id.docLayout);

        fabAdd = view.findViewById(R.id.fab_add);
        fabEdit = view.findViewById(R.id.fab_edit);
        fabStatus = view.findViewById(R.id.fab_status);

        fabAdd = view.findViewById(R.id.fab_add);

        deleteLayout = view.findViewById(R.id.lyt_delete);
        editLayout = view.findViewById(R.id.lyt_edit);
        statusLayout = view.findViewById(R.id.lyt_status);

        // The action layouts start hidden and reset, so the first toggleBackDrop slides them in
        // from a known position.
        ViewAnimator.hideAndReset(deleteLayout);
        ViewAnimator.hideAndReset(editLayout);
        ViewAnimator.hideAndReset(statusLayout);
        backDropView.setVisibility(View.GONE);

        addDocButton = view.findViewById(R.id.ibAddDocument);
        addDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocumentDialog();
            }
        });

        fabDelete = view.findViewById(R.id.fab_del);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBackDrop(v);
            }
        });

        backDropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBackDrop(fabAdd);
            }
        });

        documentsList = view.findViewById(R.id.recyclerDocuments);
        documentsList.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        documentsList.setLayoutManager(mLayoutManager);

        // Swipes left only. The text size is given in sp and converted to pixels with
        // scaledDensity, so 18 becomes 36 px at a scaledDensity of 2.0.
        if (swipeCallback == null) {
            swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
            swipeCallback.setRightText("Sil");
            swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        }

        // Each new RecyclerView needs its own ItemTouchHelper attached, even though the callback
        // is reused.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(documentsList);

        NestedScrollView nestedContent = view.findViewById(R.id.nested_content);

        // View.OnScrollChangeListener exists only from API 23, so older devices keep the FAB in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Scrolling down hides the FAB and scrolling up shows it again. The flag check
                    // stops show() from bringing back a FAB that the detail load hid because no
                    // action is allowed.
                    if (deleteEnabled || editEnabled || statusEnabled) {
                        if (scrollY > oldScrollY) {
                            fabAdd.hide();
                        } else {
                            fabAdd.show();
                        }
                    }
                }
            });
        }


        // Deleting the whole demand requires confirmation. "Evet" calls deleteDemand, and "Hayır"
        // only closes the dialog.
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Bakım-Onarım talebini silmek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        deleteDemand();
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status text is mapped to the code sent by an edit: "Açık" to "A", "İşlemde"
                // to "B", and any other status to an empty string. renovation must already be
                // loaded.
                String status = "";

                if(renovation.getStatus().equals("Açık")) {
                    status = "A";
                }else if(renovation.getStatus().equals("İşlemde")) {
                    status = "B";
                }
                showUpdateRepairDialog(status);
            }
        });

        // Sends status "B" at once with the shown description and empty result fields, with no
        // confirmation step.
        fabStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog loadingDialog = new Dialog(getActivity());

                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.dialog_loading);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loadingDialog.setCancelable(false);
                RelativeLayout layout = loadingDialog.findViewById(R.id.lyt_progress);
                TextView message = loadingDialog.findViewById(R.id.message);
                message.setText("Talebiniz Güncelleniyor. Lütfen Bekleyiniz.");
                layout.setAlpha((float) 1);
                loadingDialog.show();
                submitRepairUpdate(descView.getText().toString(), demandId, "B", "", "","", loadingDialog);

            }
        });

        view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom accept button records a result with status "C"; the decline button
                // below uses "D".
                showUpdateStatusDialog("C");
            }
        });

        view.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateStatusDialog("D");
            }
        });


        // Started last, after every view and listener is bound, because its callback writes into
        // them.
        loadDemandDetail();
        return view;
    }

}
