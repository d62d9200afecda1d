/*
 * A record with personnel, department, task date, status and vehicle fields (plate, brand, model,
 * odometer). The last four getters are aliases over other fields, so screens can read either name;
 * getStatus returns conf, not statu. deptName, plate, brand and model have no setter and change
 * only through reflection.
 */
package valvotec.model;

public class TalleBex {

    private String id;
    private String transType;
    private General personel;
    private String deptName;
    private String taskDate;
    private String otmId;
    private String statu;
    private String conf;
    /**
     * The odometer is a string, with no numeric check in setOdometer.
     */
    private String odometer;
    private String plate;
    private String brand;
    private String model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public General getPersonel() {
        return personel;
    }

    public void setPersonel(General personel) {
        this.personel = personel;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public String getOtmId() {
        return otmId;
    }

    public void setOtmId(String otmId) {
        this.otmId = otmId;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getPlate() {
        return plate;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns the same General object as getPersonel, not a copy.
     */
    public General getPerson() {
        return getPersonel();
    }

    public String getDepartment() {
        return getDeptName();
    }

    /**
     * Returns the taskDate text unparsed.
     */
    public String getDate() {
        return getTaskDate();
    }

    /**
     * Reads conf through getConf, so a value set with setStatu does not appear here.
     */
    public String getStatus() {
        return getConf();
    }
}
