/*
 * Null-safe helpers that turn null into an empty string, lowercase using English locale rules, and
 * trim.
 */
package app.util;

import java.util.Locale;

public final class Strings {

    public static String lowercase(String str) {
        return str != null ? str.toLowerCase(Locale.ENGLISH) : "";
    }

    public static String normalize(String str) {
        return lowercase(str).trim();
    }

}
