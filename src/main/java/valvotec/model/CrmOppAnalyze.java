/*
 * Summary figures for opportunities: won, lost and open totals as doubles with their counts as
 * ints, a probability, a top-list and type options. The later getters are aliases that return the
 * same fields under other names.
 */
package valvotec.model;

import java.util.List;

public class CrmOppAnalyze {


    private double winAmount;
    private double loseAmount;
    private double openAmount;
    private int openCount;
    private int loseCount;
    private int winCount;
    /**
     * Probability is an int here, while CrmAnalyze keeps its probability as a double.
     */
    private int probability;
    private List<CrmOppAnalyzeTop5> topList;
    private List<General> types;


    public double getLoseAmount() {
        return loseAmount;
    }

    public int getLoseCount() {
        return loseCount;
    }

    public double getOpenAmount() {
        return openAmount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public int getProbability() {
        return probability;
    }

    public List<CrmOppAnalyzeTop5> getTopList() {
        return topList;
    }

    public List<General> getTypes() {
        return types;
    }

    public double getWinAmount() {
        return winAmount;
    }

    public int getWinCount() {
        return winCount;
    }

    /**
     * getLostCount and getWonCount return the loseCount and winCount fields.
     */
    public int getLostCount() {
        return getLoseCount();
    }

    public int getWonCount() {
        return getWinCount();
    }

    /**
     * Top opportunities is the topList field under another name.
     */
    public List<CrmOppAnalyzeTop5> getTopOpportunities() {
        return getTopList();
    }

    /**
     * The three Total getters return the matching Amount fields; for example, getWinTotal equals
     * getWinAmount.
     */
    public double getLoseTotal() {
        return getLoseAmount();
    }

    public double getOpenTotal() {
        return getOpenAmount();
    }

    public double getWinTotal() {
        return getWinAmount();
    }

}
