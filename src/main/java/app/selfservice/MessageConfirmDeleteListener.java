/*
 * Positive-button handler for that confirmation. It reads the message and row position held by the
 * MessageDeleteClickListener it was given, and asks that listener's fragment to delete the message
 * through deleteMessage.
 */
package app.selfservice;

import android.content.DialogInterface;

class MessageConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final MessageDeleteClickListener deleteClickListener;

    MessageConfirmDeleteListener(MessageDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        deleteClickListener.fragment.deleteMessage(deleteClickListener.message.getMessageId(),
                                                   deleteClickListener.position);
    }
}
