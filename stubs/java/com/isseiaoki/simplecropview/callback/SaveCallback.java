/*
 * Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry here):
 * told when the bitmap was written to the uri, or of the error.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri uri);

    void onError(Throwable e);
}
