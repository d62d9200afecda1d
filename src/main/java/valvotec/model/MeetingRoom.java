package valvotec.model;

/**
 * Toplantı odası için kullanılan model
 */
public class MeetingRoom {

    private String id;
    private String name;
    private String code;
    /**
     * The ratio is a float, while todayMeetCount is a String. No methods are declared.
     */
    private float solidityRatio;
    private String todayMeetCount;

}
