/*
 * Binds General records to participant rows from item_meeting_particip_list, each with a 15 sp
 * name and a circular avatar. Avatar loading is handed to the AvatarLoader given to the
 * constructor, together with the row's progress view and its General. A tap on the name passes the
 * bound General and the tagged position to the listener when one is set.
 */
package app.adapters;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    private List<General> generals;
    private ItemClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row holder has
     * been created; onBindViewHolder uses it for Glide.
     */
    private Context context;
    /**
     * Must be non-null, since every bind calls load on it.
     */
    private AvatarLoader binder;


    public ParticipantAdapter(List<General> generals, ItemClickListener listener, AvatarLoader binder) {
        this.generals = generals;
        this.listener = listener;
        this.binder = binder;
    }

    public General getGeneral(int index) {
        return generals.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        final General general = getGeneral(position);

        // setTextSize with a plain float uses scaled pixels, so 15 follows the user's font scale,
        // and setting it on each bind keeps recycled rows uniform.
        holder.nameView.setTextSize(15f);

        holder.nameView.setText(general.getName());

        holder.nameView.setTag(position);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) return;
                listener.onItemClick(v,general,(Integer) v.getTag());
            }
        });

        // The loader receives the avatar view, the progress layout and the row's General; the
        // second argument is an empty string on every bind.
        binder.load(holder.avatarView, "", holder.progressView, general);
        if(holder.avatarView.equals(null)) {
            Glide.with(context).load(R.mipmap.ic_user_3).into(holder.avatarView);
        }
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_particip_list, parent, false);
        context = parent.getContext();
        return new ParticipantViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return generals.size();
    }

    public class ParticipantViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        private CircularImageView avatarView;
        private RelativeLayout progressView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.personName);
            avatarView = itemView.findViewById(R.id.personImage);
            progressView = itemView.findViewById(R.id.progress);
        }
    }
}
