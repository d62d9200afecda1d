package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import valvotec.mepsanwflow.R;

/** E15: a product's "Genel" and "İlişkili Stoklar" tabs (the detail hands them "productCode"). */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    @Test
    public void generalTabShowsTheProductsGroupAndCategory() {
        View root = CrmHost.open(new ProductGeneralFragment(), "productCode", "POM-4T").screen();
        CrmHost.waitFor("the details", () -> CrmHost.shown(root, R.id.detail));
        assertEquals("G1 - Mamul", CrmHost.text(root, R.id.groupCodeName));
        assertEquals("C11 - Pompalar", CrmHost.text(root, R.id.categoryCodeName));
        assertEquals("Adet", CrmHost.text(root, R.id.mainLocation));
    }

    @Test
    public void relatedStocksAreSortedIntoTheirThreeLists() {
        View root = CrmHost.open(new ProductStockDetailFragment(), "productCode", "POM-4T").screen();
        CrmHost.waitFor("the stocks", () -> !CrmHost.rows(root, R.id.recyclerEquivalent).isEmpty());
        assertTrue(CrmHost.rows(root, R.id.recyclerEquivalent).contains("POM-4T-B"));
        List<String> related = CrmHost.rows(root, R.id.recyclerRelational);
        assertTrue(related.toString(), related.contains("Otomatik Tabanca"));
        assertTrue(CrmHost.rows(root, R.id.recyclerAlternate).contains("LPG Pompası"));
    }
}
