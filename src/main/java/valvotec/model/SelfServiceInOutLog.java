/*
 * Records one entry or exit event with its date, status code, status text, location and RFID; the
 * alias getters forward to the base ones.
 */
package valvotec.model;

import java.util.Date;

public class SelfServiceInOutLog {

    private Date inOutDate;
    private int ioId;
    private int ioStatuCode;
    private String ioRFID;
    private String ioLocation;
    private String ioStatu;

    public Date getInOutDate() {
        return inOutDate;
    }

    public String getIoLocation() {
        return ioLocation;
    }

    public String getIoStatu() {
        return ioStatu;
    }

    public int getIoStatuCode() {
        return ioStatuCode;
    }

    public Date getDate() {
        return getInOutDate();
    }

    /**
     * getDirection returns the numeric ioStatuCode, not a text value; getStatus returns the text.
     */
    public int getDirection() {
        return getIoStatuCode();
    }

    public String getLocation() {
        return getIoLocation();
    }

    public String getStatus() {
        return getIoStatu();
    }

}
