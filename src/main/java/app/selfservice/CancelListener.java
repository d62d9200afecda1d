/*
 * Handles the negative button of the single-message delete confirmation by cancelling the dialog,
 * so the message and the list stay unchanged.
 */
package app.selfservice;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    CancelListener(DeleteClickListener deleteClickListener) {
        deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
