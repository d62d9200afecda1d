/*
 * Holds one stock row for an item: location and ware codes, name, unit, and current, ordered,
 * minimum and maximum quantities.
 */
package valvotec.model;

public class ApprovalPurchaseStock {
    
    private String locationCode;
    /**
     * The levels are doubles like qty, so they compare with it without conversion.
     */
    private double maxLevel;
    private double minLevel;
    private String name;
    private double ordQty;
    private double qty;
    private String unit;
    private String wareCode;
    /**
     * The only field without a getter; every other field is read-only through one.
     */
    private int currentWare;

    public ApprovalPurchaseStock() {
    }

    public String getLocationCode() {
        return locationCode;
    }

    public double getMaxLevel() {
        return maxLevel;
    }

    public double getMinLevel() {
        return minLevel;
    }

    public String getName() {
        return name;
    }

    public double getOrdQty() {
        return ordQty;
    }

    public double getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }

    public String getWareCode() {
        return wareCode;
    }
    
    
}
