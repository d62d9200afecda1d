/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * easing functions for chart animations. Only what the app calls.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    /** Maps animation time (0..1) to progress (0..1). */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /** Quadratic ease in for the first half, ease out for the second. */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
        }
    };
}
