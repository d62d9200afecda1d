package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import valvotec.mepsanwflow.R;

/**
 * E18-E20: an opportunity's detail and its tabs (OpportunityDetailFragment hands each tab the user
 * and "opportunityId"), here for the stand-in's opportunity OP1.
 */
@RunWith(RobolectricTestRunner.class)
public class OpportunityTabsTest {

    private static List<String> openList(androidx.fragment.app.Fragment tab, int list) {
        View root = CrmHost.open(tab, "opportunityId", "OP1").screen();
        CrmHost.waitFor("the list", () -> !CrmHost.rows(root, list).isEmpty());
        return CrmHost.rows(root, list);
    }

    @Test
    public void stageAndNextStepLogsShowTheOpportunitysHistory() {
        List<String> stages = openList(new OpportunityLogFragment(), R.id.recyclerLogs);
        assertTrue(stages.toString(), stages.contains("İlk Görüşme"));
        assertTrue(stages.toString(), stages.contains("740000 TRY"));
        List<String> next = openList(new OpportunityNextStepLogFragment(), R.id.recyclerLogs);
        assertTrue(next.toString(), next.contains("Teklif Hazırla"));
        assertTrue(next.toString(), next.contains("20-11-2026"));
    }

    @Test
    public void editedOpportunityIsSavedAndReadBack() {
        String[] args = {"opportunityId", "OP2", "customerName", "Anadolu Akaryakıt A.Ş.", "customerCode", "C101", "customerId", "C101", "offerId", ""};
        CrmHost host = CrmHost.open(new OpportunityDetailFragment(), args);
        CrmHost.waitFor("the opportunity", () -> CrmHost.texts(host.screen()).contains("Anadolu otomasyon projesi"));
        host.actionView(R.id.action_edit).performClick();
        EditText subject = host.screen().findViewById(R.id.edtOppSubject);
        assertTrue(subject.isShown());
        CrmHost.waitFor("the filled form", () -> subject.getText().toString().equals("Anadolu otomasyon projesi"));
        subject.setText("Anadolu otomasyon ve pompa projesi");
        host.tapMenu(R.id.action_save);
        CrmHost.waitFor("the answer", () -> host.snackbar() != null);
        assertEquals("Fırsat Bilgileri Güncellendi...", host.snackbar());

        CrmHost again = CrmHost.open(new OpportunityDetailFragment(), args);
        CrmHost.waitFor("the saved subject", () -> CrmHost.texts(again.screen()).contains("Anadolu otomasyon ve pompa projesi"));
    }

    @Test
    public void addedProductJoinsTheOpportunitysProducts() {
        CrmHost host = CrmHost.open(new OpportunityProductFragment(), "opportunityId", "OP1");
        View root = host.screen();
        CrmHost.waitFor("the products", () -> CrmHost.rows(root, R.id.recyclerProducts).contains("TAB-01"));

        host.tapMenu(R.id.action_edit);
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

        CrmHost.waitFor("the saved product", () -> !form.isShowing());
        assertEquals("Ürün Başarıyla Eklendi.", host.snackbar());

        // opened again, the tab reads the product back from the server
        List<String> rows = openList(new OpportunityProductFragment(), R.id.recyclerProducts);
        assertTrue(rows.toString(), rows.contains("POM-LPG"));
    }

    @Test
    public void tappedDocumentIsSavedAndOpenedInAViewer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies in external storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        CrmHost host = CrmHost.open(new OpportunityDocumentFragment(), "opportunityId", "OP1");
        View root = host.screen();
        CrmHost.waitFor("the documents", () -> CrmHost.rows(root, R.id.recyclerDocuments).contains("Teknik şartname"));

        ((RecyclerView) root.findViewById(R.id.recyclerDocuments)).getChildAt(0).findViewById(R.id.llExpenseItem).performClick();

        Intent[] opened = new Intent[1];
        CrmHost.waitFor("the viewer", () -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
        File saved = new File(downloads, "Workplace/teklif_yildiz.pdf");
        assertTrue(saved.length() > 0);
    }
}
