/*
 * Supplies rows for a spinner-style list of General items, using one builder for both the closed
 * view and the drop-down rows. When no view is recycled, buildRowView inflates item_meeting_new
 * and caches its views in a Holder stored as the view tag. It then sets the name, the item code as
 * the name's tag, the padding and the image visibility from isImageVisible.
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
 * Açılır liste satırları için ArrayAdapter sınıfı.
 */

public class GeneralArrayAdapter2 extends ArrayAdapter<General> {

    List<General> items;
    private LayoutInflater inflater;
    private boolean imageVisible = true;

    public GeneralArrayAdapter2(Context context, List<General> items) {
        super(context, R.layout.item_currency_new, items);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    private View buildRowView(int position, View convertview) {

        Holder holder;
        General item = getItem(position);

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // Holder attached; otherwise the Holder is read back from the tag.
        if (convertview == null) {
            holder = new Holder();
            convertview = inflater.inflate(R.layout.item_meeting_new, null, false);
            holder.nameView = convertview.findViewById(R.id.meet_name);
            holder.imageView = convertview.findViewById(R.id.image);
            convertview.setTag(holder);

        } else {
            holder = (Holder) convertview.getTag();
        }

        if (!isImageVisible()) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // Name text and tag are set on every call, so a reused row does not keep its earlier
        // values.
        holder.nameView.setText(item.getName());
        // The item's code rides on the name view as its tag, separate from the shown name.
        holder.nameView.setTag(item.getCode());

        // setPadding takes pixels, so the inset is 24 px on each side regardless of screen
        // density.
        holder.nameView.setPadding(24, 24, 24, 24);

        return convertview;
    }

    public boolean isImageVisible() {

        return imageVisible;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildRowView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildRowView(position, convertView);
    }

    private class Holder {
        TextView nameView;
        ImageView imageView;
    }
}
