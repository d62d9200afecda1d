/*
 * Holds one expense line: date, amount and confirmed amount, description, expense type, document
 * number and type, status, image path and id, kdvGroup, payment type and links to customer,
 * activity, offer, order and task. Alias accessors such as getAmount, setDocCode, getDocumentId
 * and setDocumentName forward to the field-named accessors, so both naming styles share one field
 * each.
 */
package valvotec.model;

import java.util.Date;

/**
 * Fis islemleri için olusturulan model
 */
public class ExpenseItem {

    private String itemId;
    private String headerId;
    private Date itemDate;
    /**
     * itemAmount is a primitive double that defaults to 0.0; getAmount and setAmount read and
     * write it through getItemAmount and setItemAmount.
     */
    private double itemAmount;
    private double itemConfirmAmount;
    private String itemDesc;
    private String expenseType;
    private String itemDocNumber;
    private String itemDocType;
    private String itemCode;
    private String itemStatus;
    private String imagePath;
    private String imageId;
    private General kdvGroup;
    private String payType;
    private General customerId;
    private String activityId;
    private String activityPlanId;
    private String offerId;
    private String orderId;
    private String taskId;

    public String getExpenseType() {
        return expenseType;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getItemAmount() {
        return itemAmount;
    }

    public String getItemCode() {
        return itemCode;
    }

    public Date getItemDate() {
        return itemDate;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getItemDocNumber() {
        return itemDocNumber;
    }

    public String getItemDocType() {
        return itemDocType;
    }

    public String getItemId() {
        return itemId;
    }

    public General getKdvGroup() {
        return kdvGroup;
    }

    public String getPayType() {
        return payType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setItemAmount(double itemAmount) {
        this.itemAmount = itemAmount;
    }

    public void setItemDate(Date itemDate) {
        this.itemDate = itemDate;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemDocNumber(String itemDocNumber) {
        this.itemDocNumber = itemDocNumber;
    }

    public void setItemDocType(String itemDocType) {
        this.itemDocType = itemDocType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setKdvGroup(General kdvGroup) {
        this.kdvGroup = kdvGroup;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Date getDate() {
        return getItemDate();
    }

    public void setDate(Date itemDate) {
        setItemDate(itemDate);
    }

    public double getAmount() {
        return getItemAmount();
    }

    public void setAmount(double itemAmount) {
        setItemAmount(itemAmount);
    }

    /**
     * getDocCode and setDocCode work on itemDocNumber, not itemCode, so a value set with
     * setDocCode is read back by getItemDocNumber while getItemCode stays unchanged.
     */
    public String getDocCode() {
        return getItemDocNumber();
    }

    public void setDocCode(String itemDocNumber) {
        setItemDocNumber(itemDocNumber);
    }

    public String getDocType() {
        return getItemDocType();
    }

    public void setDocType(String itemDocType) {
        setItemDocType(itemDocType);
    }

    /**
     * Returns itemDocType, the same value as getDocType and getItemDocType, so changing the
     * document type also changes this prefix.
     */
    public String getFileNamePrefix() {
        return getItemDocType();
    }

    public String getId() {
        return getItemId();
    }

    public void setId(String itemId) {
        setItemId(itemId);
    }

    /**
     * There is no matching getDescription alias; read the text back with getItemDesc.
     */
    public void setDescription(String itemDesc) {
        setItemDesc(itemDesc);
    }

    /**
     * getDocumentId and setDocumentId map to imageId, while setDocumentName maps to imagePath;
     * there is no getDocumentName, so read the name back with getImagePath.
     */
    public String getDocumentId() {
        return getImageId();
    }

    public void setDocumentId(String imageId) {
        setImageId(imageId);
    }

    public void setDocumentName(String imagePath) {
        setImagePath(imagePath);
    }

}
