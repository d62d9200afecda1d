package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.util2.SslUtils;
import valvotec.mepsanwflow.R;

/**
 * C19/C21/C22: the meeting calendar of a day (C21: a colleague added as participant) (dashboard tile meetings), a meeting's detail and its deletion. The meeting is
 * booked for today through the server's own meetingsave first, so the day's calendar holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MeetingTest {

    private static final String NAME = "Bütçe Planlama Toplantısı";

    @Rule
    public final ScreenHost.RealSpinners spinners = new ScreenHost.RealSpinners();

    private static void bookForToday(String userId) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        JsonObject meeting = new JsonObject();
        meeting.addProperty("meetingName", NAME);
        meeting.addProperty("subject", NAME);
        meeting.addProperty("aim", "Gelecek yılın bütçesi");
        meeting.addProperty("startDate", today + " 09:00:00.000");
        meeting.addProperty("endDate", today + " 09:45:00.000");
        meeting.addProperty("startTime", "09:00");
        meeting.addProperty("endTime", "09:45");
        meeting.addProperty("startHour", "09:00");
        meeting.addProperty("endHour", "09:45");
        meeting.addProperty("start", today + "T09:00:00.000Z");
        meeting.addProperty("finish", today + "T09:45:00.000Z");
        meeting.addProperty("addUser", "Ahmet Yılmaz");
        meeting.addProperty("meetingAddUser", "Ahmet Yılmaz");
        meeting.addProperty("addUserCode", userId);
        meeting.addProperty("compCode", "MEP");
        meeting.addProperty("meetStatu", "P");
        meeting.addProperty("actType", "D");
        meeting.addProperty("actKind", "1");
        meeting.addProperty("extOrInt", "IC");
        meeting.addProperty("roomId", "R1");
        meeting.addProperty("participantCount", "1");
        JsonObject holder = new JsonObject();
        holder.add("meeting", meeting);
        JsonObject body = new JsonObject();
        body.addProperty("meetingholder", holder.toString());
        body.addProperty("statu", "0");
        body.addProperty("userId", userId); // the stand-in lists a meeting to the user who stored it
        body.addProperty("companyCode", "MEP");
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://portal.example/workflow/eprofil/meetingsave").openConnection();
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            c.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listsTodaysMeetingOpensItAndDeletesIt() {
        String userId = ScreenHost.logIn().getUserId();
        bookForToday(userId);
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        View root = host.screen();
        ScreenHost.waitFor("today's meetings", () -> ScreenHost.rows(root, R.id.recyclerMeetings).contains(NAME));

        RecyclerView list = root.findViewById(R.id.recyclerMeetings);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenHost.texts(list.getChildAt(i)).contains(NAME)) {
                list.getChildAt(i).findViewById(R.id.lyt_parent).performClick();
            }
        }
        ScreenHost.idle(Duration.ofMillis(100));
        View detail = host.screen();
        ScreenHost.waitFor("the meeting", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("09:00", String.valueOf(((android.widget.TextView) detail.findViewById(R.id.start_time)).getText()));

        // C21: a colleague joins the meeting
        detail.findViewById(R.id.imageButtonAddPersonel).performClick();
        android.app.Dialog pick = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.AutoCompleteTextView name = pick.findViewById(R.id.participantName);
        name.setText("Ay");
        ScreenHost.waitFor("the colleagues", () -> {
            name.showDropDown();
            return name.isPopupShowing() && name.getAdapter().getCount() > 0;
        });
        ScreenHost.idle(Duration.ofMillis(100));
        name.setListSelection(0);
        ScreenHost.idle(Duration.ofMillis(100));
        String picked = String.valueOf(name.getAdapter().getItem(0) instanceof valvotec.model.Profile
                ? ((valvotec.model.Profile) name.getAdapter().getItem(0)).getName() : name.getAdapter().getItem(0));
        name.performCompletion();
        pick.findViewById(R.id.btn_accept).performClick();
        String meetingCode = host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString("meetingId");
        ScreenHost.waitFor("the stored participant", () -> ScreenHost.ask("meeting",
                "{\"userId\":\"" + userId + "\",\"meetingCode\":\"" + meetingCode + "\",\"compCode\":\"MEP\"}").contains(picked));

        detail.findViewById(R.id.fabDelete).performClick();
        assertEquals("Toplantıyı silmek istediğinize emin misiniz?", ScreenHost.dialogMessage());
        ScreenHost.confirm();
        ScreenHost.waitFor("the meeting list", () -> host.screen() != detail);
        View list2 = host.screen();
        ScreenHost.waitFor("the reloaded day", () -> list2.findViewById(R.id.progress).getVisibility() == View.GONE);
        ScreenHost.idle(Duration.ofMillis(200));
        assertFalse(ScreenHost.rows(list2, R.id.recyclerMeetings).contains(NAME));
    }

    /** C20: a meeting booked on the new-meeting form for today (default 07:00-10:00) joins today's calendar. */
    @Test
    public void booksANewMeetingForToday() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.meetings);
        View list = host.screen();
        ScreenHost.waitFor("today's meetings", () -> list.findViewById(R.id.progress).getVisibility() == View.GONE);

        list.findViewById(R.id.newMeeting).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        View form = host.screen();
        ScreenHost.waitFor("the form", () -> form.findViewById(R.id.progress) == null || form.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((android.widget.EditText) form.findViewById(R.id.name)).setText("Yeni Ürün Tanıtımı");
        ((android.widget.EditText) form.findViewById(R.id.subject)).setText("Ürün tanıtımı");
        ((android.widget.EditText) form.findViewById(R.id.desc)).setText("Yeni pompa modelinin tanıtımı");
        form.findViewById(R.id.fabAddMeeting).performClick();

        assertEquals("Katılımcılara mail gönderilsin mi?", ScreenHost.dialogMessage());
        ScreenHost.waitFor("the calendar with the new meeting", () -> host.screen() != form
                && ScreenHost.rows(host.screen(), R.id.recyclerMeetings).contains("Yeni Ürün Tanıtımı"));

        // the booked meeting opens
        RecyclerView list2 = host.screen().findViewById(R.id.recyclerMeetings);
        for (int i = 0; i < list2.getChildCount(); i++) {
            if (ScreenHost.texts(list2.getChildAt(i)).contains("Yeni Ürün Tanıtımı")) {
                list2.getChildAt(i).findViewById(R.id.lyt_parent).performClick();
            }
        }
        ScreenHost.idle(Duration.ofMillis(100));
        View detail = host.screen();
        ScreenHost.waitFor("the booked meeting", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(ScreenHost.texts(detail).toString(), ScreenHost.texts(detail).contains("Ürün tanıtımı"));
    }
}
