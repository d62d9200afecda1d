/*
 * Holds one entry of the presence tracks list: name, fuel, year, plate and color. All five are
 * strings with getters only, so the year is text rather than a number.
 */
package valvotec.model;

public class PresenceTrack {

    private String trackName;
    private String trackFuel;
    private String trackYear;
    private String trackPlate;
    private String trackColor;

    public String getTrackColor() {
        return trackColor;
    }

    public String getTrackFuel() {
        return trackFuel;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getTrackPlate() {
        return trackPlate;
    }

    public String getTrackYear() {
        return trackYear;
    }

}
