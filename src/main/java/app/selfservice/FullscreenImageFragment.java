package app.selfservice;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cache.CommentViewHolder;

import com.bumptech.glide.Glide;

import e3.f_2;
import e3.g_2;

import java.io.File;
import java.io.IOException;

import kd.h_2;

import valvotec.mepsanwflow.R;

import tcking.github.com.giraffeplayer2.VideoView;
import tcking.github.com.giraffeplayer2.a_2;

import tv.danmaku.ijk.media.player.IjkTimedText;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen dialog that shows either an image or a video, depending on the "mimeType" argument.
 * It reads the arguments "documentName", "mimeType", "filePath" and "time". The video branch plays
 * a file only when the cache already holds it under the key filePath.
 */
public class FullscreenImageFragment extends DialogFragment{

    private String documentName;
    private String mimeType;
    private String filePath;
    private int startTime;

    public PlaybackListener listener;

    public interface PlaybackListener {
        void onPlay(int number,  String progress);
        void onProgress(int number,  Object progress);
    }

    private VideoView videoView;

    private CommentViewHolder cache;

    private void enterFullscreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void notifyPlay(int number, String progress) {
        // Both listener callbacks fire only while the player reports that it is playing. A paused
        // or stopped video produces no callback.
        if(listener != null && videoView != null &&  videoView.getPlayer().isPlaying()) {
            listener.onPlay(number, progress);
        }
    }

