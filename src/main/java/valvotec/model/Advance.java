/*
 * Holds one advance record with an amount, currency, date, personnel entry, department,
 * description and status texts, all read through getters.
 */
package valvotec.model;

import java.util.Date;

public class Advance {
    
    private double amount;
    /**
     * Defaults to "TRY" when nothing else assigns currency.
     */
    private String currency = "TRY";
    private Date date;
    private String deptName;
    private String descApprove;
    private String description;
    private String id;
    private General personel;
    private String status;
    private String company;

    public Advance() {
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDate() {
        return date;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDescApprove() {
        return descApprove;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public General getPersonel() {
        return personel;
    }

    public String getStatus() {
        return status;
    }

    

    /**
     * Alias for getId that returns the same id string.
     */
    public String getDemandId() {
        return getId();
    }

}
