/*
 * Shows a list of Profile entries as RecyclerView rows with name, personnel code and a letter
 * avatar, and forwards row clicks to an ItemClickListener. onCreateViewHolder inflates
 * item_expense_person, ProfileViewHolder caches its views, and onBindViewHolder fills them and
 * sets the click handler for that position.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Profile;

/**
 * Personel listesi için adaptör sınıfı.
 */

public class ExpensePersonAdapter extends RecyclerView.Adapter<ExpensePersonAdapter.ProfileViewHolder> {

    private List<Profile> items;
    private ItemClickListener listener;

    public ExpensePersonAdapter(List<Profile> items, ItemClickListener listener){
        this.items = items;
        this.listener = listener;
    }

    public Profile getItem(int i) {
        return items.get(i);
    }

    @Override
    public void onBindViewHolder(final ProfileViewHolder holder, final int position) {
        final Profile profile = getItem(position);
        holder.nameText.setText(profile.getName());
        holder.codeText.setText(profile.getPersonelCode());
        // The tag records the row position for the click handler.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Passes the Profile captured at bind time together with the position stored in
                // the tag; a null listener makes clicks do nothing.
                listener.onItemClick(v, profile, (int) v.getTag());
            }
        });

        // The avatar background must be a GradientDrawable for this cast; every row gets the same
        // fixed fill color.
        GradientDrawable drawable = (GradientDrawable) holder.letterText.getBackground();
        String colorCode = "#9FA8DA";
        drawable.setColor(Color.parseColor(colorCode));

        // The avatar letter is the first character after trimming, so the name must be non-null
        // and hold at least one non-space character, or substring throws.
        holder.letterText.setText(profile.getName().trim().substring(0, 1));

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_expense_person, parent, false);

        return new ProfileViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView codeText;
        public TextView departmentText;
        public TextView companyText;
        protected View parentLayout;
        public TextView letterText;

        /**
         * Views are looked up once here, so binding does not search the hierarchy again for each
         * row.
         */
        public ProfileViewHolder(View itemView) {

            super(itemView);

            nameText = itemView.findViewById(R.id.person_name);
            codeText = itemView.findViewById(R.id.person_code);
            departmentText = itemView.findViewById(R.id.department);
            companyText = itemView.findViewById(R.id.company_name);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);
        }

    }
}
