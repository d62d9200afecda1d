/*
 * Carries out a confirmed job deletion. It removes the job at the stored position from the
 * fragment's list, sends the job with opCode "2" and re-posts the person record. It then closes
 * the job dialog and shows the empty card once no jobs remain.
 */
package app.tallebex;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteJobListener parent;

    DeleteConfirmListener(final DeleteJobListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        parent.fragment.jobs.remove(parent.position);
        parent.fragment.jobsAdapter.notifyDataSetChanged();
        parent.fragment.saveJob(parent.job, "2");
        parent.fragment.recalculateTotals();
        parent.fragment.dialog.dismiss();
        if (parent.fragment.jobs.size() == 0) {
            parent.fragment.emptyJobsCard.setVisibility(View.VISIBLE);
        }
    }
}
