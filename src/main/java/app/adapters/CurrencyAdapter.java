/*
 * Shows General items by name, one row layout serving both the closed spinner view and its
 * drop-down. getView and getDropDownView both call bindView. bindView inflates a row only when no
 * recycled view is given, and it keeps the name TextView in a holder stored as the view's tag.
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
import valvotec.model.General;

/**
 * Para birimlerini listeleyen adapter
 */
public class CurrencyAdapter extends ArrayAdapter<General> {
    
    /**
     * Listede gösterilecek para birimleri
     */
    private List<General> currencies;
    
    private LayoutInflater inflater;


    public CurrencyAdapter(Context context, List<General> objects){
        super(context, R.layout.item_currency, objects);
        this.currencies = objects;
        inflater = LayoutInflater.from(context);
    }

   
    /**
     * Reuses convertView when present and reads its holder from the tag. A new row is inflated
     * with a null parent, so it gets no layout params at inflate time. The name is rewritten on
     * every call, so a recycled row never keeps the previous item's text.
     */
    private View bindView(int position, View convertView, ViewGroup parent)
    {
        final General currency = getItem(position);
        CurrencyViewHolder holder;
        if (convertView == null) {
            holder = new CurrencyViewHolder();

            convertView = inflater.inflate(R.layout.item_currency, null, false);
            holder.nameText = convertView.findViewById(R.id.currency_name);
            convertView.setTag(holder);
        } else {
            holder = (CurrencyViewHolder) convertView.getTag();
        }
        holder.nameText.setText(currency.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private class CurrencyViewHolder {
        TextView nameText;
    }
}
