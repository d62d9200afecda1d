/*
 * Handles the delete button of a job's edit dialog by opening a non-cancelable confirmation alert.
 * The alert's yes button runs DeleteConfirmListener and its no button runs DeleteCancelListener.
 * The fragment, row position and job are stored here so both listeners reach them through their
 * parent field.
 */
package app.tallebex;

import android.app.AlertDialog;
import android.view.View;

import valvotec.model.OvertimeJob;

class DeleteJobListener implements View.OnClickListener {

    final OvertimePersonDetailFragment fragment;
    final int position;
    final OvertimeJob job;

    DeleteJobListener(final OvertimePersonDetailFragment fragment, final int position, final OvertimeJob job) {
        this.fragment = fragment;
        this.position = position;
        this.job = job;
    }

    @Override
    public void onClick(final View view) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage("İşi Silmek İstediğinize Emin Misiniz?");
        builder.setCancelable(false)
                .setPositiveButton("Evet",
                        new DeleteConfirmListener(this))
                .setNegativeButton("Hayır",
                        new DeleteCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
