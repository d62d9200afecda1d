/*
 * Shows a list of stages. Each row has the owner, the price amount with its currency code, the
 * stage name, the date, and the probability with a percent sign. It also has a circle colored from
 * the owner's name. A click reports the stage and its bound position to the listener. The date
 * formatter is created in the view holder's constructor rather than in the adapter's, and this
 * works because a holder always exists before any bind.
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
import valvotec.model.Stage;

public class StageAdapter extends RecyclerView.Adapter<StageAdapter.StageViewHolder>
{
    private List<Stage> stages;
    private ItemClickListener listener;
    /**
     * Assigned in StageViewHolder's constructor, not in this class's; each new holder replaces it
     * with an equal dd-MM-yyyy format, and a holder is created before any bind uses it.
     */
    private SimpleDateFormat dateFormat;


    public StageAdapter(List<Stage> items, ItemClickListener listener)
    {
        stages = items;
        this.listener = listener;
    }


    public Stage getItem(int position)
    {
        return stages.get(position);
    }

    @Override
    public void onBindViewHolder(StageViewHolder holder, int position)
    {

        final Stage stage = getItem(position);
        holder.owner.setText(stage.getOwner());
        // The price, its currency and the currency code must all be non-null; the amount is
        // printed by plain string concatenation, not through a formatter.
        holder.price.setText(stage.getPrice().getAmount() + " " + stage.getPrice().getCurrency().getCode());
        holder.stage.setText(stage.getStageName());
        if (stage.getDate() != null) {
            holder.date.setText(dateFormat.format(stage.getDate()));
        } else {
            holder.date.setText("");
        }
        // The percent sign comes first, so a probability of 40 shows as "%40".
        holder.probability.setText("%" + stage.getProbability());

        // The tag keeps the bind-time position, and the click handler reads it back from this
        // container.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null){
                    return;
                }
                listener.onItemClick(view, stage, (Integer) view.getTag());
            }
        });

        GradientDrawable drawable = (GradientDrawable) holder.firstChar.getBackground();

        // Builds a six-digit hex color from the owner's characters
        String colorHex = "";
        // Each pass takes a character code mod 16 and writes 10..15 as A..F. The owner must be
        // non-empty, since i % length divides by its length. Example: owner "Ece" gives 5, 3, 5
        // and then repeats, so "#535535".
        for (int i = 0; i < 6; i++) {

            switch (stage.getOwner().toCharArray()[i % stage.getOwner().length()] % 16) {
                case 10:
                    colorHex = colorHex + "A";
                    break;
                case 11:
                    colorHex = colorHex + "B";
                    break;
                case 12:
                    colorHex = colorHex + "C";
                    break;
                case 13:
                    colorHex = colorHex + "D";
                    break;
                case 14:
                    colorHex = colorHex + "E";
                    break;
                case 15:
                    colorHex = colorHex + "F";
                    break;
                default:
                    colorHex = colorHex + (stage.getOwner().toCharArray()[i % stage.getOwner().length()] % 16);
            }
        }

        drawable.setColor(Color.parseColor("#" + colorHex));

    }

    @Override
    public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opp_logs, parent, false);
        return new StageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stages.size();
    }


    public class StageViewHolder extends RecyclerView.ViewHolder
    {
        public TextView stage;
        public TextView owner;
        public TextView date;
        public TextView price;
        public TextView firstChar;
        public TextView probability;
        View container;

        public StageViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.llExpenseItem);
            firstChar = v.findViewById(R.id.firstChar);
            owner = v.findViewById(R.id.owner);
            price = v.findViewById(R.id.price);
            stage = v.findViewById(R.id.stage);
            date = v.findViewById(R.id.date);
            probability = v.findViewById(R.id.probability);
            // Runs for every new holder and overwrites the adapter-wide formatter with an equal
            // one.
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        }
    }
}
