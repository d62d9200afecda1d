/*
 * Binds a list of purchase-stock approval records to RecyclerView rows. onCreateViewHolder
 * inflates the row layout, and StockViewHolder looks up its child views once. onBindViewHolder
 * then fills the name, the ware and location codes, and four quantities, each cast to int and
 * followed by the unit. Tapping a row shows or hides its detail section in place; the tap changes
 * only view visibility.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchaseStock;
import adapter.ItemClickListener;

public class ApprovalStockAdapter extends RecyclerView.Adapter<ApprovalStockAdapter.StockViewHolder> {

    private List<ApprovalPurchaseStock> items;
    private ItemClickListener clickListener;

    public ApprovalStockAdapter(List<ApprovalPurchaseStock> items, ItemClickListener clickListener) {

        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * Delegates to List.get, so a position outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public ApprovalPurchaseStock getItem(int position) {
        return items.get(position);
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_purchase_stock, parent, false);
        return new StockViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StockViewHolder holder, int position) {

        final ApprovalPurchaseStock obj = getItem(position);

        // The leading space separates number and unit, so a quantity of 12 with unit pcs reads "12
        // pcs".
        String unit = " " + obj.getUnit();

        holder.wareNameView.setText(obj.getName());
        holder.wareNoView.setText(obj.getWareCode());
        holder.locateNoView.setText(obj.getLocationCode());

        // The (int) cast drops any fraction toward zero before formatting, so a level of 7.9 is
        // shown as "7 pcs".
        holder.minQuantityView.setText(String.valueOf((int) obj.getMinLevel()).concat(unit));
        holder.maxQuantityView.setText(String.valueOf((int) obj.getMaxLevel()).concat(unit));
        holder.orderQuantityView.setText(String.valueOf((int) obj.getOrdQty()).concat(unit));
        // The view found under R.id.unit receives the current quantity, not the unit name.
        holder.unitView.setText(String.valueOf((int) obj.getQty()).concat(unit));

        holder.stockItemView.setTag(position);
        holder.stockItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current visibility on every tap, so successive taps alternate between
                // shown and hidden.
                holder.detailLayout.setVisibility(holder.detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class StockViewHolder extends RecyclerView.ViewHolder {

        TextView wareNameView, wareNoView, locateNoView, unitView, minQuantityView, maxQuantityView, orderQuantityView;
        LinearLayout detailLayout;
        View stockItemView;

        public StockViewHolder(View v) {
            super(v);

            wareNameView = v.findViewById(R.id.wareName);
            wareNoView = v.findViewById(R.id.wareNo);
            locateNoView = v.findViewById(R.id.locateNo);
            unitView = v.findViewById(R.id.unit);
            minQuantityView = v.findViewById(R.id.minQuantity);
            maxQuantityView = v.findViewById(R.id.maxQuantity);
            orderQuantityView = v.findViewById(R.id.orderQuantity);
            detailLayout = v.findViewById(R.id.detailLayout);
            stockItemView = v.findViewById(R.id.llStockItem);

        }
    }
}
