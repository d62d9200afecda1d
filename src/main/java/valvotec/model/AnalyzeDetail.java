/*
 * Holds a titled list of AnalyzeValue entries with a selected position and a chart type.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeDetail {

    private String title;
    private int selectedValuePos = -1;
    private List<AnalyzeValue> analyzeValue = new ArrayList<>();
    private int chartType;

    public AnalyzeDetail() {
        // Repeats the -1 field default and sets chartType to 1, so a new instance has no selected
        // position and chart type 1.
        selectedValuePos = -1;
        chartType = 1;
    }
    
    
}
