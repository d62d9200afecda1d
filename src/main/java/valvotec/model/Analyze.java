/*
 * Holds a header, a description and an int icon value for one analysis entry.
 */
package valvotec.model;

public class Analyze {
   
    private String analyzeDesc;
    private String analyzeHeader;
    private int analyzeIcon;

    public Analyze() {
    }
    
    
}
