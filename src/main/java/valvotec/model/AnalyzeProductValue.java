/*
 * Holds one product figure with code, header, header code, value, currency value and percentage.
 */
package valvotec.model;

public class AnalyzeProductValue {
    
    private String code;
    private double currencyValue;
    private String header;
    private String headerCode;
    private double percentage;
    private double value;

    public AnalyzeProductValue() {
    }
    
    
    
}
