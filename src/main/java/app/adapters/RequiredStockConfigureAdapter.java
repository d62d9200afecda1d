/*
 * Drives a step-by-step product configuration list: each row is an option picked from a spinner,
 * and later rows depend on earlier picks. Each StockConfigure carries visible and clear flags plus
 * the chosen name, code and id. onBindViewHolder turns these into one of three rows: a hidden row,
 * a cleared row showing a placeholder spinner, or a filled spinner that writes the user's pick
 * back into the model. The shared selectedValues list is filled by the caller and filters out
 * options whose disabled values are already chosen. resetAfter and resetFrom wipe later rows when
 * an earlier choice changes, and the listener hears of picks, icon taps and rows left with no
 * choices.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.StockConfigure;
import valvotec.model.StockConfigureItem;

public class RequiredStockConfigureAdapter extends RecyclerView.Adapter<RequiredStockConfigureAdapter.StockConfigureViewHolder> {

    private List<StockConfigure> items;
    private ItemClickListener listener;
    /**
     * Set by a finger-down on any row's type spinner and cleared after the next reported
     * selection, so a pick of the placeholder row is reported only when it follows a touch. There
     * is one flag for the whole adapter, not one per row.
     */
    private boolean spinnerTouched = false;
    /**
     * Holds the id that was selected when a spinner was last touched; it is cleared together with
     * spinnerTouched.
     */
    private String lastTouchedValue = "";
    /**
     * Captured in onCreateViewHolder, which RecyclerView runs before any bind, and used to build
     * each spinner adapter.
     */
    private Context context;
    /**
     * resetFrom keeps only the first entries up to a given index, so the list is treated as
     * ordered by step; isAvailable checks whether it contains a value.
     */
    private List<String> selectedValues; // Seçili değerleri tutmak için

    public RequiredStockConfigureAdapter(List<StockConfigure> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.selectedValues = new ArrayList<>();
    }

    public class StockConfigureViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        AppCompatSpinner clearSpinner, typeSpinner;
        ImageView typeIcon;
        protected View layoutView;


        public StockConfigureViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.optionName);
            clearSpinner = view.findViewById(R.id.optionTypeClear);
            typeSpinner = view.findViewById(R.id.optionType);
            typeIcon = view.findViewById(R.id.stype);
            layoutView = view.findViewById(R.id.layout);

        }
    }

    @Override
    public StockConfigureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_productconfig, parent, false);
        context = parent.getContext();
        StockConfigureViewHolder holder = new StockConfigureViewHolder(v);

        return holder;
    }

    public StockConfigure getConfigure(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes affect filtering on
     * the next bind.
     */
    public List<String> getSelectedValues() {
        return selectedValues;
    }
    /**
     * Replaces the list reference; later calls to addSelectedValue and resetFrom act on the list
     * passed in here.
     */
    public void setSelectedValues(List<String> values) {
        this.selectedValues = values;
    }

    /**
     * Marks every row from position+2 onward as cleared, visible and unselected, and reopens row
     * position+1 as not cleared with its choice wiped, so the next step becomes pickable. Row
     * position itself and selectedValues are left unchanged. For example, with 5 rows and position
     * 1, row 2 reopens and rows 3 and 4 are cleared.
     */
    public void resetAfter(int position) {
        for (int i = position + 2; i < getItemCount(); i++) { // İlgili indeksten sonraki elemanları sıfırla
            getConfigure(i).setClear(true);
            getConfigure(i).setVisible(true); // Görünür yap
            getConfigure(i).setOpsCode(""); // Seçili koşulu sıfırla
            getConfigure(i).setSelectedId("");
            getConfigure(i).setSelected("");

        }

        // Dinamik olarak görünür yapılacak bir sonraki indeksi bul
        int nextVisibleIndex = position + 1;
        // When position is the last row there is nothing to reopen and no notification is sent.
        if (nextVisibleIndex < getItemCount()) {
            getConfigure(position+1).setClear(false); // Bir sonraki sıfırlanmamış hale getir
            getConfigure(position+1).setVisible(true); // Görünür yap
            getConfigure(position+1).setSelectedId("");
            getConfigure(position+1).setSelected(""); // Seçili koşulu temizle


            // The notification is posted instead of sent directly, so it runs after the current
            // callback returns; RecyclerView throws if it is told of changes while computing a
            // layout. new Handler() attaches to the calling thread's looper, so the caller's
            // thread must have one, such as the main thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The count covers every row from position+1 to the end.
                    notifyItemRangeChanged(position+1, getItemCount() - (position+1));
                }
            });
        }
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addSelectedValue(String value) {
        selectedValues.add(value);
    }

    /**
     * Keeps only the first position entries of selectedValues, then clears the rows from
     * position+1 onward and rebinds them at once. For example, values [a, b, c, d] with
     * resetFrom(2) leave [a, b], and with 6 rows, rows 3–5 are cleared while rows 0–2 keep their
     * state. Unlike resetAfter, it reopens no row and does not post the notification.
     */
    public void resetFrom(int position) {
        // Seçili değerler listesini sıfırla
        List<String> temp = new ArrayList<>();

        // Sadece önceki index'e kadar olan değerleri temp listesine ekle
        for (int i = 0; i < position; i++) {
            // Guards against selectedValues being shorter than position.
            if (i < selectedValues.size()) {
                temp.add(selectedValues.get(i));
            }
        }

        // Seçili değerleri güncelle
        selectedValues.clear();
        // The list is cleared and refilled in place, so a reference handed out by
        // getSelectedValues sees the trimmed content.
        selectedValues.addAll(temp);

        int startIndex = position + 1;
        int endIndex = getItemCount();

        for (int i = startIndex; i < endIndex; i++) {

            getConfigure(i).setClear(true);
            getConfigure(i).setVisible(true);
            getConfigure(i).setOpsCode("");
            getConfigure(i).setSelected("");
            getConfigure(i).setSelectedId("");
        }


        // Sent immediately; when startIndex equals the row count, the range is empty.
        notifyItemRangeChanged(startIndex, endIndex - startIndex);
    }


    /**
     * Returns false as soon as any disabled value is already among the chosen values, and true
     * otherwise, including when the disabled list is empty. For example, disabled [X, Y] with
     * chosen [Y] gives false.
     */
    private boolean isAvailable(List<String> disabledValues) {
        // Check if any of the disabledValues are already in the selectedValues list
        for (String disabledValue : disabledValues) {
            if (selectedValues.contains(disabledValue)) {
                // If a disabled value is found in the selected values, it means it is not available
                return false;
            }
        }
        // If none of the disabled values are found in the selected values, it means they are available
        return true;
    }


    @Override
    public void onBindViewHolder(StockConfigureViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final StockConfigure configure = getConfigure(position);

        holder.nameView.setText(configure.getName());

        // The tag stores the position at bind time; the spinner callbacks read it back for the
        // listener.
        holder.layoutView.setTag(position);

        // Rows marked invisible are collapsed and skip all further setup.
        if (!configure.isVisible()){
            holder.layoutView.setVisibility(View.GONE);
            return;
        }

        // An icon tap reports the row's model and position through onItemActionClick.
        holder.typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;

                listener.onItemActionClick(view, configure, position);

            }
        });



        // For a cleared row only the placeholder spinner shows; the real spinner and the icon stay
        // hidden until the row is reopened.
        if (configure.isClear()) {
            holder.layoutView.setVisibility(View.VISIBLE);
            holder.clearSpinner.setVisibility(View.VISIBLE);
            holder.typeSpinner.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);

        } else {
            holder.clearSpinner.setVisibility(View.GONE);
            holder.typeSpinner.setVisibility(View.VISIBLE);
            // Rebuilt on every bind; index 0 is always the placeholder, whose code is empty.
            List<General> options = new ArrayList<>();

            if (!configure.getConfigures().isEmpty()) {
                options.add(new General("-Seçiniz-", "", ""));
                // An stype of "0" hides the icon and any other value shows it; getStype() must not
                // be null here.
                if (configure.getStype().equals("0")){
                    holder.typeIcon.setVisibility(View.GONE);

                }
                else{
                holder.typeIcon.setVisibility(View.VISIBLE);
                }

                // Real options and spinner listeners are added only when isDisabled() is true.
                // Otherwise options holds just the placeholder, and the row falls into the hide
                // branch below.
                if (configure.isDisabled()) {
                    for (StockConfigureItem item : configure.getConfigures()) {
                        General general = null;
                        // Filtering applies only once something has been chosen and the item lists
                        // disabled values. The item is dropped when any of those values is already
                        // chosen; otherwise it is offered.
                        if (!selectedValues.isEmpty()) {
                        if (item.getDisabledValues() != null) {
                            if (!isAvailable(Arrays.asList(item.getDisabledValues()))) {
                                continue;
                            }
                            general = new General(item.getName(), item.getAliasName(), item.getId());
                        } else {
                            general = new General(item.getName(), item.getAliasName(), item.getId());
                        }
                    }
                        else{
                            general = new General(item.getName(), item.getAliasName(), item.getId());

                        }
                        options.add(general);

                    }

                    holder.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int row, long id) {
                            // Nothing is done when the spinner supplies no row view.
                            if (view != null) {
                                TextView currencyName = view.findViewById(R.id.currency_name);

                                // Removes the padding from the shown item's name view.
                                currencyName.setPadding(0, 0, 0, 0);
                                General selectedItem = (General) adapterView.getAdapter().getItem(row);
                                // A choice restored on rebind is written again but not reported as a new pick.
                                boolean restored = row != 0 && selectedItem.getCode().equals(configure.getSelectedId());
                                // The choice is written into the model before any early return, so
                                // the model follows the spinner even for restored or placeholder
                                // picks; picking the placeholder stores an empty code and id.
                                configure.setSelected(selectedItem.getName());
                                configure.setOpsCode(selectedItem.getCode());
                                configure.setSelectedId(selectedItem.getCode());
                                // Returns before notifying when there is no listener or when the
                                // event only repeats a restored choice.
                                if (listener == null || restored) return;
                                // A real option is always reported together with the row view. The
                                // placeholder is reported only after a touch, and with a null
                                // view, so the automatic selection of row 0 when an adapter is
                                // attached does not count as a user's choice.
                                if (row != 0) {
                                    listener.onItemClick(view, selectedItem, (Integer) holder.layoutView.getTag());
                                } else if (spinnerTouched) {
                                    listener.onItemClick(null, selectedItem, (Integer) holder.layoutView.getTag());
                                }
                                // The event uses up the touch state, so a later automatic
                                // selection is not taken for a user's pick.
                                lastTouchedValue = "";
                                spinnerTouched = false;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            spinnerTouched = false;
                            lastTouchedValue = "";
                        }
                    });

                    // On finger-down, records the current selection and marks the touch. Returning
                    // false leaves the event to the spinner, so it still opens its list.
                    holder.typeSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Only a non-null, non-empty id is stored, so touching a
                                    // spinner that shows the placeholder keeps the earlier
                                    // lastTouchedValue.
                                    if (((General) holder.typeSpinner.getSelectedItem()).getId() != null && !((General) holder.typeSpinner.getSelectedItem()).getId().equals("")) {
                                        lastTouchedValue = ((General) holder.typeSpinner.getSelectedItem()).getId();
                                    }
                                    spinnerTouched = true;
                                    break;
                            }
                            return false;
                        }
                    });
                }
                // Two or more entries mean at least one real option besides the placeholder. The
                // row is then shown, marked visible and not cleared, and given a new spinner
                // adapter.
                if (options.size() >= 2) {
                    holder.layoutView.setVisibility(View.VISIBLE);
                    configure.setVisible(true);
                    configure.setClear(false);
                    CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(context, options);
                    adapter.setShowIcon(true);
                    holder.typeSpinner.setAdapter(adapter);
                    // Restores an earlier choice by matching its code, starting from index 1 to
                    // skip the placeholder's empty code, and selects it without animation. The
                    // listener above treats the selection event this causes as restored.
                    String selectedCode = configure.getSelectedId();
                    if (selectedCode != null && !selectedCode.isEmpty()) {
                        for (int i = 1; i < options.size(); i++) {
                            if (selectedCode.equals(options.get(i).getCode())) {
                                holder.typeSpinner.setSelection(i, false);
                                break;
                            }
                        }
                    }
                } else {
                    // With no real option, the row is hidden and marked cleared, and
                    // onItemActionClick gets a null view and a null item with the position, unlike
                    // the icon-tap call, which passes both. Later binds of this row stop at the
                    // visibility check above, so this report is made from this branch once.
                    holder.layoutView.setVisibility(View.GONE);
                    configure.setVisible(false);
                    configure.setClear(true);
                    if (listener == null) return;

                    listener.onItemActionClick(null, null, position);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
