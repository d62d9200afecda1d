/*
 * Lists General items by name for a spinner-style widget, with an icon that is shown or hidden for
 * all rows at once. The closed view and the drop-down both go through bindView. bindView inflates
 * a row only when none is recycled and caches the name and icon views in a holder kept as the
 * view's tag. The showIcon flag is read on every bind.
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
 * Para birimlerini isteğe bağlı simgeyle listeleyen adapter
 */
public class CurrencyWithIconAdapter extends ArrayAdapter<General> {


    private LayoutInflater inflater;
    /**
     * Starts true and is read only while a row is bound. setShowIcon therefore affects rows as
     * they are next bound, not rows already on screen.
     */
    private boolean showIcon=true;


    public CurrencyWithIconAdapter(Context context, List<General> list) {
        super(context, R.layout.item_currency_new, list);
        inflater = LayoutInflater.from(context);

    }

    private View bindView(int position, View convertView) {
        final General currency = getItem(position);
        CurrencyWithIconViewHolder holder;
        if (convertView == null) {
            holder = new CurrencyWithIconViewHolder();

            convertView = inflater.inflate(R.layout.item_currency_new, null, false);
            holder.nameText = convertView.findViewById(R.id.currency_name);
            holder.iconView = convertView.findViewById(R.id.image);
           
            convertView.setTag(holder);
        } else {
            holder = (CurrencyWithIconViewHolder) convertView.getTag();
        }
        
        
        // Visibility is set in both branches because a recycled row may carry the other state from
        // its earlier use.
        if (!isShowIcon()){   // icon visibility ayarı
           holder.iconView.setVisibility(View.GONE);
        } else {
             holder.iconView.setVisibility(View.VISIBLE);
        }
        
        
        holder.nameText.setText(currency.getName());
        // Padding is in pixels and is reapplied on every bind, whether the row is new or recycled.
        holder.nameText.setPadding(30,30,30,30);

        return convertView;
    }


    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView);
    }

    private class CurrencyWithIconViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
