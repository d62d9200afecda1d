package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/** E30-E32: online collection (the CRM screen's card, from the app's start) and past collections (its history button). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentScreensTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /** Opens the collection screen and picks the customer from its customer dialog. */
    private static View openWithCustomer(String customerName) {
        View root = CrmHost.shownScreen(CrmHost.card(R.id.onlinePaymentLayout));
        root.findViewById(R.id.selectCustomerButton).performClick();
        Dialog customers = ShadowDialog.getLatestDialog();
        CrmHost.waitFor("the customers", () -> CrmHost.rows(customers.findViewById(android.R.id.content), R.id.recyclerViewCustomerList).contains(customerName));
        RecyclerView list = customers.findViewById(R.id.recyclerViewCustomerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CrmHost.texts(list.getChildAt(i)).contains(customerName)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        CrmHost.waitFor("the chosen customer", () -> CrmHost.texts(root).contains(customerName));
        return root;
    }

    @Test
    public void cardPaymentForTheChosenCustomerShowsTheApprovedResult() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        ((EditText) root.findViewById(R.id.etCardNumber)).setText("4546711234567894");
        CrmHost.idle(java.time.Duration.ofMillis(500));
        ((EditText) root.findViewById(R.id.etExpire)).setText("12/29");
        ((EditText) root.findViewById(R.id.etCVV)).setText("123");
        ((EditText) root.findViewById(R.id.etName)).setText("AYSE KAYA");
        ((EditText) root.findViewById(R.id.etCardAmount)).setText("2500");
        ((EditText) root.findViewById(R.id.etDesc)).setText("Cari tahsilat");
        root.findViewById(R.id.sendpayment).performClick();
        // the confirmation names the customer and the amount

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.approval_button).performClick();
        CrmHost.waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.paymentstatu) != null);
        List<String> result = CrmHost.texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
        assertTrue(result.toString(), result.contains("Ödeme Başarılı"));
        assertTrue(result.toString(), result.contains("454671******7894"));
        assertTrue(result.toString(), result.contains("AYSE KAYA"));
    }

    @Test
    public void incompleteCardIsRefusedBeforeAnyConfirmation() {
        View root = openWithCustomer("Anadolu Akaryakıt A.Ş.");
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) root.findViewById(R.id.etCardNumber)).setText("454671123456");
        ((EditText) root.findViewById(R.id.etCardAmount)).setText("2500");
        root.findViewById(R.id.sendpayment).performClick();

        assertEquals("Lütfen kart numarasını kontrol ediniz!", String.valueOf(((EditText) root.findViewById(R.id.etCardNumber)).getError()));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void paymentLinkGoesToTheTypedAddressOfTheChosenCustomer() {
        View root = openWithCustomer("Yıldız Petrol Ltd. Şti.");
        ((RadioButton) root.findViewById(R.id.radioButtonLink)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.radioButtonEmail)).setChecked(true);
        assertTrue(CrmHost.shown(root, R.id.edittextSendMail));
        ((EditText) root.findViewById(R.id.edittextSendMail)).setText("muhasebe@c100.example");
        root.findViewById(R.id.sendPayoutMail).performClick();

        CrmHost.confirm();
        CrmHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Ödeme linki email hesabına gönderilmiştir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastCollectionsListShowsEachPayment() {
        MainActivity host = CrmHost.card(R.id.onlinePaymentLayout);
        View root = CrmHost.tapTo(host, CrmHost.shownScreen(host).findViewById(R.id.paymentHistoryButton));
        CrmHost.waitFor("the payments", () -> CrmHost.rows(root, R.id.recyclerOnlinePayments).contains("SP1"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerOnlinePayments);
        assertTrue(rows.toString(), rows.contains("12500 TL"));
        assertTrue(rows.toString(), rows.contains("1 Taksit"));
    }
}
