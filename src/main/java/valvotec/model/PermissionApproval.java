/*
 * Carries one leave request for approval: the person's name, department and duty, the request
 * type, begin and finish dates both as strings and as Dates, day counts, document and personnel
 * ids, descriptions, status fields, and a list of earlier Permission records. All accessors are
 * getters. getDemandId, getStartDate and getEndDate are aliases for the document id and for the
 * string begin and finish dates.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class PermissionApproval {

    private String name;
    private String surname;
    private Date date;
    private String type;
    /**
     * beginDate and finishDate are strings, while stDate and fnDate are Dates. Nothing here
     * derives one from the other, and getStartDate and getEndDate return the strings.
     */
    private String beginDate;
    private String finishDate;
    /**
     * remainDay and permisDay are ints, so they read as 0 when not filled.
     */
    private int remainDay;
    private int permisDay;
    /**
     * An int, so an unset id reads as 0. getDemandId returns the same value.
     */
    private int documentId;
    private String personelId;
    private String descPermis;
    private String descAcceptReject;
    private String confirmStatu;
    private List<Permission> oldPerms;
    private Date stDate;
    private Date fnDate;
    private String statu;
    private Date workStartDate;
    private String activeRem;
    private String activePer;
    private String department;
    private String duty;
    private String rn;
    /**
     * Explicitly false, which is also the Java default. There is no setter, so isSwiped returns
     * false on a new instance.
     */
    private boolean swiped = false;

    public String getActivePer() {
        return activePer;
    }

    public String getActiveRem() {
        return activeRem;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getConfirmStatu() {
        return confirmStatu;
    }

    public Date getDate() {
        return date;
    }

    public String getDescPermis() {
        return descPermis;
    }

    public int getDocumentId() {
        return documentId;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public Date getFnDate() {
        return fnDate;
    }

    public String getName() {
        return name;
    }

    public List<Permission> getOldPerms() {
        return oldPerms;
    }

    public int getPermisDay() {
        return permisDay;
    }

    public String getPersonelId() {
        return personelId;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public Date getStDate() {
        return stDate;
    }

    public String getStatu() {
        return statu;
    }

    public String getSurname() {
        return surname;
    }

    public String getType() {
        return type;
    }

    public Date getWorkStartDate() {
        return workStartDate;
    }

    public boolean isSwiped() {
        return swiped;
    }

    public int getDemandId() {
        return getDocumentId();
    }

    public String getStartDate() {
        return getBeginDate();
    }

    public String getEndDate() {
        return getFinishDate();
    }

}
