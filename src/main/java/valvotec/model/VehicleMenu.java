/*
 * Read-only vehicle summary whose fields are all strings; with no setters, each stays null unless
 * filled from outside this class.
 */
package valvotec.model;

public class VehicleMenu {

    private String id;
    private String plate;
    private String brand;
    private String model;
    private String odometer;
    private String hrCode;

    public String getId() {
        return id;
    }

    public String getPlate() {
        return plate;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getHrCode() {
        return hrCode;
    }
}
