package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request whose answer is binary (a document or picture), delivered as a DocumentResponse. The
 * callers give the JSON body by overriding getBody().
 */
public class DocumentRequest extends Request<DocumentResponse> {

    private final Response.Listener<DocumentResponse> listener;

    public DocumentRequest(int method, String url, Response.Listener<DocumentResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<DocumentResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new DocumentResponse(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(DocumentResponse response) {
        if (listener != null) listener.onResponse(response);
    }
}
