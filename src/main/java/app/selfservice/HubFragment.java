/*
 * Shows a paged feed of posts fetched with Volley POST requests, and lets the user write or edit
 * posts with text, a location, photos, one video and documents, like or delete posts, see
 * colleagues' birthdays and send them messages. onCreate builds the state every later callback
 * uses: gson, the attachment lists, the three adapters and the two reusable dialogs. onCreateView
 * wires paging and refresh, and onCreateOptionsMenu wires the birthday badge. Attachments from the
 * camera, the video recorder and the system picker come back through onActivityResult into three
 * parallel media lists and two document lists. While a post is being edited, currentPostId is set
 * and each new attachment is uploaded at once; otherwise the media are read into memory and passed
 * to submitPost with the new post. A completed multi-file upload clears those lists and reloads
 * the feed from the top with loadPosts(true).
 */
package app.selfservice;

import tcking.github.com.giraffeplayer2.GiraffePlayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import filecache.FileCache;

import tcking.github.com.giraffeplayer2.VideoInfo;

import com.android.volley.toolbox.StringRequest;

import com.google.gson.reflect.TypeToken;

import androidx.core.view.MenuItemCompat;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import network.DocumentRequest;
import network.DocumentResponse;
import network.FileData;
import network.MultipartRequest;

import app.adapters.BirthdayAdapter;
import app.adapters.ImageGridAdapter;
import app.adapters.PostAdapter;
import app.adapters.ProfileAutoCompleteAdapter;

import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import adapter.ReloadListener;

import valvotec.library.videocompressor.VideoCompressor;
import valvotec.mepsanwflow.R;

import com.hendraanggrian.socialview.commons.Hashtag;
import com.hendraanggrian.socialview.commons.HashtagAdapter;
import com.hendraanggrian.socialview.commons.Mention;
import com.hendraanggrian.socialview.commons.MentionAdapter;

import tcking.github.com.giraffeplayer2.VideoView;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Media;
import valvotec.model.Post;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * ReloadListener is implemented only to defer work: reload() sets a flag, and the next
 * onCreateView reads that flag and reloads the feed.
 */
public class HubFragment extends Fragment implements ReloadListener {

    /**
     * Parsed from the "user" argument in onCreate. Its userId goes into the body of almost every
     * request below, and its company code goes into the uploads and the media fetches.
     */
    User currentUser;
    /**
     * Built in onCreate with a date pattern for ISO timestamps that end in a literal Z. Every
     * server answer is first parsed into a GeneralResponse with it, and lists are then parsed a
     * second time from that response's data string.
     */
    Gson gson;
    /**
     * Posts loaded so far, in page order. Its size is the paging offset in buildPostsParams, so
     * clearing it before a reload restarts paging at zero.
     */
    private List<Post> posts;
    /**
     * Users who have a birthday, filled by loadBirthdays and shown by birthdayAdapter. An empty
     * list means not yet loaded; both the count answer and the menu click test for that.
     */
    private List<User> birthdayUsers;
    /**
     * Colleague profiles from loadProfiles. They feed the mention suggestions of the post dialog
     * and the recipient field of the message dialog, and each dialog reads them when it is opened.
     */
    private List<Profile> profiles;
    /**
     * Total post count from the last page answer. At -1 the endless-scroll test posts.size() <
     * totalPostCount is false for every size, so scrolling requests no extra page before the first
     * answer arrives.
     */
    private int totalPostCount = -1;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView postList;
    private View rootView, backDrop, emptyView;
    /**
     * True from the start of loadPosts until its answer or error. onLoadMore skips fetching while
     * it is set, so scrolling does not start a second page while one is in flight.
     */
    private boolean loading = false;
    /**
     * The posts page in flight, cancelled by a loadPosts that clears the list so its late answer is
     * not appended.
     */
    private StringRequest postsRequest;
    /**
     * Shows the posts and receives post actions through PostActionListener. loadPosts notifies it
     * after each change to posts, and deletePost removes items through it.
     */
    PostAdapter postAdapter;
    private BirthdayAdapter birthdayAdapter;
    private ProfileAutoCompleteAdapter profileAdapter;
    /**
     * Built once in onCreate and reused. showBirthdayDialog and showMessageDialog only refill them
     * before showing them.
     */
    private Dialog birthdayDialog, messageDialog;
    /**
     * Created in onCreateView. loadPosts(true) resets its state so that paging counts start again
     * after the list is cleared.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * Full-screen progress view, shown until the first answer of the posts, birthday count or
     * birthday list request hides it.
     */
    RelativeLayout progressLayout;
    private RelativeLayout loadingLayout, contentLayout;
    private NestedScrollView attachmentsScroll;
    /**
     * reloadOnResume is set by reload() and consumed in onCreateView. dialogActive is set each
     * time the add-post dialog opens and is checked when the delayed submit fires.
     */
    private boolean reloadOnResume = false, dialogActive = true;
    /**
     * Badge on the birthday menu item. loadBirthdayCount writes the count into it, and the text
     * "0" makes the menu click open the dialog instead of fetching the list.
     */
    private TextView birthdayCountView;
    /**
     * When true, a posts answer scrolls to the top and handles pending arguments, such as shared
     * media or a comment target. onLoadMore sets it false for later pages; a refresh and a
     * completed upload set it true again.
     */
    boolean resetPosts = true;
    /**
     * Set while a like request is in flight, and cleared by its answer or by its error.
     */
    boolean liking = false;
    /**
     * JPEG output of the last photo re-encoding. Each photo path creates a new buffer before
     * writing into it.
     */
    private ByteArrayOutputStream imageBuffer;
    /**
     * currentPostId holds the id of the post being edited and is empty for a new post; while it is
     * not empty, each added attachment is uploaded to that post at once. receiverId is the chosen
     * message recipient, and an empty string means none is chosen.
     */
    private String currentPostId = "", receiverId = "";
    /**
     * Per-attachment type (image or video) and MIME type, read at the same index as mediaPaths.
     * The delete paths remove one index from all three lists, and the submit reads mediaMimeTypes
     * by the mediaPaths index.
     */
    private List<String> mediaTypes, mediaMimeTypes;
    /**
     * A mediaPaths entry is either a local file path, which contains "/", or the server id of an
     * attachment of an edited post. The media click and long-click handlers tell the two apart by
     * that slash. The document lists hold names or paths together with their MIME types.
     */
    List<String> mediaPaths, documentPaths, documentMimeTypes;
    /**
     * Where the camera writes the photo. After onActivityResult it points at the re-encoded copy
     * saved to MediaStore, and the accept button of the preview reads that copy.
     */
    private Uri photoUri = null;
    /**
     * Last decoded photo. When it is null, showCameraPreview opens the camera instead of the
     * preview.
     */
    private Bitmap cameraBitmap = null;
    /**
     * Reassigned each time the add-post dialog opens, so it refers to the list of the dialog
     * currently open.
     */
    private RecyclerView mediaList;
    private ImageGridAdapter mediaAdapter;
    /**
     * Holds the document chips of the open add-post dialog. It is reassigned and emptied each time
     * the dialog opens.
     */
    private FlexboxLayout flexbox;
    /**
     * Allows one video per post. It is set after a compressed video is added, and cleared when the
     * dialog opens and when an unsent media item is removed. The video buttons refuse while it is
     * set.
     */
    private boolean videoAttached = false;



