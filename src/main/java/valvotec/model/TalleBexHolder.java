/*
 * Wraps one TalleBex with its VehicleCustomer and the Customer and VehicleMenu lists that go with
 * it. The record and the vehicle customer have setters; the lists are read-only and null until
 * filled.
 */
package valvotec.model;

import java.util.List;

public class TalleBexHolder {

    private TalleBex talleBex;
    private VehicleCustomer vehicleCustomer;
    private List<Customer> customers;
    private List<VehicleMenu> vehicleMenus;

    public TalleBex getTalleBex() {
        return talleBex;
    }

    public void setTalleBex(TalleBex talleBex) {
        this.talleBex = talleBex;
    }

    public VehicleCustomer getVehicleCustomer() {
        return vehicleCustomer;
    }

    public void setVehicleCustomer(VehicleCustomer vehicleCustomer) {
        this.vehicleCustomer = vehicleCustomer;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public List<VehicleMenu> getVehicleMenus() {
        return vehicleMenus;
    }

    /**
     * Alias of getVehicleMenus, returning the same list.
     */
    public List<VehicleMenu> getVehicleMenuList() {
        return getVehicleMenus();
    }
}
