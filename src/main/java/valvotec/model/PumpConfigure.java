/*
 * Holds a pump configuration id with bgd and efficiency strings. The id is fixed at construction
 * because it has no setter, and the no-argument constructor leaves it null.
 */
package valvotec.model;

public class PumpConfigure {
    private String id;
    private String bgd;

    public String getBgd() {
        return bgd;
    }

    public String getEfficiency() {
        return efficiency;
    }

    private String efficiency;

    public PumpConfigure(){

    }

    public PumpConfigure(String pumpid){
        this.id = pumpid;
    }

    public String getId() {
        return id;
    }

    public void setBgd(String bgd) {
        this.bgd = bgd;
    }

    public void setEfficiency(String efficiency) {
        this.efficiency = efficiency;
    }
}
