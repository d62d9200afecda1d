/*
 * Shows the comments of one post in a dialog fragment and lets the user add, edit, delete and like
 * them through POST requests whose JSON bodies go out as UTF-8 and whose replies come back as a
 * GeneralResponse envelope. onCreate reads the user and post id from the arguments and builds the
 * adapter, whose callbacks send row clicks to the edit dialog, the delete confirmation, the
 * responses and likes dialogs, the contact page and avatar loading. onCreateView wires up the list
 * and starts loadComments, which refills the comments list the adapter shows. saveComment and
 * likeComment then change that same list in place or reload it. commentCount keeps the server's
 * row count and goes to the CommentCountListener when a comment is added or deleted.
 */
package app.selfservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adapter.AvatarLoader;
import adapter.CommentItemListener;
import app.adapters.CommentAdapter;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Comment;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import network.DocumentRequest;
import network.DocumentResponse;
import tcking.github.com.giraffeplayer2.VideoView;
import filecache.FileCache;

/**
 * Needs "user" (a User as JSON) and "postId" in its arguments before onCreate runs, because the
 * adapter is built from the user id there.
 */
public class SocialCommentsFragment extends DialogFragment {

    private String postId;
    private CommentAdapter adapter;
    /**
     * Shared with the adapter: loadComments clears and refills it, and edits change its entries in
     * place, so every change must be followed by an adapter notify call.
     */
    private List<Comment> comments;
    private User user;
    private RecyclerView recyclerComments;
    private CommentCountListener listener;
    /**
     * Stays -1 until a load returns at least one comment; after that it holds the server row count
     * and is lowered by one on each delete.
     */
    private int commentCount = -1;
    /**
     * Built in onCreate with the date pattern; it parses every reply and serializes the user into
     * the child dialogs' arguments.
     */
    private Gson gson;
    private FloatingActionButton addButton;
    /**
     * Built in onCreateView and shown only by the submit button; both saveComment callbacks
     * dismiss it.
     */
    private Dialog loadingDialog;
    private RelativeLayout progressLayout, contentLayout;
    private LinearLayout emptyBox;

    /**
     * The count goes in the tag argument as a boxed int, and notifyCountChanged fills the first
     * argument, so listeners should read the tag.
     */
    public interface CommentCountListener {
        void onCountChanged(int resposeCount, Object tag);
    }

