/*
 * Shows a paged, searchable list of CRM contacts fetched from a remote service with POST requests.
 * loadContacts sends the user's id, company code, search text and a row window taken from the
 * current list size. Each response is appended to one shared contacts list that the adapter
 * displays. A full reload (search submit or close, swipe, first view creation or a pending reload
 * flag) cancels the request in flight and clears the list first. Scrolling to the end asks for
 * further pages only while no load is running and the server total differs from the list size.
 * Taps on items and the add button open detail or new-contact fragments, each gated by a user
 * authorisation.
 */
package app.crm;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import adapter.ItemClickListener;
import adapter.ReloadListener;
import app.adapters.CrmContactAdapter;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmContact;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Because onCreate builds the list and adapter once per instance, they outlive view recreation, so
 * returning from the back stack shows cached rows unless onReload has flagged a refresh.
 */
public class CrmContactListFragment extends Fragment implements ReloadListener {
    private CrmContactAdapter adapter;
    private RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private View loadingView;
    private SwipeRefreshLayout swipeRefresh;
    private User user;
    private View emptyView;
    /**
     * The same list instance is handed to the adapter and is only cleared and appended in place,
     * never replaced. Its size doubles as the paging offset sent to the server.
     */
    private List<CrmContact> contacts;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetDialog bottomSheetDialog;
    private Gson gson;
    /**
     * Sent as searchParam in every request. It is reset to an empty string when the search view
     * closes.
     */
    private String searchQuery = "";
    /**
     * Holds the elapsedRealtime of the last accepted item tap, for the one-second tap debounce.
     */
    private long lastClickTime = 0;
    /**
     * Set by onReload and read in onCreateView to force a fresh load even when cached rows exist.
     */
    private boolean reloadRequired = false;
    /**
     * Stays -1 until the first non-empty page arrives, so it never equals the list size before
     * then. Example: a total of 45 fills the list over pages of 20, 20 and 5; at size 45
     * onLoadMore stops requesting.
     */
    private int totalCount = -1;
    /**
     * True from the start of loadContacts until either listener runs, which keeps onLoadMore from
     * stacking page requests.
     */
    private boolean loading = false;
    /**
     * Keeps the latest request so a reload can cancel it, stopping a stale page from being
     * appended to the freshly cleared list.
     */
    private StringRequest contactsRequest;
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // A null query is not handled here; returning false leaves it to the SearchView's
            // default behaviour.
            if (query != null) {
                searchQuery = query;
                loadContacts(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Searching happens only on submit, not while typing.
            return false;
        }
    };

