/*
 * Dialog fragment that shows one document full screen: an image mime type is loaded with Glide
 * from a server URL keyed by filePath, and anything else is played in a GiraffePlayer VideoView
 * from a local FileCache. The arguments documentName, mimeType, filePath and time are read in
 * onCreate and drive onCreateView. onCreateView hides the system bars, and onPause and onStop
 * pause playback and bring them back. A caller-set PlaybackListener receives filePath through
 * onPlay when the video is not cached, and the current position through onProgress when the dialog
 * closes during playback.
 */
package app.selfservice;

import com.bumptech.glide.load.DataSource;
import tcking.github.com.giraffeplayer2.GiraffePlayer;
import com.bumptech.glide.load.engine.GlideException;
import tcking.github.com.giraffeplayer2.PlayerListener;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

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

import filecache.FileCache;

import com.bumptech.glide.Glide;


import java.io.File;
import java.io.IOException;


import valvotec.mepsanwflow.R;

import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

import uk.co.senab.photoview.PhotoView;

public class FullscreenImageFragment extends DialogFragment{

    private String documentName;
    private String mimeType;
    private String filePath;
    private int startTime;

    /**
     * Public and also settable through setListener; null means no callbacks.
     */
    public PlaybackListener listener;

    public interface PlaybackListener {
        void onPlay(int number,  String progress);
        void onProgress(int number,  Object progress);
    }

    private VideoView videoView;

    private FileCache cache;

    /**
     * Hides the navigation and status bars and lays content out as if they were absent, so the
     * media fills the screen.
     */
    private void enterFullscreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void notifyPlay(int number, String progress) {
        // onPlay fires whenever a listener is set. onProgress fires only while the player reports
        // that it is playing, so a paused or stopped video produces no progress callback.
        if(listener != null) {
            listener.onPlay(number, progress);
        }
    }

    /**
     * Reports the player's current position; each call here passes 0 as number and happens before
     * the pause, because nothing is reported once the player is not playing.
     */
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

        // onCreateView reads mimeType without a null check, so the arguments must be supplied.
        if (getArguments() != null){
            documentName = getArguments().getString("documentName");
            mimeType = getArguments().getString("mimeType");
            filePath = getArguments().getString("filePath");
            startTime = getArguments().getInt("time");
        }

