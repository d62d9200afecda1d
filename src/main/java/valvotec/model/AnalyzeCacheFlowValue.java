/*
 * Holds one cash-flow row. It has a double amount, twelve month-named and seven weekday-named
 * double fields, and String fndate and month labels.
 */
package valvotec.model;

public class AnalyzeCacheFlowValue {
    
    private double amount;
    private double apr;
    private double aug;
    private double dec;
    private double feb;
    /**
     * Stored as text, not as a Date.
     */
    private String fndate;
    private double fri;
    private double jan;
    private double july;
    private double jun;
    private double mar;
    private double may;
    private double mon;
    private String month;
    private double nov;
    private double oct;
    private double sat;
    private double sep;
    private double sun;
    private double thu;
    private double tue;
    private double wed;

    public AnalyzeCacheFlowValue() {
    }

    
}
