package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request whose answer is binary, delivered as a ByteResponse; the callers give the JSON body
 * by overriding getBody().
 */
public class ByteArrayRequest extends Request<ByteResponse> {

    private final Response.Listener<ByteResponse> listener;

    public ByteArrayRequest(int method, String url, Response.Listener<ByteResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<ByteResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new ByteResponse(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ByteResponse response) {
        if (listener != null) listener.onResponse(response);
    }
}
