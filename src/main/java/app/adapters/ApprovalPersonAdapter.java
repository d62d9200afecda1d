/*
 * Binds a list of ApprovalPurchasePerson records to rows inflated from item_app_purchaseperson,
 * one row for each list element. Each bind writes the name and the description. It also writes a
 * formatted date, or a fixed placeholder text when the date is null, and stores the row's position
 * as a tag on the row layout. The list is kept by reference, so changes to it appear only after
 * the caller notifies the adapter.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchasePerson;

public class ApprovalPersonAdapter extends RecyclerView.Adapter<ApprovalPersonAdapter.PersonViewHolder> {

    private List<ApprovalPurchasePerson> persons;
    private ItemClickListener listener;
    /**
     * Pattern of two-digit day, two-digit month and four-digit year, then 24-hour hours and
     * minutes; it is built once and reused for every bind.
     */
    private SimpleDateFormat dateFormat;

    public ApprovalPersonAdapter(List<ApprovalPurchasePerson> persons, ItemClickListener listener) {
        this.persons = persons;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
    }

    /**
     * The index must lie between 0 and size minus one; List.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public ApprovalPurchasePerson getPerson(int index) {
        return persons.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        ApprovalPurchasePerson person = getPerson(position);

        holder.nameView.setText(person.getName());
        holder.descView.setText(person.getDesc());

        // Both branches set the date text, so a recycled row never keeps the previous person's
        // date.
        if (person.getDate() != null) {
            holder.dateView.setText(dateFormat.format(person.getDate()));
        } else {
            holder.dateView.setText("Tanımlı Değil");
        }

        holder.itemLayout.setTag(position);

    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_purchaseperson, parent, false);
        return new PersonViewHolder(v);
    }



    @Override
    public int getItemCount() {
        return persons.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descView;
        View itemLayout;
        public TextView dateView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.personName);
            descView = itemView.findViewById(R.id.desc);
            itemLayout = itemView.findViewById(R.id.llExpenseItem);
            dateView = itemView.findViewById(R.id.approveDate);

        }
    }
}
