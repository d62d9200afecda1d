/*
 * Lists the next-step log entries of one opportunity, loaded from a web service. The user, as a
 * JSON string, and the opportunity id arrive through the arguments written by newInstance and read
 * in onCreate, which also creates the entry list that the NextStepLogAdapter displays.
 * onCreateView binds the layouts and starts loadLogs only while that list is empty. The request
 * callbacks fill the list in place, toggle the empty box and replace the progress layout with the
 * content layout.
 */
package app.crm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.Stage;
import valvotec.model.User;

import app.adapters.NextStepLogAdapter;

public class OpportunityNextStepLogFragment extends Fragment {

    private NextStepLogAdapter adapter;
    private User user;
    /**
     * Shared with the adapter from onCreate onward, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<Stage> stages;
    private Gson gson;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private String opportunityId;
    /**
     * Shown only when a successful reply carries an empty list.
     */
    private View emptyBox;

    public OpportunityNextStepLogFragment() {
    }

    /*
    Kullanıcıyı ve logların sahibinin idsini alacak olan fragmenti tetikler.
    @param user Kullanıcı
    @param id logların sahibinin id si
     */
    public static OpportunityNextStepLogFragment newInstance(User user, String id) {
        OpportunityNextStepLogFragment fragment = new OpportunityNextStepLogFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // Stored under "user" as JSON and decoded in onCreate with the same key, together with
        // "opportunityId".
        args.putString("user", gson.toJson(user));
        args.putString("opportunityId", id);
        fragment.setArguments(args);
        return fragment;
    }

    /*
    Logları yükler
     */
    private void loadLogs() {
        // Emptied before the request because results are added to whatever the list already holds.
        stages.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/opportunitynextsteplogs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The envelope's data field is itself JSON. It is parsed into a List of
                        // Stage through a TypeToken, which preserves the generic element type.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Stage>>() {
                            }.getType();
                            List<Stage> list = gson.fromJson(generalResponse.getData(), type);
                            if (!list.isEmpty()) {
                                stages.addAll(list);
                                adapter.notifyDataSetChanged();
                                emptyBox.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a reported error the list stays empty and the server's message is
                            // shown as a snackbar.
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                        // Follows both the error and the data branches, so loading always ends
                        // with the content layout visible.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The layouts are switched before the attachment check, so this still happens
                // after the activity is gone.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);


                // Messages need an attached activity for getString and the snackbar, so they are
                // skipped after detachment.
                if (getActivity() != null) {

                    NetworkResponse networkResponse = error.networkResponse;
                    // A null networkResponse means no HTTP reply was received, as with a timeout
                    // or lost connection.
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }

                    String errorMessage;
                    switch (networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            errorMessage = "Hatalı İstek";
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            errorMessage = "Sunucu Erişim Hatası";
                            break;
                        // Statuses other than 400 and 500, for example 403, return quietly without
                        // a message or log entry.
                        default:
                            return;
                    }

                    Log.i("Splash", errorMessage);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the user id, company code and opportunity id as a JSON object in UTF-8.
                JsonObject object = new JsonObject();
                object.addProperty("userId", user.getUserId());
                object.addProperty("companyCode", user.getCompanyCode());
                object.addProperty("opportunityId", opportunityId);
                String requestBody = object.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Marks the request so it can be cancelled by tag along with others carrying the same tag.
        request.setTag("MEP_WF");
        // Queued asynchronously, so control returns before any reply has filled stages.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            Gson gson = new Gson();
            user = gson.fromJson(getArguments().getString("user"), User.class);
            opportunityId = getArguments().getString("opportunityId");

        }

        // Quoting Z makes it a literal character in the timestamp pattern instead of a zone
        // offset.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        stages = new ArrayList<>();
        // The second constructor argument is passed as null.
        adapter = new NextStepLogAdapter(stages, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears all existing menu items, leaving no actions while this fragment's options menu is
        // active.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_opportunity_nextsteplog, container, false);
        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout = rootView.findViewById(R.id.content);
        emptyBox = rootView.findViewById(R.id.llEmptyBox);
        RecyclerView recyclerLogs = rootView.findViewById(R.id.recyclerLogs);
        recyclerLogs.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerLogs.setHasFixedSize(true);
        recyclerLogs.setAdapter(adapter);

        // A view recreated while the fragment kept its entries skips the request and reuses the
        // data.
        if (stages.isEmpty()) {
            loadLogs();

        }
        // After a new loadLogs call the list is still empty here, so this only fires when earlier
        // data is reused and shows it immediately.
        if (!stages.isEmpty()) {
            emptyBox.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

}
