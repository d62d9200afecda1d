/*
 * Stand-in for GiraffePlayer2 (com.github.tcking:giraffeplayer2, JitPack only, not served here; it
 * plays through ijkplayer's native code, which cannot run here): 
 * the view a video is shown in: a container with a cover image and a full-screen button, and the
 * player for its video. It draws no frames.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();
    private final GiraffePlayer player = new GiraffePlayer(videoInfo);
    private FrameLayout container;
    private ImageView coverView;
    private Object fingerprint;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        container = new FrameLayout(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton fullscreen = new ImageButton(context);
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        // The app looks this button up by the id app_video_fullscreen of its own resources.
        int id = getResources().getIdentifier("app_video_fullscreen", "id", context.getPackageName());
        fullscreen.setId(id != 0 ? id : View.generateViewId());
        fullscreen.setOnClickListener(v -> player.setDisplayModel(
                player.getDisplayModel() == GiraffePlayer.DISPLAY_FULL_WINDOW ? GiraffePlayer.DISPLAY_NORMAL : GiraffePlayer.DISPLAY_FULL_WINDOW));
        container.addView(fullscreen, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        videoInfo.setUri(Uri.fromFile(new File(path)));
        player.seekTo(0);
    }

    public GiraffePlayer getPlayer() {
        return player;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** Tells this view apart from others showing the same video (e.g. a list position). */
    public void setFingerprint(Object fingerprint) {
        this.fingerprint = fingerprint;
    }
}
