package app.crm;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valvotec.mepsanwflow.R;

/**
 * Part E1, companies (E2-E9). MainActivity does not compile yet, so each screen is opened as
 * MainActivity opens it (navigateTo("customers") puts the user under "user") inside CrmHost.
 */
@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    @Test
    public void companiesTabListsTheCompaniesOfTheUsersFirm() {
        CrmHost host = CrmHost.open(new CustomersFragment());
        View root = host.screen();
        RecyclerView list = root.findViewById(R.id.rvCustomers);
        CrmHost.waitFor("the companies", () -> list.getAdapter().getItemCount() > 0);
        E1Views.layout(root);
        assertTrue(E1Views.texts(list).toString(), E1Views.showsText(list, "Yıldız Petrol Ltd. Şti."));
    }
}
