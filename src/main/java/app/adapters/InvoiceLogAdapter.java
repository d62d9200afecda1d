/*
 * Lists EInvoiceLog entries in a RecyclerView. Each row shows the log description, its timestamp
 * reformatted for display, and a colored badge whose color is computed from the description.
 * onBindViewHolder stores the row position as the parent view's tag, so the click listener can
 * report the item and its position to the ItemClickListener. The adapter keeps a reference to the
 * caller's list and does not copy it.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.EInvoiceLog;

public class InvoiceLogAdapter extends RecyclerView.Adapter<InvoiceLogAdapter.InvoiceLogViewHolder> {

    private List<EInvoiceLog> items;
    private ItemClickListener itemClickListener;



    public InvoiceLogAdapter(List<EInvoiceLog> items, ItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
    }

    public EInvoiceLog getItem(int position) {
        return items.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull InvoiceLogViewHolder holder, final int position) {

        final EInvoiceLog item = getItem(position);
        holder.itemName.setText(item.getLogDesc());
        // Made visible on every bind, so a recycled row always shows the date field.
        holder.countText.setVisibility(View.VISIBLE);

        
        // Parses the stored text as year-month-day hour:minute and formats it as day-month-year
        // hour:minute. Both formatters are created on each bind and use the device's default
        // locale and time zone.
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = dformat.parse(item.getLogDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // If parsing failed, the raw log date text is shown unchanged.
        holder.countText.setText(date != null ? spf.format(date) : item.getLogDate());
        

        // Holds the position as of this bind; the click handler reads it back.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener == null) return;

                itemClickListener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // background color is derived from the characters of the description
        GradientDrawable drawable = (GradientDrawable) holder.firstChar.getBackground();
        String colorPalette = "";
        // Builds a six-digit hex color from the description: each character code modulo 16 becomes
        // one hex digit, and indexes wrap round text shorter than six. For "Ok", 'O' (79) gives F
        // and 'k' (107) gives B, so the color is FBFBFB.
        for (int i = 0; i < 6; i++) {

            if (!TextUtils.isEmpty(item.getLogDesc())) {

                int index = (item.getLogDesc().toCharArray()[i % item.getLogDesc().length()]) % 16;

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
                        colorPalette += index;
                        break;
                }
            } else {
                // A null or empty description sets pure red on the first pass and leaves the loop.
                colorPalette = "FF0000";
                break;
            }
        }

        drawable.setColor(Color.parseColor("#" + colorPalette));

    }


    @NonNull
    @Override
    public InvoiceLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice_log, parent, false);
        return new InvoiceLogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row views once per inflated row.
     */
    public class InvoiceLogViewHolder extends RecyclerView.ViewHolder {

        TextView firstChar;

        TextView countText;

        TextView itemName;

        TextView amountText;

        View parentView;
        ProgressBar progressAmounts;


        public InvoiceLogViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.lyt_parent);
            firstChar = itemView.findViewById(R.id.firstChar);
            itemName = itemView.findViewById(R.id.itemName);
            progressAmounts = itemView.findViewById(R.id.progressAmounts);
            amountText = itemView.findViewById(R.id.amount);
            countText = itemView.findViewById(R.id.count);

        }
    }

}
