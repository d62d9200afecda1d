/*
 * A read-only stage entry: its name, owner, a Price, two Date values for the stage date and termin
 * date, and text fields for probability, description and next step.
 */
package valvotec.model;

import java.util.Date;

public class Stage {

    private String stageName;
    private String owner;
    private Price price;
    private Date date;
    private Date terminDate;
    /**
     * Probability is a string, so no range is enforced here.
     */
    private String probability;
    private String description;
    private String nextStep;

    public String getStageName() {
        return stageName;
    }

    public String getOwner() {
        return owner;
    }

    public Price getPrice() {
        return price;
    }

    public Date getDate() {
        return date;
    }

    public Date getTerminDate() {
        return terminDate;
    }

    public String getProbability() {
        return probability;
    }

    public String getDescription() {
        return description;
    }

    public String getNextStep() {
        return nextStep;
    }
}
