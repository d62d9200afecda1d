/*
 * Pairs a property id and a property value with one SelfServiceCarTrackTLocation; all three are
 * read-only.
 */
package valvotec.model;

public class SelfServiceTrackEvents {
    private String propertyId;
    private String property;

    public SelfServiceCarTrackTLocation getLocation() {
        return location;
    }

    private SelfServiceCarTrackTLocation location;

    public String getProperty() {
        return property;
    }

    public String getPropertyId() {
        return propertyId;
    }
}
