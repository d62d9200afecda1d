/*
 * Describes one order line with two quantities and two prices. getPiece returns exQuantity and
 * getRevizePiece returns quantity; getPrice returns price and getRevizePrice returns orderPrice.
 */
package valvotec.model;

public class BuyOrderProduct {

    private String code;
    private String currency;
    private double exOrderPrice;
    private double exOrderSum;
    /**
     * Both quantities are Strings, unlike the double prices.
     */
    private String exQuantity;
    private int id;
    private String name;
    private double orderPrice;
    private double price;
    private String quantity;
    private String unit;
    /**
     * Neither sum nor exOrderSum has a getter, and neither is derived from price and quantity
     * here.
     */
    private double sum;

    public BuyOrderProduct() {
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public double getExOrderPrice() {
        return exOrderPrice;
    }

    public String getExQuantity() {
        return exQuantity;
    }

    public String getName() {
        return name;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }
    
    

    public String getPiece() {
        return getExQuantity();
    }

    public String getRevizePiece() {
        return getQuantity();
    }

    public double getPrice() {
        return price;
    }

    public double getRevizePrice() {
        return getOrderPrice();
    }

}
