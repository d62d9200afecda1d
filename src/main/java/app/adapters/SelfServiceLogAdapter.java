/*
 * Lists entry and exit log records, showing the location, the status text and the time of day.
 * Each row also has a direction icon: a green right arrow when the status code is 1, and a red
 * left arrow otherwise. Icons are loaded through Glide using a context captured when a view holder
 * is created. No click handler is attached in this adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.SelfServiceInOutLog;

public class SelfServiceLogAdapter extends RecyclerView.Adapter<SelfServiceLogAdapter.SelfServiceLogViewHolder>
{
    private List<SelfServiceInOutLog> logs;
    private ItemClickListener listener;
    /**
     * Only hour and minute are shown; the date part of each log time is not displayed.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Set in onCreateViewHolder from the parent view; RecyclerView creates a holder before it
     * binds one, so this is set before onBindViewHolder reads it.
     */
    private Context context;

    public SelfServiceLogAdapter(List<SelfServiceInOutLog> items, ItemClickListener listener)
    {
        logs = items;
        this.listener = listener;
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr"));
    }


    public SelfServiceInOutLog getItem(int position)
    {
        return logs.get(position);
    }

    @Override
    public void onBindViewHolder(SelfServiceLogViewHolder holder, int position)
    {

        final SelfServiceInOutLog log = getItem(position);
        holder.location.setText(log.getIoLocation());
        holder.status.setText(log.getIoStatu());
        holder.date.setText(timeFormat.format(log.getInOutDate()));

        // Code 1 gets the right arrow in green; any other code gets the left arrow in red. Both
        // branches set the image and the color filter, so a recycled row is fully redrawn.
        if (log.getIoStatuCode() == 1){
            Glide.with(context)
                    .load(R.drawable.ic_arrow_right)
                    .into(holder.icon);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.green_500));
        }else{
            Glide.with(context)
                    .load(R.drawable.ic_left)
                    .into(holder.icon);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.red_500));
        }
    }

    @Override
    public SelfServiceLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self_service_log, parent, false);
        context = parent.getContext();
        return new SelfServiceLogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }


    public class SelfServiceLogViewHolder extends RecyclerView.ViewHolder
    {
        public TextView location;
        public TextView status;
        public TextView date;
        private ImageView icon;
        protected View container;

        public SelfServiceLogViewHolder(View v) {
            super(v);
            location = v.findViewById(R.id.location);
            status = v.findViewById(R.id.status);
            date = v.findViewById(R.id.date);
            icon = v.findViewById(R.id.image);
            container = v.findViewById(R.id.lyt_parent);
        }
    }
}
