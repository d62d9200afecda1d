/*
 * Handles a failed media download. It prints the error, shows an error snackbar only while the
 * fragment still has an activity, then makes the hub's progress layout visible and hides the media
 * view.
 */
package app.selfservice;

import android.view.View;

import app.util2.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MediaDownloadErrorListener implements Response.ErrorListener {

    final MediaViewListener viewListener;

    MediaDownloadErrorListener(MediaViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (viewListener.actionListener.hub.getActivity() != null) {
            AppUtils.showErrorSnackbar(viewListener.actionListener.hub.getActivity(), "Medya Yüklenirken Hata Oluştu");
        }
        viewListener.actionListener.hub.progressLayout.setVisibility(View.VISIBLE);
        viewListener.view.setVisibility(View.GONE);
    }

}
