/*
 * Keeps payment and collection series as two lists of AnalyzeYearlyValue rows.
 */
package valvotec.model;

import java.util.List;

public class AnalyzeConsolidatedHolder {
    
    private List<AnalyzeYearlyValue> paymentList;
    private List<AnalyzeYearlyValue> collectionList;

    public AnalyzeConsolidatedHolder() {
    }
    
    
    
    
}
