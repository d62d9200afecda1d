/*
 * Shows past permission records, one row per Permission with status, type, description, start and
 * end date-time and a day count. Rows are inflated in onCreateViewHolder, their views are cached
 * by the holder, and onBindViewHolder fills them by position. No click handling is set on the
 * rows.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Permission;

/**
 * Eski izin kayıtlarını işlemek için adapter
 */
public class OldPermissionAdapter extends RecyclerView.Adapter<OldPermissionAdapter.PermissionViewHolder> {
    
    /**
     * Izin listesi
     */
    private List<Permission> permissions;
    
    /**
     * Izinlerin tarihlerini formatlamak için tutulan nesne
     */
    private SimpleDateFormat dateFormat;
    
    public OldPermissionAdapter(List<Permission> permissions) {
        this.permissions = permissions;
        // Dates are shown as day-month-year hour:minute with a Turkish locale.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
    }
    
    /**
     * Belirtilen pozisyonun permissionunu döner.
     * @param position Listede tutulan pozisyonu.
     * @return Belirtilen pozisyonun permissionunu döner.
     */
    private Permission getPermission(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return permissions.get(position);
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        final Permission permission = getPermission(position);
        holder.statusText.setText(permission.getStatus());
        holder.typeText.setText(permission.getType());
        // A null start or end date clears that text view.
        if (permission.getBegin() != null) {
            holder.startDateText.setText(dateFormat.format(permission.getBegin()));
        } else {
            holder.startDateText.setText("");
        }
        if (permission.getEnd() != null) {
            holder.endDateText.setText(dateFormat.format(permission.getEnd()));
        } else {
            holder.endDateText.setText("");
        }
        holder.descriptionText.setText(permission.getDesc());
        // The day count is followed by " Gün", so a value of 3 shows "3 Gün".
        String count = permission.getDay() + " Gün";
        holder.countText.setText(count);
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params without
        // adding it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_permis, parent, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionText;
        public TextView statusText;
        public TextView startDateText;
        public TextView endDateText;
        public TextView typeText;
        public TextView countText;


        public PermissionViewHolder(View view) {
            super(view);

            descriptionText = view.findViewById(R.id.perm_desc);
            statusText = view.findViewById(R.id.status);
            startDateText = view.findViewById(R.id.perm_start_date);
            endDateText = view.findViewById(R.id.perm_end_date);
            typeText = view.findViewById(R.id.type);
            countText = view.findViewById(R.id.perm_count);
        }
    }
}
