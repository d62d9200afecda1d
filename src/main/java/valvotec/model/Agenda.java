/*
 * Holds one agenda entry: subject, owner, start and end dates, and area texts.
 */
package valvotec.model;

import java.util.Date;

public class Agenda {
    
    private String description;
    private Date endDate;
    private String id;
    private General owner;
    /**
     * This is the only field with a setter, so it is the one value callers can change through this
     * class.
     */
    private boolean section;
    private Date startDate;
    private String subject;
    private String whichArea;
    private String whichAreaType;

    public Agenda() {
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public General getOwner() {
        return owner;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getWhichArea() {
        return whichArea;
    }

    public String getWhichAreaType() {
        return whichAreaType;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }
    
    
    
}
