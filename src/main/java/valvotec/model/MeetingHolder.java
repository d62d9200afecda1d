/*
 * Carries what a meeting tab shows: one Meeting plus General lists for activity kinds, activity
 * types, meeting statuses, participant users and external participants. Each of these has a
 * getter. actKind and actType have no setter here, so no method in this class fills them.
 */
package valvotec.model;

import java.util.List;

/**
 * Toplantı sekmesi için kullanılacak bilgileri tasır
 */
public class MeetingHolder
{
    private Meeting meeting;
    private List<General> actKind;
    private List<General> actType;
    private List<General> statuMeet;
    private List<General> participantUsers;
    private List<General> extParticipants;
    
    public List<General> getActKind()
    {
        return actKind;
    }

    public List<General> getActType()
    {
        return actType;
    }

    public List<General> getExtParticipants()
    {
        return extParticipants;
    }

    public Meeting getMeeting()
    {
        return meeting;
    }

    public List<General> getParticipantUsers()
    {
        return participantUsers;
    }

    public List<General> getStatuMeet()
    {
        return statuMeet;
    }

    public void setExtParticipants(List<General> extParticipants)
    {
        this.extParticipants = extParticipants;
    }

    /**
     * Stores the reference, so later edits to that Meeting object are seen through getMeeting.
     */
    public void setMeeting(Meeting meeting)
    {
        this.meeting = meeting;
    }

    public void setParticipantUsers(List<General> participantUsers)
    {
        this.participantUsers = participantUsers;
    }

    public void setStatuMeet(List<General> statuMeet)
    {
        this.statuMeet = statuMeet;
    }  
}
