/*
 * Writes the day chosen in the hourly picker into the hourly form's date field as dd-MM-yyyy,
 * using the fragment's dateFormat. The calendar's hour and minute keep their current values but
 * are not part of the text.
 */
package app.tallebex;

import java.util.Calendar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

class HourlyDatePickerSetListener implements DatePickerDialog.OnDateSetListener {

    final HourlyDatePickerClickListener clickListener;

    HourlyDatePickerSetListener(HourlyDatePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        clickListener.startView.setText(clickListener.fragment.dateFormat.format(calendar.getTime()));
    }
}