        try {
            // Opens the cache in the app cache directory with a size argument of 100*1024 =
            // 102400; on failure cache stays null and onCreateView treats it as a miss.
            cache = FileCache.open(getActivity().getCacheDir(), 100*1024);
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout without attaching resolves the layout
        // parameters while the dialog supplies the real parent.
        ViewGroup root = (ViewGroup)this.getActivity().getLayoutInflater().inflate(R.layout.fragment_fullscreen_image, new LinearLayout(this.getActivity()), false);

        View videoLayout = root.findViewById(R.id.videoLayout);
        PhotoView imageView = root.findViewById(R.id.image);
        ImageView playView = root.findViewById(R.id.videoPlayView);
        View progress = root.findViewById(R.id.progress);
        enterFullscreen();
        ImageView closeBtn = root.findViewById(R.id.videoFullscreent);

        // Any mime type containing "image", such as "image/png", takes the image branch; every
        // other value is treated as video.
        if (mimeType.contains("image")) {
            imageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);

            // The listener hides the spinner on success and failure, and returning false lets
            // Glide place the drawable or the noimage error placeholder itself.
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(new RequestOptions()
                            .error(R.mipmap.noimage))
                    .load("https://extranet.example/workflow/hubmedia?id=".concat(filePath))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);


        } else {
            videoView = root.findViewById(R.id.video);
            // The player's own fullscreen button is hidden because the dialog is already full
            // screen.
            videoView.getContainer().findViewById(R.id.app_video_fullscreen).setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);

            // A cache that did not open in onCreate, or a cache miss, sets no source and only
            // hands filePath to the listener through notifyPlay.
            if (cache != null && cache.getKeys().contains(filePath)) {
                File file = cache.getFile(filePath);
                videoView.setVideoPath(file.getAbsolutePath());
                videoView.getPlayer().setPlayerListener(new PlayerListener() {
                    @Override
                    public void onPrepared(GiraffePlayer videoView) {
                    }

                    @Override
                    public void onSeekComplete(GiraffePlayer videoView) {
                    }

                    @Override
                    public boolean onError(GiraffePlayer videoView, int status, int extra) {
                        // Playback is paused on error, and returning false leaves the player's own
                        // error handling in place.
                        FullscreenImageFragment.this.videoView.getPlayer().pause();
                        return false;
                    }

                    @Override
                    public boolean onInfo(GiraffePlayer videoView, int i, int i1) {
                        return false;
                    }

                    @Override
                    public void onCompletion(GiraffePlayer videoView) {
                        // Pausing on completion keeps the player at the end instead of leaving it
                        // stopped.
                        FullscreenImageFragment.this.videoView.getPlayer().pause();
                    }

                    @Override
                    public void onLazyLoadProgress(GiraffePlayer videoView, int i) {
                    }

                    @Override
                    public void onTargetStateChange(int i, int i1) {

                    }

                    @Override
                    public void onCurrentStateChange(int i, int i1) {

                    }

                    @Override
                    public void onRelease(GiraffePlayer videoView) {

                    }

                    @Override
                    public void onBufferingUpdate(GiraffePlayer videoView, int percent) {
                    }

                    @Override
                    public void onTimedText(GiraffePlayer videoView, IjkTimedText ijkTimedText) {

                    }

                    @Override
                    public void onLazyLoadError(GiraffePlayer videoView, String event) {

                    }

                    @Override
                    public void onDisplayModelChange(int width, int height) {

                    }

                    @Override
                    public void onPause(GiraffePlayer videoView) {

                    }

                    @Override
                    public void onStart(GiraffePlayer videoView) {
                        // The play overlay hides once playback really starts.
                        playView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPreparing(GiraffePlayer videoView) {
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

            // A positive start time resumes from that position and starts playing at once, so the
            // play overlay is hidden.
            if(startTime > 0) {
                videoView.getPlayer().seekTo(startTime);
                videoView.getPlayer().start();
                playView.setVisibility(View.GONE);
            }

            // Toggles playback and swaps the icon; after a start the overlay is hidden 1000 ms
            // later so the pause icon shows briefly.
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if(videoView.getPlayer().isPlaying()) {
                        playView.setImageResource(R.drawable.ic_play);
                        videoView.getPlayer().pause();
                    } else {
                        playView.setImageResource(R.drawable.ic_pause);

                        videoView.getPlayer().start();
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
                // This close button acts only in video mode; in image mode a tap does nothing.
                if(videoView != null) {
                    reportProgress(0);
                    videoView.getPlayer().pause();
                    dismiss();
                }
            }
        });


        /* BACK Button */
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back reports progress, pauses and dismisses in either mode, and is consumed so
                // the host does not also handle it.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(videoView != null) {
                        reportProgress(0);
                        videoView.getPlayer().pause();
                    }
                    dismiss();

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
                // The header close works in both modes; reportProgress checks videoView itself, so
                // the image mode is covered.
                reportProgress(0);
                if(videoView != null) {
                    videoView.getPlayer().pause();
                }
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here keeps audio from playing while the dialog is not in front, and the system
        // bars are restored for the host.
        if (videoView != null){
            videoView.getPlayer().pause();
        }
        exitFullscreen();
    }

    private void exitFullscreen() {
        // Keeps the stable layout flags but drops the hide flags, so the bars come back without
        // the content being laid out again.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause work so playback is paused and the bars are back even if the
        // fragment stops without onPause having left them so.
        if (videoView != null){
            videoView.getPlayer().pause();
        }
        exitFullscreen();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());


        // A titleless dialog on black with dimAmount 0, so the media fills the screen and the host
        // behind it is not dimmed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }


}
