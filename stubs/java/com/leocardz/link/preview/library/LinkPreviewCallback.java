/*
 * Stand-in for Link Preview (com.leocardz:link-preview, not served by any registry here): told when
 * a preview starts loading and when it is done.
 */
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onLoading();

    /** isNull is true when nothing could be read from the page. */
    void onLoaded(SourceContent content, boolean isNull);
}
