/*
 * Describes a camera or place node in a tree list, linked to its parent by parentId and
 * parentType. It implements LayoutItemType so that the tree view can ask which layout each node
 * uses. Connection data such as port, access user and password has no accessor here.
 */
package valvotec.model;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import valvotec.mepsanwflow.R;

public class SelfServicePlaceCamera implements LayoutItemType {
    private String id;
    private String name;
    private String parentId;
    private String ipAdress;
    private String port;
    private String type;
    private String parentType;
    private String cameraType;
    private String accessUser;
    private String accessPass;
    private String rstpUrl;
    private String desc;

    public String getCameraType() {
        return cameraType;
    }

    public String getId() {
        return id;
    }

    public String getIpAdress() {
        return ipAdress;
    }

    /**
     * Returns the same layout constant for every node, whatever its type.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_selfservice_tree;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public String getType() {
        return type;
    }
}
