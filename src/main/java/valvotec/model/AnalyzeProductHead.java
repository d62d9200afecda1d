/*
 * Groups AnalyzeProductStockValue rows under a head name; the list starts empty, not null.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeProductHead {
    
    private String headname;
    private List<AnalyzeProductStockValue> list = new ArrayList<>();

    public AnalyzeProductHead() {
    }
    
    
    
    
    
}
