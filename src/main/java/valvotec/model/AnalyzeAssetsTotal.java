/*
 * Holds one total row whose amounts, including percentage, are all stored as String instead of
 * numeric values.
 */
package valvotec.model;

public class AnalyzeAssetsTotal {
    
    private String eur;
    private String gbp;
    private String id;
    private String name;
    private String percentage;
    private String tl;
    private String total;
    private String usd;

    public AnalyzeAssetsTotal() {
    }
    
    
    
}
