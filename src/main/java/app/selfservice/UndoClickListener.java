/*
 * Handles the snackbar's undo link. It dismisses the snackbar, sets sendAllowed to false so the
 * pending SendDelayRunnable skips the send, and shows a cancel notice.
 */
package app.selfservice;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.util2.AppUtils;
import valvotec.mepsanwflow.R;

class UndoClickListener implements View.OnClickListener {

    final SendClickListener sendListener;
    final Snackbar snackbar;

    UndoClickListener(SendClickListener mListener, Snackbar snackbar) {
        sendListener = mListener;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View view) {
        snackbar.dismiss();
        sendListener.fragment.sendAllowed = false;
        AppUtils.showInfoSnackbar(sendListener.fragment.getActivity(), sendListener.fragment.getString(R.string.messagesSendCancel));
    }
}
