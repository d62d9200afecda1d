/*
 * Binds a list of expense items into RecyclerView rows inflated from one layout, showing date,
 * description, amount with a fixed currency label, document type and number, item code, image id
 * and tax group name. Row clicks pass the item and the position stored in the row's tag to the
 * supplied listener, and can also play a slide-in animation with a hint toast. Each row's badge
 * background gets a colour computed from the formatted amount text, so rows with equal amounts
 * share a colour.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.ExpenseItem;

public class ExpenseDemandItemAdapter extends RecyclerView.Adapter<ExpenseDemandItemAdapter.ExpenseViewHolder> {

    /**
     * Kept by reference, not copied, so getItem and getItemCount read the caller's list directly
     * and changes to it need a notify call before rows redraw.
     */
    private List<ExpenseItem> items;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;
    private ItemClickListener listener;
    /**
     * One label shown on every row, whatever the item.
     */
    private String currency;

    /**
     * Highest position that has animated so far; starting at -1 lets position 0 animate first, and
     * because it only grows each position animates at most once per adapter.
     */
    private int lastAnimatedPosition  = -1;

    public ExpenseDemandItemAdapter(List<ExpenseItem> items,String currency, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Always two decimals with grouping; separator symbols come from the default locale, e.g.
        // 1234.5 becomes 1,234.50 with English symbols.
        this.amountFormat = new DecimalFormat("#,###,###,###,##0.00");
        this.currency = currency;
    }

    /**
     * Looks up the row's child views once per inflated row so each bind reuses them.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView totalAmountText;
        TextView firstCharText;
        View itemLayout;
        TextView docTypeText;
        TextView docNoText;
        TextView currencyText;
        TextView slashText;
        private ImageView slideIcon;
        TextView imageIdText;
        TextView expenseTypeText;
        TextView kdvGroupText;

        public ExpenseViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            titleText = itemView.findViewById(R.id.title);
            totalAmountText = itemView.findViewById(R.id.totalAmount);
            firstCharText = itemView.findViewById(R.id.firstChar);
            itemLayout = itemView.findViewById(R.id.llExpenseItem);
            docTypeText = itemView.findViewById(R.id.docType);
            docNoText = itemView.findViewById(R.id.docNo);
            currencyText = itemView.findViewById(R.id.totalAmountCurrency);
            slashText = itemView.findViewById(R.id.tvSlash);
            slideIcon = itemView.findViewById(R.id.slideIcon);
            imageIdText = itemView.findViewById(R.id.imageId);
            expenseTypeText = itemView.findViewById(R.id.expenseType);
            kdvGroupText = itemView.findViewById(R.id.tvKdvGroup);
        }
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dem_expenseitem, parent, false);
        return new ExpenseViewHolder(view);
    }


    /**
     * Does nothing for a position at or below one already animated, so the toast only appears
     * together with a new animation.
     */
    private void animateItemEntry(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastAnimatedPosition = position;

            Toast.makeText(view.getContext(),"<-- Hızlı Menü İçin Kaydırınız -->",Toast.LENGTH_LONG).show();
        }
    }

    public ExpenseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        ExpenseItem item = getItem(position);

        holder.dateText.setText(dateFormat.format(item.getItemDate()));
        holder.titleText.setText(item.getItemDesc());

        String formattedAmount = amountFormat.format(item.getItemAmount());
        holder.totalAmountText.setText(formattedAmount);
        holder.currencyText.setText(currency);
        // The click handler reads the position back from this tag rather than from the captured
        // variable.
        holder.itemLayout.setTag(position);



        holder.imageIdText.setText(item.getImageId());
        // The animation runs before the null check, so it happens even when no listener was given.
        holder.itemLayout.setOnClickListener(view -> {
            animateItemEntry(holder.itemView, position);
            if (listener == null) return;
            listener.onItemClick(view, item, (Integer) view.getTag());
        });
        holder.docTypeText.setText(item.getItemDocType());
        holder.expenseTypeText.setText(item.getItemCode());
        holder.kdvGroupText.setText(item.getKdvGroup().getName());



        // Type Z rows hide the slash and document number; other types set them visible again,
        // which a recycled row needs after it showed a Z item.
        if (item.getItemDocType().equals("Z")) {
            holder.slashText.setVisibility(View.GONE);
            holder.docNoText.setVisibility(View.GONE);
        } else {
            holder.slashText.setVisibility(View.VISIBLE);
            holder.docNoText.setVisibility(View.VISIBLE);
            holder.docNoText.setText(item.getItemDocNumber());
        }
        holder.slideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Derive a six-digit hex colour from the characters of the formatted amount
        GradientDrawable firstCharBackground = (GradientDrawable) holder.firstCharText.getBackground();
        String colorNum = "";
        for (int i = 0; i < 6; i++) {
            // Characters '0' to '9' have codes 48 to 57, so modulo 16 they stay 0 to 9, while
            // separators become letters, such as '.' (46) giving E. Short text wraps around: for
            // 12.50 the six picks are 1, 2, ., 5, 0, 1, giving 12E501.
            int digit = formattedAmount.toCharArray()[i % formattedAmount.length()] % 16;
            switch (digit) {
                case 10:
                    colorNum += "A";
                    break;
                case 11:
                    colorNum += "B";
                    break;
                case 12:
                    colorNum += "C";
                    break;
                case 13:
                    colorNum += "D";
                    break;
                case 14:
                    colorNum += "E";
                    break;
                case 15:
                    colorNum += "F";
                    break;
                default:
                    colorNum += digit;
                    break;
            }
        }

        // colorNum always holds exactly six hex characters here, so the parsed value is a full
        // opaque RGB colour.
        firstCharBackground.setColor(Color.parseColor("#" + colorNum));
    }

    @Override
    public int getItemCount() {
        // Follows the current size of the shared list.
        return items.size();
    }
}
