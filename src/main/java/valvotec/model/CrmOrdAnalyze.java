/*
 * Summary figures for orders: open and loved totals as doubles, their counts as ints, a top-list
 * and type options.
 */
package valvotec.model;

import java.util.List;

public class CrmOrdAnalyze {

    private double openAmount;
    private double lovedAmount;
    private int openCount;
    private int lovedCount;
    /**
     * Top-list entries use the same CrmOppAnalyzeTop5 type as the opportunity summary.
     */
    private List<CrmOppAnalyzeTop5> topList;
    private List<General> types;


    public double getLovedAmount() {
        return lovedAmount;
    }

    public int getLovedCount() {
        return lovedCount;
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
