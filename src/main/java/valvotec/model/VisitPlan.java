/*
 * A visit plan: name, description, status code and its text, an owner as a General, a person name,
 * a creator id, an activity count, and start and end dates. status, statusText, personName,
 * creatorId and activityCount have getters only. The Plan-prefixed getters and setDescription are
 * second names for the date, owner and description accessors.
 */
package valvotec.model;

import java.util.Date;

public class VisitPlan {

    private String id;
    private String name;
    private String desc;
    private String status;
    private String statusText;
    private General owner;
    private String personName;
    private String creatorId;
    /**
     * A string, not a number; parse it before counting or comparing.
     */
    private String activityCount;
    private Date startDate;
    private Date endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public General getOwner() {
        return owner;
    }

    public void setOwner(General owner) {
        this.owner = owner;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getActivityCount() {
        return activityCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Writes desc through setDesc, so getDesc returns the value set here.
     */
    public void setDescription(String description) {
        setDesc(description);
    }

    /**
     * getPlanBegDate, getPlanEndDate and getPlanMaster forward to getStartDate, getEndDate and
     * getOwner and return the same objects.
     */
    public Date getPlanBegDate() {
        return getStartDate();
    }

    public Date getPlanEndDate() {
        return getEndDate();
    }

    public General getPlanMaster() {
        return getOwner();
    }
}
