/*
 * Shows one comment and its replies inside a dialog, and lets the current user add, edit, delete
 * and like replies and open nested reply lists. The arguments bundle carries the user as JSON, the
 * comment id and the header texts. onCreate reads the user and comment id and builds the adapter
 * with its click and avatar listeners. onCreateView fills the header and starts loadComments(0).
 * Every server call is a JSON POST through the shared Volley queue. saveComment is the single path
 * for add, edit and delete. After an add it reloads the list, and after a delete it decrements
 * responseCount. Both then push the count to the optional CountListener.
 */
package app.selfservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import base.BaseActivity;
import filecache.FileCache;
import valvotec.mepsanwflow.R;
import valvotec.model.Comment;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import network.DocumentRequest;
import network.DocumentResponse;
import tcking.github.com.giraffeplayer2.VideoView;

public class CommentResponsesFragment extends DialogFragment {

    /**
     * Parsed from the "user" argument. Its id goes into every request body and is compared with
     * each reply author's card code when loading avatars.
     */
    private User currentUser;
    /**
     * Shared by response parsing and by serializing currentUser into the bundles of child dialogs.
     */
    private Gson gson;

    /**
     * Spinner layout that stays visible until the first loadComments answer, success or failure,
     * swaps it for contentLayout.
     */
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    /**
     * Shown when a load returns no replies or the last reply is deleted; hidden once a load
     * returns data.
     */
    private LinearLayout emptyBox;

    private FloatingActionButton addButton;
    private ImageView personImageView;
    private TextView personNameView;
    private TextView personTitleView;
    private TextView descView;
    private TextView dateView;
    private TextView likeCountView;
    private TextView commentCountView;

    /**
     * The same list instance is handed to the adapter, so it is only cleared, filled and trimmed
     * in place and then notified. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<Comment> comments;
    private CommentAdapter commentAdapter;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    /**
     * Holds the "commentId" argument, the comment whose replies are shown. Load and save requests
     * send it as "postId".
     */
    private String postId;
    /**
     * -1 marks that no count has been received yet. A non-empty load sets it from the server's row
     * count, and a delete decrements it.
     */
    private int responseCount = -1;

    /**
     * Optional. The opener sets it before show() to learn the new reply count after adds and
     * deletes.
     */
    private CountListener countListener;

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute to the options menu of the toolbar installed in
        // onCreateView.
        setHasOptionsMenu(true);

        // The server stamps replies in UTC with a trailing Z, and X reads that Z as UTC. For
        // example, "2020-01-02T03:04:05.678Z" is read as 06:04:05.678 on a device at UTC+3.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

        // The adapter below calls currentUser.getUserId() straight away, so the "user" argument
        // must be set before this fragment is created.
        if (getArguments() != null) {
            currentUser = new Gson().fromJson(getArguments().getString("user"), User.class);
            postId = getArguments().getString("commentId");
        }

