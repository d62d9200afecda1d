package valvotec.model;

import java.util.List;

/**
 * Package-private lists, so any class in valvotec.model can assign them directly.
 */
public class PresenceHolder {

    List<PresenceOther> others;
    List<PresenceTrack> tracks;

    public List<PresenceOther> getOthers() {
        return others;
    }

    public List<PresenceTrack> getTracks() {
        return tracks;
    }

}
