/*
 * Holds an item's name, code, info, document id, receive date and its ApprovalPurchaseStock rows.
 * Only the date and the list have getters.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.Date;

public class ApprovalPurchaseItemDetail {
    
    private String name;
    private String code;
    private String info;
    private String docId;
    private Date receiveDate;

    private ArrayList<ApprovalPurchaseStock> wares;

    public ApprovalPurchaseItemDetail() {
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    public ArrayList<ApprovalPurchaseStock> getWares() {
        return wares;
    }
    
    
}
