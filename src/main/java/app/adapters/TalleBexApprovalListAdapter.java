/*
 * Each row is filled in one pass of onBindViewHolder from the item's nested person and its own
 * fields. The name must be non-empty, because both the badge letter and the color loop index into
 * it. The color depends only on the name's characters, so the same name always gets the same badge
 * color. A row click passes the item and the position stored in the row's tag to the listener.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.TalleBex;

/**
 * Binds TalleBex rows with the person name, department, reformatted task date, status label and
 * a name-derived badge color.
 */
public class TalleBexApprovalListAdapter extends RecyclerView.Adapter<TalleBexApprovalListAdapter.TalleBexViewHolder> {

    private List<TalleBex> items;

    private adapter.ItemClickListener listener;

    SimpleDateFormat sdf;
    DecimalFormat price_format;

    public TalleBexApprovalListAdapter(List<TalleBex> items, adapter.ItemClickListener listener) {
        this.items = items;
        this.listener = listener;

        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        price_format = new DecimalFormat("#,###,###,###,##0.00");
    }

    public TalleBex getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(final TalleBexViewHolder holder, int position) {

        final TalleBex talleBex = getItem(position);

        // The name goes into the desc view and the department into the total view, as the layout
        // ids stand.
        holder.desc.setText(talleBex.getPersonel().getName());
        holder.total.setText(talleBex.getDeptName());

        // The task date arrives as "yyyy-MM-dd HH:mm" and is shown as "dd-MM-yyyy HH:mm". If the
        // date is null or fails to parse, the date view is cleared.
        SimpleDateFormat taskDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date taskDate=null;
        if (talleBex.getTaskDate() != null) {
            try {
                 // A string in any other shape throws ParseException, which is only printed, and
                 // taskDate stays null.
                 taskDate = taskDateFormat.parse(talleBex.getTaskDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        if(taskDate != null) {
            holder.date.setText(displayFormat.format(taskDate));
        } else {
            holder.date.setText("");
        }

        // Codes "0", "1" and "2" map to the open, approved and rejected labels. Any other code
        // leaves the status text as it was, and conf must be non-null.
        if(talleBex.getConf().equals("0")){
            holder.status.setText("Açık");
        }else if(talleBex.getConf().equals("1")){
            holder.status.setText("Onaylandı");
        }else if(talleBex.getConf().equals("2")){
            holder.status.setText("Reddedildi");
        }


        holder.layoutParent.setTag(Integer.valueOf(position));

        // Build a six-digit hex color from the characters of the name
        GradientDrawable letter_drawable = (GradientDrawable) holder.imageLetter.getBackground();
        String colorCode = "";
        // Each of the six digits takes one name character, cycling through the name, reduced
        // modulo 16. For example, "Ali" gives 1, C and 9 repeated, so the color is "#1C91C9".
        for (int i = 0; i < 6; i++) {

            int code = ((int) talleBex.getPersonel().getName().toCharArray()[i % talleBex.getPersonel().getName().length()]) % 16;
            switch (code) {
                case 10:
                    colorCode = colorCode.concat("A");
                    break;

                case 11:
                    colorCode = colorCode.concat("B");
                    break;

                case 12:
                    colorCode = colorCode.concat("C");
                    break;

                case 13:
                    colorCode = colorCode.concat("D");
                    break;

                case 14:
                    colorCode = colorCode.concat("E");
                    break;

                case 15:
                    colorCode = colorCode.concat("F");
                    break;

                // Values 0 to 9 are single decimal digits, which are also their hex digits.
                default:
                    colorCode = colorCode.concat(String.valueOf(code));
                    break;
            }

        }

        // The string is always "#" plus six hex digits, a form parseColor accepts and treats as
        // fully opaque.
        letter_drawable.setColor(Color.parseColor("#".concat(colorCode)));
        holder.imageLetter.setText(talleBex.getPersonel().getName().substring(0, 1).toUpperCase());

        holder.layoutParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) return;

                listener.onItemClick(v, talleBex, (Integer) v.getTag());
            }
        });

    }

    @Override
    public TalleBexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.item_dem_advance, parent, false);
        return new TalleBexViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TalleBexViewHolder extends RecyclerView.ViewHolder {
        public TextView desc, total, date;
        public TextView status;
        protected View layoutParent;
        public TextView imageLetter;

        public TalleBexViewHolder(View v) {
            super(v);
            desc = v.findViewById(R.id.desc);
            total = v.findViewById(R.id.total);
            date = v.findViewById(R.id.date);
            layoutParent = v.findViewById(R.id.lyt_parent);
            imageLetter = v.findViewById(R.id.image_letter);
            status = v.findViewById(R.id.status);
        }
    }
}
