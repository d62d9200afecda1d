/*
 * Drives the online collection screen through Robolectric on a fixed screen size. It covers
 * picking a customer, a card payment and its result, the 3-D Secure page, a scanned card, payment
 * links by SMS and e-mail, the receipt by mail and as a PDF, and the list of past collections.
 * openWithCustomer stores the started activity in host and leaves a screen with a customer chosen;
 * pay then fills the card form in the order its watchers need. Dialogs are read with
 * ShadowDialog.getLatestDialog right after the tap that opens them, so each lookup depends on the
 * order dialogs open: confirmation, result or bank page, mail form, contacts. Answers that come
 * later are awaited with CrmHost.waitFor on a visible condition; short idles are used only where
 * nothing visible can be polled.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/** Online collection (the CRM screen's card, from the app's start), its links, and past collections and their receipts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentScreensTest {

    /**
     * JUnit calls this after every test, including one whose assertion failed, so CrmHost.release
     * always runs before the next test starts.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    /**
     * Set by openWithCustomer and read wherever a test checks the activity's started intents or
     * follows a tap with CrmHost.tapTo. pastCollectionsListShowsEachPayment uses a local variable
     * of the same name and leaves this field unset.
     */
    private MainActivity host;

    /** Opens the collection screen and picks the customer from its customer dialog. */
    private View openWithCustomer(String customerName) {
        // Starts the app on the CRM card with this id and keeps the activity, so later helpers can
        // inspect the intents it started.
        host = CrmHost.card(R.id.onlinePaymentLayout);
        View root = CrmHost.shownScreen(host);
        // The customer button opens a dialog. It is read as the latest dialog on the next line,
        // before anything else can open another one.
        root.findViewById(R.id.selectCustomerButton).performClick();
        Dialog customers = ShadowDialog.getLatestDialog();
        // The customer list fills asynchronously, so tapping waits until the wanted name is among
        // the list's rows.
        CrmHost.waitFor("the customers", () -> CrmHost.rows(customers.findViewById(android.R.id.content), R.id.recyclerViewCustomerList).contains(customerName));
        RecyclerView list = customers.findViewById(R.id.recyclerViewCustomerList);
        // Only rows that are currently laid out are scanned, so the customer must be among the
        // visible rows. The break stops at the first match, so with duplicate names the topmost
        // row is taken. If no row matches, nothing is clicked and the wait below fails on "the
        // chosen customer".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CrmHost.texts(list.getChildAt(i)).contains(customerName)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // The screen shows the name once the pick has been taken. Returning earlier would let pay
        // type a card into a screen that has no customer yet.
        CrmHost.waitFor("the chosen customer", () -> CrmHost.texts(root).contains(customerName));
        return root;
    }

    /** Types the card (its installments come), its expiry, CVV, holder, amount and description. */
    private static void pay(View root, String card, String amount) {
        ((EditText) root.findViewById(R.id.etCardNumber)).setText(card);
        // The installment spinner fills from a lookup keyed on the typed number. The remaining
        // fields are typed only once at least one option has arrived, otherwise the later lookup
        // could reset them.
        CrmHost.waitFor("the card's installments", () -> ((Spinner) root.findViewById(R.id.spinnerInstallement)).getCount() > 0);
        // the number's watcher runs again on its own formatting: the second lookup's answer follows
        CrmHost.idle(java.time.Duration.ofMillis(500));
        ((EditText) root.findViewById(R.id.etExpire)).setText("12/29");
        ((EditText) root.findViewById(R.id.etCVV)).setText("123");
        ((EditText) root.findViewById(R.id.etName)).setText("AYSE KAYA");
        ((EditText) root.findViewById(R.id.etCardAmount)).setText(amount);
        ((EditText) root.findViewById(R.id.etDesc)).setText("Cari tahsilat");
    }

    @Test
    public void cardPaymentForTheChosenCustomerShowsTheApprovedResult() {
        // The same customer is used by every card test that is not about links or receipts.
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        pay(root, "5528791234567895", "2500");
        // three installments, as offered
        Spinner installments = root.findViewById(R.id.spinnerInstallement);
        // Position 2 of the offered list holds "3". Selecting index 2 therefore picks three
        // installments, which the history row later shows as "3 Taksit".
        assertEquals("3", installments.getItemAtPosition(2));
        installments.setSelection(2);
        // A short idle lets the spinner's selection listener run before send reads the chosen
        // installment.
        CrmHost.idle(java.time.Duration.ofMillis(100));
        root.findViewById(R.id.sendpayment).performClick();

        // Send opens the confirmation dialog, and only its approval button starts the payment.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.approval_button).performClick();
        // The result dialog becomes the latest dialog. The wait polls until the latest dialog
        // carries the status view, which the confirmation dialog lacks.
        CrmHost.waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.paymentstatu) != null);
        List<String> result = CrmHost.texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
        assertTrue(result.toString(), result.contains("Ödeme Başarılı"));
        // The card is shown masked, keeping the first six and the last four digits:
        // 5528791234567895 becomes 552879******7895.
        assertTrue(result.toString(), result.contains("552879******7895"));
        assertTrue(result.toString(), result.contains("AYSE KAYA"));

        // the past collections list the new one first, with its three installments
        ShadowDialog.getLatestDialog().findViewById(R.id.fab).performClick();
        // tapTo taps the collection screen's history button and returns the screen it leads to.
        // The result dialog's fab is tapped first.
        View list = CrmHost.tapTo(host, root.findViewById(R.id.paymentHistoryButton));
        // The known row text "SP1" appearing is taken as the sign that the list has arrived.
        CrmHost.waitFor("the payments", () -> CrmHost.rows(list, R.id.recyclerOnlinePayments).contains("SP1"));
        // Child 0 is the top row, where the collection just made is expected. Its amount is shown
        // with one decimal, as "2500.0 TL".
        List<String> first = CrmHost.texts(((RecyclerView) list.findViewById(R.id.recyclerOnlinePayments)).getChildAt(0));
        assertTrue(first.toString(), first.contains("2500.0 TL") && first.contains("3 Taksit"));
    }

    @Test
    public void threeDSecureCardOpensTheBanksPage() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        // With this card number the approval leads to a dialog holding a WebView instead of the
        // result dialog.
        pay(root, "9792040000000009", "1200");
        root.findViewById(R.id.sendpayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approval_button).performClick();

        CrmHost.waitFor("the bank's page", () -> ShadowDialog.getLatestDialog().findViewById(R.id.webView3DSecurity) != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView3DSecurity);
        // The page is loaded with loadDataWithBaseURL. The shadow keeps the last data passed, so
        // html is the form the app built, not a fetched page.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The form posts to the result address with the order id as a query parameter.
        assertTrue(html, html.contains("action=\"https://extranet.company.example/workflow/result?orderid="));
        // The same masking holds here: 9792040000000009 becomes 979204******0009.
        assertTrue(html, html.contains("979204******0009"));
    }

    @Test
    public void scannedCardNumberLandsInTheCardField() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        root.findViewById(R.id.credidcardScan).performClick();
        // The scan button starts card.io for a result. The recorded intent is kept, because
        // receiveResult needs the same intent to route the answer back.
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // the camera reads the card
        Intent read = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4546711234567894", 12, 2029, "123", null, null));
        // Delivers the fake scan to the activity as a successful result with this card, as
        // onActivityResult would receive it on a device.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, read);
        CrmHost.idle(java.time.Duration.ofMillis(100));
        // The field groups the number in fours: 4546711234567894 becomes "4546 7112 3456 7894".
        assertEquals("4546 7112 3456 7894", ((EditText) root.findViewById(R.id.etCardNumber)).getText().toString());
    }

    @Test
    public void paymentLinkGoesToTheTypedPhoneOfTheChosenCustomer() {
        View root = openWithCustomer("Yıldız Petrol Ltd. Şti.");
        ((RadioButton) root.findViewById(R.id.radioButtonLink)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.radioButtonSms)).setChecked(true);
        // Choosing link and then SMS must reveal the phone field. The number is typed only after
        // this check.
        assertTrue(CrmHost.shown(root, R.id.edittextSendSms));
        ((EditText) root.findViewById(R.id.edittextSendSms)).setText("532 400 0000");
        root.findViewById(R.id.sendPayoutSms).performClick();

        // The send asks for a confirmation first, and CrmHost.confirm accepts it.
        CrmHost.confirm();
        // The outcome is shown as a toast, so the test waits until any toast exists before
        // comparing its text.
        CrmHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Ödeme linki SMS olarak gönderilmiştir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiptOfACollectionWithoutAnOrderIsMailed() {
        // This customer is used for the receipt tests.
        View root = openWithCustomer("Ege Enerji Petrol");
        pay(root, "4546711234567894", "900");
        root.findViewById(R.id.sendpayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approval_button).performClick();
        // The result dialog offers a mail button. The wait runs until the latest dialog has it.
        CrmHost.waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.sendMail) != null);
        CrmHost.tapTo(host, ShadowDialog.getLatestDialog().findViewById(R.id.sendMail));

        // tapTo opens the mail form as a new dialog, which the wait picks up as the latest.
        CrmHost.waitFor("the mail form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_tag) != null);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.et_tag)).setText("muhasebe@c102.example\n");
        mail.findViewById(R.id.bt_submit).performClick();
        CrmHost.confirm();
        // This outcome comes as a snackbar on the activity, not as a toast.
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(host) != null);
        assertEquals("E-Mail gönderim işlemi tamamlandı...", CrmHost.snackbar(host));
    }

    @Test
    public void incompleteCardIsRefusedBeforeAnyConfirmation() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        // Keeps the latest dialog from before the send, here the customer dialog. If the latest
        // dialog is unchanged after the click, no confirmation opened.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) root.findViewById(R.id.etCardNumber)).setText("454671123456");
        ((EditText) root.findViewById(R.id.etCardAmount)).setText("2500");
        root.findViewById(R.id.sendpayment).performClick();

        assertEquals("Lütfen kart numarasını kontrol ediniz!", String.valueOf(((EditText) root.findViewById(R.id.etCardNumber)).getError()));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void expiryMonthZeroIsRefusedBeforeAnyConfirmation() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        // Every field is filled validly first, so only the expiry below is wrong.
        pay(root, "5528791234567895", "2500");
        EditText expiry = root.findViewById(R.id.etExpire);
        // Month 00 lies outside 1 to 12. The year part alone would pass.
        expiry.setText("00/29");
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.sendpayment).performClick();

        assertEquals("Geçerlilik tarihini kontrol ediniz.", String.valueOf(expiry.getError()));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void orderSearchMatchingNothingEmptiesTheOrderList() {
        View root = openWithCustomer("Yıldız Petrol Ltd. Şti.");
        ((CheckBox) root.findViewById(R.id.selectCustomerOrderCheckbox)).setChecked(true);
        Dialog orders = ShadowDialog.getLatestDialog();
        View content = orders.findViewById(android.R.id.content);
        // The test waits for at least one order first, so the empty list below comes from the
        // search and not from a list that had not arrived.
        CrmHost.waitFor("the orders", () -> !CrmHost.rows(content, R.id.recyclerViewCustomerList).isEmpty());
        ((EditText) orders.findViewById(R.id.edittextCustomerSearch)).setText("YOK");
        CrmHost.waitFor("the empty list", () -> CrmHost.rows(content, R.id.recyclerViewCustomerList).isEmpty());
    }

    @Test
    public void paymentLinkGoesToTheTypedAddressOfTheChosenCustomer() {
        View root = openWithCustomer("Yıldız Petrol Ltd. Şti.");
        ((RadioButton) root.findViewById(R.id.radioButtonLink)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.radioButtonEmail)).setChecked(true);
        // Choosing link and then e-mail must reveal the address field.
        assertTrue(CrmHost.shown(root, R.id.edittextSendMail));
        ((EditText) root.findViewById(R.id.edittextSendMail)).setText("muhasebe@c100.example");
        root.findViewById(R.id.sendPayoutMail).performClick();

        CrmHost.confirm();
        CrmHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        // The e-mail outcome is a toast with its own text, distinct from the SMS one.
        assertEquals("Ödeme linki email hesabına gönderilmiştir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastCollectionsListShowsEachPayment() {
        // No customer is needed here: the history button is reachable straight from the collection
        // screen.
        MainActivity host = CrmHost.card(R.id.onlinePaymentLayout);
        View root = CrmHost.tapTo(host, CrmHost.shownScreen(host).findViewById(R.id.paymentHistoryButton));
        CrmHost.waitFor("the payments", () -> CrmHost.rows(root, R.id.recyclerOnlinePayments).contains("SP1"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerOnlinePayments);
        // Stored collections show their amount without a decimal, as "12500 TL", unlike the
        // "2500.0 TL" of a collection made in the test.
        assertTrue(rows.toString(), rows.contains("12500 TL"));
        assertTrue(rows.toString(), rows.contains("1 Taksit"));
    }

    @Test
    public void receiptOfACollectionIsSavedAndOpenedInAViewer() {
        // The receipt is written to shared storage, so both storage permissions are granted before
        // the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // as on a device, the public Documents folder lies in external storage
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Points external storage at the parent of the public Documents folder, so that folder
        // lies inside it as on a device.
        ShadowEnvironment.setExternalStorageDirectory(documents.getParentFile().toPath());
        View root = openWithCustomer("Ege Enerji Petrol");
        pay(root, "4546711234567894", "900");
        root.findViewById(R.id.sendpayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approval_button).performClick();
        CrmHost.waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.downloadReceipt) != null);
        CrmHost.tapTo(host, ShadowDialog.getLatestDialog().findViewById(R.id.downloadReceipt));

        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes each intent it returns, so every poll looks at the next one.
        Intent[] opened = new Intent[1];
        CrmHost.waitFor("the viewer", () -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
        // The saved receipt must be a non-empty file at Workplace/makbuz.pdf under Documents.
        assertTrue(new File(documents, "Workplace/makbuz.pdf").length() > 0);
    }

    @Test
    public void receiptMailOffersTheCustomersOnlyContact() {
        View root = openWithCustomer("Ege Enerji Petrol");
        pay(root, "4546711234567894", "750");
        root.findViewById(R.id.sendpayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approval_button).performClick();
        CrmHost.waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.sendMail) != null);
        CrmHost.tapTo(host, ShadowDialog.getLatestDialog().findViewById(R.id.sendMail));
        CrmHost.waitFor("the mail form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_tag) != null);
        Dialog mail = ShadowDialog.getLatestDialog();
        // the customer's contacts come while the user types
        CrmHost.idle(java.time.Duration.ofSeconds(1));
        mail.findViewById(R.id.ivContacts).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        // The contacts icon opens a second dialog. It must differ from the mail form and be
        // showing.
        assertTrue(contacts != mail && contacts.isShowing());
        CrmHost.idle(java.time.Duration.ofMillis(50));
        // The contact list must hold the customer's one contact.
        assertTrue(CrmHost.texts(contacts.findViewById(R.id.recyclerView)).contains("Murat Ekinci"));
    }
}
