/*
 * Carries one tracked vehicle's data (identity, plate, type, fleet link, last position, speed and
 * distance readings, image ids) and tells the fleet tree which row layout draws it. Only getters
 * are declared, so every field keeps its Java default (null, false or 0) unless it is filled from
 * outside this class. filoCode links the vehicle to the VehTrackFilo whose code matches, and the
 * nested Location holds its last known position.
 */
package valvotec.model;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import valvotec.mepsanwflow.R;

public class VehTrackVehicle implements LayoutItemType {

    private String vehicleId;
    private String name;
    private String plate;
    private String person;
    private String type;
    private String color;
    private String description;
    private String filoCode;
    private String responsibleCode;
    /**
     * Null until a position is given, so check it before reading latitude or longitude.
     */
    private Location location;
    private boolean active;
    /**
     * speed is the only numeric reading; altitude, dailyRoute and odometer are text and need
     * parsing before any arithmetic.
     */
    private double speed;
    private String altitude;
    private String dailyRoute;
    private String odometer;
    /**
     * Both image ids are ints, so a missing value reads as 0, not null.
     */
    private int imageId;
    private int photoDocId;

    public String getVehicleId() {
        return vehicleId;
    }

    public String getName() {
        return name;
    }

    public String getPlate() {
        return plate;
    }

    public String getPerson() {
        return person;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getFiloCode() {
        return filoCode;
    }

    public String getResponsibleCode() {
        return responsibleCode;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isActive() {
        return active;
    }

    public double getSpeed() {
        return speed;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getDailyRoute() {
        return dailyRoute;
    }

    public String getOdometer() {
        return odometer;
    }

    public int getImageId() {
        return imageId;
    }

    public int getPhotoDocId() {
        return photoDocId;
    }

    /** In the fleet tree a vehicle is shown with the fleet list's vehicle row. */
    @Override
    public int getLayoutId() {
        return R.layout.item_selfservice_cartrack_filos;
    }

    /**
     * Last known position of the vehicle; code carries the address text.
     */
    public static class Location {

        /**
         * The coordinates are strings; a map needs them parsed, and Double.parseDouble throws on
         * null or blank text.
         */
        private String latitude;
        private String longitude;
        private String code;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getCode() {
            return code;
        }
    }
}
