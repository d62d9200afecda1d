/*
 * Binds visit plans into rows that show the plan master's name, the plan name, start and end
 * dates, the status, a progress bar filled from the activity count, and a lettered circle.
 * onCreateViewHolder inflates the row and also stores the parent's Context, which onBindViewHolder
 * needs to resolve the progress colors. Binding therefore relies on a holder having been created
 * first, which RecyclerView guarantees. The progress bar is tinted green, yellow or red by
 * threshold, and clicks pass the plan and its bound position to the listener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import valvotec.model.VisitPlan;

public class VisitPlanAdapter extends RecyclerView.Adapter<VisitPlanAdapter.VisitPlanViewHolder> {

    private List<VisitPlan> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    /**
     * Null until the first onCreateViewHolder call, and overwritten by each later one.
     */
    private Context context;

    public VisitPlanAdapter(List<VisitPlan> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // Formats dates as day-month-year separated by dashes, using the Turkish locale.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public VisitPlan getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(VisitPlanViewHolder holder, int position) {

        final VisitPlan plan = getItem(position);

        // getPlanMaster must be non-null.
        holder.assignedText.setText(plan.getPlanMaster().getName());

        holder.planNameText.setText(plan.getName());

        // A null start or end date leaves the text that an earlier bind put in this recycled
        // holder.
        if (plan.getPlanBegDate() != null) {
            holder.startDateText.setText(dateFormat.format(plan.getPlanBegDate()));
        }
        if (plan.getPlanEndDate() != null) {
            holder.endDateText.setText(dateFormat.format(plan.getPlanEndDate()));
        }

        holder.statusText.setText(plan.getStatus());

        // The activity count arrives as a string, so a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException. ProgressBar clamps the value to its range,
        // and the thresholds below read that clamped value.
        holder.ppsProgress.setProgress(Integer.parseInt(plan.getActivityCount()));

        holder.layoutParent.setTag(position);

        holder.layoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, plan, (int) v.getTag());
            }
        });

        // 70 or more is green, 35 to 69 is yellow and anything lower is red; a count of 50 gives
        // yellow.
        if (holder.ppsProgress.getProgress() >= 70) {
            // Uses the Context stored by onCreateViewHolder; SRC_ATOP paints the color only where
            // the progress drawable is opaque, so the bar keeps its shape and changes color.
            holder.ppsProgress.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green_500), PorterDuff.Mode.SRC_ATOP);
        } else if (holder.ppsProgress.getProgress() >= 35 && holder.ppsProgress.getProgress() < 70) {
            holder.ppsProgress.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.yellow_A700), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.ppsProgress.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red_500), PorterDuff.Mode.SRC_ATOP);
        }

        GradientDrawable boxColor = (GradientDrawable) holder.letterText.getBackground();

        // Plan adından altı haneli bir renk kodu üretilir; ad yoksa kırmızı kullanılır.
        String col = "";

        // A null or empty name gets a question mark and red. Otherwise the name's length is the
        // modulo divisor; a plan named Ali gives #1C91C9.
        if (plan.getName() != null && !plan.getName().isEmpty()) {
            for (int i = 0; i < 6; i++) {
                // Each char code modulo 16 becomes one hex digit, with the characters taken
                // cyclically.
                int j = plan.getName().toCharArray()[i % plan.getName().length()] % 16;
                switch (j) {
                    case 15:
                        col = col + "F";
                        break;
                    case 14:
                        col = col + "E";
                        break;
                    case 13:
                        col = col + "D";
                        break;
                    case 12:
                        col = col + "C";
                        break;
                    case 11:
                        col = col + "B";
                        break;
                    case 10:
                        col = col + "A";
                        break;
                    default:
                        col = col + j;
                }
            }
            holder.letterText.setText(plan.getName().substring(0, 1).toUpperCase());
        } else {
            holder.letterText.setText("?");
            // parseColor accepts lowercase hex, so this gives pure red.
            col = "ff0000";

        }
        boxColor.setColor(Color.parseColor("#" + col));

    }

    @Override
    public VisitPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activityplanlist, parent, false);
        context = parent.getContext();
        return new VisitPlanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VisitPlanViewHolder extends RecyclerView.ViewHolder {

        TextView assignedText;
        TextView planNameText;
        TextView startDateText;
        TextView endDateText;
        TextView statusText;
        View layoutParent;
        TextView letterText;
        ProgressBar ppsProgress;

        public VisitPlanViewHolder(View v) {
            super(v);
            assignedText = v.findViewById(R.id.tvAssigned);
            planNameText = v.findViewById(R.id.tvPlanName);
            statusText = v.findViewById(R.id.planStatu);
            startDateText = v.findViewById(R.id.planStartDate);
            endDateText = v.findViewById(R.id.planEndDate);
            layoutParent = v.findViewById(R.id.lyt_parent);
            letterText = v.findViewById(R.id.image_letter);
            ppsProgress = v.findViewById(R.id.progressOran);
        }
    }
}
