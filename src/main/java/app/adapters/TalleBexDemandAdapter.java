/*
 * Lists TalleBex records as RecyclerView rows with a status word, a reformatted task date, the
 * staff name, the department name and a letter avatar, and reports row clicks. onBindViewHolder
 * parses the raw task date text and shows it day-first, falling back to the raw text when parsing
 * fails. The staff name from getPersonel serves as the description, the avatar color source and
 * the avatar letter.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.TalleBex;

/**
 * Araç görevleri listesi için adapter.
 */

public class TalleBexDemandAdapter extends RecyclerView.Adapter<TalleBexDemandAdapter.TalleBexViewHolder> {

    private List<TalleBex> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;
    private DecimalFormat amountFormat;

    public TalleBexDemandAdapter(List<TalleBex> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        this.amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public TalleBex getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(TalleBexViewHolder holder, int position) {
        final TalleBex talleBex = getItem(position);

        // Status text 0 shows Açık and any other value shows Onaylı; getStatu must be non-null
        // because equals is called on it.
        if (talleBex.getStatu().equals("0")) {
            holder.statusText.setText("Açık");
        } else {
            holder.statusText.setText("Onaylı");
        }

        // Parses the stored text as year-month-day with 24-hour time; parse reads from the start
        // and ignores trailing text, so a value with seconds still parses.
        DateFormat taskDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date taskDate = null;
        try {
            // A parse failure only prints the stack trace and leaves taskDate null.
            if (talleBex.getTaskDate() != null) {
                taskDate = taskDateFormat.parse(talleBex.getTaskDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        // When parsing failed or the input was null, taskDate is null and the raw text is kept;
        // the display pattern puts the day first.
        String displayDate = taskDate != null ? displayFormat.format(taskDate) : talleBex.getTaskDate();

        // A null raw task date clears the date view.
        if (talleBex.getTaskDate() != null) {
            holder.dateText.setText(displayDate);
        } else {
            holder.dateText.setText("");
        }

        // The staff name fills the description view, and the department name fills the view named
        // total.
        holder.descText.setText(talleBex.getPersonel().getName());

        // Kept as note and reused below as the input for the avatar color.
        String note = talleBex.getPersonel().getName();

        holder.totalText.setText(talleBex.getDeptName());

        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(view, talleBex, (Integer) view.getTag());
            }
        });

        GradientDrawable letterBackground = (GradientDrawable) holder.letterText.getBackground();

        // Six hex digits come from name character codes modulo 16, cycling with i % size. For Ab
        // the codes 65 and 98 give 1 and 2, so the color is #121212, and a one-letter Z (90) gives
        // #AAAAAA. The name must be non-empty, since i % size throws at size zero.
        char[] personelNameChar = note.toCharArray();
        String hexColor = "";
        int size = personelNameChar.length;

        for (int i = 0; i < 6; i++) {
            int personelChar = personelNameChar[i % size] % 16;

            switch (personelChar) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                default:
                    // Remainders below 10 are appended as decimal digits.
                    hexColor += personelChar;
                    break;
            }
        }

        hexColor = "#" + hexColor;

        letterBackground.setColor(Color.parseColor(hexColor));
        // The first character is upper-cased, without trimming, before being shown.
        holder.letterText.setText(talleBex.getPersonel().getName().substring(0, 1).toUpperCase());
    }

    @Override
    public TalleBexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches each row.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dem_overtime, parent, false);
        return new TalleBexViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TalleBexViewHolder extends RecyclerView.ViewHolder {

        public TextView statusText;
        public TextView dateText;
        public TextView descText;
        public TextView totalText;
        View parentLayout;
        public TextView letterText;

        public TalleBexViewHolder(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            descText = itemView.findViewById(R.id.desc);
            totalText = itemView.findViewById(R.id.total);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);

        }
    }
}
