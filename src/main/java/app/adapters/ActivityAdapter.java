/*
 * Shows a list of CRM activities in a RecyclerView, one row per list entry. onCreateViewHolder
 * inflates a row and the holder caches its child views once. onBindViewHolder then fills those
 * views from the activity at that position: it trims long party names, formats the optional date,
 * and tints a round letter badge with a colour derived from the party name. Each row's clickable
 * layout stores its position as a tag, and a click passes the view, the activity and that tag to
 * the optional listener.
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
import valvotec.model.CrmActivity;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>{
    /**
     * Stored by reference in the constructor, so getItem and getItemCount read the caller's list
     * as it is at the time of each call.
     */
    private List<CrmActivity> activities;
    /**
     * May be null; a click on a row is then ignored.
     */
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    public ActivityAdapter(List<CrmActivity> activities,ItemClickListener listener) {
        this.activities = activities;
        this.listener = listener;
        // One formatter with a Turkish locale and a day-month-year pattern is built here and
        // reused for every bind instead of being created per row.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));

    }
    /**
     * Follows List.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public CrmActivity getItem(int position) {
        return activities.get(position);
    }
    @Override
    public void onBindViewHolder(ActivityViewHolder holder , final int position) {
        final CrmActivity activity = getItem(position);
        holder.assignedText.setText(activity.getInsertUserName());
        // The related party is optional. When it is null, customerNameText is cleared.
        if(activity.getRelatedCorpOrPerson()!=null){
            // Names longer than 25 characters are cut to their first 22 characters plus three
            // dots, so the shown text never exceeds 25 characters. A 30-character name shows 22
            // characters and "...".
            if(activity.getRelatedCorpOrPerson().getName().length()>25){
                holder.customerNameText.setText((activity.getRelatedCorpOrPerson().getName()).substring(0, 22)+"...");
            }else{
                holder.customerNameText.setText(activity.getRelatedCorpOrPerson().getName());
            }
        }else{
            holder.customerNameText.setText("");
        }
        // The date is optional. When it is null, dateText is cleared.
        if(activity.getDate()!=null){
            holder.dateText.setText(dateFormat.format(activity.getDate()));
        }else{
            holder.dateText.setText("");
        }
        holder.typeText.setText(activity.getTypeName());
        holder.statusText.setText(activity.getStatusDesc());
        holder.subjectText.setText(activity.getSubject());
        // The click handler reads this tag back, so the position it reports is the one this row
        // was last bound with.
        holder.lytParent.setTag(position);


        // The badge background in the row layout must be a GradientDrawable, otherwise this cast
        // throws ClassCastException.
        GradientDrawable letterBackground = (GradientDrawable) holder.imageLetter.getBackground();
        char[] c;
        String colorString;
        if(activity.getRelatedCorpOrPerson()!=null && !activity.getRelatedCorpOrPerson().getName().isEmpty()){
            // Build a six-digit hex colour from the characters of the name
            c = activity.getRelatedCorpOrPerson().getName().toCharArray();
            colorString = "";
            // The name is non-empty here, since its length is the divisor. Each character code mod
            // 16 gives one hex digit, wrapping. For example, "Acme" gives 1, 3, D, 5, producing
            // "13D513".
            for (int i=0; i < 6; i++){

                switch (c[(i % activity.getRelatedCorpOrPerson().getName().length())] % 16){

                    case 10:
                        colorString = colorString + "A";
                        break;

                    case 11:
                        colorString = colorString + "B";
                        break;

                    case 12:
                        colorString = colorString + "C";
                        break;

                    case 13:
                        colorString = colorString + "D";
                        break;

                    case 14:
                        colorString = colorString + "E";
                        break;

                    case 15:
                        colorString = colorString + "F";
                        break;

                    default:
                        colorString = colorString + (c[(i % activity.getRelatedCorpOrPerson().getName().length())] % 16);
                        break;

                }

            }

            // The badge shows the first character of the name in upper case.
            holder.imageLetter.setText(activity.getRelatedCorpOrPerson().getName().substring(0,1).toUpperCase());
        }else{
            // With no related party, or one without a name, the letter is "?" and the fixed
            // colour is red.
            holder.imageLetter.setText("?");
            colorString =  "ff0000";
        }
        // Both branches leave exactly six hex digits, so parseColor receives a #RRGGBB string and
        // the badge colour is fully opaque.
        letterBackground.setColor(Color.parseColor("#" + colorString));

        holder.lytParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked when the click happens, not when the row is bound.
                if (listener == null) return;
                listener.onItemClick(view, activity, (int) view.getTag());
            }
        });


    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // gives the row the right layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activitylist, parent, false);
        return new ActivityViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    /**
     * Caches the row's child views so that each bind only sets values and never searches the view
     * tree again.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder{
        TextView subjectText;
        TextView assignedText;
        TextView customerNameText;
        TextView statusText;
        TextView dateText;
        TextView typeText;
        TextView imageLetter;

        View lytParent;

        /**
         * Every id looked up here must exist in item_activitylist, or the matching field stays
         * null and binding fails on it.
         */
        public ActivityViewHolder(View itemView) {
            super(itemView);
            assignedText=itemView.findViewById(R.id.tvAssigned);
            customerNameText=itemView.findViewById(R.id.tvCustomerName);
            statusText=itemView.findViewById(R.id.activityStatu);
            dateText=itemView.findViewById(R.id.activityDate);
            typeText=itemView.findViewById(R.id.activityType);
            subjectText=itemView.findViewById(R.id.activitySubject);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
        }
    }
}
