/*
 * Holds one user's business card details as package-private String fields with getters and
 * setters. getNameSurname and setNameSurname, and getTitle and setTitle, are aliases that go
 * through the userNameSurname and userTitle accessors, so both names read and write the same
 * fields. No constructor is declared, so Java's default no-argument one applies.
 */
package valvotec.model;

public class BussinessCard {

    /**
     * These fields have no private modifier, so other classes in valvotec.model can read and write
     * them directly without the setters.
     */
    String address;
    String companyCode;
    String email;
    String telOne;
    String telTwo;
    /**
     * Has a setter but no getter in this class.
     */
    String userId;
    String userNameSurname;
    String userTitle;
    String webSite;

    public String getAddress() {
        return address;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getEmail() {
        return email;
    }

    public String getTelOne() {
        return telOne;
    }

    public String getTelTwo() {
        return telTwo;
    }

    public String getUserNameSurname() {
        return userNameSurname;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelOne(String telOne) {
        this.telOne = telOne;
    }

    public void setTelTwo(String telTwo) {
        this.telTwo = telTwo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNameSurname(String userNameSurname) {
        this.userNameSurname = userNameSurname;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getNameSurname() {
        return getUserNameSurname();
    }

    public String getTitle() {
        return getUserTitle();
    }

    public void setNameSurname(String userNameSurname) {
        setUserNameSurname(userNameSurname);
    }

    public void setTitle(String userTitle) {
        setUserTitle(userTitle);
    }

}
