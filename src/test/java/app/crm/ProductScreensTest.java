package app.crm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * E13-E15: the product catalogue and its filter, tapped open from the app's start (drawer, CRM
 * card), a product's detail and its "İlişkili Stoklar" tab (the detail hands it "productCode").
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    @After
    public void release() {
        CrmHost.release();
    }

    @Test
    public void catalogueListsItsProductsAndATappedProductOpensItsDetail() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the catalogues", () -> CrmHost.rows(root, R.id.recyclerView).contains("Otomasyon Sistemleri"));
        CrmHost.tapRow(root, R.id.recyclerView, 1, R.id.lyt_parent);
        CrmHost.waitFor("the catalogue's products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("OTM-IST"));
        assertFalse(CrmHost.rows(root, R.id.recyclerProducts).contains("POM-4T"));

        CrmHost.tapRow(root, R.id.recyclerProducts, 0, R.id.lyt_parent);
        CrmHost.waitFor("the product's detail", () -> {
            Fragment detail = CrmHost.fragment(host).getChildFragmentManager().findFragmentByTag("test");
            return detail != null && detail.getView() != null && CrmHost.texts(detail.getView()).contains("C21 - İstasyon Otomasyonu");
        });
    }

    @Test
    public void filterByCodeListsTheMatchingProducts() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the catalogues", () -> CrmHost.rows(root, R.id.recyclerView).contains("Otomasyon Sistemleri"));
        CrmHost.tapMenu(host, R.id.filterBar);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        ((EditText) filter.findViewById(R.id.code)).setText("lpg");
        filter.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the matching products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("POM-LPG"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerProducts);
        assertFalse(rows.toString(), rows.contains("POM-4T"));
    }

    @Test
    public void relatedStocksAreSortedIntoTheirThreeLists() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View root = CrmHost.open(host, new ProductStockDetailFragment(), null, "productCode", "POM-4T");
        CrmHost.waitFor("the stocks", () -> !CrmHost.rows(root, R.id.recyclerEquivalent).isEmpty());
        assertTrue(CrmHost.rows(root, R.id.recyclerEquivalent).contains("POM-4T-B"));
        List<String> related = CrmHost.rows(root, R.id.recyclerRelational);
        assertTrue(related.toString(), related.contains("Otomatik Tabanca"));
        assertTrue(CrmHost.rows(root, R.id.recyclerAlternate).contains("LPG Pompası"));
    }
}
