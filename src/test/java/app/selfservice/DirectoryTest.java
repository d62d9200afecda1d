/*
 * Opens the contacts and corporate screens from their dashboard tiles through ScreenHost and reads
 * what they show as the text of their rows and cards. The contacts test filters through the
 * toolbar's SearchView and then by department tab. The corporate test switches the bottom
 * navigation between vision, SWOT and published decisions. CrmHost.release runs after each test.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.crm.CrmHost;
import valvotec.mepsanwflow.R;

/** The company phone book and the corporate page, from their dashboard tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DirectoryTest {

    @After
    public void release() {
        // Runs after both tests, including the corporate one, which never calls CrmHost.
        CrmHost.release();
    }

    @Test
    public void findsColleaguesByNameAndDepartment() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.contactBtn);
        View root = host.screen();
        // The list fills asynchronously, so searching before it has rows would filter nothing.
        ScreenHost.waitFor("the colleagues", () -> ScreenHost.rows(root, R.id.recycleContactList).size() > 0);
        SearchView search = (SearchView) CrmHost.actionView(host.activity(), R.id.searchBar);
        // Passing false filters as the text changes without submitting; the 100 ms idle lets the
        // filtered rows be published before they are read.
        search.setQuery("Ayşe", false);
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        assertEquals("AYŞE DEMİR", ScreenHost.rows(root, R.id.recycleContactList).get(0));
        // Lowercase "burak" still finds the uppercase row, so the filter ignores case.
        search.setQuery("burak", false);
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        assertTrue(ScreenHost.rows(root, R.id.recycleContactList).contains("BURAK AYDIN"));
        // "AYDIN" matches a surname and must leave out AYŞE DEMİR, so the filter does not match
        // everything that has a shared letter run.
        search.setQuery("AYDIN", false);
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        List<String> rows = ScreenHost.rows(root, R.id.recycleContactList);
        assertTrue(rows.toString(), rows.contains("BURAK AYDIN") && !rows.contains("AYŞE DEMİR"));
        // Clears the query so the department view starts from the full list.
        search.setQuery("", false);
        ScreenHost.idle(java.time.Duration.ofMillis(100));

        root.findViewById(R.id.tabDepartments).performClick();
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        CrmHost.tapRow(root, R.id.lvSearchCategoryList, "Servis", R.id.lyt_parent);
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        // The toolbar title is the department label followed by " - Servis", the name of the row
        // that was tapped.
        assertEquals(root.getContext().getString(R.string.contactListDept) + " - Servis", String.valueOf(((Toolbar) root.findViewById(R.id.toolbar)).getTitle()));
        rows = ScreenHost.rows(root, R.id.recycleContactList);
        assertTrue(rows.toString(), rows.contains("BURAK AYDIN") && !rows.contains("AHMET YILMAZ"));
    }

    @Test
    public void readsTheVisionSwotAndPublishedDecisions() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.corporateBtn);
        View root = host.screen();
        root.findViewById(R.id.navigation_vision).performClick();
        List<String> vision = ScreenHost.texts(root.findViewById(R.id.visionCv));
        // The vision card holds exactly two texts, one of them the vision string.
        assertTrue(vision.toString(), vision.contains(root.getContext().getString(R.string.corpVision)) && vision.size() == 2);
        assertTrue(ScreenHost.texts(root.findViewById(R.id.missionCv)).contains(root.getContext().getString(R.string.corpMission)));
        assertTrue(ScreenHost.texts(root.findViewById(R.id.valuesCv)).contains(root.getContext().getString(R.string.corpValues)));
        root.findViewById(R.id.navigation_swot).performClick();
        assertEquals(2, ScreenHost.texts(root.findViewById(R.id.swotCv)).size());
        // Switching to SWOT hides the vision card rather than stacking the two.
        assertFalse(root.findViewById(R.id.visionCv).isShown());

        root.findViewById(R.id.navigation_pub).performClick();
        // Decisions load asynchronously, so the test waits for a known title.
        ScreenHost.waitFor("the decisions", () -> ScreenHost.texts(root.findViewById(R.id.recyclerPubList)).contains("Eğitim bütçesi"));
    }
}