    /**
     * With reload true the list restarts from offset 0; with false the next page is appended after
     * the rows already held.
     */
    private void loadContacts(boolean reload) {
        loading = true;

        if (reload) {
            if (contactsRequest != null) {
                contactsRequest.cancel();
            }
            // The list is cleared before the request is queued, so getBody sees size 0 and asks
            // for the first window.
            contacts.clear();
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
        }
        scrollListener.resetState();

        // 1 = POST
        StringRequest sr = contactsRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/crmcontacts", new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {

                // The isError flag of the envelope chooses between the success and error branches.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isError()) {//Başarı durumu
                    Type type = new TypeToken<List<CrmContact>>() {
                    }.getType();
                    // The data payload is decoded through a TypeToken, because a plain class
                    // literal cannot carry the List element type.
                    List<CrmContact> responseContacts = gson.fromJson(generalResponse.getData(), type);

                    // An empty page leaves totalCount and the list untouched. For example, a
                    // search with no matches after a reload leaves the list empty, and the empty
                    // view is shown below.
                    if (!responseContacts.isEmpty()) {
                        totalCount = generalResponse.getTotalCount();
                        contacts.addAll(responseContacts);
                        adapter.notifyDataSetChanged();
                    }

                    // Visibility follows the whole list, not this page, so an empty later page
                    // keeps the rows already loaded on screen.
                    if (contacts.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {//Hata durumu
                    // When the fragment is detached, a toast on the application context replaces
                    // the activity message.
                    if (getActivity() != null) {
                        AppUtils.showMessage(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(recyclerView.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
                // Loading indicators and the loading flag are cleared whatever the envelope said;
                // the error listener does the same for transport failures.
                loadingView.setVisibility(View.GONE);
                loading = false;
                progressLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                // The scanBusinessCard argument opens the detail screen for the passed person
                // once, after a successful response. Removing the key first stops later reloads
                // from opening it again. commitAllowingStateLoss is used because this callback can
                // arrive after the activity has saved its state.
                if (getActivity() != null && getArguments() != null && getArguments().containsKey("scanBusinessCard")) {
                    getArguments().remove("scanBusinessCard");

                    Bundle bundle = new Bundle();
                    bundle.putString("personCode", getArguments().getString("personCode"));
                    bundle.putString("personName", getArguments().getString("personName"));
                    bundle.putString("user", new Gson().toJson(user));
                    Fragment fragment = new CrmContactDetailFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "crmcontactdetail")
                            .addToBackStack("crmcontactdetail")
                            .commitAllowingStateLoss();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingView.setVisibility(View.GONE);
                loading = false;
                progressLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                // A missing network response means no HTTP reply was received at all, so only the
                // generic service error is shown.
                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.er_service));

                    } else {
                        Toast.makeText(recyclerView.getContext().getApplicationContext(), recyclerView.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String msg = null;
                // Only HTTP 500 and 400 produce a message and a log line; any other status returns
                // without informing the user.
                switch (errorResponse.statusCode) {

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        if (getActivity() != null) {
                            AppUtils.showMessage(getActivity(), getResources().getString(R.string.er_service));
                        } else {
                            Toast.makeText(recyclerView.getContext().getApplicationContext(), recyclerView.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                        msg = "Sunucu Erişim Hatası";
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        if (getActivity() != null) {
                            AppUtils.showMessage(getActivity(), "Beklenmeyen hata!");
                        } else {
                            Toast.makeText(recyclerView.getContext().getApplicationContext(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        }
                        msg = "Hatalı İstek";
                        break;
                    default:
                        return;
                }
                Log.i("Splash", msg);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("userCompanyCode", user.getCompanyCode());
                jsonBody.addProperty("searchParam", searchQuery);
                jsonBody.addProperty("first", contacts.size());
                jsonBody.addProperty("last", contacts.size() + 20);

                String requestBody = jsonBody.toString();
                try {
                    // The body is encoded as UTF-8. If that fails, a null body is returned after
                    // logging.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag groups this request with others in the shared queue, so they can be cancelled
        // together by tag.
        sr.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Reuses a generic bottom-dialog layout with one visible option, labelled for adding a contact
     * by hand.
     */
    private void showAddDialog() {
        // The fragment's own bottom sheet is collapsed first if expanded, so it does not stay open
        // behind the dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.opp_bottom_dialog, null);
        view.findViewById(R.id.lyt_showimage).setVisibility(View.VISIBLE);
        view.findViewById(R.id.lyt_storage).setVisibility(View.GONE);
        view.findViewById(R.id.lyt_camera).setVisibility(View.GONE);


        TextView text = view.findViewById(R.id.currentText);
        text.setText(getString(R.string.crmContactDetailAddManuel));

        // Opens the new-contact form with the user passed as JSON, then closes the dialog.
        view.findViewById(R.id.lyt_showimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("user", new Gson().toJson(user));
                Fragment fragment = new NewContactFragment();
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "crmnewcontact")
                        .addToBackStack("crmnewcontact")
                        .commit();
                bottomSheetDialog.dismiss();
            }
        });


        // The dialog is only built while the fragment is attached, because it needs the activity
        // as its context.
        if (getActivity() != null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            bottomSheetDialog.show();
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Drops the reference after dismissal so a closed dialog is not kept or
                    // reused.
                    bottomSheetDialog = null;
                }
            });
        }
    }


    @Override
    public void onReload() {
        // Nothing is fetched here; the flag takes effect the next time the view is created.
        reloadRequired = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; results pass to the superclass only.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view exists, because onCreateView reads
        // this list to decide whether to load.
        contacts = new ArrayList<>();
        adapter = new CrmContactAdapter(getContext(), contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Taps less than 1000 ms after the last accepted one are ignored, which prevents
                // duplicate fragment transactions. Example: taps at 5000, 5600 and 6100 ms open
                // the detail at 5000 and 6100 only.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Opening contact details requires this authorisation; without it the user sees a
                // not-authorised message.
                if (user.hasAuth("MWPL-B106010")) {
                    CrmContact contact = (CrmContact) item;
                    Bundle bundle = new Bundle();
                    bundle.putString("personCode", contact.getId());
                    bundle.putString("personName", contact.getName());
                    bundle.putString("user", new Gson().toJson(user));
                    Fragment fragment = new CrmContactDetailFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "crmcontactdetail")
                            .addToBackStack("crmcontactdetail")
                            .commit();
                } else {
                    if (getActivity() != null) {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {

            }
        });


        gson = new Gson();
        // Without this call onCreateOptionsMenu would not be invoked, and the search view would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by the activity or other fragments, so the search menu is not merged
        // with them.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        searchView.setQueryHint(getString(R.string.crmContactSearch));
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search drops the filter and reloads the full list from the first
                // page.
                searchQuery = "";
                loadContacts(true);
                // Returning false lets the SearchView carry out its default close behaviour.
                return false;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_contact_list, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.crmContactTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // Making the toolbar the activity's action bar is what places this fragment's options menu
        // in it.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        if (getArguments() != null) {
            // The user is read from the arguments as JSON. Requests and authorisation checks later
            // use this object.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        progressLayout = view.findViewById(R.id.progress);
        loadingView = view.findViewById(R.id.loadItemsLayout_recyclerView);
        emptyView = view.findViewById(R.id.llEmptyBox);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recycleContactList);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration did = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(did);


        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Skips the request while a load is running or once the list size matches the
                // server total.
                if (!loading && totalCount != contacts.size()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadContacts(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        // Loads when nothing is cached or a reload was flagged; otherwise the rows kept from
        // before are shown at once.
        if (contacts.isEmpty() || reloadRequired) {
            loadContacts(true);
        } else {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }


        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(true);
            }
        });


        final FloatingActionButton fab = view.findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        // The add button is visible only with this authorisation.
        if (user.hasAuth("MWPL-B106020")) {
            fab.setVisibility(View.VISIBLE);
            //Hide or show fab on scroll
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolling down hides the button; scrolling up or no vertical movement shows
                    // it again.
                    if (dy > 0) {
                        fab.hide();
                    } else {
                        fab.show();
                    }
                }
            });

        } else {
            fab.setVisibility(View.GONE);
        }
        // Found in this layout and used by showAddDialog, which the add button can only trigger
        // after this view has been created.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));

        return view;
    }

}