        comments = new ArrayList<>();
        // The adapter receives the comments list itself and the current user's id. The two
        // listeners route row and avatar events back into this fragment.
        commentAdapter = new CommentAdapter(
                getActivity(),
                currentUser.getUserId(),
                comments,
                new CommentItemListener() {
                    @Override
                    public void onLinkClick(View view, Object data, final int position) {
                        // A link's data is turned into a string and handed to any app that can
                        // view the URI. Null data is ignored.
                        if (data != null) {
                            String url = String.valueOf(data);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onDeleteClick(View view, Object data, final int position) {
                        // After confirmation, saveComment runs with status "1", which takes its
                        // delete branch. The text goes along unchanged, and position tells the
                        // success handler which row to remove.
                        final Comment comment = (Comment) data;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Yanıt Silme Onayı");
                        builder.setMessage("Yanıtınızı Silmek İstediğinize Emin Misiniz?");
                        builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                saveComment(comment.getCommentId(), comment.getCommentDesc(), "1", position);
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }

                    // Row taps are deliberately ignored; only the specific buttons act.
                    @Override
                    public void onItemClick(View view, Object data, final int position, FileCache commentViewHolder) {

                    }

                    @Override
                    public void onEditClick(View view, Object data, final int position) {
                        final Comment comment = (Comment) data;
                        showReplyDialog(comment, position);
                    }

                    @Override
                    public void onResponsesClick(View view, Object data, final int position) {
                        // Opens another instance of this dialog for the tapped reply, nested in
                        // the child fragment manager. The header fields are copied into its
                        // arguments, with the date already shortened by timeAgoShort.
                        final Comment comment = (Comment) data;
                        Bundle bundle = new Bundle();
                        CommentResponsesFragment commentResponsesFragment = new CommentResponsesFragment();
                        bundle.putString("user", gson.toJson(currentUser));
                        bundle.putString("personName", comment.getCommentUser().getName());
                        bundle.putString("personTitle", comment.getCommentUser().getUserName());
                        bundle.putString("commentDesc", comment.getCommentDesc());
                        bundle.putString("commentDate", DeviceUtils.timeAgoShort(comment.getCommentAddDate()));
                        // These image bytes are only present if loadAvatar already stored them on
                        // the author. Otherwise the nested header keeps its layout default.
                        bundle.putByteArray("image", comment.getCommentUser().getImageContent());
                        bundle.putString("commentId", comment.getCommentId());
                        bundle.putString("commentLike", String.valueOf(comment.getCommentLikeCount()));
                        bundle.putString("commentResponse", String.valueOf(comment.getCommentResponseCount()));
                        commentResponsesFragment.setArguments(bundle);
                        // When the nested dialog reports its reply count, the count is written
                        // back into this reply and only its row is redrawn.
                        commentResponsesFragment.setCountListener(new CountListener() {
                            @Override
                            public void onCountChanged(int code, Object value) {
                                // The nested dialog passes its int responseCount, which arrives
                                // boxed, so it is unboxed through Integer.
                                int count = (Integer) value;
                                comment.setCommentResponseCount(count);
                                commentAdapter.notifyItemChanged(position);
                            }
                        });
                        commentResponsesFragment.show(getChildFragmentManager(), "test");
                    }

                    @Override
                    public void onLikeClick(View view, Object data, final int position, String type) {
                        final Comment comment = (Comment) data;
                        // "2" opens the list of likes, other values like or unlike the response
                        if (type.equals("2")) {
                            Bundle bundle = new Bundle();
                            // Opens the likes list dialog for this reply, with "comment" telling
                            // it what kind of item the id belongs to.
                            SocialLikesFragment likesFragment = new SocialLikesFragment();
                            bundle.putString("user", gson.toJson(currentUser));
                            bundle.putString("page", "comment");
                            bundle.putString("postId", comment.getCommentId());
                            likesFragment.setArguments(bundle);
                            likesFragment.show(getChildFragmentManager(), "test");
                        } else {
                            // The view is cast because likeComment writes the updated like label
                            // straight into it.
                            likeComment(comment, type, (TextView) view);
                        }
                    }
                },
                new AvatarLoader() {
                    @Override
                    public void onAvatarClick(ImageView view, VideoView videoView, String url, RelativeLayout avatarLayout, Object data, FileCache commentViewHolder) {
                        // Opens the author's contact page in the activity's main frame by card
                        // code. It is added to the back stack so Back returns from it.
                        Comment comment = (Comment) data;
                        Bundle bundle = new Bundle();
                        bundle.putString("personCode", comment.getCommentUser().getCardCode());
                        Fragment detailFragment = new ContactDetailFragment();
                        detailFragment.setArguments(bundle);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "contactdetail").addToBackStack("contactdetail").commit();
                    }

                    @Override
                    public void loadAvatar(final ImageView avatarImageView, String url, final RelativeLayout avatarLayout, Object data) {
                        final Comment comment = (Comment) data;
                        // The current user's own avatar is read from the app's private file
                        // "<userId>.png" instead of the network.
                        if (comment.getCommentUser().getCardCode().equals(currentUser.getUserId())) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(currentUser.getUserId().concat(".png")));
                                Glide.with(getActivity()).load(bitmap).into(avatarImageView);

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Re-encoding to PNG stores bytes on the author, so opening this
                                // reply's responses can pass the image in the "image" argument.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                comment.getCommentUser().setImageContent(byteArray);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other authors' images come from the document service, requested by
                            // personCode. The returned bytes are both displayed and cached on the
                            // author, just like the local case.
                            DocumentRequest documentRequest = new DocumentRequest(
                                    Request.Method.POST,
                                    "https://extranet.example/workflow/docs",
                                    new Response.Listener<DocumentResponse>() {
                                        @Override
                                        public void onResponse(DocumentResponse response) {
                                            avatarLayout.setVisibility(View.GONE);
                                            avatarImageView.setVisibility(View.VISIBLE);
                                            // The response may arrive after the fragment has
                                            // detached, and Glide.with needs a live activity, so
                                            // the image step is skipped then.
                                            if (getActivity() != null) {
                                                if (response.getContent().length > 0) {
                                                    if (response.getContent().length > 0) {
                                                        Glide.with(getActivity())
                                                                .load(response.getContent())
                                                                .into(avatarImageView);
                                                        comment.getCommentUser().setImageContent(response.getContent());
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            volleyError.printStackTrace();
                                            if (getActivity() != null) {
                                                AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                                            }
                                            // On failure the placeholder layout is shown again and
                                            // the image view hidden, reversing the success branch.
                                            avatarLayout.setVisibility(View.VISIBLE);
                                            avatarImageView.setVisibility(View.GONE);
                                        }
                                    }
                            ) {
                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    // The request body is the JSON object encoded as UTF-8. The
                                    // same pattern is used by every request in this class.
                                    JsonObject body = new JsonObject();
                                    body.addProperty("personCode", comment.getCommentUser().getCardCode());
                                    String requestBody = body.toString();
                                    try {
                                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                                    } catch (UnsupportedEncodingException uee) {
                                        VolleyLog.wtf(
                                                "Unsupported Encoding while trying to get the bytes of %s using %s",
                                                requestBody,
                                                "utf-8"
                                        );

                                        return null;
                                    }
                                }
                            };

                            // The shared tag groups all requests sent from here, so Volley can
                            // cancel them together by tag.
                            documentRequest.setTag("MEP_WF");

                            // Requests run on the app-wide queue from RequestSingleton, and their
                            // listeners are called back on the main thread by Volley.
                            RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
                        }
                    }
                }
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_comment_responses, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar's own close button dismisses the whole dialog.
        toolbar.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        emptyBox = view.findViewById(R.id.llEmptyBox);
        addButton = view.findViewById(R.id.fab_add);

        personNameView = view.findViewById(R.id.personName);
        descView = view.findViewById(R.id.responseDesc);
        dateView = view.findViewById(R.id.responseDate);
        personImageView = view.findViewById(R.id.personImage);
        likeCountView = view.findViewById(R.id.likeCount);
        commentCountView = view.findViewById(R.id.commentCount);
        personTitleView = view.findViewById(R.id.personTitle);
        scrollView = view.findViewById(R.id.nestedScroll);

        // The header is filled only from arguments. The counts are plain strings dropped into the
        // formatted resources, so no request is needed to show them.
        if (getArguments() != null) {
            personNameView.setText(getArguments().getString("personName"));
            descView.setText(getArguments().getString("commentDesc"));
            dateView.setText(getArguments().getString("commentDate"));
            personTitleView.setText(getArguments().getString("personTitle"));
            likeCountView.setText(getString(R.string.hublike, getArguments().getString("commentLike")));
            commentCountView.setText(getString(R.string.hubcommentresponse, getArguments().getString("commentResponse")));

            // The image is optional. When it is absent, the layout's default picture stays.
            byte[] byteArray = getArguments().getByteArray("image");
            if (byteArray != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(
                        byteArray,
                        0,
                        byteArray.length
                );
                personImageView.setImageBitmap(bmp);
            }
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recyclerResponses);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size is allowed because the list sits inside the NestedScrollView, whose scroll
        // position drives the FAB below.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(commentAdapter);

        // Any downward scroll hides the add button and only the very top shows it. For example,
        // scrollY 1 hides it and 0 shows it again.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() > 0) {
                    addButton.hide();
                } else {
                    addButton.show();
                }
            }
        });

        // Mode 0 loads without notifying the listener; the header already has the count from the
        // arguments.
        loadComments(0);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No comment and position -1 mean a new reply: the dialog keeps id "0", which
                // saveComment treats as an add.
                showReplyDialog(null, -1);
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A bare Dialog with no title bar and a transparent window lets the inflated layout's own
        // toolbar and background be the whole visible frame.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Sends userId, commentId and status=type. The server returns the new like count in data as a
     * quoted string. For example, data "\"5\"" becomes "5" after the quotes are stripped and then
     * 5.
     */
    private void likeComment(final Comment comment, final String type, final TextView view) {
        final Request<String> submitRequest = new StringRequest(
                Request.Method.POST,
                "https://extranet.example/workflow/eprofil/commentlike",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips the update once detached, since getString and the snackbar need an
                        // attached fragment.
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            String like = generalResponse.getData().replace("\"", "");
                            comment.setCommentLikeCount(Integer.parseInt(like));
                            // Type "1" records that the user now likes the reply; any other type
                            // records the opposite.
                            comment.setLike(type.equals("1") ? true : false);
                            // Only the tapped label is rewritten, so the row is not rebound.
                            view.setText(getString(R.string.hublike, String.valueOf(comment.getCommentLikeCount())));
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", currentUser.getUserId());
                body.addProperty("commentId", comment.getCommentId());
                body.addProperty("status", type);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8"
                    );
                    return null;
                }
            }
        };

        submitRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(submitRequest);
    }

    // status "2" adds ("0" as comment id) or updates a response, other values delete it
    private void saveComment(final String commentId, final String desc, final String type, final int pos) {
        final Request<String> submitRequest = new StringRequest(
                Request.Method.POST,
                "https://extranet.example/workflow/eprofil/postcommentinupdel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            if (type.equals("2")) {
                                if (commentId.equals("0")) {
                                    AppUtils.showSuccessToast(getActivity(), "Yanıt gönderildi.");
                                    // Mode 1 reloads the list and then reports the new server
                                    // count to the listener and header.
                                    loadComments(1);
                                } else {
                                    AppUtils.showSuccessToast(getActivity(), "Yanıt güncellendi.");
                                    // An edit only patches the local row's text; no reload is
                                    // made.
                                    comments.get(pos).setCommentDesc(desc);
                                    commentAdapter.notifyItemChanged(pos);
                                }
                            } else {
                                AppUtils.showSuccessToast(getActivity(), "Yanıt silindi.");
                                // The adapter removes from the shared comments list, which is why
                                // the emptiness check right after sees the change.
                                commentAdapter.removeItem(pos);

                                if (comments.isEmpty()) {
                                    emptyBox.setVisibility(View.VISIBLE);
                                }

                                // For example, a count of 3 becomes 2, and updateCommentCount
                                // pushes it to the listener and the header.
                                responseCount--;
                                updateCommentCount(0);
                            }
                        } else {
                            AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", currentUser.getUserId());
                // postId is the parent comment, and commentId is the reply being changed, or "0"
                // for a new one.
                body.addProperty("postId", postId);
                body.addProperty("commentId", commentId);
                body.addProperty("desc", desc);
                body.addProperty("status", type);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8"
                    );
                    return null;
                }
            }
        };

        submitRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(submitRequest);
    }

    /**
     * Clears the list before requesting, so a reload after an add replaces the rows instead of
     * appending duplicates. addMode 1 additionally reports the received count.
     */
    private void loadComments(final int addMode) {
        comments.clear();
        commentAdapter.notifyDataSetChanged();

        final Request<String> submitRequest = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/postcomments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The list type is built through a TypeToken because Gson cannot
                            // recover a generic element type from ArrayList.class alone.
                            Type type = new TypeToken<ArrayList<Comment>>() {
                            }.getType();
                            // data is itself a JSON string holding the array, so it is parsed a
                            // second time.
                            ArrayList<Comment> data = gson.fromJson(generalResponse.getData(), type);

                            if (data.size() > 0) {
                                emptyBox.setVisibility(View.GONE);

                                comments.addAll(data);
                                commentAdapter.notifyDataSetChanged();

                                // The count comes from the server's row count rather than
                                // data.size(). An empty result leaves responseCount untouched.
                                responseCount = generalResponse.getRowCount();
                                if (addMode == 1) {
                                    updateCommentCount(0);
                                }

                                // Scrolls to the last item, for example position 3 of 4, so after
                                // an add the list shows its bottom.
                                recyclerView.scrollToPosition(data.size() - 1);
                            } else {
                                emptyBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                        }
                        // Both success and a server-reported error end the loading state. The
                        // network error branch does the same.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", currentUser.getUserId());
                body.addProperty("postId", postId);
                // The key is sent as "statu" with value "1", unlike the "status" key used by the
                // like and save requests.
                body.addProperty("statu", "1");
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8"
                    );
                    return null;
                }
            }
        };

        submitRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(submitRequest);
    }

    /**
     * Listeners are told the count even while it is still -1, and after the dialog has closed.
     * Only the on-screen label waits for a real count and a shown dialog. Every call here passes
     * code 0.
     */
    private void updateCommentCount(int code) {
        if (countListener != null) {
            countListener.onCountChanged(code, responseCount);
        }
        if (responseCount != -1 && isAdded()) {
            commentCountView.setText(getString(R.string.hubcommentresponse, String.valueOf(responseCount)));
        }
    }

    private void showReplyDialog(Comment comment, final int pos) {
        // Stays "0" for a new reply. When editing, it becomes the edited reply's own id and is
        // passed to saveComment as commentId.
        String parentId = "0";

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_review);
        dialog.setCancelable(true);

        TextView personName = dialog.findViewById(R.id.personName);
        personName.setText(currentUser.getPersonName());

        try {
            // The user's picture comes from the private file "<userId>.png" only when the user is
            // flagged as having one; otherwise a bundled default icon is shown. A missing file is
            // logged and the view is left empty.
            if (currentUser.isImageExist()) {
                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().openFileInput(currentUser.getUserId().concat(".png")));
                Glide.with(getActivity()).load(bitmap).into((CircularImageView) dialog.findViewById(R.id.personImage));
            } else {
                Glide.with(getActivity()).load(R.mipmap.ic_user_3).into((CircularImageView) dialog.findViewById(R.id.personImage));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        final EditText text = dialog.findViewById(R.id.et_post);
        text.setHint("Yanıtınızı Yazınız...");
        AppCompatButton bcancel = dialog.findViewById(R.id.bt_cancel);
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Editing prefills the box with the current text; a new reply starts empty with only the
        // hint.
        if (comment != null) {
            parentId = comment.getCommentId();
            text.setText(comment.getCommentDesc());
        }

        // Copied into a final local so the click listener can capture it.
        final String finalParentId = parentId;
        AppCompatButton bsubmit = dialog.findViewById(R.id.bt_submit);
        bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a blank or whitespace-only text shows the field error and
                // keeps the dialog open. Otherwise the dialog closes and the save is sent with
                // status "2".
                String reviewText = text.getText().toString().trim();
                if (reviewText.isEmpty()) {
                    text.setError("Lütfen yanıtınızı yazınız!!!");
                } else {
                    dialog.dismiss();
                    saveComment(finalParentId, reviewText, "2", pos);
                }
            }
        });

        // The window attributes are copied and set to wrap content. They are written back after
        // show() so the dialog sizes to its layout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Receives a code, which is 0 for every call from this class, and the reply count as a boxed
     * Integer.
     */
    public interface CountListener {
        void onCountChanged(int code, Object data);
    }
}
