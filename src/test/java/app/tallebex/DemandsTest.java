/*
 * Walks each kind of the user's demands from the app's start, one list per type code, opened
 * through the drawer item and its menu's tile. Tests act on lists, dialogs and detail pages by
 * view id. Results are checked twice: on screen, by polling the main looper until texts appear,
 * and on the server, by POSTing the same kind of JSON body the app sends and reading the data of
 * the answer for user 1001. RecyclerViews are laid out on a 20000-pixel-tall canvas before rows
 * are counted or read. Taps on menus and lists are preceded by a one-second idle so that the
 * screens' tap guards accept them.
 */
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

import org.junit.After;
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
import app.crm.CrmHost;
import app.crm.DeviceSpinnerShadow;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;

/**
 * My demands: each job reached from the app's start, the list opened from the drawer's
 * "Taleplerim" and the demand menu's tile, checked against what the server's stand-in holds for the
 * logged-in user 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class DemandsTest {

    /**
     * Reassigned by every openList call and read by every helper; each test starts its own
     * activity.
     */
    private FragmentActivity main;

    @After
    public void release() {
        // Runs after every test, pass or fail, to release what AppStart started.
        AppStart.release();
    }

    /** The demand list of a type code, opened from the drawer's "Taleplerim" and the menu's tile. */
    private void openList(String code) {
        main = AppStart.start();
        if (code.equals("VT")) {
            // the vehicle-task list opens only with location allowed and on, as a user would leave it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
        // Every list in this class is opened from the drawer's demand item; the approval list
        // reached later uses tile with R.id.approval_lay instead.
        tile(R.id.demand_lay, code);
    }

    /** The drawer's item ("Taleplerim" or "Onaylarım"), then its menu's tile of the type code. */
    private void tile(int drawerItem, String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what the start left running settles; the menu drops taps within a second
        main.findViewById(drawerItem).performClick();
        // All three conditions are needed: the fragment must be an ApprovalFragment, its view must
        // exist, and a tile tagged with the code must be present, since tiles are looked up by tag
        // rather than id.
        AppStart.waitFor("the menu", () -> page() instanceof app.approval.ApprovalFragment && page().getView() != null
                && page().getView().findViewWithTag(code) != null);
        // The tap goes to the tagged tile's g_holder child, and a 50 ms idle lets the resulting
        // navigation begin before callers wait on the next page.
        page().getView().findViewWithTag(code).findViewById(R.id.g_holder).performClick();
        AppStart.idle(Duration.ofMillis(50));
    }

    /**
     * The fragment currently in content_frame changes with each navigation, so it is fetched anew
     * on every call instead of being kept.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Looks the id up inside the current page's view. It throws NullPointerException if the page
     * or its view is absent, which is why the waits check page().getView() first.
     */
    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /** Waits until the page of that class shows rows in its list, and returns the list. */
    private RecyclerView rows(Class<? extends Fragment> pageClass, int listId) {
        // tall is applied inside the condition, so each poll lays the list out again before
        // counting children; a list not yet laid out can report zero children even with rows
        // loaded.
        AppStart.waitFor("rows on " + pageClass.getSimpleName(), () -> pageClass.isInstance(page()) && page().getView() != null
                && tall((RecyclerView) view(listId)).getChildCount() > 0);
        return (RecyclerView) view(listId);
    }

    /** Lays the list out on a tall screen, so that every loaded row is bound. */
    private static RecyclerView tall(RecyclerView list) {
        // Exact specs of 1080 by 20000 pixels force a layout pass at that size. The RecyclerView
        // then creates a child for every row that fits 20000 pixels rather than only those on a
        // phone-height screen, so getChildCount counts the loaded rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The visible texts of a view and its children, joined. */
    private static String texts(View view) {
        // Texts are joined with "|", so a contains check can match one text or part of one, while
        // neighbouring texts stay separated by the bar.
        return String.join("|", app.crm.CrmHost.texts(view));
    }

    /** The row showing the text (lists drop a tap within a second of the last one, so a second passes first). */
    private static void tapRow(RecyclerView list, String text) {
        // The one-second idle comes first so the list's tap guard accepts this tap. tall then
        // binds all rows, which are searched in child order, and the first row whose joined texts
        // contain the text is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // AppStart.tapFirstClickable returns false when nothing in the row takes a click,
                // which fails the test here rather than in a later wait that times out.
                assertTrue("the row takes taps", AppStart.tapFirstClickable(row));
                AppStart.idle(Duration.ofMillis(50));
                return;
            }
        }
        // Reached when no laid-out child matches, for instance when the row's text differs or its
        // load has not finished.
        throw new AssertionError("no row shows " + text);
    }

    private static Dialog shownDialog() {
        // Waits for a dialog that is also showing, since getLatestDialog alone can return one
        // already dismissed.
        AppStart.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** What the stand-in answers to a POST of the body on that path (the app's own certificate trust). */
    private static String server(String path, String... keyValues) {
        // Pairs of arguments become JSON string properties: index 0 is a key, index 1 its value,
        // and so on, so "userId","1001" yields {"userId":"1001"}. An odd count fails on the
        // unmatched last key with ArrayIndexOutOfBoundsException.
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://extranet.company.example/workflow/eprofil/" + path).openConnection();
            // The connection uses the app's SslUtils socket factory, so the server's certificate
            // is accepted the same way the app accepts it.
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Only the data field of the GeneralResponse is returned. String.valueOf turns a
            // missing data field into "null", so contains checks against it just fail.
            return String.valueOf(new com.google.gson.Gson().fromJson(answer, GeneralResponse.class).getData());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private String title() {
        // The title is read from the toolbar inside the page's own view, so it belongs to the
        // fragment on top.
        return String.valueOf(((Toolbar) view(R.id.toolbar)).getTitle());
    }

    @Test
    public void listsMyLeaveRequests() {
        openList("IA");
        RecyclerView list = rows(PermissionListFragment.class, R.id.recycleAppList);
        assertEquals("İzin Taleplerim", title());
        assertTrue(texts(list).contains("Mazeret İzni"));
    }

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
        // The first accept has no description, so the form stays open and sets the notDescAlert
        // error on desc; the second accept, with a description, saves.
        assertEquals(main.getString(R.string.notDescAlert), String.valueOf(((EditText) form.findViewById(R.id.desc)).getError()));
        ((EditText) form.findViewById(R.id.desc)).setText("Aile ziyareti izni");
        form.findViewById(R.id.btn_accept).performClick();
        // The save counts as done once the list shows a row with the start day. The server is then
        // asked for user 1001's leaves with an empty status and must hold the description.
        AppStart.waitFor("the saved request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleAppList))).contains("11-01-2027"));
        assertTrue(server("demand/permisses", "userId", "1001", "status", "").contains("Aile ziyareti izni"));
    }

    // The hourly form shows the remaining days; a day inside a saved leave is refused, a free one saved
    @Test
    public void requestsHourlyLeaveOnAFreeDayOnly() {
        openList("IA");
        rows(PermissionListFragment.class, R.id.recycleAppList);
        view(R.id.fab_add).performClick();
        view(R.id.fab_hourly).performClick();
        Dialog form = shownDialog();
        // The remaining-day label is filled as soon as the hourly form opens, before any input,
        // with the value held for user 1001.
        assertEquals("Kalan Gün: 13 Gün", String.valueOf(((TextView) form.findViewById(R.id.tv_remainDay)).getText()));
        ((TextView) form.findViewById(R.id.h_start_date)).setText("22-12-2026");
        ((EditText) form.findViewById(R.id.desc)).setText("Banka işlemi");
        form.findViewById(R.id.btn_accept).performClick();
        // The first day falls inside a saved leave, so the refusal arrives as a snackbar while the
        // same form is reused below.
        AppStart.waitFor("the refusal", () -> "Seçilen Tarih Aralığında\nKayıtlı İzin Talebiniz Bulunmaktadır.".equals(CrmHost.snackbar(main)));
        // fab_hourly is tapped again, but the test keeps typing into the first form reference, now
        // with a free day and a new description.
        view(R.id.fab_hourly).performClick();
        ((TextView) form.findViewById(R.id.h_start_date)).setText("15-01-2027");
        ((EditText) form.findViewById(R.id.desc)).setText("Noter randevusu");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the saved request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleAppList))).contains("15-01-2027 08:00"));
        String held = server("demand/permisses", "userId", "1001", "status", "");
        // The held list must contain the new request with a permisDay of 0 and no trace of the
        // refused one.
        assertTrue(held.contains("Noter randevusu") && held.contains("\"permisDay\":0") && !held.contains("Banka işlemi"));
    }

    // A daily leave that starts before a saved one and ends inside it is refused
    @Test
    public void refusesADailyLeaveEndingInsideASavedOne() {
        openList("IA");
        rows(PermissionListFragment.class, R.id.recycleAppList);
        view(R.id.fab_add).performClick();
        view(R.id.fab_daily).performClick();
        Dialog form = shownDialog();
        ((TextView) form.findViewById(R.id.start_date)).setText("21-12-2026 08:00");
        ((TextView) form.findViewById(R.id.end_date)).setText("23-12-2026 08:00");
        ((EditText) form.findViewById(R.id.desc)).setText("Bayram izni");
        // The range starts before a saved leave and ends inside it. The refusal uses the same
        // snackbar text as a start that falls inside one.
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the refusal", () -> "Seçilen Tarih Aralığında\nKayıtlı İzin Talebiniz Bulunmaktadır.".equals(CrmHost.snackbar(main)));
        // The half-second idle gives any save call time to reach the server, so the absence check
        // below cannot pass just because it ran too early.
        AppStart.idle(Duration.ofMillis(500));
        assertTrue(!server("demand/permisses", "userId", "1001", "status", "").contains("Bayram izni"));
    }

    // The changed leave's start date is picked from its own start day on
    @Test
    public void picksAChangedLeavesStartFromItsStartDay() {
        openList("IA");
        tapRow(rows(PermissionListFragment.class, R.id.recycleAppList), "Mazeret İzni");
        AppStart.waitFor("the leave detail", () -> page() instanceof PermDemandDetailFragment && page().getView() != null
                && "Hastane randevusu".equals(String.valueOf(((TextView) view(R.id.perm_desc)).getText())));
        view(R.id.fab_add).performClick();
        view(R.id.fab_daily).performClick();
        // The start field opens a material date picker that the page adds as a fragment tagged
        // "datepick". Its minimum date must be the opened leave's start day, 22.
        shownDialog().findViewById(R.id.start_date).performClick();
        AppStart.idle(Duration.ofMillis(50));
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datepick");
        assertEquals(22, picker.getMinDate().get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void seesALeaveRequest() {
        openList("IA");
        tapRow(rows(PermissionListFragment.class, R.id.recycleAppList), "Mazeret İzni");
        AppStart.waitFor("the leave detail", () -> page() instanceof PermDemandDetailFragment && page().getView() != null
                && "Hastane randevusu".equals(String.valueOf(((TextView) view(R.id.perm_desc)).getText())));
        // perm_count shows the leave's length as a number of days; the seeded leave opened here
        // spans one day.
        assertEquals("1 Gün", String.valueOf(((TextView) view(R.id.perm_count)).getText()));
    }

    // A leave request made in the app, opened, lengthened and deleted
    @Test
    public void changesAndDeletesALeaveRequest() {
        openList("IA");
        rows(PermissionListFragment.class, R.id.recycleAppList);
        view(R.id.fab_add).performClick();
        view(R.id.fab_daily).performClick();
        Dialog form = shownDialog();
        ((TextView) form.findViewById(R.id.start_date)).setText("04-02-2027 08:00");
        ((TextView) form.findViewById(R.id.end_date)).setText("05-02-2027 08:00");
        ((EditText) form.findViewById(R.id.desc)).setText("Taşınma izni");
        form.findViewById(R.id.btn_accept).performClick();
        // The new row is tapped by its start day, so the detail opened is this test's leave and
        // not a seeded one.
        AppStart.waitFor("the saved request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleAppList))).contains("04-02-2027"));
        tapRow((RecyclerView) view(R.id.recycleAppList), "04-02-2027");
        AppStart.waitFor("the leave detail", () -> page() instanceof PermDemandDetailFragment && page().getView() != null
                && "Taşınma izni".equals(String.valueOf(((TextView) view(R.id.perm_desc)).getText())));
        assertEquals("04-02-2027 08:00", String.valueOf(((TextView) view(R.id.perm_start_date)).getText()));
        assertEquals("1 Gün", String.valueOf(((TextView) view(R.id.perm_count)).getText()));
        view(R.id.fab_add).performClick();
        view(R.id.fab_daily).performClick();
        form = shownDialog();
        // btn_inc lengthens the leave by one day. The detail's count goes from "1 Gün" to "2 Gün",
        // and the stored finish date moves one day past the end typed in the form, as the
        // assertion below checks.
        form.findViewById(R.id.btn_inc).performClick();
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the longer leave", () -> "2 Gün".equals(String.valueOf(((TextView) view(R.id.perm_count)).getText())));
        assertTrue(server("demand/permisses", "userId", "1001", "status", "").contains("\"beginDate\":\"04-02-2027\",\"finishDate\":\"06-02-2027\""));
        // Deleting asks through an AppCompat AlertDialog. Its positive button confirms, after
        // which the page returns to the list and the server no longer holds the description.
        view(R.id.fab_del).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the list again", () -> page() instanceof PermissionListFragment);
        assertTrue(!server("demand/permisses", "userId", "1001", "status", "").contains("Taşınma izni"));
    }

    @Test
    public void listsMyAdvanceRequests() {
        openList("AT");
        RecyclerView list = rows(AdvanceListFragment.class, R.id.recycleDemList);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.demandAdvanceListTitle), title()); // "Avans Taleplerim", in English on an English phone
        assertTrue(texts(list).contains("Müşteri ziyareti avansı"));
        // The amount is shown with a comma group separator, two decimals and the currency code, so
        // 3000 appears as "3,000.00 TRY".
        assertTrue(texts(list).contains("3,000.00 TRY"));
    }

    @Test
    public void requestsAnAdvance() {
        openList("AT");
        rows(AdvanceListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.advanceAmount)).setText("1250");
        ((EditText) form.findViewById(R.id.desc)).setText("Eğitim yol avansı");
        form.findViewById(R.id.btn_accept).performClick();
        // Accepting the form opens a confirmation AlertDialog; the request is sent by its positive
        // button.
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the new request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Eğitim yol avansı"));
        // The advances call also takes paging keys. "first" 0 and "last" 50 cover the seeded rows
        // plus the new one.
        String held = server("demand/advances", "userId", "1001", "status", "", "first", "0", "last", "50");
        assertTrue(held.contains("Eğitim yol avansı") && held.contains("1250"));
    }

    @Test
    public void seesAnAdvanceRequest() {
        openList("AT");
        tapRow(rows(AdvanceListFragment.class, R.id.recycleDemList), "Müşteri ziyareti avansı");
        AppStart.waitFor("the advance detail", () -> page() instanceof app.approval.AdvanceDetailFragment && page().getView() != null
                && texts(page().getView()).contains("3,000.00 TRY"));
        // The detail is checked after its amount has loaded, so the hidden btn_layouts group
        // reflects the final state of the requester's own demand.
        assertEquals(View.GONE, view(R.id.btn_layouts).getVisibility());
    }

    @Test
    public void listsMyExpenseRequests() {
        openList("FM");
        rows(ExpenseDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Masraf Taleplerim", title());
        // After btn_status_all, the wait requires both of the user's demands to be shown together.
        view(R.id.btn_status_all).performClick();
        AppStart.waitFor("both of the user's expense demands under all", () -> {
            String shown = texts(tall((RecyclerView) view(R.id.recycleDemList)));
            return shown.contains("Ankara ziyareti masrafları") && shown.contains("İzmir fuarı");
        });
    }

    // A status tapped while the one before it still loads lists its own demands only
    @Test
    public void aStatusTappedDuringALoadListsOnlyItsDemands() {
        openList("FM");
        rows(ExpenseDemandListFragment.class, R.id.recycleDemList);
        // Two status buttons are tapped back to back, so the first load is still running when the
        // second starts. The wait sees the accepted demand, the half-second idle lets the earlier
        // answer arrive, and the demand that only "all" lists must still be absent.
        view(R.id.btn_status_all).performClick();
        view(R.id.btn_status_accepted).performClick();
        AppStart.waitFor("the accepted demand", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("İzmir fuarı"));
        AppStart.idle(Duration.ofMillis(500));
        assertTrue(!texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Ankara ziyareti masrafları"));
    }

    // The form shows the user, pays by credit card, is stored with the currency's code and the person's name; an item added later recomputes the stored total
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the approver's item list sits below the demand's details
    public void createsAnExpenseDemand() {
        openList("FM");
        rows(ExpenseDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        // The new-expense page must show the logged-in user's name before input begins, so the
        // header fields are filled by then.
        AppStart.waitFor("the new expense form with the user", () -> page() instanceof ExpenseNewFragment && page().getView() != null
                && "Ahmet Yılmaz".equals(String.valueOf(((TextView) view(R.id.person_name)).getText())));
        ((EditText) view(R.id.expDesc)).setText("Bursa bayi ziyareti");
        // tvKmName opens a search dialog. Its row is tapped with tapRow, which also idles a second
        // for the tap guard, and the picked name shows later on the approval page.
        view(R.id.tvKmName).performClick();
        tapRow((RecyclerView) shownDialog().findViewById(R.id.recyclerSearchProjects), "Satış Müdürlüğü");
        view(R.id.ibAddExpanseItem).performClick();
        Dialog item = shownDialog();
        ((EditText) item.findViewById(R.id.desc)).setText("Otopark");
        ((EditText) item.findViewById(R.id.expenseAmount)).setText("450");
        ((EditText) item.findViewById(R.id.expenseDocCode)).setText("FT-9001");
        ((Spinner) item.findViewById(R.id.expenseType)).setSelection(2);
        Spinner payType = item.findViewById(R.id.expensePayType);
        // Position 1 of the pay-type spinner must read "Credit Card". The short idle lets the
        // selection reach the form before the item is accepted.
        payType.setSelection(1);
        AppStart.idle(Duration.ofMillis(50));
        assertEquals("Credit Card", payType.getSelectedItem());
        item.findViewById(R.id.btn_accept).performClick();
        // fabAddExpense saves the header with its one item. The page returns to the list, where
        // the new row and a toast confirm the save.
        view(R.id.fabAddExpense).performClick();
        AppStart.waitFor("the new demand in the list", () -> page() instanceof ExpenseDemandListFragment && page().getView() != null
                && texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Bursa bayi ziyareti"));
        assertEquals("Masraf Talebiniz Kaydedilmiştir.", ShadowToast.getTextOfLatestToast());
        tapRow((RecyclerView) view(R.id.recycleDemList), "Bursa bayi ziyareti");
        AppStart.waitFor("its detail", () -> page() instanceof ExpenseDetailFragment && page().getView() != null
                && texts(page().getView()).contains("Bursa bayi ziyareti"));
        // The saved demand's id comes from the detail fragment's arguments, so the server can be
        // asked for exactly this header and its items.
        String id = page().getArguments().getString("expenseDemandId");
        String held = server("demand/expense", "headerId", id, "userId", "1001");
        // Pay-type position 1 on screen is stored as "0", and the net amount 450 appears as 450.0
        // in the JSON.
        assertTrue(held.contains("\"payType\":\"0\"") && held.contains("\"expAmountNet\":450.0"));
        assertTrue(held, held.contains("\"expCurrency\":\"TRY\"") && held.contains("\"expName\":\"Ahmet Yılmaz\""));
        view(R.id.ibAddExpanseItem).performClick();
        item = shownDialog();
        ((EditText) item.findViewById(R.id.desc)).setText("Yemek");
        ((EditText) item.findViewById(R.id.expenseAmount)).setText("120");
        ((EditText) item.findViewById(R.id.expenseDocCode)).setText("FT-9002");
        ((Spinner) item.findViewById(R.id.expenseType)).setSelection(2);
        AppStart.idle(Duration.ofMillis(50));
        item.findViewById(R.id.btn_accept).performClick();
        // A second item of 120 added to the stored 450 must make the server's net total 570.0. The
        // server is polled because that total is stored after the dialog closes.
        AppStart.waitFor("the stored total", () -> server("demand/expense", "headerId", id, "userId", "1001").contains("\"expAmountNet\":570.0"));

        // The approver (1001 here) sees the demand's cost centre by name and each item's type
        tile(R.id.approval_lay, "FM");
        // tile idles a second and opens the approval menu's tile for the same code. The demand is
        // found among the approvals by its description, because user 1001 is also its approver.
        tapRow(rows(app.approval.ExpenseApprovalListFragment.class, R.id.recycleAppList), "Bursa bayi ziyareti");
        RecyclerView items = rows(app.approval.ExpenseApprovalFragment.class, R.id.recylerExpenseItems);
        // The centre view holds the code and the name on two lines of one text, so a single joined
        // string is compared.
        assertEquals("Kar Masraf Merkez Kodu: MM100\nKar Masraf Merkezi: Satış Müdürlüğü", texts(view(R.id.profitExpCenter)));
        page().getView().requestLayout(); // the page laid out as the phone shows it: both rows whole
        AppStart.idle(Duration.ofMillis(50));
        // Both item rows must be laid out, and the second's bottom must fit within the list's
        // height on the phone-sized screen this test configures.
        assertTrue(items.getChildCount() == 2 && items.getChildAt(1).getBottom() <= items.getHeight());
        for (int i = 0; i < 2; i++) {
            // A swipe with true opens the item's detail dialog. Each of the two items must show
            // its type there, and closing the dialog readies the next swipe.
            app.approval.ApprovalTest.swipe(items, i, true);
            Dialog detail = shownDialog();
            assertEquals("Konaklama", CrmHost.text(detail.getWindow().getDecorView(), R.id.expenseType));
            detail.findViewById(R.id.closeDetail).performClick();
        }
    }

    // Two items without a document: both have an empty document code, and both are added
    @Test
    public void addsTwoExpenseItemsWithoutADocument() {
        openList("FM");
        rows(ExpenseDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new expense form", () -> page() instanceof ExpenseNewFragment && page().getView() != null
                && ((TextView) view(R.id.person_name)).length() > 0);
        for (String desc : new String[] {"Otopark", "Yemek"}) {
            view(R.id.ibAddExpanseItem).performClick();
            Dialog item = shownDialog();
            ((Spinner) item.findViewById(R.id.expenseDocType)).setSelection(3);
            // Position 3 of the document-type spinner leaves the document code empty. The idle
            // lets the form react before the description and amount are typed.
            AppStart.idle(Duration.ofMillis(50));
            ((EditText) item.findViewById(R.id.desc)).setText(desc);
            ((EditText) item.findViewById(R.id.expenseAmount)).setText("50");
            item.findViewById(R.id.btn_accept).performClick();
        }
        // Two children after tall means both items were kept, even though their document codes are
        // equal and empty.
        assertEquals(2, tall((RecyclerView) view(R.id.recylerExpenseItems)).getChildCount());
    }

    @Test
    public void listsMyRepairRequests() {
        openList("RD");
        RecyclerView list = rows(RepairDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Bakım-Onarım Taleplerim", title());
        assertTrue(texts(list).contains("Toplantı odası klima arızası"));
    }

    @Test
    public void opensARepairRequest() {
        openList("RD");
        rows(RepairDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        // Accepting an empty repair form sets the notDescAlert error on repairDesc instead of
        // saving; the same dialog then takes a description.
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals(main.getString(R.string.notDescAlert), String.valueOf(((EditText) form.findViewById(R.id.repairDesc)).getError()));
        ((EditText) form.findViewById(R.id.repairDesc)).setText("Yazıcı kağıt sıkıştırıyor");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the new request in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Yazıcı kağıt sıkıştırıyor"));
        // The repairs call uses the key "statu" and a company code, and the empty "statu" value
        // returns the list in which the new request must appear.
        assertTrue(server("demand/repairs", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Yazıcı kağıt sıkıştırıyor"));
    }

    @Test
    public void followsUpARepairRequest() {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Toplantı odası klima arızası");
        // The detail is recognised by a text it shows, "TMR-001", rather than by its page class
        // alone.
        AppStart.waitFor("the repair detail", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && texts(page().getView()).contains("TMR-001"));
        assertEquals("Bakım-Onarım Talebi Detayı", title());
    }

    // A request edited, taken into process and closed, the screen following its state
    @Test
    public void editsProcessesAndClosesARepairRequest() {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Projeksiyon cihazı");
        AppStart.waitFor("the open request", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && "Açık".equals(String.valueOf(((TextView) view(R.id.status)).getText())));
        // fab_add is tapped before each fab_* action in this class, because the actions are
        // reached through it.
        view(R.id.fab_add).performClick();
        view(R.id.fab_edit).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.repairDesc)).setText("Projeksiyon cihazı lambası yanmıyor");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the edited description", () -> "Projeksiyon cihazı lambası yanmıyor".equals(String.valueOf(((TextView) view(R.id.desc)).getText())));
        view(R.id.fab_add).performClick();
        view(R.id.fab_status).performClick();
        AppStart.waitFor("the request in process", () -> "İşlemde".equals(String.valueOf(((TextView) view(R.id.status)).getText())));
        // Once the status reads "İşlemde", btn_accept on the page opens the form for the result
        // description.
        view(R.id.btn_accept).performClick();
        form = shownDialog();
        ((EditText) form.findViewById(R.id.repairDesc)).setText("Lamba değiştirildi");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the result", () -> view(R.id.resultLayout).getVisibility() == View.VISIBLE
                && "Lamba değiştirildi".equals(String.valueOf(((TextView) view(R.id.resultDesc)).getText())));
        assertEquals(View.VISIBLE, view(R.id.close_info).getVisibility());
        // Under the "statu" value "B", the server must list this request together with its result
        // description.
        assertTrue(server("demand/repairs", "userId", "1001", "companyCode", "MEP", "statu", "B", "first", "0", "last", "50").contains("Lamba değiştirildi"));
    }

    // An open request deleted
    @Test
    public void deletesARepairRequest() {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Kırık ofis sandalyesi");
        AppStart.waitFor("the open request", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && "Açık".equals(String.valueOf(((TextView) view(R.id.status)).getText())));
        view(R.id.fab_add).performClick();
        view(R.id.fab_del).performClick();
        AppStart.idle(Duration.ofMillis(50));
        // CrmHost.confirm taps the positive button of the latest dialog, here the delete
        // confirmation opened by fab_del.
        CrmHost.confirm();
        AppStart.waitFor("the list again", () -> page() instanceof RepairDemandListFragment);
        assertTrue(!server("demand/repairs", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Kırık ofis sandalyesi"));
    }

    @Test
    public void listsMySuggestions() {
        openList("SQ");
        RecyclerView list = rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Bireysel Öneri Taleplerim", title());
        assertTrue(texts(list).contains("Depo stok azaltma önerisi"));
    }

    @Test
    public void submitsASuggestion() {
        openList("SQ");
        rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.subject)).setText("Toplantı odası rezervasyon ekranı");
        form.findViewById(R.id.btn_accept).performClick();
        // A subject alone is not enough: the benefit field is required and gets the requireField
        // error.
        assertEquals(main.getString(R.string.requireField), String.valueOf(((EditText) form.findViewById(R.id.benefit)).getError()));
        ((EditText) form.findViewById(R.id.benefit)).setText("Çakışan toplantılar önlenir");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the new suggestion in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Toplantı odası rezervasyon ekranı"));
        assertTrue(server("demand/proposals", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Çakışan toplantılar önlenir"));
    }

    @Test
    public void listsMyOvertimeRequests() {
        openList("OT");
        RecyclerView list = rows(OvertimeListFragment.class, R.id.recycleDemList);
        assertEquals("Ek Mesai Taleplerim", title());
        // The overtime rows show the requester's name, so the seeded row is recognised by it.
        assertTrue(texts(list).contains("Ahmet Yılmaz"));
    }

    @Test
    public void createsAnOvertimeRequest() {
        openList("OT");
        rows(OvertimeListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new overtime form", () -> page() instanceof OvertimeNewFragment && page().getView() != null);
        ((TextView) view(R.id.date)).setText("20-01-2027");
        // The form needs only a date. After fabAddOvertime the page moves to the saved request's
        // detail, whose id is read from its arguments.
        view(R.id.fabAddOvertime).performClick();
        AppStart.waitFor("the saved request's detail", () -> page() instanceof OvertimeDetailFragment);
        assertEquals("Ek Mesai Talebiniz Kaydedilmiştir.", ShadowToast.getTextOfLatestToast());
        String id = page().getArguments().getString("overtimeId");
        // The server stores the date as "yyyy-MM-dd" with a 10:00 time, as this contains check
        // shows.
        assertTrue(server("demand/overtime", "overtimeId", id, "userId", "1001").contains("2027-01-20 10:00"));
    }

    // 00:00 picked for the end time: the form has no start field, the end becomes 15 minutes later
    @Test
    public void picksMidnightForTheOvertimesEnd() {
        openList("OT");
        rows(OvertimeListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new overtime form", () -> page() instanceof OvertimeNewFragment && page().getView() != null);
        view(R.id.end_time).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) shownDialog();
        // updateTime(0, 0) followed by the positive button delivers 00:00. Since the form has no
        // start field, the end is set 15 minutes later and the field reads "00:15".
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:15", String.valueOf(((TextView) view(R.id.end_time)).getText()));
    }

    // The form left while its save is on the way
    @Test
    public void leavesTheOvertimeFormWhileItSaves() {
        openList("OT");
        rows(OvertimeListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new overtime form", () -> page() instanceof OvertimeNewFragment && page().getView() != null);
        ((TextView) view(R.id.date)).setText("21-01-2027");
        view(R.id.fabAddOvertime).performClick();
        // Back is pressed right after the save is sent. The one-second idle lets the answer arrive
        // after the form is gone, and the list must be back on top.
        main.onBackPressed();
        AppStart.idle(Duration.ofSeconds(1));
        assertTrue(page() instanceof OvertimeListFragment);
    }

    @Test
    public void managesAnOvertimeRequest() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        AppStart.waitFor("the overtime detail", () -> page() instanceof OvertimeDetailFragment && page().getView() != null
                && "MS-2026-040".equals(String.valueOf(((TextView) view(R.id.overFormNo)).getText())));
        // The detail is recognised by its form number, and the people list is waited on separately
        // because it may bind after the header.
        RecyclerView people = rows(OvertimeDetailFragment.class, R.id.recyclerPersonel);
        assertTrue(texts(people).contains("Burak Aydın"));
    }

    // Sent to HR, the request locks and stays open; unlocked again
    @Test
    public void sendsAnOvertimeRequestToHr() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        // The wait needs both the send button and a non-empty conf text, so the "Açık" check reads
        // the loaded state.
        AppStart.waitFor("the open overtime", () -> page() instanceof OvertimeDetailFragment && page().getView() != null
                && view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE && ((TextView) view(R.id.conf)).length() > 0);
        assertEquals("Açık", String.valueOf(((TextView) view(R.id.conf)).getText()));
        view(R.id.sendAcceptExpense).performClick();
        AppStart.idle(Duration.ofMillis(50));
        assertEquals("Ek Mesai talebinizi İ.K onayına göndermek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        AppStart.waitFor("the unlock button", () -> view(R.id.sendUnlockExpense).getVisibility() == View.VISIBLE);
        String held = server("demand/overtime", "overtimeId", "OT3", "userId", "1001");
        // After sending, the stored record has confirm "B" while its status stays "A"; unlocking
        // sets confirm back to "A".
        assertTrue(held.contains("\"confirm\":\"B\"") && held.contains("\"status\":\"A\""));
        view(R.id.sendUnlockExpense).performClick();
        AppStart.waitFor("the send button", () -> view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/overtime", "overtimeId", "OT3", "userId", "1001").contains("\"confirm\":\"A\""));
    }

    // The header saved keeps the stored items, then goes for approval
    @Test
    public void sendsAnExpenseDemandForApproval() {
        openList("FM");
        tapRow(rows(ExpenseDemandListFragment.class, R.id.recycleDemList), "Ankara ziyareti masrafları");
        AppStart.waitFor("the expense detail", () -> page() instanceof ExpenseDetailFragment && page().getView() != null
                && view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        ((Spinner) view(R.id.spMonth)).setSelection(12); // the items' month, December
        // The idle lets the month selection reach the page before updateExpense sends the header.
        AppStart.idle(Duration.ofMillis(50));
        view(R.id.updateExpense).performClick();
        // The wait accepts any snackbar and the text is asserted afterwards, so an error snackbar
        // fails with its message rather than as a timeout.
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(main) != null);
        assertEquals("Masraf Talebiniz Güncellenmiştir.", CrmHost.snackbar(main));
        String held = server("demand/expense", "headerId", "EX1", "userId", "1001");
        // Both stored item ids must still belong to the demand after the header update.
        assertTrue(held, held.contains("\"EI11\"") && held.contains("\"EI12\""));
        view(R.id.sendAcceptExpense).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the unlock button", () -> view(R.id.sendUnlockExpense).getVisibility() == View.VISIBLE);
        // Sending for approval stores expAppStatus "1" and brings up the unlock button.
        assertTrue(server("demand/expense", "headerId", "EX1", "userId", "1001").contains("\"expAppStatus\":\"1\""));
    }

    // An item's payment type changed is stored, and each item opens showing its own payment type
    @Test
    public void changesAnExpenseItemsPaymentType() {
        openList("FM");
        tapRow(rows(ExpenseDemandListFragment.class, R.id.recycleDemList), "Ankara ziyareti masrafları");
        AppStart.waitFor("the expense detail", () -> page() instanceof ExpenseDetailFragment && page().getView() != null
                && view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        RecyclerView items = rows(ExpenseDetailFragment.class, R.id.recylerExpenseItems);
        // Swiping item 1 opens its dialog, where pay-type position 2 is picked and then stored as
        // "1".
        app.approval.ApprovalTest.swipe(items, 1, true);
        Dialog item = shownDialog();
        Spinner payType = item.findViewById(R.id.expensePayType);
        payType.setSelection(2); // cash
        AppStart.idle(Duration.ofMillis(50));
        item.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the stored payment type", () -> server("demand/expense", "headerId", "EX1", "userId", "1001").contains("\"payType\":\"1\""));
        // Item 0 is swiped after tall binds the list again. Its dialog must show position 1, its
        // own pay type, not the value just saved on the other item.
        app.approval.ApprovalTest.swipe(tall(items), 0, true);
        assertEquals(1, ((Spinner) shownDialog().findViewById(R.id.expensePayType)).getSelectedItemPosition()); // its credit card
    }

    @Test
    public void opensTheDemandMenu() {
        openList("IA");
        rows(PermissionListFragment.class, R.id.recycleAppList);
        // Back from the list returns to the demand menu. Its title is the navigationDrawerDemand
        // string, and its tile tagged with the code shows the demandPerm label.
        main.onBackPressed();
        AppStart.waitFor("the demand menu", () -> page() instanceof app.approval.ApprovalFragment && page().getView() != null);
        assertEquals(main.getString(R.string.navigationDrawerDemand), title());
        assertTrue(texts(page().getView().findViewWithTag("IA")).contains(main.getString(R.string.demandPerm)));
    }

    @Test
    public void listsMyVehicleTasks() {
        openList("VT");
        RecyclerView list = rows(TalleBexDemandListFragment.class, R.id.recycleDemList);
        assertEquals("Araç Görev Taleplerim", title());
        // Vehicle-task rows show their date and time, so the seeded task is recognised by that
        // text.
        assertTrue(texts(list).contains("17-12-2026 09:00"));
    }

    // "open" tapped right after "accepted" shows the open rows only
    @Test
    public void showsOnlyTheLastOfTwoFiltersTapped() {
        openList("VT");
        // Each call adds the page's name to mixed when its list fails, so the single assertion
        // names every failing list at once. Between calls, tile opens the next list from the
        // demand menu.
        String mixed = lastOfTwoFilters(TalleBexDemandListFragment.class, R.id.recycleDemList, "17-12-2026 09:00", "02-12-2026 09:00");
        tile(R.id.demand_lay, "RD");
        mixed += lastOfTwoFilters(RepairDemandListFragment.class, R.id.recycleDemList, "Toplantı odası klima arızası", "Ofis kapı kilidi");
        tile(R.id.demand_lay, "SQ");
        mixed += lastOfTwoFilters(ProposalDemandListFragment.class, R.id.recycleDemList, "Depo stok azaltma önerisi", "Sevkiyat bekleme");
        tile(R.id.demand_lay, "IA");
        mixed += lastOfTwoFilters(PermissionListFragment.class, R.id.recycleAppList, "22-12-2026", "10-11-2026");
        assertEquals("", mixed);
    }

    /** The list's name when it shows a row of the first filter or a row twice, else "". */
    private String lastOfTwoFilters(Class<? extends Fragment> pageClass, int listId, String open, String accepted) {
        rows(pageClass, listId);
        // "accepted" is tapped and then "open" at once, so both loads overlap.
        view(R.id.btn_status_accepted).performClick();
        view(R.id.btn_status_open).performClick();
        AppStart.waitFor("the open rows", () -> texts(tall((RecyclerView) view(listId))).contains(open));
        // Once the open row shows, the one-second idle lets the accepted answer arrive too, before
        // the rows are judged.
        AppStart.idle(Duration.ofSeconds(1));
        RecyclerView list = tall((RecyclerView) view(listId));
        // Rows are compared by their joined texts, so a set smaller than the child count means a
        // row appears twice. For example, three children with texts a, b, a give a set of two.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(texts(list.getChildAt(i)));
        }
        // The name, followed by a space, is returned for a duplicate row or for any row of the
        // accepted filter; otherwise "" is returned, so a passing run joins to "".
        return shown.size() < list.getChildCount() || texts(list).contains(accepted) ? pageClass.getSimpleName() + " " : "";
    }

    @Test
    public void seesASuggestion() {
        openList("SQ");
        tapRow(rows(ProposalDemandListFragment.class, R.id.recycleDemList), "Depo stok azaltma önerisi");
        AppStart.waitFor("the suggestion detail", () -> page() instanceof ProposalDemandDetailFragment && page().getView() != null
                && texts(page().getView()).contains("Depo stok azaltma önerisi"));
        assertEquals("Bireysel Öneri Form Detayı", title());
    }

    // A suggestion made in the app, opened, changed and deleted
    @Test
    public void changesAndDeletesASuggestion() {
        openList("SQ");
        rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.subject)).setText("Yemekhane sıra sistemi");
        ((EditText) form.findViewById(R.id.benefit)).setText("Bekleme azalır");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the new suggestion in the list", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("Yemekhane sıra sistemi"));
        // The new suggestion is opened by its subject. The detail counts as loaded when tvBenefit
        // shows the benefit typed in the form.
        tapRow((RecyclerView) view(R.id.recycleDemList), "Yemekhane sıra sistemi");
        AppStart.waitFor("the suggestion detail", () -> page() instanceof ProposalDemandDetailFragment && page().getView() != null
                && "Bekleme azalır".equals(String.valueOf(((TextView) view(R.id.tvBenefit)).getText())));
        view(R.id.fab_add).performClick();
        // lyt_edit makes the detail editable. The benefit is emptied to check that the
        // required-field error appears on save.
        view(R.id.lyt_edit).performClick();
        ((EditText) view(R.id.edtBenefit)).setText("");
        view(R.id.btn_save).performClick();
        assertEquals(main.getString(R.string.requireField), String.valueOf(((EditText) view(R.id.edtBenefit)).getError()));
        ((EditText) view(R.id.edtBenefit)).setText("Bekleme yarıya iner");
        view(R.id.btn_save).performClick();
        // Saving succeeds with the approvalProposalUpdateActionInfo snackbar, after which the
        // server holds the new benefit.
        AppStart.waitFor("the saved change", () -> main.getString(R.string.approvalProposalUpdateActionInfo).equals(CrmHost.snackbar(main)));
        String held = server("demand/proposals", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50");
        assertTrue(held.contains("Bekleme yarıya iner"));
        view(R.id.fab_add).performClick();
        view(R.id.lyt_delete).performClick();
        AppStart.idle(Duration.ofMillis(50));
        // Deleting asks with this message. confirm accepts it, and the page returns to the list.
        assertEquals("Bireysel Öneri Formunu silmek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        AppStart.waitFor("the list again", () -> page() instanceof ProposalDemandListFragment);
        assertTrue(!server("demand/proposals", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Yemekhane sıra sistemi"));
    }

    // The owner, without authorization "1" (no result inputs shown), picks "Kabul Edildi" and saves
    @Test
    public void ownerSavesASuggestionWithALaterStatusPicked() {
        openList("SQ");
        tapRow(rows(ProposalDemandListFragment.class, R.id.recycleDemList), "Depo stok azaltma önerisi");
        AppStart.waitFor("the suggestion detail", () -> page() instanceof ProposalDemandDetailFragment && page().getView() != null
                && "Maliyet düşüşü".equals(String.valueOf(((TextView) view(R.id.tvBenefit)).getText())));
        view(R.id.fab_add).performClick();
        view(R.id.lyt_edit).performClick();
        ((EditText) view(R.id.edtBenefit)).setText("Depo alanı boşalır");
        ((Spinner) view(R.id.edtSpinnerStatus)).setSelection(1);
        // The owner picks position 1 of edtSpinnerStatus, and the idle lets the selection land
        // before btn_save.
        AppStart.idle(Duration.ofMillis(50));
        view(R.id.btn_save).performClick();
        AppStart.waitFor("the saved change", () -> main.getString(R.string.approvalProposalUpdateActionInfo).equals(CrmHost.snackbar(main)));
        assertTrue(server("demand/proposals", "userId", "1001", "companyCode", "MEP", "statu", "", "first", "0", "last", "50").contains("Depo alanı boşalır"));
    }

    // The suggestion left while its save is on the way
    @Test
    public void leavesASuggestionWhileItSaves() {
        openList("SQ");
        tapRow(rows(ProposalDemandListFragment.class, R.id.recycleDemList), "Depo stok azaltma önerisi");
        AppStart.waitFor("the suggestion detail", () -> page() instanceof ProposalDemandDetailFragment && page().getView() != null
                && ((TextView) view(R.id.tvBenefit)).length() > 0);
        view(R.id.fab_add).performClick();
        view(R.id.lyt_edit).performClick();
        view(R.id.btn_save).performClick();
        // Back is pressed right after btn_save. The save answers after the detail is gone, and a
        // second later the list must be on top.
        main.onBackPressed();
        AppStart.idle(Duration.ofSeconds(1));
        assertTrue(page() instanceof ProposalDemandListFragment);
    }

    // The suggestion's load failing (a network too slow to answer in time): the service error, and the loading ends
    @Test
    public void aSuggestionThatFailsToLoadStopsLoading() {
        openList("SQ");
        RecyclerView list = rows(ProposalDemandListFragment.class, R.id.recycleDemList);
        // The standin.latencyMs property delays each answer by 4000 ms, long enough for the app's
        // load to fail before it arrives.
        System.setProperty("standin.latencyMs", "4000");
        try {
            tapRow(list, "Depo stok azaltma önerisi");
            AppStart.waitFor("the failed load", () -> CrmHost.snackbar(main) != null);
        } finally {
            // Cleared in finally, so the delay cannot carry into later server calls or tests even
            // if the tap or the wait fails.
            System.clearProperty("standin.latencyMs");
        }
        assertEquals(main.getString(R.string.er_service), CrmHost.snackbar(main));
        // After the failure the snackbar shows the er_service string, and the progress view must
        // be hidden.
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
    }

    @Test
    public void seesOneEmployeesOvertimeAndJobs() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        // Each rows call waits for its own page class, so the employee is tapped only after the
        // detail's people list is bound.
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        RecyclerView jobs = rows(OvertimePersonDetailFragment.class, R.id.recyclerJobs);
        assertEquals("Ek Mesai Çalışan Detayı", title());
        assertTrue(texts(jobs).contains("Montaj işi"));
    }

    // One employee's overtime changed, then opened again from the request
    @Test
    public void changesOneEmployeesOvertime() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        rows(OvertimePersonDetailFragment.class, R.id.recyclerJobs);
        assertEquals("11-12-2026", String.valueOf(((TextView) view(R.id.overStartDate)).getText()));
        ((EditText) view(R.id.desc)).setText("Hat 3 bakımı");
        view(R.id.fabUpdate).performClick();
        AppStart.waitFor("the saved change", () -> "Personel Ek Mesai Bilgileri Güncellenmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        String held = server("demand/overtimepersonels", "overtimeId", "OT3", "userId", "1001");
        // On screen the start date reads "dd-MM-yyyy", while the server stores it as "yyyy-MM-dd
        // HH:mm".
        assertTrue(held.contains("Hat 3 bakımı") && held.contains("\"beginDate\":\"2026-12-11 18:00\""));
        // Back and then reopening the same employee must show the saved description and the
        // unchanged start date.
        main.onBackPressed();
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        AppStart.waitFor("the employee's page again", () -> page() instanceof OvertimePersonDetailFragment && page().getView() != null
                && "Hat 3 bakımı".equals(String.valueOf(((TextView) view(R.id.desc)).getText())));
        assertEquals("11-12-2026", String.valueOf(((TextView) view(R.id.overStartDate)).getText()));
    }

    // A job declined at the question stays out of the list; one added ends the overtime at a whole "HH:mm"
    @Test
    public void addsAJobToOneEmployeesOvertime() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        RecyclerView jobs = rows(OvertimePersonDetailFragment.class, R.id.recyclerJobs);
        view(R.id.ibAddJob).performClick();
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.overtime)).setText("Paketleme");
        ((EditText) form.findViewById(R.id.expectedMin)).setText("5");
        // Accepting the job asks a question in a platform AlertDialog. Its negative button
        // declines, and the job list must still hold its one seeded row.
        form.findViewById(R.id.btn_accept).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(Duration.ofMillis(50));
        assertEquals(1, tall(jobs).getChildCount());
        form.findViewById(R.id.btn_accept).performClick();
        // Accepting the same form again and confirming adds the job. The employee's stored end
        // must become the whole "HH:mm" value 21:05, polled from the server.
        CrmHost.confirm();
        AppStart.waitFor("the saved end", () -> server("demand/overtimepersonels", "overtimeId", "OT3", "userId", "1001").contains("\"endDate\":\"2026-12-11 21:05\""));
    }

    // A job's actual hour emptied keeps its value; the minute typed is saved
    @Test
    public void changesAJobsActualMinuteWithTheHourEmptied() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        tapRow(rows(OvertimePersonDetailFragment.class, R.id.recyclerJobs), "Montaj işi");
        Dialog form = shownDialog();
        ((EditText) form.findViewById(R.id.actualHour)).setText("");
        ((EditText) form.findViewById(R.id.actualMin)).setText("40");
        // The emptied hour field must not blank the stored hour. Only actualMin 40 is checked
        // after the confirm, read by the job's overtimePerId.
        form.findViewById(R.id.btn_accept).performClick();
        CrmHost.confirm();
        AppStart.waitFor("the saved job", () -> server("demand/overtimejobs", "overtimePerId", "OP31", "userId", "1001").contains("\"actualMin\":40"));
    }

    // The reasons stay as stored after a return from an employee's page; a name typed without a suggestion is refused
    @Test
    public void addsAnEmployeeOnlyFromTheSuggestions() {
        openList("OT");
        tapRow(rows(OvertimeListFragment.class, R.id.recycleDemList), "11-12-2026 18:00");
        tapRow(rows(OvertimeDetailFragment.class, R.id.recyclerPersonel), "Burak Aydın");
        rows(OvertimePersonDetailFragment.class, R.id.recyclerJobs);
        main.onBackPressed();
        rows(OvertimeDetailFragment.class, R.id.recyclerPersonel);
        // After back, the half-second idle lets the detail's reloads finish. The add-person form's
        // reason spinner must then hold exactly 3 entries.
        AppStart.idle(Duration.ofMillis(500));
        view(R.id.ibAddPersonel).performClick();
        Dialog form = shownDialog();
        assertEquals(3, ((Spinner) form.findViewById(R.id.spDemandReason)).getCount());
        ((EditText) form.findViewById(R.id.overPersoName)).setText("Can Öztürk");
        ((EditText) form.findViewById(R.id.desc)).setText("Sayım");
        // A name typed straight into overPersoName, with no suggestion picked, is refused with the
        // requireField error on that field.
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals(main.getString(R.string.requireField), String.valueOf(((EditText) form.findViewById(R.id.overPersoName)).getError()));
    }

    // A filter tapped while the previous one still loads shows its own rows only
    @Test
    public void switchesOvertimeFiltersQuickly() {
        openList("OT");
        rows(OvertimeListFragment.class, R.id.recycleDemList);
        // "all" and then "open" are tapped back to back, so the first load is still running when
        // the second starts.
        view(R.id.btn_status_all).performClick();
        view(R.id.btn_status_open).performClick();
        AppStart.waitFor("the open requests", () -> texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("11-12-2026 18:00"));
        // Once the open row shows, the idle lets the first answer arrive, and the row that only
        // "all" lists must stay absent.
        AppStart.idle(Duration.ofMillis(500));
        assertTrue(!texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("27-11-2026 18:00")); // the closed request, under "all" only
    }

    @Test
    public void createsAVehicleTask() {
        openList("VT");
        rows(TalleBexDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new vehicle-task form", () -> page() instanceof TalleBexNewFragment && page().getView() != null);
        view(R.id.fabSaveVehTask).performClick();
        // Saving with no transport type picked must leave the page on the new form. The 50 ms idle
        // gives a save time to start before the check.
        AppStart.idle(Duration.ofMillis(50));
        assertTrue("no transport type: nothing saved", page() instanceof TalleBexNewFragment);
        ((TextView) view(R.id.date)).setText("21-01-2027 08:30");
        ((Spinner) view(R.id.spTransType)).setSelection(2);
        view(R.id.fabSaveVehTask).performClick();
        AppStart.waitFor("the saved task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && "21-01-2027 08:30".equals(String.valueOf(((TextView) view(R.id.date)).getText())));
        assertEquals("Araç Görev Talebiniz Kaydedilmiştir.", ShadowToast.getTextOfLatestToast());
        // The list is opened again from the menu to confirm that the new task is listed.
        tile(R.id.demand_lay, "VT");
        AppStart.waitFor("the new task in the list", () -> page() instanceof TalleBexDemandListFragment && page().getView() != null
                && texts(tall((RecyclerView) view(R.id.recycleDemList))).contains("21-01-2027 08:30"));
    }

    /** The new vehicle-task form on that date, with "Şirket Aracı" and the vehicle 34 ABC 123 picked. */
    private void newTaskWithACompanyVehicle(String date) {
        openList("VT");
        rows(TalleBexDemandListFragment.class, R.id.recycleDemList);
        view(R.id.fab_add).performClick();
        AppStart.waitFor("the new vehicle-task form", () -> page() instanceof TalleBexNewFragment && page().getView() != null);
        ((TextView) view(R.id.date)).setText(date);
        ((Spinner) view(R.id.spTransType)).setSelection(1);
        // Position 1 of spTransType reveals the company-vehicle field. isShown also requires the
        // field's parents to be visible.
        AppStart.waitFor("the vehicle field", () -> view(R.id.tvCompanyVehicle).isShown());
        view(R.id.tvCompanyVehicle).performClick();
        // The vehicle is picked from the dialog's list through rows(Dialog), which waits for the
        // vehicles to load first.
        tapRow(rows(shownDialog()), "34 ABC 123");
    }

    /**
     * For the vehicle picker dialog: waits until recyclerSearchVehicles, laid out tall, has at
     * least one child.
     */
    private static RecyclerView rows(Dialog picker) {
        RecyclerView list = picker.findViewById(R.id.recyclerSearchVehicles);
        AppStart.waitFor("the vehicles", () -> tall(list).getChildCount() > 0);
        return list;
    }

    // A vehicle picked, then the type changed to "Taksi": the task is saved without the vehicle
    @Test
    public void savesATaxiTaskWithoutTheVehiclePickedBefore() {
        newTaskWithACompanyVehicle("22-01-2027 08:30");
        ((Spinner) view(R.id.spTransType)).setSelection(2);
        view(R.id.fabSaveVehTask).performClick();
        AppStart.waitFor("the saved task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null);
        // After the switch to position 2, the saved task's otmId must be an empty string, so the
        // vehicle picked earlier is not sent. The id comes from the detail's talleBexId argument.
        assertTrue(server("demand/tallebex", "vehicleId", page().getArguments().getString("talleBexId"), "userId", "1001").contains("\"otmId\":\"\""));
    }

    // A company-vehicle task's vehicle picker lists each vehicle once
    @Test
    public void aCompanyVehicleTasksPickerListsEachVehicleOnce() {
        newTaskWithACompanyVehicle("23-01-2027 08:30");
        view(R.id.fabSaveVehTask).performClick();
        // The detail's vehicle field is waited on until enabled, which marks the loaded page.
        AppStart.waitFor("the saved task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && view(R.id.tvCompanyVehicle).isEnabled());
        AppStart.idle(Duration.ofMillis(500)); // both vehicle lists (the page's own and the company vehicle's) answer
        view(R.id.tvCompanyVehicle).performClick();
        // The picker must list 3 children, one per vehicle, with no row repeated from the two
        // lists.
        assertEquals(3, rows(shownDialog()).getChildCount());
    }

    @Test
    public void withdrawsAndSendsAVehicleTaskForApproval() {
        openList("VT");
        tapRow(rows(TalleBexDemandListFragment.class, R.id.recycleDemList), "17-12-2026 09:00");
        AppStart.waitFor("the sent task's detail", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && "17-12-2026 09:00".equals(String.valueOf(((TextView) view(R.id.date)).getText())));
        assertEquals(View.VISIBLE, view(R.id.sendUnlockExpense).getVisibility());
        // The seeded task is already sent, so its unlock button shows. Unlocking stores statu "0".
        view(R.id.sendUnlockExpense).performClick();
        AppStart.waitFor("the send button", () -> view(R.id.sendAcceptExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/tallebex", "vehicleId", "VT2", "userId", "1001").contains("\"statu\":\"0\""));
        // Sending again, confirmed by the AlertDialog's positive button, stores statu "1" and
        // brings the unlock button back.
        view(R.id.sendAcceptExpense).performClick();
        AppStart.idle(Duration.ofMillis(50));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the unlock button", () -> view(R.id.sendUnlockExpense).getVisibility() == View.VISIBLE);
        assertTrue(server("demand/tallebex", "vehicleId", "VT2", "userId", "1001").contains("\"statu\":\"1\""));
    }

    @Test
    public void attachesADocumentToARepairRequest() throws IOException {
        openList("RD");
        tapRow(rows(RepairDemandListFragment.class, R.id.recycleDemList), "Toplantı odası klima arızası");
        AppStart.waitFor("the repair detail", () -> page() instanceof RepairDetailFragment && page().getView() != null
                && texts(page().getView()).contains("TMR-001"));
        view(R.id.ibAddDocument).performClick();
        Dialog form = shownDialog();
        // Accepting without a document shows a toast asking for one, and the form stays open for
        // the upload below.
        form.findViewById(R.id.btn_accept).performClick();
        assertEquals("Lütfen dökümanı seçiniz!", ShadowToast.getTextOfLatestToast());
        // A small file is written to the app's cache directory, and the pdf extension is mapped to
        // application/pdf in MimeTypeMap, so the picked document gets a type.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "servis-raporu.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 servis raporu".getBytes(StandardCharsets.UTF_8));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        form.findViewById(R.id.filePath).performClick();
        shownDialog().findViewById(R.id.lyt_storage).performClick();
        // lyt_storage starts an ACTION_OPEN_DOCUMENT activity for a result. The test answers it
        // with RESULT_OK and the file's Uri.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        ((EditText) form.findViewById(R.id.subject)).setText("Servis raporu");
        form.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the document's upload", () -> "Talebe Döküman Eklenmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        // The upload is confirmed by a toast, after which the stored repair must list the
        // document's subject and file name.
        String held = server("demand/repair", "demandId", "RP1", "userId", "1001");
        assertTrue(held.contains("Servis raporu") && held.contains("servis-raporu.pdf"));
    }
}
