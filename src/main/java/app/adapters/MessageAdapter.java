package app.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Message;

/**
 * Message list with multi-select. selectedItems (by position) and selectedMessages (by item)
 * always change together. selectedPosition is the last touched position and is -1 when none.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private List<Message> items;
    private ItemClickListener itemClickListener;
    private SparseBooleanArray selectedItems;
    private List<Message> selectedMessages;
    /**
     * Assigned in the MessageViewHolder constructor, not here. A holder is always created before
     * any bind, so onBindViewHolder sees it set. Each new holder replaces it with an equal
     * formatter.
     */
    private SimpleDateFormat dateFormat;
    private int selectedPosition = -1;


    public MessageAdapter(List<Message> items, ItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;

        selectedItems = new SparseBooleanArray();
        selectedMessages = new ArrayList<>();
    }

    public Message getItem(int position) {
        return items.get(position);
    }

    /**
     * Deselection deletes the key instead of storing false, so size() equals the number of
     * selected rows.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Clears first so selectedMessages gets no duplicates. On an empty list selectedPosition
     * becomes -1, the same as none.
     */
    public void selectAll() {
        clearSelection();
        selectedPosition = getItemCount() - 1;
        for (int i = 0;i <= getItemCount() - 1;i++){
            selectedItems.put(i, true);
            selectedMessages.add(getItem(i));
            notifyItemChanged(i);
        }

    }

    /**
     * Returns the adapter's own list, which later selection calls keep changing.
     */
    public List<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * A selected position is removed from both structures; otherwise it is added to both.
     */
    public void toggleSelection(int position) {
        selectedPosition = position;

        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            selectedMessages.remove(getItem(position));
        } else {
            selectedItems.put(position, true);
            selectedMessages.add(getItem(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Redraws every row so none keeps its checked look. selectedPosition is left as is;
     * resetSelection clears both.
     */
    public void clearSelection() {
        selectedItems.clear();
        selectedMessages.clear();

        notifyDataSetChanged();
    }

    public void resetSelection() {
        clearSelection();
        resetSelectedPosition();
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, final int position) {
        final Message item = getItem(position);
        holder.fromName.setText(item.getFromUserName());
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null) return;
                itemClickListener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        holder.parentView.setActivated(selectedItems.get(position, false));
        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the framework does not also fire the
                // normal click on release.
                if (itemClickListener == null) return false;
                itemClickListener.onItemLongClick(v, item, (Integer) v.getTag());
                return true;
            }
        });

        // Both branches set the style because holders are recycled. Without the else, a bold
        // unread row would carry over.
        if (!item.isRead()) {
            holder.subject.setTypeface(holder.subject.getTypeface(), Typeface.BOLD);
            holder.fromName.setTypeface(holder.fromName.getTypeface(), Typeface.BOLD);
            holder.messageDate.setTypeface(holder.messageDate.getTypeface(), Typeface.BOLD);
        } else {
            holder.subject.setTypeface(holder.subject.getTypeface(), Typeface.NORMAL);
            holder.fromName.setTypeface(holder.fromName.getTypeface(), Typeface.NORMAL);
            holder.messageDate.setTypeface(holder.messageDate.getTypeface(), Typeface.NORMAL);
        }

        holder.subject.setText(item.getMessageSubj());
        holder.messageDesc.setText(item.getMessageDesc());
        holder.messageDate.setText(dateFormat.format(item.getAddDate()));

        holder.imageLetter.setVisibility(View.VISIBLE);
        // background color is derived from the characters of the sender name
        GradientDrawable drawable = (GradientDrawable) holder.imageLetter.getBackground();
        String colorPalette = "";
        // The sender name must be non-empty: with length 0, i % length throws ArithmeticException.
        // The hex digits come from char code % 16, as in the other adapters.
        for (int i = 0; i < 6; i++) {
            int index = (item.getFromUserName().toCharArray()[i % item.getFromUserName().length()]) % 16;

            switch (index) {
                case 12:
                    colorPalette += "C";
                    break;
                case 13:
                    colorPalette += "D";
                    break;
                case 14:
                    colorPalette += "E";
                    break;
                case 10:
                    colorPalette += "A";
                    break;
                case 11:
                    colorPalette += "B";
                    break;
                case 15:
                    colorPalette += "F";
                    break;
                default:
                    colorPalette += index;
                    break;
            }
        }

        drawable.setColor(Color.parseColor("#" + colorPalette));

        // The name must also contain a non-space character, or substring(0, 1) on the trimmed text
        // throws.
        holder.imageLetter.setText(item.getFromUserName().trim().substring(0, 1).toUpperCase());

        updateSelectionState(holder, position);

    }

    /**
     * Selected rows show the check layout in place of the letter image. Either way, once the last
     * touched row is drawn, selectedPosition goes back to -1.
     */
    private void updateSelectionState(MessageViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.checkedLayout.setVisibility(View.VISIBLE);
            if (selectedPosition == position) resetSelectedPosition();
        } else {
            holder.checkedLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);

            if (selectedPosition == position) resetSelectedPosition();
        }
    }

    private void resetSelectedPosition() {
        selectedPosition = -1;
    }


    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView imageLetter;
        private TextView fromName;
        private TextView subject;

        private TextView messageDesc;

        private TextView messageDate;

        private RelativeLayout checkedLayout;

        private RelativeLayout imageLayout;

        protected View parentView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.lyt_parent);

            imageLetter = itemView.findViewById(R.id.image_letter);
            fromName = itemView.findViewById(R.id.fromName);
            subject = itemView.findViewById(R.id.subject);
            messageDesc = itemView.findViewById(R.id.messageDesc);
            messageDate = itemView.findViewById(R.id.messageDate);
            checkedLayout = itemView.findViewById(R.id.lyt_checked);
            imageLayout = itemView.findViewById(R.id.lyt_image);

            dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
        }
    }
}
