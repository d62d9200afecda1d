/*
 * Holds a full contact record. It covers address, phones and faxes, trade and person names, tax
 * data, account classification, audit fields, location, personal dates and a picture flag. Only
 * email, name and personTitle have getters.
 */
package valvotec.model;

import java.util.Date;

public class Contact {

    private String address;
    //Tel No 1
    private String phoneNumber1;
    //Ünvanı
    private String company;
    //code
    private String code;
    private String city;
    private String faxNumber1;

    private String tradeName;
    private String type;
    private String email;
    private String web;
    private String county;
    private String country;
    private String region;
    private String taxDepartment;
    private String sector;
    private String category;
    private String personName;
    private String personSurname;
    private String personTitle;
    private String taxNumber;
    private String identificationNumber;
    private String name;
    private String statusName;
    private String accountType;
    private String accountTypeName;
    private String recordType;
    private String recordId;
    private String currency;
    private String district;
    private String faxNumber2;
    private String phoneNumber2;
    private String phoneNumber3;
    private String gender;
    private String childCount;
    private String insertUser;   // user who inserted
    private String maritalStatus;
    /**
     * insertDate and updateDate are Strings, while birthdate and marriageDate below are Date
     * objects.
     */
    private String insertDate;
    private String updateUser;
    private String updateDate;
    /**
     * Latitude and longitude are Strings, so they need parsing before any numeric use.
     */
    private String locLatitude;
    private String locLongitude;
    private String id;
    private String accountGroup;
    private String accountKind;
    private String director;
    private String zipCode;
    private String regionType;
    /**
     * Like childCount, this is stored as text, not as a number.
     */
    private String exchangeRate;
    private String customerResource;
    private String insertYear;
    private String customerRecommender;
    private String description;
    private String ownerDepartment;
    private String ownerCompany;
    private Date birthdate;
    private Date marriageDate;
    private String biography;
    /**
     * Defaults to false.
     */
    private boolean pictureExist;

    public Contact() {
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPersonTitle() {
        return personTitle;
    }

    
    
    
    
}
