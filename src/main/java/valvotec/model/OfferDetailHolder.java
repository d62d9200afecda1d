/*
 * Carries one Offer together with the General option lists used to show or edit it, including
 * kdvRates. Nothing here can be set: the getters return the stored references. The four
 * plural-named methods at the end are aliases that call the singular getters, so both names always
 * yield the same list.
 */
package valvotec.model;

import java.util.List;

public class OfferDetailHolder {
    
    private List<General> docTypes; 
    private List<General> paytypes;
    private List<General> currency; 
    private List<General> shipmentTypes;
    private List<General> statu; 
    private List<General> priceList;
    private List<General> kdvRates;
    private Offer offer;

    public List<General> getDocTypes() {
        return docTypes;
    }

    public List<General> getPaytypes() {
        return paytypes;
    }

    public List<General> getCurrency() {
        return currency;
    }

    public List<General> getShipmentTypes() {
        return shipmentTypes;
    }

    public List<General> getStatu() {
        return statu;
    }

    public List<General> getPriceList() {
        return priceList;
    }

    public List<General> getKdvRates() {
        return kdvRates;
    }

    public Offer getOffer() {
        return offer;
    }
    
    
    

    /**
     * Alias of getCurrency. It reads through that getter rather than the field, so the two stay in
     * step if getCurrency is overridden.
     */
    public List<General> getCurrencies() {
        return getCurrency();
    }

    public List<General> getPriceLists() {
        return getPriceList();
    }

    public List<General> getStatuses() {
        return getStatu();
    }

    public List<General> getPaymentTypes() {
        return getPaytypes();
    }

}
