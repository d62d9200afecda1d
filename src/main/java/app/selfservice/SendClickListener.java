/*
 * Handles the Send button of the new-message dialog. With a picked receiver and a non-blank
 * subject and description, it closes the dialog, shows a snackbar with an undo action and
 * schedules SendDelayRunnable for four seconds later. Otherwise it marks empty fields, shows a
 * toast and clears the receiver.
 */
package app.selfservice;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import app.util2.AppUtils;
import valvotec.mepsanwflow.R;

class SendClickListener implements View.OnClickListener {

    final MessagesFragment fragment;
    final EditText subject;
    final EditText desc;

    SendClickListener(MessagesFragment fragment, EditText subject, EditText desc) {
        this.fragment = fragment;
        this.subject = subject;
        this.desc = desc;
    }

    @Override
    public void onClick(View view) {

        // Blank means empty after trimming, so a subject of only spaces fails here.
        if (!fragment.receiverId.equals("") && !TextUtils.isEmpty(subject.getText().toString().trim()) && !TextUtils.isEmpty(desc.getText().toString().trim())) {
            fragment.dialog.dismiss();

            // The stock snackbar is made transparent with no padding, and the floating layout is
            // inserted at index 0. Only that layout shows, with its undo link wired to
            // UndoClickListener.
            Snackbar snackbar = Snackbar.make(fragment.rootView, "", Snackbar.LENGTH_LONG);
            View snackView = fragment.getLayoutInflater().inflate(R.layout.snackbar_toast_floating, null);
            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setPadding(0, 0, 0, 0);
            TextView message = snackView.findViewById(R.id.message);
            message.setText(fragment.getString(R.string.messagesSendInfo));
            TextView undo = snackView.findViewById(R.id.tv_undo);
            undo.setOnClickListener(new UndoClickListener(this, snackbar));
            snackbarLayout.addView(snackView, 0);
            snackbar.show();
            // the message is only sent after a short delay so that it can still be undone
            new Handler().postDelayed(new SendDelayRunnable(this), 4000);

        } else {

            // These marks test the untrimmed text, so a field holding only spaces fails the check
            // above without getting an error mark.
            if (TextUtils.isEmpty(subject.getText())) {
                subject.setError(fragment.getString(R.string.requireField));
            }

            if (TextUtils.isEmpty(desc.getText())) {
                desc.setError(fragment.getString(R.string.requireField));
            }

            AppUtils.showInfoToast(fragment.getActivity(), fragment.getString(R.string.emptyBoxError));
            // The visible receiver text and receiverId are both cleared here.
            AutoCompleteTextView receiverField = fragment.dialog.findViewById(R.id.receiverPersonel);
            receiverField.getText().clear();
            fragment.receiverId = "";
        }


    }
}
