package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * The small animations of the screens: the action panels that slide up beside a floating button
 * (which turns to show its state), sections that expand and collapse, and the pulse of a loading
 * view.
 */
public class ViewAnimations {

    private static final int DURATION = 200;
    /** The loading pulse stops by itself after this many turns (about half a minute); odd, so it ends at full alpha. */
    private static final int PULSE_REPEATS = 37;

    protected ViewAnimations() {
    }

    public interface FinishCallback {
        void onFinish();
    }

    // ---- panels beside a floating button

    /** The hidden start state: gone, one height further down and transparent. */
    public static void hideAndReset(View view) {
        view.setVisibility(View.GONE);
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    public static void init(View view) {
        hideAndReset(view);
    }

    public static void showSlideUp(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate().setDuration(DURATION).translationY(0).alpha(1f).setListener(null).start();
    }

    public static void showIn(View view) {
        showSlideUp(view);
    }

    public static void hideSlideDown(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(DURATION).translationY(view.getHeight()).alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    public static void showOut(View view) {
        hideSlideDown(view);
    }

    /** Turns the button to 135 degrees when rotate, back to 0 otherwise; returns rotate. */
    public static boolean rotateToggle(View view, boolean rotate) {
        view.animate().setDuration(DURATION).rotation(rotate ? 135f : 0f).start();
        return rotate;
    }

    public static boolean rotateFab(View view, boolean rotate) {
        return rotateToggle(view, rotate);
    }

    public static boolean resetRotation(View view, boolean rotate) {
        return rotateToggle(view, rotate);
    }

    // ---- expanding sections

    /** Opens the view from height 0 to its own height, then calls callback. */
    public static void expandWithListener(final View view, final FinishCallback callback) {
        View parent = (View) view.getParent();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent == null ? 0 : parent.getWidth(),
                parent == null ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = heightAnimator(view, 0, target);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                if (callback != null) callback.onFinish();
            }
        });
        animator.start();
    }

    /** Closes the view down to height 0, then hides it. */
    public static void collapse(final View view) {
        ValueAnimator animator = heightAnimator(view, view.getMeasuredHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
        animator.start();
    }

    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }

    // ---- alpha

    /** One short dip of the alpha, to mark that the content changed. */
    public static void pulseAlpha(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f, 1f);
        animator.setDuration(2L * DURATION);
        animator.start();
    }

    /** The loading pulse: the view fades out and back while it waits. */
    public static void fadeOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.2f);
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(PULSE_REPEATS);
        animator.start();
    }

    public static void animateProgress(View view) {
        fadeOut(view);
    }
}
