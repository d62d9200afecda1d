/*
 * Handles the delete button in the message detail dialog. It keeps the fragment, the message and
 * its position in the filtered list, captured when the dialog was filled. On click it opens a
 * confirmation that the back key or an outside tap cannot dismiss, and both of its buttons receive
 * this listener. Confirming deletes the message through the fragment; cancelling only closes the
 * dialog.
 */
package app.selfservice;

import android.app.AlertDialog;
import android.view.View;

import valvotec.model.Message;

class DeleteClickListener implements View.OnClickListener {
    final SentMessagesFragment fragment;
    final Message message;
    final int position;

    DeleteClickListener(SentMessagesFragment sentMessagesFragment, Message selectedMessage, int position) {
        fragment = sentMessagesFragment;
        message = selectedMessage;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Mesaj Silme Onayı");
        builder.setMessage("Mesajı silmek istediğinize emin misiniz?");
        builder.setCancelable(false)
                .setPositiveButton("Evet", new ConfirmDeleteListener(this))
                .setNegativeButton("Vazgeç", new CancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