    /**
     * If no listener is set, add and delete still run but the changed count is not reported
     * anywhere.
     */
    public void setCommentCountListener(CommentCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Dates in the JSON are read in this fixed pattern, the trailing Z (X) as UTC. Dates in any
        // other format fail to parse.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
        if (getArguments() != null) {
            // Uses a plain Gson rather than the date-formatted one, so the user JSON is read with
            // default date handling.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            postId = getArguments().getString("postId");
        }
        comments = new ArrayList<>();
        // The callbacks below run only after onCreateView, because the views they touch (emptyBox,
        // loadingDialog) are created there.
        adapter = new CommentAdapter(getActivity(), user.getUserId(), comments, new CommentItemListener() {
            @Override
            public void onDeleteClick(View view, Object item, final int position) {
                final Comment comment = (Comment) item;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Yorum Silme Onayı");
                builder.setMessage("Yorumunuzu Silmek İstediğinize Emin Misiniz?");
                builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete reuses the save request with status "1" and sends the current
                        // text along. The position tells the success handler which row to remove.
                        saveComment(comment.getCommentId(), comment.getCommentDesc(), "1", position);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onLinkClick(View view, Object item, int position) {
                if (item != null) {
                    // The clicked item is turned into a string and opened by whatever app handles
                    // ACTION_VIEW for that URI.
                    String webpage = String.valueOf(item);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpage));
                    startActivity(browserIntent);
                }
            }

            @Override
            public void onEditClick(View view, Object item, int position) {
                Comment comment = (Comment) item;
                showAddReviewDialog(comment, position);
            }

            @Override
            public void onResponsesClick(View view, Object item, final int position) {
                final Comment comment = (Comment) item;
                // The responses dialog gets the comment's display fields as arguments, including
                // the cached avatar bytes, which stay unset until loadAvatar has filled them.
                Bundle dialogArgs = new Bundle();

                CommentResponsesFragment responsesFragment = new CommentResponsesFragment();
                dialogArgs.putString("user", gson.toJson(user));
                dialogArgs.putString("personName", comment.getCommentUser().getName());
                dialogArgs.putString("personTitle", comment.getCommentUser().getUserName());
                dialogArgs.putString("commentDesc", comment.getCommentDesc());
                dialogArgs.putString("commentDate", DeviceUtils.timeAgoShort(comment.getCommentAddDate()));
                dialogArgs.putByteArray("image", comment.getCommentUser().getImageContent());
                dialogArgs.putString("commentId", comment.getCommentId());
                dialogArgs.putString("commentLike", String.valueOf(comment.getCommentLikeCount()));
                dialogArgs.putString("commentResponse", String.valueOf(comment.getCommentResponseCount()));
                responsesFragment.setArguments(dialogArgs);
                responsesFragment.setCountListener(new CommentResponsesFragment.CountListener() {
                    @Override
                    public void onCountChanged(int responseCount, Object tag) {
                        // The new response count arrives as the Integer tag. The first argument is
                        // not read here, and the row is redrawn so its counter updates.
                        int response_count = (int) tag;
                        comment.setCommentResponseCount(response_count);
                        adapter.notifyItemChanged(position);
                    }
                });
                // Using the child fragment manager ties the dialog's lifetime to this fragment.
                responsesFragment.show(getChildFragmentManager(), "test");
            }

            @Override
            public void onLikeClick(View view, Object item, final int position, final String index) {
                final Comment comment = (Comment) item;
                // "2" opens the list of likes, any other value toggles the like
                if (index.equals("2")) {
                    Bundle dialogArgs = new Bundle();

                    SocialLikesFragment likesFragment = new SocialLikesFragment();
                    dialogArgs.putString("user", gson.toJson(user));
                    dialogArgs.putString("page", "comment");
                    dialogArgs.putString("postId", comment.getCommentId());
                    likesFragment.setArguments(dialogArgs);
                    likesFragment.show(getChildFragmentManager(), "test");
                } else {
                    // Any index other than "2" is sent as the like status. On success the comment
                    // counts as liked only when that status is "1".
                    TextView likeView = (TextView) view;
                    likeComment(comment, index, likeView);
                }
            }

            @Override
            public void onItemClick(View view, Object item, int position, FileCache holder) {

            }
        }, new AvatarLoader() {
            @Override
            public void loadAvatar(final ImageView target, final String imageUrl, final RelativeLayout progress, final Object item) {
                final Comment comment = (Comment) item;
                if (progress != null)
                    progress.setVisibility(View.GONE);
                // The current user's own picture is read from local storage
                if (comment.getCommentUser().getCardCode().equals(user.getUserId())) {
                    try {
                        // Reads "<userId>.png" from the app's private files. The bitmap is
                        // recompressed to PNG at quality 100 and cached as imageContent, so the
                        // responses dialog can reuse it. A missing file only logs the exception.
                        Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(user.getUserId().concat(".png")));
                        Glide.with(getActivity()).load(bitmap).into(target);
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        byte[] bytes = bs.toByteArray();
                        comment.getCommentUser().setImageContent(bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // For other users the picture is fetched by card code. A non-empty byte array is
                // both shown and cached on the comment's user.
                DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        progress.setVisibility(View.GONE);
                        target.setVisibility(View.VISIBLE);
                        // The activity check skips the work when the fragment was detached while
                        // the request was in flight. With empty content the target stays visible
                        // but nothing is loaded into it.
                        if (getActivity() != null && response.getContent().length > 0) {
                            if (response.getContent().length > 0)
                                Glide.with(getActivity()).load(response.getContent()).into(target);
                            comment.getCommentUser().setImageContent(response.getContent());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                        // On failure the progress area comes back and the image is hidden, the
                        // reverse of the success case.
                        progress.setVisibility(View.VISIBLE);
                        target.setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        JsonObject jsonBody = new JsonObject();
                        // The body is a single-field object such as {"personCode":"<card code>"}.
                        jsonBody.addProperty("personCode", comment.getCommentUser().getCardCode());
                        final String mRequestBody = jsonBody.toString();
                        try {
                            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                            return null;
                        }
                    }
                };
                // The shared tag lets the queue cancel all of these requests as one group.
                documentRequest.setTag("MEP_WF");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
            }

            @Override
            public void onAvatarClick(ImageView target, VideoView video, String imageUrl, RelativeLayout progress, Object item, FileCache holder) {
                final Comment comment = (Comment) item;
                Bundle bundle = new Bundle();
                bundle.putString("personCode", comment.getCommentUser().getCardCode());
                ContactDetailFragment fragment = new ContactDetailFragment();
                fragment.setArguments(bundle);
                // Opens the commenter's contact page in the activity's content frame, and adds it
                // to the back stack so back returns to the previous screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "contactdetail").addToBackStack("contactdetail").commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social_comments, container, false);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        progressLayout = v.findViewById(R.id.progress);
        contentLayout = v.findViewById(R.id.content);
        emptyBox = v.findViewById(R.id.llEmptyBox);
        addButton = v.findViewById(R.id.fab_add);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerComments = v.findViewById(R.id.recyclerComments);
        recyclerComments.setLayoutManager(mLayoutManager);
        recyclerComments.setHasFixedSize(true);
        recyclerComments.setAdapter(adapter);
        recyclerComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the add button while the list scrolls down (dy > 0) and shows it again on
                // upward scrolling or when dy is 0.
                if (dy > 0)
                    addButton.hide();
                else
                    addButton.show();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first load passes 0, so the count listener is not called just for opening the
        // dialog.
        loadComments(0);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReviewDialog(null, -1);
            }
        });
        // Non-cancelable, so the user can't dismiss it while a save is pending; only saveComment's
        // callbacks close it.
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);
        RelativeLayout loader = loadingDialog.findViewById(R.id.lyt_progress);
        TextView loadingTxt = loadingDialog.findViewById(R.id.message);
        loadingTxt.setText("Yorumunuz Gönderiliyor.\nLütfen Bekleyiniz!");
        loader.setAlpha(1.0f);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain dialog with no title and a transparent window background; its content comes from
        // onCreateView.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    // status "0" saves the comment (commentId "0" adds a new one), "1" deletes it
    private void saveComment(final String commentId, final String desc, final String status, final int pos) {
        // The body sends userId, postId, commentId, desc and status, so one endpoint handles add,
        // update and delete.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/postcommentinupdel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The hasError flag decides the outcome; when it is set, the server's own message
                // is shown and nothing changes locally.
                GeneralResponse rm = gson.fromJson(response, GeneralResponse.class);
                if (!rm.isHasError()) {
                    if (status.equals("0")) {
                        // A new comment triggers a full reload with func 1, so the new row count
                        // reaches the listener. An update only rewrites the local text of row pos
                        // and redraws it, and the count is unchanged.
                        if (commentId.equals("0")) {
                            AppUtils.showSuccessToast(getActivity(), "Yorum gönderildi.");
                            loadComments(1);
                        } else {
                            AppUtils.showSuccessToast(getActivity(), "Yorum güncellendi.");
                            comments.get(pos).setCommentDesc(desc);
                            adapter.notifyItemChanged(pos);
                        }
                    } else {
                        AppUtils.showSuccessToast(getActivity(), "Yorum silindi.");
                        // After the row is removed an empty list shows the empty box. The count
                        // drops by one (for example 5 becomes 4) and goes to the listener.
                        adapter.removeItem(pos);
                        if (comments.isEmpty())
                            emptyBox.setVisibility(View.VISIBLE);
                        commentCount--;
                        notifyCountChanged(0);
                    }
                } else
                    AppUtils.showErrorToast(getActivity(), rm.getMessage());
                // Dismissed on every success-path outcome, including a server error, so the loader
                // never stays open after a reply.
                loadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows the generic service message and leaves the
                // list as it was.
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                loadingDialog.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("postId", postId);
                jsonBody.addProperty("commentId", commentId);
                jsonBody.addProperty("desc", desc);
                jsonBody.addProperty("status", status);
                final String mRequestBody = jsonBody.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        mStringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mStringRequest);
    }

    /**
     * With edit null this adds a new comment (commentId "0", pos -1). Otherwise the text field is
     * prefilled and saving updates the comment at pos.
     */
    private void showAddReviewDialog(final Comment edit, final int pos) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_review);
        dialog.setCancelable(true);
        final AppCompatButton buttonSubmit = dialog.findViewById(R.id.bt_submit);
        buttonSubmit.setEnabled(true);
        final EditText editText = dialog.findViewById(R.id.et_post);
        TextView personName = dialog.findViewById(R.id.personName);
        personName.setText(user.getPersonName());
        final String commentId;
        try {
            // Shows the same local "<userId>.png" when the user has an image, else the default
            // icon. A missing file leaves the image view empty and only logs.
            if (user.isImageExist()) {
                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(user.getUserId().concat(".png")));
                Glide.with(getActivity()).load(bitmap).into((CircularImageView) dialog.findViewById(R.id.personImage));
            } else
                Glide.with(getActivity()).load(R.mipmap.ic_user_3).into((CircularImageView) dialog.findViewById(R.id.personImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AppCompatButton cancel = dialog.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (edit != null) {
            commentId = edit.getCommentId();
            editText.setText(edit.getCommentDesc());
        } else
            commentId = "0";
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block a double submit. It is turned back on only when the
                // text is blank, because otherwise the dialog closes.
                buttonSubmit.setEnabled(false);
                String desc = editText.getText().toString().trim();
                // Text is trimmed first, so input like "   " counts as empty and is not sent.
                if (desc.isEmpty()) {
                    editText.setError("Lütfen yorumunuzu yazınız!!!");
                    buttonSubmit.setEnabled(true);
                } else {
                    // The loader is shown before the request starts and closed by saveComment's
                    // callbacks.
                    loadingDialog.show();
                    dialog.dismiss();
                    saveComment(commentId, desc, "0", pos);
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only the width and height change to wrap
        // content.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Both callers pass 0 as position; the real value travels in commentCount as the tag.
     */
    private void notifyCountChanged(int position) {
        if (listener != null)
            listener.onCountChanged(position, commentCount);
    }


    private void loadComments(final int func) {
        // Clears the list and redraws before the request, so the list is empty while the reload is
        // in flight.
        comments.clear();
        adapter.notifyDataSetChanged();
        StringRequest historyRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/postcomments", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The data field holds a JSON array of comments, parsed with the date-formatted
                // Gson into an ArrayList via TypeToken.
                GeneralResponse rm = gson.fromJson(response, GeneralResponse.class);
                if (!rm.isHasError()) {
                    ArrayList<Comment> commentList;
                    Type myType = new TypeToken<ArrayList<Comment>>() {
                    }.getType();
                    commentList = gson.fromJson(rm.getData(), myType);
                    if (commentList.size() > 0) {
                        emptyBox.setVisibility(View.GONE);
                        comments.addAll(commentList);
                        adapter.notifyDataSetChanged();
                        // The count comes from rowCount and is only updated when at least one
                        // comment is returned. An empty reply keeps the old value and just shows
                        // the empty box.
                        commentCount = rm.getRowCount();
                        // Only a reload after a new comment (func 1) reports the count.
                        if (func == 1)
                            notifyCountChanged(0);
                        // Scrolls to the last row; for example 12 comments scroll to position 11.
                        recyclerComments.scrollToPosition(commentList.size() - 1);
                    } else
                        emptyBox.setVisibility(View.VISIBLE);
                } else
                    AppUtils.showErrorToast(getActivity(), rm.getMessage());
                // Both the success and error paths swap the progress layout for the content, so
                // the spinner never stays up.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("postId", postId);
                // This body uses the key "statu" with "0", unlike the "status" key in the save and
                // like requests.
                jsonBody.addProperty("statu", "0");
                final String mRequestBody = jsonBody.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        historyRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(historyRequest);

    }

    /**
     * The status is sent as given and also decides the local liked flag once the server confirms.
     */
    private void likeComment(final Comment comment, final String status, final TextView likeView) {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/commentlike", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Returns early when the fragment is no longer attached, since getString below
                // needs an attached fragment.
                if (!isAdded()) return;
                GeneralResponse m = gson.fromJson(response, GeneralResponse.class);
                if (!m.isHasError()) {
                    // The data is a quoted number; the quotes are stripped before parsing, so
                    // "\"7\"" becomes 7.
                    int like_count = Integer.parseInt(m.getData().replace("\"", ""));
                    comment.setCommentLikeCount(like_count);
                    comment.setLike(status.equals("1"));
                    // Only the clicked TextView is rewritten; the adapter is not notified, and the
                    // row keeps its other fields until it is redrawn.
                    likeView.setText(getString(R.string.hublike, String.valueOf(comment.getCommentLikeCount())));
                } else
                    AppUtils.showErrorSnackbar(getActivity(), m.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() {
                JsonObject jsonBody = new JsonObject();
                // The body sends userId, commentId and the like status.
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("commentId", comment.getCommentId());
                jsonBody.addProperty("status", status);

                final String mRequestBody = jsonBody.toString();
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        mStringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(mStringRequest);
    }

}
