/*
 * Carries one stored document: its name, title, subject, raw bytes, MIME type and who added it and
 * when. Several getters are aliases that forward to another getter, so getTitle, getDocId and
 * getDate always match getDocTitle, getId and getAddDate.
 */
package valvotec.model;

import java.util.Date;

/**
 * Doküman
 */
public class Document {

    private String id;
    private String documnetName;
    private String addUser;
    private Date addDate;
    private String addUserName;
    private String companyCode;
    private String docTitle;
    private String docSubject;
    private byte[] docData;
    private int docLength = 0;
    private String FileName;
    private String accountType;
    private String mimeType;

    public Date getAddDate() {
        return addDate;
    }

    public String getAddUserName() {
        return addUserName;
    }

    /**
     * Returns the stored array itself, so writes to the returned bytes change this document's
     * content.
     */
    public byte[] getDocData() {
        return docData;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getDocumnetName() {
        return documnetName;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Stores the caller's array reference without copying, so later changes the caller makes to
     * that array show up here.
     */
    public void setDocData(byte[] docData) {
        this.docData = docData;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public void setDocumnetName(String documnetName) {
        this.documnetName = documnetName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return getDocTitle();
    }

    public String getDocId() {
        return getId();
    }

    public String getAddUser() {
        return addUser;
    }

    public Date getDate() {
        return getAddDate();
    }

}
