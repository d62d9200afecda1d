/*
 * Drives each approval type under Robolectric through the app's own screens: start the app, open
 * the drawer's approval overview, click the tile tagged with a type code (IA, AT, FR, RB, PR and
 * others), then act by tapping, swiping or pressing dialog buttons. Results are checked twice: on
 * screen, and by posting straight to the server with ask(), where status "0" lists open records
 * and "1" decided ones. The main looper runs only when the test idles it, so every step that waits
 * for a network answer or an animation is followed by AppStart.idle, idleFor or waitFor. main
 * holds the current MainActivity, and page() and view() read the fragment in its content_frame.
 */
package app.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.crm.CrmHost;
import app.util2.SslUtils;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.PushMessagingService;
import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SplashActivity;
import valvotec.model.GeneralResponse;

/**
 * My approvals: each job run from the app's start as a user runs it (AppStart logs in as
 * the stand-in's approver 1001; drawer "Onaylarım" → tile → row, swipes by touch on the list),
 * checked against what the screen shows and what the server's stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ApprovalTest {

    /**
     * Set by overview() or by the push test; page() and view() read through it, so it must be set
     * before either is called.
     */
    private FragmentActivity main;

    @After
    public void release() {
        // Runs after every test, whether it passed or failed.
        CrmHost.release();
    }

    /** The approval list of a type code, opened from the drawer's "Onaylarım" and the type's tile. */
    private Fragment openList(String code) {
        overview(code);
        // Runs the main looper's pending and delayed work for a second before the tile is clicked,
        // the same pause tap() and swipe() make.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tile is found by its tag, the type code; g_holder is the part that takes the click.
        page().getView().findViewWithTag(code).findViewById(R.id.g_holder).performClick();
        AppStart.idle(Duration.ofMillis(50));
        // Returns whatever fragment fills content_frame after 50 ms; callers then wait on rows()
        // for the class they expect.
        return page();
    }

    /** The approval overview, opened from the drawer's "Onaylarım", once it shows the type's tile. */
    private void overview(String code) {
        main = AppStart.start();
        main.findViewById(R.id.approval_lay).performClick();
        // The tile can appear only after the overview has drawn, so the condition checks the
        // fragment type, its view, the tag and its visibility in that order to avoid a null
        // dereference.
        AppStart.waitFor("the approval overview's tile " + code, () -> page() instanceof ApprovalFragment && page().getView() != null
                && page().getView().findViewWithTag(code) != null && page().getView().findViewWithTag(code).isShown());
    }

    private Fragment page() {
        // Null until a fragment has been committed into content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        // Throws if the page has no view yet; callers use it after a waitFor has confirmed the
        // view exists.
        return page().getView().findViewById(id);
    }

    /** Waits until the page's list shows rows, and returns it. */
    private RecyclerView rows(Class<? extends Fragment> pageClass) {
        // getChildCount counts rows laid out on screen, not adapter items, so this waits until at
        // least one row has been drawn.
        AppStart.waitFor("rows on " + pageClass.getSimpleName(), () -> pageClass.isInstance(page()) && page().getView() != null
                && ((RecyclerView) view(R.id.recycleAppList)).getChildCount() > 0);
        return (RecyclerView) view(R.id.recycleAppList);
    }

    /** Taps a row where its adapter listens for taps (a second after the last tap: lists drop quicker ones). */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the position
        // must be on screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Fails the test when no view in the row takes the tap.
        assertTrue("row " + position + " takes taps", AppStart.tapFirstClickable(row));
        AppStart.idle(Duration.ofMillis(50));
    }

    /** Swipes a row across the list with a finger (press, moves, release), so the page's ItemTouchHelper decides. */
    public static void swipe(RecyclerView list, int position, boolean right) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Example: on a list 1000 px wide a right swipe starts at x 100 with a step of +80, so
        // after ten moves the finger is at 900; a left swipe runs from 900 to 100. y is the row's
        // vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * (right ? 0.1f : 0.9f);
        float step = (right ? 1 : -1) * list.getWidth() * 0.08f;
        // Every event shares this down time, so the list reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten millisecond pauses between moves advance the clock, so the motion has a finite
            // speed and happens over time, not in one instant.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 10 * step, y, 0));
        // Lets the swipe settle and any dialog it opens show before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page of a tabbed detail screen, by its class. */
    private <T extends Fragment> T tab(Class<T> tabClass) {
        // Returns the first child fragment of that class, or null when none is attached yet, so
        // callers null-check it.
        for (Fragment child : page().getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(child)) {
                return tabClass.cast(child);
            }
        }
        return null;
    }

    /** Whether a tab's page has drawn and its list holds rows. */
    private boolean tabRows(Class<? extends Fragment> tabClass, int listId, int atLeast) {
        Fragment t = tab(tabClass);
        // Counts adapter items rather than drawn children, so rows count even before they are laid
        // out.
        return t != null && t.getView() != null && ((RecyclerView) t.getView().findViewById(listId)).getAdapter() != null
                && ((RecyclerView) t.getView().findViewById(listId)).getAdapter().getItemCount() >= atLeast;
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    /** Asks the stand-in directly, the way the app does (JSON body, shipped certificate). */
    private static GeneralResponse ask(String path, String... keyValues) {
        // keyValues are pairs read two at a time; ("userId", "1001", "status", "0") becomes
        // {"userId":"1001","status":"0"}, every value a string. An odd count throws at keyValues[i
        // + 1].
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://extranet.example/workflow/eprofil/" + path).openConnection();
            // Uses the app's own socket factory, so the test trusts the same certificate the app
            // does.
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            // With output enabled and no method set, HttpURLConnection sends the request as a POST
            // once the output stream is used.
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // Reading the input stream completes the exchange; the whole body becomes a
            // GeneralResponse whose data callers parse again into their own types.
            return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), GeneralResponse.class);
        } catch (IOException e) {
            // Turns an IOException into an AssertionError, so a failed exchange fails the test
            // without checked exceptions on every caller.
            throw new AssertionError(e);
        }
    }

    private static JsonObject[] records(String path, String status) {
        // Asks as user 1001 for a fixed window of first 0 to last 100, with status "0" for open
        // and "1" for decided records.
        return new Gson().fromJson(ask(path, "userId", "1001", "status", status, "first", "0", "last", "100").getData(), JsonObject[].class);
    }

    private static int openCount(String path) {
        // Number of open records on that path, the count the screens are compared with.
        return records(path, "0").length;
    }

    /** A decided record of an approval list, by a field's value. */
    private static JsonObject decided(String path, String field, String value) {
        for (JsonObject o : records(path, "1")) {
            // Compares the field as a string; JsonObject.get returns null for a missing field, so
            // a record without it throws here.
            if (o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        // Fails with a message naming the field, value and path searched.
        throw new AssertionError("no decided record " + field + "=" + value + " in " + path);
    }

    private static JsonObject detail(String path, String... keyValues) {
        return new Gson().fromJson(ask(path, keyValues).getData(), JsonObject.class);
    }

    private static int buyOrders(String filter) {
        // Buy orders are asked for by "filter" instead of "status", hence this separate helper
        // that only counts.
        return new Gson().fromJson(ask("buyorders", "userId", "1001", "filter", filter, "first", "0", "last", "100").getData(), Object[].class).length;
    }

    @Test
    public void overviewCountsWhatWaitsAndItsTileOpensTheList() {
        overview("IA");
        // Each pair is a tile code and its server path; the tile's g_countq text must equal that
        // path's open count, and waitFor polls because the counts load after the tile shows.
        for (String[] type : new String[][]{{"IA", "permisapprovals"}, {"AT", "advanceapprovals"}, {"FR", "bankapprovals"}}) {
            AppStart.waitFor("the count of " + type[0], () -> text(page().getView().findViewWithTag(type[0]).findViewById(R.id.g_countq))
                    .equals(String.valueOf(openCount(type[1]))));
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page().getView().findViewWithTag("IA").findViewById(R.id.g_holder).performClick();
        // Passes once the leave list has drawn at least one row.
        rows(PermissionApprovalFragment.class);
    }

    @Test
    public void purchaseDemandIsDeclinedBySwipingItsRowLeft() {
        openList("RB");
        RecyclerView list = rows(PurchaseApprovalListFragment.class);
        // Read before the swipe, so its docId names the record that row 0 declines.
        JsonObject first = records("purchaseapprovals", "0")[0];
        int open = openCount("purchaseapprovals");

        // A left swipe on row 0 opens the decline dialog.
        swipe(list, 0, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Satın Alma Talebi Reddi", text(dialog.findViewById(R.id.header)));
        assertTrue(text(dialog.findViewById(R.id.message)).contains("reddetmek"));
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Bütçe yok");
        // Confirms the decline after a reason has been typed.
        dialog.findViewById(R.id.btn_accept).performClick();

        // Polls the server until its open count has dropped by exactly one.
        AppStart.waitFor("the declined demand to leave the open list", () -> openCount("purchaseapprovals") == open - 1);
        // The decided record with the same docId must carry the declined status text.
        assertEquals("Reddedildi", decided("purchaseapprovals", "docId", first.get("docId").getAsString()).get("approveStatu").getAsString());
    }

    @Test
    public void purchaseDemandQuantityIsChangedAndItIsApprovedFromItsDetail() {
        openList("RB");
        RecyclerView list = rows(PurchaseApprovalListFragment.class);
        int open = openCount("purchaseapprovals");

        tap(list, 0);
        AppStart.waitFor("the purchase demand's items", () -> page() instanceof PurchaseApprovalFragment
                && ((RecyclerView) view(R.id.recylerExpenseItems)).getChildCount() > 0);
        // The detail page was opened with this argument, so it names the demand being edited.
        String docId = page().getArguments().getString("purchaseApprovalId");
        // A right swipe on the first item row opens the quantity dialog.
        swipe((RecyclerView) view(R.id.recylerExpenseItems), 0, true);
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((TextView) quantity.findViewById(R.id.et_new_quantity)).setText("7");
        quantity.findViewById(R.id.btn_save).performClick();
        // Polls the server's detail until its first product's quantity reads "7", compared as a
        // string.
        AppStart.waitFor("the new quantity stored", () -> "7".equals(detail("purchaseapproval", "docId", docId, "userId", "1001")
                .getAsJsonArray("appProducts").get(0).getAsJsonObject().get("quantity").getAsString()));

        // The page's accept button opens a confirming dialog whose own accept button sends the
        // approval.
        view(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the approved demand to leave the open list", () -> openCount("purchaseapprovals") == open - 1);
        assertEquals("Onaylandı", decided("purchaseapprovals", "docId", docId).get("approveStatu").getAsString());
    }

    @Test
    public void purchaseOfferIsApprovedFromItsItemsOffers() {
        openList("PR");
        RecyclerView list = rows(PurchaseOfferFragment.class);
        JsonObject[] open = records("purchaseoffers", "0");
        // The list must show exactly as many rows as the server has open offers.
        assertEquals(open.length, list.getAdapter().getItemCount());
        String item = open[0].get("itemCode").getAsString();
        // Counts open offers for other items; for open item codes A, A, B the chosen item is A and
        // left is 1.
        int left = 0;
        for (JsonObject o : open) {
            left += o.get("itemCode").getAsString().equals(item) ? 0 : 1;
        }

        tap(list, 0);
        AppStart.waitFor("the item's offers", () -> page() instanceof PurchaseOfferDetailFragment
                && ((RecyclerView) view(R.id.recylerOffers)).getChildCount() > 0);
        tap((RecyclerView) view(R.id.recylerOffers), 0);
        // The positive button confirms approval of the tapped offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // approving one offer settles the item: all its offers leave the open list
        int rest = left;
        // Passes once the screen is back on the offer list and the server's open count equals
        // left.
        AppStart.waitFor("the item's offers to leave the open list", () -> page() instanceof PurchaseOfferFragment
                && openCount("purchaseoffers") == rest);
    }

    @Test
    public void advanceRequestIsApprovedBySwipingItsRow() {
        openList("AT");
        RecyclerView list = rows(AdvanceApprovalFragment.class);
        int open = openCount("advanceapprovals");
        assertEquals(open, list.getAdapter().getItemCount());
        // Row 0 is taken to be the server's first open record, so this id names the swiped
        // request.
        String id = records("advanceapprovals", "0")[0].get("id").getAsString();

        swipe(list, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_app).performClick();

        // Both the server and the list on screen must drop by one, so the list has to reload after
        // the approval.
        AppStart.waitFor("the approved advance to leave the open list", () -> openCount("advanceapprovals") == open - 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
        // no description typed: the "no description" note is stored in its place
        assertEquals("Onaylandı", decided("advanceapprovals", "id", id).get("status").getAsString());
        // The stored approval description must be the app's notDesc string.
        assertEquals(main.getString(R.string.notDesc), decided("advanceapprovals", "id", id).get("descApprove").getAsString());
    }

    @Test
    public void advanceRequestIsDeclinedFromItsDetailPage() {
        openList("AT");
        RecyclerView list = rows(AdvanceApprovalFragment.class);
        int open = openCount("advanceapprovals");

        tap(list, 0);
        AppStart.waitFor("the advance's detail", () -> page() instanceof AdvanceDetailFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        // The detail page's argument names the advance being declined.
        String id = page().getArguments().getString("advanceApprovalId");
        view(R.id.btn_decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined advance to leave the open list", () -> openCount("advanceapprovals") == open - 1);
        assertEquals("Reddedildi", decided("advanceapprovals", "id", id).get("status").getAsString());
    }

    @Test
    public void salesReturnIsDeclinedFromItsDetailTab() {
        openList("IRA");
        RecyclerView list = rows(ReturnOrderApprovalListFragment.class);
        int open = openCount("returnorderapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        // The detail is a tabbed page, so this waits for its return tab to attach, draw and show
        // the decline button.
        AppStart.waitFor("the sales return's general page", () -> page() instanceof OrderDetailTabsFragment
                && tab(ReturnOrderApprovalFragment.class) != null && tab(ReturnOrderApprovalFragment.class).getView() != null
                && tab(ReturnOrderApprovalFragment.class).getView().findViewById(R.id.fab_decline).isShown());
        tab(ReturnOrderApprovalFragment.class).getView().findViewById(R.id.fab_decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined return to leave the open list", () -> openCount("returnorderapprovals") == open - 1);
    }

    @Test
    public void buyOrderIsApprovedBySwipingItsRow() {
        openList("RA");
        RecyclerView list = rows(BuyOrderApprovalListFragment.class);
        // Both filter counts are taken before the swipe so the change can be measured.
        int open = buyOrders("0"), accepted = buyOrders("1");
        assertEquals(open, list.getAdapter().getItemCount());

        swipe(list, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.approvalBuyOrderDetailActionApproveTitle), text(dialog.findViewById(R.id.header)));
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        // The order must move from filter "0" to filter "1" while the list on screen shrinks by
        // one.
        AppStart.waitFor("the approved order under the accepted filter", () -> buyOrders("0") == open - 1
                && buyOrders("1") == accepted + 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
        // The snackbar shown on main must carry the approve message resource.
        assertEquals(main.getString(R.string.approvalBuyOrderDetailActionApprove), CrmHost.snackbar(main));
    }

    @Test
    public void buyOrderIsDeclinedFromItsDetailPage() {
        openList("RA");
        RecyclerView list = rows(BuyOrderApprovalListFragment.class);
        int open = buyOrders("0");

        tap(list, 0);
        AppStart.waitFor("the order's detail", () -> page() instanceof BuyOrderApprovalFragment
                && ((TextView) view(R.id.supplierName)).length() > 0);
        String id = page().getArguments().getString("approvalId");
        view(R.id.btn_decline).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.approvalBuyOrderDetailActionDisapproveTitle), text(dialog.findViewById(R.id.header)));
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined order to leave the open filter", () -> buyOrders("0") == open - 1);
        // Buy orders are checked through their detail, since records() does not read buy orders.
        JsonObject order = detail("buyorder", "approvalId", id, "userId", "1001");
        assertEquals("Reddedildi", order.get("approveStatu").getAsString());
    }

    @Test
    public void leaveRequestIsApprovedBySwipingItsRow() {
        openList("IA");
        RecyclerView list = rows(PermissionApprovalFragment.class);
        int open = openCount("permisapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        swipe(list, 0, true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bt_app).performClick();

        AppStart.waitFor("the approved request to leave the open list", () -> openCount("permisapprovals") == open - 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
    }

    @Test
    public void leaveRequestIsApprovedFromItsDetailPage() {
        openList("IA");
        RecyclerView list = rows(PermissionApprovalFragment.class);
        int open = openCount("permisapprovals");

        tap(list, 0);
        AppStart.waitFor("the leave request's detail", () -> page() instanceof PermissionDetailFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        view(R.id.btn_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        // After approving, the app must return to the leave list, and both the server and the list
        // must drop by one.
        AppStart.waitFor("the leave list without the approved request", () -> page() instanceof PermissionApprovalFragment
                && openCount("permisapprovals") == open - 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
    }

    @Test
    public void bankPaymentIsApprovedBySwipingItsRow() {
        openList("FR");
        RecyclerView list = rows(BankApprovalFragment.class);
        int open = openCount("bankapprovals");
        assertEquals(open, list.getAdapter().getItemCount());
        String id = records("bankapprovals", "0")[0].get("id").getAsString();

        swipe(list, 0, true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bt_app).performClick();

        AppStart.waitFor("the approved payment to leave the open list", () -> openCount("bankapprovals") == open - 1);
        // Bank records keep their status text in statuDesc.
        assertEquals("Onaylandı", decided("bankapprovals", "id", id).get("statuDesc").getAsString());
    }

    @Test
    public void bankPaymentPlanLinesAreEditedAndDeletedOnItsDetail() {
        openList("FR");
        RecyclerView list = rows(BankApprovalFragment.class);

        tap(list, 0);
        AppStart.waitFor("the bank payment's plan", () -> page() instanceof BankApprovalDetailFragment
                && ((RecyclerView) view(R.id.recycleAccountList)).getChildCount() > 1);
        String id = page().getArguments().getString("bankApprovalId");
        // The reference line is the approvalBankApproveResult string formatted with the approval
        // id.
        assertEquals(main.getString(R.string.approvalBankApproveResult, id), text(view(R.id.bnk_reference)));
        RecyclerView plan = (RecyclerView) view(R.id.recycleAccountList);
        // Line count before the delete, used to check that exactly one line goes.
        int lines = plan.getAdapter().getItemCount();

        plan.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_new_amount)).setText("1250");
        edit.findViewById(R.id.btn_save).performClick();
        // Polls until the server's first payment stores 1250 as a double.
        AppStart.waitFor("the new amount stored", () -> detail("bankapproval", "userId", "1001", "approvalId", id)
                .getAsJsonArray("payments").get(0).getAsJsonObject().get("payAmount").getAsDouble() == 1250);

        AppStart.waitFor("the plan shown again", () -> page() instanceof BankApprovalDetailFragment
                && ((RecyclerView) view(R.id.recycleAccountList)).getChildCount() > 1);
        ((RecyclerView) view(R.id.recycleAccountList)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's payments array must be exactly one line shorter than before.
        AppStart.waitFor("the deleted line gone", () -> detail("bankapproval", "userId", "1001", "approvalId", id)
                .getAsJsonArray("payments").size() == lines - 1);
    }

    @Test
    public void expenseDemandIsDeclinedBySwipingItsRow() {
        openList("FM");
        RecyclerView list = rows(ExpenseApprovalListFragment.class);
        int open = openCount("expenseapprovals");

        swipe(list, 0, false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The exact confirmation message for the first open expense, built from its person, amount
        // and currency.
        assertEquals("Burak Aydın adlı personelin 2120.0 TRY tutarlı masraf talebini reddetmek istediğinize emin misiniz?",
                String.valueOf(shadowOf(confirm).getMessage()));
        // Confirms the decline.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the declined expense to leave the open list", () -> openCount("expenseapprovals") == open - 1);
        // Expects the swiped row to be record EX3, now under the decided records.
        assertEquals("Reddedildi", decided("expenseapprovals", "expId", "EX3").get("expStatus").getAsString());
    }

    @Test
    public void expenseDemandDetailListsItsItems() {
        openList("FM");
        AppStart.waitFor("the expense list", () -> page() instanceof ExpenseApprovalListFragment && page().getView() != null);
        // Shows records of every status before a row is tapped.
        view(R.id.btn_status_all).performClick();
        RecyclerView list = rows(ExpenseApprovalListFragment.class);

        tap(list, 0);
        AppStart.waitFor("the expense demand's items", () -> page() instanceof ExpenseApprovalFragment
                && ((RecyclerView) view(R.id.recylerExpenseItems)).getChildCount() > 0);
        // The expense items list must show the expected item text.
        assertTrue(CrmHost.texts(view(R.id.recylerExpenseItems)).contains("Satın Alma Faturası"));
    }

    @Test
    public void vehicleTaskIsDeclinedFromItsRoutePage() {
        // vehicle tasks open only with location allowed and on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Turns the device's location mode on, alongside the granted permissions.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        openList("VT");
        RecyclerView list = rows(TalleBexListFragment.class);
        int open = openCount("vehicletaskapprovals");

        tap(list, 0);
        AppStart.waitFor("the vehicle task's page", () -> page() instanceof TalleBexApprovalFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        String id = page().getArguments().getString("vehTaskAppId");
        // The closing note stays hidden while the task is still open.
        assertFalse(view(R.id.close_info).isShown());
        view(R.id.btn_decline).performClick();
        // Confirms the decline in the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the declined task to leave the open list", () -> openCount("vehicletaskapprovals") == open - 1);
        // Found among decided records by the id the page was opened with.
        JsonObject task = decided("vehicletaskapprovals", "id", id);
        assertEquals("2", task.get("conf").getAsString());
        assertEquals("1", task.get("statu").getAsString());

        // the decided tasks: the declined one reads as declined, its page without the buttons
        AppStart.waitFor("the task list", () -> page() instanceof TalleBexListFragment && page().getView() != null);
        AppStart.idle(Duration.ofMillis(500)); // the list's own reload answers before the tap, as a user sees it first
        // Switches the list to the decided filter.
        view(R.id.btn_status_accepted).performClick();
        AppStart.waitFor("the declined task's row", () -> CrmHost.texts(view(R.id.recycleAppList)).contains("Reddedildi"));
        RecyclerView decidedList = (RecyclerView) view(R.id.recycleAppList);
        // Taps the first drawn row whose text shows the declined status, by its adapter position.
        for (int i = 0; i < decidedList.getChildCount(); i++) {
            if (CrmHost.texts(decidedList.getChildAt(i)).contains("Reddedildi")) {
                tap(decidedList, decidedList.getChildAdapterPosition(decidedList.getChildAt(i)));
                break;
            }
        }
        AppStart.waitFor("the declined task's page", () -> page() instanceof TalleBexApprovalFragment
                && view(R.id.close_info).isShown() && ((TextView) view(R.id.close_info)).length() > 0);
        // A decided task's page shows its closing note and hides the accept button.
        assertEquals("Araç Görev Talebi Reddedilmiştir.", text(view(R.id.close_info)));
        assertFalse(view(R.id.btn_accept).isShown());
    }

    @Test
    public void eInvoiceShowsItsWorkflowAndIsApprovedFromItsGeneralTab() {
        openList("BA");
        RecyclerView list = rows(EInvoiceApprovalListFragment.class);
        int open = openCount("einvoiceapprovals");

        tap(list, 0);
        AppStart.waitFor("the e-invoice's workflow rows", () -> page() instanceof ApprovalDetailFragment
                && tabRows(EInvoiceLogFragment.class, R.id.recyclerLogs, 1));
        AppStart.waitFor("the e-invoice's general page", () -> tab(EInvoiceApprovalFragment.class).getView() != null
                && ((TextView) tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.invoice_party)).length() > 0);
        // Kept to find the decided record later, since the page's id is not read here.
        String party = text(tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.invoice_party));
        tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved e-invoice to leave the open list", () -> openCount("einvoiceapprovals") == open - 1);
        // E-invoice records keep their status text in wfDesc.
        assertEquals("Onaylandı", decided("einvoiceapprovals", "partyName", party).get("wfDesc").getAsString());
    }

    @Test
    public void staffRequestIsApprovedFromItsDetailPage() {
        openList("PT");
        RecyclerView list = rows(StaffApprovalFragment.class);
        int open = openCount("staffapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        AppStart.waitFor("the staff request's detail", () -> page() instanceof StaffApprovalDetailFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        // a request for a new position comes without a position date
        assertEquals(main.getString(R.string.new_pos), text(view(R.id.tv_position)));
        // The staff date is shown in day-month-year form with dashes.
        assertEquals("04-01-2027", text(view(R.id.tv_staff_date)));
        // The detail page's argument names the request being approved.
        String id = page().getArguments().getString("requestId");
        view(R.id.fab_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved request to leave the open list", () -> openCount("staffapprovals") == open - 1);
        assertEquals("Onaylandı", decided("staffapprovals", "id", id).get("approvalStatus").getAsString());
    }

    // The staff request's detail left as soon as it opens, before its answers come
    @Test
    public void staffRequestDetailIsLeftBeforeItLoads() {
        openList("PT");
        RecyclerView list = rows(StaffApprovalFragment.class);
        // Pauses a second, then taps row 0 without waiting for anything to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppStart.tapFirstClickable(list.findViewHolderForAdapterPosition(0).itemView));
        // Commits the fragment change at once, so the detail page is current before any of its
        // answers arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(page() instanceof StaffApprovalDetailFragment);
        // Going back straight away leaves the detail's requests still pending.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // A second of idle lets those late answers arrive; the list must still be on screen
        // afterwards.
        AppStart.idle(Duration.ofSeconds(1));
        assertTrue(page() instanceof StaffApprovalFragment);
    }

    @Test
    public void salesOrderShowsItsWorkflowAndIsApprovedFromItsDetailTab() {
        openList("SA");
        RecyclerView list = rows(SalesOrderListFragment.class);
        int open = openCount("salesorderapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        AppStart.waitFor("the sales order's workflow rows", () -> page() instanceof OrderDetailTabFragment
                && tabRows(SaleOrderLogFragment.class, R.id.recyclerLogs, 2));
        // The log must include the row of the expected approver still waiting.
        assertTrue(CrmHost.texts(tab(SaleOrderLogFragment.class).getView()).contains("Ahmet Yılmaz - Onay Bekliyor"));
        AppStart.waitFor("the sales order's general page", () -> tab(SaleOrderApprovalFragment.class).getView() != null
                && tab(SaleOrderApprovalFragment.class).getView().findViewById(R.id.fab_accept).isShown());
        tab(SaleOrderApprovalFragment.class).getView().findViewById(R.id.fab_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved order to leave the open list", () -> openCount("salesorderapprovals") == open - 1);
    }

    @Test
    public void trackedDocumentOpensWithItsWorkflowTab() {
        openList("DT");
        RecyclerView list = rows(DocTrackingApprovalFragment.class);

        tap(list, 0);
        AppStart.waitFor("the document's workflow rows", () -> page() instanceof DocTrackDetailFragment
                && tabRows(DocTrackingLogFragment.class, R.id.recyclerLogs, 1));
        AppStart.waitFor("the document's general page", () -> tab(DocTrackFragment.class).getView() != null
                && ((TextView) tab(DocTrackFragment.class).getView().findViewById(R.id.doc_number)).length() > 0);
        // Assumes row 0 is the server's first open record and compares its document number with
        // the general tab.
        assertEquals(records("doctrackingapprovals", "0")[0].get("docNumber").getAsString(),
                text(tab(DocTrackFragment.class).getView().findViewById(R.id.doc_number)));
    }

    @Test
    public void boardDecisionShowsItsOwnDocumentsAndIsDeclined() {
        openList("TD");
        RecyclerView list = rows(ApprovalListFragment.class);
        int open = openCount("decisionapprovals");

        tap(list, 0);
        // the documents tab lists the decision's own documents only
        AppStart.waitFor("the decision's documents", () -> page() instanceof DetailTabsFragment
                && tabRows(DecisionDocumentFragment.class, R.id.recyclerLogs, 1));
        String docId = page().getArguments().getString("docId");
        // Counts this decision's documents straight from the server, for company code MEP and this
        // docId.
        int documents = new Gson().fromJson(ask("decisiondoclist", "userId", "1001", "compCode", "MEP", "docId", docId).getData(), Object[].class).length;
        assertEquals(1, documents);
        // The documents tab must show exactly that count.
        assertEquals(documents, ((RecyclerView) tab(DecisionDocumentFragment.class).getView().findViewById(R.id.recyclerLogs)).getAdapter().getItemCount());

        AppStart.waitFor("the decision's general page", () -> tab(DecisionDetailFragment.class) != null && tab(DecisionDetailFragment.class).getView() != null);
        tab(DecisionDetailFragment.class).getView().findViewById(R.id.fab_decline).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input)).setText("Bütçe yok");
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined decision to leave the open list", () -> openCount("decisionapprovals") == open - 1);

        // each decision list then on screen, the one the decline opens too, shows each open decision once
        AppStart.waitFor("the decision list again", () -> page() instanceof ApprovalListFragment && page().getView() != null);
        // Checks every ApprovalListFragment the manager holds, not only the one in content_frame.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof ApprovalListFragment) {
                RecyclerView rows = shown.getView().findViewById(R.id.recycleAppList);
                // Waits for at least open - 1 rows, idles a second so late answers land, then
                // requires exactly open - 1, so a row shown twice fails.
                AppStart.waitFor("the decision list's rows", () -> rows.getAdapter().getItemCount() >= open - 1);
                AppStart.idle(Duration.ofSeconds(1));
                assertEquals(open - 1, rows.getAdapter().getItemCount());
            }
        }
    }

    // "accepted" tapped and "open" right after, before the first answer: each list shows the open records, each once
    @Test
    public void decisionAndVehicleTaskListsShowOnlyTheLastStatusTapped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        openList("TD");
        // The decision list must end with exactly the server's open count after both status taps.
        assertEquals(openCount("decisionapprovals"), rowsAfterTwoStatuses(ApprovalListFragment.class, openCount("decisionapprovals")));
        // Goes back to the overview through the drawer without restarting the app.
        main.findViewById(R.id.approval_lay).performClick();
        AppStart.waitFor("the approval overview's tile VT", () -> page() instanceof ApprovalFragment && page().getView() != null
                && page().getView().findViewWithTag("VT") != null && page().getView().findViewWithTag("VT").isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opens the vehicle task list from its tile for the same check.
        page().getView().findViewWithTag("VT").findViewById(R.id.g_holder).performClick();
        assertEquals(openCount("vehicletaskapprovals"), rowsAfterTwoStatuses(TalleBexListFragment.class, openCount("vehicletaskapprovals")));
    }

    /** The rows the list holds once "accepted" and then "open" are tapped and the answers are in. */
    private int rowsAfterTwoStatuses(Class<? extends Fragment> pageClass, int open) {
        rows(pageClass);
        // Accepted and open are clicked back to back, before any answer arrives; the list must end
        // up showing only the second choice.
        view(R.id.btn_status_accepted).performClick();
        view(R.id.btn_status_open).performClick();
        RecyclerView list = (RecyclerView) view(R.id.recycleAppList);
        // Waits for at least the open count, idles a second so any late answer lands, then returns
        // the final count for an exact comparison.
        AppStart.waitFor("the open rows", () -> list.getAdapter().getItemCount() >= open);
        AppStart.idle(Duration.ofSeconds(1));
        return list.getAdapter().getItemCount();
    }

    @Test
    public void pushMessageTappedOpensTheBankPaymentItNames() {
        main = AppStart.start();
        // The first open bank payment's id, which the push message names.
        String id = records("bankapprovals", "0")[0].get("id").getAsString();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Onay bekleyen ödeme");
        data.put("body", "Yeni bir banka ödeme talebi var.");
        data.put("type", "FR");
        data.put("id", id);
        // Delivers the message straight to the service; type FR and the id pick the page it leads
        // to.
        Robolectric.setupService(PushMessagingService.class).deliver(new RemoteMessage(data));

        // The first notification the service posted.
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        try {
            // Sending the content intent acts like tapping the notification.
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The tap goes through SplashActivity first, then MainActivity opens again and becomes
        // main.
        AppStart.next(SplashActivity.class);
        main = AppStart.next(MainActivity.class);

        AppStart.waitFor("the payment's detail", () -> page() instanceof BankApprovalDetailFragment
                && ((TextView) view(R.id.head_head)).length() > 0);
        // The detail page must be the one for the payment id the push named.
        assertEquals(id, page().getArguments().getString("bankApprovalId"));
    }
}
