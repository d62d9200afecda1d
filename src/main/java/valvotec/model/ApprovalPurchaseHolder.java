/*
 * Carries one purchase approval document. It holds header data, dates, the demander, a list of
 * ApprovalPurchasePerson entries and a list of ApprovalPurchaseProduct lines. Only some fields
 * have getters, and none has a setter in this class.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class ApprovalPurchaseHolder {

    /**
     * approveStatu and demandStatuCode are Strings, while docStatu further down is an int.
     */
    private String approveStatu;
    private Date date;
    private String demandDesc;
    private String demandStatuCode;
    private String demander;
    private String demandStatus;
    private String dfpCode;
    private Date docDate;
    /**
     * Starts at -1, so getDocId returns -1 for a holder whose id was never assigned, which tells
     * it apart from id 0.
     */
    private int docId = -1;
    private String docSerialNo;
    private int docStatu;
    private String name;
    private String surname;
    /**
     * Both lists are returned as the stored references, so changes made to a returned list show in
     * this holder.
     */
    private List<ApprovalPurchasePerson> peopleDescs;
    private List<ApprovalPurchaseProduct> appProducts;
    private Date terminDate;
    private String personelId;
    /**
     * totalAmount, rn, seriNo, companyCode, orderStatus, currentName and status have no getter in
     * this class.
     */
    private double totalAmount;
    private String rn;
    private String seriNo;
    private String companyCode;
    private String orderStatus;
    private String currentName;
    private String status;

    public ApprovalPurchaseHolder() {
    }

    public List<ApprovalPurchaseProduct> getAppProducts() {
        return appProducts;
    }

    public String getApproveStatu() {
        return approveStatu;
    }

    public Date getDate() {
        return date;
    }

    public String getDemandDesc() {
        return demandDesc;
    }

    public String getDemandStatuCode() {
        return demandStatuCode;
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

    public String getPersonelId() {
        return personelId;
    }

    public String getSurname() {
        return surname;
    }

    public Date getTerminDate() {
        return terminDate;
    }
    
    
    
}
