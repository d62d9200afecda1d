/*
 * Binds Overtime records to item_dem_overtime rows, showing a status text, a reformatted date, the
 * staff member's name, the department name and a round avatar holding the name's first letter. The
 * avatar background colour is derived from the characters of the record's date string. Row clicks
 * pass the bound Overtime and its position to the ItemClickListener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Overtime;

/**
 * Bu sınıf mesai listesi ekranının adapter sınıfıdır.
 */
public class OvertimeAdapter extends RecyclerView.Adapter<OvertimeAdapter.OvertimeViewHolder> {

    private List<Overtime> overtimes;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;

    public class OvertimeViewHolder extends RecyclerView.ViewHolder {

        public TextView descText, statusText, dateText, totalText, imageLetter;
        View parentView;

        public OvertimeViewHolder(View v) {
            super(v);
            statusText = v.findViewById(R.id.status);
            dateText = v.findViewById(R.id.date);
            descText = v.findViewById(R.id.desc);
            totalText = v.findViewById(R.id.total);
            parentView = v.findViewById(R.id.lyt_parent);
            imageLetter = v.findViewById(R.id.image_letter);
        }
    }

    public OvertimeAdapter(List<Overtime> overtimes, ItemClickListener listener) {
        this.overtimes = overtimes;
        this.listener = listener;

        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public Overtime getItem(int position){
        return overtimes.get(position);
    }

    @Override
    public void onBindViewHolder(OvertimeViewHolder holder, int position) {
        Overtime currentOvertime = getItem(position);

        // Only status "A" reads as open; every other value, including an empty one, shows the
        // concluded text.
        holder.statusText.setText(currentOvertime.getStatus().equals("A") ? "Açık" : "Sonuçlandırıldı");

        // Dates are expected as "yyyy-MM-dd HH:mm". On a null or unparseable value, dateText is
        // cleared.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;

        try {
            if(currentOvertime.getDate() != null){
                date = simpleDateFormat.parse(currentOvertime.getDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date != null){
            String dateStr = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
            holder.dateText.setText(dateStr);
        } else {
            holder.dateText.setText("");
        }

        holder.descText.setText(currentOvertime.getPersonel().getName());

        // The date string, not the name, seeds the avatar colour. A null or empty date falls back
        // to "0", whose char code 48 mod 16 is 0 in every position, giving #000000.
        String staff = currentOvertime.getDate();
        if (staff == null || staff.isEmpty()) {
            staff = "0";
        }
        holder.totalText.setText(currentOvertime.getDeptName());

        // Storing the position as the tag lets the click handler report the position from the
        // latest bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentOvertime, (Integer) view.getTag());
            }
        });

        // The cast assumes the image_letter background is a GradientDrawable, whose fill setColor
        // replaces below.
        GradientDrawable gd = (GradientDrawable) holder.imageLetter.getBackground();

        // Metnin karakterlerinden onaltılık bir renk kodu üretilir
        String s = "";

        // Each of six characters, cycling through the string, gives its char code mod 16 as one
        // hex digit, so s always ends with exactly six digits. Digits map to themselves, '-' (45)
        // maps to D, ':' (58) maps to A and a space (32) maps to 0.
        for (int i=0; i < 6; i++){
            int a = staff.toCharArray()[i%staff.length()] % 16;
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
        }

        gd.setColor(Color.parseColor("#"+s));
        // The first character of the name, uppercased, becomes the avatar letter, so the name must
        // be non-empty here.
        holder.imageLetter.setText(currentOvertime.getPersonel().getName().substring(0, 1).toUpperCase());
    }

    @Override
    public OvertimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_overtime, parent, false);
        return new OvertimeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return overtimes.size();
    }
}
