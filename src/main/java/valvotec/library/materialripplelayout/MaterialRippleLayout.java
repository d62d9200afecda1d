/*
 * Wraps its children in a frame that draws the theme's selectable-item background as a foreground,
 * so the press feedback sits over the content, and makes the frame clickable.
 */
package valvotec.library.materialripplelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/** A frame whose content shows the platform's touch ripple when the frame is pressed. */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // Resolving with resolveRefs true yields a resource id; when the theme lacks the
        // attribute, no foreground is set.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            setForeground(context.getDrawable(value.resourceId));
        }
        setClickable(true);
    }
}
