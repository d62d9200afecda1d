package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.RequestSingleton;
import valvotec.mepsanwflow.SplashActivity;

/** Part B (home) and the drawer's profile and settings pages, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity main;

    /** Answers still on their way are dropped and Glide is let go, so nothing runs in the next test. */
    @After
    public void release() {
        RequestSingleton.getInstance(RuntimeEnvironment.getApplication()).cancelAll("MEP_WF");
        Glide.tearDown();
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return String.valueOf(((TextView) page().getView().findViewById(id)).getText());
    }

    @Test
    public void theDashboardCountsMyUnreadMessages() {
        main = AppStart.start();
        AppStart.waitFor("the dashboard", () -> page() instanceof DashboardFragment && page().getView() != null);
        // the first of the counts the stand-in answers: unread messages
        String unread = EmployeeServicesTest.ask("counts", EmployeeServicesTest.body("userId", "1001", "companyCode", "MEP")).replace("\"", "").split(",")[0];
        AppStart.waitFor("the message count " + unread, () -> unread.equals(text(R.id.messageCount)));
    }

    @Test
    public void theContactsTileOpensThePhoneBook() {
        main = AppStart.start();
        AppStart.waitFor("the dashboard", () -> page() instanceof DashboardFragment && page().getView() != null);
        AppStart.idle(Duration.ofMillis(1100));
        page().getView().findViewById(R.id.contactBtn).performClick();
        AppStart.waitFor("the phone book", () -> page() instanceof ContactListFragment);
    }

    @Test
    public void theDrawersProfileRowOpensMyProfile() {
        main = AppStart.start();
        main.findViewById(R.id.profile_lay).performClick();
        AppStart.waitFor("my profile", () -> page() instanceof ProfileFragment && page().getView() != null
                && "0532 111 1001".equals(text(R.id.pr_mobile)));
        assertEquals("ahmet.yilmaz@company.example", text(R.id.pr_email));
    }

    /** Opens the settings page from the drawer. */
    private View openSettings() {
        main = AppStart.start();
        main.findViewById(R.id.setting_lay).performClick();
        AppStart.waitFor("the settings", () -> page() instanceof SettingsFragment && page().getView() != null);
        return page().getView();
    }

    @Test
    public void aShortcutTurnedOnJoinsTheLauncher() {
        openSettings().findViewById(R.id.llShortcutHub).performClick();
        boolean hub = false;
        for (ShortcutInfo info : main.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            hub |= info.getId().equals("hub") && SplashActivity.class.getName().equals(info.getIntent().getComponent().getClassName());
        }
        assertTrue(hub);
    }

    @Test
    public void feedbackOpensAMailToTheFeedbackAddress() {
        openSettings().findViewById(R.id.feedbackButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
