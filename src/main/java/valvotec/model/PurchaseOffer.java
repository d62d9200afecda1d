/*
 * Holds one purchase offer line: the account, the purchaser, payment terms, an item with its
 * quantity, unit and price, and a currency code. All access is read-only through getters; master,
 * rn, dfcName and companyCode have no getter here.
 */
package valvotec.model;

import java.util.Date;

public class PurchaseOffer {

    private int docId;
    private String accountName;
    private String master;
    private String purchaser;
    private Date addDate;
    private String desc;
    private String rn;
    private String payMethod;
    private String dfcId;
    private String dfcName;
    private String vade;
    private String delieveryTime;
    private String sort;
    private String itemCode;
    private String itemName;
    /**
     * quantity and price are separate doubles, and no line total is computed here. A caller
     * multiplying them, for example 3.0 × 12.5 = 37.5, gets a value in the unit named by the
     * currency string.
     */
    private double quantity;
    private String unit;
    private double price;
    /**
     * currency is a plain string here, unlike the General currency used by Product.
     */
    private String currency;
    private int itemId;
    private String companyCode;

    public String getAccountName() {
        return accountName;
    }

    public Date getAddDate() {
        return addDate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDelieveryTime() {
        return delieveryTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getDfcId() {
        return dfcId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public double getPrice() {
        return price;
    }

    public String getPurchaser() {
        return purchaser;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getSort() {
        return sort;
    }

    public String getUnit() {
        return unit;
    }

    public String getVade() {
        return vade;
    }
}
