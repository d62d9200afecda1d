/*
 * Holds one station visit form: its author fields, the station's code, name, address and
 * coordinates, a responsible contact, and for each of three kinds (CNG, LPG, fuel) a brand,
 * licence code and term date. Next to the plain accessors it offers a second set of names
 * (getStationCode, getCngPerson, getAkrDate and others) that only forward to a field or another
 * getter, so both names always return the same value. userId, latitude, longitude and the three
 * licence codes can be set but are not read back by any method here, while addedBy, date and
 * stationName can be read but not set.
 */
package valvotec.model;

import java.util.Date;

public class VisitForm {

    /**
     * An int, so a form that was never given an id reads as 0.
     */
    private int id;
    private String customerId;
    private String userId;
    private String engineer;
    private String addedBy;
    private Date date;
    /**
     * A General, not a plain name; getResponsibleName unwraps it.
     */
    private General responsible;
    private String responsibleMail;
    private String responsiblePhone;
    private String stationName;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * Each kind repeats one trio: a General brand, a licence code string and a term Date. The
     * alias getters below read the CNG trio through the Cng names, LPG through the Lpg names and
     * fuel through the Akr names.
     */
    private General cngBrand;
    private String cngLicenceCode;
    private Date cngTermDate;
    private General lpgBrand;
    private String lpgLicenceCode;
    private Date lpgTermDate;
    private General fuelBrand;
    private String fuelLicenceCode;
    private Date fuelTermDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEngineer() {
        return engineer;
    }

    public void setEngineer(String engineer) {
        this.engineer = engineer;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public Date getDate() {
        return date;
    }

    public General getResponsible() {
        return responsible;
    }

    public void setResponsible(General responsible) {
        this.responsible = responsible;
    }

    public String getResponsibleMail() {
        return responsibleMail;
    }

    public void setResponsibleMail(String responsibleMail) {
        this.responsibleMail = responsibleMail;
    }

    public void setResponsiblePhone(String responsiblePhone) {
        this.responsiblePhone = responsiblePhone;
    }

    public String getStationName() {
        return stationName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public General getCngBrand() {
        return cngBrand;
    }

    public void setCngBrand(General cngBrand) {
        this.cngBrand = cngBrand;
    }

    public void setCngLicenceCode(String cngLicenceCode) {
        this.cngLicenceCode = cngLicenceCode;
    }

    public Date getCngTermDate() {
        return cngTermDate;
    }

    public void setCngTermDate(Date cngTermDate) {
        this.cngTermDate = cngTermDate;
    }

    public General getLpgBrand() {
        return lpgBrand;
    }

    public void setLpgBrand(General lpgBrand) {
        this.lpgBrand = lpgBrand;
    }

    public void setLpgLicenceCode(String lpgLicenceCode) {
        this.lpgLicenceCode = lpgLicenceCode;
    }

    public Date getLpgTermDate() {
        return lpgTermDate;
    }

    public void setLpgTermDate(Date lpgTermDate) {
        this.lpgTermDate = lpgTermDate;
    }

    public General getFuelBrand() {
        return fuelBrand;
    }

    public void setFuelBrand(General fuelBrand) {
        this.fuelBrand = fuelBrand;
    }

    public void setFuelLicenceCode(String fuelLicenceCode) {
        this.fuelLicenceCode = fuelLicenceCode;
    }

    public Date getFuelTermDate() {
        return fuelTermDate;
    }

    public void setFuelTermDate(Date fuelTermDate) {
        this.fuelTermDate = fuelTermDate;
    }

    /**
     * Null-safe: with no responsible set it returns null instead of throwing; otherwise it returns
     * the General's getName().
     */
    public String getResponsibleName() {
        return responsible == null ? null : responsible.getName();
    }

    /**
     * Returns the responsiblePhone field under the Gsm name; setResponsiblePhone is the way to
     * change it.
     */
    public String getResponsibleGsm() {
        return responsiblePhone;
    }

    /**
     * The station code is the customerId field, so setCustomerId changes what this returns.
     */
    public String getStationCode() {
        return customerId;
    }

    public String getStationAddress() {
        return address;
    }

    /**
     * getCngPerson and getLpgPerson return the brand objects themselves, so setCngBrand or
     * setLpgBrand changes both names at once.
     */
    public General getCngPerson() {
        return getCngBrand();
    }

    public General getLpgPerson() {
        return getLpgBrand();
    }

    /**
     * The Akr getters read the fuel fields: this returns fuelBrand, and getAkrDate returns
     * fuelTermDate.
     */
    public General getAkrPerson() {
        return getFuelBrand();
    }

    /**
     * Returns the stored Date object, not a copy; changing it through the returned reference
     * changes the form.
     */
    public Date getCngDate() {
        return getCngTermDate();
    }

    public Date getLpgDate() {
        return getLpgTermDate();
    }

    public Date getAkrDate() {
        return getFuelTermDate();
    }
}
