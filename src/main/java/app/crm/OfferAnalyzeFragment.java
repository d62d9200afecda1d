/*
 * Loads an offer analysis for the user passed in the fragment arguments and shows it as two
 * totals, two pie charts and a top list. onCreate parses the user, and getBody later reads that
 * user's id and company code. onCreateView wires the views, sets up both charts and starts the
 * first load. Tab taps change the dateFilter or ownerType fields, show the loading views and call
 * loadData again. The POST response replaces offerAnalyze and fills every panel, and
 * onValueSelected and totalCount read that same field afterwards.
 */
package app.crm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.adapters.OppAnalyzeTop5Adapter;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOffAnalyze;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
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

/**
 * Registered as the listener of typesChart only, so onValueSelected fires for taps on the type
 * slices and never for the status chart.
 */
public class OfferAnalyzeFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Parses both layers of each response: the outer envelope and the JSON string it carries in
     * its data field.
     */
    private Gson gson;
    private PieChart statusChart;
    private OppAnalyzeTop5Adapter top5Adapter;
    private RecyclerView recyclerTop5;
    /**
     * Grouped thousands with exactly two decimals: 1234.5 becomes "1,234.50" and 25 becomes
     * "25.00"; used only for the percentage in the tap message.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    private NestedScrollView nestedContent;
    private LinearLayout contentLayout, totalLayout, progressLayout, emptyStatusBox, emptyTypeBox, emptyTop5Box, tabsLayout, filterLayout;
    private TextView openTotalText, approveTotalText;
    /**
     * Time of the last accepted date-tab tap, taken from elapsedRealtime so clock changes do not
     * affect it; all five date tabs share it.
     */
    private long lastClickTime = 0;
    private PieChart typesChart;
    private ShimmerFrameLayout shimmerContainer;
    private User user;
    /**
     * Last analysis parsed from a successful response; null until then, and replaced on each
     * success.
     */
    private CrmOffAnalyze offerAnalyze;
    /**
     * Sent as "datecnt"; the date tabs set it to "-1", "-3", "-6", "-9" or "-12", and the default
     * matches the one-month tab.
     */
    private String dateFilter = "-1";
    /**
     * Sent as "type"; the owner tabs switch it between "OWN" and "TEAM".
     */
    private String ownerType = "OWN";
    /**
     * Set only by the owner tabs and cleared by both response listeners; the date tabs neither
     * check it nor set it.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The "user" argument is a JSON string; getBody dereferences this object, so it must
            // be present before any load runs.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Without this call onCreateOptionsMenu is never invoked; with it, the menu is cleared so
        // items added by the host do not show on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crm_off_analyze, container, false);
        androidx.appcompat.widget.Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The cast below requires the host to be an AppCompatActivity; the toolbar then acts as
        // its action bar.
        toolbar.setTitle("Teklif Analizi");
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        statusChart = root.findViewById(R.id.chartStatus);
        typesChart = root.findViewById(R.id.chartTypes);
        nestedContent = root.findViewById(R.id.nested_content);
        contentLayout = root.findViewById(R.id.content);

        totalLayout = root.findViewById(R.id.totalLayout);
        progressLayout = root.findViewById(R.id.lyt_progress);
        // Alpha is reset to full before fadeOut so the fade starts from a visible state, even if
        // an earlier animation left it faded.
        progressLayout.setAlpha(1.0f);
        ViewAnimations.fadeOut(progressLayout);

        emptyStatusBox = root.findViewById(R.id.llEmptyBoxStatus);
        emptyTypeBox = root.findViewById(R.id.llEmptyBoxType);
        emptyTop5Box = root.findViewById(R.id.llEmptyBoxTop5);

        tabsLayout = root.findViewById(R.id.lytTabs);
        filterLayout = root.findViewById(R.id.lytFilter);

        openTotalText = root.findViewById(R.id.openTotal);
        approveTotalText = root.findViewById(R.id.approveTotal);

        shimmerContainer = root.findViewById(R.id.shimmer_view_container);

        final Button buttonMyOpp = root.findViewById(R.id.tabMyOpp);
        final Button buttonOtherOpp = root.findViewById(R.id.tabOtherOpp);
        buttonMyOpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a load are dropped, so only one owner switch can be in flight at a
                // time.
                if (loading) {
                    return;
                }
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                // Owner tabs use inverted colors: the selected tab gets a white background and
                // primary-color text, and the others get primary backgrounds and white text.
                highlightTab(buttonMyOpp, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                ownerType = "OWN";
                // Set before loadData so a second tap arriving while the request is queued is
                // already blocked.
                loading = true;
                loadData();
            }
        });

        buttonOtherOpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loading) {
                    return;
                }
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                highlightTab(buttonOtherOpp, tabsLayout, R.color.white, R.color.colorPrimary, R.color.colorPrimary, R.color.white);
                ownerType = "TEAM";
                loading = true;
                loadData();
            }
        });

        final Button buttonOneMonth = root.findViewById(R.id.tabOneMonth);
        final Button buttonThreeMonth = root.findViewById(R.id.tabThreeMonth);
        final Button buttonSixMonth = root.findViewById(R.id.tabSixMonth);
        final Button buttonNineMonth = root.findViewById(R.id.tabNineMonth);
        final Button buttonOneYear = root.findViewById(R.id.tabOneYear);
        // Date range tabs ignore taps within a second and taps on the range already selected
        buttonOneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab compares dateFilter with its own value, so tapping the range already
                // shown does nothing; 1000 ms is the debounce window.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || dateFilter.equals("-1")) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                // Date tabs mark the choice with a primary background and white text; unselected
                // tabs get a grey background and primary text.
                highlightTab(v, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateFilter = "-1";
                loadData();
            }
        });

        buttonThreeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || dateFilter.equals("-3")) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                highlightTab(v, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateFilter = "-3";
                loadData();
            }
        });

        buttonSixMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || dateFilter.equals("-6")) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                highlightTab(v, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateFilter = "-6";
                loadData();
            }
        });

        buttonNineMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || dateFilter.equals("-9")) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                highlightTab(v, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateFilter = "-9";
                loadData();
            }
        });

        buttonOneYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || dateFilter.equals("-12")) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                shimmerContainer.setVisibility(View.VISIBLE);
                shimmerContainer.startShimmer();
                highlightTab(v, filterLayout, R.color.colorPrimary, R.color.grey_5, R.color.white, R.color.colorPrimary);
                dateFilter = "-12";
                loadData();
            }
        });

        recyclerTop5 = root.findViewById(R.id.recyclerTop5);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // re-measuring it when the adapter changes.
        recyclerTop5.setHasFixedSize(true);
        recyclerTop5.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Half-donut chart for open/approved offers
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
        // Max angle 180 with rotation 180 draws only the upper half of the ring, starting at the
        // left. The negative bottom offset and the raised center text go with that half shape.
        statusChart.setExtraBottomOffset(-110f);
        statusChart.setMaxAngle(180f);
        statusChart.setRotationAngle(180);
        statusChart.setCenterTextOffset(0f, -20f);
        Legend l = statusChart.getLegend();
        l.setEnabled(false);
        statusChart.animateY(1400, Easing.EaseInOutQuad);

        typesChart.setUsePercentValues(true);
        typesChart.getDescription().setEnabled(false);
        typesChart.setRotationEnabled(false);
        typesChart.setDragDecelerationFrictionCoef(0.95f);
        typesChart.setTransparentCircleColor(Color.WHITE);
        typesChart.setTransparentCircleAlpha(110);
        // Slice labels are off for this chart; the legend names the types, and a tap reports a
        // slice's name and percentage through onValueSelected.
        typesChart.setDrawEntryLabels(false);
        typesChart.setEntryLabelColor(Color.GRAY);
        typesChart.setEntryLabelTextSize(11f);
        typesChart.setHoleRadius(58f);
        typesChart.setTransparentCircleRadius(61f);
        Legend lg = typesChart.getLegend();
        lg.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lg.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lg.setDrawInside(true);
        lg.setXEntrySpace(7f);
        lg.setYEntrySpace(0f);
        typesChart.setOnChartValueSelectedListener(this);
        typesChart.animateY(1400, Easing.EaseInOutQuad);

        // offerAnalyze is a field of the fragment, so it is still set when only the view is
        // rebuilt. In that case the loading views are swapped for the content at once and the
        // analysis is asked for again, as only its answer fills the new view's totals, charts and
        // list. On first creation the request is posted one second later.
        if (offerAnalyze == null) {
            // Created on the thread that runs onCreateView, so the delayed load runs on that
            // thread's looper.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    loadData();
                }
            };
            handler.postDelayed(r, 1000);
        } else {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            loadData();
        }

        return root;
    }


    /**
     * Queues one POST whose body is built in getBody. The success listener either fills the panels
     * or shows the server's message. Both paths then end by hiding the shimmer and progress views
     * and clearing loading. The error listener shows a message and clears loading.
     */
    private void loadData() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/crmoffanalyze", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse r = gson.fromJson(response, GeneralResponse.class);
                // The envelope carries an error flag, a message, and a data string that holds the
                // actual analysis as nested JSON.
                if (!r.isHasError()) {
                    offerAnalyze = gson.fromJson(r.getData(), CrmOffAnalyze.class);

                    openTotalText.setText(AppUtils.formatCompact(offerAnalyze.getOpenAmount()));
                    approveTotalText.setText(AppUtils.formatCompact(offerAnalyze.getApproveAmount()));

                    ArrayList<PieEntry> approveTotalCount = new ArrayList<>();
                    // Example: 3 open and 1 approved gives a total of 4, so the slices are 0.75
                    // and 0.25. When the total is zero, nothing is divided and the empty box
                    // replaces the chart.
                    int statusTotalCount = offerAnalyze.getApproveCount() + offerAnalyze.getOpenCount();
                    if (statusTotalCount != 0) {
                        statusChart.setVisibility(View.VISIBLE);
                        emptyStatusBox.setVisibility(View.GONE);

                        // A status with a zero count adds no slice, so a single nonzero status
                        // fills the whole half ring.
                        if (offerAnalyze.getOpenCount() > 0) {
                            approveTotalCount.add(new PieEntry(offerAnalyze.getOpenCount() / (float) statusTotalCount, "A\u00e7\u0131k"));
                        }

                        if (offerAnalyze.getApproveCount() > 0) {
                            approveTotalCount.add(new PieEntry(offerAnalyze.getApproveCount() / (float) statusTotalCount, "Onayl\u0131"));
                        }

                        setupPieChart(approveTotalCount, statusChart);
                    } else {
                        statusChart.setVisibility(View.GONE);
                        emptyStatusBox.setVisibility(View.VISIBLE);
                    }

                    if (!offerAnalyze.getTopList().isEmpty()) {
                        recyclerTop5.setVisibility(View.VISIBLE);
                        emptyTop5Box.setVisibility(View.GONE);
                        // A new adapter is built for each load, so the list always shows exactly
                        // the latest top list.
                        top5Adapter = new OppAnalyzeTop5Adapter(offerAnalyze.getTopList(), null);
                        recyclerTop5.setAdapter(top5Adapter);
                        // Keeps the list from taking focus and moves focus to the scroll view, so
                        // setting the adapter does not make the page scroll to the list.
                        recyclerTop5.setFocusable(false);
                        nestedContent.requestFocus();
                    } else {
                        recyclerTop5.setVisibility(View.GONE);
                        emptyTop5Box.setVisibility(View.VISIBLE);
                    }

                    // Sums the type codes as counts. Example: codes "2" and "6" give 8, so the
                    // slices are 0.25 and 0.75, added in the same order as getTypes().
                    int totalCount = totalCount();

                    if (totalCount != 0) {
                        emptyTypeBox.setVisibility(View.GONE);
                        typesChart.setVisibility(View.VISIBLE);
                        ArrayList<PieEntry> dataSetType = new ArrayList<>();

                        for (General g : offerAnalyze.getTypes()) {
                            // Each code must be an integer string; Integer.parseInt throws
                            // NumberFormatException otherwise.
                            dataSetType.add(new PieEntry(Integer.parseInt(g.getCode()) / (float) totalCount, g.getName()));
                        }

                        setupPieChart(dataSetType, typesChart);
                    } else {
                        emptyTypeBox.setVisibility(View.VISIBLE);
                        typesChart.setVisibility(View.GONE);
                    }
                } else {
                    // Errors reported by the server are shown as a snackbar when the fragment is
                    // attached to an activity.
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), r.getMessage());
                    } else if (getContext() != null) {
                        Toast.makeText(getActivity(), r.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both the success branch and the server-error branch, so the content
                // and totals come back into view even when the server reports an error.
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
                // Volley leaves networkResponse null when no HTTP answer arrived, as with a
                // timeout or no connection; a generic service error is shown then.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                    } else if (getContext() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only status 500 and 400 show a message; other status codes fall through
                    // silently and only clear loading below.
                    switch (networkResponse.statusCode) {
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            // This text goes only to the log; the user sees the service-error
                            // string resource instead.
                            String message = "Sunucu Eri\u015fim Hatas\u0131";

                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }

                            Log.i("Splash", message);
                            break;
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            String badRequestMessage = "Hatal\u0131 \u0130stek";

                            if (getActivity() != null) {
                                // For a 400, the user sees a fixed text and the local message is
                                // only logged.
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }

                            Log.i("Splash", badRequestMessage);
                            break;
                    }


                }
                loading = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("companyCode", user.getCompanyCode());
                jsonObject.addProperty("datecnt", dateFilter);
                jsonObject.addProperty("type", ownerType);
                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // The tag lets every request with it be cancelled together through the queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    // Colors the clicked button as selected and every other button in the layout as unselected
    private void highlightTab(View currentView, LinearLayout layout, int selectedColor, int defaultColor, int selectedTextColor, int defaultTextColor) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                Button button = ((Button) layout.getChildAt(i));
                // Buttons are matched by their text, not by identity, so any button whose text
                // equals the tapped one is marked as selected.
                if (button.getText().toString().equals(((Button) currentView).getText().toString())) {
                    button.setTextColor(getResources().getColor(selectedTextColor));
                    // On Lollipop and later the background is tinted with a color state list.
                    // Older versions apply a SRC_ATOP color filter to the existing background
                    // drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                        button.setBackgroundTintList(getActivity().getResources().getColorStateList(selectedColor));
                    } else {
                        button.getBackground().setColorFilter(getResources().getColor(selectedColor), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    button.setTextColor(getResources().getColor(defaultTextColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                        button.setBackgroundTintList(getActivity().getResources().getColorStateList(defaultColor));
                    } else {
                        button.getBackground().setColorFilter(getResources().getColor(defaultColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    /**
     * Shared by both charts. approveTotalCount holds the slices for whichever chart is passed, and
     * each slice value is already a fraction of the total.
     */
    private void setupPieChart(ArrayList<PieEntry> approveTotalCount, PieChart chart) {
        PieDataSet dataSet = new PieDataSet(approveTotalCount, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);

        MPPointF iconsOffset = new MPPointF(0.0f, 40.0f);
        dataSet.setIconsOffset(iconsOffset);

        dataSet.setSelectionShift(5f);

        // Five library palettes plus holo blue are joined into one list; slices take the colors in
        // order, so the first slice always gets the first color of the first palette.
        ArrayList<Integer> listColor = new ArrayList<Integer>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            listColor.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            listColor.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            listColor.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            listColor.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            listColor.add(c);
        listColor.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(listColor);
        PieData data = new PieData(dataSet);
        // With percent values on, the formatter shows each slice's share of the chart total
        // followed by a percent sign.
        data.setValueFormatter(new PercentFormatter(chart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        chart.setData(data);
        // Clears any highlight left from the previous data, so an earlier selection is not kept on
        // the new slices.
        chart.highlightValues(null);
        chart.invalidate();
        chart.animateY(1400, Easing.EaseInOutQuad);
    }

    /**
     * Recomputed on every call from the current offerAnalyze. Both the type chart build and the
     * tap handler use it, so they agree as long as the same response is shown.
     */
    private int totalCount() {
        int totalCount = 0;
        for (General g : offerAnalyze.getTypes()) {
            totalCount += Integer.parseInt(g.getCode());
        }
        return totalCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matches the stop in onPause, so the shimmer animation runs only while the fragment is
        // resumed.
        shimmerContainer.startShimmer();
    }

    @Override
    public void onPause() {
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }

        if (getActivity() != null) {
            // Recomputes the share from the raw code: code "2" of a total of 8 gives 2 / 8 * 100 =
            // 25.0, formatted as "25.00", so the message reads "name: %25.00".
            AppUtils.showInfoSnackbar(getActivity(), offerAnalyze.getTypes().get((int) h.getX()).getName() + ": %" + (decimalFormat.format((double) Float.parseFloat(offerAnalyze.getTypes().get((int) h.getX()).getCode()) / totalCount() * 100.0)));
        }
    }

    @Override
    public void onNothingSelected() {
    }
}
