package app.crm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper for the part E1 screens: spinners select as on a device. Robolectric's shadow
 * reports setSelection(int) at once without the selected row, and drops setSelection(int,
 * boolean); a device selects in both and reports the selection after layout, with its row.
 */
@Implements(AbsSpinner.class)
public class E1SpinnerShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @Implementation
    @Override
    protected void setSelection(int position, boolean animate) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position, animate);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);

        @Direct
        void setSelection(int position, boolean animate);
    }
}
