/*
 * Stand-in for Nachos (com.hootsuite.android:nachos, not served by any registry here): a text
 * field that turns typed text into chips when a terminator character is typed, shows each chip as
 * a rounded label, lists the chips, and (if enabled) turns a touched chip back into editable text.
 * Only the members the app calls are present.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NachoTextView extends AppCompatEditText {

    /** Terminator behaviour: every piece of plain text becomes a chip. */
    private static final int BEHAVIOR_CHIPIFY_ALL = 0;

    private final Map<Character, Integer> terminators = new HashMap<>();
    private boolean editChipOnTouch;
    private boolean moveChipToEnd;
    private boolean chipifyOnTouch;
    private boolean changing;

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!changing) {
                    handleTerminators(s);
                }
            }
        });
    }

    /**
     * Typing c chipifies: with behavior 0 all plain text, otherwise the plain text just before c.
     */
    public void addChipTerminator(char c, int behavior) {
        terminators.put(c, behavior);
    }

    /**
     * Lets a tap on a chip turn it back into text for editing; moveChipToEnd moves that text to the
     * end, chipifyUnterminatedTokens first chipifies text typed so far.
     */
    public void enableEditChipOnTouch(boolean moveChipToEnd, boolean chipifyUnterminatedTokens) {
        editChipOnTouch = true;
        this.moveChipToEnd = moveChipToEnd;
        chipifyOnTouch = chipifyUnterminatedTokens;
    }

    public List<Chip> getAllChips() {
        Editable text = getText();
        List<Chip> chips = new ArrayList<>();
        if (text == null) {
            return chips;
        }
        final ChipSpan[] spans = text.getSpans(0, text.length(), ChipSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        chips.addAll(Arrays.asList(spans));
        return chips;
    }

    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (Chip chip : getAllChips()) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    /** Replaces the content by one chip per value. */
    public void setText(List<String> values) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            int start = builder.length();
            builder.append(value.trim());
            builder.setSpan(new ChipSpan(value.trim()), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        changing = true;
        setText(builder);
        changing = false;
        setSelection(builder.length());
    }

    private void handleTerminators(Editable s) {
        for (int i = 0; i < s.length(); i++) {
            Integer behavior = terminators.get(s.charAt(i));
            if (behavior == null || s.getSpans(i, i + 1, ChipSpan.class).length > 0) {
                continue;
            }
            changing = true;
            s.delete(i, i + 1);
            // Any behaviour other than 0 chipifies only the plain text from the previous chip up
            // to the terminator. In Nachos that is BEHAVIOR_CHIPIFY_TO_TERMINATOR, whereas
            // BEHAVIOR_CHIPIFY_CURRENT_TOKEN there also takes the token's text after the
            // terminator.
            if (behavior == BEHAVIOR_CHIPIFY_ALL) {
                chipifyAll(s);
            } else {
                chipifyRun(s, runStart(s, i), i);
            }
            changing = false;
            i = -1;
        }
    }

    /** Start of the plain text that ends at end. */
    private static int runStart(Editable s, int end) {
        int start = 0;
        for (ChipSpan span : s.getSpans(0, end, ChipSpan.class)) {
            start = Math.max(start, Math.min(end, s.getSpanEnd(span)));
        }
        return start;
    }

    private void chipifyAll(Editable s) {
        int i = 0;
        while (i < s.length()) {
            ChipSpan[] at = s.getSpans(i, i + 1, ChipSpan.class);
            if (at.length > 0) {
                i = s.getSpanEnd(at[0]);
                continue;
            }
            int end = i;
            while (end < s.length() && s.getSpans(end, end + 1, ChipSpan.class).length == 0) {
                end++;
            }
            i = chipifyRun(s, i, end);
        }
    }

    /** Makes s[start, end) (trimmed) one chip; blank text is dropped. Returns the position after it. */
    private static int chipifyRun(Editable s, int start, int end) {
        String value = s.subSequence(start, end).toString().trim();
        s.replace(start, end, value);
        if (!value.isEmpty()) {
            s.setSpan(new ChipSpan(value), start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return start + value.length();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Editable s = getText();
        if (editChipOnTouch && s != null && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            ChipSpan[] touched = s.getSpans(offset, Math.min(s.length(), offset + 1), ChipSpan.class);
            if (touched.length > 0) {
                changing = true;
                ChipSpan chip = touched[0];
                if (chipifyOnTouch) {
                    int pending = runStart(s, s.length());
                    if (pending < s.length()) chipifyRun(s, pending, s.length());
                }
                int start = s.getSpanStart(chip);
                int end = s.getSpanEnd(chip);
                s.removeSpan(chip);
                if (moveChipToEnd) {
                    s.delete(start, end);
                    s.append(chip.value);
                }
                changing = false;
                setSelection(s.length());
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** A chip drawn as a rounded label. */
    static class ChipSpan extends ReplacementSpan implements Chip {
        final String value;
        private final RectF box = new RectF();

        ChipSpan(String value) {
            this.value = value;
        }

        @Override
        public CharSequence getText() {
            return value;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(value) + paint.getTextSize() * 1.2f);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float pad = paint.getTextSize() * 0.4f;
            int color = paint.getColor();
            box.set(x + pad / 2f, top + 2, x + paint.measureText(value) + pad * 2.5f, bottom - 2);
            paint.setColor(Color.rgb(224, 224, 224));
            canvas.drawRoundRect(box, box.height() / 2f, box.height() / 2f, paint);
            paint.setColor(Color.rgb(33, 33, 33));
            canvas.drawText(value, x + pad * 1.5f, y, paint);
            paint.setColor(color);
        }
    }
}
