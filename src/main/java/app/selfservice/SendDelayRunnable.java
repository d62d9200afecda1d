package app.selfservice;

/**
 * Runs once, after the delay set by SendClickListener.
 */
class SendDelayRunnable implements Runnable {

    final SendClickListener listener;

    SendDelayRunnable(SendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // skipped when the user pressed undo in the meantime
        if (listener.fragment.sendAllowed) {
            // The field values are read now, not at click time. showNewMessageDialog clears these
            // fields and resets the flags.
            listener.fragment.sendMessage(listener.subject.getText().toString(), listener.desc.getText().toString());
        }
    }
}
