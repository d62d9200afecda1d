/*
 * Binds decisions into rows with a title, an effective date and a colour marker, and reports a
 * tapped row with its position to an ItemClickListener. The date arrives as year-month-day text
 * and is parsed again so it can be shown as day-month-year. The marker colour is derived from the
 * title's characters.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Decision;

public class PublishedDecisionAdapter extends RecyclerView.Adapter<PublishedDecisionAdapter.DecisionHolder> {

    private List<Decision> decisions;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat decimalFormat;


    public PublishedDecisionAdapter(List<Decision> items, ItemClickListener listener) {
        decisions = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public Decision getItem(int position) {
        return decisions.get(position);
    }

    @Override
    public void onBindViewHolder(final DecisionHolder holder, int position) {
        final Decision decision = getItem(position);
        holder.titleView.setText(decision.getName());
        // The stored date text is expected as yyyy-MM-dd. A parse failure is printed and leaves
        // the date null, which clears the date view below.
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date tarih = null;
        try {
            if (decision.getDate() != null) {
                tarih = parser.parse(decision.getDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With no parsed date, the date view is cleared.
        if (tarih != null) {
            String formattedDate = new SimpleDateFormat("dd-MM-yyyy").format(tarih);
            holder.dateView.setText("Yürürlüğe Geçiş Tarihi: " + formattedDate);
        } else {
            holder.dateView.setText("");
        }

        // The tag holds the bind-time position that the click handler passes on.
        holder.parentView.setTag(position);

        // When the title is null or empty, no colour is set, so the marker keeps its current
        // colour.
        GradientDrawable drawable = (GradientDrawable) holder.presenceView.getBackground();
        if (decision.getName() != null && !decision.getName().isEmpty()) {

            // Build a six-digit hex colour from the title's characters
            String hexColor = "";

            for (int i = 0; i < 6; i++) {
                // Each title character, repeated to fill six places, is taken modulo 16 and mapped
                // to one digit. Remainders 10 to 15 map to F, B, D, E, C and A rather than A to F
                // in order, so a title "J" (code 74, 74 % 16 = 10) gives #FFFFFF.
                switch (decision.getName().toCharArray()[i % decision.getName().length()] % 16) {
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
                        hexColor += "F";
                        break;
                    case 11:
                        hexColor += "B";
                        break;
                    case 12:
                        hexColor += "D";
                        break;
                    case 13:
                        hexColor += "E";
                        break;
                    case 14:
                        hexColor += "C";
                        break;
                    case 15:
                        hexColor += "A";
                        break;
                }
            }
            // A six-digit colour string has no alpha part, so parseColor makes the marker fully
            // opaque.
            drawable.setColor(Color.parseColor("#" + hexColor));
        }

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener==null) return;
                // With no listener the tap is ignored. Otherwise the decision and its stored
                // position are reported.
                listener.onItemClick(view, decision, (int)view.getTag());
            }

        });
    }

    @Override
    public DecisionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_published_decision, parent, false);
        return new DecisionHolder(v);
    }

    @Override
    public int getItemCount() {
        return decisions.size();
    }

    public class DecisionHolder extends RecyclerView.ViewHolder {

        public TextView titleView, dateView;
        protected View parentView;
        protected View presenceView;

        public DecisionHolder(View v) {
            super(v);
            titleView =  v.findViewById(R.id.title);
            dateView = v.findViewById(R.id.date);
            presenceView = v.findViewById(R.id.presenceColor);
            parentView = v.findViewById(R.id.lyt_parent);

        }
    }
}
