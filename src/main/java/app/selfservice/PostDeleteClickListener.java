/*
 * Confirms a post deletion. The dialog is cancelled first, then the hub deletes the post by the
 * list position and post captured when the dialog was built.
 */
package app.selfservice;

import android.content.DialogInterface;

import valvotec.model.Post;

class PostDeleteClickListener implements DialogInterface.OnClickListener {

    final PostActionListener actionListener;
    final int position;
    final Post post;

    PostDeleteClickListener(PostActionListener actionListener, int position, Post post) {
        this.actionListener = actionListener;
        this.position = position;
        this.post = post;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        actionListener.hub.deletePost(position, post.getPostId());
    }

}
