/*
 * Holds two series of AnalyzeYearlyValue rows, plus a list of Double percentages and a list of
 * String types.
 */
package valvotec.model;

import java.util.List;

public class AnalyzeGiroYearlyHolder {
    
    private List<AnalyzeYearlyValue> ydAnalyzeList;
    private List<AnalyzeYearlyValue> yiAnalyzeList;
    private List<Double> percentage;
    private List<String> type;

    public AnalyzeGiroYearlyHolder() {
    }
    
    
    
}
