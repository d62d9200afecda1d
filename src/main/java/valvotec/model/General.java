/*
 * A name, id and code triple that the other models use for lookup values such as types, users and
 * projects. Its only constructor sets those three. The remaining fields have getters but no
 * setters here. getFullName, getKey and getRefId are aliases over getName and getId.
 */
package valvotec.model;

/**
 * Genel bilgileri taşımak için kullanılan model
 */
public class General {

    private String name;
    private String id;
    private String code;
    private User imgUser;
    private String value;
    private String count;
    private String mimeType;
    private String index;

    /**
     * Arguments come in the order name, id, code: new General("Cash", "1", "C") gives getName
     * "Cash", getKey "1" and getCode "C".
     */
    public General(String name, String id, String code) {
        this.name = name;
        this.id = id;
        this.code = code;

    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public User getImgUser() {
        return imgUser;
    }

    public String getName() {
        return name;
    }

    /**
     * code is the only field with a setter, so it is the only value this class lets change after
     * construction.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public String getCount() {
        return count;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getIndex() {
        return index;
    }

    public String getFullName() {
        return getName();
    }

    public String getKey() {
        return getId();
    }

    public String getRefId() {
        return getId();
    }

}
