/*
 * Binds a list of customer contacts to recycled rows. Each row shows the full name, the
 * upper-cased title or a fixed fallback text, the code, an optional badge icon, and a circle
 * holding the name's initial. The list is held by reference, so item count and positions follow
 * the caller's list. A row click goes to the listener with the contact and the position stored on
 * the row when it was bound. The circle's color is derived from the name and surname, so the same
 * pair always gets the same color.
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

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.CustomerContact;

public class CustomerContactAdapter extends RecyclerView.Adapter<CustomerContactAdapter.CustomerContactViewHolder>
{
    /**
     * Held by reference, not copied; getItemCount and getItem read it directly, so a change to the
     * caller's list shows only after a notify call on this adapter.
     */
    private List<CustomerContact> contacts;
    /**
     * Fixed at construction; decides for every row whether the slide icon is shown.
     */
    private boolean showBadge;
    /**
     * May be null; clicks are then ignored.
     */
    private ItemClickListener listener;

    public CustomerContactAdapter(List<CustomerContact> items, boolean showBadge,ItemClickListener listener)
    {
        contacts = items;
        this.listener = listener;
        this.showBadge = showBadge;
    }

    /**
     * Throws for a position outside 0..size-1, as List.get does.
     */
    public CustomerContact getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public void onBindViewHolder(CustomerContactViewHolder holder, int position)
    {

        final CustomerContact cntct = getItem(position);
        // concat needs a non-null name. A null surname is left out of the shown name.
        holder.contactName.setText(cntct.getPersonSurname() != null ? cntct.getName().concat(" "+cntct.getPersonSurname()) : cntct.getName());
        // The title is upper-cased in the default locale and then trimmed; a null title gets the
        // fixed fallback text instead.
        if (cntct.getPersonTitle() != null){
            holder.title.setText(cntct.getPersonTitle().toUpperCase().trim());
        }else{
            holder.title.setText("Tanımlı Değil");
        }


        holder.code.setText(cntct.getCode());


        // Both branches set the visibility, so a recycled row does not keep the badge state of the
        // contact it showed before.
        if (showBadge){
            holder.slideIcon.setVisibility(View.VISIBLE);
        }else{
            holder.slideIcon.setVisibility(View.GONE);
        }



        // The tag holds the bind-time position; the click handler reads it back from the clicked
        // view, which is this container.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null){
                    return;
                }
                listener.onItemClick(view, cntct, (Integer) view.getTag());
            }
        });

        // mutate() gives this row's background its own drawable state, so the color set below does
        // not spread to other rows that share the same background resource.
        GradientDrawable drawable = (GradientDrawable) holder.imageLetter.getBackground().mutate();

        // Builds a six-digit hex color from the contact name's characters
        String colorHex = "";
        // Each of the six passes adds one hex digit. The character code mod 16 is 0..15: 10..15
        // become A..F and 0..9 are appended as one decimal digit, so the result is always six
        // digits long. Characters repeat cyclically when the text is shorter than six. Example:
        // "Ali Can" gives 1, C, 9, 0, 3, 1, so "#1C9031".
        for (int i = 0; i < 6; i++) {

            switch (cntct.getName().concat(" "+cntct.getPersonSurname()).toCharArray()[i % cntct.getName().concat(" "+cntct.getPersonSurname()).length()] % 16) {
                case 10:
                    colorHex = colorHex +"A";
                    break;
                case 11:
                    colorHex = colorHex +"B";
                    break;
                case 12:
                    colorHex = colorHex +"C";
                    break;
                case 13:
                    colorHex = colorHex +"D";
                    break;
                case 14:
                    colorHex = colorHex +"E";
                    break;
                case 15:
                    colorHex = colorHex +"F";
                    break;
                default:
                    colorHex = colorHex +(cntct.getName().concat(" "+cntct.getPersonSurname()).toCharArray()[i % cntct.getName().concat(" "+cntct.getPersonSurname()).length()] % 16);
            }
        }
        // parseColor receives "#RRGGBB" with no alpha part, so the color is fully opaque.
        drawable.setColor(Color.parseColor("#"+colorHex));
        // The initial is the first character of the trimmed name, upper-cased in the default
        // locale; the name needs at least one non-blank character, or substring throws.
        holder.imageLetter.setText(cntct.getName().trim().substring(0,1).toUpperCase());
    }

    @Override
    public CustomerContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_contact, parent, false);
        return new CustomerContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    public class CustomerContactViewHolder extends RecyclerView.ViewHolder
    {
        TextView contactName;
        TextView title;
        TextView code;
        View container;
        TextView imageLetter;
        private ImageView slideIcon;

        public CustomerContactViewHolder(View itemView)
        {
            super(itemView);
            contactName = itemView.findViewById(R.id.contactName);
            title = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
            slideIcon = itemView.findViewById(R.id.slideIcon);
            code = itemView.findViewById(R.id.code);
        }
    }
}
