package network;

/**
 * A file to upload: its type and its path on the device.
 */
public class FileData {

    private final String mimeType;
    private final String path;

    public FileData(String mimeType, String path) {
        this.mimeType = mimeType;
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }
}
