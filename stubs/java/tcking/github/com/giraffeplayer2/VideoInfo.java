/*
 * Stand-in for GiraffePlayer2 (com.github.tcking:giraffeplayer2, JitPack only, not served here; it
 * plays through ijkplayer's native code, which cannot run here): 
 * what to play and how to show it.
 */
package tcking.github.com.giraffeplayer2;

import android.graphics.Color;
import android.net.Uri;

public class VideoInfo {
    private Uri uri;
    private String title = "";
    private int aspectRatio;
    private boolean showTopBar;
    private int bgColor = Color.BLACK;
    private boolean portraitWhenFullScreen = true;

    public VideoInfo() {
    }

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public VideoInfo setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
        return this;
    }

    public VideoInfo setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public int getBgColor() {
        return bgColor;
    }

    public VideoInfo setPortraitWhenFullScreen(boolean portrait) {
        this.portraitWhenFullScreen = portrait;
        return this;
    }
}
