/*
 * Opens the date picker for the daily leave form when its start field is clicked. The picker
 * starts on tomorrow and rejects days more than 30 days back. The chosen day goes to
 * DatePickerSetListener, which reads this listener's fragment and its two text views to write the
 * start and end times.
 */
package app.tallebex;

import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import valvotec.mepsanwflow.R;

class DatePickerClickListener implements View.OnClickListener {

    /**
     * These fields are package-visible because DatePickerSetListener reads all three to format and
     * fill the form.
     */
    final PermissionListFragment fragment;
    final TextView startView;
    final TextView endView;

    DatePickerClickListener(PermissionListFragment fragment, TextView startView, TextView endView) {
        this.fragment = fragment;
        this.startView = startView;
        this.endView = endView;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // Tomorrow is the preselected day. A click on the 10th of a month opens the picker on the
        // 11th.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(fragment.getResources().getColor(R.color.colorPrimary));
        // A fresh instance is needed because the first one was already moved forward a day.
        // Reusing it would put the minimum at 29 days back instead of 30.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.show(fragment.getActivity().getSupportFragmentManager(), "datepick");
    }
}
