/*
 * Customer record grouped into basic info, address, tax, contact person, responsible person, extra
 * addresses and region fields. A two-argument constructor fills id and name and copies id into
 * code, while the no-argument one leaves every field at its Java default. Alias accessors further
 * down route through the canonical getters and setters, so the same value can be read or written
 * under two names. Values are stored as given, with no checks.
 */
package valvotec.model;

import java.util.List;

public class Customer {


       //BASIC INFO
       private String id;                              // CUSTOMER ID
       private String name;
       private String tradeName;                       // COMMERCIAL
       private String group;                           // GROUP
       /**
        * type has a getter but no setter in this class.
        */
       private String type;
       /**
        * accountKind is declared beside the other basic fields but has no accessor here.
        */
       private String accountKind;                     // RECORD KIND
       private String code;                            // CUSTOMER CODE
       private String description;                     // DESCRIPTION
       private String currency;                        // TYPE OF MONEY
       /**
        * Primitive boolean, so it reads false unless something sets it; it is read through
        * isStation().
        */
       private boolean isStation;

       //ADDRESS
       private String address;                         // ADDRESS
       private String city;                            // CITY
       private String district;                        // DISTRICT
       private String country;                         // COUNTRY


       //TAX
       private String taxNumber;                       // TAX NUMBER
       private String taxDepartment;                   // TAX DEPARTMENT
       /**
        * Identity number as text; setIdentityNumber writes this same field.
        */
       private String tcNo;                            // identtificationNumber

       //PERSON - COMMUNICATION
       private String personName;                      // NAME
       private String personSurname;                   // SURNAME
       private String phoneNumber1;                    // TEL 1
       private String phoneNumber2;                    // TEL 2
       private String phoneNumber3;
       private String faxNumber1;                      // FAX 1
       private String faxNumber2;                      // FAX 2
       private String email;                           // EMAIL
       private String web;                             // WEB
       private String latitude;                        // LATITUDE
       /**
        * The field and both of its accessors use the spelling longtitude; renaming one without the
        * others breaks the pairing.
        */
       private String longtitude;                      // LONGTITUDE



       //RESPOSANSE PERSON
       private String respPerson;                      // RESPONSIBLE PERSON
       /**
        * Code of the responsible person, kept separately from the respPerson name.
        */
       private String respPersonCode;                  // CODE


       //EXTRA ADRESS
       private List<GeneralAdress> extraAdress;


       //REGION
       private String regionType;
       /**
        * zipCode has no accessor in this class.
        */
       private String zipCode;

       private String addUser;
       private String recordType;

       /**
        * distCode has a getter but no setter in this class.
        */
       private String distCode;
       /**
        * Kept as a double even though it is named as a count.
        */
       private double callCount;


       private String county;
       /**
        * Primitive boolean with isSection and setSection; it defaults to false.
        */
       private boolean section;
    /**
     * accountType, title and status can be set here but have no getters in this class.
     */
    private String accountType;
    private String title;
    private String status;

       /**
        * code starts equal to id: new Customer("C1", "Acme") gives getId() "C1" and getCode()
        * "C1".
        */
       public Customer(String id, String name) {
              this.id = id;
              this.name = name;
              this.code = id;
       }

       /**
        * Leaves every String null, both booleans false and callCount at 0.0.
        */
       public Customer() {

       }

       public String getRespPersonCode() {
              return respPersonCode;
       }

       public String getTaxDepartment() {
              return taxDepartment;
       }

       public String getTaxNumber() {
              return taxNumber;
       }

       public String getTcNo() {
              return tcNo;
       }


       public String getTradeName() {
              return tradeName;
       }

       public String getType() {
              return type;
       }

       public String getWeb() {
              return web;
       }

       public boolean isSection() {
              return section;
       }


       public boolean isStation() {
              return isStation;
       }

       public void setAddress(String address) {
              this.address = address;
       }

       public void setCity(String city) {
              this.city = city;
       }

       public void setCountry(String country) {
              this.country = country;
       }

       public void setDescription(String description) {
              this.description = description;
       }

       public void setDistrict(String district) {
              this.district = district;
       }

       public void setEmail(String email) {
              this.email = email;
       }

       public void setFaxNumber1(String faxNumber1) {
              this.faxNumber1 = faxNumber1;
       }

       public void setFaxNumber2(String faxNumber2) {
              this.faxNumber2 = faxNumber2;
       }

