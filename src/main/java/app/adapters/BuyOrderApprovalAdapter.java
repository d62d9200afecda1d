/*
 * Lists purchase orders awaiting approval, one row per BuyOrderApproval in the list given to the
 * constructor. onCreateViewHolder inflates the row and the view holder finds its views once.
 * onBindViewHolder then copies the supplier, date, demander, statuses and serial number into those
 * views. The avatar circle is tinted with a color computed from the supplier name and shows that
 * name's first letter. A row click reports the item, and the position stored as the row's tag, to
 * the ItemClickListener.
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
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.BuyOrderApproval;

public class BuyOrderApprovalAdapter extends RecyclerView.Adapter<BuyOrderApprovalAdapter.BuyOrderApprovalViewHolder> {

    private List<BuyOrderApproval> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public BuyOrderApprovalAdapter(List<BuyOrderApproval> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // Day-month-year with a Turkish locale, created once and reused for every bound row.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }


    public BuyOrderApproval getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final BuyOrderApprovalViewHolder holder, final int position) {
        final BuyOrderApproval item = getItem(position);
        holder.supplierNameView.setText(item.getSuppName());
        // The date text is cleared when no date exists.
        if (item.getDate() != null)
            holder.dateView.setText(dateFormat.format(item.getDate()));
        else
            holder.dateView.setText("");

        holder.assignedView.setText(item.getDemander());
        holder.orderStatusView.setText(item.getOrderStatus());
        holder.checkStatusView.setText(item.getApproveStatu());
        // String.valueOf gives text whatever the serial number's type; setText given a bare int
        // would treat it as a string resource id.
        holder.docNoView.setText(String.valueOf(item.getSeriNo()));

        // Set before the click listener, whose handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        // Always ends up exactly six characters long, because every remainder from 0 to 15 appends
        // one character: a letter A to F or a single decimal digit.
        String colorCode = "";
        GradientDrawable drawable = (GradientDrawable) holder.letterView.getBackground();
        // The supplier name must be non-null. An empty one becomes a space so the modulo below
        // never divides by zero; a space is 32%16=0 six times, giving #000000.
        String colorSource = item.getSuppName().isEmpty() ? " " : item.getSuppName();
        // Six hex digits derived from the supplier name's characters
        for (int i = 0; i < 6; i++) {

            // Each hex digit is a character code mod 16, cycling through the name with i % length.
            // An empty name is read as a single space. For example, "Xy" gives 88%16=8 and
            // 121%16=9, which makes 898989.
            switch (colorSource.toCharArray()[i % colorSource.length()] % 16) {
                case 10:
                    colorCode += "A";
                    break;
                case 11:
                    colorCode += "B";
                    break;
                case 12:
                    colorCode += "C";
                    break;
                case 13:
                    colorCode += "D";
                    break;
                case 14:
                    colorCode += "E";
                    break;
                case 15:
                    colorCode += "F";
                    break;
                default:
                    // Remainders 0 to 9 are appended as an int, which concatenation writes as one
                    // decimal digit. 'M' is 77%16=13, so it goes to the D case instead.
                    colorCode += colorSource.toCharArray()[i % colorSource.length()] % 16;
                    break;
            }
        }

        // Six hex digits after '#' form an opaque #RRGGBB that Color.parseColor accepts.
        drawable.setColor(Color.parseColor("#" + colorCode));
        // An empty supplier name shows a blank letter.
        holder.letterView.setText(colorSource.substring(0, 1).toUpperCase());

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                // The item is the one captured at bind time; the position comes from the tag set
                // above.
                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

    }


    @Override
    public BuyOrderApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_buyorder, parent, false);
        return new BuyOrderApprovalViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views are looked up once per inflated row. The private fields are still reachable from the
     * adapter because this is an inner class.
     */
    public class BuyOrderApprovalViewHolder extends RecyclerView.ViewHolder {
        private TextView supplierNameView;
        private TextView assignedView;
        private TextView dateView;
        protected View parentLayout;
        private TextView letterView;
        private TextView orderStatusView;
        private TextView checkStatusView;
        private TextView docNoView;

        public BuyOrderApprovalViewHolder(View v) {
            super(v);
            supplierNameView = v.findViewById(R.id.tvSupplierName);
            assignedView = v.findViewById(R.id.tvAssigned);
            dateView = v.findViewById(R.id.date);
            parentLayout = v.findViewById(R.id.lyt_parent);
            letterView = v.findViewById(R.id.image_letter);
            orderStatusView = v.findViewById(R.id.orderStatus);
            checkStatusView = v.findViewById(R.id.checkStatus);
            docNoView = v.findViewById(R.id.docNo);

        }
    }
}
