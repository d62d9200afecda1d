/*
 * Shows payment plan rows with account name, description, remaining and payment amounts, and
 * optional edit and delete buttons. The editable flag, fixed at construction, decides in
 * onBindViewHolder whether the buttons report clicks to the ItemClickListener or are hidden.
 * removeItem deletes an entry from the shared list and notifies the RecyclerView so the rows
 * rebind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.PaymentPlan;

public class PaymentPlanAdapter extends RecyclerView.Adapter<PaymentPlanAdapter.PaymentViewHolder> {

    private List<PaymentPlan> items;
    private ItemClickListener listener;
    /**
     * Always shows two decimals with thousands grouping, so 1234567.5 becomes 1,234,567.50. The
     * separator characters come from the default locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###,###,##0.00");
    private boolean editable = false;

    public PaymentPlanAdapter(List<PaymentPlan> items, boolean editable, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.editable = editable;
    }

    public PaymentPlan getItem(int pos){
        return items.get(pos);
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText, nameText, accountAmountText,payAmountText;
        FloatingActionButton deleteButton, editButton;
        public View parentLayout;

        PaymentViewHolder(View v){
            super(v);
            descriptionText = v.findViewById(R.id.description);
            nameText = v.findViewById(R.id.name);
            accountAmountText = v.findViewById(R.id.account_amount);
            payAmountText = v.findViewById(R.id.pay_amount);
            deleteButton =  v.findViewById(R.id.btn_delete);
            editButton = v.findViewById(R.id.btn_edit);
            parentLayout = v.findViewById(R.id.lyt_parent);
        }
    }


    @Override
    public void onBindViewHolder(final PaymentViewHolder holder, int position) {
        final PaymentPlan item = getItem(position);
        holder.nameText.setText(item.getAccountName());
        // A null description shows as empty text instead of being passed to setText.
        holder.descriptionText.setText(item.getDesc()!= null ? item.getDesc() : "");
        holder.accountAmountText.setText(formatter.format(item.getRemainAmount()).concat(" ").concat(item.getRemainCurrency()));
        holder.payAmountText.setText(formatter.format(item.getPayAmount()).concat(" ").concat(item.getPayCurrency()));

        // The button's tag, "edit" or "delete", tells the listener which action fired, and
        // getAdapterPosition supplies the position at click time. The listener is called without a
        // null check, so it must be set whenever editable is true.
        if(editable) {
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag("edit");
                    listener.onItemClick(v, item, holder.getAdapterPosition());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag("delete");
                    listener.onItemClick(v, item, holder.getAdapterPosition());
                }
            });
        }else{
            // INVISIBLE keeps the buttons' space in the layout, unlike GONE.
            holder.editButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new PaymentViewHolder(v);
    }

    /**
     * pos must be a valid index, or List.remove throws. After the removal, rows from pos onward
     * are flagged as changed so they rebind.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
