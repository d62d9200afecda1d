package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * The opportunity, offer and order analyses that the CRM screen's analysis list opens
 * (positions 0-2), reached from the app's start through the drawer. The stand-in's records are of
 * the last weeks, so the default one-month view and the three-month tab hold them all.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmAnalysisTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /** Opens the analysis at this position and waits for its first answer, the last month's. */
    private static View open(int position) {
        View root = CrmHost.analysis(position);
        CrmHost.waitFor("the totals", () -> CrmHost.shown(root, R.id.totalLayout));
        return root;
    }

    /** Taps the opened analysis's three-month tab and waits for its answer. */
    private static View threeMonths(View root) {
        // past the screens' one-second double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        root.findViewById(R.id.tabThreeMonth).performClick();
        assertFalse(CrmHost.shown(root, R.id.totalLayout));
        CrmHost.waitFor("the new totals", () -> CrmHost.shown(root, R.id.totalLayout));
        return root;
    }

    @Test
    public void opportunityAnalysisSumsTheUsersOpportunitiesByStatus() {
        View root = open(0);
        // the default view, the last month, holds the seed opportunities already
        assertEquals("836.000", CrmHost.text(root, R.id.openTotal));
        threeMonths(root);
        assertEquals("836.000", CrmHost.text(root, R.id.openTotal));
        assertEquals("284.000", CrmHost.text(root, R.id.winTotal));
        assertEquals("40.000", CrmHost.text(root, R.id.loseTotal));
        assertTrue(CrmHost.shown(root, R.id.chartStatus));
    }

    @Test
    public void offerAnalysisSumsOpenAndApprovedOffers() {
        View root = threeMonths(open(1));
        assertEquals("823.200", CrmHost.text(root, R.id.openTotal));
        assertEquals("380.000", CrmHost.text(root, R.id.approveTotal));
        assertTrue(CrmHost.shown(root, R.id.chartStatus));
    }

    /** A screen put over each analysis on the back stack and left by back: the analysis's new view shows its totals again. */
    @Test
    public void opportunityAnalysisIsShownAgainWhenComeBackTo() {
        shownAgainWhenComeBackTo(0, OpportunityAnalysisFragment.class);
    }

    @Test
    public void offerAnalysisIsShownAgainWhenComeBackTo() {
        shownAgainWhenComeBackTo(1, OfferAnalyzeFragment.class);
    }

    @Test
    public void orderAnalysisIsShownAgainWhenComeBackTo() {
        shownAgainWhenComeBackTo(2, OrderAnalyzeFragment.class);
    }

    private static void shownAgainWhenComeBackTo(int position, Class<?> screen) {
        View root = open(position);
        String total = CrmHost.text(root, R.id.openTotal);
        MainActivity main = (MainActivity) root.getContext();
        CrmHost.open(main, new CrmFragment(), "crm");
        main.onBackPressed();
        CrmHost.waitFor("the analysis again", () -> screen.isInstance(CrmHost.fragment(main)) && CrmHost.shownScreen(main) != null);
        View again = CrmHost.shownScreen(main);
        CrmHost.waitFor("its totals", () -> total.equals(CrmHost.text(again, R.id.openTotal)));
        assertTrue(((PieChart) again.findViewById(R.id.chartStatus)).getData() != null);
    }

    @Test
    public void orderAnalysisSumsOpenAndApprovedOrders() {
        View root = threeMonths(open(2));
        assertEquals("170.000", CrmHost.text(root, R.id.openTotal));
        assertEquals("512.000", CrmHost.text(root, R.id.approveTotal));
        assertTrue(CrmHost.shown(root, R.id.chartStatus));
    }
}
