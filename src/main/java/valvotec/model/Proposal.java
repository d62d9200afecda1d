/*
 * Models a proposal form with identity fields, dates, a set of boolean category flags, four
 * integer money values each paired with a currency code, and result fields. The constructor sets
 * all four currency codes to TRY and visible to false, so a new proposal has no null currency
 * unless a setter passes null. Alias setters such as setUser, setOverMoving and setWait forward to
 * the main setters, so both names write the same field.
 */
package valvotec.model;

import java.util.Date;

public class Proposal  {

    private String id;
    private Date date;

    private String deptName;
    private General personel;
    private String deptResult;
    private String addDate;
    private String updDate;
    private String addUser;
    private String company;
    private String authorization;
    private String subject;
    private String status;
    private String statusDesc;
    private boolean overstock;
    private boolean overload;
    private boolean unneccessary;
    private boolean overproduction;
    /**
     * The fields irregularıty and extremeoperatıon are spelled with the dotless ı character, and
     * their setters and getters use these exact spellings, so renaming either field means renaming
     * every use.
     */
    private boolean irregularıty;
    private boolean waiting;
    private boolean extremeoperatıon;
    private boolean other;
    /**
     * amount, spending, yearlyamount and workmanship are ints, so fractional money cannot be
     * stored; each one pairs with the matching _curr code.
     */
    private int amount;
    private int spending;
    private int yearlyamount;
    private int workmanship;
    private String documentNumber;
    private String otherDesc;
    private String control;
    private String benefit;
    private String addUserCode;
    /**
     * dateResult and personelResult hold the result side and are set by their own setters,
     * independently of date and personel.
     */
    private Date dateResult;
    private General personelResult;
    /**
     * The currency fields keep snake_case names, while their accessors use camel case, such as
     * getSpendingCurr.
     */
    private String spending_curr;
    private String workmanship_curr;
    private String yearly_curr;
    private String amount_curr;
    /**
     * visible is a boxed Boolean that the constructor sets to false; it has no accessor here.
     */
    private Boolean visible;

    /**
     * Gives each currency a default so that forms built in code start with one; for example, new
     * Proposal().getSpendingCurr() returns TRY.
     */
    public Proposal(){
        visible = false;
        spending_curr = "TRY";
        workmanship_curr = "TRY";
        amount_curr = "TRY";
        yearly_curr = "TRY";
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAmountCurr(String amount_curr) {
        this.amount_curr = amount_curr;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateResult(Date dateResult) {
        this.dateResult = dateResult;
    }

    public void setExtremeOperation(boolean extremeoperatıon) {
        this.extremeoperatıon = extremeoperatıon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIrregularity(boolean irregularıty) {
        this.irregularıty = irregularıty;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public void setOverload(boolean overload) {
        this.overload = overload;
    }

    public void setOverproduction(boolean overproduction) {
        this.overproduction = overproduction;
    }

    public void setOverstock(boolean overstock) {
        this.overstock = overstock;
    }

    public void setPersonelResult(General personelResult) {
        this.personelResult = personelResult;
    }

    public void setSpending(int spending) {
        this.spending = spending;
    }

    public void setSpendingCurr(String spending_curr) {
        this.spending_curr = spending_curr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUnneccessary(boolean unneccessary) {
        this.unneccessary = unneccessary;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setWorkmanship(int workmanship) {
        this.workmanship = workmanship;
    }

    public void setWorkmanshipCurr(String workmanship_curr) {
        this.workmanship_curr = workmanship_curr;
    }

    public void setYearlyCurr(String yearly_curr) {
        this.yearly_curr = yearly_curr;
    }

    public void setYearlyamount(int yearlyamount) {
        this.yearlyamount = yearlyamount;
    }

    public int getAmount() {
        return amount;
    }

    public String getAmountCurr() {
        return amount_curr;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getBenefit() {
        return benefit;
    }

    public Date getDate() {
        return date;
    }

    public Date getDateResult() {
        return dateResult;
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

    public void setPersonel(General personel) {
        this.personel = personel;
    }

    public int getSpending() {
        return spending;
    }

    public String getSpendingCurr() {
        return spending_curr;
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

    public int getWorkmanship() {
        return workmanship;
    }

    public String getWorkmanshipCurr() {
        return workmanship_curr;
    }

    public String getYearlyCurr() {
        return yearly_curr;
    }

    public int getYearlyamount() {
        return yearlyamount;
    }

    public boolean isExtremeOperation() {
        return extremeoperatıon;
    }

    public boolean isIrregularity() {
        return irregularıty;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isOverload() {
        return overload;
    }

    public boolean isOverproduction() {
        return overproduction;
    }

    public boolean isOverstock() {
        return overstock;
    }

    public boolean isUnneccessary() {
        return unneccessary;
    }

    /**
     * setUser writes personel directly, the same field setPersonel writes, so whichever of the two
     * is called later wins.
     */
    public void setUser(General user) {
        this.personel = user;
    }

    /**
     * setOverMoving sets the overload flag, not a separate field.
     */
    public void setOverMoving(boolean overload) {
        setOverload(overload);
    }

    /**
     * setUnnecessaryMovement sets unneccessary, which is read back by isUnneccessary.
     */
    public void setUnnecessaryMovement(boolean unneccessary) {
        setUnneccessary(unneccessary);
    }

    public void setWait(boolean waiting) {
        setWaiting(waiting);
    }

    /**
     * setOverTask sets extremeoperatıon, which is read back by isExtremeOperation.
     */
    public void setOverTask(boolean extremeoperatıon) {
        setExtremeOperation(extremeoperatıon);
    }

}
