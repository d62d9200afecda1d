/*
 * Holds one company activity record: code, name, type, start and finish dates, subject, attendance
 * data, status and an attender list.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class CompanyActivity {

    private String code;
    private String name;
    private String type;
    private Date start;
    private Date finish;
    private String subject;
    private String aim;
    /**
     * Stored as text, separate from the size of attenders.
     */
    private String numOfAttend;
    private String decisions;
    private String placeType;
    private String desc;
    private String company;
    private String addUser;
    private String statu;
    private String statuDesc;
    private double hourInterval;
    private List<User> attenders;

    /**
     * Defaults to "C".
     */
    private String actType = "C";

    public CompanyActivity() {
    }

}
