/*
 * Shows an analysis screen for sales opportunities. It has a half-pie of open, lost and won
 * counts, a pie of opportunity types, a top-opportunities list, a probability arc and three total
 * texts. Two button rows pick the owner scope (own or team) and a month range. Each pick shows
 * loading placeholders and calls loadData, which posts JSON to a remote service through the shared
 * request queue. The response listener parses a general envelope and then the analysis, fills each
 * section or its empty box, and removes the placeholders. The fields dateCount and oppType are
 * shared: click handlers write them, getBody reads them, and onValueSelected reads the types kept
 * in oppAnalyze.
 */
package app.crm;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.util2.AppUtils;
import app.util2.ViewAnimations;

import app.adapters.OppAnalyzeTop5Adapter;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import valvotec.library.ProgressBars.ArcProgress;
import valvotec.mepsanwflow.R;
import valvotec.model.CrmOppAnalyze;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Bu sınıf; Crm opportunity analiz sayfasını tanımlar.
 */

public class OpportunityAnalysisFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * statusChart is drawn as a half-pie of open, lost and won shares. In typesChart each slice
     * index matches the index in oppAnalyze.getTypes(), which onValueSelected relies on.
     */
    private PieChart statusChart, typesChart;
    private RecyclerView top5RecyclerView;
    /**
     * Each emptyBox view replaces its section when that section's data is empty or sums to zero.
     * progressLayout and the shimmer container are placeholders shown while a request is pending.
     */
    private LinearLayout emptyBoxStatus, emptyBoxType, emptyBoxTop5, probabilityEmptyLayout, contentLayout, progressLayout, totalLayout, tabsLayout, filterLayout;
    private TextView openTotalText, winTotalText, loseTotalText;
    private NestedScrollView nestedScrollView;
    private ArcProgress arcProgress;
    private OppAnalyzeTop5Adapter topAdapter;
    private ShimmerFrameLayout shimmerContainer;
    private Gson gson;
    private User user;
    /**
     * Holds the last successfully parsed analysis and is replaced on every success. onCreateView
     * checks it to choose the first state, and onValueSelected reads its types.
     */
    private CrmOppAnalyze oppAnalyze;
    /**
     * Groups thousands and always keeps two decimals, so 75 becomes 75.00; the separators follow
     * the default locale.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    /**
     * A single timestamp shared by all five range buttons, so a tap on any of them blocks the
     * others for one second. elapsedRealtime is used, so changes to the wall clock do not affect
     * it.
     */
    private long lastClickTime = 0;
    /**
     * dateCount is sent as "datecnt" and holds the negative month count as text ("-1", "-3", "-6",
     * "-9" or "-12"). It starts at "-1", so the one-month button does nothing until another range
     * has been chosen. oppType is sent as "type" and is either "OWN" or "TEAM".
     */
    private String dateCount = "-1", oppType = "OWN";
    /**
     * Only the two owner tabs set this flag. Both the response listener and the error listener
     * clear it, and while it is true the owner tabs ignore taps.
     */
    private boolean loading = false;

    /**
     * The user must come as JSON in the "user" argument, because getBody dereferences it when the
     * request body is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // The 'Z' in the pattern is quoted, so it is matched as literal text and not read as a
        // time zone.
        gson  = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already added to the menu, so the toolbar shows no menu items while
        // this screen is visible.
        menu.clear();
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_crm_opp_analyze, container ,false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Fırsat Analizi");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        statusChart = view.findViewById(R.id.chartStatus);
        typesChart = view.findViewById(R.id.chartTypes);
        arcProgress = view.findViewById(R.id.arc_progress);
        arcProgress.setPattern("##");
        arcProgress.setTextSize(70);
        arcProgress.setSuffixTextSize(35);
        nestedScrollView = view.findViewById(R.id.nested_content);
        contentLayout = view.findViewById(R.id.content);
        totalLayout = view.findViewById(R.id.totalLayout);
        progressLayout = view.findViewById(R.id.lyt_progress);
        progressLayout.setAlpha(1);
        ViewAnimations.animateProgress(progressLayout);
        emptyBoxStatus = view.findViewById(R.id.llEmptyBoxStatus);
        emptyBoxType = view.findViewById(R.id.llEmptyBoxType);
        emptyBoxTop5 = view.findViewById(R.id.llEmptyBoxTop5);
        probabilityEmptyLayout = view.findViewById(R.id.llEmptyBoxProbability);
        tabsLayout = view.findViewById(R.id.lytTabs);
        filterLayout = view.findViewById(R.id.lytFilter);
        openTotalText = view.findViewById(R.id.openTotal);
        winTotalText = view.findViewById(R.id.winTotal);
        loseTotalText = view.findViewById(R.id.loseTotal);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);

        // These two tabs switch between the user's own opportunities and the team's.
        final Button myOppButton = view.findViewById(R.id.tabMyOpp);
        final Button otherOppButton = view.findViewById(R.id.tabOtherOpp);
        myOppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request started by a tab is still pending, a second tap would send
                // another request and restyle the tabs, so the tap is dropped.
                if(loading){
                    return;
                }
                // Hides the content and shows the placeholders. Only the response listener
                // switches them back.
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                // The selected owner tab gets a white background and primary-colored text. The
                // other buttons in tabsLayout get the reverse.
                styleTabs(myOppButton, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                // This must be set before loadData, because getBody reads oppType when the body is
                // built.
                oppType = "OWN";
                loading = true;
                loadData();
            }
        });
        otherOppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loading){
                    return;
                }
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                styleTabs(otherOppButton, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                oppType = "TEAM";
                loading = true;
                loadData();
            }
        });
        // The five range buttons send month counts of 1, 3, 6, 9 and 12 as negative strings.
        final Button oneMonthButton = view.findViewById(R.id.tabOneMonth);
        final Button threeMonthButton = view.findViewById(R.id.tabThreeMonth);
        final Button sixMonthButton = view.findViewById(R.id.tabSixMonth);
        final Button nineMonthButton = view.findViewById(R.id.tabNineMonth);
        final Button oneYearButton = view.findViewById(R.id.tabOneYear);
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: if a tap was accepted at 5000 ms, a tap at 5600 ms is ignored and a
                // tap at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                // Choosing the range that is already active sends no request.
                if(dateCount.equals("-1")){
                    return;
                }
                // The time is stamped only after both checks pass, so an ignored tap does not
                // extend the one-second window.
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                // In the filter row the selected button gets a primary background with white text,
                // and the others get grey_5 with primary-colored text.
                styleTabs(oneMonthButton, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                // Set before loadData, since getBody reads dateCount when it runs.
                dateCount = "-1";
                loadData();
            }
        });
        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the one-month button, for the three-month range "-3".
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                if(dateCount.equals("-3")){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                styleTabs(threeMonthButton, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateCount = "-3";
                loadData();
            }
        });
        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the one-month button, for "-6".
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                if(dateCount.equals("-6")){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                styleTabs(sixMonthButton, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateCount = "-6";
                loadData();
            }
        });
        nineMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the one-month button, for "-9".
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                if(dateCount.equals("-9")){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                styleTabs(nineMonthButton, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateCount = "-9";
                loadData();
            }
        });
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the one-month button, for "-12".
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                if(dateCount.equals("-12")){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                styleTabs(oneYearButton, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateCount = "-12";
                loadData();
            }
        });

        top5RecyclerView = view.findViewById(R.id.recyclerTop5);
        // Changes to the adapter's contents do not change the list's own size inside the scroll
        // view, so layout can skip re-measuring.
        top5RecyclerView.setHasFixedSize(true);
        top5RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each entry is shown as its share of the dataset sum, so PercentFormatter can print
        // percentages even though loadData already passes fractions.
        statusChart.setUsePercentValues(true);
        statusChart.getDescription().setEnabled(false);
        statusChart.setDrawHoleEnabled(true);
        statusChart.setRotationEnabled(false);
        statusChart.setDragDecelerationFrictionCoef(0.95f);
        statusChart.setTransparentCircleColor(Color.WHITE);
        statusChart.setTransparentCircleAlpha(110);
        statusChart.setEntryLabelColor(Color.GRAY);
        statusChart.setEntryLabelTextSize(11f);
        // A transparent circle of radius 61 just outside the hole of radius 58 draws a thin
        // translucent ring at the hole's edge.
        statusChart.setHoleRadius(58f);
        statusChart.setTransparentCircleRadius(61f);
        // No legend is drawn; slice labels carry the names instead.
        statusChart.getLegend().setEnabled(false);
        // A max angle of 180 draws half a circle, and a rotation of 180 starts it at the left so
        // the arc forms the upper half. The negative bottom offset pulls in the unused lower half.
        statusChart.setExtraBottomOffset(-110f);
        statusChart.setMaxAngle(180f);
        statusChart.setRotationAngle(180f);
        statusChart.animateY(1400, Easing.EaseInOutQuad);

        typesChart.setUsePercentValues(true);
        typesChart.getDescription().setEnabled(false);
        typesChart.setDrawHoleEnabled(true);
        typesChart.setRotationEnabled(false);
        typesChart.setDragDecelerationFrictionCoef(0.95f);
        typesChart.setTransparentCircleColor(Color.WHITE);
        typesChart.setTransparentCircleAlpha(110);
        typesChart.setEntryLabelColor(Color.GRAY);
        typesChart.setEntryLabelTextSize(11f);
        typesChart.setHoleRadius(58f);
        typesChart.setTransparentCircleRadius(61f);
        // The types chart keeps a horizontal legend drawn inside the chart at the bottom left.
        Legend l = typesChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        // Slice taps on this chart go to onValueSelected. statusChart has no listener, so its taps
        // are not handled here.
        typesChart.setOnChartValueSelectedListener(this);
        typesChart.animateY(1400, Easing.EaseInOutQuad);

        // The first load starts one second after the view is built. When oppAnalyze is already
        // set, the placeholders are hidden at once and the analysis is asked for again, as only
        // its answer fills the rebuilt view.
        if(oppAnalyze == null){
            // new Handler() binds to the looper of the current thread, here the main thread, so
            // loadData runs on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 1000);
        }else{
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            loadData();
        }
        return view;
    }
    /**
     * Each call queues a new request and does not cancel earlier ones, so whichever answer arrives
     * last fills the screen.
     */
    private void loadData(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/crmoppanalyze", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The envelope carries an error flag, a message and a data field, and the data is
                // parsed a second time into the analysis model.
                GeneralResponse generalResponse = gson.fromJson(response,GeneralResponse.class);
                if (!generalResponse.isHasError()){
                    oppAnalyze = gson.fromJson(generalResponse.getData(), CrmOppAnalyze.class);

                    openTotalText.setText(AppUtils.formatNumber(oppAnalyze.getOpenTotal()));
                    winTotalText.setText(AppUtils.formatNumber(oppAnalyze.getWinTotal()));
                    loseTotalText.setText(AppUtils.formatNumber(oppAnalyze.getLoseTotal()));

                    ArrayList<PieEntry> opportunity = new ArrayList<PieEntry>();
                    // Example: 2 open, 1 lost and 1 won give a total of 4 and slices of 0.5, 0.25
                    // and 0.25, shown as 50 %, 25 % and 25 %.
                    int total = oppAnalyze.getLostCount() + oppAnalyze.getOpenCount() + oppAnalyze.getWonCount();
                    // A total of zero shows the empty box instead of the chart and avoids dividing
                    // 0 by 0.
                    if(total != 0){
                        statusChart.setVisibility(View.VISIBLE);
                        emptyBoxStatus.setVisibility(View.GONE);
                        // Counts of zero are skipped, so no empty slice or 0 % label appears.
                        if(oppAnalyze.getOpenCount() > 0){
                            opportunity.add(new PieEntry(((float) oppAnalyze.getOpenCount()) / total, "Açık"));
                        }
                        if(oppAnalyze.getLostCount() > 0){
                            opportunity.add(new PieEntry(((float) oppAnalyze.getLostCount()) / total, "Kaybedilen"));
                        }
                        if(oppAnalyze.getWonCount() > 0){
                            opportunity.add(new PieEntry(((float) oppAnalyze.getWonCount()) / total, "Kazanılan"));
                        }
                        drawPieChart(opportunity, statusChart);
                    }else{
                        statusChart.setVisibility(View.GONE);
                        emptyBoxStatus.setVisibility(View.VISIBLE);
                    }
                    // An empty list swaps the recycler for its empty box.
                    if(!oppAnalyze.getTopOpportunities().isEmpty()){
                        top5RecyclerView.setVisibility(View.VISIBLE);
                        emptyBoxTop5.setVisibility(View.GONE);
                        topAdapter = new OppAnalyzeTop5Adapter(oppAnalyze.getTopOpportunities(), null);
                        top5RecyclerView.setAdapter(topAdapter);
                        // The list gives up focus and the scroll view takes it, so setting the
                        // adapter does not shift the scroll position onto the list.
                        top5RecyclerView.setFocusable(false);
                        nestedScrollView.requestFocus();
                    }else{
                        top5RecyclerView.setVisibility(View.GONE);
                        emptyBoxTop5.setVisibility(View.VISIBLE);
                    }
                    // The values arrive as strings. A value that is not an integer makes parseInt
                    // throw inside this listener, before the placeholders are removed.
                    int typeTotal = 0;
                    for (General general: oppAnalyze.getTypes()){
                        typeTotal += Integer.parseInt(general.getValue());
                    }
                    if(typeTotal != 0){
                        emptyBoxType.setVisibility(View.GONE);
                        typesChart.setVisibility(View.VISIBLE);
                        ArrayList<PieEntry> type = new ArrayList<PieEntry>();
                        // Types whose value is zero are still added, so the slice index stays
                        // equal to the list index that onValueSelected uses.
                        for (General general: oppAnalyze.getTypes()){
                            type.add(new PieEntry(((float) Integer.parseInt(general.getValue())) / typeTotal, general.getName()));
                        }
                        drawPieChart(type, typesChart);
                    }else{
                        emptyBoxType.setVisibility(View.VISIBLE);
                        typesChart.setVisibility(View.GONE);
                    }
                    // A probability of zero or less shows the empty overlay and leaves the arc's
                    // earlier progress untouched.
                    if(oppAnalyze.getProbability() > 0){
                        probabilityEmptyLayout.setVisibility(View.GONE);
                        arcProgress.setProgress(oppAnalyze.getProbability());
                    }else{
                        probabilityEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // getActivity() is null once the fragment is detached, and no error message is
                    // shown in that case.
                    if(getActivity() != null){
                        AppUtils.showError(getActivity(),generalResponse.getMessage());
                    }
                }
                // Runs after both a successful answer and a server-reported error. It restores the
                // content and lets the owner tabs work again.
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing networkResponse, such as when no connection is made, gives the generic
                // service message. Status 400 and 500 have their own messages, and any other
                // status code shows nothing.
                if(getActivity() != null){
                    if(error.networkResponse == null){
                        AppUtils.showError(getActivity(), getString(R.string.er_service));
                    }else{
                        int eCode = error.networkResponse.statusCode;
                        switch (eCode){
                            case 400:
                                AppUtils.showError(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash","Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showError(getActivity(), getString(R.string.er_service));
                                Log.i("Splash","Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
                // Clears the flag so the owner tabs accept taps again after a failed request.
                loading = false;
            }
        }){

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("datecnt", dateCount);
                body.addProperty("type", oppType);
                final String requestBody = body.toString();

                try {
                    // The body is sent as UTF-8 bytes. If that encoding were unavailable, the
                    // problem is logged and a null body is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag lets code holding the shared queue cancel all requests marked "MEP_WF" together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    /**
     * Restyles every Button child of the given layout. A button counts as selected when its text
     * equals the selected view's text, so buttons with the same text would all be styled as
     * selected. From Lollipop on, and while an activity is attached, a background tint list from
     * the color resource is used; otherwise a SRC_ATOP color filter is set on the background
     * drawable.
     */
    private void styleTabs(View selectedView,LinearLayout tabsLayout, int selectedTabColor, int unselectedTabColor, int selectedTextColor, int unselectedTextColor){

        for (int i = 0; i < tabsLayout.getChildCount(); i++){
            if(tabsLayout.getChildAt(i) instanceof Button){
                Button winBtn = (Button) tabsLayout.getChildAt(i);
                if((winBtn.getText().toString()).equals((((Button) selectedView)).getText().toString())){
                    winBtn.setTextColor(getResources().getColor(selectedTextColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                        winBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(selectedTabColor));
                    }else{
                        winBtn.getBackground().setColorFilter(getResources().getColor(selectedTabColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }else{
                    winBtn.setTextColor(getResources().getColor(unselectedTextColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                        winBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(unselectedTabColor));
                    }else{
                        winBtn.getBackground().setColorFilter(getResources().getColor(unselectedTabColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }
    /**
     * Builds a dataset from the given entries with a palette made by joining several ColorTemplate
     * sets and holo blue. Slices take colors in order, and a chart with more slices than colors
     * reuses them from the start.
     */
    private void drawPieChart(ArrayList<PieEntry> value, PieChart pieChart) {
        PieDataSet dataSet = new PieDataSet(value, "");

        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // With percent values enabled on the chart, the formatter prints each slice's share
        // followed by a percent sign.
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // Clears any earlier highlight, so a selection index from the old data does not carry over
        // to the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.animateY(1400, Easing.EaseInOutQuad);

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (e == null){
            return;
        }
        if(getActivity() != null) {
            String value = oppAnalyze.getTypes().get((int) h.getX()).getName() + ": " + "%" + decimalFormat.format((double) Float.parseFloat(oppAnalyze.getTypes().get((int) h.getX()).getValue()) / getTotalCount() * 100);
            AppUtils.showInfo(getActivity(), value);
        }
    }

    /**
     * Sums the same string values that loadData adds up for the types chart. A slice can only be
     * tapped after that sum was nonzero, so the division in onValueSelected has a nonzero divisor.
     */
    private int getTotalCount (){
        int total = 0;
        for (General general: oppAnalyze.getTypes()){
            total += Integer.parseInt(general.getValue());
        }
        return total;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onPause() {
        // Stops the shimmer animation while the fragment is paused; onResume starts it again.
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerContainer.startShimmer();
    }

}
