/*
 * One expense on a visit plan: a type code and its display name, an amount, a total amount, a
 * currency and a description.
 */
package valvotec.model;

public class VisitPlanExpenditure {

    private int id;
    private String type;
    private String typeName;
    /**
     * Both amounts are doubles and read 0.0 until set; totalAmount has a setter but no getter
     * here.
     */
    private double amount;
    private double totalAmount;
    private String currency;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The only way to read typeName back; getCurrencyType and getDescription likewise forward to
     * getCurrency and getDesc.
     */
    public String getSpendingTypeName() {
        return typeName;
    }

    public String getCurrencyType() {
        return getCurrency();
    }

    public String getDescription() {
        return getDesc();
    }
}
