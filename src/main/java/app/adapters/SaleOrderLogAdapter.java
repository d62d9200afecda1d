/*
 * Lists an order's approval log. Each Order row shows who was to act, who acted, the date and
 * time, and a status line naming the person, plus a badge coloured from the last name. Holders
 * cache their views once and are refilled by position. A row click reports the order and its
 * bind-time position to the optional listener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Order;

/**
 * Siparişlerin onay durumlarını göstermek için log listesi
 */
public class SaleOrderLogAdapter extends RecyclerView.Adapter<SaleOrderLogAdapter.SaleOrderLogViewHolder> {
    
    /**
     * Listede tutulacak logları tutar
     */
    private List<Order> orders;
    
    /**
     * Liste elemanlarına tıklamayı tutar
     */
    private ItemClickListener clickListener;
    
    public SaleOrderLogAdapter(List<Order> orders, ItemClickListener clickListener) {
        this.orders=orders;
        this.clickListener=clickListener;
    }
    
    /**
     * Belirtilen pozisyondaki siparişi döner
     * @param position Listede tutulan pozisyon 
     * @return Belirtilen pozisyondaki siparişi döner
     */
    public Order getOrder(int position){
        return orders.get(position);
    }

    @Override
    public void onBindViewHolder(SaleOrderLogViewHolder holder, int position) {
        final Order order=getOrder(position);
        // getWillPerson and getDidPerson must both be non-null here, or the bind throws.
        holder.willPersonText.setText(order.getWillPerson().getName());
        holder.didPersonText.setText(order.getDidPerson().getName());
        holder.dateText.setVisibility(View.VISIBLE);

        // A new formatter is built on every bind, using the default locale, in day-month-year
        // hour:minute form.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");  
        String date=df.format(order.getDate());
        holder.dateText.setText(date);
        
        // Status "1" shows "First Last - Onaylandı" and "0" shows "First Last - Onay Bekliyor".
        // Any other value leaves the text from the holder's earlier use.
        if(order.getStatus().equals("1")){
            holder.statusText.setText(order.getFirstName().concat(" ").concat(order.getLastName()).concat(" - Onaylandı"));
        }else if(order.getStatus().equals("0")){
            holder.statusText.setText(order.getFirstName().concat(" ").concat(order.getLastName()).concat(" - Onay Bekliyor"));
        }
        // The tag carries the bind-time position, which is read back as an Integer on click.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(clickListener==null){
                    return;
                }
                clickListener.onItemClick(v, order, (Integer)v.getTag()); 
            }
        });
        
        // Soyadından altı haneli bir renk kodu türetilir, boşsa kırmızı kullanılır
        GradientDrawable drawable=(GradientDrawable)holder.firstCharText.getBackground();
		
        int channa = 6;
        String hex = "";

        // The emptiness check runs in every step. With a last name, each step appends one hex
        // digit from a character's code modulo 16, cycling through the name. With a null or empty
        // name, each step resets the string to FF0000, so the badge is red. For "Kaya": 'K' (75)
        // gives B, 'a' (97) gives 1 and 'y' (121) gives 9, so the colour is #B191B1.
        for (int i = 0; i < channa; i++) {
          	if(!TextUtils.isEmpty(order.getLastName())){
          	        int nval = (int) order.getLastName().toCharArray()[i % order.getLastName().length()] % 16;
          	   
                  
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
		  		  
		 // Both paths end with six hex digits, as Color.parseColor needs for #RRGGBB. The cast
		 // above requires a GradientDrawable background.
		 drawable.setColor(Color.parseColor("#" + hex)); 
        
    }

    @Override
    public SaleOrderLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_order_log,parent,false);
        return new SaleOrderLogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class SaleOrderLogViewHolder extends RecyclerView.ViewHolder{
        
        View parentLayout;
        TextView willPersonText;
        TextView didPersonText;
        TextView statusText;
        TextView dateText;
        ProgressBar progressBar;
        TextView firstCharText;
        
        public SaleOrderLogViewHolder(View view) {
            super(view);
            parentLayout=view.findViewById(R.id.lyt_parent);
            firstCharText=view.findViewById(R.id.firstChar);
            willPersonText=view.findViewById(R.id.willPerson);
            progressBar=view.findViewById(R.id.progressAmounts);
            didPersonText=view.findViewById(R.id.didPerson);
            dateText=view.findViewById(R.id.date);
            statusText=view.findViewById(R.id.statu);
        }
    }
}
