/*
 * Pairs a double amount with an int index for one total.
 */
package valvotec.model;

public class AnalyzeCacheTotal {
    
    private double amount;
    private int index;

    public AnalyzeCacheTotal() {
    }
    
    
    
}
