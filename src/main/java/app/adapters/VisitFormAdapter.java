/*
 * Binds visit forms into rows showing who added the form, the responsible person and the date, and
 * reports a tapped row with its position to an ItemClickListener. Missing names or dates are
 * replaced by fixed placeholder text.
 */
package app.adapters;

import android.text.TextUtils;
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
import valvotec.model.VisitForm;

public class VisitFormAdapter extends RecyclerView.Adapter<VisitFormAdapter.VisitFormHolder> {

    private List<VisitForm> visitForms;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public VisitFormAdapter(List<VisitForm> items, ItemClickListener listener) {
        visitForms = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public VisitForm getItem(int position) {
        return visitForms.get(position);
    }

    @Override
    public void onBindViewHolder(final VisitFormHolder holder, int position) {
        final VisitForm visitForm = getItem(position);
        // getAddedBy is joined to the label text, so its value appears exactly as returned.
        holder.addUserView.setText("Ekleyen: " + visitForm.getAddedBy());

        // Both null and empty names fall back to the placeholder text. getResponsible itself must
        // not return null, or this line throws.
        if (visitForm.getResponsible().getName() != null && !TextUtils.isEmpty(visitForm.getResponsible().getName())) {
            holder.respUserView.setText("Yetkili: " + visitForm.getResponsible().getName());
        } else {
            holder.respUserView.setText("Yetkili: Tanımlı Değil");
        }

        // Dates are shown as day-month-year in the Turkish locale, and a null date shows
        // placeholder text instead.
        if (visitForm.getDate() != null) {
            holder.dateView.setText(dateFormat.format(visitForm.getDate()));
        }else {
            holder.dateView.setText("Tanımsız Tarih");
        }

        // The row's position is stored in the tag and passed to onItemClick on a tap. With no
        // listener, taps are ignored.
        holder.stockItemView.setTag(position);

        holder.stockItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, visitForm, (int) view.getTag());
            }
        });
    }

    @Override
    public VisitFormHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_detail_form, parent, false);
        return new VisitFormHolder(v);
    }

    @Override
    public int getItemCount() {
        return visitForms.size();
    }

    /**
     * Holds the three text views of one row and the clickable container that receives the tag.
     */
    public class VisitFormHolder extends RecyclerView.ViewHolder {

        public TextView addUserView, respUserView, dateView;
        View stockItemView;

        public VisitFormHolder(View v) {
            super(v);
            addUserView = v.findViewById(R.id.addUser);
            respUserView = v.findViewById(R.id.respUser);
            dateView = v.findViewById(R.id.date);
            stockItemView = v.findViewById(R.id.llStockItem);
        }

    }

}
