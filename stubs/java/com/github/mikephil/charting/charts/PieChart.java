/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * a pie (or donut) chart. It draws its slices with Canvas, shows values
 * (as percentages if asked) and labels, and reports a tapped slice to the selection listener
 * with the slice's index as the highlight's x. It takes any pie data (the app hands it a
 * ChartData<IPieDataSet>).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<ChartData<IPieDataSet>> {
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether values are shown as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /** Whether the chart can be turned by dragging. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /** Hole radius in percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the see-through ring around the hole, in percent of the chart's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Angle the whole pie covers (90..360); 180 draws a half pie. */
    public void setMaxAngle(float angle) {
        maxAngle = Math.max(90f, Math.min(360f, angle));
        invalidate();
    }

    /** Angle where the first slice starts (0 = 3 o'clock, clockwise). */
    public void setRotationAngle(float angle) {
        // The % operator keeps the sign, so -90 stays -90 here. MPAndroidChart normalizes the
        // angle into 0..360. The drawing code and getIndexAt, which brings the touch angle back
        // into 0..360, handle either form alike.
        rotationAngle = angle % 360f;
        invalidate();
    }

    /** Moves the centre text by the given dp. */
    public void setCenterTextOffset(float x, float y) {
        // This stub draws no centre text, and nothing reads these offsets. MPAndroidChart moves
        // its centre text by them.
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    private float total(IPieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.abs(set.getEntryForIndex(i).getValue());
        return sum;
    }

    @Override
    protected List<Object[]> legendItems() {
        List<Object[]> items = new ArrayList<>();
        IPieDataSet set = data.getDataSetByIndex(0);
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) items.add(new Object[]{label, set.getColor(i)});
        }
        return items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetByIndex(0) == null) {
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - dp(extraBottomOffset));
        area = drawLegend(canvas, area);
        IPieDataSet set = data.getDataSetByIndex(0);
        float shift = dp(set.getSelectionShift());
        float radius = Math.max(0f, Math.min(area.width(), area.height()) / 2f - shift);
        circle.set(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);
        float sum = total(set);
        if (sum <= 0f || radius <= 0f) {
            return;
        }
        float gap = dp(set.getSliceSpace());
        float angle = rotationAngle;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / sum * maxAngle * phaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            RectF oval = new RectF(circle);
            if (highlighted != null && (int) highlighted.getX() == i) {
                oval.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            }
            float gapAngle = sweep > 0f ? (float) Math.toDegrees(gap / radius) : 0f;
            fillPaint.setShader(null);
            fillPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gapAngle / 2f, Math.max(0f, sweep - gapAngle), true, fillPaint);
            float labelRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
            float lx = oval.centerX() + (float) Math.cos(mid) * labelRadius;
            float ly = oval.centerY() + (float) Math.sin(mid) * labelRadius;
            float value = usePercentValues ? Math.abs(entry.getValue()) / sum * 100f : entry.getValue();
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(dp(data.getValueTextSize()));
            canvas.drawText(data.getValueFormatter().getFormattedValue(value), lx, ly, textPaint);
            if (drawEntryLabels && entry.getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(entry.getLabel(), lx, ly + textPaint.getFontSpacing(), textPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            fillPaint.setColor(transparentCircleColor);
            fillPaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, fillPaint);
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, fillPaint);
        }
    }

    /** Index of the slice at the given view position, or -1 outside the pie. */
    public int getIndexAt(float x, float y) {
        if (data == null || data.getDataSetByIndex(0) == null) {
            return -1;
        }
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float radius = circle.width() / 2f;
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - rotationAngle) % 360f + 360f) % 360f;
        IPieDataSet set = data.getDataSetByIndex(0);
        float sum = total(set);
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * maxAngle;
            if (fromStart >= start && fromStart < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    private float touchAngle;
    private boolean rotated;

    private float angleAt(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - circle.centerY(), event.getX() - circle.centerX()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchAngle = angleAt(event);
            rotated = false;
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && rotationEnabled) {
            float angle = angleAt(event);
            if (Math.abs(angle - touchAngle) > 2f) {
                setRotationAngle(rotationAngle + angle - touchAngle);
                touchAngle = angle;
                rotated = true;
            }
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || rotated) {
            return super.onTouchEvent(event);
        }
        int index = getIndexAt(event.getX(), event.getY());
        if (index < 0 || (highlighted != null && (int) highlighted.getX() == index)) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            PieEntry entry = data.getDataSetByIndex(0).getEntryForIndex(index);
            Highlight h = new Highlight(index, entry.getValue(), 0);
            highlightValues(new Highlight[]{h});
            if (selectionListener != null) selectionListener.onValueSelected(entry, h);
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
