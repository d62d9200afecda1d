package callbacks;

/**
 * The pick of an order or a customer in the payment screen's dialogs.
 */
public interface OrderClickListener {

    void onOrderClick(Object item);

    default void onProfileClick(Object item) {
        onOrderClick(item);
    }
}
