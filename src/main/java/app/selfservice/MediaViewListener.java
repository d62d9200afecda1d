/*
 * Plays a media item shown full screen. On play, it queues a POST request for the document through
 * the shared request queue; on progress, it resumes the video at the reported time. Download
 * success and failure go to MediaDownloadListener and MediaDownloadErrorListener, which write back
 * to this object's view, cache and media.
 */
package app.selfservice;

import android.view.View;

import filecache.FileCache;

import valvotec.model.Media;
import valvotec.model.RequestSingleton;

import network.DocumentRequest;

import tcking.github.com.giraffeplayer2.VideoView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class MediaViewListener implements FullscreenImageFragment.PlaybackListener {

    final PostActionListener actionListener;
    final View view;
    final FileCache holder;
    final Media media;

    MediaViewListener(PostActionListener actionListener, View view, FileCache holder, Media media) {
        this.actionListener = actionListener;
        this.view = view;
        this.holder = holder;
        this.media = media;
    }

    @Override
    public void onProgress(int total, Object data) {
        VideoView videoView = (VideoView) view;
        // data must be an Integer time. Zero or negative times leave the player untouched.
        int currentTime = (Integer) data;
        if (currentTime > 0) {
            videoView.getPlayer().seekTo(currentTime);
            videoView.getPlayer().start();
        }
    }

    @Override
    public void onPlay(int position, String path) {

        final DocumentRequest request = new MediaDocRequest(this, Request.Method.POST, "https://extranet.example/workflow/docs", new MediaDownloadListener(this), new MediaDownloadErrorListener(this));

        // Uses a 30 second timeout, no retries and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0F));
        // The tag lets Volley cancel these requests as a group with cancelAll.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(actionListener.hub.getActivity()).addToRequestQueue(request);
    }

}
