/*
 * Carries one purchase order approval. It holds document header data, dates, the supplier, a list
 * of BuyOrderProduct lines and a list of ApprovalPurchasePerson entries. Besides plain getters it
 * has alias getters that return the same values under other names, and no field has a setter.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class BuyOrderApproval {
    
    private String approveStatu;
    private Date date;
    private String demandDesc;
    private String demander;
    private String dfpCode;
    private Date docDate;
    /**
     * Starts at -1, so getDocId returns -1 when no id was assigned.
     */
    private int docId = -1;
    private String docSerialNo;
    private int docStatu;
    private String name;
    private String surname;
    private List<ApprovalPurchasePerson> peopleDescs;
    private List<BuyOrderProduct> appProducts;
    private Date terminDate;
    private double totalAmount;
    private String rn;
    private String seriNo;
    private String companyCode;
    private String suppPersonelCode;
    private String orderStatus;
    private String currentName;
    private String status;
    private String orderStatuCode;
    private String suppName;

    public BuyOrderApproval() {
    }
    
    public List<BuyOrderProduct> getAppProducts() {
        return appProducts;
    }

    public String getApproveStatu() {
        return approveStatu;
    }

    public Date getDate() {
        return date;
    }

    public String getDemander() {
        return demander;
    }

    public String getDfpCode() {
        return dfpCode;
    }

    public Date getDocDate() {
        return docDate;
    }

    public int getDocId() {
        return docId;
    }

    public String getDocSerialNo() {
        return docSerialNo;
    }

    public int getDocStatu() {
        return docStatu;
    }

    public String getName() {
        return name;
    }

    public List<ApprovalPurchasePerson> getPeopleDescs() {
        return peopleDescs;
    }

    public Date getTerminDate() {
        return terminDate;
    }

  

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getSuppName() {
        return suppName;
    }

    public String getSeriNo() {
        return seriNo;
    }

    
    
    
    

    public List<ApprovalPurchasePerson> getPersons() {
        return getPeopleDescs();
    }

    public List<BuyOrderProduct> getProducts() {
        return getAppProducts();
    }

    /**
     * Returns docSerialNo, not seriNo, which has its own getter getSeriNo.
     */
    public String getDocSeriNo() {
        return getDocSerialNo();
    }

    /**
     * Returns demander, not name or surname.
     */
    public String getPersonName() {
        return getDemander();
    }

    /**
     * Returns the int docStatu; the String status field has no getter.
     */
    public int getStatus() {
        return getDocStatu();
    }

    public String getSupplierName() {
        return getSuppName();
    }

}
