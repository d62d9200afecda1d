/*
 * Shows a visit plan's expenditures as RecyclerView rows, with the spending type, description,
 * amount and currency in separate views. onBindViewHolder formats the amount with two decimals and
 * grouping and stores the position as the row's tag. A click on the row passes the item and that
 * tag to the ItemClickListener. The clickable row is the expense-item layout found by the holder.
 */
package app.adapters;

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
import valvotec.model.VisitPlanExpenditure;

public class VisitPlanExpenditureAdapter extends RecyclerView.Adapter<VisitPlanExpenditureAdapter.VisitPlanExpenditureViewHolder> {

    private List<VisitPlanExpenditure> items;

    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;

    public VisitPlanExpenditureAdapter(List<VisitPlanExpenditure> items, ItemClickListener listener){
        this.items = items;
        this.listener = listener;
        // Day-month-year with hours and minutes, in a Turkish locale.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Two decimals with grouping. The separators follow the default locale, so with US symbols
        // 1500 shows as 1,500.00.
        this.amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }


    public VisitPlanExpenditure getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final VisitPlanExpenditureViewHolder holder, final int position) {
        final VisitPlanExpenditure item = getItem(position);
        holder.docTypeView.setText(item.getSpendingTypeName());
        holder.descView.setText(item.getDescription());
        // Only the number is formatted; the currency code goes to its own view.
        holder.totalAmountView.setText(amountFormat.format(item.getAmount()));
        holder.currencyView.setText(item.getCurrencyType());

        // The click handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if(listener == null){
                                                           return;
                                                       }

                                                       // The item is the one captured at bind time; the
                                                       // position comes from the tag.
                                                       listener.onItemClick(v,item,(Integer) v.getTag());
                                                   }
                                               });

    }

    @Override
    public VisitPlanExpenditureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_visit_plan_expenditure, parent, false);
        return new VisitPlanExpenditureViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VisitPlanExpenditureViewHolder extends RecyclerView.ViewHolder{
        public TextView descView;
        public TextView totalAmountView;
        View parentLayout;
        public TextView docTypeView;
        public TextView currencyView;

        public VisitPlanExpenditureViewHolder(View v) {
            super(v);
            descView = v.findViewById(R.id.desc);
            totalAmountView = v.findViewById(R.id.totalAmount);
            // This expense layout is the row's click target, and it also carries the tag.
            parentLayout = v.findViewById(R.id.llExpenseItem);
            docTypeView = v.findViewById(R.id.docType);
            currencyView = v.findViewById(R.id.totalAmountCurrency);

        }
    }



}
