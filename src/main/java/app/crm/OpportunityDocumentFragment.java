/*
 * Lists the documents attached to one opportunity, opens any of them on tap, and in edit mode lets
 * the user add new documents or delete them by swiping. Documents are fetched, deleted and
 * uploaded through POST requests on the shared Volley queue, and loadDocuments refills the
 * documents list that the adapter displays. A new document comes either from the system file
 * picker (request code 42) or from the camera (request code 1). A camera result is scaled,
 * recompressed, previewed and saved back to its Uri before the user accepts it. Both sources leave
 * their choice in selectedFileUri and mimeType, which the accept button of the new-document dialog
 * reads to build and upload the document.
 */
package app.crm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Document;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.OpportunityDocumentAdapter;

public class OpportunityDocumentFragment extends Fragment {
    private User user;
    private Gson gson;
    private RecyclerView documentRecycler;
    private LinearLayout emptyBox;
    private RelativeLayout progressLayout, contentLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetDialog bottomSheetDialog;
    private TextView filePathView;
    private View bottomSheetView;
    private Dialog newDocumentDialog, cameraDialog;
    /**
     * photoUri is the target of the current camera launch and is cleared once its bytes are read
     * for upload. selectedFileUri is what the new-document dialog will upload, set by a picker
     * result or by accepting a photo.
     */
    private Uri photoUri, selectedFileUri = null;
    private Bitmap photoBitmap;
    /**
     * mimeType belongs to selectedFileUri and is set together with it. opportunityId comes from
     * the arguments and is sent with the list and upload requests.
     */
    private String mimeType,opportunityId;
    /**
     * editMode is true while the list is not being edited, so the menu toggle enters edit mode
     * when it is true. documentsLoaded stops setUserVisibleHint from loading more than once per
     * fragment instance.
     */
    private boolean editMode = true,documentsLoaded=false;
    /**
     * The same list instance the adapter was built with in onCreate. It is only changed in place,
     * each change followed by a notify call, and it is never reassigned after onCreate.
     */
    private List<Document> documents;
    private OpportunityDocumentAdapter documentAdapter;
    private ItemTouchHelper itemTouchHelper;
    private SwipeActionCallback swipeActionCallback;
    /**
     * Holds the recompressed camera JPEG between onActivityResult and saveCapturedImage, which
     * empties it after a successful write.
     */
    private ByteArrayOutputStream imageBuffer;
    private ImageButton addButton;
    /**
     * Receives swipes from the ItemTouchHelper attached in edit mode. Only direction 4, the value
     * of ItemTouchHelper.LEFT, opens the delete confirmation.
     */
    private SwipeActionListener swipeListener = new SwipeActionListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
                // The id is read before the dialog opens, so the delete targets this document even
                // if rows move before the user confirms.
                final String documentId = String.valueOf(documentAdapter.getItem(position).getId());
                // Redraws the row at once so the swiped item slides back instead of staying off
                // screen while the dialog is up.
                documentAdapter.notifyItemChanged(position);
                switch (direction) {
                    case 4:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Döküman Silme Onayı");
                        builder.setMessage("Dökümanı Silmek İstediğinize Emin Misiniz?");

                        builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDocument(documentId,position);
                                dialog.dismiss();
                            }
                        })
                                .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        documentAdapter.notifyItemChanged(position);
                                    }
                                });
                        builder.show();
                        break;
                }

            }
        };
    /**
     * Posts the document id as JSON to the delete endpoint and, on success, drops the matching
     * entry from documents. The empty box and list visibility are recomputed after every parsed
     * response, including one with the error flag, so the screen always matches the list.
     */
    private void deleteDocument(final String documentId,final int position) {
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/documentdelete",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is parsed as a GeneralResponse, and its error flag decides
                        // between removing the entry and showing the server's message.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // Removes the document with the id captured at swipe time, so earlier
                            // removals or reloads do not shift the target.
                            for (int i = 0; i < documents.size(); i++) {
                                if (String.valueOf(documents.get(i).getId()).equals(documentId)) {
                                    documents.remove(i);
                                    break;
                                }
                            }
                            documentAdapter.notifyDataSetChanged();
                            AppUtils.showSuccessSnackbar(getActivity(), "Döküman Başarıyla Silindi!");
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(),generalResponse.getMessage());
                        }
                        if (documents.isEmpty()) {
                            emptyBox.setVisibility(View.VISIBLE);
                            documentRecycler.setVisibility(View.GONE);
                        } else {
                            emptyBox.setVisibility(View.GONE);
                            documentRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time the request fails, so the snackbar is
                // shown only while an activity is attached.
                if (getActivity()!=null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("docId", documentId);
                String requestBody = jsonObj.toString();
                try {
                    // The JSON body is UTF-8 encoded, for example {"docId":"17"}. Java always
                    // supports UTF-8, so the catch branch that returns null does not run in
                    // practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // All requests in this fragment share one tag, which lets the Volley queue cancel them as
        // a group.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Starts the camera app writing a full-size photo to photoUri. This happens only when camera,
     * write-storage and read-storage permissions are all granted. Otherwise, from API 23 on, it
     * requests all three under code 1 and returns without launching, so the user has to pick the
     * camera again after granting.
     */
    private void launchCamera() {
        // Clears the previous capture first, so a new attempt cannot reuse the old photo.
        photoUri=null;
        photoBitmap=null;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent;
            // Up to API 22 the camera writes to a plain file Uri in the public Pictures folder.
            // Later versions get a content Uri from a new MediaStore image row, which the camera
            // app writes through the content resolver.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = Uri.fromFile(createImageFile(1));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 1 routes the result to the capture branch of onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 1);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Maps a path's extension to a MIME type through the platform table. For example,
     * "/sdcard/Download/report.pdf" gives the extension "pdf" and then "application/pdf". Returns
     * null when the extension is empty or not in the table.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Builds a timestamped PNG path under the public Pictures/Workplace folder without creating
     * the file. Returns null when the folder cannot be created or when format is anything other
     * than 1. The timestamp has one-second resolution, so two calls within the same second produce
     * the same name.
     */
    private File createImageFile(int format) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Workplace");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile=null;
        if (format == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
        }
        return mediaFile;
    }
    /**
     * Fetches a document's bytes with a DocumentRequest and hands the saved file to another app
     * for viewing. The body carries docId and the user's company code. The type given to the
     * viewer comes from the response.
     */
    private void downloadDocument(final String docId, final String mimeType) {
        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        // Nothing happens for an empty payload or when the fragment has been
                        // detached.
                        if (getActivity() != null && response.getData().length > 0) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Workplace");
                                if (!dir.exists())
                                    dir.mkdirs();
                                // Slashes are stripped from the server's file name so it stays a
                                // single name inside the Workplace folder. For example,
                                // "docs/offer.pdf" is saved as "docsoffer.pdf".
                                File file = new File(dir + File.separator + response.getFileName().replace("/", ""));
                                // A file that already exists under that name is opened as it is,
                                // not downloaded over.
                                if (!file.exists()) {
                                    try {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        fos.write(response.getData());
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException e) {
                                        Log.e("error", String.valueOf(response.getData().length));
                                        e.printStackTrace();
                                        // A partial file is removed when the write fails, so a
                                        // later download's exists check does not open a broken
                                        // copy.
                                        file.delete();
                                        AppUtils.showErrorSnackbar(getActivity(), "Hata oluştu. Tekrar Deneyiniz!");
                                        return;
                                    }
                                }
                                try {
                                    // The authority is the package name plus ".provider", which
                                    // has to match a FileProvider declared for this app. The grant
                                    // flags let the viewing app read and write the content Uri.
                                    Uri fileUri = FileProvider.getUriForFile(
                                            getActivity(),
                                            getActivity().getApplicationContext()
                                                    .getPackageName() + ".provider", file);
                                    Intent openFile = new Intent(Intent.ACTION_VIEW);
                                    openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    openFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    openFile.setDataAndType(fileUri, response.getMimeType());
                                    startActivity(openFile);
                                } catch (Exception ex) {
                                    AppUtils.showSuccessSnackbar(getActivity(), "Döküman İndirildi");
                                }
                            } else {
                                // Without storage permissions, the download is dropped and
                                // permissions are requested under code 0. The user has to tap the
                                // document again after granting.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("docId", docId);
                jsonObj.addProperty("companyCode", user.getCompanyCode());
                String requestBody = jsonObj.toString();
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
     * Builds the non-cancelable photo preview dialog once; showImagePreview fills it and shows it
     * after each capture. Its three buttons discard the preview, accept the photo, or start
     * another capture.
     */
    private void setupImageDialog() {
        cameraDialog = new Dialog(getActivity());
        cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraDialog.setContentView(R.layout.dialog_camera);
        cameraDialog.setCancelable(false);
        cameraDialog.findViewById(R.id.deleteImageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraDialog.dismiss();
            }
        });
        cameraDialog.findViewById(R.id.acceptPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraDialog.dismiss();
                // The display name is the last segment of the Uri path plus ".jpg". For example, a
                // MediaStore Uri with path /external/images/media/123 shows "123.jpg".
                filePathView.setText(photoUri.getPath().substring(photoUri.getPath().lastIndexOf("/") + 1, photoUri.getPath().length()) + ".jpg");
                // The type is fixed to JPEG because onActivityResult recompresses every capture as
                // JPEG before this dialog is shown.
                mimeType = "image/jpeg";
                selectedFileUri = photoUri;
            }
        });

        cameraDialog.findViewById(R.id.reTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open, and the next capture result refreshes its image and shows
                // it again.
                launchCamera();
            }
        });
    }
    /**
     * Builds the new-document dialog once and keeps its file-name view in filePathView, which
     * picker results write into. This has to run before any picker result arrives.
     */
    private void setupNewDocumentDialog() {
        newDocumentDialog = new Dialog(getActivity());
        newDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDocumentDialog.setContentView(R.layout.dialog_new_opportunity_document);
        newDocumentDialog.setCancelable(false);
        Button btnNo = newDocumentDialog.findViewById(R.id.btn_cancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newDocumentDialog.dismiss();
            }
        });

        filePathView = newDocumentDialog.findViewById(R.id.filePath);
        Window window = newDocumentDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The keyboard stays hidden until a field is tapped, and the window resizes around it so
        // the buttons stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    /**
     * Replaces the list with the opportunity's documents from the server. The list is cleared and
     * redrawn before the request, so old rows disappear at once. On success, the data field is
     * parsed as a Document list and appended, and the empty box is shown when the list has no
     * entries. The progress layout is hidden in onResponse whatever the error flag says; a network
     * failure only shows a snackbar.
     */
    private void loadDocuments() {
        documents.clear();
        documentAdapter.notifyDataSetChanged();
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/opportunitydocuments",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // TypeToken keeps the generic element type, so Gson builds Document
                            // objects rather than maps.
                            Type listType = new TypeToken<List<Document>>() {
                            }.getType();
                            List<Document> result = gson.fromJson(generalResponse.getData(), listType);
                            if (!result.isEmpty()) {
                                documents.addAll(result);
                                documentAdapter.notifyDataSetChanged();
                                emptyBox.setVisibility(View.GONE);
                                documentRecycler.setVisibility(View.VISIBLE);
                            } else {
                                emptyBox.setVisibility(View.VISIBLE);
                                documentRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()!=null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("userId", user.getUserId());
                jsonObj.addProperty("companyCode", user.getCompanyCode());
                jsonObj.addProperty("opportunityId",opportunityId);
                String requestBody = jsonObj.toString();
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
     * Passes the user as a JSON string and the opportunity id through the arguments Bundle, so
     * both survive fragment recreation. onCreate reads the user back with a plain Gson, matching
     * the one used here.
     */
    public static OpportunityDocumentFragment newInstance(User user,String opportunityId) {
        OpportunityDocumentFragment fragment = new OpportunityDocumentFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String jsonUser = gson.toJson(user);
        args.putString("user", jsonUser);
        args.putString("opportunityId",opportunityId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Shows photoBitmap in the preview dialog. PhotoViewAttacher adds pinch zoom, and update is
     * called after the bitmap is set so the attacher works from the new image.
     */
    private void showImagePreview() {
        ImageView imageView = cameraDialog.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(photoBitmap);
        PhotoViewAttacher viewAttacher = new PhotoViewAttacher(imageView);
        viewAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
        viewAttacher.update();
        cameraDialog.show();
    }
    /**
     * Resets the title, subject and file-name fields, then shows the dialog. The click listeners
     * are set again on each call and replace the previous ones, so one accept tap starts one
     * upload.
     */
    private void showNewDocumentDialog() {
        final AppCompatEditText title = ((AppCompatEditText) newDocumentDialog.findViewById(R.id.title));
        final AppCompatEditText subject = ((AppCompatEditText) newDocumentDialog.findViewById(R.id.subject));
        title.getText().clear();
        subject.getText().clear();
        filePathView.setText("");
        filePathView.setHint("Döküman Seç...");
        newDocumentDialog.findViewById(R.id.filePath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachmentSheet();
            }
        });
        newDocumentDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Document document = new Document();
                document.setDocTitle(title.getText().toString());
                document.setDocSubject(subject.getText().toString());
                document.setDocumnetName(filePathView.getText().toString());
                document.setMimeType(mimeType);
                // A document has to be picked first. The check runs before anything is read or
                // sent.
                if (selectedFileUri == null) {
                    AppUtils.showErrorToast(getActivity(), "Döküman Seç...");
                    return;
                }
                try {
                    // The whole file is read into memory through the content resolver. This works
                    // for both the picker's content Uri and the camera's Uri.
                    document.setDocData(DeviceUtils.readAllBytes(getActivity().getContentResolver().openInputStream(selectedFileUri)));
                    // Once a photo's bytes are in memory, its file is deleted and the capture
                    // state is cleared. uploadDocument then writes the bytes back to the same path
                    // before sending.
                    if (photoUri != null) {
                        deleteFile(UriPathUtils.getRealPath(getActivity(), photoUri));
                        photoUri = null;
                        photoBitmap = null;
                    }
                } catch (IOException e) {
                    AppUtils.showErrorToast(getActivity(), "Hata oluştu. Tekrar Deneyiniz!");
                    return;
                }
                // Shown as a toast before queuing; the dialog closes only when the server reports
                // success.
                AppUtils.showErrorToast(getActivity(), "Döküman Yükleniyor\nLütfen Bekleyiniz...");
                uploadDocument(document);
            }
        });
        newDocumentDialog.show();
    }
    /**
     * Sends the document as a multipart POST, with the file as one part and its metadata as text
     * parts. A response without the error flag closes the dialog and reloads the list. A response
     * with the flag set leaves the dialog open.
     */
    private void uploadDocument(final Document document) {
        if (selectedFileUri != null) {
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://portal.example/workflow/eprofil/documentinsert", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() != null) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            newDocumentDialog.dismiss();
                            AppUtils.showSuccessSnackbar(getActivity(), "Döküman Ekleme İşlemi Tamamlandı...");
                            loadDocuments();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                }
            });

            // The file behind selectedFileUri is rewritten from docData before upload. For JFIF
            // images this includes the 96-dpi header patch. The multipart file part is read back from
            // this path.
            File newFile = new File(UriPathUtils.getRealPath(getActivity(), selectedFileUri));
            byte[] docData = document.getDocData();
            // Only images whose bytes start with a JFIF header are patched. That check also
            // guarantees the 18 bytes setJpegDpi writes into.
            if (document.getMimeType().contains("image") && isJfif(docData)) {
                setJpegDpi(docData, 96);
            }
            try {
                FileOutputStream fos = new FileOutputStream(newFile);
                fos.write(docData);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file part uses the field mimeType, set together with selectedFileUri, and the
            // same value goes out as the documentType text part.
            multipartRequest.addFile("file", newFile.getAbsolutePath(), mimeType);
            multipartRequest.addStringPart("userId", user.getUserId());
            multipartRequest.addStringPart("companyCode", user.getCompanyCode());
            multipartRequest.addStringPart("documentName", document.getDocumnetName());
            multipartRequest.addStringPart("documentTitle", document.getDocTitle());
            multipartRequest.addStringPart("documentSubject", document.getDocSubject());
            multipartRequest.addStringPart("documentType", document.getMimeType());
            multipartRequest.addStringPart("opportunityId",opportunityId);
            multipartRequest.setTag("MEP_WF");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
        }
    }
    /**
     * Writes the recompressed JPEG held in imageBuffer over the camera's full-size file at
     * photoUri, so the file on disk becomes the small version. The buffer is reset only after a
     * successful write, and compress appends to it, so it has to be empty before the next capture.
     */
    private void saveCapturedImage() {
        File newFile = new File(UriPathUtils.getRealPath(getActivity(), photoUri));
        byte[] data = imageBuffer.toByteArray();
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            fos.write(data);
            fos.flush();
            fos.close();
            imageBuffer.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Writes the JFIF density header fields: units = dots per inch, same X and Y density
    private static void setJpegDpi(byte[] jpeg, int dpi) {
        // Offsets follow the JFIF APP0 layout: units at 13, then X and Y density as big-endian
        // 16-bit values. For dpi 96, the high byte is 96 >> 8 = 0 and the low byte is 96 & 0xff =
        // 96, so each density pair becomes 0x00 0x60.
        jpeg[13] = 1;
        jpeg[14] = (byte) (dpi >> 8);
        jpeg[15] = (byte) (dpi & 0xff);
        jpeg[16] = (byte) (dpi >> 8);
        jpeg[17] = (byte) (dpi & 0xff);
    }
    /**
     * True only for data that starts with the FF D8 start marker, then an FF E0 APP0 marker, then
     * the null-terminated "JFIF" identifier at offsets 6 to 10. The minimum length of 18 covers
     * every byte setJpegDpi writes; the segment length in bytes 4 and 5 is not checked.
     */
    private static boolean isJfif(byte[] data) {
        return data != null && data.length >= 18
                && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8
                && (data[2] & 0xff) == 0xFF && (data[3] & 0xff) == 0xE0
                && data[6] == 'J' && data[7] == 'F' && data[8] == 'I' && data[9] == 'F' && data[10] == 0;
    }
    /**
     * Collapses the layout's persistent bottom sheet if it is expanded, then shows a fresh modal
     * sheet. Three rows of the shared layout are hidden, leaving two choices: camera or storage.
     * Each choice starts its intent and then dismisses the sheet.
     */
    private void showAttachmentSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.opp_bottom_dialog, null);
        view.findViewById(R.id.lyt_current).setVisibility(View.GONE);
        view.findViewById(R.id.lyt_reset).setVisibility(View.GONE);
        view.findViewById(R.id.lyt_showimage).setVisibility(View.GONE);
        view.findViewById(R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on dismiss; the next call creates a new dialog.
                bottomSheetDialog = null;
            }
        });
    }
    /**
     * Asks the media scanner to rescan the external storage root, so a deleted photo stops showing
     * in galleries. Before API 14, the same is requested by broadcasting a media-mounted intent
     * for that root.
     */
    public void scanExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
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
     * Deletes the file at a real path and triggers a rescan only when the delete succeeds. A
     * missing file is skipped without logging.
     */
    public void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                Log.e("-->", "file Deleted :" + filePath);
                scanExternalStorage();
            } else {
                Log.e("-->", "file not Deleted :" + filePath);
            }
        }
    }
    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists files of any type that can be opened as a
     * stream. Request code 42 routes the result to the picker branch of onActivityResult.
     */
    public void openFilePicker() {
        Intent mRequestFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        mRequestFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mRequestFileIntent.setType("*/*");
        startActivityForResult(mRequestFileIntent, 42);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // The real path is used only for the MIME type and the display name; the content
                // Uri itself is kept for reading. For example, a path ending in
                // /Download/offer.pdf shows "offer.pdf" with type application/pdf.
                String path = UriPathUtils.getRealPath(getActivity(), uri);
                mimeType = getMimeType(path);
                Log.i("Document", "Uri: " + path);
                Log.i("Document Type", "Type:" + mimeType);
                filePathView.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
                selectedFileUri = uri;
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                // The camera wrote the full photo to photoUri. It is scaled to exactly 800 by 700
                // pixels whatever its aspect ratio, then recompressed as JPEG at quality 65 into
                // imageBuffer.
                android.graphics.Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 800, 700, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, imageBuffer);
                byte[] byteArray = imageBuffer.toByteArray();
                // The preview bitmap is decoded from the patched bytes. saveCapturedImage then
                // writes the buffer to the photo's file before the preview opens.
                setJpegDpi(byteArray, 96);
                photoBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                saveCapturedImage();
                showImagePreview();

            } catch (Exception e) {
                System.out.println("Catch: " + e.getMessage());
                AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments()!=null){
            user=new Gson().fromJson(getArguments().getString("user"),User.class);
            opportunityId=getArguments().getString("opportunityId");
        }
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        documents=new ArrayList<>();
        documentAdapter=new OpportunityDocumentAdapter(documents, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object selected, int position) {
                Document clickedDoc=(Document)selected;
                downloadDocument(clickedDoc.getId(),clickedDoc.getMimeType());
            }

            @Override
            public void onItemLongClick(View v, Object selected, int position) {

            }
        });
        imageBuffer = new ByteArrayOutputStream();
        setupNewDocumentDialog();
        setupImageDialog();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time. Without the first permission code, the edit
        // action is never added, so the toggle below cannot run.
        menu.clear();
        if(user.hasAuth("MWPL-B103020")) {
            inflater.inflate(R.menu.menu_edit, menu);
            menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Entering edit mode shows the add button and, with the second permission
                    // code, attaches a newly built swipe-to-delete helper.
                    if (editMode) {
                        item.setIcon(R.drawable.ic_close);
                        editMode = false;
                        addButton.setVisibility(View.VISIBLE);
                        if(user.hasAuth("MWPL-B103030")) {
                            // No drag directions, and left as the only swipe direction.
                            swipeActionCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, swipeListener);
                            swipeActionCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                            swipeActionCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                            swipeActionCallback.setRightText("Sil");
                            swipeActionCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                            // 18 is multiplied by scaledDensity to convert 18sp to pixels, for
                            // example 36 at a scaledDensity of 2.
                            swipeActionCallback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);
                            itemTouchHelper = new ItemTouchHelper(swipeActionCallback);
                            itemTouchHelper.attachToRecyclerView(documentRecycler);
                        }
                        return true;
                    } else {
                        item.setIcon(R.drawable.ic_edit);
                        editMode = true;
                        addButton.setVisibility(View.GONE);
                        if(user.hasAuth("MWPL-B103030")) {
                            // attachToRecyclerView detaches the helper from its current list
                            // before attaching to the new one. Pointing it at a throwaway
                            // RecyclerView therefore removes swiping from the document list.
                            itemTouchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
                        }
                        return true;
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainFragmentView=inflater.inflate(R.layout.fragment_opportunity_document,container,false);

        progressLayout=mainFragmentView.findViewById(R.id.progress);
        contentLayout=mainFragmentView.findViewById(R.id.content);
        addButton=mainFragmentView.findViewById(R.id.ibAddDocument);
        emptyBox = mainFragmentView.findViewById(R.id.llEmptyBox);
        bottomSheetView = mainFragmentView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        documentRecycler=mainFragmentView.findViewById(R.id.recyclerDocuments);
        documentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on item changes.
        documentRecycler.setHasFixedSize(true);
        documentRecycler.setAdapter(documentAdapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewDocumentDialog();
            }
        });
        if(documents.isEmpty()){
            loadDocuments();
        }
        return mainFragmentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int writeGranted = grantResults[0];
                }
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
                editMode = true;
            }
        }
        if (isVisible() && isVisibleToUser && !documentsLoaded) {
            this.loadDocuments();
            documentsLoaded=true;
        }
    }
}
