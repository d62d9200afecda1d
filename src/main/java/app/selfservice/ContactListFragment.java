/*
 * Shows a searchable contact directory that is fetched once from a server with Volley and parsed
 * by Gson into allProfiles, while filteredProfiles is the list the contact adapter draws and every
 * filter rebuilds in place. Tabs switch between the full person list ("-1") and category lists for
 * company ("0"), department ("1") and title ("2"). Picking a category entry narrows the contacts
 * through filterProfiles, and the back key returns to the category list. The search box filters by
 * name and first switches to the person tab. currentTab, filterText, selectedTab and lastQuery
 * outlive view recreation, so onCreateView and onCreateOptionsMenu can restore the tab highlight,
 * title and query.
 */
package app.selfservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactAdapter;
import app.adapters.ContactCategoryAdapter;
import app.util2.AppUtils;
import app.util2.DeviceUtils;

import adapter.ItemClickListener;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;

public class ContactListFragment extends Fragment{
    private Toolbar toolbar;
    private RelativeLayout progressLayout;
    private Button personelsTab;
    private RecyclerView contactRecycler,categoryRecycler;
    private ContactAdapter contactAdapter;
    /**
     * Master list, filled only by fetchContacts and only read elsewhere; every filter is rebuilt
     * from it.
     */
    private List<Profile> allProfiles;
    /**
     * The same instance is handed to ContactAdapter in onCreate, so it must be changed in place
     * with clear and add followed by a notify, never reassigned.
     */
    private List<Profile> filteredProfiles;
    /**
     * Distinct category values for the current tab; selectTab replaces it with the sorted copy,
     * and that copy is what the new category adapter holds.
     */
    private List<String> titles;
    private Gson gson;
    private ContactCategoryAdapter categoryAdapter;
    /**
     * Category value that currently narrows the contacts, empty when none; updateTitle appends it
     * to the toolbar title.
     */
    private String filterText = "";
    private LinearLayout tabsLayout;
    private HorizontalScrollView horizontalScrollView;
    /**
     * "-1" persons, "0" company, "1" department, "2" title; drives the filters, the title and the
     * back-key handling.
     */
    private String currentTab = "-1";
    /**
     * Tab button last passed to selectTab; onCreateView reapplies its highlight after the view is
     * recreated.
     */
    private View selectedTab = null;
    /**
     * Last search text, put back into the SearchView when the menu is rebuilt.
     */
    private String lastQuery;
    /**
     * Elapsed-realtime stamp of the last accepted contact tap, used to debounce taps.
     */
    private long lastClickTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allProfiles = new ArrayList<>();
        filteredProfiles = new ArrayList<>();
        titles = new ArrayList<>();
        Activity act = getActivity();
        if (act == null) {return;}
        // Created before any view exists so the adapter and its list outlive view recreation;
        // onCreateView only reattaches it.
        contactAdapter = new ContactAdapter(getContext(), filteredProfiles, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                // Taps within 1000 ms of the last accepted one are dropped, e.g. taps at 0 ms and
                // 400 ms open the detail screen once instead of stacking two detail fragments.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Profile profile = (Profile)object;
                Bundle bundle = new Bundle();

                bundle.putString("personCode", profile.getPersonelCode());
                Fragment newFragment = new ContactDetailFragment();
                newFragment.setArguments(bundle);
                // Replacing the content frame and adding to the back stack lets back return to
                // this list with its state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, "contactdetail").addToBackStack("contactdetail").commit();
            }

