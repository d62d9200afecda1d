/*
 * Describes one payment plan line: plan and account ids, account and bank details, the amount to
 * pay and the amount remaining, each with its own currency string, plus a text form of the pay
 * amount and a description. Only payAmount can be changed, through setPayAmount; the other fields
 * are read-only or have no accessor here. The two amounts are doubles and default to 0.0.
 */
package valvotec.model;

public class PaymentPlan {

    private int payPlanId;
    private int payPlanAccId;
    private String accountId;
    private String accountName;
    private String bankName;
    private String iban;
    private double payAmount;
    private String payCurrency;
    private double remainAmount;
    private String remainCurrency;
    private String payAmountText;
    private String desc;

    public String getAccountName() {
        return accountName;
    }

    public String getDesc() {
        return desc;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public int getPayPlanAccId() {
        return payPlanAccId;
    }

    public double getRemainAmount() {
        return remainAmount;
    }

    public String getRemainCurrency() {
        return remainCurrency;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

}
