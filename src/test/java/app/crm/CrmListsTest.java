package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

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
 * E16, E17, E22, E28: the CRM lists, reached by taps from the app's start (drawer's CRM item, then
 * the CRM screen's card), and the detail a tapped row opens (E18, E24, E29).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CrmListsTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /** Taps the card's list open, waits for the row text, taps that row and returns the detail's texts. */
    private static List<String> openFirst(int card, int listId, String rowText, String detailText) {
        MainActivity host = CrmHost.card(card);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the rows", () -> CrmHost.rows(root, listId).contains(rowText));
        CrmHost.tapRow(root, listId, rowText, R.id.lyt_parent);
        CrmHost.waitFor("the detail", () -> CrmHost.shownScreen(host) != root && CrmHost.texts(CrmHost.shownScreen(host)).contains(detailText));
        return CrmHost.texts(CrmHost.shownScreen(host));
    }

    @Test
    public void opportunityListOpensTheTappedOpportunitysDetail() {
        List<String> detail = openFirst(R.id.opportunityLayout, R.id.recycleOpportunityList,
                "Fırsatın Gerçekleşme Olasılığı: %60", "Yıldız Petrol pompa yenileme");
        assertEquals("Fırsat Detayı", detail.get(0));
        assertTrue(detail.toString(), detail.contains("740000 Türk Lirası"));
    }

    @Test
    public void offerListOpensTheTappedOffersDetail() {
        List<String> detail = openFirst(R.id.offerLayout, R.id.recycleOfferList, "TKF-20260101", "Yıldız Petrol Ltd. Şti.");
        assertEquals("Teklif Detayı", detail.get(0));
        assertTrue(detail.toString(), detail.contains("Akaryakıt Pompası 4 Tabancalı"));
        assertTrue(detail.toString(), detail.contains("1,017,040.00"));
    }

    @Test
    public void orderListOpensTheTappedOrdersDetail() {
        List<String> detail = openFirst(R.id.ordersLayout, R.id.recycleOfferList, "SIP-20260501", "SIP-20260501");
        assertEquals("Sipariş Detayı", detail.get(0));
        assertTrue(detail.toString(), detail.contains("Kadıköy Mah. Sanayi Cad. No:10"));
    }

    @Test
    public void newOpportunityForAChosenCustomerOpensInItsDetail() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());

        AutoCompleteTextView customer = form.findViewById(R.id.customerName);
        customer.setText("ege");
        CrmHost.waitFor("the customers found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        assertEquals("Ege Enerji Petrol", ((Profile) customer.getAdapter().getItem(0)).getName());
        // the user taps the customer found, then its contact person
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Spinner contact = form.findViewById(R.id.spinnerCustomerResp);
        CrmHost.waitFor("the customer's contacts", () -> contact.getAdapter() != null && contact.getSelectedItem() != null);
        ((EditText) form.findViewById(R.id.opportunitySubject)).setText("Ege Enerji tank otomasyonu");
        form.findViewById(R.id.btn_accept).performClick();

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
        CrmHost.waitFor("the team's offers", () -> list.getAdapter().getItemCount() >= 5);
        CrmHost.scrollTo(root, R.id.recycleOfferList, "TKF-20260104");
        CrmHost.swipeLeft(root, R.id.recycleOfferList, "TKF-20260104");
        assertEquals("TKF-20260104 numaralı teklifi silmek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        CrmHost.waitFor("the answer", () -> "Teklif Silme İşlemi Tamamlandı...".equals(CrmHost.dialogMessage()));

        CrmHost.crm(host);
        View again = CrmHost.card(host, R.id.offerLayout);
        CrmHost.waitFor("the offers", () -> CrmHost.rows(again, R.id.recycleOfferList).contains("TKF-20260101"));
        again.findViewById(R.id.tabOtherTask).performClick();
        CrmHost.idle(java.time.Duration.ofMillis(1500));
        List<String> left = CrmHost.allRows(again, R.id.recycleOfferList);
        assertTrue(left.toString(), left.contains("TKF-20260105"));
        assertFalse(left.toString(), left.contains("TKF-20260104"));
    }
}
