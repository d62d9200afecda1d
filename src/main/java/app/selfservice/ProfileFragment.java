/*
 * Shows the user's profile screen: personal details, a management hierarchy, presence lists and
 * social media links, each loaded from web services through Volley requests queued on
 * RequestSingleton. The profile photo can be replaced from the camera, the gallery or the locally
 * cached copy. Each of these paths copies the image to Pictures/Workplace/cropping.jpg, sets
 * photoBitmap, photoUri and photoTimestamp, and opens the crop dialog. The crop dialog's confirm
 * icon hands off to CropButtonClickListener, CropResultCallback and SaveCropCallback, which call
 * back into uploadCroppedBitmap. The user object comes from the fragment arguments in onCreate and
 * must exist before views are bound or any request body is built.
 */
package app.selfservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.adapters.PresenceOtherAdapter;
import app.adapters.PresenceTrackAdapter;
import adapter.MainActivityCallback;
import network.DocumentRequest;
import network.DocumentResponse;
import network.MultipartRequest;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;
import app.util2.ViewAnimations;

import valvotec.library.materialripplelayout.MaterialRippleLayout;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.PresenceHolder;
import valvotec.model.PresenceOther;
import valvotec.model.PresenceTrack;
import valvotec.model.Profile;
import valvotec.model.ProfileDetail;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import uk.co.senab.photoview.PhotoViewAttacher;

//Profile Holder
public class ProfileFragment extends Fragment
{

    /**
     * Labels for the settings list. onCreate replaces them with resource strings before
     * settingsAdapter is created from them.
     */
    private static String[] sectionTitles =
            {
                    "Kişisel Bilgilerim",
                    "Varlıklarım"
            };
    /**
     * Layout params for hierarchy rows. loadProfileDetail assigns a new object for each indent
     * level, starting with an unindented one for the manager row.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Indent in pixels for one hierarchy level: 50dp converted with the display density in
     * onCreateView. At density 2.0 that is 100 px, so managed users sit 200 px in.
     */
    private int indentStep;
    private LinearLayout personalInfoLayout;
    private LinearLayout presenceLayout;
    private TextView categoryText;
    private TextView presenceEmptyMessage;
    /**
     * Backing list shared with otherPresenceAdapter. loadPresences clears and refills it in place,
     * so the adapter keeps the same list object.
     */
    private List<PresenceOther> otherPresences;
    /**
     * Backing list shared with trackAdapter, refilled in place the same way as otherPresences.
     */
    private List<PresenceTrack> tracks;
    private PresenceTrackAdapter trackAdapter;
    private PresenceOtherAdapter otherPresenceAdapter;
    /**
     * Feeds the settings ListView. Its row position decides which section updatePresenceVisibility
     * shows.
     */
    private ArrayAdapter<String> settingsAdapter;
    private CircularImageView profileImage;
    private ImageView locationIcon;
    private ImageView twitterIcon;
    private ImageView facebookIcon;
    private ImageView instagramIcon;
    private ImageView linkedinIcon;
    /**
     * Host callback, set in onAttach only when the host is MainActivity. It receives the loaded
     * photo and handles the business card menu item.
     */
    private MainActivityCallback activityCallback;

    /**
     * Crop dialog, rebuilt by each showCropDialog call. It is package-visible because the crop
     * callbacks dismiss it and look up its views.
     */
    Dialog photoDialog;
    /**
     * Start time in milliseconds of the current photo flow, with 0 meaning none. deleteOldImages
     * uses it as the window for removing recent timestamp-named pictures, then sets it back to 0.
     */
    private long photoTimestamp = 0;
    /**
     * Current photo URI. It is written by the pick flows, used as the crop save target, and read
     * by uploadCroppedBitmap for the MIME type.
     */
    Uri photoUri;
    /**
     * Bitmap shown in the crop and fullscreen dialogs. saveBitmapToUri copies it into MediaStore
     * before loading and cropping.
     */
    Bitmap photoBitmap;
    private RecyclerView otherPresenceList;
    private RecyclerView trackList;
    /**
     * Text typed in the social dialog, read when accept is tapped.
     */
    private String socialInput;
    /**
     * Full link built from the prefix and socialInput with spaces removed, then sent by
     * updateSocialMedia.
     */
    private String socialUrl;
    /**
     * Last link from the profile detail. Null means unset; the value decides the icon tint and
     * what the social dialog's input starts with.
     */
    private String twitterUrl;
    private String facebookUrl;
    private String instagramUrl;
    private String linkedinUrl;

    /**
     * Behavior of the screen's own bottom_sheet view. showPhotoSheet collapses it before opening
     * the options sheet.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Rebuilt by setupSocialDialog on every icon tap and then filled and shown by
     * setupSocialDialogContent.
     */
    private Dialog socialDialog;
    /**
     * Flags for which network the social dialog edits. Each icon tap sets its own flag true and
     * the other three false.
     */
    private Boolean twitterSelected = false;
    private Boolean facebookSelected = false;
    private Boolean instagramSelected = false;
    private Boolean linkedinSelected = false;

    /**
     * Photo options sheet. It is set to null when dismissed, so handlers check it before
     * dismissing.
     */
    private BottomSheetDialog bottomSheetDialog;

    private User user;
    /**
     * Visible until loadProfileDetail finishes, when it is hidden and contentScroll is shown.
     */
    private RelativeLayout progressLayout;
    private LinearLayout expandInfoLayout;
    private LinearLayout hierarchyHolder;

    private NestedScrollView contentScroll;
    private ImageButton toggleInfoButton;
    private Gson gson;
    private TextView idText;
    private TextView birthplaceText;
    private TextView birthdateText;
    private TextView mobileText;
    private TextView phoneText;
    private TextView emailText;
    private TextView addressText;
    private TextView departmentText;
    private TextView titleText;
    private TextView managerText;
    private TextView trackEmptyMessage;

    private TextView otherEmptyMessage;
    /**
     * Writes the image bytes to path and, if the file is 10 MB or less, sends it as a multipart
     * POST with the user's ids. On success it deletes the temporary files, runs deleteOldImages
     * and reloads the profile photo. screenPosition 0 marks a gallery pick and skips two extra
     * deletions.
     */
    private void uploadPhoto( final String contentType, final String path,final byte[] imageByteArray,final int screenPosition )
    {

        MultipartRequest request = new MultipartRequest( Request.Method.POST, "https://extranet.company.example/workflow/eprofil/profilephotoinup",

        new Response.Listener<String>()
        {

            @Override
            public void onResponse( String response )
            {

                // Volley delivers on the main thread, possibly after the fragment has detached.
                // With no activity, the response is ignored.
                if( getActivity() != null )
                {

                    // A GeneralResponse with hasError false counts as success. Otherwise the
                    // server's message is shown as is.
                    GeneralResponse resultObject = gson.fromJson( response,GeneralResponse.class );

                    if( !resultObject.isHasError() )
                    {
                        // path is the temporary file this method wrote before queueing the upload.
                        deleteFile( path );
                        deleteOldImages();

                        // For screenPosition values other than 0, also deletes the file behind
                        // photoUri, and a new MediaStore copy of photoBitmap made only for this
                        // deletion.
                        if( screenPosition != 0 )
                        {
                            deleteFile( UriPathUtils.getRealPath( getActivity(),photoUri ) );
                            deleteFile( UriPathUtils.getRealPath( getActivity(),saveBitmapToUri( getActivity(),photoBitmap ) ) );
                        }

                        // Fetches the photo again from the server, so the shown image and the
                        // cached copy match what was uploaded.
                        loadProfileImage();

                        AppUtils.showSuccessSnackbar( getActivity(),"Profil Fotoğrafı Değiştirilmiştir." );
                    }
                    else
                    {
                        AppUtils.showErrorSnackbar( getActivity(),resultObject.getMessage() );
                    }

                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {

                if( getActivity() != null )
                {

                    // networkResponse is null when no HTTP response arrived, as on a timeout or
                    // lost connection; that case gets the generic service error.
                    NetworkResponse response = error.networkResponse;

                    if( response == null )
                    {
                        AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                    }
                    else
                    {
                        // Only status 500 and 400 have messages. Any other status passes through
                        // the switch without one.
                        switch(response.statusCode)
                        {
                            case 500:

                                AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                                Log.i( "Splash","Sunucu Erişim Hatası" );

                                break;
                            case 400:

                                AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
                                Log.i( "Splash","Hatalı İstek" );

                                break;
                        }
                    }
                }
            }
        });

        // The bytes are written to disk before the size check, so the check measures the actual
        // file. If the write fails, the stack trace is printed, an error is shown and nothing is
        // uploaded.
        File file = new File( path );
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream( file );
            fos.write( imageByteArray );
            fos.flush();
            fos.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
            // On a failed write, the method returns before the size check, so nothing is uploaded.
            AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
            return;
        }

        // Over the limit, only a toast is shown and the request built above is never queued.
        if( DeviceUtils.isFileLargerThanMb( file,10 ) )
        {
            AppUtils.showErrorToast( getActivity(),"Dosya boyut sınırını aştı. Dosya Boyut Sınırı 10 MB" );
        }
        else
        {
            // Form fields sent with the file. statu and dfcId go as empty strings, and mimeType
            // repeats the file's content type.
            request.addFile( "file",file.getAbsolutePath(),contentType );
            request.addStringParam( "userId",user.getUserId() );
            request.addStringParam( "companyCode",user.getCompanyCode() );
            request.addStringParam( "statu","" );
            request.addStringParam( "yab05prm",user.getPersonCode() );
            request.addStringParam( "dfcId","" );
            request.addStringParam( "mimeType",contentType );
            // The arguments are, in DefaultRetryPolicy order: initial timeout 0 ms, one retry,
            // backoff multiplier 1.0.
            request.setRetryPolicy( new DefaultRetryPolicy( 0,1,1.0f ) );
            // Every request in this class uses this tag, so the queue can cancel them together.
            request.setTag( "MEP_WF" );
            RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
        }
    }

    /**
     * Runs three cleanup passes. First it removes every entry in Pictures/Workplace. Then, if
     * photoTimestamp is set, in Pictures and in DCIM/Camera it deletes files whose name before the
     * first dot parses as a millisecond time inside the window given by photoTimestamp. Any
     * uncaught exception ends the
     * remaining passes and is only logged.
     */
    private void deleteOldImages()
    {

        try
        {

            File imageFolder = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),"Workplace" );

            if( imageFolder.isDirectory() )
            {
                // Every entry is removed whatever its age, including cropping.jpg and camera files
                // created by createImageFile.
                String[] imageArrayForFolder = imageFolder.list();

                for( int i = 0;i < imageArrayForFolder.length;i++ )
                {
                    File myFile = new File( imageFolder,imageArrayForFolder[i] );
                    myFile.delete();
                }
            }

            // Read once, so both timestamp passes measure against the same moment.
            Long currentTime = Calendar.getInstance().getTimeInMillis();

            // Delete timestamp-named images created since the crop dialog was opened
            File folder = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() );
            // This pass needs a started flow (photoTimestamp not 0) and an existing Pictures
            // folder.
            if( photoTimestamp != 0 && folder.isDirectory() )
            {
                // Time elapsed since the crop flow started. This pass is skipped when
                // photoTimestamp is 0, since no crop flow has started.
                Long df = currentTime - photoTimestamp;
                String[] namelist = folder.list();
                if( namelist != null )
                {
                    for( String childName : namelist )
                    {
                        // Only the text before the first dot is parsed, so names without a dot are
                        // skipped.
                        if( childName.contains( "." ) )
                        {
                            try
                            {
                                // secondLog is the file's age: a name such as 123456.jpg parses to
                                // 123456 ms. Prefixes that are not numbers throw and are skipped
                                // by the empty catch.
                                Long secondLog = currentTime - Long.parseLong( childName.substring( 0,childName.indexOf( "." ) ) );
                                System.out.println( "File Name: " + childName + " Diff: " + TimeUnit.MILLISECONDS.toSeconds( secondLog ) + " Waiting Time: " + TimeUnit.MILLISECONDS.toSeconds( df ) );

                                // Both ages are truncated to whole seconds. Example: with the flow
                                // started 60 s ago (df 60000 ms), a 70 s old file gives 70 < 60 +
                                // 20 and is deleted, while a 90 s old one is kept.
                                if( TimeUnit.MILLISECONDS.toSeconds( secondLog ) < TimeUnit.MILLISECONDS.toSeconds( df ) + 20 )
                                {
                                    deleteFile( new File( folder,childName ).getAbsolutePath() );
                                }
                            }
                            catch( Exception e )
                            {

                            }

                        }
                    }
                }
            }

