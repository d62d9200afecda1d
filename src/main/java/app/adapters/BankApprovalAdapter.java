/*
 * Shows bank payment approvals as RecyclerView rows. onCreateViewHolder inflates a row and the
 * view holder finds its views once, then onBindViewHolder fills them from the BankApproval at that
 * position in the list passed to the constructor. The adapter keeps a reference to that list and
 * reads it directly, so removeItem changes the list and then notifies the RecyclerView. Each row
 * stores its position as the parent view's tag, and a click hands the item and that tag to the
 * ItemClickListener. Rows marked as swiped stay in the list but are hidden.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.BankApproval;

public class BankApprovalAdapter extends RecyclerView.Adapter<BankApprovalAdapter.BankApprovalViewHolder> {

    private List<BankApproval> items;
    private ItemClickListener listener;
    /**
     * Day-month-year pattern with a Turkish locale, created once per adapter and reused for every
     * row.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Two decimals with thousands grouping. No symbols are given, so the separators come from the
     * default locale; with US symbols, 1234567.5 shows as 1,234,567.50.
     */
    private DecimalFormat amountFormat;

    public BankApprovalAdapter(List<BankApproval> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        this.amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }


    /**
     * Plain index into the list, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public BankApproval getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final BankApprovalViewHolder holder, final int position) {
        final BankApproval item = getItem(position);
        holder.payNameView.setText(item.getPayName());
        holder.companyNameView.setText(item.getCompanyName());
        // The amount is formatted first, then joined to the currency code with one space.
        holder.totalView.setText(amountFormat.format(item.getTotal())+" "+item.getCurrency());
        // A null date clears the text, so a recycled row never keeps the previous item's date.
        if(item.getDate()!=null)
        holder.dateView.setText(dateFormat.format(item.getDate()));
        else holder.dateView.setText("");
        // The click handler reads the position back from this tag rather than from the bind-time
        // argument.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // Swiped items are only collapsed with GONE, so the list size and positions stay the same.
        if(item.isSwiped())
            holder.parentLayout.setVisibility(View.GONE);
        else
            holder.parentLayout.setVisibility(View.VISIBLE);

        // The letter view's background must be a GradientDrawable or this cast fails; its color is
        // changed in place.
        GradientDrawable drawable = (GradientDrawable) holder.letterView.getBackground();
        // A switch on a String needs a non-null company name. Only exact matches with the listed
        // names get their own color; a name that differs even in case or spacing falls to the
        // default.
        switch (item.getCompanyName()){
            case "MPT M\u00fchendislik A\u015e.":
                drawable.setColor(Color.parseColor("#EF5350"));
                break;
            case "Jane Example":
                drawable.setColor(Color.parseColor("#7E57C2"));
                break;
            case "MLB Petrol Cihazlar\u0131 A\u015e":
                drawable.setColor(Color.parseColor("#FFEE58"));
                break;
            case "Traco Tank Treyler A\u015e.":
                drawable.setColor(Color.parseColor("#78909C"));
                break;
            case "Valvotec \u0130\u00e7 ve D\u0131\u015f Tic. A\u015e.":
                drawable.setColor(Color.parseColor("#FFA726"));
                break;
            case "BGB Petrol Ltd":
                drawable.setColor(Color.parseColor("#66BB6A"));
                break;
            case "Valvotec Petrol Cihazlar\u0131 A\u015e":
                drawable.setColor(Color.parseColor("#1976D2"));
                break;
            case "Mites Petrol A\u015e":
                drawable.setColor(Color.parseColor("#F48FB1"));
                break;

                default:drawable.setColor(Color.parseColor("#9FA8DA"));
                break;
        }
        // Shows the first character after trimming, so the pay name must hold at least one
        // non-whitespace character.
        holder.letterView.setText(item.getPayName().trim().substring(0, 1));
    }


    @Override
    public BankApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank_approval, parent, false);
        return new BankApprovalViewHolder(view);
    }

    /**
     * The list is changed first, then the RecyclerView is told. The range change makes the
     * following rows bind again, which refreshes their position tags after they shift down by one.
     * Without it, a click on a later row would report its old position.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, looked up once per inflated row and reused each time the row is
     * bound.
     */
    public class BankApprovalViewHolder extends RecyclerView.ViewHolder {
        public TextView payNameView;
        public TextView totalView;
        public TextView companyNameView;
        public TextView dateView;
        protected View parentLayout;
        public TextView letterView;

        public BankApprovalViewHolder(View v) {
            super(v);
            payNameView = v.findViewById(R.id.payName);
            totalView = v.findViewById(R.id.total);
            companyNameView = v.findViewById(R.id.companyName);
            dateView = v.findViewById(R.id.date);
            parentLayout = v.findViewById(R.id.lyt_parent);
            letterView = v.findViewById(R.id.image_letter);

        }
    }
}
