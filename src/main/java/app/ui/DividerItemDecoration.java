/*
 * Draws the theme's list divider drawable between RecyclerView rows. getItemOffsets reserves room
 * after each child, and onDraw paints the drawable into that room based on the stored orientation.
 * A vertical list gets a horizontal bar under each child. A horizontal list gets a vertical bar to
 * the right of each child. setOrientation accepts only the two LinearLayoutManager constants.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] DIVIDER_ATTRS = new int[] {
            android.R.attr.listDivider
    };

    private int orientation;
    private Drawable divider;

    public DividerItemDecoration(Context context, int or) {
        // Recycling the styled attributes returns them to the system; the drawable read from them
        // stays usable afterwards.
        final TypedArray styledAttrs = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = styledAttrs.getDrawable(0);
        styledAttrs.recycle();

        // Going through setOrientation makes a bad value fail construction with
        // IllegalArgumentException.
        setOrientation(or);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset equals the drawable's intrinsic size, so it matches what the draw methods
        // paint; a 2-pixel-high drawable adds 2 pixels under each item of a vertical list.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors drawHorizontal on the x axis: the bar starts past the child's right
            // margin and spans the parent's height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar spans the parent's width inside its padding and starts just below the
            // child's bottom margin. For example, a child bottom of 200, a margin of 8 and a
            // 2-pixel drawable give bounds from y 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int or) {
        if (or != LinearLayoutManager.HORIZONTAL && or != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        orientation = or;
    }
}
