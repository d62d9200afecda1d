package app.selfservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import valvotec.mepsanwflow.R;

/**
 * C23: my agenda for the week from today (dashboard tile agendaBtn). The
 * stand-in's agenda holds the logged-in user's items of the next ten days from today and a
 * colleague's interview today, which the user's own agenda never shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AgendaTest {

    @Rule
    public final ScreenHost.RealSpinners spinners = new ScreenHost.RealSpinners();

    @Test
    public void showsMyOwnAgendaItemsOfTheWeek() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = host.screen();
        ScreenHost.waitFor("the agenda", () -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        ScreenHost.idle(Duration.ofMillis(300));
        List<String> rows = ScreenHost.rows(root, R.id.recycleAgenda);

        assertTrue(rows.toString(), rows.contains("Proje Değerlendirme"));
        assertFalse(rows.toString(), rows.contains("Mülakat"));
    }

    /** C24: a task added from the agenda's add menu is stored by the server. */
    @Test
    public void addsATaskFromTheAgenda() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.agendaBtn);
        View root = host.screen();
        ScreenHost.waitFor("the agenda", () -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.fab_add).performClick();
        root.findViewById(R.id.lyt_delete).performClick();
        ScreenHost.idle(Duration.ofMillis(300));

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.taskSubject)).setText("Fuar hazırlığı");
        ((android.widget.EditText) dialog.findViewById(R.id.desc)).setText("Fuar standı için malzeme listesi");
        android.widget.AutoCompleteTextView owner = dialog.findViewById(R.id.taskOwner);
        owner.setText("Ay");
        ScreenHost.waitFor("the owner suggestions", () -> {
            owner.showDropDown();
            return owner.isPopupShowing() && owner.getAdapter().getCount() > 0;
        });
        ScreenHost.idle(Duration.ofMillis(100));
        owner.setListSelection(0);
        ScreenHost.idle(Duration.ofMillis(100));
        owner.performCompletion();
        dialog.findViewById(R.id.btn_accept).performClick();

        ScreenHost.waitFor("the saved task", () -> "İş ekleme işlemi başarılı.".equals(ScreenHost.dialogMessage()));
        assertTrue(ScreenHost.ask("tasklist", "{\"userId\":\"1001\",\"widgetStatus\":\"B\",\"keyword\":\"Fuar\"}").contains("Fuar hazırlığı"));
    }
}
