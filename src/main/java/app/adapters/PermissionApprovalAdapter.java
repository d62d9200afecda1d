/*
 * Shows permission approval entries as RecyclerView rows with full name, status, type, date and a
 * colored letter avatar, and supports removing rows. onBindViewHolder fills a cached
 * PermissionApprovalViewHolder, hides entries marked as swiped, and derives the avatar color from
 * the characters of the first name. removeItem changes the shared list and then notifies
 * RecyclerView, so later rows are rebound with fresh position tags for the click handler.
 */
package app.adapters;

import adapter.ItemClickListener;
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

import valvotec.mepsanwflow.R;
import valvotec.model.PermissionApproval;

/**
 * İzin onay listesi ekranında görüntülenen adapter.
 */

public class PermissionApprovalAdapter extends RecyclerView.Adapter<PermissionApprovalAdapter.PermissionApprovalViewHolder> {

    private List<PermissionApproval> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public PermissionApprovalAdapter(List<PermissionApproval> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // Created once and reused on every bind; the pattern gives zero-padded day-month-year
        // separated by hyphens.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public PermissionApproval getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(PermissionApprovalViewHolder holder, int position) {
        final PermissionApproval permission = getItem(position);

        String name = permission.getName() + " " + permission.getSurname();

        holder.nameText.setText(name);
        holder.statusText.setText(permission.getStatu());
        holder.typeText.setText(permission.getType());
        if (permission.getDate() != null) {
            holder.dateText.setText(dateFormat.format(permission.getDate()));
        } else {
            holder.dateText.setText("");
        }

        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(view, permission, (Integer) view.getTag());
            }
        });

        // Swiped entries stay in the list but their row is hidden; visibility is set both ways
        // because rows are recycled.
        if (permission.isSwiped()) {
            holder.parentLayout.setVisibility(View.GONE);
        } else {
            holder.parentLayout.setVisibility(View.VISIBLE);
        }

        GradientDrawable letterBackground = (GradientDrawable) holder.letterText.getBackground();

        // Builds a six-digit hex color from the first name: each of six steps takes a character,
        // cycling through the name, and keeps its code modulo 16. For xyz the codes 120, 121 and
        // 122 give 8, 9 and 10, so the result is #89A89A. The same name always gives the same
        // color, and the name must be non-empty, since i % size throws for size zero.
        char[] personelNameChar = permission.getName().toCharArray();
        String hexColor = "";
        int size = personelNameChar.length;

        for (int i = 0; i < 6; i++) {
            int personelChar = personelNameChar[i % size] % 16;

            switch (personelChar) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                default:
                    // Values 0 to 9 are appended as their decimal digit, which matches the hex
                    // digit.
                    hexColor += personelChar;
                    break;
            }
        }

        hexColor = "#" + hexColor;

        letterBackground.setColor(Color.parseColor(hexColor));
        // The letter comes from the trimmed name, while the color above uses the untrimmed
        // characters.
        holder.letterText.setText(permission.getName().trim().substring(0, 1));

    }

    @Override
    public PermissionApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permis_approval, parent, false);

        return new PermissionApprovalViewHolder(itemView);
    }

    /**
     * Verilen konumdaki öğeyi listeden kaldırır.
     *
     * @param position kaldırılacak öğenin konumu
     */
    public void removeItem(int position) {

        // The list is shrunk before notifying, so getItemCount already reports the new size when
        // RecyclerView asks.
        items.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);

        // Rebinding the rows from position onward refreshes their position tags, which would
        // otherwise still point one past the shifted items.
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class PermissionApprovalViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView statusText;
        public TextView typeText;
        public TextView dateText;
        protected View parentLayout;
        public TextView letterText;

        public PermissionApprovalViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.person_name);
            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            typeText = itemView.findViewById(R.id.type);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);

        }
    }
}
