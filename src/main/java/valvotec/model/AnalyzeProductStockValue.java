/*
 * Holds one product stock row: codes, names, city and expiry text, values per currency, a
 * percentage and a section flag.
 */
package valvotec.model;

public class AnalyzeProductStockValue {
    
    private double amount;
    private String city;
    private double currencyValue;
    private double eurVal;
    private String expiry;
    
    private String itemCode;
    /**
     * Stored as a String, unlike the double amount and value fields.
     */
    private String itemCount;
    private String itemName;
    private String orderType;
    private double percentage;
    private boolean section;
    private String stValue;
    private double tryVal;
    private String typeCode;
    private double usdVal;
    private double value;
    
    public AnalyzeProductStockValue() {
    }
    
}
