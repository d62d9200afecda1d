/*
 * Binds VehicleCustomer step records to item_vehicle_task_approve_step card rows, showing the
 * customer name as the location, the step date and time, time with distance, and the step
 * description. Clicks on the card pass the bound VehicleCustomer and its position to the
 * ItemClickListener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.VehicleCustomer;

/**
 * Bu sınıf araçların onay bilgilerinin listesi ekranının adapter sınıfıdır.
 */
public class TalleBexApproveAdapter extends RecyclerView.Adapter<TalleBexApproveAdapter.ApproveViewHolder> {
    private List<VehicleCustomer> vehicles;
    private ItemClickListener listener;

    /**
     * Card row views, looked up once per inflated item_vehicle_task_approve_step layout.
     */
    public class ApproveViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, distanceText, descText, locationText, countText;
        CardView parentLayout;

        public ApproveViewHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.tvStepDate);
            locationText = v.findViewById(R.id.tvLocation);
            distanceText = v.findViewById(R.id.tvDistance);
            descText = v.findViewById(R.id.tvDesc);
            parentLayout = v.findViewById(R.id.lyt_parent);
            countText = v.findViewById(R.id.count);
        }
    }

    public TalleBexApproveAdapter(List<VehicleCustomer> vehicles, ItemClickListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    public VehicleCustomer getItem(int position){
        return vehicles.get(position);
    }

    @Override
    public void onBindViewHolder(ApproveViewHolder holder, int position) {
        VehicleCustomer currentVehicle = getItem(position);

        holder.locationText.setText(currentVehicle.getCustomer().getName());

        // Step dates are expected as yyyy-MM-dd HH:mm. When the date is null or fails to parse,
        // the error is printed and dateText keeps whatever the recycled row last showed.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = null;
        Date date = null;

        try {
            if (currentVehicle.getStepDate() != null) {
                date = simpleDateFormat.parse(currentVehicle.getStepDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            dateStr = new SimpleDateFormat("dd-MM-yyyy").format(date);

            String timeStr = new SimpleDateFormat("HH:mm").format(date);
            // Date and time are rebuilt from the parsed value as dd-MM-yyyy and HH:mm, joined by a
            // space.
            holder.dateText.setText(dateStr + " " + timeStr);
        }

        // Time and distance are joined with one space, so time T and distance D show as T D, and a
        // null value prints as null.
        holder.distanceText.setText(currentVehicle.getTime() + " " + currentVehicle.getDistance());

        holder.descText.setText(currentVehicle.getStep());

        // The tag is rewritten on each bind so the click reports the latest bound position.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentVehicle, (Integer) view.getTag());
            }
        });
    }

    @Override
    public ApproveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_task_approve_step, parent, false);
        return new ApproveViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
