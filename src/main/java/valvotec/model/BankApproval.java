/*
 * Represents one bank payment approval with company, bank, currency and a list of PaymentPlan
 * entries. getPaymentTotal sums the plans, while getTotal returns the stored total, so the two can
 * differ. getIsFinish, getName and getAmount are aliases for finished, payName and total.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class BankApproval {

    private String statu;
    private String statuDesc;
    private double total;
    private Date date;
    private int finished;
    private String companyAcc;
    private String companyName;
    private String bankName;
    private String payName;
    private List<PaymentPlan> payments;
    private String currency;
    private int id;
    private String rn;
    private String bankEmails;
    private String bankCustomerCode;
    private MailData data;
    /**
     * Starts false and has only a getter in this class.
     */
    private boolean swiped = false;

    public BankApproval() {
    }

    /**
     * Adds each plan's getPayAmount. For example, plans of 100.0 and 250.5 give 350.5, and an
     * empty list gives 0. The payments list must be set before calling.
     */
    public double getPaymentTotal() {
        double total = 0;
        for (PaymentPlan pay : payments) {
            total += pay.getPayAmount();
        }
        return total;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCompanyAcc() {
        return companyAcc;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDate() {
        return date;
    }

    public int getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public String getPayName() {
        return payName;
    }

    public List<PaymentPlan> getPayments() {
        return payments;
    }

    public String getStatu() {
        return statu;
    }

    public double getTotal() {
        return total;
    }

    public boolean isSwiped() {
        return swiped;
    }

    public int getIsFinish() {
        return getFinished();
    }

    public String getName() {
        return getPayName();
    }

    public double getAmount() {
        return getTotal();
    }

}
