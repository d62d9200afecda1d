/*
 * Holds one product line's catalog and pricing data as mostly string and double fields, exposed
 * through getters, a few setters, and alias getters that return the same value under another name.
 * Aliases such as getKdv, getNetTotal and getQuantity simply forward to a base getter, so each
 * pair always reads the same field, and changing that field changes both. Several fields,
 * including totalPrice, openQty and the three discount steps, have getters but no setter in this
 * class. No method computes or validates anything: totals, discounts and prices are returned
 * exactly as stored.
 */
package valvotec.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

public class Product {

    private String id;
    private Bitmap image;
    private String name;
    private String description;
    private String code;
    /**
     * price is a string kept apart from the double unitPrice. setPrice and setUnitPrice never
     * update each other, so a caller that changes one must change the other itself if both are
     * shown.
     */
    private String price;
    private String autoCompleteField;
    private String unit;
    /**
     * count is a string, so any arithmetic with unitPrice needs the caller to parse it; a null or
     * non-numeric value is stored without any check.
     */
    private String count;
    private double unitPrice;
    /**
     * There is no setter for totalPrice here, and it is not derived from unitPrice and count.
     * getTotalPrice and its four aliases read it, and it stays 0.0 unless it is filled some other
     * way.
     */
    private double totalPrice;
    private String configId;
    private String configName;
    private String configurable;
    /**
     * currency is a General object, not a code string, and stays null until setCurrency is called.
     */
    private General currency;
    /**
     * kdvPrice backs getKdvPrice, getKdv, getKdvSum and getKdvTotal, which all return this one
     * value.
     */
    private double kdvPrice;
    /**
     * discRate and discAmount are stored separately: setting one never recomputes the other, so a
     * rate of 10 with an amount of 0 stays exactly as given.
     */
    private double discRate;
    private double discAmount;
    private String kdvRate;
    private String kdvGroup;
    private String type;
    private String group;
    private String abcStatu;
    private String subStockStatu;
    private String inventoryStatu;

    private String gunConfigId;

    /**
     * Starts false and has no setter in this class, so isCanconfig returns false unless the field
     * is filled another way.
     */
    private boolean canconfig = false;
    private boolean priceEdit;

    public boolean isPriceEdit() {
        return priceEdit;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    private Date deliveryDate;

    public String getAbcStatu() {
        return abcStatu;
    }

    public String getGrowCode() {
        return growCode;
    }

    public String getGrowName() {
        return growName;
    }

    private String growCode;
    private String growName;


    public String getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(String deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    private String deliveryCount;

    /**
     * Returns the list field itself, not a copy, so adding to the returned list changes this
     * product, and getDocumentIds returns the same instance. It is null until filled, since there
     * is no initializer or setter here.
     */
    public ArrayList<String> getImageIdList() {
        return imageIdList;
    }

    private ArrayList<String> imageIdList;

    public String getAmount() {
        return amount;
    }

    /**
     * amount is a string separate from count; getQuantity returns amount, not count.
     */
    private String amount;

    private String companyCode;

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public String getUnit() {
        return unit;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    private String groupCode;
    private String groupName;

    public String getCatCode() {
        return catCode;
    }

    public String getCatName() {
        return catName;
    }

    private String catCode;
    private String catName;

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    private String brand;
    private String model;
    private String desc1;
    private String desc2;

    public String getProbability() {
        return probability;
    }

    private String probability;

    public String getStatu() {
        return statu;
    }

    private String statu;
    private String completed;
    private double disc6;
    private double disc5Amount;
    private String imageExist;

    public String getSellable() {
        return sellable;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getProductionType() {
        return productionType;
    }

    private String sellable;
    private String purchase;
    private String productionType;

    private String typeCode;
    private String typeName;
    private String guarantee;

    public boolean isCanconfig() {
        return canconfig;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImageId() {
        return imageId;
    }

    private String imageId;


    public String getConfigId() {
        return configId;
    }

    public String getConfigName() {
        return configName;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getConfigurable() {
        return configurable;
    }

    public General getCurrency() {
        return currency;
    }

    public String getKdvRate() {
        return kdvRate;
    }

    public String getKdvGroup() {
        return kdvGroup;
    }

    public String getGroup() {
        return group;
    }

    public double getDiscRate() {
        return discRate;
    }

    public double getKdvPrice() {
        return kdvPrice;
    }

    public double getDiscAmount() {
        return discAmount;
    }

    public String getCount() {
        return count;
    }

    public String getGunConfigId() {
        return gunConfigId;
    }

    public String getSubStockStatu() {
        return subStockStatu;
    }

    public String getInventoryStatu() {
        return inventoryStatu;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiscRate(double discRate) {
        this.discRate = discRate;
    }

    public void setDiscAmount(double discAmount) {
        this.discAmount = discAmount;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setGunConfigId(String gunConfigId) {
        this.gunConfigId = gunConfigId;
    }

    public void setCurrency(General currency) {
        this.currency = currency;
    }

    public void setKdvPrice(double kdvPrice) {
        this.kdvPrice = kdvPrice;
    }

    public void setKdvRate(String kdvRate) {
        this.kdvRate = kdvRate;
    }

    public void setKdvGroup(String kdvGroup) {
        this.kdvGroup = kdvGroup;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getDisc6() {
        return disc6;
    }

    public double getDisc5Amount() {
        return disc5Amount;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    private String delivery;

    /**
     * openQty and the three discount steps have getters only, so each stays at 0.0 through these
     * methods.
     */
    private double openQty;
    private double firstDiscount;
    private double secondDiscount;
    private double thirdDiscount;

    public double getOpenQty() {
        return openQty;
    }

    public double getFirstDiscount() {
        return firstDiscount;
    }

    public double getSecondDiscount() {
        return secondDiscount;
    }

    public double getThirdDiscount() {
        return thirdDiscount;
    }

    /**
     * Returns the discount amount, not the rate; getDiscountRate is the one that returns discRate.
     */
    public double getDiscount() {
        return getDiscAmount();
    }

    public double getKdv() {
        return getKdvPrice();
    }

    public double getKdvSum() {
        return getKdvPrice();
    }

    public double getKdvTotal() {
        return getKdvPrice();
    }

    /**
     * getNetSum, getNetPrice, getNetTotal and getTotalAmount all return totalPrice unchanged, with
     * no discount or kdv subtracted.
     */
    public double getNetSum() {
        return getTotalPrice();
    }

    public double getNetPrice() {
        return getTotalPrice();
    }

    public double getNetTotal() {
        return getTotalPrice();
    }

    public double getTotalAmount() {
        return getTotalPrice();
    }

    /**
     * getDate returns the delivery date field, the same Date reference that getDeliveryDate gives.
     */
    public Date getDate() {
        return getDeliveryDate();
    }

    public String getConfName() {
        return getConfigName();
    }

    public double getDiscountRate() {
        return getDiscRate();
    }

    public ArrayList<String> getDocumentIds() {
        return getImageIdList();
    }

    /**
     * The list price here is unitPrice itself, not the string price.
     */
    public double getListPrice() {
        return getUnitPrice();
    }

    public double getOpenAmount() {
        return getOpenQty();
    }

    /**
     * Returns the string amount field; count is a different field.
     */
    public String getQuantity() {
        return getAmount();
    }

}
