/*
 * Supplies product suggestions to an auto-complete field. A custom filter matches typed text
 * against a master copy of the product list and refills the displayed list. The constructor clones
 * the given list into allProducts. ArrayAdapter's clear and add change the caller's list, while
 * the master copy stays complete for later searches. performFiltering builds matches into a shared
 * scratch list and returns a copy. publishResults then replaces the adapter's contents with those
 * matches. getView shows each product's name and tags the row with the product code.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valvotec.model.Product;

/**
 * Ürün AutoComplete Adapter
 */
public class ProductAutoCompleteAdapter extends ArrayAdapter<Product> {

    /**
     * Adapterde kullanılacak layout kaynağının değişkeni
     */
    private int layoutResource;

    /**
     * Adapterde gösterilecek ürün listesi
     */
    private List<Product> items;

    /**
     * Tam ürün listesinin kopyası
     */
    private List<Product> allProducts;

    /**
     * Filtreye uyan ürünlerin listesi
     */
    private List<Product> filteredProducts;

    /**
     * Adapterin constructor metodu
     * @param context  Adapterin çağırıldığı ekran context
     * @param layoutResource  Adapterde kullanılacak layout kaynağı
     * @param items  Adapterde gösterilecek ürün listesi
     */
    public ProductAutoCompleteAdapter(Context context, int layoutResource, List<Product> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.items = items;
        // The cast requires an ArrayList; clone gives a shallow copy with the same Product objects
        // but a separate list.
        allProducts = (List<Product>) ((ArrayList<Product>) items).clone();
        filteredProducts = new ArrayList<>();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated only when no recycled view is offered.
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater!=null){
                convertView= layoutInflater.inflate(layoutResource,null);
            }
        }

        Product product=getItem(position);
        if(product!=null){
            // The layout's root view must be a TextView, because the row view itself receives the
            // text.
            TextView textView = (TextView)convertView;
            if(textView!=null){
                textView.setText(product.getName());
                // The product code travels with the row as its tag.
                textView.setTag(product.getCode());
            }
        }

        return convertView;
    }

    /**
     * Ürünleri ad başlangıcına, sonuna ve addaki kelimelerin başlangıcına göre filtreleyen filtre
     */
    Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue)
        {
            // Sets the text placed in the input field when a suggestion is picked.
            return ((Product) resultValue).getName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread. A product matches if its lowercased name starts
            // or ends with the text, or if any space-separated word starts with it. For "ca", "Red
            // Cable" matches through "cable".
            if (constraint != null) {
                filteredProducts.clear();
                Loop: for (Product product : allProducts) {
                    if (product.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()) || product.getName().toLowerCase().endsWith(constraint.toString().toLowerCase()))
                    {
                        filteredProducts.add(product);
                    }
                    else
                    {
                        String[] wordsInName=product.getName().toLowerCase().split(" ");
                        for (String word : wordsInName) {
                            if (word.startsWith(constraint.toString().toLowerCase()))
                            {
                                filteredProducts.add(product);
                                // Jumps to the next product, so a name with several matching words
                                // is added only once.
                                continue Loop;
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                // A copy of the shared list is returned, because the next filtering run clears it.
                filterResults.values = new ArrayList<>(filteredProducts);
                filterResults.count = filteredProducts.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, so publishResults leaves
                // the list unchanged.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            ArrayList<Product> filteredList = (ArrayList<Product>) results.values;
            // No matches leaves the previous suggestions in place; only a non-empty result
            // replaces them.
            if (results.count > 0) {
                try {
                    clear();
                    for (Product product : filteredList) {
                        add(product);
                    }
                    // Runs on the UI thread, so the list change and refresh happen where the view
                    // is drawn.
                    notifyDataSetChanged();
                } catch (Exception ex) { if(ex.getMessage()!=null){Log.e("AutoComplete", ex.getMessage());} clear();}
            }
        }
    };
}
