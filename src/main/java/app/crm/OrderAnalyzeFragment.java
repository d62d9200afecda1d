/*
 * Shows an order analysis screen with two pie charts, a top-five list and two amount totals, for
 * either the user's own orders or the team's, over a chosen number of months. The owner and period
 * tab buttons set orderType and dateCount, swap the content for loading views and call loadData.
 * loadData posts those two values with the user's id and company code, keeps the parsed answer in
 * analyze, and fills the status chart, type chart, list and totals from it. Both of its listeners
 * restore the content views and clear isLoading. Tapping a type slice reads analyze again to show
 * that type's share in a snackbar.
 */
package app.crm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.adapters.OppAnalyzeTop5Adapter;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOrdAnalyze;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class OrderAnalyzeFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * statusChart shows the open and loved counts as a half pie; typeChart shows one slice per
     * entry of analyze's type list.
     */
    private PieChart statusChart, typeChart;
    private NestedScrollView contentScroll;
    private Gson gson;
    /**
     * Last successful analysis. onValueSelected and getTotalCount read it without a null check,
     * which holds only because the charts get data after it is assigned.
     */
    private CrmOrdAnalyze analyze;
    /**
     * Parsed from the "user" argument in onCreate; getBody reads its id and company code, so the
     * fragment needs that argument before any load runs.
     */
    private User user;
    private LinearLayout emptyStatusBox, emptyTypeBox, emptyTop5Box;
    private RecyclerView top5Recycler;
    /**
     * Two fixed decimals with thousands grouping, e.g. 37.5 is formatted as "37.50", used for the
     * percentage in the slice snackbar.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    private LinearLayout contentLayout, progressLayout, tabsLayout, filterLayout, totalLayout;
    /**
     * Elapsed-realtime stamp of the last accepted period-tab click, used for a 1000 ms debounce;
     * starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * dateCount and orderType are sent as "datecnt" and "type" in every request body. The defaults
     * match the first load, so clicking the one-month tab first is ignored as already selected.
     */
    private String dateCount = "-1", orderType = "OWN";
    /**
     * Set only by the owner tabs and cleared by both response listeners; while true, further
     * owner-tab clicks are dropped.
     */
    private boolean isLoading = false;
    private TextView openTotal, approveTotal;
    private OppAnalyzeTop5Adapter top5Adapter;
    private ShimmerFrameLayout shimmerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments user stays null and the request body cannot be built when loadData
            // runs.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // The pattern matches timestamps with milliseconds and a literal trailing Z; because the Z
        // is quoted, Gson parses such dates in the device's default time zone rather than as UTC.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Together with onCreateOptionsMenu this makes the fragment take part in menu creation
        // only to clear it, so the toolbar shows no menu items from the activity while this screen
        // is up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_ord_analyze, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Sipariş Analizi");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        {
            statusChart = view.findViewById(R.id.chartStatus);
            typeChart = view.findViewById(R.id.chartTypes);
            contentScroll = view.findViewById(R.id.nested_content);
            contentLayout = view.findViewById(R.id.content);
            totalLayout = view.findViewById(R.id.totalLayout);
            progressLayout = view.findViewById(R.id.lyt_progress);
            // Alpha is set to full first so that the fade starts from a fully visible view even
            // after a rebuilt view.
            progressLayout.setAlpha(1f);
            ViewAnimations.fadeOut(progressLayout);
            emptyStatusBox = view.findViewById(R.id.llEmptyBoxStatus);
            emptyTypeBox = view.findViewById(R.id.llEmptyBoxType);
            emptyTop5Box = view.findViewById(R.id.llEmptyBoxTop5);
            tabsLayout = view.findViewById(R.id.lytTabs);
            filterLayout = view.findViewById(R.id.lytFilter);
            openTotal = view.findViewById(R.id.openTotal);
            approveTotal = view.findViewById(R.id.approveTotal);
            shimmerView = view.findViewById(R.id.shimmer_view_container);
            final Button tabMyOpp = view.findViewById(R.id.tabMyOpp);
            Button tabOtherOpp = view.findViewById(R.id.tabOtherOpp);

            // Owner tabs are guarded by isLoading rather than by the time debounce, and they
            // reload even when the same owner is chosen again.
            tabMyOpp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLoading) {
                        return;
                    }
                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    // Highlights the pressed owner button in tabsLayout: white fill and
                    // primary-colour text for it, the reverse for the others.
                    updateTabColors(tabMyOpp, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                    orderType = "OWN";
                    isLoading = true;
                    loadData();
                }
            });

            tabOtherOpp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLoading) {
                        return;
                    }
                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    updateTabColors(tabOtherOpp, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                    orderType = "TEAM";
                    isLoading = true;
                    loadData();
                }
            });

            Button oneMonth = view.findViewById(R.id.tabOneMonth);
            Button threeMonth = view.findViewById(R.id.tabThreeMonth);
            Button sixMonth = view.findViewById(R.id.tabSixMonth);
            Button nineMonth = view.findViewById(R.id.tabNineMonth);
            Button oneYear = view.findViewById(R.id.tabOneYear);

            // Each period tab follows the same order: debounce, skip if its period is already
            // selected, stamp the click, show loading views, recolour, set dateCount, then load.
            // These tabs do not check or set isLoading.
            oneMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    if (dateCount.equals("-1")) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    // Highlights the pressed period button in filterLayout with a primary-colour
                    // fill and white text, and greys the others.
                    updateTabColors(view, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                    // The negative month count is sent as text; the five period tabs use "-1",
                    // "-3", "-6", "-9" and "-12".
                    dateCount = "-1";
                    loadData();
                }
            });

            threeMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    if (dateCount.equals("-3")) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    updateTabColors(view, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                    dateCount = "-3";
                    loadData();
                }
            });

            sixMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    if (dateCount.equals("-6")) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    updateTabColors(view, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                    dateCount = "-6";
                    loadData();
                }
            });

            nineMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    if (dateCount.equals("-9")) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    updateTabColors(view, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                    dateCount = "-9";
                    loadData();
                }
            });

            oneYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    if (dateCount.equals("-12")) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    totalLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();

                    updateTabColors(view, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                    dateCount = "-12";
                    loadData();
                }
            });

            top5Recycler = view.findViewById(R.id.recyclerTop5);
            // Fixed size lets the list skip relayout of its parent when the adapter contents
            // change.
            top5Recycler.setHasFixedSize(true);
            top5Recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

            /**
             * Çarklar
             */
            statusChart.setUsePercentValues(true);
            // Rotation is off so the half pie stays anchored, and taps select slices instead of
            // spinning the chart.
            statusChart.getDescription().setEnabled(false);
            statusChart.setRotationEnabled(false);
            statusChart.setDragDecelerationFrictionCoef(0.95f);
            statusChart.setTransparentCircleColor(Color.WHITE);
            statusChart.setTransparentCircleAlpha(110);
            // statusChart draws its labels on the slices, while typeChart turns them off and
            // relies on its legend instead.
            statusChart.setDrawEntryLabels(true);
            statusChart.setEntryLabelColor(Color.GRAY);
            statusChart.setEntryLabelTextSize(11f);
            statusChart.setHoleRadius(58f);
            statusChart.setTransparentCircleRadius(61f);
            statusChart.setExtraBottomOffset(-110);
            // A 180 degree sweep starting at 180 degrees draws a half pie opening upwards; the
            // negative bottom offset pulls the unused lower half out of the view, and the centre
            // text is raised to match.
            statusChart.setMaxAngle(180f);
            statusChart.setRotationAngle(180);
            statusChart.setCenterTextOffset(0f, -20f);

            statusChart.getLegend().setEnabled(false);

            statusChart.animateY(1400, Easing.EaseInOutQuad);

            typeChart.setUsePercentValues(true);
            typeChart.getDescription().setEnabled(false);
            typeChart.setRotationEnabled(false);
            typeChart.setDragDecelerationFrictionCoef(0.95f);
            typeChart.setTransparentCircleColor(Color.WHITE);
            typeChart.setTransparentCircleAlpha(110);
            typeChart.setDrawEntryLabels(false);
            typeChart.setEntryLabelColor(Color.GRAY);
            typeChart.setEntryLabelTextSize(11f);
            typeChart.setHoleRadius(58f);
            typeChart.setTransparentCircleRadius(61f);

            // The type legend is drawn inside the chart at its bottom left, laid out horizontally
            // with 7 units between entries.
            Legend typeChartLegend = typeChart.getLegend();
            typeChartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            typeChartLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            typeChartLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            typeChartLegend.setDrawInside(true);
            typeChartLegend.setXEntrySpace(7f);
            typeChartLegend.setYEntrySpace(0f);
            // Only typeChart reports slice selections; statusChart has no listener, so taps on it
            // show nothing.
            typeChart.setOnChartValueSelectedListener(this);
            typeChart.animateY(1400, Easing.EaseInOutQuad);

            // analyze outlives the view, so when the view is rebuilt with data already loaded, the
            // loading views are hidden at once and the analysis is asked for again, as only its
            // answer fills the rebuilt view. Otherwise the first load starts after 1000 ms on the
            // handler of the thread creating the view.
            if (analyze == null) {
                // The handler is bound to the looper of the thread that creates the view, so
                // loadData runs on that thread after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            } else {
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.VISIBLE);
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                loadData();
            }
        }
        return view;
    }

    private void loadData() {
        // Builds a POST request whose body is the JSON from getBody. Both listeners run on the
        // main thread, as Volley delivers responses there, so they may touch views directly.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/crmordanalyze",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer is read twice: first as a wrapper with an error flag, message
                        // and data, then its data as the analysis itself.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            analyze = gson.fromJson(generalResponse.getData(), CrmOrdAnalyze.class);

                            // Totals show the open and loved amounts in compact form.
                            openTotal.setText(AppUtils.formatCompact(analyze.getOpenAmount()));
                            approveTotal.setText(AppUtils.formatCompact(analyze.getLovedAmount()));

                            ArrayList<PieEntry> yVals = new ArrayList<>();

                            // Slices are fractions of open plus loved. For example, 3 open and 1
                            // loved give 0.75 and 0.25. A zero count gets no slice, so no empty
                            // wedge or label is drawn, and a zero total hides the chart behind its
                            // empty box.
                            int total = analyze.getLovedCount() + analyze.getOpenCount();
                            if (total != 0) {
                                statusChart.setVisibility(View.VISIBLE);
                                emptyStatusBox.setVisibility(View.GONE);
                                if (analyze.getOpenCount() > 0) {
                                    yVals.add(new PieEntry((float) analyze.getOpenCount() / total, "Açık"));
                                }
                                if (analyze.getLovedCount() > 0) {
                                    yVals.add(new PieEntry((float) analyze.getLovedCount() / total, "Sevkedilen"));
                                }
                                populatePieChart(yVals, statusChart);
                            } else {
                                statusChart.setVisibility(View.GONE);
                                emptyStatusBox.setVisibility(View.VISIBLE);
                            }

                            if (!analyze.getTopList().isEmpty()) {
                                top5Recycler.setVisibility(View.VISIBLE);
                                emptyTop5Box.setVisibility(View.GONE);
                                // A new adapter is built on every successful load rather than
                                // updating the old one. Turning off the recycler's focus and
                                // focusing the scroll view keeps the scroll position from jumping
                                // to the list when it fills.
                                top5Adapter = new OppAnalyzeTop5Adapter(analyze.getTopList(), null);
                                top5Recycler.setAdapter(top5Adapter);
                                top5Recycler.setFocusable(false);
                                contentScroll.requestFocus();
                            } else {
                                top5Recycler.setVisibility(View.GONE);
                                emptyTop5Box.setVisibility(View.VISIBLE);
                            }

                            // typeTotal starts at getTotalCount, which is already the sum of the
                            // type codes, and the loop adds that sum again. For example, codes "3"
                            // and "1" give 4 + 4 = 8, so the entries are 0.375 and 0.125. With
                            // percent values on, the chart divides each slice by the sum of its
                            // entries and still shows 75% and 25%.
                            int typeTotal = getTotalCount();
                            for (General general : analyze.getTypes()) {
                                // Each type's code field holds its count as text; a code that is
                                // not an integer makes parseInt throw here.
                                typeTotal += Integer.parseInt(general.getCode());
                            }
                            if (typeTotal != 0) {
                                emptyTypeBox.setVisibility(View.GONE);
                                typeChart.setVisibility(View.VISIBLE);
                                yVals = new ArrayList<>();
                                for (General general : analyze.getTypes()) {
                                    yVals.add(new PieEntry((float) Integer.parseInt(general.getCode()) / typeTotal, general.getName()));
                                }
                                populatePieChart(yVals, typeChart);
                            } else {
                                emptyTypeBox.setVisibility(View.VISIBLE);
                                typeChart.setVisibility(View.GONE);
                            }
                        } else {
                            // A server-side error keeps the previous analysis, charts and totals
                            // on screen and only shows the returned message.
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // Runs after both the success and the error-flag branch, so the loading
                        // views are always swapped back and the owner tabs are unlocked.
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        totalLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Messages are shown only while attached to an activity, but the view reset below
                // runs either way. A status other than 400 or 500 ends the load without any
                // message.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }
                // The same restoration as on success, so a failed request does not leave the
                // loading views up or the owner tabs locked.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                isLoading = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it sends the request, so the body holds dateCount and
                // orderType as they are at send time, not as they were when loadData was called.
                com.google.gson.JsonObject jsonBody = new com.google.gson.JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("datecnt", dateCount);
                jsonBody.addProperty("type", orderType);
                final String requestBody = jsonBody.toString();

                try {
                    // The body is sent as UTF-8 bytes; if that encoding were unavailable, the
                    // error is logged and null is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag groups this request in the shared queue so that requests with the same tag can
        // be cancelled together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Matches buttons by their text rather than by identity, so every button in parentLayout whose
     * label equals the pressed one's gets the enabled colours. Children that are not buttons are
     * skipped.
     */
    private void updateTabColors(View selectedTab, LinearLayout parentLayout, int backColorEnabled, int backColorDisabled, int textColorEnabled, int textColorDisabled) {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            if (!(parentLayout.getChildAt(i) instanceof Button)) {
                continue;
            }
            Button childButton = (Button) parentLayout.getChildAt(i);
            if (childButton.getText().toString().equals(((Button) selectedTab).getText().toString())) {
                childButton.setTextColor(getResources().getColor(textColorEnabled));
                // From API 21 on, with an attached activity, the background tint list is replaced.
                // Otherwise the background drawable is tinted with a colour filter, using SRC_ATOP
                // so its shape and alpha are kept.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    ColorStateList csl = getActivity().getResources().getColorStateList(backColorEnabled);
                    childButton.setBackgroundTintList(csl);
                } else {
                    childButton.getBackground().setColorFilter(getResources().getColor(backColorEnabled), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                childButton.setTextColor(getResources().getColor(textColorDisabled));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    ColorStateList csl = getActivity().getResources().getColorStateList(backColorDisabled);
                    childButton.setBackgroundTintList(csl);
                } else {
                    childButton.getBackground().setColorFilter(getResources().getColor(backColorDisabled), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    private void populatePieChart(ArrayList<PieEntry> yVals, PieChart pieChart) {
        // The empty label leaves the data set unnamed, and with 3 units of spacing between slices
        // and a 5-unit shift on selection.
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);
        final ArrayList<Integer> colors = new ArrayList<>();
        // Colours are appended template by template and then holo blue; slices take them in order
        // and wrap around if there are more slices than colours.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(c);
        }
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        ChartData<IPieDataSet> data = new PieData(dataSet);
        // PercentFormatter bound to the chart appends a percent sign to the values, which the
        // chart has turned into percentages because percent values are on.
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // Clearing highlights drops any slice selected on the previous data before the chart is
        // redrawn and animated.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.animateY(1400, Easing.EaseInOutQuad);
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A null entry means nothing was selected, so no message is built.
        if (e == null) {
            return;
        }
        if (getActivity() != null) {
            // In a pie chart the highlight's x is the slice index, which matches the index in
            // analyze's type list because the slices were added in list order. For example, code
            // "3" out of a total of 4 gives 0.75 × 100, shown as "Name: %75.00".
            String message = analyze.getTypes().get((int) h.getX()).getName() + ": %" +
                    decimalFormat.format((((double) Float.parseFloat(analyze.getTypes().get((int) h.getX()).getCode()) / getTotalCount()) * 100.0));
            AppUtils.showInfoSnackbar(getActivity(), message);
        }
    }

    /**
     * Sums the type codes parsed as integers. An empty type list gives 0, which is the case in
     * which loadData shows the empty type box.
     */
    private int getTotalCount() {
        int total = 0;
        for (General general : analyze.getTypes()) {
            total += Integer.parseInt(general.getCode());
        }
        return total;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the shimmer on every resume, even while its view is hidden, and onPause stops
        // it again before the fragment leaves the foreground.
        shimmerView.startShimmer();
    }

    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }


}
