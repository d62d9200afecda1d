/*
 * Pairs the tracked vehicles with the fleets they belong to; neither getter copies or checks its
 * list.
 */
package valvotec.model;

import java.util.List;

public class VehTrackHolder {

    private List<VehTrackVehicle> vehicles;
    private List<VehTrackFilo> filos;

    public List<VehTrackVehicle> getVehicles() {
        return vehicles;
    }

    public List<VehTrackFilo> getFilos() {
        return filos;
    }
}
