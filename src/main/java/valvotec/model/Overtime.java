/*
 * Records an overtime entry: the date, a department name, unvanName, company, status,
 * confirmation, the person as a General, and audit fields. Everything except the person is a
 * string. Setters exist only for company, confirm, date, id, personel and status; the rest are
 * read-only or have no accessor here.
 */
package valvotec.model;

public class Overtime {

    private String id;
    /**
     * The date is kept as a String, so no format is checked here. getBeginDate hands back this
     * same text.
     */
    private String date;
    private String deptName;
    private String unvanName;
    private String company;
    private String status;
    private General personel;
    private String confirm;
    private String addDate;
    private String updDate;
    private String addUser;
    private String updUser;
    private String documentNumber;
    /**
     * Separate from id: getOvertimeId and getId read different fields.
     */
    private String overtimeId;

    public String getConfirm() {
        return confirm;
    }

    public String getDate() {
        return date;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getId() {
        return id;
    }

    public General getPersonel() {
        return personel;
    }

    public String getStatus() {
        return status;
    }

    public String getUnvanName() {
        return unvanName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPersonel(General personel) {
        this.personel = personel;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOvertimeId() {
        return overtimeId;
    }

    public String getBeginDate() {
        return getDate();
    }

    public String getDesc() {
        return getDate();
    }

}
