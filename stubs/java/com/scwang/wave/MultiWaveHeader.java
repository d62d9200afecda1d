/*
 * Stand-in for MultiWaveHeader (com.scwang.wave:MultiWaveHeader, not served by any registry here):
 * a view that draws three translucent sine waves along its bottom and moves them while started.
 */
package com.scwang.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class MultiWaveHeader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public MultiWaveHeader(Context context) {
        super(context);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        // The attributes reach View only: wave colours, heights and speed set in layout XML are
        // not read, unlike MultiWaveHeader, which styles its waves from its own attributes; this
        // stub always draws the same three white waves.
        super(context, attrs);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts moving the waves. */
    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops the waves where they are. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        for (int wave = 0; wave < 3; wave++) {
            float amplitude = h * (0.08f + 0.04f * wave);
            float base = h * (0.55f + 0.1f * wave);
            float shift = phase * (wave + 1) + wave;
            path.reset();
            path.moveTo(0, h);
            for (int x = 0; x <= w; x += 8) {
                path.lineTo(x, base + amplitude * (float) Math.sin(2 * Math.PI * x / w + shift));
            }
            path.lineTo(w, h);
            path.close();
            paint.setColor(Color.argb(70 + 40 * wave, 255, 255, 255));
            canvas.drawPath(path, paint);
        }
    }
}
