/*
 * Binds orders into rows that show the sales representative's name, the customer's name, an
 * approval-stage label taken from the order id, a status label, the order date and a colored
 * circle with the representative's initial. The stage label depends on the second dash-separated
 * part of the id and, for stage C1, on the document type. Clicking a row passes the order and its
 * bound position to the listener when one is set.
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

public class SaleOrderApprovalAdapter extends RecyclerView.Adapter<SaleOrderApprovalAdapter.OrderViewHolder> {

    private List<Order> items;
    private ItemClickListener listener;

    public SaleOrderApprovalAdapter(List<Order> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public Order getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {

        final Order order = getItem(position);

        // The desc view shows the representative's name and the total view shows the customer's
        // name; getSaleRepresantive and getCustomer must both be non-null.
        holder.descText.setText(order.getSaleRepresantive().getName());
        holder.totalText.setText(order.getCustomer().getName());
        // The id must contain at least one dash: for an id such as X-C1-5 the prefix is C1, while
        // an id with no dash throws ArrayIndexOutOfBoundsException.
        String prefix = order.getId().split("-")[1];
        // A stage code other than C1, C2 or ON clears the status label.
        if (prefix.equals("C1")) {
            // Within stage C1, the five listed document types show the approval-authority label
            // and every other type shows the unit-supervisor label; getDocumentType must not
            // return null.
            if (!order.getDocumentType().equals("D0") && !order.getDocumentType().equals("A5")&& !order.getDocumentType().equals("A6")&& !order.getDocumentType().equals("A8")&& !order.getDocumentType().equals("A9"))
                holder.statusText.setText("Birim Amiri Onayı");
            else
                holder.statusText.setText("Onay Yetkilisi Onayı");
        } else if (prefix.equals("C2")) {
            holder.statusText.setText("Üretim Onayı");
        } else if (prefix.equals("ON")) {
            holder.statusText.setText("Sevk Onayı");

        } else {
            holder.statusText.setText("");
        }

        // Only statuses 0 and 1 are labelled; any other value clears the date view.
        if (order.getStatus().equals("0"))
            holder.dateText.setText("Açık");
        else if (order.getStatus().equals("1"))
            holder.dateText.setText("Onaylandı");
        else
            holder.dateText.setText("");

        // Created on every bind with the default locale, giving day-month-year separated by
        // dashes.
        SimpleDateFormat myDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // A null date leaves the text that an earlier bind put in this recycled holder.
        if (order.getDate() != null) {
            holder.dsText.setText(myDateFormat.format(order.getDate()));
        }

        holder.parentView.setTag(position);

        GradientDrawable bgShape = (GradientDrawable) holder.oval.getBackground();

        // Satış temsilcisinin adından altı haneli bir renk kodu üretilir.
        String color = "";
        // A null name skips both the color and the initial, which keep their values from an
        // earlier bind; a non-null name must also be non-empty, because its length is the divisor
        // below.
        if (order.getSaleRepresantive().getName() != null) {
            for (int i = 0; i < 6; i++) {
                // Each char code modulo 16 becomes one hex digit, cycling through the name; Ece
                // gives 69, 99, 101 mod 16 = 5, 3, 5, so #535535.
                int j = order.getSaleRepresantive().getName().toCharArray()[i % order.getSaleRepresantive().getName().length()] % 16;
                switch (j) {
                    case 15:
                        color = color + "F";
                        break;
                    case 14:
                        color = color + "E";
                        break;
                    case 13:
                        color = color + "D";
                        break;
                    case 12:
                        color = color + "C";
                        break;
                    case 11:
                        color = color + "B";
                        break;
                    case 10:
                        color = color + "A";
                        break;
                    default:
                        color = color + j;
                }
            }
            bgShape.setColor(Color.parseColor("#" + color));
            // The initial is the first character, upper-cased with the default locale.
            holder.oval.setText(order.getSaleRepresantive().getName().substring(0, 1).toUpperCase());
        }

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // The position comes from the tag set on the row earlier in this bind.
                listener.onItemClick(v, order, (int) v.getTag());
            }
        });
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView descText;
        public TextView dsText;
        public TextView totalText;
        public TextView dateText;
        public TextView statusText;
        protected View parentView;
        public TextView oval;

        public OrderViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.desc);
            dsText = itemView.findViewById(R.id.ds);
            totalText = itemView.findViewById(R.id.total);
            dateText = itemView.findViewById(R.id.date);
            parentView = itemView.findViewById(R.id.lyt_parent);
            oval = itemView.findViewById(R.id.image_letter);
            statusText = itemView.findViewById(R.id.status);
        }
    }
}
