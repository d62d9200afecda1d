/*
 * Holds one supplier figure; its six fields match AnalyzeProductValue one for one.
 */
package valvotec.model;

public class AnalyzeSupplierValue {
    
    private String code;
    private double currencyValue;
    private String header;
    private String headerCode;
    private double percentage;
    private double value;

    public AnalyzeSupplierValue() {
    }
    
    
    
}
