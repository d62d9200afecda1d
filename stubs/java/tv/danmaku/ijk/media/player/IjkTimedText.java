/*
 * Stand-in for ijkplayer's IjkTimedText (tv.danmaku.ijk.media:ijkplayer-java, not served here): a
 * subtitle text handed to GiraffePlayer2's listener.
 */
package tv.danmaku.ijk.media.player;

public class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
