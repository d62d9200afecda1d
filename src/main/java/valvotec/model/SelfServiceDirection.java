package valvotec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers a route's locations, events and alarms, along with total distance and fuel consumption.
 * The three lists start empty rather than null, so callers can iterate over them at once.
 */
public class SelfServiceDirection {

    private int totalDistance;

    public List<SelfServiceCarTrackTLocation> getLocations() {
        return locations;
    }

    private List<SelfServiceCarTrackTLocation> locations=new ArrayList<>();

    public List<SelfServiceTrackEvents> getEvents() {
        return events;
    }

    private List<SelfServiceTrackEvents> events=new ArrayList<>();

    public List<SelfServiceAlarmForm> getAlarms() {
        return alarms;
    }

    private List<SelfServiceAlarmForm> alarms =new ArrayList<>();
    /**
     * to60 through toend are ints with no accessors in this class.
     */
    private int to60;
    private int to90;
    private int to120;
    private int to150;
    private int toend;
    private double fuelCons;

    public int getTotalDistance() {
        return totalDistance;
    }

    public double getFuelCons() {
        return fuelCons;
    }
}
