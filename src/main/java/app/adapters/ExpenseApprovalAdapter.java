/*
 * Shows a list of expenses as rows. Each row has the description, the net amount with its
 * currency, the date, a status label, and a circle with the description's first letter. The amount
 * and date formatters are built once in the constructor and reused for every bind. A click reports
 * the expense and its bound position to the listener. removeItem deletes from the shared list and
 * tells the RecyclerView which rows changed.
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
import valvotec.model.Expense;

public class ExpenseApprovalAdapter extends RecyclerView.Adapter<ExpenseApprovalAdapter.ExpenseViewHolder>
{
    /**
     * The caller's list, used directly; removeItem changes it in place.
     */
    private List<Expense> expenses;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, grouping every three
     * digits; the separator characters follow the default locale.
     */
    private DecimalFormat decimalFormat;

    public ExpenseApprovalAdapter(List<Expense> items, ItemClickListener listener)
    {
        expenses = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        decimalFormat=new DecimalFormat("#,###,###,###,##0.00");
    }

    public Expense getItem(int position)
    {
        return expenses.get(position);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position)
    {

        final Expense expense = getItem(position);
        holder.description.setText(expense.getExpDesc());
        // This text also seeds the circle color below, so the same amount and currency always give
        // the same color.
        String total = decimalFormat.format(expense.getExpAmountNet())+" "+expense.getExpCurrency();
        holder.total.setText(total);
        // A null date clears the field, so a recycled row does not show the date of an earlier
        // expense.
        if(expense.getExpDate()!=null) {
            holder.date.setText(dateFormat.format(expense.getExpDate()));
        } else {
            holder.date.setText("");
        }
        // Status codes "0", "1" and "2" map to the open, approved and rejected labels; any other
        // code sets no text. The status must be non-null, since equals is called on it.
        if(expense.getExpStatus().equals("0")) {
            holder.status.setText("Açık");
        } else if (expense.getExpStatus().equals("1")) {
            holder.status.setText("Onaylı");
        } else if (expense.getExpStatus().equals("2")) {
            holder.status.setText("Reddedildi");
        }
        // The tag stores the bind-time position; the click handler reads it back from the clicked
        // container.
        holder.container.setTag(position);
        GradientDrawable drawable = (GradientDrawable) holder.imageLetter.getBackground();


        // Builds a six-digit hex color from the total text's characters
        String colorHex = "";
        // Six passes each add one hex digit: the character code mod 16, with 10..15 written as
        // A..F. The total text always contains formatted digits, so it is never empty and the
        // modulo never divides by zero. Example: a total text of "12.50 EUR" gives 1, 2, E, 5, 0,
        // 0, so "#12E500".
        for (int i = 0; i < 6; i++) {

            switch (total.toCharArray()[i % total.length()] % 16) {
                case 10:
                    colorHex = colorHex + "A";
                    break;
                case 11:
                    colorHex = colorHex + "B";
                    break;
                case 12:
                    colorHex = colorHex + "C";
                    break;
                case 13:
                    colorHex = colorHex + "D";
                    break;
                case 14:
                    colorHex = colorHex + "E";
                    break;
                case 15:
                    colorHex = colorHex + "F";
                    break;
                default:
                    colorHex = colorHex + (total.toCharArray()[i % total.length()] % 16);
            }
        }

        drawable.setColor(Color.parseColor("#" + colorHex));

        // The description must be non-empty; its first character is upper-cased in the default
        // locale.
        holder.imageLetter.setText(expense.getExpDesc().substring(0,1).toUpperCase());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null){
                    return;
                }
                listener.onItemClick(view, expense, (Integer) view.getTag());
            }
        });
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance, parent, false);
        return new ExpenseViewHolder(view);
    }

    /**
     * Removes the item from the shared list, then reports the removal and a changed range starting
     * at that position. Later rows are rebound, so their stored tags and click positions shift
     * down by one. The position must be in 0..size-1.
     */
    public void removeItem(int position) {
        expenses.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, expenses.size());
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }


    public class ExpenseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView description;
        public TextView total;
        public TextView date;
        public TextView imageLetter;
        public TextView status;
        View container;

        public ExpenseViewHolder(View v) {
            super(v);

            description = v.findViewById(R.id.desc);
            total = v.findViewById(R.id.total);
            date = v.findViewById(R.id.date);
            container = v.findViewById(R.id.lyt_parent);
            imageLetter=v.findViewById(R.id.image_letter);
            status=v.findViewById(R.id.status);
        }
    }
}
