/*
 * Updates a post's comment count when the comments sheet reports a change, then asks the adapter
 * to rebind that row. data must be an Integer, and position is the row captured when the sheet was
 * opened.
 */
package app.selfservice;

import valvotec.model.Post;

class StatusSelectListener implements SocialCommentsFragment.CommentCountListener {

    final PostActionListener actionListener;
    final Post post;
    final int position;

    StatusSelectListener(PostActionListener actionListener, Post post, int position) {
        this.actionListener = actionListener;
        this.post = post;
        this.position = position;
    }

    @Override
    public void onCountChanged(int total, Object data) {
        int result = (Integer) data;
        post.setPostCommentCount(String.valueOf(result));
        actionListener.hub.postAdapter.notifyItemChanged(position);
    }
}
