/*
 * Shows the meetings for one chosen day, fetched from a web service, with a date timeline to pick
 * the day, a search box to filter the list and a button that opens the new-meeting screen.
 * onCreate reads the user id, company code and user from the arguments and builds the adapter over
 * shownMeetings. onCreateView wires the views, starts a contact load and loads today's meetings.
 * loadMeetings fills allMeetings, then runs queryListener, which rebuilds shownMeetings from it
 * using searchQuery. selectedDate lets a reply for an older request be dropped, and searchQuery
 * keeps the filter across reloads and menu rebuilds.
 */
package app.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import base.BaseActivity;

import adapter.ItemClickListener;

import app.adapters.MeetingAdapter;
import app.util2.AppUtils;

import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.google.gson.reflect.TypeToken;

import valvotec.library.datetimepicker.DatePickerTimeline;
import valvotec.library.datetimepicker.MonthView;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Meetings;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class MeetingListFragment extends Fragment {

    private RecyclerView meetingsList;
    private String userId;
    private String companyCode;
    /**
     * Last date passed to loadMeetings, as day.month.year without leading zeros; replies are
     * matched against it and pull-to-refresh reloads it.
     */
    private String selectedDate;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyBox;
    private RelativeLayout progressLayout, contentLayout;
    private MeetingAdapter adapter;
    /**
     * Every meeting from the latest accepted reply, before any search filtering.
     */
    private List<Meetings> allMeetings;
    private User user;
    /**
     * Set up in onCreate with the date format the service sends and used to parse every reply.
     */
    private Gson gson;
    /**
     * Last text seen by queryListener; it is null before any typing, and the filter then shows all
     * meetings.
     */
    private String searchQuery;
    /**
     * The very list object handed to the adapter, so it is only cleared and refilled in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<Meetings> shownMeetings;
    /**
     * Filled by loadContacts; here it is only cleared, appended to and tested for emptiness.
     */
    private List<Profile> contacts;

    /**
     * Both lists are emptied and the adapter told at once, so the previous day's meetings
     * disappear while the new day loads. selectedDate is set before the request goes out so the
     * reply can be matched to it.
     */
    private void loadMeetings(String date) {
        allMeetings.clear();
        shownMeetings.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        selectedDate = date;
        Request<String> loadRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/meetingsinroom",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response for a day other than the last one requested is ignored.
                        if (!date.equals(selectedDate))
                            return;

                        // A reply flagged hasError leaves the list empty and only stops the
                        // spinner at the end; the data field carries the meeting list as JSON.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<Meetings> at runtime, which a plain class literal cannot.
                            Type listType = new TypeToken<List<Meetings>>() {
                            }.getType();
                            List<Meetings> loadedForms = gson.fromJson(generalResponse.getData(), listType);

                            // Cleared again because two replies for the same date, such as from
                            // two quick refreshes, both pass the date check and would otherwise
                            // stack up.
                            allMeetings.clear();
                            allMeetings.addAll(loadedForms);
                            // The loaded meetings are shown filtered by the current search text.
                            queryListener.onQueryTextChange(searchQuery);
                            adapter.notifyDataSetChanged();
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            // The empty box depends on the full result, not on shownMeetings, so a
                            // search that matches nothing shows an empty list rather than the
                            // empty box.
                            if (loadedForms.size() == 0) {
                                emptyBox.setVisibility(View.VISIBLE);
                                meetingsList.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                                meetingsList.setVisibility(View.VISIBLE);
                            }
                            // Opens the meeting passed in the arguments once the list has loaded
                            if (getArguments() != null && !getArguments().getString("id", "-1").equals("-1")) {
                                String meetingId = getArguments().getString("id", "");
                                // The id is removed so later reloads from a date change or refresh
                                // do not open the same meeting again.
                                getArguments().remove("id");
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", userId);
                                bundle.putString("meetingId", meetingId);
                                bundle.putString("companyCode", companyCode);
                                bundle.putString("userName",getArguments().getString("userName"));

                                MeetingDetailFragment meetingDetail = new MeetingDetailFragment();
                                meetingDetail.setArguments(bundle);
                                // Gives the detail screen a reference back to this list.
                                meetingDetail.setTargetFragment(MeetingListFragment.this, 0);

                                if (getActivity() == null)
                                    return;

                                // Replace plus back stack means Back returns to this list.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, meetingDetail, "meetingdetail").addToBackStack("meetingdetail").commit();

                            }

                        }
                        refreshLayout.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar needs an attached activity; the spinner is stopped either way.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                refreshLayout.setRefreshing(false);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();
                parameters.addProperty("userId", userId);
                parameters.addProperty("startDate", date);
                String parameterString = parameters.toString();
                byte[] body = null;
                if (parameterString != null) {
                    try {
                        body = parameterString.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameterString, "utf-8");
                        return null;
                    }
                }
                return body;
            }
        };
        // The shared tag lets every request marked with it be cancelled together through the
        // queue.
        loadRequest.setTag("MEP_WF");
        // Requests go through one shared queue tied to the host activity's context.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(loadRequest);

    }

    /**
     * The list is cleared before the request, and the reply's contacts are appended; a reply
     * flagged hasError shows the server's own message instead.
     */
    private void loadContacts(){
        contacts.clear();
        Request<String> request=new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/contacts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse=gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // Same TypeToken approach as the meetings reply, here for a list of Profile.
                    Type listType = new TypeToken<List<Profile>>() {}.getType();
                    List<Profile> loadedContacts = gson.fromJson(generalResponse.getData(), listType);

                    contacts.addAll(loadedContacts);
                }
                else {
                    if (getActivity() == null)
                        return;
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject parameters = new JsonObject();
                // The contacts service takes only this one flag as its body, encoded the same way
                // as the meetings request.
                parameters.addProperty("contactList", "1");
                String parameterString = parameters.toString();
                byte[] body = null;
                if (parameterString != null) {
                    try {
                        body = parameterString.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameterString, "utf-8");
                        return null;
                    }
                }
                return body;
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Filters allMeetings into shownMeetings by a case-insensitive substring match on meeting name
     * or adding user. Both sides are upper-cased with the Turkish locale so dotted and dotless i
     * match the Turkish way: typing "ist" becomes "İST" and matches a name containing "İst".
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView itself.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Cleared and announced first so the adapter never shows items that are being rebuilt.
            shownMeetings.clear();
            adapter.notifyDataSetChanged();
            // Null or empty text skips matching and shows every loaded meeting.
            if (newText != null && !newText.isEmpty()) {
                for (Meetings meeting : allMeetings
                ) {
                    if (meeting.getMeetingName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) || meeting.getMeetingAddUser().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))))
                        shownMeetings.add(meeting);
                }
            } else
                shownMeetings.addAll(allMeetings);
            adapter.notifyDataSetChanged();
            // Saved after filtering so loadMeetings and onCreateOptionsMenu can apply the same
            // text again later.
            searchQuery = newText;
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Dates in replies are read with a literal T and Z in the pattern.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            // The user arrives as a JSON string and is parsed with a default Gson.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        if (getActivity() == null)
            return;
        // Lists and adapter are created only when a host activity is present.
        allMeetings = new ArrayList<>();
        shownMeetings = new ArrayList<>();
        contacts=new ArrayList<>();
        // The adapter shows shownMeetings directly, so search and reloads reach the screen through
        // notifyDataSetChanged alone.
        adapter = new MeetingAdapter(shownMeetings, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {

                if (getActivity() != null) {
                    // The clicked item is cast to Meetings, and its meeting code becomes the
                    // detail screen's meetingId.
                    Meetings selectedMeeting = (Meetings) item;
                    Bundle bundle = new Bundle();
                    MeetingDetailFragment meetingDetail = new MeetingDetailFragment();
                    bundle.putString("userId", userId);
                    bundle.putString("meetingId", selectedMeeting.getMeetingCode());
                    bundle.putString("companyCode", companyCode);
                    bundle.putString("userName",getArguments().getString("userName"));
                    meetingDetail.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, meetingDetail, "meetingdetail").addToBackStack("meetingdetail").commit();
                }
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items already in the menu from showing up twice next to this
        // fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint("Toplantı Ara...");
        searchView.setOnQueryTextListener(queryListener);
        // A non-empty saved search reopens the search box with that text; false means it is not
        // submitted.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is handed to the host, so the host activity must be a BaseActivity.
        View view = inflater.inflate(R.layout.fragment_meeting, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Toplantı Takvimi");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity)getActivity()).setToolbar(toolbar);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout=view.findViewById(R.id.content);
        emptyBox = view.findViewById(R.id.llEmptyBox);
        meetingsList = view.findViewById(R.id.recyclerMeetings);
        meetingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size lets the list skip re-measuring itself when items change.
        meetingsList.setHasFixedSize(true);
        meetingsList.setAdapter(adapter);

        FloatingActionButton addMeeting = view.findViewById(R.id.newMeeting);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        // Pull-to-refresh reloads whichever day is currently selected.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMeetings(selectedDate);
            }
        });
        // Opens the new-meeting screen with the user passed as JSON, along with the name and email
        // from this fragment's arguments.
        addMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                MeetingNewFragment newMeetingFragment = new MeetingNewFragment();
                bundle.putString("userId", userId);
                bundle.putString("companyCode", companyCode);
                bundle.putString("user", gson.toJson(user));
                bundle.putString("userName",getArguments().getString("userName"));
                bundle.putString("email",getArguments().getString("email"));
                newMeetingFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newMeetingFragment, "newmeeting").addToBackStack("newmeeting").commit();
            }
        });
        // Contacts are fetched only while the list is empty, so when the view is rebuilt on the
        // same instance, for example after Back, they are not fetched again.
        if(contacts.isEmpty())
            loadContacts();
        DatePickerTimeline timeline = view.findViewById(R.id.timeline);
        Calendar calendar = Calendar.getInstance();
        // Dates can be picked from today up to the same day one year ahead.
        timeline.setFirstDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timeline.setLastDate(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timeline.setDateLabelAdapter(new MonthView.DateLabelAdapter() {
            @Override
            public CharSequence getLabel(Calendar calendar, int index) {
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Month labels read month/year with the month counted from 1; year % 2000 drops
                // the leading part, so 2005 shows as 5, not 05.
                return Integer.toString(month + 1) + "/" + year % 2000;
            }
        });
        timeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, int index) {
                // The picker's month is 0-based, so one is added; day 5 with month index 2 gives a
                // string starting 5.3. with no zero padding, matching the format the service
                // expects.
                loadMeetings(day + "." + (month + 1) + "." + year);
            }
        });
        timeline.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Today's meetings are loaded directly in the same day.month.year form, so each new view
        // starts on today whatever day was picked before.
        loadMeetings(calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR));

        return view;
    }
}
