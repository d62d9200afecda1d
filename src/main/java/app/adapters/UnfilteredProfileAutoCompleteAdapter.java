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

import valvotec.model.Profile;

/**
 * Auto-complete adapter whose filter does not match the typed text: any non-null constraint
 * restores the full profile snapshot.
 */
public class UnfilteredProfileAutoCompleteAdapter extends ArrayAdapter<Profile>
{
    private List<Profile> originalList;
    private List<Profile> allItems;
    private List<Profile> filteredItems;
    private int resourceId;

    public UnfilteredProfileAutoCompleteAdapter(Context context, int resource, List<Profile> items)
    {
        super(context, resource, items);
        resourceId = resource;
        originalList = items;
        // items must be an ArrayList or this cast throws. The shallow clone keeps every profile,
        // because ArrayAdapter uses items as its backing list and clear() in publishResults
        // empties it.
        this.allItems = (List<Profile>) ((ArrayList<Profile>) items).clone();
        this.filteredItems = new ArrayList<Profile>();
    }

    Filter filter = new Filter()
    {
        @Override
        public String convertResultToString(Object resultValue)
        {
            // Selecting a suggestion puts the profile name into the text field.
            return ((Profile) resultValue).getName();
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // A null constraint returns empty results with count 0, which publishResults ignores.
            if (constraint != null)
            {
                filteredItems = new ArrayList<Profile>();
                // filteredItems is a new list on each call, so results already handed to
                // publishResults are never modified; it is filled from the snapshot each time.
                filteredItems.addAll(allItems);
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;

          }
            else
            {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            ArrayList<Profile> filteredList = (ArrayList<Profile>) results.values;


            if (results.count > 0)
            {
                try
                {
                    // clear() also empties originalList, since it is the same list object. If
                    // re-adding fails, the catch leaves the adapter empty.
                    clear();



                    for (Profile customer : filteredList)
                    {
                        add(customer);
                    }

                    notifyDataSetChanged();
                } catch (Exception ex)
                {
                    String error = ex.getMessage();
                    if (error != null) {
                        Log.e("AutoComplete", ex.getMessage());
                    }
                    clear();
                }
            }
        }
    };
    @Override
    public android.widget.Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int p, View v, ViewGroup g)
    {
        //view, bir liste öğesinin (list item) görünümü için kullanılıyor.

        if(v == null)
        {
            //LayoutInflater inflater değişkenin adı
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null)
            {
                /*inflate, belirli bir XML dosyasını (resourceId) bir görünüm (View) nesnesine genişletir (inflate eder).
                Bu işlem, XML dosyasında tanımlanan düzeni (layout) gerçek bir Java nesnesine dönüştürür.
                Bu nesne daha sonra kullanıcı arayüzünde görüntülenebilir.*/
                v = inflater.inflate(resourceId, null);
            }
        }

        Profile item = getItem(p);

        if (item != null)
        {
            // The resource layout's root must be a TextView. Its tag carries the profile id.
            TextView textView = (TextView) v;

            if (textView != null)
            {
                textView.setText(item.getName());
                textView.setTag(item.getUserId());
            }
        }

        // Returns the view for a specific item on the list

        return v;

    }
}
