/*
 * Models a sales opportunity: the related party, owner and customer as General entries, stage and
 * next step, probability, several dates, an amount as a Price, and lists of products, notes and
 * documents. Setters cover the editable core fields. The id, offerId, addDate, addUser, corp and
 * custCity have getters but no setters. getAssignedUser and getCity are aliases that read through
 * getOwner and getCustCity, so each pair always returns the same value.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class Opportunity {

    private String id;
    private String offerId;
    private General relatedCorpOrPerson;
    private General owner;
    /**
     * Capitalised unlike the other fields, but its accessors still use the usual
     * getOpportunityType and setOpportunityType names.
     */
    private General OpportunityType;
    private General nextStep;
    private General stage;
    /**
     * Kept as a String, so no numeric range such as 0 to 100 is enforced. Callers must parse it
     * before doing arithmetic.
     */
    private String probability;
    private String nextStepDescription;
    private String resultDescription;
    private Date date;
    private General customer;
    private String description;
    private String subject;
    private String workType;
    private Date closeDate;
    private Date deadline;
    private Price amount;
    private General priority;
    private General resource;
    private General stageReason;
    private String code;
    private String addDate;
    private String addUser;
    private List<Product> productList;
    private String updDate;
    private String updUser;
    private List<Note> notes;
    private List<Document> documents;
    /**
     * Starts as "K" rather than null, and the field has no setter, so getCorp returns "K" on a
     * fresh instance.
     */
    private String corp = "K";
    private String custCity;
    private List<Stage> statusList;
    private List<Stage> nextStepList;
    private String owns;
    private String autoCompleteField;

    public void setDate(Date date) {
        // Stores the caller's Date object itself. java.util.Date is mutable, so later changes to
        // that object show through getDate.
        this.date = date;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNextStep(General nextStep) {
        this.nextStep = nextStep;
    }

    public void setNextStepDescription(String nextStepDescription) {
        this.nextStepDescription = nextStepDescription;
    }

    public void setOpportunityType(General OpportunityType) {
        // The parameter has the same name as the field, so the this qualifier is what makes the
        // assignment reach the field instead of the parameter.
        this.OpportunityType = OpportunityType;
    }

    public void setOwner(General owner) {
        this.owner = owner;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public void setRelatedCorpOrPerson(General relatedCorpOrPerson) {
        this.relatedCorpOrPerson = relatedCorpOrPerson;
    }

    public void setResource(General resource) {
        this.resource = resource;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public void setStage(General stage) {
        this.stage = stage;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getAddUser() {
        return addUser;
    }

    public Price getAmount() {
        return amount;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public String getCorp() {
        return corp;
    }

    public String getCustCity() {
        return custCity;
    }

    public General getCustomer() {
        return customer;
    }

    public Date getDate() {
        return date;
    }

    public Date getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public General getNextStep() {
        return nextStep;
    }

    public String getNextStepDescription() {
        return nextStepDescription;
    }

    public String getOfferId() {
        return offerId;
    }

    public General getOpportunityType() {
        return OpportunityType;
    }

    public General getOwner() {
        return owner;
    }

    public String getProbability() {
        return probability;
    }

    public General getRelatedCorpOrPerson() {
        return relatedCorpOrPerson;
    }

    public General getResource() {
        return resource;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public General getStage() {
        return stage;
    }

    public String getSubject() {
        return subject;
    }

    public String getWorkType() {
        return workType;
    }

    public void setAmount(Price amount) {
        // Stores the Price reference. Later setAmount or setCurrency calls on that Price are
        // visible through getAmount.
        this.amount = amount;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public void setCustomer(General customer) {
        this.customer = customer;
    }

    /**
     * Alias of getOwner; callers get the same General instance under either name.
     */
    public General getAssignedUser() {
        return getOwner();
    }

    /**
     * Alias of getCustCity. It is null on a new instance because custCity has no setter in this
     * class.
     */
    public String getCity() {
        return getCustCity();
    }

}
