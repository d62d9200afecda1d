/*
 * Binds PresenceTrack records to rows from item_presence_track, copying the name, plate, fuel,
 * year and colour values into the row's text views. Binding has no branches, so each row shows
 * exactly what its track holds.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.PresenceTrack;

public class PresenceTrackAdapter extends RecyclerView.Adapter<PresenceTrackAdapter.PresenceViewHolder> {

    private List<PresenceTrack> tracks;
    private ItemClickListener listener;
    public PresenceTrackAdapter(List<PresenceTrack> tracks, ItemClickListener listener) {
        this.tracks = tracks;
        this.listener = listener;
    }

    /**
     * The index must lie within the list; List.get throws otherwise.
     */
    public PresenceTrack getTrack(int index) {
        return tracks.get(index);
    }

    /**
     * Every setText runs on each bind, so a recycled row is fully overwritten and never keeps
     * values from its previous track.
     */
    @Override
    public void onBindViewHolder(@NonNull PresenceViewHolder holder, int position) {
        PresenceTrack track = getTrack(position);

        holder.nameView.setText(track.getTrackName());
        holder.plateView.setText(track.getTrackPlate());
        holder.fuelView.setText(track.getTrackFuel());
        // The year value fills the view held as endDateView.
        holder.endDateView.setText(track.getTrackYear());
        holder.colorView.setText(track.getTrackColor());

    }

    @NonNull
    @Override
    public PresenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_presence_track, parent, false);
        return new PresenceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binds only set text; findViewById
     * leaves a field null if its id is absent from the layout.
     */
    public class PresenceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView plateView;
        public TextView endDateView;
        public TextView fuelView;
        public TextView colorView;

        public PresenceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.presenceName);
            plateView = itemView.findViewById(R.id.presencePlate);
            endDateView = itemView.findViewById(R.id.presenceEndDate);
            fuelView = itemView.findViewById(R.id.presenceFuel);
            colorView = itemView.findViewById(R.id.presenceColor);
        }
    }
}
