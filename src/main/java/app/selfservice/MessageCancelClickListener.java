/*
 * Negative-button handler for the single-message delete confirmation. Clicking it only cancels
 * that dialog, so the message stays in place.
 */
package app.selfservice;

import android.content.DialogInterface;

class MessageCancelClickListener implements DialogInterface.OnClickListener {
    private final MessageDeleteClickListener deleteClickListener;

    MessageCancelClickListener(MessageDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
