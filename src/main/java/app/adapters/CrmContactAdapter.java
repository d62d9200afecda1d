/*
 * Binds CrmContact entries to contact rows in a RecyclerView. The view holder finds the row's
 * views once. onBindViewHolder sets the contact's name and two trade fields, loads a fixed user
 * icon and hides the row's progress bar. The context passed in is used only for Glide. A row click
 * passes the item and the position stored in the row's tag to the ItemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.CrmContact;

public class CrmContactAdapter extends RecyclerView.Adapter<CrmContactAdapter.ContactViewHolder> {

    private List<CrmContact> contacts;
    private ItemClickListener listener;

    /**
     * Used as the Glide request scope in onBindViewHolder.
     */
    private Context context;

    public CrmContactAdapter(Context context, List<CrmContact> contacts, ItemClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;

    }


    public CrmContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        final CrmContact item = getItem(position);
        holder.contactNameView.setText(item.getName());
        // The title view gets the trade company, and the company view gets the trade name.
        holder.titleView.setText(item.getTradeCompany());
        holder.companyNameView.setText(item.getTradeName());
        // The click handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // Every row loads the same mipmap icon through Glide, whichever contact it shows.
        Glide.with(context).load(R.mipmap.ic_user_3).into(holder.letterImage);
        // Hidden on every bind, so the progress bar never shows on a filled row.
        holder.progressBar.setVisibility(View.GONE);

    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds one row's views, found once per inflated row and reused on each bind.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView contactNameView;
        public TextView companyNameView;
        public TextView titleView;
        protected View parentLayout;
        public ImageView letterImage;
        protected ProgressBar progressBar;

        public ContactViewHolder(View v) {
            super(v);
            contactNameView = v.findViewById(R.id.contact_name);
            companyNameView = v.findViewById(R.id.companyName);
            titleView = v.findViewById(R.id.title);
            parentLayout = v.findViewById(R.id.lyt_parent);
            letterImage = v.findViewById(R.id.image_letter);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }
}
