/*
 * Handles the server reply to saving a post. A post id of "0" takes the create path, and any other
 * id the update path. On success, an update reloads the list; a create either reloads at once or,
 * when a media list was given, starts MediaUploadTask with the new post id taken from the reply.
 * On error, the dialog closes and a toast distinguishes a failed create from a failed update.
 */
package app.selfservice;

import android.app.Dialog;

import java.util.List;

import valvotec.model.GeneralResponse;
import valvotec.model.Post;

import app.util2.AppUtils;

import com.android.volley.Response;

class PostSubmitListener implements Response.Listener<String> {

    final HubFragment hub;
    final Post post;
    final Dialog dialog;
    final List media;

    PostSubmitListener(HubFragment hub, Post post, Dialog dialog, List media) {
        this.hub = hub;
        this.post = post;
        this.dialog = dialog;
        this.media = media;
    }

    @Override
    public void onResponse(String response) {
        final GeneralResponse responseData = hub.gson.fromJson(response, GeneralResponse.class);
        if (!responseData.isHasError()) {
            if (!post.getPostId().equals("0")) {
                AppUtils.showSuccessSnackbar(hub.getActivity(), "Gönderi güncellenmiştir.");
                dialog.dismiss();
                hub.resetPosts = true;
                hub.loadPosts(true);
            } else {
                // The new id arrives with quote characters around it, and these are stripped, so a
                // reply of 42 in quotes becomes 42.
                String data = responseData.getData().replace("\"", "");
                if (media != null) {
                    // runOnUiThread runs the task on the main thread. With an empty media list,
                    // this method also closes the dialog, reloads and shows success.
                    hub.getActivity().runOnUiThread(new MediaUploadTask(this, data));

                    if (media.isEmpty()) {
                        dialog.dismiss();
                        hub.loadPosts(true);
                        AppUtils.showSuccessSnackbar(hub.getActivity(), "Gönderi eklenmiştir.");
                    }
                } else {
                    dialog.dismiss();
                    hub.resetPosts = true;
                    hub.loadPosts(true);
                    AppUtils.showSuccessSnackbar(hub.getActivity(), "Gönderi eklenmiştir.");
                }
            }
        } else {
            dialog.dismiss();
            if (!post.getPostId().equals("0")) {
                AppUtils.showErrorToast(hub.getActivity(), "Gönderiniz Güncellemedi!");
            } else {
                AppUtils.showErrorToast(hub.getActivity(), "Gönderiniz Eklenemedi!");
            }
        }
    }
}
