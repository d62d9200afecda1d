/*
 * Bundles the option lists for an offer form, each a list of General entries, together with a
 * serial string. Only the serial has a setter. Each getter returns the stored list itself, so
 * editing a returned list changes the holder's own state.
 */
package valvotec.model;

import java.util.List;

public class OfferAttributeHolder {

    private List<General> docTypes;
    private List<General> paytypes;
    private List<General> currency;
    private List<General> shipmentTypes;
    private List<General> statu;
    private List<General> priceList;
    private String serial;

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

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
    
    
}
