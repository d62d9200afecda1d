/*
 * Wraps a list of AnalyzeProductHead groups that starts as an empty list.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeProductHolder {
    
    private List<AnalyzeProductHead> head = new ArrayList<>();

    public AnalyzeProductHolder() {
    }
    
}
