/*
 * Holds a recording's date and path; meetingCode is kept without an accessor.
 */
package valvotec.model;

import java.util.Date;

public class Records {

    private Date recDate;
    private String recPath;
    private String meetingCode;

    public Date getRecDate() {
        return recDate;
    }

    public String getRecPath() {
        return recPath;
    }

}
