package app.crm;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * From the app's start: the drawer's CRM item opens the CRM summary, whose cards count the
 * user's records as its badges do, with the share of them completed, won or approved.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSummaryTest {

    @After
    public void release() {
        CrmHost.release();
    }

    @Test
    public void summaryCardsCountTheUsersRecordsAsTheBadgesDo() {
        MainActivity main = CrmHost.crm();
        View crm = CrmHost.shownScreen(main);
        RecyclerView cards = crm.findViewById(R.id.analyzeList);
        CrmHost.waitFor("the cards", () -> cards.getAdapter().getItemCount() == 4 && CrmHost.shown(crm, R.id.activityCount));
        // the user's activities AC1-AC4, of which AC1 is completed; their badge counts them too
        assertEquals(Arrays.asList(main.getString(R.string.ACT), "4", "% 25"), card(cards, 3));
        assertEquals("4", CrmHost.text(crm, R.id.activityCount));
        // the user's offers OF1-OF3 and OF5, of which OF2 and OF3 are approved
        assertEquals(Arrays.asList(main.getString(R.string.OFF), "4", "% 50"), card(cards, 1));
        assertEquals("4", CrmHost.text(crm, R.id.offerCount));
    }

    private static List<String> card(RecyclerView cards, int position) {
        cards.scrollToPosition(position);
        CrmHost.idle(Duration.ofMillis(50));
        return CrmHost.texts(cards.findViewHolderForAdapterPosition(position).itemView);
    }
}
