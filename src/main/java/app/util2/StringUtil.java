package app.util2;

/**
 * Text shown as a label.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** Trimmed, with runs of blanks made one space; null gives "". */
    public static String format(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
