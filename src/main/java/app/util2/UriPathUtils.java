package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file system path of a file:// or content:// Uri. A content Uri without a readable path
 * (documents picked through the system picker) is copied into the app's cache and that copy's
 * path is returned, so the callers can always open the result as a File.
 */
public class UriPathUtils {

    protected UriPathUtils() {
    }

    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String path = getPath(context, uri);
        if (path != null && new File(path).canRead()) return path;
        return copyToCache(context, uri);
    }

    /** The path the media store holds for the Uri (the _data column), or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // a provider without the _data column
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) name = new File(cursor.getString(0)).getName();
        } catch (RuntimeException e) {
            // keep the generated name
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