       public void setGroup(String group) {
              this.group = group;
       }

       public void setLatitude(String latitude) {
              this.latitude = latitude;
       }

       public void setLongtitude(String longtitude) {
              this.longtitude = longtitude;
       }

       public void setName(String name) {
              this.name = name;
       }

       public void setPersonName(String personName) {
              this.personName = personName;
       }

       public void setPersonSurname(String personSurname) {
              this.personSurname = personSurname;
       }

       public void setPhoneNumber1(String phoneNumber1) {
              this.phoneNumber1 = phoneNumber1;
       }

       public void setPhoneNumber2(String phoneNumber2) {
              this.phoneNumber2 = phoneNumber2;
       }

       public void setPhoneNumber3(String phoneNumber3) {
              this.phoneNumber3 = phoneNumber3;
       }

       public String getAddUser() {
              return addUser;
       }

       public void setRecordType(String recordType) {
              this.recordType = recordType;
       }

       public String getAddress() {
              return address;
       }

       public void setRegionType(String regionType) {
              this.regionType = regionType;
       }

       public String getCity() {
              return city;
       }

       public void setRespPerson(String respPerson) {
              this.respPerson = respPerson;
       }

       public String getCode() {
              return code;
       }

       public void setRespPersonCode(String respPersonCode) {
              this.respPersonCode = respPersonCode;
       }

       public String getCountry() {
              return country;
       }


       public void setSection(boolean section) {
              this.section = section;
       }

       public String getCurrency() {
              return currency;
       }

       public void setTaxDepartment(String taxDepartment) {
              this.taxDepartment = taxDepartment;
       }

       public String getDescription() {
              return description;
       }

       public void setTaxNumber(String taxNumber) {
              this.taxNumber = taxNumber;
       }

       public String getDistCode() {
              return distCode;
       }

       public void setTcNo(String tcNo) {
              this.tcNo = tcNo;
       }

       public String getDistrict() {
              return district;
       }

       public void setTradeName(String tradeName) {
              this.tradeName = tradeName;
       }

       public String getEmail() {
              return email;
       }

       public void setWeb(String web) {
              this.web = web;
       }


       /**
        * Returns the stored list reference, which is null unless something has filled it.
        */
       public List<GeneralAdress> getExtraAdress() {
              return extraAdress;
       }


       public String getFaxNumber1() {
              return faxNumber1;
       }


       public String getFaxNumber2() {
              return faxNumber2;
       }


       public String getGroup() {
              return group;
       }


       public String getId() {
              return id;
       }


       public String getLatitude() {
              return latitude;
       }

       public String getLongtitude() {
              return longtitude;
       }

       public String getName() {
              return name;
       }



       public String getPersonName() {
              return personName;
       }

       public String getPersonSurname() {
              return personSurname;
       }



       public String getPhoneNumber1() {
              return phoneNumber1;
       }


       public String getPhoneNumber2() {
              return phoneNumber2;
       }


       public String getPhoneNumber3() {
              return phoneNumber3;
       }


       public String getRecordType() {
              return recordType;
       }


       public String getRegionType() {
              return regionType;
       }

       public String getRespPerson() {
              return respPerson;
       }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getCustomerId, getCustomerCode and getCustomerName return id, code and name, which after the
     * two-argument constructor makes id and code the same.
     */
    public String getCustomerId() {
        return getId();
    }

    public String getCustomerCode() {
        return getCode();
    }

    public String getCustomerName() {
        return getName();
    }

    /**
     * Account group writes the group field, so getGroup returns it.
     */
    public void setAccountGroup(String group) {
        setGroup(group);
    }

    /**
     * Created-by is the addUser field.
     */
    public String getCreatedBy() {
        return getAddUser();
    }

    /**
     * setFirstName and setLastName write personName and personSurname, not the customer's name
     * field.
     */
    public void setFirstName(String personName) {
        setPersonName(personName);
    }

    public void setLastName(String personSurname) {
        setPersonSurname(personSurname);
    }

    /**
     * Writes tcNo, so getTcNo returns the value passed here.
     */
    public void setIdentityNumber(String tcNo) {
        setTcNo(tcNo);
    }

    /**
     * Telephone maps to phoneNumber1 only; phoneNumber2 and phoneNumber3 stay as they were.
     */
    public void setTelephone(String phoneNumber1) {
        setPhoneNumber1(phoneNumber1);
    }

}
