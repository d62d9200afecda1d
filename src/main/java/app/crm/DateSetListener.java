/*
 * Receives the date chosen in the picker that DatePickerClickListener opened and builds a new
 * calendar holding that date. It then opens a 24-hour time picker that cannot be cancelled. The
 * picker starts at the hour and minute captured when the date picker opened, and TimeSetListener
 * receives the chosen time.
 */
package app.crm;

import android.app.TimePickerDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DatePickerClickListener clickListener;
    final Calendar calendar;

    DateSetListener(DatePickerClickListener clickListener, Calendar calendar) {
        this.clickListener = clickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
        final Calendar newDate = Calendar.getInstance();

        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, month);
        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        final TimePickerDialog dialog = new TimePickerDialog(clickListener.crmFragment.getContext(), new TimeSetListener(this, newDate), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setCancelable(false);
        dialog.show();

    }
}
