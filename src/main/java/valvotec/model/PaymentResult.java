/*
 * Wraps a PaymentResponse with an error flag, a forward web document string and a result message.
 * The fields are package-private with no setters, so only valvotec.model classes can fill them,
 * and hasError defaults to false.
 */
package valvotec.model;

public class PaymentResult {

    boolean hasError;
    String forwardWebDocument;
    String messageResult;
    PaymentResponse payResponse;

    public String getForwardWebDocument() {
        return forwardWebDocument;
    }

    public String getMessageResult() {
        return messageResult;
    }

    public PaymentResponse getPayResponse() {
        return payResponse;
    }

    public boolean hasError() {
        return hasError;
    }

}
