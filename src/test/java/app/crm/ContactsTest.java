/*
 * Robolectric tests that run the app from its start through CrmHost to the CRM contacts list, then
 * search it, edit a contact's card and add a new contact. Each test first calls contacts(), which
 * returns only once the list's first load shows its known row. Results are checked twice: on
 * screen, through the rows, texts and snackbar CrmHost reads, and on the server, through
 * CrmHost.stored, which reads back what a later call answers.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * CRM contacts, from the app's start: the drawer's CRM item, the contacts tile, a row,
 * the list's search, the add button, the card's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DeviceSpinnerShadow.class)
public class ContactsTest {

    @After
    public void release() {
        // Runs after each test, passed or failed, so answers still pending from one test cannot
        // reach the next one's screens.
        CrmHost.release();
    }

    private static MainActivity contacts() {
        MainActivity main = CrmHost.card(R.id.customerContactLayout);
        // The list is not yet filled when the card opens; waiting for the known row means the
        // first load has finished before a test searches or taps.
        CrmHost.waitFor("the contacts", () -> CrmHost.rows(CrmHost.shownScreen(main), R.id.recycleContactList).contains("Hasan Koç"));
        return main;
    }

    @Test
    public void contactListFindsAPersonBySearch() {
        MainActivity main = contacts();
        View list = CrmHost.shownScreen(main);
        CrmHost.tapMenu(main, R.id.searchBar);
        // Read only after tapMenu, because the search view is the action view of the item that
        // tapMenu triggers.
        SearchView search = (SearchView) CrmHost.actionView(main, R.id.searchBar);
        // a first search, changed before its answer has come
        search.setQuery("hasan", true);
        // Submitted at once, before the answer to "hasan" has been handled, so both searches are
        // in flight together.
        search.setQuery("fatma", true);
        CrmHost.waitFor("the found person alone", () -> CrmHost.rows(list, R.id.recycleContactList).contains("Fatma Yurt")
                && !CrmHost.rows(list, R.id.recycleContactList).contains("Hasan Koç"));
        // the first one's answer joins no list: the found person shows once
        CrmHost.idle(Duration.ofSeconds(1));
        // After a further second of idling, a count of exactly one shows that a late answer to
        // "hasan" added no rows and did not add Fatma Yurt a second time.
        assertEquals(1, Collections.frequency(CrmHost.rows(list, R.id.recycleContactList), "Fatma Yurt"));
    }

    @Test
    public void contactsCreatorEditsTheCardAndTheServerKeepsIt() {
        MainActivity main = contacts();
        View card = CrmHost.tapRowTo(main, R.id.recycleContactList, "Hasan Koç");
        CrmHost.waitFor("the card", () -> CrmHost.texts(card).contains("hasan.koc@c100.example"));
        CrmHost.tapMenu(main, R.id.action_edit);
        ((EditText) card.findViewById(R.id.perstitle)).setText("Yönetim Kurulu Başkanı");
        CrmHost.tapMenu(main, R.id.action_save);
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(main) != null);
        // Compared with the app's string resource rather than a literal, so the check follows the
        // app's own text.
        assertEquals(main.getString(R.string.updateResultOk), CrmHost.snackbar(main));
        CrmHost.waitFor("the card read back", () -> CrmHost.texts(CrmHost.shownScreen(main)).contains("Yönetim Kurulu Başkanı"));
        // the save's answer reloads the card, its tag "müşteri" once
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.infoflexbox)).getChildCount());
        // Reads record K1 back from the server, so the new title is checked as stored and not only
        // as shown.
        assertTrue(CrmHost.stored("contactdetail", "recordId", "K1").contains("Yönetim Kurulu Başkanı"));
    }

    @Test
    public void newContactIsStoredAndItsCardOpens() {
        MainActivity main = contacts();
        // past the list's double-tap guard
        CrmHost.idle(java.time.Duration.ofSeconds(2));
        CrmHost.shownScreen(main).findViewById(R.id.fab_add).performClick();
        // The add button opens a dialog first; its lyt_showimage entry leads to the form, and
        // tapTo waits for that new screen.
        View form = CrmHost.tapTo(main, ShadowDialog.getLatestDialog().findViewById(R.id.lyt_showimage));
        ((EditText) form.findViewById(R.id.persname)).setText("Deniz");
        ((EditText) form.findViewById(R.id.perssurname)).setText("Akın");
        ((EditText) form.findViewById(R.id.perstitle)).setText("Teknik Müdür");
        ((EditText) form.findViewById(R.id.email)).setText("deniz.akin@c102.example");
        CrmHost.tapMenu(main, R.id.ic_save);
        // the answer opens the new contact's card, read back from the server
        CrmHost.waitFor("the new contact's card", () -> CrmHost.fragment(main) instanceof CrmContactDetailFragment
                && CrmHost.texts(CrmHost.shownScreen(main)).contains("deniz.akin@c102.example"));
        assertTrue(CrmHost.texts(CrmHost.shownScreen(main)).contains("Teknik Müdür"));
        // The company's contact list on the server must now hold the new email.
        assertTrue(CrmHost.stored("crmcontacts", "userCompanyCode", "MEP").contains("deniz.akin@c102.example"));
    }
}
