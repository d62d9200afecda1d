/*
 * Shows a paged, filterable list of overtime requests for the user id in the arguments, fetched
 * from a workflow service with Volley POST requests. onCreate reads the user fields and picks the
 * starting status filter. onCreateView wires the status buttons, swipe refresh and endless
 * scrolling, and all of them call loadOvertimes, which appends one page of results to the list the
 * adapter shows. A fresh load clears the list and bumps a generation counter so that answers to
 * older requests are dropped. Tapping a row or the add button swaps the content frame for a detail
 * or new-request screen and keeps this one on the back stack.
 */
package app.tallebex;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.OvertimeAdapter;
import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Overtime;
import valvotec.model.RequestSingleton;

public class OvertimeListFragment extends Fragment implements ReloadListener {

    /**
     * Each label is the first child of its status button; the selected button's label turns white
     * and the other two turn blue.
     */
    private TextView allLabel;
    private TextView openLabel;
    private TextView acceptedLabel;

    private RelativeLayout allButton;
    private RelativeLayout openButton;
    private RelativeLayout acceptedButton;

    /**
     * loadItemsLayout is shown at the list's bottom while a further page loads; progressLayout
     * gives way to contentLayout once any answer, success or error, arrives.
     */
    private RelativeLayout loadItemsLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout progressLayout;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Created once in onCreate and handed to the adapter; afterwards it is only cleared or
     * appended in place, so the adapter keeps seeing the same list.
     */
    private List<Overtime> overtimes;
    private EndlessScrollListener scrollListener;
    private OvertimeAdapter adapter;
    private Gson gson;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;

    /**
     * Starts at -1, a value no list size can equal, so the onLoadMore check passes whenever
     * loading is false.
     */
    private int lastListSize = -1;
    /**
     * Time of the last accepted row tap, in SystemClock.elapsedRealtime milliseconds.
     */
    private long lastClickTime = 0;
    /**
     * True from the start of loadOvertimes until a current-generation answer arrives; it keeps
     * scrolling from starting a second page request in parallel.
     */
    private boolean loading = false;
    /**
     * Raised by every fresh load; load-more requests reuse the current value so their answers
     * still count.
     */
    private int requestGeneration = 0;
    /**
     * statusCode is "A" for the open filter, "B" for accepted and "" for all. lastOvertimeId is
     * the id of the last item in the most recent non-empty page.
     */
    private String statusCode, userId, personName, companyCode,lastOvertimeId;


    /**
     * With isInit true the list is emptied and refetched from its start; with false the next page
     * is appended to what is already shown.
     */
    private void loadOvertimes(final boolean isInit) {

        loading = true;
        // Example: an open-filter load runs as generation 1, then the user taps accepted, making
        // it 2; when the generation-1 answer arrives it is ignored, so old-filter rows never land
        // in the new list.
        final int generation = isInit ? ++requestGeneration : requestGeneration;

        // The list is cleared before the request is queued, so the body built later asks for the
        // range starting at 0.
        if (isInit) {
            refreshLayout.setRefreshing(true);
            overtimes.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();

        }

        StringRequest postDemRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/overtimes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stale answers return before touching the list or the UI; the newer request
                // resets loading and the spinners when it completes.
                if (generation != requestGeneration)
                    return;

                // The envelope carries an error flag, a message and a data payload that holds the
                // page of overtimes.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    Type listType = new TypeToken<ArrayList<Overtime>>() {
                    }.getType();
                    // This local list shadows the field, hence the OvertimeListFragment.this
                    // qualifier on the next line.
                    ArrayList<Overtime> overtimes = gson.fromJson(generalResponse.getData(), listType);

                    OvertimeListFragment.this.overtimes.addAll(overtimes);

                    // Leaves lastOvertimeId on the page's final item; an empty page keeps the
                    // earlier value.
                    for (Overtime overtime : overtimes) {
                        lastOvertimeId = overtime.getId();
                    }
                    adapter.notifyDataSetChanged();

