/*
 * Holds a company's address, contact, currency and code fields; only code and name are readable
 * through getters.
 */
package valvotec.model;

public class Company {

    private String address;
    private String city;
    private String code;
    private String name;
    private String network;
    private String id;
    private String email;
    private String phone;
    private String zipcode;
    private String state;
    private String defaultCurrency;
    private String distCode;

    /**
     * Leaves every field null.
     */
    public Company() {

    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
