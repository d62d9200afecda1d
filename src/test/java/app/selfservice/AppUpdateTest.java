/*
 * Drives MainActivity under Robolectric to check the version row on the settings page and the
 * update offer, which follow the update state set on PlayStoreUpdateShadow's manager. Each test
 * assigns the shared field main first, from AppStart.start or AppStart.home, because page() and
 * openSettingsVersion read through it. The version row reads as the version name, a bar, then a
 * code: 1 while no update is due and 2 once setUpdateAvailable(2) is set. A tap on the row starts
 * the market page only when an update is due.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import com.google.android.play.core.install.model.InstallErrorCode;

import standin.google.PlayStoreUpdateShadow;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/** The settings' version row and the update offer, against the Play Store's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Null until a test assigns it, so page() and openSettingsVersion may only run after AppStart
     * has started the activity.
     */
    private MainActivity main;

    private Fragment page() {
        // Null while content_frame holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the settings from the drawer and waits until the version is read and the loading dialog closed. */
    private TextView openSettingsVersion() {
        // The wait below only passes once a different fragment has replaced this one, so a second
        // call cannot read the old page's text, such as "8.2.2|1" after the update state changed.
        Fragment before = page();
        main.findViewById(R.id.setting_lay).performClick();
        AppStart.waitFor("the settings' version", () -> page() != before && page() instanceof SettingsFragment && page().getView() != null
                && ((TextView) page().getView().findViewById(R.id.versionCode)).length() > 0);
        // Lets the loading dialog's removal run before the check below.
        AppStart.idle(Duration.ofMillis(50));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("load_frag"));
        return page().getView().findViewById(R.id.versionCode);
    }

    @Test
    public void theVersionRowShowsTheVersionAndOffersADueUpdate() {
        main = AppStart.start();
        AppStart.waitFor("the dashboard", () -> page() instanceof DashboardFragment && page().getView() != null);
        AppStart.idle(Duration.ofMillis(1100));

        TextView version = openSettingsVersion();
        assertEquals("8.2.2|1", version.getText().toString());
        version.performClick();
        // With no update due, the tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Set before reopening the settings, so the new page reads the due update and its row ends
        // in "|2".
        PlayStoreUpdateShadow.manager().setUpdateAvailable(2);
        version = openSettingsVersion();
        assertEquals("8.2.2|2", version.getText().toString());
        version.performClick();
        AppStart.waitFor("the offer", () -> ScreenHost.texts(main.getWindow().getDecorView()).contains("Yeni güncelleme mevcut."));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=valvotec.mepsanwflow", String.valueOf(store.getData()));
    }

    @Test
    public void theAppOffersADueUpdateOnStart() {
        // Set before start, so the offer appears on launch without the settings ever being opened.
        PlayStoreUpdateShadow.manager().setUpdateAvailable(2);
        main = AppStart.start();
        AppStart.waitFor("the update offer", () -> ScreenHost.texts(main.getWindow().getDecorView())
                .contains("Yeni güncelleme mevcut.Güncellemek için Git'e tıklayın..."));
    }

    /** No update service on the device (the Play Store can't be reached): the settings' loading dialog closes all the same. */
    @Test
    public void theSettingsOpenWithoutTheUpdateService() {
        main = AppStart.home();
        // Set after home and before the tap, so the settings' check is what meets the error; the
        // test checks only that the dialog still goes away.
        PlayStoreUpdateShadow.manager().setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        main.findViewById(R.id.setting_lay).performClick();
        AppStart.waitFor("the settings", () -> page() instanceof SettingsFragment && page().getView() != null);
        AppStart.waitFor("the loading dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("load_frag") == null);
    }
}
