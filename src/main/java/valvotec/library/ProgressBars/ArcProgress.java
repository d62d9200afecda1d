/*
 * Redraws the gauge on every onDraw from the view's current size. A grey full-length track is
 * drawn first, then a blue arc over it whose sweep is the progress share of 270 degrees, then the
 * formatted value and a smaller % centred as one run. Each setter stores its value and calls
 * invalidate(), so the next frame picks it up.
 */
package valvotec.library.ProgressBars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A 270-degree arc filled in proportion to its progress (0 to 100), with the value written in
 * its middle in the set number pattern and followed by a smaller "%".
 */
public class ArcProgress extends View {
    /**
     * The arc is centred on 270 degrees, straight up in Android's clockwise-from-east angles, so
     * the 90-degree gap sits at the bottom.
     */
    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The default pattern "#" prints whole numbers, so 42.6 shows as 43.
     */
    private DecimalFormat format = new DecimalFormat("#");
    private float textSize = 40f;
    private float suffixTextSize = 20f;
    private double progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#1976D2"));
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setPattern(String pattern) {
        format = new DecimalFormat(pattern);
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        invalidate();
    }

    public void setProgress(double progress) {
        // Clamped, so 120 draws a full arc and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, and the oval is inset by one whole stroke
        // width, more than the half stroke that reaches outside the path. For a 240 by 240 view
        // the stroke is 20 and the oval spans 20 to 220.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 270f - ARC_ANGLE / 2f;
        arcPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.parseColor("#1976D2"));
        // For example, progress 50 sweeps 135 degrees from 135 and ends at 270, straight up.
        canvas.drawArc(oval, start, (float) (ARC_ANGLE * progress / 100), false, arcPaint);

        String value = format.format(progress);
        textPaint.setTextSize(textSize);
        float valueWidth = textPaint.measureText(value);
        textPaint.setTextSize(suffixTextSize);
        float suffixWidth = textPaint.measureText("%");
        // The value and the % are measured at their own sizes and centred together: for a 240-wide
        // view with a 60-wide value and a 20-wide %, x is 80.
        float x = (getWidth() - valueWidth - suffixWidth) / 2f;
        // Lowering the baseline by a third of the text size roughly centres the digits on the
        // middle.
        float y = getHeight() / 2f + textSize / 3f;
        // The paint is shared, so its size is set again before each draw to match what was
        // measured.
        textPaint.setTextSize(textSize);
        canvas.drawText(value, x, y, textPaint);
        textPaint.setTextSize(suffixTextSize);
        canvas.drawText("%", x + valueWidth, y, textPaint);
    }
}
