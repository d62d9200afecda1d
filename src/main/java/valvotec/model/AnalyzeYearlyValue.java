/*
 * Holds one month label with a TL amount and a USD amount.
 */
package valvotec.model;

public class AnalyzeYearlyValue {
    
    private String month;
    private double tlAmount;
    private double usdAmount;

    public AnalyzeYearlyValue() {
    }
    
    
}
