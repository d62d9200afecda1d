/*
 * Shows the workflow log of one approval item as a list that loads more rows as the user scrolls.
 * onCreateView connects a shared log list to the adapter and an endless scroll listener, then
 * starts the first load. loadLogs posts a JSON body whose paging window comes from the current
 * list size, appends the parsed entries and records the server's total row count. The loading flag
 * and that count decide whether the scroll listener asks for another page, and both response paths
 * swap the progress view for the content.
 */
package app.approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.adapters.InvoiceLogAdapter;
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
import valvotec.model.EInvoiceLog;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

public class EInvoiceLogFragment extends Fragment {

    /**
     * Set at the start of loadLogs and cleared in both listeners; while it is true, scrolling
     * starts no new request.
     */
    private boolean loading = false;

    private RecyclerView recyclerView;

    private RelativeLayout progressLayout;
    private LinearLayout contentLayout;

    private InvoiceLogAdapter adapter;

    private SimpleDateFormat dateFormat;

    private Gson gson ;

    private String userId;
    private String userName;
    private String personName;
    private String appId;
    private String refId;
    private String desc;


    private List<EInvoiceLog> logs;
    private EndlessScrollListener scrollListener;




    /**
     * The total number of rows the server reports. It starts at -1 so it cannot equal logs.size(),
     * which never goes below 0, and so cannot stop the first scroll load.
     */
    private int totalCount = -1;

    /**
     * Stores the six values under the keys that onCreate reads back, so the keys must match on
     * both sides.
     */
    public static EInvoiceLogFragment newInstance(String userId, String userName, String personName, String appId, String refId, String desc) {
        EInvoiceLogFragment fragment = new EInvoiceLogFragment();

        Bundle args = new Bundle();

        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("appId", appId);
        args.putString("refId", refId);
        args.putString("desc", desc);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Parses date fields in the responses with a literal T and Z and with milliseconds.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // There is no null check here, unlike the parent fragment, so arguments must have been
        // set, as newInstance does.
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        appId = getArguments().getString("appId");
        refId = getArguments().getString("refId");
        desc = getArguments().getString("desc");

        // Created once and shared by reference with the adapter, so loadLogs only changes its
        // contents and then notifies the adapter.
        logs = new ArrayList<>();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_einvoice_app_wf, container, false);

        recyclerView = mainView.findViewById(R.id.recyclerLogs);

        contentLayout = mainView.findViewById(R.id.content);
        progressLayout = mainView.findViewById(R.id.progress);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InvoiceLogAdapter(logs, null);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(final int page, final int totalItemsCount, RecyclerView view) {
                // Stops while a request is in flight, or once every server row is held. For
                // example, with totalCount 25 and 25 logs, paging ends.
                if (loading || (totalCount == logs.size())){
                    return;
                }
                loadLogs(false);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // scrollListener must already be assigned at this point, because the reset path of
        // loadLogs calls its reset().
        loadLogs(true);

        return mainView;
    }




    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadLogs(final boolean resetLogs) {

        loading = true;

        // The list is emptied before the request is queued, so getBody then sends first 0 and a
        // fresh window.
        if(resetLogs){
            logs.clear();
            adapter.notifyDataSetChanged();
            scrollListener.reset();
        }

        final StringRequest stringRequest = new StringRequest(Request.Method.POST,  "https://extranet.example/workflow/eprofil/einvoicelogs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response is an envelope: on success its data is parsed a second time
                        // into log entries, and its row count becomes totalCount.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {

                            // TypeToken keeps the generic element type that ArrayList.class would
                            // lose, so Gson builds EInvoiceLog objects rather than maps.
                            Type listType = new TypeToken<ArrayList<EInvoiceLog>>() {}.getType();

                            ArrayList<EInvoiceLog> listTemp = gson.fromJson(generalResponse.getData(), listType);

                            logs.addAll(listTemp);
                            adapter.notifyDataSetChanged();
                            totalCount = generalResponse.getRowCount();

                        } else {
                            AppUtils.showErrorSnackbar(EInvoiceLogFragment.this.getActivity(), generalResponse.getMessage());
                        }

                        // Runs after both success and a server-reported error, so the spinner is
                        // always hidden once a response arrives.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the error arrives, and
                        // getString needs an attached host.
                        if (getActivity() != null) {

                            AppUtils.showErrorSnackbar(EInvoiceLogFragment.this.getActivity(), (EInvoiceLogFragment.this.getString(R.string.er_service)));
                        }

                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        loading = false;
                    }
                }) {
            // The body is built when Volley sends the request, so first and last reflect the list
            // size at that moment. With 20 logs held it sends first 20 and last 30, a window of
            // ten rows after those already shown.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject json = new JsonObject();

                json.addProperty("userId", userId);
                json.addProperty("appId", appId);
                json.addProperty("refId", refId);
                json.addProperty("first", logs.size());
                json.addProperty("last", logs.size() + 10);

                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups these requests under one key, so the queue can cancel them together.
        stringRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

}
