/*
 * Binds a list of Customer objects to RecyclerView rows inflated from item_vehtask_step_customers
 * and reports row clicks to an ItemClickListener. onCreateViewHolder inflates a row, and
 * CustomerViewHolder looks up its views once; onBindViewHolder then fills them for a position.
 * Each bind writes the customer name and either a green coordinate line or an empty red one,
 * resets margins, and stores the position in the row's tag. The click handler reads that tag back
 * to fetch the customer.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;

/**
 * Müşterilerin listelendiği sayfa için adapter.
 */

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    /**
     * Held by reference as passed in; getItem and getItemCount read it directly, so its size
     * decides the row count.
     */
    private List<Customer> items;
    private ItemClickListener listener;

    public CustomerAdapter(List<Customer> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public Customer getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        final Customer customer = getItem(position);

        // Both views are made visible on every bind because recycled rows may carry an earlier
        // state.
        holder.addressText.setVisibility(View.VISIBLE);
        holder.modelText.setVisibility(View.VISIBLE);

        // The customer name goes into modelText; nameText only has its margins changed below.
        holder.modelText.setText(customer.getName());

        // There are three no-location cases: either coordinate empty, either null, or both zero. The
        // empty and null checks come first, so parseDouble is reached only after they fail. A
        // missing location shows empty text in red.
        if (("".equals(customer.getLatitude()) || "".equals(customer.getLongtitude())) || (customer.getLatitude() == null || customer.getLongtitude() == null) ||
                (Double.parseDouble(customer.getLatitude()) == 0.0 && Double.parseDouble(customer.getLongtitude()) == 0.0)) {
            holder.addressText.setText("");
            holder.addressText.setTextColor(Color.parseColor("#EF5350"));
        } else {
            // Keeps up to six fraction digits and drops trailing zeros, using the default locale's
            // separator: 41.01513775 becomes 41.015138 and 29.0 becomes 29.
            DecimalFormat df = new DecimalFormat("#.######");
            String latitude = df.format(Double.parseDouble(customer.getLatitude()));
            String longtitude = df.format(Double.parseDouble(customer.getLongtitude()));
            // Builds text such as ENLEM: 41.015138 - BOYLAM: 29.
            String adress = "ENLEM: " + latitude;
            adress = adress.concat(" - ");
            adress = adress.concat("BOYLAM: " + longtitude);
            holder.addressText.setText(adress);
            holder.addressText.setTextColor(Color.parseColor("#43A047"));
        }

        // Üst, sağ ve alt kenar boşlukları sıfırlanır, sol korunur
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.headerImageView.getLayoutParams();
        // Keeps the existing left margin and zeroes top, right and bottom; the cast requires the
        // image's parent to be a LinearLayout.
        int left = layoutParams.leftMargin;
        layoutParams.setMargins(left, 0, 0, 0);
        holder.headerImageView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
        int leftUp = marginParams.leftMargin;
        marginParams.setMargins(leftUp, 0, 0, 0);
        holder.nameText.setLayoutParams(marginParams);

        // The tag holds the position at bind time; the listener below reads it instead of the
        // captured customer.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(view, getItem((int) view.getTag()), (int) view.getTag());
            }
        });
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehtask_step_customers, parent, false);
        return new CustomerViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImageView;
        private TextView nameText;
        private TextView modelText;
        private TextView addressText;
        View parentLayout;

        public CustomerViewHolder(View rootView) {
            super(rootView);

            this.nameText = rootView.findViewById(R.id.tv_name);
            this.headerImageView = rootView.findViewById(R.id.headerImage);
            this.modelText = rootView.findViewById(R.id.tvModel);
            this.addressText = rootView.findViewById(R.id.tvLastAdress);

            this.parentLayout = rootView.findViewById(R.id.parent);

        }
    }
}
