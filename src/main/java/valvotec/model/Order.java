/*
 * Describes an order document: customer and sales people, document type, serial and number, dates,
 * payment and shipment data, discount figures, ProjGain lists, and the stocked products with their
 * totals. Only getters are offered. The methods at the end are aliases for other getters, giving
 * alternative names such as getDocPrefix for the serial and getProducts for the stock list, so
 * each pair always reports the same field.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class Order {
    
    private General customer;
    
    private Date date;
    
    private String description;
    
    private String documentType;
    
    private String documentSerial;

    private String documentNumber;
    
    private String account;
    
    /**
     * A primitive int, so an unset count reads as 0 rather than null, unlike the Date fields
     * beside it.
     */
    private int expiryDayCount;
    
    /**
     * Separate from expiryDayCount. Nothing here derives one from the other, so the two can
     * disagree.
     */
    private Date expiryDate;
    
    private Date beginDate;
    
    private Date endDate;
    
    private Shipment shipment;
    
    private String payType;

    private String status;

    private General saleRepresantive;

    private String id; 

    private Currency currency;
    
    /**
     * The discount figures are primitive doubles, so an order without them reads 0.0 rather than
     * missing.
     */
    private double deepDiscRate;
            
    private double deepDiscAmount;
    
    private double deepDiscWanted;
    
    private double discountTotal;
    
    /**
     * Held as a String, unlike the double discount fields, so it is returned exactly as stored
     * with no numeric handling.
     */
    private String amount;
    
    private MailData data;
    
    private String addDate;
    
    private String addUser;
    
    private String updDate;
    
    private String updUser;
    
    /**
     * project and karmasraf are both ProjGain lists. Their getters return the stored lists
     * themselves.
     */
    private List<ProjGain> project;
    
    private List<ProjGain> karmasraf;
    
    private String desc;

    private String descus;

    private String returnType;

    private String contract;
    
    private String confStatu;
    
    private String relatedCompany;
    
    private List<Product> stocks;

    private String salesman;
    
    private ProductTotal totals;
    private String firstName;
    private String lastName;
    private General didPerson;
    private General willPerson;

    public String getAmount() {
        return amount;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public String getConfStatu() {
        return confStatu;
    }

    public String getContract() {
        return contract;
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

    public String getDesc() {
        return desc;
    }

    public String getDescription() {
        return description;
    }

    public String getDescus() {
        return descus;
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

    public Date getExpiryDate() {
        return expiryDate;
    }

    public int getExpiryDayCount() {
        return expiryDayCount;
    }

    public String getId() {
        return id;
    }

    public List<ProjGain> getKarmasraf() {
        return karmasraf;
    }

    public String getPayType() {
        return payType;
    }

    public List<ProjGain> getProject() {
        return project;
    }

    public String getRelatedCompany() {
        return relatedCompany;
    }

    public String getReturnType() {
        return returnType;
    }

    public General getSaleRepresantive() {
        return saleRepresantive;
    }

    public String getSalesman() {
        return salesman;
    }

    public Shipment getShipment() {
        return shipment;
    }

    public String getStatus() {
        return status;
    }

    public List<Product> getStocks() {
        return stocks;
    }
    
    

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public General getDidPerson() {
        return didPerson;
    }

    public General getWillPerson() {
        return willPerson;
    }

    /**
     * Alias of getConfStatu. It reads through the getter, so both names return the same value.
     */
    public String getApprovalStatus() {
        return getConfStatu();
    }

    public String getDocNumber() {
        return getDocumentNumber();
    }

    /**
     * Exposes the serial as the document prefix; getDocPrefix and getDocumentSerial share one
     * field.
     */
    public String getDocPrefix() {
        return getDocumentSerial();
    }

    public String getDocType() {
        return getDocumentType();
    }

    public Date getOrderDate() {
        return getDate();
    }

    /**
     * Alias of getStocks. It returns the same List instance, so changes made through either name
     * are seen by both.
     */
    public List<Product> getProducts() {
        return getStocks();
    }

    /**
     * Returns description, not desc or descus, which have their own getters.
     */
    public String getReturnDescription() {
        return getDescription();
    }

}
