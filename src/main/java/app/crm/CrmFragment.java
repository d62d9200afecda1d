/*
 * Shows the CRM home screen: a set of cards that open CRM sections, four count badges, and a
 * horizontal list of short analyses, with the badges and the list filled by two POST requests. The
 * user arrives as JSON in the fragment arguments and is parsed in onCreateView. It then drives the
 * permission check on each card, the bodies of both requests and the arguments handed to the
 * analysis screens. onCreate builds the list adapter first; onCreateView later creates the shared
 * Gson and the views before firing loadCounts and loadShortAnalyze, whose listeners rely on both.
 * Card taps go through the host's navigation callback, list taps replace the content frame
 * directly, and every tap handler shares one debounce timestamp.
 */
package app.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CrmAnalyzeAdapter;
import app.util2.AppUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import badge.BadgeUtils;
import com.android.volley.Response;
import base.BaseActivity;

import adapter.ItemClickListener;
import adapter.MainActivityCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.CrmAnalyze;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class CrmFragment extends Fragment {

    /**
     * Parsed from the "user" argument in onCreateView; the card handlers, both request bodies and
     * the arguments passed to the analysis screens all read it, so it has to be set before any of
     * them run.
     */
    private User user;
    /**
     * Host navigation callback, assigned in onAttach only when the host is MainActivity; with any
     * other host it stays null.
     */
    private MainActivityCallback navigator;
    /**
     * Created in onCreateView and shared by both response listeners and the analysis-list click
     * handler, which can only run after that point.
     */
    private Gson gson;
    /**
     * Badges filled by loadCounts; each is hidden for a zero count, and all four are hidden when
     * the count request fails in transport.
     */
    private TextView opportunityCount, offerCount, orderCount, activityCount;
    /**
     * One timestamp for every tap handler here, so a tap on any card or analysis item blocks taps
     * on all of them for 1000 ms; e.g. a tap accepted at 5000 ms causes one at 5800 ms to be
     * ignored, while one at 6000 ms is accepted.
     */
    private long mLastClickTime = 0;
    private CrmAnalyzeAdapter analyzeAdapter;
    /**
     * The adapter is built with this exact instance in onCreate, and loadShortAnalyze edits it in
     * place (clear, then addAll) rather than reassigning it, so the adapter sees the new items
     * after notifyDataSetChanged.
     */
    private List<CrmAnalyze> analyzeItems;
    /**
     * Hidden until the first successful analysis load, when it takes the place of the shimmer
     * placeholder.
     */
    private RecyclerView analyzeList;
    /**
     * Placeholder animation shown while analyses load; it is started in onResume and stopped in
     * onPause and on a successful load.
     */
    private ShimmerFrameLayout shimmerContainer;
    /** Failed analysis loads retried in a row; a success starts the count again. */
    private int shortAnalyzeRetries = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is taken as the navigator; the cast to MainActivityCallback
        // relies on that activity implementing it.
        if(context instanceof MainActivity){
            this.navigator = (MainActivityCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        //ikonun içindeki sayıyı sıfırlar.
        if (BadgeUtils.isSupported(getActivity()) && getActivity() !=null){

            // The launcher count is cleared in two places: the badge itself and the stored
            // "count_key" entry in the "MEPFLOW_SHR" preferences.
            SharedPreferences shared = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
            // A failing badge reset is swallowed, so the stored count below is still removed.
            try{
                BadgeUtils.resetCount(getActivity());
            }
            catch (Exception e){

            }

            // apply writes in the background, so onCreate does not wait on disk.
            SharedPreferences.Editor editor = shared.edit();
            editor.remove("count_key");
            editor.apply();

        }

        // The list and adapter are built here, before any view exists, so if the view is created
        // again the same adapter is reused and onCreateView only has to attach it.
        analyzeItems = new ArrayList<>();
        // Positions 0 to 3 open the opportunity, offer, order and activity analysis screens in
        // that order; any other position does nothing.
        analyzeAdapter = new CrmAnalyzeAdapter(getActivity(), analyzeItems, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                //Yeniden Tıklamayı 1 sn engeller
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                // The debounce check above returns before this line, so only accepted taps move
                // the timestamp.
                mLastClickTime = SystemClock.elapsedRealtime();
                Fragment fragment = null;
                Bundle args = new Bundle();
                // Each case passes the user as JSON under "user", the key onCreateView reads, and
                // uses gson, which onCreateView has already set by the time a list item can be
                // tapped.
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft;
                String tag = "";
                switch (position){
                    case 0:
                        tag = "crmoppanalyze";
                        fragment = new OpportunityAnalysisFragment();
                        args.putString("user",gson.toJson(user));
                        fragment.setArguments(args);
                        ft = fragmentManager.beginTransaction();
                        // replace swaps this screen out of content_frame, and addToBackStack with
                        // the same tag lets Back return to the CRM screen.
                        ft.replace(R.id.content_frame, fragment,tag).addToBackStack(tag).commit();
                        break;
                    case 1:
                        tag = "crmoffanalyze";
                        fragment = new OfferAnalyzeFragment();
                        args.putString("user",gson.toJson(user));
                        fragment.setArguments(args);
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.content_frame, fragment,tag).addToBackStack(tag).commit();
                        break;
                    case 2:
                        tag = "crmordanalyze";
                        fragment = new OrderAnalyzeFragment();
                        args.putString("user",gson.toJson(user));
                        fragment.setArguments(args);
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.content_frame, fragment,tag).addToBackStack(tag).commit();
                        break;
                    case 3:
                        tag = "crmactanalyze";
                        fragment = new ActivityAnalyzeFragment();
                        args.putString("user",gson.toJson(user));
                        fragment.setArguments(args);
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.content_frame, fragment,tag).addToBackStack(tag).commit();
                        break;
                    default:

                        break;

                }
            }

            @Override
            public void onItemLongClick(View v, Object item, int position) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_crm, container, false);

        // The user arrives as JSON under the "user" key, the same key under which the analysis
        // screens receive it.
        Bundle extras = getArguments();
        if (extras != null) {
            user = new Gson().fromJson(extras.getString("user"), User.class);
        }
        user.updateCompanyName();

        // Must be assigned before loadCounts and loadShortAnalyze below, since their response
        // listeners parse with it.
        gson = new Gson();

        Toolbar toolbarMain = view.findViewById(R.id.toolbar);
        toolbarMain.setNavigationIcon(R.drawable.ic_menu);
        toolbarMain.setTitle("CRM");
        // The toolbar becomes the activity's action bar, which is the bar onCreateOptionsMenu then
        // fills; the cast relies on the host extending BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbarMain);
        }
        opportunityCount = view.findViewById(R.id.opportunityCount);
        offerCount = view.findViewById(R.id.offerCount);
        orderCount = view.findViewById(R.id.orderCount);
        activityCount = view.findViewById(R.id.activityCount);


        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        analyzeList = view.findViewById(R.id.analyzeList);
        // Analyses scroll sideways; setHasFixedSize tells the RecyclerView that changes to its
        // content do not change its own size.
        analyzeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        analyzeList.setHasFixedSize(true);
        analyzeList.setAdapter(analyzeAdapter);
        // Stays hidden while the shimmer placeholder plays, until loadShortAnalyze succeeds.
        analyzeList.setVisibility(View.GONE);


        // Both requests are queued at once and answer independently; neither waits for the other.
        loadCounts();
        loadShortAnalyze();

        CardView customersLayout = view.findViewById(R.id.customersLayout);
        customersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is checked before the debounce, so a denied tap shows the message
                // every time and leaves the timestamp unchanged.
                if (!user.hasAuth("MWPL-B1010")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                // The second argument is null for every card, so no destination gets extra data
                // from this screen.
                navigator.navigateTo("customers", null);
            }
        });

        CardView customerContactLayout = view.findViewById(R.id.customerContactLayout);
        customerContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other cards, this one debounces before the permission check, so a
                // denied tap still moves the timestamp and blocks other taps for 1000 ms.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!user.hasAuth("MWPL-B1060")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                navigator.navigateTo("contacts", null);

            }
        });

        CardView productsLayout = view.findViewById(R.id.productsLayout);
        productsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.hasAuth("MWPL-B1020")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("products", null);
            }
        });

        CardView opportunityLayout = view.findViewById(R.id.opportunityLayout);
        opportunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.hasAuth("MWPL-B1030")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("opportunity", null);

            }
        });

        CardView offerLayout = view.findViewById(R.id.offerLayout);
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.hasAuth("MWPL-B1040")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("offer", null);
            }
        });

        CardView ordersLayout = view.findViewById(R.id.ordersLayout);
        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.hasAuth("MWPL-B1050")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("order", null);

            }
        });

        CardView onlinePaymentLayout = view.findViewById(R.id.onlinePaymentLayout);
        onlinePaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.hasAuth("MWPL-B1070")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("payment", null);
            }
        });

        CardView activityLayout = view.findViewById(R.id.activityLayout);
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both MWPL-B1080 and MWPL-B1090 are required; lacking either one denies the tap.
                if (!user.hasAuth("MWPL-B1080") || !user.hasAuth("MWPL-B1090")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("activity", null);

            }
        });

        CardView nearLayout = view.findViewById(R.id.nearLayout);
        nearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!user.hasAuth("MWPL-B10100")) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                navigator.navigateTo("near", null);

            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // Removing every existing item before the super call leaves this screen with an empty
       // options menu, whatever the host or an earlier screen added.
       menu.clear();
       super.onCreateOptionsMenu(menu,inflater);
    }


    /**
     * Posts the user id and company code, then fills the four badges from one hyphen-separated
     * string; when the server sets its error flag, its message is shown and the badges are left as
     * they were.
     */
    private void loadCounts() {

        final String URL = "https://extranet.example/workflow/eprofil/crmcount";
        Request<String> request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is wrapped in GeneralResponse, whose data field holds all four
                        // counts as one string.
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                        if (!resp.isHasError()) {

                            String crmCount = resp.getData();
                            /** 1=Fırsat Sayısı , 2=Teklif Sayısı , 3=Sipariş Sayısı, 4=Aktivite Sayısı  */
                            int opportunityCountInt = Integer.parseInt(crmCount.split("-")[0].replaceAll("\"", ""));
                            // Only the first and last parts have quotes stripped, so the data
                            // string is taken as quoted at its ends; e.g. a quoted 3-0-120-7
                            // splits into 3, 0, 120 and 7. A part that is not an integer, or fewer
                            // than four parts, throws inside this listener.
                            int offerCountInt = Integer.parseInt(crmCount.split("-")[1]);
                            int orderCountInt = Integer.parseInt(crmCount.split("-")[2]);
                            int activityCountInt = Integer.parseInt(crmCount.split("-")[3].replaceAll("\"", ""));

                            // A zero count hides its badge, and a count above 100 shows "99+";
                            // with 3-0-120-7 the badges read 3, hidden, 99+ and 7.
                            if (opportunityCountInt != 0) {
                                opportunityCount.setVisibility(View.VISIBLE);
                                if(opportunityCountInt >100){
                                    opportunityCount.setText("99+");
                                }
                                else {
                                    opportunityCount.setText(String.valueOf(opportunityCountInt));
                                }
                            } else {
                                opportunityCount.setVisibility(View.GONE);
                            }

                            if (offerCountInt != 0) {
                                offerCount.setVisibility(View.VISIBLE);
                                if(offerCountInt >100){
                                    offerCount.setText("99+");
                                }
                                else {
                                    offerCount.setText(String.valueOf(offerCountInt));
                                }

                            } else {
                                offerCount.setVisibility(View.GONE);
                            }

                            if (orderCountInt != 0) {
                                orderCount.setVisibility(View.VISIBLE);
                                if(orderCountInt >100){
                                    orderCount.setText("99+");
                                }
                                else {
                                    orderCount.setText(String.valueOf(orderCountInt));
                                }
                            } else {
                                orderCount.setVisibility(View.GONE);
                            }

                            if (activityCountInt != 0) {
                                activityCount.setVisibility(View.VISIBLE);
                                if (activityCountInt > 100){
                                    activityCount.setText("99+");
                                }
                                else{
                                    activityCount.setText(String.valueOf(activityCountInt));
                                }
                            } else {
                                activityCount.setVisibility(View.GONE);
                            }


                        } else {
                            // A snackbar is shown when the fragment is attached to an activity;
                            // otherwise a toast is shown, and only if a context remains.
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),resp.getMessage());
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure first hides all four badges, so no badge keeps a
                        // number after a failed load.
                        opportunityCount.setVisibility(View.GONE);
                        offerCount.setVisibility(View.GONE);
                        orderCount.setVisibility(View.GONE);
                        activityCount.setVisibility(View.GONE);
                        NetworkResponse networkResponse = error.networkResponse;

                        // No network response means there is no HTTP status, as with a timeout or
                        // a lost connection; only the generic service message is shown.
                        if (networkResponse == null)
                        {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),getResources().getString(R.string.er_service));
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Only 400 and 500 produce a message and a log line; other status codes
                        // pass silently, with the badges already hidden.
                        switch (networkResponse.statusCode) {
                            case 400:
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                                } else if (getContext() != null) {
                                    Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                                }
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(),getResources().getString(R.string.er_service));
                                } else if (getContext() != null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }

                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag lets every request tagged "MEP_WF" be cancelled together through the queue's
        // cancelAll.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Requests the short analyses and shows them in the horizontal list, swapping out the shimmer
     * on success; its error listener calls it again to retry.
     */
    private void loadShortAnalyze() {
        // Emptied before each request, retries included, so a later success does not append its
        // items after old ones.
        analyzeItems.clear();
        final String URL = "https://extranet.example/workflow/eprofil/crmshortanalyze";
        Request<String> request = new StringRequest(Request.Method.POST, URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);

                        if (!resp.isHasError()) {
                            // A TypeToken keeps the element type despite erasure, so Gson builds
                            // CrmAnalyze objects rather than generic maps.
                            Type t = new TypeToken<List<CrmAnalyze>>() {
                            }.getType();
                            // The data field is itself a JSON array held in a string, so it is
                            // parsed a second time here.
                            List<CrmAnalyze> analyzeList = gson.fromJson(resp.getData(), t);
                            shortAnalyzeRetries = 0;
                            analyzeItems.addAll(analyzeList);
                            analyzeAdapter.notifyDataSetChanged();
                            shimmerContainer.stopShimmer();
                            shimmerContainer.setVisibility(View.GONE);
                            // The outer class name is needed because the local analyzeList above
                            // hides the field of the same name.
                            CrmFragment.this.analyzeList.setVisibility(View.VISIBLE);
                        } else {
                            // A server-reported error shows its message but neither retries nor
                            // stops the shimmer, so the placeholder stays up.
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),resp.getMessage());
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Without an HTTP status the listener returns here, before the retry step, so
                // timeouts and lost connections are not retried.
                if (networkResponse == null)
                {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(),getResources().getString(R.string.er_service));
                    } else if (getContext() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Statuses other than 400 and 500 show nothing but still reach the retry below.
                switch (networkResponse.statusCode) {

                    case 400:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        } else if (getContext() != null) {
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                        }
                        Log.i("Splash", "Hatalı İstek");

                        break;
                    case 500:

                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(),getResources().getString(R.string.er_service));
                        } else if (getContext() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }

                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                }

                // A failure with an HTTP status requests the list again right after the message is
                // shown, at most three times in a row and only while the fragment is attached.
                if (getActivity() != null && shortAnalyzeRetries++ < 3) {
                    // The counter is compared before it is incremented: at 0, 1 and 2 the call
                    // goes ahead; at 3 it stops and leaves the counter at 4, where it stays until
                    // a success.
                    loadShortAnalyze();
                }

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());

                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while the screen is not in the foreground; onResume
        // starts it again.
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts on every resume, including the first one after onCreateView.
        shimmerContainer.startShimmer();
    }

}
