/*
 * Built in one step: the constructor sets all four fields, and only getters follow, so instances
 * do not change.
 */
package valvotec.model;

public class ApprovalType {

    private String desc;
    private String name;
    private String code;
    private String id;

    /**
     * Parameter order is name, id, code, desc, which differs from the field order, so arguments
     * must follow this order.
     */
    public ApprovalType(String name, String id, String code, String desc) {
        this.name = name;
        this.id = id;
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    
}
