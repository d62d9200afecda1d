/*
 * Mutable record that links an id to a Customer and carries step, stepDate, statu, distance, time
 * and the current coordinates, each except customer as a string.
 */
package valvotec.model;

public class VehicleCustomer {

    private String id;
    private Customer customer;
    private String step;
    private String stepDate;
    private String statu;
    private String distance;
    /**
     * time is the only field without a setter, so code using this class can read it but not change
     * it.
     */
    private String time;
    /**
     * Coordinates are kept as text; parse them before using them as numbers.
     */
    private String currentLat;
    private String currentLng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStepDate() {
        return stepDate;
    }

    public void setStepDate(String stepDate) {
        this.stepDate = stepDate;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public String getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(String currentLat) {
        this.currentLat = currentLat;
    }

    public String getCurrentLng() {
        return currentLng;
    }

    public void setCurrentLng(String currentLng) {
        this.currentLng = currentLng;
    }
}
