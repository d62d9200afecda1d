/*
 * Pairs an expense header id with a map of item ids keyed and valued by strings. getItemIds is an
 * alias that returns the same map as getItemIdMap.
 */
package valvotec.model;

import java.util.Map;

/**
 * Masraf kimlikleri için kullanılan model
 */
public class ExpenseIds {

    private String headerId;
    private Map<String, String> itemIdMap;

    public String getHeaderId() {
        return headerId;
    }

    public Map<String, String> getItemIdMap() {
        return itemIdMap;
    }

    public Map<String, String> getItemIds() {
        return getItemIdMap();
    }

}
