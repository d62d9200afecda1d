/*
 * Distributor details for fuel, CNG and LPG, each held as a value with a matching series string,
 * plus a list of visit forms. The six string fields have getters and setters that store values as
 * given.
 */
package valvotec.model;

import java.util.List;

public class Distributor {

    private String distFuel;
    /**
     * Each seri field is kept apart from its distributor value; setting distFuel does not change
     * distFuelSeri.
     */
    private String distFuelSeri;
    private String distCNG;
    private String distCNGSeri;
    private String distLPG;
    private String distLPGSeri;

    /**
     * Visit forms can be read through getForms but have no setter in this class, so the list is
     * null unless something else fills it.
     */
    private List<VisitForm> forms;

    public String getDistCNG() {
        return distCNG;
    }

    public String getDistCNGSeri() {
        return distCNGSeri;
    }

    public String getDistFuel() {
        return distFuel;
    }

    public String getDistFuelSeri() {
        return distFuelSeri;
    }

    public String getDistLPG() {
        return distLPG;
    }

    public String getDistLPGSeri() {
        return distLPGSeri;
    }

    public List<VisitForm> getForms() {
        return forms;
    }

    /**
     * Setters take any string, null included.
     */
    public void setDistCNG(String distCNG) {
        this.distCNG = distCNG;
    }

    public void setDistCNGSeri(String distCNGSeri) {
        this.distCNGSeri = distCNGSeri;
    }

    public void setDistFuel(String distFuel) {
        this.distFuel = distFuel;
    }

    public void setDistFuelSeri(String distFuelSeri) {
        this.distFuelSeri = distFuelSeri;
    }

    public void setDistLPG(String distLPG) {
        this.distLPG = distLPG;
    }

    public void setDistLPGSeri(String distLPGSeri) {
        this.distLPGSeri = distLPGSeri;
    }
}
