/*
 * Supplies the row layout and view holder for vehicle nodes of a RecyclerTreeView tree, and fills
 * each row from the node's VehTrackVehicle content. The activity is used only to read a string
 * resource for the row's content description. FiloNodeBinder uses VehicleViewHolder for fleet rows
 * too, and sets neither model nor address there.
 */
package tree;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ItemClickListener;
import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;
import valvotec.mepsanwflow.R;
import valvotec.model.VehTrackVehicle;

/**
 * Binds a vehicle of the fleet tree to its row: "plate ( driver )", the vehicle's name and its
 * last known address. A long press goes to the listener, when one is given.
 */
public class VehicleNodeBinder extends TreeViewBinder<VehicleNodeBinder.VehicleViewHolder> {

    private final Activity activity;
    private final ItemClickListener listener;

    public VehicleNodeBinder(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_selfservice_cartrack_filos;
    }

    @Override
    public VehicleViewHolder createViewHolder(View itemView) {
        return new VehicleViewHolder(itemView);
    }

    @Override
    public void bindItem(VehicleViewHolder holder, final int position, TreeNode node) {
        // The cast holds only when this binder receives nodes whose content is a VehTrackVehicle;
        // other content throws ClassCastException.
        final VehTrackVehicle vehicle = (VehTrackVehicle) node.getContent();
        String person = vehicle.getPerson() == null ? "-" : vehicle.getPerson();
        // A vehicle without a driver shows as, for example, "ABC123 ( - )".
        holder.name.setText(vehicle.getPlate() + " ( " + person + " )");
        // Vehicles are leaves, so the arrow is hidden but keeps its space, keeping the text in
        // line with the fleet rows.
        holder.expandIcon.setVisibility(View.INVISIBLE);
        holder.headerImage.setImageResource(R.mipmap.car);
        holder.model.setText(vehicle.getName());
        // The address line shows the location's code, or "-" when no location is known.
        holder.lastAddress.setText(vehicle.getLocation() == null ? "-" : vehicle.getLocation().getCode());
        holder.itemView.setContentDescription(activity.getString(R.string.selfServiceCarTrackTitle) + " " + vehicle.getPlate());
        if (listener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                // The position is the one captured at bind time; returning true consumes the long
                // press, so no ordinary click follows it.
                listener.onItemLongClick(v, vehicle, position);
                return true;
            });
        }
    }

    /** A row of the fleet tree: expand arrow, icon and name; vehicle rows add model and address. */
    public static class VehicleViewHolder extends TreeViewBinder.ViewHolder {
        final ImageView expandIcon;
        final ImageView headerImage;
        final TextView name;
        final TextView model;
        final TextView lastAddress;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            // The five views are found once per holder, so each bind only sets their contents.
            expandIcon = itemView.findViewById(R.id.iv_arrow);
            headerImage = itemView.findViewById(R.id.headerImage);
            name = itemView.findViewById(R.id.tv_name);
            model = itemView.findViewById(R.id.tvModel);
            lastAddress = itemView.findViewById(R.id.tvLastAdress);
        }

        public ImageView getExpandIcon() {
            return expandIcon;
        }
    }
}
