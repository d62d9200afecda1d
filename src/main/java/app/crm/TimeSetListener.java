package app.crm;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;

import valvotec.mepsanwflow.R;

/**
 * Writes the chosen start date. The end field is read back by parsing its text with the fragment's
 * dateFormat.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final DateSetListener dateSetListener;
    final Calendar selectedDate;

    TimeSetListener(DateSetListener dateSetListener, Calendar selectedDate) {
        this.dateSetListener = dateSetListener;
        this.selectedDate = selectedDate;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedDate.set(Calendar.MINUTE, minute);

        DatePickerClickListener clickListener = dateSetListener.clickListener;

        clickListener.startDateText.setText(clickListener.crmFragment.dateFormat.format(selectedDate.getTime()));

        Calendar endDate = Calendar.getInstance();
        try {
            // If the end text cannot be parsed, the failure is only logged and the end field is
            // left unchanged.
            endDate.setTime(clickListener.crmFragment.dateFormat.parse(clickListener.endDateText.getText().toString()));
            // a start after the current end moves the end to one day after the start
            if (selectedDate.after(endDate)) {
                // The end is computed on a separate calendar, so selectedDate is left as written. For
                // example, a start of day 5 at 10:00 that is after the end sets the end to day 6
                // at 10:00.
                endDate.setTime(selectedDate.getTime());
                endDate.add(Calendar.DATE, 1);
                TextView v = clickListener.crmFragment.visitPlanDialog.findViewById(R.id.end_date);
                v.setText(clickListener.crmFragment.dateFormat.format(endDate.getTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
