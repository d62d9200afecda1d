/*
 * A task record that is both read and written: getters expose what was received, and setters let a
 * caller fill or change one. Several members are aliases. setTaskId writes id; setTaskTypeId and
 * setTaskTypeName go through the type setters; setSendEmail goes through setEmail. getDueDate,
 * getFromUser and getInsertUserName read terminDate, assigned and owner. companyCode, typeCode,
 * operationType, date and isPrivate can be set but have no getter here.
 */
package valvotec.model;

import java.util.Date;

public class TaskAssign {

    private String id;
    private String subject;
    private String description;
    private String status;
    /**
     * statusDesc has only a getter, so setStatus leaves it as it was.
     */
    private String statusDesc;
    private String companyCode;
    private String typeName;
    private String typeCode;
    private String creatorId;
    private String resultDescription;
    private String operationType;
    /**
     * owner and assigned are General objects, not names.
     */
    private General owner;
    private General assigned;
    /**
     * date, endDate and terminDate are java.util.Date, which is mutable; the setters store and the
     * getters return the same instance.
     */
    private Date date;
    private Date endDate;
    private Date terminDate;
    private boolean email;
    private boolean onlyPerson;
    /**
     * Named isPrivate because private is a reserved word; it is written by setPrivate.
     */
    private boolean isPrivate;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public General getOwner() {
        return owner;
    }

    public void setOwner(General owner) {
        this.owner = owner;
    }

    public General getAssigned() {
        return assigned;
    }

    public void setAssigned(General assigned) {
        this.assigned = assigned;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getTerminDate() {
        return terminDate;
    }

    public void setTerminDate(Date terminDate) {
        this.terminDate = terminDate;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isOnlyPerson() {
        return onlyPerson;
    }

    public void setOnlyPerson(boolean onlyPerson) {
        this.onlyPerson = onlyPerson;
    }

    /**
     * This is the only setter of id.
     */
    public void setTaskId(String taskId) {
        this.id = taskId;
    }

    /**
     * Goes through setTypeCode, so changing that setter changes this too.
     */
    public void setTaskTypeId(String taskTypeId) {
        setTypeCode(taskTypeId);
    }

    public void setTaskTypeName(String taskTypeName) {
        setTypeName(taskTypeName);
    }

    public void setSendEmail(boolean sendEmail) {
        setEmail(sendEmail);
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Date getDueDate() {
        return getTerminDate();
    }

    /**
     * Returns assigned, the same General as getAssigned.
     */
    public General getFromUser() {
        return getAssigned();
    }

    /**
     * Returns a General (the owner), not a string, despite its name.
     */
    public General getInsertUserName() {
        return getOwner();
    }
}
