/*
 * Stand-in for GiraffePlayer2 (com.github.tcking:giraffeplayer2, JitPack only, not served here; it
 * plays through ijkplayer's native code, which cannot run here): 
 * the player's events. The stand-in player reports onStart and onPause; it decodes nothing, so
 * the other events do not occur.
 */
package tcking.github.com.giraffeplayer2;

import tv.danmaku.ijk.media.player.IjkTimedText;

public interface PlayerListener {
    void onPrepared(GiraffePlayer player);

    void onBufferingUpdate(GiraffePlayer player, int percent);

    boolean onInfo(GiraffePlayer player, int what, int extra);

    void onCompletion(GiraffePlayer player);

    void onSeekComplete(GiraffePlayer player);

    boolean onError(GiraffePlayer player, int what, int extra);

    void onPause(GiraffePlayer player);

    void onRelease(GiraffePlayer player);

    void onStart(GiraffePlayer player);

    void onTargetStateChange(int oldState, int newState);

    void onCurrentStateChange(int oldState, int newState);

    void onDisplayModelChange(int oldModel, int newModel);

    void onPreparing(GiraffePlayer player);

    void onTimedText(GiraffePlayer player, IjkTimedText text);

    void onLazyLoadProgress(GiraffePlayer player, int progress);

    void onLazyLoadError(GiraffePlayer player, String message);
}
