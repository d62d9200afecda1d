package valvotec.model;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import valvotec.mepsanwflow.R;

/** A fleet of the fleet tree; its vehicles name it by code (VehTrackVehicle.filoCode). */
public class VehTrackFilo implements LayoutItemType {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_selfservice_tree;
    }
}
