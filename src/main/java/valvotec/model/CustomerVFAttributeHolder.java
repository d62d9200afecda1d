/*
 * Holds the lookup data for a customer form: a list of customer contacts, option lists for models,
 * equipment types, brands, fuel, LPG, CNG and pump types, and an address and a location string.
 * The second half of the class is aliases that return the same fields under other names.
 */
package valvotec.model;

import java.util.List;

public class CustomerVFAttributeHolder {
    private List<CustomerContact> authors;
    private List<General> pompModels;
    private List<General> equipmentType;
    private List<General> brands;
    private List<General> fuel;
    private List<General> lpg;
    private List<General> cng;
    private List<General> pumpType;
    /**
     * The field is spelled adress; getAddress and getAdress both return it.
     */
    private String adress;
    /**
     * Location is a single string; getCoordinates returns it unchanged.
     */
    private String location;

    public String getAdress() {
        return adress;
    }

    public List<CustomerContact> getAuthors() {
        return authors;
    }

    public List<General> getBrands() {
        return brands;
    }

    public List<General> getCng() {
        return cng;
    }

    public List<General> getEquipmentType() {
        return equipmentType;
    }

    public List<General> getFuel() {
        return fuel;
    }

    public String getLocation() {
        return location;
    }

    public List<General> getLpg() {
        return lpg;
    }

    public List<General> getPompModels() {
        return pompModels;
    }

    public List<General> getPumpType() {
        return pumpType;
    }

    /**
     * Contacts are the authors list of CustomerContact entries.
     */
    public List<CustomerContact> getContacts() {
        return getAuthors();
    }

    public List<General> getEquipmentTypes() {
        return getEquipmentType();
    }

    /**
     * getCngBrands, getFuelBrands and getLpgBrands return the cng, fuel and lpg lists.
     */
    public List<General> getCngBrands() {
        return getCng();
    }

    public List<General> getFuelBrands() {
        return getFuel();
    }

    public List<General> getLpgBrands() {
        return getLpg();
    }

    /**
     * Models are the pompModels list, and getPumpTypes returns pumpType.
     */
    public List<General> getModels() {
        return getPompModels();
    }

    public List<General> getPumpTypes() {
        return getPumpType();
    }

    public String getCoordinates() {
        return getLocation();
    }

    public String getAddress() {
        return getAdress();
    }

}
