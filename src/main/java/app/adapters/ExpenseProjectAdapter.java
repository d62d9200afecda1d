/*
 * Binds General records to rows from item_expense_project, showing the name and the id, each with
 * a dash fallback. Every bind hides the arrow and shows the code view. It also zeroes the top,
 * right and bottom margins of the arrow and the name while keeping their left margins, so recycled
 * rows always end in the same layout. A tap looks up the General again by the position stored in
 * the row's tag and passes it, with that position, to the listener.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;

public class ExpenseProjectAdapter extends RecyclerView.Adapter<ExpenseProjectAdapter.ProjectViewHolder> {

    private List<General> generals;
    private ItemClickListener listener;

    public ExpenseProjectAdapter(List<General> generals, ItemClickListener listener) {
        this.generals = generals;
        this.listener = listener;
    }

    public General getGeneral(int index) {
        return generals.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        final General general = getGeneral(position);

        // A null or empty name shows "-".
        if(general.getName() != null && !general.getName().isEmpty()) {
            holder.nameView.setText(general.getName());
        } else {
            holder.nameView.setText("-");
        }

        // INVISIBLE rather than GONE keeps the arrow's width in the layout, so the name keeps its
        // horizontal place.
        holder.arrowView.setVisibility(View.INVISIBLE);
        holder.codeView.setVisibility(View.VISIBLE);

        // A null or blank id shows "-".
        if(general.getId() != null && !general.getId().trim().isEmpty()) {
            holder.codeView.setText(general.getId());
        } else {
            holder.codeView.setText("-");
        }

        // The cast requires the arrow and the name to sit directly inside a LinearLayout; any
        // other parent type makes it throw ClassCastException.
        LinearLayout.LayoutParams arrowViewParams  = (LinearLayout.LayoutParams) holder.arrowView.getLayoutParams();
        arrowViewParams.setMargins(arrowViewParams.leftMargin, 0,0,0);
        holder.arrowView.setLayoutParams(arrowViewParams);

        LinearLayout.LayoutParams nameViewParams  = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        nameViewParams.setMargins(nameViewParams.leftMargin, 0,0,0);
        holder.nameView.setLayoutParams(nameViewParams);

        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) return;
                // The item is read from the list at click time, so the listener receives whatever
                // sits at the tagged index when the tap happens.
                listener.onItemClick(v,getGeneral((Integer) v.getTag()),(Integer) v.getTag());
            }
        });

    }

    @NonNull
    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense_project, parent, false);
        return new ProjectViewHolder(v);
    }



    @Override
    public int getItemCount() {
        return generals.size();
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {

        private ImageView arrowView;
        private TextView nameView;
        private TextView codeView;
        View parentView;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            arrowView = itemView.findViewById(R.id.iv_arrow);
            nameView = itemView.findViewById(R.id.tv_name);
            codeView = itemView.findViewById(R.id.tv_code);
            parentView = itemView.findViewById(R.id.parent);

        }
    }
}
