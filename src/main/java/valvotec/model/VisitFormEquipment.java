/*
 * One equipment line of a visit form: a General type and brand, a quantity kept as text, and a
 * description; id can only be read.
 */
package valvotec.model;

public class VisitFormEquipment {

    private String id;
    private General type;
    private General brand;
    private String quantity;
    private String description;

    public String getId() {
        return id;
    }

    public General getType() {
        return type;
    }

    public void setType(General type) {
        this.type = type;
    }

    public General getBrand() {
        return brand;
    }

    public void setBrand(General brand) {
        this.brand = brand;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getMark and getMarkCount forward to getBrand and getQuantity, so setBrand and setQuantity
     * change what they return.
     */
    public General getMark() {
        return getBrand();
    }

    public String getMarkCount() {
        return getQuantity();
    }
}
