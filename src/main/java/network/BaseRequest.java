/*
 * Assembles the whole body in memory from two insertion-ordered maps. getBody() writes every text
 * part first, then every file part read whole from disk, each opened by a boundary line, and ends
 * with the boundary followed by "--". getBodyContentType() announces the same boundary, fixed once
 * per instance. Subclasses supply response parsing and delivery.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data request: text parts (addParam) and file parts (addFile), sent in the
 * order they were added.
 */
public abstract class BaseRequest<T> extends Request<T> {

    private static final String LINE_END = "\r\n";

    /**
     * Set once when the request is created, so repeated getBody() calls and the Content-Type
     * header all use the same value.
     */
    private final String boundary = "----MepFlowBoundary" + System.currentTimeMillis();
    /**
     * Keyed by part name: adding the same name again keeps its first position but takes the last
     * value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, FileData> files = new LinkedHashMap<>();

    protected BaseRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, String path, String mimeType) {
        // Only the path is kept; the file is read when getBody() runs.
        files.put(name, new FileData(mimeType, path));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                // A null value goes out as an empty part rather than the text "null".
                write(out, (param.getValue() == null ? "" : param.getValue()) + LINE_END);
            }
            for (Map.Entry<String, FileData> file : files.entrySet()) {
                File f = new File(file.getValue().getPath());
                // A file without a given type is sent as generic binary data.
                String type = file.getValue().getMimeType() == null ? "application/octet-stream" : file.getValue().getMimeType();
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"" + LINE_END);
                write(out, "Content-Type: " + type + LINE_END + LINE_END);
                // The whole file is loaded into memory; a missing or unreadable file throws
                // IOException, handled below.
                out.write(Files.readAllBytes(f.toPath()));
                write(out, LINE_END);
            }
            write(out, "--" + boundary + "--" + LINE_END);
            return out.toByteArray();
        } catch (IOException e) {
            // Volley's getBody() may only throw AuthFailureError, so read failures are rewrapped
            // as that type, keeping the cause's message.
            throw new AuthFailureError("A file to upload can't be read: " + e.getMessage());
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // ByteArrayOutputStream's array overload declares no IOException, so this helper needs no
        // throws clause.
        out.write(bytes, 0, bytes.length);
    }
}
