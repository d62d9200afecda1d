/*
 * Shows a paged list of TalleBex items for the user passed in the arguments, loaded with Volley
 * POST requests and filtered by three status buttons. onCreate reads the arguments and builds the
 * adapter, whose click handler opens a detail fragment. onCreateView wires the filter buttons,
 * pull-to-refresh and endless scrolling, then starts a clearing load. loadVehicleTasks queues a
 * request whose body is built from the current list size and status filter, and the response
 * appends to the same list the adapter displays. onStop cancels queued requests and, if a load was
 * cut off, onStart starts it again.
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

import app.adapters.TalleBexDemandAdapter;
import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.TalleBex;

public class TalleBexDemandListFragment extends Fragment implements ReloadListener {

    private RelativeLayout contentLayout, progressLayout;
    private String userId, overtimeId, companyCode;
    private String personName;
    /**
     * Set true when a request is queued and back to false in both response callbacks and in
     * onStop; onLoadMore checks it so scrolling does not queue another page while one is in
     * flight.
     */
    private boolean loading = false;
    private TalleBexDemandAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate and is never reassigned, only
     * cleared and appended, so adapter.notifyDataSetChanged() is enough to show changes.
     */
    private List<TalleBex> vehicleTasks;

    private Gson gson;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Starts at -1, which never equals a list size, so the size check in onLoadMore passes
     * whatever the list holds.
     */
    private int lastListSize = -1;

    private RelativeLayout allButton, openButton, acceptedButton, loadItemsLayout;
    private TextView allStatusText, openStatusText, acceptedStatusText;
    /**
     * Sent as the status field of the request body: "0" for the open button, "1" for the accepted
     * button and an empty string for the all button.
     */
    private String statusFilter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Time of the last accepted item tap, in elapsedRealtime milliseconds, used to ignore fast
     * repeat taps.
     */
    private long lastClickTime = 0;
    private boolean destroyed = false;
    /**
     * The request most recently queued by loadVehicleTasks, kept so a clearing load can cancel it
     * before its response appends to the emptied list.
     */
    private StringRequest pendingRequest;
    /**
     * Set by onStop when it cuts off a running load, and cleared again by every call to
     * loadVehicleTasks.
     */
    private boolean reloadOnStart = false;

    public TalleBexDemandListFragment() {
        // Required empty public constructor
    }

    @Override
    public void markDestroyed() {
        destroyed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            personName = getArguments().getString("personName");
            companyCode = getArguments().getString("companyCode");
        }
        vehicleTasks = new ArrayList<>();
        // The trailing Z is quoted, so Gson matches it as a literal character and the pattern
        // applies no zone offset when it parses dates.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        adapter = new TalleBexDemandAdapter(vehicleTasks, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Taps less than 1000 ms after the last accepted one are dropped. For example,
                // taps at 5000 ms and 5600 ms differ by 600, so the second returns here and the
                // detail fragment is not pushed twice.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Listeden seçilen araç görevini göster
                TalleBex talleBex = (TalleBex) item;

                //öncelikle fragmanı oluştur
                Bundle arguments = new Bundle();
                arguments.putString("userId", userId);
                arguments.putString("personName", personName);
                arguments.putString("companyCode", companyCode);
                arguments.putString("talleBexId", talleBex.getId());
                Fragment fragment = new TalleBexDetailFragment();
                fragment.setArguments(arguments);
                // The detail fragment replaces this one on the back stack. Going back rebuilds
                // this view through onCreateView, which runs a fresh clearing load.
                fragment.setTargetFragment(TalleBexDemandListFragment.this, 0);

                //daha sonra fragment manager ile yerleştir
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "overtimedetail").addToBackStack(TalleBexDemandListFragment.class.getSimpleName()).commit();


            }

            @Override
            public void onItemLongClick(View v, Object data, int position) {

            }


        });



        // Set here rather than in onCreateView, so a filter chosen by the user survives the view
        // being rebuilt after returning from the back stack; the block in onCreateView then
        // restores the matching highlight.
        statusFilter = "0";
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes any items already in the menu, so this screen shows no options items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vehicle_task_dem_list, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);

        toolbar.setTitle("Araç Görev Taleplerim");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        acceptedButton = v.findViewById(R.id.btn_status_accepted);
        openButton = v.findViewById(R.id.btn_status_open);
        allButton = v.findViewById(R.id.btn_status_all);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        loadItemsLayout = v.findViewById(R.id.loadItemsLayout_recyclerView);
        // Each status button's first child is cast to TextView, so its text color can be switched;
        // a layout whose first child is another view type would throw here.
        allStatusText = (TextView) allButton.getChildAt(0);
        openStatusText = (TextView) openButton.getChildAt(0);
        acceptedStatusText = (TextView) acceptedButton.getChildAt(0);
        progressLayout = v.findViewById(R.id.progress);
        contentLayout = v.findViewById(R.id.content);

        FloatingActionButton fab_add = v.findViewById(R.id.fab_add);
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle arguments = new Bundle();
                arguments.putString("userId", userId);
                arguments.putString("overtimeId", overtimeId);
                arguments.putString("personName", personName);
                arguments.putString("companyCode", companyCode);
                Fragment fragment = new TalleBexNewFragment();
                fragment.setArguments(arguments);
                fragment.setTargetFragment(TalleBexDemandListFragment.this, 0);
                // Opens the form for a new item, with this list as its target and a back stack
                // entry named vehicletasknew.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment,
                                "vehicletasknew").addToBackStack("vehicletasknew")
                        .commit();
            }
        });

        acceptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter button highlights itself, resets the other two, and sets
                // statusFilter before loading, because the request body reads the filter when it
                // is built.
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedStatusText.setTextColor(Color.WHITE);
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "1";
                loadVehicleTasks(true);

            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_selected_button_background);
                openButton.setBackgroundResource(R.drawable.status_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                allStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "";
                loadVehicleTasks(true);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.status_button_background);
                openButton.setBackgroundResource(R.drawable.status_selected_button_background);
                acceptedButton.setBackgroundResource(R.drawable.status_button_background);
                openStatusText.setTextColor(Color.WHITE);
                acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
                statusFilter = "0";
                loadVehicleTasks(true);
            }
        });

        // Restores the highlight for the filter kept from onCreate or from an earlier view of this
        // fragment.
        if (statusFilter.equals("0")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            openStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else if (statusFilter.equals("1")) {
            allButton.setBackgroundResource(R.drawable.status_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_selected_button_background);
            acceptedStatusText.setTextColor(Color.WHITE);
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            allStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
        } else {
            allButton.setBackgroundResource(R.drawable.status_selected_button_background);
            openButton.setBackgroundResource(R.drawable.status_button_background);
            acceptedButton.setBackgroundResource(R.drawable.status_button_background);
            allStatusText.setTextColor(Color.WHITE);
            acceptedStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));
            openStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_800));

        }


        // set up a listener for when the user "pulls to refresh"
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears the list and reloads from the first page with the current filter.
                loadVehicleTasks(true);
            }
        });
        RecyclerView recyclerView = v.findViewById(R.id.recycleDemList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                // A page is queued only when no load is running; the loading footer is shown until
                // a response or error hides it.
                if (!loading && lastListSize != vehicleTasks.size()) {
                    loadItemsLayout.setVisibility(View.VISIBLE);
                    loadVehicleTasks(false);
                }
            }
        });

        // Every newly created view starts with a clearing load, which also covers returning from
        // the detail or new-item screens.
        loadVehicleTasks(true);
        return v;
    }

    /**
     * With clear true the list is emptied and paging restarts from the first item; with false the
     * next page is appended after the items already loaded.
     */
    private void loadVehicleTasks(boolean clear) {
        /** Pull-to-refresh ya da filtre değişiminde listeyi siler
         */
        loading = true;
        reloadOnStart = false;
        if (clear) {
            if (pendingRequest != null) {
                // Cancelling the older request keeps its response from landing in the list after
                // it has been cleared.
                pendingRequest.cancel();
            }
            swipeRefreshLayout.setRefreshing(true);
            vehicleTasks.clear();
            adapter.notifyDataSetChanged();
            endlessScrollListener.reset();
        }
        // Requesti oluştur, POST methodu kullanıcaz
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehicletasks",

                // Request başarılı bir şekilde dönerse çalışacak metod
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list arrives inside the data field of the general envelope and is
                        // parsed a second time into TalleBex items.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // The envelope's data field holds the item list as JSON, so it is parsed a
                        // second time into TalleBex objects; an empty page leaves the list
                        // unchanged.
                        if (!generalResponse.isHasError()) {

                            Type listType = new TypeToken<ArrayList<TalleBex>>() {
                            }.getType();
                            ArrayList<TalleBex> paginationArray = gson.fromJson(
                                    generalResponse.getData(), listType);
                            if (paginationArray.size() > 0) {
                                vehicleTasks.addAll(paginationArray);
                                adapter.notifyDataSetChanged();
                            }


                        } else {
                            // A server-reported error shows the envelope's message, and the list
                            // keeps whatever it held.
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());

                        }
                        // The same steps run in both callbacks: hide the first-load progress view,
                        // show the content and stop both refresh indicators, so a later scroll or
                        // pull can start a new load.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.INVISIBLE);


                    }
                },
                // Request başarısız olursa çalışacak metod
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The snackbar needs an activity, so it is skipped when the fragment is no
                        // longer attached.
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        }
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loadItemsLayout.setVisibility(View.INVISIBLE);


                    }
                }
        ) {
            // İstek için gerekli parametreleri veya objeyi ekle
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley asks for the body when it sends the request, so the page offsets come
                // from the list size at that moment rather than when the request was built.
                String body = buildRequestBody();
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            body, "utf-8");
                    return null;
                }
            }
        };
        // İstek için ona bir tag ( etiket ) ver
        stringRequest.setTag("MEP_WF");
        // Tagged MEP_WF so onStop can cancel it together with every other request carrying that
        // tag.
        pendingRequest = stringRequest;
        // İstek kuyruğuna isteği ekle
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    // Builds the paged request body for the selected status filter
    private String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("status", statusFilter);
        // The page window starts at the number of items already loaded and ends ten past it. For
        // example, with 20 items loaded, first is 20 and last is 30; after a clear, first is 0 and
        // last is 10.
        jsonObject.addProperty("first", vehicleTasks.size());
        jsonObject.addProperty("last", vehicleTasks.size() + 10);
        return jsonObject.toString();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests tagged MEP_WF are cancelled when the fragment stops, so their callbacks do not
        // touch these views afterwards. onCreateView starts a fresh clearing load when the view is
        // rebuilt, and onStart reloads when a load was cut off while the view was kept.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEP_WF");
        // A load cancelled here would otherwise leave loading true, which would block every later
        // page request, so the flags and indicators are reset and a reload is scheduled for
        // onStart.
        if (loading) {
            loading = false;
            reloadOnStart = true;
            swipeRefreshLayout.setRefreshing(false);
            loadItemsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when onStop cut off a load and the views this needs still exist.
        if (reloadOnStart && swipeRefreshLayout != null) {
            loadVehicleTasks(true);
        }
    }
}
