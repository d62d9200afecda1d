/*
 * Shows, as a dialog, the list of likes for one post or comment, fetched once by POST each time
 * the view is created. Each row opens the author's contact detail when tapped and loads the
 * author's avatar. The current user's own avatar is read from a local PNG file, and every other
 * author's avatar is requested one by one by card code. The avatar bytes are stored on the row's
 * post user.
 */
package app.selfservice;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.adapters.SocialLikeAdapter;
import app.util2.AppUtils;
import adapter.AvatarLoader;
import adapter.ItemClickListener;
import filecache.FileCache;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Post;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import network.DocumentRequest;
import network.DocumentResponse;
import app.ui.DividerItemDecoration;

import tcking.github.com.giraffeplayer2.VideoView;

public class SocialLikesFragment extends DialogFragment {

    //Widgets
    private SocialLikeAdapter adapter;
    /**
     * Parses timestamps in the pattern shown, with milliseconds and a literal Z, for both the
     * envelope and the post list.
     */
    private Gson gson;
    private RelativeLayout itemsLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private LinearLayout emptyBox;



    //Variables
    private List<Post> posts;
    /**
     * Decoded from the "user" JSON argument; its id is sent with the request and picks the
     * local-file avatar path.
     */
    private User user;
    /**
     * Id of the liked item, taken from arguments and sent as postId.
     */
    private String postId;
    /**
     * "0" when the page argument is "post" and "1" for any other value; sent as status in the
     * request body.
     */
    private String status;


    public SocialLikesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onCreateView triggers loadLikes, which needs user,
        // postId and status.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null){
            user = new Gson().fromJson(getArguments().getString("user"),User.class);
            postId = getArguments().getString("postId");

