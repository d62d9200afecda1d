/*
 * Describes one product line of a purchase approval: code, name, description, unit, currency,
 * price and quantity.
 */
package valvotec.model;

public class ApprovalPurchaseProduct {

    private String code;
    private String currency;
    private String desc;
    private int id;
    private String name;
    private double price;
    /**
     * Quantity is text, and setQuantity is the only setter, so it is the one field callers can
     * revise.
     */
    private String quantity;
    private String unit;
    /**
     * Has no getter and is not recomputed from price and quantity here.
     */
    private double sum;

    public ApprovalPurchaseProduct() {
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

}
