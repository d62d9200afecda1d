/*
 * Shows the selected configuration options of a stock item. Each row carries the option name, the
 * option type, and an action icon that appears unless the option's stype is "0". Tapping the icon
 * calls the listener's action callback with the option and its bind-time position. The row itself
 * gets no click handler here.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.StockConfigure;

public class SelectedStockConfigureAdapter extends RecyclerView.Adapter<SelectedStockConfigureAdapter.StockConfigureViewHolder>
{
    /**
     * The caller's list, held by reference and read directly for count and items.
     */
    private List<StockConfigure> stockConfigures;
    private ItemClickListener listener;

    public SelectedStockConfigureAdapter(List<StockConfigure> items, ItemClickListener listener)
    {
        stockConfigures = items;
        this.listener = listener;
    }

    public StockConfigure getItem(int position)
    {
        return stockConfigures.get(position);
    }

    @Override
    public void onBindViewHolder(final StockConfigureViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        final StockConfigure configure = getItem(position);
        holder.optionName.setText(configure.getOptionName());

        holder.layout.setTag(position);

        holder.optionType.setText(configure.getOptionType());




        // stype must be non-null. Both branches set visibility, so a recycled row does not keep
        // the icon state of the option it showed before.
        if (configure.getStype().equals("0")){
            holder.stypeIcon.setVisibility(View.GONE);
        }else{
            holder.stypeIcon.setVisibility(View.VISIBLE);
        }


        holder.stypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null){
                    return;
                }
                // The action callback gets null as its view and the position captured at bind
                // rather than a tag, so a listener must not rely on the view argument.
                listener.onItemActionClick(null, configure, position);
            }
        });


    }

    @Override
    public StockConfigureViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectedproductconfig, parent, false);
        return new StockConfigureViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stockConfigures.size();
    }


    public class StockConfigureViewHolder extends RecyclerView.ViewHolder
    {
        TextView optionName;
        TextView optionType;
        ImageView stypeIcon;
        protected View layout;

        public StockConfigureViewHolder(View itemView) {
            super(itemView);
            optionName = itemView.findViewById(R.id.optionName);
            optionType = itemView.findViewById(R.id.optionType);
            stypeIcon = itemView.findViewById(R.id.stype);
            layout = itemView.findViewById(R.id.layout);
        }
    }


}
