package adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import filecache.FileCache;
import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Handed to the adapters so that the screen loads a row's picture or video (url or person code)
 * into the given view, showing progress meanwhile. Each implementer implements the loads its
 * adapter asks for.
 */
public interface AvatarLoader {

    default void loadAvatar(ImageView imageView, String url, RelativeLayout progress, Object item) {
        loadImage(imageView, url, progress, item);
    }

    default void loadImage(ImageView imageView, String url, RelativeLayout progress, Object item) {
    }

    default void load(ImageView imageView, String url, RelativeLayout progress, Object item) {
        loadAvatar(imageView, url, progress, item);
    }

    /** Shows the placeholder picture instead of loading one. */
    default void setDefaultAvatar(ImageView imageView, String url, RelativeLayout progress, Object item) {
        loadAvatar(imageView, url, progress, item);
    }

    /** A tap on a row's picture (6-argument form, used by the comment lists). */
    default void loadAvatar(ImageView imageView, VideoView videoView, String url, RelativeLayout progress, Object item, FileCache cache) {
        onAvatarClick(imageView, videoView, url, progress, item, cache);
    }

    default void loadVideo(ImageView imageView, VideoView videoView, String url, RelativeLayout progress, Object item, FileCache cache) {
        loadMedia(imageView, videoView, url, progress, item, cache);
    }

    default void loadMedia(ImageView imageView, VideoView videoView, String url, RelativeLayout progress, Object item, FileCache cache) {
        onAvatarClick(imageView, videoView, url, progress, item, cache);
    }

    default void onAvatarClick(ImageView imageView, VideoView videoView, String url, RelativeLayout progress, Object item, FileCache cache) {
    }
}
