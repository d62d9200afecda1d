package valvotec.model;

import java.util.Date;

/**
 * Holds one alarm record: its type, date, names, and current and set alarm values as strings.
 * person, plate, otmId, lat and lng have no accessors here.
 */
public class SelfServiceAlarmForm {
    private String type;
    private Date date;
    private String vname;
    private String name;
    private String alarmcur;

    public String getAlarmSet() {
        return alarmSet;
    }

    public String getAlarmcur() {
        return alarmcur;
    }

    private String alarmSet;

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVname() {
        return vname;
    }
    private String person;
    private String plate;
    private String otmId;
    private String lat;
    private String lng;
}
