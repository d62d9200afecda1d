/*
 * Walks the product catalogue opened from the CRM products card. It covers catalogue to category
 * to product list, the filter dialog, the toolbar search, and a product's detail with its tabs.
 * openProduct waits for each list to contain the row it will tap next, because every level fills
 * asynchronously and a missing row cannot be tapped. The detail is the child fragment tagged
 * "test" of the shown fragment. tab then finds a page among that detail's own child fragments by
 * its type and visibility.
 */
package app.crm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * The product catalogue, its categories and its filter, tapped open from the app's start
 * (drawer, CRM card), a product's detail and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * Runs after every test, failed or not.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    /** Taps the catalogue, then its category, then the product's row; returns the product's detail. */
    static Fragment openProduct(MainActivity host, String catalogue, String category, String code) {
        View root = CrmHost.shownScreen(host);
        // Waits for the catalogue row, then taps its lyt_parent view, the part that takes the
        // click.
        CrmHost.waitFor("the catalogues", () -> CrmHost.rows(root, R.id.recyclerView).contains(catalogue));
        CrmHost.tapRow(root, R.id.recyclerView, catalogue, R.id.lyt_parent);
        CrmHost.waitFor("the catalogue's categories", () -> CrmHost.rows(root, R.id.recyclerView).contains(category));
        // Besides the real categories, the category list must carry the "Tümü" entry.
        assertTrue(CrmHost.rows(root, R.id.recyclerView).contains("Tümü"));
        CrmHost.tapRow(root, R.id.recyclerView, category, R.id.lyt_parent);
        CrmHost.waitFor("the category's products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains(code));
        CrmHost.tapRow(root, R.id.recyclerProducts, code, R.id.lyt_parent);
        // The array lets the lambda hand back the fragment it found. The wait passes only once the
        // detail exists, has a view, and shows the product code, so the returned detail is laid
        // out.
        Fragment[] detail = new Fragment[1];
        CrmHost.waitFor("the product's detail", () -> (detail[0] = CrmHost.fragment(host).getChildFragmentManager().findFragmentByTag("test")) != null
                && detail[0].getView() != null && CrmHost.texts(detail[0].getView()).contains(code));
        return detail[0];
    }

    /** Taps the detail's tab at this position and returns the tab's page. */
    static View tab(Fragment detail, int position, Class<? extends Fragment> type) {
        ((ViewGroup) ((TabLayout) detail.getView().findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(position).performClick();
        Fragment[] page = new Fragment[1];
        // Other pages of the same type may exist without being shown, so only a page whose view is
        // shown is taken. If several are shown, the last one in the manager's list wins.
        CrmHost.waitFor("the tab", () -> {
            for (Fragment f : detail.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0].getView();
    }

    @Test
    public void catalogueOpensItsCategoriesAndACategoryItsProducts() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        // After the product opens, the product list still shows the chosen category's products.
        openProduct(host, "Otomasyon Sistemleri", "İstasyon Otomasyonu", "OTM-TNK");
        List<String> rows = CrmHost.rows(CrmHost.shownScreen(host), R.id.recyclerProducts);
        assertTrue(rows.toString(), rows.contains("OTM-IST"));
        // A pump from the other catalogue must not be in this category's list.
        assertFalse(rows.toString(), rows.contains("POM-4T"));
    }

    @Test
    public void filterByCodeListsTheMatchingProducts() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the catalogues", () -> CrmHost.rows(root, R.id.recyclerView).contains("Otomasyon Sistemleri"));
        // The filter is an options menu item. Tapping it opens a dialog, read at once as the
        // latest.
        CrmHost.tapMenu(host, R.id.filterBar);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        ((EditText) filter.findViewById(R.id.code)).setText("lpg");
        filter.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the matching products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("POM-LPG"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerProducts);
        assertFalse(rows.toString(), rows.contains("POM-4T"));
    }

    // Searched on the first, unfiltered list, every catalogue's products are searched, not only the first catalogue's
    @Test
    public void searchOnTheFirstListFindsAnyCataloguesProducts() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View root = CrmHost.shownScreen(host);
        CrmHost.waitFor("the catalogues", () -> CrmHost.rows(root, R.id.recyclerView).contains("Otomasyon Sistemleri"));
        ((SearchView) CrmHost.actionView(host, R.id.searchBar)).setQuery("otm", true);
        CrmHost.waitFor("the matching products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("OTM-IST"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerProducts);
        assertFalse(rows.toString(), rows.contains("POM-4T"));
    }

    @Test
    public void relatedStocksTabSortsThemIntoTheirThreeLists() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        // Tab position 1 holds the stock page. Its three lists are read only after the equivalent
        // list has rows.
        View root = tab(openProduct(host, "Akaryakıt Ekipmanları", "Pompalar", "POM-4T"), 1, ProductStockDetailFragment.class);
        CrmHost.waitFor("the stocks", () -> !CrmHost.rows(root, R.id.recyclerEquivalent).isEmpty());
        assertTrue(CrmHost.rows(root, R.id.recyclerEquivalent).contains("POM-4T-B"));
        List<String> related = CrmHost.rows(root, R.id.recyclerRelational);
        assertTrue(related.toString(), related.contains("Otomatik Tabanca"));
        assertTrue(CrmHost.rows(root, R.id.recyclerAlternate).contains("LPG Pompası"));
    }

    @Test
    public void operationsTabLinksToTheOpportunitiesHoldingTheProduct() {
        MainActivity host = CrmHost.card(R.id.productsLayout);
        View ops = tab(openProduct(host, "Otomasyon Sistemleri", "İstasyon Otomasyonu", "OTM-IST"), 2, ProductOperationsFragment.class);
        // The label holds the count of opportunities in parentheses. Waiting for "(1)" means the
        // counts have arrived.
        CrmHost.waitFor("the counts", () -> CrmHost.text(ops, R.id.opportunityText).equals("Fırsatlar (1)"));
        // tapTo follows the opportunities row to the list screen it opens.
        View list = CrmHost.tapTo(host, ops.findViewById(R.id.lyt_opportunitys));
        CrmHost.waitFor("the opportunities", () -> CrmHost.rows(list, R.id.recycleOpportunityList).contains("Anadolu Akaryakıt A.Ş."));
        List<String> rows = CrmHost.rows(list, R.id.recycleOpportunityList);
        assertFalse(rows.toString(), rows.contains("Yıldız Petrol Ltd. Şti."));
    }
}
