/*
 * Fetches one tracked document from a workflow web service and fills a read-only detail view with
 * it. When the view is created, loadDocument posts the user, company and document ids as a JSON
 * body. The reply envelope is parsed with Gson, its data part is parsed a second time into a
 * DocTracking, and each field is written into its TextView through the setText, name and date
 * helpers. The progress overlay is hidden once a reply arrives, and the detail panel is shown only
 * when the service reports no error.
 */
package app.approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.DocTracking;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * "GENEL BİLGİLER" page of DocTrackDetailFragment: the tracked document docId of company
 * companyCode, with its sender, type, dates and result.
 */
public class DocTrackFragment extends Fragment {

    /**
     * Filled from the fragment arguments in onCreate and read again inside getBody, which Volley
     * calls when it sends the request rather than when the request is built.
     */
    private String userId;
    private String companyCode;
    private String docId;
    private RelativeLayout progressLayout;
    private View detailLayout;
    /**
     * Parses dates in the service JSON; the trailing Z is quoted, so it is matched as a literal
     * character and not read as a time zone offset.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    /**
     * Formats dates for display as two-digit day and month, four-digit year, then 24-hour time, so
     * nine in the evening shows as 21:00 in the time part.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("tr"));

    /**
     * Packs the values into the arguments Bundle so they survive the fragment being recreated;
     * onCreate reads back only the three values it uses.
     */
    public static DocTrackFragment newInstance(String userId, String userName, String personName, String companyCode, String docId) {
        DocTrackFragment fragment = new DocTrackFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("companyCode", companyCode);
        args.putString("docId", docId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null here only when the fragment was built through newInstance.
        userId = getArguments().getString("userId");
        companyCode = getArguments().getString("companyCode");
        docId = getArguments().getString("docId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_track, container, false);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        // The request starts each time the view is created, so returning to this page from the
        // back stack fetches the document again.
        loadDocument(view);
        return view;
    }

    private void loadDocument(final View view) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/doctracking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive after the fragment has left its activity; returning here
                // avoids touching the views and resources of a detached fragment.
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    DocTracking doc = gson.fromJson(dbResponse.getData(), DocTracking.class);
                    setText(view, R.id.doc_number, doc.getDocNumber());
                    setText(view, R.id.doc_type, name(doc.getDocType()));
                    setText(view, R.id.doc_desc, doc.getDocDesc());
                    setText(view, R.id.doc_sender, doc.getSenderUser());
                    setText(view, R.id.doc_sender_type, doc.getSenderTypeDesc());
                    setText(view, R.id.doc_add_user, name(doc.getAddUser()));
                    setText(view, R.id.doc_add_date, date(doc.getAddDate()));
                    setText(view, R.id.doc_result, doc.getResultDesc());
                    // With a confirming person "X" and no confirm date this shows "X " with a
                    // trailing space, because date returns ""; with no confirming person the field
                    // is left empty.
                    setText(view, R.id.doc_confirm, doc.getConfirmPersonel() == null ? ""
                            : doc.getConfirmPersonel() + " " + date(doc.getConfirmDate()));
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
                // Runs after both the success and the service-error branch, so the progress
                // overlay is cleared on every reply that parses.
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    progressLayout.setVisibility(View.GONE);
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("compCode", companyCode);
                json.addProperty("docId", docId);
                String requestBody = json.toString();
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run; a null body makes Volley send the POST without content.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // A shared tag lets all requests carrying it be cancelled together through Volley's
        // request queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Gives "" when the service leaves the nested object out, so the TextView never receives a
     * null from a missing object.
     */
    private static String name(General general) {
        return general == null ? "" : general.getName();
    }

    private String date(Date date) {
        return date == null ? "" : dateFormat.format(date);
    }
}
