/*
 * Holds one analysis row: a header label with its code, first and last quantities, a probability
 * and a unit, read through getters.
 */
package valvotec.model;

public class CrmAnalyze {

    private String header;
    private String headerCode;
    /**
     * firstQuantity is declared beside lastQuantity but has no getter in this class.
     */
    private double firstQuantity;
    private double lastQuantity;
    private double probability;
    private String unit;


    public String getHeader() {
        return header;
    }

    public String getHeaderCode() {
        return headerCode;
    }

    public double getLastQuantity() {
        return lastQuantity;
    }

    public double getProbability() {
        return probability;
    }

    public String getUnit() {
        return unit;
    }
}
