/*
 * Lists documents, showing for each the title, the name of the user who added it, and the add date
 * as dd-MM-yyyy. Each row also has a circle whose color is derived from the title. A click goes to
 * the listener with the document and the position stored on the row at bind time. The document
 * list belongs to the caller and is read directly for both count and items.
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
import valvotec.model.Document;

public class OpportunityDocumentAdapter extends RecyclerView.Adapter<OpportunityDocumentAdapter.DocumentViewHolder>
{
    /**
     * Kept by reference; count and items come straight from the caller's list.
     */
    private List<Document> documents;
    /**
     * May be null; clicks are then ignored.
     */
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;


    public OpportunityDocumentAdapter(List<Document> items, ItemClickListener listener)
    {
        documents = items;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }


    public Document getItem(int position)
    {
        return documents.get(position);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position)
    {

        final Document document = getItem(position);
        holder.title.setText(document.getDocTitle());
        holder.addUser.setText(document.getAddUserName());
        // getAddDate is formatted without a null check, so every document shown here needs an add
        // date.
        holder.date.setText(dateFormat.format(document.getAddDate()));

        // The tag holds the bind-time position, and the click handler reads it back from this same
        // container.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null){
                    return;
                }
                listener.onItemClick(view, document, (Integer) view.getTag());
            }
        });

        // The firstChar view's background must be a GradientDrawable, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) holder.firstChar.getBackground();

        // Builds a six-digit hex color from the title's characters; an empty title, which has
        // none, gets red
        String colorHex = document.getDocTitle().isEmpty() ? "ff0000" : "";
        // Each character code mod 16 gives one hex digit, cycling through the title when it is
        // shorter than six. Example: "Ab" gives 65 % 16 = 1 and 98 % 16 = 2, so "#121212".
        for (int i = 0; i < 6 && !document.getDocTitle().isEmpty(); i++) {

            switch (document.getDocTitle().toCharArray()[i % document.getDocTitle().length()] % 16) {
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
                    colorHex = colorHex + (document.getDocTitle().toCharArray()[i % document.getDocTitle().length()] % 16);
            }
        }

        // colorHex is either the red fallback or six derived digits, so parseColor always gets
        // "#RRGGBB".
        drawable.setColor(Color.parseColor("#" + colorHex));

    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opp_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }


    public class DocumentViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView addUser;
        public TextView date;
        public TextView firstChar;
        View container;

        public DocumentViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.llExpenseItem);
            firstChar = v.findViewById(R.id.firstChar);
            title = v.findViewById(R.id.title);
            addUser = v.findViewById(R.id.addUser);
            date = v.findViewById(R.id.date);
        }
    }
}
