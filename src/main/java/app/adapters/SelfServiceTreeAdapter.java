/*
 * Lists self-service place cameras in a RecyclerView, each row with a name and an icon chosen by
 * camera type. onCreateViewHolder inflates the row and stores the Context later used for the tint
 * colour. onBindViewHolder sets the name and icon, hides the arrow, clears the top, right and
 * bottom margins, and sends clicks to the ItemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.SelfServicePlaceCamera;

public class SelfServiceTreeAdapter extends RecyclerView.Adapter<SelfServiceTreeAdapter.TreeViewHolder> {
    private List<SelfServicePlaceCamera> items;
    private ItemClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and read by onBindViewHolder to resolve the
     * colour resource.
     */
    private Context context;

    public SelfServiceTreeAdapter(List<SelfServicePlaceCamera> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public SelfServicePlaceCamera getItem(int pos){
        return this.items.get(pos);
    }

    @Override
    public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selfservice_tree, parent, false);
        context = parent.getContext();
        return new TreeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TreeViewHolder holder, int position) {
        final SelfServicePlaceCamera item = getItem(position);

        // INVISIBLE hides the arrow but keeps its space in the row.
        holder.arrowView.setVisibility(View.INVISIBLE);
        holder.nameText.setText(item.getName());

        // Only "D" and "B" set an icon; any other type leaves whatever image the view already
        // holds, possibly from an earlier bind. A null type throws NullPointerException in this
        // String switch.
        switch (item.getCameraType()){
            case "D":
                holder.headerImageView.setImageResource(R.drawable. ic_oval_camera);
                break;
            case "B":
                holder.headerImageView.setImageResource(R.drawable.ic_selfcamera);
                break;
                    }
        holder.headerImageView.setVisibility(View.VISIBLE);
        // SRC_ATOP paints colorPrimary only over the icon's opaque pixels, so the icon keeps its
        // shape.
        holder.headerImageView.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.arrowView.getLayoutParams();
        // The left margin is kept and the top, right and bottom margins are zeroed. The same rule
        // is applied to the name text below.
        layoutParams.setMargins(layoutParams.leftMargin,0, 0, 0);
        holder.arrowView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
        nameLayoutParams.setMargins(nameLayoutParams.leftMargin,0, 0, 0);
        holder.nameText.setLayoutParams(nameLayoutParams);

        // Clicks report the position stored at bind time. A null listener leaves them ignored.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, item, (Integer)v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class TreeViewHolder extends RecyclerView.ViewHolder{
        private View parentView;
        private ImageView headerImageView;
        private TextView nameText;
        private ImageView arrowView;

        public TreeViewHolder(View v) {
            super(v);
            arrowView = v.findViewById(R.id.iv_arrow);
            nameText = v.findViewById(R.id.tv_name);
            headerImageView = v.findViewById(R.id.headerImage);
            parentView = v.findViewById(R.id.parent);
        }
    }
}
