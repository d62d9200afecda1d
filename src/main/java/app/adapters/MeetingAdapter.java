/*
 * Binds meeting records to RecyclerView rows that show the name, the add-user text, the start and
 * end hours, the participant count and a colored initial badge. onCreateViewHolder inflates a row
 * into MeetingViewHolder, and onBindViewHolder fills it and wires a click that reports the meeting
 * and its bound position to the ItemClickListener when one was given.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Meetings;

import adapter.ItemClickListener;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {

    private List<Meetings> meetings;
    private ItemClickListener listener;

    public MeetingAdapter(List<Meetings> meetingsList, ItemClickListener listener) {
        this.meetings = meetingsList;
        this.listener = listener;
    }

    public Meetings getMeeting(final int position) {
        return meetings.get(position);
    }

    @Override
    public void onBindViewHolder(MeetingViewHolder holder, int position) {
        final Meetings meeting = getMeeting(position);

        holder.nameText.setText(meeting.getMeetingName());
        holder.addUserText.setText(meeting.getMeetingAddUser());
        holder.startHourText.setText(meeting.getStartHour());
        holder.endHourText.setText(meeting.getEndHour());
        // The count is joined with a fixed label suffix.
        holder.participantCountText.setText(meeting.getParticipantCount() + " Katılımcı");

        // The position is stored as the tag and read back on click, so the reported index is the
        // one from this holder's last bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;

                listener.onItemClick(v, meeting, (Integer) v.getTag());
            }
        });

        // Build a six-digit hex color from the characters of the name
        GradientDrawable drawable = (GradientDrawable) holder.letterText.getBackground();
        // Each of the six turns appends one hex digit, the character code modulo 16, cycling
        // through the name. "Team" gives T 84→4, e 101→5, a 97→1, m 109→D, then T and e again, so
        // "#451D45". An empty name throws ArithmeticException from the modulo.
        String hex = "";
        for (int i = 0; i < 6; i++) {
            int asci = meeting.getMeetingName().toCharArray()[i % meeting.getMeetingName().length()];
            int a = asci % 16;
            switch (a) {
                case 10:
                    hex += "A";
                    break;
                case 11:
                    hex += "B";
                    break;
                case 12:
                    hex += "C";
                    break;
                case 13:
                    hex += "D";
                    break;
                case 14:
                    hex += "E";
                    break;
                case 15:
                    hex += "F";
                    break;
                default:
                    hex += a;
                    break;
            }
        }

        hex = "#" + hex;
        drawable.setColor(Color.parseColor(hex));
        // Unlike the contact badge, the name is not trimmed, and the first character is
        // upper-cased.
        holder.letterText.setText(meeting.getMeetingName().substring(0, 1).toUpperCase());
    }

    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meetings, parent, false);

        return new MeetingViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    /**
     * Looks up the row's views once when it is created, so each bind only sets values.
     */
    public class MeetingViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, endHourText, startHourText, addUserText, participantCountText, letterText;
        protected View parentView;

        public MeetingViewHolder(View itemView) {
            super(itemView);

            endHourText = itemView.findViewById(R.id.endHour);
            startHourText = itemView.findViewById(R.id.startHour);
            addUserText = itemView.findViewById(R.id.meetingAddUser);
            nameText = itemView.findViewById(R.id.meetingName);
            participantCountText = itemView.findViewById(R.id.participantCount);
            parentView = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);
        }
    }
}
