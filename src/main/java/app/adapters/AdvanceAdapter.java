/*
 * Lists advance records in a RecyclerView. Rows are inflated from item_dem_advance and their views
 * are cached in the holder. Each bind writes the status, an optional date with time, the
 * description, and the amount followed by its currency. That same amount-and-currency text is
 * turned into a six-digit colour for the round letter badge, which shows the description's first
 * character. Each row's layout carries its position as a tag, and a click passes that tag with the
 * advance to the optional listener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Advance;

public class AdvanceAdapter extends RecyclerView.Adapter<AdvanceAdapter.AdvanceViewHolder> {

    /**
     * Kept by reference, so getItemCount and getItem see the caller's current list.
     */
    private   List<Advance> advances;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;

    public AdvanceAdapter (List<Advance> advances, ItemClickListener listener) {
        this.advances = advances;
        this.listener = listener;
        // Built once and reused. It adds hours and minutes to the day-month-year date and uses a
        // Turkish locale.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Gives two fixed decimals with digit grouping. The symbols come from the default locale:
        // 1234.5 gives "1,234.50" in an English locale.
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public Advance getItem(int position) {
        return advances.get(position);
    }

    @Override
    public void onBindViewHolder(AdvanceViewHolder holder, final int position) {
        final Advance obj = getItem(position);
        holder.statusText.setText(obj.getStatus());
        // The date is optional. When it is null, dateText is cleared.
        if(obj.getDate()!=null){
            holder.dateText.setText(dateFormat.format(obj.getDate()));
        }else{
            holder.dateText.setText("");
        }
        holder.descText.setText(obj.getDescription());
        // The amount part has at least four characters ("0.00"), so this text is never empty and
        // the modulo in the colour loop never divides by zero.
        String total_currency = amountFormat.format(obj.getAmount())+ " " + obj.getCurrency();
        holder.totalText.setText(total_currency);
        // Read back in onClick, so the listener gets the position this row was last bound with.
        holder.lytParent.setTag(position);
        holder.lytParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, obj, (int) view.getTag());
            }
        });



        // The row layout must give the badge a GradientDrawable background, or this cast throws
        // ClassCastException.
        GradientDrawable letterBackground = (GradientDrawable) holder.imageLetter.getBackground();

        // Build a six-digit hex colour from the characters of the text
        char[] c = total_currency.toCharArray();
        String colorString = "";
        for (int i=0; i<6; i++){

            // Only the first six characters matter once the text is that long. For example,
            // "1,234.50 USD" gives 1, C, 2, 3, 4, E, so the colour is #1C234E.
            switch (c[(i % c.length)] % 16){

                case 10:
                    colorString = colorString + "A";
                    break;

                case 11:
                    colorString = colorString + "B";
                    break;

                case 12:
                    colorString = colorString + "C";
                    break;

                case 13:
                    colorString = colorString + "D";
                    break;

                case 14:
                    colorString = colorString + "E";
                    break;

                case 15:
                    colorString = colorString + "F";
                    break;

                default:
                    colorString = colorString + (c[(i % c.length)] % 16);
                    break;

            }

        }

       letterBackground.setColor(Color.parseColor("#" + colorString));
        // The description must hold at least one character, or substring throws. Its first
        // character is shown as is, without changing case.
        holder.imageLetter.setText(obj.getDescription().substring(0, 1));
    }

    @Override
    public AdvanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance, parent, false);
        return new AdvanceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return advances.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding only assigns values. Every id must
     * exist in item_dem_advance.
     */
    public class AdvanceViewHolder extends RecyclerView.ViewHolder{
        public TextView statusText;
        public TextView dateText;
        public TextView descText;
        public TextView totalText;

        public TextView imageLetter;
        protected  View lytParent;
        public AdvanceViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            descText = itemView.findViewById(R.id.desc);
            totalText = itemView.findViewById(R.id.total);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
        }
    }
}
