/*
 * One row of a top-five list: a customer name, an amount, its currency code and a date.
 */
package valvotec.model;

import java.util.Date;

public class CrmOppAnalyzeTop5 {

    private String customerName;
    /**
     * The amount carries no currency of its own; read it together with currency.
     */
    private double amount;
    private String currency;
    private Date date;

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Date getDate() {
        return date;
    }
}
