package app.util2;

/**
 * The same path lookup as UriPathUtils (getRealPath), under the name one screen uses.
 */
public final class FileUtils extends UriPathUtils {

    private FileUtils() {
    }
}
