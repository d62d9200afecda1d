/*
 * Drives swipe gestures on RecyclerView rows through ItemTouchHelper. While a row is swiped, it
 * paints a colored background, a white-tinted icon and a label behind the row and fades the row. A
 * finished swipe is reported to a SwipeActionListener. A rightward swipe uses the left color, icon
 * and text; a leftward swipe uses the right ones. Dragging never reorders rows, and swiping can be
 * turned off with setSwipeEnabled. Both icons must be set before a swipe is drawn, since
 * onChildDraw reads their sizes directly.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import adapter.SwipeActionListener;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable leftIcon;
    private Drawable rightIcon;
    private SwipeActionListener listener;
    private String leftText;
    private String rightText;
    private float textSize;
    /**
     * The colors are color ints given to a ColorDrawable. iconPadding is the gap in pixels between
     * the row edge and its icon, and it also spaces the label.
     */
    private int rightColor,leftColor,iconPadding;
    private boolean swipeEnabled;

    public SwipeActionCallback(int dirDrag, int dirSwipe, SwipeActionListener swipeListener) {
        super(dirDrag, dirSwipe);
        listener = swipeListener;
        swipeEnabled = true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Passes the swipe direction and the row's adapter position to the listener.
        listener.onSwipe(viewHolder, i, viewHolder.getAdapterPosition());
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // onChildDraw lowers the row's alpha during a swipe, so full opacity is restored here once
        // ItemTouchHelper finishes with the row.
        viewHolder.itemView.setAlpha(1);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                     @NonNull RecyclerView.ViewHolder viewHolder,
                     @NonNull RecyclerView.ViewHolder viewHolder1) {
        // Returning false means a drag never moves an item, so any drag directions passed to the
        // constructor cannot reorder the list.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas,
                  @NonNull RecyclerView recyclerView,
                  @NonNull RecyclerView.ViewHolder viewHolder,
                  float dX, float dY,
                  int actionState,
                  boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            ColorDrawable background = new ColorDrawable();
            int itemHeight = itemView.getBottom() - itemView.getTop();
            // A positive dX is a swipe to the right, so the revealed area is at the row's left
            // edge and the colored background runs from the left up to dX.
            if (dX > 0) {
                background.setColor(leftColor);
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                background.draw(canvas);

                int iconWidth = leftIcon.getIntrinsicWidth();
                int iconHeight = leftIcon.getIntrinsicHeight();
                int left = itemView.getLeft() + iconPadding;
                int right = itemView.getLeft() + iconPadding + iconWidth;
                // This centers the icon vertically: a 120-pixel row with a 48-pixel icon puts the
                // icon's top 36 pixels below the row's top.
                int top = itemView.getTop() + (itemHeight - iconHeight) / 2;
                leftIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                leftIcon.setBounds(left, top, right, top + iconHeight);
                leftIcon.draw(canvas);

                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                Rect boxText = new Rect();
                if (leftText != null) {
                    textPaint.getTextBounds(leftText, 0, leftText.length(), boxText);
                    // The text is center-aligned, so x is its middle, one icon width plus 1.5
                    // paddings past the icon. The baseline sits half the text height below the
                    // icon's middle, using integer division.
                    canvas.drawText(leftText, right + iconWidth + iconPadding * 1.5f, top + (iconHeight + boxText.height()) / 2, textPaint);
                } else {
                    // When no label has been set, a built-in fallback word is drawn in the same
                    // place.
                    textPaint.getTextBounds("Onayla", 0, "Onayla".length(), boxText);
                    canvas.drawText("Onayla", right + iconWidth + iconPadding * 1.5f, top + (iconHeight + boxText.height()) / 2, textPaint);
                }
            } else {
                background.setColor(rightColor);
                // For a leftward swipe dX is negative, so the row's right edge plus dX gives the
                // background's left edge.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(canvas);

                int iconWidth = rightIcon.getIntrinsicWidth();
                int iconHeight = rightIcon.getIntrinsicHeight();
                int right = itemView.getRight() - iconPadding;
                int left = itemView.getRight() - iconPadding - iconWidth;
                int top = itemView.getTop() + (itemHeight - iconHeight) / 2;
                rightIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                rightIcon.setBounds(left, top, right, top + iconHeight);
                rightIcon.draw(canvas);

                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                Rect boxText = new Rect();
                if (rightText != null) {
                    textPaint.getTextBounds(rightText, 0, rightText.length(), boxText);
                    // This mirrors the left case: the label's middle lies one icon width plus 1.5
                    // paddings before the icon's left edge.
                    canvas.drawText(rightText, left - iconWidth - iconPadding * 1.5f, top + (iconHeight + boxText.height()) / 2, textPaint);
                } else {
                    textPaint.getTextBounds("Reddet", 0, "Reddet".length(), boxText);
                    canvas.drawText("Reddet", left - iconWidth - iconPadding * 1.5f, top + (iconHeight + boxText.height()) / 2, textPaint);
                }
            }

            // The row fades linearly with swipe distance; in a 1000-pixel-wide row, a dX of 250 or
            // -250 gives alpha 0.75.
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha( alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
        // The superclass call runs for every action state, so states other than swiping still get
        // the default drawing.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
