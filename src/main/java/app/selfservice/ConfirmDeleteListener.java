/*
 * Handles the positive button of the single-message delete confirmation by passing the message id
 * and list position held by its DeleteClickListener to the fragment's deleteMessage.
 */
package app.selfservice;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        deleteListener.fragment.deleteMessage(deleteListener.message.getMessageId(), deleteListener.position);
    }
}
