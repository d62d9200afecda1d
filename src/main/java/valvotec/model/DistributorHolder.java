/*
 * Pairs one Distributor with option lists for CNG, akr and LPG. setDistributor replaces the record
 * while the option lists stay as they are.
 */
package valvotec.model;

import java.util.List;

public class DistributorHolder {
    private Distributor distributor;
    private List<General> cng;
    private List<General> akr;
    private List<General> lpg;

    public List<General> getAkr() {
        return akr;
    }

    public List<General> getCng() {
        return cng;
    }

    public Distributor getDistributor() {
        return distributor;
    }

    public List<General> getLpg() {
        return lpg;
    }

    public void setDistributor(Distributor distributor) {
        this.distributor = distributor;
    }
}
