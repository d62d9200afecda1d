/*
 * Binds opportunities into list rows showing owner, customer, date, city, type, stage and
 * probability, and reports a tapped row with its position to an ItemClickListener. The probability
 * text drives both a progress bar and the bar's colour. The customer name supplies a letter badge
 * whose background colour comes from the name's characters. Binding reads the context stored in
 * onCreateViewHolder, so that method must run first.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Opportunity;

public class OpportunityAdapter extends RecyclerView.Adapter<OpportunityAdapter.OpportunityHolder> {

    private List<Opportunity> opportunities;
    /**
     * Set in onCreateViewHolder and used for colour resources while binding.
     */
    private Context context;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public OpportunityAdapter(List<Opportunity> items, ItemClickListener listener) {
        opportunities = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public Opportunity getItem(int position) {
        return opportunities.get(position);
    }

    @Override
    public void onBindViewHolder(OpportunityHolder holder, int position) {
        final Opportunity opportunity = getItem(position);

        holder.assignedView.setText(opportunity.getOwner().getName());

        // Names longer than 25 characters are cut to their first 22 plus "...", which gives 25
        // characters. For example, a 30-character name shows its first 22 characters and the dots.
        if (opportunity.getCustomer().getName() != null) {
            if (opportunity.getCustomer().getName().length() > 25) {
                holder.customerNameView.setText(opportunity.getCustomer().getName().substring(0, 22) + "...");
            } else {
                holder.customerNameView.setText(opportunity.getCustomer().getName());
            }
        } else {
            holder.customerNameView.setText("");
        }
        // A missing date clears the view, so a recycled row does not keep an earlier date.
        if (opportunity.getDate() != null) {
            holder.dateView.setText(dateFormat.format(opportunity.getDate()));
        } else {
            holder.dateView.setText("");
        }


        holder.cityView.setText(opportunity.getCustCity());
        holder.typeView.setText(opportunity.getOpportunityType().getName());
        holder.stageView.setText(opportunity.getStage().getName());
        holder.percentView.setText("Fırsatın Gerçekleşme Olasılığı: %" + opportunity.getProbability());

        // The probability arrives as text and must parse as a number, since parseDouble throws on
        // null or non-numeric input. The fraction is then dropped, so "42.5" gives 42.
        Double oran = Double.parseDouble(opportunity.getProbability());

        // A zero probability is shown as progress 1, so the bar is not fully empty.
        if (oran.intValue() == 0) {
            holder.progressBar.setProgress(1);
        } else {
            holder.progressBar.setProgress(oran.intValue());
        }

        // Colour bands are 70 and above green, 35 to 69 yellow, and below 35 red; a probability of
        // 42 therefore turns the bar yellow.
        if (holder.progressBar.getProgress() >= 70) {
            Drawable progressDrawable = holder.progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(context.getResources().getColor(R.color.green_500), PorterDuff.Mode.SRC_ATOP);
        } else if (holder.progressBar.getProgress() >= 35 && holder.progressBar.getProgress() < 70) {
            Drawable progressDrawable = holder.progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(context.getResources().getColor(R.color.yellow_A700), PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable progressDrawable = holder.progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(context.getResources().getColor(R.color.red_500), PorterDuff.Mode.SRC_ATOP);
        }


        holder.parentView.setTag(position);
        GradientDrawable drawable = (GradientDrawable) holder.letterView.getBackground();
        String hexColor = "";

        if (opportunity.getCustomer().getName() != null && !opportunity.getCustomer().getName().isEmpty()) {

            // Build a six-digit hex colour from the customer name's characters
            for (int i = 0; i < 6; i++) {
                // Character i modulo the name's length is taken, so short names repeat to fill six
                // places. Its code modulo 16 becomes one hex digit. For "Ab" the codes 65 and 98
                // give 1 and 2, so the colour is #121212.
                switch (opportunity.getCustomer().getName().toCharArray()[i % opportunity.getCustomer().getName().length()] % 16) {
                    case 0:
                        hexColor += 0;
                        break;
                    case 1:
                        hexColor += 1;
                        break;
                    case 2:
                        hexColor += 2;
                        break;
                    case 3:
                        hexColor += 3;
                        break;
                    case 4:
                        hexColor += 4;
                        break;
                    case 5:
                        hexColor += 5;
                        break;
                    case 6:
                        hexColor += 6;
                        break;
                    case 7:
                        hexColor += 7;
                        break;
                    case 8:
                        hexColor += 8;
                        break;
                    case 9:
                        hexColor += 9;
                        break;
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
                }
            }

            // The badge shows the name's first character in upper case.
            holder.letterView.setText(opportunity.getCustomer().getName().substring(0, 1).toUpperCase());
        } else {
            // Without a usable name the badge shows "?" on red.
            holder.letterView.setText("?");
            hexColor = "ff0000";
        }


        // A six-digit colour string has no alpha part, so parseColor makes the badge fully opaque.
        drawable.setColor(Color.parseColor("#" + hexColor));

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // The position comes from the parent view's tag set earlier in this bind.
                listener.onItemClick(view, opportunity, (int) view.getTag());
            }
        });
    }

    @Override
    public OpportunityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opportunitylist, parent, false);
        context = parent.getContext();
        return new OpportunityHolder(v);
    }

    @Override
    public int getItemCount() {
        return opportunities.size();
    }

    public class OpportunityHolder extends RecyclerView.ViewHolder {

        public TextView customerNameView;
        public TextView cityView;
        public TextView dateView;
        public TextView typeView;
        public TextView assignedView;
        public TextView stageView;
        public TextView percentView;
        ProgressBar progressBar;
        public TextView letterView;
        View parentView;

        public OpportunityHolder(View v) {
            super(v);
            cityView = v.findViewById(R.id.custCity);
            assignedView = v.findViewById(R.id.tvAssigned);
            customerNameView = v.findViewById(R.id.tvCustomerName);
            stageView = v.findViewById(R.id.oppStage);
            dateView = v.findViewById(R.id.oppDate);
            typeView = v.findViewById(R.id.oppType);
            parentView = v.findViewById(R.id.lyt_parent);
            letterView = v.findViewById(R.id.image_letter);
            progressBar = v.findViewById(R.id.progressOran);
            percentView = v.findViewById(R.id.oppOran);
        }

    }
}
