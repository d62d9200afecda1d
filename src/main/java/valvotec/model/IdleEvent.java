/*
 * Records one idle period with start and finish locations, an idle time and a duration, set
 * through setters. getStatus returns propertyValue, which starts at "1" and has no setter, and no
 * method here changes it.
 */
package valvotec.model;

/**
 * Idle event bilgilerini taşımak için kullanılan model
 */
public class IdleEvent {

    private String propertyValue = "1";
    private String idleTime;
    private SelfServiceCarTrackTLocation start;
    private SelfServiceCarTrackTLocation finish;
    private String duration;

    /**
     * Leaves start, finish, idleTime and duration null until their setters run.
     */
    public IdleEvent() {

    }

    public SelfServiceCarTrackTLocation getFinish() {
        return finish;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public SelfServiceCarTrackTLocation getStart() {
        return start;
    }

    public void setFinish(SelfServiceCarTrackTLocation finish) {
        this.finish = finish;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public void setStart(SelfServiceCarTrackTLocation start) {
        this.start = start;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return propertyValue;
    }

}
