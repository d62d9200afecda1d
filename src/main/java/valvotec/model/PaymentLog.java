/*
 * Records one payment attempt: order and customer ids and names, amount and installment as
 * strings, the response message, return code, transaction id, card number, store type, fname and a
 * date. Only eight fields have getters and there are no setters, so an instance is read-only
 * through this class.
 */
package valvotec.model;

import java.util.Date;

public class PaymentLog {

    private String orderId;
    private String amount;
    private String installment;
    private String personName;
    private String customerName;
    private String responseMsg;
    private String customerId;
    private String returnCode;
    private String transId;
    private String desc;
    private String cardNumber;
    private String storeType;
    private String fname;
    private Date date;

    public String getAmount() {
        return amount;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Date getDate() {
        return date;
    }

    public String getFname() {
        return fname;
    }

    public String getInstallment() {
        return installment;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}