    /**
     * Adds one removable chip per document to flexbox. The id tag tells the two kinds apart: an
     * empty tag is a document chosen in this dialog and not on the server, and any other value is
     * the server id of a document already attached to the edited post.
     */
    private void addDocumentView(String fileName, String documentId) {
        final ViewGroup newView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_file, null, false);
        TextView fileNameText = newView.findViewById(R.id.fileName);
        // Shows only the part after the last slash, e.g. "/storage/Download/report.pdf" shows
        // "report.pdf". A plain name has no slash, so lastIndexOf gives -1, the start index
        // becomes 0 and the whole name is kept.
        fileNameText.setText(fileName.substring(fileName.lastIndexOf("/") + 1));
        newView.findViewById(R.id.layout).setTag(documentId);
        newView.findViewById(R.id.deleteDocument).setTag(documentId);
        // The strip is made visible here, so every path that adds a chip also reveals the strip.
        attachmentsScroll.setVisibility(View.VISIBLE);
        newView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        newView.findViewById(R.id.deleteDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // An empty tag marks a document that is not uploaded yet
                if (view.getTag().toString().equals("")) {
                    flexbox.removeView(newView);
                    if (flexbox.getChildCount() == 0) {
                        attachmentsScroll.setVisibility(View.GONE);
                    }
                    AppUtils.showInfoToast(getActivity(), "Döküman Silindi...");
                } else {
                    // A server document is removed only after the user confirms, because the
                    // delete is sent to the server at once.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Dökümanı gönderiden silmek istediğinize emin misiniz?");
                    builder.setCancelable(false)
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Index -1 tells deleteDocument not to touch the media lists,
                                    // because documents live in flexbox and in the document lists.
                                    // The chip is removed right away, before the server answers.
                                    deleteDocument(view.getTag().toString(), -1);
                                    flexbox.removeView(newView);
                                    if (flexbox.getChildCount() == 0) {
                                        attachmentsScroll.setVisibility(View.GONE);
                                    }
                                }
                            }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }}
        });
        flexbox.addView(newView);
    }

    /**
     * Deletes a post on the server. index is the post's adapter position, or -1 when the call
     * rolls back a post whose media failed in uploadPostMedias; with -1 nothing local changes and
     * no success message is shown.
     */
    final void deletePost(final int index, final String postId) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    if (index != -1) {
                        postAdapter.removeItem(index);
                        AppUtils.showSuccessSnackbar(getActivity(), "Gönderi Silindi...");
                        // After the last post is removed the empty view is shown, just as for an
                        // empty page answer in loadPosts.
                        if (posts.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time Volley answers, so the activity is
                // checked before a snackbar is shown.
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built in getBody, which Volley calls when it sends the request, so
                // it reads currentUser at that moment.
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                jObj.addProperty("postId", postId);
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        // All requests of this screen share one tag, so the queue can cancel them as a group.
        // Avatar fetches use a tag of their own.
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Deletes one uploaded attachment by its server id. index is its position in the media lists,
     * or -1 for a document chip whose view the caller removes itself.
     */
    private void deleteDocument(String id, final int index) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postdocsdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    AppUtils.showSuccessToast(getActivity(), "Dosya gönderiden silindi!");
                    // All three media lists lose the same index, so they stay aligned with each
                    // other and with the adapter.
                    if (index != -1) {
                        mediaPaths.remove(index);
                        mediaMimeTypes.remove(index);
                        mediaTypes.remove(index);
                        mediaAdapter.notifyDataSetChanged();
                        // With no media left, currentPostId is cleared, so later attachments go
                        // into the lists without being uploaded at once.
                        if (mediaPaths.size() == 0) {
                            currentPostId = "";
                            mediaList.setVisibility(View.GONE);
                        }
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                jObj.addProperty("dfc00Id", id);
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Takes a photo only when the camera permission and both storage permissions are held. Request
     * code 1 marks a result written to a file Uri and code 2 a result in a MediaStore content Uri;
     * onActivityResult decodes the two differently.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Up to API 22 the camera writes to a timestamped PNG path from createImageFile. Newer
            // versions instead get an empty MediaStore image row, whose content Uri the camera
            // fills.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = Uri.fromFile(createImageFile(1));
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(i, 1);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 2);
            }
        } else {
            // Request code 1 is the one onRequestPermissionsResult answers by calling openCamera
            // again. Below API 23, missing permissions lead to no action here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1);
        }
    }

    /**
     * Records a short clip under request code 3. It runs when the permissions are held or when the
     * device is below API 23, where permissions are granted at install time.
     */
    private void recordVideo() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_DURATION_LIMIT is in seconds, so recording stops after 10 s.
            // EXTRA_VIDEO_QUALITY 1 asks for high quality.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            takeVideoIntent.putExtra("height", 320);
            takeVideoIntent.putExtra("width", 240);
            // Without an app that can record video, nothing is started and no message is shown.
            if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takeVideoIntent, 3);
            }
        } else {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 2);
        }
    }

    /**
     * Maps a local media path to the server dfcId of the matching media of the post being edited
     * (currentPostId). It returns "" when no post or media matches, and the long-click handler
     * takes that as an unsent local item. With a null argument it returns the id of the only
     * media, or "-1" when the post has several. E.g. when editing post 17, whose media has path
     * /a/b.jpg and dfcId 88, findMediaPath("/a/b.jpg") gives "88".
     */
    private String findMediaPath(String dfc00Id) {
        for (Post post : posts) {
            if (!post.getId().equals(currentPostId))
                continue;
            if (dfc00Id == null) {
                if (post.getMedias().size() == 1) {
                    return post.getMedias().get(0).getDfcId();
                } else {
                    return "-1";
                }
            }
            for (Media media : post.getMedias()) {
                if (media.getPath().equals(dfc00Id))
                    return media.getDfcId();
            }
            // Only the post whose id equals currentPostId is searched, and the loop stops after
            // it.
            break;
        }
        return "";
    }

    /**
     * Asks for the next page after the posts already held: with 8 posts loaded the body carries
     * first 8 and last 11. It is called from getBody, so the offset reflects posts when Volley
     * sends the request, not when the request was queued.
     */
    private String buildPostsParams() {
        JsonObject jsonBodyObj = new JsonObject();
        jsonBodyObj.addProperty("userId", currentUser.getUserId());
        jsonBodyObj.addProperty("first", posts.size());
        jsonBodyObj.addProperty("last", posts.size() + 3);
        return jsonBodyObj.toString();
    }

    /**
     * Fetches how many colleagues have a birthday and shows the number on the menu badge. A
     * positive count also loads the list while it is still empty, so the dialog has data when it
     * is opened.
     */
    private void loadBirthdayCount() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/hubbirthdayscount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    // The data arrives as a JSON string such as "3" with its quotes, and the
                    // quotes are removed before parsing, giving the number 3.
                    int count = Integer.parseInt(result.getData().replace("\"", ""));
                    if (count > 0) {
                        birthdayCountView.setVisibility(View.VISIBLE);
                        // The badge background drawable is tinted red, with the tint drawn over
                        // it.
                        birthdayCountView.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        birthdayCountView.setText(result.getData().replace("\"", ""));
                        if (birthdayUsers.isEmpty()) {
                            loadBirthdays();
                        }
                    } else {
                        birthdayCountView.setVisibility(View.GONE);
                    }
                } else {
                    // Any failure writes "0", which makes the menu click open the dialog rather
                    // than fetch the list.
                    birthdayCountView.setText("0");
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                birthdayCountView.setText("0");
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage;

                // A missing network response means no HTTP status came back at all, for example
                // after a timeout or with no connection.
                if (networkResponse == null) {
                    if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    else Toast.makeText(getActivity(), getString(R.string.er_service),Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the statuses 400 and 500 are reported. Any other status returns without a
                // message and without a log line.
                switch (networkResponse.statusCode) {
                    case 400:
                        if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        else Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        errorMessage = "Hatalı İstek";
                        break;
                    case 500:
                        if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        else Toast.makeText(getActivity(), getString(R.string.er_service),Toast.LENGTH_SHORT).show();
                        errorMessage = "Sunucu Erişim Hatası";
                        break;
                    default:
                        return;
                }

                Log.i("Splash", errorMessage);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Replaces the birthday list. The list is cleared first, so the answer is not appended to an
     * older one. A non-empty answer refreshes birthdayAdapter but does not open the dialog.
     */
    private void loadBirthdays() {
        birthdayUsers.clear();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/hubbirthdays", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    Type listType = new TypeToken<List<User>>() {
                    }.getType();
                    List<User> parsedList = gson.fromJson(result.getData(), listType);
                    if (!parsedList.isEmpty()) {
                        birthdayUsers.addAll(parsedList);
                        birthdayAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage;

                if (networkResponse == null) {
                    if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    else Toast.makeText(getActivity(), getString(R.string.er_service),Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (networkResponse.statusCode) {
                    case 400:
                        if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        else Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        errorMessage = "Hatalı İstek";
                        break;
                    case 500:
                        if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        else Toast.makeText(getActivity(), getString(R.string.er_service),Toast.LENGTH_SHORT).show();
                        errorMessage = "Sunucu Erişim Hatası";
                        break;
                    default:
                        return;
                }

                Log.i("Splash", errorMessage);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Derives a MIME type from the file extension only, e.g. "clip.mp4" gives "video/mp4". A
     * missing or unknown extension gives null, and the callers then ask the ContentResolver for
     * the type of the Uri.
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
     * Returns a file named IMG_yyyyMMdd_HHmmss.png in a subfolder of the public Pictures
     * directory, without creating the file itself. It returns null when the folder cannot be
     * created, and for any type other than 1.
     */
    private File createImageFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApplication");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The name has a resolution of one second, so two calls within the same second produce the
        // same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        }
        return mediaFile;
    }

    /**
     * Builds the birthday dialog once. It has no title, a transparent background and a centered
     * position, and it closes with its decline button or with back.
     */
    private void setupBirthdayDialog() {
        birthdayDialog = new Dialog(getActivity());
        birthdayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        birthdayDialog.setContentView(R.layout.dialog_hub_birthday);
        birthdayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        birthdayDialog.setCancelable(true);
        birthdayDialog.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog.dismiss();
            }
        });
        Window window = birthdayDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The dialog resizes its window for the keyboard and opens with the keyboard hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Builds the message dialog once. Send is accepted only with a chosen recipient and with a
     * non-blank subject and text. Otherwise the recipient field and receiverId are cleared, so a
     * recipient must be picked again.
     */
    private void setupMessageDialog() {
        messageDialog = new Dialog(getActivity());
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.dialog_new_message);
        messageDialog.setCancelable(true);
        final EditText subject = messageDialog.findViewById(R.id.subject);
        final EditText desc = messageDialog.findViewById(R.id.desc);
        messageDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        final Button send = messageDialog.findViewById(R.id.btnsend);
        send.setEnabled(true);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!receiverId.equals("") && !TextUtils.isEmpty(subject.getText().toString().trim())
                        && !TextUtils.isEmpty(desc.getText().toString().trim())) {
                    AppUtils.showInfoToast(getActivity(), getString(R.string.messagesSendInfo));
                    // Send is disabled so that a second tap cannot send the message twice.
                    // sendMessage enables it again on failure, and showMessageDialog enables it on
                    // the next opening.
                    v.setEnabled(false);
                    sendMessage(subject.getText().toString(), desc.getText().toString());
                } else {
                    if (TextUtils.isEmpty(subject.getText()))
                        subject.setError(getString(R.string.requireField));
                    if (TextUtils.isEmpty(desc.getText()))
                        desc.setError(getString(R.string.requireField));
                    AppUtils.showInfoToast(getActivity(), getString(R.string.emptyBoxError));
                    ((AutoCompleteTextView) messageDialog.findViewById(R.id.receiverPersonel)).getText().clear();
                    receiverId = "";
                }
            }
        });
        Window window = messageDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Scans the adapter in order for the first post by the given user whose owner already holds
     * image bytes, and returns -1 when there is none. loadAvatar uses it to reuse bytes that
     * another row has already fetched.
     */
    private int findPostIndex(String personalCode) {
        for (int index = 0; index < postAdapter.getItemCount(); index++) {
            if (postAdapter.getPost(index).getOwner().getUserId().equals(personalCode) && (postAdapter.getPost(index).getOwner().getImage() != null)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Requests a page of posts. With clearList, the list, the adapter and the scroll state are
     * reset first and the page starts at offset 0; otherwise the page is appended after the posts
     * already held.
     */
    final void loadPosts(final boolean clearList) {
        // Set before anything else, so onLoadMore cannot start another page while this one runs.
        loading = true;
        if (clearList) {
            if (postsRequest != null) {
                postsRequest.cancel();
            }
            posts.clear();
            postAdapter.notifyDataSetChanged();
            endlessScrollListener.resetState();
        }
        // The request is kept in postsRequest, so a later clearing load can cancel it.
        StringRequest sr = postsRequest = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/posts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    Type listType = new TypeToken<ArrayList<Post>>() {
                    }.getType();
                    ArrayList<Post> parsedList = gson.fromJson(result.getData(), listType);
                    // A clearing load redraws the whole list. An appended page notifies only the
                    // new range, e.g. 3 new posts after 8 existing ones insert positions 8 to 10.
                    if (parsedList.size() > 0) {
                        int oldSize = posts.size();
                        emptyView.setVisibility(View.GONE);
                        posts.addAll(parsedList);
                        if (clearList) {
                            postAdapter.notifyDataSetChanged();
                        } else {
                            postAdapter.notifyItemRangeInserted(oldSize, parsedList.size());
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // The total from this answer bounds how far onLoadMore keeps paging.
                    totalPostCount = result.getTotalCount();
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                    }
                }
                // Both the answer path and the error path reset loading and every progress
                // indicator, so a failed page does not leave a spinner on screen.
                loading = false;
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Only a load that started from the top scrolls back to the first post and reads
                // the arguments.
                if (resetPosts) {
                    postList.smoothScrollToPosition(0);
                    postList.scrollToPosition(0);
                    if (getArguments() != null) {
                        // Media shared into the app opens the new post dialog
                        if (getArguments().containsKey("medias")) {
                            final boolean[] hasError = {false};
                            ArrayList<Uri> receivedMedias = getArguments().getParcelableArrayList("medias");
                            // The key is removed so the shared media are handled once, not again
                            // on every later reload.
                            getArguments().remove("medias");
                            if (receivedMedias != null) {
                                // Each shared Uri is resolved to a file path and a MIME type. An
                                // item that lacks either one, or that throws, counts as a failure
                                // and is skipped.
                                for (Uri x : receivedMedias) {
                                    System.out.println("Hub Uri Path:"+x.getPath());
                                    try {
                                        String path = UriPathUtils.getRealPath(getActivity(), x);
                                        String mimeType = getMimeType(path);
                                        if (mimeType == null) {
                                            mimeType = getActivity().getContentResolver().getType(x);
                                        }
                                        if (mimeType != null && path != null) {
                                            mediaPaths.add(path);
                                            // Any MIME type that does not contain "image" is
                                            // treated as video here.
                                            if (mimeType.contains("image")) {
                                                mediaTypes.add("image");
                                            } else {
                                                mediaTypes.add("video");
                                            }
                                            mediaMimeTypes.add(mimeType);
                                        } else {
                                            hasError[0] = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hasError[0] = true;
                                    }
                                }
                                // Failures are counted as the number of shared items minus the
                                // entries in mediaPaths, e.g. 3 shared items with 2 added gives 1.
                                String info = "Medya";
                                if ((receivedMedias.size() - mediaPaths.size()) > 1) {
                                    info = "Medyalar";
                                }
                                if (hasError[0]) {
                                    AppUtils.showErrorToast(getActivity(), (receivedMedias.size() - mediaPaths.size()) + " Adet Medya Eklenemedi!");
                                } else {
                                    AppUtils.showInfoToast(getActivity(), info.concat(" Eklendi!"));
                                }
                                mediaAdapter.notifyDataSetChanged();
                                // Scroll 0 keeps the media just collected; a non-zero scroll would
                                // clear them.
                                showAddPostDialog(null, 0);
                            }

                        } else if(getArguments().containsKey("type") && getArguments().getString("type").equals("hubcomment")) {
                            String postId = getArguments().getString("id");
                            getArguments().remove("type");
                            getArguments().remove("id");
                            Bundle bundle = new Bundle();
                            SocialCommentsFragment bottomSheet = new SocialCommentsFragment();
                            bundle.putString("user", gson.toJson(currentUser));
                            bundle.putString("page", "post");
                            bundle.putString("postId", postId);
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getChildFragmentManager(), "test");
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page leaves posts unchanged and only restores the screen.
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                String json = buildPostsParams();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Clears the form each time. A null userId opens an empty message; otherwise it is addressed
     * to that user with the birthday subject and text. Picking yourself is refused and leaves
     * receiverId unchanged. Send, disabled by the last send, is enabled again.
     */
    private void showMessageDialog(String userId, String receiverName) {
        EditText subject = messageDialog.findViewById(R.id.subject);
        EditText desc = messageDialog.findViewById(R.id.desc);
        receiverId = "";
        final AutoCompleteTextView receiver = messageDialog.findViewById(R.id.receiverPersonel);
        subject.getText().clear();
        desc.getText().clear();
        receiver.getText().clear();
        messageDialog.findViewById(R.id.btnsend).setEnabled(true);
        if (userId != null) {
            receiverId = userId;
            receiver.setText(receiverName);
            subject.setText(getString(R.string.hubBirthdaySubj));
            desc.setText(getString(R.string.hubBirthdayDesc));
        }
        // A new adapter is built over profiles on each opening, so profiles loaded after onCreate
        // are offered too.
        profileAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
        receiver.setAdapter(profileAdapter);
        receiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedId = profileAdapter.getItem(position).getUserId();
                if (currentUser.getUserId().equals(selectedId)) {
                    receiver.setText("");
                    AppUtils.showInfoToast(getActivity(), "Kendinize Mesaj Gönderemezsiniz...");
                } else {
                    receiverId = selectedId;
                }
            }
        });
        messageDialog.show();
    }

    /**
     * Sends a like change for one post. Status "1" marks the post liked and any other value marks
     * it unliked. On success the count becomes the server's value, with its quotes stripped as in
     * loadBirthdayCount.
     */
    final void likePost(final Post post, final String status, final TextView likeCount) {
        liking = true;
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postlike", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    post.setLikeCount(result.getData().replace("\"", ""));
                    post.setLiked(status.equals("1"));
                    // The count view passed in is updated directly, without notifying the adapter.
                    likeCount.setText(getResources().getString(R.string.hublike, post.getLikeCount()));
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
                liking = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                liking = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                jObj.addProperty("postId", post.getId());
                jObj.addProperty("status", status);
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Loads the colleague profiles once, from onCreate, and appends them to profiles.
     */
    private void loadProfiles() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/socialattribute", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    Type listType = new TypeToken<List<Profile>>() {
                    }.getType();
                    List<Profile> parsedList = gson.fromJson(result.getData(), listType);
                    profiles.addAll(parsedList);
                } else {
                    if (getActivity() == null)
                        return;
                    AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("personelList", "1");
                jObj.addProperty("userId", currentUser.getUserId());
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Adds a document chosen with the document picker. The size comes from the file, or from the
     * ContentResolver when the path yields length 0. Whole megabytes are counted, so files under
     * 10 MiB and above 0 bytes are accepted: e.g. 10,485,759 bytes gives 9 and passes, while
     * 10,485,760 bytes gives 10 and is refused.
     */
    private void addDocument(Uri uri) {
        String path = UriPathUtils.getRealPath(getActivity(), uri);
        File file = new File(path);
        long fileSize = file.length();
        if (fileSize == 0) {
            String size = AppUtils.getFileSize(getActivity(), uri);
            fileSize = Long.parseLong(size);
        }

        long sizeInMb = fileSize / 1024 / 1024;
        if (sizeInMb < 10 && fileSize > 0) {
            String mimeType = getMimeType(path);
            if (mimeType == null) {
                mimeType = getActivity().getContentResolver().getType(uri);
            }
            // Editing an existing post uploads the document right away
            if (!currentPostId.equals("")) {
                try {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                    byte[] bytes = readBytes(inputStream);
                    if (DeviceUtils.isFileLargerThanMb(file, 10)) {
                        AppUtils.showErrorSnackbar(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB!");
                        return;
                    }
                    // Only the name after the last slash is sent as the file name. Index -1 and a
                    // null dialog mean this answer does not complete a post.
                    uploadMedia(currentPostId, path.substring(path.lastIndexOf("/") + 1), mimeType, path, -1, null, bytes);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The document is recorded and shown as an unsent chip, whether or not it was uploaded
            // above.
            documentPaths.add(path);
            documentMimeTypes.add(mimeType);
            AppUtils.showSuccessToast(getActivity(), !currentPostId.equals("") ? "Döküman gönderiye eklendi." : "Döküman eklendi.");
            addDocumentView(path, "");
            Log.i("Document", "Uri: " + path);
            Log.i("Document Type", "Type:" + mimeType);
        } else {
            if (sizeInMb > 10) {
                AppUtils.showErrorToast(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB!");
            } else {
                AppUtils.showErrorToast(getActivity(), "Döküman içeriği hatalı!");
            }
        }
    }

    /**
     * Adds an image or a video. For an edited post, an image is first turned upright, re-encoded
     * as JPEG and saved to MediaStore, and the upload reads the bytes of that saved copy; the
     * lists still receive the original path.
     */
    private void addMedia(Uri uri) {
        try {
            String path = UriPathUtils.getRealPath(getActivity(), uri);
            File file = new File(path);
            long fileSize = file.length();
            if (fileSize == 0) {
                String size = AppUtils.getFileSize(getActivity(), uri);
                fileSize = Long.parseLong(size);
            }

            long sizeInMb = fileSize / 1024 / 1024;
            // Same whole-megabyte rule as in addDocument: a file must be below 10 MiB and above
            // zero bytes.
            if (sizeInMb < 10 && fileSize > 0) {
                String mimeType = getMimeType(path);
                Log.i("Document", "Uri: " + path);
                Log.i("Document Type", "Type:" + mimeType);
                if (mimeType == null) {
                    mimeType = getActivity().getContentResolver().getType(uri);
                }
                if (!currentPostId.equals("")) {
                    try {
                        if (mimeType.contains("image")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), uri));
                            imageBuffer = new ByteArrayOutputStream();
                            ExifInterface exif = new ExifInterface(UriPathUtils.getRealPath(getActivity(), uri));
                            System.out.println("Orientation : " + exif.getAttribute(ExifInterface.TAG_ORIENTATION) + " - Width : " + bitmap.getWidth() + " / Height : " + bitmap.getHeight());
                            // Only a bitmap tagged ROTATE_90 is turned 90°; a portrait without
                            // the tag is already upright.
                            if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                                    == ExifInterface.ORIENTATION_ROTATE_90) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageBuffer);
                            uri = saveBitmap(getActivity(), bitmap);
                        }
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                        byte[] bytes = readBytes(inputStream);
                        if (DeviceUtils.isFileLargerThanMb(file, 10)) {
                            AppUtils.showErrorSnackbar(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB!");
                            return;
                        }
                        uploadMedia(currentPostId, path.substring(path.lastIndexOf("/") + 1), mimeType, path, -1, null, bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mediaPaths.add(path);
                String info;
                // Only image and video types are accepted here; documents must be added with the
                // document button.
                if (mimeType.contains("image")) {
                    mediaTypes.add("image");
                    info = !currentPostId.equals("") ? "Fotoğraf gönderiye eklendi." : "Fotoğraf eklendi.";
                } else if (mimeType.contains("video")) {
                    mediaTypes.add("video");
                    info = !currentPostId.equals("") ? "Video gönderiye eklendi." : "Video eklendi.";
                } else {
                    AppUtils.showInfoToast(getActivity(), "Döküman eklemek için döküman ekleme kısmını kullanınız...");
                    return;
                }
                mediaMimeTypes.add(mimeType);
                mediaAdapter.notifyDataSetChanged();
                AppUtils.showSuccessToast(getActivity(), info);
                mediaList.setVisibility(View.VISIBLE);
            } else {
                if (sizeInMb > 10) {
                    AppUtils.showErrorToast(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB!");
                } else {
                    AppUtils.showErrorToast(getActivity(), "Dosya içeriği hatalı!");
                }
            }
        } catch (Exception e) {
            AppUtils.showErrorToast(getActivity(), "Medya Eklenemedi!");
        }
    }

    /**
     * Compresses a picked video into a new file next to the original and adds the result through
     * addMedia, which then applies the size limit to the compressed file.
     */
    private void compressVideo(Uri uri) {
        try {
            // The FileCache in the cache directory is opened and cleared before each compression,
            // and an IO error there is only printed.
            File cacheDir = getActivity().getCacheDir();
            long size = 1024 * 100;
            FileCache.open(cacheDir, size).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String input = UriPathUtils.getRealPath(getActivity(), uri);
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is the input without ".mp4" and with the timestamp added, e.g. clip.mp4 becomes
        // clipyyyyMMdd_HHmmss_HUBcompress.mp4 and clip.3gp clip.3gpyyyyMMdd_HHmmss_HUBcompress.mp4,
        // so the output never names the input file itself.
        String output = String.valueOf(new File(input.replace(".mp4", "") + time + "_HUBcompress.mp4"));
        VideoCompressor.compress(input, output, new VideoCompressor.CompressionListener() {
            // The dialog is created in onStart, so the other callbacks depend on onStart having
            // run first.
            ProgressDialog progressDialog = null;

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle("NWG|HUB");
                progressDialog.setMessage("Video Compress...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess() {
                File progressFile = new File(output);
                Uri progressUri = Uri.fromFile(progressFile);
                String path = String.valueOf(progressFile);
                // addMedia receives a file Uri of the output, so for an edited post the compressed
                // video is uploaded there.
                addMedia(progressUri);
                Log.d("PostVideoSize:", String.valueOf(progressFile.length() / 1024l / 1024l));
                progressDialog.dismiss();
                videoAttached = true;
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                AppUtils.showErrorToast(getActivity(), "Medya Eklenemedi!");
            }

            @Override
            public void onProgress(float v) {
                // The percentage is truncated to a whole number, e.g. 42.7 shows as 42%.
                progressDialog.setMessage((int) v + "% | Video Compress...");
            }
        });

    }

    /**
     * The recipient picked in the dialog goes out as fromUserId. receiverId is cleared only on
     * success, so after an error the same recipient stays selected and send is enabled again.
     */
    private void sendMessage(String subj, String desc) {
        // Sends the message. The body is built when Volley sends the request, so it reads
        // receiverId at that time.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/sendmessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                if (!result.isError()) {
                    messageDialog.dismiss();
                    if (getActivity() != null) {
                        AppUtils.showSuccessToast(getActivity(), "Mesajınız Gönderilmiştir.");
                    } else {
                        Toast.makeText(getContext(), "Mesajınız Gönderilmiştir.", Toast.LENGTH_SHORT).show();
                    }
                    receiverId = "";
                } else {
                    messageDialog.findViewById(R.id.btnsend).setEnabled(true);
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), result.getMessage());
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageDialog.findViewById(R.id.btnsend).setEnabled(true);
                if (getActivity()!=null) AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                jObj.addProperty("fromUserId", receiverId);
                // The device's local IP address is sent along with the message.
                jObj.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                jObj.addProperty("messageDesc", desc);
                jObj.addProperty("messageSubj", subj);
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Attaches the shared adapter each time, and shows either the list or the empty box depending
     * on whether birthdayUsers has entries.
     */
    private void showBirthdayDialog() {
        View listViewRecordsEmptyLayout = birthdayDialog.findViewById(R.id.llEmptyBox);
        RecyclerView birthdayPersons = birthdayDialog.findViewById(R.id.birthdayPersons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        birthdayPersons.setLayoutManager(layoutManager);
        birthdayPersons.setHasFixedSize(true);
        birthdayPersons.setAdapter(birthdayAdapter);
        if (birthdayUsers.isEmpty()) {
            birthdayPersons.setVisibility(View.GONE);
            listViewRecordsEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            birthdayPersons.setVisibility(View.VISIBLE);
            listViewRecordsEmptyLayout.setVisibility(View.GONE);
        }
        birthdayDialog.show();
    }

    /**
     * Shows the last photo so the user can accept it or take it again, or opens the camera when
     * there is no photo. Retake clears the photo and calls this method again, which then opens the
     * camera.
     */
    private void showCameraPreview() {
        if (cameraBitmap == null) {
            openCamera();
        } else {
            final Dialog idcard_preview = new Dialog(getActivity());
            idcard_preview.requestWindowFeature(Window.FEATURE_NO_TITLE);
            idcard_preview.setContentView(R.layout.dialog_camera);
            idcard_preview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            idcard_preview.setCancelable(true);
            final ImageView photo_idcard = idcard_preview.findViewById(R.id.imageView);
            final TextView retakePhoto = idcard_preview.findViewById(R.id.reTakePhoto);
            final TextView acceptPhoto = idcard_preview.findViewById(R.id.acceptPhoto);
            retakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idcard_preview.dismiss();
                    cameraBitmap = null;
                    photoUri = null;
                    showCameraPreview();
                }
            });
            acceptPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = UriPathUtils.getRealPath(getActivity(), photoUri);
                    // For an edited post, the photo is re-encoded as JPEG at quality 90 and
                    // uploaded right away. Failures are only printed, and the photo is still added
                    // below.
                    if (!currentPostId.equals("")) {
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            byte[] bytes = stream.toByteArray();
                            if (DeviceUtils.isFileLargerThanMb(new File(path), 10)) {
                                AppUtils.showErrorSnackbar(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB!");
                                return;
                            }
                            uploadMedia(currentPostId, path.substring(path.lastIndexOf("/") + 1), getMimeType(UriPathUtils.getRealPath(getActivity(), photoUri)), path, -1, null, bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The accepted photo goes into the three media lists under its MediaStore
                    // path, with the type the ContentResolver reports.
                    mediaPaths.add(UriPathUtils.getRealPath(getActivity(), photoUri));
                    mediaTypes.add("image");
                    String mimeType = getActivity().getContentResolver().getType(photoUri);
                    mediaMimeTypes.add(mimeType);
                    mediaAdapter.notifyDataSetChanged();
                    mediaList.setVisibility(View.VISIBLE);
                    AppUtils.showSuccessToast(getActivity(), !currentPostId.equals("") ? "Medya gönderinize eklendi" : "Medya eklendi");
                    idcard_preview.dismiss();
                }
            });
            photo_idcard.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photo_idcard.setImageBitmap(cameraBitmap);
            // PhotoViewAttacher adds pinch zoom to the preview image.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo_idcard);
            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mAttacher.update();

            idcard_preview.show();
        }
    }

    /**
     * Opens the add or edit dialog. A null editedPost composes a new post; otherwise its text, id,
     * attachments and location are loaded. A non-zero scroll clears the media lists first: the
     * floating button passes 1, and shared media arrive with 0 so the media just collected are
     * kept.
     */
    final void showAddPostDialog(Post editedPost, int scroll) {
        if (getActivity() == null) {
            return;
        }
        // Each opening allows one new video again.
        videoAttached = false;
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_add_post);
        dialog.setCancelable(false);
        dialogActive = true;
        // One-element arrays let the anonymous listeners below write values that Java requires to
        // be effectively final; the same arrays are handed to the location listener. A null
        // location[0] means the post has no location.
        final String[] latitude = new String[1];
        final String[] longitude = new String[]{""};
        final String[] location = new String[1];
        final TextView textCount = dialog.findViewById(R.id.postCount);
        ((TextView) dialog.findViewById(R.id.userName)).setText(currentUser.getDisplayName());

        try {
            if (currentUser.hasImage()) {
                // The user's avatar is read from a private file named after the user id. A missing
                // file only leaves the placeholder in place.
                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(currentUser.getUserId().concat(".png")));
                Glide.with(getActivity())
                        .load(bitmap)
                        .into((CircularImageView) dialog.findViewById(R.id.userImage));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(dialog.getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        final AppCompatButton submitButton = dialog.findViewById(R.id.bt_submit);
        final SocialAutoCompleteTextView postText = dialog.findViewById(R.id.et_post);
        postText.setHyperlinkColor(getResources().getColor(R.color.blue_500));
        postText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When an edit at the very start of the text removes characters and inserts none,
                // and the text begins with "ht", its first three characters are dropped. Text
                // shorter than two characters makes substring throw, and that is ignored.
                if (start == 0 && after == 0) {
                    try {
                        String txt = postText.getText().toString();
                        if (txt.substring(0, 2).equals("ht")) {
                            postText.setText(txt.substring(3).trim());
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Submit is enabled only while the text has non-blank content.
                    submitButton.setEnabled(!s.toString().trim().isEmpty());
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // The counter turns red at 2000 characters and above.
                    textCount.setTextColor(editable.toString().length() >= 2000 ? getResources().getColor(R.color.red_700) : getResources().getColor(android.R.color.black));
                    textCount.setText(getString(R.string.postcount, String.valueOf(editable.toString().length())));
                }
            }
        });

        // Hashtag suggestions come from a fixed list.
        HashtagAdapter hashtagAdapter = new HashtagAdapter(getContext());
        hashtagAdapter.add(new Hashtag("Northwind"));
        hashtagAdapter.add(new Hashtag("NORTHWIND"));
        hashtagAdapter.add(new Hashtag("NWG"));
        hashtagAdapter.add(new Hashtag("NWG Group"));
        hashtagAdapter.add(new Hashtag("NWG Grup"));
        hashtagAdapter.add(new Hashtag("Contoso"));
        hashtagAdapter.add(new Hashtag("CONTOSO"));
        postText.setHashtagAdapter(hashtagAdapter);

        flexbox = dialog.findViewById(R.id.flexbox);
        attachmentsScroll = dialog.findViewById(R.id.flexboxScrool);
        attachmentsScroll.setVisibility(View.GONE);

        MentionAdapter mentionAdapter = new MentionAdapter(getActivity());
        List<Mention> listMentions = new ArrayList<Mention>();
        // Mention suggestions are the profile names held when the dialog opens.
        for (Profile profile : profiles) {
            listMentions.add(new Mention(profile.getName()));
        }
        mentionAdapter.addAll(listMentions);
        postText.setMentionAdapter(mentionAdapter);

        // State left over from the previous dialog is reset before an edited post sets its own id
        // and attachments.
        flexbox.removeAllViews();
        currentPostId = "";
        if (scroll != 0) {
            mediaPaths.clear();
            mediaTypes.clear();
            mediaMimeTypes.clear();
            mediaAdapter.notifyDataSetChanged();
        }
        dialog.findViewById(R.id.flexboxScrool).setVisibility(View.GONE);
        if (editedPost != null) {
            submitButton.setEnabled(true);
            postText.setText(editedPost.getText());
            submitButton.setText("Güncelle");
            currentPostId = editedPost.getId();
            if (editedPost.getAttachments() != null) {
                for (General x : editedPost.getAttachments()) {
                    // Images and videos of the edited post enter the media lists with their server
                    // id as the path and their name as the type. Anything else becomes a document
                    // chip tagged with its id.
                    if (x.getMimeType().contains("video") || x.getMimeType().contains("image")) {
                        mediaPaths.add(x.getId());
                        mediaTypes.add(x.getName());
                        mediaMimeTypes.add(x.getMimeType());
                        mediaAdapter.notifyDataSetChanged();
                    } else {
                        attachmentsScroll.setVisibility(View.VISIBLE);
                        documentPaths.add(x.getName());
                        documentMimeTypes.add(x.getMimeType());
                        addDocumentView(x.getName(), x.getId());
                    }
                }
            }

            // A latitude of "0" means the post has no location.
            if (!editedPost.getLatitude().equals("0")) {
                dialog.findViewById(R.id.locationLayout).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.textLocation)).setText(editedPost.getLocationName());
                latitude[0] = editedPost.getLatitude();
                longitude[0] = editedPost.getLongitude();
                location[0] = editedPost.getLocationName();
            }
        } else {
            postText.getText().clear();
            submitButton.setText("Gönder");
            submitButton.setEnabled(false);
        }

        mediaList = dialog.findViewById(R.id.medias);
        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mediaList.setLayoutManager(layoutManagerHorizontal);
        mediaList.setHasFixedSize(true);
        mediaList.setAdapter(mediaAdapter);

        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // backDrop covers the screen and submit is disabled, so the post is sent only
                // once.
                backDrop.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
                Post sendPost;
                String msg;
                if (editedPost != null) {
                    msg = "Paylaşım Güncelleniyor. Lütfen Bekleyiniz...";
                    sendPost = editedPost;
                    // An edited post is resent with a fresh media list. Its image and video flags
                    // are cleared only when no media remain; otherwise they are set below for each
                    // media type present.
                    sendPost.setMedias(new ArrayList<Media>());
                    if (mediaPaths.size() == 0) {
                        sendPost.setHasImage(false);
                        sendPost.setHasVideo(false);
                    }
                } else {
                    msg = "Paylaşım Yapılıyor.Lütfen Bekleyiniz...";
                    sendPost = new Post();
                    sendPost.setId("0");
                    sendPost.setHasImage(false);
                    sendPost.setHasVideo(false);
                }
                sendPost.setText(postText.getText().toString());
                sendPost.setDate(new Date());
                sendPost.setUserId(currentUser.getUserId());
                String locationName = "";
                // Without a location the coordinates are sent as "0", which is also how a post
                // without a location is recognised when it is edited again.
                if (location[0] != null) {
                    sendPost.setLatitude(latitude[0]);
                    sendPost.setLongitude(longitude[0]);
                    locationName = location[0];
                } else {
                    sendPost.setLatitude("0");
                    sendPost.setLongitude("0");
                }
                sendPost.setLocationName(locationName);
                List<Media> sendMedias = new ArrayList<>();
                // Each media file is read whole into memory for sending, with file.length() giving
                // the size of the array.
                for (int index = 0; index < mediaPaths.size(); index++) {
                    if (mediaPaths.get(index) != null) {
                        Media media = new Media();
                        File file = new File(mediaPaths.get(index));
                        int size = (int) file.length();
                        byte[] bytes = new byte[size];
                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        media.setData(bytes);
                        media.setMimeType(mediaMimeTypes.get(index));
                        if (mediaMimeTypes.get(index).contains("image")) {
                            sendPost.setHasImage(true);
                        }
                        if (mediaMimeTypes.get(index).contains("video")) {
                            sendPost.setHasVideo(true);
                        }
                        // The name sent is the part of the path after the last slash.
                        media.setDocumentName(mediaPaths.get(index).substring(mediaPaths.get(index).lastIndexOf("/") + 1));
                        sendMedias.add(media);
                    } else {
                        AppUtils.showErrorToast(getActivity(), "Eklenilen medya bulunamadı.");
                    }
                }
                dialog.dismiss();
                AppUtils.showInfoSnackbar(getActivity(), "Gönderiniz Paylaşılıyor...");
                final Post finalPost = sendPost;
                // The post is sent after a short delay behind a loading dialog
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is shown only if dialogActive is still set after the
                        // 4000 ms wait. It is handed to submitPost, whose error path dismisses it.
                        if (dialogActive) {
                            backDrop.setVisibility(View.GONE);
                            final Dialog loadingDialog = new Dialog(getActivity());
                            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            loadingDialog.setContentView(R.layout.dialog_loading);
                            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            loadingDialog.setCancelable(false);

                            RelativeLayout progressLayout = loadingDialog.findViewById(R.id.lyt_progress);
                            TextView message = loadingDialog.findViewById(R.id.message);
                            message.setText(msg);
                            progressLayout.setAlpha(1f);
                            loadingDialog.show();
                            submitPost(finalPost, sendMedias, loadingDialog);
                        }
                    }
                }, 4000);
            }
        };
        submitButton.setOnClickListener(submitListener);

        final ImageButton cameraButton = dialog.findViewById(R.id.bt_photo);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            // The photo button opens a chooser that offers camera, video and storage.
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.media_dialog);
                dialog.setCancelable(true);

                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(dialog.getWindow().getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(wlp);
                dialog.show();

                dialog.findViewById(R.id.lyt_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.lyt_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!videoAttached) {
                            recordVideo();
                        }else {
                            AppUtils.showInfoToast(getActivity(),"Yüklü Video Bulunmaktadır...");
                        }
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.lyt_storage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Type "1" picks media of any type under request code 4; the document
                            // button passes "0", which uses request code 42.
                            pickFiles("1");
                        } else {
                            AppUtils.showInfoToast(getActivity(), "Dosya yüklemek için yeterli donanım yok...");
                        }
                        dialog.dismiss();

                    }
                });
            }
        });

        dialog.findViewById(R.id.deleteLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing location[0] makes the submit send "0" coordinates.
                latitude[0] = null;
                longitude[0] = null;
                location[0] = null;
                dialog.findViewById(R.id.locationLayout).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.textLocation)).setText("");
            }
        });

        // The location listener receives the same arrays the submit reads, so a chosen place
        // reaches the post.
        dialog.findViewById(R.id.bt_link).setOnClickListener(new LocationDialogClickListener(this, editedPost, latitude, longitude, location, dialog));

        final ImageButton documentButton = dialog.findViewById(R.id.bt_file);
        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    pickFiles("0");
                } else {
                    AppUtils.showInfoToast(getActivity(), "Dosya yüklemek için yeterli donanım yok...");
                }
            }
        });

        ImageButton cancelButton = dialog.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing "medias" stops shared media from reopening the dialog on a later
                // reload. The media lists keep their entries until the dialog is next opened with
                // a non-zero scroll.
                dialog.dismiss();
                if (getArguments() != null) {
                    getArguments().remove("medias");
                }
            }
        });

        dialog.show();
        // The size and gravity held in wlp are applied after show.
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Uploads one file to a post. The bytes are first written to path, replacing that file's
     * content, and the file is then attached from disk. Index -1 marks a single upload whose
     * success answer changes nothing. An index equal to the number of queued media plus documents
     * marks the last upload of a new post, which clears the lists and reloads; e.g. with 2 media
     * and 1 document, only index 3 completes the post.
     */
    private void uploadMedia(final String postId, final String fileName, final String mimeType, final String path, final int index, final Dialog loading, byte[] fileInByte) {
        MultipartRequest smr = new MultipartRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postinsertmedia",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null)
                            return;
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        if (!result.isError()) {
                            if (index != -1) {
                                if (index == mediaPaths.size() + documentPaths.size()) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    mediaPaths.clear();
                                    mediaMimeTypes.clear();
                                    mediaTypes.clear();
                                    mediaAdapter.notifyDataSetChanged();
                                    documentPaths.clear();
                                    documentMimeTypes.clear();
                                    resetPosts = true;
                                    loadPosts(true);
                                    AppUtils.showSuccessSnackbar(getActivity(), "Gönderi eklenmiştir.");
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                        }
                    }
                });
        FileOutputStream fos = null;
        File file = new File(path);
        try {
            fos = new FileOutputStream(file);
            fos.write(fileInByte);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The 10 MB check runs on the file just written, so nothing is sent when that file is
        // larger.
        if (DeviceUtils.isFileLargerThanMb(file, 10)) {
            AppUtils.showErrorToast(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB");
            return;
        }
        smr.addFile("file", file.getAbsolutePath(), mimeType);
        smr.addParam("userId", currentUser.getUserId());
        smr.addParam("companyCode", currentUser.getCompanyCode());
        smr.addParam("postId", postId);
        smr.addParam("fileName", fileName);
        smr.addParam("mimeType", mimeType);
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count and the
        // backoff factor; here they are 0 ms, 1 retry and factor 1.
        smr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        smr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(smr);
    }

    /**
     * Uploads all media of a newly inserted post in one multipart request. Names and MIME types go
     * as numbered parameters in list order, the file parts come ready-made in params, and count is
     * the size the caller gives. E.g. two media send fileName0, mimeType0, fileName1 and mimeType1
     * with count 2.
     */
    final void uploadPostMedias(final String postId, List<Media> addPost, Map<String, FileData> params, final Dialog dialog, int size) {
        MultipartRequest smr = new MultipartRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postinsertmedias",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null)
                            return;
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        if (!result.isError()) {
                            // Both success and a server error dismiss the loading dialog; only
                            // success clears the attachment lists and reloads from the top.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            mediaPaths.clear();
                            mediaMimeTypes.clear();
                            mediaTypes.clear();
                            mediaAdapter.notifyDataSetChanged();
                            documentPaths.clear();
                            documentMimeTypes.clear();
                            resetPosts = true;
                            loadPosts(true);
                            AppUtils.showSuccessSnackbar(getActivity(), "Gönderi eklenmiştir.");
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppUtils.showErrorToast(getActivity(), "Hata Oluştu!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null)
                            return;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.e("AddPostMedias", "Medya Hatası" + error);
                        AppUtils.showErrorToast(getActivity(), "Gönderi Eklenirken Hata Oluştu! Hatalı Medya Eklediniz!");
                        // Roll back the post whose media could not be uploaded
                        deletePost(-1, postId);
                    }
                });
        int i = 0;
        for (Media media : addPost) {
            smr.addParam("fileName" + i, media.getDocumentName());
            smr.addParam("mimeType" + i, media.getMimeType());
            i++;
        }
        smr.addFileParams(params);
        smr.addParam("userId", currentUser.getUserId());
        smr.addParam("count", String.valueOf(size));
        smr.addParam("companyCode", currentUser.getCompanyCode());
        smr.addParam("postId", postId);
        // 60 s initial timeout and one retry.
        smr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        smr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(smr);
    }

    /**
     * Copies a stream into a byte array in 1 KB reads until the end of the stream. The stream is
     * left open for the caller.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Saves the bitmap to MediaStore images under a timestamped title and returns its content Uri.
     * Any failure, including a failed insert, returns null.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap) {
        try {
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "mbl_image_" + time, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the system picker for multiple openable files. Because && binds tighter than ||, the
     * picker opens when both storage permissions are granted or the device is below API 23;
     * otherwise the permissions are requested with code 4.
     */
    public void pickFiles(String type) {
        String chooserTitle;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int SELECT_FILE;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (type.equals("0")) {
                SELECT_FILE = 42;
                chooserTitle = "Dosya Yükle";
                intent.setType("application/*");
            } else {
                SELECT_FILE = 4;
                chooserTitle = "Medya Yükle";
                intent.setType("*/*");
            }
            startActivityForResult(
                    Intent.createChooser(intent, chooserTitle), SELECT_FILE);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * Inserts the post. gson serializes the post into a string that travels inside the JSON body,
     * next to the media count. The success answer goes to PostSubmitListener with the post, the
     * loading dialog and the media; a failure dismisses the dialog.
     */
    public void submitPost(Post post, List<Media> tempMedias, final Dialog dialog) {
        final int size = (tempMedias != null) ? tempMedias.size() : 0;
        StringRequest sr = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postinsert", new PostSubmitListener(this, post, dialog, tempMedias), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null)
                    return;
                dialog.dismiss();
                AppUtils.showErrorToast(getActivity(), "Hata Oluştu! Gönderiniz Eklenemedi!");

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("userId", currentUser.getUserId());
                jObj.addProperty("companyCode", currentUser.getCompanyCode());
                jObj.addProperty("post", gson.toJson(post));
                jObj.addProperty("size", size);
                String json = jObj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };

        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Only flags the reload; onCreateView performs it the next time the view is built.
     */
    @Override
    public void reload() {
        this.reloadOnResume = true;
    }

    /**
     * Dispatches camera and picker results by request code: 1 and 2 are photos, 3 is a recorded
     * video, 42 is documents and 4 is media.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 1 || requestCode == 2) {
            imageBuffer = new ByteArrayOutputStream();
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap;
                    // Code 1 used a file Uri, so the image is decoded from its path; code 2 used a
                    // MediaStore content Uri, which is read through the ContentResolver.
                    if (requestCode == 1) {
                        bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), photoUri));
                    } else {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                    }
                    ExifInterface exif = new ExifInterface(UriPathUtils.getRealPath(getActivity(), photoUri));
                    // Only the ROTATE_90 tag is corrected; other orientations, or no tag, pass
                    // unchanged.
                    if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // The photo is re-encoded as JPEG at quality 90, decoded again and saved to
                    // MediaStore, so photoUri and cameraBitmap both refer to the re-encoded copy
                    // the preview shows.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageBuffer);
                    byte[] byteArray = imageBuffer.toByteArray();
                    cameraBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    photoUri = saveBitmap(getActivity(), cameraBitmap);
                    // The preview opens only when the decoded bitmap's byte count is below a fixed
                    // limit.
                    if (cameraBitmap.getByteCount() < 216090000) {
                        showCameraPreview();
                    } else {
                        AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Resim Aşırı Büyük Tekrar Deneyiniz!");
                    }
                } catch (Exception e) {
                    AppUtils.showErrorToast(getActivity(), "Hata Oluştu.Lütfen Tekrar Deneyin.");
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnedIntent != null) {
                    // The recorded video is compressed like a picked one, but its result is
                    // handled here rather than through addMedia.
                    Uri uri = imageReturnedIntent.getData();
                    String path = UriPathUtils.getRealPath(getActivity(), uri);
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    // Same naming as in compressVideo: ".mp4" is dropped and the timestamp and
                    // "_HUBcompress.mp4" are added.
                    String output = String.valueOf(new File(path.replace(".mp4", "") + time + "_HUBcompress.mp4"));

                    String mimeType = getMimeType(path);
                    Log.i("Document", "Uri: " + path);
                    Log.i("Document Type", "Type:" + mimeType);
                    try {
                        File cacheDir = getActivity().getCacheDir();
                        long size = 1024 * 100;
                        FileCache.open(cacheDir, size).clear();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    VideoCompressor.compress(path, output, new VideoCompressor.CompressionListener() {
                        ProgressDialog progressDialog = null;

                        @Override
                        public void onStart() {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setTitle("NWG|HUB");
                            progressDialog.setMessage("Video Compress...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess() {
                            File progressFile = new File(output);
                            Uri progressUri = Uri.fromFile(progressFile);
                            String path = String.valueOf(progressFile);
                            // The MIME type comes from the .mp4 extension of the output file.
                            String mimeType = getMimeType(path);

                            // For an edited post the compressed video is uploaded at once; it is
                            // then added to the lists in either case.
                            if (!currentPostId.equals("")) {
                                try {
                                    InputStream inputStream = getActivity().getContentResolver().openInputStream(progressUri);
                                    byte[] bytes = readBytes(inputStream);
                                    if (DeviceUtils.isFileLargerThanMb(new File(path), 10)) {
                                        AppUtils.showErrorSnackbar(getActivity(), "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB");
                                        progressDialog.dismiss();
                                        return;
                                    }
                                    uploadMedia(currentPostId, path.substring(path.lastIndexOf("/") + 1), mimeType, path, -1, null, bytes);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("PostVideoSize:", String.valueOf(progressFile.length() / 1024l / 1024l));
                            progressDialog.dismiss();
                            mediaPaths.add(path);
                            mediaTypes.add("video");
                            mediaMimeTypes.add(mimeType);
                            mediaAdapter.notifyDataSetChanged();
                            AppUtils.showSuccessToast(getActivity(), "Video Eklendi");
                            mediaList.setVisibility(View.VISIBLE);
                            videoAttached = true;
                        }

                        @Override
                        public void onFailure() {
                            progressDialog.dismiss();
                            AppUtils.showErrorToast(getActivity(), "Medya Eklenemedi!");
                        }

                        @Override
                        public void onProgress(float v) {
                            progressDialog.setMessage((int) v + "% | Video Compress...");
                        }
                    });
                }
            }
        } else if (requestCode == 42) {
            if (imageReturnedIntent != null) {
                // Several picked documents arrive as ClipData and a single one through getData;
                // each goes through addDocument.
                if (imageReturnedIntent.getClipData() != null) {
                    int count = imageReturnedIntent.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri selectedPDF = imageReturnedIntent.getClipData().getItemAt(i).getUri();
                        addDocument(selectedPDF);
                    }
                } else if (imageReturnedIntent.getData() != null) {
                    Uri selectedPDF = imageReturnedIntent.getData();
                    addDocument(selectedPDF);
                }
            }
        } else if (requestCode == 4) {
            if (imageReturnedIntent != null) {
                // In a multiple selection each image is turned upright, re-encoded and saved like
                // a photo, then added with addMedia. Videos are refused in this path.
                if (imageReturnedIntent.getClipData() != null) {
                    int count = imageReturnedIntent.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri selectedMedia = imageReturnedIntent.getClipData().getItemAt(i).getUri();
                        String path = UriPathUtils.getRealPath(getActivity(), selectedMedia);
                        String mimeType = getMimeType(path);
                        Log.i("Document", "Uri: " + path);
                        Log.i("Document Type", "Type:" + mimeType);
                        if (mimeType == null) {
                            mimeType = getActivity().getContentResolver().getType(selectedMedia);
                        }
                        if (mimeType != null) {
                            if (mimeType.contains("image")) {
                                imageBuffer = new ByteArrayOutputStream();
                                try {
                                    Bitmap bitmap;
                                    try {
                                        // If decoding from the path throws, the bitmap is read
                                        // through the ContentResolver instead.
                                        bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), selectedMedia));
                                    } catch (Exception e) {
                                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedMedia);
                                    }
                                    ExifInterface exif = new ExifInterface(UriPathUtils.getRealPath(getActivity(), selectedMedia));
                                    if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_ROTATE_90) {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(90);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    }
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageBuffer);
                                    byte[] byteArray = imageBuffer.toByteArray();
                                    cameraBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                    photoUri = saveBitmap(getActivity(), cameraBitmap);
                                    addMedia(photoUri);
                                } catch (IOException e) {
                                    AppUtils.showErrorToast(getActivity(), "Medya Eklenemedi!");
                                }
                            } else {
                                AppUtils.showErrorToast(getActivity(), "Birden Fazla Video EKlenemez!");
                            }
                        }
                    }
                } else if (imageReturnedIntent.getData() != null) {
                    Uri selectedMedia = imageReturnedIntent.getData();
                    String path = imageReturnedIntent.getData().getPath();
                    path = UriPathUtils.getRealPath(getActivity(), selectedMedia);
                    String mimeType = getMimeType(path);
                    String contentType = getActivity().getContentResolver().getType(selectedMedia);
                    Log.i("Document", "Uri: " + path);
                    Log.i("Document Type", "Type:" + mimeType);
                    if (mimeType == null) {
                        mimeType = getActivity().getContentResolver().getType(selectedMedia);
                    }
                    if (mimeType != null) {
                        // A single image follows the same steps as in a multiple selection. A
                        // single non-image is compressed as a video unless a video is already
                        // attached.
                        if (mimeType.contains("image")) {
                            imageBuffer = new ByteArrayOutputStream();
                            try {
                                Bitmap bitmap;
                                try {
                                    bitmap = BitmapFactory.decodeFile(UriPathUtils.getRealPath(getActivity(), selectedMedia));
                                } catch (Exception e) {
                                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedMedia);
                                }
                                ExifInterface exif = new ExifInterface(UriPathUtils.getRealPath(getActivity(), selectedMedia));
                                if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_ROTATE_90) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(90);
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageBuffer);
                                byte[] byteArray = imageBuffer.toByteArray();
                                cameraBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                photoUri = saveBitmap(getActivity(), cameraBitmap);
                                addMedia(photoUri);
                            } catch (IOException e) {
                                AppUtils.showErrorToast(getActivity(), "Medya Eklenemedi!");
                            }
                        } else {
                            if (!videoAttached) {
                                compressVideo(selectedMedia);
                            }else {
                                AppUtils.showInfoToast(getActivity(),"Yüklü Video Bulunmaktadır...");
                            }
                        }
                    }
                } else {
                    AppUtils.showInfoToast(getActivity(), "Medya Eklenemedi!");
                }
            }
        }
    }

    /**
     * Sets up the state that the view and menu callbacks use: the user from the "user" argument,
     * gson, the attachment lists, the three adapters and the two dialogs. Profiles start loading
     * here so they are ready for mentions and messages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            currentUser = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        if (getActivity() == null)
            return;
        gson = new com.google.gson.GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        profiles = new ArrayList<>();
        mediaTypes = new ArrayList<>();
        mediaPaths = new ArrayList<>();
        mediaMimeTypes = new ArrayList<>();
        documentPaths = new ArrayList<>();
        documentMimeTypes = new ArrayList<>();
        birthdayUsers = new ArrayList<>();
        loadProfiles();

        posts = new ArrayList<>();
        // Tapping a media thumbnail opens it in a viewer app; a long press removes it.
        mediaAdapter = new ImageGridAdapter(currentPostId, mediaPaths, mediaMimeTypes, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                // An item whose object text contains "image" opens in an image viewer; any other
                // item is treated as a video.
                if (object.toString().contains("image")) {
                    ImageView imageView = view.findViewById(R.id.image);
                    // Without write permission, the permission is requested with code 0 and the
                    // item is not opened on this tap.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {

                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        File file = new File(mediaPaths.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        // An uploaded item is a server id, opened from its address.
                        if (!mediaPaths.get(position).contains("/")) {
                            uri = Uri.parse("https://extranet.corp.example/workflow/hubmedia?id=".concat(String.valueOf(mediaPaths.get(position))));
                        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(),
                                    "valvotec.mepsanwflow.provider", file);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "image/*");
                        getContext().startActivity(intent);
                    }
                } else {
                    // The video path comes from the tag of the video view rather than from
                    // mediaPaths.
                    final View imageView = view.findViewById(R.id.video);
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        File file = new File(String.valueOf(imageView.getTag()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (!String.valueOf(imageView.getTag()).contains("/")) {
                            uri = Uri.parse("https://extranet.corp.example/workflow/hubmedia?id=".concat(String.valueOf(imageView.getTag())));
                        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(),
                                    "valvotec.mepsanwflow.provider", file);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "video/*");
                        getContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {
                // A long press deletes the item. A local path is looked up with findMediaPath, and
                // a server id is used as it is. The result "" removes the item locally, "-1"
                // cannot be deleted, and any other id is deleted on the server, which removes the
                // item from the lists when it answers.
                String docId;
                String mediaPath = mediaPaths.get(position);
                if (mediaPath.contains("/")) {
                    docId = findMediaPath(mediaPaths.get(position));
                } else {
                    docId = mediaPaths.get(position);
                }
                if (docId != null) {
                    if (docId.equals("")) {
                        // Removing any unsent item allows a new video again.
                        videoAttached = false;
                        AppUtils.showSuccessToast(getActivity(), "Medya Silindi!");
                        mediaPaths.remove(position);
                        mediaMimeTypes.remove(position);
                        mediaTypes.remove(position);
                        mediaAdapter.notifyDataSetChanged();
                        if (mediaPaths.size() == 0) {
                            mediaList.setVisibility(View.GONE);
                        }
                        return;
                    } else if (!docId.equals("-1")) {
                        deleteDocument(docId, position);
                        return;
                    }
                    AppUtils.showErrorToast(getActivity(), "Medya silinemedi!");
                } else {
                    AppUtils.showErrorToast(getActivity(), "Medya bilgisine ulaşılamadı!");
                }
            }
        });
        // The post adapter receives action callbacks from PostActionListener and an AvatarLoader
        // for media and avatars.
        postAdapter = new PostAdapter(currentUser.getUserId(), getActivity(), posts, new PostActionListener(this), new AvatarLoader() {

            @Override
            public void loadMedia(final ImageView imageView, final VideoView videoView, String message, final RelativeLayout progress, final Object object, final FileCache simpleCache) {
                // Fetches the media bytes by dfcId. Videos are written to a temp file, stored in
                // the cache and played in a full window. Files that are neither image nor video
                // are saved to a subfolder of Downloads and opened. Image bytes only hide the
                // progress view here.
                final Media postMedia = (Media) object;

                DocumentRequest sr = new DocumentRequest(Request.Method.POST, "https://extranet.corp.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        byte[] mediaBytes = response.getData();
                        // An empty answer, or a detached fragment, leads to the error snackbar
                        // instead.
                        if (getActivity() != null && mediaBytes.length > 0) {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            if (mediaBytes.length > 0) {
                                if (postMedia.getMimeType().contains("video")) {
                                    try {
                                        File cacheFile = File.createTempFile("random", ".dat");
                                        new FileOutputStream(cacheFile).write(mediaBytes);
                                        // When a cache is given, the temp file is stored in it
                                        // under the media's dfcId.
                                        if (simpleCache != null) simpleCache.put(postMedia.getDfcId(), cacheFile);
                                        videoView.setVideoPath(cacheFile.getAbsolutePath());
                                        VideoInfo option = new VideoInfo(Uri.fromFile(cacheFile))
                                                .setAspectRatio(3)
                                                .setTitle(postMedia.getDocumentName())
                                                .setShowTopBar(true)
                                                .setPortraitWhenFullScreen(false);
                                        GiraffePlayer player = GiraffePlayer.play(getActivity(), option);
                                        player.setDisplayModel(GiraffePlayer.DISPLAY_FULL_WINDOW);
                                        player.start();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (!postMedia.getMimeType().contains("image")) {
                                    // Other documents are saved to Downloads and opened
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        // Without the storage permissions it asks for them with
                                        // code 0 and stops, so nothing is saved this time.
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                                        return;
                                    }
                                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                                    path = path + File.separator + "Workplace";
                                    File dir = new File(path);
                                    if (!dir.exists())
                                        dir.mkdirs();
                                    // Slashes are removed from the server's file name so it stays
                                    // a single name inside the folder. An existing file with that
                                    // name is kept and opened instead of being rewritten.
                                    File mediaFile = new File(path + File.separator + response.getFileName().replace("/", ""));
                                    if (!mediaFile.exists()) {
                                        FileOutputStream stream = null;
                                        try {

                                            stream = new FileOutputStream(mediaFile);
                                            stream.write(mediaBytes);
                                            stream.flush();
                                            stream.close();
                                        } catch (IOException e) {
                                            Log.e("error", String.valueOf(mediaBytes.length));
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        // The file is opened through a FileProvider Uri with read
                                        // and write grants and the MIME type the resolver derives.
                                        // If no app can take it, a toast only says that it was
                                        // downloaded.
                                        Uri mediaUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", mediaFile);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.setDataAndType(mediaUri, getContext().getContentResolver().getType(mediaUri));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "Döküman İndirildi", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                        }
                        progress.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject jObj = new JsonObject();
                        jObj.addProperty("docId", postMedia.getDfcId());
                        jObj.addProperty("statu", "soc");
                        jObj.addProperty("companyCode", currentUser.getCompanyCode());
                        String json = jObj.toString();
                        try {
                            return json == null ? null : json.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                            return null;
                        }
                    }
                };

                // 30 s timeout and no retries.
                sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
                sr.setTag("MEP_WF");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
            }

            @Override
            public void loadAvatar(final ImageView imageView, final String imageUrl, final RelativeLayout progress, final Object object) {
                // The avatar lookup goes from cheapest to costliest: the user's own cached file,
                // then bytes already held by another post of the same owner, then a server fetch.
                Post post = (Post) object;
                // The current user's avatar is cached in a local file
                if (post.getOwner().getUserId().equals(currentUser.getUserId())) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(currentUser.getUserId().concat(".png")));
                        Glide.with(getActivity())
                                .load(bitmap)
                                .into(imageView);
                        progress.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        post.getOwner().setLocalImage(true);
                        return;
                    } catch (FileNotFoundException e) {
                    }
                }
                int imageIndex = findPostIndex(post.getOwner().getUserId());
                if (imageIndex != -1 && postAdapter.getPost(imageIndex).getOwner().getImage() != null) {
                    progress.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // DATA caches the source bytes on disk, and this post's owner is given the
                    // same image so later rows can find it.
                    Glide.with(getActivity()).load(postAdapter.getPost(imageIndex).getOwner().getImage()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false)).into(imageView);
                    post.getOwner().setImage(postAdapter.getPost(imageIndex).getOwner().getImage());
                    return;
                }

                DocumentRequest sr = new DocumentRequest(Request.Method.POST, "https://extranet.corp.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {
                            byte[] imageBytes = response.getData();
                            if (imageBytes.length > 0) {
                                progress.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);


                                if (imageBytes.length > 0) {
                                    // Storing the bytes on the owner lets findPostIndex reuse them
                                    // for the owner's other posts.
                                    Glide.with(getActivity()).load(imageBytes).into(imageView);
                                    ((Post) object).getOwner().setImage(imageBytes);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                            // Avatar fetches carry their own tag, so a failed one cancels only the
                            // other avatar fetches, not page loads, likes, messages or uploads.
                            RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF_AVATAR");
                        }
                        progress.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject jObj = new JsonObject();
                        jObj.addProperty("personCode", ((Post) object).getOwner().getPersonCode());
                        String json = jObj.toString();
                        try {
                            return json == null ? null : json.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                            return null;
                        }
                    }
                };

                sr.setTag("MEP_WF_AVATAR");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
            }
        });
        // Tapping a birthday row opens the message dialog addressed to that user, with the
        // birthday subject and text.
        birthdayAdapter = new BirthdayAdapter(birthdayUsers, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                User onClickUser = (User) object;
                showMessageDialog(onClickUser.getUserId(), onClickUser.getFullName());
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {
            }
        }, new AvatarLoader() {
            @Override
            public void loadMedia(final ImageView imageView, VideoView videoView, String message, final RelativeLayout progress, final Object object, FileCache simpleCache) {
            }

            @Override
            public void loadAvatar(final ImageView imageView, final String imageUrl, final RelativeLayout progress, final Object object) {

                // Birthday avatars are fetched by personnel code and kept on the user object. They
                // share the avatar tag, so a failure cancels the other avatar fetches.
                DocumentRequest sr = new DocumentRequest(Request.Method.POST, "https://extranet.corp.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {
                            byte[] imageBytes = response.getData();
                            if (imageBytes.length > 0) {
                                progress.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                User user = (User) object;

                                if (imageBytes.length > 0) {
                                    Glide.with(getActivity()).load(imageBytes).into(imageView);
                                    user.setImage(imageBytes);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            AppUtils.showErrorToast(getActivity(), "Resim Yüklenirken Hata Oluştu");
                            RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF_AVATAR");
                        }
                        progress.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject jObj = new JsonObject();
                        jObj.addProperty("personCode", ((User) object).getPersonnelCode());
                        String json = jObj.toString();
                        try {
                            return json == null ? null : json.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                            return null;
                        }
                    }
                };

                sr.setTag("MEP_WF_AVATAR");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
            }
        });
        // The dialogs are built last, once for each fragment instance.
        setupBirthdayDialog();
        setupMessageDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items already in the menu before the birthday menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_birthday, menu);
        View masterRoot = MenuItemCompat.getActionView(menu.findItem(R.id.action_birthday));
        birthdayCountView = masterRoot.findViewById(R.id.birthdayCount);
        // Each time the menu is created, the birthday count is fetched again.
        loadBirthdayCount();
        masterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the list empty and a non-zero badge, a tap only fetches the list and a
                // later tap shows it. With a "0" badge the dialog opens showing its empty box.
                if (birthdayUsers.isEmpty() && !birthdayCountView.getText().toString().equals("0")) {
                    loadBirthdays();
                } else {
                    showBirthdayDialog();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the feed view and wires paging, the floating button and pull-to-refresh. The
        // first load runs only when posts is empty or a reload was flagged.
        View view = inflater.inflate(R.layout.fragment_social_page, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Hub");
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        rootView = view;
        backDrop = view.findViewById(R.id.back_drop);
        emptyView = view.findViewById(R.id.llEmptyBox);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressLayout = view.findViewById(R.id.progress);
        loadingLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        contentLayout = view.findViewById(R.id.content);
        final FloatingActionButton fabUp = view.findViewById(R.id.fabUp);

        postList = view.findViewById(R.id.recyclePostList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        postList.setLayoutManager(linearLayoutManager);
        // No off-screen item views are kept, so rows are bound again each time they come back into
        // view.
        postList.setItemViewCacheSize(0);
        postList.setAdapter(postAdapter);
        postList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Pages after the first keep the list where it is instead of scrolling it to the
                // top.
                if (page != 1) {
                    resetPosts = false;
                }
                // A page is fetched only when none is running and fewer posts are held than the
                // server's total; e.g. with a total of 10 and 8 held, it asks for first 8, last
                // 11.
                if (!loading && posts.size() < totalPostCount) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadPosts(false);
                }
            }
        };
        postList.addOnScrollListener(endlessScrollListener);
        // The button scrolls up while scrolling down and adds a post otherwise
        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int dy) {

                // Scrolling down shows an up arrow on a grey tint, and scrolling up shows an add
                // icon. The tint is the state the click reads.
                if (dy > 0) {
                    fabUp.setImageResource(R.drawable.ic_up);
                    fabUp.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.blue_grey_400));
                } else {
                    fabUp.setImageResource(R.drawable.ic_add);
                    fabUp.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimaryLight));
                }
                super.onScrolled(recyclerView, i, dy);
            }
        });
        fabUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grey tint means the up arrow, so the click scrolls to the top; otherwise it
                // opens a new-post dialog with scroll 1, which clears old media.
                if (fabUp.getBackgroundTintList().getDefaultColor() == getResources().getColor(R.color.blue_grey_400)) {
                    postList.smoothScrollToPosition(0);
                } else {
                    showAddPostDialog(null, 1);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                resetPosts = true;
                // The reload runs 1500 ms after the pull, with resetPosts set so the list scrolls
                // to the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPosts(true);
                    }
                }, 1500);
            }
        });

        // A fresh fragment, or one flagged by reload, reloads after 1500 ms; otherwise the posts
        // still held are shown at once.
        if (reloadOnResume || posts.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPosts(true);
                }
            }, 1500);
            reloadOnResume = false;
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, which comes from openCamera, is handled: when the first permission is
        // granted, the camera opens again.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 1) {
                        openCamera();
                    } else if (requestCode == 2) {
                        recordVideo();
                    }
                }
                break;
        }
    }
}
