package app.crm;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import valvotec.mepsanwflow.R;

/** E30-E32: online collection and the list of past collections. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @Test
    public void pastCollectionsListShowsEachPayment() {
        View root = CrmHost.open(new PaymentsFragment()).screen();
        CrmHost.waitFor("the payments", () -> CrmHost.rows(root, R.id.recyclerOnlinePayments).contains("SP1"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerOnlinePayments);
        assertTrue(rows.toString(), rows.contains("12500 TL"));
        assertTrue(rows.toString(), rows.contains("SP1"));
        assertTrue(rows.toString(), rows.contains("1 Taksit"));
    }
}
