/*
 * Gives BaseRequest's multipart body a text reply. parseNetworkResponse decodes the raw bytes as
 * UTF-8, with cache headers from HttpHeaderParser. deliverResponse passes the string to the
 * listener given at construction.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An upload: a multipart request whose answer is text (the server's JSON). The screens name its
 * part methods in several ways; all lead to addParam and addFile.
 */
public class MultipartRequest extends BaseRequest<String> {

    private final Response.Listener<String> listener;

    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addStringPart(String name, String value) {
        addParam(name, value);
    }

    public void addStringParam(String name, String value) {
        addParam(name, value);
    }

    public void addFilePart(String name, String path, String mimeType) {
        addFile(name, path, mimeType);
    }

    /**
     * Each entry's path and type are copied in, so later changes to the map don't reach the
     * request; an empty map adds nothing.
     */
    public void addFileParams(Map<String, FileData> files) {
        for (Map.Entry<String, FileData> file : files.entrySet()) {
            addFile(file.getKey(), file.getValue().getPath(), file.getValue().getMimeType());
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The bytes are decoded as UTF-8 whatever charset the reply's Content-Type names.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the reply is dropped.
        if (listener != null) listener.onResponse(response);
    }
}