    private void reportProgress(int number) {
        if(listener != null && videoView != null && videoView.getPlayer().isPlaying()) {
            listener.onProgress(number, videoView.getPlayer().getCurrentPosition());
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public FullscreenImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null){
            documentName = getArguments().getString("documentName");
            mimeType = getArguments().getString("mimeType");
            filePath = getArguments().getString("filePath");
            startTime = getArguments().getInt("time");
        }

        try {
            // The second argument is 100*1024 = 102400. An open failure is only logged, and cache
            // keeps its previous value.
            cache = CommentViewHolder.open(getActivity().getCacheDir(), 100*1024);
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against a throwaway LinearLayout with attachToRoot false. This lets
        // the root's layout params resolve without depending on container.
        ViewGroup root = (ViewGroup)this.getActivity().getLayoutInflater().inflate(R.layout.fragment_fullscreen_image, new LinearLayout(this.getActivity()), false);

        View videoLayout = root.findViewById(R.id.videoLayout);
        PhotoView imageView = (PhotoView) root.findViewById(com.karumi.dexter.R.id.image);
        ImageView playView = (ImageView) root.findViewById(R.id.videoPlayView);
        View progress = root.findViewById(R.id.progress);
        // The flags set here stay in effect until onPause or onStop calls exitFullscreen. That
        // call keeps the LAYOUT_* flags but drops HIDE_NAVIGATION and FULLSCREEN, so the bars
        // return without the content being laid out again.
        enterFullscreen();
        ImageView closeBtn = root.findViewById(R.id.videoFullscreent);

        // mimeType is set only when arguments exist, so this fragment must be created with them.
        // Any type containing "image" takes the image branch, and everything else is treated as
        // video.
        if (mimeType.contains("image")) {
            imageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);

            Glide.with(getActivity())
                    .b(new g_2()
                            .g(R.mipmap.noimage))
                    .t("https://extranet.example/workflow/hubmedia?id=".concat(filePath))
                    .y0(new f_2<Drawable>() {
                        @Override
                        public boolean b(o2.q_2 e, Object model, f3.h_2<Drawable> target, boolean isFirstResource) {
                            // Both outcomes hide the spinner, so it disappears whether or not the
                            // load succeeds.
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean a(Drawable resource, Object model, f3.h_2<Drawable> target, m2.a_2 dataSource, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .w0(imageView);


        } else {
            videoView = root.findViewById(R.id.video);
            // The player's own fullscreen toggle is hidden because this dialog already fills the
            // screen.
            videoView.getContainer().findViewById(R.id.app_video_fullscreen).setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);

            // This depends on the cache having opened in onCreate. A cache miss sets no source and
            // only hands filePath to the listener through notifyPlay.
            if (cache.getKeys().contains(filePath)) {
                File file = cache.getFile(filePath);
                videoView.f(file.getAbsolutePath());
                videoView.getPlayer().o0(new h_2() {
                    @Override
                    public void d(a_2 videoView) {
                    }

                    @Override
                    public void j(a_2 videoView) {
                    }

                    @Override
                    public boolean a(a_2 videoView, int status, int extra) {
                        // Both of these pause through the fragment's videoView field, not through
                        // the callback parameter.
                        FullscreenImageFragment.this.videoView.getPlayer().pause();
                        return false;
                    }

                    @Override
                    public boolean k(a_2 videoView, int i, int i1) {
                        return false;
                    }

                    @Override
                    public void f(a_2 videoView) {
                        FullscreenImageFragment.this.videoView.getPlayer().pause();
                    }

                    @Override
                    public void m(a_2 videoView, int i) {
                    }

                    @Override
                    public void b(int i, int i1) {

                    }

                    @Override
                    public void c(int i, int i1) {

                    }

                    @Override
                    public void e(a_2 videoView) {

                    }

                    @Override
                    public void g(a_2 videoView, int percent) {
                    }

                    @Override
                    public void h(a_2 videoView, IjkTimedText ijkTimedText) {

                    }

                    @Override
                    public void i(a_2 videoView, String event) {

                    }

                    @Override
                    public void q(int width, int height) {

                    }

                    @Override
                    public void n(a_2 videoView) {

                    }

                    @Override
                    public void o(a_2 videoView) {
                        playView.setVisibility(View.GONE);
                    }

                    @Override
                    public void p(a_2 videoView) {
                    }
                });
            } else {
                notifyPlay(0, filePath);
            }
            /* Tap toggles playback */
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.getPlayer().isPlaying()) {
                        videoView.getPlayer().pause();
                    } else {
                        videoView.getPlayer().start();
                    }
                }
            });

            // A positive "time" resumes playback at that position and hides the play button. Zero
            // or a missing value leaves the video paused with the button shown.
            if(startTime > 0) {
                videoView.getPlayer().seekTo(startTime);
                videoView.getPlayer().start();
                playView.setVisibility(View.GONE);
            }

            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if(videoView.getPlayer().isPlaying()) {
                        playView.setImageResource(R.drawable.ic_play);
                        videoView.getPlayer().pause();
                    } else {
                        playView.setImageResource(R.drawable.ic_pause);

                        videoView.getPlayer().start();
                        // The icon has already switched to pause. The button itself is hidden one
                        // second (1000 ms) after playback starts, on the main thread where this
                        // click handler runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playView.setVisibility(View.GONE);
                            }
                        }, 1000);

                    }

                }
            });
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In image mode videoView stays null, so this button does nothing there.
                if(videoView != null) {
                    reportProgress(0);
                    videoView.getPlayer().p0();
                    p();
                }
            }
        });


        /* BACK Button */
        root.setFocusableInTouchMode(true);
        // The root must be focusable in touch mode and hold focus, or the key listener never
        // receives BACK.
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // There is no check on the key action, so this runs for both the key-down and the
                // key-up event of a single press.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(videoView != null) {
                        reportProgress(0);
                        videoView.getPlayer().p0();
                    }
                    p();

                    return true;
                }
                return false;
            }
        } );



        TextView title = root.findViewById(R.id.headerText);
        title.setText(documentName);

        /* Header Close Button */
        root.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // reportProgress returns on its own when videoView is null, so the header close
                // button is safe to use in image mode.
                reportProgress(0);
                if(videoView != null) {
                    videoView.getPlayer().p0();
                }
                p();
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null){
            videoView.getPlayer().p0();
        }
        exitFullscreen();
    }

    private void exitFullscreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null){
            videoView.getPlayer().p0();
        }
        exitFullscreen();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A zero dimAmount leaves the background unshaded. The black window background and the
        // missing title make the dialog look like a plain full-screen view.
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        return dialog;
    }


}
