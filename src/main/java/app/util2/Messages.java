package app.util2;

/**
 * The same snackbars and toasts as AppUtils, under the name one screen uses.
 */
public final class Messages extends AppUtils {

    private Messages() {
    }
}
