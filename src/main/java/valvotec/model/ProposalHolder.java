/*
 * Carries one Proposal together with four General lists named after its four currency fields. The
 * getters return the stored lists, which are null when not filled.
 */
package valvotec.model;

import java.util.List;

public class ProposalHolder {
    private Proposal proposal;
    private List<General> spending_curr;
    private List<General> workmanship_curr;
    private List<General> yearly_curr;
    private List<General> amount_curr;

    public List<General> getAmountCurr() {
        return amount_curr;
    }

    public Proposal getProposal() {
        return proposal;
    }

    public List<General> getSpendingCurr() {
        return spending_curr;
    }

    public List<General> getWorkmanshipCurr() {
        return workmanship_curr;
    }

    public List<General> getYearlyCurr() {
        return yearly_curr;
    }
}
