package app.util2;

/**
 * The same panel animations as ViewAnimations, under the name one screen uses.
 */
public final class ViewAnimator extends ViewAnimations {

    private ViewAnimator() {
    }
}
