package app.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * An opportunity's detail and its tabs, here for the stand-in's opportunity OP1 (Yıldız
 * Petrol), reached by taps from the app's start: drawer, CRM card, the opportunity's row, the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OpportunityTabsTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /** Opens OP1's detail from the CRM screen's opportunity list, taps the tab at this position and returns the tab's view. */
    private static View tab(MainActivity host, int position, Class<? extends Fragment> type) {
        return tab(host, "Yıldız Petrol Ltd. Şti.", position, type);
    }

    /** The same for the opportunity of the customer shown in its row. */
    private static View tab(MainActivity host, String customer, int position, Class<? extends Fragment> type) {
        View detail = CrmHost.reopen(host, R.id.opportunityLayout, R.id.recycleOpportunityList, customer);
        Fragment opportunity = CrmHost.fragment(host);
        ((ViewGroup) ((TabLayout) detail.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(position).performClick();
        Fragment[] tab = new Fragment[1];
        CrmHost.waitFor("the tab", () -> {
            for (Fragment page : opportunity.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null && page.isMenuVisible()) {
                    tab[0] = page;
                }
            }
            return tab[0] != null;
        });
        return tab[0].getView();
    }

    private static List<String> openList(MainActivity host, int position, Class<? extends Fragment> type, int list) {
        View root = tab(host, position, type);
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, list).isEmpty());
        return CrmHost.rows(root, list);
    }

    @Test
    public void stageAndNextStepLogsShowTheOpportunitysHistory() {
        MainActivity host = AppStart.start();
        List<String> stages = openList(host, 1, OpportunityLogFragment.class, R.id.recyclerLogs);
        assertTrue(stages.toString(), stages.contains("İlk Görüşme"));
        assertTrue(stages.toString(), stages.contains("740000 TRY"));
        List<String> next = openList(host, 2, OpportunityNextStepLogFragment.class, R.id.recyclerLogs);
        assertTrue(next.toString(), next.contains("Teklif Hazırla"));
        assertTrue(next.toString(), next.contains("20-11-2026"));
    }

    @Test
    public void editedOpportunityIsSavedAndReadBack() {
        MainActivity host = CrmHost.card(R.id.opportunityLayout);
        CrmHost.tapRowTo(host, R.id.recycleOpportunityList, "Anadolu Akaryakıt A.Ş.");
        CrmHost.waitFor("the opportunity", () -> CrmHost.texts(CrmHost.shownScreen(host)).contains("Anadolu otomasyon projesi"));
        CrmHost.actionView(host, R.id.action_edit).performClick();
        EditText subject = CrmHost.shownScreen(host).findViewById(R.id.edtOppSubject);
        assertTrue(subject.isShown());
        CrmHost.waitFor("the filled form", () -> subject.getText().toString().equals("Anadolu otomasyon projesi"));
        subject.setText("Anadolu otomasyon ve pompa projesi");
        CrmHost.tapMenu(host, R.id.action_save);
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(host) != null);
        assertEquals("Fırsat Bilgileri Güncellendi...", CrmHost.snackbar(host));
        // the detail reads the saved opportunity back before the user moves on
        TextView shown = CrmHost.shownScreen(host).findViewById(R.id.oppSubject);
        CrmHost.waitFor("the reloaded detail", () -> shown.getText().toString().equals("Anadolu otomasyon ve pompa projesi"));

        View again = CrmHost.reopen(host, R.id.opportunityLayout, R.id.recycleOpportunityList, "Anadolu Akaryakıt A.Ş.");
        CrmHost.waitFor("the saved subject", () -> CrmHost.texts(again).contains("Anadolu otomasyon ve pompa projesi"));
        // It stays in its status box ("in progress", A2)
        CrmHost.crm(host);
        View list = CrmHost.card(host, R.id.opportunityLayout);
        list.findViewById(R.id.resumeButton).performClick();
        CrmHost.waitFor("the box's opportunities", () -> !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        CrmHost.idle(java.time.Duration.ofMillis(100));
        assertTrue(CrmHost.rows(list, R.id.recycleOpportunityList).toString().contains("Anadolu Akaryakıt A.Ş."));
    }

    @Test
    public void addedProductJoinsTheOpportunitysProductsAndASwipeDeletesIt() {
        MainActivity host = AppStart.start();
        View root = tab(host, 3, OpportunityProductFragment.class);
        CrmHost.waitFor("the products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("TAB-01"));

        CrmHost.tapMenu(host, R.id.action_edit);
        assertTrue(CrmHost.shown(root, R.id.ibAddProduct));
        root.findViewById(R.id.ibAddProduct).performClick();
        CrmHost.idle(java.time.Duration.ofMillis(50));
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());

        AutoCompleteTextView name = form.findViewById(R.id.productName);
        name.setText("lpg");
        CrmHost.waitFor("the suggestions", () -> name.getAdapter().getCount() > 0);
        // the user taps the first suggestion
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        name.setText(((app.adapters.ProductAutoCompleteAdapter) name.getAdapter()).getItem(0).getName());
        ((EditText) form.findViewById(R.id.piece)).setText("2");
        ((EditText) form.findViewById(R.id.price)).setText("45000");
        form.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the saved product", () -> !form.isShowing() && CrmHost.snackbar(host) != null); // the snackbar comes a message after the dialog closes
        assertEquals("Ürün Başarıyla Eklendi.", CrmHost.snackbar(host));

        // the product's detail lists the opportunity under its opportunities
        CrmHost.crm(host);
        CrmHost.card(host, R.id.productsLayout);
        View ops = ProductScreensTest.tab(ProductScreensTest.openProduct(host, "Akaryakıt Ekipmanları", "Pompalar", "POM-LPG"), 2, ProductOperationsFragment.class);
        View list = CrmHost.tapTo(host, ops.findViewById(R.id.lyt_opportunitys));
        CrmHost.waitFor("the opportunities", () -> CrmHost.rows(list, R.id.recycleOpportunityList).contains("Yıldız Petrol Ltd. Şti."));

        // opened again, the tab reads the product back from the server
        View again = tab(host, 3, OpportunityProductFragment.class);
        CrmHost.waitFor("the products", () -> CrmHost.rows(again, R.id.recyclerProducts).contains("POM-LPG"));
        assertTrue(CrmHost.rows(again, R.id.recyclerProducts).toString(), CrmHost.rows(again, R.id.recyclerProducts).contains("90000.0 TRY"));

        CrmHost.tapMenu(host, R.id.action_edit);
        CrmHost.swipeToDelete(host, again, R.id.recyclerProducts, "POM-LPG", "Ürünü Silmek İstediğinize Emin Misiniz?", "Ürün Başarıyla Silindi!");
        List<String> rows = openList(host, 3, OpportunityProductFragment.class, R.id.recyclerProducts);
        assertTrue(rows.toString(), rows.contains("TAB-01"));
        assertFalse(rows.toString(), rows.contains("POM-LPG"));
    }

    @Test
    public void documentsTabListsTheOpportunitysOwnAndASwipeDeletesOne() {
        MainActivity host = AppStart.start();
        View root = tab(host, 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the documents", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Keşif fotoğrafı"));
        List<String> rows = CrmHost.rows(root, R.id.recyclerDocuments);
        assertTrue(rows.toString(), rows.contains("Teknik şartname"));
        // those of a decision, a meeting and a repair are not the opportunity's
        assertFalse(rows.toString(), rows.contains("Karar eki") || rows.contains("Toplantı notu") || rows.contains("Arıza fotoğrafı"));

        CrmHost.tapMenu(host, R.id.action_edit);
        CrmHost.swipeToDelete(host, root, R.id.recyclerDocuments, "Keşif fotoğrafı", "Dökümanı Silmek İstediğinize Emin Misiniz?", "Döküman Başarıyla Silindi!");
        List<String> left = openList(host, 4, OpportunityDocumentFragment.class, R.id.recyclerDocuments);
        assertTrue(left.toString(), left.contains("Teknik şartname"));
        assertFalse(left.toString(), left.contains("Keşif fotoğrafı"));
    }

    @Test
    public void documentWithoutATitleIsListed() {
        app.selfservice.ScreenHost.ask("documentinsert", "{\"userId\":\"1001\",\"companyCode\":\"MEP\",\"opportunityId\":\"OP3\","
                + "\"documentTitle\":\"\",\"documentSubject\":\"Saha keşfi\",\"fileName\":\"kesif.pdf\"}");
        MainActivity host = AppStart.start();
        View root = tab(host, "Ege Enerji Petrol", 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the document", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Ahmet Yılmaz"));
    }

    @Test
    public void tappedDocumentIsSavedAndOpenedInAViewer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies in external storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        MainActivity host = AppStart.start();
        View root = tab(host, 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the documents", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Teknik şartname"));

        ((RecyclerView) root.findViewById(R.id.recyclerDocuments)).getChildAt(0).findViewById(R.id.llExpenseItem).performClick();

        Intent[] opened = new Intent[1];
        CrmHost.waitFor("the viewer", () -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
        File saved = new File(downloads, "Workplace/teklif_yildiz.pdf");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void pickedDocumentIsUploadedToTheOpportunity() throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kesif_raporu.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 kesif".getBytes(StandardCharsets.ISO_8859_1));
        MainActivity host = AppStart.start();
        View root = tab(host, 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the documents", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Teknik şartname"));
        CrmHost.tapMenu(host, R.id.action_edit);
        root.findViewById(R.id.ibAddDocument).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.filePath).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_storage).performClick();
        // the user picks the file in the system's document picker
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CrmHost.idle(java.time.Duration.ofMillis(50));
        ((EditText) form.findViewById(R.id.title)).setText("Keşif raporu");
        ((EditText) form.findViewById(R.id.subject)).setText("Saha keşfi");
        form.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the answer", () -> "Döküman Ekleme İşlemi Tamamlandı...".equals(CrmHost.snackbar(host)));
        CrmHost.waitFor("the new document", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Keşif raporu"));
    }

    @Test
    public void documentFormAcceptedWithoutAFileAsksForOne() {
        MainActivity host = AppStart.start();
        View root = tab(host, 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the documents", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Teknik şartname"));
        CrmHost.tapMenu(host, R.id.action_edit);
        root.findViewById(R.id.ibAddDocument).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.title)).setText("Keşif raporu");
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals("Döküman Seç...", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }

    @Test
    public void pickedPngIsUploadedAndKeptAsItWas() throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kesif.png");
        byte[] png = "\u0089PNG\r\n\u001a\n\u0000\u0000\u0000\rIHDR\u0000\u0000\u0000\u0010\u0000\u0000\u0000\u0010".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(picked.toPath(), png);
        MainActivity host = AppStart.start();
        // OP2, whose documents no other case reads
        View root = tab(host, "Anadolu Akaryakıt A.Ş.", 4, OpportunityDocumentFragment.class);
        CrmHost.waitFor("the documents", () -> CrmHost.shown(root, R.id.llEmptyBox));
        CrmHost.tapMenu(host, R.id.action_edit);
        root.findViewById(R.id.ibAddDocument).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.filePath).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_storage).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CrmHost.idle(java.time.Duration.ofMillis(50));
        ((EditText) form.findViewById(R.id.title)).setText("Keşif görseli");
        ((EditText) form.findViewById(R.id.subject)).setText("Saha keşfi");
        form.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the answer", () -> "Döküman Ekleme İşlemi Tamamlandı...".equals(CrmHost.snackbar(host)));
        assertArrayEquals(png, Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void productWithADecimalPriceIsAdded() {
        MainActivity host = AppStart.start();
        View root = tab(host, 3, OpportunityProductFragment.class);
        CrmHost.waitFor("the products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("TAB-01"));
        CrmHost.tapMenu(host, R.id.action_edit);
        root.findViewById(R.id.ibAddProduct).performClick();
        CrmHost.idle(java.time.Duration.ofMillis(50));
        Dialog form = ShadowDialog.getLatestDialog();
        AutoCompleteTextView name = form.findViewById(R.id.productName);
        name.setText("probu");
        CrmHost.waitFor("the suggestions", () -> name.getAdapter().getCount() > 0);
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        name.setText(((app.adapters.ProductAutoCompleteAdapter) name.getAdapter()).getItem(0).getName());
        ((EditText) form.findViewById(R.id.piece)).setText("2");
        ((EditText) form.findViewById(R.id.price)).setText("18500.50");
        form.findViewById(R.id.btn_accept).performClick();

        CrmHost.waitFor("the saved product", () -> !form.isShowing() && CrmHost.snackbar(host) != null);
        assertEquals("Ürün Başarıyla Eklendi.", CrmHost.snackbar(host));
    }
}
