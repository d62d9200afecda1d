/*
 * Holds one note: id, description, insert date and user, level, module, module id and an end date;
 * this class defines no accessors.
 */
package valvotec.model;

import java.util.Date;

/**
 * Not bilgilerini taşımak için kullanılan model
 */
public class Note {

    private String id;
    private String description;
    private Date insertDate;
    private String insertUser;
    private String level;
    private String module;
    private String moduleid;
    private Date enddate;

}
