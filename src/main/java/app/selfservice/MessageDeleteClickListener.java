/*
 * Click handler for the delete button of the message detail dialog. It holds the fragment, the
 * message and its row position. On click it shows a confirmation dialog: the approve button sends
 * the delete through MessageConfirmDeleteListener, and the discard button closes the dialog. Both
 * listeners read these fields back through this object.
 */
package app.selfservice;

import android.view.View;

import valvotec.mepsanwflow.R;
import valvotec.model.Message;

class MessageDeleteClickListener implements View.OnClickListener {
    final MessageListFragment fragment;
    final Message message;
    /**
     * deleteMessage uses this as an index into the fragment's filteredMessages when the delete
     * succeeds.
     */
    final int position;

    MessageDeleteClickListener(MessageListFragment fragment, Message message, int position) {
        this.fragment = fragment;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        android.app.AlertDialog.Builder removeDailogBuilder = new android.app.AlertDialog.Builder(fragment.getActivity());

        removeDailogBuilder.setTitle(fragment.getString(R.string.messageDeleteMessage));
        removeDailogBuilder.setMessage(fragment.getString(R.string.messageDeleteMessageBody));

        // Not cancelable, so the back key or a tap outside cannot close it; only one of the two
        // buttons does.
        removeDailogBuilder.setCancelable(false)
                .setPositiveButton(fragment.getString(R.string.approve),
                                   new MessageConfirmDeleteListener(this))
                .setNegativeButton(fragment.getString(R.string.discard),
                                   new MessageCancelClickListener(this));

        android.app.AlertDialog removeMessageDailog = removeDailogBuilder.create();
        removeMessageDailog.show();

    }
}
