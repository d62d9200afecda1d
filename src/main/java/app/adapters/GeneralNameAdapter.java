/*
 * Lists the names of General items as single text rows and reports which name was tapped.
 * onCreateViewHolder inflates message_textview, GeneralNameViewHolder keeps its text1 view, and
 * onBindViewHolder sets the text, stores the position as a tag and attaches a click handler.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;

/**
 * General öğelerinin adlarını listeleyen adapter.
 */

public class GeneralNameAdapter extends RecyclerView.Adapter<GeneralNameAdapter.GeneralNameViewHolder> {

    private List<General> items;
    private ItemClickListener listener;

    public GeneralNameAdapter(List<General> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns only the name; throws if position is outside the list.
     */
    public String getItemName(int position) {
        return items.get(position).getName();

    }

    @Override
    public void onBindViewHolder(GeneralNameViewHolder holder, int position) {
        // The name is captured per bind, so the listener receives the name string rather than the
        // General object.
        final String itemName = getItemName(position);

        // setTextSize with a plain number uses scaled pixels, so this is 15sp.
        holder.textView.setTextSize(15);
        holder.textView.setText(items.get(position).getName());
        // The position is boxed as an Integer tag and unboxed in onClick to report the index.
        holder.textView.setTag(position);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(view, itemName, (Integer) view.getTag());
            }
        });
    }

    @Override
    public GeneralNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_textview, parent, false);
        return new GeneralNameViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GeneralNameViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public GeneralNameViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
        }
    }
}
