/*
 * Shows a list of strings as tinted letter tiles and reports a tapped tile to an ItemClickListener
 * with its text and position. Each tile's colour is picked from the supplied colour array by its
 * first character, and one shared timestamp throttles clicks across the whole list.
 */
package app.adapters;

import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;

public class CustomerFilterAdapter extends RecyclerView.Adapter<CustomerFilterAdapter.FilterHolder> {

    private List<String> items;
    private ItemClickListener listener;
    /**
     * Shared by every row, so a click on any tile blocks clicks on all tiles for the next second.
     */
    private long lastClickTime = 0;
    /**
     * Indexed by the first character's code modulo 14, so it needs at least 14 entries.
     */
    private int[] colors;

    public CustomerFilterAdapter(List<String> items, ItemClickListener listener, int[] colors) {
        this.items = items;
        this.listener = listener;
        this.colors = colors;
    }

    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {

        if (position < getItemCount()) {
            final String item = getItem(position);
            holder.letterView.setText(item);
            holder.letterView.setTag("-1");
            // The position tag is what the click handler passes on as the item's position.
            holder.parentLayout.setTag(position);

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    // Ignore clicks within a second of the previous one
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.onItemClick(v, item, (int) v.getTag());
                }
            });

            // The first character's code picks the colour: 'A' is 65, and 65 % 14 = 9, so it uses
            // colors[9]. An empty string has no first character and throws here.
            holder.letterView.getBackground().setColorFilter(colors[item.toCharArray()[0] % 14], PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_filters, parent, false);
        return new FilterHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        public TextView letterView;
        public ConstraintLayout parentLayout;

        public FilterHolder(View v) {
            super(v);
            letterView = v.findViewById(R.id.letter);
            parentLayout = v.findViewById(R.id.lyt_parent);
        }
    }
}
