/*
 * Binds customers into item_customer cards for a RecyclerView and adds an alphabetical section
 * header above the first customer of each letter. onBindViewHolder picks the header from the
 * previous item's first letter, the shared sectionLetters list and each customer's section flag,
 * and it writes back to both, so the order of binds decides which rows keep headers. Each card
 * also gets a letter badge colored from the palette, a formatted city, an optional group, and a
 * long-click icon shown when the customer's add user matches the highlight value. Clicks and long
 * clicks go to the ItemClickListener with the row position.
 */
package app.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;
import adapter.ItemClickListener;

public class CrmCustomerAdapter extends RecyclerView.Adapter<CrmCustomerAdapter.CustomerViewHolder>{

    /**
     * The customer objects in this list are changed during binding, because setSection is called
     * on them.
     */
    private List<Customer> customers;
    private ItemClickListener itemClickListener;
    /**
     * Letters that still need a header. onBindViewHolder removes a letter once its header is
     * shown, and getSectionLetters returns this same list, so callers see those removals.
     */
    private List<String> sectionLetters;
    /**
     * Indexed by the first character's code modulo 14, so it needs at least 14 entries.
     */
    private int[] colorPalette;
    private boolean highlightEnabled;
    /**
     * Compared with each customer's add user to decide whether the long-click icon shows.
     */
    private String highlightValue;


    public CrmCustomerAdapter(List<Customer> customers, List<String> sectionLetters, int[] colorPalette, boolean highlightEnabled, String highlightValue, ItemClickListener itemClickListener) {

        this.customers = customers;
        this.itemClickListener = itemClickListener;
        this.sectionLetters = sectionLetters;
        this.colorPalette = colorPalette;
        this.highlightEnabled = highlightEnabled;
        this.highlightValue = highlightValue;
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        protected View parentLayout;
        //kart nesneleri
        protected View sectionLayout;
        private TextView nameText, codeText, cityText, countryText, groupText, dashText, imageLetterText; // kart nesneleri tanımlanır
        private ImageView longClickIcon;

        public CustomerViewHolder(View view) {

            super(view);
            parentLayout = view.findViewById(R.id.lyt_parent);
            //kart nesnelerinin tanımlanması
            imageLetterText = view.findViewById(R.id.image_letter);
            nameText = view.findViewById(R.id.customerName);
            codeText = view.findViewById(R.id.code);
            cityText = view.findViewById(R.id.city);
            countryText = view.findViewById(R.id.country);
            groupText = view.findViewById(R.id.group);
            dashText = view.findViewById(R.id.dash);
            sectionLayout = view.findViewById(R.id.sectionLayout);
            longClickIcon = itemView.findViewById(R.id.ivLongClick);
        }
    }

    public Customer getItem(int position){
        return customers.get(position);
    }

    public List<String> getSectionLetters() {
        return sectionLetters;
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, final int position) {

        final Customer customer = getItem(position);

        // The name must be non-null and non-empty. The letter is used as it is, so comparisons are
        // case-sensitive and a leading space counts as its own letter.
        String currentLetter = customer.getName().substring(0,1);


        // The header goes to the first customer in the list with that letter. The customer is
        // then flagged as a section so later rebinds still show the header after the letter is
        // gone. All other customers have the flag cleared.
        boolean firstOfLetter = position == 0 || !getItem(position - 1).getName().substring(0, 1).equals(currentLetter);
        // Example: sectionLetters holds A and B, and the names are Ali, Ayse and Bora. Position 0
        // shows header A and leaves only B. Position 1 has the same letter as the one before it
        // and gets no header. Position 2 shows B and empties the list. A later rebind of position
        // 0 finds A gone, but Ali is flagged, so its header stays.
        if (firstOfLetter && (sectionLetters.contains(currentLetter) || customer.isSection())) {

            holder.sectionLayout.setVisibility(View.VISIBLE);
            TextView titleText = holder.sectionLayout.findViewById(R.id.title_section);
            titleText.setText(currentLetter);
            sectionLetters.remove(currentLetter);
            customers.get(position).setSection(true);
        }
        else {



            holder.sectionLayout.setVisibility(View.GONE);
            customers.get(position).setSection(false);


        }

        // When highlighting is on, getAddUser must be non-null. INVISIBLE rather than GONE keeps
        // the icon's space, so the card layout does not shift between rows.
        if(highlightEnabled)
        {
            if(customer.getAddUser().equals(highlightValue))
                holder.longClickIcon.setVisibility(View.VISIBLE);
            else
                holder.longClickIcon.setVisibility(View.INVISIBLE);

        }
        else
        {
            holder.longClickIcon.setVisibility(View.INVISIBLE);
        }

        holder.nameText.setText(customer.getName());
        // Both click handlers read the position back from this tag, so they report the position
        // set in this bind.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener == null){
                    return;
                }
                itemClickListener.onItemClick(v, customer, (Integer)v.getTag());
            }
        });

        //uzun basma dinleyiciye iletilir
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed when no listener is set. The
                // true below marks it as handled.
                if (itemClickListener == null)
                {
                    return false;
                }

                itemClickListener.onItemLongClick(v, customer,(Integer)v.getTag());

                return true;
            }
        });

        holder.codeText.setText(customer.getCode());
        // Lowercases the whole city and then uppercases only its first character, so ANKARA
        // becomes Ankara. The city must be non-null and non-empty.
        String cityTrimmedStr= customer.getCity().toLowerCase();
        cityTrimmedStr = cityTrimmedStr.substring(0, 1).toUpperCase() + cityTrimmedStr.substring(1, cityTrimmedStr.length());
        holder.cityText.setText(cityTrimmedStr);
        holder.countryText.setText(customer.getCountry());

        // Dash and group are hidden together so no separator is left standing when there is no
        // group.
        if(customer.getGroup() == null || customer.getGroup().equals(""))
        {
            holder.dashText.setVisibility(View.GONE);
            holder.groupText.setVisibility(View.GONE);
        }
        else
        {
            holder.dashText.setVisibility(View.VISIBLE);
            holder.groupText.setVisibility(View.VISIBLE);
            holder.groupText.setText(customer.getGroup());
        }

        holder.imageLetterText.setVisibility(View.VISIBLE);
        GradientDrawable gr = (GradientDrawable) holder.imageLetterText.getBackground();
        // The palette slot comes from the untrimmed first character's code modulo 14. For example,
        // A is 65 and 65 % 14 = 9, so colorPalette[9] is used. The cast needs the badge background
        // to be a GradientDrawable.
        gr.setColor(colorPalette[((customer.getName().substring(0,1).toCharArray()[0]) % 14)]);
        // The badge letter is trimmed and uppercased, unlike the section letter, so the two can
        // differ for a name that starts with a space or a lowercase letter.
        holder.imageLetterText.setText(customer.getName().trim().substring(0, 1).toUpperCase());

    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer, parent, false);

        return new CustomerViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }
}
