/*
 * Lists products in a RecyclerView using the item_order_product row layout. Each bind writes an
 * optional delivery date, the name, the code and the total price with two decimals. It sets the
 * slide icon's visibility from a flag and colours the first-character badge from the formatted
 * price. The clickable layout stores the row position as a tag, and a click passes it with the
 * product to the optional listener.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Stored by reference, so size and lookups read the caller's list.
     */
    private List<Product> products;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;
    private ItemClickListener listener;
    private Activity activity;
    /**
     * Starts true and is read on every bind to show or hide the slide icon.
     */
    private boolean slideVisible = true;

    public ProductAdapter(List<Product> products,Activity activity, ItemClickListener listener) {
        this.products = products;
        this.listener = listener;
        // Built once and reused for every row: day-month-year with a Turkish locale.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        // Gives two decimals with digit grouping, using the default locale's symbols.
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
        this.activity = activity;
    }

    public Product getItem(int position) {
        return products.get(position);
    }

    @Override

    public void onBindViewHolder(final ProductAdapter.ProductViewHolder holder, final int position) {

        final Product obj = getItem(position);
        // A null delivery date clears dateText, so a reused row shows no date from an earlier
        // product.
        if(obj.getDeliveryDate()!=null){
            holder.dateText.setText(dateFormat.format(obj.getDeliveryDate()));
        }else{
            holder.dateText.setText("");
        }

        holder.nameText.setText(obj.getName());
        String success_currency = amountFormat.format(obj.getTotalPrice());
        holder.totalAmountText.setText(success_currency);

        // The click handler reads this tag back, so it reports the position from the most recent
        // bind.
        holder.expenseItemLayout.setTag(position);
        holder.expenseItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, obj, (int) view.getTag());
            }
        });
        holder.codeText.setText(obj.getCode());
        // Both visibility states are set explicitly because holders are reused. A hidden icon from
        // an earlier bind would otherwise stay hidden.
        if(!slideVisible){
            holder.slideIcon.setVisibility(View.GONE);
        }else{
            holder.slideIcon.setVisibility(View.VISIBLE);
        }

        holder.slideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the slide icon does nothing
            }
        });


        // The firstChar view's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable letterBackground = (GradientDrawable) holder.firstCharText.getBackground();

        // Build a six-digit hex colour from the characters of the amount
        char[] c = success_currency.toCharArray();
        String colorString = "";
        for (int i=0; i<6; i++){

            // The formatted price has at least four characters, so the modulo never divides by
            // zero. Example: 0 formats as "0.00", giving 0, E, 0, 0 and then wrapping to 0, E, so
            // the colour is #0E000E. The separators depend on the default locale, so the same
            // price can give another colour under another locale.
            switch (c[(i % c.length)] % 16){

                case 10:
                    colorString = colorString + "A";
                    break;

                case 11:
                    colorString = colorString + "B";
                    break;

                case 12:
                    colorString = colorString + "C";
                    break;

                case 13:
                    colorString = colorString + "D";
                    break;

                case 14:
                    colorString = colorString + "E";
                    break;

                case 15:
                    colorString = colorString + "F";
                    break;

                default:
                    colorString = colorString + (c[(i % c.length)] % 16);
                    break;

            }

        }

        // Only the badge colour is set here; firstCharText gets no text in this method.
        letterBackground.setColor(Color.parseColor("#" + colorString));
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches rows itself. The parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false);
        return new ProductAdapter.ProductViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the row's views once per inflated row. Every id must exist in item_order_product, or
     * the field stays null.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView nameText;
        public TextView totalAmountText;
        public TextView firstCharText;

        View expenseItemLayout;
        public TextView currencyText;
        private ImageView slideIcon;
        public TextView codeText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            nameText = itemView.findViewById(R.id.name);
            totalAmountText = itemView.findViewById(R.id.totalAmount);
            firstCharText = itemView.findViewById(R.id.firstChar);
            expenseItemLayout =  itemView.findViewById(R.id.llExpenseItem);
            currencyText = itemView.findViewById(R.id.totalAmountCurrency);
            slideIcon =  itemView.findViewById(R.id.slideIcon);
            codeText = itemView.findViewById(R.id.code);

        }
    }
}
