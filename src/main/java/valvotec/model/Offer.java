/*
 * Carries one sales offer: document serial, number and type, customer and payment type, price list
 * code and column, dates, credit, description, amount, shipment type, salesman, currency, audit
 * strings, status, subject, opportunity id, totals, mail data and product lines. Alias methods
 * such as getPriceColumn, setValidityDate, getVadeDay and getNumber forward to the field-named
 * accessors, so both names share one field. Dates appear both as Date values (date, validDate,
 * beginDate, endDate) and as strings (updDate, addDate).
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

/**
 * Teklif
 */
public class Offer {

    private String id;
    private String documentSerial;
    private String documentNumber;
    private String documentType;
    private General customer;
    private General paymentType;
    private String priceListCode;
    private String priceListColumn;
    private Date date;
    private Date validDate;
    private Date beginDate;
    private Date endDate;
    private String credit;
    private String description;
    /**
     * amount is a String, while doctotal and the other totals are primitive doubles starting at
     * 0.0; no method here derives one from the other.
     */
    private String amount;
    private String shipmentType;
    private String salesman;
    private Currency currency;
    private String addUser;
    private String updUser;
    private String updDate;
    private String status;
    private String companyCode;
    private String subject;
    private String opportunityId;
    private double doctotal;
    private double doctotalKDV;
    private double docWithoutDiscount;
    private double doctotalDiscount;
    private MailData data;
    private String addDate;
    private List<Product> stocks;

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpportunityId(String opportunityId) {
        this.opportunityId = opportunityId;
    }

    public void setPaymentType(General paymentType) {
        this.paymentType = paymentType;
    }

    public void setPriceListCode(String priceListCode) {
        this.priceListCode = priceListCode;
    }

    public void setPriceListColumn(String priceListColumn) {
        this.priceListColumn = priceListColumn;
    }

    public void setShipmentType(String shipmentType) {
        this.shipmentType = shipmentType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getCredit() {
        return credit;
    }

    public Currency getCurrency() {
        return currency;
    }

    public General getCustomer() {
        return customer;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentSerial() {
        return documentSerial;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getId() {
        return id;
    }

    public String getOpportunityId() {
        return opportunityId;
    }

    public General getPaymentType() {
        return paymentType;
    }

    public String getPriceListCode() {
        return priceListCode;
    }

    public String getPriceListColumn() {
        return priceListColumn;
    }

    public String getSalesman() {
        return salesman;
    }

    public String getShipmentType() {
        return shipmentType;
    }

    public String getStatus() {
        return status;
    }

    public List<Product> getStocks() {
        return stocks;
    }

    public String getSubject() {
        return subject;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCustomer(General customer) {
        this.customer = customer;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * getPriceColumn and setPriceColumn forward to the priceListColumn accessors, so both names
     * read and write the same column value.
     */
    public String getPriceColumn() {
        return getPriceListColumn();
    }

    public void setPriceColumn(String priceListColumn) {
        setPriceListColumn(priceListColumn);
    }

    /**
     * Both aliases use validDate, so setValidityDate(d) followed by getValidDate() returns d.
     */
    public Date getValidityDate() {
        return getValidDate();
    }

    public void setValidityDate(Date validDate) {
        setValidDate(validDate);
    }

    /**
     * Returns the stocks list itself; stocks has no setter here, so it starts null and no method
     * in this class assigns it.
     */
    public List<Product> getProducts() {
        return getStocks();
    }

    public String getDocType() {
        return getDocumentType();
    }

    public void setDocType(String documentType) {
        setDocumentType(documentType);
    }

    /**
     * getVadeDay and setVadeDay read and write credit, a String, so a value like "30" is stored
     * and returned as text without a numeric check.
     */
    public String getVadeDay() {
        return getCredit();
    }

    public void setVadeDay(String credit) {
        setCredit(credit);
    }

    /**
     * getNumber and getSerial are read-only aliases for documentNumber and documentSerial;
     * documentSerial has no setter here.
     */
    public String getNumber() {
        return getDocumentNumber();
    }

    public String getSerial() {
        return getDocumentSerial();
    }

}
