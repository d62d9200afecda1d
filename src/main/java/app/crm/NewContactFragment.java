/*
 * Builds a screen for entering a new CRM contact with an optional photo and sends it to the server
 * as a multipart POST. The user picks a photo from the camera or the gallery through a bottom
 * sheet. onActivityResult copies the photo into the one file named by imagePath, shrinks it,
 * recompresses it as JPEG, shows it and sets hasImage. The save menu item checks the name and
 * surname and then calls submitContact. submitContact joins the tag chips, serializes a CrmContact
 * with Gson and attaches the file when hasImage is set; on success it deletes the file and opens
 * the contact's detail screen. Permission requests use codes 1 and 2, and picker results use codes
 * 1, 2 and 4, matched in the two callbacks.
 */
package app.crm;

import android.Manifest;
import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.BaseRequest;
import network.MultipartRequest;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmContact;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class NewContactFragment extends Fragment {

    /**
     * Deserialized in onCreate from the "user" argument. submitContact takes the contact id and
     * company code from it and passes it on to the detail screen as JSON.
     */
    private User user;
    private EditText personSurname;
    private EditText personName;
    private EditText personTitle;
    private EditText phoneNumber;
    private EditText phoneNumber2;
    private EditText email;
    private EditText faxNumber;
    private EditText companyName;
    private EditText website;
    private EditText commentText;
    private EditText tagText;
    private Gson gson;
    private ImageView recordImage = null;
    private BottomSheetDialog bottomSheetDialog;
    private FlexboxLayout flexbox;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Where the camera writes its picture: a file URI on API 22 and below, or a new MediaStore row
     * above that. The camera branch of onActivityResult reads from it and then points it at the
     * copied file.
     */
    private Uri imageUri;
    /**
     * Set only after a picked or captured image has been copied, recompressed and shown.
     * submitContact attaches the file only when it is true.
     */
    private boolean hasImage = false;
    /**
     * Fixed once per fragment instance, so every later pick or capture overwrites the same file
     * and submitContact uploads whatever was written last.
     */
    private String imagePath;

    /**
     * The camera starts only when all three permissions are granted. Otherwise they are requested
     * together under code 1, and onRequestPermissionsResult calls back into this method, which
     * checks all three again.
     */
    private void openCamera() {
        int defaultPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (defaultPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {

            // API 22 and below hand the camera a file URI and use result code 1. Newer versions
            // insert an empty MediaStore image entry and use code 2; onActivityResult tells the
            // two apart only when decoding.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageUri = Uri.fromFile(createImageFile(1)); // create a file to save the image
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name

                startActivityForResult(cameraIntent, 1);
            } else {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");

                imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 2);
            }
        } else {
            // Below API 23 this branch does nothing, since there is no runtime request to make.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Builds the path in the Workplace directory under the public Pictures folder, named by the
     * current time in milliseconds with a .jpg ending. Nothing is created on disk here.
     */
    public NewContactFragment() {
        imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                + File.separator + "Workplace" + File.separator
                + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Create a file for saving an image
     */

    private File createImageFile(int type) {

        // Returns null when the Workplace directory is missing and cannot be made, and for any
        // type other than 1. Type 1 gives a .png name of IMG_ plus a yyyyMMdd_HHmmss stamp, so two
        // calls within the same second give the same name.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Workplace");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        } else {
            return null;
        }
    }

    /**
     * Reads every form field at the moment of the call and queues one request. The result is
     * handled later, in the listeners.
     */
    private void submitContact() {
        int childcount = flexbox.getFlexItemCount();
        Log.e("TAG COUNT", String.valueOf(childcount));
        View view;
        TextView textName;
        String tagList = "";
        String tag;
        // Each chip still in the flexbox adds its trimmed text and a separator: chips "a" and "b"
        // give "a&b&".
        for (int i = 0; i < childcount; i++) {
            view = flexbox.getFlexItemAt(i);
            textName = view.findViewById(R.id.chipsName);
            tag = textName.getText().toString().trim();
            tagList = tagList + tag + "&";
        }
        // "a&b&" becomes "&a&b&": the trailing separator is cut and one is added at each end. With
        // no chips the string stays empty and no separators are sent.
        if (!tagList.isEmpty()) {
            tagList = "&" + tagList.substring(0, tagList.length() - 1) + "&";
        }
        Log.e("TAG STRUCTURE", tagList);
        tagList = tagList.trim();
        // The response may arrive after the fragment has left its activity, so each listener
        // checks getActivity before touching views or navigation.
        BaseRequest<String> stringRequest = new MultipartRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/addnewcontact", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (getActivity() != null) {
                    GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                    // hasError false means success. data then holds the new person code, possibly
                    // wrapped in quotes, which are stripped before it goes into the bundle.
                    if (generalResponse.isHasError() == false) {
                        // Once the server has the contact, the local copy of the photo is removed.
                        deleteImageFile(imagePath);
                        Bundle bundle = new Bundle();
                        bundle.putString("personCode", generalResponse.getData().replace("\"", ""));
                        bundle.putString("personName", personName.getText().toString().concat(" ").concat(personSurname.getText().toString()));
                        bundle.putString("user", new Gson().toJson(user));
                        Fragment fragment = new CrmContactDetailFragment();
                        fragment.setArguments(bundle);
                        // Replaces this screen in content_frame with the detail screen for the new
                        // person code.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "crmcontactdetail").commit();
                        AppUtils.showSuccessToast(getActivity(), "Şahıs Ekleme İşlemi Başarılı");
                    } else {
                        AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                } else {
                    Log.e("error", String.valueOf(error.getMessage()));
                }
            }
        });
        // The file part is sent only when a photo was processed without error.
        if (hasImage) {
            stringRequest.addFile("image_0", imagePath, "image/jpg");
        }

        // totalImage is sent as "0" whether or not a file part is attached.
        stringRequest.addParam("totalImage", String.valueOf(0));

        // The name field is the first name and surname joined by one space. The other text fields
        // go as typed, untrimmed.
        CrmContact crmContact = new CrmContact();
        crmContact.setId(user.getUserId());
        crmContact.setName(personName.getText().toString() + " " + personSurname.getText().toString());
        crmContact.setFirstName(personName.getText().toString());
        crmContact.setSurName(personSurname.getText().toString());
        crmContact.setTitle(personTitle.getText().toString());
        crmContact.setPhoneNumber(phoneNumber.getText().toString());
        crmContact.setPhoneNumber2(phoneNumber2.getText().toString());
        crmContact.setEmail(email.getText().toString());
        crmContact.setFaxNumber(faxNumber.getText().toString());
        crmContact.setWebSiteAddress(website.getText().toString());
        crmContact.setTradeName(companyName.getText().toString());
        crmContact.setTags(tagList.trim());
        crmContact.setDesc(commentText.getText().toString());

        // recordId "0" and the company code travel as separate form fields beside the contact
        // JSON.
        stringRequest.addParam("recordId", "0");
        stringRequest.addParam("userCompanyCode", user.getCompanyCode());
        stringRequest.addParam("contact", gson.toJson(crmContact));

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    // Sets the JFIF density units and the X/Y density fields to the given value
    private static void writeSizeHeader(byte[] imageBytes, int size) {

        // Index 13 is the units byte, where 1 means dots per inch. Bytes 14–15 and 16–17 are the
        // big-endian X and Y densities. For 96 the high bytes are 0x00 and the low bytes 0x60. The
        // array must be at least 18 bytes long, and only the low 16 bits of size are kept.
        imageBytes[13] = (byte) 0x01;

        imageBytes[14] = (byte) (size >> 8);

        imageBytes[15] = (byte) size;

        imageBytes[16] = (byte) (size >> 8);

        imageBytes[17] = (byte) size;

    }


    /**
     * Collapses the layout's own bottom sheet if it is open, then builds a new dialog on each call
     * with camera and gallery options. Each option starts its action before dismissing, and
     * dismissal clears bottomSheetDialog.
     */
    private void showImageSourceSheet() {

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.opp_bottom_dialog, null);
        view.findViewById(R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API levels below 19 the gallery option only closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    openGalleryPicker();
                }

                bottomSheetDialog.dismiss();
            }
        });

        // The dialog is built and shown only while the fragment is attached.
        if (getActivity() != null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            bottomSheetDialog.show();
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    bottomSheetDialog = null;
                }
            });
        }
    }


    /**
     * The condition groups as (write and read granted) or API below 23, so older versions always
     * go straight to the picker. The result comes back as code 4. Without the permissions, both
     * are requested under code 2.
     */
    public void openGalleryPicker() {

        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            Intent intentLoadNewImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentLoadNewImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intentLoadNewImage, "Şahıs Resmi Yükle"), 4);

        } else {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. Code 4 is the gallery; every other code, such
        // as 1 and 2 from openCamera, falls into the camera branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                if (data == null) {
                    return;
                }

                try {
                    Uri selectedImageUri = data.getData();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    try {
                        // The picked image is first copied byte for byte into imagePath, the file
                        // that submitContact uploads, and later replaced there by the scaled JPEG.
                        // A failed read is logged and passed on, leaving the current image as it is.
                        FileInputStream reader = new FileInputStream(new File(UriPathUtils.getRealPath(getActivity(), selectedImageUri)));
                        byte[] chunk = new byte[1024]; //chunk of 1K
                        int readBytes;

                        while (-1 != (readBytes = reader.read(chunk))) {
                            bos.write(chunk, 0, readBytes);
                        }
                        reader.close();


                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                    byte[] byteArray = bos.toByteArray();
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                            + File.separator + "Workplace";
                    File folder = new File(path);
                    // The copy target is imagePath rather than a new name, so the previous image
                    // is overwritten. The Workplace folder is created first if needed.
                    String filename = imagePath;
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(filename);
                    FileOutputStream fos;

                    try {
                        fos = new FileOutputStream(file);
                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                    } catch (IOException ex) {
                        Log.e("error", String.valueOf(byteArray.length));
                        ex.printStackTrace();
                    }


                    Uri uri = Uri.fromFile(file);
                    // A file that cannot be decoded yields a null bitmap. The size check below
                    // then throws into the outer catch, leaving hasImage and the preview
                    // unchanged.
                    Bitmap bitmap =
                            BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), uri));

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap scaledBitmap;
                    // Only images with a side above 1000 pixels are scaled. A 1200 by 900 image
                    // goes to DeviceUtils.scaleBitmap with 800 by 800, while a 1000 by 1000 image
                    // is kept as is.
                    if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
                        scaledBitmap = DeviceUtils.scaleBitmap(bitmap, 800, 800);
                    } else {
                        scaledBitmap = bitmap;
                    }

                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream);
                    byte[] imageBytes = stream.toByteArray();

                    // The 65-quality JPEG gets a 96 dpi density before it replaces the stream's
                    // content.
                    writeSizeHeader(imageBytes, 96);

                    try {

                        stream.reset();
                        stream.write(imageBytes);

                    } catch (IOException e) {

                        e.printStackTrace();

                    }

                    // The recompressed bytes replace the copied original in the same file. The
                    // preview is decoded from these bytes, so what is shown is what will be
                    // uploaded.
                    byte[] resultingBytes = stream.toByteArray();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(resultingBytes);
                    out.close();

                    Bitmap bit = BitmapFactory.decodeByteArray(resultingBytes, 0, resultingBytes.length);

                    recordImage.setImageBitmap(bit);
                    hasImage = true;

                } catch (Exception e) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.mediaBroken));
                    }else {
                        Toast.makeText(getActivity(), getString(R.string.mediaBroken), Toast.LENGTH_SHORT).show();

                    }
                }
            } else {

                // The camera wrote its picture to imageUri, and its bytes are copied into
                // imagePath the same way as a gallery pick.
                try {
                    Bitmap bitmap;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    try {
                        // A read failure is logged and rethrown, so the outer catch reports it and
                        // hasImage stays as it was.
                        FileInputStream reader = new FileInputStream(new File(UriPathUtils.getRealPath(getActivity(), imageUri)));
                        byte[] chunk = new byte[1024]; //chunk of 1K
                        int readBytes;

                        while (-1 != (readBytes = reader.read(chunk))) {
                            bos.write(chunk, 0, readBytes);
                        }
                        reader.close();


                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }

                    byte[] byteArray = bos.toByteArray();
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                            + File.separator + "Workplace";
                    File folder = new File(path);
                    String filename = imagePath;
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(filename);
                    FileOutputStream fos;

                    try {
                        fos = new FileOutputStream(file);
                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                    } catch (IOException ex) {
                        Log.e("error", String.valueOf(byteArray.length));
                        ex.printStackTrace();
                    }


                    Uri uri = Uri.fromFile(file);

                    // Code 1 decodes the copied file directly. Code 2 loads it through the content
                    // resolver from its file URI.
                    if (requestCode == 1) {
                        bitmap =
                                BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), uri));

                    } else {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    }


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap scaledBitmap;
                    if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
                        scaledBitmap = DeviceUtils.scaleBitmap(bitmap, 800, 800);
                    } else {
                        scaledBitmap = bitmap;
                    }

                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream);
                    byte[] imageBytes = stream.toByteArray();

                    writeSizeHeader(imageBytes, 96);

                    try {
                        stream.reset();
                        stream.write(imageBytes);
                    } catch (IOException e) {

                        e.printStackTrace();

                    }

                    byte[] resultingBytes = stream.toByteArray();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(resultingBytes);
                    out.close();

                    Bitmap bit = BitmapFactory.decodeByteArray(resultingBytes, 0, resultingBytes.length);

                    recordImage.setImageBitmap(bit);
                    // imageUri now points at the copied, recompressed file instead of the camera's
                    // output.
                    imageUri = uri;
                    hasImage = true;
                } catch (Exception e) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.errorThenRetry));
                    } else {

                        Toast.makeText(getActivity(), getString(R.string.errorThenRetry), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Enables the options menu that holds the save item. The shared gson uses a date pattern with
     * milliseconds and a literal Z; it parses the server's responses and serializes the contact.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        // Without arguments, user stays null.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from earlier inflations or from the activity so only this screen's menu
        // shows.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_crm_contact_list, menu);
        menu.findItem(R.id.ic_save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Both fields must hold text after trimming. The error checks below test the
                // untrimmed text, so a field of only spaces blocks saving without showing an
                // error.
                if (personName.getText() != null && !TextUtils.isEmpty(personName.getText().toString().trim()) && personSurname.getText() != null && !TextUtils.isEmpty(personSurname.getText().toString().trim())) {
                    submitContact();
                } else {
                    if (TextUtils.isEmpty(personName.getText())) {
                        personName.setError("İsim alanı boş geçilemez");
                    }
                    if (TextUtils.isEmpty(personSurname.getText())) {
                        personSurname.setError("Soyisim alanı boş geçilemez");
                    }
                }
                // Returning true marks the click as handled in every case.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_new_contact, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Yeni Şahıs Ekle");
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // Making the toolbar the support action bar is what shows the menu from
        // onCreateOptionsMenu in it.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        recordImage = view.findViewById(R.id.recordimage);
        personName = view.findViewById(R.id.persname);
        personSurname = view.findViewById(R.id.perssurname);
        personTitle = view.findViewById(R.id.perstitle);
        phoneNumber = view.findViewById(R.id.phonenumber);
        phoneNumber2 = view.findViewById(R.id.phonenumber2);
        email = view.findViewById(R.id.email);
        faxNumber = view.findViewById(R.id.faxtext);
        website = view.findViewById(R.id.website);
        companyName = view.findViewById(R.id.companyname);
        tagText = view.findViewById(R.id.tagText);
        commentText = view.findViewById(R.id.commenttext);
        flexbox = view.findViewById(R.id.flexbox);

        // bottomSheetBehavior comes from a sheet in this layout; showImageSourceSheet only
        // collapses it.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));

        view.findViewById(R.id.chipsadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of only spaces still makes a chip; submitContact trims it into an empty tag
                // between separators.
                if (!tagText.getText().toString().isEmpty()) {
                    final ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.chips_item, null);
                    TextView textName = viewGroup.findViewById(R.id.chipsName);
                    View imButton = viewGroup.findViewById(R.id.chipsimButton);
                    textName.setText(tagText.getText());
                    // Each chip's button removes that chip from the flexbox, so submitContact sees
                    // only the chips still shown. The same text can be added more than once.
                    imButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            flexbox.removeView(viewGroup);
                        }
                    });
                    flexbox.addView(viewGroup);
                    tagText.setText("");
                }
            }
        });
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceSheet();
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both codes share one check that looks only at the first result: CAMERA for code 1,
        // WRITE_EXTERNAL_STORAGE for code 2. A grant retries the action, which checks all its
        // permissions again; a denial does nothing.
        switch (requestCode) {
            case 1:
            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case 1:
                            openCamera();

                            break;
                        case 2:

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                openGalleryPicker();
                            }
                            break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Asks the media scanner to scan the external storage root path, and logs the path and URI it
     * reports when done.
     */
    public void scanExternalStorage() {
        Log.e("-->", " >= " + Build.VERSION.SDK_INT);
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{Environment.getExternalStorageDirectory()
                        .toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                        Log.e("ExternalStorage", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    /**
     * A missing file is skipped silently, and the scan runs only after a successful delete.
     */
    public void deleteImageFile(String path) {
        File fdelete = new File(path);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Log.e("-->", "file Deleted :" + path);
                scanExternalStorage();
            } else {
                Log.e("-->", "file not Deleted :" + path);
            }
        }
    }


}
