package app.crm;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;

/**
 * The activity analysis, the CRM screen's fourth analysis card, from the app's start. The
 * stand-in's activities follow today, so the expected charts are read from its records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class ActivityAnalysisTest {

    @After
    public void release() {
        CrmHost.release();
    }

    @Test
    public void weekChosenChartsTheStatusesOfThatWeeksActivities() {
        View root = CrmHost.analysis(3);
        PieChart status = root.findViewById(R.id.chartStatus);
        JsonArray mine = JsonParser.parseString(CrmHost.stored("activities", "type", "OWN")).getAsJsonArray();
        int week = (LocalDate.now().getDayOfMonth() - 1) / 7 + 1;
        // this month: the statuses of the user's activities dated this month
        CrmHost.waitFor("this month's chart", () -> status.getData() != null && labels(status).equals(statuses(mine, 0)));
        // the user touches the week spinner and picks this week of the month (days 1-7, 8-14, ...)
        Object month = status.getData();
        Spinner weeks = root.findViewById(R.id.spinnerWeek);
        long t = SystemClock.uptimeMillis();
        weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        weeks.setSelection(week);
        CrmHost.waitFor("the week's chart", () -> status.getData() != month);
        assertEquals(statuses(mine, week), labels(status));
    }

    /** The loading view's pulse stops by itself after about half a minute, with the view back at full strength. */
    @Test
    public void theLoadingPulseEndsWithTheViewAtFullStrength() {
        View progress = CrmHost.analysis(3).findViewById(R.id.lyt_progress);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
        assertEquals(1f, progress.getAlpha(), 0f);
    }

    /** The chart's labels, in its order, of the statuses of the activities dated this month (and in this week of it, unless 0). */
    private static List<String> statuses(JsonArray activities, int week) {
        LocalDate today = LocalDate.now();
        List<String> labels = new ArrayList<>();
        for (String[] s : new String[][]{{"A1", "Tamamlandı"}, {"A2", "Devam Ediyor"}, {"A4", "Gecikti"}, {"A3", "Başlamadı"}}) {
            for (JsonElement e : activities) {
                LocalDate d = LocalDate.parse(e.getAsJsonObject().get("date").getAsString().substring(0, 10));
                if (s[0].equals(e.getAsJsonObject().get("status").getAsString()) && d.getYear() == today.getYear() && d.getMonth() == today.getMonth()
                        && (week == 0 || (d.getDayOfMonth() - 1) / 7 + 1 == week) && !labels.contains(s[1])) {
                    labels.add(s[1]);
                }
            }
        }
        return labels;
    }

    private static List<String> labels(PieChart chart) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; chart.getData() != null && i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            labels.add(chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getLabel());
        }
        return labels;
    }
}
