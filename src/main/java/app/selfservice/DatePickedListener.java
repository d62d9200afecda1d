/*
 * Receives the date chosen in the picker, writes it into the tapped view at once, and then opens a
 * 24-hour time picker. TimePickedListener writes that picker's result into the same view. Both
 * writes use the fragment's shared dateFormat.
 */
package app.selfservice;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    final DateClickListener dateClickListener;

    final View dateView;

    /**
     * Moment the picker was opened; supplies the initial time of the time picker.
     */
    final Calendar calendar;

    DatePickedListener(DateClickListener dateClickListener, View dateView, Calendar calendar) {
        this.dateClickListener = dateClickListener;
        this.dateView = dateView;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // A fresh Calendar keeps the current hour and minute, so the view shows the chosen day
        // with the present time until a time is set. monthOfYear is zero-based like
        // Calendar.MONTH, so the third month arrives as 2.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);

        ((TextView) dateView).setText(dateClickListener.fragment.dateFormat.format(calendar.getTime()));
        TimePickerDialog tpd = new TimePickerDialog(dateClickListener.fragment.getContext(),
                new TimePickedListener(this,calendar), this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE), true);

        // Back presses and outside taps don't dismiss it. The new Calendar is passed on so the
        // picked time lands on the picked day.
        tpd.setCancelable(false);
        tpd.show();

    }

}
