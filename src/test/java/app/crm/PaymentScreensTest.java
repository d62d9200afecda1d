package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import valvotec.mepsanwflow.R;

/** E30-E32: online collection (MainActivity's "payment" page, the user under "user") and past collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentScreensTest {

    /** Opens the collection screen and picks the customer from its customer dialog. */
    private static View openWithCustomer(String customerName) {
        View root = CrmHost.open(new OnlinePaymentFragment()).screen();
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
        View root = CrmHost.open(new PaymentsFragment()).screen();
        CrmHost.waitFor("the payments", () -> CrmHost.rows(root, R.id.recyclerOnlinePayments).contains("SP1"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerOnlinePayments);
        assertTrue(rows.toString(), rows.contains("12500 TL"));
        assertTrue(rows.toString(), rows.contains("1 Taksit"));
    }
}
