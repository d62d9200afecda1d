/*
 * A RecyclerView adapter that shows a list of OvertimePersonel entries as rows with a name and an
 * avatar. onCreateViewHolder inflates each row and records the parent's context, which
 * onBindViewHolder later uses for the fallback image load. onBindViewHolder looks up the entry by
 * position, shows its personnel name and hands the image view and progress view to the
 * AvatarLoader. Tapping the name forwards the view, the entry and the position stored in the
 * view's tag to the ItemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.OvertimePersonel;

public class OvertimeParticipantAdapter extends RecyclerView.Adapter<OvertimeParticipantAdapter.ParticipantViewHolder> {


    /**
     * Held by reference as passed to the constructor; getItemCount and getParticipant read it
     * directly, so changes to the caller's list must be followed by a notify call.
     */
    private List<OvertimePersonel> participants;
    private ItemClickListener listener;
    /**
     * Set in onCreateViewHolder from the parent, so it stays null until the first row has been
     * created.
     */
    private Context context;

    private AvatarLoader mediaHandler;



    public OvertimeParticipantAdapter(List<OvertimePersonel> items, ItemClickListener listener, AvatarLoader imageHandler) {
        this.participants = items;
        this.listener = listener;
        mediaHandler = imageHandler;
    }



    public class ParticipantViewHolder extends RecyclerView.ViewHolder {

            public TextView personName;
            private CircularImageView personImage;
            private RelativeLayout progressView;

            public ParticipantViewHolder(View v) {
                super(v);

                // Views are looked up once per holder, so a bind only sets their content and
                // listeners.
                personName = v.findViewById(R.id.personName);
                personImage = v.findViewById(R.id.personImage);
                progressView = v.findViewById(R.id.progress);

            }
    }

    public OvertimePersonel getParticipant(int position) {
        return participants.get(position);
    }

    @Override
    public void onBindViewHolder(final ParticipantViewHolder holder, final int position) {


        final OvertimePersonel participant = getParticipant(position);


            holder.personName.setTextSize(15);
            holder.personName.setText(participant.getPersonel().getName());
            // The tag is rewritten on every bind, so a recycled row reports the position it
            // currently shows when clicked.
            holder.personName.setTag(position);



            holder.personName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are dropped when the adapter was built without a listener.
                    if (listener == null) return;

                        listener.onItemClick(v, participant, (int) v.getTag());
                }
            });


          // The loader receives the image view, its progress view and the whole entry, so it
          // decides which view to show while the avatar loads.
          mediaHandler.loadAvatar(holder.personImage, "", holder.progressView, participant);
            if(holder.personImage.equals(null))
                Glide.with(context).load(R.mipmap.ic_user_3).into(holder.personImage);


    }




    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overtime_particip_list, parent, false);
        context = parent.getContext();
        return new ParticipantViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return participants.size();
    }


}
