package callback;

/**
 * Callback of the payment pickers: OrderPaymentAdapter hands on the tapped Order,
 * PaymentCustomerAdapter the tapped Profile (OnlinePaymentFragment passes one lambda to each).
 */
public interface OrderClickListener {

    void onOrderClick(Object item);
}
