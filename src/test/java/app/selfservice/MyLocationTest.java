/*
 * Starts the app, opens my profile from the dashboard and taps its location icon, then finds the
 * map inside ProfileMapFragment through MapStandIn. It checks there is a single marker, its title,
 * its position and the camera target.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.google.MapStandIn;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/** My location on a map, from my profile's location icon. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    @Test
    public void theLocationIconShowsMyMarkerOnTheMap() {
        MainActivity main = AppStart.start();
        AppStart.waitFor("the dashboard", () -> main.findViewById(R.id.profile_lay) != null);
        // Waits 1100 ms after the dashboard appears before tapping the profile row.
        AppStart.idle(Duration.ofMillis(1100));
        main.findViewById(R.id.profile_lay).performClick();
        AppStart.waitFor("my profile", () -> main.findViewById(R.id.ic_loc) != null);
        main.findViewById(R.id.ic_loc).performClick();

        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        MapStandIn.GoogleMapShadow[] map = new MapStandIn.GoogleMapShadow[1];
        AppStart.waitFor("my marker", () -> {
            // Each poll scans the fragments again, because the map fragment and its view may not
            // exist yet.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileMapFragment && f.getView() != null) {
                    map[0] = MapStandIn.map((MapView) f.getView().findViewById(R.id.profileMapView));
                }
            }
            // The wait ends only when the map is found and holds at least one marker.
            return map[0] != null && !map[0].markers().isEmpty();
        });
        List<Marker> markers = map[0].markers();
        assertEquals(1, markers.size());
        assertEquals("Ahmet Yılmaz", markers.get(0).getTitle());
        // Marker and camera target share the same coordinates, so the camera is centred on the
        // marker.
        assertEquals(new LatLng(40.82, 29.30), markers.get(0).getPosition());
        assertEquals(new LatLng(40.82, 29.30), map[0].getCameraPosition().target);
    }
}
