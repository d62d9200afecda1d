/*
 * Lists meeting recordings, each row showing the record's date and, when present, its file path. A
 * row click sends the record and its bind-time position to the ItemClickListener. The date
 * formatter built in the constructor is not used by the binding shown here.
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
import valvotec.model.Records;

/**
 * Kayıtları listelemek için kullanılan adapter
 */
public class MeetingRecordsAdapter extends RecyclerView.Adapter<MeetingRecordsAdapter.RecordHolder> {

    private List<Records> records;
    private SimpleDateFormat simpleDateFormat;
    private ItemClickListener listener;


    public MeetingRecordsAdapter(List<Records> records, ItemClickListener listener) {
        this.records = records;
        this.listener = listener;
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public Records getItem(int position) {
        return records.get(position);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        final Records record = getItem(position);

        // The date appears in the default toString form of the object returned by getRecDate.
        holder.dateView.setText(record.getRecDate().toString());
        // A null path hides the view; setText then clears it, so a recycled row keeps no old path.
        holder.pathView.setVisibility(record.getRecPath() == null ? View.GONE : View.VISIBLE);
        holder.pathView.setText(record.getRecPath());

        // The stored position is read back in onClick, so the listener gets the position from the
        // latest bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // The cast unboxes the Integer tag set on parentView.
                listener.onItemClick(view, record, (int) view.getTag());
            }
        });
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_meeting_records, viewGroup, false);
        return new RecordHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return records.size();
    }

    /**
     * Adapterde bulunacak toplantı açıklama ve elemanlarının çağırıldığı kalıp
     */
    public class RecordHolder extends RecyclerView.ViewHolder {

        /**
         * The child views are found once per holder and reused on every bind.
         */
        public TextView dateView;
        public TextView pathView;
        View parentView;

        public RecordHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.recDate);
            pathView = itemView.findViewById(R.id.recPath);
            parentView = itemView.findViewById(R.id.lyt_parent);

        }
    }
}
