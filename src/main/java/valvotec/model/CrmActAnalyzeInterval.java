/*
 * Pairs one analysis date with an int count, both read-only through getters.
 */
package valvotec.model;

import java.util.Date;

public class CrmActAnalyzeInterval {
    
    private Date analyzeDate;
    private int count;

    public CrmActAnalyzeInterval() {
    }

    public Date getAnalyzeDate() {
        return analyzeDate;
    }

    public int getCount() {
        return count;
    }
    
    
}
