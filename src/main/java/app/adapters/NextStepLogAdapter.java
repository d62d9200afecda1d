/*
 * Renders a log of stages in a RecyclerView: owner, next step, termin date, entry date and
 * description, plus a round badge whose colour comes from the owner text. onCreateViewHolder
 * inflates the row. StageViewHolder caches the row's views and also creates the shared date
 * formatter. onBindViewHolder fills the row, wires clicks to the ItemClickListener and tints the
 * badge.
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
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Stage;

public class NextStepLogAdapter extends RecyclerView.Adapter<NextStepLogAdapter.StageViewHolder>{

    private List<Stage> stages;
    private ItemClickListener listener;
    /**
     * The constructor leaves this null, and StageViewHolder's constructor assigns it. A holder is
     * always created before it is bound, so the formatter is set before any date is formatted.
     * Each new holder replaces it with an equal dd-MM-yyyy formatter.
     */
    private SimpleDateFormat dateFormat;

    public NextStepLogAdapter(List<Stage> stages,ItemClickListener listener) {
        this.stages = stages;
        this.listener = listener;

    }
    public Stage getStage(int position){
        return stages.get(position);
    }
    @Override
    public void onBindViewHolder(final StageViewHolder holder, int position) {

        final Stage item = getStage(position);
        // Missing text goes through orUndefined, and the colour loop below uses the shown owner
        // text when the owner is missing.
        holder.ownerText.setText(DeviceUtils.orUndefined(item.getOwner()));
        holder.nextStepText.setText( DeviceUtils.orUndefined(item.getNextStep()));
        // Null dates show as empty text. Setting "" also clears text left over from a recycled
        // holder.
        if(item.getTerminDate()!=null) holder.terminText.setText(dateFormat.format(item.getTerminDate()));
        else holder.terminText.setText("");
        if(item.getDate()!=null) holder.dateText.setText(dateFormat.format(item.getDate()));
        else holder.dateText.setText("");
        if(item.getDescription()!=null) holder.descText.setText(DeviceUtils.orUndefined(item.getDescription()));
        else holder.descText.setText("");

        // The click handler reads this tag back, so the listener receives the position from the
        // latest bind. Without a listener, clicks are ignored.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // The cast needs the badge background to be a GradientDrawable, whose fill setColor then
        // changes.
        GradientDrawable drawable = (GradientDrawable)holder.firstCharView.getBackground();

        // builds a six-digit hex colour from the characters of the owner's name
        String color="";
        String owner = DeviceUtils.orUndefined(item.getOwner());
        // Each of the six steps takes one character, cycling through the text with i modulo its
        // length. The character code modulo 16 becomes one hex digit: 0–9 stay digits and 10–15
        // become A–F. For owner "Ali": A=65→1, l=108→C, i=105→9, repeated to give 1C91C9. The text
        // must be non-empty, or the modulo divides by zero.
        for(int i=0;i<6;i++){
            int num=(int)owner.toCharArray()[i%owner.length()]%16;
            switch (num){
                case 10:
                    color += "A";
                    break;
                case 11:
                    color += "B";
                    break;
                case 12:
                    color += "C";
                    break;
                case 13:
                    color += "D";
                    break;
                case 14:
                    color += "E";
                    break;
                case 15:
                    color += "F";
                    break;
                default:
                    color += num;
            }
        }
        // Six hex digits after # form an opaque RRGGBB value that Color.parseColor accepts.
        drawable.setColor(Color.parseColor("#"+color));
    }

    @Override
    public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opp_nextsteplogs, parent, false);
        return new StageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return stages.size();
    }

    public class StageViewHolder extends RecyclerView.ViewHolder{

         View container;
         TextView firstCharView;
         TextView ownerText;
         TextView nextStepText;
         TextView dateText;
         TextView descText;
         TextView terminText;


        public StageViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.llExpenseItem);
            firstCharView = v.findViewById(R.id.firstChar);
            ownerText= v.findViewById(R.id.owner);
            nextStepText = v.findViewById(R.id.nextstep);
            terminText = v.findViewById(R.id.termin);
            dateText = v.findViewById(R.id.date);
            descText = v.findViewById(R.id.desc);
            dateFormat=new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        }
    }
}
