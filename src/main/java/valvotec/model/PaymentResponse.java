/*
 * Holds the outcome of a card payment: ids, amount, status, response code and message, transaction
 * id, a Date with separate format strings, masked card data, installment, and an error flag with
 * message. Getters expose most fields. Setters exist only for customerId, errorMsg, paymentStatus
 * and responseMsg, so only those four can be adjusted after the object is built.
 */
package valvotec.model;

import java.util.Date;

public class PaymentResponse {

    private String customerId;
    private String orderid;
    private String amount;
    private String paymentStatus;
    private String responseCode;
    private String responseMsg;
    private String transId;
    private Date date;
    /**
     * dateFormat and hoursFormat are strings kept beside the Date. Nothing here keeps them in step
     * with date.
     */
    private String dateFormat;
    private String hoursFormat;
    private String errorMsg;
    private String cardMaskedNumber;
    private String cardOrganization;
    private String installment;
    private String cardName;
    private String customerName;
    /**
     * Package-private with no setter, so only classes in valvotec.model can change it. It defaults
     * to false.
     */
    boolean hasError;

    public String getAmount() {
        return amount;
    }

    public String getCardMaskedNumber() {
        return cardMaskedNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardOrganization() {
        return cardOrganization;
    }

    public String getCustomerId() {
        return customerId;
    }

    public Date getDate() {
        return date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getTransId() {
        return transId;
    }

    /**
     * Named hasError rather than isHasError, so JavaBeans introspection, which looks for is or get
     * prefixes, does not see it as a property.
     */
    public boolean hasError() {
        return hasError;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Setting errorMsg does not touch hasError. The flag keeps its value unless it is changed from
     * within the package.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

}
