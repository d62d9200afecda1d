/*
 * Shows document-tracking entries in item_list rows: the adding user's name, the sender, the
 * document type name, and the add date as day-month-year. A letter badge next to each row takes a
 * color derived from the characters of the adding user's name and shows that name's first letter.
 * Tapping a row passes the entry and its position to the ItemClickListener when one is set.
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

import valvotec.mepsanwflow.R;
import valvotec.model.DocTracking;
import adapter.ItemClickListener;

public class DocTrackingAdapter extends RecyclerView.Adapter<DocTrackingAdapter.DocTrackingViewHolder> {

    private List<DocTracking> docTrackings;
    //gelen click eventlerini yakalayacak dinleyici
    private ItemClickListener itemClickListener;

    /**
     * The list is kept by reference, so getItemCount and getItem always read its current contents.
     */
    public DocTrackingAdapter(List<DocTracking> docTrackings, ItemClickListener itemClickListener) {
        this.docTrackings = docTrackings;
        this.itemClickListener = itemClickListener;
    }

    public class DocTrackingViewHolder extends RecyclerView.ViewHolder {

        //menü item nesneleri
        public TextView descriptionText, totalText, dateText;
        public TextView dateView;
        //click eventlerinin yakalanması için gerekli click effect eklenen view
        protected View parentLayout;
        //kart nesneleri
        public TextView imageLetterText, statusText, slashView;

        public DocTrackingViewHolder(View view) {
            super(view);
            //karttaki veriler için gerekli tanımlamalar
            descriptionText = view.findViewById(R.id.desc);
            dateText = view.findViewById(R.id.ds);
            totalText = view.findViewById(R.id.total);
            dateView = view.findViewById(R.id.date);
            parentLayout = view.findViewById(R.id.lyt_parent);
            imageLetterText = view.findViewById(R.id.image_letter);
            statusText = view.findViewById(R.id.status);
            slashView = view.findViewById(R.id.slash);
        }
    }

    public DocTracking getItem(int position)
    {
        return docTrackings.get(position);
    }
    @Override
    public void onBindViewHolder(DocTrackingViewHolder holder, final int position) {

        final DocTracking docTracking = getItem(position);
        // getAddUser and getDocType must be non-null, because their names are read without checks.
        holder.descriptionText.setText(docTracking.getAddUser().getName());
        holder.totalText.setText("Gönderen: " + docTracking.getSenderUser());
        holder.statusText.setText("Evrak Türü: " + docTracking.getDocType().getName());
        holder.slashView.setVisibility(View.GONE); // Slash işareti için TextView'u gizle

        final String format= "dd-MM-yyyy";
        SimpleDateFormat sdf = null;
        String date =null;

        // A new formatter is made on each bind and uses the device's default locale.
        sdf = new SimpleDateFormat(format);

        // When there is no add date, the date text of this row is cleared.
        if (docTracking.getAddDate() != null) {
            date = sdf.format(docTracking.getAddDate());
            holder.dateText.setText(date);
        } else {
            holder.dateText.setText("");
        }

        // The click handler reads the position back from this tag.
        holder.parentLayout.setTag(position);
        // The cast needs the image_letter background to be a GradientDrawable.
        GradientDrawable gr = (GradientDrawable) holder.imageLetterText.getBackground();
        String colorHexa="";
        String name = docTracking.getAddUser().getName();

        // A null or empty name sets neither the badge color nor its letter.
        if(name!=null && !name.isEmpty()){
            // Builds six hex digits by cycling through the name, turning each character's code
            // modulo 16 into one digit, with 10 to 15 written as A to F. For Ali, A is 65 and
            // gives 1, l is 108 and gives 12 (C), and i is 105 and gives 9. Repeated, this makes
            // 1C91C9, which Color.parseColor reads as an opaque color.
            for (int i = 0; i < 6; i++) {
                char ch = name.toCharArray()[i % name.length()];
                int j = ch % 16;

                switch (j) {
                    case 10:
                        colorHexa += "A";
                        break;
                    case 11:
                        colorHexa += "B";
                        break;
                    case 12:
                        colorHexa += "C";
                        break;
                    case 13:
                        colorHexa += "D";
                        break;
                    case 14:
                        colorHexa += "E";
                        break;
                    case 15:
                        colorHexa += "F";
                        break;
                    default:
                        // j is 0 to 9 here, so appending the int adds exactly one decimal digit
                        // and the result stays six characters long.
                        colorHexa += j;
                        break;
                }
            }
            gr.setColor(Color.parseColor("#" + colorHexa));
            // The badge letter is the first character of the untrimmed name, uppercased.
            holder.imageLetterText.setText(name.substring(0, 1).toUpperCase());
        }

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a listener the tap is ignored.
                if (itemClickListener == null)
                {
                    return;
                }
                itemClickListener.onItemClick(v,docTracking, (Integer)v.getTag());

            }
        });
    }

    @Override
    public DocTrackingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The holder looks up desc, ds, total, date, status, slash, image_letter and lyt_parent in
        // this layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);

        return new DocTrackingViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return docTrackings.size();
    }
}
