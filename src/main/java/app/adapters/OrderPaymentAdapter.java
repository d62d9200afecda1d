/*
 * Shows orders as payment rows with date, serial, amount and description, and passes the tapped
 * Order to an OrderClickListener. For a currency other than TRY, a row shows both the foreign
 * amount and that amount multiplied by the currency's value.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import callback.OrderClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Order;

public class OrderPaymentAdapter extends RecyclerView.Adapter<OrderPaymentAdapter.OrderViewHolder> {

    OrderClickListener listener;
    List<Order> orders;
    Context context;

    public OrderPaymentAdapter(List<Order> orders, Context context, OrderClickListener listener) {
        this.orders = orders;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Calls the listener without a check, so the listener given to the constructor must be
     * non-null.
     */
    private void onOrderClicked(Order order, View v) {
        listener.onOrderClick(order);
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = orders.get(position);

        // Prints dates as day/month/year using a Turkish locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));

        holder.dateText.setText(format.format(order.getDate()));

        // The pattern groups thousands and keeps at most two fraction digits, dropping trailing
        // zeros. Separators follow the default locale, so "1234.567" prints as 1,234.57 in an
        // English locale.
        DecimalFormat form = new DecimalFormat("###,###,###.##");
        holder.docIdText.setText("Sipariş Numarası: " + order.getDocumentSerial());

        if (order.getCurrency().getCode().equals("TRY")) {
            // The amount is stored as a string; a value that is not a number makes parseDouble
            // throw NumberFormatException.
            double amount = Double.parseDouble(order.getAmount());
            holder.amountText.setText("Tutar: " + form.format(amount) + " ₺");
        } else {
            double currency = Double.parseDouble(order.getAmount());
            // The converted figure is the amount times the currency value: "100" with value 30.5
            // shows 100 and 3,050.
            double amount = Double.parseDouble(order.getAmount()) * order.getCurrency().getValue();
            holder.amountText.setText("Döviz Tutar: " + form.format(currency) + " " + order.getCurrency().getCode()
                    + "\nTutar: " + form.format(amount) + " ₺");
        }

        holder.descText.setText(order.getDesc());

        // The lambda captures this bind's order, so a recycled row reports the order it was last
        // bound to.
        holder.itemView.setOnClickListener(view -> onOrderClicked(order, view));
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.item_payment_customer_order, parent, false);

        return new OrderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView docIdText;
        TextView descText;
        TextView amountText;

        public OrderViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.orderDate);
            amountText = itemView.findViewById(R.id.orderAmount);
            docIdText = itemView.findViewById(R.id.orderDocId);
            descText = itemView.findViewById(R.id.orderDesc);
        }
    }
}
