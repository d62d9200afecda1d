/*
 * Binds a list of plain name strings to RecyclerView rows, each showing the name plus either a
 * logo image or a colored initial badge. The mode string passed once to the constructor picks one
 * of the two for every row. onCreateViewHolder inflates a row and caches its views in
 * ContactViewHolder. onBindViewHolder fills them and attaches a click handler that reports the
 * name and its bound position to the ItemClickListener, if one was given.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;

import adapter.ItemClickListener;

public class ContactCategoryAdapter extends RecyclerView.Adapter<ContactCategoryAdapter.ContactViewHolder> {

    /**
     * The caller's list is kept rather than copied, so getItem and getItemCount read it directly
     * and changes to it show once the caller notifies the adapter.
     */
    private List<String> items;
    private ItemClickListener listener;
    /**
     * Compared with "0" on every bind; any other value selects the letter badge.
     */
    private String mode;

    public ContactCategoryAdapter(List<String> items, String mode, ItemClickListener listener) {
        this.items = items;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from the List.
     */
    public String getItem(final int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final String item = getItem(position);

        holder.nameText.setText(item);

        // The tag holds the position from this bind and the click handler reads it back from the
        // view, so the reported index is the one from this holder's last bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when no listener was supplied.
                if (listener == null) return;

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // Mode "0" shows a logo for known company names, otherwise a colored letter
        if (mode.equals("0")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.letterText.setVisibility(View.GONE);

            int imageRes = R.mipmap.valvotec;

            // This is an exact string match. Names not listed get the layout's default dot.
            switch (item) {
                // Every case sets both the image and the scale type, because a recycled holder
                // still carries them from its previous row.
                case "Valvotec Petrol Cihazları AŞ":
                    holder.imageView.setImageResource(imageRes);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "Jane Doe":
                case "MLB Petrol Cihazları AŞ":
                    holder.imageView.setImageResource(R.mipmap.mlblogo);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "MPT Mühendislik AŞ.":
                    holder.imageView.setImageResource(R.mipmap.mpt);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "Valvotec İç ve Dış Tic. AŞ.":
                    holder.imageView.setImageResource(R.mipmap.valvotec);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "BGB Petrol Ltd":
                    holder.imageView.setImageResource(R.mipmap.bgb);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "Mites Petrol AŞ":
                    holder.imageView.setImageResource(R.mipmap.mites);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "Traco Tank Treyler AŞ.":
                    holder.imageView.setImageResource(R.mipmap.traco);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                default:
                    holder.imageView.setImageResource(R.drawable.ic_dot);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
            }
        } else {
            // Each branch sets both visibilities, so the row shows exactly one of the logo and the
            // letter.
            holder.imageView.setVisibility(View.GONE);
            holder.letterText.setVisibility(View.VISIBLE);

            // Build a six-digit hex color from the characters of the name
            GradientDrawable drawable = (GradientDrawable) holder.letterText.getBackground();
            // Each of the six turns appends one hex digit, the character code modulo 16 written as
            // 0-9 or A-F, so parseColor always gets six digits and yields an opaque color. Short
            // names repeat through i % length: "Ali" gives 65→1, 108→C, 105→9, then 1, C, 9 again,
            // so "#1C91C9". An empty name makes the modulo divide by zero and throws
            // ArithmeticException.
            String hex = "";
            for (int i = 0; i < 6; i++) {
                int asci = item.toCharArray()[i % item.length()];
                int a = asci % 16;
                switch (a) {
                    case 10:
                        hex += "A";
                        break;
                    case 11:
                        hex += "B";
                        break;
                    case 12:
                        hex += "C";
                        break;
                    case 13:
                        hex += "D";
                        break;
                    case 14:
                        hex += "E";
                        break;
                    case 15:
                        hex += "F";
                        break;
                    default:
                        hex += a;
                        break;
                }
            }

            hex = "#" + hex;
            // The cast above requires the badge background to be a GradientDrawable; its fill is
            // set again on every bind.
            drawable.setColor(Color.parseColor(hex));
            // The initial is taken after trimming, so leading spaces never become the badge
            // letter; a name made only of spaces throws here because the trimmed string is empty.
            holder.letterText.setText(item.trim().substring(0, 1));
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_category, parent, false);

        return new ContactViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once when it is created, so each bind only sets values.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, letterText;
        protected View parentView;
        ImageView imageView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);
            nameText = itemView.findViewById(R.id.categoryName);
            imageView = itemView.findViewById(R.id.compImage);
        }
    }
}
