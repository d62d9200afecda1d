package filecache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A disk cache of downloaded media, kept in a folder of the given directory: files stored under a
 * key (a document id), the least recently stored ones removed once the total passes maxBytes (the newest
 * file always stays).
 */
public final class FileCache {

    private final File dir;
    private final long maxBytes;

    private FileCache(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
    }

    public static FileCache open(File directory, long maxBytes) throws IOException {
        File dir = new File(directory, "filecache");
        if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create " + dir);
        return new FileCache(dir, maxBytes);
    }

    /** Stores a copy of file under key, replacing what was there. */
    public void put(String key, File file) throws IOException {
        File stored = fileOf(key);
        Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        trim(stored);
    }

    /** The file stored under key, or null. */
    public File get(String key) {
        File file = fileOf(key);
        return file.isFile() ? file : null;
    }

    public File getFile(String key) {
        return get(key);
    }

    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    keys.add(URLDecoder.decode(file.getName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    private File fileOf(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes the oldest files until the total fits, keeping the one just stored. */
    private void trim(File keep) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            if (files[i].equals(keep)) continue;
            total -= files[i].length();
            files[i].delete();
        }
    }
}