            // Same for the camera folder
            File cameraFolder = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM ).getPath().concat( "/Camera" ) );
            // Same window test as the Pictures pass, applied to DCIM/Camera.
            if( photoTimestamp != 0 && cameraFolder.isDirectory() )
            {
                Long df = currentTime - photoTimestamp;
                String namelist[] = cameraFolder.list();
                for( String childName : namelist )
                {
                    if( childName.contains( "." ) )
                    {
                        try
                        {
                            Long secondLog = currentTime - Long.parseLong( childName.substring( 0,childName.indexOf( "." ) ) );

                            System.out.println( "File Name: " + childName + " Diff: " + TimeUnit.MILLISECONDS.toSeconds( secondLog ) + " Waiting Time: " + TimeUnit.MILLISECONDS.toSeconds( df ) );

                            if( TimeUnit.MILLISECONDS.toSeconds( secondLog ) < TimeUnit.MILLISECONDS.toSeconds( df ) + 20 )
                            {
                                deleteFile( new File( cameraFolder,childName ).getAbsolutePath() );
                            }
                        }
                        catch( Exception e )
                        {

                        }
                    }

                }

            }

            // Reset so that a later call without a new flow skips both timestamp passes.
            photoTimestamp = 0;

        }
        catch( Exception e )
        {
            Log.e( "Profile Fragment","Error in the deleteImageFromFolder()" );
        }
    }

    /**
     * Asks the server to drop the custom photo for this user and, on success, reloads the image so
     * the default appears. The JSON body carries userId, yab05prm and companyCode from user.
     */
    private void resetProfilePhoto()
    {

        StringRequest request = new StringRequest( Request.Method.POST, "https://extranet.company.example/workflow/eprofil/profilephotodelete",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String response )
                    {

                        // Success means hasError is false; the server's message is shown
                        // otherwise.
                        GeneralResponse resultObject = gson.fromJson( response,GeneralResponse.class );
                        if( !resultObject.isHasError() )
                        {
                            AppUtils.showSuccessSnackbar( getActivity(),"Resminiz varsayılan olarak ayarlandı." );
                            loadProfileImage();
                        }
                        else
                        {
                            AppUtils.showErrorSnackbar( getActivity(),resultObject.getMessage() );
                        }
                    }

                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {

                if( getActivity() != null )
                {

                    NetworkResponse response = error.networkResponse;

                    if( response == null )
                    {
                        AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                    }
                    else
                    {

                        switch(response.statusCode)
                        {

                            case 500:

                                AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                                Log.i( "Splash","Sunucu Erişim Hatası" );

                                break;
                            case 400:

                                AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
                                Log.i( "Splash","Hatalı İstek" );

                                break;
                        }
                    }
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {

                // getBody runs when Volley sends the request, so it reads the user field as it is
                // at send time.
                JsonObject jsonObjQuery = new JsonObject();
                jsonObjQuery.addProperty( "userId",user.getUserId() );
                jsonObjQuery.addProperty( "yab05prm",user.getPersonCode() );
                jsonObjQuery.addProperty( "companyCode",user.getCompanyCode() );

                String requestBody = jsonObjQuery.toString();

                try
                {
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                }
                catch( UnsupportedEncodingException uee )
                {
                    VolleyLog.wtf( "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody,"utf-8" );
                    return null;
                }
            }
        };

        // Shares the tag used by every request in this class.
        request.setTag( "MEP_WF" );
        RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
    }

    /**
     * If any of camera, write-storage or read-storage permission is missing, all three are
     * requested with code 1. Otherwise the capture intent starts with a preset output URI kept in
     * photoUri, so onActivityResult can read the picture.
     */
    private void openCamera()
    {

        if( ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.CAMERA )
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
        {
            // Below API 23 permissions are granted at install, so in practice this request path
            // only runs on 23 and later.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                ActivityCompat.requestPermissions( getActivity(),new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1 );
            }
        }
        else
        {
            //fotoğraf çekeceğimiz intent oluşturduk

            if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 )
            {
                // Up to API 22 the output is a file URI in Pictures/Workplace and the request code
                // is 1. onActivityResult decodes that path directly.
                Intent intent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );
                photoUri = Uri.fromFile( createImageFile( 1 ) );
                intent.putExtra( MediaStore.EXTRA_OUTPUT,photoUri );
                startActivityForResult( intent,1 );
            }
            else
            {
                // From API 23 the output slot is a new MediaStore row and the request code is 2.
                // onActivityResult reads it through the content resolver.
                ContentValues values = new ContentValues();
                values.put( MediaStore.Images.Media.TITLE,"New Picture" );
                values.put( MediaStore.Images.Media.DESCRIPTION,"From your Camera" );
                photoUri = getActivity().getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values );

                Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                intent.putExtra( MediaStore.EXTRA_OUTPUT,photoUri );
                startActivityForResult( intent,2 );
            }

        }
    }

    /**
     * Returns a File for IMG_ plus a yyyyMMdd_HHmmss stamp plus .png in Pictures/Workplace,
     * without creating the file. It returns null when the folder cannot be made or type is not 1.
     */
    private File createImageFile( int type )
    {

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
                "Workplace" );

        if( !mediaStorageDir.exists() )
        {
            if( !mediaStorageDir.mkdirs() )
            {
                return null;
            }
        }

        // The stamp has one-second resolution, so two calls within the same second give the same
        // name.
        String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );

        File mediaFile = null;
        if( type == 1 )
        {
            mediaFile = new File( mediaStorageDir.getPath()
                    + File.separator + "IMG_" + timeStamp
                    + ".png" );
        }
        return mediaFile;
    }

    /**
     * Downloads the photo bytes for the user's person code and decodes them. It then caches a PNG
     * in app-private storage under the user id plus .png, updates photoBitmap, notifies the host
     * and shows the image in profileImage. An empty body leaves everything unchanged.
     */
    private void loadProfileImage()
    {
        //Kişinin sistemdeki image ini aldığımız yer.
        Request<DocumentResponse> request = new DocumentRequest( Request.Method.POST, "https://extranet.company.example/workflow/docs",
                new Response.Listener<DocumentResponse>()
                {
                    @Override
                    public void onResponse( DocumentResponse response )
                    {

                        if( getActivity() != null )
                        {

                            // Only a non-empty body is decoded and stored.
                            if( response.getContent().length > 0 )
                            {
                                Bitmap image = BitmapFactory.decodeByteArray( response.getContent(),0,response.getContent().length );

                                FileOutputStream fileOutputStream = null;

                                try
                                {
                                    // MODE_PRIVATE replaces any earlier cached copy for this user
                                    // id. This file is what the current-photo option, the crop
                                    // close button and onCreateView read back.
                                    fileOutputStream = getActivity().openFileOutput( user.getUserId().concat( ".png" ),Context.MODE_PRIVATE );
                                    // PNG is lossless, so the quality value of 90 has no effect on
                                    // the output.
                                    image.compress( Bitmap.CompressFormat.PNG,90,fileOutputStream );
                                    photoBitmap = image;
                                    // Hands the bitmap to the host activity, which is set in
                                    // onAttach when the host is MainActivity.
                                    activityCallback.onProfilePhotoLoaded( image );
                                }
                                catch( FileNotFoundException e )
                                {
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    if( fileOutputStream != null )
                                    {
                                        try
                                        {
                                            fileOutputStream.close();
                                        }
                                        catch( IOException e )
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Glide shows the decoded bitmap even if caching failed, since a
                                // FileNotFoundException is only printed.
                                Glide.with( getActivity() ).load( image ).into( profileImage );

                            }

                        }
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // Any Volley failure gets a single generic message, without the status checks the
                // other requests do.
                error.printStackTrace();
                if( getActivity() != null )
                {
                    AppUtils.showErrorSnackbar( getActivity(),"Resim Yüklenirken Hata Oluştu" );
                }
            }
        })

        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {

                JsonObject jsonObjQuery = new JsonObject();
                // The only input is the person code; the response body is the raw image.
                jsonObjQuery.addProperty( "personCode",user.getPersonCode() );

                String requestBody = jsonObjQuery.toString();

                try
                {
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                }
                catch( UnsupportedEncodingException uee )
                {
                    VolleyLog.wtf( "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody,"utf-8" );
                    return null;
                }
            }
        };

        request.setTag( "MEP_WF" );
        RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
    }

    /**
     * Builds a new dialog each time a social icon is tapped. setupSocialDialogContent must run
     * right after it, because that method fills and shows this dialog.
     */
    private void setupSocialDialog()
    {

        socialDialog = new Dialog( getActivity() );
        socialDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        socialDialog.setContentView( R.layout.dialog_social_media );
        // Not cancellable, so only the accept and cancel buttons close it.
        socialDialog.setCancelable( false );
        Window window = socialDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes( wlp );
        // The window resizes for the soft keyboard, and the keyboard starts hidden.
        window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
    }

    /**
     * Fetches the tracked and other presences for the user. It clears both shared lists before
     * sending; the adapters are notified and attached only when the response has at least one
     * item.
     */
    private void loadPresences()
    {

        otherPresences.clear();
        tracks.clear();

        Request<String> request = new StringRequest( Request.Method.POST, "https://extranet.company.example/workflow/eprofil/presences",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String resp )
                    {

                        // Success means hasError is false; otherwise the server's message is
                        // shown.
                        GeneralResponse resultObject = gson.fromJson( resp,GeneralResponse.class );

                        if( !resultObject.isHasError() )
                        {

                            if( getActivity() != null )
                            {

                                // getData is parsed a second time into PresenceHolder, which holds
                                // both lists.
                                PresenceHolder data = gson.fromJson( resultObject.getData(),PresenceHolder.class );

                                tracks.addAll( data.getTracks() );
                                otherPresences.addAll( data.getOthers() );

                                // Empty tracks show the other list with the tracks' empty message.
                                // Otherwise, empty others show the track list with the others'
                                // empty message. When both have items, neither branch runs and the
                                // views keep their layout visibility.
                                if( data.getTracks().size() == 0 )
                                {
                                    otherPresenceList.setVisibility( View.VISIBLE );
                                    trackList.setVisibility( View.GONE );
                                    otherEmptyMessage.setVisibility( View.GONE );
                                    trackEmptyMessage.setVisibility( View.VISIBLE );
                                }
                                else if( data.getOthers().size() == 0 )
                                {
                                    otherPresenceList.setVisibility( View.GONE );
                                    trackList.setVisibility( View.VISIBLE );
                                    trackEmptyMessage.setVisibility( View.GONE );
                                    otherEmptyMessage.setVisibility( View.VISIBLE );
                                }

                                // Adapters are notified and set only when at least one list has
                                // data. If both are empty, neither RecyclerView gets an adapter.
                                if( data.getOthers().size() != 0 || data.getTracks().size() != 0 )
                                {
                                    trackAdapter.notifyDataSetChanged();
                                    otherPresenceAdapter.notifyDataSetChanged();

                                    otherPresenceList.setAdapter( otherPresenceAdapter );
                                    trackList.setAdapter( trackAdapter );
                                }

                            }

                        }
                        else
                        {
                            // Shown even when the fragment has detached, because the activity
                            // check sits inside the success branch.
                            AppUtils.showErrorSnackbar( getActivity(),resultObject.getMessage() );
                        }
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                if( getActivity() != null )
                {

                    NetworkResponse response = error.networkResponse;

                    if( response == null )
                    {
                        AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                    }
                    else
                    {
                        switch(response.statusCode)
                        {
                            case 500:

                                AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                                Log.i( "Splash","Sunucu Erişim Hatası" );

                                break;
                            case 400:

                                AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
                                Log.i( "Splash","Hatalı İstek" );

                                break;
                        }
                    }
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {

                JsonObject jsonObjQuery = new JsonObject();
                // Sends the person code under the userId key.
                jsonObjQuery.addProperty( "userId",user.getPersonCode() );

                String requestBody = jsonObjQuery.toString();

                try
                {
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                }
                catch( UnsupportedEncodingException uee )
                {
                    VolleyLog.wtf( "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody,"utf-8" );
                    return null;
                }
            }
        };

        request.setTag( "MEP_WF" );
        RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
    }

    /**
     * Fills the personal fields and social icon tints. It then clears and refills hierarchy rows in
     * three levels: the manager with no indent, the current user one indentStep in,
     * and managed users two steps in. The progress layout is hidden on every outcome.
     */
    private void loadProfileDetail()
    {

        Request<String> request = new StringRequest( Request.Method.POST,"https://extranet.company.example/workflow/eprofil/profiledetail",
                new Response.Listener<String>()
                {
                    @SuppressLint("InflateParams") @Override
                    public void onResponse( String resp )
                    {

                        // Success means hasError is false; otherwise the server's message is
                        // shown.
                        GeneralResponse resultObject = gson.fromJson( resp,GeneralResponse.class );

                        if( !resultObject.isHasError() )
                        {

                            // getData is parsed again into ProfileDetail, which holds the current
                            // user and the managed users.
                            ProfileDetail detail = gson.fromJson( resultObject.getData(),ProfileDetail.class );

                            // This local user hides the fragment's user field for the rest of this
                            // listener; the request body still uses the field.
                            Profile user = detail.getCurrentUser();

                            if( user != null )
                            {

                                idText.setText( user.getIdentityNumber() );

                                // With both parts null, only the place is shown, as filled in by
                                // orUndefined. Otherwise place and district are joined with a
                                // backslash, and orUndefined fills whichever side is missing.
                                if( user.getBirthPlace() == null && user.getBirthDistrict() == null )
                                {
                                    birthplaceText.setText( DeviceUtils.orUndefined( user.getBirthPlace() ) );
                                }
                                else
                                {
                                    birthplaceText.setText( DeviceUtils.orUndefined( user.getBirthPlace() )
                                            + " \\ " + DeviceUtils.orUndefined( user.getBirthDistrict() ) );
                                }

                                birthdateText.setText( DeviceUtils.orUndefined( user.getBirthDate() ) );
                                mobileText.setText( user.getMobilePhone() );
                                phoneText.setText( user.getPhone() );
                                emailText.setText( user.getEmail() );
                                addressText.setText( user.getAddress() );

                                // Each stored link also seeds the social dialog, and its null
                                // check picks the icon tint: one colour when set and another when
                                // null.
                                twitterUrl = user.getTwitterUrl();

                                if( twitterUrl != null )
                                {
                                    twitterIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                                }
                                else
                                {
                                    twitterIcon.setColorFilter( Color.parseColor( "#666666" ) );
                                }

                                facebookUrl = user.getFacebookUrl();

                                if( facebookUrl != null )
                                {
                                    facebookIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                                }
                                else
                                {
                                    facebookIcon.setColorFilter( Color.parseColor( "#666666" ) );
                                }

                                instagramUrl = user.getInstagramUrl();

                                if( instagramUrl != null )
                                {
                                    instagramIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                                }
                                else
                                {
                                    instagramIcon.setColorFilter( Color.parseColor( "#666666" ) );
                                }

                                linkedinUrl = user.getLinkedinUrl();

                                if( linkedinUrl != null )
                                {
                                    linkedinIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                                }
                                else
                                {
                                    linkedinIcon.setColorFilter( Color.parseColor( "#666666" ) );
                                }

                                departmentText.setText( user.getDepartment() );
                                titleText.setText( user.getTitle() );
                                managerText.setText( user.getOperationManager() );

                                // The text fields are filled first. The hierarchy rows need an
                                // activity, so a detached fragment returns here, before the
                                // progress layout is hidden.
                                if( getActivity() == null )
                                {
                                    return;
                                }

                                // Manager node
                                View managerNode = ((LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.hieracy_node,null );
                                TextView managerName = managerNode.findViewById( R.id.hier_name );
                                managerName.setText( user.getManagerName() );
                                managerName.setBackgroundResource( R.drawable.rounded_right );
                                TextView managerCode = managerNode.findViewById( R.id.hierPersonCode );
                                managerName.setText( user.getManagerName() );
                                managerCode.setText( user.getManagerPersonCode() );
                                managerName.setBackgroundResource( R.drawable.rounded_right );
                                MaterialRippleLayout managerStroke = managerNode.findViewById( R.id.hier_name_hold );
                                // A tap opens ContactDetailFragment with the code read back from
                                // the row's hierPersonCode text.
                                managerStroke.setOnClickListener( new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick( View view )
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString( "personCode",((TextView) view.findViewById( R.id.hierPersonCode )).getText().toString() );

                                        Fragment contactDetailFragment = new ContactDetailFragment();
                                        contactDetailFragment.setArguments( bundle );

                                        // Replaces the content in content_frame and adds the
                                        // transaction to the back stack, so back returns to this
                                        // profile.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
                                                contactDetailFragment,"contactdetail" ).addToBackStack( "contactdetail" ).commit();
                                    }

                                } );

                                // Clears rows from any earlier load, since updateSocialMedia calls
                                // this method again after each change.
                                hierarchyHolder.removeAllViews();
                                // The manager row gets fresh params with no margin, the top level.
                                itemLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
                                hierarchyHolder.addView( managerNode,itemLayoutParams );

                                // Current user node
                                View currentNode = LayoutInflater.from( getContext() ).inflate( R.layout.hieracy_node,null );
                                // The current-user row uses the _curr holder and line and gets no
                                // click listener.
                                currentNode.findViewById( R.id.hier_name_hold ).setVisibility( View.GONE );
                                currentNode.findViewById( R.id.hier_line ).setVisibility( View.GONE );
                                currentNode.findViewById( R.id.hier_name_hold_curr ).setVisibility( View.VISIBLE );
                                currentNode.findViewById( R.id.hier_line_curr ).setVisibility( View.VISIBLE );
                                TextView currentName = currentNode.findViewById( R.id.hier_name_curr );
                                currentName.setText( user.getFullName() );

                                itemLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
                                // One indent step in, for example 100 px at density 2.0.
                                itemLayoutParams.setMarginStart( indentStep );
                                hierarchyHolder.addView( currentNode,itemLayoutParams );

                                // A single params object shared by all managed rows, two steps in.
                                // With indentStep at 100 px, the start margin is 200 px.
                                itemLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
                                itemLayoutParams.setMarginStart( indentStep * 2 );

                                for( Profile children : detail.getManagedUsers() )
                                {
                                    View view = LayoutInflater.from( getContext() ).inflate( R.layout.hieracy_node,null );
                                    TextView nodeTitle = view.findViewById( R.id.hier_name );
                                    nodeTitle.setText( children.getFullName() );
                                    TextView nodeCode = view.findViewById( R.id.hierPersonCode );
                                    nodeCode.setText( children.getPersonCode() );
                                    MaterialRippleLayout stroke = view.findViewById( R.id.hier_name_hold );
                                    stroke.setTag( children.getPersonCode() );
                                    stroke.setOnClickListener( new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick( View view )
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString( "personCode",((TextView) view.findViewById( R.id.hierPersonCode )).getText().toString() );

                                            Fragment contactDetailFragment = new ContactDetailFragment();
                                            contactDetailFragment.setArguments( bundle );

                                            getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
                                                    contactDetailFragment,"contactdetail" ).addToBackStack( "contactdetail" ).commit();
                                        }

                                    } );

                                    // Rows are added in the order the server lists managed users.
                                    hierarchyHolder.addView( view,itemLayoutParams );
                                }

                                // The last row is the current user when there are no managed
                                // users, and the last managed user otherwise.
                                ViewGroup hierarchyContainer = (ViewGroup) hierarchyHolder.getChildAt( hierarchyHolder.getChildCount() - 1 );

                                // With no managed users, the current row's hier_line_curr is
                                // removed. Otherwise the last managed row's hier_line is removed.
                                if( detail.getManagedUsers().isEmpty() )
                                {
                                    View hirarchyLine = hierarchyContainer.findViewById( R.id.hier_line_curr );
                                    hierarchyContainer.removeView( hirarchyLine );
                                }
                                else
                                {
                                    View hirarchyLine = hierarchyContainer.findViewById( R.id.hier_line );
                                    hierarchyContainer.removeView( hirarchyLine );
                                }

                            }
                            else
                            {
                                // The current user was missing from the response; only an info
                                // snackbar is shown.
                                AppUtils.showInfoSnackbar( getActivity(),"Profil Bilgilerine Ulaşılamadı..." );
                            }
                        }
                        else
                        {
                            AppUtils.showErrorSnackbar( getActivity(),resultObject.getMessage() );
                        }

                        // Reached after success, missing user or a service error, so the content
                        // becomes visible in each case.
                        progressLayout.setVisibility( View.GONE );
                        contentScroll.setVisibility( View.VISIBLE );
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // Hidden before the activity check, so the spinner is cleared even when detached.
                progressLayout.setVisibility( View.GONE );
                contentScroll.setVisibility( View.VISIBLE );

                if( getActivity() != null )
                {

                    NetworkResponse response = error.networkResponse;

                    if( response == null )
                    {
                        AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                    }
                    else
                    {
                        switch(response.statusCode)
                        {
                            case 500:

                                AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                                Log.i( "Splash","Sunucu Erişim Hatası" );

                                break;
                            case 400:

                                AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
                                Log.i( "Splash","Hatalı İstek" );

                                break;
                        }
                    }
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {

                JsonObject jsonObjQuery = new JsonObject();
                // The request needs only the person code; the response carries the user and the
                // managed users.
                jsonObjQuery.addProperty( "personCode",user.getPersonCode() );

                String requestBody = jsonObjQuery.toString();

                try
                {
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                }
                catch( UnsupportedEncodingException uee )
                {
                    VolleyLog.wtf( "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody,"utf-8" );
                    return null;
                }
            }
        };

        request.setTag( "MEP_WF" );
        RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
    }

    /**
     * Fills the dialog for the network whose flag is set, wires accept and cancel, and shows it. A
     * stored link appears without its fixed prefix. On accept, the typed name is joined to that
     * prefix, spaces are removed, and the result is sent with type code A, B, C or D in Twitter,
     * Facebook, Instagram, LinkedIn order. Empty input sends an empty link.
     */
    private void setupSocialDialogContent()
    {
        final EditText input = socialDialog.findViewById( R.id.socialUsername );
        ImageView socialMediaIcon = socialDialog.findViewById( R.id.img2 );
        final TextView baseUrl = socialDialog.findViewById( R.id.tvURL );
        TextView dialogHeader = socialDialog.findViewById( R.id.header );

        // The first true flag wins, in the order Twitter, Facebook, Instagram, LinkedIn.
        if( twitterSelected )
        {
            input.setText( twitterUrl );
            socialMediaIcon.setImageDrawable( ContextCompat.getDrawable( getActivity(),R.drawable.ic_social_twitter ) );
            baseUrl.setText( "https://twitter.com/" );
            dialogHeader.setText( "Twitter" );

            if( twitterUrl != null )
            {
                // Splitting on the prefix leaves the part after it. For example, the prefix
                // followed by abc yields abc in the input.
                input.setText( twitterUrl.split( "https://twitter.com/" )[1] );
            }
            else
            {
                input.setText( "" );
            }

        }
        else if( facebookSelected )
        {
            input.setText( facebookUrl );
            socialMediaIcon.setImageDrawable( ContextCompat.getDrawable( getActivity(),R.drawable.ic_social_facebook ) );
            baseUrl.setText( "https://www.facebook.com/" );
            dialogHeader.setText( "Facebook" );

            if( facebookUrl != null )
            {
                input.setText( facebookUrl.split( "https://www.facebook.com/" )[1] );
            }
            else
            {
                input.setText( "" );
            }
        }
        else if( instagramSelected )
        {
            input.setText( instagramUrl );
            socialMediaIcon.setImageDrawable( ContextCompat.getDrawable( getActivity(),R.drawable.ic_social_instagram ) );
            baseUrl.setText( "https://www.instagram.com/" );
            dialogHeader.setText( "Instagram" );

            if( instagramUrl != null )
            {
                input.setText( instagramUrl.split( "https://www.instagram.com/" )[1] );
            }
            else
            {
                input.setText( "" );
            }
        }
        else if( linkedinSelected )
        {
            input.setText( linkedinUrl );
            socialMediaIcon.setImageDrawable( ContextCompat.getDrawable( getActivity(),R.drawable.ic_social_linkedin ) );
            baseUrl.setText( "https://www.linkedin.com/in/" );
            dialogHeader.setText( "Linkedin" );

            if( linkedinUrl != null )
            {
                input.setText( linkedinUrl.split( "https://www.linkedin.com/in/" )[1] );
            }
            else
            {
                input.setText( "" );
            }
        }

        // Accept reads the flags at tap time; they are set by the icon that opened this dialog.
        Button accept = socialDialog.findViewById( R.id.btn_accept );
        accept.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {

                // The input's current text at tap time.
                socialInput = input.getText().toString();

                if( twitterSelected )
                {
                    // Empty input sends an empty link. The icon tint stays as it is until the
                    // reload after a successful update redraws it.
                    if( socialInput.equals( "" ) )
                    {
                        updateSocialMedia( user.getPersonCode(),"","A" );
                        socialDialog.dismiss();
                    }
                    else
                    {
                        socialUrl = "https://twitter.com/" + socialInput;
                        // Spaces are removed after joining. For example, typing a b gives the
                        // prefix followed by ab.
                        socialUrl = socialUrl.replace( " ","" );
                        updateSocialMedia( user.getPersonCode(),socialUrl,"A" );
                        socialDialog.dismiss();
                        // The tint changes right away, before the server replies.
                        // loadProfileDetail sets it again after success.
                        twitterIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                    }
                }
                else if( facebookSelected )
                {
                    if( socialInput.equals( "" ) )
                    {
                        updateSocialMedia( user.getPersonCode(),"","B" );
                        socialDialog.dismiss();
                    }
                    else
                    {
                        socialUrl = "https://www.facebook.com/" + socialInput;
                        socialUrl = socialUrl.replace( " ","" );
                        updateSocialMedia( user.getPersonCode(),socialUrl,"B" );
                        socialDialog.dismiss();
                        facebookIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                    }
                }
                else if( instagramSelected )
                {
                    if( socialInput.equals( "" ) )
                    {
                        updateSocialMedia( user.getPersonCode(),"","C" );
                        socialDialog.dismiss();
                    }
                    else
                    {
                        socialUrl = "https://www.instagram.com/" + socialInput;
                        socialUrl = socialUrl.replace( " ","" );
                        updateSocialMedia( user.getPersonCode(),socialUrl,"C" );
                        socialDialog.dismiss();
                        instagramIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                    }
                }
                else if( linkedinSelected )
                {
                    if( socialInput.equals( "" ) )
                    {
                        updateSocialMedia( user.getPersonCode(),"","D" );
                        socialDialog.dismiss();
                    }
                    else
                    {
                        socialUrl = "https://www.linkedin.com/in/" + socialInput;
                        socialUrl = socialUrl.replace( " ","" ); //boşlukları silmek için
                        updateSocialMedia( user.getPersonCode(),socialUrl,"D" );
                        socialDialog.dismiss();
                        linkedinIcon.setColorFilter( Color.parseColor( "#2196F3" ) );
                    }
                }
            }
        } );

        Button cancel = socialDialog.findViewById( R.id.btn_cancel );
        cancel.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {

                // Cancel closes the dialog without a request.
                socialDialog.dismiss();
            }
        } );

        // Shown here, after the content and both buttons are wired.
        socialDialog.show();
        socialDialog.getWindow().setBackgroundDrawableResource( R.drawable.dialog_background );
    }

    /**
     * Builds and shows the photo options sheet: camera, gallery, fullscreen view, crop of the
     * cached current photo, and reset to default. A new BottomSheetDialog is made on each call.
     */
    private void showPhotoSheet()
    {

        // Collapses the screen's own bottom sheet first if it is expanded.
        if( bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED )
        {
            bottomSheetBehavior.setState( BottomSheetBehavior.STATE_COLLAPSED );
        }

        View view = getLayoutInflater().inflate( R.layout.opp_bottom_dialog,null );
        // Turns on the optional rows of the opp_bottom_dialog layout and relabels the storage row
        // as the gallery option.
        view.findViewById( R.id.lyt_current ).setVisibility( View.VISIBLE );
        view.findViewById( R.id.lyt_reset ).setVisibility( View.VISIBLE );
        view.findViewById( R.id.lyt_showimage).setVisibility( View.VISIBLE );
        TextView textView = view.findViewById( R.id.textView2 );
        textView.setText( "Galeriden Seç" );

        view.findViewById( R.id.lyt_camera ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                // openCamera may only request permissions; the sheet closes either way.
                openCamera();

                bottomSheetDialog.dismiss();
            }
        } );

        view.findViewById( R.id.lyt_storage ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                // Below API 19 the gallery option only closes the sheet.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                {
                    pickFromGallery();
                }
                bottomSheetDialog.dismiss();
            }
        } );

        view.findViewById( R.id.lyt_showimage).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                bottomSheetDialog.dismiss();

                // Fullscreen viewer with pinch zoom through PhotoViewAttacher. It shows
                // photoBitmap as it is now, which is null if no photo has been loaded.
                final Dialog builder = new Dialog( getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen );
                builder.requestWindowFeature( Window.FEATURE_NO_TITLE );
                builder.setContentView( R.layout.dialog_fullscreen_image );
                ImageView viewPhoto = (ImageView) builder.findViewById( R.id.image );
                viewPhoto.setImageBitmap( photoBitmap );
                final PhotoViewAttacher attacher = new PhotoViewAttacher( viewPhoto );
                attacher.setOnScaleChangeListener( new PhotoViewAttacher.OnScaleChangeListener()
                {

                    @Override
                    public void onScaleChange( float scaleFactor,float focusX,float focusY )
                    {

                        // On each scale change, the image view is reset to fill its parent,
                        // centred.
                        LinearLayout.LayoutParams lyrParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                        lyrParams.gravity = Gravity.CENTER;
                        attacher.getImageView().setLayoutParams( lyrParams );
                    }
                } );
                attacher.update();
                builder.setCancelable( true );

                builder.findViewById( R.id.bt_close ).setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        builder.dismiss();
                    }
                } );

                // Cancellable, so back or the close button dismisses it.
                builder.show();
            }
        } );

        view.findViewById( R.id.lyt_current ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                try
                {

                    // Starts from the cached copy written by loadProfileImage. A missing file
                    // throws FileNotFoundException, caught below as an IOException, so no crop
                    // dialog opens.
                    FileInputStream cachedStream = getActivity().openFileInput( user.getUserId().concat( ".png" ) );
                    photoBitmap = BitmapFactory.decodeStream( cachedStream );
                    cachedStream.close();
                    // The cached bitmap is copied into MediaStore so its bytes can be read back
                    // from a real file path.
                    photoUri = saveBitmapToUri( getActivity(),photoBitmap );

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //gelen resmi bytearray e cevirip jpg ye str

                    try
                    {
                        // Copies the MediaStore file 1 KB at a time. If reading fails, byteArray
                        // ends up empty and an empty cropping.jpg is written.
                        FileInputStream Fis = new FileInputStream( new File( UriPathUtils.getRealPath( getActivity(),photoUri ) ) );

                        byte[] b = new byte[1024];
                        int bytesRead;
                        while( (bytesRead = Fis.read( b )) != -1 )
                        {
                            bos.write( b,0,bytesRead );
                        }
                        Fis.close();
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    byte[] byteArray = bos.toByteArray();

                    File f = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" );
                    String path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" + File.separator + "cropping.jpg";

                    File folder = new File( f.getPath() );
                    File file = new File( path );

                    // Creates Pictures/Workplace if it is missing, before the write.
                    if( !folder.exists() )
                    {
                        folder.mkdirs();
                    }

                    FileOutputStream fos = null;

                    try
                    {
                        fos = new FileOutputStream( file );
                        fos.write( byteArray );
                        fos.flush();
                        fos.close();
                    }
                    catch( IOException e )
                    {
                        Log.e( "error",String.valueOf( byteArray.length ) );

                        e.printStackTrace();
                    }

                    // From here on, photoUri names the cropping.jpg copy, which uploadPhoto
                    // deletes after a successful upload.
                    photoUri = Uri.fromFile( file ); //uriyi bu dosya yapıyoruz dosyanın yolunu

                    if( bottomSheetDialog != null )
                    {
                        bottomSheetDialog.dismiss();
                    }

                    // Marks the flow start for the time window in deleteOldImages.
                    photoTimestamp = Calendar.getInstance().getTimeInMillis();
                    // Position 1 makes uploadPhoto also delete the photoUri file and a new copy of
                    // photoBitmap.
                    showCropDialog( 1 );
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        } );

        view.findViewById( R.id.lyt_reset ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setMessage( "Varsayılan resmi kullanmak istediğinize emin misiniz?" );

                // Yes closes the sheet if it is still open, then asks the server to reset the
                // photo. No only closes this prompt.
                builder.setCancelable( false ).setPositiveButton( "Evet",new DialogInterface.OnClickListener()
                {
                    public void onClick( final DialogInterface dialog,int id )
                    {

                        if( bottomSheetDialog != null )
                        {
                            bottomSheetDialog.dismiss();
                        }

                        dialog.cancel();
                        resetProfilePhoto();
                    }
                } )
                        .setNegativeButton( "Hayır",new DialogInterface.OnClickListener()
                        {
                            public void onClick( final DialogInterface dialog,int id )
                            {

                                dialog.cancel();
                            }
                        } );
                AlertDialog alert = builder.create();
                alert.show();
            }
        } );

        // Created after all handlers are wired; the handlers read this field when they run, not
        // when they are built.
        bottomSheetDialog = new BottomSheetDialog( getActivity() );
        bottomSheetDialog.setContentView( view );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // From API 21 the sheet's window gets a translucent status bar.
            bottomSheetDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        }

        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss( DialogInterface dialog )
            {
                // Nulling on dismiss lets the handlers tell whether the sheet is still showing.
                bottomSheetDialog = null;
            }
        } );
    }

    /**
     * Opens ProfileMapFragment with the user serialized as JSON under the key user. It is added
     * over the whole activity content rather than replacing anything, so this fragment stays
     * underneath and back removes the map.
     */
    private void openMyLocation()
    {

        Fragment mapFragment = new ProfileMapFragment();
        Bundle args = new Bundle();

        args.putString( "user",gson.toJson( user ) );
        mapFragment.setArguments( args );

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );

        transaction.add(android.R.id.content,mapFragment).addToBackStack( null ).commit();
    }

    /**
     * position is the settings list row. 0, or any unknown value, shows personal info. 1 shows the
     * presences, or the presence empty message when both lists are empty at tap time.
     */
    private void updatePresenceVisibility( int position )
    {
        // Hidden first, so only the presence branch can show it again.
        presenceEmptyMessage.setVisibility( View.GONE );

        switch( position )
        {
            case 0:
            default:
                personalInfoLayout.setVisibility( View.VISIBLE );
                presenceLayout.setVisibility( View.GONE );
                break;
            case 1:
                personalInfoLayout.setVisibility( View.GONE );
                // The lists are filled by loadPresences, so a tap before its reply sees them
                // empty.
                if( tracks.size() == 0 && otherPresences.size() == 0 )
                {
                    presenceLayout.setVisibility( View.GONE );
                    presenceEmptyMessage.setVisibility( View.VISIBLE );
                }
                else
                {
                    presenceLayout.setVisibility( View.VISIBLE );
                    presenceEmptyMessage.setVisibility( View.GONE );
                }
                break;
        }
    }

    /**
     * Called from SaveCropCallback. It scales the image to 500 by 500 whatever its aspect ratio,
     * compresses it as JPEG at quality 50, derives a MIME type from photoUri, and uploads the
     * result from Workplace/cropping.jpg.
     */
    final void uploadCroppedBitmap( Bitmap bm,final int screenPosition )
    {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

        //yüklenen resmi yeniden boyutlandırıyoruz
        Bitmap bitmap = Bitmap.createScaledBitmap( bm,500,500,true );
        bitmap.compress( Bitmap.CompressFormat.JPEG,50,byteArrayBitmapStream );

        final byte[] b = byteArrayBitmapStream.toByteArray();

        ContentResolver cR = getActivity().getContentResolver();
        // Maps the resolver's type to an extension, then back to a type. A type image/png gives
        // png and is sent as image/png. When no extension is found, image/jpeg is used.
        String type = MimeTypeMap.getSingleton().getExtensionFromMimeType( cR.getType( photoUri ) );

        if( type == null )
        {
            type = "image/jpeg";
        }
        else if( !type.contains( "image" ) )
        {
            type = "image/" + type;
        }

        File f = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" );
        // The same cropping.jpg path the pick flows use, so uploadPhoto overwrites that copy with
        // the compressed bytes.
        String path = f.getPath() + File.separator + "cropping.jpg";

        uploadPhoto( type,path,b,screenPosition );
    }

    /**
     * Builds the crop dialog and shows it only once photoBitmap has loaded into the CropImageView.
     * screenPosition travels through CropButtonClickListener to uploadPhoto, and every dismiss
     * runs deleteOldImages.
     */
    private void showCropDialog( final int screenPosition )
    {

        photoDialog = new Dialog( getActivity() );
        photoDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        photoDialog.setContentView( R.layout.dialog_profile_photo );
        photoDialog.setCancelable( true );

        // CropButtonClickListener disables this icon on tap; each new dialog starts with it
        // enabled.
        photoDialog.findViewById( R.id.ivChecked ).setEnabled( true );
        photoDialog.findViewById( R.id.ivChecked ).setClickable( true );

        photoDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss( DialogInterface dialog )
            {
                // Any dismiss, including after a successful crop, clears the Workplace folder and
                // the recent pictures in the flow window.
                deleteOldImages();
            }
        } );

        photoDialog.findViewById( R.id.bt_close ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                try
                {
                    // Close restores photoBitmap from the cached server copy, dropping the picked
                    // image. A read failure is ignored and the dialog still closes.
                    FileInputStream cachedStream = getActivity().openFileInput( user.getUserId() + ".png" );
                    photoBitmap = BitmapFactory.decodeStream( cachedStream );
                    cachedStream.close();
                }
                catch( IOException e )
                {
                }
                photoDialog.dismiss();
            }
        } );

        photoDialog.findViewById( R.id.ivTakePhoto ).setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                // Dismissing first runs deleteOldImages and resets photoTimestamp, and then a new
                // capture starts.
                photoDialog.dismiss();
                openCamera();

            }
        } );

        // Created before the try block so the load callbacks and the catch block can close it.
        final Dialog progressDialog = new Dialog( getActivity() );

        final CropImageView imageView = (CropImageView) photoDialog.findViewById( R.id.cropImageView );
        imageView.setHandleShowMode( CropImageView.ShowMode.SHOW_ALWAYS );
        imageView.setGuideShowMode( CropImageView.ShowMode.SHOW_ON_TOUCH );
        // Circle-square crop mode, with handles always shown and guides only while touching.
        imageView.setCropMode( CropImageView.CropMode.CIRCLE_SQUARE );    //default ayarlamalar

        photoDialog.findViewById( R.id.ivRotateRight ).setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                // Rotates a quarter turn clockwise; the left icon turns counter-clockwise.
                imageView.rotateImage( CropImageView.RotateDegrees.ROTATE_90D );
            }
        } );

        //resmi sola döndür....
        photoDialog.findViewById( R.id.ivRotateLeft ).setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                imageView.rotateImage( CropImageView.RotateDegrees.ROTATE_M90D );
            }
        } );

        //resmi kırpma işlemi

        photoDialog.findViewById( R.id.ivChecked ).setOnClickListener(
                new CropButtonClickListener( ProfileFragment.this,screenPosition ) );

        try
        {
            progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            progressDialog.setContentView( R.layout.dialog_loading );
            progressDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
            progressDialog.setCancelable( false );

            RelativeLayout layout = progressDialog.findViewById( R.id.lyt_progress );
            TextView messageContent = progressDialog.findViewById( R.id.message );

            messageContent.setText( "İşlem Yapılıyor. Lütfen Bekleyiniz." );
            layout.setAlpha( 1.0f );
            progressDialog.show();

            // The image loads from a new MediaStore copy of photoBitmap, not from photoUri.
            Uri uri = saveBitmapToUri( getActivity(),photoBitmap );

            imageView.load( uri ).execute( new LoadCallback()
            {

                @Override
                public void onSuccess()
                {

                    progressDialog.dismiss();

                    // The crop dialog is only shown here, after the image has loaded.
                    photoDialog.show();
                }

                @Override
                public void onError( Throwable e )
                {
                    // On a load error, both dialogs close and a snackbar explains.
                    progressDialog.dismiss();
                    photoDialog.dismiss();
                    AppUtils.showErrorSnackbar( getActivity(),"Resim yüklenirken hata oluştu!" );
                }
            } );
        }
        catch( Exception e )
        {
            // Catches setup failures before loading starts; the crop dialog has not been shown at
            // that point.
            progressDialog.dismiss();
            AppUtils.showErrorSnackbar( getActivity(),"Hata Oluştu! Tekrar Deneyin" );
        }
    }

    /**
     * Posts the person code, link and type code. On success it reloads the whole profile detail,
     * which redraws the icon tints, the stored links and the hierarchy.
     */
    private void updateSocialMedia( final String personCode,final String url,final String TypeCode )
    {

        Request<String> request = new StringRequest( Request.Method.POST, "https://extranet.company.example/workflow/eprofil/socialmedia",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String resp )
                    {

                        GeneralResponse resultObject = gson.fromJson( resp,GeneralResponse.class );

                        if( !resultObject.isHasError() )
                        {
                            AppUtils.showSuccessSnackbar( getActivity(),"Sosyal Medya Bilgisi Güncellenmiştir." );
                            // The reload refreshes the stored links, so the next dialog opens with
                            // the saved value.
                            loadProfileDetail();
                        }
                        else
                        {
                            AppUtils.showErrorSnackbar( getActivity(),resultObject.getMessage() );
                        }
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {

                if( getActivity() != null )
                {

                    NetworkResponse response = error.networkResponse;

                    if( response == null )
                    {
                        AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                    }
                    else
                    {

                        switch(response.statusCode)
                        {

                            case 500:

                                AppUtils.showErrorSnackbar( getActivity(),getString( R.string.er_service ) );
                                Log.i( "Splash","Sunucu Erişim Hatası" );

                                break;
                            case 400:

                                AppUtils.showErrorSnackbar( getActivity(),"Beklenmeyen hata!" );
                                Log.i( "Splash","Hatalı İstek" );

                                break;
                        }
                    }
                }
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {

                JsonObject jsonObjQuery = new JsonObject();
                // The body reads the person code from the user field.
                jsonObjQuery.addProperty( "personCode",user.getPersonCode() );
                jsonObjQuery.addProperty( "socialURL",url );
                jsonObjQuery.addProperty( "typeCode",TypeCode );

                String requestBody = jsonObjQuery.toString();

                try
                {
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                }
                catch( UnsupportedEncodingException uee )
                {
                    VolleyLog.wtf( "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody,"utf-8" );
                    return null;
                }
            }
        };

        request.setTag( "MEP_WF" );
        RequestSingleton.getInstance( getActivity() ).addToRequestQueue( request );
    }

    /**
     * animateRotation rotates the arrow and reports the direction. A rotation of 0 means
     * collapsed, so the panel expands when the arrow was at 0 and collapses otherwise.
     */
    private void toggleInfoPanel(View v)
    {

        if( animateRotation( v ) )
        {
            ViewAnimations.expandWithListener( expandInfoLayout,new ViewAnimations.FinishCallback()
            {
                @Override
                public void onFinish()
                {
                }
            } );
        }
        else
        {
            ViewAnimations.collapse( expandInfoLayout );
        }
    }

    /**
     * Asks the media scanner to rescan the external storage root, so media listings drop removed
     * pictures. Results are only logged.
     */
    public void scanMediaStorage()
    {
        Log.e( "-->"," >= " + Build.VERSION.SDK_INT );
        MediaScannerConnection.scanFile( getActivity(),
                new String[]{Environment.getExternalStorageDirectory().toString()},null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted( String path,Uri uri )
                    {
                        Log.e( "ExternalStorage","Scanned " + path + ":" );
                        Log.e( "ExternalStorage","-> uri=" + uri );
                    }

                } );
    }

    /**
     * Deletes the file at path if it exists and triggers a media rescan on success; a failed
     * delete is only logged. A null path throws NullPointerException from the File constructor.
     */
    public void deleteFile( String path )
    {

        File fdelete = new File( path );

        if( fdelete.exists() )
        {
            if( fdelete.delete() )
            {
                Log.e( "-->","file Deleted :" + path );
                scanMediaStorage();
            }
            else
            {
                Log.e( "-->","file not Deleted :" + path );
            }
        }
    }

    /**
     * Inserts b into the MediaStore images collection with a random UUID title ending in .png and
     * returns its content URI. Each call adds a new entry. Any exception, including from a null
     * bitmap, returns null.
     */
    public Uri saveBitmapToUri( Context context,Bitmap b )
    {
        String imageSaveUrl;
        Uri uri;
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            b.compress( Bitmap.CompressFormat.JPEG,60,byteArrayOutputStream );

            imageSaveUrl = MediaStore.Images.Media.insertImage( context.getContentResolver(),b,UUID.randomUUID().toString() + ".png",UUID.randomUUID().toString() );
            // insertImage returns null on failure, and Uri.parse of null throws. The catch below
            // turns that into a null result as well.
            uri = Uri.parse( imageSaveUrl );
        }
        catch( Exception e )
        {
            return null;
        }
        return uri;
    }

    /**
     * Opens an image picker on the MediaStore images collection with result code 4 when both
     * storage permissions are held or the API is below 23. Otherwise it requests both permissions
     * with code 2.
     */
    public void pickFromGallery()
    {

        //Create an Intent with action as ACTION_PICK
        if( (ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            Intent intent = new Intent( Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            // Launching the Intent
            startActivityForResult( Intent.createChooser( intent,"Profil Resmi Yükle" ),4 );
        }
        else
        {
            ActivityCompat.requestPermissions( getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},2 );
        }
    }

    /**
     * Animates v over 200 ms to 180 degrees if it is exactly at 0, or back to 0 otherwise. It
     * returns true when it turned toward 180. During an unfinished animation the rotation is
     * between the two, so a quick second tap heads back to 0 and returns false.
     */
    public boolean animateRotation( View v )
    {

        boolean toggleValue = false;
        float r = v.getRotation();

        ViewPropertyAnimator animator = v.animate().setDuration( 200 );

        if( r == 0 )
        {
            toggleValue = true;
            animator.rotation( 180.0f );
        }
        else
        {
            toggleValue = false;
            animator.rotation( 0 );
        }

        return toggleValue;
    }

    /**
     * Request codes: 4 is a gallery pick, and any other code is treated as a camera capture from
     * openCamera. Each success path copies the source to Pictures/Workplace/cropping.jpg, decodes
     * that copy into photoBitmap, points photoUri at it, sets photoTimestamp and opens the crop
     * dialog. A result other than OK only runs the cleanup.
     */
    @Override
    public void onActivityResult( int requestCode,int resultCode,Intent data )
    {
        super.onActivityResult( requestCode,resultCode,data );
        if( resultCode == Activity.RESULT_OK )
        {
            if( requestCode == 4 )
            {

                // A picker returning OK with no data does nothing.
                if( data == null )
                {
                    return;
                }
                try
                {
                    Uri selectedImage = data.getData();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //gelen resmi bytearray e cevirip jpg ye str

                    try
                    {
                        // getRealPath resolves the picked URI to a file path. If reading fails,
                        // byteArray stays empty.
                        FileInputStream Fis = new FileInputStream( new File( UriPathUtils.getRealPath( getActivity(),selectedImage ) ) );

                        byte[] b = new byte[1024];
                        int bytesRead;
                        while( (bytesRead = Fis.read( b )) != -1 )
                        {
                            bos.write( b,0,bytesRead );
                        }
                        Fis.close();
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    byte[] byteArray = bos.toByteArray();

                    File f = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" );
                    String path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" + File.separator + "cropping.jpg";

                    File folder = new File( f.getPath() );
                    File file = new File( path );

                    if( !folder.exists() )
                    {
                        folder.mkdirs();
                    }

                    FileOutputStream fos = null;

                    try
                    {
                        fos = new FileOutputStream( file );
                        fos.write( byteArray );
                        fos.flush();
                        fos.close();
                    }
                    catch( IOException e )
                    {
                        Log.e( "error",String.valueOf( byteArray.length ) );

                        e.printStackTrace();
                    }

                    // The copy, not the picked original, becomes the source for decoding and later
                    // for photoUri.
                    selectedImage = Uri.fromFile( file ); //uriyi bu dosya yapıyoruz dosyanın yolunu

                    Bitmap bitmap = BitmapFactory.decodeFile( UriPathUtils.getRealPath( getActivity(),selectedImage ) );
                    bitmap.compress( Bitmap.CompressFormat.JPEG,90,bos );
                    byte[] arr = bos.toByteArray();
                    photoBitmap = BitmapFactory.decodeByteArray( arr,0,arr.length );

                    photoUri = selectedImage;

                    // Marks the flow start for the time window in deleteOldImages.
                    photoTimestamp = Calendar.getInstance().getTimeInMillis();

                    // Position 0 marks a gallery pick, so uploadPhoto skips the two extra
                    // deletions.
                    showCropDialog( 0 );
                }
                catch( Exception e )
                {
                    // Any failure in this path, such as an undecodable copy, only shows a toast.
                    AppUtils.showErrorToast( getActivity(),"Medya Yüklenemedi. Medya Içeriği Bozuk!" );
                }

            }
            else
            {
                try
                {
                    Bitmap bitmap;

                    // Code 1 wrote to a file URI, which is decoded from its path. Code 2 wrote to
                    // a MediaStore URI, read through the content resolver.
                    if( requestCode == 1 )
                    {
                        bitmap = BitmapFactory.decodeFile( UriPathUtils.getRealPath( getActivity(),photoUri ) );
                    }
                    else
                    {
                        bitmap = MediaStore.Images.Media.getBitmap( getActivity().getContentResolver(),photoUri );
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //gelen resmi bytearray e cevirip jpg ye str

                    try
                    {
                        // The capture is copied from photoUri's real path into cropping.jpg, the
                        // same way as a gallery pick.
                        FileInputStream Fis = new FileInputStream( new File( UriPathUtils.getRealPath( getActivity(),photoUri ) ) );

                        byte[] b = new byte[1024];
                        int bytesRead;
                        while( (bytesRead = Fis.read( b )) != -1 )
                        {
                            bos.write( b,0,bytesRead );
                        }
                        Fis.close();
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    byte[] byteArray = bos.toByteArray();

                    File f = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" );
                    String path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath() + File.separator + "Workplace" + File.separator + "cropping.jpg";

                    File folder = new File( f.getPath() );
                    File file = new File( path );

                    if( !folder.exists() )
                    {
                        folder.mkdirs();
                    }

                    FileOutputStream fos = null;

                    try
                    {
                        fos = new FileOutputStream( file );
                        fos.write( byteArray );
                        fos.flush();
                        fos.close();
                    }
                    catch( IOException e )
                    {
                        Log.e( "error",String.valueOf( byteArray.length ) );

                        e.printStackTrace();
                    }

                    // After this, photoUri points at the copy rather than the capture's own
                    // location.
                    final Uri selectedImage = Uri.fromFile( file ); //uriyi bu dosya yapıyoruz dosyanın yolunu

                    bitmap = BitmapFactory.decodeFile( UriPathUtils.getRealPath( getActivity(),selectedImage ) );
                    bitmap.compress( Bitmap.CompressFormat.JPEG,90,bos );
                    byte[] arr = bos.toByteArray();
                    photoBitmap = BitmapFactory.decodeByteArray( arr,0,arr.length );

                    photoUri = selectedImage;

                    photoTimestamp = Calendar.getInstance().getTimeInMillis();

                    // Position 1 makes uploadPhoto also delete the photoUri file and a new copy of
                    // photoBitmap.
                    showCropDialog( 1 );
                }
                catch( Exception e )
                {
                    AppUtils.showErrorToast( getActivity(),"Hata Oluştu.Lütfen Tekrar Deneyin." );
                }
            }
        }
        else
        {
            // Cancelled or failed results still empty the Workplace folder and, if a flow has
            // started, remove recent timestamp-named pictures.
            deleteOldImages();
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // The cast requires MainActivity to implement MainActivityCallback. With any other host,
        // activityCallback stays null.
        if( context instanceof MainActivity )
        {
            activityCallback = (MainActivityCallback) context;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Lets this fragment replace the toolbar menu in onCreateOptionsMenu.
        setHasOptionsMenu( true );

        gson = new Gson();

        if( getArguments() != null )
        {
            // The user arrives as JSON under the argument key user. Every view binding and request
            // body needs it.
            user = gson.fromJson( getArguments().getString( "user" ),User.class );
        }

        // Without a user argument, user is null here and this call throws, so the fragment cannot
        // be created without one.
        user.getUsername();
        // Replaces the static titles with resource strings before settingsAdapter reads them.
        sectionTitles = new String[]{ getString( R.string.profileMyInfo ),getString( R.string.profilePresence ) };

        otherPresences = new ArrayList<>();
        tracks = new ArrayList<>();

        // The adapters wrap the shared lists, so loadPresences only needs to refill the lists and
        // notify.
        otherPresenceAdapter = new PresenceOtherAdapter( otherPresences,null );
        trackAdapter = new PresenceTrackAdapter( tracks,null );

        settingsAdapter = new ArrayAdapter<>( getActivity(),android.R.layout.simple_list_item_1,sectionTitles );

        //Check Permission for Read and Write External Storage...
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // Each missing permission is requested separately with code 3, which
            // onRequestPermissionsResult does not act on.
            if( ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE ) !=
                    PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions( getActivity(),new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},3 );
            }
            else
            {
                Log.d( "Permission Read","Read permission granted" );
            }

            if( ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE ) !=
                    PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions( getActivity(),new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},3 );
            }
            else
            {
                Log.d( "Permission Write","Write permission granted" );
            }

            if( ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.MANAGE_DOCUMENTS ) !=
                    PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions( getActivity(),new String[]{android.Manifest.permission.MANAGE_DOCUMENTS},3 );
            }
            else
            {
                Log.d( "Permission M.Documents","Manage Documents permission granted" );
            }
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,MenuInflater inflater )
    {
        // Removes items the host already placed, so this screen's toolbar has only my business card.
        menu.clear();
        // The item opens the business card screen through the host callback; returning true marks
        // the click as handled.
        menu.add( R.string.dijital_kartvizit ).setOnMenuItemClickListener( item -> { activityCallback.navigateTo( "businesscard",null ); return true; } );
        super.onCreateOptionsMenu( menu,inflater );
    }

    /**
     * Binds the views, shows the cached photo, and wires the settings list, panel toggle, photo
     * sheet, location and social icons. It then starts the presence and profile loads and one
     * cleanup pass.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState )
    {

        final View layout = inflater.inflate( R.layout.fragment_profile_2,container,false );

        Toolbar toolbar = layout.findViewById( R.id.toolbar );
        toolbar.setNavigationIcon( R.drawable.ic_menu );

        progressLayout = layout.findViewById( R.id.progress );
        RelativeLayout imageProgress = layout.findViewById( R.id.imageprogress );
        contentScroll = layout.findViewById( R.id.nested_content );

        idText = layout.findViewById( R.id.pr_tc_no );
        birthdateText = layout.findViewById( R.id.pr_birthdate );
        birthplaceText = layout.findViewById( R.id.pr_birthplace );
        mobileText = layout.findViewById( R.id.pr_mobile );
        phoneText = layout.findViewById( R.id.pr_phone );
        emailText = layout.findViewById( R.id.pr_email );
        addressText = layout.findViewById( R.id.pr_address );
        departmentText = layout.findViewById( R.id.pr_dept );

        titleText = layout.findViewById( R.id.pr_title );
        managerText = layout.findViewById( R.id.pr_op_manager );
        hierarchyHolder = layout.findViewById( R.id.hier_holder );

        LinearLayout picturePanel = layout.findViewById( R.id.llExpansion );
        expandInfoLayout = layout.findViewById( R.id.lyt_expand_info );
        personalInfoLayout = layout.findViewById( R.id.personelInfo );
        presenceLayout = layout.findViewById( R.id.personelPresence );
        toggleInfoButton = layout.findViewById( R.id.btToggleInfo );
        categoryText = layout.findViewById( R.id.currentCategory );

        otherPresenceList = layout.findViewById( R.id.personelOtherPresence );
        trackList = layout.findViewById( R.id.personelTrack );

        trackEmptyMessage = layout.findViewById( R.id.tvTrackEmptyListMessage );
        otherEmptyMessage = layout.findViewById( R.id.tvOtherEmptyListMessage );

        presenceEmptyMessage= layout.findViewById(R.id.tvPresenceEmptyListMessage);

        TextView nameSurname = layout.findViewById( R.id.person_name );
        TextView companyName = layout.findViewById( R.id.companyName );

        // Name and company come straight from the argument user, before any request returns.
        nameSurname.setText( user.getFullName() );
        companyName.setText( user.getCompanyName() );

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        profileImage = layout.findViewById( R.id.prof_image );
        // Shows the cached copy from an earlier loadProfileImage; a missing file is only logged.
        // Each time a photo is found, a new MediaStore copy is made for photoUri.
        if( user.hasPhoto() )
        {
            try
            {
                FileInputStream photoStream = getActivity().openFileInput( user.getUserId() + ".png" );
                Bitmap bitmap = BitmapFactory.decodeStream( photoStream );
                photoStream.close();
                profileImage.setImageBitmap( bitmap );
                photoBitmap = bitmap;
                photoUri = saveBitmapToUri( getActivity(),bitmap );
            }
            catch( IOException e )
            {
                Log.e( "ProfileFragment","Profile Foto:" + e.getMessage() );
            }
        }

        imageProgress.setVisibility( View.GONE );
        profileImage.setVisibility( View.VISIBLE );

        itemLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
        // Computed here because converting 50dp needs the display metrics.
        indentStep = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,50f,getResources().getDisplayMetrics() );

        LinearLayout presenceParentLayout = layout.findViewById( R.id.linearPresenceLayout );
        // Made visible once here; updatePresenceVisibility then switches between its sections.
        presenceParentLayout.setVisibility( View.VISIBLE );

        otherPresenceList.setLayoutManager( new LinearLayoutManager( getContext() ) );
        otherPresenceList.addItemDecoration( new DividerItemDecoration( getContext(),DividerItemDecoration.VERTICAL ) );

        trackList.setLayoutManager( new LinearLayoutManager( getContext() ) );
        trackList.addItemDecoration( new DividerItemDecoration( getContext(),DividerItemDecoration.VERTICAL ) );

        ListView settingList = layout.findViewById( R.id.settingList );
        settingList.setAdapter( settingsAdapter );
        settingList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent,View view,int position,long id )
            {

                // A row tap sets the header text, toggles the info panel and switches sections by
                // position.
                String selected = (String) parent.getItemAtPosition( position );
                categoryText.setText( selected );

                toggleInfoPanel( toggleInfoButton );
                updatePresenceVisibility( position );
            }
        } );

        // Bound so that showPhotoSheet can collapse this sheet before opening the options sheet.
        bottomSheetBehavior = BottomSheetBehavior.from( layout.findViewById( R.id.bottom_sheet ) );

        profileImage.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Tapping the photo opens the options sheet; the crop flows start from there.
                showPhotoSheet();
            }
        } );

        toggleInfoButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // The arrow button and the panel header both run the same toggle on the arrow
                // view.
                toggleInfoPanel( toggleInfoButton );
            }
        } );

        // Toggle the information panel when the panel header is clicked
        picturePanel.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                toggleInfoPanel( toggleInfoButton );
            }
        } );

        locationIcon = layout.findViewById( R.id.ic_loc );
        locationIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Opens the map with the current user.
                openMyLocation();
            }
        } );

        twitterIcon = layout.findViewById( R.id.ic_twit );
        twitterIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Exactly one flag is true before the dialog is built, because
                // setupSocialDialogContent picks the first true flag in order.
                twitterSelected = true;
                facebookSelected = false;
                instagramSelected = false;
                linkedinSelected = false;
                setupSocialDialog();
                setupSocialDialogContent();
            }
        } );

        facebookIcon = layout.findViewById( R.id.ic_face );
        facebookIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                twitterSelected = false;
                facebookSelected = true;
                instagramSelected = false;
                linkedinSelected = false;

                setupSocialDialog();
                setupSocialDialogContent();
            }
        } );

        instagramIcon = layout.findViewById( R.id.ic_insta );
        instagramIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                twitterSelected = false;
                facebookSelected = false;
                instagramSelected = true;
                linkedinSelected = false;
                setupSocialDialog();
                setupSocialDialogContent();
            }
        } );

        linkedinIcon = layout.findViewById( R.id.ic_linkedin );
        linkedinIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                twitterSelected = false;
                facebookSelected = false;
                instagramSelected = false;
                linkedinSelected = true;
                setupSocialDialog();
                setupSocialDialogContent();
            }
        } );

        // The two loads run in parallel; only loadProfileDetail hides the progress layout.
        loadPresences();
        loadProfileDetail();
        // With photoTimestamp at 0, this pass only empties the Workplace folder.
        deleteOldImages();

        return layout;
    }

    /**
     * Acts only on code 1, the camera request from openCamera. If the first result, camera, was
     * granted, openCamera runs again and checks all three permissions. Other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,String permissions[],int[] grantResults )
    {
        switch( requestCode )
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if( grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    {
                        switch( requestCode )
                        {
                            case 1:
                                // openCamera checks every permission again, so a denied storage
                                // permission leads to a new request.
                                openCamera();
                                break;
                            case 2:
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                                {
                                    pickFromGallery();
                                }
                                break;
                        }
                    }
                }
                return;
            }
        }
    }
}
