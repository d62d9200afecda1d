/*
 * Shows messages to the user as snackbars, toasts or one-button dialogs, and formats numbers and
 * checks text for the screens. Each public message method, the aliases included, ends in the
 * private snackbar, toast or dialog method, so a change there reaches every caller. Both number
 * formatters use the shared Turkish symbols.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import valvotec.mepsanwflow.R;

/**
 * Messages to the user (snackbars, toasts, dialogs) and the number, text and device helpers the
 * screens share. Numbers are formatted the Turkish way: "1.234,5".
 */
public class AppUtils {

    /**
     * Protected rather than private so that subclasses such as Messages can inherit the static
     * helpers; none of them needs an instance.
     */
    protected AppUtils() {
    }

    /**
     * The Turkish symbols make the dot the grouping separator and the comma the decimal one, and
     * every formatter below relies on that.
     */
    private static final DecimalFormatSymbols TR_SYMBOLS = DecimalFormatSymbols.getInstance(new Locale("tr", "TR"));

    // ---- snackbars: the message at the bottom of the activity's content, coloured by kind

    public static void showErrorSnackbar(Activity activity, String message) {
        snackbar(activity, message, R.color.util_error);
    }

    public static void showSuccessSnackbar(Activity activity, String message) {
        snackbar(activity, message, R.color.util_success);
    }

    public static void showInfoSnackbar(Activity activity, String message) {
        snackbar(activity, message, R.color.util_info);
    }

    /** An action that failed on the server: shown like any other error snackbar. */
    public static void showActionError(Activity activity, String message) {
        showErrorSnackbar(activity, message);
    }

