/*
 * Carries one meeting: who added it, activity type, kind and status codes, text fields, start and
 * end as date and time strings plus Date fields, a video conference flag and link, external
 * participant, responsible user, room, attached documents and records, and display names for its
 * codes. Most fields have a getter and setter pair, while some are write-only or read-only here.
 * setDuration is an alias that writes totalTime through setTotalTime.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

/**
 *Toplantı Sınıfı
 */
public class Meeting
{
    private String addUser;
    private String addUserEmail;
    private String actType;
    private String actCode;
    private String compCode;
    private String extOrInt;
    private String meetStatu;
    private String actKind;
    private int calendarSeq;
    
    private String desc;
    private String aim;
    private String decisions;
    /**
     * Start and end are held twice, as strings in startDate, endDate, startTime and endTime and as
     * Date values in start and finish. The setters do not sync the two forms, so setting one
     * leaves the other unchanged.
     */
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;

    private Date start;
    private Date finish;
    
    /**
     * Primitive boolean, so isVideoConf returns false until setVideoConf(true) is called.
     */
    private boolean videoConf;
    private String videoConfLink;

    private String extParticipantName;
    private String extParticipantMail;

    private String subject;
    private String responsibleUser;

    private String meetingName;
    
    private String totalTime;
    
    private String roomId;
    private String addUserCode;
    
    /**
     * documents and records start null and no method in this class assigns them; their getters
     * return the list reference itself.
     */
    private List<Document> documents;
    private List<Records> records;

    private String actTypeName;
    private String statuName;
    private String actKindName;
    private String personCode;
    private General personel; 
    private User personelIm;
    private boolean imageExist;
    
    public String getPersonCode(){
        return this.personCode;
    }

    public String getAddUserCode() {
        return addUserCode;
    }

    public void setAddUserCode(String addUserCode) {
        this.addUserCode = addUserCode;
    }

    /**
     * totalTime has no getter here; it is written either directly or through the setDuration
     * alias.
     */
    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }
    
    public List<Document> getDocuments(){
        return this.documents;
    }
    
    public void setAddUserEmail(String addUserEmail){
        this.addUserEmail = addUserEmail;
    }
    
    public String getAddUserEmail(){
        return this.addUserEmail;
    }
    
    public  List<Records> getRecords(){
        return this.records;
    }
    
    public void setVideoConfLink(String videoConfLink){
        this.videoConfLink = videoConfLink;
    }
    
    public String getVideoConfLink(){
        return this.videoConfLink;
    }
    
    public void setVideoConf(boolean videoConf){
        this.videoConf = videoConf;
    }
    
    public boolean isVideoConf(){
        return this.videoConf;
    }
    
    public String getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(String responsibleUser) {
        this.responsibleUser = responsibleUser;
    }
    
    /**
     * start and finish have no getters in this class, so the Date form of the times is write-only
     * here.
     */
    public void setStart(Date start)
    {
        this.start = start;
    }
    
    public void setFinish(Date finish)
    {
        this.finish = finish;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    
    public String getActKind() {
        return actKind;
    }

    public void setActKind(String actKind) {
        this.actKind = actKind;
    }

    public String getMeetStatu() {
        return meetStatu;
    }

    public void setMeetStatu(String meetStatu) {
        this.meetStatu = meetStatu;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAim() {
        return aim;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public String getDecisions() {
        return decisions;
    }

    public void setDecisions(String decisions) {
        this.decisions = decisions;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExtOrInt() {
        return extOrInt;
    }

    public void setExtOrInt(String extOrInt) {
        this.extOrInt = extOrInt;
    }

    /**
     * actCode and compCode have no getter in this class, so setActCode and setCompCode are
     * write-only.
     */
    public void setActCode(String actCode) {
        this.actCode = actCode;
    }

    public void setCompCode(String compCode) {
        this.compCode = compCode;
    }

    /**
     * Forwards to setTotalTime, so a duration string such as "01:30" is stored in totalTime
     * unchanged, without parsing.
     */
    public void setDuration(String totalTime) {
        setTotalTime(totalTime);
    }

}
