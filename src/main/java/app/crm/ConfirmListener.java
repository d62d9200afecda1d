/*
 * Positive button of the send confirmation dialog. It closes the confirmation and the mail dialog
 * behind it, then hands the checked addresses, the current description text and the order id to
 * the fragment's sendMail.
 */
package app.crm;

import android.content.DialogInterface;

import java.util.List;

class ConfirmListener implements DialogInterface.OnClickListener {
    final MailSubmitListener submitListener;
    final List recipients;

    ConfirmListener(MailSubmitListener submitListener, List recipients) {
        this.submitListener = submitListener;
        this.recipients = recipients;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        submitListener.dialog.dismiss();
        dialogInterface.dismiss();
        String desc = submitListener.descInput.getText().toString();
        submitListener.fragment.sendMail(recipients, desc, submitListener.orderId);
    }
}
