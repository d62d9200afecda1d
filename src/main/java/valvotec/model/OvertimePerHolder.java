/*
 * Pairs one OvertimePersonel record with a General list of reasons. Only the record has a setter.
 */
package valvotec.model;

import java.util.List;

public class OvertimePerHolder {

    private OvertimePersonel overtimeper;
    private List<General> reason;

    public OvertimePersonel getOvertimeper() {
        return overtimeper;
    }

    public List<General> getReason() {
        return reason;
    }

    public void setOvertimeper(OvertimePersonel overtimeper) {
        this.overtimeper = overtimeper;
    }

}
