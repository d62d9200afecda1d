/*
 * Opens the entry/exit log from the dashboard's self-service menu and waits for today's rows. It
 * then picks earlier days on the page's date picker and checks the shown date, the rows and the
 * empty box. Each step polls the main looper through ScreenHost until the screen reflects the
 * server's answer.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.crm.CrmHost;
import valvotec.mepsanwflow.R;

/** The entry/exit movements of a day, opened from the self-service menu of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceLogTest {

    @After
    public void release() {
        // JUnit runs @After methods whether the test passed or failed, so CrmHost is released
        // after every test here.
        CrmHost.release();
    }

    /** Picks the day on the page's date picker. */
    private static void pick(ScreenHost host, View root, java.time.LocalDate day) {
        root.findViewById(R.id.selectedDateLayout).performClick();
        ScreenHost.idle(java.time.Duration.ofMillis(50));
        DatePickerDialog picker = (DatePickerDialog) host.getSupportFragmentManager().findFragmentByTag("datepick");
        // The picker counts months from zero, as java.util.Calendar does, so a LocalDate month
        // value of 3 is passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** The picked day's movements; a day without any, picked next, shows the empty box and no rows. */
    @Test
    public void showsTheMovementsOfThePickedDay() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceLog);
        View root = host.screen();
        ScreenHost.waitFor("today's movements", () -> ScreenHost.rows(root, R.id.recyclerLogs).contains("Yemekhane"));

        java.time.LocalDate yesterday = java.time.LocalDate.now().minusDays(1);
        pick(host, root, yesterday);
        assertEquals(yesterday.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")), ((android.widget.TextView) root.findViewById(R.id.tvSelectedDate)).getText().toString());
        // The rows are waited on until today's entry is gone rather than asserted at once, because
        // the picked day's rows arrive only after the server answers.
        ScreenHost.waitFor("the day's movements", () -> !ScreenHost.rows(root, R.id.recyclerLogs).contains("Yemekhane"));
        List<String> rows = ScreenHost.rows(root, R.id.recyclerLogs);
        assertTrue(rows.toString(), rows.contains("Ana Kapı"));
        assertEquals(View.GONE, root.findViewById(R.id.llEmptyBox).getVisibility());

        pick(host, root, yesterday.minusDays(1));
        // Two days back has no movements: the empty box turns visible, and the short idle lets the
        // list clear before it is checked to be empty.
        ScreenHost.waitFor("the empty box", () -> root.findViewById(R.id.llEmptyBox).getVisibility() == View.VISIBLE);
        ScreenHost.idle(java.time.Duration.ofMillis(100));
        assertEquals(List.of(), ScreenHost.rows(root, R.id.recyclerLogs));
    }
}
