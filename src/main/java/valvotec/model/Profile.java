/*
 * Holds a person's profile: contact data, birth details, manager links, four social fields,
 * coordinates held as strings, and raw image bytes. Most fields are read-only here; only name,
 * personelCode and userId have setters. The alias getters at the end forward to the base getters,
 * so each alias always matches its source field.
 */
package valvotec.model;

public class Profile {

    private String name;
    private String title;
    private String dept;
    private String company;
    private String email;
    private String phone;
    private String mobilePhone;
    private String personelCode;
    private String userId;
    /**
     * imageExist is a flag set independently of imageData, so a true flag may come with null
     * bytes.
     */
    private boolean imageExist;
    private String birthCity;
    private String manager;
    private byte[] imageData;
    private String tckNo;
    private String birthDate;
    private String birthCounty;
    private String address;
    private String managerCode;
    private String soc1;
    private String soc2;
    private String soc3;
    private String soc4;
    /**
     * Coordinates are strings, so callers must parse them before any numeric use; a null or empty
     * value is returned as it is.
     */
    private String latitude;
    private String longitude;
    private String opManager;

    public String getAddress() {
        return address;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public String getBirthCounty() {
        return birthCounty;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCompany() {
        return company;
    }

    public String getDept() {
        return dept;
    }

    public String getEmail() {
        return email;
    }


    public String getLatitude() {
        return latitude;
    }


    public String getLongitude() {
        return longitude;
    }

    public String getManager() {
        return manager;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }


    public String getName() {
        return name;
    }

    public String getOpManager() {
        return opManager;
    }


    public String getPersonelCode() {
        return personelCode;
    }

    public String getPhone() {
        return phone;
    }


    public String getSoc1() {
        return soc1;
    }


    public String getSoc2() {
        return soc2;
    }


    public String getSoc3() {
        return soc3;
    }


    public String getSoc4() {
        return soc4;
    }

    public boolean isImageExist() {
        return imageExist;
    }


    public String getTckNo() {
        return tckNo;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonelCode(String personelCode) {
        this.personelCode = personelCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * setUserName writes the same name field as setName, so getName and getFullName both see the
     * new value.
     */
    public void setUserName(String name) {
        setName(name);
    }

    public String getFullName() {
        return getName();
    }

    /**
     * getId returns userId, not personelCode; getCode and its aliases return personelCode.
     */
    public String getId() {
        return getUserId();
    }

    public String getCode() {
        return getPersonelCode();
    }

    public String getPersonCode() {
        return getPersonelCode();
    }

    /**
     * getCode, getPersonCode and getCustomerCode all return personelCode, so a change made through
     * setPersonelCode shows in all three.
     */
    public String getCustomerCode() {
        return getPersonelCode();
    }

    /**
     * getDepartment and getDeptName both return dept.
     */
    public String getDepartment() {
        return getDept();
    }

    public String getDeptName() {
        return getDept();
    }

    public String getBirthPlace() {
        return getBirthCity();
    }

    public String getBirthDistrict() {
        return getBirthCounty();
    }

    public String getIdentityNumber() {
        return getTckNo();
    }

    public String getManagerName() {
        return getManager();
    }

    public String getManagerPersonCode() {
        return getManagerCode();
    }

    public String getOperationManager() {
        return getOpManager();
    }

    /**
     * The four named social getters map in order to soc1 through soc4; swapping those fields would
     * swap what each getter returns.
     */
    public String getTwitterUrl() {
        return getSoc1();
    }

    public String getFacebookUrl() {
        return getSoc2();
    }

    public String getInstagramUrl() {
        return getSoc3();
    }

    public String getLinkedinUrl() {
        return getSoc4();
    }

}
