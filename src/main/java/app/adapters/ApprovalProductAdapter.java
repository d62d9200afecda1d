/*
 * Binds ApprovalPurchaseProduct records to rows from item_app_purchaseitem, showing the name,
 * formatted price, code, currency, and quantity with unit. A tap on a row first runs animateItem,
 * which plays a slide-in and shows a swipe hint toast only for positions above the highest one
 * already animated. It then forwards the product and its position to the ItemClickListener when
 * one is set. lastAnimatedPosition is the only state shared between binds and clicks.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchaseProduct;

public class ApprovalProductAdapter extends RecyclerView.Adapter<ApprovalProductAdapter.ProductViewHolder> {

    private List<ApprovalPurchaseProduct> products;
    private ItemClickListener listener;
    private DecimalFormat formatter;
    /**
     * Highest position animated so far; starting at -1 lets the first click on any row, index 0
     * included, pass the check in animateItem.
     */
    private int lastAnimatedPosition = -1;

    public ApprovalProductAdapter(List<ApprovalPurchaseProduct> products, ItemClickListener listener) {
        this.products = products;
        this.listener = listener;
        // Uses grouping and exactly two decimals with the default locale's symbols; for example,
        // 1234567.5 becomes 1,234,567.50 under an English locale and 0 becomes 0.00.
        formatter = new DecimalFormat("#,###,###,###,##0.00");
    }

    public ApprovalPurchaseProduct getProduct(int index) {
        return products.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        final ApprovalPurchaseProduct product = getProduct(position);
        String price;

        holder.titleView.setText(product.getName());
        price = formatter.format(product.getPrice());
        holder.totalAmountView.setText(price);
        holder.docNoView.setText(product.getCode());
        holder.currencyView.setText(product.getCurrency());
        // String.concat throws on a null argument, so the unit must be non-null, and the quantity
        // too, since concat is called on it.
        holder.pieceView.setText(product.getQuantity()
                .concat(" ")
                .concat(product.getUnit()));

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animation runs before the listener check, so it plays even when no listener
                // is set.
                animateItem(holder.itemView, (Integer) v.getTag());

                if(listener == null) return;
                listener.onItemClick(v, product, (Integer) v.getTag());
            }
        });

    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_purchaseitem, parent, false);
        return new ProductViewHolder(v);
    }

    // Animates each row only the first time it is clicked, and hints that rows can be swiped
    private void animateItem(View view, int idx) {
        // The mark only grows: clicking 2 animates and sets the mark to 2, then clicking 1 is
        // skipped, and clicking 5 animates again and moves the mark to 5.
        if(idx > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastAnimatedPosition = idx;
            Toast.makeText(view.getContext(), "<-- İşlem Yapmak İçin Kaydırınız -->", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView totalAmountView;
        View itemLayout;
        public TextView docNoView;
        public TextView currencyView;
        public TextView pieceView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            totalAmountView = itemView.findViewById(R.id.totalAmount);
            itemLayout = itemView.findViewById(R.id.llExpenseItem);
            docNoView = itemView.findViewById(R.id.docNo);
            currencyView = itemView.findViewById(R.id.totalAmountCurrency);
            pieceView = itemView.findViewById(R.id.piece);
        }

    }
}
