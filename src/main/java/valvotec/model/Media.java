/*
 * Describes one file: its bytes, MIME type, path, a currentTime value, a dfcId and a document
 * name. Data can be set but has no getter here, and getPath is an alias for getFilePath.
 */
package valvotec.model;

/**
 * Dosya için kullanılan model
 */
public class Media {

    private byte[] data;
    private String mimeType;
    private String filePath;
    /**
     * Primitive int, so it reads 0 until setCurrentTime is called.
     */
    private int currentTime;
    private String dfcId;
    private String documentName;

    public int getCurrentTime() {
        return currentTime;
    }

    public String getDfcId() {
        return dfcId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show up
     * here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDfcId(String dfcId) {
        this.dfcId = dfcId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return getFilePath();
    }

}
