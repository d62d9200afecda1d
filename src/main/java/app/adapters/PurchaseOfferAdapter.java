/*
 * Shows purchase offers as RecyclerView rows. Each row has three bold-labeled lines for delivery
 * time, vade and payment method, plus the unit price, the quantity with its unit, and a total
 * computed as quantity times price. One position, set from outside through setSelectedPosition,
 * gets a bordered background. Each row has two click targets: the approve button goes to
 * onItemClick, and the document view, shown only when the offer has a dfc id, goes to
 * onSecondaryClick. Both read the position from their own tag.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.PurchaseOffer;

public class PurchaseOfferAdapter extends RecyclerView.Adapter<PurchaseOfferAdapter.PurchaseOfferViewHolder> {

    private List<PurchaseOffer> items;
    private ItemClickListener listener;
    /**
     * Set in onCreateViewHolder from the parent. RecyclerView creates a holder before it binds
     * one, so this is already set when onBindViewHolder needs it.
     */
    private Context context;
    /**
     * An int field starts at 0, so the first row is bordered until setSelectedPosition is called.
     */
    private int selectedPosition;


    public PurchaseOfferAdapter(List<PurchaseOffer> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }


    public PurchaseOffer getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final PurchaseOfferViewHolder holder, final int position) {
        final PurchaseOffer item = getItem(position);
        holder.customerNameView.setText(item.getAccountName());
        // Html.fromHtml renders the label in bold before the value.
        holder.deliveryView.setText(Html.fromHtml("<b>Teslim: </b> " + item.getDelieveryTime()));
        holder.dueDateView.setText(Html.fromHtml("<b>Vade: </b> " + item.getVade()));
        holder.paymentTypeView.setText(Html.fromHtml("<b>\u00d6deme \u015eekli: </b> " + item.getPayMethod()));
        holder.unitPriceView.setText(AppUtils.formatAmount(item.getPrice()).concat(" ").concat(item.getCurrency()));
        // The quantity's string form gets a comma as decimal separator before trimTrailingZeros,
        // so 2.5 becomes "2,5"; the unit follows after a space.
        holder.quantityView.setText(AppUtils.trimTrailingZeros(String.valueOf(item.getQuantity()).replace(".", ",")).concat(" ").concat(item.getUnit()));
        // The total is computed here, not read from the item: quantity 3 and price 12.5 give 37.5,
        // which is then formatted and followed by the currency.
        holder.totalAmountView.setText(AppUtils.formatAmount(item.getQuantity() * item.getPrice()).concat(" ").concat(item.getCurrency()));
        // The approve button's handler reads the position back from this tag.
        holder.approveButton.setTag(position);

        // The background is set in both branches so a recycled row does not keep a border from
        // another position.
        if(position == selectedPosition)
            holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.border));
        else
            holder.parentLayout.setBackground(null);

        // The document area appears only when a dfc id exists, and it is reset both ways because
        // rows are recycled.
        if(item.getDfcId() != null)
            holder.docLayout.setVisibility(View.VISIBLE);
        else
            holder.docLayout.setVisibility(View.GONE);

        holder.documentView.setTag(position);
        holder.documentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                // The secondary click reports the document view's own tag.
                listener.onSecondaryClick(v, item, (Integer) v.getTag());
            }
        });

        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });
    }

    @Override
    public PurchaseOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_purchaseoffers, parent, false);
        context = parent.getContext();
        return new PurchaseOfferViewHolder(view);
    }

    /**
     * Only stores the value. Rows already on screen redraw their border only after the caller
     * notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, found once per inflated row and reused on each bind.
     */
    public class PurchaseOfferViewHolder extends RecyclerView.ViewHolder {
        TextView customerNameView;
        TextView deliveryView;
        TextView dueDateView;
        TextView paymentTypeView;
        TextView unitPriceView;
        TextView quantityView;
        TextView totalAmountView;
        Button approveButton;
        View parentLayout;
        TextView documentView;
        View docLayout;

        public PurchaseOfferViewHolder(View v) {
            super(v);
            customerNameView = v.findViewById(R.id.tvCustomerName);
            deliveryView = v.findViewById(R.id.tvDelivery);
            dueDateView = v.findViewById(R.id.tvVade);
            paymentTypeView = v.findViewById(R.id.tvPayType);
            unitPriceView = v.findViewById(R.id.tvUnitPrice);
            quantityView = v.findViewById(R.id.tvQuantity);
            totalAmountView = v.findViewById(R.id.tvTotalAmount);
            approveButton = v.findViewById(R.id.btnApprove);
            parentLayout = v.findViewById(R.id.lyt_parent);
            documentView = v.findViewById(R.id.document);
            docLayout = v.findViewById(R.id.docLayout);

        }
    }
}
