/*
 * Describes one leave record: begin and end dates, a day count as a string, a description, an
 * approval note, name, status and type. It is read-only. Four aliases (getStartDate, getEndDate,
 * getDayCount, getDescription) read through the original getters, so both names always match.
 */
package valvotec.model;

import java.util.Date;

public class Permission {

    private Date begin;
    private Date end;
    /**
     * The day count is text, so it is returned as stored with no numeric parsing.
     */
    private String day;
    private String desc;
    private String descApprove;
    private String name;
    private String status;
    private String type;

    public Date getBegin() {
        return begin;
    }

    public String getDay() {
        return day;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescApprove() {
        return descApprove;
    }

    public Date getEnd() {
        return end;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Date getStartDate() {
        return getBegin();
    }

    public Date getEndDate() {
        return getEnd();
    }

    public String getDayCount() {
        return getDay();
    }

    public String getDescription() {
        return getDesc();
    }

    /** The kind of leave, shown in the list row. */
    public String getName() {
        return name;
    }
}
