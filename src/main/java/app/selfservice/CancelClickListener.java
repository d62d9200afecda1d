/*
 * Closes the dialog through cancel() when its button is tapped, so any cancel listener set on that
 * dialog also runs; nothing else happens.
 */
package app.selfservice;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final PostActionListener actionListener;

    CancelClickListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

}
