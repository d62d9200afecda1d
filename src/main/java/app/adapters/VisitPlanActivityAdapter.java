/*
 * Binds CrmActivity records to visit plan rows showing the assignee, related party name, date,
 * type, status and subject, plus a badge whose tint and icon come from the status code. The
 * context captured in onCreateViewHolder supplies the colours and the Glide requests, so binding
 * relies on this adapter having created at least one holder. A tap on a row passes the activity
 * bound to it and its position to the listener when one is set.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmActivity;
import valvotec.model.General;

public class VisitPlanActivityAdapter extends RecyclerView.Adapter<VisitPlanActivityAdapter.ActivityViewHolder> {

    private List<CrmActivity> activities;
    private ItemClickListener listener;
    /**
     * Numeric pattern, so each date appears as a two-digit day, two-digit month and four-digit
     * year joined by dashes.
     */
    private SimpleDateFormat dateformat;
    private Context context;

    public VisitPlanActivityAdapter(List<CrmActivity> activities, ItemClickListener listener) {
        this.activities = activities;
        this.listener = listener;
        dateformat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public CrmActivity getActivity(int index) {
        return activities.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {
       final CrmActivity activity = getActivity(position);

        holder.assignedView.setText(activity.getInsertUserName());
        // Without a related party the name view is cleared.
        if (activity.getRelatedCorpOrPerson() != null) {
            // Names longer than 22 characters are cut to their first 19 plus "...", 22 in all: a
            // 30-character name shows 19 characters and the dots, while a 22-character name is
            // shown whole. The party's name must be non-null once the party exists.
            if (activity.getRelatedCorpOrPerson().getName().length() > 22) {

                holder.customerNameView.setText((activity.getRelatedCorpOrPerson().getName()).substring(0, 19).concat("..."));
            } else {
                holder.customerNameView.setText(activity.getRelatedCorpOrPerson().getName());
            }
        } else {
            holder.customerNameView.setText("");
        }

        // A null date clears the date view, as with the name above.
        if (activity.getDate() != null) {
            holder.dateView.setText(dateformat.format(activity.getDate()));
        } else {
            holder.dateView.setText("");
        }

        holder.typeView.setText(activity.getTypeName());
        holder.statusView.setText(activity.getStatusDesc());
        holder.subjectView.setText(activity.getSubject());

        // Status code decides the badge colour and icon
        switch (activity.getStatus()) {
            case "C0":

                // Tint lists on views exist from Lollipop on; older versions tint the background
                // drawable with a colour filter instead, where SRC_ATOP keeps the drawable's
                // shape.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    holder.letterImage.setBackgroundTintList(context.getResources().getColorStateList(R.color.green_400));
                }
                else {

                    holder.letterImage.getBackground().setColorFilter(context.getResources().getColor(R.color.green_400), PorterDuff.Mode.SRC_ATOP);
                }

                // The icon is loaded as the image, on top of the tinted background.
                Glide.with(context).load(R.drawable.ic_checked).into(holder.letterImage);
                break;

            case "C1":
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    holder.letterImage.setBackgroundTintList(context.getResources().getColorStateList(R.color.red_400));
                }
                else {

                    holder.letterImage.getBackground().setColorFilter(context.getResources().getColor(R.color.red_400), PorterDuff.Mode.SRC_ATOP);
                }
                Glide.with(context).load(R.drawable.ic_cancel).into(holder.letterImage);
                break;

            case "C2":

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    holder.letterImage.setBackgroundTintList(context.getResources().getColorStateList(R.color.grey_60));
                }
                else {

                    holder.letterImage.getBackground().setColorFilter(context.getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_ATOP);
                }
                Glide.with(context).load(R.drawable.ic_watch).into(holder.letterImage);
                break;

            case "C3":
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    holder.letterImage.setBackgroundTintList(context.getResources().getColorStateList(R.color.red_400));
                }
                else {

                    holder.letterImage.getBackground().setColorFilter(context.getResources().getColor(R.color.red_400), PorterDuff.Mode.SRC_ATOP);
                }
                Glide.with(context).load(R.drawable.ic_cancel).into(holder.letterImage);
                break;

            // A0 and B0 fall through to B1 and share its grey watch badge with C2.
            case "A0":
            case "B0":

            case "B1":

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    holder.letterImage.setBackgroundTintList(context.getResources().getColorStateList(R.color.grey_60));
                }
                else {

                    holder.letterImage.getBackground().setColorFilter(context.getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_ATOP);
                }
                Glide.with(context).load(R.drawable.ic_watch).into(holder.letterImage);
                break;
        }

        holder.parentView.setTag(position);
        // The activity is the one captured at bind time, paired with the position stored in the
        // tag.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) return;
                listener.onItemClick(v,activity,(Integer) v.getTag());
            }
        });

    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitplanactivitylist, parent, false);
        // Kept for every later bind, where onBindViewHolder reads it for colours and Glide.
        context=parent.getContext();
        return new VisitPlanActivityAdapter.ActivityViewHolder(v);
    }



    @Override
    public int getItemCount() {
        return activities.size();
    }

    /**
     * Views are looked up once per inflated row from item_visitplanactivitylist, so binds only set
     * their contents.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        TextView customerNameView;
        TextView dateView;
        TextView assignedView;
        TextView subjectView;
        TextView typeView;
        TextView statusView;
        View parentView;
        ImageView letterImage;

        public ActivityViewHolder(View itemView) {
            super(itemView);

            assignedView = itemView.findViewById(R.id.tvAssigned);
            customerNameView = itemView.findViewById(R.id.tvCustomerName);
            statusView = itemView.findViewById(R.id.activityStatu);
            dateView = itemView.findViewById(R.id.activityDate);
            typeView = itemView.findViewById(R.id.activityType);
            subjectView = itemView.findViewById(R.id.activitySubject);
            parentView = itemView.findViewById(R.id.lyt_parent);
            letterImage = itemView.findViewById(R.id.image_letter);

        }
    }
}
