/*
 * Shows a user's tracked vehicles in three views: the vehicles the user is responsible for, a tree
 * of filos with their vehicles beneath, and one shared list used both for text search and for the
 * moving-cars filter. On the first view creation it posts the user's id and company code to a
 * service, parses the wrapped reply into a VehTrackHolder, then builds the tree and the user's
 * list from it. The search listener, the moving-cars menu item, the search close listener and the
 * back key swap visibility between the shared list and the two normal sections, sharing
 * searchResults, movingCarsMode and vehTrackHolder. Tapping a vehicle row or tree leaf opens
 * SelfServiceVehicleTrack with the user and vehicle as JSON strings, and the map button opens
 * VehicleTrackFragment with every vehicle.
 */
package app.selfservice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import base.BaseActivity;
import app.adapters.VehicleTrackAdapter;
import tree.FiloNodeBinder;
import tellh.com.recyclertreeview_lib.TreeViewBinder;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;
import tellh.com.recyclertreeview_lib.TreeNode;
import tree.VehicleNodeBinder;
import app.util2.AppUtils;

import adapter.ItemClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SelfServiceVehicleTrack;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VehTrackFilo;
import valvotec.model.VehTrackHolder;
import valvotec.model.VehTrackVehicle;

public class SelfServiceFilotrackFragment extends Fragment
{

    /**
     * Backing list of userVehiclesAdapter; filterUserVehicles clears and refills it in place so
     * the adapter keeps the same list reference.
     */
    private List<VehTrackVehicle> userVehicles;
    /**
     * Backing list of searchResultsAdapter, shared by text search and moving-cars mode; each mode
     * clears it before refilling, so only one set of results is ever shown.
     */
    private List<VehTrackVehicle> searchResults;

    private RecyclerView tracksRecycler;
    private RecyclerView searchRecycler;

    private VehicleTrackAdapter userVehiclesAdapter;
    private VehicleTrackAdapter searchResultsAdapter;

    /**
     * Stays hidden behind progressLayout until fetchTracks gets either a reply or an error, both
     * of which swap the two.
     */
    private NestedScrollView contentScroll;

    private TreeViewAdapter treeAdapter;
    private RecyclerView treeRecycler;

    /**
     * The two sections shown in normal mode and hidden while the search list or the moving-cars
     * list is shown.
     */
    private View userTrackLayout, filosLayout;

    private RelativeLayout progressLayout;

    private SearchView searchView;

    /**
     * Its icon mirrors movingCarsMode: ic_stoppingcar while moving cars are listed, ic_movingcar
     * otherwise.
     */
    private MenuItem movingCarMenuItem;

    /**
     * True only while the shared list holds moving cars; the menu item sets and clears it, and
     * closing search or pressing back clears it.
     */
    private boolean movingCarsMode = false;
    /**
     * Last text seen by the search listener, used by onCreateOptionsMenu to restore the query when
     * the menu is rebuilt.
     */
    private String searchQuery="";

    private TextView movingCarsText;

    private Gson gson;
    private User user;

    /**
     * Null until the first reply without an error; readers outside the reply path check for null
     * because search, menu and back can run before the reply arrives.
     */
    private VehTrackHolder vehTrackHolder = null;

    private View emptyResponseBox, emptyFilosBox, emptyMovingCarsBox;

    /**
     * Cached so onCreateView hands back the same view tree on later calls; also supplies a context
     * for Toasts when getActivity() returns null.
     */
    private View rootView=null;


    /**
     * Each text change rebuilds the shared list from scratch, matching the text against plate,
     * name or description after upper-casing both sides with the Turkish locale. Example: typing
     * "izmir" becomes "İZMİR", which matches a name "İzmir"; with a locale-neutral upper-case the
     * query would become "IZMIR" and miss it.
     */
    private SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Clearing first drops both older search results and any moving-cars results, since
            // both modes share this list.
            searchResults.clear();
            searchResultsAdapter.notifyDataSetChanged();
            searchRecycler.setVisibility(View.VISIBLE);
            movingCarsText.setVisibility(View.GONE);
            filosLayout.setVisibility(View.GONE);
            userTrackLayout.setVisibility(View.GONE);

