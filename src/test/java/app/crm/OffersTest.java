/*
 * Walks through offer work from the app's start: editing an offer's lines and header, configuring
 * a product, mailing the offer's PDF, and creating offers from the offers list or from an
 * opportunity. DeviceSpinnerShadow makes spinner selections reach their listeners on the next
 * layout, as the offer form's listeners need. openOffer opens a row's detail, offerForm and
 * newOfferForMarmara prepare the new-offer dialog, and acceptOfferForm fills and submits it.
 * Results are checked by reopening the record with CrmHost.reopen, by stored JSON, or by snackbar
 * and toast messages.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;
import valvotec.model.Profile;

/**
 * An offer's detail, a product's configuration for it, its mail, as a tap
 * on its row in the offer list opens it, and what it leads to; a new offer from the offers' button
 * or from an opportunity. Each is reached from the app's start: drawer, CRM card, row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DeviceSpinnerShadow.class)
public class OffersTest {

    @After
    public void release() {
        // Runs after every test, failing ones included.
        CrmHost.release();
    }

    /** Taps the offer list open, then the offer's row (its document number). */
    private static MainActivity openOffer(String number, String shownProduct) {
        MainActivity host = CrmHost.card(R.id.offerLayout);
        CrmHost.tapRowTo(host, R.id.recycleOfferList, number);
        // Returning only once a known product text shows means callers get a detail that already
        // shows its lines.
        CrmHost.waitFor("the offer", () -> CrmHost.texts(CrmHost.shownScreen(host)).contains(shownProduct));
        return host;
    }

    @Test
    public void productAddedInEditModeJoinsTheOffer() {
        MainActivity host = openOffer("TKF-20260102", "İstasyon Otomasyon Sistemi");
        // Edit mode makes the add-product button show, which the next check asserts.
        CrmHost.actionView(host, R.id.action_edit).performClick();
        View add = CrmHost.shownScreen(host).findViewById(R.id.ibAddProduct);
        assertTrue(add.isShown());
        add.performClick();
        // The product form is recognized by its teslimDate field, so an earlier dialog is not
        // taken for it.
        CrmHost.waitFor("the product form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.teslimDate) != null);
        Dialog form = ShadowDialog.getLatestDialog();

        AutoCompleteTextView name = form.findViewById(R.id.productName);
        name.setText("otomatik");
        // Suggestions arrive after typing, so the adapter's count is polled.
        CrmHost.waitFor("the suggestions", () -> name.getAdapter().getCount() > 0);
        assertEquals("Otomatik Tabanca", ((Product) name.getAdapter().getItem(0)).getName());
        // the user taps the suggestion
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The pause lets the chosen product fill the form before the pieces are typed.
        CrmHost.idle(java.time.Duration.ofMillis(500));
        ((EditText) form.findViewById(R.id.piece)).setText("4");
        EditText price = form.findViewById(R.id.price);
        // A price is typed only when the product did not fill one.
        if (price.getText().toString().isEmpty()) {
            price.setText("3200");
        }
        ((EditText) form.findViewById(R.id.teslimDate)).setText("10");
        form.findViewById(R.id.btn_accept).performClick();

        // Waiting for any snackbar and then asserting its text reports a wrong message instead of
        // timing out.
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(host) != null);
        assertEquals("Ürün ekleme işlemi tamamlandı...", CrmHost.snackbar(host));
        CrmHost.waitFor("the product in the offer", () -> CrmHost.texts(CrmHost.shownScreen(host)).contains("Otomatik Tabanca"));

        // opened again, the offer reads its new line back from the server
        View again = CrmHost.reopen(host, R.id.offerLayout, R.id.recycleOfferList, "TKF-20260102");
        CrmHost.waitFor("the stored line", () -> CrmHost.texts(again).contains("Otomatik Tabanca"));
    }

    @Test
    public void lineSwipedLeftInEditModeLeavesTheOffer() {
        MainActivity host = openOffer("TKF-20260101", "Otomatik Tabanca");
        CrmHost.actionView(host, R.id.action_edit).performClick();
        View root = CrmHost.shownScreen(host);
        // The two texts are the expected confirmation and result messages for the swiped line.
        CrmHost.swipeToDelete(host, root, R.id.recyclerProducts, "Otomatik Tabanca", "Otomatik Tabanca adlı ürünü silmek istediğinize emin misiniz?", "Ürün silindi...");

        View again = CrmHost.reopen(host, R.id.offerLayout, R.id.recycleOfferList, "TKF-20260101");
        CrmHost.waitFor("the offer", () -> CrmHost.texts(again).contains("Akaryakıt Pompası 4 Tabancalı"));
        // Read after reopening, so the removal is what the offer holds now.
        assertFalse(CrmHost.texts(again).contains("Otomatik Tabanca"));
    }

    @Test
    public void editedHeaderIsSavedAndReadBack() {
        MainActivity host = openOffer("TKF-20260105", "Otomatik Tabanca");
        CrmHost.actionView(host, R.id.action_edit).performClick();
        EditText subject = CrmHost.shownScreen(host).findViewById(R.id.edtSubject);
        // The subject field only shows in edit mode.
        assertTrue(subject.isShown());
        subject.setText("Güneydoğu tabanca teklifi (revize)");
        // paid "Peşin" and sent by "Kargo": each list's first entry, past its select row
        ((Spinner) CrmHost.shownScreen(host).findViewById(R.id.edtPaymentType)).setSelection(1);
        ((Spinner) CrmHost.shownScreen(host).findViewById(R.id.edtShipmentType)).setSelection(1);
        // The idle lets the spinners report their selections, which DeviceSpinnerShadow defers to
        // the next layout.
        CrmHost.idle(java.time.Duration.ofMillis(50));
        CrmHost.tapMenu(host, R.id.action_save);
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(host) != null);
        assertEquals("Teklif bilgileri güncellendi...", CrmHost.snackbar(host));

        View again = CrmHost.reopen(host, R.id.offerLayout, R.id.recycleOfferList, "TKF-20260105");
        // The reopened detail must show the saved subject before the other values are checked.
        CrmHost.waitFor("the saved subject", () -> CrmHost.texts(again).contains("Güneydoğu tabanca teklifi (revize)"));
        // the stored document type and price list stay as they were
        assertTrue(CrmHost.texts(again).containsAll(java.util.Arrays.asList("Peşin", "Kargo", "Satış Teklifi", "2026 Fiyat Listesi")));
    }

    /** Fills the new-offer form's required fields and accepts it; waits for the new offer's detail. */
    private static void acceptOfferForm(MainActivity host, Dialog form, String subject) {
        ((EditText) form.findViewById(R.id.offerSubject)).setText(subject);
        ((EditText) form.findViewById(R.id.offerDesc)).setText("Yıllık bakım");
        ((EditText) form.findViewById(R.id.offerVade)).setText("30");
        // "Satış Teklifi" and "2026 Fiyat Listesi": each list's first entry, past its select row
        ((Spinner) form.findViewById(R.id.spinnerOfferDocType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerOfferPriceList)).setSelection(1);
        // The idle lets the spinners report their selections before the form is accepted.
        CrmHost.idle(java.time.Duration.ofMillis(50));
        form.findViewById(R.id.btn_accept).performClick();
        // Success is the typed subject appearing on the shown screen, and its first text is the
        // detail title.
        CrmHost.waitFor("the new offer", () -> CrmHost.shownScreen(host) != null
                && CrmHost.texts(CrmHost.shownScreen(host)).contains(subject));
        assertEquals("Teklif Detayı", CrmHost.texts(CrmHost.shownScreen(host)).get(0));
    }

    /** The new-offer form, once it shows. */
    private static Dialog offerForm() {
        // The latest dialog counts only once it shows and has offerSubject, so an earlier dialog
        // is not mistaken for the form.
        CrmHost.waitFor("the new offer form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.offerSubject) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** From the offers list, opens the new-offer form and picks the customer found for "marmara", as the user taps it. */
    private static Dialog newOfferForMarmara(MainActivity host) {
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the offers", () -> !CrmHost.rows(root, R.id.recycleOfferList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        Dialog form = offerForm();
        AutoCompleteTextView customer = form.findViewById(R.id.customerName);
        customer.setText("marmara");
        // Search results arrive after typing, so the adapter is polled until it holds one.
        CrmHost.waitFor("the customers found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        // the user taps the customer found: its name fills the field
        customer.setText(((Profile) customer.getAdapter().getItem(0)).getName());
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return form;
    }

    @Test
    public void offerMadeFromTheOffersButtonOpensInItsDetail() {
        MainActivity host = CrmHost.card(R.id.offerLayout);
        Dialog form = newOfferForMarmara(host);
        acceptOfferForm(host, form, "Marmara filo pompa teklifi");
        // The new detail shows the chosen customer and both spinner choices.
        assertTrue(CrmHost.texts(CrmHost.shownScreen(host)).containsAll(java.util.Arrays.asList("Marmara Filo Hizmetleri", "Satış Teklifi", "2026 Fiyat Listesi")));
        // a new offer is open, not approved: as the detail reads it back from the server
        CrmHost.waitFor("the status", () -> CrmHost.text(CrmHost.shownScreen(host), R.id.statu).equals("Açık"));
    }

    @Test
    public void opportunityJustMadeTurnsIntoAnOffer() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, R.id.recycleOpportunityList).isEmpty());
        root.findViewById(R.id.fab_add).performClick();
        Dialog opp = ShadowDialog.getLatestDialog();
        // a candidate (second customer type) without contact persons
        ((Spinner) opp.findViewById(R.id.spinnerCustomerType)).setSelection(1);
        // The idle lets the changed customer type apply before the search runs.
        CrmHost.idle(java.time.Duration.ofMillis(50));
        AutoCompleteTextView customer = opp.findViewById(R.id.customerName);
        customer.setText("kuzey");
        CrmHost.waitFor("the customers found", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        // The full name is set as a tap on the suggestion would fill the field.
        customer.setText(((Profile) customer.getAdapter().getItem(0)).getName());
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A candidate has no contacts to wait for, so a fixed pause is used.
        CrmHost.idle(java.time.Duration.ofMillis(500));
        ((EditText) opp.findViewById(R.id.opportunitySubject)).setText("Kuzey Lojistik yıkama ünitesi");
        opp.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the new opportunity", () -> CrmHost.shownScreen(host) != root
                && CrmHost.texts(CrmHost.shownScreen(host)).contains("Kuzey Lojistik yıkama ünitesi"));

        View detail = CrmHost.shownScreen(host);
        // The add button opens its sub-buttons, among them fabOfferSend, which starts the offer
        // form.
        detail.findViewById(R.id.fab_add).performClick();
        detail.findViewById(R.id.fabOfferSend).performClick();
        acceptOfferForm(host, offerForm(), "Kuzey Lojistik yıkama teklifi");

        // from its row, the opportunity is converted: it offers no second conversion, and its menu opens its offer
        View again = CrmHost.reopen(host, R.id.opportunityLayout, R.id.recycleOpportunityList, "Kuzey Lojistik A.Ş.");
        // No add button on the reopened opportunity.
        assertFalse(CrmHost.shown(again, R.id.fab_add));
        CrmHost.waitFor("the opportunity", () -> CrmHost.texts(again).contains("Kuzey Lojistik yıkama ünitesi"));
        // The menu's offer action must lead to the offer detail holding the new offer's subject.
        CrmHost.tapMenu(host, R.id.action_offer);
        CrmHost.waitFor("its offer", () -> CrmHost.fragment(host) instanceof OfferDetailFragment
                && CrmHost.texts(CrmHost.shownScreen(host)).contains("Kuzey Lojistik yıkama teklifi"));
    }

    @Test
    public void configurableProductTakesTheChosenSavedConfiguration() {
        MainActivity host = openOffer("TKF-20260103", "LPG Dispenser");
        CrmHost.actionView(host, R.id.action_edit).performClick();
        CrmHost.shownScreen(host).findViewById(R.id.ibAddProduct).performClick();
        CrmHost.waitFor("the product form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.teslimDate) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        AutoCompleteTextView name = form.findViewById(R.id.productName);
        name.setText("akaryakıt pompası");
        CrmHost.waitFor("the suggestions", () -> name.getAdapter().getCount() > 0);
        // The first suggestion is matched by its product code.
        assertEquals("POM-4T", ((Product) name.getAdapter().getItem(0)).getCode());
        // the user taps the configurable pump: its configuration screen opens
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The offer fragment is kept, so the configuration screen can be found among its child
        // fragments by the tag "test".
        Fragment offer = CrmHost.fragment(host);
        CrmHost.waitFor("the configuration screen", () -> {
            Fragment config = offer.getChildFragmentManager().findFragmentByTag("test");
            return config != null && config.getView() != null && CrmHost.texts(config.getView()).contains("POM-4T");
        });
        View config = offer.getChildFragmentManager().findFragmentByTag("test").getView();

        Spinner configurations = config.findViewById(R.id.configurations);
        // the saved configurations arrive after the screen opens
        CrmHost.waitFor("the saved configurations", () -> configurations.getAdapter() != null && configurations.getAdapter().getCount() > 1);
        // Entry 1 is the first saved configuration past entry 0; selecting it shows its name.
        configurations.setSelection(1);
        CrmHost.waitFor("the saved configuration", () -> CrmHost.texts(config).contains("4 Tabanca Elektronik"));
        // Sending asks for confirmation before the configuration is passed to the product form.
        config.findViewById(R.id.bt_send).performClick();
        CrmHost.confirm();

        CrmHost.waitFor("the transfer", () -> "Ürün konfigürasyon bilgileri aktarıldı...".equals(ShadowToast.getTextOfLatestToast()));
        // The product form shows the configuration's name and reveals its saved-configuration row.
        assertEquals("4 Tabanca Elektronik", ((TextView) form.findViewById(R.id.tvSavedConfigurationInfo)).getText().toString());
        assertTrue(form.findViewById(R.id.llSavedConfig).isShown());
    }

    @Test
    public void offerMailWithoutRecipientsIsNotSent() {
        MainActivity host = openOffer("TKF-20260101", "Akaryakıt Pompası 4 Tabancalı");
        CrmHost.tapMenu(host, R.id.action_mail);
        // The mail sheet is a child dialog fragment tagged "pdfreview".
        DialogFragment mail = (DialogFragment) CrmHost.fragment(host)
                .getChildFragmentManager().findFragmentByTag("pdfreview");
        mail.getView().findViewById(R.id.bt_submit).performClick();
        assertEquals("Lütfen mail gönderilecek kullanıcıları ekleyiniz!!!", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the refusal, so the user can add a recipient and send
        // again.
        assertTrue(mail.getView().findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void offerPdfIsMailedToTheTypedAddress() {
        MainActivity host = openOffer("TKF-20260101", "Akaryakıt Pompası 4 Tabancalı");
        CrmHost.tapMenu(host, R.id.action_mail);
        DialogFragment mail = (DialogFragment) CrmHost.fragment(host)
                .getChildFragmentManager().findFragmentByTag("pdfreview");
        View sheet = mail.getView();
        ((EditText) sheet.findViewById(R.id.et_tag)).setText("muhasebe@c100.example\n");
        sheet.findViewById(R.id.bt_submit).performClick();
        // Sending asks for confirmation first; the result arrives as a toast.
        CrmHost.confirm();
        CrmHost.waitFor("the answer", () -> "E-Mail gönderim işlemi tamamlandı...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pieceChangedAfterADiscountRateSavesTheDiscountAndKdvOfAllPieces() {
        MainActivity host = openOffer("TKF-20260103", "LPG Dispenser");
        CrmHost.actionView(host, R.id.action_edit).performClick();
        CrmHost.shownScreen(host).findViewById(R.id.ibAddProduct).performClick();
        CrmHost.waitFor("the product form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.teslimDate) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        AutoCompleteTextView name = form.findViewById(R.id.productName);
        name.setText("otomatik");
        CrmHost.waitFor("the suggestions", () -> name.getAdapter().getCount() > 0);
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // the price list's 3200 fills the price
        CrmHost.waitFor("the list price", () -> ((EditText) form.findViewById(R.id.price)).getText().toString().equals("3200"));
        // the user types a 10 % discount, then 4 pieces
        EditText rate = form.findViewById(R.id.iskontoOran);
        // Each field gets focus before its text is set, as when the user types into it; the rate
        // comes before the pieces, which is the order under test.
        rate.requestFocus();
        rate.setText("10");
        EditText piece = form.findViewById(R.id.piece);
        piece.requestFocus();
        piece.setText("4");
        ((EditText) form.findViewById(R.id.teslimDate)).setText("10");
        form.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the answer", () -> "Ürün ekleme işlemi tamamlandı...".equals(CrmHost.snackbar(host)));

        // 4 × 3200 = 12800: 1280 of discount, and KDV at 20 % on the remaining 11520
        com.google.gson.JsonObject line = null;
        // The stored offer OF3 is read and its stocks are scanned for the added line.
        for (com.google.gson.JsonElement each : com.google.gson.JsonParser.parseString(CrmHost.stored("offer", "offerId", "OF3"))
                .getAsJsonObject().getAsJsonObject("offer").getAsJsonArray("stocks")) {
            // If several lines share the name, the last one is kept.
            if (each.getAsJsonObject().get("name").getAsString().equals("Otomatik Tabanca")) {
                line = each.getAsJsonObject();
            }
        }
        // A tolerance of 0.001 absorbs floating-point rounding.
        assertEquals(1280.0, line.get("discAmount").getAsDouble(), 0.001);
        assertEquals(2304.0, line.get("kdvPrice").getAsDouble(), 0.001);
    }

    @Test
    public void customerOfACancelledOfferFormIsNotKeptForTheNextOffer() {
        MainActivity host = CrmHost.card(R.id.offerLayout);
        Dialog form = newOfferForMarmara(host);
        // The form is cancelled after a customer was chosen.
        form.findViewById(R.id.btn_cancel).performClick();

        // opened again, the form shows no customer, and accepting it asks for one
        CrmHost.shownScreen(host).findViewById(R.id.fab_add).performClick();
        Dialog again = offerForm();
        // The reopened form starts with an empty customer field.
        assertEquals("", ((TextView) again.findViewById(R.id.customerName)).getText().toString());
        ((EditText) again.findViewById(R.id.offerSubject)).setText("Bakım teklifi");
        ((EditText) again.findViewById(R.id.offerDesc)).setText("Yıllık bakım");
        ((EditText) again.findViewById(R.id.offerVade)).setText("30");
        ((Spinner) again.findViewById(R.id.spinnerOfferDocType)).setSelection(1);
        CrmHost.idle(java.time.Duration.ofMillis(50));
        // Every required field but the customer is filled, so the customer check is the one that
        // refuses.
        again.findViewById(R.id.btn_accept).performClick();
        // A fixed pause, then the validation message is read.
        CrmHost.idle(java.time.Duration.ofMillis(500));
        assertEquals("Lütfen müşteri seçiniz!", CrmHost.dialogMessage());
    }

    @Test
    public void offerPreviewAskingForStoragePermissionLeavesTheButtonsOn() {
        MainActivity host = openOffer("TKF-20260101", "Akaryakıt Pompası 4 Tabancalı");
        CrmHost.tapMenu(host, R.id.action_mail);
        DialogFragment mail = (DialogFragment) CrmHost.fragment(host)
                .getChildFragmentManager().findFragmentByTag("pdfreview");
        // storage is not granted yet: the preview asks for it
        mail.getView().findViewById(R.id.bt_review).performClick();
        CrmHost.idle(java.time.Duration.ofMillis(50));
        // Both buttons stay enabled after the permission request, so the user can try again.
        assertTrue(mail.getView().findViewById(R.id.bt_review).isEnabled());
        assertTrue(mail.getView().findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void opportunityTurnedIntoAnOfferOpensTheNewOffer() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        View detail = CrmHost.tapRowTo(host, R.id.recycleOpportunityList, "Güneydoğu Otogaz");
        CrmHost.waitFor("the opportunity", () -> CrmHost.texts(detail).contains("Güneydoğu bakım"));
        // saved from its edit form first, which sends the customer's code with a blank id
        CrmHost.actionView(host, R.id.action_edit).performClick();
        CrmHost.tapMenu(host, R.id.action_save);
        CrmHost.waitFor("the answer", () -> "Fırsat Bilgileri Güncellendi...".equals(CrmHost.snackbar(host)));
        // opened again from its row, it holds the customer's id that the server filled in
        View again = CrmHost.reopen(host, R.id.opportunityLayout, R.id.recycleOpportunityList, "Güneydoğu Otogaz");
        // The add button opens its sub-buttons, and fabOfferSend opens the offer form.
        again.findViewById(R.id.fab_add).performClick();
        again.findViewById(R.id.fabOfferSend).performClick();

        Dialog form = offerForm();
        // The offer form opens with the opportunity's customer already in its customer field.
        assertEquals("Güneydoğu Otogaz", ((TextView) form.findViewById(R.id.customerName)).getText().toString());
        acceptOfferForm(host, form, "Güneydoğu bakım teklifi");
    }
}
