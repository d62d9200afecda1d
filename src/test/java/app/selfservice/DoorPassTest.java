package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import valvotec.mepsanwflow.R;
import valvotec.tools.SimpleScannerActivity;

/**
 * D2: the cardless door pass (self-service menu of the dashboard). A position from a mock
 * provider is refused; a real one opens the door-code scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPassTest {

    private static ScreenHost openPassAt(boolean mock) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServicePass);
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

    @Test
    public void aRealPositionOpensTheDoorCodeScanner() {
        ScreenHost host = openPassAt(false);
        assertTrue(started(host).contains(SimpleScannerActivity.class.getName()));
    }
}
