/*
 * Holds one dated entry with a name and description text, read through getters only.
 */
package valvotec.model;

import java.util.Date;

public class ApprovalPurchasePerson {
    
    
    private Date date;
    private String desc;
    private String name;

    public ApprovalPurchasePerson() {
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    
    
}
