/*
 * Holds one company figure: header, header code, value, currency value and percentage.
 */
package valvotec.model;

public class AnalyzeCompanyValue {
    
    private double currencyValue;
    private String header;
    private String headerCode;
    private double percentage;
    private double value;

    public AnalyzeCompanyValue() {
    }
    
    
    
}
