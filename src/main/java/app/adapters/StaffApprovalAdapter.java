/*
 * Binds Staff approval records to item_dem_advance rows. Each row shows the person's name, the
 * department and task, a status label from a one-letter code, the reformatted document date, and
 * an avatar whose letter and background colour come from the name. Each bind sets the row tag to
 * its position before attaching the click handler, which reports the bound Staff and that
 * position.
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
import valvotec.model.Staff;

/**
 * Bu sınıf avans listesi ekranının adapter sınıfıdır.
 */
public class StaffApprovalAdapter extends RecyclerView.Adapter<StaffApprovalAdapter.AdvanceViewHolder> {

    private List<Staff> staff;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;

    /**
     * Row views, looked up once per inflated item_dem_advance layout.
     */
    public class AdvanceViewHolder extends RecyclerView.ViewHolder {

        public TextView descText, statusText, dateText, imageLetter, totalText;
        protected View parentView;

        public AdvanceViewHolder(View v) {
            super(v);
            descText = v.findViewById(R.id.desc);
            totalText = v.findViewById(R.id.total);
            dateText = v.findViewById(R.id.date);
            parentView = v.findViewById(R.id.lyt_parent);
            imageLetter = v.findViewById(R.id.image_letter);
            statusText = v.findViewById(R.id.status);
        }
    }

    public StaffApprovalAdapter(List<Staff> staff, ItemClickListener listener) {
        this.staff = staff;
        this.listener = listener;

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public Staff getItem(int position){
        return staff.get(position);
    }

    @Override
    public void onBindViewHolder(AdvanceViewHolder holder, int position) {
        Staff currentStaff = getItem(position);

        holder.descText.setText(currentStaff.getPersonal().getName());
        // Department and task are joined with " / ", so department "X" and task "Y" show as "X /
        // Y".
        holder.totalText.setText(currentStaff.getDepartment().concat(" / ").concat(currentStaff.getTask()));

        // Codes A, B and C map to open, approved and rejected. Any other code leaves statusText as
        // the recycled row had it.
        if(currentStaff.getApprovalStatus().equals("A")){
            holder.statusText.setText("Açık");
        }else if (currentStaff.getApprovalStatus().equals("B")){
            holder.statusText.setText("Onaylandı");
        }else if (currentStaff.getApprovalStatus().equals("C")){
            holder.statusText.setText("Reddedildi");
        }

        // Document dates are expected as yyyy-MM-dd and shown as dd-MM-yyyy. When the date is null
        // or fails to parse, the error is printed and dateText is left unchanged.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            if(currentStaff.getDocdate() != null){
                date = simpleDateFormat.parse(currentStaff.getDocdate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date != null){
            String dateStr = new SimpleDateFormat("dd-MM-yyyy").format(date);
            holder.dateText.setText(dateStr);
        }

        // The tag set here is read by the click handler at click time, giving the latest bound
        // position.
        holder.parentView.setTag(position);


        // The cast relies on the avatar background being a GradientDrawable, whose fill setColor
        // replaces.
        GradientDrawable gd = (GradientDrawable) holder.imageLetter.getBackground();

        // İsmin karakterlerinden onaltılık bir renk kodu üretilir
        String s = "";
        // With a null or empty name, the avatar colour and letter are not updated. Otherwise each of six
        // characters gives one hex digit from its char code mod 16, repeating the name when it is
        // shorter. For "abc", 97, 98 and 99 mod 16 are 1, 2 and 3, so the colour is #123123.
        if(currentStaff.getPersonal().getName() != null && !currentStaff.getPersonal().getName().isEmpty()){
            for (int i=0; i < 6; i++){
                // a is a char code mod 16, so it lies between 0 and 15, and the switch always
                // appends exactly one hex digit.
                int a = currentStaff.getPersonal().getName().toCharArray()[i%currentStaff.getPersonal().getName().length()] % 16;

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
            // The first name character, uppercased, becomes the avatar letter.
            holder.imageLetter.setText(currentStaff.getPersonal().getName().substring(0, 1).toUpperCase());
        }

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentStaff, (Integer) view.getTag());
            }
        });
    }

    @Override
    public AdvanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance, parent, false);
        return new AdvanceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return staff.size();
    }
}
