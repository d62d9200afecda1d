/*
 * Handles the actions a post list row reports: delete, author tap, media tap, edit, comment and
 * status select. Each callback casts the row's data object to Post or Media, so the adapter must
 * pass the matching type. Most actions open a dialog or fragment built with a Bundle of arguments.
 * Their effects come back through listeners such as PostDeleteClickListener, MediaViewListener and
 * StatusSelectListener, which reach the HubFragment through this object.
 */
package app.selfservice;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import adapter.CommentItemListener;

import filecache.FileCache;

import valvotec.mepsanwflow.R;
import valvotec.model.Media;
import valvotec.model.Post;

class PostActionListener implements CommentItemListener {

    final HubFragment hub;

    PostActionListener(HubFragment hub) {
        this.hub = hub;
    }

    @Override
    public void onDelete(View view, Object data, int position) {

        final Post post = (Post) data;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hub.getActivity());
        dialogBuilder.setMessage("Gönderiyi silmek istediğinize emin misiniz?");
        // The dialog is not cancelable, so it closes only through a button. The positive button
        // deletes through PostDeleteClickListener; the negative one just cancels.
        dialogBuilder.setCancelable(false).setPositiveButton("Evet", new PostDeleteClickListener(this, position, post))
                .setNegativeButton("Hayır", new CancelClickListener(this));
        AlertDialog deleteDialog = dialogBuilder.create();
        deleteDialog.show();
    }

    @Override
    public void onUserClick(View view, Object data, int position) {
        final Post post = (Post) data;
        Bundle bundle = new Bundle();
        bundle.putString("personCode", post.getPostUser().getPersonCode());

        Fragment detailFragment = new ContactDetailFragment();
        detailFragment.setArguments(bundle);
        // Replaces the main content and adds the swap to the back stack, so Back returns to this
        // list.
        hub.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, "contactdetail").addToBackStack("contactdetail").commit();
    }

    @Override
    public void onMediaClick(View view, Object data, int position, FileCache viewHolder) {

        final Media media = (Media) data;
        Bundle bundle = new Bundle();
        FullscreenImageFragment fullscreen = new FullscreenImageFragment();
        bundle.putInt("time", media.getCurrentTime());
        bundle.putString("documentName", media.getDocumentName());
        bundle.putString("mimeType", media.getMimeType());
        // The media's document id is passed under "filePath", not a local path.
        bundle.putString("filePath", media.getDfcId());
        fullscreen.setArguments(bundle);
        fullscreen.setListener(new MediaViewListener(this, view, viewHolder, media));
        fullscreen.show(hub.getChildFragmentManager(), "fullscreenmedia");
    }


    @Override
    public void onEditClick(View view, Object data, int position) {
        final Post post = (Post) data;
        // Reuses the add-post dialog, passing the existing post and the value 1.
        hub.showAddPostDialog(post, 1);
    }

    @Override
    public void onCommentClick(View view, Object data, int position) {
        final Post post = (Post) data;
        Bundle bundle = new Bundle();
        SocialCommentsFragment commentsFragment = new SocialCommentsFragment();
        bundle.putString("user", hub.gson.toJson(hub.currentUser));
        bundle.putString("page", "post");
        bundle.putString("postId", post.getPostId());
        commentsFragment.setArguments(bundle);
        // StatusSelectListener writes the new comment count back into this post and refreshes its
        // row.
        commentsFragment.setCommentCountListener(new StatusSelectListener(this, post, position));
        commentsFragment.show(hub.getChildFragmentManager(), "test");
    }

    @Override
    public void onStatusSelect(View view, Object data, int position, String statusId) {

        final Post post = (Post) data;
        // Status "2" opens the list of likes instead of sending a like. Any other status goes
        // through likePost, but only while hub.liking is false; otherwise the tap is ignored.
        if (statusId.equals("2")) {
            Bundle bundle = new Bundle();
            SocialLikesFragment likesFragment = new SocialLikesFragment();
            bundle.putString("user", hub.gson.toJson(hub.currentUser));
            bundle.putString("page", "post");
            bundle.putString("postId", post.getPostId());
            likesFragment.setArguments(bundle);
            likesFragment.show(hub.getChildFragmentManager(), "test");
        } else {
            if (!hub.liking) {
                hub.likePost(post, statusId, (TextView) view);
            }
        }
    }
}
