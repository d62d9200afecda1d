/*
 * Plain data holder for one CRM activity: its type, date, subject, duration as hour and minute
 * strings, location, status, priority, related parties and attached documents. Several fields
 * start with preset codes, so a new instance reports those values before any setter runs. Most of
 * the second half is alias accessors, which pass through to the canonical getter or setter of the
 * same field instead of touching fields directly. Because of that, any change to a canonical
 * accessor also reaches every alias that calls it.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class CrmActivity {

    private  String id;
    private String type;
    /**
     * Capitalised field name; setTypeName can assign it without "this." because the parameter name
     * typeName differs from it in case.
     */
    private String TypeName;
    private Date date;
    private Date oldDate;
    private String subject;
    /**
     * Duration is kept as text; a fresh activity reads hour "1" and minute "0", which getHour and
     * getMinute return until a setter replaces them.
     */
    private String timeh = "1";
    private String timem = "0";
    private String location;
    private String description;
    private String genDesc;
    /**
     * Preset codes: isFullDay "0", timingType "A", priority "3", status "A0" and locationtype "B"
     * are what the getters and their aliases return on a new instance.
     */
    private String isFullDay = "0";
    private String timingType = "A";
    private String priority = "3";
    private String status = "A0";
    private String locationtype = "B";
    private String urgency;
    private String insertDate;
    private String addDate;
    private String insertUser;
    private String insertUserName;
    private String updDate;
    private String updUser;
    private String addUser;
    private String modulekey;
    private String company;
    private String country;
    private String city;
    private String coordinates;
    /**
     * Boxed Boolean, so it starts as null rather than false and can stay null.
     */
    private Boolean isPrivate;
    private String statusDesc;
    private String rowId;
    /**
     * Starts as null; nothing here creates an empty list.
     */
    private List<Document> documents;
    private General activityMaster;
    private General relatedCorpOrPerson;
    private General relatedOfComp;
    private String autoCompleteField;
    /**
     * Defaults to "K" until setCorp replaces it.
     */
    private String corp = "K";
    private String customerType;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenDesc(String genDesc) {
        this.genDesc = genDesc;
    }

    public void setIsFullDay(String isFullDay) {
        this.isFullDay = isFullDay;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationtype(String locationtype) {
        this.locationtype = locationtype;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRelatedCorpOrPerson(General relatedCorpOrPerson) {
        this.relatedCorpOrPerson = relatedCorpOrPerson;
    }

    public void setRelatedOfComp(General relatedOfComp) {
        this.relatedOfComp = relatedOfComp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimeh(String timeh) {
        this.timeh = timeh;
    }

    public void setTimem(String timem) {
        this.timem = timem;
    }

    public void setTimingType(String timingType) {
        this.timingType = timingType;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * No "this." is needed because the field is TypeName, not typeName.
     */
    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public General getActivityMaster() {
        return activityMaster;
    }

    public String getAddUser() {
        return addUser;
    }

    public String getCorp() {
        return corp;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getGenDesc() {
        return genDesc;
    }

    public String getId() {
        return id;
    }

    public String getInsertUser() {
        return insertUser;
    }

    public String getInsertUserName() {
        return insertUserName;
    }

    public String getIsFullDay() {
        return isFullDay;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationtype() {
        return locationtype;
    }

    public String getPriority() {
        return priority;
    }

    public General getRelatedCorpOrPerson() {
        return relatedCorpOrPerson;
    }

    public General getRelatedOfComp() {
        return relatedOfComp;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getSubject() {
        return subject;
    }

    public String getTimeh() {
        return timeh;
    }

    public String getTimem() {
        return timem;
    }

    public String getTimingType() {
        return timingType;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setActivityMaster(General activityMaster) {
        this.activityMaster = activityMaster;
    }

    public void setCorp(String corp) {
        this.corp = corp;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    /**
     * Customer is the relatedCorpOrPerson field, so getCustomer and getRelatedCorpOrPerson return
     * the same object.
     */
    public General getCustomer() {
        return getRelatedCorpOrPerson();
    }

    public void setCustomer(General relatedCorpOrPerson) {
        setRelatedCorpOrPerson(relatedCorpOrPerson);
    }

    /**
     * getResponsible and getCustomerResp both read relatedOfComp, so setResponsible and
     * setCustomerResp overwrite each other: whichever runs last wins.
     */
    public General getResponsible() {
        return getRelatedOfComp();
    }

    public void setResponsible(General relatedOfComp) {
        setRelatedOfComp(relatedOfComp);
    }

    public General getCustomerResp() {
        return getRelatedOfComp();
    }

    public void setCustomerResp(General relatedOfComp) {
        setRelatedOfComp(relatedOfComp);
    }

    /**
     * Owner is the activityMaster field under another name.
     */
    public General getOwner() {
        return getActivityMaster();
    }

    public void setOwner(General activityMaster) {
        setActivityMaster(activityMaster);
    }

    /**
     * End description reads and writes genDesc, the same value as getGenDesc.
     */
    public String getEndDescription() {
        return getGenDesc();
    }

    public void setEndDescription(String genDesc) {
        setGenDesc(genDesc);
    }

    /**
     * Hour, hours and timeh are one stored value, so setHours("2") makes getHour() return "2".
     */
    public String getHour() {
        return getTimeh();
    }

    public String getHours() {
        return getTimeh();
    }

    public void setHour(String timeh) {
        setTimeh(timeh);
    }

    public void setHours(String timeh) {
        setTimeh(timeh);
    }

    /**
     * Minute, minutes and timem are likewise one stored value.
     */
    public String getMinute() {
        return getTimem();
    }

    public String getMinutes() {
        return getTimem();
    }

    public void setMinute(String timem) {
        setTimem(timem);
    }

    public void setMinutes(String timem) {
        setTimem(timem);
    }

    /**
     * All-day flag is the isFullDay string, defaulting to "0".
     */
    public String getAllDay() {
        return getIsFullDay();
    }

    public void setAllDay(String isFullDay) {
        setIsFullDay(isFullDay);
    }

    /**
     * Capital-T alias of getLocationtype; both reach the same field.
     */
    public String getLocationType() {
        return getLocationtype();
    }

    public void setLocationType(String locationtype) {
        setLocationtype(locationtype);
    }

    /**
     * Status code is the status field, default "A0".
     */
    public String getStatusCode() {
        return getStatus();
    }

    public void setStatusCode(String status) {
        setStatus(status);
    }

    /**
     * Status name reads statusDesc, which is separate from the status code.
     */
    public String getStatusName() {
        return getStatusDesc();
    }

    /**
     * Type code is the type field, not TypeName.
     */
    public String getTypeCode() {
        return getType();
    }

    public void setTypeCode(String type) {
        setType(type);
    }

    /**
     * setTypeId writes the same type field as setType and setTypeCode.
     */
    public void setTypeId(String type) {
        setType(type);
    }

    /**
     * getCreatedBy reads insertUser while getCreatorId reads addUser; they are two separate fields
     * and can differ.
     */
    public String getCreatedBy() {
        return getInsertUser();
    }

    public String getCreatorId() {
        return getAddUser();
    }

}
