/*
 * Shows Stock items in a RecyclerView, one row per item, with its name in the title view and its
 * code in the count view. Taps and long presses on the row's parent view go to the
 * ItemClickListener, together with the item and the position stored as the view's tag during
 * binding.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Stock;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {

    private List<Stock> items;
    private ItemClickListener itemClickListener;



    public StockAdapter(List<Stock> items, ItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
    }

    public Stock getItem(int position){return items.get(position);}
    
    @Override
    public void onBindViewHolder(@NonNull StockViewHolder holder, final int position) {

        final Stock item = getItem(position);
        holder.title.setText(item.getStockName());
        holder.count.setText(item.getStockCode());

        // Holds the position as of this bind; both handlers read it back from the tag.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener == null) return;

                itemClickListener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener, the long press is reported as not handled.
                if (itemClickListener == null) return false;
                itemClickListener.onItemLongClick(v,item,(Integer) v.getTag());
                // Returning false marks the long press as unhandled, so the view's default
                // handling continues. That can let the plain click also fire when the finger
                // lifts.
                return false;
            }
        });



    }


    @NonNull
    @Override
    public StockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_stock, parent, false);
        return new StockViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the title, count and parent views once per inflated row.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {


        public TextView title;
        public TextView count;
        protected View parentView;


        public StockViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
            parentView = itemView.findViewById(R.id.lyt_parent);

        }
    }

}
