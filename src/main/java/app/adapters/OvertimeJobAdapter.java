/*
 * Binds a list of overtime jobs into rows that show the job name, its expected duration and a
 * colored circle. onCreateViewHolder inflates the row, and the holder looks up its views once;
 * onBindViewHolder then fills a recycled holder from the job at the given position and wires a
 * click that hands the job and its position to the listener. The circle's color is computed from
 * the characters of the job name, so equal names get equal colors.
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

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.OvertimeJob;

public class OvertimeJobAdapter extends RecyclerView.Adapter<OvertimeJobAdapter.OvertimeJobViewHolder> {

    private List<OvertimeJob> items;
    /**
     * May be null; clicks are then ignored.
     */
    private ItemClickListener listener;

    public OvertimeJobAdapter(List<OvertimeJob> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public OvertimeJob getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(OvertimeJobViewHolder holder, int position) {

        final OvertimeJob job = getItem(position);

        holder.nameText.setText(job.getName());
        // For 2 hours and 30 minutes this shows the label, a line break and then "2 saat 30
        // dakika".
        holder.amountText.setText("Öngörülen Süre\n" + job.getExpectedH() + " saat " + job.getExpectedMin() + " dakika");

        // The click handler reads the position back from this tag; the job itself is captured by
        // the closure at bind time.
        holder.parentView.setTag(position);


        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, job, (int) v.getTag());
            }
        });

        // The cast requires the background of the firstChar view to be a GradientDrawable; any
        // other drawable type throws ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) holder.firstCharText.getBackground();
        // İş adından altı haneli bir renk kodu üretilir; ad boşsa kırmızı kullanılır.
        String color = "";
        for (int i = 0; i < 6; i++) {
            if (!TextUtils.isEmpty(job.getName())) {
                // Characters are taken cyclically by i modulo the name length, and each char code
                // modulo 16 becomes one hex digit (char is unsigned, so j is 0 to 15). A job named
                // Boya gives 66, 111, 121, 97 mod 16 = 2, 15, 9, 1, then 2 and 15 again, so
                // #2F912F.
                int j = job.getName().toCharArray()[i % job.getName().length()] % 16;

                switch (j) {

                    case 15:
                        color = color + "F";
                        break;
                    case 14:
                        color = color + "E";
                        break;
                    case 13:
                        color = color + "D";
                        break;
                    case 12:
                        color = color + "C";
                        break;
                    case 11:
                        color = color + "B";
                        break;
                    case 10:
                        color = color + "A";
                        break;
                    default:
                        // Values 0 to 9 are appended as their decimal digit, which is already a
                        // valid hex digit.
                        color = color + j;
                }

            } else {
                // Assigned rather than appended, so after six passes the code is exactly FF0000; a
                // null name also lands here because TextUtils.isEmpty treats null as empty.
                color = "FF0000";

            }

        }
        bgShape.setColor(Color.parseColor("#" + color));

    }

    @Override
    public OvertimeJobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overtime_job, parent, false);
        return new OvertimeJobViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OvertimeJobViewHolder extends RecyclerView.ViewHolder {
        TextView firstCharText;
        TextView nameText;
        TextView countText;
        TextView amountText;
        View parentView;
        ProgressBar progress;

        public OvertimeJobViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.lyt_parent);
            firstCharText = itemView.findViewById(R.id.firstChar);
            nameText = itemView.findViewById(R.id.itemName);
            progress = itemView.findViewById(R.id.progressAmounts);
            amountText = itemView.findViewById(R.id.amount);
            countText = itemView.findViewById(R.id.count);
        }
    }
}
