/*
 * Binds a list of Advance records to RecyclerView rows, showing description, amount with currency,
 * a Turkish-locale date, status and a round letter badge. onCreateViewHolder inflates a row, and
 * the holder caches its views. onBindViewHolder fills those views and stores the row's position as
 * the tag of the parent view. The click handler reads that tag back when it reports to the
 * ItemClickListener. The adapter keeps the caller's list itself, so removeItem changes that same
 * list.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Advance;

public class AdvanceApprovalAdapter extends RecyclerView.Adapter<AdvanceApprovalAdapter.AdvanceViewHolder> {

    private List<Advance> items;
    private ItemClickListener itemClickListener;
    /**
     * Built once in the constructor and reused for every bind.
     */
    private SimpleDateFormat dateFormat;

    private DecimalFormat amountFormat;


    public AdvanceApprovalAdapter(List<Advance> items, ItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;

        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
        // Always two decimals, grouped every three digits; the separators follow the device's
        // default locale, since no locale is passed.
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public Advance getItem(int position){return items.get(position);}
    
    @Override
    public void onBindViewHolder(@NonNull AdvanceViewHolder holder, final int position) {

        final Advance item = getItem(position);

        holder.description.setText(item.getDescription());
        String total = amountFormat.format(item.getAmount()) +  " " + item.getCurrency();
        holder.total.setText(total);
        // A null date sets an empty field, so a recycled row never keeps the previous row's date.
        holder.date.setText(item.getDate() != null ? dateFormat.format(item.getDate()) : "");
        holder.status.setText(item.getStatus());
        // Holds the position as of this bind; the click handler reads it back, so it stays correct
        // only while rows that shift are rebound.
        holder.parentView.setTag(position);

        // background color is derived from the characters of the total text
        GradientDrawable drawable = (GradientDrawable) holder.imageLetter.getBackground();
        String colorPalette = "";
        // Builds a six-digit hex color: each of the first six characters of total, wrapping round
        // if total is shorter, is taken modulo 16 and written as one hex digit. For a total
        // starting "12.50 ", the codes 49, 50, 46, 53, 48 and 32 give 1, 2, 14, 5, 0 and 0, so the
        // color is #12E500.
        for (int i = 0; i < 6; i++) {
            int index = (total.toCharArray()[i % total.length()]) % 16;
            switch (index) {
                case 12:
                    colorPalette += "C";
                    break;
                case 13:
                    colorPalette += "D";
                    break;
                case 14:
                    colorPalette += "E";
                    break;
                case 10:
                    colorPalette += "A";
                    break;
                case 11:
                    colorPalette += "B";
                    break;
                case 15:
                    colorPalette += "F";
                    break;
                default:
                    // Values 0 to 9 are appended as their decimal digit, which is the same as the
                    // hex digit.
                    colorPalette += index;
                    break;
            }
        }
        drawable.setColor(Color.parseColor("#" + colorPalette));
        // The badge shows the description's first character in upper case, so the description
        // needs at least one character.
        holder.imageLetter.setText(item.getDescription().substring(0, 1).toUpperCase());

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener, taps do nothing.
                if (itemClickListener == null) return;

                itemClickListener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

    }


    @NonNull
    @Override
    public AdvanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance, parent, false);
        return new AdvanceViewHolder(view);
    }

    /**
     * Removes the item from the backing list and animates its removal. The range change then
     * rebinds the rows that moved up, so their position tags are refreshed.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up each row view once per inflated row, so binding does not search the view tree
     * again.
     */
    public class AdvanceViewHolder extends RecyclerView.ViewHolder {

        public TextView description;
        public TextView total;
        public TextView imageLetter;

        public TextView date;

        public TextView status;

        protected View parentView;

        public AdvanceViewHolder(View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.desc);
            total = (TextView) itemView.findViewById(R.id.total);
            date = itemView.findViewById(R.id.date);
            parentView = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
            status = itemView.findViewById(R.id.status);

        }
    }

}
