/*
 * Collects one AnalyzeAssets summary and fifteen lists of AnalyzeAssets. Each list groups rows
 * under the category its name gives, and every grouping uses the same row type.
 */
package valvotec.model;

import java.util.List;

public class AnalyzeAssetsHolder {
    
    /**
     * A single summary row kept apart from the lists.
     */
    private AnalyzeAssets analyzeAssets;
    private List<AnalyzeAssets> bankList;
    private List<AnalyzeAssets> billList;
    private List<AnalyzeAssets> cashList;
    private List<AnalyzeAssets> catList;
    private List<AnalyzeAssets> checkList;
    private List<AnalyzeAssets> compList;
    private List<AnalyzeAssets> custList;
    private List<AnalyzeAssets> dueList;
    private List<AnalyzeAssets> eurList;
    private List<AnalyzeAssets> resultList;
    private List<AnalyzeAssets> stockList;
    private List<AnalyzeAssets> tryList;
    private List<AnalyzeAssets> usdList;
    private List<AnalyzeAssets> valueList;
    private List<AnalyzeAssets> ydyiList;

    public AnalyzeAssetsHolder() {
    }
    
    
    
}
