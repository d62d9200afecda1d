/*
 * Cancels only the update confirmation; the job keeps the values UpdateJobListener already wrote,
 * and its dialog stays open.
 */
package app.tallebex;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateJobListener parent;

    UpdateCancelListener(UpdateJobListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
