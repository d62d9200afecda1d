/*
 * Shows the products of an opportunity with name, code, count, total price with currency, and
 * description, plus a badge coloured from the product name. onBindViewHolder fills each row. On a
 * click it first plays a slide-in animation with an info snackbar on the host Activity, then
 * reports to the ItemClickListener. The Activity given to the constructor is used only for that
 * snackbar.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;

public class ProductOppAdapter extends RecyclerView.Adapter<ProductOppAdapter.ProductOppViewHolder> {

    private List<Product> items;
    private ItemClickListener listener;
    private Activity activity;

    public ProductOppAdapter(List<Product> items, Activity activity, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Runs on every row click before the listener check, so the hint shows even when no listener
     * is set.
     */
    private void showEditHint(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.slide_in_left));
        AppUtils.showInfoSnackbar(activity, "Düzenlemek veya görüntülemek için düzenleme modunda açıp kaydırınız.");
    }

    public Product getProduct(int pos){
        return items.get(pos);
    }

    public class ProductOppViewHolder extends RecyclerView.ViewHolder{

         View container;
         TextView firstCharView;
         TextView nameText;
         TextView priceText;
         TextView productCodeText;
         TextView pieceText;
         TextView totalPriceText;
         TextView descText;

        public ProductOppViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.llExpenseItem);
            firstCharView = v.findViewById(R.id.firstChar);
            nameText= v.findViewById(R.id.name);
            priceText = v.findViewById(R.id.price);
            productCodeText = v.findViewById(R.id.productCode);
            pieceText = v.findViewById(R.id.piece);
            totalPriceText = v.findViewById(R.id.totalPrice);
            descText = v.findViewById(R.id.desc);
        }
    }

    @Override
    public void onBindViewHolder(final ProductOppViewHolder holder, int position) {
        final Product item = getProduct(position);
        holder.nameText.setText(item.getName());
        holder.productCodeText.setText(item.getCode());
        // The count is followed by the fixed unit text " Adet".
        holder.pieceText.setText(item.getCount()+" Adet");
        // getCurrency must not return null, since its code is read directly.
        holder.totalPriceText.setText(item.getTotalPrice()+" "+item.getCurrency().getCode());
        holder.descText.setText(item.getDescription());

        // The click reads this tag back, so the listener gets the position from the latest bind.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                showEditHint(holder.itemView);

                if (listener == null) return;
                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // The badge background must be a GradientDrawable for this cast to succeed.
        GradientDrawable drawable = (GradientDrawable) holder.firstCharView.getBackground();

        // builds a six-digit hex colour from the characters of the product name
        String color="";
        // Each step takes one character, cycling with i modulo the name's length, and reduces its
        // code modulo 16 to a hex digit, with 10–15 written as A–F. For "Pump": P=80→0, u=117→5,
        // m=109→D, p=112→0, then P and u again, giving 05D005. The name must be non-null and
        // non-empty for the modulo to work.
        for(int i=0;i<6;i++){
            int num=(int)item.getName().toCharArray()[i%item.getName().length()]%16;
            switch (num){
                case 10:
                    color += "A";
                    break;
                case 11:
                    color += "B";
                    break;
                case 12:
                    color += "C";
                    break;
                case 13:
                    color += "D";
                    break;
                case 14:
                    color += "E";
                    break;
                case 15:
                    color += "F";
                    break;
                default:
                    color += num;
            }
        }
        // Six digits of this kind always form a valid opaque #RRGGBB string for Color.parseColor.
        drawable.setColor(Color.parseColor("#"+color));
    }

    @Override
    public ProductOppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opp_product, parent, false);
        return new ProductOppViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
