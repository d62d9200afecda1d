/*
 * Holds one incoming e-invoice: reference number, receive and issue dates, party, monetary
 * amounts, currency code, workflow status and the confirming personnel. Only getters are defined,
 * so no method here assigns any field.
 */
package valvotec.model;

import java.util.List;

/**
 * Gelen e-fatura
 */
public class EInvoice {

    private String id;
    private String refNum;
    /**
     * Dates are plain strings here, unlike the Date fields of other models, so this class does no
     * parsing or format check.
     */
    private String receiveDate;
    private String issueDate;
    private String partyId;
    private String partyName;
    /**
     * The amounts are boxed Double, so each getter can return null when no value was given, and
     * unboxing that null into a double throws NullPointerException.
     */
    private Double allowAnceAmount;
    private Double lineExtAmount;
    private Double taxAmount;
    private Double payAbleAmount;
    private String docCurrCode;
    private String confirmDate;
    private String confirmPersonel;
    private String wfStatus;
    private String wfDesc;
    private String senderDesc;
    private List<User> personel;

    public Double getAllowAnceAmount() {
        return allowAnceAmount;
    }

    public String getConfirmDate() {
        return confirmDate;
    }

    public String getConfirmPersonel() {
        return confirmPersonel;
    }

    public String getDocCurrCode() {
        return docCurrCode;
    }

    public String getId() {
        return id;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public Double getLineExtAmount() {
        return lineExtAmount;
    }

    public String getPartyName() {
        return partyName;
    }

    public Double getPayAbleAmount() {
        return payAbleAmount;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public String getRefNum() {
        return refNum;
    }

    public String getSenderDesc() {
        return senderDesc;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public String getWfDesc() {
        return wfDesc;
    }

    public String getWfStatus() {
        return wfStatus;
    }
}
