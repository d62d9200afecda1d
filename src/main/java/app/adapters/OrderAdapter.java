/*
 * Lists orders in a RecyclerView using the item_list row layout. Each bind writes the customer
 * name, hides one spare text view, and derives an approval label from the order id and a status
 * label from a status code. It then formats an optional date and colours the letter badge from the
 * sales representative's name. The row layout stores its position as a tag, which the click
 * handler passes with the order to the optional listener.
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

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Order;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder>{
    /**
     * Held by reference; item count and lookups follow the caller's list directly.
     */
    private List<Order> orders;
    private ItemClickListener listener;

    public OrderAdapter(List<Order> orders, ItemClickListener listener){
        this.orders = orders;
        this.listener = listener;

    }
    public Order getItem(int position) {
        return orders.get(position);
    }
    @Override
    public void onBindViewHolder(OrderViewHolder holder , final int position) {
        final Order order = getItem(position);
        // getCustomer must return a non-null customer here.
        holder.descText.setText(order.getCustomer().getName());
        // The view with id total is hidden on every bind, and this adapter never fills it.
        holder.hiddenText.setVisibility(View.GONE);
        // The id must contain a '-', otherwise index 1 is out of bounds. Only the segment after
        // the first dash is compared. If it is not "ON", approvalText is cleared.
        if(order.getId().split("-")[1].equals("ON")){
            holder.approvalText.setText("Belge Onayı");
        }else{
            holder.approvalText.setText("");
        }
        // Only status codes "0" and "1" set text; any other code clears statusText.
        // getStatus must be non-null.
        if(order.getStatus().equals("0")){
            holder.statusText.setText("Açık");
        }else if(order.getStatus().equals("1")){
            holder.statusText.setText("Onaylandı");
        }else{
            holder.statusText.setText("");
        }

        // A new formatter with the default locale is built on every bind. dateText is only written
        // when the date is non-null.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        if(order.getDate()!=null){
            String strDate = sdf.format(order.getDate());
            holder.dateText.setText(strDate);
        }


        holder.lytParent.setTag(position);

        GradientDrawable letterBackground = (GradientDrawable) holder.imageLetter.getBackground();
        // getSaleRepresantive must be non-null. A null name skips the badge update. A non-null
        // name must not be empty, because its length is the modulo divisor below.
        String str = order.getSaleRepresantive().getName();
        if(str!=null){
            // Build a six-digit hex colour from the characters of the name
            char[] c = str.toCharArray();
            String colorString = "";
            for (int i=0; i<6; i++){

                // Example: "Sales" gives 3, 1, C, 5, 3, then wraps to its first character for the
                // sixth digit, so the colour is #31C533.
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
            letterBackground.setColor(Color.parseColor("#" + colorString));
            // The badge letter is the name's first character in upper case, "S" for "Sales".
            holder.imageLetter.setText(str.substring(0, 1).toUpperCase());

        }


        holder.lytParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // The position comes from the tag set during the last bind, not from the captured
                // parameter.
                listener.onItemClick(view, order, (int) view.getTag());
            }
        });

    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
    /**
     * Caches the row's views once per inflated row. The ids do not match the field names: status
     * text goes into the view with id date, the date into ds, and the approval label into status.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder{
        public TextView descText;
        public TextView dateText;
        public TextView statusText;
        public TextView hiddenText;
        public TextView imageLetter;
        protected  View lytParent;
        public TextView approvalText;
        public OrderViewHolder(View itemView){
            super(itemView);
            descText = itemView.findViewById(R.id.desc);
            dateText = itemView.findViewById(R.id.ds);
            hiddenText = (TextView) itemView.findViewById(R.id.total);
            statusText = (TextView)  itemView.findViewById((R.id.date));
            lytParent = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
            approvalText = itemView.findViewById(R.id.status);
        }
    }
}