    private static void snackbar(Activity activity, String message, int colorRes) {
        if (activity == null) return;
        View root = activity.findViewById(android.R.id.content);
        // Without the content view there is nothing to anchor a snackbar to, so the message falls
        // back to a long toast.
        if (root == null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of failing.
        Snackbar snackbar = Snackbar.make(root, String.valueOf(message), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        snackbar.show();
    }

    // ---- toasts

    public static void showErrorToast(Activity activity, String message) {
        // Errors stay on screen longer than success and info toasts, which use the short length.
        toast(activity, message, Toast.LENGTH_LONG);
    }

    public static void showSuccessToast(Activity activity, String message) {
        toast(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showInfoToast(Activity activity, String message) {
        toast(activity, message, Toast.LENGTH_SHORT);
    }

    private static void toast(Activity activity, String message, int length) {
        if (activity == null) return;
        Toast.makeText(activity, message, length).show();
    }

    // ---- dialogs: a titled message with one button that closes it

    public static void showError(Activity activity, String message) {
        dialog(activity, R.string.util_title_error, message);
    }

    public static void showErrorMessage(Activity activity, String message) {
        showError(activity, message);
    }

    public static void showSuccess(Activity activity, String message) {
        dialog(activity, R.string.util_title_success, message);
    }

    public static void showSuccessDialog(Activity activity, String message) {
        showSuccess(activity, message);
    }

    public static void showWarning(Activity activity, String message) {
        dialog(activity, R.string.util_title_warning, message);
    }

    public static void showWarningDialog(Activity activity, String message) {
        showWarning(activity, message);
    }

    public static void showAlert(Activity activity, String message) {
        showWarning(activity, message);
    }

    public static void showInfo(Activity activity, String message) {
        dialog(activity, R.string.util_title_info, message);
    }

    public static void showMessage(Activity activity, String message) {
        dialog(activity, 0, message);
    }

    private static void dialog(Activity activity, int titleRes, String message) {
        // A finishing activity may already have lost the window a dialog needs, so nothing is
        // shown then; a null activity is skipped too.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null);
        // 0 is the no-title marker that showMessage passes, so that dialog has only the message
        // and the button.
        if (titleRes != 0) builder.setTitle(titleRes);
        builder.show();
    }

    // ---- numbers and text

    /** Grouped, with at most two decimals and none when whole: 1234.5 gives "1.234,5". */
    public static String formatCompact(double value) {
        // A new DecimalFormat on each call means no instance is shared between threads. With the
        // default half-even rounding, 0.125 gives "0,12".
        return new DecimalFormat("#,##0.##", TR_SYMBOLS).format(value);
    }

    public static String formatNumber(double value) {
        return formatCompact(value);
    }

    /** Grouped with two decimals: 1234.5 gives "1.234,50". */
    public static String formatAmount(double value) {
        return new DecimalFormat("#,##0.00", TR_SYMBOLS).format(value);
    }

    public static String formatCurrency(double amount, String currency) {
        // A null or empty currency leaves the bare amount; otherwise the currency follows after a
        // space, so (1234.5, "TL") gives "1.234,50 TL".
        return currency == null || currency.isEmpty() ? formatAmount(amount) : formatAmount(amount) + " " + currency;
    }

    /** "12,500" gives "12,5", "3,00" gives "3" and "1.000,00" gives "1.000". */
    public static String trimTrailingZeros(String number) {
        if (number == null) return "";
        // The decimal separator is the comma when there is one ("1.000,50"), else the dot,
        // unless the dots only group thousands ("1.000"), when the number is whole.
        int sep = number.indexOf(',') >= 0 ? number.lastIndexOf(',') : number.lastIndexOf('.');
        // Without any comma or dot the number is whole and is returned unchanged.
        if (sep < 0) return number;
        // Dots followed by groups of exactly three digits count as grouping, so "12.500" stays as
        // it is while "1.50" is trimmed to "1.5".
        if (number.indexOf(',') < 0 && number.matches("-?\\d{1,3}(\\.\\d{3})+")) return number;
        int end = number.length();
        while (end > sep + 1 && number.charAt(end - 1) == '0') end--;
        // An all-zero fraction leaves only the separator, and that is cut as well: "3,00" shrinks
        // to "3," and then becomes "3".
        if (end == sep + 1) end = sep;
        return number.substring(0, end);
    }

    /** Puts separator after every count characters: ("12345678", " ", 4) gives "1234 5678". */
    public static String insertEvery(String text, String separator, int count) {
        StringBuilder sb = new StringBuilder();
        // count must be positive for the index to advance, and text must not be null. The last
        // group may be shorter, so ("12345", "-", 2) gives "12-34-5".
        for (int i = 0; i < text.length(); i += count) {
            if (i > 0) sb.append(separator);
            sb.append(text, i, Math.min(text.length(), i + count));
        }
        return sb.toString();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least ten digits, in the usual phone number characters. */
    public static boolean isValidPhone(String phone) {
        // Both checks must pass: the PHONE pattern has to match the whole text, and stripping
        // every non-digit must leave at least ten digits, so "0532 123 45 67" counts eleven.
        return phone != null && Patterns.PHONE.matcher(phone).matches() && phone.replaceAll("\\D", "").length() >= 10;
    }

    /** True when the text is a JSON object or array. */
    public static boolean isValidJson(String text) {
        if (text == null) return false;
        try {
            // A lone number or string parses as a JSON primitive and so gives false; text that
            // Gson can't parse throws and also gives false.
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // At density 2.0, 16 dp gives 32 px; fractional results are rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    // ---- device

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The size in bytes, as text, of a picked file; "0" when it can't be told. */
    public static String getFileSize(Context context, Uri uri) {
        // A file Uri is measured directly, and File.length gives 0 for a missing file. Any other
        // scheme asks its provider for the SIZE column; a null cursor, no row or a null size falls
        // through to "0".
        if ("file".equals(uri.getScheme())) return String.valueOf(new File(uri.getPath()).length());
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return String.valueOf(cursor.getLong(0));
        }
        return "0";
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void openPlayStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market scheme opens the store app; when nothing on the device handles it, the
            // store's web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
