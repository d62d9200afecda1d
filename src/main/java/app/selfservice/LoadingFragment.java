package app.selfservice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import valvotec.mepsanwflow.R;

/**
 * The "please wait" dialog shown while a request runs (R.layout.dialog_loading); it can't be
 * cancelled by the user, only dismissed by the screen.
 */
public class LoadingFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        return dialog;
    }
}
