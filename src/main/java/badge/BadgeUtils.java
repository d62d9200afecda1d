package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The launcher's count badge on the app icon (through ShortcutBadger): whether the launcher shows
 * one, and clearing it once the pending approvals were seen or handled. The screens use several
 * names for these two things; the stored count itself is kept by the callers.
 */
public final class BadgeUtils {

    private BadgeUtils() {
    }

    public static boolean isBadgeSupported(Context context) {
        return context != null && ShortcutBadger.isBadgeCounterSupported(context);
    }

    public static boolean isSupported(Context context) {
        return isBadgeSupported(context);
    }

    public static boolean isBadgeEnabled(Context context) {
        return isBadgeSupported(context);
    }

    public static boolean isBadgeActive(Context context) {
        return isBadgeSupported(context);
    }

    public static boolean hasBadge(Context context) {
        return isBadgeSupported(context);
    }

    public static boolean hasCount(Context context) {
        return isBadgeSupported(context);
    }

    public static void removeBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }

    public static void clearBadge(Context context) {
        removeBadge(context);
    }

    public static void resetBadge(Context context) {
        removeBadge(context);
    }

    public static void clearCount(Context context) {
        removeBadge(context);
    }

    public static void resetCount(Context context) {
        removeBadge(context);
    }

    public static void updateBadge(Context context) {
        removeBadge(context);
    }

    public static void decrement(Context context) {
        removeBadge(context);
    }
}
