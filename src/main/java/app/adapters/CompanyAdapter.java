/*
 * Supplies Company rows to a spinner, where both the closed view and the drop-down view come from
 * bindView. A recycled row is reused through the holder kept in its tag; otherwise a new row is
 * inflated. Each row shows the company name, keeps the company code as the text view's tag, and
 * tints the text and arrow grey.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Company;

public class CompanyAdapter extends ArrayAdapter<Company> {

    private LayoutInflater inflater;

    public CompanyAdapter(Context context, List<Company> list) {
        super(context, R.layout.item_near_dist_new, list);
        inflater = LayoutInflater.from(context);
    }

    private View bindView(int i, View view) {

        final Company item = getItem(i);
        CompanyViewHolder viewHolder;

        // A null view means there is no recycled row, so the holder is built once and stored in
        // the tag to spare later binds the findViewById lookups.
        if (view == null) {
            viewHolder = new CompanyViewHolder();
            view = inflater.inflate(R.layout.item_analyze_near_dist, null, false);
            viewHolder.nameText = view.findViewById(R.id.near_dist);
            viewHolder.arrowIcon = view.findViewById(R.id.arrow);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CompanyViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(item.getName());
        // The code rides on the tag so whoever holds the row can read it back.
        viewHolder.nameText.setTag(item.getCode());
        viewHolder.nameText.setTextColor(getContext().getResources().getColor(R.color.grey_800));
        viewHolder.arrowIcon.setColorFilter(getContext().getResources().getColor(R.color.grey_800), PorterDuff.Mode.SRC_ATOP);
        // setPadding takes pixels, so 30 is 30 px per side on any screen density.
        viewHolder.nameText.setPadding(30,30,30,30);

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

    private class CompanyViewHolder {
        TextView nameText;
        ImageView arrowIcon;
    }
}
