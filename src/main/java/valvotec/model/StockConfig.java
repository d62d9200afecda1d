/*
 * A read-only configuration option with id, code, name, a codeName and a description, all strings
 * with no setters.
 */
package valvotec.model;

public class StockConfig {

    private String id;
    private String code;
    private String name;
    private String codeName;
    private String desc;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getDesc() {
        return desc;
    }
}
