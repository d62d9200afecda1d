package app.network;

import com.android.volley.NetworkResponse;

import network.DocumentResponse;

/**
 * The binary answer of a ByteArrayRequest: the same as a DocumentResponse.
 */
public class ByteResponse extends DocumentResponse {

    public ByteResponse(NetworkResponse response) {
        super(response);
    }
}
