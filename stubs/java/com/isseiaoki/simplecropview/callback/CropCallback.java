/*
 * Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry here):
 * told when the crop frame was cut out, or of the error.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
