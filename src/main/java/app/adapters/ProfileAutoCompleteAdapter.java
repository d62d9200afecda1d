/*
 * Supplies Profile entries to an ArrayAdapter with a custom Filter. The constructor gives
 * ArrayAdapter a copy of the input and keeps a separate full snapshot. performFiltering matches
 * the typed text against that snapshot on a background thread. publishResults then replaces the
 * adapter's shown items with the matches on the UI thread. getView draws each entry as a single
 * TextView holding the profile name, and convertResultToString turns a chosen result into its
 * name.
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import valvotec.model.Profile;

public class ProfileAutoCompleteAdapter extends ArrayAdapter<Profile> {
    private List<Profile> sourceList;
    /**
     * Row layout for getView, which casts its root to TextView, so the root must be a TextView.
     */
    private int layoutResource;

    private List<Profile> allProfiles;
    private List<Profile> filteredProfiles;

    public ProfileAutoCompleteAdapter(Context context, @LayoutRes int layoutResource, @NonNull List<Profile> objects) {
        super(context, layoutResource, new ArrayList<>(objects));

        this.layoutResource = layoutResource;
        this.sourceList = objects;

        // Requires an ArrayList; any other List fails this cast. The snapshot is shallow and taken
        // once. publishResults clears and refills the adapter's own copy, never the caller's list,
        // and filtering always scans this snapshot, never the shown list.
        allProfiles = (List<Profile>) ((ArrayList<Profile>) objects).clone();
        filteredProfiles = new ArrayList<>();
    }

    /**
     * One Filter instance, kept in this field and returned by getFilter on every call.
     */
    Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Profile)resultValue).getName();
        }

        // matches names starting or ending with the text, or having a word that starts with it
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields empty results with count 0, which publishResults ignores,
            // so the shown list stays as it was.
            if (constraint != null) {

                // A fresh list is built on every call and handed out as results.values.
                List<Profile> filteredProfiles = new ArrayList<>();

                for (Profile profile : allProfiles) {
                    // Checks the whole name first, lowercasing both sides. For the name "Alpha
                    // Beta", "ta" matches by ending. "be" fails both checks and falls to the word
                    // check below, where "beta" starts with it.
                    if (profile.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                            profile.getName().toLowerCase().endsWith(constraint.toString().toLowerCase())){
                        filteredProfiles.add(profile);
                    }else{
                        String[] checkList = profile.getName().toLowerCase().split(" ");
                        for (String check : checkList){
                            String checkConstraint = constraint.toString();
                            if(check.startsWith(checkConstraint.toLowerCase())){
                                filteredProfiles.add(profile);
                                // Stops at the first matching word, so a profile is added at most
                                // once.
                                break;
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredProfiles;
                filterResults.count = filteredProfiles.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering hands back an ArrayList whenever count can
            // be above 0; when count is 0, values may be null and is not read.
            ArrayList<Profile> profileList = (ArrayList<Profile>) results.values;
            // With no matches nothing is cleared, so the previous entries stay shown.
            if (results.count > 0) {
                try {
                    ProfileAutoCompleteAdapter.this.clear();
                    for (Profile s : profileList) {
                        ProfileAutoCompleteAdapter.this.add(s);
                    }
                    ProfileAutoCompleteAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("AutoComplete", e.getMessage());

                    ProfileAutoCompleteAdapter.this.clear();
                }
            }

        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflates only when no recycled view is given. The null root means the row layout's own
        // layout parameters are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return null;
            }
            convertView = inflater.inflate(layoutResource, null);
        }

        Profile profile = getItem(position);

        if (profile != null) {
            TextView textView = (TextView) convertView;
            if (textView != null) {
                textView.setText(profile.getName());
                // The tag stores the getPersonelCode value next to the shown name.
                textView.setTag(profile.getPersonelCode());
            }
        }
        return convertView;
    }
}
