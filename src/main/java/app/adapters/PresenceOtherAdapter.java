/*
 * Lists presence records with brand, category, end date and code, plus a model line that starts
 * hidden and shows or hides when the row is tapped. Dates use a day-month-year pattern in the
 * Turkish locale; the formatter is created once in the constructor and reused for every bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.PresenceOther;
import adapter.ItemClickListener;

public class PresenceOtherAdapter extends RecyclerView.Adapter<PresenceOtherAdapter.PresenceViewHolder> {

    private List<PresenceOther> items;
    private ItemClickListener clickListener;
    private SimpleDateFormat simpleDateFormat;

    public PresenceOtherAdapter(List<PresenceOther> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public PresenceOther getItem(int position) {
        return items.get(position);
    }

    @Override
    public PresenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_presence_other, parent, false);
        return new PresenceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PresenceViewHolder holder, int position) {
        final PresenceOther obj = getItem(position);

        holder.brandView.setText(obj.getPresenceBrandName());
        // Reset to hidden on every bind so a recycled holder does not keep another item's expanded
        // model line.
        holder.modelView.setVisibility(View.GONE);


        // The text is still set while hidden, so the first tap reveals the current item's model.
        holder.modelView.setText(obj.getPresenceModel());
        holder.categoryView.setText(obj.getPresenceCategory());
        // A null end date clears the text rather than skipping it; otherwise a recycled row would
        // keep the previous item's date.
        if(obj.getPresenceZimDate()!=null) {
            holder.endDateView.setText(simpleDateFormat.format(obj.getPresenceZimDate()));
        } else {
            holder.endDateView.setText("");
        }
        holder.codeView.setText(obj.getPresenceCode());

        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the holder's own view; the listener is replaced on each bind, so it
                // always acts on the current row.
                holder.modelView.setVisibility(holder.modelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class PresenceViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        public TextView brandView,modelView,categoryView,endDateView,codeView;

        public PresenceViewHolder(View v) {
            super(v);

            brandView = v.findViewById(R.id.presenceBrand);
            modelView = v.findViewById(R.id.presenceModel);
            categoryView = v.findViewById(R.id.presenceCategory);
            endDateView = v.findViewById(R.id.presenceEndDate);
            codeView = v.findViewById(R.id.presenceCode);
            parentView = v.findViewById(R.id.lyt_parent);
        }
    }
}
