/*
 * Lists leave approval entries with their status, type, start and end dates, and a colored badge
 * showing the day count. The badge color is picked from the caller's color array by day count. A
 * row click passes the entry and its tagged position to the listener.
 */
package app.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.PermissionApproval;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionHolder> {

    private List<PermissionApproval> items;

    /**
     * Must hold at least 14 entries, because binding indexes it with the day count modulo 14.
     */
    private int[] colors;

    private ItemClickListener listener;

    public PermissionAdapter(List<PermissionApproval> items, ItemClickListener listener, int[] colors) {
        this.items = items;
        this.listener = listener;
        this.colors = colors;
    }

    public PermissionApproval getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(final PermissionHolder holder, int position) {

        final PermissionApproval permission = getItem(position);

        holder.status.setText(permission.getConfirmStatu());
        holder.type.setText(permission.getType());
        holder.startDate.setText(permission.getBeginDate());
        holder.endDate.setText(permission.getFinishDate());

        // The position is stored on the row so the click listener can read it back.
        holder.layoutParent.setTag(Integer.valueOf(position));
        holder.layoutParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) return;

                listener.onItemClick(v, permission, (Integer) v.getTag());
            }
        });

        // The letter holder's background must be a GradientDrawable for this cast and the setColor
        // call.
        GradientDrawable drawable = (GradientDrawable) holder.letterHolder.getBackground();
        // For example, 16 days picks colors[2]; any non-negative count lands in 0 to 13.
        drawable.setColor(colors[permission.getPermisDay() % 14]);
        holder.imageLetter.setText(String.valueOf(permission.getPermisDay()));
    }

    @Override
    public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.item_dem_permis, parent, false);
        return new PermissionHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PermissionHolder extends RecyclerView.ViewHolder {
        public TextView status, startDate, endDate, type, permCount;
        protected View layoutParent;
        protected View letterHolder;
        public TextView imageLetter;

        public PermissionHolder(View v) {
            super(v);
            status = v.findViewById(R.id.status);
            startDate = v.findViewById(R.id.perm_start_date);
            endDate = v.findViewById(R.id.perm_end_date);
            type = v.findViewById(R.id.type);
            permCount = v.findViewById(R.id.perm_count);
            layoutParent = v.findViewById(R.id.lyt_parent);
            imageLetter = v.findViewById(R.id.image_letter);
            letterHolder = v.findViewById(R.id.letter_holder);
        }
    }
}
