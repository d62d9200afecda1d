/*
 * Lists task assignments in a RecyclerView using the item_tasklist row layout. Each bind writes
 * the names of the assigning and inserting users, the due date, the subject and the status. It
 * then colours the letter badge from the subject and shows the subject's first character in upper
 * case. The row layout holds its position as a tag, which a click passes with the task to the
 * optional listener.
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
import valvotec.model.TaskAssign;

public class TaskAssignAdapter extends RecyclerView.Adapter<TaskAssignAdapter.TaskViewHolder>{
    private List<TaskAssign> taskAssigns;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    public TaskAssignAdapter(List<TaskAssign> taskAssigns,ItemClickListener listener) {
        this.taskAssigns = taskAssigns;
        this.listener = listener;
        // One formatter, day-month-year with a Turkish locale, is shared by all binds.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));


    }
    /**
     * A position outside the list throws IndexOutOfBoundsException, as List.get does.
     */
    public TaskAssign getItem(int position) {
        return taskAssigns.get(position);
    }
    @Override
    public void onBindViewHolder(TaskViewHolder holder , final int position) {
        final TaskAssign taskAssign = getItem(position);
        // Both getFromUser and getInsertUserName return objects whose names are read, so neither
        // may be null.
        holder.assignedText.setText(taskAssign.getFromUser().getName());
        holder.ownerText.setText(taskAssign.getInsertUserName().getName());
        // There is no null check here, so getDueDate must be non-null for the bind to succeed.
        holder.dateText.setText(dateFormat.format(taskAssign.getDueDate()));
        holder.subjectText.setText(taskAssign.getSubject());
        holder.statusText.setText(taskAssign.getStatusDesc());
        // The click handler reads this back, so the listener gets the position from the last bind.
        holder.lytParent.setTag(position);

        GradientDrawable letterBackground = (GradientDrawable) holder.imageLetter.getBackground();
        // Build a six-digit hex colour from the characters of the subject
        char[] c = taskAssign.getSubject().toCharArray();
        String colorString = "";
        for (int i=0; i < 6; i++){

            // Example: "Visit" gives 6, 9, 3, 9, 4, then wraps to 'V' for the sixth digit, so the
            // colour is #693946 and the letter is V.
            switch (c[(i % taskAssign.getSubject().length())] % 16){

                case 10:
                    colorString = colorString + "A";
                    break;

                case 11:
                    colorString = colorString + "B";
                    break;

                case 12:
                    colorString = colorString + "C";
                    break;

                case 13:
                    colorString = colorString + "D";
                    break;

                case 14:
                    colorString = colorString + "E";
                    break;

                case 15:
                    colorString = colorString + "F";
                    break;

                default:
                    colorString = colorString + (c[(i % taskAssign.getSubject().length())] % 16);
                    break;

            }

        }


        letterBackground.setColor(Color.parseColor("#" + colorString));
        holder.imageLetter.setText(taskAssign.getSubject().substring(0,1).toUpperCase());


        holder.lytParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, taskAssign, (int) view.getTag());
            }
        });


    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row. The parent only provides
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasklist, parent, false);
        return new TaskViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return taskAssigns.size();
    }
    /**
     * Caches the row's views once per inflated row, so binding only sets values. Every id must
     * exist in item_tasklist.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder{
        public TextView subjectText;
        public TextView assignedText;
        public TextView ownerText;
        public TextView statusText;
        public TextView dateText;
        public TextView imageLetter;

        View lytParent;
        public TaskViewHolder(View itemView) {
            super(itemView);
            subjectText=itemView.findViewById(R.id.tvTaskSubject);
            assignedText=itemView.findViewById(R.id.tvAssigned);
            ownerText=itemView.findViewById(R.id.taskOwner);
            statusText=itemView.findViewById(R.id.taskStatus);
            dateText=itemView.findViewById(R.id.taskDate);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            imageLetter = itemView.findViewById(R.id.image_letter);
        }
    }
}
