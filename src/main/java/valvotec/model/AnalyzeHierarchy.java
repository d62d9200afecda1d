/*
 * Describes one node for a recycler tree view. The node has an id, a name, an auth string and an
 * int icon, all set once in the constructor. It also reports the layout resource used to render
 * it.
 */
package valvotec.model;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import valvotec.mepsanwflow.R;

public class AnalyzeHierarchy implements LayoutItemType {

    private String analyzeId;
    private String analyzeName;
    private String analyzeAuth;
    private int analyzeIcon;

    /**
     * All four fields are assigned here only, and no setters exist, so a node cannot change after
     * construction.
     */
    public AnalyzeHierarchy(String analyzeId, String analyzeName, String analyzeAuth, int analyzeIcon) {
        this.analyzeId = analyzeId;
        this.analyzeName = analyzeName;
        this.analyzeAuth = analyzeAuth;
        this.analyzeIcon = analyzeIcon;
    }

    /**
     * Fulfils the LayoutItemType contract. Every instance returns the same item_analyze_nav
     * layout, so all nodes of this class render with one row layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_analyze_nav;
    }

    public String getAnalyzeAuth() {
        return analyzeAuth;
    }

    public int getAnalyzeIcon() {
        return analyzeIcon;
    }

    public String getAnalyzeId() {
        return analyzeId;
    }

    public String getAnalyzeName() {
        return analyzeName;
    }
    
    
}
