package app.crm;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;

/**
 * E40: the activity analysis, the CRM screen's fourth analysis card, from the app's start. The
 * stand-in's activities are of December 2026.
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
        // this month: the user's activities AC1-AC4, one of each status
        CrmHost.waitFor("this month's chart", () -> status.getData() != null && labels(status).size() == 4);
        // the user touches the week spinner and picks the third week (days 15-21)
        Spinner weeks = root.findViewById(R.id.spinnerWeek);
        long t = SystemClock.uptimeMillis();
        weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        weeks.setSelection(3);
        CrmHost.waitFor("the week's chart", () -> labels(status).size() == 2);
        assertEquals(List.of("Devam Ediyor", "Başlamadı"), labels(status));
    }

    private static List<String> labels(PieChart chart) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; chart.getData() != null && i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            labels.add(((PieEntry) chart.getData().getDataSetByIndex(0).getEntryForIndex(i)).getLabel());
        }
        return labels;
    }
}
