/*
 * Holds one analysis data point. It has header labels, a begin and end date kept as Strings, month
 * and type code, values in several currencies, and a percentage.
 */
package valvotec.model;

public class AnalyzeValue {
    
    private String beginDate;
    private double currencyValue;
    private String endDate;
    private double eurValue;
    private double gbpValue;
    private String header;
    private String headerCode;
    private double jpyValue;
    private String month;
    private double percentage;
    private double tryValue;
    private String typeCode;
    private double usdValue;
    private double value;

    public AnalyzeValue() {
    }
    
    
}
