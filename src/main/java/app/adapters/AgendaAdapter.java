/*
 * Binds a list of Agenda items to RecyclerView rows, showing subject, start time, owner and area,
 * and putting a day header above the first row of each day. onBindViewHolder decides on the header
 * using the sections list, which all binds share, together with the section flag it writes back
 * onto each Agenda. The area type picks a dot colour from the colors array and, for one type,
 * switches the row to a full date-and-time start and end. Row clicks go to the ItemClickListener
 * with the bound Agenda and its position.
 */
package app.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Agenda;

/**
 * Bu sınıf gündem listesi ekranının adapter sınıfıdır.
 */
public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * Holds the row views, looked up once per inflated item_agenda layout so that rebinding a
     * recycled row needs no further lookups.
     */
    public class AgendaViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, startTimeText, endTimeText, ownerText, typeText;
        private View parentView, sectionLayout;
        private ImageView dotIcon, dotIcon2;

        public AgendaViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.lyt_parent);
            titleText = v.findViewById(R.id.tvTitle);
            ownerText = v.findViewById(R.id.tvOwner);
            typeText = v.findViewById(R.id.tvType);
            startTimeText = v.findViewById(R.id.tvStartTime);
            endTimeText = v.findViewById(R.id.tvEndTime);
            sectionLayout = v.findViewById(R.id.sectionLayout);
            dotIcon = v.findViewById(R.id.ivDot);
            dotIcon2 = v.findViewById(R.id.ivDot2);
        }
    }

    private ItemClickListener listener;
    private List<Agenda> agendas;
    /**
     * Day header strings already shown. The list only grows during binding, so a caller rebuilding
     * the list should call clearSections first, or days seen earlier will hide their headers.
     */
    private List<String> sections;
    private SimpleDateFormat dateFormat, timeFormat, dateTimeFormat;
    /**
     * Dot colours indexed by area type: 0 for WA, 1 for WB and 2 for WAP, so at least three
     * entries are needed once WAP rows appear.
     */
    private int[] colors;

    public AgendaAdapter(List<Agenda> agendas, int[] colors, ItemClickListener listener) {
        this.agendas = agendas;
        this.listener = listener;
        this.colors = colors;

        sections = new ArrayList<>();
        dateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("tr"));
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr"));
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy\nHH:mm", new Locale("tr"));
    }

    public void clearSections(){
        sections.clear();
    }

    public Agenda getAgenda(int position){
        return agendas.get(position);
    }

    @Override
    public void onBindViewHolder(AgendaViewHolder holder, int position) {
        Agenda currentAgenda = getAgenda(position);

        // Aynı güne ait ilk kayıtta tarih başlığı gösterilir
        String sectionTimeStr = dateFormat.format(currentAgenda.getStartDate());
        // A row hides its header only if its day was already added and it is not flagged as a
        // section. The flag written in either branch lets the first row of a day keep its header
        // when it is scrolled back into view. For two rows on the same day, row 0 adds the day and
        // is flagged, and row 1 finds the day and is hidden.
        if(sections.contains(sectionTimeStr) && !currentAgenda.isSection()){
            holder.sectionLayout.setVisibility(View.GONE);
            currentAgenda.setSection(false);
        } else {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            TextView tvTitleSection = holder.sectionLayout.findViewById(R.id.tvTitleSection);
            tvTitleSection.setText(sectionTimeStr);
            sections.add(sectionTimeStr);
            currentAgenda.setSection(true);
        }

        holder.titleText.setText(currentAgenda.getSubject());

        // The position is stored on the view and read back at click time, so the listener gets the
        // position from the latest bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                listener.onItemClick(view, currentAgenda, (Integer) view.getTag());
            }
        });

        holder.startTimeText.setText(timeFormat.format(currentAgenda.getStartDate()));
        holder.ownerText.setText(currentAgenda.getOwner().getName());
        holder.typeText.setText(currentAgenda.getWhichArea());

        // A type other than these three matches no case, so the dot tint and the end-time
        // visibility stay as the recycled holder last had them.
        switch (currentAgenda.getWhichAreaType()){
            case "WA":
                holder.dotIcon.setColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP);
                holder.endTimeText.setVisibility(View.GONE);
                holder.dotIcon2.setVisibility(View.GONE);
                break;
            case "WB":
                holder.dotIcon.setColorFilter(colors[1], PorterDuff.Mode.SRC_ATOP);
                holder.endTimeText.setVisibility(View.GONE);
                holder.dotIcon2.setVisibility(View.GONE);
                break;
            case "WAP":
                holder.dotIcon.setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
                holder.dotIcon2.setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
                holder.dotIcon2.setVisibility(View.VISIBLE);
                holder.endTimeText.setVisibility(View.VISIBLE);

                // For WAP the start text set above is replaced by the two-line date and time form,
                // and the end date is shown the same way.
                holder.startTimeText.setText(dateTimeFormat.format(currentAgenda.getStartDate()));
                holder.endTimeText.setText(dateTimeFormat.format(currentAgenda.getEndDate()));
                break;
        }
    }

    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agenda, parent, false);
        return new AgendaViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return agendas.size();
    }
}
