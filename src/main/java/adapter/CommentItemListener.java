package adapter;

import android.view.View;

import filecache.FileCache;

/**
 * The actions on a post or comment row (PostAdapter, CommentAdapter): edit, delete, like, open
 * responses, a link, the author or a media item. The adapters and the implementers use different
 * names for some of them; the adapters' names lead to the implementers'.
 */
public interface CommentItemListener {

    default void onEditClick(View view, Object item, int position) {
    }

    default void onDeleteClick(View view, Object item, int position) {
        onDelete(view, item, position);
    }

    default void onDelete(View view, Object item, int position) {
    }

    /** type: the like kind the user picked. */
    default void onLikeClick(View view, Object item, int position, String type) {
        onStatusSelect(view, item, position, type);
    }

    default void onStatusSelect(View view, Object item, int position, String type) {
    }

    default void onResponseClick(View view, Object item, int position) {
        onResponsesClick(view, item, position);
    }

    default void onResponsesClick(View view, Object item, int position) {
    }

    default void onCommentClick(View view, Object item, int position) {
    }

    default void onLinkClick(View view, Object link, int position) {
    }

    default void onPersonClick(View view, Object item, int position) {
        onUserClick(view, item, position);
    }

    default void onUserClick(View view, Object item, int position) {
    }

    default void onMediaClick(View view, Object media, int position, FileCache cache) {
        onItemClick(view, media, position, cache);
    }

    default void onItemClick(View view, Object item, int position, FileCache cache) {
    }
}
