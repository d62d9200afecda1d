/*
 * Shows contacts that can be chosen as recipients and tracks a multi-selection over them. The
 * selection is kept twice: a SparseBooleanArray keyed by position decides each row's checked look,
 * and a parallel list holds the chosen Contact objects. toggleSelection, selectAll, clearSelection
 * and resetSelection keep both in step and notify the affected rows. Binding colours each row's
 * letter badge with a hex colour derived from the contact's name. Clicks and long clicks go to the
 * ItemClickListener, which is expected to call back into the selection methods.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Contact;

/**
 * Gönderilecek kişi listesini gösteren adapter
 */
public class ContactOfferAdapter extends RecyclerView.Adapter<ContactOfferAdapter.OfferContactHolder> {

    /**
     * Adapterde kullanılacak kişi listesi
     */
    private List<Contact> contacts;
    /**
     * Seçilmiş kişiler
     */
    private List<Contact> selectedContacts;

    /**
     * Tıklama olaylarını dinleyen interface
     */
    private ItemClickListener listener;

    /**
     * Son seçilen kişinin sırası
     */
    private int selectedPosition = -1;

    /**
     * Toplu kişi seçimini sağlayan dizi
     */
    private SparseBooleanArray selection;

    /**
     * Adapterin constructor metodu
     *
     * @param contacts Gösterilecek kişi listesi
     * @param listener Tıklama olaylarını dinleyen interface
     */
    public ContactOfferAdapter(List<Contact> contacts, ItemClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
        // Holds only positions that are selected; unselected positions are deleted rather than
        // stored as false.
        selection = new SparseBooleanArray();
        selectedContacts = new ArrayList<>();

    }

    //tüm seçilenleri sıfırla
    public void clearSelection() {
        selection.clear();
        selectedContacts.clear();
        // Rebinds every row so all checked layouts revert to the letter image.
        notifyDataSetChanged();
    }

    //seçilen öğe konumunu sıfırla
    private void clearSelectedPosition() {
        // -1 means no position is marked as the last toggled one.
        selectedPosition = -1;
    }

    //belirtilen konumdaki kişiyi döndür
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    //seçilen öğeleri almak için method
    public List<Contact> getSelectedContacts() {
        // Returns the live internal list, so later selection changes are visible to the caller and
        // edits by the caller affect the adapter.
        return selectedContacts;
    }

    public int getSelectedCount() {
        // Counts the entries in the position map, which equals the size of the selected-contacts
        // list while both are changed together.
        return selection.size();
    }

    @Override
    public void onBindViewHolder(final OfferContactHolder holder, int position) {
        final Contact contact = getItem(position);

        holder.nameView.setText(contact.getName());
        // The tag records the bind-time position that both click handlers read back.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, contact, (int) view.getTag());
            }
        });
        // Activated state drives the row's selected styling from the position map.
        holder.parentLayout.setActivated(selection.get(position, false));
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                listener.onItemLongClick(v, contact, (int) v.getTag());
                // Returning true consumes the long press, so a plain click is not also delivered
                // for the same gesture.
                return true;
            }
        });

        holder.mailView.setText(contact.getEmail());
        holder.titleView.setText(contact.getPersonTitle());
        holder.letterView.setVisibility(View.VISIBLE);
        // The cast requires the badge background to be a GradientDrawable.
        GradientDrawable gd = (GradientDrawable) holder.letterView.getBackground();

        // isimdeki karakterlerden 6 haneli bir renk kodu üret
        int maxLength = 6;
        String strNew = "";
        for (int i = 0; i < maxLength; i++) {
            // Takes each character code modulo 16 and cycles through the name, so the name must be
            // non-empty. For "Ali", A=65 gives 1, l=108 gives 12 (C) and i=105 gives 9. Cycling
            // through the name gives "1C91C9".
            int unicode = contact.getName().toCharArray()[i % contact.getName().length()] % 16;
            switch (unicode) {
                case 10:
                    strNew += "A";
                    break;
                case 11:
                    strNew += "B";
                    break;
                case 12:
                    strNew += "C";
                    break;
                case 13:
                    strNew += "D";
                    break;
                case 14:
                    strNew += "E";
                    break;
                case 15:
                    strNew += "F";
                    break;
                default:
                    strNew += unicode;
            }

        }
        // Six hex digits always result, each 0 to 15, so parseColor receives a valid #RRGGBB value
        // such as #1C91C9.
        gd.setColor(Color.parseColor("#" + strNew));
        // Leading spaces are trimmed first, so " ali" shows "A".
        holder.letterView.setText(contact.getName().trim().substring(0, 1).toUpperCase());


        // Switches between the checked layout and the letter image for this position.
        updateCheckState(holder, position);
    }

    @Override
    public OfferContactHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_offer_contact, viewGroup, false);
        return new OfferContactHolder(itemView);
    }

    //seçimi sıfırla
    public void resetSelection() {
        // Clears both selection stores and also forgets the last toggled position.
        clearSelection();
        clearSelectedPosition();
    }

    /**
     * Tüm kişileri seçmek için selection ve selectedContacts dizilerini doldurur
     */
    public void selectAll() {
        clearSelection();
        // With an empty list this becomes -1 and the loop does not run.
        selectedPosition = getItemCount() - 1;
        for (int i = 0; i <= selectedPosition; i++) {
            selection.put(i, true);
            selectedContacts.add(getItem(i));
            // Each row is notified separately, after clearSelection has already notified the whole
            // data set.
            notifyItemChanged(i);
        }
    }

    //belirli bir pozisyonda seçimi değiştir
    public void toggleSelection(int position) {
        // Records the toggled position; updateCheckState resets it to -1 when that row is rebound.
        selectedPosition = position;
        if (selection.get(position, false)) {
            selection.delete(position);
            // List.remove(Object) removes the first contact equal to this one, using Contact's
            // equals.
            selectedContacts.remove(getItem(position));
        } else {
            selection.put(position, true);
            selectedContacts.add(getItem(position));
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Both branches clear selectedPosition when this row is the last toggled one, so it only lasts
     * until that row's next bind.
     */
    private void updateCheckState(OfferContactHolder holder, int position) {
        if (selection.get(position, false)) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.checkedLayout.setVisibility(View.VISIBLE);
            if (selectedPosition == position) {
                clearSelectedPosition();
            }
        } else {
            holder.checkedLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            if (selectedPosition == position) {
                clearSelectedPosition();
            }
        }
    }

    /**
     * Kişilere ait görünüm açıklamaları
     */
    public class OfferContactHolder extends RecyclerView.ViewHolder {

        protected View parentLayout;
        private RelativeLayout imageLayout;
        private RelativeLayout checkedLayout;
        private TextView titleView;
        private TextView nameView;
        private TextView mailView;
        private TextView letterView;

        public OfferContactHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            letterView = itemView.findViewById(R.id.image_letter);
            nameView = itemView.findViewById(R.id.contactName);
            titleView = itemView.findViewById(R.id.title);
            mailView = itemView.findViewById(R.id.mail);

            checkedLayout = itemView.findViewById(R.id.lyt_checked);
            imageLayout = itemView.findViewById(R.id.lyt_image);
        }
    }
}
