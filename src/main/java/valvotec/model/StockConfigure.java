/*
 * One configurable option of a stock item, together with the items that can be chosen for it. The
 * descriptive fields are read-only. The selection (selected, selectedId, opsCode) and the clear
 * and visible flags have setters, so callers can record a choice. getSelectedItem ties selectedId
 * to the configures list.
 */
package valvotec.model;

import java.util.List;

public class StockConfigure {

    private String id;
    private String name;
    private String optionName;
    private String optionType;
    private String stype;
    private String opsCode;
    private String selected;
    private String selectedId;
    private boolean clear;
    private boolean visible;
    private boolean optional;
    private boolean disabled;
    /**
     * May be null; getSelectedItem treats null like a list with no match.
     */
    private List<StockConfigureItem> configures;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getStype() {
        return stype;
    }

    public String getOpsCode() {
        return opsCode;
    }

    public void setOpsCode(String opsCode) {
        this.opsCode = opsCode;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public List<StockConfigureItem> getConfigures() {
        return configures;
    }

    /**
     * The configure item whose id is selectedId, or null when none is selected.
     */
    public StockConfigureItem getSelectedItem() {
        // Either missing value means no selection, so the scan is skipped.
        if (selectedId == null || configures == null) {
            return null;
        }
        for (StockConfigureItem item : configures) {
            // The comparison starts from selectedId, so an item with a null id is passed over;
            // with duplicate ids, the first one in list order wins.
            if (selectedId.equals(item.getId())) {
                return item;
            }
        }
        // Also null when selectedId matches no item, e.g. selectedId "7" against items with ids
        // "3" and "5".
        return null;
    }
}
