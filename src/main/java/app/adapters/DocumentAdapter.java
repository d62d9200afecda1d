/*
 * Lists document records as tappable rows showing the document name and, when present, its
 * subject. Each row's tap is passed to the ItemClickListener with the record and the position
 * stored in the row's tag.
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
import valvotec.model.Document;
import adapter.ItemClickListener;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private List<Document> items;
    private ItemClickListener clickListener;
    private SimpleDateFormat simpleDateFormat;

    public DocumentAdapter(List<Document> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public Document getItem(int position) {
        return items.get(position);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repairdem_document, parent, false);
        return new DocumentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        final Document obj = getItem(position);

        holder.nameView.setText(obj.getDocumnetName());
        // Visibility is set on every bind because holders are recycled. Only a null subject hides
        // the view, so an empty string still leaves it visible.
        holder.subjectView.setVisibility(obj.getDocSubject() == null ? View.GONE : View.VISIBLE);
        holder.subjectView.setText(obj.getDocSubject());

        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener makes taps do nothing.
                if(clickListener == null) return;

                // Reads the position back from the tag set during binding, not from the captured
                // parameter.
                clickListener.onItemClick(v, obj, (Integer) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the name, subject and row container once per inflated view, so binding only sets
     * values.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        public TextView nameView,subjectView;

        public DocumentViewHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.documentName);
            subjectView = v.findViewById(R.id.documentSubject);
            parentView = v.findViewById(R.id.lyt_parent);
        }
    }
}
