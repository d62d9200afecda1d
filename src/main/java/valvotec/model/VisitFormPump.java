/*
 * One pump on a visit form: a General type, brand and model, a description, a serial number, a
 * mounting date, a production year and the ute value; id can only be read. getMark, getProduceYear
 * and getPps are second names that read the same fields as getBrand, getProductionYear and getUte.
 */
package valvotec.model;

import java.util.Date;

public class VisitFormPump {

    private String id;
    private General type;
    private General brand;
    private General model;
    private String description;
    private String serialNo;
    /**
     * The getter returns the stored Date itself, so a caller that changes it changes the pump.
     */
    private Date mountingDate;
    /**
     * Kept as text, not a number; parse it before comparing years.
     */
    private String productionYear;
    private String ute;

    public String getId() {
        return id;
    }

    public General getType() {
        return type;
    }

    public void setType(General type) {
        this.type = type;
    }

    public General getBrand() {
        return brand;
    }

    public void setBrand(General brand) {
        this.brand = brand;
    }

    public General getModel() {
        return model;
    }

    public void setModel(General model) {
        this.model = model;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Date getMountingDate() {
        return mountingDate;
    }

    public void setMountingDate(Date mountingDate) {
        this.mountingDate = mountingDate;
    }

    public String getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(String productionYear) {
        this.productionYear = productionYear;
    }

    public String getUte() {
        return ute;
    }

    public void setUte(String ute) {
        this.ute = ute;
    }

    /**
     * Forwards to getBrand; setBrand is how this value changes.
     */
    public General getMark() {
        return getBrand();
    }

    public String getProduceYear() {
        return getProductionYear();
    }

    /**
     * Returns ute unchanged, so setUte is how the Pps value changes.
     */
    public String getPps() {
        return getUte();
    }
}
