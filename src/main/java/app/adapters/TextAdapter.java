/*
 * Binds General records to single text rows from message_textview. Each row displays the item's
 * code, while a tap gives the listener the item's name, read through getText, together with the
 * row position.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {
    private List<General> generals;
    private ItemClickListener listener;

    public TextAdapter(List<General> generals, ItemClickListener listener) {
        this.generals = generals;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        // Read once per bind, so the click reports the name as it was when the row was bound.
        final String text = getText(position);
        // Set in scaled pixels on every bind, so recycled rows keep one size.
        holder.textView.setTextSize(15f);
        holder.textView.setText(generals.get(position).getCode());

        holder.textView.setTag(position);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) return;
                listener.onItemClick(v,text,(Integer) v.getTag());
            }
        });

    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_textview, parent, false);
        return new TextViewHolder(v);
    }

    /**
     * Returns the name, not the code shown in the row; the index must lie within the list.
     */
    public String getText(int index) {
        return generals.get(index).getName();
    }

    @Override
    public int getItemCount() {
        return generals.size();
    }

    /**
     * Holds only the text1 view, found once per inflated row.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
        }
    }
}
