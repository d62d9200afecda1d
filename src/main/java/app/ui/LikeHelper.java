/*
 * Scales a like icon from 60% back to full size on both axes at once, so a tap gives a short pop.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * The little "pop" of a like icon when it is tapped.
 */
public final class LikeHelper {

    private LikeHelper() {
    }

    public static LikeHelper create(Activity activity) {
        return new LikeHelper();
    }

    public void animateLike(ImageView icon) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(icon, View.SCALE_X, 0.6f, 1f),
                ObjectAnimator.ofFloat(icon, View.SCALE_Y, 0.6f, 1f));
        set.setDuration(300);
        // Tension 3 carries the scale past 1 before it settles back, which gives the pop.
        set.setInterpolator(new OvershootInterpolator(3f));
        set.start();
    }
}
