/*
 * Declares a document's person, type, start and finish dates (as both strings and Dates), day
 * counts and status fields, all private and with no methods in this class.
 */
package valvotec.model;

import java.util.Date;

public class Purchase {

    private int documentId;
    private String name;
    private String surname;
    private String duty;
    private String department;
    private String personelId;
    private String type;
    private String beginDate;
    private String finishDate;
    private String statu;
    private int remainDay;
    private Date stDate;
    private Date fnDate;
    private int permisDay;
    private String descPermis;
    private String descAcceptReject;
    private Date date;
    private Date workStartDate;
    private String rn;
    private String confirmStatu;
}
