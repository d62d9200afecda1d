/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * what all charts share: data, legend, description, value selection, the
 * grow-in animation and the legend drawing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    /**
     * Nothing in this stub draws the description; it is only stored and switched on or off.
     * MPAndroidChart draws the description's text in a corner of the chart.
     */
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight highlighted;
    /** Share of each value drawn, 0..1, raised by animateY. */
    protected float phaseY = 1f;
    protected float extraBottomOffset;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Selects the given values (only the first is kept); null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        // MPAndroidChart keeps the whole array and draws every highlight in it. This stub keeps
        // only the first one.
        highlighted = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    /** Re-reads the data after it changed. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Coefficient (0..1) that slows a drag-started movement; kept within 0..0.999. */
    public void setDragDecelerationFrictionCoef(float coef) {
        // Nothing in this stub reads the stored coefficient, so no movement continues after a
        // drag. MPAndroidChart uses it to slow the motion that follows a drag.
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Extra room below the chart in dp; negative values let the chart reach further down. */
    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
        invalidate();
    }

    /** Grows the values from 0 to full size over the given time. */
    public void animateY(int durationMillis, final Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing::getInterpolation);
        }
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void animateY(int durationMillis) {
        // A null easing leaves ValueAnimator's default accelerate-decelerate interpolator in
        // place. MPAndroidChart's animateY without an easing runs linearly.
        animateY(durationMillis, null);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Legend items: label and colour. */
    protected abstract List<Object[]> legendItems();

    /**
     * Draws the legend (if enabled) at its alignment and returns the area left for the chart
     * itself; a legend drawn inside leaves the whole area.
     */
    protected RectF drawLegend(Canvas canvas, RectF area) {
        RectF rest = new RectF(area);
        if (!legend.isEnabled() || data == null) {
            return rest;
        }
        List<Object[]> items = legendItems();
        if (items.isEmpty()) {
            return rest;
        }
        // This stub fixes the legend text at 11dp and dark grey. MPAndroidChart's legend defaults
        // to 10dp black text, which can be changed on the Legend.
        textPaint.setTextSize(dp(11f));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8f);
        float lineHeight = textPaint.getFontSpacing() + dp(legend.getYEntrySpace());
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        List<Float> widths = new ArrayList<>();
        float total = 0f;
        for (Object[] item : items) {
            float w = box + dp(4f) + textPaint.measureText((String) item[0]);
            widths.add(w);
            total += w + dp(legend.getXEntrySpace());
        }
        float blockHeight = horizontal ? lineHeight : lineHeight * items.size();
        float blockWidth = horizontal ? Math.min(total, area.width()) : maxOf(widths);
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = area.top;
                if (!legend.isDrawInsideEnabled()) rest.top += blockHeight;
                break;
            case CENTER:
                top = area.centerY() - blockHeight / 2f;
                break;
            default:
                top = area.bottom - blockHeight;
                if (!legend.isDrawInsideEnabled()) rest.bottom -= blockHeight;
        }
        float left;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                left = area.centerX() - blockWidth / 2f;
                break;
            case RIGHT:
                left = area.right - blockWidth;
                break;
            default:
                left = area.left;
        }
        float x = left;
        float y = top;
        for (int i = 0; i < items.size(); i++) {
            if (horizontal && x + widths.get(i) > area.right && x > left) {
                x = left;
                y += lineHeight;
            }
            fillPaint.setShader(null);
            fillPaint.setColor((Integer) items.get(i)[1]);
            float mid = y + lineHeight / 2f;
            canvas.drawRect(x, mid - box / 2f, x + box, mid + box / 2f, fillPaint);
            canvas.drawText((String) items.get(i)[0], x + box + dp(4f), mid + textPaint.getTextSize() / 3f, textPaint);
            if (horizontal) {
                x += widths.get(i) + dp(legend.getXEntrySpace());
            } else {
                y += lineHeight;
            }
        }
        return rest;
    }

    private static float maxOf(List<Float> values) {
        float max = 0f;
        for (float v : values) max = Math.max(max, v);
        return max;
    }
}
