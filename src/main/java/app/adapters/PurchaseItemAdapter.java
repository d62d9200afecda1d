/*
 * Binds BuyOrderProduct lines to item_app_purchaseitem rows, showing the name, code, currency,
 * quantity with unit and a line total computed from price and quantity. Clicks on the row's item
 * layout pass the bound product and its position to the ItemClickListener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.BuyOrderProduct;

/**
 * Bu sınıf alış fiş ürün liste ekranının adapter sınıfıdır.
 */
public class PurchaseItemAdapter extends RecyclerView.Adapter<PurchaseItemAdapter.PurchaseItemViewHolder> {
    private List<BuyOrderProduct> buyOrderProducts;
    private ItemClickListener listener;
    /**
     * Formats totals with grouping separators and always two decimals, using the default locale's
     * symbols.
     */
    private DecimalFormat amountFormat;

    public class PurchaseItemViewHolder extends RecyclerView.ViewHolder {

        View expenseLayout;
        private TextView titleText, totalText, docNoText, currencyText, pieceText;
        private ImageView slideIcon;

        public PurchaseItemViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
            totalText = v.findViewById(R.id.totalAmount);

            expenseLayout = v.findViewById(R.id.llExpenseItem);

            docNoText = v.findViewById(R.id.docNo);
            currencyText = v.findViewById(R.id.totalAmountCurrency);
            pieceText = v.findViewById(R.id.piece);
            slideIcon = v.findViewById(R.id.slideIcon);
        }
    }

    public PurchaseItemAdapter(List<BuyOrderProduct> buyOrderProducts, ItemClickListener listener) {
        this.buyOrderProducts = buyOrderProducts;
        this.listener = listener;

        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public BuyOrderProduct getItem(int position){
        return buyOrderProducts.get(position);
    }

    @Override
    public void onBindViewHolder(PurchaseItemViewHolder holder, int position) {
        BuyOrderProduct currentOrderProduct = getItem(position);

        holder.titleText.setText(currentOrderProduct.getName());

        // The total is the order price times the quantity string parsed as a double, so the
        // quantity must be numeric text or parsing throws. For price 12.5 and quantity "3" the
        // product is 37.5, shown as 37.50.
        String totalAmountStr = amountFormat.format(currentOrderProduct.getOrderPrice() * Double.parseDouble(currentOrderProduct.getQuantity()));
        holder.totalText.setText(totalAmountStr);
        holder.docNoText.setText(currentOrderProduct.getCode());
        holder.currencyText.setText(currentOrderProduct.getCurrency());
        // The quantity is shown as its raw string, not reformatted, followed by a space and the
        // unit.
        holder.pieceText.setText(currentOrderProduct.getQuantity() + " " + currentOrderProduct.getUnit());

        // The position tag is refreshed on every bind, so the click reports the current position.
        holder.expenseLayout.setTag(position);
        holder.expenseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentOrderProduct, (Integer)view.getTag());
            }
        });

        // The slide icon is hidden for every row of this adapter.
        holder.slideIcon.setVisibility(View.GONE);
    }

    @Override
    public PurchaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_purchaseitem, parent, false);
        return new PurchaseItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return buyOrderProducts.size();
    }
}
