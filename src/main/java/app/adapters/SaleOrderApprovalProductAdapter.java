/*
 * Lists the lines of a sales order for approval in item_sale_order_product cards, showing name,
 * code, unit, amount, open quantity, unit price, VAT rate, VAT sum and net sum. A circle behind
 * the first-character view gets a color built from the product name's characters, and the color is
 * red when the name is empty.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Product;
import adapter.ItemClickListener;

public class SaleOrderApprovalProductAdapter extends RecyclerView.Adapter<SaleOrderApprovalProductAdapter.ProductViewHolder> {

    private List<Product> products;
    private ItemClickListener itemClickListener;

    /**
     * The list is kept by reference, and getItemCount follows its current size.
     */
    public SaleOrderApprovalProductAdapter(List<Product> products, ItemClickListener itemClickListener) {
        this.products = products;
        this.itemClickListener = itemClickListener;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, codeText, unitText, amountText, openAmountText, unitPriceText, kdvRateText, kdvSumText, netSumText, firstCharText;

        public ProductViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvProductName);
            codeText = view.findViewById(R.id.tvProductCode);
            unitText = view.findViewById(R.id.tvUnit);
            amountText = view.findViewById(R.id.tvAmount);
            openAmountText = view.findViewById(R.id.tvOpenAmount);
            unitPriceText = view.findViewById(R.id.tvUnitPrice);
            kdvRateText = view.findViewById(R.id.tvKdvRate);
            kdvSumText = view.findViewById(R.id.tvKdvSum);
            netSumText = view.findViewById(R.id.tvNetSum);
            firstCharText = view.findViewById(R.id.firstChar);

        }
    }

    public Product getItem(int position){
        return products.get(position);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {

        final Product product = getItem(position);
        holder.nameText.setText(product.getName());
        holder.codeText.setText(product.getCode());
        holder.unitText.setText(product.getUnit());
        holder.amountText.setText(product.getAmount());
        // Numeric fields are turned to text with String.valueOf, so they show without grouping or
        // currency formatting.
        holder.openAmountText.setText(String.valueOf(product.getOpenQty()));
        holder.unitPriceText.setText(String.valueOf(product.getUnitPrice()));
        holder.kdvRateText.setText(String.valueOf(product.getKdvRate()));
        holder.kdvSumText.setText(String.valueOf(product.getKdvPrice()));
        holder.netSumText.setText(String.valueOf(product.getTotalPrice()));




        // The cast needs the firstChar background to be a GradientDrawable.
        GradientDrawable gr = (GradientDrawable) holder.firstCharText.getBackground(); //dot içine yerleştirilmiş yuvarlak

        String colorHexa="";

        //ürün adından renk üretme
        for (int i=0;i<6;i++)
        {
            char ch;
            // With a name, the loop cycles through its characters and turns each code modulo 16
            // into one hex digit. For Pompa, P is 80 and gives 0, o is 111 and gives F, m is 109
            // and gives D, p is 112 and gives 0, and a is 97 and gives 1. The sixth pass wraps
            // back to P and gives 0, so the result is 0FD010.
            if (!TextUtils.isEmpty(product.getName()))
            {
                ch=product.getName().toCharArray()[i % product.getName().length()];
                int j=ch % 16;

                switch (j){
                    case 10:
                        colorHexa+="A";
                        break;
                    case 11:
                        colorHexa+="B";
                        break;
                    case 12:
                        colorHexa+="C";
                        break;
                    case 13:
                        colorHexa+="D";
                        break;
                    case 14:
                        colorHexa+="E";
                        break;
                    case 15:
                        colorHexa+="F";
                        break;
                    default:
                        // j is 0 to 9 here, so exactly one character is appended.
                        colorHexa+=j;
                        break;
                }
            }

            else
            {
                // Assigning rather than appending means an empty name ends as FF0000 after all six
                // passes, which is red.
                colorHexa = "FF0000";
            }
        }

        //ilk harf içindeki yuvarla ait arka plan rengi
        gr.setColor(Color.parseColor("#"+colorHexa));


    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The holder looks up the tv ids and firstChar in this layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_order_product, parent, false);

        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
