package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by app.ui.SwipeActionCallback that a row was swiped (direction, adapter position). The
 * implementers use four names for it; onSwipe leads through them to the one each implements.
 */
public interface SwipeActionListener {

    default void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        onSwiped(viewHolder, direction, position);
    }

    default void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        onSwipeAction(viewHolder, direction, position);
    }

    default void onSwipeAction(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        onItemSwiped(viewHolder, direction, position);
    }

    default void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
    }
}
