/*
 * Spinner-style ArrayAdapter for General items that builds both the closed view and each drop-down
 * row through createView. createView reuses a recycled row when given one, reading its cached
 * ItemHolder from the view tag. Otherwise it inflates item_meeting_new and caches a new holder on
 * the row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.General;

/**
 * Bu sınıf General listesi için kullanılan adapter sınıfıdır.
 */
public class GeneralArrayAdapter extends ArrayAdapter<General> {

    private LayoutInflater inflater;
    /**
     * Read by createView on every row: true shows the icon, and false hides it with GONE so it
     * takes no space.
     */
    private boolean showIcon=true;

    public GeneralArrayAdapter(Context context, List<General> datas) {
        super(context, R.layout.item_currency_new, datas);
        inflater = LayoutInflater.from(context);
    }

    private View createView(int position, View convertView) {
        ItemHolder holder = null;
        General gn = getItem(position);

        View v = convertView;
        if(v==null) {
            holder = new ItemHolder();
            v = inflater.inflate(R.layout.item_meeting_new, null, false);
            holder.nameText = v.findViewById(R.id.meet_name);
            holder.iconImage = v.findViewById(R.id.image);

            v.setTag(holder);
        }
        else
        {
            holder = (ItemHolder)v.getTag();
        }
        if (!isShowIcon()) {
            holder.iconImage.setVisibility(View.GONE);
        } else {
            holder.iconImage.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(gn.getName());
        // The item code is kept on the name view's tag so that code reading the view can recover
        // it. The padding set next is in pixels.
        holder.nameText.setTag(gn.getCode());
        holder.nameText.setPadding(30, 30, 30, 30);


        return v;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return createView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView);
    }

    private class ItemHolder {
        TextView nameText;
        ImageView iconImage;
    }
}
