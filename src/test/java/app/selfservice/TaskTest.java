/*
 * Drives the task list opened from its dashboard tile. It covers the own and assigned tabs, the
 * status boxes with their counts, the search field, and a task's detail with its delete, close,
 * edit and new-task dialogs. Helpers open the list, switch to the assigned tab when asked and tap
 * a row; each step polls the main looper until progress views hide or expected rows appear. Every
 * test runs at a configured height of 1000dp, and the RealSpinners rule makes spinners report
 * selections as on a device.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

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

/** The task list (dashboard tile taskList) and a task's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TaskTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /**
     * The rule sets a system property before each test and clears it after, so the detail's result
     * spinner reports a selection only when it changes.
     */
    @Rule
    public final ScreenHost.RealSpinners spinners = new ScreenHost.RealSpinners();

    /**
     * The one-element array hands the ScreenHost back to the caller while the method returns the
     * list's root view; callers read hostOut[0] afterwards for the activity or the snackbar.
     */
    private static View openList(ScreenHost[] hostOut) {
        ScreenHost host = ScreenHost.fromDashboard(R.id.taskList);
        hostOut[0] = host;
        View root = host.screen();
        waitForList(root);
        return root;
    }

    /**
     * Both conditions must hold: the progress view gone alone does not mean rows are laid out, and
     * later row reads rely on at least one child being there.
     */
    private static void waitForList(View root) {
        ScreenHost.waitFor("the tasks", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE
                && ((RecyclerView) root.findViewById(R.id.recycleTaskList)).getChildCount() > 0);
    }

    /** My tasks, then the tasks I assigned by their status boxes (counted and filtered), searched. */
    @Test
    public void listsMyTasksAndTasksIAssignedByStatus() {
        ScreenHost[] host = new ScreenHost[1];
        View root = openList(host);
        List<String> rows = ScreenHost.rows(root, R.id.recycleTaskList);
        assertTrue(rows.toString(), rows.contains("Aralık satış raporu"));
        assertFalse(rows.toString(), rows.contains("Tedarikçi takibi"));

        // Switching tabs loads the assigned tasks. The wait requires both the assigned row and a
        // late count of "1", so the status counters are filled before they are read.
        root.findViewById(R.id.tabOtherTask).performClick();
        ScreenHost.waitFor("the tasks I assigned", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains("Tedarikçi takibi")
                && "1".equals(CrmHost.text(root, R.id.lateText)));
        // Each expected count is paired with a box by position: endTodayText "0", notStartText
        // "1", resumeText "1".
        assertEquals(List.of("0", "1", "1"), List.of(CrmHost.text(root, R.id.endTodayText), CrmHost.text(root, R.id.notStartText), CrmHost.text(root, R.id.resumeText)));
        root.findViewById(R.id.lateButton).performClick();
        ScreenHost.waitFor("the late tasks", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains("Fatura mutabakatı")
                && !ScreenHost.rows(root, R.id.recycleTaskList).contains("Tedarikçi takibi"));
        root.findViewById(R.id.notStartButton).performClick();
        ScreenHost.waitFor("the tasks not started", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains("Tedarikçi takibi")
                && !ScreenHost.rows(root, R.id.recycleTaskList).contains("Fatura mutabakatı"));
        // Tapping the same status box a second time lifts its filter, so the late task shows again
        // alongside the others.
        root.findViewById(R.id.notStartButton).performClick();
        ScreenHost.waitFor("all the tasks I assigned", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains("Fatura mutabakatı"));

        ((SearchView) CrmHost.actionView(host[0].activity(), R.id.searchBar)).setQuery("tedar", false);
        // A fixed idle is used here instead of a wait, so the assertions below prove that a
        // non-matching row is gone, not merely that a matching one appeared.
        ScreenHost.idle(Duration.ofMillis(100));
        rows = ScreenHost.rows(root, R.id.recycleTaskList);
        assertTrue(rows.toString(), rows.contains("Tedarikçi takibi"));
        assertFalse(rows.toString(), rows.contains("Fatura mutabakatı"));
    }

    /**
     * With assignedByMe true the row is looked for under the assigned tab, since the first test
     * shows such a row absent from the default tab. The detail is returned only after its texts
     * contain the subject.
     */
    private static View openTask(ScreenHost[] host, String subject, boolean assignedByMe) {
        View root = openList(host);
        if (assignedByMe) {
            root.findViewById(R.id.tabOtherTask).performClick();
            ScreenHost.waitFor("the tasks I assigned", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains(subject));
        }
        View detail = openRow(host, root, subject);
        assertTrue(ScreenHost.texts(detail).toString(), ScreenHost.texts(detail).contains(subject));
        return detail;
    }

    /** Taps the task's row and waits for its detail. */
    private static View openRow(ScreenHost[] host, View root, String subject) {
        // CrmHost.tapRowTo returns the view the tap opens. Waiting until its progress view is gone
        // is what makes the detail fields readable.
        View detail = CrmHost.tapRowTo(host[0].activity(), R.id.recycleTaskList, subject);
        ScreenHost.waitFor("the task", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void opensATaskIMadeAndDeletesIt() {
        ScreenHost[] host = new ScreenHost[1];
        View detail = openTask(host, "Müşteri listesi güncelleme", false);

        // Deleting asks first: the confirmation message is checked and then confirmed, and success
        // is reported by a second dialog rather than a snackbar.
        detail.findViewById(R.id.taskDelete).performClick();
        assertEquals("İşi Silmek İstediğinize Emin Misiniz?", ScreenHost.dialogMessage());
        ScreenHost.confirm();
        ScreenHost.waitFor("the deletion", () -> "Atanan İş Silindi.".equals(ScreenHost.dialogMessage()));

        // The list is read again through host.screen() because the deletion brings a list back on
        // top of content_frame; the root fetched before the task was opened is not reused.
        View list2 = host[0].screen();
        waitForList(list2);
        assertFalse(ScreenHost.rows(list2, R.id.recycleTaskList).contains("Müşteri listesi güncelleme"));
    }

    /** A task for a colleague; its owner is the one picked, and the next form still suggests everyone. */
    @Test
    public void assignsANewTask() {
        ScreenHost[] host = new ScreenHost[1];
        View root = openList(host);
        root.findViewById(R.id.fab_add).performClick();
        // The new-task form is a dialog rather than a fragment, so it is found as Robolectric's
        // latest dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Kasım kapanış raporu");
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Kasım ayının kapanış raporu hazırlanacak.");
        // ScreenHost.pick types the prefix, waits for the dropdown and completes with its first
        // suggestion, so the owner is the first match for "Ayş".
        ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ayş");
        dialog.findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the saved task", () -> "İş ekleme işlemi başarılı.".equals(host[0].snackbar()));
        ScreenHost.waitFor("the new task in the list", () -> ScreenHost.rows(root, R.id.recycleTaskList).contains("Kasım kapanış raporu"));

        // A second form opened right after must start empty. Its owner field shows only the hint,
        // and typing another prefix still yields suggestions from everyone, the first being a
        // different person.
        root.findViewById(R.id.fab_add).performClick();
        android.widget.AutoCompleteTextView owner = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.taskOwner);
        assertEquals(owner.getContext().getString(R.string.hint_task_owner), String.valueOf(owner.getHint()));
        owner.setText("Eli");
        ScreenHost.waitFor("the suggestions", () -> owner.getAdapter().getCount() > 0);
        assertEquals("Elif Şahin", ((valvotec.model.Profile) owner.getAdapter().getItem(0)).getName());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        View detail = openRow(host, root, "Kasım kapanış raporu");
        assertEquals("Ayşe Demir", CrmHost.text(detail, R.id.person_name));
        // The idle gives queued work time to run; no dialog may be shown after the detail of the
        // saved task has opened.
        ScreenHost.idle(Duration.ofMillis(300));
        assertEquals(null, ScreenHost.dialogMessage());
    }

    @Test
    public void closesATaskWithAResult() {
        View detail = openTask(new ScreenHost[1], "Aralık satış raporu", false);
        // The result inputs must be visible for this task. Position 2 of the status spinner,
        // together with the typed description and end date, is what approveTask sends.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.setResultLayout).getVisibility());
        ((android.widget.Spinner) detail.findViewById(R.id.endTaskStatus)).setSelection(2);
        ((android.widget.TextView) detail.findViewById(R.id.endTaskDesc)).setText("Rapor gönderildi.");
        ((android.widget.TextView) detail.findViewById(R.id.endTaskDate)).setText("15-12-2026 10:00");
        detail.findViewById(R.id.approveTask).performClick();
        ScreenHost.waitFor("the update", () -> "Güncelleme işlemi tamamlanmıştır.".equals(ScreenHost.dialogMessage()));
        // The waits run in sequence: first the success dialog, then the result layout turning
        // visible, after which the status and result texts are read.
        ScreenHost.waitFor("the closed task", () -> detail.findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE);
        assertEquals("Tamamlandı", String.valueOf(((android.widget.TextView) detail.findViewById(R.id.taskStatus)).getText()));
        assertEquals("Rapor gönderildi.", String.valueOf(((android.widget.TextView) detail.findViewById(R.id.resultDesc)).getText()));
    }

    @Test
    public void editsATaskIMade() {
        // The edit changes only the description; the assignee shown afterwards must still be the
        // one the task had.
        View detail = openTask(new ScreenHost[1], "Tedarikçi takibi", true);
        detail.findViewById(R.id.taskEdit).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Tedarikçi sözleşmeleri takip edilecek.");
        dialog.findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the edited task", () -> "Tedarikçi sözleşmeleri takip edilecek.".equals(
                String.valueOf(((android.widget.TextView) detail.findViewById(R.id.taskDesc)).getText())));
        assertEquals("Zeynep Çelik", String.valueOf(((android.widget.TextView) detail.findViewById(R.id.taskAssigned)).getText()));
    }

    /** A search with an "i" finds its task, and still applies once the tab changes. */
    @Test
    public void aSearchWithAnIFindsItsTaskAndOutlivesATabChange() {
        ScreenHost[] host = new ScreenHost[1];
        View root = openList(host);
        ((SearchView) CrmHost.actionView(host[0].activity(), R.id.searchBar)).setQuery("liste", false);
        ScreenHost.idle(Duration.ofMillis(100));
        List<String> rows = ScreenHost.rows(root, R.id.recycleTaskList);
        assertTrue(rows.toString(), rows.contains("Müşteri listesi güncelleme"));
        assertFalse(rows.toString(), rows.contains("Aralık satış raporu"));

        root.findViewById(R.id.tabOtherTask).performClick();
        // The wait ends when the swipe-refresh indicator stops, once the tab's load has finished.
        // The query "liste" is still in the search field, so it must keep the assigned task that
        // lacks it out of the rows.
        ScreenHost.waitFor("the tasks I assigned", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        rows = ScreenHost.rows(root, R.id.recycleTaskList);
        assertFalse(rows.toString(), rows.contains("Tedarikçi takibi"));
    }

    /** The edit form saved as it opened keeps the task's deadline. */
    @Test
    public void anEditKeepsTheDeadline() {
        View detail = openTask(new ScreenHost[1], "Tedarikçi takibi", true);
        String deadline = CrmHost.text(detail, R.id.taskTerminDate);
        // The form is accepted exactly as it opened, so the deadline the update sends comes from
        // the form's prefill. After the update and a half-second idle, the shown deadline must
        // match the one read before.
        detail.findViewById(R.id.taskEdit).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the update", () -> "Güncelleme işlemi tamamlanmıştır.".equals(ScreenHost.dialogMessage()));
        ScreenHost.idle(Duration.ofMillis(500));
        assertEquals(deadline, CrmHost.text(detail, R.id.taskTerminDate));
    }

    /** The owner picked for the last task is not sent again when the next form's owner is left empty. */
    @Test
    public void theNextFormWithoutAnOwnerIsRefused() {
        ScreenHost[] host = new ScreenHost[1];
        View root = openList(host);
        android.app.Dialog dialog = newTask(root, "Ocak bütçe taslağı");
        ScreenHost.pick(dialog.findViewById(R.id.taskOwner), "Ayş");
        dialog.findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the saved task", () -> "İş ekleme işlemi başarılı.".equals(host[0].snackbar()));

        // The second form gets no owner pick and must not reuse the previous one, so accepting it
        // shows the required-fields toast instead of saving.
        dialog = newTask(root, "Şubat bütçe taslağı");
        dialog.findViewById(R.id.btn_accept).performClick();
        assertEquals("Gerekli Alanları Doldurunuz!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Opens the new-task form and types its subject and description. */
    private static android.app.Dialog newTask(View root, String subject) {
        // The FAB opens a fresh dialog each time, and only the latest dialog is taken, so dialogs
        // left from an earlier newTask call are not touched.
        root.findViewById(R.id.fab_add).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText(subject);
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Taslak hazırlanacak.");
        return dialog;
    }
}
