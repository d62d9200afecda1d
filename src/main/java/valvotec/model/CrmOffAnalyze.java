/*
 * Summary figures for offers: open and approved totals as doubles, their counts as ints, a
 * top-list of entries and a list of type options.
 */
package valvotec.model;

import java.util.List;

public class CrmOffAnalyze {

    private double openAmount;
    private double approveAmount;
    private int openCount;
    private int approveCount;
    /**
     * Top-list entries use the same CrmOppAnalyzeTop5 type as the opportunity summary.
     */
    private List<CrmOppAnalyzeTop5> topList;
    private List<General> types;

    public double getApproveAmount() {
        return approveAmount;
    }

    public int getApproveCount() {
        return approveCount;
    }

    public double getOpenAmount() {
        return openAmount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public List<CrmOppAnalyzeTop5> getTopList() {
        return topList;
    }

    public List<General> getTypes() {
        return types;
    }
}
