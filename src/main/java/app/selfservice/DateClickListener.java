/*
 * Opens a date picker for the tapped view that starts on the current day and blocks earlier days.
 * The chosen date goes to DatePickedListener, along with the tapped view and the moment of the
 * click.
 */
package app.selfservice;

import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import valvotec.mepsanwflow.R;

class DateClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    DateClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final View dateView) {

        // This one Calendar is the picker's start date and its minimum date. It also gives the
        // later time picker its starting hour and minute.
        final Calendar today = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(

                new DatePickedListener(this,dateView,today),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(fragment.getResources().getColor(R.color.colorPrimary));
        datePickerDialog.setMinDate(today);
        // Needs the fragment to be attached, since both the activity and the resources are read
        // from it.
        datePickerDialog.show(fragment.getActivity().getSupportFragmentManager(), "datepick");

    }

}
