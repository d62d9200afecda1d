/*
 * Shows offers in a RecyclerView, one row per Offer in the list given to the constructor.
 * onBindViewHolder fills the row with the salesman, a shortened customer name, the date, document
 * type, status, document serial and number, and the amount with its currency code. The customer
 * name also decides the tint of the avatar circle and the letter shown in it. Each row keeps its
 * position as a tag, and a click passes the item and that tag to the ItemClickListener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Offer;

public class OfferListAdapter extends RecyclerView.Adapter<OfferListAdapter.OfferViewHolder> {

    private List<Offer> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public OfferListAdapter(List<Offer> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // Day-month-year with a Turkish locale, reused for every row.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }


    public Offer getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final OfferViewHolder holder, final int position) {
        final Offer item = getItem(position);
        holder.assignedView.setText(item.getSalesman());
        // Needs a non-null customer and name. Names longer than 25 characters keep their first 22
        // plus three dots, so a 30-character name shows as 22 + 3 = 25 characters; a name of
        // exactly 25 is shown in full.
        if(item.getCustomer().getName().length()>25)
            holder.customerNameView.setText(item.getCustomer().getName().substring(0,22)+"...");
        else
            holder.customerNameView.setText(item.getCustomer().getName());
        if(item.getDate()!=null)
            holder.dateView.setText(dateFormat.format(item.getDate()));

        holder.docTypeView.setText(item.getDocumentType());
        holder.statusView.setText(DeviceUtils.orUndefined(item.getStatus()));
        // Joins serial and number with a hyphen, so serial "A" with number 15 gives "A-15".
        holder.docNoView.setText(item.getDocumentSerial().concat("-"+item.getDocumentNumber()));
        // The amount goes in as its plain string form, with no grouping, followed by a space and
        // the currency code.
        holder.priceView.setText(item.getAmount()+" "+item.getCurrency().getCode());

        // The click handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        // Stays empty when the customer name is empty, and the check after the loop uses that to
        // skip parseColor.
        String colorCode = "";
        GradientDrawable drawable = (GradientDrawable) holder.letterView.getBackground();
        // Six hex digits derived from the customer name's characters
        for(int i=0; i<6; i++){

            // Each digit is a character code mod 16. The name is cycled with i % length, so short
            // names repeat; an empty name builds no digits. For example, "Ab" gives 65%16=1 and
            // 98%16=2, which makes 121212.
            if (item.getCustomer().getName().isEmpty())
                break;
            switch (item.getCustomer().getName().toCharArray()[i%item.getCustomer().getName().length()]%16){
                case 10:
                    colorCode+="A";
                    break;
                case 11:
                    colorCode+="B";
                    break;
                case 12:
                    colorCode+="C";
                    break;
                case 13:
                    colorCode+="D";
                    break;
                case 14:
                    colorCode+="E";
                    break;
                case 15:
                    colorCode+="F";
                    break;
                // Remainders 0 to 9 are appended as a decimal digit, and 10 to 15 are handled by
                // the letter cases, so each pass adds exactly one character.
                default:colorCode+=item.getCustomer().getName().toCharArray()[i%item.getCustomer().getName().length()]%16;
                    break;
            }
        }

        // For a non-empty name exactly six hex digits are built, so parseColor gets an opaque #RRGGBB.
        if (!colorCode.isEmpty()) {
            drawable.setColor(Color.parseColor("#"+colorCode));
            // The first letter of the customer name.
            holder.letterView.setText(item.getCustomer().getName().substring(0, 1).toUpperCase());
        } else {
            holder.letterView.setText("");
        }

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offerlist, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, found once per inflated row and reused on each bind.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView docTypeView;
        public TextView assignedView;
        public TextView customerNameView;
        public TextView dateView;
        public TextView statusView;
        View parentLayout;
        public TextView letterView;
        public TextView docNoView;
        public TextView priceView;

        public OfferViewHolder(View v) {
            super(v);
            docTypeView = v.findViewById(R.id.docType);
            assignedView = v.findViewById(R.id.tvAssigned);
            customerNameView = v.findViewById(R.id.tvCustomerName);
            dateView = v.findViewById(R.id.date);
            statusView = v.findViewById(R.id.statu);
            parentLayout = v.findViewById(R.id.lyt_parent);
            letterView = v.findViewById(R.id.image_letter);
            docNoView = v.findViewById(R.id.docNo);
            priceView = v.findViewById(R.id.price);

        }
    }
}
