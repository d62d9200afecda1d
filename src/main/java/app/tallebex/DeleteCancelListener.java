/*
 * Cancels the delete confirmation alert, leaving the job list and the job's edit dialog as they
 * were.
 */
package app.tallebex;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteJobListener parent;

    DeleteCancelListener(final DeleteJobListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
