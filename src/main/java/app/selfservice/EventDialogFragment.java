/*
 * Shows the event dialog layout in a dialog whose title bar is removed. Callers can set an event
 * type, 0 by default, and an EventListener through the setters before showing it.
 */
package app.selfservice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import valvotec.mepsanwflow.R;

public class EventDialogFragment extends DialogFragment {

    private int eventType = 0;


    private View rootView;

    public EventListener listener;

    public void setListener(EventDialogFragment.EventListener listener) {
        this.listener = listener;
    }

    public void setEventType(final int eventType) {
        this.eventType = eventType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dialog_event, container, false);



        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, so this is done here, before
        // the framework attaches the view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    public interface EventListener {
    }
}
