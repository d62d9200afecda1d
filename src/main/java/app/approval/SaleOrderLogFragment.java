/*
 * Shows the log entries of one sale order as a list that grows page by page while the user
 * scrolls. onCreate reads the arguments and creates the shared log list. onCreateView binds the
 * list to the adapter, attaches an endless scroll listener, splits docId and requests the first
 * page. loadLogs sends the current list size as the start of the page, appends the returned
 * entries and stores the server's total row count. The loading flag and that count decide whether
 * further scrolling asks for another page.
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

import app.adapters.SaleOrderLogAdapter;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

public class SaleOrderLogFragment extends Fragment
{
    private SaleOrderLogAdapter adapter;
    private RecyclerView logsRecycler;
    private Gson gson;
    private String userId, userName, personName, companyCode, docId, documentNumber, status;
    private RelativeLayout progressLayout;
    private LinearLayout contentLayout;
    private SimpleDateFormat dateFormat;
    private EndlessScrollListener scrollListener;
    /**
     * Shared by reference with the adapter; loadLogs clears it on refresh and appends each page,
     * and its size sets the offset of the next request.
     */
    private List<Order> logs;

    /**
     * Stays -1 until the first response, so it never equals the list size before the server has
     * reported a row count.
     */
    private int totalCount = -1;
    /**
     * Set while a request is queued and cleared by both listeners, so scrolling cannot start a
     * second request for the same page.
     */
    private boolean loading = false;


    public static SaleOrderLogFragment newInstance(String userId, String userName, String personName, String docId, String companyCode){
        SaleOrderLogFragment fragment = new SaleOrderLogFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("docId", docId);
        args.putString("companyCode", companyCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When refresh is true, clears the list and resets the scroll listener's state before asking
     * for a page, so the request starts again from offset zero. Otherwise the page is appended
     * after the entries already loaded.
     */
    private void loadLogs(boolean refresh){
        loading = true;

        if(refresh)
        {
            logs.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/saleorderlogs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {

                GeneralResponse gresponse = gson.fromJson(response, GeneralResponse.class);

                if(!gresponse.isHasError())
                {
                    Type list_type = new TypeToken<ArrayList<Order>>() {}.getType();
                    ArrayList<Order> data =gson.fromJson(gresponse.getData(), list_type);

                    // New entries are appended and the adapter is notified, while rows already
                    // loaded stay in place.
                    logs.addAll(data);
                    adapter.notifyDataSetChanged();
                    // rowCount is the server's total number of log rows; onLoadMore stops asking
                    // once the list reaches it.
                    totalCount = gresponse.getRowCount();

                }else{
                    AppUtils.showErrorSnackbar(getActivity(),gresponse.getMessage());
                }

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(getActivity()!= null)
                {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                // Unlike the success path, the error path does not change totalCount; clearing
                // loading here lets a later scroll try the same page again.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonpara = new JsonObject();
                jsonpara.addProperty("userId",userId);
                jsonpara.addProperty("compCode",companyCode);
                jsonpara.addProperty("docId",documentNumber);
                // The page is sent as an offset window: with 20 entries loaded, first is 20 and
                // last is 30. The size is read when Volley builds the body, after any refresh has
                // cleared the list.
                jsonpara.addProperty("first",logs.size());
                jsonpara.addProperty("last",logs.size()+10);

                String requestBody = jsonpara.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        companyCode = getArguments().getString("companyCode");
        docId = getArguments().getString("docId");

        logs = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_einvoice_app_wf,container,false);

        logsRecycler = view.findViewById(R.id.recyclerLogs);
        contentLayout=view.findViewById(R.id.content);
        progressLayout=view.findViewById(R.id.progress);

        logsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        logsRecycler.setLayoutManager(layoutManager);
        adapter = new SaleOrderLogAdapter(logs, null);
        logsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        logsRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // Asks for another page only when no request is pending and fewer entries are
                // loaded than the server reported; while totalCount is still -1 the second test
                // always passes.
                if(!loading && totalCount != logs.size())
                    loadLogs(false);
            }
        };

        logsRecycler.addOnScrollListener(scrollListener);

        // docId holds "<document number>-<status>"
        String[] docIdArray = docId.split("-");
        // For "123-C1", documentNumber is "123" and status is "C1"; only documentNumber is sent in
        // the request. A docId with no hyphen makes index 1 throw.
        documentNumber = docIdArray[0];
        status = docIdArray[1];

        // The first load uses refresh, so the list and the scroll state start empty even if the
        // view is created again.
        loadLogs(true);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
