/*
 * Shows an activity analysis for the user passed in the fragment arguments as three charts: a half
 * pie of status shares, a pie of activity types and a bar chart of counts per date. Two spinners
 * and two tabs write dateCount, intervalType or ownerType and then call loadAnalysis. loadAnalysis
 * posts those fields with the user's ids as a JSON body, parses the reply into analysis, and fills
 * or hides each chart through setupPieChart and setupBarChart. A progress layout covers the
 * content while a request runs, and requestPending stops the tabs from starting a second request
 * until a reply or error arrives. Tapping a type slice reads analysis again to show that type's
 * share.
 */
package app.crm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import app.adapters.StringSpinnerAdapter;
import base.BaseActivity;
import app.formatter.SuffixValueFormatter;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmActAnalyze;
import valvotec.model.CrmActAnalyzeInterval;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class ActivityAnalyzeFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Parsed from the "user" argument in onCreate. getBody reads its ids on every request, so the
     * fragment must be created with that argument.
     */
    private User user;
    private Gson gson;
    /**
     * Last successfully parsed reply. It stays null until the first good response. onValueSelected
     * and totalCount read its type list, and onCreateView uses its presence to skip the first-load
     * delay.
     */
    private CrmActAnalyze analysis;

    private PieChart statusChart, typeChart;
    private BarChart intervalChart;
    private LinearLayout emptyStatusBox, emptyTypeBox, emptyIntervalBox;
    private LinearLayout tabLayout, progressLayout, contentLayout;

    /**
     * Grouping separators and exactly two decimals, used only for the percentage in the slice
     * snackbar.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so index 0 is the label for the first
     * month.
     */
    private final String[] monthNames = {"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};
    /**
     * These three values are sent as datecnt, type and interval in every request body. Spinner and
     * tab handlers change them before calling loadAnalysis.
     */
    private String dateCount = "1", ownerType = "OWN", intervalType = "M";
    /**
     * The touched flags are set only by a finger press on a spinner, so selection callbacks that
     * come from setSelection or the first layout are ignored. requestPending is set only by the
     * tab clicks and is cleared by both response listeners.
     */
    private boolean monthSpinnerTouched = false, weekSpinnerTouched = false, requestPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, user stays null, and the request body cannot be built later.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // The date pattern must match the timestamps in the reply, because the interval dates are
        // parsed into Date objects through this Gson instance.
        gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        // Clears any menu items so this screen shows none in its toolbar.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crm_act_analyze, container, false);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Aktivite Analizi");

        if (getActivity() != null)
            ((BaseActivity) getActivity()).setToolbar(toolbar);

        // Calendar.MONTH is zero-based, so in March it is 2 and dateCount becomes "3". The month
        // spinner is set to the same position just below, so the first request and the spinner
        // agree.
        dateCount = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);

        statusChart = view.findViewById(R.id.chartStatus);
        typeChart = view.findViewById(R.id.chartTypes);
        intervalChart = view.findViewById(R.id.chartInterval);
        contentLayout = view.findViewById(R.id.content);
        progressLayout = view.findViewById(R.id.lyt_progress);
        progressLayout.setAlpha(1f);
        app.util2.ViewAnimations.fadeOut(progressLayout);
        emptyStatusBox = view.findViewById(R.id.llEmptyBoxStatus);
        emptyTypeBox = view.findViewById(R.id.llEmptyBoxType);
        emptyIntervalBox = view.findViewById(R.id.llEmptyBoxInterval);
        tabLayout = view.findViewById(R.id.lytTabs);
        final AppCompatSpinner monthsSpinner = view.findViewById(R.id.spinnerMonth);
        final AppCompatSpinner weeksSpinner = view.findViewById(R.id.spinnerWeek);
        String[] months = getResources().getStringArray(R.array.months);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        monthsSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), Arrays.asList(months)));
        weeksSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), Arrays.asList(weeks)));

        // The selected position doubles as dateCount, because the listener sends the index i
        // unchanged.
        monthsSpinner.setSelection(Calendar.getInstance().get(Calendar.MONTH) + 1);

        monthsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Runs only when this spinner was pressed and the week spinner is not flagged.
                // Selections made in code, such as the setSelection(0) from the other listener,
                // are therefore dropped.
                if (!monthSpinnerTouched || weekSpinnerTouched)
                    return;

                if (view != null) {
                    TextView currencyName = view.findViewById(R.id.currency_name);
                    currencyName.setPadding(currencyName.getPaddingLeft(), currencyName.getPaddingTop(), currencyName.getPaddingRight(), currencyName.getPaddingBottom());
                }
                intervalType = "M";
                dateCount = String.valueOf(i);
                // Resets the other spinner to position 0 so only one interval choice appears
                // active. That programmatic selection is filtered out by the week listener's
                // touched check.
                weeksSpinner.setSelection(0);
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                loadAnalysis();
                // Clearing the flag after the request starts means the next callback is ignored
                // unless the user presses the spinner again.
                monthSpinnerTouched = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                monthSpinnerTouched = false;
            }
        });

        weeksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Mirror of the month guard. A week pick switches intervalType to "W" and sends
                // the week position as dateCount.
                if (!weekSpinnerTouched || monthSpinnerTouched)
                    return;

                if (view != null) {
                    TextView currencyName = view.findViewById(R.id.currency_name);
                    currencyName.setPadding(currencyName.getPaddingLeft(), currencyName.getPaddingTop(), currencyName.getPaddingRight(), currencyName.getPaddingBottom());
                }
                intervalType = "W";
                dateCount = String.valueOf(i);
                monthsSpinner.setSelection(0);
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                loadAnalysis();
                weekSpinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                weekSpinnerTouched = false;
            }
        });

        // Returning false lets the spinner still handle the touch and open its dropdown. The
        // listener only records that a real press happened.
        monthsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    monthSpinnerTouched = true;
                }
                return false;
            }
        });

        weeksSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    weekSpinnerTouched = true;
                }
                return false;
            }
        });

        final Button ownTab = view.findViewById(R.id.tabMyOpp);
        final Button teamTab = view.findViewById(R.id.tabOtherOpp);

        ownTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores tab clicks while a request started by a tab is still waiting for its
                // reply. The spinner and initial loads do not set this flag.
                if (requestPending)
                    return;

                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // Passes the clicked button, so it gets the white background with primary-coloured
                // text, and every other button in tabLayout gets the reverse.
                styleTabs(ownTab, tabLayout, valvotec.mepsanwflow.R.color.white, valvotec.mepsanwflow.R.color.colorPrimary, valvotec.mepsanwflow.R.color.colorPrimary, valvotec.mepsanwflow.R.color.white);
                ownerType = "OWN";
                requestPending = true;
                loadAnalysis();
            }
        });

        teamTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (requestPending)
                    return;

                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                styleTabs(teamTab, tabLayout, valvotec.mepsanwflow.R.color.white, valvotec.mepsanwflow.R.color.colorPrimary, valvotec.mepsanwflow.R.color.colorPrimary, valvotec.mepsanwflow.R.color.white);
                ownerType = "TEAM";
                requestPending = true;
                loadAnalysis();
            }
        });

        // Percent mode makes the chart show each slice's share of the sum of all slices. The
        // fraction values built in loadAnalysis are therefore shown as percentages.
        statusChart.setUsePercentValues(true);
        statusChart.getDescription().setEnabled(false);
        statusChart.setRotationEnabled(false);
        statusChart.setDragDecelerationFrictionCoef(0.95f);
        statusChart.setTransparentCircleColor(Color.WHITE);
        statusChart.setTransparentCircleAlpha(110);
        statusChart.setDrawEntryLabels(true);
        statusChart.setEntryLabelColor(Color.GRAY);
        statusChart.setEntryLabelTextSize(11f);
        statusChart.setHoleRadius(58f);
        statusChart.setTransparentCircleRadius(61f);

        // A maximum angle of 180 and a start rotation of 180 draw only the upper half of the ring.
        // The negative bottom offset and the lifted centre text pull in the space the unused lower
        // half would take.
        statusChart.setExtraBottomOffset(-110f);
        statusChart.setMaxAngle(180f); // HALF CHART
        statusChart.setRotationAngle(180f);
        statusChart.setCenterTextOffset(0f, -20f);


        statusChart.getLegend().setEnabled(false);
        statusChart.animateY(1400, Easing.EaseInOutQuad);

        typeChart.setUsePercentValues(true);
        typeChart.getDescription().setEnabled(false);
        typeChart.setRotationEnabled(false);
        typeChart.setDragDecelerationFrictionCoef(0.95f);
        typeChart.setTransparentCircleColor(Color.WHITE);
        typeChart.setTransparentCircleAlpha(110);
        // Entry labels are off for the type chart, so type names appear only in the legend set up
        // below and in the snackbar on selection.
        typeChart.setDrawEntryLabels(false);
        typeChart.setEntryLabelColor(Color.GRAY);
        typeChart.setEntryLabelTextSize(11f);
        typeChart.setHoleRadius(58f);
        typeChart.setTransparentCircleRadius(61f);

        Legend l = typeChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);

        // Only the type chart reports selections. onValueSelected therefore always indexes the
        // type list.
        typeChart.setOnChartValueSelectedListener(this);
        typeChart.animateY(1400, Easing.EaseInOutQuad);


        intervalChart.setDrawBarShadow(false);
        intervalChart.setDrawValueAboveBar(true);
        intervalChart.setFitBars(true);
        intervalChart.setPinchZoom(false);
        intervalChart.setDoubleTapToZoomEnabled(false);
        intervalChart.getDescription().setEnabled(false);
        intervalChart.setMaxVisibleValueCount(60);
        intervalChart.setPinchZoom(false);
        intervalChart.setDrawGridBackground(false);

        // Starts with no labels. setupBarChart replaces it with a formatter built from the
        // formatted dates of each reply.
        IndexAxisValueFormatter ndxFormatter = new IndexAxisValueFormatter();
        XAxis xAxis = intervalChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps x labels on whole indices, which line up with the integer bar
        // positions and the dates array.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(ndxFormatter);
        SuffixValueFormatter valueFormatter = new SuffixValueFormatter("");

        YAxis leftY = intervalChart.getAxisLeft();
        leftY.setLabelCount(2, false);
        leftY.setValueFormatter(valueFormatter);
        leftY.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Both y axes start at 0 and leave 15 percent headroom above the tallest bar, so value
        // labels drawn above the bars fit.
        leftY.setSpaceTop(15f);
        leftY.setAxisMinimum(0f);

        YAxis rightY = intervalChart.getAxisRight();
        rightY.setDrawGridLines(false);
        rightY.setLabelCount(2, false);
        rightY.setValueFormatter(valueFormatter);
        rightY.setSpaceTop(15f);
        rightY.setAxisMinimum(0f);

        // On first creation the load is delayed by one second. If the fragment already holds an
        // analysis, for example when its view is recreated, the content is shown directly and the
        // analysis is requested again to fill the new charts.
        if (analysis == null) {
            // The Handler is created on the thread running onCreateView, so the delayed load runs
            // on the main thread where the views can be changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAnalysis();
                }
            }, 1000);
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadAnalysis();
        }

        return view;
    }

    /**
     * Builds and queues one POST request. Nothing here checks requestPending, so callers decide
     * whether a load may start. Both listeners run later and always hide the progress layout,
     * except when onResponse finds the fragment detached.
     */
    private void loadAnalysis() {

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/crmactanalyze", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // When the fragment is detached, the reply is dropped, but requestPending is still
                // cleared so the tabs work again after reattach.
                if (getActivity() == null) {
                    requestPending = false;
                    return;
                }

                // The reply is a wrapper: hasError chooses between the data payload, parsed here
                // as CrmActAnalyze, and a message shown as an error snackbar.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {

                    analysis = gson.fromJson(generalResponse.getData(), CrmActAnalyze.class);

                    ArrayList<PieEntry> statusYValues = new ArrayList<>();
                    ArrayList<PieEntry> typeYValues = new ArrayList<>();

                    // The sum of the four status counts. When it is zero, the chart is hidden and
                    // the empty box is shown, which also keeps the divisions below from dividing
                    // by zero.
                    int statusTotal = analysis.getCompletedCount() + analysis.getContinuedCount() + analysis.getDelayedCount() + analysis.getNonstartCount();
                    int typesTotal = 0;

                    if (statusTotal != 0) {

                        statusChart.setVisibility(View.VISIBLE);
                        emptyStatusBox.setVisibility(View.GONE);

                        // Only statuses with a positive count get a slice, so there are no empty
                        // wedges. With 3 completed and 1 continued, the total is 4 and the entries
                        // are 0.75 and 0.25, which the chart shows as 75% and 25%.
                        if (analysis.getCompletedCount() > 0)
                            statusYValues.add(new PieEntry(((float) analysis.getCompletedCount() / (float) statusTotal), "Tamamlandı"));
                        if (analysis.getContinuedCount() > 0)
                            statusYValues.add(new PieEntry(((float) analysis.getContinuedCount() / (float) statusTotal), "Devam Ediyor"));
                        if (analysis.getDelayedCount() > 0)
                            statusYValues.add(new PieEntry(((float) analysis.getDelayedCount() / (float) statusTotal), "Gecikti"));
                        if (analysis.getNonstartCount() > 0)
                            statusYValues.add(new PieEntry(((float) analysis.getNonstartCount() / (float) statusTotal), "Başlamadı"));

                        setupPieChart(statusYValues, statusChart);

                    } else {

                        statusChart.setVisibility(View.GONE);
                        emptyStatusBox.setVisibility(View.VISIBLE);

                    }


                    for (General general : analysis.getTypes()) {
                        // Each type's count is carried in its code string and must parse as an
                        // int. This first pass only sums the counts to decide whether the type
                        // chart is shown.
                        int count = Integer.parseInt(general.getCode());
                        typesTotal += count;
                    }

                    if (typesTotal != 0) {

                        emptyTypeBox.setVisibility(View.GONE);
                        typeChart.setVisibility(View.VISIBLE);

                        for (General general : analysis.getTypes()) {

                            int count = Integer.parseInt(general.getCode());
                            // Unlike the statuses, every type gets an entry, including zero
                            // counts. With counts 2, 6 and 0, the total is 8 and the entries are
                            // 0.25, 0.75 and 0. Entries keep the order of getTypes, which
                            // onValueSelected relies on.
                            typeYValues.add(new PieEntry(((float) count / (float) typesTotal), general.getName()));
                        }

                        setupPieChart(typeYValues, typeChart);

                    } else {

                        emptyTypeBox.setVisibility(View.VISIBLE);
                        typeChart.setVisibility(View.GONE);
                    }


                    // An empty interval list shows the empty box instead of bars. The list must
                    // not be null here.
                    if (!analysis.getActAnalyzeIntervals().isEmpty()) {

                        emptyIntervalBox.setVisibility(View.GONE);
                        intervalChart.setVisibility(View.VISIBLE);

                        ArrayList<BarEntry> intervalYValues = new ArrayList<>();
                        String[] dates = new String[analysis.getActAnalyzeIntervals().size()];
                        Calendar calendar;
                        int counter = 0;

                        for (CrmActAnalyzeInterval interval : analysis.getActAnalyzeIntervals()) {

                            calendar = Calendar.getInstance();
                            calendar.setTime(interval.getAnalyzeDate());
                            // Labels read as day then month name. An analyzeDate on 5 March gives
                            // Calendar.MONTH 2, so the label is "5 Mart". The default time zone
                            // decides the day.
                            dates[counter] = calendar.get(Calendar.DAY_OF_MONTH) + " " + monthNames[calendar.get(Calendar.MONTH)];
                            // Bars sit at x = 0, 1, 2, ..., the same index the dates array uses,
                            // so IndexAxisValueFormatter puts each label under its bar.
                            intervalYValues.add(new BarEntry(counter, interval.getCount()));
                            counter++;

                        }

                        setupBarChart(dates, intervalYValues, intervalChart);

                    } else {

                        emptyIntervalBox.setVisibility(View.VISIBLE);
                        intervalChart.setVisibility(View.GONE);
                    }


                } else if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                else
                    Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();

                // Reached after both success and a hasError reply, so the content is shown again
                // and the tabs unlock in either case.
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                requestPending = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // State is reset before the detached check, so a failed request never leaves the
                // tabs locked.
                requestPending = false;
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if (getActivity() == null)
                    return;

                // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
                // timeout or with no connection. Those cases get the generic service message.
                if (error.networkResponse == null) {

                    String message = getString(R.string.er_service);

                    if (getActivity() != null) {

                        AppUtils.showErrorSnackbar(getActivity(), message);
                    } else
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    return;
                }

                String message;

                // Only 400 and 500 produce a message and a log line. Any other status returns
                // without telling the user.
                switch (error.networkResponse.statusCode) {

                    case 400:

                        message = "Hatalı İstek";
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        else
                            Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();

                        break;

                    case 500:

                        message = "Sunucu Erişim Hatası";

                        if (getActivity() != null) {

                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                        } else
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        return;

                }

                Log.i("Splash", message);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is a small JSON object with the user's ids and the current interval and
                // owner choices. getBody is called when the request is sent, so it reads the field
                // values at that moment.
                com.google.gson.JsonObject parameters = new com.google.gson.JsonObject();
                parameters.addProperty("userId", user.getUserId());
                parameters.addProperty("companyCode", user.getCompanyCode());
                parameters.addProperty("datecnt", dateCount);
                parameters.addProperty("type", ownerType);
                parameters.addProperty("interval", intervalType);

                String requestBody = parameters.toString();

                try {
                    // UTF-8 keeps non-ASCII values intact. If the encoding is reported
                    // unsupported, the failure is logged and a null body is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag lets requests from this screen be grouped on the shared queue, for example to
        // cancel them together.
        jsonObjectRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Restyles every Button child of sourceBox. The one whose text equals the text of sourceView
     * gets selectionColor as background and defaultFontColor as text. All others get defaultColor
     * and selectedFontColor. The int arguments are colour resource ids.
     */
    private void styleTabs(View sourceView, LinearLayout sourceBox, int selectionColor, int defaultColor, int defaultFontColor, int selectedFontColor) {

        ColorStateList colorStateList;

        for (int a = 0; a < sourceBox.getChildCount(); a++) {

            if (sourceBox.getChildAt(a) instanceof Button) {

                // Buttons are matched by their text, not by identity, so two tabs with the same
                // text would both be styled as selected.
                if (((Button) sourceBox.getChildAt(a)).getText().toString().equals(((Button) sourceView).getText().toString())) {

                    ((Button) sourceBox.getChildAt(a)).setTextColor(getResources().getColor(defaultFontColor));

                    // From Lollipop on, a background tint list recolours the button. Earlier
                    // versions, or a detached fragment, tint the background drawable with an
                    // SRC_ATOP colour filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {

                        colorStateList = getActivity().getResources().getColorStateList(selectionColor);
                        ((Button) sourceBox.getChildAt(a)).setBackgroundTintList(colorStateList);

                    } else {

                        Drawable defaultBackground = ((Button) sourceBox.getChildAt(a)).getBackground();
                        defaultBackground.setColorFilter(getResources().getColor(selectionColor), PorterDuff.Mode.SRC_ATOP);

                    }

                } else {

                    ((Button) sourceBox.getChildAt(a)).setTextColor(getResources().getColor(selectedFontColor));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {

                        colorStateList = getActivity().getResources().getColorStateList(defaultColor);
                        ((Button) sourceBox.getChildAt(a)).setBackgroundTintList(colorStateList);

                    } else {

                        Drawable defaultBackground = ((Button) sourceBox.getChildAt(a)).getBackground();
                        defaultBackground.setColorFilter(getResources().getColor(defaultColor), PorterDuff.Mode.SRC_ATOP);

                    }

                }
            }
        }
    }

    /**
     * Builds fresh pie data for each reply and replaces whatever the chart held before. The entry
     * values are fractions, shown as percentages through the chart's percent mode.
     */
    private void setupPieChart(ArrayList<PieEntry> yValues, PieChart chart) {

        PieDataSet dataSet = new PieDataSet(yValues, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Several library palettes are joined into one long list. Slices take colours in order, so
        // adjacent types get distinct colours even when there are many of them.
        for (int i : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.JOYFUL_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.COLORFUL_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.LIBERTY_COLORS)
            colors.add(i);

        for (int i : ColorTemplate.PASTEL_COLORS)
            colors.add(i);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        // PercentFormatter is given the chart so it adds the percent sign only when the chart uses
        // percent values, which both pies do.
        pieData.setValueFormatter(new PercentFormatter(chart));
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.BLACK);
        chart.setData(pieData);

        // Clears any slice highlighted from earlier data, whose index may not exist in the new
        // entries.
        chart.highlightValues(null);
        chart.invalidate();

        chart.animateY(1400, Easing.EaseInOutQuad);

    }

    /**
     * The first call creates the data set with its gradients. Later calls reuse that set and swap
     * in new values and labels, so colours and width persist across reloads.
     */
    private void setupBarChart(String[] dates, ArrayList<BarEntry> yValues, BarChart chart) {

        // The reuse path only works because the set at index 0 is always the BarDataSet created in
        // the else branch.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {

            BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set.setValues(yValues);
            chart.getData().notifyDataChanged();
            chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(dates));
            chart.notifyDataSetChanged();
            chart.invalidate();

        } else {

            final List<GradientColor> gradientFills = new ArrayList<>();
            BarDataSet set = new BarDataSet(yValues, "");
            set.setDrawIcons(false);

            // Gradients need a context to resolve colours. Without one the set keeps the library's
            // default colour.
            if (getActivity() != null) {

                int gradient1 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_orange_light);
                int gradient2 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_blue_light);
                int gradient3 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_orange_light);
                int gradient4 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_green_light);
                int gradient5 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_red_light);
                int gradient6 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark);
                int gradient7 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_purple);
                int gradient8 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_green_dark);
                int gradient9 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark);
                int gradient10 = androidx.core.content.ContextCompat.getColor(getActivity(), android.R.color.holo_orange_dark);

                // Five start and end pairs. The bars cycle through them by index, so the sixth bar
                // repeats the first gradient.
                gradientFills.add(new GradientColor(gradient1, gradient6));
                gradientFills.add(new GradientColor(gradient2, gradient7));
                gradientFills.add(new GradientColor(gradient3, gradient8));
                gradientFills.add(new GradientColor(gradient4, gradient9));
                gradientFills.add(new GradientColor(gradient5, gradient10));

                set.setGradientColors(gradientFills);
            }


            ArrayList dataSets = new ArrayList<>();

            dataSets.add(set);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // A bar width of 0.9 on an x spacing of 1 leaves a small gap between bars.
            data.setBarWidth(0.9f);

            chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(dates));

            chart.setData(data);
            chart.invalidate();

            chart.notifyDataSetChanged();

        }

        // Runs on both paths, so every reload replays the growth animation.
        chart.animateY(1000);

    }

    /**
     * Recomputes the same sum as typesTotal in loadAnalysis from the current analysis. It is only
     * called after a slice has been selected, so the total is non-zero.
     */
    private int totalCount() {
        int count = 0;

        for (General general : analysis.getTypes())
            count += Integer.parseInt(general.getCode());

        return count;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the selected type's name and its share of all types. For a pie, the highlight's x is
     * the entry index, which matches the position in getTypes because entries were added in list
     * order.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (e == null)
            return;

        // A count of 3 out of a total of 12 gives 3 / 12 * 100 = 25, shown with two decimals after
        // the name and a percent sign.
        if (getActivity() != null)
            AppUtils.showInfoSnackbar(getActivity(), analysis.getTypes().get((int) h.getX()).getName() + ": %" + decimalFormat.format((double) Float.parseFloat(analysis.getTypes().get((int) h.getX()).getCode()) / totalCount() * 100.0));
    }

    /**
     * Nothing to undo when a selection is cleared, because the snackbar dismisses itself.
     */
    @Override
    public void onNothingSelected() {

    }
}
