/*
 * Shows a list of documents that a workflow service returns for the user, company and document id
 * passed in as arguments, and opens one when it is tapped. newInstance packs the arguments,
 * onCreate copies them into fields and creates the shared documents list, and onCreateView binds
 * that list to the adapter, then calls loadDocuments(true). The scroll listener calls
 * loadDocuments(false) near the list end while no load is running, guarded by the loading flag.
 * Tapping a row shows a blocking dialog and calls downloadDocument, which saves the file under
 * Downloads/Workplace, hands it to a viewer and closes the dialog on every outcome.
 */
package app.approval;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapters.DecisionDocumentAdapter;
import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Document;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import network.DocumentRequest;
import network.DocumentResponse;
import app.ui.DividerItemDecoration;
import app.ui.EndlessScrollListener;
import app.util2.AppUtils;

/**
 * Must be created through newInstance, because onCreate reads getArguments() without a null check.
 */
public class DecisionDocumentFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyBox, contentLayout;
    private RelativeLayout progressLayout;
    private TextView headerText;
    /**
     * Filled from the arguments in onCreate; only userId, companyCode and docId are sent in the
     * request bodies below.
     */
    private String userId, userName, personName, companyCode, docId;
    private DecisionDocumentAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<Document> documents;
    private SimpleDateFormat dateFormat;
    private Gson gson;
    /**
     * Compared with documents.size() in onLoadMore; since a size is never negative, the starting
     * value of -1 lets that check pass.
     */
    private int lastListSize = -1;
    private EndlessScrollListener scrollListener;
    /**
     * Set at the start of loadDocuments and cleared by both of its listeners, so scrolling cannot
     * start a second request while one is in flight.
     */
    private boolean loading = false;

    /**
     * Posts documentId and companyCode and receives the raw file bytes; every path through both
     * listeners dismisses the dialog, the IOException branch doing so itself before it returns.
     */
    private void downloadDocument(final String documentId, final Dialog dialog) {

        DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // The fragment may already be detached when the response arrives, and an empty
                // payload is handled the same way as a failure.
                if (getActivity() != null && response.getData().length > 0) {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    byte[] data = response.getData();
                    if (data.length > 0) {
                        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                        // If either permission is missing, both are requested with code 0 and
                        // nothing is written on this call; the dialog is still dismissed at the
                        // end.
                        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                            DecisionDocumentFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        } else {
                            // mkdirs also creates any missing parent directories of the Workplace
                            // folder.
                            String foldeRoute = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Workplace";
                            File folder = new File(foldeRoute);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            // Slashes are stripped from the server's file name so it stays inside
                            // the folder, for example "a/b.pdf" becomes "ab.pdf".
                            File file = new File(foldeRoute + File.separator + response.getFileName().replace("/", ""));
                            try {
                                // An existing file with the same name is kept and opened as is, so
                                // a later download with that name shows the earlier content.
                                if (!file.exists()) {
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    try {
                                        fileOutputStream.write(data);
                                        fileOutputStream.flush();
                                    } finally {
                                        fileOutputStream.close();
                                    }
                                }
                            } catch (IOException e) {
                                Log.e("error", String.valueOf(data.length));
                                e.printStackTrace();
                                // Deleting the partial file matters because of the exists check
                                // above, which would otherwise reuse a truncated file on the next
                                // tap.
                                file.delete();
                                AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                                dialog.dismiss();
                                return;
                            }
                            try {
                                // The authority is the package name plus ".provider" and has to
                                // match a FileProvider declared in the app manifest; the content
                                // URI plus the read grant flag lets the viewer app open a file it
                                // cannot reach by path.
                                Uri path = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // For a FileProvider URI the MIME type is derived from the file
                                // extension.
                                pdfIntent.setDataAndType(path, getContext().getContentResolver().getType(path));
                                startActivity(pdfIntent);
                            } catch (Exception e) {
                                // Reached when no app can handle the intent or the URI cannot be
                                // built; the file is already saved, so a success toast is shown
                                // instead of an error.
                                AppUtils.showSuccessToast(getActivity(), "Döküman İndirildi");
                            }
                        }
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the activity check so the dialog closes even if the fragment
                // has been detached.
                dialog.dismiss();
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), "Medya Yüklenirken Hata Oluştu");
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends a JSON body of the form {"docId":..., "companyCode":...} encoded as UTF-8.
                JsonObject val = new JsonObject();
                val.addProperty("docId", documentId);
                val.addProperty("companyCode", companyCode);

                String requestBody = val.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Set the retry policy
        documentRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F
        ));
        // Adding request to request queue
        documentRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

    /**
     * With isClean the list, adapter and scroll state are emptied first; in both modes a
     * successful response then replaces the whole list with the server's result rather than
     * appending to it.
     */
    private void loadDocuments(final boolean isClean) {

        loading = true;

        if (isClean) {
            documents.clear();
            adapter.notifyDataSetChanged();
            scrollListener.reset();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/decisiondoclist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // A TypeToken is needed because a plain List.class would lose the element type
                    // and Gson would not build Document objects.
                    Type listType = new TypeToken<ArrayList<Document>>() {
                    }.getType();
                    // The data field of the general envelope holds the JSON array of documents.
                    List<Document> list = gson.fromJson(generalResponse.getData(), listType);

                    documents.clear();
                    documents.addAll(list);
                    adapter.notifyDataSetChanged();

                    // An empty result shows the empty box in place of the list.
                    if (list.size() == 0) {
                        emptyBox.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyBox.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

                // Runs after both success and a server-reported error, so the spinner always gives
                // way to the content and scrolling can trigger loads again.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // getString and the snackbar both need an attached activity, hence the check.
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Note that this body uses the key "compCode" while the download body uses
                // "companyCode".
                JsonObject val = new JsonObject();
                val.addProperty("userId",userId);
                val.addProperty("compCode",companyCode);
                val.addProperty("docId",docId);

                String requestBody = val.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The framework recreates the fragment through this constructor and restores only its
     * arguments bundle, which is why every input travels through newInstance.
     */
    public DecisionDocumentFragment() {
        // Required empty public constructor
    }


    /**
     * Each value is stored under the key that onCreate reads back, with comCode saved as
     * "companyCode".
     */
    public static DecisionDocumentFragment newInstance(String userId, String userName, String personName, String comCode, String docId) {
        DecisionDocumentFragment fragment = new DecisionDocumentFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("companyCode", comCode);
        args.putString("docId",docId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Gson parses dates written as year-month-day, a "T", time with milliseconds and a literal
        // "Z", for example 2020-01-31T10:15:00.000Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
        personName = getArguments().getString("personName");
        companyCode = getArguments().getString("companyCode");
        docId = getArguments().getString("docId");
        documents = new ArrayList<Document>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes any menu items added by the host activity or other fragments while this screen
        // is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_decision_app_doc, container, false);

        recyclerView = view.findViewById(R.id.recyclerLogs);
        emptyBox = view.findViewById(R.id.llEmptyBox);
        contentLayout = view.findViewById(R.id.content);
        progressLayout = view.findViewById(R.id.progress);
        headerText = view.findViewById(R.id.header);

        headerText.setText("Dokümanlar");

        // The RecyclerView's own size does not depend on its contents, so it can skip a re-layout
        // when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over the documents list created in onCreate, so onCreate must have
        // run first.
        adapter = new DecisionDocumentAdapter(documents, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position) {
                final Document document = (Document) obj;
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_loading);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so only the callbacks in downloadDocument can close it.
                dialog.setCancelable(false);

                RelativeLayout lytProgres = dialog.findViewById(R.id.lyt_progress);
                TextView message = dialog.findViewById(R.id.message);
                message.setText("Döküman Açılıyor. Lütfen Bekleyiniz.");
                lytProgres.setAlpha(1);

                dialog.show();
                downloadDocument(document.getId(), dialog);
            }

            @Override
            public void onItemLongClick(View view, Object obj, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Load further documents when the list is scrolled to its end
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads only when no request is running and the size differs from lastListSize.
                if (!loading && lastListSize != documents.size()) {
                    loadDocuments(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The first load runs each time the view is created, starting from an empty list.
        loadDocuments(true);
        return view;
    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; loads start only from onCreateView and the scroll
        // listener.
        super.onResume();
    }
}
