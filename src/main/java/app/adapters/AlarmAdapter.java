/*
 * Shows a list of self-service alarm forms in a RecyclerView, one row per form. onCreateViewHolder
 * inflates a row and AlarmViewHolder looks up its text views once. onBindViewHolder then fills
 * them from the form at that position and wires a click on the row's parent view to the shared
 * ItemClickListener. The list given to the constructor is read directly by getItemCount and
 * getAlarm.
 */
package app.adapters;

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
import valvotec.model.SelfServiceAlarmForm;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

    private List<SelfServiceAlarmForm> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public AlarmAdapter(List<SelfServiceAlarmForm> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // One formatter serves every row. Dates render as two-digit day and month and a four-digit
        // year, then 24-hour hours and minutes.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
    }

    public SelfServiceAlarmForm getAlarm(int pos){
        return items.get(pos);
    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder{
        private TextView alarmNameText, alarmTypeText, criteriaText, situationText, vehicleText, dateText;
        private View parentView;


        public AlarmViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.lyt_parent);
            alarmNameText = v.findViewById(R.id.tvAlarmName);
            alarmTypeText = v.findViewById(R.id.tvAlarmType);
            criteriaText = v.findViewById(R.id.tvAlarmCriteria);
            situationText = v.findViewById(R.id.tvSituation);
            vehicleText = v.findViewById(R.id.tvVehicle);
            dateText = v.findViewById(R.id.date);
        }
    }


    @Override
    public void onBindViewHolder(final AlarmViewHolder holder, int position) {
        final SelfServiceAlarmForm item = getAlarm(position);
        holder.alarmNameText.setText(item.getName());
        holder.alarmTypeText.setText(item.getType());
        // Concatenating with an empty string hands setText a CharSequence. An int passed on its
        // own would instead be read as a string resource id.
        holder.criteriaText.setText(""+item.getAlarmSet());
        holder.situationText.setText(item.getAlarmcur());
        holder.vehicleText.setText(item.getVname());
        // item.getDate() must be non-null for the formatter.
        holder.dateText.setText(dateFormat.format(item.getDate()));

        // The position is stored on the view at bind time and read back on click, so the listener
        // receives the position this row was last bound to.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no listener set, row clicks are ignored.
                if (listener == null) return;
                listener.onItemClick(v, item, (Integer)v.getTag());
            }
        });
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selfservice_vehtrack_alarm, parent, false);
        return new AlarmViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
