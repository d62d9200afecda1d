/*
 * Splits cash-flow rows into a credit list and a debt list, both of AnalyzeCacheFlowValue.
 */
package valvotec.model;

import java.util.List;

public class AnalyzeCashFlowHolder {
    
    private List<AnalyzeCacheFlowValue> creditAnalyzeList;
    private List<AnalyzeCacheFlowValue> debtAnalyzeList;

    public AnalyzeCashFlowHolder() {
    }
    
    
}
