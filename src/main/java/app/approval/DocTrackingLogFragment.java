/*
 * Lists the processing log of one document in pages of ten, appending each server page to a list
 * shown by DocTrackingLogAdapter. newInstance packs the user, company and document id into
 * arguments, and onCreate reads them. onCreateView builds the list and starts the first reset
 * load. After that, the endless scroll listener asks loadLogs for more pages until the list size
 * matches the server's row count, with the loading flag blocking overlapping requests.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.DocTrackingLog;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

import app.adapters.DocTrackingLogAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class DocTrackingLogFragment extends Fragment {

    private List<DocTrackingLog> logs;
    private DocTrackingLogAdapter logAdapter;

    private Gson gson;
    private RecyclerView logsList;
    private TextView headerText;

    private RelativeLayout progressLayout;
    private LinearLayout contentLayout;

    private EndlessScrollListener scrollListener;
    private boolean loading = false;
    /**
     * -1 until the first successful response, so the scroll listener keeps requesting pages before
     * any row count is known.
     */
    private int totalCount = -1;
    private SimpleDateFormat dateFormat;

    private String userId, userName, personName, companyCode, docId;

    /**
     * onCreate reads these arguments without a null check, so the fragment must be created with
     * its arguments set, as this method does.
     */
    public static DocTrackingLogFragment newInstance(String userId, String userName, String personName, String companyCode, String docId) {

        DocTrackingLogFragment fragment = new DocTrackingLogFragment();
        Bundle arguments = new Bundle();

        arguments.putString("userId", userId);
        arguments.putString("userName", userName);
        arguments.putString("personName", personName);
        arguments.putString("companyCode", companyCode);
        arguments.putString("docId", docId);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Day-month-year pattern with Turkish locale.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        companyCode = getArguments().getString("companyCode");
        docId = getArguments().getString("docId");

        logs = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         View view = inflater.inflate(R.layout.fragment_einvoice_app_wf, container, false);

        logsList = view.findViewById(R.id.recyclerLogs);
        contentLayout = view.findViewById(R.id.content);
        progressLayout = view.findViewById(R.id.progress);
        headerText = view.findViewById(R.id.header);

        headerText.setText("Yapılan İşlemler");

        // Tells the RecyclerView its size does not depend on adapter contents, so data changes do
        // not trigger a full re-layout.
        logsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        logsList.setLayoutManager(layoutManager);


        logAdapter = new DocTrackingLogAdapter(logs, null);

        logsList.setAdapter(logAdapter);
        logAdapter.notifyDataSetChanged();
        logsList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Same paging condition as the list screen, but without a bottom loading indicator.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    if (totalCount != logs.size()) {
                        loadLogs(false);
                    }
                }
            }

        };

        logsList.addOnScrollListener(scrollListener);

        // Must run after scrollListener is assigned, because a reset load calls its reset method.
        loadLogs(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads one page of logs; reset empties the list and resets the scroll listener so paging
     * starts over.
     */
    private void loadLogs(final boolean reset) {
        loading = true;

        if (reset) {
            logs.clear();
            logAdapter.notifyDataSetChanged();
            scrollListener.reset();
        }

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/doctracklogs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gen = gson.fromJson(response, GeneralResponse.class);

                if (!gen.isHasError()) {
                    Type type = new TypeToken<ArrayList<DocTrackingLog>>() {
                    }.getType();
                    List<DocTrackingLog> pageLogs = gson.fromJson(gen.getData(), type);

                    logs.addAll(pageLogs);
                    logAdapter.notifyDataSetChanged();
                    totalCount = gen.getRowCount();
                } else {
                    // The server's own message is shown as given; both branches then reveal the
                    // content and end the loading state.
                    AppUtils.showErrorSnackbar(getActivity(), gen.getMessage());
                }

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure shows the generic service message if the fragment is still attached,
                // and the content is revealed even though nothing was added.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = null;

                    JsonObject object = new JsonObject();
                    object.addProperty("userId", userId);
                    object.addProperty("docId", docId);

                // Paging window built when the request is sent; for example, with 10 logs loaded
                // it sends first 10 and last 20.
                object.addProperty("first", logs.size());
                object.addProperty("last", logs.size() + 10);

                requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
