/*
 * Stand-in for GiraffePlayer2 (com.github.tcking:giraffeplayer2, JitPack only, not served here; it
 * plays through ijkplayer's native code, which cannot run here): 
 * a plain player that keeps the playing state and the position (advancing with the clock while
 * playing) so the calling code runs; it shows no picture.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.os.SystemClock;

public class GiraffePlayer {
    public static final int DISPLAY_NORMAL = 0;
    public static final int DISPLAY_FULL_WINDOW = 1;

    private final VideoInfo videoInfo;
    private PlayerListener listener;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private int displayModel = DISPLAY_NORMAL;

    GiraffePlayer(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /** A player for the video; start() plays it. */
    public static GiraffePlayer play(Context context, VideoInfo videoInfo) {
        return new GiraffePlayer(videoInfo);
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        if (listener != null) listener.onStart(this);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playing = false;
        if (listener != null) listener.onPause(this);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in milliseconds. */
    public int getCurrentPosition() {
        return (int) (playing ? positionMs + SystemClock.elapsedRealtime() - startedAt : positionMs);
    }

    public void seekTo(int positionMs) {
        this.positionMs = Math.max(0, positionMs);
        startedAt = SystemClock.elapsedRealtime();
    }

    public int getDisplayModel() {
        return displayModel;
    }

    public void setDisplayModel(int model) {
        int old = displayModel;
        displayModel = model;
        if (listener != null && old != model) listener.onDisplayModelChange(old, model);
    }
}
