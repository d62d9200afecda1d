/*
 * Receives the day chosen in the daily picker and fills the daily form. The start becomes that day
 * at 08:00 and the end the same time one day later, both written with the fragment's date-time
 * pattern into the views held by the click listener.
 */
package app.tallebex;

import java.util.Calendar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {

    final DatePickerClickListener clickListener;

    DatePickerSetListener(DatePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Seconds and milliseconds keep their current values, but dateTimeFormat shows only hours
        // and minutes.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        clickListener.startView.setText(clickListener.fragment.dateTimeFormat.format(calendar.getTime()));
        // add rolls over month ends, so picking the 31st of a 31-day month gives an end on the 1st
        // of the next month at 08:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        clickListener.endView.setText(clickListener.fragment.dateTimeFormat.format(calendar.getTime()));
    }
}
