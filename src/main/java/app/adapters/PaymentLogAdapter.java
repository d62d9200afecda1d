/*
 * Lists payment log entries with the customer name (shortened when long), date, order id,
 * installment text, response message, amount and assignee, plus a round letter badge colored by
 * the outcome. onCreateViewHolder stores the parent's context, which onBindViewHolder then needs
 * to resolve badge colors, so binding relies on a holder having been created first. A row click
 * runs slideInOnce on the item view and then passes the payment and its tagged position to the
 * listener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.PaymentLog;

public class PaymentLogAdapter extends RecyclerView.Adapter<PaymentLogAdapter.PaymentLogHolder> {

    private List<PaymentLog> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private Context context;
    /**
     * Highest position that slideInOnce has animated; -1 means none yet.
     */
    private int lastPosition = -1;

    public PaymentLogAdapter(List<PaymentLog> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
    }

    /**
     * Animates and shows the swipe hint toast only for a position above every earlier one. For
     * example, clicks on rows 0, 2 and 1 animate rows 0 and 2 but not row 1.
     */
    private void slideInOnce(View view, int position) {
        if (position > lastPosition) {
           final Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;

            Toast.makeText(view.getContext(), "<-- Hızlı Menü İçin Kaydırınız -->", Toast.LENGTH_LONG).show();
        }
    }

    public PaymentLog getItem(int position) {
        return items.get(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final PaymentLogHolder holder, @SuppressLint("RecyclerView") final int position) {

        final PaymentLog payment = getItem(position);

        if (payment.getCustomerName() != null && payment.getCustomerName().length() > 0) {
            // Names over 21 characters become the first 18 plus "...", which is 21 characters in
            // all. Names of 19–21 characters are shown whole. A null or empty name clears the text.
            if (payment.getCustomerName().length() > 21) {
                holder.customerName.setText(payment.getCustomerName().substring(0, 18) + "...");
            } else {
                holder.customerName.setText(payment.getCustomerName());
            }
        } else {
            holder.customerName.setText("");
        }
        // A null date leaves whatever text the recycled view already held.
        if (payment.getDate() != null) {
            holder.date.setText(dateFormat.format(payment.getDate()));
        }

        holder.orderId.setText(payment.getOrderId());

        // A null installment hides the whole installment row. "0" shows the single-payment label,
        // and any other value is followed by the installment word, e.g. "3" gives "3 Taksit".
        if (payment.getInstallment() != null) {
            holder.installmentLayout.setVisibility(View.VISIBLE);
            if (payment.getInstallment().equals("0")) {
                holder.installment.setText("Tek Çekim");
            } else {
                holder.installment.setText(payment.getInstallment() + " Taksit");
            }
        } else {
            holder.installmentLayout.setVisibility(View.GONE);
        }

        // A null response message is shown as a fixed error text.
        holder.response.setText(payment.getResponseMsg() == null ? "Tanımlanamayan Hata" : payment.getResponseMsg());

        // The amount is appended as-is with " TL", without number formatting.
        holder.price.setText(payment.getAmount() + " TL");

        holder.assigned.setText(payment.getFname());

        holder.layoutParent.setTag(Integer.valueOf(position));
        // The badge is green for exactly "Approved", red for any other message and orange when the
        // message is null. The background must be a GradientDrawable for this cast.
        GradientDrawable drawable = (GradientDrawable) holder.imageLetter.getBackground();
        if (payment.getResponseMsg() != null) {
            drawable.setColor(payment.getResponseMsg().equals("Approved") ? ContextCompat.getColor(context, R.color.green_500) : ContextCompat.getColor(context, R.color.red_500));
        } else {
            drawable.setColor(ContextCompat.getColor(context, R.color.orange_500));
        }

        if (payment.getCustomerName() != null && payment.getCustomerName().length() > 0) {

            // The badge letter is the upper-cased first character of the customer name.
            holder.imageLetter.setText(payment.getCustomerName().substring(0, 1).toUpperCase());
        } else {
            holder.imageLetter.setText("");
        }
        holder.layoutParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, while the listener receives the one
                // stored in the tag.
                slideInOnce(holder.itemView, position);
                if (listener == null) return;

                listener.onItemClick(v, payment , (Integer) v.getTag());
            }
        });
    }

    @Override
    public PaymentLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Saved for the ContextCompat color lookups during binding.
         context = parent.getContext();
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.item_paymentlist, parent, false);
        return new PaymentLogHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PaymentLogHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView date;
        TextView response;
        TextView price;
        TextView imageLetter;
        TextView installment;
        TextView orderId;
        TextView assigned;

        View installmentLayout;
        View layoutParent;


        public PaymentLogHolder(View v) {
            super(v);

            customerName = v.findViewById(R.id.tvCustomerName);
            date = v.findViewById(R.id.date);
            layoutParent = v.findViewById(R.id.lyt_parent);
            imageLetter = v.findViewById(R.id.image_letter);
            response = v.findViewById(R.id.response);
            price = v.findViewById(R.id.price);
            orderId = v.findViewById(R.id.orderid);
            installment = v.findViewById(R.id.installement);
            installmentLayout = v.findViewById(R.id.installementLayout);
            assigned = v.findViewById(R.id.tvAssigned);

        }
    }
}
