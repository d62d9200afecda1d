/*
 * Opens the date picker for the hourly leave form. It starts on the day held in the given calendar
 * and rejects days more than 30 days before now. The chosen day goes to
 * HourlyDatePickerSetListener, which writes it into startView with the fragment's date-only
 * pattern.
 */
package app.tallebex;

import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import valvotec.mepsanwflow.R;

class HourlyDatePickerClickListener implements View.OnClickListener {

    final PermissionListFragment fragment;
    final TextView startView;
    /**
     * This calendar is only read here and HourlyDatePickerSetListener builds its own, so every
     * opening starts on the day this calendar held when the listener was built, not on the last
     * picked day.
     */
    final Calendar calendar;

    HourlyDatePickerClickListener(PermissionListFragment fragment, TextView startView, Calendar calendar) {
        this.fragment = fragment;
        this.startView = startView;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new HourlyDatePickerSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(fragment.getResources().getColor(R.color.colorPrimary));
        // A separate calendar computes the minimum, so the shared calendar passed in from the
        // fragment is left unchanged.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_MONTH, -30);
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.show(fragment.getActivity().getSupportFragmentManager(), "datepick");
    }
}
