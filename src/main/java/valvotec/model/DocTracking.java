/*
 * Holds one tracked document record: who added and updated it, its type and sender, its status and
 * result, its confirmation and the personnel assigned to it. The class defines only getters and no
 * setters or constructor, so no method here assigns a field. Fields start at Java defaults, null
 * for objects and false for the boolean, and each getter returns its field as stored.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

/**
 * Belge Takip Modeli
 */
public class DocTracking {

    private String id;
    private Date addDate;
    private Date updDate;
    private String docDesc;
    private String docNumber;
    /**
     * docPriority is a primitive boolean, so it reads false when never assigned, unlike the
     * nullable String and General fields around it.
     */
    private boolean docPriority;
    private String desc;
    private String personelName;
    private String deptName;
    private String auth;
    private General docType;
    private General addUser;
    private General updUser;
    private String status;
    private String resultDesc;
    private String senderUser;
    private General senderType;
    private String senderNumber;
    private String senderTypeDesc;
    private Date confirmDate;
    private String confirmPersonel;
    private List<User> personels;
    private General shippingCompany;
    private String shipCompName;
    private String formNumber;
    private String imgId;
    private String imgCount;

    public Date getAddDate() {
        return addDate;
    }

    public General getAddUser() {
        return addUser;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public String getConfirmPersonel() {
        return confirmPersonel;
    }

    public String getDesc() {
        return desc;
    }

    public String getDocDesc() {
        return docDesc;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public General getDocType() {
        return docType;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public String getId() {
        return id;
    }

    public String getImgId() {
        return imgId;
    }

    /**
     * Returns the list reference itself, so a caller that changes the returned list also changes
     * this record's personnel.
     */
    public List<User> getPersonels() {
        return personels;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public General getSenderType() {
        return senderType;
    }

    public String getSenderTypeDesc() {
        return senderTypeDesc;
    }

    public String getSenderUser() {
        return senderUser;
    }

    public General getShippingCompany() {
        return shippingCompany;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The boolean getter uses the is-prefix, so bean-style readers see the property as
     * docPriority.
     */
    public boolean isDocPriority() {
        return docPriority;
    }

}
