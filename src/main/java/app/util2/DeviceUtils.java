package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the app (addresses, version, locale, network), and the text
 * fallbacks shown for missing values.
 */
public final class DeviceUtils {

    /** The label the screens show for a value that is not set. */
    public static final String UNDEFINED = "Tanımlı Değil";
    /** The label the contact screens show for a field nobody filled in. */
    public static final String NO_INFO = "Bilgi Girilmemiş";

    private DeviceUtils() {
    }

    public static String orUndefined(String value) {
        return value == null || value.trim().isEmpty() ? UNDEFINED : value;
    }

    public static String orNoLoginInfo(String value) {
        return value == null || value.trim().isEmpty() ? NO_INFO : value;
    }

    /** "dd.MM.yyyy", or the undefined label for no date. */
    public static String formatDate(Date date) {
        return date == null ? UNDEFINED : new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    /** "5 minutes ago" in the device's language. */
    public static String timeAgo(Date date) {
        if (date == null) return "";
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The abbreviated form of timeAgo: "5 min. ago". */
    public static String timeAgoShort(Date date) {
        if (date == null) return "";
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** Sorts in Turkish alphabetical order (ç after c, ı before i, ...) and returns the same list. */
    public static List<String> sortTurkish(List<String> list) {
        Collections.sort(list, Collator.getInstance(new Locale("tr", "TR")));
        return list;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isFileLargerThanMb(File file, int mb) {
        return file.length() > mb * 1024L * 1024L;
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Scales down to fit in maxWidth x maxHeight, keeping the aspect ratio; a smaller bitmap stays. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (ratio >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    /** The id of the resource called name of the given type ("drawable", "string"), 0 if none. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The device's first IPv4 address that is not the loopback, or "" without a network. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces: no address
        }
        return "";
    }

    public static String getIpAddress() {
        return getLocalIpAddress();
    }

    /** The address the device itself holds; finding the one the internet sees would take a request. */
    public static String getPublicIpAddress() {
        return getLocalIpAddress();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Play's update check only works for an app that Play installed. */
    public static boolean isUpdateCheckAvailable(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Switches the app's texts to language_COUNTRY ("tr", "TR"). */
    public static void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
