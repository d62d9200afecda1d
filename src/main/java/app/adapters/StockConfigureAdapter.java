/*
 * Binds StockConfigure rows, each with a name, an expand icon and two spinners, of which isClear
 * decides which one is shown. For a configuration that has items and is marked disabled, the
 * option spinner gets a placeholder entry plus the items not excluded by the selected filters.
 * Choosing a non-placeholder entry writes the choice back into the StockConfigure and reports it
 * through onItemClick. A row whose spinner would hold only the placeholder is hidden, marked
 * invisible in the model and reported through onItemAction with a null view and item.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.StockConfigure;
import valvotec.model.StockConfigureItem;

public class StockConfigureAdapter extends RecyclerView.Adapter<StockConfigureAdapter.ConfigureViewHolder> {

    private List<StockConfigure> configures;
    private ItemClickListener listener;
    private Context context;
    /**
     * Filter codes, set through addFilter or setFilters and read on each bind; an item is left out
     * of a spinner when any of its disabled values appears here.
     */
    private List<String> selectedFilters;

    public StockConfigureAdapter(List<StockConfigure> configures, ItemClickListener listener) {
        this.configures = configures;
        this.listener = listener;
        selectedFilters = new ArrayList<>();

    }


    // True when none of the given values is among the selected filters
    private boolean isUnselected(List<String> disabledValues) {
        // For each value, this scans the filters with contains; an empty value list returns true.
        for (String filter: disabledValues) {
            if(selectedFilters.contains(filter)) return false;
        }
        return true;
    }

    /**
     * Appends without a duplicate check, and spinners reflect the change only on their next bind.
     */
    public void addFilter(String code) {
         selectedFilters.add(code);
    }

    public StockConfigure getConfigure(int index) {
        return configures.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigureViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final StockConfigure configure = getConfigure(position);
        holder.nameView.setText(configure.getName());

        holder.container.setTag(position);

        // Name and tag are set before this return, so hidden rows still carry their position; once
        // a configure is marked invisible, it stays collapsed on every later bind.
        if(!configure.isVisible()) {
            holder.container.setVisibility(View.GONE);
            return;
        }

        // Reports the position captured at bind; the lint suppression on the parameter covers this
        // use of position inside a listener.
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null) return;
                listener.onItemAction(v, configure, position);
            }
        });

        if(configure.isClear()) {
            holder.clearSpinner.setVisibility(View.VISIBLE);
            holder.optionSpinner.setVisibility(View.GONE);
        } else {
            holder.clearSpinner.setVisibility(View.GONE);
            holder.optionSpinner.setVisibility(View.VISIBLE);
        }

        if(!configure.getConfigures().isEmpty()){

            List<General> modes = new ArrayList<>();
            modes.add(new General("-Seçiniz-", "", ""));

            // getStype must be non-null, as equals is called on it; only stype "0" hides the
            // expand icon.
            if(configure.getStype().equals("0")) {
                holder.expandIcon.setVisibility(View.GONE);
            } else {
                holder.expandIcon.setVisibility(View.VISIBLE);
            }

            // Only disabled configurations add items; otherwise modes holds just the placeholder
            // and the row is hidden below.
            if(configure.isDisabled()) {
                for(final StockConfigureItem item : configure.getConfigures()) {

                    General general;
                    // Example: with filters [A], an item whose disabled values are [B, A] is
                    // skipped, while one with [C] or with none is kept; with no filters, every
                    // item is kept.
                    if (!selectedFilters.isEmpty()) {
                        if (item.getDisabledValues() != null) {
                            // Skip items disabled by one of the selected filters
                            if (isUnselected(Arrays.asList(item.getDisabledValues()))) {
                                general = new General(item.getName(), item.getAliasName(), item.getId());
                            } else {
                                continue;
                            }
                        } else {
                            general = new General(item.getName(), item.getAliasName(), item.getId());
                        }

                    } else {
                        general = new General(item.getName(), item.getAliasName(), item.getId());
                    }
                    modes.add(general);
                }

                holder.optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // When the spinner reports a null view, the selection is ignored and
                        // nothing is written to configure.
                        if(view != null) {
                            // Expects the selected view to contain currency_name, and clears its
                            // padding on each selection.
                            TextView tv_text = view.findViewById(R.id.currency_name);
                            tv_text.setPadding(0, 0, 0, 0);

                            General selectedOp = (General) parent.getAdapter().getItem(position);
                            configure.setSelected(selectedOp.getName());
                            configure.setOpsCode(selectedOp.getCode());
                            configure.setSelectedId(selectedOp.getCode());

                            if (listener == null) return;
                            // Position 0 is the placeholder: its name and code are still written
                            // into configure, but no click is reported.
                            if (position != 0) {
                                listener.onItemClick(view,selectedOp,(Integer) holder.container.getTag());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            // Two or more entries means at least one real item besides the placeholder; the
            // spinner adapter uses the context captured in onCreateViewHolder.
            if (modes.size() >= 2) {
                holder.container.setVisibility(View.VISIBLE);
                configure.setVisible(true);
                configure.setClear(false);

                CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(context,modes);
                adapter.setShowIcon(true);
                holder.optionSpinner.setAdapter(adapter);
            } else {
                holder.container.setVisibility(View.GONE);
                configure.setVisible(false);
                if(listener == null) return;
                listener.onItemAction(null, null, position);
            }


        }
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it, and calls to
     * addFilter, act on that same list.
     */
    public void setFilters(List<String> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    @NonNull
    @Override
    public ConfigureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_productconfig, parent, false);
        context = parent.getContext();
        return new ConfigureViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return configures.size();
    }

    public class ConfigureViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        AppCompatSpinner clearSpinner;
        AppCompatSpinner optionSpinner;
        ImageView expandIcon;
        protected View container;

        public ConfigureViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.optionName);
            clearSpinner = itemView.findViewById(R.id.optionTypeClear);
            optionSpinner = itemView.findViewById(R.id.optionType);
            expandIcon = itemView.findViewById(R.id.stype);
            container  = itemView.findViewById(R.id.layout);

        }
    }
}
