/*
 * Keeps the range as two Calendars and the selection as a day index counted from firstDate.
 * refresh() turns that state into the month line and the number of day cells, and DayAdapter
 * rebuilds each cell from dateAt(position). Every setter and every tap go through refresh(), and
 * only a tap, through select(), reports to the listener.
 */
package valvotec.library.datetimepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A horizontal strip of days from a first to a last date, under a line naming the month of the
 * selected day. Tapping a day selects it and tells the {@link OnDateSelectedListener}.
 */
public class DatePickerTimeline extends LinearLayout {

    public interface OnDateSelectedListener {
        /**
         * month is zero-based as in Calendar, and index is the day's position counted from the
         * first date.
         */
        void onDateSelected(int year, int month, int day, int index);
    }

    private static final int DAY_WIDTH_DP = 56;

    private final MonthView monthView;
    private final RecyclerView daysView;
    private final Calendar firstDate = Calendar.getInstance();
    private final Calendar lastDate = Calendar.getInstance();
    /**
     * -1 means nothing is selected; refresh() then shows the month of the first date.
     */
    private int selectedIndex = -1;
    /**
     * Cached by refresh(), because getItemCount() is called often and indexOf walks the range one
     * day at a time.
     */
    private int dayCount;
    private OnDateSelectedListener listener;

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        daysView = new RecyclerView(context);
        daysView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        daysView.setAdapter(new DayAdapter());
        addView(daysView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lastDate.add(Calendar.YEAR, 1);
        refresh();
    }

    public void setFirstDate(int year, int month, int day) {
        // clear() drops the time of day, so the date sits at midnight; without it, set() would
        // keep the current hour and minute.
        firstDate.clear();
        firstDate.set(year, month, day);
        refresh();
    }

    public void setLastDate(int year, int month, int day) {
        lastDate.clear();
        lastDate.set(year, month, day);
        refresh();
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter labelAdapter) {
        monthView.setDateLabelAdapter(labelAdapter);
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the day without telling the listener, and scrolls to it. */
    public void setSelectedDate(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        // A date outside the range gives -1, which clears any selection.
        selectedIndex = indexOf(date);
        refresh();
        if (selectedIndex >= 0) {
            daysView.scrollToPosition(selectedIndex);
        }
    }

    private int indexOf(Calendar date) {
        // Only the lower bound is moved to midnight, so a midnight date on the first day is in
        // range even when firstDate still holds a time of day.
        Calendar firstDay = (Calendar) firstDate.clone();
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        if (date.before(firstDay) || date.after(lastDate)) {
            return -1;
        }
        Calendar cursor = (Calendar) firstDate.clone();
        int index = 0;
        // Counts one-day steps until the cursor is no longer before the date. For a midnight
        // firstDate on day 1 and a date on day 4, the loop runs three times and returns 3.
        while (cursor.before(date)) {
            cursor.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        return index;
    }

    private Calendar dateAt(int index) {
        Calendar date = (Calendar) firstDate.clone();
        // add() rolls over months and years, so index 31 from 1 January gives 1 February.
        date.add(Calendar.DAY_OF_MONTH, index);
        return date;
    }

    private void refresh() {
        Calendar shown = dateAt(Math.max(selectedIndex, 0));
        // Counts whole months from the first date to the shown day: from November of one year to
        // February of the next is (1 × 12) + 1 - 10 = 3.
        int monthIndex = (shown.get(Calendar.YEAR) - firstDate.get(Calendar.YEAR)) * 12
                + shown.get(Calendar.MONTH) - firstDate.get(Calendar.MONTH);
        monthView.showMonth(shown, monthIndex);
        // One cell per day from the first to the last date inclusive; a last date before the first
        // makes indexOf return -1, so the count is 0.
        dayCount = Math.max(0, indexOf(lastDate) + 1);
        // Rebinds every cell, which also moves the highlight to the newly selected day.
        daysView.getAdapter().notifyDataSetChanged();
    }

    private void select(int index) {
        selectedIndex = index;
        refresh();
        if (listener != null) {
            Calendar date = dateAt(index);
            listener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH), index);
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView dayView = new TextView(parent.getContext());
            // Converts 56 dp to pixels: at a density of 3 each cell is 168 px wide.
            int width = Math.round(DAY_WIDTH_DP * parent.getResources().getDisplayMetrics().density);
            dayView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 12, 0, 12);
            return new RecyclerView.ViewHolder(dayView) { };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            Calendar date = dateAt(position);
            TextView dayView = (TextView) holder.itemView;
            dayView.setText(dayName.format(date.getTime()) + "\n" + date.get(Calendar.DAY_OF_MONTH));
            boolean selected = position == selectedIndex;
            dayView.setBackgroundColor(selected ? Color.parseColor("#1976D2") : Color.TRANSPARENT);
            dayView.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
            // The position is read at tap time rather than at bind time, so the index stays right
            // for the cell.
            dayView.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return dayCount;
        }
    }
}
