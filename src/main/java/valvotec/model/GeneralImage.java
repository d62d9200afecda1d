/*
 * A name, id and code entry paired with a resourceImage string. All four values come from the
 * constructor and no setter exists. Id has no getter.
 */
package valvotec.model;

/**
 * Genel bilgileri tasımak için kullanılan model
 */
public class GeneralImage {

    private String name;
    private String id;
    private String code;
    private String resourceImage;

    public GeneralImage(String name, String id, String code, String resourceImage) {
        this.name = name;
        this.id = id;
        this.code = code;
        this.resourceImage = resourceImage;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getResourceImage() {
        return resourceImage;
    }

}
