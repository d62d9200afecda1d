package valvotec.library.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

/** The month line of a {@link DatePickerTimeline}: the label of the month of the selected day. */
public class MonthView extends AppCompatTextView {

    /** Gives the text shown for a month; index counts the months from the timeline's first date. */
    public interface DateLabelAdapter {
        CharSequence getLabel(Calendar calendar, int index);
    }

    private DateLabelAdapter labelAdapter;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(0, 8, 0, 8);
    }

    public void setDateLabelAdapter(DateLabelAdapter labelAdapter) {
        this.labelAdapter = labelAdapter;
    }

    void showMonth(Calendar month, int index) {
        setText(labelAdapter != null ? labelAdapter.getLabel(month, index)
                : (month.get(Calendar.MONTH) + 1) + "/" + month.get(Calendar.YEAR));
    }
}
