package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.google.MapStandIn;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.Customer;

/** The CRM's map jobs, from the drawer's CRM item: customers near me (E26). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private MainActivity main;

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The device is at this position (its location on, permission given). */
    private static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
        }
    }

    /** Opens "customers near me" from the CRM summary's tile, 330 m north of the candidate Kuzey Lojistik. */
    private MapStandIn.GoogleMapShadow openNearMe() {
        locateAt(40.823, 29.30);
        main = AppStart.start();
        main.findViewById(R.id.crm_lay).performClick();
        AppStart.waitFor("the CRM summary", () -> page() instanceof CrmFragment && page().getView() != null);
        AppStart.idle(Duration.ofSeconds(2)); // past the screen's double-tap guard
        page().getView().findViewById(R.id.nearLayout).performClick();
        AppStart.waitFor("customers near me", () -> page() instanceof NearCustomersFragment && page().getView() != null);
        return loaded(500);
    }

    /** Waits until the map shows the customers within this radius, around the radius' circle. */
    private MapStandIn.GoogleMapShadow loaded(int radius) {
        MapStandIn.GoogleMapShadow map = MapStandIn.map((MapView) page().getView().findViewById(R.id.mapView));
        AppStart.waitFor("the customers within " + radius + " m", () -> page().getView().findViewById(R.id.progress).getVisibility() == View.GONE
                && map.circles().size() == 1 && map.circles().get(0).getRadius() == radius);
        assertEquals(radius + " m", ((android.widget.TextView) page().getView().findViewById(R.id.textMeter)).getText().toString());
        return map;
    }

    private static List<String> names(MapStandIn.GoogleMapShadow map) {
        List<String> names = new ArrayList<>();
        for (Marker marker : map.markers()) {
            names.add(((Customer) marker.getTag()).getName());
        }
        return names;
    }

    /** Types a radius into the meter dialog the radius label opens. */
    private MapStandIn.GoogleMapShadow radius(int metres) {
        page().getView().findViewById(R.id.textMeter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMeter)).setText(String.valueOf(metres));
        dialog.findViewById(R.id.btn_save).performClick();
        return loaded(metres);
    }

    /** Ticks one of the filter dialog's customer kinds and applies it. */
    private MapStandIn.GoogleMapShadow filter(int kind, int radius) {
        page().getView().findViewById(R.id.fab_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(kind).performClick();
        AppStart.idle(Duration.ofMillis(50));
        dialog.findViewById(R.id.btn_accept).performClick();
        return loaded(radius);
    }

    @Test
    public void customersWithinTheRadiusShowAndACandidatesMarkerOpensItsCard() {
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(openNearMe()));
        assertEquals(new ArrayList<String>(), names(radius(100)));
        MapStandIn.GoogleMapShadow map = radius(2000);
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(map));
        map.clickMarker(map.markers().get(0));
        assertTrue(app.selfservice.ScreenHost.texts(map.infoWindow()).contains("Kuzey Lojistik A.Ş."));
        map.clickInfoWindow();
        AppStart.waitFor("the candidate's card", () -> page() instanceof CustomerDetailFragment && page().getView() != null);
        assertTrue(page().getArguments().getBoolean("isPotential"));
        E1Views.waitForText(page().getView(), "Kuzey Lojistik A.Ş.");
    }

    @Test
    public void theFilterShowsCandidatesOrCustomers() {
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(openNearMe()));
        assertEquals(new ArrayList<String>(), names(filter(R.id.isCustomer, 500)));
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(filter(R.id.isPotCustomer, 500)));
    }
}
