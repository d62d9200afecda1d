package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.google.android.play.core.install.model.InstallErrorCode;

import standin.google.PlayStoreUpdateShadow;
import valvotec.mepsanwflow.R;
import valvotec.tools.SimpleScannerActivity;

/**
 * The cardless door pass (self-service menu of the dashboard). A position from a mock
 * provider is refused; a real one opens the door-code scanner, whose code is passed unless the
 * Play Store has an update due.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPassTest {

    private static ScreenHost openPassAt(boolean mock) {
        return passAt(openPass(), mock);
    }

    private static ScreenHost openPass() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        return ScreenHost.fromSelfService(R.id.selfServicePass);
    }

    /** A fix from the location provider (a mock one or not), then a tap on the pass. */
    private static ScreenHost passAt(ScreenHost host, boolean mock) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.99);
        fix.setLongitude(29.03);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        shadowOf(locations).simulateLocation(fix);
        ScreenHost.idle(Duration.ofMillis(1100)); // past the screen's one-second double-tap guard
        host.screen().findViewById(R.id.pass).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        return host;
    }

    /** The activities the screen's host started. */
    private static java.util.List<String> started(ScreenHost host) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (android.content.Intent i; (i = shadowOf(host.activity()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void refusesAPositionFromAMockProvider() {
        ScreenHost host = openPassAt(true);
        assertEquals("Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(started(host).contains(SimpleScannerActivity.class.getName()));
    }

    /** Back from the day's movements, the pass takes the position found since then. */
    @Test
    public void aPositionFoundAfterTheMovementsOpensTheScanner() {
        ScreenHost host = openPass();
        host.screen().findViewById(R.id.inOutReportLayout).performClick();
        ScreenHost.waitFor("today's movements", () -> host.screen().findViewById(R.id.recyclerLogs) != null);
        host.activity().onBackPressed();
        ScreenHost.waitFor("the pass", () -> host.screen().findViewById(R.id.pass) != null);
        passAt(host, false);
        assertTrue(started(host).contains(SimpleScannerActivity.class.getName()));
    }

    /** Types the door code into the scanner the pass opened, taps done and hands its result back to the pass. */
    private static void scan(ScreenHost host, String code) {
        Intent request = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), request.getComponent().getClassName());
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, request).setup().get();
        EditText field = scanner.findViewById(R.id.scanCode);
        scanner.findViewById(R.id.scanDone).performClick();
        assertEquals(scanner.getString(R.string.scannerEmpty), String.valueOf(field.getError())); // an empty code
        assertFalse(scanner.isFinishing());
        field.setText(code);
        scanner.findViewById(R.id.scanDone).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(host.activity()).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** How many movements the stand-in stored for the user's card. */
    private static int storedPasses() {
        String answer = ScreenHost.ask("inoutlog", "{\"pdks\": \"" + ScreenHost.logIn().getAccessCode() + "\"}");
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("rowCount").getAsInt();
    }

    @Test
    public void aScannedDoorCodeIsPassedAndShowsInTheDaysMovements() {
        ScreenHost host = openPassAt(false);
        int before = storedPasses();
        scan(host, "KAPI-1");
        ScreenHost.waitFor("the pass", () -> "Ana Kapı: Giriş".equals(host.snackbar()));
        assertEquals(before + 1, storedPasses());

        host.screen().findViewById(R.id.inOutReportLayout).performClick();
        ScreenHost.waitFor("today's movements", () -> host.screen().findViewById(R.id.recyclerLogs) != null
                && ScreenHost.rows(host.screen(), R.id.recyclerLogs).contains("Ana Kapı"));
    }

    @Test
    public void aPassIsRefusedWhileAnUpdateIsDue() {
        PlayStoreUpdateShadow.manager().setUpdateAvailable(2);
        ScreenHost host = openPassAt(false);
        int before = storedPasses();
        scan(host, "KAPI-1");
        ScreenHost.waitFor("the refusal", () -> "Lütfen Uygulamayı Güncelleyiniz!".equals(host.snackbar()));
        assertEquals(before, storedPasses());
    }

    /** The camera allowed only in the dialog the tap opened: a mock position is refused there too. */
    @Test
    public void aCameraAllowedAfterTheTapStillRefusesAMockPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScreenHost host = passAt(ScreenHost.fromSelfService(R.id.selfServicePass), true);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ScreenHost.idle(Duration.ofMillis(100));
        assertEquals("Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(started(host).contains(SimpleScannerActivity.class.getName()));
    }

    /** No update service on the device (the Play Store can't be reached): the pass says so and sends nothing. */
    @Test
    public void aPassWithoutTheUpdateServiceShowsTheServiceError() {
        ScreenHost host = openPassAt(false);
        PlayStoreUpdateShadow.manager().setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        int before = storedPasses();
        scan(host, "KAPI-1");
        ScreenHost.waitFor("the service error", () -> host.activity().getString(R.string.er_service).equals(host.snackbar()));
        assertEquals(before, storedPasses());
    }
}
