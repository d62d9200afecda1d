/*
 * Binds an offer's Product items to rows showing delivery date, name, code, currency code and
 * formatted total price, with a badge coloured from that price text. A row click first plays a
 * slide-in animation and shows an info snackbar on the given activity while editMode is set. It
 * then passes the product and its bind-time position to the listener, if there is one. editMode
 * also decides whether each row's slide icon is visible.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;

/**
 * Teklif ürünlerini listeleyen adapter
 */
public class OfferProductAdapter extends RecyclerView.Adapter<OfferProductAdapter.OfferProductViewHolder> {

    private List<Product> products;
    private ItemClickListener clickListener;
  
    private SimpleDateFormat dateFormat;
    
    private DecimalFormat amountFormat;
    
    /**
     * Starts true and is not changed within this class, so the hint and slide icon appear for
     * every row.
     */
    private boolean editMode=true;
    private Activity activity;

    public OfferProductAdapter(List<Product> products, Activity activity, ItemClickListener clickListener) {
        this.products = products;
        this.clickListener = clickListener;
     
            // Delivery dates are shown as day-month-year with a Turkish locale.
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        
        // Formats totals with digit grouping and exactly two decimals. The grouping and decimal
        // separators come from the default locale.
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
        this.activity=activity;
    }
    
    /**
     * Slides the tapped row in from the left and shows a snackbar asking the user to open the
     * record in edit mode and swipe.
     */
    private void showHint(View v) {
          v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.slide_in_left));
          AppUtils.showInfoSnackbar(activity, "Düzenlemek veya görüntülemek için düzenleme modunda açıp kaydırınız.");
       
    }

    /**
     * Belirtilen pozisyondaki ürünü döner
     *
     * @param position Listede tutulan pozisyon
     * @return Belirtilen pozisyondaki ürün
     */
    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public void onBindViewHolder(OfferProductViewHolder holder, int position) {
        final Product product = getProduct(position);

        // A missing delivery date shows the fixed text "Tanımlı Değil".
        if (product.getDeliveryDate() != null) {
            holder.dateText.setText(dateFormat.format(product.getDeliveryDate()));
        } else {
            holder.dateText.setText("Tanımlı Değil");
        }

        holder.nameText.setText(product.getName());
        // This formatted text is also the source of the badge colour below.
        String amount = String.valueOf(amountFormat.format(product.getTotalPrice()));
        holder.amountText.setText(amount);
        // Keeps the bind-time position in the tag for the click handler to report.
        holder.itemLayout.setTag(position);


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              if(editMode){
                showHint(holder.itemView);
              }
                  
                
                if (clickListener == null) {
                    return;
                }
                clickListener.onItemClick(v, product, (Integer) v.getTag());
            }
        });
        

        holder.codeText.setText(product.getCode());
        holder.currencyText.setText(product.getCurrency().getCode());
        
        // Visibility is set in both cases because a recycled holder may carry the other state.
        if (editMode == false) {
            holder.slideIcon.setVisibility(View.GONE);
        } else {
            holder.slideIcon.setVisibility(View.VISIBLE);
        }

        holder.slideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        
        // Tutar metninden altı haneli bir renk kodu türetilir
        GradientDrawable drawable = (GradientDrawable) holder.firstCharText.getBackground();
        // Each of six steps takes a character of the formatted amount, cycling with i % length,
        // and turns its code modulo 16 into one hex digit. The pattern always yields at least
        // "0.00", so the text is never empty. With comma grouping and a dot decimal, 1234.5
        // becomes "1,234.50", and its first six characters give #1C234E.
        int channa = 6;
        String hex = "";

        for (int i = 0; i < channa; i++) {
            int nval = (int) amount.toCharArray()[i % amount.length()] % 16;
            
            switch (nval) {
                case 10:
                    hex = hex + "A";
                    break;
                case 11:
                    hex = hex + "B";
                    break;
                case 12:
                    hex = hex + "C";
                    break;
                case 13:
                    hex = hex + "D";
                    break;
                case 14:
                    hex = hex + "E";
                    break;
                case 15:
                    hex = hex + "F";
                    break;
                default:
                    hex = hex + nval;
                    break;
            }
        }

        // The string always has six hex digits, so Color.parseColor reads it as #RRGGBB.
        drawable.setColor(Color.parseColor("#" + hex));
    }

    @Override
    public OfferProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_product, parent, false);
        return new OfferProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }


    public class OfferProductViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView nameText;
        public TextView codeText;
        public TextView amountText;
        public TextView firstCharText;
        public TextView currencyText;
        private ImageView slideIcon;
        View itemLayout;

        public OfferProductViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date);
            nameText = view.findViewById(R.id.name);
            amountText = view.findViewById(R.id.totalAmount);
            firstCharText = view.findViewById(R.id.firstChar);
            itemLayout = view.findViewById(R.id.llExpenseItem);
            currencyText = view.findViewById(R.id.totalAmountCurrency);
            slideIcon = view.findViewById(R.id.slideIcon);
            codeText = view.findViewById(R.id.code);
        }
    }
}
