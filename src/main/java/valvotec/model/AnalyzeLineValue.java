/*
 * Holds a header and an Integer list; the list starts empty, so it is not null at construction.
 */
package valvotec.model;

import java.util.ArrayList;

public class AnalyzeLineValue {
    
    private String header;
    private ArrayList<Integer> data = new ArrayList<>();

    public AnalyzeLineValue() {
    }
    
    
}
