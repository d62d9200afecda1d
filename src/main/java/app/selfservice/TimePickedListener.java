/*
 * Finishes the date-then-time pick: it writes the chosen hour and minute into the calendar that
 * already holds the picked day, and shows the result in the tapped view.
 */
package app.selfservice;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickedListener implements TimePickerDialog.OnTimeSetListener {

    final DatePickedListener datePickedListener;

    final Calendar calendar;

    TimePickedListener(DatePickedListener datePickedListener, Calendar calendar) {
        this.datePickedListener = datePickedListener;
        this.calendar = calendar;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds stay as they were when the date was picked. dateFormat leaves
        // them out, so the text shows only the day and minute.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        ((TextView) datePickedListener.dateView).setText(datePickedListener.dateClickListener.fragment.dateFormat.format(calendar.getTime()));
    }

}
