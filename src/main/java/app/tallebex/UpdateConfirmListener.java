/*
 * Completes a confirmed job edit. It sends the already modified job with opCode "1" and re-posts
 * the person record through recalculateTotals. It then refreshes the list, closes the job dialog
 * and shows a success snackbar.
 */
package app.tallebex;

import android.content.DialogInterface;

import app.util2.AppUtils;

class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final UpdateJobListener parent;

    UpdateConfirmListener(UpdateJobListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        parent.fragment.saveJob(parent.job, "1");
        parent.fragment.recalculateTotals();
        parent.fragment.jobsAdapter.notifyDataSetChanged();
        parent.fragment.dialog.dismiss();
        AppUtils.showSuccessSnackbar(parent.fragment.getActivity(), "İş Güncellendi.");

    }
}
