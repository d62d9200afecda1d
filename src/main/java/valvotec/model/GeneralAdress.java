/*
 * Describes one address entry: name, id, description, URL and address type. Id can be set but not
 * read here, and name has neither getter nor setter. Only description, URL and type can be both
 * written and read.
 */
package valvotec.model;

public class GeneralAdress {

    private String name;
    private String id;
    private String desc;
    private String url;
    private String addressType;

    public String getAddressType() {
        return addressType;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
