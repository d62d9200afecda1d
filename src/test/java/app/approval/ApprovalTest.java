package app.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ui.SwipeActionCallback;
import app.util2.SslUtils;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;

/**
 * Part H (my approvals): each job reached from the app's start (AppStart logs in as the stand-in's
 * approver 1001), the list opened as the overview's tiles open it (MainActivity.openListByType),
 * checked against the records the server's stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    private FragmentActivity main;

    /** The approval list of a type code, opened as the overview's tile opens it. */
    private Fragment openList(String code) {
        MainActivity activity = AppStart.start();
        main = activity;
        activity.openListByType("approval", code, null);
        AppStart.idle(Duration.ofMillis(50));
        return page();
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /** Waits until the page's list shows rows, and returns it. */
    private RecyclerView rows(Class<? extends Fragment> pageClass) {
        AppStart.waitFor("rows on " + pageClass.getSimpleName(), () -> pageClass.isInstance(page()) && page().getView() != null
                && ((RecyclerView) view(R.id.recycleAppList)).getChildCount() > 0);
        return (RecyclerView) view(R.id.recycleAppList);
    }

    /** Taps a row where its adapter listens for taps (a second after the last tap: lists drop quicker ones). */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue("row " + position + " takes taps", tapFirstClickable(row));
        AppStart.idle(Duration.ofMillis(50));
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

    /** Ends a swipe on a row as ItemTouchHelper does, through the page's SwipeActionCallback. */
    private void swipe(RecyclerView list, int position, int direction) throws IllegalAccessException {
        for (Field field : page().getClass().getDeclaredFields()) {
            if (field.getType() == SwipeActionCallback.class) {
                field.setAccessible(true);
                ((SwipeActionCallback) field.get(page())).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
            }
        }
        AppStart.idle(Duration.ofMillis(50));
    }

    /** The page of a tabbed detail screen, by its class. */
    private <T extends Fragment> T tab(Class<T> tabClass) {
        for (Fragment child : page().getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(child)) {
                return tabClass.cast(child);
            }
        }
        return null;
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    /** Asks the stand-in directly, the way the app does (JSON body, shipped certificate). */
    private static GeneralResponse ask(String path, String... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://extranet.example/workflow/eprofil/" + path).openConnection();
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), GeneralResponse.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject[] records(String path, String status) {
        return new Gson().fromJson(ask(path, "userId", "1001", "status", status, "first", "0", "last", "100").getData(), JsonObject[].class);
    }

    private static int openCount(String path) {
        return new Gson().fromJson(ask(path, "userId", "1001", "status", "0", "first", "0", "last", "100").getData(), Object[].class).length;
    }

    @Test
    public void overviewCountsWhatWaitsAndItsTileOpensTheList() {
        main = AppStart.start();
        main.findViewById(R.id.approval_lay).performClick();
        AppStart.waitFor("the approval overview's tiles", () -> page() instanceof ApprovalFragment
                && page().getView().findViewWithTag("IA") != null && page().getView().findViewWithTag("IA").isShown());
        View tile = page().getView().findViewWithTag("IA");
        assertEquals(String.valueOf(openCount("permisapprovals")), text(tile.findViewById(R.id.g_countq)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile.findViewById(R.id.g_holder).performClick();
        rows(PermissionApprovalFragment.class);
    }

    @Test
    public void leaveRequestIsApprovedFromItsDetailPage() {
        openList("IA");
        RecyclerView list = rows(PermissionApprovalFragment.class);
        int open = openCount("permisapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        AppStart.waitFor("the leave request's detail", () -> page() instanceof PermissionDetailFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        view(R.id.btn_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the leave list without the approved request", () -> page() instanceof PermissionApprovalFragment
                && openCount("permisapprovals") == open - 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
    }

    @Test
    public void advanceRequestIsApprovedBySwipingItsRow() throws Exception {
        openList("AT");
        RecyclerView list = rows(AdvanceApprovalFragment.class);
        int open = openCount("advanceapprovals");
        assertEquals(open, list.getAdapter().getItemCount());
        String id = records("advanceapprovals", "0")[0].get("id").getAsString();

        swipe(list, 0, ItemTouchHelper.RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_app).performClick();

        AppStart.waitFor("the approved advance to leave the open list", () -> openCount("advanceapprovals") == open - 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
        // no description typed: the "no description" text is sent in its place
        String stored = null;
        for (JsonObject decided : records("advanceapprovals", "1")) {
            if (decided.get("id").getAsString().equals(id)) {
                stored = decided.get("descApprove").getAsString();
            }
        }
        assertEquals(main.getString(R.string.notDesc), stored);
    }

    @Test
    public void bankPaymentIsDeclinedBySwipingItsRow() throws Exception {
        openList("FR");
        RecyclerView list = rows(BankApprovalFragment.class);
        int open = openCount("bankapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        swipe(list, 0, ItemTouchHelper.LEFT);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bt_dec).performClick();

        AppStart.waitFor("the declined payment to leave the open list", () -> openCount("bankapprovals") == open - 1);
    }

    @Test
    public void boardDecisionIsDeclinedFromItsDetailTabs() {
        openList("TD");
        RecyclerView list = rows(ApprovalListFragment.class);
        int open = openCount("decisionapprovals");

        tap(list, 0);
        AppStart.waitFor("the decision's general page", () -> page() instanceof DetailTabsFragment
                && tab(DecisionDetailFragment.class) != null && tab(DecisionDetailFragment.class).getView() != null);
        tab(DecisionDetailFragment.class).getView().findViewById(R.id.fab_decline).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input)).setText("Bütçe yok");
        dialog.findViewById(R.id.btn_accept).performClick();

        // after the decision the decision list is shown again, without it (declined: the published
        // decisions stay as they are)
        AppStart.waitFor("the decision list", () -> page() instanceof ApprovalListFragment);
        assertEquals(open - 1, openCount("decisionapprovals"));
    }

    @Test
    public void purchaseDemandIsApprovedFromItsDetailPage() {
        openList("RB");
        RecyclerView list = rows(PurchaseApprovalFragment2.class);
        int open = openCount("purchaseapprovals");

        tap(list, 0);
        AppStart.waitFor("the purchase demand's detail", () -> page() instanceof PurchaseApprovalFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        view(R.id.btn_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved demand to leave the open list", () -> openCount("purchaseapprovals") == open - 1);
    }

    @Test
    public void bankPaymentDetailShowsItsPlanFromTheList() {
        openList("FR");
        RecyclerView list = rows(BankApprovalFragment.class);

        tap(list, 0);
        AppStart.waitFor("the bank payment's detail", () -> page() instanceof BankApprovalFragment2
                && ((TextView) view(R.id.head_head)).length() > 0);
    }

    @Test
    public void eInvoiceOpensWithItsWorkflowTab() {
        openList("BA");
        RecyclerView list = rows(EInvoiceApprovalFragment2.class);

        tap(list, 0);
        AppStart.waitFor("the e-invoice's workflow rows", () -> page() instanceof ApprovalDetailFragment
                && tab(EInvoiceLogFragment.class) != null && tab(EInvoiceLogFragment.class).getView() != null
                && ((RecyclerView) tab(EInvoiceLogFragment.class).getView().findViewById(R.id.recyclerLogs)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void expenseDemandIsApprovedBySwipingItsRow() throws Exception {
        openList("FM");
        RecyclerView list = rows(ExpenseApprovalFragment2.class);
        int open = openCount("expenseapprovals");

        swipe(list, 0, ItemTouchHelper.RIGHT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the approved expense to leave the open list", () -> openCount("expenseapprovals") == open - 1);
    }

    @Test
    public void trackedDocumentOpensWithItsWorkflowTab() {
        openList("DT");
        RecyclerView list = rows(DocTrackingApprovalFragment.class);

        tap(list, 0);
        AppStart.waitFor("the document's workflow rows", () -> page() instanceof DocTrackDetailFragment
                && tab(DocTrackingLogFragment.class) != null && tab(DocTrackingLogFragment.class).getView() != null
                && ((RecyclerView) tab(DocTrackingLogFragment.class).getView().findViewById(R.id.recyclerLogs)).getAdapter().getItemCount() > 0);
        AppStart.waitFor("the document's general page", () -> tab(DocTrackFragment.class).getView() != null
                && ((TextView) tab(DocTrackFragment.class).getView().findViewById(R.id.doc_number)).length() > 0);
        assertEquals(records("doctrackingapprovals", "0")[0].get("docNumber").getAsString(),
                text(tab(DocTrackFragment.class).getView().findViewById(R.id.doc_number)));
    }

    @Test
    public void vehicleTaskIsApprovedFromItsRoutePage() {
        // vehicle tasks open only with location allowed and on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        openList("VT");
        RecyclerView list = rows(TalleBexListFragment.class);
        int open = openCount("vehicletaskapprovals");

        tap(list, 0);
        AppStart.waitFor("the vehicle task's page", () -> page() instanceof TalleBexApprovalFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        view(R.id.btn_accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the approved task to leave the open list", () -> openCount("vehicletaskapprovals") == open - 1);
    }

    @Test
    public void notificationOpensTheBankPaymentItNames() {
        MainActivity activity = AppStart.start();
        main = activity;
        String id = new Gson().fromJson(ask("bankapprovals", "userId", "1001", "status", "0", "first", "0", "last", "10").getData(), JsonObject[].class)[0].get("id").getAsString();

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(activity, MainActivity.class).putExtra("type", "FR").putExtra("id", id));

        AppStart.waitFor("the payment's detail", () -> page() instanceof BankApprovalFragment2
                && ((TextView) view(R.id.head_head)).length() > 0);
        assertEquals(id, page().getArguments().getString("bankApprovalId"));
    }

    @Test
    public void expenseDemandDetailListsItsItems() {
        openList("FM");
        AppStart.waitFor("the expense list", () -> page() instanceof ExpenseApprovalFragment2 && page().getView() != null);
        view(R.id.btn_status_all).performClick();
        RecyclerView list = rows(ExpenseApprovalFragment2.class);

        tap(list, 0);
        AppStart.waitFor("the expense demand's items", () -> page() instanceof ExpenseApprovalFragment
                && ((RecyclerView) view(R.id.recylerExpenseItems)).getAdapter() != null
                && ((RecyclerView) view(R.id.recylerExpenseItems)).getAdapter().getItemCount() > 0);
    }

    /** A decided record of an approval list, by a field's value. */
    private static JsonObject decided(String path, String field, String value) {
        for (JsonObject o : records(path, "1")) {
            if (o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        throw new AssertionError("no decided record " + field + "=" + value + " in " + path);
    }

    private static int buyOrders(String filter) {
        return new Gson().fromJson(ask("buyorders", "userId", "1001", "filter", filter, "first", "0", "last", "100").getData(), Object[].class).length;
    }

    @Test
    public void advanceRequestIsDeclinedFromItsDetailPage() {
        openList("AT");
        RecyclerView list = rows(AdvanceApprovalFragment.class);
        int open = openCount("advanceapprovals");

        tap(list, 0);
        AppStart.waitFor("the advance's detail", () -> page() instanceof AdvanceDetailFragment
                && ((TextView) view(R.id.person_name)).length() > 0);
        String id = page().getArguments().getString("advanceApprovalId");
        view(R.id.btn_decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined advance to leave the open list", () -> openCount("advanceapprovals") == open - 1);
        assertEquals("Reddedildi", decided("advanceapprovals", "id", id).get("status").getAsString());
    }

    @Test
    public void eInvoiceIsApprovedFromItsGeneralTab() {
        openList("BA");
        RecyclerView list = rows(EInvoiceApprovalFragment2.class);
        int open = openCount("einvoiceapprovals");

        tap(list, open - 1); // the last: the first one's workflow rows serve another test
        AppStart.waitFor("the e-invoice's general page", () -> page() instanceof ApprovalDetailFragment
                && tab(EInvoiceApprovalFragment.class) != null && tab(EInvoiceApprovalFragment.class).getView() != null
                && ((TextView) tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.invoice_party)).length() > 0);
        String party = text(tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.invoice_party));
        tab(EInvoiceApprovalFragment.class).getView().findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved e-invoice to leave the open list", () -> openCount("einvoiceapprovals") == open - 1);
        assertEquals("Onaylandı", decided("einvoiceapprovals", "partyName", party).get("wfDesc").getAsString());
    }

    @Test
    public void purchaseOfferIsApprovedFromItsItemsOffers() {
        openList("PR");
        RecyclerView list = rows(PurchaseOfferFragment.class);
        JsonObject[] open = records("purchaseoffers", "0");
        assertEquals(open.length, list.getAdapter().getItemCount());
        String item = open[0].get("itemCode").getAsString();
        int left = 0;
        for (JsonObject o : open) {
            left += o.get("itemCode").getAsString().equals(item) ? 0 : 1;
        }

        tap(list, 0);
        AppStart.waitFor("the item's offers", () -> page() instanceof PurchaseOfferDetailFragment
                && ((RecyclerView) view(R.id.recylerOffers)).getChildCount() > 0);
        tap((RecyclerView) view(R.id.recylerOffers), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // approving one offer settles the item: all its offers leave the open list
        int rest = left;
        AppStart.waitFor("the item's offers to leave the open list", () -> page() instanceof PurchaseOfferFragment
                && openCount("purchaseoffers") == rest);
    }

    @Test
    public void buyOrderIsApprovedBySwipingItsRow() throws Exception {
        openList("RA");
        RecyclerView list = rows(BuyOrderApprovalFragment2.class);
        int open = buyOrders("0"), accepted = buyOrders("1");
        assertEquals(open, list.getAdapter().getItemCount());

        swipe(list, 0, ItemTouchHelper.RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved order under the accepted filter", () -> buyOrders("0") == open - 1
                && buyOrders("1") == accepted + 1
                && ((RecyclerView) view(R.id.recycleAppList)).getAdapter().getItemCount() == open - 1);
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
        String id = page().getArguments().getString("requestId");
        view(R.id.fab_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("Uygundur");
        dialog.findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved request to leave the open list", () -> openCount("staffapprovals") == open - 1);
        assertEquals("Onaylandı", decided("staffapprovals", "id", id).get("approvalStatus").getAsString());
    }

    @Test
    public void salesOrderIsApprovedFromItsDetailTab() {
        openList("SA");
        RecyclerView list = rows(SalesOrderListFragment.class);
        int open = openCount("salesorderapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        AppStart.waitFor("the sales order's general page", () -> page() instanceof OrderDetailTabFragment
                && tab(SaleOrderApprovalFragment.class) != null && tab(SaleOrderApprovalFragment.class).getView() != null
                && tab(SaleOrderApprovalFragment.class).getView().findViewById(R.id.fab_accept).isShown());
        tab(SaleOrderApprovalFragment.class).getView().findViewById(R.id.fab_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the approved order to leave the open list", () -> openCount("salesorderapprovals") == open - 1);
    }

    @Test
    public void salesReturnIsDeclinedFromItsDetailTab() {
        openList("IRA");
        RecyclerView list = rows(ReturnOrderApprovalFragment2.class);
        int open = openCount("returnorderapprovals");
        assertEquals(open, list.getAdapter().getItemCount());

        tap(list, 0);
        AppStart.waitFor("the sales return's general page", () -> page() instanceof OrderDetailTabsFragment
                && tab(ReturnOrderApprovalFragment.class) != null && tab(ReturnOrderApprovalFragment.class).getView() != null
                && tab(ReturnOrderApprovalFragment.class).getView().findViewById(R.id.fab_decline).isShown());
        tab(ReturnOrderApprovalFragment.class).getView().findViewById(R.id.fab_decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();

        AppStart.waitFor("the declined return to leave the open list", () -> openCount("returnorderapprovals") == open - 1);
    }
}
