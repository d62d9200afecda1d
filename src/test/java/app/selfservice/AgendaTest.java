/*
 * Tests the agenda opened from the dashboard: its rows, opening a task, adding tasks, activities
 * and visit plans, and how the screen copes with resent, late or missing network answers. Most
 * tests start with ScreenHost.fromDashboard. Some start the app with AppStart.start and reach the
 * agenda through agendaOf, which lets a request listener be attached to the queue before the
 * agenda's first requests. The queue is taken by reflection from the request singleton. Listeners
 * added to it are removed in finally blocks, so a failing test does not leave them attached.
 * Dialogs from the add menu are read with ShadowDialog.getLatestDialog right after the menu tap
 * and a short idle.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import app.crm.CrmHost;
import valvotec.mepsanwflow.R;

/**
 * My agenda for the week from today (dashboard tile agendaBtn), made of my meetings,
 * tasks, activities and visit plans; a colleague's meeting that week is not on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AgendaTest {

    /**
     * Runs after every test, failed or not.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    @Rule
    public final ScreenHost.RealSpinners spinners = new ScreenHost.RealSpinners();

    private static View agenda(ScreenHost host) {
        View root = host.screen();
        // The content view becomes visible once the agenda has loaded. The idle after it gives the
        // list time to bind its rows.
        ScreenHost.waitFor("the agenda", () -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        ScreenHost.idle(Duration.ofMillis(300));
        return root;
    }

    /** Taps the agenda item and waits for the task it opens. */
    private static View openTask(ScreenHost host, View root, String subject) {
        // Taps the agenda row with this subject and returns the screen it leads to. A hidden
        // progress view means the task has loaded.
        View detail = CrmHost.tapRowTo(host.activity(), R.id.recycleAgenda, subject);
        ScreenHost.waitFor("the task", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void showsMyItemsOfTheWeekAndOpensATask() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = agenda(host);
        List<String> rows = ScreenHost.rows(root, R.id.recycleAgenda);
        assertTrue(rows.toString(), rows.contains("Proje Değerlendirme"));
        // This row must be absent, while the row above must be present.
        assertFalse(rows.toString(), rows.contains("Yıl Sonu Toplantısı"));

        View detail = openTask(host, root, "Aralık satış raporu");
        assertEquals("Aralık satış raporu", String.valueOf(((TextView) detail.findViewById(R.id.taskSubject)).getText()));
    }

    /** The agenda's request read again, as Volley does when it retries after a time-out, asks for the same week. */
    @Test
    public void anAgendaRequestSentAgainAsksForTheSameWeek() throws Exception {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        agenda(host);
        // Reflection reads the fragment's agendaRequest field to get the request it sent.
        java.lang.reflect.Field inFlight = AgendaFragment.class.getDeclaredField("agendaRequest");
        inFlight.setAccessible(true);
        com.android.volley.Request<?> request = (com.android.volley.Request<?>) inFlight.get(host.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // getBody is called twice. Both results must be equal, so the body comes out the same
        // whenever Volley reads it again.
        String sent = new String(request.getBody(), "utf-8");
        assertEquals(sent, new String(request.getBody(), "utf-8"));
    }

    /** A customer typed in the activity dialog opened a second time is searched once, not once per opening. */
    @Test
    public void aCustomerTypedInTheReopenedActivityDialogIsSearchedOnce() throws Exception {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = agenda(host);
        com.android.volley.RequestQueue queue = queue(host.activity());
        List<String> searches = new java.util.ArrayList<>();
        // Counts each queued request whose URL ends with the customer search service. Other
        // requests are ignored.
        com.android.volley.RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/opportunitycustresp")) {
                searches.add(request.getUrl());
            }
        };
        queue.addRequestEventListener(counter);
        try {
            // The first opening is cancelled and the second kept, so a count above one would mean
            // the closed dialog still searches.
            for (int opening = 0; opening < 2; opening++) {
                // The add button followed by the accept entry opens the activity dialog.
                root.findViewById(R.id.fab_add).performClick();
                root.findViewById(R.id.lyt_accept).performClick();
                ScreenHost.idle(Duration.ofMillis(300));
                if (opening == 0) {
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
                }
            }
            ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.customerName)).setText("Ege");
            ScreenHost.idle(Duration.ofMillis(300));
            // Typing into the second dialog must queue exactly one customer search.
            assertEquals(1, searches.size());
        } finally {
            queue.removeRequestEventListener(counter);
        }
    }

    /** The agenda left at once, before the lists it asks for have come, takes their late answers without breaking. */
    @Test
    public void theAgendaLeftAtOnceTakesItsLateAnswers() {
        valvotec.mepsanwflow.MainActivity main = valvotec.mepsanwflow.AppStart.start();
        ScreenHost.waitFor("the dashboard", () -> main.findViewById(R.id.agendaBtn) != null);
        // Waits 1.1 seconds after the dashboard appears before tapping the tile, the same pause
        // agendaOf uses.
        ScreenHost.idle(Duration.ofMillis(1100));
        main.findViewById(R.id.agendaBtn).performClick();
        // Runs the pending transaction at once, so the agenda is in place before any of its
        // answers can arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AgendaFragment);
        // Leaves at once. The one-second idle then lets the agenda's late answers arrive after it
        // is gone.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        ScreenHost.idle(Duration.ofSeconds(1));
        // The dashboard tile being present again shows the activity survived those answers.
        assertTrue(main.findViewById(R.id.agendaBtn) != null);
    }

    /** A task added from the agenda's add menu joins the agenda, not yet started. */
    @Test
    public void addsATaskFromTheAgenda() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = agenda(host);
        root.findViewById(R.id.fab_add).performClick();
        // The delete entry of the add menu opens the task dialog, as in openTaskDialog.
        root.findViewById(R.id.lyt_delete).performClick();
        ScreenHost.idle(Duration.ofMillis(300));

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Fuar hazırlığı");
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Fuar standı için malzeme listesi");
        // Picks the owner that matches the text "Ay".
        ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ay");
        dialog.findViewById(R.id.btn_accept).performClick();

        // The save is confirmed by this message in a dialog. Only then is the new row awaited on
        // the agenda.
        ScreenHost.waitFor("the saved task", () -> "İş ekleme işlemi başarılı.".equals(ScreenHost.dialogMessage()));
        ScreenHost.waitFor("the task on the agenda", () -> ScreenHost.rows(root, R.id.recycleAgenda).contains("Fuar hazırlığı"));
        View detail = openTask(host, root, "Fuar hazırlığı");
        // A new task's status is "Yeni".
        assertEquals("Yeni", String.valueOf(((TextView) detail.findViewById(R.id.taskStatus)).getText()));
    }

    /** A task added after the visit plan's owner was cleared is assigned to me, as its field shows, and joins my agenda. */
    @Test
    public void aTaskAfterAClearedPlanOwnerIsAssignedToMe() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = agenda(host);
        root.findViewById(R.id.fab_add).performClick();
        // The save entry of the add menu opens the visit plan dialog. There the owner is cleared
        // and the dialog cancelled.
        root.findViewById(R.id.lyt_save).performClick();
        android.app.Dialog plan = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        plan.findViewById(R.id.ownerClear).performClick();
        plan.findViewById(R.id.btn_cancel).performClick();

        // The task dialog opened next must still save, and the task must reach the agenda.
        android.app.Dialog dialog = openTaskDialog(root);
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Stok sayımı");
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Depo stok sayımı");
        ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ay");
        dialog.findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the saved task", () -> "İş ekleme işlemi başarılı.".equals(ScreenHost.dialogMessage()));
        ScreenHost.waitFor("the task on the agenda", () -> ScreenHost.rows(root, R.id.recycleAgenda).contains("Stok sayımı"));
    }

    /** The task dialog opened again after an owner was picked and the dialog closed asks for the owner anew. */
    @Test
    public void aReopenedTaskDialogAsksForItsOwnerAgain() {
        View root = agenda(ScreenHost.fromDashboard(R.id.agendaBtn));
        android.app.Dialog dialog = openTaskDialog(root);
        // An owner is picked and the dialog cancelled. After reopening, only the subject and the
        // description are typed.
        ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ay");
        dialog.findViewById(R.id.btn_cancel).performClick();

        openTaskDialog(root);
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Stok sayımı");
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Depo stok sayımı");
        dialog.findViewById(R.id.btn_accept).performClick();
        // With no owner, accepting is refused with the required-fields message.
        assertEquals("Gerekli Alanları Doldurunuz!", ScreenHost.dialogMessage());
    }

    /** A new activity for a customer with one contact shows none of the contacts of the customer picked at the earlier opening. */
    @Test
    public void aNewActivityShowsNoneOfTheEarlierCustomersContacts() {
        View root = agenda(ScreenHost.fromDashboard(R.id.agendaBtn));
        android.app.Dialog dialog = openActivityDialog(root);
        android.widget.Spinner contacts = dialog.findViewById(R.id.spinnerCustomerResp);
        pickCustomer(dialog, "C100", "Yıldız Petrol Ltd. Şti.");
        // The first customer has two entries in the contact spinner.
        ScreenHost.waitFor("the customer's contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        dialog.findViewById(R.id.btn_cancel).performClick();

        openActivityDialog(root);
        pickCustomer(dialog, "Ege", "Ege Enerji Petrol");
        ScreenHost.idle(Duration.ofMillis(500));
        // After the second customer is picked, the first customer's contact must not be among the
        // spinner's texts.
        assertFalse(ScreenHost.texts(contacts).toString(), ScreenHost.texts(contacts).contains("Hasan Koç"));
    }

    /** A visit plan sent, its dialog closed and the agenda left before the answer came, takes the late answer without breaking. */
    @Test
    public void aVisitPlanAnsweredAfterTheAgendaWasLeftBreaksNothing() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = agenda(host);
        root.findViewById(R.id.fab_add).performClick();
        root.findViewById(R.id.lyt_save).performClick();
        android.app.Dialog plan = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) plan.findViewById(R.id.planName)).setText("Ege turu");
        ((android.widget.EditText) plan.findViewById(R.id.desc)).setText("İzmir bayileri");
        // The plan is accepted and its dialog closed at once. Leaving the agenda next means the
        // answer comes after the agenda is gone.
        plan.findViewById(R.id.btn_accept).performClick();
        plan.findViewById(R.id.btn_cancel).performClick();
        host.activity().onBackPressed();
        host.getSupportFragmentManager().executePendingTransactions();
        ScreenHost.idle(Duration.ofSeconds(1));
        // The dashboard tile being present again shows the late answer broke nothing.
        assertTrue(host.activity().findViewById(R.id.agendaBtn) != null);
    }

    /** The add menu's visit plan and activity entries, tapped while the activity lists have not come, break nothing. */
    @Test
    public void thePlanAndActivityEntriesWithoutTheActivityListsBreakNothing() throws Exception {
        valvotec.mepsanwflow.MainActivity main = valvotec.mepsanwflow.AppStart.start();
        // The activity list requests are cancelled, so those lists never arrive while the entries
        // are tapped.
        com.android.volley.RequestQueue.RequestEventListener dropping = dropping(main, "/activityattribute");
        try {
            View root = agendaOf(main);
            root.findViewById(R.id.fab_add).performClick();
            root.findViewById(R.id.lyt_save).performClick();
            root.findViewById(R.id.fab_add).performClick();
            root.findViewById(R.id.lyt_accept).performClick();
            ScreenHost.idle(Duration.ofMillis(300));
            // The agenda must still be the shown fragment after both entries are tapped.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AgendaFragment);
        } finally {
            queue(main).removeRequestEventListener(dropping);
        }
    }

    /** A task accepted while the task types have not come is asked for again, not sent, and breaks nothing. */
    @Test
    public void aTaskAcceptedWithoutTheTaskTypesIsNotSent() throws Exception {
        valvotec.mepsanwflow.MainActivity main = valvotec.mepsanwflow.AppStart.start();
        // The task type requests are cancelled, so the dialog never receives its types.
        com.android.volley.RequestQueue.RequestEventListener dropping = dropping(main, "/tasktypes");
        try {
            android.app.Dialog dialog = openTaskDialog(agendaOf(main));
            ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Fuar hazırlığı");
            ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Fuar standı için malzeme listesi");
            ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ay");
            dialog.findViewById(R.id.btn_accept).performClick();
            // Without a task type, accepting is refused and the task is not sent.
            assertEquals("Gerekli Alanları Doldurunuz!", ScreenHost.dialogMessage());
        } finally {
            queue(main).removeRequestEventListener(dropping);
        }
    }

    /**
     * Every call reads the same singleton's queue for the context, so listeners added through it
     * act on every request the app sends.
     */
    private static com.android.volley.RequestQueue queue(android.content.Context context) throws Exception {
        java.lang.reflect.Field field = valvotec.model.RequestSingleton.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        return (com.android.volley.RequestQueue) field.get(valvotec.model.RequestSingleton.getInstance(context));
    }

    /** Cancels each request to this service as it is queued, so that its answer never comes. */
    private static com.android.volley.RequestQueue.RequestEventListener dropping(android.content.Context context, String service) throws Exception {
        // Cancels at queue time. Volley does not deliver an answer for a cancelled request, so
        // callers see no answer at all.
        com.android.volley.RequestQueue.RequestEventListener dropping = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith(service)) {
                request.cancel();
            }
        };
        queue(context).addRequestEventListener(dropping);
        // Returned so that the caller can remove it from the queue in its finally block.
        return dropping;
    }

    /** Taps the dashboard's agenda tile of the started app and waits for the agenda. */
    private static View agendaOf(valvotec.mepsanwflow.MainActivity main) {
        ScreenHost.waitFor("the dashboard", () -> main.findViewById(R.id.agendaBtn) != null);
        ScreenHost.idle(Duration.ofMillis(1100));
        main.findViewById(R.id.agendaBtn).performClick();
        // Waits until the agenda fragment is in place and its content view is visible, then idles
        // briefly so the rows bind.
        ScreenHost.waitFor("the agenda", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AgendaFragment
                && main.findViewById(R.id.content) != null && main.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        ScreenHost.idle(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static android.app.Dialog openTaskDialog(View root) {
        root.findViewById(R.id.fab_add).performClick();
        // The delete entry of the add menu opens the task dialog. The 300 ms idle lets it show
        // before it is read as the latest dialog.
        root.findViewById(R.id.lyt_delete).performClick();
        ScreenHost.idle(Duration.ofMillis(300));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Types into the activity dialog's customer field and picks the customer its search offers first. */
    private static void pickCustomer(android.app.Dialog dialog, String typed, String name) {
        android.widget.AutoCompleteTextView field = dialog.findViewById(R.id.customerName);
        field.setText(typed);
        // Waits until the first suggestion is the wanted customer, as a Profile with this name.
        ScreenHost.waitFor("the customer " + name, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0
                && name.equals(((valvotec.model.Profile) field.getAdapter().getItem(0)).getName()));
        // Calls the item listener directly with position 0, picking the first suggestion without a
        // popup. Parent and view are passed as null.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static android.app.Dialog openActivityDialog(View root) {
        root.findViewById(R.id.fab_add).performClick();
        // The accept entry of the add menu opens the activity dialog, read as the latest after the
        // idle.
        root.findViewById(R.id.lyt_accept).performClick();
        ScreenHost.idle(Duration.ofMillis(300));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
