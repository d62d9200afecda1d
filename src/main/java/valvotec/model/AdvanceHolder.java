/*
 * Pairs an Advance with a list of currency entries, both returned as the stored references.
 */
package valvotec.model;

import java.util.List;

public class AdvanceHolder {
    
    private Advance advance;
    private List<General> currencies;

    public AdvanceHolder() {
    }

    public Advance getAdvance() {
        return advance;
    }

    public List<General> getCurrencies() {
        return currencies;
    }
    
    
    
}
