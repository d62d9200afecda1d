package app.tallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import app.util2.SslUtils;
import app.crm.DeviceSpinnerShadow;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;

/**
 * Part G (my demands): each job reached from the app's start, the list opened as the demand menu's
 * tile opens it (MainActivity.openListByType("demand", code)), checked against what the server's
 * stand-in holds for the logged-in user 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class DemandsTest {

    private FragmentActivity main;

    /** The demand list of a type code, opened as the demand menu's tile opens it. */
    private void openList(String code) {
        MainActivity activity = AppStart.start();
        main = activity;
        if (code.equals("VT")) {
            // the vehicle-task list opens only with location allowed and on, as a user would leave it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
        activity.openListByType("demand", code, null);
        AppStart.idle(Duration.ofMillis(50));
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /** Waits until the page of that class shows rows in its list, and returns the list. */
    private RecyclerView rows(Class<? extends Fragment> pageClass, int listId) {
        AppStart.waitFor("rows on " + pageClass.getSimpleName(), () -> pageClass.isInstance(page()) && page().getView() != null
                && tall((RecyclerView) view(listId)).getChildCount() > 0);
        return (RecyclerView) view(listId);
    }

    /** Lays the list out on a tall screen, so that every loaded row is bound. */
    private static RecyclerView tall(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The visible texts of a view and its children, joined. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The row showing the text (lists drop a tap within a second of the last one, so a second passes first). */
    private static void tapRow(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                assertTrue("the row takes taps", tapFirstClickable(row));
                AppStart.idle(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean tapFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapFirstClickable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Dialog shownDialog() {
        AppStart.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** What the stand-in answers to a POST of the body on that path (the app's own certificate trust). */
    private static String server(String path, String... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://extranet.company.example/workflow/eprofil/" + path).openConnection();
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return String.valueOf(new com.google.gson.Gson().fromJson(answer, GeneralResponse.class).getData());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private String title() {
        return String.valueOf(((Toolbar) view(R.id.toolbar)).getTitle());
    }

    // G2
    @Test
    public void listsMyLeaveRequests() {
        openList("IA");
        RecyclerView list = rows(PermissionListFragment.class, R.id.recycleAppList);
        assertEquals("İzin Taleplerim", title());
        assertTrue(texts(list).contains("Mazeret İzni"));
    }

    // G3
    @Test
    public void requestsDailyLeave() {
        openList("IA");
        rows(PermissionListFragment.class, R.id.recycleAppList);
        view(R.id.fab_add).performClick();
        view(R.id.fab_daily).performClick();
        Dialog form = shownDialog();
        ((TextView) form.findViewById(R.id.start_date)).setText("11-01-2027 08:00");
        ((TextView) form.findViewById(R.id.end_date)).setText("12-01-2027 08:00");
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals(main.getString(R.string.notDescAlert), String.valueOf(((EditText) form.findViewById(R.id.desc)).getError()));
        ((EditText) form.findViewById(R.id.desc)).setText("Aile ziyareti izni");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the saved request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleAppList))).contains("11/01/2027"));
        assertTrue(server("demand/permisses", "userId", "1001", "status", "").contains("Aile ziyareti izni"));
    }

    // G4
    @Test
    public void seesALeaveRequest() {
        openList("IA");
        tapRow(rows(PermissionListFragment.class, R.id.recycleAppList), "Mazeret İzni");
        AppStart.waitFor("the leave detail", () -> page() instanceof PermDemandDetailFragment && page().getView() != null
                && "Hastane randevusu".equals(String.valueOf(((TextView) view(R.id.perm_desc)).getText())));
        assertEquals("1 Gün", String.valueOf(((TextView) view(R.id.perm_count)).getText()));
    }

    // G5
    @Test
    public void listsMyAdvanceRequests() {
        openList("AT");
        RecyclerView list = rows(AdvanceListFragment.class, R.id.recycleDemList);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.demandAdvanceListTitle), title()); // "Avans Taleplerim", in English on an English phone
        assertTrue(texts(list).contains("Müşteri ziyareti avansı"));
        assertTrue(texts(list).contains("3,000.00 TRY"));
    }

    // G6
    @Test
    public void requestsAnAdvance() {
        openList("AT");
        rows(AdvanceListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.advanceAmount)).setText("1250");
        ((EditText) form.findViewById(R.id.desc)).setText("Eğitim yol avansı");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the new request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Eğitim yol avansı"));
        String held = server("demand/advances", "userId", "1001", "status", "", "first", "0", "last", "50");
        assertTrue(held.contains("Eğitim yol avansı") && held.contains("1250"));
    }

    // G7
    @Test
    public void seesAnAdvanceRequest() {
        openList("AT");
        tapRow(rows(AdvanceListFragment.class, R.id.recycleDemList), "Müşteri ziyareti avansı");
        AppStart.waitFor("the advance detail", () -> page() instanceof app.approval.AdvanceDetailFragment && page().getView() != null
                && texts(page().getView()).contains("3,000.00 TRY"));
        assertEquals(View.GONE, view(R.id.btn_layouts).getVisibility());
    }

    // G8
    @Test
    public void listsMyExpenseRequests() {
        openList("FM");
        rows(ExpenseDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Masraf Taleplerim", title());
        view(R.id.btn_status_all).performClick();
        AppStart.waitFor("both of the user's expense demands under all", () -> {
            String shown = texts(tall((RecyclerView) view(R.id.recycleDemList)));
            return shown.contains("Ankara ziyareti masrafları") && shown.contains("İzmir fuarı");
        });
    }

    // G11
    @Test
    public void listsMyRepairRequests() {
        openList("RD");
        RecyclerView list = rows(RepairDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Bakım-Onarım Taleplerim", title());
        assertTrue(texts(list).contains("Toplantı odası klima arızası"));
    }

    // G12
    @Test
    public void opensARepairRequest() {
        openList("RD");
        rows(RepairDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals(main.getString(R.string.notDescAlert), String.valueOf(((EditText) form.findViewById(R.id.repairDesc)).getError()));
        ((EditText) form.findViewById(R.id.repairDesc)).setText("Yazıcı kağıt sıkıştırıyor");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the new request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Yazıcı kağıt sıkıştırıyor"));
        assertTrue(server("demand/repairs", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Yazıcı kağıt sıkıştırıyor"));
    }

    // G13
    @Test
    public void followsUpARepairRequest() {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Toplantı odası klima arızası");
        AppStart.waitFor("the repair detail", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && texts(page().getView()).contains("TMR-001"));
        assertEquals("Bakım-Onarım Talebi Detayı", title());
    }

    // G15
    @Test
    public void listsMySuggestions() {
        openList("SQ");
        RecyclerView list = rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Bireysel Öneri Taleplerim", title());
        assertTrue(texts(list).contains("Depo stok azaltma önerisi"));
    }

    // G16
    @Test
    public void submitsASuggestion() {
        openList("SQ");
        rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.subject)).setText("Toplantı odası rezervasyon ekranı");
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals(main.getString(R.string.requireField), String.valueOf(((EditText) form.findViewById(R.id.benefit)).getError()));
        ((EditText) form.findViewById(R.id.benefit)).setText("Çakışan toplantılar önlenir");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the new suggestion in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Toplantı odası rezervasyon ekranı"));
        assertTrue(server("demand/proposals", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Çakışan toplantılar önlenir"));
    }

    // G18
    @Test
    public void listsMyOvertimeRequests() {
        openList("OT");
        RecyclerView list = rows(OvertimeListFragment.class, R.id.recycleDemList);
        assertEquals("Ek Mesai Taleplerim", title());
        assertTrue(texts(list).contains("Ahmet Yılmaz"));
    }

    // G19
    @Test
    public void createsAnOvertimeRequest() {
        openList("OT");
        rows(OvertimeListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new overtime form", () -> page() instanceof OvertimeNewFragment && page().getView() != null);
        ((TextView) view(R.id.date)).setText("20-01-2027");
        view(R.id.fabAddOvertime).performClick();
        AppStart.waitFor("the saved request's detail", () -> page() instanceof OvertimeDetailFragment);
        assertEquals("Ek Mesai Talebiniz Kaydedilmiştir.", ShadowToast.getTextOfLatestToast());
        String id = page().getArguments().getString("overtimeId");
        assertTrue(server("demand/overtime", "overtimeId", id, "userId", "1001").contains("2027-01-20 10:00"));
    }

    // G20
    @Test
    public void managesAnOvertimeRequest() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        AppStart.waitFor("the overtime detail", () -> page() instanceof OvertimeDetailFragment && page().getView() != null
                && "MS-2026-040".equals(String.valueOf(((TextView) view(R.id.overFormNo)).getText())));
        RecyclerView people = rows(OvertimeDetailFragment.class, R.id.recyclerPersonel);
        assertTrue(texts(people).contains("Burak Aydın"));
    }

    // G10
    @Test
    public void sendsAnExpenseDemandForApproval() {
        openList("FM");
        tapRow(rows(ExpenseDemandListFragment.class, R.id.recycleDemList), "Ankara ziyareti masrafları");
        AppStart.waitFor("the expense detail", () -> page() instanceof ExpenseDetailFragment && page().getView() != null
                && view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        view(R.id.sendAcceptExpense).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the unlock button", () -> view(R.id.sendUnlockExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/expense", "headerId", "EX1", "userId", "1001").contains("\"expAppStatus\":\"1\""));
    }

    // G1
    @Test
    public void opensTheDemandMenu() {
        main = AppStart.start();
        main.findViewById(R.id.demand_lay).performClick();
        AppStart.waitFor("the demand menu", () -> page() instanceof app.approval.ApprovalFragment && page().getView() != null);
        assertEquals(main.getString(R.string.navigationDrawerDemand), title());
        View tile = page().getView().findViewWithTag("IA");
        assertTrue(texts(tile).contains("İzin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile.findViewById(R.id.g_holder).performClick();
        rows(PermissionListFragment.class, R.id.recycleAppList);
    }

    // G22
    @Test
    public void listsMyVehicleTasks() {
        openList("VT");
        RecyclerView list = rows(TalleBexDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Araç Görev Taleplerim", title());
        assertTrue(texts(list).contains("17-12-2026 09:00"));
    }

    // G17
    @Test
    public void seesASuggestion() {
        openList("SQ");
        tapRow(rows(ProposalDemandListFragment.class, R.id.recycleDemList), "Depo stok azaltma önerisi");
        AppStart.waitFor("the suggestion detail", () -> page() instanceof ProposalDemandDetailFragment && page().getView() != null
                && texts(page().getView()).contains("Depo stok azaltma önerisi"));
        assertEquals("Bireysel Öneri Form Detayı", title());
    }

    // G21
    @Test
    public void seesOneEmployeesOvertimeAndJobs() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        RecyclerView jobs = rows(OvertimeDetailFragment2.class, R.id.recyclerJobs);
        assertEquals("Ek Mesai Çalışan Detayı", title());
        assertTrue(texts(jobs).contains("Montaj işi"));
    }

    // G23
    @Test
    public void createsAVehicleTask() {
        openList("VT");
        rows(TalleBexDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new vehicle-task form", () -> page() instanceof TalleBexNewFragment && page().getView() != null);
        view(R.id.fabSaveVehTask).performClick();
        AppStart.idle(Duration.ofMillis(50));
        assertTrue("no transport type: nothing saved", page() instanceof TalleBexNewFragment);
        ((TextView) view(R.id.date)).setText("21-01-2027 08:30");
        ((Spinner) view(R.id.spTransType)).setSelection(2);
        view(R.id.fabSaveVehTask).performClick();
        AppStart.waitFor("the saved task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && "21-01-2027 08:30".equals(String.valueOf(((TextView) view(R.id.date)).getText())));
        assertEquals("Araç Görev Talebiniz Kaydedilmiştir.", ShadowToast.getTextOfLatestToast());
        ((MainActivity) main).openListByType("demand", "VT", null);
        AppStart.waitFor("the new task in the list", () -> page() instanceof TalleBexDemandListFragment && page().getView() != null
                && texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("21-01-2027 08:30"));
    }

    // G24
    @Test
    public void withdrawsAndSendsAVehicleTaskForApproval() {
        openList("VT");
        tapRow(rows(TalleBexDemandListFragment.class, R.id.recycleDemList), "17-12-2026 09:00");
        AppStart.waitFor("the sent task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && "17-12-2026 09:00".equals(String.valueOf(((TextView) view(R.id.date)).getText())));
        assertEquals(View.VISIBLE, view(R.id.sendUnlockExpense).getVisibility());
        view(R.id.sendUnlockExpense).performClick();
        AppStart.waitFor("the send button", () -> view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/tallebex", "vehicleId", "VT2", "userId", "1001").contains("\"statu\":\"0\""));
        view(R.id.sendAcceptExpense).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the unlock button", () -> view(R.id.sendUnlockExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/tallebex", "vehicleId", "VT2", "userId", "1001").contains("\"statu\":\"1\""));
    }

    // G14
    @Test
    public void attachesADocumentToARepairRequest() throws IOException {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Toplantı odası klima arızası");
        AppStart.waitFor("the repair detail", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && texts(page().getView()).contains("TMR-001"));
        view(R.id.ibAddDocument).performClick();
        Dialog form = shownDialog();
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals("Lütfen dökümanı seçiniz!", ShadowToast.getTextOfLatestToast());
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "servis-raporu.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 servis raporu".getBytes(StandardCharsets.UTF_8));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        form.findViewById(R.id.filePath).performClick();
        shownDialog().findViewById(R.id.lyt_storage).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        ((EditText) form.findViewById(R.id.subject)).setText("Servis raporu");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the document's upload", () -> "Talebe Döküman Eklenmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        String held = server("demand/repair", "demandId", "RP1", "userId", "1001");
        assertTrue(held.contains("Servis raporu") && held.contains("servis-raporu.pdf"));
    }
}
