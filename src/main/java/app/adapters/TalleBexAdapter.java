/*
 * Binds VehicleCustomer entries to item_vehicle_task_step rows. Each row shows the customer name,
 * a line combining time, distance and the parsed step date, and a round badge whose colour comes
 * from the customer name. Step dates are parsed as yyyy-MM-dd HH:mm and shown again as
 * day-month-year and hours-minutes. Row clicks pass the bound VehicleCustomer and its position to
 * the ItemClickListener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * Bu sınıf araç listesi ekranının adapter sınıfıdır.
 */
public class TalleBexAdapter extends RecyclerView.Adapter<TalleBexAdapter.TalleBexViewHolder> {

    private List<VehicleCustomer> vehicles;
    private ItemClickListener listener;

    /**
     * Row views, looked up once per inflated item_vehicle_task_step layout.
     */
    public class TalleBexViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameText, firstCharText, countText;
        ProgressBar progressBar;
        View parentView;

        public TalleBexViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.lyt_parent);
            firstCharText = v.findViewById(R.id.firstChar);
            itemNameText = v.findViewById(R.id.itemName);
            progressBar = v.findViewById(R.id.progressAmounts);
            countText = v.findViewById(R.id.count);
        }
    }

    public TalleBexAdapter(List<VehicleCustomer> vehicles, ItemClickListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    public VehicleCustomer getItem(int position){
        return vehicles.get(position);
    }

    @Override
    public void onBindViewHolder(TalleBexViewHolder holder, int position) {
        VehicleCustomer currentVehicle = getItem(position);

        holder.itemNameText.setText(currentVehicle.getCustomer().getName());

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

        // On success the row text is the time, a space, the distance, seven spaces, then the date
        // and time, so time T and distance D read as T D followed by the date.
        if (date != null) {
            dateStr = new SimpleDateFormat("dd-MM-yyyy").format(date);

            String timeStr = new SimpleDateFormat("HH:mm").format(date);
            // The time, distance and date line is written only after a successful parse. Otherwise
            // countText is cleared.
            holder.countText.setText(currentVehicle.getTime() + " " + currentVehicle.getDistance() + "       " + dateStr + " " + timeStr);
        } else {
            holder.countText.setText("");
        }

        // The tag is rewritten on each bind so the click handler reports the position from the
        // latest bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentVehicle, (Integer) view.getTag());
            }
        });

        // The cast relies on the firstChar background being a GradientDrawable, whose fill is
        // replaced below.
        GradientDrawable gd = (GradientDrawable) holder.firstCharText.getBackground();

        // İsmin karakterlerinden onaltılık bir renk kodu üretilir, isim boşsa kırmızı kullanılır
        String s = "";

        for (int i=0; i < 6; i++){
            // The emptiness check sits inside the loop, but the name does not change between
            // passes, so all six passes take the same branch. With a name they append six hex
            // digits, each a char code mod 16. Without one, each pass resets s to the same
            // six-digit red.
            if(!TextUtils.isEmpty(currentVehicle.getCustomer().getName())) {
                int a = currentVehicle.getCustomer().getName().toCharArray()[i % currentVehicle.getCustomer().getName().length()] % 16;

                switch (a){
                    case 10:
                        s+="A";
                        break;
                    case 11:
                        s+="B";
                        break;
                    case 12:
                        s+="C";
                        break;
                    case 13:
                        s+="D";
                        break;
                    case 14:
                        s+="E";
                        break;
                    case 15:
                        s+="F";
                        break;
                    default:
                        s += a;
                }
            } else {
                s = "FF0000";
            }
        }

        // s always holds six hex digits here, so the parsed colour is an opaque #RRGGBB value.
        gd.setColor(Color.parseColor("#"+s));
    }

    @Override
    public TalleBexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_task_step, parent, false);
        return new TalleBexViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
