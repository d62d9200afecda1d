/*
 * Negative button of the send confirmation dialog: it cancels only that dialog, so the mail dialog
 * stays open with its chips and description.
 */
package app.crm;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final MailSubmitListener submitListener;

    CancelListener(MailSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
