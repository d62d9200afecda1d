/*
 * Summarises activities as four counts: completed, continued, delayed and not started. It also
 * holds a list of CrmActAnalyzeInterval date counts and a list of General types.
 */
package valvotec.model;

import java.util.List;

public class CrmActAnalyze {
    
    
    /**
     * No total is stored; a total has to be computed as the sum of the four count getters.
     */
    private int completedCount;
    private int continuedCount;
    private int delayedCount;
    private int nonstartCount;
    private List<CrmActAnalyzeInterval> actAnalyzeIntervals;
    private List<General> types;

    public CrmActAnalyze() {
    }

    public List<CrmActAnalyzeInterval> getActAnalyzeIntervals() {
        return actAnalyzeIntervals;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getContinuedCount() {
        return continuedCount;
    }

    public int getDelayedCount() {
        return delayedCount;
    }

    public int getNonstartCount() {
        return nonstartCount;
    }

    public List<General> getTypes() {
        return types;
    }
    
    
}
