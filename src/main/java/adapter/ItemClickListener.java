package adapter;

import android.view.View;

/**
 * Click callback of the list adapters: the row's view, its item and its position. The adapters
 * also call a few other names; each leads to the callback it stands for.
 */
public interface ItemClickListener {

    void onItemClick(View view, Object item, int position);

    default void onItemLongClick(View view, Object item, int position) {
    }

    /** The row's action icon (StockConfigureAdapter*): reported as a long click. */
    default void onItemAction(View view, Object item, int position) {
        onItemLongClick(view, item, position);
    }

    default void onItemActionClick(View view, Object item, int position) {
        onItemLongClick(view, item, position);
    }

    /** The row's document button (PurchaseOfferAdapter). */
    default void onSecondaryClick(View view, Object item, int position) {
        onDocumentClick(view, item, position);
    }

    default void onDocumentClick(View view, Object item, int position) {
    }

    default void onItemChildClick(View view, Object item, int position) {
    }

    /** The delete button of a media row (ImageGridAdapter): the screen deletes on a long click. */
    default void onDeleteClick(View view, Object item, int position) {
        onItemLongClick(view, item, position);
    }
}
