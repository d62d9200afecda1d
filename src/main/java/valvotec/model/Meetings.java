/*
 * Summary row for one meeting: code, name, adding user, start and end hours, participant count as
 * a string, activity type and status. getStartTime and getEndTime alias getStartHour and
 * getEndHour, and this class has no setters.
 */
package valvotec.model;

public class Meetings {

    private String meetingCode;
    private String meetingName;
    private String meetingAddUser;
    private String endHour;
    private String startHour;
    private String participantCount;
    private String actType;
    private String statuMeet;

    public String getEndHour() {
        return endHour;
    }

    public String getMeetingAddUser() {
        return meetingAddUser;
    }

    public String getMeetingCode() {
        return meetingCode;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getParticipantCount() {
        return participantCount;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStartTime() {
        return getStartHour();
    }

    public String getEndTime() {
        return getEndHour();
    }

}
