/*
 * Lists tracked vehicles. Each row shows the plate with the driver in parentheses, the model name,
 * the last location code in the vehicle's own color, and an icon picked from the vehicle type.
 * Every bind resets visibility and margins on the arrow and name views, so recycled rows end up
 * the same whatever their earlier state. A click looks up the item again from the position tag and
 * passes it with that position to the listener.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.VehTrackVehicle;

public class VehicleTrackAdapter extends RecyclerView.Adapter<VehicleTrackAdapter.VehicleTrackHolder> {

    private List<VehTrackVehicle> items;
    private adapter.ItemClickListener listener;

    public VehicleTrackAdapter(List<VehTrackVehicle> items, adapter.ItemClickListener listener) {
        this.items = items;
        this.listener = listener;

    }

    public VehTrackVehicle getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(final VehicleTrackHolder holder, int position) {
        final VehTrackVehicle vehicle = getItem(position);

        // For example, plate P1 and person D give "P1 ( D )"; both values must be non-null for
        // concat.
        holder.name.setText(vehicle.getPlate().concat(" ( ").concat(vehicle.getPerson()).concat(" )"));
        holder.arrow.setVisibility(View.INVISIBLE);
        holder.lastAddress.setVisibility(View.VISIBLE);
        holder.model.setVisibility(View.VISIBLE);
        holder.model.setText(vehicle.getName());
        holder.lastAddress.setText(vehicle.getLocation().getCode());
        // The color string must be one Color.parseColor accepts, such as "#FF0000"; anything else
        // throws IllegalArgumentException.
        holder.lastAddress.setTextColor(Color.parseColor(vehicle.getColor()));
        // The car icon is the default and stays for a null type or any type the switch does not
        // list.
        holder.headerImage.setImageResource(R.mipmap.car);
        if (vehicle.getType() != null) {
            // Matching is exact and case-sensitive, including the Turkish letters in the labels.
            switch (vehicle.getType()){ //[KAMYON,KAMYONET,OTOBÜS,OTOMOBİL]
                case "OTOMOBİL":
                    holder.headerImage.setImageResource(R.mipmap.car);
                    break;
                case "KAMYONET":
                    holder.headerImage.setImageResource(R.drawable.ic_van);
                    break;
                case "OTOBÜS":
                    holder.headerImage.setImageResource(R.drawable.ic_bus);
                    break;
                case "KAMYON":
                    holder.headerImage.setImageResource(R.drawable.ic_truck);
                    break;
            }
        }
        // Keeps the left margin and zeroes the top, right and bottom margins on both views; the
        // casts need LinearLayout parents.
        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)holder.arrow.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, 0, 0);
        holder.arrow.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams nameLayoutParams =(LinearLayout.LayoutParams)holder.name.getLayoutParams();
        nameLayoutParams.setMargins(nameLayoutParams.leftMargin, 0, 0, 0);
        holder.name.setLayoutParams(nameLayoutParams);
        holder.parent.setTag(Integer.valueOf(position));

        holder.parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) return;


                // Reads the item at click time through the tag rather than from the reference
                // captured at bind time.
                listener.onItemClick(v, getItem((Integer) v.getTag()), (Integer) v.getTag());
            }
        });
    }

    @Override
    public VehicleTrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.item_selfservice_cartrack_filos, parent, false);
        return new VehicleTrackHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VehicleTrackHolder extends RecyclerView.ViewHolder {
        private TextView name, lastAddress,model;
        private ImageView arrow;
        private ImageView headerImage;
        View parent;

        public VehicleTrackHolder(View v) {
            super(v);
            arrow = v.findViewById(R.id.iv_arrow);
            name =v.findViewById(R.id.tv_name);
            headerImage=v.findViewById(R.id.headerImage);
            model = v.findViewById(R.id.tvModel);
            lastAddress = v.findViewById(R.id.tvLastAdress);
            parent = v.findViewById(R.id.parent);

        }
    }
}
