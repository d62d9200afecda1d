/*
 * Holds one entry of the presence others list: code, brand name, model, category and
 * presenceZimDate. All five fields are read through getters only and start as null.
 */
package valvotec.model;

import java.util.Date;

public class PresenceOther {

    private String presenceCode;
    private String presenceBrandName;
    private String presenceModel;
    private String presenceCategory;
    private Date presenceZimDate;

    public String getPresenceBrandName() {
        return presenceBrandName;
    }

    public String getPresenceCategory() {
        return presenceCategory;
    }

    public String getPresenceCode() {
        return presenceCode;
    }

    public String getPresenceModel() {
        return presenceModel;
    }

    public Date getPresenceZimDate() {
        return presenceZimDate;
    }

}
