/*
 * Opens a date picker for the owning CrmActivityFragment that starts at today and allows no
 * earlier date. Choosing a date hands off to DateSetListener, which then asks for a time. The
 * start and end text views are kept here so that later listeners in that chain can write the
 * result.
 */
package app.crm;

import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import valvotec.mepsanwflow.R;

class DatePickerClickListener implements View.OnClickListener {
    final TextView startDateText;
    final TextView endDateText;
    final CrmActivityFragment crmFragment;

    DatePickerClickListener(CrmActivityFragment crmFragment,TextView startDateText, TextView endDateText) {
        this.crmFragment = crmFragment;
        this.startDateText = startDateText;
        this.endDateText = endDateText;
    }

    @Override
    public void onClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DateSetListener(this, calendar),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        dpd.setThemeDark(false);
        dpd.setAccentColor(crmFragment.getResources().getColor(R.color.colorPrimary));
        dpd.setMinDate(calendar);

        // The picker opens only while the fragment is attached to an activity.
        if (crmFragment.getActivity() != null)
            dpd.show(crmFragment.getActivity().getSupportFragmentManager(), "datepick");
    }
}
