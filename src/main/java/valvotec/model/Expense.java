/*
 * Holds one expense claim header: dates, currency, company, description, statuses, the personel,
 * kmDetails and projectDetails as General values, net and approved amounts, and the year and
 * period it belongs to. Besides the plain getters and setters, alias methods such as getDate,
 * setTotal, setMonth and setKmCenter forward to the field-named accessor, so both naming styles
 * read and write the same field. The two amounts are primitive doubles starting at 0.0, while
 * every other field starts null.
 */
package valvotec.model;

import java.util.Date;

/**
 * Masraf bilgilerini taşımak için kullanılan model
 */
public class Expense {

    private String expId;
    private Date expDate;
    private String expCurrency;
    private String company;
    private String expDesc;
    private Date expBeginDate;
    private Date expEndDate;
    private String expStatus;
    private String expName;
    private String expDescAprove;
    private General personel;
    private String deptName;
    private String expAppStatus;
    private General kmDetails;
    private General projectDetails;
    /**
     * expAmountNet backs both getExpAmountNet and the getTotal/setTotal aliases; as a double it
     * defaults to 0.0, so an expense whose total was never set reads as zero rather than missing.
     */
    private double expAmountNet;
    private double expAmountApp;
    private String involveYear;
    private String involvePeriod;
    private String companyCode;

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public void setInvolvePeriod(String involvePeriod) {
        this.involvePeriod = involvePeriod;
    }

    public void setInvolveYear(String involveYear) {
        this.involveYear = involveYear;
    }

    public void setKmDetails(General kmDetails) {
        this.kmDetails = kmDetails;
    }

    public void setPersonel(General personel) {
        this.personel = personel;
    }

    public void setProjectDetails(General projectDetails) {
        this.projectDetails = projectDetails;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public double getExpAmountNet() {
        return expAmountNet;
    }

    public String getExpAppStatus() {
        return expAppStatus;
    }

    public Date getExpBeginDate() {
        return expBeginDate;
    }

    public String getExpCurrency() {
        return expCurrency;
    }

    public Date getExpDate() {
        return expDate;
    }

    public String getExpDesc() {
        return expDesc;
    }

    public Date getExpEndDate() {
        return expEndDate;
    }

    public String getExpId() {
        return expId;
    }

    public String getExpName() {
        return expName;
    }

    public String getExpStatus() {
        return expStatus;
    }

    public String getInvolvePeriod() {
        return involvePeriod;
    }

    public String getInvolveYear() {
        return involveYear;
    }

    public General getKmDetails() {
        return kmDetails;
    }

    public General getPersonel() {
        return personel;
    }

    public General getProjectDetails() {
        return projectDetails;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setExpAmountNet(double expAmountNet) {
        this.expAmountNet = expAmountNet;
    }

    public void setExpBeginDate(Date expBeginDate) {
        this.expBeginDate = expBeginDate;
    }

    public void setExpCurrency(String expCurrency) {
        this.expCurrency = expCurrency;
    }

    public void setExpDate(Date expDate) {
        this.expDate = expDate;
    }

    public void setExpDesc(String expDesc) {
        this.expDesc = expDesc;
    }

    public void setExpEndDate(Date expEndDate) {
        this.expEndDate = expEndDate;
    }

    /**
     * Returns expStatus, not expAppStatus, so callers using this alias get the claim status field.
     */
    public String getStatus() {
        return getExpStatus();
    }

    public Date getDate() {
        return getExpDate();
    }

    /**
     * setDate, setStartDate and setEndDate route through the field-named setters, so any logic
     * added to setExpDate and the others also applies when these aliases are used.
     */
    public void setDate(Date expDate) {
        setExpDate(expDate);
    }

    public void setStartDate(Date expBeginDate) {
        setExpBeginDate(expBeginDate);
    }

    public void setEndDate(Date expEndDate) {
        setExpEndDate(expEndDate);
    }

    public String getDescription() {
        return getExpDesc();
    }

    public void setDescription(String expDesc) {
        setExpDesc(expDesc);
    }

    public String getCurrency() {
        return getExpCurrency();
    }

    public void setCurrency(String expCurrency) {
        setExpCurrency(expCurrency);
    }

    /**
     * getExpenseDemandId and setId both work on expId, so an id written with setId is read back by
     * getExpenseDemandId and by getExpId.
     */
    public String getExpenseDemandId() {
        return getExpId();
    }

    public void setId(String expId) {
        setExpId(expId);
    }

    public double getTotal() {
        return getExpAmountNet();
    }

    public void setTotal(double expAmountNet) {
        setExpAmountNet(expAmountNet);
    }

    /**
     * setKmCenter and setProject store the General objects by reference; there is no getKmCenter
     * or getProject alias, so read them back through getKmDetails and getProjectDetails.
     */
    public void setKmCenter(General kmDetails) {
        setKmDetails(kmDetails);
    }

    public void setProject(General projectDetails) {
        setProjectDetails(projectDetails);
    }

    /**
     * setMonth fills involvePeriod and setYear fills involveYear; both are strings, so no range
     * check applies, and setMonth("13") is stored as given.
     */
    public void setMonth(String involvePeriod) {
        setInvolvePeriod(involvePeriod);
    }

    public void setYear(String involveYear) {
        setInvolveYear(involveYear);
    }

}
