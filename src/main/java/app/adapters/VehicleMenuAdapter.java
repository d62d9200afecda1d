/*
 * Renders vehicle entries as rows showing the plate, brand with model, and odometer reading under
 * a fixed car icon, substituting "-" for missing values. Each bind also hides the arrow and zeroes
 * the top, right and bottom margins of the arrow and name. A row tap looks the item up again from
 * the position stored in the row's tag and passes both to the ItemClickListener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.VehicleMenu;
import adapter.ItemClickListener;

public class VehicleMenuAdapter extends RecyclerView.Adapter<VehicleMenuAdapter.VehicleViewHolder> {

    private List<VehicleMenu> items;
    private ItemClickListener clickListener;

    public VehicleMenuAdapter(List<VehicleMenu> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    public VehicleMenu getItem(int position) {
        return items.get(position);
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selfservice_cartrack_filos, parent, false);
        return new VehicleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {

        final VehicleMenu obj = getItem(position);
        if (obj.getPlate() != null && !obj.getPlate().equals("")) {
            holder.nameView.setText(obj.getPlate());
        } else {
            holder.nameView.setText("-");
        }

        // INVISIBLE keeps the arrow's space in the layout. The address and model lines are forced
        // visible for reused holders.
        holder.arrowView.setVisibility(View.INVISIBLE);
        holder.addressView.setVisibility(View.VISIBLE);
        holder.modelView.setVisibility(View.VISIBLE);

        // Requires a non-null model other than a single space and a non-null brand; brand B with
        // model M shows "B M". An empty model passes and gives "B " with a trailing space.
        if (obj.getModel() != null && !obj.getModel().equals(" ") && obj.getBrand() != null && obj.getModel() != null) {
            holder.modelView.setText(obj.getBrand().concat(" ").concat(obj.getModel()));
        } else {
            holder.modelView.setText("-");
        }

        // Only null or exactly one space counts as missing; an empty string is shown as empty
        // text, not "-".
        if (obj.getOdometer() != null && !obj.getOdometer().equals(" ")) {
            holder.addressView.setText(obj.getOdometer());
        } else {
            holder.addressView.setText("-");
        }

        holder.headerImageView.setImageResource(R.mipmap.car);

        // The cast assumes the arrow sits in a LinearLayout; the left margin is kept and the other
        // three are set to 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.arrowView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, 0, 0);
        holder.arrowView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        nameLayoutParams.setMargins(nameLayoutParams.leftMargin, 0, 0, 0);
        holder.nameView.setLayoutParams(nameLayoutParams);

        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener == null) return;

                // Both the item and the position come from the tag set at bind time.
                clickListener.onItemClick(v, getItem((Integer) v.getTag()), (Integer) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView arrowView, headerImageView;
        View parentView;
        private TextView modelView, addressView;

        public VehicleViewHolder(View v) {
            super(v);

            arrowView = v.findViewById(R.id.iv_arrow);
            nameView = v.findViewById(R.id.tv_name);
            headerImageView = v.findViewById(R.id.headerImage);
            modelView = v.findViewById(R.id.tvModel);
            addressView = v.findViewById(R.id.tvLastAdress);
            parentView = v.findViewById(R.id.parent);


        }
    }
}
