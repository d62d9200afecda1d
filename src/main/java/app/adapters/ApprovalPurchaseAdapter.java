/*
 * Binds a list of approval-purchase records into RecyclerView rows that show a description, the
 * requester's name, a date, a status and a coloured letter badge. onCreateViewHolder inflates a
 * row and caches its views in the holder. onBindViewHolder fills those views from the record at
 * that position and puts placeholders in place of some missing fields. Row taps go to the shared
 * ItemClickListener with the record and the position stored in the row's tag, and removeItem drops
 * a record and rebinds the later rows so their tags match their new positions.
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
import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalPurchaseHolder;

public class ApprovalPurchaseAdapter extends RecyclerView.Adapter<ApprovalPurchaseAdapter.ApprovalPurchaseViewHolder> {

    private List<ApprovalPurchaseHolder> items;
    private ItemClickListener listener;
    /**
     * Created once and reused for every bound row; it formats dates as a two-digit day, a
     * two-digit month and a four-digit year joined by dashes, in the Turkish locale.
     */
    private SimpleDateFormat sdf;

    public ApprovalPurchaseAdapter(List<ApprovalPurchaseHolder> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Holds the row's views, looked up once when the row is created, so rebinding a recycled row
     * only sets values and does not repeat findViewById.
     */
    public class ApprovalPurchaseViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView, personNameView, dateView, imageLetterView, statusView;
        View parentView;

        public ApprovalPurchaseViewHolder(View view) {
            super(view);
            descriptionView = view.findViewById(R.id.desc);
            dateView = view.findViewById(R.id.date);
            personNameView = view.findViewById(R.id.personName);
            parentView = view.findViewById(R.id.lyt_parent);
            imageLetterView = view.findViewById(R.id.image_letter);
            statusView = view.findViewById(R.id.status);
        }
    }

    @Override
    public ApprovalPurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_purchase, parent, false);
        return new ApprovalPurchaseViewHolder(v);
    }

    /**
     * Reads straight from the backing list; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public ApprovalPurchaseHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final ApprovalPurchaseViewHolder holder, final int position) {

        final ApprovalPurchaseHolder approval = getItem(position);

        // A null description shows fixed placeholder text, so a recycled row does not keep the
        // previous record's text.
        if (approval.getDemandDesc() != null) {
            holder.descriptionView.setText(approval.getDemandDesc());
        } else {
            holder.descriptionView.setText("Açıklama Yok");
        }

        // Stays "?" when either name part is null. The string is never empty, because even two
        // empty name parts give a single space, so the badge code below can always index its first
        // character.
        String userName = "?";

        if (approval.getName() != null && approval.getSurname() != null) {
            userName = approval.getName() + " " + approval.getSurname();

        }

        holder.personNameView.setText(userName);

        // The empty string clears a recycled row that would otherwise still show the previous
        // record's date.
        if (approval.getDate() != null) {
            holder.dateView.setText(sdf.format(approval.getDate()));
        } else {
            holder.dateView.setText("");
        }

        if (approval.getApproveStatu() != null) {
            holder.statusView.setText(approval.getApproveStatu());
        }


        // The position is stored as a tag at bind time and read back by the click handler, so it
        // is only as current as the last bind; this is why removeItem rebinds the rows after a
        // removal.
        holder.parentView.setTag(position);

        // row click listener
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps do nothing when no listener was passed to the constructor.
                if (listener == null) return;

                listener.onItemClick(v, approval, (Integer) v.getTag());
            }
        });
        // Derive the letter badge colour from the characters of the name
        GradientDrawable drawable = (GradientDrawable) holder.imageLetterView.getBackground();
        // Builds six hex digits from the name's character codes modulo 16 and cycles through the
        // name when it is shorter than six. For example, "Ali Can" gives A=65→1, l=108→C, i=105→9,
        // space=32→0, C=67→3 and a=97→1, so the colour is "#1C9031"; the "?" fallback gives
        // "#FFFFFF".
        String hexColor = "";
        for (int i = 0; i < 6; i++) {
            char[] array = userName.toCharArray();
            int value = array[i % userName.length()] % 16;

            // Values 10–15 become the letters A–F, and 0–9 append their single decimal digit
            // through string concatenation, so each pass adds exactly one character.
            switch (value) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                default:
                    hexColor += value;
                    break;
            }
        }

        drawable.setColor(Color.parseColor("#" + hexColor));
        // The badge letter is the first character of the name in upper case; it is "?" when the
        // name is unknown.
        holder.imageLetterView.setText(userName.substring(0, 1).toUpperCase());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the record from the backing list that was passed in, announces the removal, then
     * rebinds from that position onward so each shifted row gets a tag and a captured record that
     * match its new index.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

}
