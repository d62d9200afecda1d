/*
 * Groups six lists of General entries that describe activity attributes and exposes them through
 * getters. Several getters are alternate names that call another getter instead of reading a
 * field. No setter or constructor in this class assigns the lists, and subjectList has no getter
 * at all.
 */
package valvotec.model;

import java.util.List;

public class ActivityAttributeHolder {

    private List<General> activityTypes;
    private List<General> locTypes;
    private List<General> prioritys;
    private List<General> status;
    private List<General> timingTypes;
    private List<General> subjectList;

    public ActivityAttributeHolder() {
    }

    public List<General> getActivityTypes() {
        return activityTypes;
    }

    public List<General> getLocTypes() {
        return locTypes;
    }

    public List<General> getPrioritys() {
        return prioritys;
    }

    public List<General> getStatus() {
        return status;
    }

    public List<General> getTimingTypes() {
        return timingTypes;
    }

    

    /**
     * The alias getters return the same list reference as the getter they call. For example,
     * getLocationTypes and getLocations both yield locTypes, and getStatuses yields status.
     */
    public List<General> getPriorities() {
        return getPrioritys();
    }

    public List<General> getLocationTypes() {
        return getLocTypes();
    }

    public List<General> getLocations() {
        return getLocTypes();
    }

    public List<General> getStatuses() {
        return getStatus();
    }

    public List<General> getTypes() {
        return getActivityTypes();
    }

}
