/*
 * Holds shipment details: type, warehouse code and location, delivery type and date, a General
 * customer and a Customer place. Access is read-only; getType, getWarehouse and
 * getWarehouseLocation return shipmentType, warehouseCode and wareLocation.
 */
package valvotec.model;

import java.util.Date;

public class Shipment {

    private String shipmentType;
    private String warehouseCode;
    private String deliveryType;
    /**
     * customer is a General while place is a Customer; the two are separate objects.
     */
    private General customer;
    private Date deliveryDate;
    private String wareLocation;
    private Customer place;

    public General getCustomer() {
        return customer;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getShipmentType() {
        return shipmentType;
    }

    public String getWareLocation() {
        return wareLocation;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public Customer getPlace() {
        return place;
    }

    public String getType() {
        return getShipmentType();
    }

    public String getWarehouse() {
        return getWarehouseCode();
    }

    public String getWarehouseLocation() {
        return getWareLocation();
    }

}
