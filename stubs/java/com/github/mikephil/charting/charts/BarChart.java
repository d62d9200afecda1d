/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * a bar chart. It draws its bars with Canvas (filled with the data set's
 * colours or gradients), the values above them, the x labels from the x axis' formatter and the
 * y labels of the left and right axes.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Whether a grey bar is drawn behind each bar up to the top of the chart. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Whether values are written above the bars (otherwise inside their top). */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Whether the x range is widened by half a bar at both ends so the outer bars fit whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /**
     * Pinch zoom and double-tap zoom are only stored in this stub, which handles no touches,
     * unlike MPAndroidChart, where these flags govern touch zoom.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Values are written only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    @Override
    protected List<Object[]> legendItems() {
        List<Object[]> items = new ArrayList<>();
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) items.add(new Object[]{set.getLabel(), set.getColor(0)});
        }
        return items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - dp(extraBottomOffset));
        area = drawLegend(canvas, area);
        textPaint.setTextSize(dp(10f));
        float labelHeight = textPaint.getFontSpacing();
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        int entries = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                minX = Math.min(minX, set.getEntryForIndex(i).getX());
                maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
                entries++;
            }
        }
        if (entries == 0) {
            return;
        }
        float half = data.getBarWidth() / 2f;
        if (fitBars) {
            minX -= half;
            maxX += half;
        }
        float yMin = axisLeft.getAxisMinimum(0f);
        float yMax = data.getYMax() * (1f + axisLeft.getSpaceTop() / 100f);
        if (yMax <= yMin) yMax = yMin + 1f;
        RectF plot = new RectF(area);
        if (axisLeft.isEnabled()) plot.left += textPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(yMax)) + dp(4f);
        if (axisRight.isEnabled()) plot.right -= textPaint.measureText(axisRight.getValueFormatter().getFormattedValue(yMax)) + dp(4f);
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) plot.bottom -= labelHeight; else plot.top += labelHeight;
        plot.top += labelHeight;
        if (drawGridBackground) {
            fillPaint.setShader(null);
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, fillPaint);
        }
        float xRange = Math.max(maxX - minX, 1f);
        float scaleX = plot.width() / xRange;
        float scaleY = plot.height() / (yMax - yMin);
        drawYLabels(canvas, axisLeft, plot, yMin, yMax, plot.left - dp(2f), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, plot, yMin, yMax, plot.right + dp(2f), Paint.Align.LEFT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        float step = Math.max(xAxis.getGranularity(), xRange / xAxis.getLabelCount());
        if (xAxis.getGranularity() > 0f) step = (float) Math.ceil(step / xAxis.getGranularity()) * xAxis.getGranularity();
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? plot.bottom + labelHeight : plot.top - dp(2f);
        for (float x = (float) Math.ceil(minX); x <= maxX && step > 0f; x += step) {
            float px = plot.left + (x - minX) * scaleX;
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, plot.top, px, plot.bottom, textPaint);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px, labelY, textPaint);
        }
        // This stub compares the entry count with the limit alone, while MPAndroidChart multiplies
        // the limit by the chart's current x zoom scale.
        boolean drawValues = entries < maxVisibleValueCount;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = plot.left + (entry.getX() - half - minX) * scaleX;
                float right = plot.left + (entry.getX() + half - minX) * scaleX;
                float top = plot.bottom - (entry.getY() * phaseY - yMin) * scaleY;
                if (drawBarShadow) {
                    fillPaint.setShader(null);
                    fillPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(left, plot.top, right, plot.bottom, fillPaint);
                }
                GradientColor gradient = set.getGradientColor(i);
                if (gradient != null) {
                    fillPaint.setShader(new LinearGradient(0, top, 0, plot.bottom, gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
                } else {
                    fillPaint.setShader(null);
                    fillPaint.setColor(set.getColor(i));
                }
                canvas.drawRect(left, top, right, plot.bottom, fillPaint);
                if (drawValues) {
                    textPaint.setColor(data.getValueTextColor());
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    float vy = drawValueAboveBar ? top - dp(3f) : top + textPaint.getFontSpacing();
                    canvas.drawText(data.getValueFormatter().getFormattedValue(entry.getY()), (left + right) / 2f, vy, textPaint);
                    textPaint.setTextSize(dp(10f));
                }
            }
        }
        fillPaint.setShader(null);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, RectF plot, float min, float max, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        textPaint.setTextAlign(align);
        textPaint.setColor(Color.DKGRAY);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            float y = plot.bottom - (value - min) / (max - min) * plot.height();
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(plot.left, y, plot.right, y, textPaint);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value), x, y, textPaint);
        }
    }
}
