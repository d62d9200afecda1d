package tree;

import android.view.View;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;
import valvotec.mepsanwflow.R;
import valvotec.model.VehTrackFilo;

/**
 * Binds a fleet (filo) of the fleet tree to its row: its name, with an arrow that points down
 * while its vehicles are shown.
 */
public class FiloNodeBinder extends TreeViewBinder<VehicleNodeBinder.VehicleViewHolder> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_selfservice_tree;
    }

    @Override
    public VehicleNodeBinder.VehicleViewHolder createViewHolder(View itemView) {
        return new VehicleNodeBinder.VehicleViewHolder(itemView);
    }

    @Override
    public void bindItem(VehicleNodeBinder.VehicleViewHolder holder, int position, TreeNode node) {
        VehTrackFilo filo = (VehTrackFilo) node.getContent();
        holder.name.setText(filo.getName() != null ? filo.getName() : filo.getCode());
        holder.headerImage.setImageResource(R.drawable.ic_folder);
        holder.expandIcon.setImageResource(R.drawable.ic_arrow_right);
        holder.expandIcon.setVisibility(node.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        holder.expandIcon.setRotation(node.isExpand() ? 90 : 0);
    }
}
