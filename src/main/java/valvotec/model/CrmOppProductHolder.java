/*
 * Bundles a list of products with the currency options shown beside them.
 */
package valvotec.model;

import java.util.List;

public class CrmOppProductHolder {

    private List<Product> products;
    private List<General> currencys;

    public List<General> getCurrencys() {
        return currencys;
    }

    public List<Product> getProducts() {
        return products;
    }
}
