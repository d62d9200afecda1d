/*
 * Shows purchase offers as RecyclerView rows with the item name, the add date, the purchaser and a
 * letter badge whose colour is worked out from the item name. Holders cache their views when
 * created. onBindViewHolder fills those views and wires a row tap that passes the offer and the
 * position stored in the row's tag to the optional ItemClickListener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.PurchaseOffer;

public class PurchaseOfferListAdapter extends RecyclerView.Adapter<PurchaseOfferListAdapter.PurchaseOfferViewHolder> {

    private List<PurchaseOffer> items;
    private ItemClickListener listener;
    /**
     * Shared by all rows; it formats as day-month-year joined by dashes, in the Turkish locale.
     */
    private SimpleDateFormat sdf;

    public PurchaseOfferListAdapter(List<PurchaseOffer> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Caches the row's views once per inflated layout, so rebinding a recycled row only sets
     * values.
     */
    public class PurchaseOfferViewHolder extends RecyclerView.ViewHolder {
        private TextView productNameView, assignedView, dateView, imageLetterView;
          protected View parentView;

        public PurchaseOfferViewHolder(View view) {
            super(view);
            productNameView = view.findViewById(R.id.tvProductName);
            assignedView = view.findViewById(R.id.tvAssigned);
            dateView = view.findViewById(R.id.date);
            parentView = view.findViewById(R.id.lyt_parent);
            imageLetterView = view.findViewById(R.id.image_letter);
        }
    }

    @Override
    public PurchaseOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_purchaseoffer, parent, false);
        return new PurchaseOfferViewHolder(v);
    }

    public PurchaseOffer getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final PurchaseOfferViewHolder holder, final int position) {
        final PurchaseOffer purchaseOffer = getItem(position);

        // The item name is also used below for the badge colour and letter, which need it to have
        // at least one character.
        holder.productNameView.setText(purchaseOffer.getItemName());

        // SimpleDateFormat.format throws on a null Date, so this path expects every offer to have
        // an add date.
        holder.dateView.setText(sdf.format(purchaseOffer.getAddDate()));
        holder.assignedView.setText(purchaseOffer.getPurchaser());
        // The tag holds the position at bind time; the click handler reads it back.
        holder.parentView.setTag(position);


        // Derive the letter badge colour from the characters of the item name
        GradientDrawable drawable = (GradientDrawable) holder.imageLetterView.getBackground();
        // Builds six hex digits from the item name's character codes modulo 16 and wraps around
        // the name when it is shorter than six. For example, "Bolt" gives B=66→2, o=111→F, l=108→C
        // and t=116→4, then B and o again, so the colour is "#2FC42F". The same name always gives
        // the same colour.
        String hexColor = "";
        for (int i = 0; i < 6; i++) {
            char[] array = purchaseOffer.getItemName().toCharArray();
            int value = array[i % purchaseOffer.getItemName().length()] % 16;

            switch (value) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                default:
                    hexColor += value;
                    break;
            }

        }
        drawable.setColor(Color.parseColor("#" + hexColor));
        // The badge shows the name's first character in upper case; substring(0, 1) needs a
        // non-empty name.
        holder.imageLetterView.setText(purchaseOffer.getItemName().substring(0, 1).toUpperCase());



        // row click listener
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is ignored when no listener was given.
                if (listener == null) return;

                listener.onItemClick(v, purchaseOffer, (Integer) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
