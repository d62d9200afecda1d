/*
 * Pairs an amount kept as text with its currency as a General entry. Both are plain read-write
 * fields, so neither is validated or converted here.
 */
package valvotec.model;

public class Price {

    private String amount;
    private General currency;

    public String getAmount() {
        return amount;
    }

    public General getCurrency() {
        return currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(General currency) {
        this.currency = currency;
    }

}
