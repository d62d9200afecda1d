/*
 * Supplies ViewPager pages for a list of Media items, one page per item, showing either an image
 * or a video player. Glide fetches images from a remote endpoint using the item's DfcId. Videos
 * play from a FileCache opened in the constructor when their DfcId is cached, and otherwise go to
 * the AvatarLoader together with the page's progress view. instantiateItem returns the inflated
 * page itself as the key object, which isViewFromObject compares and destroyItem removes. Taps on
 * an image page and on a video page's fullscreen button reach the MediaClickListener set through
 * setClickListener, along with the shared cache.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Media;

import filecache.FileCache;

import adapter.AvatarLoader;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class MediaPagerAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Media> mediaList;
    /**
     * Stays null if opening fails. Every video then goes through the loader, and listeners receive
     * null.
     */
    private FileCache cache;
    private AvatarLoader videoLoader;
    private MediaClickListener clickListener;

    /**
     * Package-private, so only classes in this package can create the adapter.
     */
    MediaPagerAdapter(Activity activity, List<Media> mediaList, AvatarLoader videoLoader) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.videoLoader = videoLoader;
        // An IOException is only printed, so construction still succeeds with cache left null.
        try {
            cache = FileCache.open(activity.getCacheDir(), 102400L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        final Media media = mediaList.get(position);

        // Any mime type containing "image" gets the image layout; every other type, not only
        // video, falls into the video branch.
        if (media.getMimeType().contains("image")) {
            view = inflater.inflate(R.layout.item_image, container, false);
            ImageView imageView = view.findViewById(R.id.image);
            final View progress = view.findViewById(R.id.progress);

            imageView.setVisibility(View.VISIBLE);

            // Both listener methods hide the progress view and return false. Glide therefore still
            // puts the loaded drawable, or the noimage error image on failure, into imageView.
            com.bumptech.glide.Glide.with(activity).applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().error(R.mipmap.noimage)).load("https://extranet.example/workflow/hubmedia?id=".concat(media.getDfcId())).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);

            // A tap on an image page passes the media and cache to the click listener, if one is
            // set.
            View lyt_parent = view.findViewById(R.id.lyt_parent);

            lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, media, cache);
                    }
                }
            });
        } else {
            view = inflater.inflate(R.layout.item_video, container, false);
            // Each video page keeps its own VideoView, so the play, fullscreen, tap and key
            // listeners act on their own page.
            final VideoView videoView = view.findViewById(R.id.video);
            ImageView videoFullscreen = view.findViewById(R.id.videoFullscreent);
            ImageView videoPlayView = view.findViewById(R.id.videoPlayView);
            ImageView videoPlayView2 = view.findViewById(R.id.videoPlayView2);
            View lyt_parent = view.findViewById(R.id.lyt_parent);
            RelativeLayout progress = view.findViewById(R.id.progress);

            // Cached videos play from disk; others are handed to the loader
            if (cache != null && cache.getKeys().contains(media.getDfcId())) {
                progress.setVisibility(View.GONE);
                lyt_parent.setVisibility(View.VISIBLE);

                // A key can be listed while getFile returns null. That case falls back to the
                // loader, the same as a cache miss.
                File file = cache.getFile(media.getDfcId());

                if (file != null) {
                    videoView.setVideoPath(file.getAbsolutePath());
                    videoView.getVideoInfo().setBgColor(Color.WHITE);
                    videoView.setBackgroundColor(Color.WHITE);
                    videoView.setFingerprint(position);

                    // Built for the same cached file and handed to GiraffePlayer.play below, with
                    // a white background and portrait-on-fullscreen turned off.
                    VideoInfo option = new VideoInfo(Uri.fromFile(file))
                            .setAspectRatio(3)
                            .setTitle(media.getDocumentName())
                            .setShowTopBar(false)
                            .setBgColor(Color.WHITE)
                            .setPortraitWhenFullScreen(false);

                    // The cover first gets a plain background resource and is then replaced by a
                    // MINI_KIND thumbnail taken from the cached file.
                    videoView.getCoverView().setImageResource(R.drawable.edit_text_round_bg_white);

                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    videoView.getCoverView().setImageBitmap(drawable.getBitmap());
                    // Hides the player's own fullscreen button, leaving the page's videoFullscreen
                    // image, which also records the playback position, as the fullscreen control
                    // shown.
                    videoView.getContainer().findViewById(R.id.app_video_fullscreen).setVisibility(View.INVISIBLE);

                    GiraffePlayer.play(activity, option);
                } else {
                    lyt_parent.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);

                    // The loader gets this page's VideoView, its position as a string, the visible
                    // progress view and the cache; this adapter does not hide the progress again
                    // on this path.
                    videoLoader.loadVideo(null, videoView, String.valueOf(position), progress, media, cache);
                }
            } else {
                lyt_parent.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);

                videoLoader.loadVideo(null, videoView, String.valueOf(position), progress, media, cache);
            }

            // Both play buttons toggle the same player and set both icons together, so they stay
            // in step, but only videoPlayView is hidden on start. Any exception is logged instead
            // of escaping the tap.
            videoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (videoView.getPlayer().isPlaying()) {
                            videoPlayView.setImageResource(R.drawable.ic_play);
                            videoPlayView2.setImageResource(R.drawable.ic_play);
                            videoView.getPlayer().pause();
                        } else {
                            videoPlayView.setImageResource(R.drawable.ic_pause);
                            videoPlayView2.setImageResource(R.drawable.ic_pause);
                            videoView.getPlayer().start();
                            videoPlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Log.e("AdapterImSl", "Play toggle failed", ex);
                    }
                }
            });

            videoPlayView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (videoView.getPlayer().isPlaying()) {
                            videoPlayView2.setImageResource(R.drawable.ic_play);
                            videoPlayView.setImageResource(R.drawable.ic_play);
                            videoView.getPlayer().pause();
                        } else {
                            videoPlayView2.setImageResource(R.drawable.ic_pause);
                            videoPlayView.setImageResource(R.drawable.ic_pause);
                            videoView.getPlayer().start();
                            videoPlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Log.e("AdapterImSl", "Play toggle failed", ex);
                    }
                }
            });

            // The playback position is stored on the media before pausing, so the listener can
            // continue from it; a video that is not playing resets it to 0. The listener receives
            // the VideoView rather than the tapped icon.
            videoFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.getPlayer().isPlaying()) {
                        media.setCurrentTime(videoView.getPlayer().getCurrentPosition());
                        videoPlayView.setImageResource(R.drawable.ic_play);
                        videoPlayView2.setImageResource(R.drawable.ic_play);
                        videoView.getPlayer().pause();
                    } else {
                        media.setCurrentTime(0);
                    }

                    if (clickListener != null) {
                        clickListener.onItemClick(videoView, media, cache);
                    }
                }
            });

            // A tap on the page shows the overlay play button when it is hidden; when it is shown,
            // the tap resets its icon to play, hides it and pauses the player.
            lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayView.getVisibility() == View.GONE) {
                        videoPlayView.setVisibility(View.VISIBLE);
                    } else {
                        videoPlayView.setImageResource(R.drawable.ic_play);
                        videoPlayView.setVisibility(View.GONE);
                        videoView.getPlayer().pause();
                    }
                }
            });

            // Focus lets the key listener receive the back key. Each video page requests focus
            // when it is created, so the most recently created page holds it.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (videoView != null && videoView.getPlayer() != null
                                && videoView.getPlayer().isPlaying()) {

                            videoView.getPlayer().pause();
                        }
                    }
                    // Returning false leaves the back key unconsumed, so normal back handling
                    // still runs after the pause.
                    return false;
                }
            });
        }

        // The page is added to the container and returned as the key object that isViewFromObject
        // and destroyItem later receive.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True for a page because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable value, ClassLoader loader) {
        super.restoreState(value, loader);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    /**
     * Handlers read this field when clicked, so a listener set after pages exist still reaches
     * them.
     */
    public void setClickListener(MediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the clicked view, the media and the adapter's cache, which is null when opening it
     * failed.
     */
    public interface MediaClickListener {

        void onItemClick(View view, Media media, FileCache cache);
    }
}
