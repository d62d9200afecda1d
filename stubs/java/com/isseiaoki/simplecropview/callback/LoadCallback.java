/*
 * Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry here):
 * told when an image was loaded into the view, or of the error.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
