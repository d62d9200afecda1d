/*
 * Holds one tracked position: latitude, longitude, angle and speed as strings, a GPS time held
 * both as a Date and as the frmgpsTime string, plus altitude and address. Most fields have a
 * getter and a setter; address has no setter, and receivedTime has no accessor.
 */
package valvotec.model;

import java.util.Date;

public class SelfServiceCarTrackTLocation {
    private String longitude;
    private String latitude;
    private String angle;
    private String speed;


    /**
     * frmgpsTime and gpsTime are set by separate setters and are not synced, so one can change
     * without the other.
     */
    private String frmgpsTime;
    private String address;
    private Date receivedTime;
    private Date gpsTime;
    private double altitude;


    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAngle() {
        return angle;
    }

    public String getFrmgpsTime() {
        return frmgpsTime;
    }

    public Date getGpsTime() {
        return gpsTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public void setFrmgpsTime(String frmgpsTime) {
        this.frmgpsTime = frmgpsTime;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    /**
     * Latitude and longitude are strings, so callers parse them before any map or distance use; no
     * format is checked here.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