            // The page argument must be present whenever arguments exist, since equals is called
            // on it directly.
            String isPost = getArguments().getString("page");
            if (isPost.equals("post")){
                status = "0";
            }else{
                status = "1";
            }

        }

        posts = new ArrayList<>();
        // The adapter gets two callbacks: one for row taps and one that fills each row's avatar.
        adapter = new SocialLikeAdapter(posts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object model, int position) {
                // A tap replaces the host's content_frame with ContactDetailFragment for the row
                // author's card code, under the "contactdetail" tag and back stack name; nothing
                // happens while detached.
                if (getActivity() != null) {
                    Post item = (Post) model;
                    Bundle args = new Bundle();
                    args.putString("personCode",item.getPostUser().getCardCode());
                    Fragment contactDetailFragment = new ContactDetailFragment();
                    contactDetailFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,contactDetailFragment,"contactdetail").addToBackStack("contactdetail").commit();
                }
            }

            @Override
            public void onItemLongClick(View v, Object model, int position) {

            }
        }, new AvatarLoader() {
            @Override
            public void loadVideo(ImageView imageViewAva, VideoView videoView, String videoText, RelativeLayout proggresBar, Object item, FileCache commentViewHolder) {

            }

            // Chooses between two sources by comparing the row author's card code with the current
            // user's id.
            @Override
            public void loadImage(ImageView imageViewAva, String imageText, RelativeLayout progressBar, Object item) {
                Post post = (Post) item;
                // For the current user, the avatar comes from the app-private file named after the
                // user id plus ".png".
                if (post.getPostUser().getCardCode().equals(user.getUserId())){
                    // try-with-resources closes the stream; any IOException, including a missing
                    // file, is only printed, and the image view is not set.
                    try (FileInputStream in = getActivity().openFileInput(user.getUserId().concat(".png"))) {
                        Bitmap b = BitmapFactory.decodeStream(in);
                        Glide.with(getActivity()).load(b).into(imageViewAva);

                        // Re-encodes the decoded bitmap as PNG at quality 100 and keeps the bytes
                        // on the post's user object.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        post.getPostUser().setImageContent(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {

                    // Each request is a POST, the same as the likes list
                    // request. It sends only the row's personCode.
                    Request<DocumentResponse> avatarRequest = new DocumentRequest(Request.Method.POST, "https://extranet.corp.example/workflow/docs",
                            new Response.Listener<DocumentResponse>() {
                                @Override
                                public void onResponse(DocumentResponse response) {

                                    // A reply hides the row's progress view and shows the image
                                    // view, whether or not the fragment is still attached.
                                    progressBar.setVisibility(View.GONE);
                                    imageViewAva.setVisibility(View.VISIBLE);

                                    if (getActivity() != null) {
                                        // The image is shown and its bytes are stored only for
                                        // non-empty content while attached.
                                        if (response.getContent().length > 0) {
                                            if (response.getContent().length > 0) {
                                                Glide.with(getActivity()).load(response.getContent()).into(imageViewAva);

                                                BitmapFactory.decodeByteArray(response.getContent(), 0, response.getContent().length);
                                                post.getPostUser().setImageContent(response.getContent());
                                            }
                                        }
                                    }

                                }
                            }, new Response.ErrorListener() {
                        // On failure the row is left showing its progress view with the image
                        // hidden, and a fixed message appears when attached.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                            }

                            progressBar.setVisibility(View.VISIBLE);
                            imageViewAva.setVisibility(View.GONE);
                        }
                    }) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("personCode", post.getPostUser().getCardCode());

                            String requestBody = jsonObject.toString();
                            try {
                                return requestBody == null ? null : requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                return null;
                            }
                        }
                    };

                    // Tagged the same as the other requests so they can be cancelled as one group.
                    avatarRequest.setTag("MEP_WF");
                    RequestSingleton.getInstance(getActivity()).addToRequestQueue(avatarRequest);
                }
            }
        });

    }

    /**
     * Each new view triggers loadLikes, which empties the list first, so a recreated view does not
     * show duplicate rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_social_likes, container, false);

        //Initilizing widgets
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar's close button dismisses the dialog.
        toolbar.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // These three layouts are switched by both loadLikes callbacks once an answer or an error
        // arrives.
        itemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        emptyBox = view.findViewById(R.id.llEmptyBox);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerComments);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        loadLikes();

        return view;
    }


    /**
     * Empties the list, then requests every like in one call; there is no paging here.
     */
    private void loadLikes() {

        posts.clear();
        adapter.notifyDataSetChanged();

        Request<String> likesRequest = new StringRequest(Request.Method.POST, "https://extranet.corp.example/workflow/eprofil/postlikes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse gResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!gResponse.isHasError()) {
                            Type listType = new TypeToken<ArrayList<Post>>() {}.getType();
                            ArrayList<Post> postList = gson.fromJson(gResponse.getData(), listType);
                            // A non-empty list hides the empty box and is appended; an empty list
                            // shows the empty box instead.
                            if (postList.size() > 0) {
                                emptyBox.setVisibility(View.GONE);
                                posts.addAll(postList);
                                adapter.notifyDataSetChanged();
                            }else{
                                emptyBox.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // When the server flags an error, its own message is shown.
                            AppUtils.showErrorSnackbar(getActivity(), gResponse.getMessage());
                        }

                        // The same three toggles follow both success and error: the progress view
                        // is hidden, the content is shown and the items layout is set to
                        // INVISIBLE, so it keeps its space.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        itemsLayout.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Without a network response there is no HTTP status, so only the generic
                    // service error is shown. This branch then falls through to the toggles below.
                    if(networkResponse == null){
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }else {

                        int code = error.networkResponse.statusCode;

                        // Only 400 and 500 produce a message and a log line; other status codes
                        // show nothing.
                        switch (code) {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
                // These toggles run even when the fragment is detached.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                itemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {
            // Sends the user id, status and postId as UTF-8 JSON, built when Volley sends the
            // request.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("status", status);
                jsonObject.addProperty("postId", postId);

                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        likesRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(likesRequest);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain dialog with no title bar and a transparent window background, so the inflated
        // layout gives the visible shape.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
