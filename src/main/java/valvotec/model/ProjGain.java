/*
 * Holds a named gain entry with a code and a double rate; id and type have no accessors here.
 */
package valvotec.model;

public class ProjGain {

    private int id;
    private String name;
    private String projgainCode;

    public String getName() {
        return name;
    }

    public String getProjgainCode() {
        return projgainCode;
    }

    public double getRate() {
        return rate;
    }

    private double rate;
    private String type;
}
