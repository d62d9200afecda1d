/*
 * Keeps one Volley request queue for the process, built over a HurlStack whose sockets come from
 * SslUtils.getSocketFactory. getInstance creates the instance on its first call and returns the
 * same one afterwards. Requests are added to that queue, or cancelled from it by tag, through this
 * object.
 */
package valvotec.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import app.util2.SslUtils;

public class RequestSingleton {
    private static RequestSingleton mInstance;
    private RequestQueue mRequestQueue;
    private static Context mCtx;

    private RequestSingleton(Context context) {
        // Stores the application context rather than the given one, so the static field does not
        // keep the caller's own context alive.
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();

    }

    /**
     * Synchronized so that two threads cannot both see null and build two queues.
     */
    public static synchronized RequestSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestSingleton(context);
        }
        return mInstance;
    }

    /**
     * Builds the queue lazily on first use; the constructor calls this, so the queue already
     * exists once getInstance returns.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext(), new HurlStack(null, SslUtils.getSocketFactory(mCtx)));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public <T> void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