            @Override
            public void onItemLongClick(View view, Object object, int position) {

            }
        });
        gson = new Gson();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host or an earlier fragment left in the menu before this
        // menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.searchBar);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.contactListSearch));

        searchView.setOnQueryTextListener(queryListener);
        // Expanding the view before setting the query keeps a restored search visible; submit is
        // false, so the listener only runs its change callback.
        if (lastQuery != null && !lastQuery.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(lastQuery, false);
        }
    }


    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // The department and title tabs leave the strip scrolled right; the search moves to
            // the person tab, so the strip scrolls back left.
            if (currentTab.equals("1") || currentTab.equals("2")) {
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This will make the HorizontalScrollView scroll to the left
                        horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                    }
                });

            }

            // A visible category list means a category tab is active; the search switches to the
            // person tab, which also hides the category list.
            if (categoryRecycler.getVisibility() == View.VISIBLE)  {
                selectTab("-1", personelsTab);
            }

            // Rebuilt from allProfiles on each keystroke; the query is upper-cased with the
            // Turkish locale, so "ali" becomes "ALİ" and is matched case-sensitively as a
            // substring of getName, while an empty query restores every profile.
            filteredProfiles.clear();
            contactAdapter.notifyDataSetChanged();
            if (newText != null && !newText.isEmpty()) {
                for (Profile i : allProfiles) {
                    if (i.getName().contains(newText.toUpperCase(new Locale("tr")))) {
                        filteredProfiles.add(i);
                    }
                }
            } else {
                filteredProfiles.addAll(allProfiles);
            }

            contactAdapter.notifyDataSetChanged();
            lastQuery = newText;

            // Returning false leaves the SearchView's own handling in place.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Requires toolbar to be assigned on the line above, since updateTitle writes to it.
        updateTitle();


        // The host must be a BaseActivity for this cast to succeed.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
        }

        progressLayout = rootView.findViewById(R.id.progress);


        Button companysTab = rootView.findViewById(R.id.tabCompanys);
        Button departmentsTab = rootView.findViewById(R.id.tabDepartments);
        Button titlesTab = rootView.findViewById(R.id.tabTitles);

        categoryRecycler = rootView.findViewById(R.id.lvSearchCategoryList);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        tabsLayout = rootView.findViewById(R.id.lytTabs);


        personelsTab = rootView.findViewById(R.id.tabPersonels);

        horizontalScrollView = rootView.findViewById(R.id.horizontalScroll);

        contactRecycler = rootView.findViewById(R.id.recycleContactList);
        contactRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        contactRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        contactRecycler.setAdapter(contactAdapter);

        // categoryAdapter stays null until a category tab is first chosen; after a view recreation
        // this reattaches the adapter kept in the field.
        categoryRecycler.setAdapter(categoryAdapter);

        // Profiles survive view recreation, so the server is asked only when the list is empty; an
        // empty server result therefore leads to a new request the next time the view is created.
        if (allProfiles.isEmpty())
            fetchContacts();
        else
            progressLayout.setVisibility(View.GONE);



        // Each tab clears filterText before selectTab, so the new title carries no stale category
        // suffix.
        companysTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText = "";
                selectTab("0", view);
            }
        });
        departmentsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText = "";
                selectTab("1", view);
            }
        });
        titlesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText = "";
                selectTab("2", view);
            }
        });
        personelsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText = "";
                selectTab("-1",view);
            }
        });


        // Back Handle
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus for its key listener to receive the back key.
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back is consumed only while a category tab shows its narrowed contacts, and it
                // returns to that tab's category list; in the person tab, or when the category
                // list is already showing, it returns false so normal back navigation proceeds.
                if( keyCode == KeyEvent.KEYCODE_BACK
                        && categoryRecycler.getVisibility() != View.VISIBLE
                        && !currentTab.equals("-1"))
                {
                    // When no category values are held, the contacts are re-filtered with the
                    // current filterText before that text is cleared.
                    if (titles.size() == 0) {
                        filterProfiles(filterText,currentTab);
                    }
                    filterText = "";
                    updateTitle();
                    if (categoryAdapter != null)
                        categoryAdapter.notifyDataSetChanged();
                    categoryRecycler.setVisibility(View.VISIBLE);
                    contactRecycler.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // Restores the highlight after a view recreation; the department and title buttons sit at
        // the right of the strip, so the strip is scrolled there after layout.
        if (selectedTab != null) {
            if (currentTab.equals("1") || currentTab.equals("2")) {
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This will make the HorizontalScrollView scroll to the right
                        horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });

            }
            highlightTab(selectedTab);
        }




        return rootView;
    }


    private void fetchContacts() {

        // POST whose JSON body is built in getBody below; the reply is a GeneralResponse wrapper
        // with a data payload that holds the profile list.
        Request volleyRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String content) {

                GeneralResponse serviceResponse = gson.fromJson(content, GeneralResponse.class);
                if (!serviceResponse.isHasError()) {
                    // TypeToken keeps the generic element type so Gson can build a List of Profile
                    // instead of raw maps.
                    Type type = new TypeToken<List<Profile>>(){}.getType();
                    List<Profile> tempList = gson.fromJson(serviceResponse.getData(), type);
                    // Results are appended to both lists rather than replacing them.
                    filteredProfiles.addAll(tempList);
                    allProfiles.addAll(tempList);
                    contactAdapter.notifyDataSetChanged();
                }
                else {
                    Activity act = getActivity();
                    if (act == null) {return;}
                    // A reply the server marks as failed shows the server's own message, and the
                    // lists stay as they were.
                    AppUtils.showErrorSnackbar(act, serviceResponse.getMessage());
                }
                // The spinner is hidden and the list shown on both the success and the failure
                // branch.
                progressLayout.setVisibility(View.GONE);
                contactRecycler.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                contactRecycler.setVisibility(View.VISIBLE);

                NetworkResponse networkResponse = error.networkResponse;
                // No network response, e.g. a timeout or no connection, gets the generic service
                // error.
                if (networkResponse == null) {
                    if (getActivity() != null)
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    else if (getContext() != null)
                        Toast.makeText(getActivity(),getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only 400 and 500 show a message and log; any other status just hides the
                // spinner.
                switch (networkResponse.statusCode) {
                    case 400:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        }
                        else if (getContext() != null) {
                            Toast.makeText(getActivity(),"Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", "Hatal\u0131 \u0130stek");
                        break;

                    case 500:
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else if (getContext() != null)
                            Toast.makeText(getActivity(),getString(R.string.er_service), Toast.LENGTH_SHORT).show();

                        Log.i("Splash", "Sunucu Eri\u015fim Hatas\u0131");
                        break;
                    default:
                        break;
                }


            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is {"contactList":"1"} encoded as UTF-8.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("contactList","1");
                String requestBody = jsonObject.toString();
                byte[] body = null;
                try {
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
                return body;
            }

        };
        // The tag lets the queue cancel this request together with others sharing it.
        volleyRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(volleyRequest);
    }


    /**
     * For a category tab, titles gets each distinct value in first-seen order and then sorted, and
     * filteredProfiles gets the first profile of each value; e.g. companies A, B, A give titles
     * [A, B] and two profiles. The person tab restores all profiles and hides the category list.
     */
    private void selectTab(String filterType, View v) {

        currentTab = filterType;
        selectedTab = v;
        highlightTab(v);

        titles.clear();
        filteredProfiles.clear();
        switch (filterType) {
            case "0": // Company
                for (Profile p : allProfiles) {
                    if (!titles.contains(p.getCompany())) {
                        titles.add(p.getCompany());
                        filteredProfiles.add(p);
                    }
                }
                titles = DeviceUtils.sortTurkish(titles);
                break;
            case "1": // Department
                for (Profile p : allProfiles) {
                    if (!titles.contains(p.getDept())) {
                        titles.add(p.getDept());
                        filteredProfiles.add(p);
                    }
                }
                titles = DeviceUtils.sortTurkish(titles);
                break;
            case "2": // Title
                for (Profile p : allProfiles) {
                    if (!titles.contains(p.getTitle())) {
                        titles.add(p.getTitle());
                        filteredProfiles.add(p);
                    }
                }
                titles = DeviceUtils.sortTurkish(titles);
                break;
            default: // Personels
                filteredProfiles.addAll(allProfiles);
                contactAdapter.notifyDataSetChanged();

                categoryRecycler.setVisibility(View.GONE);
                contactRecycler.setVisibility(View.VISIBLE);
        }
        if (!filterType.equals("-1")) {
            // A fresh category adapter for each selection; tapping an entry narrows the contacts
            // to that value and swaps the category list for the contact list.
            categoryAdapter = new ContactCategoryAdapter(titles, filterType, new ItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int position) {
                    filterProfiles(object.toString(), filterType);
                    categoryRecycler.setVisibility(View.GONE);
                    contactRecycler.setVisibility(View.VISIBLE);
                }

                @Override
                public void onItemLongClick(View view, Object object, int position) {
                }
            });

            categoryRecycler.setAdapter(categoryAdapter);

            categoryRecycler.setVisibility(View.VISIBLE);
            contactRecycler.setVisibility(View.GONE);
        }
        updateTitle();
    }

    /**
     * Matches by substring containment, case-sensitive, so the term "Sales" also keeps "Sales
     * Support"; any tab value other than "0" or "1" filters by title.
     */
    private void filterProfiles(String term, String tabType) {
        filterText = term;
        filteredProfiles.clear();
        // filterText is set first so the title already shows the chosen value.
        updateTitle();
        if (tabType.equals("0")) {
            for (Profile p : allProfiles) {
                if (p.getCompany().contains(term)) {
                    filteredProfiles.add(p);
                }
            }
        } else if (tabType.equals("1")) {
            for (Profile p : allProfiles) {
                if (p.getDept().contains(term)) {
                    filteredProfiles.add(p);
                }
            }
        } else  {
            for (Profile p : allProfiles) {
                if (p.getTitle().contains(term)) {
                    filteredProfiles.add(p);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    // Highlight
    private void highlightTab(View v) {
        // Tabs are matched by button text, not identity, so a button from an earlier view still
        // highlights the same-labelled tab; every child of tabsLayout is cast to Button.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            Button tabButton = (Button)tabsLayout.getChildAt(i);
            if (tabButton.getText().toString().equals(((Button)v).getText().toString())) {
                // Lollipop and later tint the background when an activity is attached; otherwise a
                // colour filter is applied to the background drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (getActivity() != null)
                        tabButton.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                    else
                        tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                } else {
                    tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (getActivity() != null)
                        tabButton.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                    else
                        tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

                } else {
                    tabButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * The title is the tab's base string, with " - " and filterText appended when a filter is set;
     * the default case covers the person tab "-1".
     */
    private void updateTitle() {
        String title = "";
        switch (currentTab) {

            default:
                title = filterText.equals("") ? getString(R.string.contactListTitle) : getString(R.string.contactListTitle) + " - " + filterText;
                break;
            case "0":
                title = filterText.equals("") ? getString(R.string.contactListComp) : getString(R.string.contactListComp) + " - " + filterText;
                break;
            case "1":
                title = filterText.equals("") ? getString(R.string.contactListDept) : getString(R.string.contactListDept) + " - " + filterText;
                break;
            case "2":
                title = filterText.equals("") ? getString(R.string.contactListPos) : getString(R.string.contactListPos) + " - " + filterText;
                break;
        }
        toolbar.setTitle(title);
    }
}
