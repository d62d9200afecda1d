/*
 * Shows document-tracking log entries as rows with the description, a formatted timestamp and a
 * colored badge. onBindViewHolder fills the texts and forwards row taps to the ItemClickListener
 * with the entry and its position. It derives the badge color from the description's characters,
 * so the same text always gets the same color. That color is written into the GradientDrawable
 * background of firstCharView.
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

import java.text.SimpleDateFormat;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.DocTrackingLog;
import adapter.ItemClickListener;

public class DocTrackingLogAdapter extends RecyclerView.Adapter<DocTrackingLogAdapter.LogViewHolder> {

    private List<DocTrackingLog> items;
    private ItemClickListener clickListener;

    public DocTrackingLogAdapter(List<DocTrackingLog> items, ItemClickListener clickListener) {

        this.items = items;
        this.clickListener = clickListener;
    }

    public DocTrackingLog getItem(int position) {
        return items.get(position);
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice_log, parent, false);
        return new LogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        final DocTrackingLog log = getItem(position);

        holder.nameView.setText(log.getLogDesc());
        // Forced visible on each bind because this row reuses the count view to show the log date.
        holder.countView.setVisibility(View.VISIBLE);
        // The pattern gives a two-digit day and month, a four-digit year, and 24-hour hours and
        // minutes. A new formatter is built on every bind, using the default locale.
        String date = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(log.getLogDate());
        holder.countView.setText(date);

        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener == null) return;
                // The position comes from the tag set at bind time, so the listener gets the index
                // this holder was last bound to.
                clickListener.onItemClick(v, log, (Integer) v.getTag());
            }
        });

        // Builds a six-digit hex color from the description's characters
        String materialColor = "";
        // The cast requires the badge's background to be a GradientDrawable; setColor at the end
        // tints that drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.firstCharView.getBackground();
        for (int i = 0; i < 6; i++) {
            // With an empty or null description, each of the six iterations assigns "FF0000", so
            // the badge ends up red.
            if (!TextUtils.isEmpty(log.getLogDesc())) {

                // Character i, cycling through the text with i modulo its length, gives one hex
                // digit from its char code modulo 16. For "Done": D 68→4, o 111→15, n 110→14, e
                // 101→5, then D and o again, giving "4FE54F".
                int colorNum = log.getLogDesc().toCharArray()[i % (log.getLogDesc().length())] % 16;

                // Values 0 to 9 append their decimal digit and 10 to 15 append A to F. A char is
                // never negative, so every value lands in one case.
                switch (colorNum) {
                    case 0:
                        materialColor += colorNum;
                        break;
                    case 1:
                        materialColor += colorNum;
                        break;
                    case 2:
                        materialColor += colorNum;
                        break;
                    case 3:
                        materialColor += colorNum;
                        break;
                    case 4:
                        materialColor += colorNum;
                        break;
                    case 5:
                        materialColor += colorNum;
                        break;
                    case 6:
                        materialColor += colorNum;
                        break;
                    case 7:
                        materialColor += colorNum;
                        break;
                    case 8:
                        materialColor += colorNum;
                        break;
                    case 9:
                        materialColor += colorNum;
                        break;
                    case 10:
                        materialColor += "A";
                        break;
                    case 11:
                        materialColor += "B";
                        break;
                    case 12:
                        materialColor += "C";
                        break;
                    case 13:
                        materialColor += "D";
                        break;
                    case 14:
                        materialColor += "E";
                        break;
                    case 15:
                        materialColor += "F";
                        break;
                }

            } else {
                materialColor = "FF0000";
            }
        }
        // Six hex digits with a leading # parse as an opaque RGB color.
        gradientDrawable.setColor(Color.parseColor("#" + materialColor));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class LogViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        TextView nameView, countView, firstCharView, amountView;
        ProgressBar progressBar;

        public LogViewHolder(View v) {
            super(v);

            parentView = v.findViewById(R.id.lyt_parent);
            firstCharView = v.findViewById(R.id.firstChar);
            nameView = v.findViewById(R.id.itemName);
            progressBar = v.findViewById(R.id.progressAmounts);
            amountView = v.findViewById(R.id.amount);
            countView = v.findViewById(R.id.count);
        }
    }
}
