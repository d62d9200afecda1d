/*
 * Shows a grid of tappable tiles in one of two modes, picked by the "type" argument: "approval" or
 * "demand". In demand mode the tiles are placed straight into the rows. In approval mode the tiles
 * are built first and kept in a list. A POST with the user id then returns per-type counts, and
 * the response handler places the tiles that have counts first, then the rest with grey icons. The
 * eight rows each hold two tiles. A tap on either mode's tile is debounced and passed to the
 * hosting activity's callback along with the tile's code.
 */
package app.approval;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import adapter.MainActivityCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.ApprovalType;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class ApprovalFragment extends Fragment
{
    /**
     * type holds the screen mode read from the arguments; userId is the only field sent in the
     * counts request body.
     */
    private String type, userId;
    private RelativeLayout progressLayout;
    private NestedScrollView scrollView;

    /**
     * Approval-mode tiles that have not been placed yet; findTileByTag removes each matched tile,
     * so after the counts loop only unmatched tiles (and any padding tile) remain here.
     */
    private java.util.List<LinearLayout> tiles;
    private Gson gson;

    private ApprovalType[] approvalTypes;
    private ApprovalType[] demandTypes;
    /**
     * One layout-params object is shared by every placed tile; width 0 with weight 1 makes the two
     * tiles of a row split its width equally.
     */
    private LinearLayout.LayoutParams param;
    /**
     * Eight two-slot rows give room for at most 16 tiles in either mode.
     */
    private LinearLayout row1, row2, row3, row4, row5, row6, row7, row8;
    private MainActivityCallback listener;

    /**
     * Shared by both click listeners, so a tap in either one starts the same one-second debounce
     * window.
     */
    private long lastClickTime = 0;

    // Puts the view into the first row that holds fewer than two tiles
    private void addTile(View child)
    {
        LinearLayout rowlayout = null;
        boolean isAdd = false;

        if (row1.getChildCount() < 2) {
            rowlayout = row1;
            isAdd = true;
        } else if(row2.getChildCount() < 2){
            rowlayout = row2;
            isAdd = true;
        } else if(row3.getChildCount() < 2){
            rowlayout = row3;
            isAdd = true;
        } else if(row4.getChildCount() < 2){
            rowlayout = row4;
            isAdd = true;
        } else if(row5.getChildCount() < 2){
            rowlayout = row5;
            isAdd = true;
        } else if(row6.getChildCount() < 2){
            rowlayout = row6;
            isAdd = true;
        } else if(row7.getChildCount() < 2){
            rowlayout = row7;
            isAdd = true;
        } else if(row8.getChildCount() < 2){
            rowlayout = row8;
            isAdd = true;
        }

        // When all eight rows already hold two children, isAdd stays false and the view is simply
        // not attached, so a 17th tile would be dropped without error.
        if (isAdd) {
            rowlayout.addView(child, param);
        }
    }

    /**
     * Sends the user id and, on success, places the tiles in count order. The response arrives
     * through the queue after onCreateView has returned, so a padding tile added after this call
     * is already in tiles when the handler runs.
     */
    private void loadApprovalCounts()
    {
        Request<String> approvalCountsReq = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/approvalcounts", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String data)
            {
                //geri dönüşü buraya alıyoruz
                GeneralResponse generalResponse = gson.fromJson(data, GeneralResponse.class);
                // The server reports failure through a flag in the envelope; in that case data is
                // not parsed and only the message is shown.
                if(!generalResponse.isHasError())
                {
                    Type type = new TypeToken<List<General>>(){}.getType();
                    // The envelope's data field holds a second JSON array; each General's code
                    // matches a tile tag, and its id carries the pending count as a string.
                    List<General> countList = gson.fromJson(generalResponse.getData(), type);

                    for(General count: countList) {
                        Log.d("AppRovalCountTest: ", "code: " + count.getCode() + "Name: " + count.getCode() + "Id: " +count.getId());
                        // Codes with no matching tile return null and are skipped; a matched tile
                        // is removed from tiles, so the grey loop below will not add it a second
                        // time.
                        LinearLayout child = findTileByTag(count.getCode());
                        if (child != null) {
                                TextView tv = child.findViewById(R.id.g_countq);
                                tv.setText(count.getId());

                                // The count string is parsed as an integer: "3" makes the badge
                                // visible, while "0" leaves it at whatever visibility the tile
                                // layout gives it.
                                if(Integer.parseInt(count.getId())>0){
                                    tv.setVisibility(View.VISIBLE);
                                }

                            addTile(child);
                        }
                    }

                    // Everything left here had no entry in the response. For example, if only RB
                    // and FR come back, those two fill row1 and the other twelve follow in
                    // declared order with grey icons.
                    for (LinearLayout child : tiles)
                    {
                        ImageView icon = child.findViewById(R.id.g_icon);
                        // ContextCompat needs a context, so the loop stops once the fragment is
                        // detached, leaving the remaining tiles unplaced and the progress view as
                        // it was.
                        if (getActivity() == null) {
                            return;
                        }
                        icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_500), PorterDuff.Mode.SRC_IN);
                        addTile(child);
                    }
                    progressLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                else
                {
                    //Eğer hata gösermek için kullanıyoruz...

                    progressLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    // When detached there is no activity for a dialog, so a toast is shown on the
                    // application context taken from a view that is still held.
                    if(getActivity()!=null){
                        AppUtils.showAlert(getActivity(),generalResponse.getMessage());
                    }else{
                        Toast.makeText(progressLayout.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The UI is only touched while the fragment is attached; when detached,
                        // the error is dropped.
                        if(getActivity()!=null){
                            AppUtils.showAlert(getActivity(),getString(R.string.er_service));
                            progressLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            // JSON request body
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a single-field JSON object, {"userId": ...}, encoded as UTF-8.
                JsonObject body = new JsonObject();
                body.addProperty("userId", userId);
                String json = body.toString();
                byte[] bytes = null;
                if (json != null) {
                    try {
                        bytes = json.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                        return null;
                    }
                }
                return bytes;
            }

        };


        // The tag groups this request with the app's other workflow requests, so Volley's queue
        // can cancel them together by tag.
        approvalCountsReq.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(approvalCountsReq);
    }


    /**
     * Scans all tiles without stopping early, so with a repeated tag the last match wins; only
     * that one is removed from the list. Returns null when nothing matches.
     */
    private LinearLayout findTileByTag(String onayTag)
    {
        LinearLayout child = null;

        for (LinearLayout item : tiles)
        {
            if (item.getTag().equals(onayTag)){
                child = item;
            }
        }

        if (child != null)
        {
            tiles.remove(child);
            return child;
        }
        else return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The listener is assigned only when the host is MainActivity; with any other host it
        // stays null, and both click listeners dereference it.
        if (context instanceof MainActivity)
            listener = (MainActivityCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each ApprovalType below takes a name, an icon drawable name, a code and a description.
        // The code becomes the tile tag and is passed to openScreen. Array order is tile order: 14
        // approval entries (an even count) and 7 demand entries (an odd count).
        setHasOptionsMenu(true);

        // Onay Ekranı menü öğeleri dizisi
        approvalTypes = new ApprovalType[]{
                new ApprovalType(getString(R.string.approvalPurchDem), "ic_purch_dem", "RB", getString(R.string.approvalPurchDesc)),
                new ApprovalType(getString(R.string.approvalPurchOffDem), "ic_purc_sug", "PR", getString(R.string.approvalPurchOffDesc)),
                new ApprovalType(getString(R.string.retrunsaleaprovaltitile), "ic_purc_sug", "IRA", getString(R.string.retrunsaleaprovaldes)),
                new ApprovalType(getString(R.string.approvalOrderDem), "ic_order", "RA", getString(R.string.approvalOrderDesc)),
                new ApprovalType(getString(R.string.approvalPermDem), "ic_perm_dem", "IA", getString(R.string.approvalPermDesc)),


                new ApprovalType(getString(R.string.approvalPayDem), "ic_bank_pay", "FR", getString(R.string.approvalPayDesc)),
                new ApprovalType(getString(R.string.approvalAdvDem), "ic_advance", "AT", getString(R.string.approvalAdvDesc)),
                new ApprovalType(getString(R.string.approvalExpDem), "ic_expense", "FM", getString(R.string.approvalExpDesc)),
                new ApprovalType(getString(R.string.approvalVehTaskDem), "ic_carroute", "VT", getString(R.string.approvalVehTaskDesc)),
                new ApprovalType(getString(R.string.approvalEInvoice), "ic_approve_invoice", "BA", getString(R.string.approvalEInvoiceDesc)),
                new ApprovalType(getString(R.string.approvalStaff), "ic_staff_app", "PT", getString(R.string.approvalStaffDesc)),
                new ApprovalType(getString(R.string.approvalSalesOrder), "ic_compliance", "SA", getString(R.string.approvalSalesOrderDesc)),
                new ApprovalType(getString(R.string.approvalDocTrack), "ic_folder", "DT", getString(R.string.approvalDocTrackDesc)),
                new ApprovalType(getString(R.string.approvalDecision), "ic_decision", "TD", getString(R.string.approvalDecisionDesc)),
        };

        // Talep Ekranı menü öğeleri dizisi
        demandTypes = new ApprovalType[]{
                new ApprovalType(getString(R.string.demandPerm), "ic_perm_dem", "IA", getString(R.string.demandPermDesc)),
                new ApprovalType(getString(R.string.demandAdv), "ic_advance", "AT", getString(R.string.demandAdvDesc)),
                new ApprovalType(getString(R.string.demandExp), "ic_expense", "FM", getString(R.string.demandExpDesc)),
                new ApprovalType(getString(R.string.demandRep), "ic_repair_dem", "RD", getString(R.string.demandRepDesc)),
                new ApprovalType(getString(R.string.demandProp), "ic_proposal", "SQ", getString(R.string.demandPropDesc)),
                new ApprovalType(getString(R.string.demandOver), "ic_overtime", "OT", getString(R.string.demandOverDesc)),
                new ApprovalType(getString(R.string.demandVehicle), "ic_carroute", "VT", getString(R.string.demandVehicleDesc)),
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu before the super call drops any items left by the activity or by
        // earlier fragments, so this screen shows an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_approval, container, false);

        if (getArguments() != null) {
            this.type = getArguments().getString("type");
            this.userId = getArguments().getString("userId");

            // gson and tiles are created only in approval mode; the demand branch never reads
            // them.
            if (type != null && type.equals("approval")) {

             gson=new Gson();
                tiles = new java.util.ArrayList<>();
            }
        }

        row1 = view.findViewById(R.id.hl1);
        row2 = view.findViewById(R.id.hl2);
        row3 = view.findViewById(R.id.hl3);
        row4 = view.findViewById(R.id.hl4);
        row5 = view.findViewById(R.id.hl5);
        row6 = view.findViewById(R.id.hl6);
        row7 = view.findViewById(R.id.hl7);
        row8 = view.findViewById(R.id.hl8);

        // The rows are emptied first so that tiles are the only children, which keeps addTile's
        // two-per-row check correct.
        row1.removeAllViews();
        row2.removeAllViews();
        row3.removeAllViews();
        row4.removeAllViews();
        row5.removeAllViews();
        row6.removeAllViews();
        row7.removeAllViews();
        row8.removeAllViews();

        progressLayout = view.findViewById(R.id.fragmentProgress);
        scrollView = view.findViewById(R.id.nested_scroll_view);

        param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if(getActivity()!=null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }


        // Only "approval" and "demand" build tiles; any other value leaves the rows empty.
        if (type.equals("approval")) //Onay Ekranı
        {
            for (ApprovalType value : approvalTypes)
            {
                // The title is the same on every pass; setting it inside the loop has the same
                // effect as setting it once.
                toolbar.setTitle(getString(R.string.navigationDrawerApproval));
                // Onay Ekranı menüsü için viewların geçtiği tag listesin oluşturulması
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.general_approval, null);
                // The tag is set on both views: the outer tag is what findTileByTag matches, and
                // the holder's tag is what the click listener reads.
                child.setTag(value.getCode());
                RelativeLayout rLayout = child.findViewById(R.id.g_holder);
                rLayout.setTag(value.getCode());

                rLayout.setOnClickListener(approvalClickListener);

                ImageView imageView = child.findViewById(R.id.g_icon);
                // Every approval tile starts blue; the count handler later repaints unmatched
                // tiles grey.
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_blue_A800), PorterDuff.Mode.SRC_IN);
                // The icon is looked up at runtime by the drawable name stored in the type's id
                // field.
                imageView.setImageResource(DeviceUtils.getResourceId(getContext(), value.getId(), "drawable"));

                TextView textView = child.findViewById(R.id.g_text);
                textView.setText(value.getName());

                TextView textViewDesc = child.findViewById(R.id.g_desc);
                textViewDesc.setText(value.getDesc());

                // The tile is only collected here; it is placed after the counts arrive, so row
                // order follows the server response.
                tiles.add(child);
            }

            loadApprovalCounts();

            // With 14 entries no padding is added. An odd count would add an invisible tile tagged
            // "null", so the last real tile keeps half the row width instead of stretching.
            if (approvalTypes.length % 2 != 0) {
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.general_approval, null);
                child.setTag("null");
                child.setVisibility(View.INVISIBLE);
                tiles.add(child);
            }
        }
        else if (type.equals("demand")) //Talep Ekranı
        {
            toolbar.setTitle(getString(R.string.navigationDrawerDemand));
            for (ApprovalType value : demandTypes)
            {
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.general_approval, null);
                child.setTag(value.getCode());
                RelativeLayout rLayout = child.findViewById(R.id.g_holder);
                rLayout.setTag(value.getCode());
                rLayout.setOnClickListener(demandClickListener);

                ImageView imageView = child.findViewById(R.id.g_icon);
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_blue_A800), PorterDuff.Mode.SRC_IN);
                imageView.setImageResource(DeviceUtils.getResourceId(getContext(), value.getId(), "drawable"));

                TextView textView = child.findViewById(R.id.g_text);
                // demand tiles show no count
                TextView textCount = child.findViewById(R.id.g_countq);
                // The count badge is removed from layout entirely, so demand tiles never show one.
                textCount.setVisibility(View.GONE);

                textView.setText(value.getName());
                TextView textViewDesc = child.findViewById(R.id.g_desc);
                textViewDesc.setText(value.getDesc());

                // Demand tiles need no server data, so each one is placed immediately in declared
                // order.
                addTile(child);


                progressLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            // With 7 demand types, the fourth row gets one real tile plus this invisible view,
            // which keeps that tile at half width.
            if (demandTypes.length % 2 != 0) {
                TextView t = new TextView(getActivity());
                t.setVisibility(View.INVISIBLE);
                addTile(t);
            }
        }
        return view;
    }

    /**
     * Handles approval-tile taps and opens the matching list screen for the tapped code.
     */
    private View.OnClickListener approvalClickListener = new View.OnClickListener() // Onay Ekranı viewlar ın yakalamak
    {
        @Override
        public void onClick(View v)
        {
            // mis-clicking prevention, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            // The time is updated only on accepted taps. For example, taps at 5000 ms and 5600 ms:
            // the second is ignored (600 < 1000); a tap at 6100 ms is accepted.
            lastClickTime = SystemClock.elapsedRealtime();

            // Aranan elemanın tag değerini çekiyoruz
            String tag = (String) v.getTag();
            // The tag is the ApprovalType code set on the holder; openScreen receives the
            // category, that code and no extra data.
            listener.openScreen("approval", tag, null); // MainActivityCallback a Onay kategori ve tagi yolluyoruz
        }
    };

    private View.OnClickListener demandClickListener = new View.OnClickListener() // Talep Ekranı viewlar ın yakalamak
    {
        @Override
        public void onClick(View v)
        {
            // mis-clicking prevention, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // Aranan elemanın tag değerini çekiyoruz
            String tag = (String) v.getTag();
            // Same debounce and lookup as the approval listener, but with the "demand" category so
            // the activity opens the request form for that code.
            listener.openScreen("demand", tag, null); // MainActivityCallback a Talep kategori ve tagi yolluyoruz
        }
    };

}
