/*
 * Shows one CRM contact loaded from the server, lets the contact's creator switch between
 * read-only and edit views, change fields, tags and photo, and post the result back. onCreate
 * reads the record id and the user from the arguments, and onCreateView binds every view and
 * starts loadContactDetail. That response fills the TextViews and the EditTexts, rebuilds the tag
 * chips and may start loadDocumentImage for the photo. The edit menu item switches between
 * showEditMode and showDetailMode, and the save item calls saveContact, which reads the EditTexts
 * and chips, attaches the photo when imageChanged is set and reloads the detail on response. A new
 * photo comes from showImagePickerSheet, then openCamera or pickImageFromGallery, then
 * onActivityResult, which puts it into recordImage and sets imageChanged.
 */
package app.crm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import uk.co.senab.photoview.PhotoViewAttacher;

import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmContact;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class CrmContactDetailFragment extends Fragment {

    /**
     * Built in onCreate with a date pattern. It parses every response envelope and the contact
     * inside it, and serializes the contact that saveContact sends.
     */
    private Gson gson;
    /**
     * Record id from the "personCode" argument. Every request body sends it as recordId.
     */
    private String personCode;
    /**
     * Deserialized from the "user" argument. Its id and company code go into each request body,
     * and its id plus an auth check decide whether the edit menu item is shown.
     */
    private User user;
    /**
     * Each detail layout pairs with an edit layout. showDetailMode and showEditMode keep exactly
     * one of each pair visible, and the edit menu reads generalDetailLayout's visibility to decide
     * which mode it is in.
     */
    private View generalDetailLayout, generalEditLayout, companyDetailLayout, companyEditLayout, contactDetailLayout, contactEditLayout,otherInfoLayout,otherEditLayout;
    private TextView nameText, titleText, phoneText, phone2Text, emailText, faxText, websiteText, companyNameText, commentText;
    /**
     * Filled from the server response and read back by saveContact. tagEdit is only the input box
     * for a new chip; saved tags come from chipsLayout.
     */
    private EditText firstNameEdit, surnameEdit, titleEdit, phoneEdit, phone2Edit, emailEdit, faxEdit, websiteEdit, companyNameEdit, tagEdit, commentEdit;
    /**
     * Assigned in onCreateOptionsMenu. loadContactDetail sets its visibility, so the menu must
     * have been created before the detail response arrives.
     */
    private MenuItem editMenuItem;
    private FloatingActionButton fab;
    private View callPhone1, callPhone2, sendMailButton, webAddressButton,imageProgressView,appBarLayout;
    /**
     * chipsLayout holds the editable chips, each with a remove button, and saveContact reads only
     * these. infoChipsLayout holds read-only copies for detail mode.
     */
    private FlexboxLayout chipsLayout, infoChipsLayout;
    /**
     * Created on each showImagePickerSheet call and reset to null by its dismiss listener.
     */
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Fixed once per fragment instance as an app subfolder of public Pictures plus "<millis>.jpg".
     * onActivityResult writes every picked or captured image to this one path, so a later pick
     * overwrites an earlier one, and the save response deletes it.
     */
    private final String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "Workplace" + File.separator + System.currentTimeMillis() + ".jpg";
    /**
     * Holds the last JPEG bytes that saveContact compressed and wrote to the cache file.
     */
    private byte[] imageBytes = null;
    private View detailView;
    /**
     * Set as soon as the contact reports an image id, before the image bytes arrive. It gates the
     * fullscreen viewer on recordImage.
     */
    private boolean imageLoaded = false;
    private RelativeLayout progressLayout;
    /**
     * The server image decoded in loadDocumentImage and shown by the fullscreen viewer.
     * onActivityResult uses a local variable with the same name, so a newly picked image does not
     * change this field.
     */
    private Bitmap bitmap;
    /**
     * Set by onActivityResult after a new image is shown. saveContact attaches the photo only when
     * this is true.
     */
    private boolean imageChanged = false;
    /**
     * Output target handed to the camera. onActivityResult reads the capture from it and then
     * replaces it with the file Uri of the local copy.
     */
    private Uri imageUri = null;
    private ImageView recordImage = null;

    /**
     * Public no-argument constructor, which Fragment needs so the system can recreate the
     * fragment; data arrives through the arguments bundle.
     */
    public CrmContactDetailFragment() {

    }

    /**
     * Starts a direct call with ACTION_CALL. If CALL_PHONE is not yet granted, it asks for it with
     * request code 3 and returns without dialing, so the user has to tap again after granting.
     */
    private void callPhone(String phoneNumberText) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumberText));
        // When the fragment is detached, getActivity() is null, so both the permission check and
        // the call are skipped.
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 3);
            return;
        }
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Launches the camera only when CAMERA and both storage permissions are held. On API 22 and
     * below the camera writes to a file Uri (request code 1); newer devices get a new MediaStore
     * row as the target (request code 2). Otherwise it asks for all three permissions with code 1,
     * and onRequestPermissionsResult calls this method again after a grant.
     */
    private void openCamera() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Uses a file Uri directly; createImageFile(1) gives a timestamped .png path in
                // the app's Pictures subfolder.
                imageUri = Uri.fromFile(createImageFile(1));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                // Inserting the row with only a title and description creates an empty image entry
                // whose content Uri the camera fills. onActivityResult later resolves that Uri to
                // a file path through UriPathUtils.
                imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 2);

            }
        } else {
            // Below M, permissions are granted at install time, so a runtime request is only made
            // on M and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Returns a path shaped like "IMG_" + yyyyMMdd_HHmmss + ".png" inside the Pictures subfolder,
     * or null if the folder cannot be created. Any id other than 1 also yields null.
     */
    private File createImageFile(int id) {
        String mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+ File.separator + "Workplace";
        File dir = new File(mediaStorageDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (id == 1) {
            return new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        } else {
            return null;
        }
    }

    /**
     * POSTs recordId, userId and userCompanyCode as JSON. The reply is a GeneralResponse whose
     * data is itself JSON, parsed a second time as CrmContact. Each field is copied twice, raw
     * into the EditTexts and display-ready into the TextViews, so the two modes start out in sync.
     * It runs once from onCreateView and again after every save response.
     */
    private void loadContactDetail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contactdetail",
                new Response.Listener<String>() {
                    @SuppressLint("InflateParams")
                    @Override
                    public void onResponse(String response) {

                        // A response that arrives after the fragment has detached is ignored,
                        // because the code below needs getString and the inflater.
                        if (getActivity() == null) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            CrmContact contact = gson.fromJson(generalResponse.getData(), CrmContact.class);

                            // Editing is offered only when the signed-in user added this contact
                            // and also holds the named authorization. Every other viewer gets the
                            // item hidden.
                            if (user.getUserId().equals(contact.getAddUser()) && user.hasAuth("MWPL-B106020")) {
                                editMenuItem.setVisible(true);
                            } else {
                                editMenuItem.setVisible(false);
                            }

                            // The EditTexts take the raw values, and TextView treats a null as
                            // empty text, so a null field shows as a blank box.
                            firstNameEdit.setText(contact.getFirstName());
                            surnameEdit.setText(contact.getSurName());
                            titleEdit.setText(contact.getTitle());
                            phoneEdit.setText(contact.getPhoneNumber());
                            phone2Edit.setText(contact.getPhoneNumber2());
                            emailEdit.setText(contact.getEmail());
                            faxEdit.setText(contact.getFaxNumber());
                            websiteEdit.setText(contact.getWebSiteAddress());
                            companyNameEdit.setText(contact.getTradeName());
                            tagEdit.setText(contact.getTags());
                            commentEdit.setText(contact.getDesc());

                            // The full name is shown only when both first name and surname are
                            // present; with either one missing, the fixed placeholder text appears
                            // instead.
                            nameText.setText((contact.getFirstName() != null && contact.getSurName() != null) ? (contact.getFirstName().concat(" ").concat(contact.getSurName())) : "Tanımlı Değil");
                            titleText.setText(DeviceUtils.orNoLoginInfo(contact.getTitle()));
                            phoneText.setText(DeviceUtils.orNoLoginInfo(contact.getPhoneNumber()));
                            phone2Text.setText(DeviceUtils.orNoLoginInfo(contact.getPhoneNumber2()));

                            emailText.setText(DeviceUtils.orNoLoginInfo(contact.getEmail()));
                            faxText.setText(DeviceUtils.orNoLoginInfo(contact.getFaxNumber()));
                            websiteText.setText(DeviceUtils.orNoLoginInfo(contact.getWebSiteAddress()));
                            companyNameText.setText(DeviceUtils.orNoLoginInfo(contact.getTradeName()));

                            // A null description shows the notDesc string resource. An empty
                            // string is shown as is.
                            commentText.setText(contact.getDesc() == null ? getString(R.string.notDesc) : contact.getDesc());

                            // getImageExist holds the document id of the photo. With an id, the
                            // image spinner stays up until loadDocumentImage succeeds. Without
                            // one, the spinner is hidden and the app bar shown right away.
                            if (contact.getImageExist() != null) {
                                loadDocumentImage(contact.getImageExist());
                                imageLoaded = true;
                            } else {
                                imageProgressView.setVisibility(View.GONE);
                                appBarLayout.setVisibility(View.VISIBLE);
                            }
                            // Each action button shows only for a non-null value, so an empty
                            // string still shows its button.
                            if (contact.getPhoneNumber() == null) {
                                callPhone1.setVisibility(View.GONE);
                            } else {
                                callPhone1.setVisibility(View.VISIBLE);
                            }
                            if (contact.getPhoneNumber2() == null) {
                                callPhone2.setVisibility(View.GONE);
                            } else {
                                callPhone2.setVisibility(View.VISIBLE);
                            }
                            if (contact.getEmail() == null) {
                                sendMailButton.setVisibility(View.GONE);
                            } else {
                                sendMailButton.setVisibility(View.VISIBLE);
                            }
                            if (contact.getWebSiteAddress() == null || (contact.getWebSiteAddress().replace("http://", "").trim().equals(""))) {
                                webAddressButton.setVisibility(View.GONE);
                            } else {
                                webAddressButton.setVisibility(View.VISIBLE);
                            }
                            // Both chip rows are cleared first, so the reload after a save does
                            // not duplicate chips.
                            chipsLayout.removeAllViews();
                            infoChipsLayout.removeAllViews();
                            // tags are stored separated by '&'
                            if (!tagEdit.getText().toString().isEmpty()) {
                                // For "&sales&vip&", split gives "", "sales" and "vip", because
                                // trailing empty strings are dropped. The leading empty string is
                                // skipped by the isEmpty check, so two chips are built.
                                String personChip[] = contact.getTags().split("&");
                                for (String x : personChip) {
                                    if (!x.isEmpty()) {
                                        // Two chips are inflated per tag: the editable one goes to
                                        // chipsLayout with its remove button, and the copy goes to
                                        // infoChipsLayout with the button hidden.
                                        final ViewGroup chip = (ViewGroup) getLayoutInflater().inflate(R.layout.chips_item, null);
                                        final ViewGroup chipInfo = (ViewGroup) getLayoutInflater().inflate(R.layout.chips_item, null);

                                        TextView chipText = chip.findViewById(R.id.chipsName);
                                        TextView chipTextInfo = chipInfo.findViewById(R.id.chipsName);

                                        chipText.setText(x);
                                        chipTextInfo.setText(x);

                                        chip.findViewById(R.id.chipsimButton).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Removing a chip touches only the editable row. The
                                                // read-only copy stays until the next reload
                                                // rebuilds both rows.
                                                chipsLayout.removeView(chip);

                                            }
                                        });
                                        chipInfo.findViewById(R.id.chipsimButton).setVisibility(View.GONE);
                                        chipsLayout.addView(chip);
                                        infoChipsLayout.addView(chipInfo);
                                        // Clears the raw tag string out of the input box so it is
                                        // not added again as a single chip. The outer check ran
                                        // once, before the loop, so clearing here does not stop
                                        // the loop.
                                        tagEdit.setText("");
                                    }
                                }
                            }
                        } else {
                            if (getActivity() != null)
                                AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                            else
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Success and server-side errors both end by hiding the progress layout
                        // and showing the detail view.
                        progressLayout.setVisibility(View.GONE);
                        detailView.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the generic service-error message and still reveals the
                // detail view. When detached, it only logs.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    progressLayout.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                } else Log.e("-->", "contact detail error", error);
            }
        }) {
            // The body is built when Volley sends the request, so it uses the current personCode
            // and user. It is encoded as UTF-8.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("recordId", personCode);
                requestBody.addProperty("userId", user.getUserId());
                requestBody.addProperty("userCompanyCode", user.getCompanyCode());

                String requestBodyString = requestBody.toString();

                try {
                    return requestBodyString == null ? null : requestBodyString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBodyString, "utf-8");
                    return null;
                }
            }
        };
        // Tagging lets Volley's RequestQueue cancel all requests with this tag together.
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Writes the density fields of a JFIF APP0 header into encoder output in place. The array must
     * start with that segment and be at least 18 bytes long. For 96 dpi, 96 >> 8 is 0 and 96 &
     * 0xff is 96, so bytes 14 to 17 become 0, 96, 0, 96. For 300 dpi they would be 1, 44, 1, 44.
     */
    private static void writeJpegDensity(byte[] jpegarray, int densityDpi) {
        //set density information - bytes 13-17
        //dpi units 1=dpi, 2=dpcm
        //dpi x-axis high byte, dpi x-axis low byte
        //dpi y-axis high byte, dpi y-axis low byte
        jpegarray[13] = 1;//dpi units ie dpi
        jpegarray[14] = (byte) (densityDpi >> 8);
        jpegarray[15] = (byte) (densityDpi & 0xff);
        jpegarray[16] = (byte) (densityDpi >> 8);
        jpegarray[17] = (byte) (densityDpi & 0xff);
    }

    /**
     * Collapses the layout's persistent bottom sheet if it is expanded, then shows a new dialog
     * sheet with a camera option and a storage option. Each option dismisses the sheet after
     * acting. The gallery is opened only on KitKat and above.
     */
    private void showImagePickerSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.opp_bottom_dialog, null);
        view.findViewById(R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
                bottomSheetDialog.dismiss();
            }
        });

        view.findViewById(R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.KITKAT) {

                    pickImageFromGallery();
                }
                bottomSheetDialog.dismiss();
            }
        });

        // The dialog needs an attached activity; without one, nothing is shown.
        if (getActivity() != null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The translucent status flag is only added on Lollipop and above.
                bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            bottomSheetDialog.show();
            // Setting the field to null on dismiss ties it to a dialog that is currently open.
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    bottomSheetDialog = null;
                }
            });
        }
    }

    /**
     * Hides the photo FAB with a plain GONE, while showEditMode brings it back with fab.show(), so
     * the image can only be changed in edit mode.
     */
    private void showDetailMode() {
        generalDetailLayout.setVisibility(View.VISIBLE);
        companyDetailLayout.setVisibility(View.VISIBLE);
        contactDetailLayout.setVisibility(View.VISIBLE);
        otherInfoLayout.setVisibility(View.VISIBLE);

        companyEditLayout.setVisibility(View.GONE);
        contactEditLayout.setVisibility(View.GONE);
        generalEditLayout.setVisibility(View.GONE);
        otherEditLayout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

    }

    private void showEditMode() {
        generalDetailLayout.setVisibility(View.GONE);
        companyDetailLayout.setVisibility(View.GONE);
        contactDetailLayout.setVisibility(View.GONE);
        otherInfoLayout.setVisibility(View.GONE);

        companyEditLayout.setVisibility(View.VISIBLE);
        contactEditLayout.setVisibility(View.VISIBLE);
        generalEditLayout.setVisibility(View.VISIBLE);
        otherEditLayout.setVisibility(View.VISIBLE);
        fab.show();
    }

    /**
     * Opens the URL with ACTION_VIEW. The caller adds a scheme first when the text has none.
     */
    private void openUrl(String urlText) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlText));
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds the tag string from the editable chips, then sends a multipart POST with the contact
     * JSON, the record id, the company code and, if imageChanged is set, a compressed JPEG. The
     * save response shows a result snackbar, deletes the local image copy and reloads the detail,
     * so both views show what the server holds.
     */
    private void saveContact() {

        String tags = "";

        for (int i = 0; i < chipsLayout.getFlexItemCount(); i++) {
            TextView textView = (TextView) chipsLayout.getFlexItemAt(i).findViewById(R.id.chipsName);
            tags = tags + (textView.getText().toString().trim() + "&");
        }
        // Chips "sales" and "vip" give "sales&vip&" from the loop. Here it becomes "&sales&vip&",
        // the same '&'-wrapped form that loadContactDetail splits. With no chips the string stays
        // "".
        if (!tags.isEmpty()) tags = "&" + tags.substring(0, tags.length() - 1) + "&";
        tags = tags.trim();

        final MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/addnewcontact", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // When the fragment is detached, none of this runs, including the file deletion
                // and the reload.
                if (getActivity() != null) {
                    GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                    if (!generalResponse.isHasError()) {
                        if (getActivity() != null)
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.updateResultOk));
                        else
                            Toast.makeText(getActivity(), getString(R.string.updateResultOk), Toast.LENGTH_SHORT).show();

                    } else {
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.updateResultError));
                        else
                            Toast.makeText(getActivity(), getString(R.string.updateResultError), Toast.LENGTH_SHORT).show();
                    }
                    // Removes the copy that onActivityResult wrote to imagePath, then reloads the
                    // record from the server.
                    deleteImageFile(imagePath);
                    loadContactDetail();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                } else
                    Log.e("-->", "contact save error", error);
            }
        });
        // The upload takes the bitmap currently in recordImage, so its drawable must be a
        // BitmapDrawable. An image with either side over 1000 px is scaled with an 800 by 800
        // bound, saved as JPEG quality 65 with 96 dpi stamped into the header, and written to a
        // cache file named "<millis>_pr.jpg".
        if (imageChanged) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap imageBitmap = ((BitmapDrawable) recordImage.getDrawable()).getBitmap();
            if (imageBitmap.getWidth() > 1000 || imageBitmap.getHeight() > 1000)
                imageBitmap = DeviceUtils.scaleBitmap(imageBitmap, 800, 800);

            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);
            byte[] bytes = baos.toByteArray();
            writeJpegDensity(bytes, 96);
            File imageFile = new File(getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr.jpg");
            imageBytes = bytes;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                fos.write(imageBytes);
                fos.flush();
                fos.close();
                baos.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The cache file is attached as part "image_0" with an image MIME type.
            multipartRequest.addFilePart("image_0", imageFile.getPath(), "image/jpg");

            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        multipartRequest.addStringPart("totalImage", String.valueOf(0));

        CrmContact contact = new CrmContact();
        // The id field carries the user's id; the record itself is identified by the separate
        // recordId part.
        contact.setId(user.getUserId());
        // The display name is "first surname", joined by one space, and is built even when either
        // part is empty.
        contact.setName(firstNameEdit.getText().toString() + " " + surnameEdit.getText().toString());
        contact.setFirstName(firstNameEdit.getText().toString());
        contact.setSurName(surnameEdit.getText().toString());
        contact.setTitle(titleEdit.getText().toString());
        contact.setPhoneNumber(phoneEdit.getText().toString());
        contact.setPhoneNumber2(phone2Edit.getText().toString());
        contact.setEmail(emailEdit.getText().toString());
        contact.setFaxNumber(faxEdit.getText().toString());
        contact.setWebSiteAddress(websiteEdit.getText().toString());
        contact.setTradeName(companyNameEdit.getText().toString());
        contact.setTags(tags.trim());
        contact.setDesc(commentEdit.getText().toString());
        contact.setFirstName(firstNameEdit.getText().toString());
        multipartRequest.addStringPart("recordId", personCode);
        multipartRequest.addStringPart("userCompanyCode", user.getCompanyCode());
        // The whole contact goes as one JSON string part, serialized with the configured gson.
        multipartRequest.addStringPart("contact", gson.toJson(contact));
        multipartRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }

    /**
     * Asks the media scanner to scan the external storage root path and logs each scanned path and
     * Uri, so the index catches up after a file is deleted.
     */
    public void refreshGallery() {
        Log.e("-->", " >= 14");
        MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("ExternalStorage", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Deletes the file only if it exists, so a missing path does nothing. The gallery scan runs
     * only after a successful delete.
     */
    public void deleteImageFile(String _path) {

        File file = new File(_path);
        boolean deleted = false;

        if (file.exists()) {
            deleted = file.delete();
            if (deleted) {
                Log.e("-->", "file Deleted :" + _path);
                refreshGallery();
            } else {
                Log.e("-->", "file not Deleted :" + _path);
            }
        }

    }

    /**
     * Handles only RESULT_OK, so a cancelled pick or capture changes nothing. Request code 4 is
     * the gallery; every other code goes to the camera branch. Both branches copy the source bytes
     * into imagePath in 1 KB chunks, decode that copy, show it in recordImage and set imageChanged
     * for saveContact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {

                // A gallery result without an intent returns without showing anything.
                if (null == data) return;

                try {
                    Uri returnUri = data.getData();
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    try {
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        // A read failure is only logged and leaves the buffer empty. The empty
                        // copy then decodes to a null bitmap, compress throws, and the outer catch
                        // shows the mediaBroken message.
                        String realPath = UriPathUtils.getRealPath(getActivity(), returnUri);
                        FileInputStream bis = new FileInputStream(new File(realPath));
                        while ((len = bis.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        bis.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    byte[] data_ = byteBuffer.toByteArray();

                    // Recreates the Pictures subfolder in case it was removed after openCamera or
                    // createImageFile made it.
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "Workplace");
                    String fileName = imagePath;
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    File imageFile = new File(fileName);
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(imageFile);
                        fos.write(data_);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Log.e("error", String.valueOf(data_.length));
                        e.printStackTrace();
                    }

                    // The copy is decoded through a file Uri resolved back to a path, so the image
                    // shown comes from the local copy, not from the picker's Uri.
                    Uri uri = Uri.fromFile(imageFile);
                    Bitmap bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), uri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
                    byte[] fileInBytes = byteBuffer.toByteArray();

                    Bitmap compressedBitmap = BitmapFactory.decodeByteArray(fileInBytes, 0, fileInBytes.length);

                    recordImage.setImageBitmap(compressedBitmap);
                    imageChanged = true;
                } catch (Exception e) {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.mediaBroken));
                    else
                        Toast.makeText(getActivity(), getString(R.string.mediaBroken), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                try {
                    // The decoded bitmaps here are discarded. For request code 2, getBitmap throws
                    // when the content Uri cannot be opened, which sends control to the catch
                    // below before any copy is made.
                    if (requestCode == 1) {
                        BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), imageUri));
                    } else {
                        if (getActivity() != null)
                            MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    }
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    try {
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        // imageUri still points at the camera target here: a file Uri for code 1,
                        // a MediaStore row for code 2. Both are resolved to a real path before
                        // reading.
                        String realPath = UriPathUtils.getRealPath(getActivity(), imageUri);
                        FileInputStream bis = new FileInputStream(new File(realPath));
                        while ((len = bis.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        bis.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    byte[] data_ = byteBuffer.toByteArray();

                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "Workplace");
                    String fileName = imagePath;
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    File imageFile = new File(fileName);
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(imageFile);
                        fos.write(data_);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Log.e("error", String.valueOf(data_.length));
                        e.printStackTrace();
                    }

                    Uri uri = Uri.fromFile(imageFile);
                    Bitmap bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), uri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
                    byte[] fileInBytes = byteBuffer.toByteArray();

                    Bitmap compressedBitmap = BitmapFactory.decodeByteArray(fileInBytes, 0, fileInBytes.length);

                    recordImage.setImageBitmap(compressedBitmap);
                    // After the copy, imageUri points at the file under imagePath instead of the
                    // camera target.
                    imageUri = uri;
                    imageChanged = true;
                } catch (Exception e) {
                    // Any failure in the camera branch shows the errorThenRetry message and leaves
                    // recordImage and imageChanged untouched.
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.errorThenRetry));
                    else
                        Toast.makeText(getActivity(), getString(R.string.errorThenRetry), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
    /**
     * Turns on the options menu and builds gson with a date pattern for millisecond timestamps
     * ending in a literal 'Z'. Without arguments, personCode and user both stay null, and every
     * request body reads user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            personCode = getArguments().getString("personCode");
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
    }

    /**
     * Clears the menu first, so only this fragment's edit and save items remain. The edit item
     * toggles modes and swaps its icon between edit and close. The save item sends and returns to
     * detail mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
        final MenuItem saveItem = menu.findItem(R.id.action_save);
        editMenuItem = menu.findItem(R.id.action_edit);
        menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // A visible general detail layout means detail mode, so a tap enters edit mode and
                // shows save. Any other state goes back to detail mode without saving.
                if (generalDetailLayout.getVisibility() == View.VISIBLE) {
                    menuItem.setIcon(R.drawable.ic_close);
                    saveItem.setVisible(true);
                    showEditMode();
                } else {
                    menuItem.setIcon(R.drawable.ic_edit);
                    saveItem.setVisible(false);
                    showDetailMode();
                }
                return true;
            }
        });

        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // saveContact reads the EditTexts and chips synchronously before the view switches
                // back. The request is only queued, so detail mode shows old values until the
                // reload after the response.
                saveContact();
                showDetailMode();
                saveItem.setVisible(false);
                editMenuItem.setIcon(R.drawable.ic_edit);
                return true;
            }
        });

    }

    /**
     * Inflates the layout, installs the toolbar as the support action bar with the personName
     * argument as its title, and binds every view into the fields. It wires the action, chip and
     * image listeners, then starts loadContactDetail last, so every view the response writes to is
     * already bound.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_crm_contact_detail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getArguments() != null ? getArguments().getString("personName") : getString(R.string.crmContactDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity() != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        View bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        // The persistent sheet's behavior is kept so showImagePickerSheet can collapse it before
        // opening the dialog sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        generalDetailLayout = rootView.findViewById(R.id.generalDetailLayout);
        generalEditLayout = rootView.findViewById(R.id.generalEditLayout);

        companyDetailLayout = rootView.findViewById(R.id.companyDetailLayout);
        companyEditLayout = rootView.findViewById(R.id.companyEditLayout);

        contactDetailLayout = rootView.findViewById(R.id.contactDetailLayout);
        contactEditLayout = rootView.findViewById(R.id.contactEditLayout);

        otherInfoLayout = rootView.findViewById(R.id.otherInfoLayout);
        otherEditLayout = rootView.findViewById(R.id.otherEditLayout);

        recordImage = rootView.findViewById(R.id.recordimage);

       firstNameEdit = rootView.findViewById(R.id.persname);
        surnameEdit = rootView.findViewById(R.id.perssurname);
        titleEdit = rootView.findViewById(R.id.perstitle);
        phoneEdit = rootView.findViewById(R.id.phonenumber);
        phone2Edit= rootView.findViewById(R.id.phonenumber2);
        emailEdit = rootView.findViewById(R.id.email);
        faxEdit = rootView.findViewById(R.id.faxtext);
        websiteEdit = rootView.findViewById(R.id.website);
        companyNameEdit = rootView.findViewById(R.id.companyname);

        tagEdit = rootView.findViewById(R.id.tagText);

        commentEdit = rootView.findViewById(R.id.commenttext);

        //detailler:
        nameText = rootView.findViewById(R.id.tvName);
        titleText = rootView.findViewById(R.id.tvTitle);
        phoneText = rootView.findViewById(R.id.tvPhoneNumber);
        phone2Text= rootView.findViewById(R.id.tvPhoneNumber2);
        emailText = rootView.findViewById(R.id.tvEmail);
        faxText = rootView.findViewById(R.id.tvFax);
        websiteText = rootView.findViewById(R.id.tvWebSite);
        companyNameText = rootView.findViewById(R.id.tvCompanyName);
        commentText = rootView.findViewById(R.id.tvComment);

        callPhone1 = rootView.findViewById(R.id.callphone1);
        callPhone2 = rootView.findViewById(R.id.callphone2);
        sendMailButton = rootView.findViewById(R.id.sendmail);
        webAddressButton = rootView.findViewById(R.id.webaddress);

        detailView = rootView.findViewById(R.id.detail);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);

        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePickerSheet();
            }
        });

        progressLayout = rootView.findViewById(R.id.progress);
        imageProgressView = rootView.findViewById(R.id.imageprogress);
        chipsLayout = rootView.findViewById(R.id.flexbox);
        infoChipsLayout = rootView.findViewById(R.id.infoflexbox);
        webAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (websiteEdit.getText() != null) {
                    openUrl((websiteEdit.getText().toString().contains("http://") || websiteEdit.getText().toString().contains("https://")) ? websiteEdit.getText().toString() : "http://".concat(websiteEdit.getText().toString()));
                }

            }
        });

        // The number is read from the display TextView. The button is hidden when the number is
        // null, so the placeholder text is not dialed from here.
        rootView.findViewById(R.id.callphone1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(((TextView) rootView.findViewById(R.id.tvPhoneNumber)).getText().toString());
            }
        });

        rootView.findViewById(R.id.callphone2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(((TextView) rootView.findViewById(R.id.tvPhoneNumber2)).getText().toString());
            }
        });
        recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens only after the contact reported an image and while the fragment
                // is attached. It shows the server bitmap full screen with pinch zoom.
                if (imageLoaded && getActivity() != null) {
                    final Dialog dialog;
                    dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_fullscreen_image);

                    ((TextView) dialog.findViewById(R.id.headerText)).setText(getArguments() != null ? getArguments().getString("personName") : getString(R.string.crmContactDetailImage));
                    ImageView imageview = dialog.findViewById(R.id.image);
                    imageview.setImageBitmap(bitmap);
                    final PhotoViewAttacher attacher = new PhotoViewAttacher(imageview);
                    // On each zoom change, the image is reset to fill its parent and stay
                    // centered.
                    attacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {

                        @Override
                        public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            param.gravity = Gravity.CENTER;
                            attacher.getImageView().setLayoutParams(param);

                        }
                    });
                    // update() makes the attacher rebuild its matrix for the bitmap just set.
                    attacher.update();

                    dialog.setCancelable(true);
                    dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the EditText, so unsaved edits are used. An empty address does nothing.
                String personEmailText = emailEdit.getText().toString();
                if (!personEmailText.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This MIME type narrows the chooser to mail apps, and EXTRA_EMAIL fills the
                    // recipient.
                    intent.setType("vnd.android.cursor.item/email");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{personEmailText});
                    startActivity(Intent.createChooser(intent, getString(R.string.sendMail)));
                }
            }
        });

        // Adds a chip to the editable row only, and only when the trimmed input is non-empty. The
        // label keeps the untrimmed text; saveContact trims it when building the tag string.
        rootView.findViewById(R.id.chipsadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(tagEdit.getText().toString().trim())) {
                    final ViewGroup chip = (ViewGroup) getLayoutInflater().inflate(R.layout.chips_item, null);

                    TextView chipText = chip.findViewById(R.id.chipsName);
                    chipText.setText(tagEdit.getText());

                    chip.findViewById(R.id.chipsimButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chipsLayout.removeView(chip);

                        }
                    });
                    chipsLayout.addView(chip);
                    tagEdit.setText("");
                }
            }
        });
        // Runs on every view creation, so returning to this fragment refetches the record.
        loadContactDetail();
        return rootView;
    }

    /**
     * Acts only on request code 1, the camera request, and checks only the first result, which is
     * CAMERA. openCamera checks all three permissions again and asks once more if any are still
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case 1:
                            openCamera();
                            break;
                        case 2:
                            if (Build.VERSION.SDK_INT
                                    >= Build.VERSION_CODES.KITKAT) {

                                pickImageFromGallery();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * POSTs the record id, document id and user data, and gets back raw image bytes. A non-empty
     * reply is decoded into the bitmap field, stretched into recordImage with FIT_XY, and the
     * image spinner is swapped for the app bar. An empty reply or an error, which is only logged,
     * leaves the spinner showing.
     */
    public void loadDocumentImage(final String docId) {
        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if (response.getData().length > 0) {
                    recordImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                    recordImage.setImageBitmap(bitmap);
                    appBarLayout.setVisibility(View.VISIBLE);
                    imageProgressView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("recordId", personCode);
                requestBody.addProperty("docId", docId);
                // The user's company code is sent twice, under companyCode and under
                // userCompanyCode.
                requestBody.addProperty("companyCode", user.getCompanyCode());
                requestBody.addProperty("userId", user.getUserId());
                requestBody.addProperty("userCompanyCode", user.getCompanyCode());


                String requestBodyString = requestBody.toString();

                try {
                    return requestBodyString == null ? null : requestBodyString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBodyString, "utf-8");
                    return null;
                }
            }
        };
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

    /**
     * Opens the image picker through a chooser with request code 4, whose result onActivityResult
     * handles. Below M no runtime check is needed. On M and up, missing storage permissions are
     * requested on the activity with code 2 instead, and no picker opens on this call.
     */
    public void pickImageFromGallery() {

        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.crmContactDetailUploadImage)), 4);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }


}
