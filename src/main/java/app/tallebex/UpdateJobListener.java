/*
 * Validates the job edit dialog and, when name, hour and minute are filled, writes them into the
 * job before asking for confirmation. Because the job changes in place before the user confirms,
 * UpdateConfirmListener only has to save and refresh. Cancelling the alert leaves the changes in
 * memory. The fields are held so the confirm and cancel listeners reach them through their parent.
 */
package app.tallebex;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import valvotec.model.OvertimeJob;

class UpdateJobListener implements View.OnClickListener{

final OvertimePersonDetailFragment fragment;
final EditText name;
 final   EditText expectedH;
 final  EditText expectedMin;
final    OvertimeJob job;
final    EditText actualH;
final  EditText actualMin;

 UpdateJobListener(final OvertimePersonDetailFragment fragment, final EditText name, final EditText expectedH, final EditText expectedMin, final OvertimeJob job, final EditText actualH, final EditText actualMin) {
        this.fragment = fragment;
        this.name = name;
        this.expectedH = expectedH;
        this.expectedMin = expectedMin;
         this.job = job;
        this.actualH = actualH;
        this.actualMin = actualMin;
        }

        @Override
        public void onClick(View v) {
        // The checks are nested, so only the first empty field is marked, in the order name, hour,
        // minute.
        if (name.getText() != null && !TextUtils.isEmpty(name.getText().toString().trim())) {
        if (expectedH.getText() != null && !TextUtils.isEmpty(expectedH.getText().toString().trim())) {
        if (expectedMin.getText() != null && !TextUtils.isEmpty(expectedMin.getText().toString().trim())) {

        String n = name.getText().toString();
        // parseInt accepts only an optional sign and digits; other text throws
        // NumberFormatException before the job is touched.
        fragment.expectedHour = Integer.parseInt(expectedH.getText().toString());
        fragment.expectedMinute = Integer.parseInt(expectedMin.getText().toString());

        // The job is changed here, before confirmation, so the list shows these values even if the
        // user then says no.
        job.setName(n);
        job.setExpectedH(fragment.expectedHour);
        job.setExpectedMin(fragment.expectedMinute);

        // Actual hour and minute are optional. An empty field keeps the job's current value.
        if (!TextUtils.isEmpty(actualH.getText().toString().trim())) {
        job.setActualH(Integer.parseInt(actualH.getText().toString().trim()));
        }
        if (!TextUtils.isEmpty(actualMin.getText().toString().trim())) {
        job.setActualMin(Integer.parseInt(actualMin.getText().toString().trim()));
        }

        // Shows the loaded running total, which does not yet reflect this edit.
        fragment.timeOverInput.setText(fragment.totalHours + " saat " + fragment.totalMinutes + " dakika");

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage("İşi Güncellemek İstediğinize Emin Misiniz?");
        builder.setCancelable(false)
        .setPositiveButton("Evet",
        new UpdateConfirmListener(this))
        .setNegativeButton("Hayır",
        new UpdateCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();


        } else {
        expectedMin.setError("Lütfen dakika giriniz!");
        }
        } else {
        expectedH.setError("Lütfen saat giriniz!");
        }
        } else {
        name.setError("Bu alan boş geçilemez!");
        }
        }
}
