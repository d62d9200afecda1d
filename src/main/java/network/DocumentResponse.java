package network;

import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * A binary answer (a document, a picture): its bytes, and the file name and type the server
 * gives in the Content-Disposition and Content-Type headers. The callers read the bytes under
 * several names.
 */
public class DocumentResponse {

    private final byte[] data;
    private final String fileName;
    private final String mimeType;

    public DocumentResponse(NetworkResponse response) {
        this.data = response.data == null ? new byte[0] : response.data;
        Map<String, String> headers = response.headers;
        this.fileName = headers == null ? null : fileName(header(headers, "Content-Disposition"));
        this.mimeType = headers == null ? null : header(headers, "Content-Type");
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** The filename parameter of a Content-Disposition value, unquoted. */
    private static String fileName(String disposition) {
        if (disposition == null) return null;
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("filename=")) {
                String name = p.substring("filename=".length()).trim();
                return name.startsWith("\"") && name.endsWith("\"") && name.length() > 1 ? name.substring(1, name.length() - 1) : name;
            }
        }
        return null;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getContent() {
        return data;
    }

    public byte[] getBytes() {
        return data;
    }

    public byte[] getImageBytes() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
