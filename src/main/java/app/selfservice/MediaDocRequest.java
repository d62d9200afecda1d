/*
 * Builds the POST body for a document download. The body is a JSON object with the media's
 * document id, a fixed status value and the current user's company code, encoded as UTF-8 bytes.
 * The DocumentRequest superclass supplies the method, URL and listeners; this class overrides only
 * the body.
 */
package app.selfservice;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import network.DocumentRequest;
import network.DocumentResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

class MediaDocRequest extends DocumentRequest {

    final MediaViewListener viewListener;

    MediaDocRequest(MediaViewListener viewListener, int method, String url, Response.Listener<DocumentResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.viewListener = viewListener;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String paramsEncoding = "utf-8";
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("docId", viewListener.media.getDfcId());
        jsonData.addProperty("statu", "soc");
        jsonData.addProperty("companyCode", viewListener.actionListener.hub.currentUser.getCompanyCode());
        String requestBody = jsonData.toString();
        try {
            return requestBody == null ? null : requestBody.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, paramsEncoding);
            return null;
        }
    }
}
