/*
 * Holds one person's overtime request: the person as a General, begin and end dates and a time as
 * strings, two boolean flags, reason, status, description and an overtime id. Plain getters and
 * setters carry the values, except overtimeId, which is read-only here. The reason is a String
 * while the holder class offers a General list of reasons, so setReason takes text, not a General
 * entry.
 */
package valvotec.model;

public class OvertimePersonel {

    private String id;
    private General personel;
    /**
     * Dates and time are plain strings. No parsing happens here, and there is no check that begin
     * comes before end.
     */
    private String beginDate;
    private String endDate;
    private String time;
    /**
     * Primitive booleans default to false, so an unset flag reads as no. The accessors follow the
     * isEat and setEat pattern.
     */
    private boolean eat;
    private boolean service;
    private String reason;
    private String status;
    private String desc;
    /**
     * Has a getter only and no setter in this class.
     */
    private String overtimeId;
    /**
     * No access modifier: any class in valvotec.model can read and write these three fields
     * directly, bypassing accessors.
     */
    String perId;
    String perName;
    String perCode;
    private User imgUser;

    public String getBeginDate() {
        return beginDate;
    }

    public String getDesc() {
        return desc;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public String getOvertimeId() {
        return overtimeId;
    }

    public General getPersonel() {
        return personel;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public boolean isEat() {
        return eat;
    }

    public boolean isService() {
        return service;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEat(boolean eat) {
        this.eat = eat;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPersonel(General personel) {
        this.personel = personel;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
