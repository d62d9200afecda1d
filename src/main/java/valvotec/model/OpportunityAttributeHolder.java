/*
 * Groups the six General option lists an opportunity form draws on: next steps, stages,
 * currencies, opportunity types, types and sources. Only getters exist. Each returns the stored
 * list itself, so callers share, and can alter, the same list objects.
 */
package valvotec.model;

import java.util.List;

public class OpportunityAttributeHolder {

    private List<General> nextstep;
    private List<General> stage;
    private List<General> currency;
    private List<General> oppType;
    private List<General> type;
    private List<General> oppSource;

    public List<General> getCurrency() {
        return currency;
    }

    public List<General> getNextstep() {
        return nextstep;
    }

    public List<General> getOppSource() {
        return oppSource;
    }

    public List<General> getOppType() {
        return oppType;
    }

    public List<General> getStage() {
        return stage;
    }

    public List<General> getType() {
        return type;
    }

}