            // Before the reply arrives the list simply stays empty.
            if (vehTrackHolder != null) {
                for (VehTrackVehicle vehTrackVehicle : vehTrackHolder.getVehicles()) {


                    // An empty query matches every vehicle, because any string contains "", so
                    // clearing the text lists all vehicles.
                    if (vehTrackVehicle.getPlate().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) || vehTrackVehicle.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) || vehTrackVehicle.getDescription().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        searchResults.add(vehTrackVehicle);
                    }
                }
            }

            searchResultsAdapter.notifyDataSetChanged();
            // Saved so the query can be put back into the SearchView when the options menu is
            // recreated.
            searchQuery=newText;
            // Returning false leaves the SearchView's own default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Nothing to do on submit, since filtering already happens on every change.
            return false;
        }
    };

    /**
     * Sends a Volley POST whose JSON body carries the user's id and company code, then parses the
     * reply twice: first as a GeneralResponse, then its data payload as a VehTrackHolder. The
     * success, server-error and network-error paths all hide the progress layout and show the
     * content, so the screen never stays on the spinner. Called from onCreateView once the views
     * it touches have been looked up.
     */
    private void fetchTracks() {


        Request<String> filoRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/cartrackfilos", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // The server reports failure through a flag in the wrapper rather than through the
                // HTTP status, so both paths arrive here.
                if (!generalResponse.isHasError()) {

                    vehTrackHolder = gson.fromJson(generalResponse.getData(), VehTrackHolder.class);

                    // With no filos the tree is not built at all and treeAdapter stays unset; only
                    // the empty box is shown.
                    if (vehTrackHolder.getFilos().isEmpty()) {
                        emptyFilosBox.setVisibility(View.VISIBLE);
                    } else {
                        emptyFilosBox.setVisibility(View.GONE);
                        buildTree();
                    }

                    // Runs whether or not there are filos, since the user's list depends only on
                    // the vehicles.
                    filterUserVehicles();

                    progressLayout.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);

                } else {

                    // getActivity() is null once the fragment is detached, so the message falls
                    // back to a Toast on the application context taken from the cached rootView.
                    if (getActivity() != null) {

                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    } else {

                        Toast.makeText(rootView.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    progressLayout.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {

                    // Network and parsing failures from Volley all show the same generic service
                    // error text.
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else {

                    Toast.makeText(rootView.getContext().getApplicationContext(), rootView.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

                progressLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                final String requestBody = jsonBody.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups this request so the queue can cancel it together with others carrying the
        // same tag.
        filoRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(filoRequest);
    }

    /**
     * Keeps only vehicles whose responsible code equals the user's code, one linear pass over all
     * vehicles. Example: vehicles with responsible codes A, B, A and a user code A leave two
     * entries.
     */
    private void filterUserVehicles() {

        userVehicles.clear();

        for (int i = 0; i < vehTrackHolder.getVehicles().size(); i++) {

            if (vehTrackHolder.getVehicles().get(i).getResponsibleCode().equals(user.getCode())) {
                userVehicles.add(vehTrackHolder.getVehicles().get(i));
            }
        }

        userVehiclesAdapter.notifyDataSetChanged();

        // The empty box tells "no vehicles of your own" apart from a list still loading.
        if (userVehicles.isEmpty()) {
            emptyResponseBox.setVisibility(View.VISIBLE);
        } else {
            emptyResponseBox.setVisibility(View.GONE);
        }

    }

    /**
     * Linear scan over every node, vehicle nodes included, returning the first filo whose code
     * equals filoCode, or null when none matches. Duplicate filo codes resolve to the earliest
     * filo in the list.
     */
    private TreeNode findFiloNode(List<TreeNode> nodes, String filoCode) {
        for (TreeNode node : nodes) {
            if (node.getContent() instanceof VehTrackFilo) {
                VehTrackFilo filo = (VehTrackFilo) node.getContent();
                // Calling equals on filoCode means the vehicle's filo code is the receiver here.
                if (filoCode.equals(filo.getCode())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Creates one node per filo and per vehicle, hangs each vehicle under the first filo with the
     * same code, and makes every filo a root, in server order. Vehicles whose filo code matches no
     * filo get no parent and are left out of the tree. Example: filos F1, F2 and vehicles V1 (F1),
     * V2 (F9) give roots F1 with child V1 and F2 with no children; V2 is not shown.
     */
    private void buildTree() {

        List<TreeNode> roots = new ArrayList<>();
        List<TreeNode> allNodes = new ArrayList<>();

        // Filos are added before vehicles, so roots keep the filo order of the reply.
        for (int i = 0; i < vehTrackHolder.getFilos().size() - 0; i++) {
            allNodes.add(new TreeNode(vehTrackHolder.getFilos().get(i)));
        }
        for (int i = 0; i < vehTrackHolder.getVehicles().size() - 0; i++) {
            allNodes.add(new TreeNode(vehTrackHolder.getVehicles().get(i)));
        }

        // Link vehicles to their filos by code string
        for (TreeNode node : allNodes) {
            if (node.getContent() instanceof VehTrackVehicle) {
                VehTrackVehicle vehicle = (VehTrackVehicle) node.getContent();
                TreeNode parent = findFiloNode(allNodes, vehicle.getFiloCode());
                if (parent != null) {
                    parent.addChild(node);
                }
            } else {
                // Filos are the roots
                roots.add(node);
            }
        }

        treeRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets one binder for filo rows and one for vehicle rows.
        treeAdapter = new TreeViewAdapter(roots, Arrays.asList(new TreeViewBinder[]{new FiloNodeBinder(), new VehicleNodeBinder(getActivity(),null)}));
        treeAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {

                // Leaf rows open the vehicle detail screen; other rows only run the expand-icon
                // animation.
                if (node.isLeaf()) {

                    VehTrackVehicle vehicle = (VehTrackVehicle) node.getContent();

                    Bundle bundle = new Bundle();
                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("vehicle", new Gson().toJson(vehicle));

                    Intent intent = new Intent(getActivity(), SelfServiceVehicleTrack.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    onToggle(!node.isExpand(), holder);
                }
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                // The expand icon is taken from the tapped row's holder.
                ImageView iv_expand = ((VehicleNodeBinder.VehicleViewHolder) holder).getExpandIcon();
                // rotationBy is relative, so alternating +90 on expand and -90 on collapse keeps
                // the icon switching between two fixed angles.
                int toAngle = isExpand ? 90 : -90;
                iv_expand.animate().rotationBy(toAngle).start();
            }
        });

        // Setting the adapter replaces any tree shown earlier.
        treeRecycler.setAdapter(treeAdapter);
    }

    /**
     * Creates the lists and both list adapters before any view exists, so onCreateView can attach
     * them and later refills only need notifyDataSetChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Date pattern used when parsing the reply in fetchTracks.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);

        searchResults = new ArrayList<>();
        // A tap opens the detail screen with the user and the tapped vehicle passed as JSON
        // strings; long taps do nothing.
        searchResultsAdapter = new VehicleTrackAdapter(searchResults, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position)
            {
                VehTrackVehicle vehicle = (VehTrackVehicle) object;

                Bundle bundle = new Bundle();
                bundle.putString("user", new Gson().toJson(user));
                bundle.putString("vehicle", new Gson().toJson(vehicle));

                Intent intent = new Intent(getActivity(), SelfServiceVehicleTrack.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, Object object, int position)
            {

            }
        });

        userVehicles = new ArrayList<>();
        // Same tap handling as the search list, for the user's own vehicles.
        userVehiclesAdapter = new VehicleTrackAdapter(userVehicles, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position)
            {
                VehTrackVehicle vehicle = (VehTrackVehicle) object;

                Bundle bundle = new Bundle();
                bundle.putString("user", new Gson().toJson(user));
                bundle.putString("vehicle", new Gson().toJson(vehicle));

                Intent intent = new Intent(getActivity(), SelfServiceVehicleTrack.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, Object object, int position)
            {

            }
        });

        // With no arguments user stays null.
        if(getArguments()!=null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
    }

    /**
     * Clears whatever the host put in the menu, inflates this screen's menu, and wires search,
     * close and moving-cars handling onto it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.menu_vehtrack, menu);

        searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint(getString(R.string.selfServiceCarTrackSearch));
        searchView.setOnQueryTextListener(searchQueryListener);

        movingCarMenuItem = menu.findItem(R.id.action_movingcar);

        // Restores normal mode: empties the shared list, recomputes both empty boxes, shows the
        // two sections and resets moving-cars mode and its icon.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                searchResults.clear();
                searchResultsAdapter.notifyDataSetChanged();

                if (userVehicles.isEmpty()) {
                    emptyResponseBox.setVisibility(View.VISIBLE);
                } else {
                    emptyResponseBox.setVisibility(View.GONE);
                }
                // Close can happen before the reply, so a missing holder counts as no filos.
                if (vehTrackHolder == null || vehTrackHolder.getFilos().isEmpty()) {
                    emptyFilosBox.setVisibility(View.VISIBLE);
                } else {
                    emptyFilosBox.setVisibility(View.GONE);
                }

                filosLayout.setVisibility(View.VISIBLE);
                userTrackLayout.setVisibility(View.VISIBLE);
                movingCarsText.setVisibility(View.GONE);
                emptyMovingCarsBox.setVisibility(View.GONE);
                searchRecycler.setVisibility(View.GONE);

                movingCarsMode = false;

                movingCarMenuItem.setIcon(R.drawable.ic_movingcar);

                // Returning false lets the SearchView clear and collapse itself as usual.
                return false;
            }
        });

        // Toggles between the moving-cars list and normal mode; turning it off repeats the steps
        // of closing search.
        movingCarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (movingCarsMode) {
                    searchResults.clear();
                    searchResultsAdapter.notifyDataSetChanged();

                    if (userVehicles.isEmpty()) {
                        emptyResponseBox.setVisibility(View.VISIBLE);
                    } else {
                        emptyResponseBox.setVisibility(View.GONE);
                    }
                    if (vehTrackHolder == null || vehTrackHolder.getFilos().isEmpty()) {
                        emptyFilosBox.setVisibility(View.VISIBLE);
                    } else {
                        emptyFilosBox.setVisibility(View.GONE);
                    }

                    filosLayout.setVisibility(View.VISIBLE);
                    userTrackLayout.setVisibility(View.VISIBLE);
                    movingCarsText.setVisibility(View.GONE);
                    emptyMovingCarsBox.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.GONE);

                    movingCarsMode = false;

                    movingCarMenuItem.setIcon(R.drawable.ic_movingcar);
                } else {
                    searchResults.clear();
                    searchResultsAdapter.notifyDataSetChanged();

                    searchRecycler.setVisibility(View.VISIBLE);
                    movingCarsText.setVisibility(View.VISIBLE);
                    filosLayout.setVisibility(View.GONE);
                    userTrackLayout.setVisibility(View.GONE);

                    if (vehTrackHolder != null) {

                        // Moving cars: active vehicles faster than 5
                        for (VehTrackVehicle vehTrackVehicle : vehTrackHolder.getVehicles()) {

                            // A vehicle counts as moving only when it is active and its speed is
                            // strictly above 5.0. Example: active at 5.0 is left out, active at
                            // 5.1 is listed, inactive at 30 is left out.
                            if (vehTrackVehicle.getSpeed() > 5.0 && vehTrackVehicle.isActive()) {
                                searchResults.add(vehTrackVehicle);
                            }
                        }
                    }

                    searchResultsAdapter.notifyDataSetChanged();

                    // Shows its own empty box rather than the search list's, so "no moving cars"
                    // is told apart from an empty search.
                    if (searchResults.isEmpty()) {
                        emptyMovingCarsBox.setVisibility(View.VISIBLE);
                    } else {
                        emptyMovingCarsBox.setVisibility(View.GONE);
                    }

                    movingCarsMode = true;

                    movingCarMenuItem.setIcon(R.drawable.ic_stoppingcar);
                }
                // Returning false does not consume the click, so normal menu dispatch still runs
                // after this listener.
                return false;
            }
        });

        // When the menu is rebuilt with a saved query, the search is reopened and refilled;
        // setting the query text runs the query listener again.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
        }
    }

    /**
     * Later calls return the cached view at once, so lookups, listeners and fetchTracks run only
     * for the first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_selfservice_filotrack,container,false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.selfServiceCarTrackTitle));
        ((BaseActivity)getActivity()).setToolbar(toolbar);

        userTrackLayout = rootView.findViewById(R.id.userTrackLayout);
        filosLayout = rootView.findViewById(R.id.filosLayout);

        movingCarsText = rootView.findViewById(R.id.tvMovingCars);
        tracksRecycler = rootView.findViewById(R.id.recyclerTracks);
        treeRecycler = rootView.findViewById(R.id.recyclerTree);
        searchRecycler = rootView.findViewById(R.id.recyclerSearchCameras);
        progressLayout= rootView.findViewById(R.id.progress);

        emptyResponseBox = rootView.findViewById(R.id.llEmptyBoxResp);
        emptyFilosBox = rootView.findViewById(R.id.llEmptyBoxFilos);
        emptyMovingCarsBox = rootView.findViewById(R.id.llEmptyBoxMovingCars);

        // Attaches the adapters created in onCreate to their lists.
        searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchRecycler.setHasFixedSize(true);
        searchRecycler.setAdapter(searchResultsAdapter);

        tracksRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        tracksRecycler.setHasFixedSize(true);
        tracksRecycler.setAdapter(userVehiclesAdapter);

        // The root must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back first collapses an open search, then leaves moving-cars mode, and otherwise
                // returns false so the host handles back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (!(searchView.isIconified()))
                    {
                        searchView.setIconified(true);
                        // Clearing the flag here keeps moving-cars mode from outliving the search
                        // being closed.
                        movingCarsMode = false;
                    }
                    else if (movingCarsMode)
                    {
                        searchResults.clear();
                        searchResultsAdapter.notifyDataSetChanged();

                        if (userVehicles.isEmpty())
                        {
                            emptyResponseBox.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            emptyResponseBox.setVisibility(View.GONE);
                        }

                        if (vehTrackHolder == null || vehTrackHolder.getFilos().isEmpty())
                        {
                            emptyFilosBox.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            emptyFilosBox.setVisibility(View.GONE);
                        }

                        filosLayout.setVisibility(View.VISIBLE);
                        userTrackLayout.setVisibility(View.VISIBLE);
                        movingCarsText.setVisibility(View.GONE);
                        searchRecycler.setVisibility(View.GONE);

                        movingCarsMode = false;

                        emptyMovingCarsBox.setVisibility(View.GONE);
                    }
                    else
                    {
                        return false;
                    }

                    // Reached from both handled branches, so the icon always shows the normal
                    // state after a handled back press.
                    movingCarMenuItem.setIcon(R.drawable.ic_movingcar);

                    return true;
                }
                return false;
            }
        });

        FloatingActionButton fabMap = rootView.findViewById(R.id.fab_map);
        fabMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The map opens only once a reply with at least one vehicle has arrived.
                if((vehTrackHolder!=null) && (!vehTrackHolder.getVehicles().isEmpty())) {

                    Bundle bundle = new Bundle();
                    VehicleTrackFragment trackFragment = new VehicleTrackFragment();

                    bundle.putString("user", new Gson().toJson(user));
                    bundle.putString("vehicles", new Gson().toJson(vehTrackHolder.getVehicles()));

                    trackFragment.setArguments(bundle);
                    // Shown through the child fragment manager with the user and the full vehicle
                    // list as JSON strings.
                    trackFragment.show(getChildFragmentManager(), "test");

                }
            }
        });

        contentScroll = rootView.findViewById(R.id.content);
        contentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {


                // Hide the map button while scrolling down at the bottom, show it otherwise
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The button hides only when scrolling down at the bottom. Example: content
                    // 2000 tall in an 800 high viewport hides it once scrollY reaches 1200 while
                    // still moving down; any upward scroll shows it again.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() && scrollY > oldScrollY) {

                        fabMap.hide();

                    } else {

                        fabMap.show();

                    }
                }
            }
        });

        // Runs last because its callbacks touch the views looked up above.
        fetchTracks();
        return rootView;
    }
}
