/*
 * Pairs two lists of stock configuration data for an offer product. The fields have no access
 * modifier, so classes in valvotec.model can read them directly as well as through getters.
 */
package valvotec.model;

import java.util.List;

public class CrmOfferProductConfigHolder {

    List<StockConfigure> configures;
    List<StockConfig> configs;

    public List<StockConfig> getConfigs() {
        return configs;
    }

    public List<StockConfigure> getConfigures() {
        return configures;
    }
}
