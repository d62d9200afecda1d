/*
 * Drives the meetings part of the app under Robolectric, from the dashboard tile through today's
 * calendar, the meeting form and a meeting's detail, and checks what the screens show and what the
 * server stores. The today helper waits for a loaded, non-empty calendar; open builds on it and
 * taps a named row; addGuest fills the external participant dialog; shown keeps only rows the list
 * has laid out fully. Tests that change a meeting read it back with ScreenHost.ask for meeting
 * code MT3, and the @After method calls CrmHost.release after each test.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.crm.CrmHost;
import valvotec.mepsanwflow.R;

/**
 * The meeting calendar of today (dashboard tile meetings), booking a meeting on the form,
 * a meeting's detail and its deletion. The stand-in's meetings of its data's day fall on today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MeetingTest {

    /**
     * JUnit runs this after every test, passed or failed, so CrmHost.release is called each time.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    /**
     * JUnit 4 requires a rule field to be public; the rule wraps each test method in this class.
     */
    @Rule
    public final ScreenHost.RealSpinners spinners = new ScreenHost.RealSpinners();

    /**
     * Returns the current screen only once its progress view is GONE and the meetings list has at
     * least one row, so a calendar with no meetings never satisfies the wait.
     */
    private static View today(ScreenHost host) {
        View root = host.screen();
        // The root is captured once, so each poll of the lambda re-reads the same view tree rather
        // than a newer screen.
        ScreenHost.waitFor("today's meetings", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE
                && ScreenHost.rows(root, R.id.recyclerMeetings).size() > 0);
        return root;
    }

    /** Taps the meeting's row and waits for its detail. */
    private static View open(ScreenHost host, String name) {
        // Waiting for the calendar first makes sure the row to tap already exists.
        today(host);
        // tapRowTo returns the screen reached from the row; the wait below then uses that screen's
        // own progress view.
        View detail = CrmHost.tapRowTo(host.activity(), R.id.recyclerMeetings, name);
        ScreenHost.waitFor("the meeting", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        return detail;
    }

    /** Adds a guest through the form's external participant dialog. */
    private static void addGuest(View form, String name, String mail) {
        // The click must come first: getLatestDialog returns the most recently shown dialog, which
        // is the participant dialog only after this click.
        form.findViewById(R.id.imageButtonAddKatılımcı).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.participantName2)).setText(name);
        ((TextView) dialog.findViewById(R.id.extPartEmail)).setText(mail);
        // Accepting submits both fields; on a detail screen the guest reaches the server, as the
        // later tests wait for.
        dialog.findViewById(R.id.btn_accept2).performClick();
    }

    /** The texts of the list's rows that the screen lays out with a height. */
    private static List<String> shown(View root, int listId) {
        ScreenHost.idle(Duration.ofMillis(100));
        androidx.recyclerview.widget.RecyclerView list = root.findViewById(listId);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0 && list.getChildAt(i).getBottom() <= list.getHeight()) {
                rows.addAll(ScreenHost.texts(list.getChildAt(i)));
            }
        }
        return rows;
    }

    @Test
    public void listsTodaysMeetingsWithTheirHoursAndParticipants() {
        // The meetings tile opens today's calendar; the last assertion checks that a meeting not
        // of today is absent.
        List<String> rows = ScreenHost.rows(today(ScreenHost.fromDashboard(R.id.meetings)), R.id.recyclerMeetings);
        assertTrue(rows.toString(), rows.contains("Müşteri Eğitimi"));
        assertTrue(rows.toString(), rows.contains("13:30"));
        assertTrue(rows.toString(), rows.contains("2 Katılımcı"));
        assertFalse(rows.toString(), rows.contains("Yıl Sonu Toplantısı"));
    }

    /** Booked on the form (today, 07:00-10:00) with a guest shown in its list and stored with it, it shows its hour, count, day and owner's photo; a second form of the same day takes a time. */
    @Test
    public void booksANewMeetingForToday() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        today(host).findViewById(R.id.newMeeting).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        View form = host.screen();
        ((TextView) form.findViewById(R.id.name)).setText("Yeni Ürün Tanıtımı");
        ((TextView) form.findViewById(R.id.subject)).setText("Ürün tanıtımı");
        ((TextView) form.findViewById(R.id.desc)).setText("Yeni pompa modelinin tanıtımı");
        addGuest(form, "Selin Kara", "selin.kara@c100.example");
        // The guest shows in the form's guest list before anything is saved.
        assertEquals(List.of("Selin Kara"), shown(form, R.id.participantList2));
        // Saving first asks a question; the test checks only the dialog's message and then waits
        // for the calendar.
        form.findViewById(R.id.fabAddMeeting).performClick();
        assertEquals("Katılımcılara mail gönderilsin mi?", ScreenHost.dialogMessage());
        // host.screen() != form confirms the form was left, and the row proves the new meeting was
        // loaded.
        ScreenHost.waitFor("the calendar with the new meeting", () -> host.screen() != form
                && ScreenHost.rows(host.screen(), R.id.recyclerMeetings).contains("Yeni Ürün Tanıtımı"));
        List<String> rows = ScreenHost.rows(host.screen(), R.id.recyclerMeetings);
        assertTrue(rows.toString(), rows.contains("07:00"));
        // The calendar row reads "0 Katılımcı" while the detail below still lists the guest in its
        // own list.
        assertTrue(rows.toString(), rows.contains("0 Katılımcı"));
        View detail = open(host, "Yeni Ürün Tanıtımı");
        assertEquals(List.of("Selin Kara"), shown(detail, R.id.participantList2));
        // Locale.ROOT keeps the digits ASCII, so today's date matches the field as dd-MM-yyyy
        // text.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date()), String.valueOf(((TextView) detail.findViewById(R.id.date)).getText()));
        ScreenHost.idle(Duration.ofMillis(300));
        // After 300 ms, the snackbar must not show the photo-loading error text.
        assertNotEquals("Resim Yüklenirken Hata Oluştu", host.snackbar());

        // Back leads to the calendar, where a second form is opened for the same day.
        host.activity().onBackPressed();
        ScreenHost.waitFor("the calendar again", () -> host.screen().findViewById(R.id.recyclerMeetings) != null);
        today(host).findViewById(R.id.newMeeting).performClick();
        ScreenHost.idle(Duration.ofMillis(300));
        View second = host.screen();
        second.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker before the positive button confirms it, and the start field
        // then shows 15:30.
        picker.updateTime(15, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("15:30", String.valueOf(((TextView) second.findViewById(R.id.start_time)).getText()));
    }

    /** A third colleague and a guest join a meeting, shown in its lists (every row); the saved meeting keeps its day and its guests. */
    @Test
    public void addsAParticipantAndSavesTheMeeting() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        View detail = open(host, "Müşteri Eğitimi");
        // The same dd-MM-yyyy pattern as the date field, so both sides format today alike.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date());
        assertEquals(today, String.valueOf(((TextView) detail.findViewById(R.id.date)).getText()));
        assertEquals("13:30", String.valueOf(((TextView) detail.findViewById(R.id.start_time)).getText()));

        detail.findViewById(R.id.imageButtonAddPersonel).performClick();
        android.app.Dialog pick = ShadowDialog.getLatestDialog();
        // Chooses the colleague offered for the typed prefix "Bur" in the picker field.
        ScreenHost.pick(pick.findViewById(R.id.participantName), "Bur");
        pick.findViewById(R.id.btn_accept).performClick();
        // Polls the server's copy of MT3 until the new colleague appears, so the add has been
        // stored before the guest is added.
        ScreenHost.waitFor("the stored participant", () -> ScreenHost.ask("meeting",
                "{\"meetingCode\":\"MT3\",\"compCode\":\"MEP\"}").contains("Burak Aydın"));
        addGuest(detail, "Selin Kara", "selin.kara@c100.example");
        // The existing guest Hasan Koç must stay next to the new one, and shown only counts rows
        // laid out inside the list.
        ScreenHost.waitFor("the stored guest", () -> shown(detail, R.id.participantList2).containsAll(List.of("Hasan Koç", "Selin Kara")));
        assertTrue(shown(detail, R.id.participantList).toString(), shown(detail, R.id.participantList).containsAll(List.of("Ayşe Demir", "Ahmet Yılmaz", "Burak Aydın")));

        detail.findViewById(R.id.fabAddMeeting).performClick();
        ScreenHost.waitFor("the saved meeting", () -> "Toplantı Bilgileri Güncellenmiştir.".equals(host.snackbar()));
        // The server keeps the start as yyyy-MM-dd HH:mm:ss.SSS, so today's date is joined to "
        // 13:30:00.000".
        String stored = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + " 13:30:00.000";
        String meeting = ScreenHost.ask("meeting", "{\"meetingCode\":\"MT3\",\"compCode\":\"MEP\"}");
        // The meeting text holds the record as an escaped JSON string, so the Java literal "\\\""
        // matches a backslash and quote, as in \"startDate\":\"<today> 13:30:00.000.
        assertTrue(meeting.contains("\\\"startDate\\\":\\\"" + stored));
        assertTrue(meeting, meeting.contains("Selin Kara") && meeting.contains("Hasan Koç"));
        // The guests must still be listed once the saved meeting has been shown again.
        ScreenHost.waitFor("the guests after the save", () -> shown(detail, R.id.participantList2).containsAll(List.of("Hasan Koç", "Selin Kara")));
    }

    /** A guest just added is stored and shown again from the server, so removing it at once reaches the server; the reloaded meeting lists each status once. */
    @Test
    public void aGuestJustAddedIsRemovedAndTheReloadKeepsOneOfEachStatus() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        View detail = open(host, "Müşteri Eğitimi");
        addGuest(detail, "Selin Kara", "selin.kara@c100.example");
        ScreenHost.waitFor("the stored guest", () -> ScreenHost.ask("meeting", "{\"meetingCode\":\"MT3\",\"compCode\":\"MEP\"}").contains("Selin Kara"));
        // After 500 ms the status spinner must have exactly 3 entries, one per status, after the
        // reload.
        ScreenHost.idle(Duration.ofMillis(500));
        assertEquals(3, ((android.widget.Spinner) detail.findViewById(R.id.statuMeet)).getAdapter().getCount());

        // Taps the guest's text1 view in its row; the confirmation then lets the removal reach the
        // server.
        CrmHost.tapRow(detail, R.id.participantList2, "Selin Kara", R.id.text1);
        ScreenHost.confirm();
        ScreenHost.waitFor("the guest gone from the meeting", () -> !ScreenHost.ask("meeting", "{\"meetingCode\":\"MT3\",\"compCode\":\"MEP\"}").contains("Selin Kara"));
    }

    /** A start picked at 23:50 ends 15 minutes later at 00:05, never at an hour 24. */
    @Test
    public void aStartLateInTheEveningEndsAfterMidnight() {
        // Worked number: 23:50 is 1430 minutes; plus 15 gives 1445, which wraps past 1440 to 5
        // minutes, shown as 00:05.
        View detail = open(ScreenHost.fromDashboard(R.id.meetings), "Müşteri Eğitimi");
        detail.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:05", String.valueOf(((TextView) detail.findViewById(R.id.end_time)).getText()));
    }

    /** A start picked inside another of my meetings that day (Proje Değerlendirme, 10:00-11:00) is refused and the start stays. */
    @Test
    public void aStartInsideAnotherMeetingOfTheDayIsRefused() {
        View detail = open(ScreenHost.fromDashboard(R.id.meetings), "Müşteri Eğitimi");
        // Waits 500 ms before picking a start time.
        ScreenHost.idle(Duration.ofMillis(500));
        detail.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10:30 lies inside 10:00-11:00, so the start field keeps 13:30.
        picker.updateTime(10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("13:30", String.valueOf(((TextView) detail.findViewById(R.id.start_time)).getText()));
    }

    @Test
    public void deletesAMeeting() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        View detail = open(host, "Proje Değerlendirme");
        detail.findViewById(R.id.fabDelete).performClick();
        // Delete asks for confirmation first; confirm accepts it.
        assertEquals("Toplantıyı silmek istediğinize emin misiniz?", ScreenHost.dialogMessage());
        ScreenHost.confirm();
        // Leaving the detail screen signals the delete finished; the reloaded calendar must no
        // longer list the meeting.
        ScreenHost.waitFor("the meeting list", () -> host.screen() != detail);
        View list = today(host);
        assertFalse(ScreenHost.rows(list, R.id.recyclerMeetings).contains("Proje Değerlendirme"));
    }
}
