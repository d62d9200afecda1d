/*
 * Shows the purchase offers for one item and lets the user open an offer's attached document or
 * approve an offer. onCreate reads the item, purchaser and user details from the fragment
 * arguments and builds the adapter. onCreateView binds the views and starts two POST requests
 * through the shared request queue: one for the purchaser's picture and one for the offer list.
 * The offer list is appended to the list the adapter holds, and the offer with the lowest price
 * times quantity is marked. Approving posts the chosen offer, refreshes the approval counts and
 * badge, asks the target fragment to reload and pops this fragment off the back stack.
 */
package app.approval;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.adapters.PurchaseOfferAdapter;
import badge.BadgeUtils;
import network.DocumentRequest;
import network.DocumentResponse;
import app.util2.AppUtils;
import adapter.ItemClickListener;
import adapter.ReloadListener;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.PurchaseOffer;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * The target fragment must implement ReloadListener, because onCreate casts it and approval calls
 * reload on it.
 */
public class PurchaseOfferDetailFragment extends Fragment {

    /**
     * Parsed from the "user" argument's JSON. Its userId or companyCode goes into every request
     * body except the picture request.
     */
    private User user;
    /**
     * Sent as itemCode when loading the offer list. approvePurchaseOffer has a parameter with the
     * same name that hides this field inside that method.
     */
    private String itemCode;
    private String itemName;
    /**
     * Shown in personName only after an offer list with at least one entry arrives.
     */
    private String purchaser;
    /**
     * Sent as personCode to fetch the purchaser's picture.
     */
    private String purchaserCode;
    private CircularImageView profileImage;
    private TextView personName;
    private TextView itemNameView;
    /**
     * Hidden once the offer list request gets any server answer, and hidden again after a document
     * download succeeds.
     */
    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;
    /**
     * Shared by the response parsers so all of them use the same date format.
     */
    private Gson gson;
    /**
     * The same list instance is handed to the adapter, so responses change it in place and then
     * notify the adapter.
     */
    private List<PurchaseOffer> purchaseOffers;
    private PurchaseOfferAdapter adapter;
    private ReloadListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Dates in responses must match this pattern, milliseconds included. The trailing Z is
        // matched as a literal letter, not read as a time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        purchaseOffers = new ArrayList<>();
        // Created in onCreate rather than onCreateView, so the adapter and its offer list outlive
        // a recreated view.
        adapter = new PurchaseOfferAdapter(purchaseOffers, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position) {
                // Assumes the adapter reports the clicked PurchaseOffer as the object.
                final PurchaseOffer selectedPurchaseOffer = (PurchaseOffer) object;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Satın Alma Teklif Onayı");
                builder.setMessage(selectedPurchaseOffer.getAccountName() + " firmasının satın alma teklifini onaylamak istediğinize emin misiniz?");
                // Not cancelable, so only the two buttons close the confirmation.
                builder.setCancelable(false)
                        .setPositiveButton("Evet",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The loading dialog cannot be cancelled by the user.
                                        // approvePurchaseOffer dismisses it on success, on a
                                        // server-reported error and on a network error.
                                        final Dialog mDialog = new Dialog(getActivity());
                                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        mDialog.setContentView(R.layout.dialog_loading);
                                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        mDialog.setCancelable(false);
                                        RelativeLayout layoutProgress = mDialog.findViewById(R.id.lyt_progress);
                                        TextView message = mDialog.findViewById(R.id.message);
                                        message.setText("Talep Onaylanıyor.\nLütfen Bekleyiniz...");
                                        layoutProgress.setAlpha(1);
                                        mDialog.show();
                                        // The offer's item id is passed as text in the itemCode
                                        // slot. The account name is used only for the success
                                        // message.
                                        approvePurchaseOffer(selectedPurchaseOffer.getAccountName(),String.valueOf(selectedPurchaseOffer.getItemId()), mDialog);
                                    }
                                })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }

            @Override
            public void onDocumentClick(View v, Object object, int position) {
                // The loading dialog is shown before the request is queued. Both the success and
                // the error listener dismiss it.
                final Dialog loadDialog = new Dialog(getActivity());
                loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadDialog.setContentView(R.layout.dialog_loading);
                loadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loadDialog.setCancelable(false);
                RelativeLayout layoutProgress = loadDialog.findViewById(R.id.lyt_progress);
                TextView message = loadDialog.findViewById(R.id.message);
                message.setText("Döküman Yükleniyor. Lütfen Bekleyiniz...");
                layoutProgress.setAlpha(1);
                loadDialog.show();

                final PurchaseOffer selectedPurchaseOffer = (PurchaseOffer) object;
                // Posts the offer's document id and the user's company code, and receives the
                // file's bytes and name.
                DocumentRequest purchaseDocRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new com.android.volley.Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        // Needs an attached activity and a non-empty body. Otherwise an error
                        // snackbar is shown and nothing is saved.
                        if(getActivity()!=null &&  response.getContent().length>0){
                            if (progressLayout!=null) {
                                progressLayout.setVisibility(View.GONE);
                            }
                            if (response.getContent().length > 0) {
                                // If either storage permission is missing, both are requested with
                                // code 0 and this response is dropped. The document is only saved
                                // on a later tap, after both permissions are granted.
                                if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},0);
                                } else {
                                    String folder_main = "Workplace";
                                    // Files go into a Workplace folder under the public Downloads
                                    // directory, which is created on first use.
                                    String path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + folder_main;
                                    File f = new File(path);
                                    if (!f.exists()) {
                                        f.mkdirs();
                                    }
                                    // Slashes are removed from the server's file name so it cannot
                                    // point into a subfolder. For example, "a/b.pdf" becomes
                                    // "ab.pdf".
                                    path = path + File.separator + response.getFileName().replace("/","");
                                    File mypath = new File(path);
                                    // If a file with that name already exists, it is opened as it
                                    // is and not overwritten with the new bytes.
                                    if (!mypath.exists()) {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(mypath);
                                            fos.write(response.getContent());
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            // On a write failure only the byte count is logged,
                                            // and the code still goes on to try to open the path.
                                            Log.e("error", String.valueOf(response.getContent().length));
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        // The authority is the package name plus ".provider", so
                                        // it must match a FileProvider declared for that name. The
                                        // MIME type comes from the content resolver.
                                        Uri docUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", mypath);
                                        Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                                        // The read and write grants let the viewer app open the
                                        // content URI without storage permission of its own.
                                        intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intentUrl.setDataAndType(docUri, getContext().getContentResolver().getType(docUri));
                                        startActivity(intentUrl);
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "Döküman İndirildi", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        else {
                            AppUtils.showErrorSnackbar(getActivity(), "Döküman Yüklenirken Hata Oluştu");
                        }
                        // Runs after every branch of the success path, so the loading dialog never
                        // stays open after a response.
                        loadDialog.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadDialog.dismiss();
                        error.printStackTrace();
                        if(getActivity()!=null){
                            AppUtils.showErrorSnackbar(getActivity(), "Döküman Yüklenirken Hata Oluştu");
                        }
                        // On a network error the fragment's progress layout is made visible again.
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                }){
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject params = new JsonObject();
                        params.addProperty("docId", selectedPurchaseOffer.getDfcId());
                        params.addProperty("companyCode", user.getCompanyCode());
                        String requestBody = params.toString();
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                // Allows 30 seconds with zero retries, so a slow document download fails once and
                // is not posted again.
                purchaseDocRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                // The shared tag lets all of this fragment's queued requests be cancelled together
                // with the queue's cancelAll.
                purchaseDocRequest.setTag("MEP_WF");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(purchaseDocRequest);
            }
        });
        // Without arguments every field stays null. Later request bodies would then dereference a
        // null user.
        if(getArguments() != null) {
            itemCode = getArguments().getString("itemCode");
            itemName = getArguments().getString("itemName");
            purchaser = getArguments().getString("purchaser");
            purchaserCode = getArguments().getString("purchaserCode");
            // Uses a plain Gson, not the field with the date format, to rebuild the user.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // Whatever fragment was set as the target becomes the reload callback after a successful
        // approval.
        callback = (ReloadListener) getTargetFragment();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // Clears the options menu so items added by the host or earlier fragments do not show on
        // this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu,menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_purchaseoffer_app_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalPurchaseOfferDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar only becomes the action bar when the fragment is attached to an
        // AppCompatActivity.
        if(getActivity()!=null){
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        }
        profileImage = view.findViewById(R.id.prof_image);
        personName = view.findViewById(R.id.person_name);
        itemNameView = view.findViewById(R.id.itemName);
        progressLayout = view.findViewById(R.id.fragmentProgress);
        detailLayout = view.findViewById(R.id.detail);
        RecyclerView recyclerView = view.findViewById(R.id.recylerOffers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list's own size does not depend on its contents, so RecyclerView can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // A placeholder picture stays in place until the picture request returns non-empty bytes.
        profileImage.setImageResource(R.mipmap.ic_user_4);

        // Both requests are queued on each view creation and run independently. Their responses
        // can arrive in either order.
        loadDocumentImage();
        loadPurchaseOffers();

        return view;
    }


    /**
     * Fetches the purchaser's picture by personCode, decodes the returned bytes into a bitmap and
     * loads it into the round image view with Glide. An empty body keeps the placeholder, and a
     * network error shows a snackbar.
     */
    private void loadDocumentImage(){
        DocumentRequest purchaseDocRequest = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new com.android.volley.Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if(getActivity()!= null && response.getContent().length>0) {
                    // BitmapFactory returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getContent(), 0, response.getContent().length);
                    Glide.with(getActivity()).load(bitmap).into(profileImage);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(getActivity()!=null){
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("personCode", purchaserCode);
                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // No retry policy is set here, so Volley's default timeout and retries apply, unlike the
        // document download.
        purchaseDocRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(purchaseDocRequest);
    }

    /**
     * Posts the user, company and item to fetch the offers for this item. The offers are appended
     * to the shared list, and the cheapest total is selected in the adapter.
     */
    private void loadPurchaseOffers(){

        StringRequest purchaseOfferRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/purchaseoffer",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Every response has the same wrapper, with an error flag, a message and a data
                // payload that is parsed separately.
                GeneralResponse res= gson.fromJson(response,GeneralResponse.class);

                if (!res.isHasError()) {
                    // A TypeToken keeps the generic element type, which is erased at runtime, so
                    // Gson can build PurchaseOffer objects.
                    Type token = new TypeToken<List<PurchaseOffer>>(){}.getType();
                    List<PurchaseOffer> purchaseOfferList = gson.fromJson(res.getData(), token);
                    // An empty list leaves the name fields blank, but the progress and detail
                    // layouts are still switched below.
                    if(!purchaseOfferList.isEmpty()){
                        purchaseOffers.addAll(purchaseOfferList);
                        // Starts at the first offer. The loop compares every later entry of the
                        // shared list against the current lowest.
                        int lowestTotalOfferIndex = 0;

                        // mark the offer with the lowest total (price * quantity)
                        for(int i=1;i<purchaseOffers.size();i++){
                            double lowestTotal = purchaseOffers.get(lowestTotalOfferIndex).getPrice() * purchaseOffers.get(lowestTotalOfferIndex).getQuantity();
                            double offerTotal = purchaseOffers.get(i).getPrice() * purchaseOffers.get(i).getQuantity();

                            // Strict less-than keeps the earlier offer on ties. For example,
                            // totals 10x5=50, 8x5=40 and 9x4=36 end at index 2, and 40, 40 stays
                            // at index 0.
                            if(offerTotal < lowestTotal){
                                lowestTotalOfferIndex = i;
                            }
                        }
                        // The adapter highlights this position, and then the whole list is
                        // redrawn.
                        adapter.setSelectedPosition(lowestTotalOfferIndex);
                        adapter.notifyDataSetChanged();
                        personName.setText(purchaser);
                        itemNameView.setText(itemName);
                    }

                } else {
                    if(getActivity()!=null){
                        AppUtils.showErrorSnackbar(getActivity(),res.getMessage());
                    }
                    else
                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs for both a successful and a server-reported error response. After a network
                // error the progress view stays on screen.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()!=null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }


        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId",user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                // A null itemName is sent as an empty string so the field is always a JSON string.
                params.addProperty("itemName",itemName!=null?itemName:"");
                params.addProperty("itemCode",itemCode);
                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        purchaseOfferRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(purchaseOfferRequest);
    }

    /**
     * Posts an approval for the given item code with status "1". On success it updates counters,
     * reloads the target fragment and leaves this screen. The given dialog is dismissed on every
     * outcome.
     */
    public void approvePurchaseOffer(final String accountName, final String itemCode, final Dialog dialog){
        StringRequest approveRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/purchaseofferapprove", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The approval response is read for its error flag and message, and no data
                // payload is used.
                GeneralResponse res= gson.fromJson(response,GeneralResponse.class);

                if (!res.isHasError()) {
                    if(getActivity()!=null){
                        AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalPurchaseOfferActionApprove,accountName));
                    }
                    else
                        Toast.makeText(getActivity(), getString(R.string.approvalPurchaseOfferActionApprove,accountName), Toast.LENGTH_SHORT).show();
                        // Refreshes the navigation drawer's count badge from the server after the
                        // approval is accepted.
                        loadApprovalCounts();
                        // The launcher badge is lowered by one only where BadgeUtils reports
                        // support. Failures while lowering it are ignored.
                        if (BadgeUtils.isSupported(getActivity())) {
                            try {
                                BadgeUtils.decrement(getActivity());
                            } catch (Exception exc) {
                            }
                            if (getActivity() != null) {
                                // The stored counter is lowered only if the key exists. For
                                // example, 3 becomes 2, and 0 removes the key instead of going
                                // negative.
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                                if (sharedPreferences.contains("count_key")) {
                                    final int count = sharedPreferences.getInt("count_key", 0);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    if (count != 0) {
                                        int last = count - 1;
                                        editor.putInt("count_key", last);
                                    } else {
                                        editor.remove("count_key");
                                    }
                                    editor.apply();
                                }
                            }
                        }
                        // Dismisses the dialog, then asks the target fragment to reload, then pops
                        // this fragment off the back stack. This needs the callback set in
                        // onCreate to be non-null.
                        dialog.dismiss();
                        callback.reload();
                        if(getActivity()!=null){
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                } else {
                    // A server-reported failure keeps the user on this screen, so another offer
                    // can be tried.
                    dialog.dismiss();
                    if(getActivity()!=null){
                        AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                    }
                    else
                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                        AppUtils.showErrorSnackbar(getActivity(),res.getMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is closed and an error message is shown, and
                // the screen stays open.
                dialog.dismiss();
                if(getActivity()!=null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject params = new JsonObject();

                params.addProperty("userId", user.getUserId());
                params.addProperty("itemCode", itemCode);
                // Every approval sent from here uses status "1".
                params.addProperty("status", "1");


                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        approveRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(approveRequest);
    }

    /**
     * Fetches per-category approval counts for the user and shows their sum on the drawer's count
     * view. The view is hidden when the sum is zero.
     */
    private void loadApprovalCounts(){
        StringRequest requestSendCalculation = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse res= gson.fromJson(response, GeneralResponse.class);

                        TextView badge;
                        if(getActivity()!=null) {
                            // The badge view belongs to the host activity's navigation drawer. It
                            // is null when the fragment is detached, and every later use checks
                            // for that.
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            badge=navigationView.findViewById(R.id.count);
                        }
                        else
                            badge=null;

                        if (!res.isHasError()) {
                            // Each entry's id holds a count as text, so the ids are parsed and
                            // added together.
                            Type token = new TypeToken<List<General>>(){}.getType();
                            int totalSize = 0;
                            List<General> approvalCounts = gson.fromJson(res.getData(), token);
                            for (General approvalCount:approvalCounts) {
                                // Integer.parseInt throws NumberFormatException on non-numeric
                                // text. For example, ids "2", "0" and "5" give a total of 7.
                                int count = Integer.parseInt(approvalCount.getId());
                                totalSize+=count;
                            }
                            if(badge!=null)
                                badge.setText(String.valueOf(totalSize));
                            // A total of zero hides the badge, and any other total shows it with
                            // that number.
                            if (totalSize!=0){
                                if(badge!=null)
                                    badge.setVisibility(View.VISIBLE);
                            }
                            else{
                                if(badge!=null)
                                    badge.setVisibility(View.GONE);
                            }
                        }
                        else{
                            if(getActivity()!=null){
                                AppUtils.showErrorSnackbar(getActivity(), res.getMessage());
                            }
                            else
                                Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures only produce error messages, so the badge keeps its
                        // previous value.
                        if(getActivity()!=null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        if(getActivity()!=null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }
                } ){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                // Only the user id is sent, so the counts cover all approval types for that user.
                params.addProperty("userId", user.getUserId());

                String requestBody = params.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        requestSendCalculation.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(requestSendCalculation);
    }

}
