/*
 * Holds a staff demand with its approval status, date, department and task, the person's identity,
 * contact, birth and address details, and eight equipment flags. Only getters exist, so every
 * field stays null or false until filled by reflection, and the object is read-only to the rest of
 * the code.
 */
package valvotec.model;

/**
 * Personel talebi (staff demand): the list row and the detail record.
 */
public class Staff {

    private String id;
    /**
     * The person and the phone are General objects, not strings, so callers read their parts
     * through General.
     */
    private General personal;
    private String approvalStatus;
    private String docdate;
    private String department;
    private String task;
    private General phone;
    private String userId;
    private String name;
    private String title;
    private String email;
    private String company;
    private String dept;
    private String personelCode;
    /**
     * tckNo, mobilePhone and soc1 to soc4 are plain strings with no format check here.
     */
    private String tckNo;
    private String mobilePhone;
    private String soc1;
    private String soc2;
    private String soc3;
    private String soc4;
    /**
     * Coordinates are kept as text; any numeric use has to parse them and cope with null.
     */
    private String latitude;
    private String longitude;
    private String birthCity;
    private String birthCounty;
    /**
     * The birth date is a string, not a Date, so no parsing or validation happens in this class.
     */
    private String birthDate;
    private String address;
    private String managerCode;
    private String opManager;
    private String imageExist;
    /**
     * The eight equipment flags default to false when absent and are read through the has getters.
     */
    private boolean computer;
    private boolean businessCard;
    private boolean companyCar;
    private boolean multinetCard;
    private boolean companyPhone;
    private boolean other;
    private boolean workDesk;
    private boolean workUniform;

    public String getId() {
        return id;
    }

    public General getPersonal() {
        return personal;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getDocdate() {
        return docdate;
    }

    public String getDepartment() {
        return department;
    }

    public String getTask() {
        return task;
    }

    public General getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getDept() {
        return dept;
    }

    public String getPersonelCode() {
        return personelCode;
    }

    public String getTckNo() {
        return tckNo;
    }

    public String getMobilePhone() {
        return mobilePhone;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public String getAddress() {
        return address;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public String getOpManager() {
        return opManager;
    }

    /**
     * Despite the is prefix, this returns the stored string unchanged rather than a boolean, so
     * its text has to be compared by the caller.
     */
    public String isImageExist() {
        return imageExist;
    }

    public boolean hasComputer() {
        return computer;
    }

    public boolean hasBusinessCard() {
        return businessCard;
    }

    public boolean hasCompanyCar() {
        return companyCar;
    }

    public boolean hasMultinetCard() {
        return multinetCard;
    }

    public boolean hasCompanyPhone() {
        return companyPhone;
    }

    public boolean hasOther() {
        return other;
    }

    public boolean hasWorkDesk() {
        return workDesk;
    }

    public boolean hasWorkUniform() {
        return workUniform;
    }
}
