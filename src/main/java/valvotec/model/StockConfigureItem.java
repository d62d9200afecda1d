/*
 * A choosable item of a StockConfigure, identified by id; getDisabledValues hands back the stored
 * array itself, so changes to it change this item.
 */
package valvotec.model;

public class StockConfigureItem {

    private String id;
    private String name;
    private String aliasName;
    private String value;
    private String[] disabledValues;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getValue() {
        return value;
    }

    public String[] getDisabledValues() {
        return disabledValues;
    }
}
