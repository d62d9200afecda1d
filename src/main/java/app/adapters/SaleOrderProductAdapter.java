/*
 * Lists a sales order's products with name, code, unit, quantity, open quantity, unit price, VAT
 * rate, VAT amount and net total, plus a badge coloured from the product name. onCreateViewHolder
 * inflates a row, and the holder caches its ten text views once. onBindViewHolder looks up the
 * product by position and rewrites every field, so recycled rows never keep an earlier product's
 * values.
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

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;

/**
 * Satış siparişi ürünlerini listeleyen adapter
 */
public class SaleOrderProductAdapter extends RecyclerView.Adapter<SaleOrderProductAdapter.SaleOrderProductViewHolder> {
    
    /**
     * Listede gösterilecek ürünleri tutar
     */
    private List<Product> products;
    
    /**
     * Liste elemanlarına tıklamayı tutar
     */
    private ItemClickListener clickListener;
    
    public SaleOrderProductAdapter(List<Product> products, ItemClickListener clickListener) {
        this.products=products;
        this.clickListener=clickListener;
    }
    
    /**
     * Belirtilen pozisyondaki ürünü döner
     * @param position Listede tutulan pozisyon 
     * @return Belirtilen pozisyondaki ürünü döner
     */
    public Product getProduct(int position){
        // Throws IndexOutOfBoundsException for a position outside the list.
        return products.get(position);
    }

    @Override
    public void onBindViewHolder(SaleOrderProductViewHolder holder, int position) {
        final Product product=getProduct(position);
        holder.productNameText.setText(product.getName());
        holder.productCodeText.setText(product.getCode());
        holder.unitText.setText(product.getUnit());
        holder.amountText.setText(product.getAmount());
        // These numbers go through String.valueOf, so they appear in Java's default text form,
        // with no grouping and no fixed decimals.
        holder.openAmountText.setText(String.valueOf(product.getOpenQty()));
        holder.unitPriceText.setText(String.valueOf(product.getUnitPrice()));
        holder.kdvRateText.setText(String.valueOf(product.getKdvRate()));
        holder.kdvSumText.setText(String.valueOf(product.getKdvPrice()));
        holder.netSumText.setText(String.valueOf(product.getTotalPrice()));
        
        // Ürün adından altı haneli bir renk kodu türetilir, ad boşsa kırmızı kullanılır
        GradientDrawable drawable=(GradientDrawable)holder.firstCharText.getBackground();
		
        int channa = 6;
        String hex = "";

        // Each of six steps checks the name. With a name, it appends one hex digit from a
        // character's code modulo 16, cycling with i % length. A null or empty name resets the
        // string to FF0000 on each step, giving red. For "Vana": 'V' (86) gives 6, 'a' (97) gives
        // 1 and 'n' (110) gives E, so the colour is #61E161.
        for (int i = 0; i < channa; i++) {
          	if(!TextUtils.isEmpty(product.getName())){
          	        int nval = (int) product.getName().toCharArray()[i % product.getName().length()] % 16;
          	   
                  
			      switch (nval) {		    
			          case 10: hex = hex + "A"; break;
			          case 11: hex = hex + "B"; break;
			          case 12: hex = hex + "C"; break;
			          case 13: hex = hex + "D"; break;
			          case 14: hex = hex + "E"; break;
			          case 15: hex = hex + "F"; break;		  		              
			          default: hex = hex + nval; break;
			      }
  		    
		    } else {
		        hex="FF0000";
		    }
		 }
		  		  
		 // Either path leaves exactly six hex digits, which Color.parseColor reads as #RRGGBB.
		 drawable.setColor(Color.parseColor("#" + hex)); 
        
    }

    @Override
    public SaleOrderProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_order_product,parent,false);
        return new SaleOrderProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class SaleOrderProductViewHolder extends RecyclerView.ViewHolder{
        
        TextView productNameText;
        TextView productCodeText;
        TextView unitText;
        TextView amountText;
        TextView openAmountText;
        TextView unitPriceText;
        TextView kdvRateText;
        TextView kdvSumText;
        TextView netSumText;
        TextView firstCharText;
        
        /**
         * Views are looked up once per holder. An id missing from item_sale_order_product leaves
         * its field null, and the bind then fails.
         */
        public SaleOrderProductViewHolder(View view) {
            super(view);
            productNameText=view.findViewById(R.id.tvProductName);
            productCodeText=view.findViewById(R.id.tvProductCode);
            unitText=view.findViewById(R.id.tvUnit);
            amountText=view.findViewById(R.id.tvAmount);
            openAmountText=view.findViewById(R.id.tvOpenAmount);
            unitPriceText=view.findViewById(R.id.tvUnitPrice);
            kdvRateText=view.findViewById(R.id.tvKdvRate);
            kdvSumText=view.findViewById(R.id.tvKdvSum);
            netSumText=view.findViewById(R.id.tvNetSum);
            firstCharText=view.findViewById(R.id.firstChar);
        }
    }
}
