/*
 * Fills RecyclerView rows from CrmAnalyze items: a localized header, a quantity shown as a compact
 * amount or a whole number, and a probability whose sign picks a grey, red or green indicator. The
 * Context passed to the constructor is used for string, color and resource lookups during binding.
 * Each row's position is stored as the parent view's tag and passed with the item to the
 * ItemClickListener on tap. The divider line is hidden only on the last row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.CrmAnalyze;

public class CrmAnalyzeAdapter extends RecyclerView.Adapter<CrmAnalyzeAdapter.CrmAnalyzeViewHolder> {

    private List<CrmAnalyze> items;
    private ItemClickListener itemClickListener;
    private Context context;


    public CrmAnalyzeAdapter(Context context, List<CrmAnalyze> objects, ItemClickListener clickListener) {
        this.items = objects;
        this.context = context;
        this.itemClickListener = clickListener;
    }


    private CrmAnalyze getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull CrmAnalyzeViewHolder holder, int pos) {
        final CrmAnalyze item = getItem(pos);

        // Looks the header code up as a string resource by name. If the lookup or getString
        // throws, the item's raw header text is shown instead.
        try {
            holder.header.setText(context.getString(DeviceUtils.getResourceId(context, item.getHeaderCode(), "string")));
        } catch (Exception ex) {
            holder.header.setText(item.getHeader());
        }

        // A non-empty unit shows the quantity compacted by AppUtils with a lira sign appended; the
        // unit text itself is not displayed. Otherwise the int cast drops the fraction toward
        // zero, so 3.7 shows as 3 and -3.7 as -3.
        if (item.getUnit() != null && !item.getUnit().equals("")){
            double quantity = item.getLastQuantity();
            holder.tvCount.setText(AppUtils.formatCompact(quantity).concat(" ₺"));
        } else {
            holder.tvCount.setText(String.valueOf((int)item.getLastQuantity()));
        }


        // The percent sign comes before the value, followed by a space.
        holder.tvProbability.setText("% ".concat(AppUtils.formatCompact(item.getProbability())));

        // Exactly zero gets a grey dot, below zero a red down arrow, and above zero a green up
        // arrow. Each branch sets the text color, icon and tint together, so a recycled row never
        // keeps the previous row's look.
        if (item.getProbability() == 0) {
            holder.tvProbability.setTextColor(context.getResources().getColor(R.color.grey_40));
            holder.statusImage.setImageResource(R.drawable.ic_dot);
            holder.statusImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_40), PorterDuff.Mode.SRC_ATOP);
        } else {
            double value = item.getProbability();
            if (value < 0) {
                holder.tvProbability.setTextColor(context.getResources().getColor(R.color.red_500));
                holder.statusImage.setImageResource(R.drawable.ic_down);
                holder.statusImage.setColorFilter(ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.tvProbability.setTextColor(context.getResources().getColor(R.color.green_500));
                holder.statusImage.setImageResource(R.drawable.ic_arrow_up);
                holder.statusImage.setColorFilter(ContextCompat.getColor(context, R.color.green_500), PorterDuff.Mode.SRC_ATOP);
            }
        }



        // Holds the position at bind time; the click handler reads it back.
        holder.parentView.setTag(pos);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener == null) return;

                itemClickListener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        //eleman bittiği yerde çizgi gösterilmeyecektir
        int totalCount = getItemCount() - 1;
        // Both branches set visibility because holders are recycled. With a single item, position
        // 0 is the last and gets no line.
        if (pos == totalCount)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public CrmAnalyzeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_crmanalyzelist, viewGroup, false);
        return new CrmAnalyzeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each row view once, when the row is inflated.
     */
    public class CrmAnalyzeViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        private ImageView statusImage;
        private TextView header;
        private TextView tvCount;
        private TextView tvProbability;
        View line;

        public CrmAnalyzeViewHolder(View itemView) {
            super(itemView);
            statusImage = itemView.findViewById(R.id.statusImage);
            header = itemView.findViewById(R.id.header);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvProbability = itemView.findViewById(R.id.tvProbability);
            parentView = itemView.findViewById(R.id.lyt_parent);
            line = itemView.findViewById(R.id.line);

        }
    }
}
