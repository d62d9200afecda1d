/*
 * Wraps one Overtime so it can be read and replaced as a single object. It holds null until
 * setOvertime is called.
 */
package valvotec.model;

public class OvertimeHolder {

    private Overtime overtime;

    public Overtime getOvertime() {
        return overtime;
    }

    public void setOvertime(Overtime overtime) {
        this.overtime = overtime;
    }

}
