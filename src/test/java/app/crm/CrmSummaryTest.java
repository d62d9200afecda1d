package app.crm;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * Part E1 from the app's start: the drawer's CRM item opens the CRM summary (E1), whose companies
 * tile opens the companies list (E2) through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class CrmSummaryTest {

    @Test
    public void crmSummaryShowsTheAnalysisCardsAndItsTileOpensTheCompanies() {
        MainActivity main = AppStart.start();
        main.findViewById(R.id.crm_lay).performClick();
        AppStart.waitFor("the CRM summary", () -> page(main) instanceof CrmFragment && page(main).getView() != null);
        View crm = page(main).getView();
        RecyclerView cards = crm.findViewById(R.id.analyzeList);
        E1Views.waitForText(cards, "Fırsatlar");
        assertTrue(E1Views.texts(cards).toString(), E1Views.showsText(cards, "% 51"));
        // past the screen's double-tap guard, the companies tile
        AppStart.idle(Duration.ofSeconds(2));
        crm.findViewById(R.id.customersLayout).performClick();
        AppStart.waitFor("the companies", () -> page(main) instanceof CustomersFragment && page(main).getView() != null);
        View companies = page(main).getView();
        E1Views.waitForText(companies, "Yıldız Petrol Ltd. Şti.");
        assertTrue(E1Views.showsText(companies, "ADAY ŞİRKETLER"));
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
