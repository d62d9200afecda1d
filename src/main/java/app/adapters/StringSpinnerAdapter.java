/*
 * Shows plain strings in a spinner, with both the closed and drop-down views built by bindView. A
 * row is inflated from item_currency_new only when no recycled view is passed; otherwise its
 * LabelViewHolder is read back from the tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import valvotec.mepsanwflow.R;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public StringSpinnerAdapter(Context context, List<String> list) {
        super(context,  R.layout.item_currency_new, list);
        inflater = LayoutInflater.from(context);
    }

    private View bindView(int i, View view) {

        final String item = getItem(i);
        LabelViewHolder viewHolder;

        // The holder stored in the tag lets recycled rows skip the lookup. Text and padding are
        // reapplied on every bind, so a reused row shows the new item.
        if (view == null) {
            viewHolder = new LabelViewHolder();
            view = inflater.inflate(R.layout.item_currency_new, null, false);
            viewHolder.label = view.findViewById(R.id.currency_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) view.getTag();
        }

        viewHolder.label.setText(item);
        viewHolder.label.setPadding(30,30,30,30);

        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewgroup) {
        return bindView(i, view);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        return bindView(i, view);
    }

    private class LabelViewHolder {
        TextView label;
    }
}
