/*
 * Receives the downloaded bytes of a media document and writes them to a new temporary file. It
 * then records that file in the shared FileCache under the document id and points the VideoView at
 * it for playback. Nothing happens when the fragment has lost its activity or the body is empty.
 */
package app.selfservice;

import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import network.DocumentResponse;

import tcking.github.com.giraffeplayer2.VideoView;

import com.android.volley.Response;

class MediaDownloadListener implements Response.Listener<DocumentResponse> {

    final MediaViewListener viewListener;

    MediaDownloadListener(MediaViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onResponse(DocumentResponse response) {
        if (viewListener.actionListener.hub.getActivity() != null && response.getData().length > 0) {
            // The progress layout may be null, so it is hidden only when present.
            if (viewListener.actionListener.hub.progressLayout != null) {
                viewListener.actionListener.hub.progressLayout.setVisibility(View.GONE);
            }

            if (response.getData().length > 0) {
                try {
                    File tempFile = File.createTempFile("random", ".dat");
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        fos.write(response.getData());
                    } finally {
                        // Closing in finally releases the stream even when write fails; the
                        // IOException then skips both caching and playback.
                        fos.close();
                    }
                    viewListener.holder.put(viewListener.media.getDfcId(), tempFile);
                    ((VideoView) viewListener.view).setVideoPath(tempFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