                    // An id passed in the arguments opens its detail screen once
                    if (!getArguments().getString("id", "-1").equals("-1")) {

                        // Removing the id makes the detail open only after the first successful
                        // page, not on later pages or refreshes.
                        String pushId = getArguments().getString("id", "");
                        getArguments().remove("id");

                        Bundle arguments = new Bundle();

                        arguments.putString("userId", userId);
                        arguments.putString("overtimeId", pushId);
                        arguments.putString("companyCode", companyCode);
                        arguments.putString("personName", personName);
                        // The detail screen also gets the current filter under the key
                        // "durumCode".
                        arguments.putString("durumCode", statusCode);

                        Fragment overtimeDetailFragment = new OvertimeDetailFragment();
                        overtimeDetailFragment.setArguments(arguments);
                        overtimeDetailFragment.setTargetFragment(OvertimeListFragment.this, 0);
                        if (getActivity() == null)
                            return;
                        // The list is replaced in the content frame and put on the back stack, so
                        // Back returns to it.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, overtimeDetailFragment, "permdetail").addToBackStack("permdetail")
                                .commit();

                    }
                } else {
                    if (getActivity() == null)
                        return;
                    AppUtils.showMessage(getActivity(), generalResponse.getMessage());
                }
                // Reached after a success or a server-reported error; it ends every loading
                // indicator and re-enables paging.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.setRefreshing(false);
                // INVISIBLE rather than GONE keeps the indicator's space in the layout.
                loadItemsLayout.setVisibility(View.INVISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same generation check as the success path, so a failed stale request neither
                // shows a message nor clears the loading state of the newer one.
                if (generation != requestGeneration)
                    return;
                if (getActivity() != null)
                    AppUtils.showMessage(getActivity(), getString(R.string.er_service));

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.setRefreshing(false);
                loadItemsLayout.setVisibility(View.INVISIBLE);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built when Volley asks for it, so the page range comes from the list
                // size at that moment.
                String requestBody = buildRequestBody();

                byte[] body = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not expected to run.
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                }
                return body;
            }

        };


        // Requests share this tag on the app-wide queue obtained from RequestSingleton.
        postDemRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postDemRequest);

    }

    /**
     * Builds the JSON body with userId, the status filter and a ten-wide window over the list.
     * Example: with 20 rows loaded, first is 20 and last is 30; after a fresh load, first is 0 and
     * last is 10.
     */
    private String buildRequestBody() {

        JsonObject obj = new JsonObject();

        obj.addProperty("userId", userId);
        obj.addProperty("status", statusCode);
        obj.addProperty("first", overtimes.size());
        obj.addProperty("last", overtimes.size() + 10);

        return obj.toString();
    }

    /**
     * Only records the request in dirty; the list is not refetched here.
     */
    @Override
    public void onReloadRequested() {
        dirty = true;
    }

    private boolean dirty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
        }

        overtimes = new ArrayList<>();

        // Parses dates written with milliseconds and a literal Z, such as
        // "2020-01-31T08:00:00.000Z".
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // Row taps open the detail screen for the tapped overtime; long taps do nothing.
        adapter = new OvertimeAdapter(overtimes, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {

                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Overtime overtime = (Overtime) data;

                Bundle arguments = new Bundle();
                arguments.putString("userId", userId);
                arguments.putString("personName", personName);
                arguments.putString("companyCode", companyCode);
                arguments.putString("overtimeId", overtime.getId());

                Fragment overtimeDetailFragment = new OvertimeDetailFragment();
                overtimeDetailFragment.setArguments(arguments);
                overtimeDetailFragment.setTargetFragment(OvertimeListFragment.this, 0);
                // Assumes the fragment is still attached; getActivity() is used without a null
                // check here.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, overtimeDetailFragment, "overtimedetail")
                        .addToBackStack(OvertimeListFragment.class.getSimpleName())
                        .commit();

            }

            @Override
            public void onItemLongClick(View view, Object data, int position) {

            }
        });

        // With no "id" argument the list opens on the open filter; with an id it opens on all, so
        // the requested item can be found.
        if (getArguments().getString("id", "-1").equals("-1"))
            statusCode = "A";
        else
            statusCode = "";

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu so no items from an earlier screen remain on this toolbar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_overtime_dem_list, container, false);

        Toolbar topToolBar = mainView.findViewById(R.id.toolbar);
        topToolBar.setTitle("Ek Mesai Taleplerim");
        topToolBar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(topToolBar);

        acceptedButton = mainView.findViewById(R.id.btn_status_accepted);
        openButton = mainView.findViewById(R.id.btn_status_open);
        allButton = mainView.findViewById(R.id.btn_status_all);
        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
        loadItemsLayout = mainView.findViewById(R.id.loadItemsLayout_recyclerView);
        // Each status button must hold its TextView as child 0, or this cast fails.
        allLabel = (TextView) allButton.getChildAt(0);
        openLabel = (TextView) openButton.getChildAt(0);
        acceptedLabel = (TextView) acceptedButton.getChildAt(0);
        progressLayout = mainView.findViewById(R.id.progress);
        contentLayout = mainView.findViewById(R.id.content);

        // The add button opens the new-request screen, passing lastOvertimeId, which is null until
        // a page with items has loaded.
        FloatingActionButton fab = mainView.findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle arguments = new Bundle();
                arguments.putString("userId", userId);
                arguments.putString("overtimeId", lastOvertimeId);
                arguments.putString("personName", personName);
                arguments.putString("companyCode", companyCode);

                Fragment dialogFragment = new OvertimeNewFragment();
                dialogFragment.setArguments(arguments);
                dialogFragment.setTargetFragment(OvertimeListFragment.this, 0);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, dialogFragment, "overtimenew").addToBackStack("overtimenew")
                        .commit();

            }
        });

        // Each status button highlights itself, dims the other two, sets statusCode and starts a
        // fresh load.
        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedLabel.setTextColor(Color.WHITE);
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusCode = "B";
                loadOvertimes(true);

            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                allLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                // The empty code is the all filter.
                statusCode = "";
                loadOvertimes(true);

            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                openLabel.setTextColor(Color.WHITE);
                acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusCode = "A";
                loadOvertimes(true);

            }
        });

        // Matches the button highlight to the filter chosen in onCreate; any code other than "A"
        // or "B" highlights all.
        if (statusCode.equals("A")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else if (statusCode.equals("B")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedLabel.setTextColor(Color.WHITE);
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allLabel.setTextColor(Color.WHITE);
            acceptedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        }

        // A pull to refresh reloads the current filter from the first page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOvertimes(true);
            }
        });

        RecyclerView recyclerView = mainView.findViewById(R.id.recycleDemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // onLoadMore fires as the user scrolls near the end of the list; resetState in
        // loadOvertimes clears its paging state along with the list.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The loading flag keeps a page request from starting while another is in flight.
                if (!loading && lastListSize != overtimes.size()) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadOvertimes(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Must run after refreshLayout, the labels and scrollListener are assigned, since
        // loadOvertimes uses them. It runs each time the view is created, including on return from
        // the back stack, so the list is always refetched from the start.
        loadOvertimes(true);

        return mainView;
    }

}
