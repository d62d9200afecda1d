/*
 * Carries the logged-in user's identity, company, role, photo and authority codes. Many getters
 * are aliases that read the same field under another name; for example, four name getters all
 * return personName. hasAuthorization answers permission checks by exact lookup in authorizations,
 * and updateCompanyName fills a blank company name from the code.
 */
package valvotec.model;

import java.util.List;

/**
 * Oturum açan kullanıcı: the login answer's data, handed to every screen as JSON.
 */
public class User {

    private String userId;
    private String activeUserId;
    private String userName;
    private String personName;
    private String personCode;
    private String cardCode;
    private String accessCode;
    private String companyCode;
    private String companyName;
    private String email;
    private String title;
    private String role;
    private boolean imageExist;
    private byte[] imageContent;
    private boolean localImage;
    /**
     * Authority codes such as "MWPL-B" or "MWPL-B1010": a user holds the codes the list holds.
     */
    private List<String> authorizations;

    /**
     * Exact, case-sensitive match by linear scan: with ["MWPL-B"], hasAuthorization("MWPL-B1010")
     * is false, since a held prefix grants nothing longer. A null code or a null list gives false
     * instead of throwing.
     */
    public boolean hasAuthorization(String code) {
        if (code == null || authorizations == null) {
            return false;
        }
        for (String held : authorizations) {
            // Calling equals on code, which is known to be non-null here, lets a null entry in the
            // list be skipped.
            if (code.equals(held)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alias; gives the same answer as hasAuthorization, as does hasPermission.
     */
    public boolean hasAuth(String code) {
        return hasAuthorization(code);
    }

    public boolean hasPermission(String code) {
        return hasAuthorization(code);
    }

    /**
     * An answer without a company name shows the company code instead.
     */
    public void updateCompanyName() {
        // A blank name counts too: "  " is replaced by companyCode. If companyCode is also null,
        // the name ends up null; getCompanyName shows the fallback only after this has run.
        if (companyName == null || companyName.trim().isEmpty()) {
            companyName = companyCode;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return getUserId();
    }

    /**
     * activeUserId can be set but has no getter here.
     */
    public void setActiveUserId(String activeUserId) {
        this.activeUserId = activeUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return getUserName();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getName() {
        return getPersonName();
    }

    public String getFullName() {
        return getPersonName();
    }

    public String getNameSurname() {
        return getPersonName();
    }

    public String getDisplayName() {
        return getPersonName();
    }

    public String getPersonCode() {
        return personCode;
    }

    public String getPersonnelCode() {
        return getPersonCode();
    }

    public String getUserCode() {
        return getPersonCode();
    }

    public String getCode() {
        return getPersonCode();
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Alias for accessCode.
     */
    public String getPdks() {
        return getAccessCode();
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getRole() {
        return role;
    }

    public boolean isImageExist() {
        return imageExist;
    }

    public boolean hasImage() {
        return isImageExist();
    }

    public boolean hasPhoto() {
        return isImageExist();
    }

    /**
     * Hands back the stored array itself, so writing into it changes this user's image.
     */
    public byte[] getImageContent() {
        return imageContent;
    }

    public byte[] getImage() {
        return getImageContent();
    }

    public byte[] getPhoto() {
        return getImageContent();
    }

    public void setImageContent(byte[] imageContent) {
        this.imageContent = imageContent;
    }

    /**
     * Both setImage and setImageBytes route through setImageContent.
     */
    public void setImage(byte[] image) {
        setImageContent(image);
    }

    public void setImageBytes(byte[] imageBytes) {
        setImageContent(imageBytes);
    }

    /**
     * localImage is only set here; no getter reads it.
     */
    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

}
