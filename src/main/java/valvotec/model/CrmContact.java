/*
 * Plain holder for one CRM contact: name parts, title, phone, fax, email, web address, tags,
 * description, trading details and an image. Many fields also have a matching type field, such as
 * phoneType or emailType. Getters and setters copy values straight in and out with no checks, so
 * null and empty strings pass through unchanged. The raw image bytes sit beside an imageId and an
 * imageExist flag.
 */
package valvotec.model;

public class CrmContact {

    /**
     * Identifier kept as text; setId stores whatever it is given, null included.
     */
    private String id;
    private String name;
    /**
     * surName and firstName are kept apart from name; no accessor here joins them.
     */
    private String surName;
    private String firstName;
    private String title;
    private String phoneNumber;
    private String email;
    private String faxNumber;
    private String phoneNumber2;
    private String tags;
    private String desc;
    private String tradeName;
    private String webSiteAddress;
    private String tradeCompany;
    /**
     * Image presence is kept as a string, not a boolean, so callers compare text.
     */
    private String imageExist;
    private String addUser;
    /**
     * Type fields are stored separately from the values they sit beside; setting a phone number
     * does not touch phoneType.
     */
    private String phoneType;
    private String emailType;
    private String faxType;
    private String webSiteType;
    private String phoneType2;
    private String imageId;
    /**
     * Raw image bytes, held as the array reference itself.
     */
    private byte[] imageBlob;



    /**
     * Setters store their argument as given; there is no trimming or validation.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public void setWebSiteAddress(String webSiteAddress) {
        this.webSiteAddress = webSiteAddress;
    }

    public String getAddUser() {
        return addUser;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getImageExist() {
        return imageExist;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Second phone number, held independently of phoneNumber.
     */
    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public String getSurName() {
        return surName;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getTradeCompany() {
        return tradeCompany;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getWebSiteAddress() {
        return webSiteAddress;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
