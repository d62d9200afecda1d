/*
 * Lists Document items in a RecyclerView, showing each one's name and, when present, its subject.
 * onCreateViewHolder inflates the row and the holder finds its views once. onBindViewHolder fills
 * the views and stores the position as the row's tag. A row click passes the item and that tag to
 * the ItemClickListener, and does nothing when no listener was given.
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

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Document;

public class RepairDocumentAdapter extends RecyclerView.Adapter<RepairDocumentAdapter.DocumentViewHolder> {

    private List<Document> items;

    private SimpleDateFormat dateFormat;

    private ItemClickListener listener;

    public RepairDocumentAdapter(List<Document> items, ItemClickListener listener){
        this.items = items;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Index into the list given to the constructor; an out-of-range position throws.
     */
    public Document getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final DocumentViewHolder holder, final int position) {
        final Document item = getItem(position);
        holder.documentNameView.setText(item.getDocumnetName());
        // A null subject collapses the subject view with GONE so it takes no space. Visibility is
        // set both ways because rows are recycled.
        if(item.getDocSubject()==null)
            holder.documentSubjectView.setVisibility(View.GONE);
        else
            holder.documentSubjectView.setVisibility(View.VISIBLE);
        // Runs in both cases; a TextView given null shows empty text, so the hidden view is simply
        // blank.
        holder.documentSubjectView.setText(item.getDocSubject());

        // The click handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if(listener == null){
                                                           return;
                                                       }

                                                       listener.onItemClick(v,item,(Integer) v.getTag());
                                                   }
                                               });

    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_repairdem_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, found once per inflated row and reused on each bind.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder{

        public TextView documentNameView;
        public TextView documentSubjectView;
        View parentLayout;

        public DocumentViewHolder(View v) {
            super(v);
            documentNameView = v.findViewById(R.id.documentName);
            documentSubjectView = v.findViewById(R.id.documentSubject);
            parentLayout = v.findViewById(R.id.lyt_parent);

        }
    }



}
