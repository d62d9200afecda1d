/*
 * Drives the app's CRM list screens under Robolectric on a fixed 411 by 891 dp screen: row texts,
 * the user and team tabs, status boxes, search, swipe deletion, the new-opportunity form and the
 * detail screens that rows open. Each test gets its host activity from CrmHost.card, keeps the
 * shown screen's root view, and queries it for row texts. List data arrives after the screen
 * shows, so every check on it goes through a waitFor condition rather than a direct assertion.
 * Deletions and saves are proven by leaving the card and opening it again within the same test, or
 * by reading the stored record. CrmHost.release runs after every test.
 */
package app.crm;

import android.widget.TextView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.Profile;

/**
 * The CRM lists, reached by taps from the app's start (drawer's CRM item, then
 * the CRM screen's card), their tabs, status boxes and search, and the detail a tapped row opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CrmListsTest {

    /**
     * JUnit runs this after every test, failing ones included, so whatever screen or dialog a test
     * ended on, CrmHost lets its host go before the next test opens a card.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    /** Taps the card's list open, waits for the row text, taps that row and returns the detail's texts. */
    private static List<String> openFirst(int card, int listId, String rowText, String detailText) {
        // The root view is captured once, so later conditions can tell that another screen has
        // replaced the list.
        MainActivity host = CrmHost.card(card);
        View root = CrmHost.shownScreen(host);
        // Rows load after the screen shows; tapping before rowText appears would find no row to
        // tap.
        CrmHost.waitFor("the rows", () -> CrmHost.rows(root, listId).contains(rowText));
        // The tap lands on the row's lyt_parent child view rather than on the row view itself.
        CrmHost.tapRow(root, listId, rowText, R.id.lyt_parent);
        // Both parts are needed: the shown screen must differ from the list's root, and the
        // detail's own text must be present, since a detail screen can show before its data fills
        // it.
        CrmHost.waitFor("the detail", () -> CrmHost.shownScreen(host) != root && CrmHost.texts(CrmHost.shownScreen(host)).contains(detailText));
        // The texts come back in screen order, and callers expect element 0 to be the detail's
        // title.
        return CrmHost.texts(CrmHost.shownScreen(host));
    }

    @Test
    public void opportunityListOpensTheTappedOpportunitysDetail() {
        // The row is found by its probability text rather than by a name, and the detail is
        // recognized by its subject.
        List<String> detail = openFirst(R.id.opportunityLayout, R.id.recycleOpportunityList,
                "Fırsatın Gerçekleşme Olasılığı: %60", "Yıldız Petrol pompa yenileme");
        assertEquals("Fırsat Detayı", detail.get(0));
        // The amount is checked as the detail writes it, a number followed by the currency's name;
        // passing detail.toString() as the message prints every text if the check fails.
        assertTrue(detail.toString(), detail.contains("740000 Türk Lirası"));
    }

    @Test
    public void offerListOpensTheTappedOffersDetail() {
        // Offers are found in the list by document number, and the detail is awaited by its
        // customer's name.
        List<String> detail = openFirst(R.id.offerLayout, R.id.recycleOfferList, "TKF-20260101", "Yıldız Petrol Ltd. Şti.");
        assertEquals("Teklif Detayı", detail.get(0));
        assertTrue(detail.toString(), detail.contains("Akaryakıt Pompası 4 Tabancalı"));
        // The total uses comma grouping and two decimals, so a change in number formatting breaks
        // this check.
        assertTrue(detail.toString(), detail.contains("949,440.00"));
    }

    @Test
    public void orderListOpensTheTappedOrdersDetailWithItsLines() {
        // Orders reuse the offer list's RecyclerView id, recycleOfferList, and the order number
        // serves as both the row text and the detail text.
        List<String> detail = openFirst(R.id.ordersLayout, R.id.recycleOfferList, "SIP-20260502", "SIP-20260502");
        assertEquals("Sipariş Detayı", detail.get(0));
        assertTrue(detail.toString(), detail.contains("Çankaya Mah. Sanayi Cad. No:11"));
        assertTrue(detail.toString(), detail.contains("34,000.00"));
        // its two lines, below the header
        assertTrue(detail.toString(), detail.contains("İstasyon Otomasyon Sistemi"));
        assertTrue(detail.toString(), detail.contains("Tank Ölçüm Probu"));
    }

    @Test
    public void newOpportunityForAChosenCustomerOpensInItsDetail() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        // Waiting for any row means the first load has finished before the add button opens the
        // form.
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        // ShadowDialog returns the most recently shown dialog, here the new-opportunity form just
        // opened.
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());

        AutoCompleteTextView customer = form.findViewById(R.id.customerName);
        // A lowercase fragment starts the customer search; the adapter only holds entries once
        // results arrive.
        customer.setText("ege");
        CrmHost.waitFor("the customers found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        // The first suggestion is a Profile whose capitalized name shows that the lowercase query
        // matched it.
        assertEquals("Ege Enerji Petrol", ((Profile) customer.getAdapter().getItem(0)).getName());
        // the user taps the customer found, then its contact person
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Spinner contact = form.findViewById(R.id.spinnerCustomerResp);
        // The form is accepted only after a contact is selected, because the contacts load after
        // the customer is chosen.
        CrmHost.waitFor("the customer's contacts", () -> contact.getAdapter() != null && contact.getSelectedItem() != null);
        ((EditText) form.findViewById(R.id.opportunitySubject)).setText("Ege Enerji tank otomasyonu");
        form.findViewById(R.id.btn_accept).performClick();

        // Success is a screen different from root whose texts include the typed subject.
        CrmHost.waitFor("the new opportunity's detail", () -> CrmHost.shownScreen(host) != root
                && CrmHost.texts(CrmHost.shownScreen(host)).contains("Ege Enerji tank otomasyonu"));
        assertEquals("Fırsat Detayı", CrmHost.texts(CrmHost.shownScreen(host)).get(0));
    }

    @Test
    public void offerSwipedLeftIsDeletedAfterConfirmation() {
        MainActivity host = CrmHost.card(R.id.offerLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the offers", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("TKF-20260101"));
        // the team's offers hold a colleague's offer
        root.findViewById(R.id.tabOtherTask).performClick();
        RecyclerView list = root.findViewById(R.id.recycleOfferList);
        // Five or more rows means the team tab's load has replaced the user's own list before
        // scrolling.
        CrmHost.waitFor("the team's offers", () -> list.getAdapter().getItemCount() >= 5);
        // RecyclerView only lays out rows near the visible area, so the row is scrolled into view
        // before the swipe.
        CrmHost.scrollTo(root, R.id.recycleOfferList, "TKF-20260104");
        CrmHost.swipeLeft(root, R.id.recycleOfferList, "TKF-20260104");
        // The confirmation names the offer by its number and is read while it is still showing,
        // before confirm.
        assertEquals("TKF-20260104 numaralı teklifi silmek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        // The result message replaces the confirmation; it is polled because the deletion is
        // answered asynchronously.
        CrmHost.waitFor("the answer", () -> "Teklif Silme İşlemi Tamamlandı...".equals(CrmHost.dialogMessage()));

        // Going back to the CRM summary and opening the card again makes the list be read anew
        // rather than taken from the old adapter.
        CrmHost.crm(host);
        View again = CrmHost.card(host, R.id.offerLayout);
        CrmHost.waitFor("the offers", () -> CrmHost.rows(again, R.id.recycleOfferList).contains("TKF-20260101"));
        again.findViewById(R.id.tabOtherTask).performClick();
        // A fixed pause replaces a condition because the check below is an absence, which a wait
        // could satisfy before the team list had loaded.
        CrmHost.idle(java.time.Duration.ofMillis(1500));
        List<String> left = CrmHost.allRows(again, R.id.recycleOfferList);
        // The neighbouring offer still being listed shows that the team list loaded and that only
        // the swiped offer went.
        assertTrue(left.toString(), left.contains("TKF-20260105"));
        assertFalse(left.toString(), left.contains("TKF-20260104"));
    }

    /** Types the query into the screen's search box and submits it. */
    private static void search(MainActivity host, String query) {
        ((SearchView) CrmHost.actionView(host, R.id.searchBar)).setQuery(query, true);
    }

    @Test
    public void opportunityListFiltersByTabStatusBoxAndSearch() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the user's opportunities", () -> CrmHost.rows(root, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti."));
        // The colleague's opportunity must not be on the user's own tab; the team tab then adds
        // it.
        assertFalse(CrmHost.allRows(root, R.id.recycleOpportunityList).contains("Marmara Filo Hizmetleri"));
        root.findViewById(R.id.tabOtherTask).performClick();
        CrmHost.waitFor("the team's opportunities", () -> CrmHost.allRows(root, R.id.recycleOpportunityList).contains("Marmara Filo Hizmetleri"));

        // the box of late ones (A4)
        root.findViewById(R.id.lateButton).performClick();
        // The late box keeps a late opportunity and drops one that is not late; the check below
        // shows the colleague's one is not late either.
        CrmHost.waitFor("the late ones", () -> CrmHost.rows(root, R.id.recycleOpportunityList).contains("Güneydoğu Otogaz")
                && !CrmHost.rows(root, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti."));
        assertFalse(CrmHost.allRows(root, R.id.recycleOpportunityList).contains("Marmara Filo Hizmetleri"));

        // Tapping the box again turns it off and brings back the whole team list.
        root.findViewById(R.id.lateButton).performClick();
        CrmHost.waitFor("the whole list", () -> CrmHost.allRows(root, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti."));
        // The lowercase query has to match a name that starts with a capital letter.
        search(host, "yıldız");
        CrmHost.waitFor("the ones found", () -> CrmHost.rows(root, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti.")
                && !CrmHost.rows(root, R.id.recycleOpportunityList).contains("Güneydoğu Otogaz"));
        // The search also narrows the team tab, so the colleague's row is gone.
        assertFalse(CrmHost.allRows(root, R.id.recycleOpportunityList).contains("Marmara Filo Hizmetleri"));
    }

    @Test
    public void newOpportunityForACandidateWithoutContactsOpensInItsDetail() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // the candidates (second customer type)
        ((Spinner) form.findViewById(R.id.spinnerCustomerType)).setSelection(1);
        AutoCompleteTextView customer = form.findViewById(R.id.customerName);
        customer.setText("kuzey");
        CrmHost.waitFor("the candidates found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        assertEquals("Kuzey Lojistik A.Ş.", ((Profile) customer.getAdapter().getItem(0)).getName());
        // the user taps the candidate found: its name fills the field
        customer.setText("Kuzey Lojistik A.Ş.");
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A fixed pause is used because a candidate brings no contacts whose arrival could be
        // awaited.
        CrmHost.idle(java.time.Duration.ofMillis(500));
        ((EditText) form.findViewById(R.id.opportunitySubject)).setText("Kuzey Lojistik filo otomasyonu");
        form.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the new opportunity's detail", () -> CrmHost.shownScreen(host) != root
                && CrmHost.texts(CrmHost.shownScreen(host)).contains("Kuzey Lojistik filo otomasyonu"));
        // the stand-in stored the candidate as the related company, which the detail reads back
        assertTrue(CrmHost.texts(CrmHost.shownScreen(host)).toString(), CrmHost.texts(CrmHost.shownScreen(host)).contains("Kuzey Lojistik A.Ş."));
        // edited and saved: the candidate has no contact person to choose
        CrmHost.actionView(host, R.id.action_edit).performClick();
        // Saving from edit mode must succeed with no contact person chosen; the snackbar message
        // is the only sign of that.
        CrmHost.tapMenu(host, R.id.action_save);
        CrmHost.waitFor("the answer", () -> "Fırsat Bilgileri Güncellendi...".equals(CrmHost.snackbar(host)));
    }

    @Test
    public void opportunitySwipedLeftIsDeletedAfterConfirmation() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the opportunities", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        CrmHost.scrollTo(root, R.id.recycleOpportunityList, "Anadolu Akaryakıt A.Ş.");
        // The two texts are the expected confirmation message and result message for the swiped
        // row.
        CrmHost.swipeToDelete(host, root, R.id.recycleOpportunityList, "Anadolu Akaryakıt A.Ş.", "Fırsatı Silmek İstediğinize Emin Misiniz?", "Fırsat Silme İşlemi Tamamlandı...");

        CrmHost.crm(host);
        View again = CrmHost.card(host, R.id.opportunityLayout);
        CrmHost.waitFor("the opportunities", () -> CrmHost.rows(again, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti."));
        // Read after reopening the card, so the absence reflects the list loaded again.
        assertFalse(CrmHost.allRows(again, R.id.recycleOpportunityList).contains("Anadolu Akaryakıt A.Ş."));
    }

    @Test
    public void offerListFiltersByStatusBoxAndSearch() {
        MainActivity host = CrmHost.card(R.id.offerLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the offers", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("TKF-20260101"));
        // the box of approved ones (A1)
        root.findViewById(R.id.notStartButton).performClick();
        // The box counts as applied once the first offer, which is not approved, drops out of the
        // rows.
        CrmHost.waitFor("the approved ones", () -> !CrmHost.rows(root, R.id.recycleOfferList).contains("TKF-20260101"));
        List<String> approved = CrmHost.allRows(root, R.id.recycleOfferList);
        // Two approved offers stay, and the offer that the later search finds is not among them.
        assertTrue(approved.toString(), approved.contains("TKF-20260102") && approved.contains("TKF-20260103"));
        assertFalse(approved.toString(), approved.contains("TKF-20260105"));

        root.findViewById(R.id.notStartButton).performClick();
        CrmHost.waitFor("the whole list", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("TKF-20260101"));
        search(host, "güneydoğu");
        CrmHost.waitFor("the ones found", () -> !CrmHost.rows(root, R.id.recycleOfferList).contains("TKF-20260102"));
        // onlyNumbers reduces the row texts to distinct document numbers, so exactly one offer may
        // remain.
        assertEquals(java.util.Collections.singletonList("TKF-20260105"), onlyNumbers(CrmHost.allRows(root, R.id.recycleOfferList), "TKF-"));
    }

    @Test
    public void orderListFiltersByStatusBoxAndSearch() {
        MainActivity host = CrmHost.card(R.id.ordersLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the orders", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("SIP-20260501"));
        // the box of those in progress (A2)
        root.findViewById(R.id.resumeButton).performClick();
        // a reset load empties the list first: the answer is the list with the box's order and without the others
        CrmHost.waitFor("those in progress", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("SIP-20260502")
                && !CrmHost.rows(root, R.id.recycleOfferList).contains("SIP-20260501"));
        // Exactly one order number is left, the one in progress.
        assertEquals(java.util.Collections.singletonList("SIP-20260502"), onlyNumbers(CrmHost.allRows(root, R.id.recycleOfferList), "SIP-"));

        // the query takes effect with the next load: here the box's, tapped off again
        search(host, "kuzey");
        root.findViewById(R.id.resumeButton).performClick();
        CrmHost.waitFor("the ones found", () -> CrmHost.rows(root, R.id.recycleOfferList).contains("SIP-20260505")
                && !CrmHost.rows(root, R.id.recycleOfferList).contains("SIP-20260502"));
        // After the load, only the order that matches the query is listed.
        assertEquals(java.util.Collections.singletonList("SIP-20260505"), onlyNumbers(CrmHost.allRows(root, R.id.recycleOfferList), "SIP-"));
    }

    /** The distinct document numbers among the rows' texts. */
    private static List<String> onlyNumbers(List<String> texts, String prefix) {
        // Numbers are kept in the order they are first seen.
        List<String> numbers = new java.util.ArrayList<>();
        for (String t : texts) {
            // Only texts that begin with the prefix count, and a repeat counts once; for example
            // [SIP-1, note, SIP-1] gives [SIP-1].
            if (t.startsWith(prefix) && !numbers.contains(t)) {
                numbers.add(t);
            }
        }
        return numbers;
    }

    @Test
    public void orderLinesDetailShowsItsPriceInTheOrdersCurrency() {
        MainActivity host = CrmHost.card(R.id.ordersLayout);
        // tapRowTo opens the order from its row and returns the detail's view, whose product list
        // is queried next.
        View detail = CrmHost.tapRowTo(host, R.id.recycleOfferList, "SIP-20260502");
        CrmHost.waitFor("the order's lines", () -> CrmHost.rows(detail, R.id.recyclerProducts).contains("Tank Ölçüm Probu"));
        // Tapping a line's llExpenseItem opens a dialog with that line's price.
        CrmHost.tapRow(detail, R.id.recyclerProducts, "Tank Ölçüm Probu", R.id.llExpenseItem);
        // The line price shows as the plain amount followed by the currency code, unlike the
        // grouped header total such as 34,000.00.
        assertEquals("18500 TRY", String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).getText()));
    }

    @Test
    public void newServiceOpportunityKeepsItsWorkTypeWhenSaved() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        AutoCompleteTextView customer = form.findViewById(R.id.customerName);
        customer.setText("ege");
        CrmHost.waitFor("the customers found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Spinner contact = form.findViewById(R.id.spinnerCustomerResp);
        CrmHost.waitFor("the customer's contacts", () -> contact.getAdapter() != null && contact.getSelectedItem() != null);
        // the second kind of work, a service (HZM)
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1, false);
        ((EditText) form.findViewById(R.id.opportunitySubject)).setText("Ege Enerji bakım hizmeti");
        form.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the new opportunity's detail", () -> CrmHost.shownScreen(host) != root
                && CrmHost.texts(CrmHost.shownScreen(host)).contains("Ege Enerji bakım hizmeti"));
        // The new opportunity's id is read from the detail fragment's arguments to look up what
        // was stored for it.
        String id = CrmHost.fragment(host).getArguments().getString("opportunityId");

        // Saving with nothing edited must keep the work type chosen in the form.
        CrmHost.tapMenu(host, R.id.action_save);
        // Waiting for any snackbar and then asserting its text reports a wrong message instead of
        // timing out on it.
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(host) != null);
        assertEquals("Fırsat Bilgileri Güncellendi...", CrmHost.snackbar(host));
        // stored returns the stored record as JSON text, so the work type is checked as its
        // serialized field.
        String stored = CrmHost.stored("opportunity", "opportunityId", id);
        assertTrue(stored, stored.contains("\"workType\":\"HZM\""));
    }
}
