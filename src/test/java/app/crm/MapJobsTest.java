/*
 * Tests the CRM screens that use a map: customers near the device with radius and kind filters,
 * and the location step of a station's visit form. Each test sets the device position through
 * Robolectric's location and permission shadows, starts the app with AppStart, opens a CRM summary
 * tile, and reads markers and circles through MapStandIn's GoogleMapShadow. The main field holds
 * the started activity, and page() finds the current fragment from it, so openCrmTile runs before
 * any other helper. Every radius change and filter returns through loaded, which waits for the map
 * to show the new radius.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.google.MapStandIn;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.Customer;

/** The CRM's map jobs, from the drawer's CRM item: customers near me, a visit form's location. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Set by openCrmTile; page() and every helper read it.
     */
    private MainActivity main;

    private Fragment page() {
        // Looked up on each call, because navigation replaces the fragment in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The device is at this position (its location on, permission given). */
    private static void locateAt(double latitude, double longitude) {
        // Permission, an enabled location and a fix from both the GPS and the network provider, so
        // the screen gets this position whichever provider it asks.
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

    /** Starts the app, opens the CRM summary from the drawer and taps one of its tiles. */
    private void openCrmTile(int tile) {
        main = AppStart.start();
        main.findViewById(R.id.crm_lay).performClick();
        // The summary is ready once its fragment is in place and has a view.
        AppStart.waitFor("the CRM summary", () -> page() instanceof CrmFragment && page().getView() != null);
        AppStart.idle(Duration.ofSeconds(2)); // past the screen's double-tap guard
        page().getView().findViewById(tile).performClick();
    }

    /** Opens "customers near me" from the CRM summary's tile, 330 m north of the candidate Kuzey Lojistik. */
    private MapStandIn.GoogleMapShadow openNearMe() {
        // 330 m lies inside the 500 m radius the screen starts with, outside 100 m and inside 2000
        // m, which the tests rely on.
        locateAt(40.823, 29.30);
        openCrmTile(R.id.nearLayout);
        AppStart.waitFor("customers near me", () -> page() instanceof NearCustomersFragment && page().getView() != null);
        // The screen starts at 500 m, which loaded asserts.
        return loaded(500);
    }

    /** Waits until the map shows the customers within this radius, around the radius' circle. */
    private MapStandIn.GoogleMapShadow loaded(int radius) {
        MapStandIn.GoogleMapShadow map = MapStandIn.map((MapView) page().getView().findViewById(R.id.mapView));
        // Loaded means the progress view is gone and exactly one circle of this radius is drawn; a
        // circle still showing the previous radius keeps the wait going.
        AppStart.waitFor("the customers within " + radius + " m", () -> page().getView().findViewById(R.id.progress).getVisibility() == View.GONE
                && map.circles().size() == 1 && map.circles().get(0).getRadius() == radius);
        // The label shows the radius followed by " m"; for example 2000 shows as "2000 m".
        assertEquals(radius + " m", ((android.widget.TextView) page().getView().findViewById(R.id.textMeter)).getText().toString());
        return map;
    }

    private static List<String> names(MapStandIn.GoogleMapShadow map) {
        List<String> names = new ArrayList<>();
        for (Marker marker : map.markers()) {
            // Every marker is expected to carry its Customer as its tag.
            names.add(((Customer) marker.getTag()).getName());
        }
        return names;
    }

    /** Types a radius into the meter dialog the radius label opens. */
    private MapStandIn.GoogleMapShadow radius(int metres) {
        // Tapping the radius label opens the meter dialog.
        page().getView().findViewById(R.id.textMeter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMeter)).setText(String.valueOf(metres));
        // Saving reloads the map, so the wait is for the typed radius.
        dialog.findViewById(R.id.btn_save).performClick();
        return loaded(metres);
    }

    /** Ticks one of the filter dialog's customer kinds and applies it. */
    private MapStandIn.GoogleMapShadow filter(int kind, int radius) {
        page().getView().findViewById(R.id.fab_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The kind's box is tapped by its id, for example isCustomer or isPotCustomer.
        dialog.findViewById(kind).performClick();
        AppStart.idle(Duration.ofMillis(50));
        dialog.findViewById(R.id.btn_accept).performClick();
        // Applying the filter keeps the radius typed before, which loaded checks again.
        return loaded(radius);
    }

    @Test
    public void customersWithinTheRadiusShowAndACandidatesMarkerOpensItsCard() {
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(openNearMe()));
        // At 100 m the candidate 330 m away falls outside, so no markers show.
        assertEquals(new ArrayList<String>(), names(radius(100)));
        MapStandIn.GoogleMapShadow map = radius(2000);
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(map));
        // The marker's click opens its info window, whose click opens the customer's card.
        map.clickMarker(map.markers().get(0));
        assertTrue(app.selfservice.ScreenHost.texts(map.infoWindow()).contains("Kuzey Lojistik A.Ş."));
        map.clickInfoWindow();
        AppStart.waitFor("the candidate's card", () -> page() instanceof CustomerDetailFragment && page().getView() != null);
        // isPotential marks the card as a candidate's.
        assertTrue(page().getArguments().getBoolean("isPotential"));
        AppStart.waitFor("the card's name", () -> CrmHost.texts(page().getView()).contains("Kuzey Lojistik A.Ş."));
    }

    @Test
    public void theFilterShowsCandidatesOrCustomersWithinTheTypedRadius() {
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(openNearMe()));
        radius(2000); // typed in the meter dialog: the filter reloads with it
        // Customers only: the candidate is the one company within 2000 m, so no markers show.
        assertEquals(new ArrayList<String>(), names(filter(R.id.isCustomer, 2000)));
        assertEquals(List.of("Kuzey Lojistik A.Ş."), names(filter(R.id.isPotCustomer, 2000)));
    }

    /** Swipes the list's row that shows this text to the right with a finger, so the list's ItemTouchHelper decides. */
    private static void swipeRight(View root, int listId, String text) {
        AppStart.idle(Duration.ofMillis(100)); // laid out on the screen again
        RecyclerView list = root.findViewById(listId);
        View row = CrmHost.row(root, listId, text);
        // The finger starts mid-row at 10% of the width; twenty moves of 4% each end at 90% (0.1 +
        // 20 × 0.04), where it lifts.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.1f;
        // Every event of the gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Small steps with 10 ms idles between them let ItemTouchHelper follow a drag rather than
        // a single jump.
        for (int i = 1; i <= 20; i++) {
            AppStart.idle(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * list.getWidth() * 0.04f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth() * 0.9f, y, 0));
        AppStart.idle(Duration.ofSeconds(1)); // the row's swipe-out animation, after which the screen is told
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp") // the station tab shows its edit fields above the form list: a tall screen leaves the list room
    public void theVisitFormsLocationStepTakesTheTappedPoint() {
        // The device is put at the station's coordinates that the form's map is checked against.
        locateAt(41.0, 29.03);
        openCrmTile(R.id.customersLayout);
        AppStart.waitFor("the companies", () -> page() instanceof CustomersFragment && page().getView() != null);
        AppStart.idle(Duration.ofMillis(1100)); // past the list's double-tap guard
        CrmHost.tapRowTo(main, R.id.rvCustomers, "Yıldız Petrol Ltd. Şti.");
        AppStart.waitFor("the company's card", () -> page() instanceof CustomerDetailFragment && page().getView() != null);
        ((TabLayout) page().getView().findViewById(R.id.tab_layout)).getTabAt(4).view.performClick();
        AppStart.waitFor("the station's forms", () -> CrmHost.texts(page().getView()).contains("Ekleyen: Ahmet Yılmaz"));
        ((Toolbar) page().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        // The station tab's fragment is a child of the card's fragment, and its view holds the
        // forms list.
        Fragment stationTab = page().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DistributorDetailFragment).findFirst().get();
        swipeRight(stationTab.getView(), R.id.forms, "Ekleyen: Ahmet Yılmaz"); // edits the form

        // The form is ready once a dialog with a map shows and its progress view is gone.
        AppStart.waitFor("the visit form", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mapView) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility() == View.GONE);
        Dialog form = ShadowDialog.getLatestDialog();
        // Three taps on next move from the first step to the fourth, the location step.
        for (int step = 1; step < 4; step++) {
            form.findViewById(R.id.lyt_next).performClick();
        }
        // The location step's map is ready once it shows one marker.
        AppStart.waitFor("the location step's map", () -> MapStandIn.map((MapView) form.findViewById(R.id.mapView)) != null
                && MapStandIn.map((MapView) form.findViewById(R.id.mapView)).markers().size() == 1);
        MapStandIn.GoogleMapShadow map = MapStandIn.map((MapView) form.findViewById(R.id.mapView));
        assertEquals(new LatLng(41.0, 29.03), map.markers().get(0).getPosition()); // the station's coordinates

        // A map tap moves the single marker and fills the coordinate fields with the tapped point.
        map.clickMap(new LatLng(41.01, 29.04));
        assertEquals(new LatLng(41.01, 29.04), map.markers().get(0).getPosition());
        assertEquals("41.01", ((EditText) form.findViewById(R.id.locationLatitude)).getText().toString());
        assertEquals("29.04", ((EditText) form.findViewById(R.id.locationLongtitude)).getText().toString());
        form.findViewById(R.id.lyt_next).performClick(); // KAYDET
        AppStart.waitFor("the saved form", () -> !form.isShowing());
        String answer = app.selfservice.ScreenHost.ask("visitformdetail", "{\"formId\": 41}");
        // The answer's data field is itself a JSON string, so it is parsed twice before visitForm
        // is reached.
        JsonObject stored = JsonParser.parseString(JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString())
                .getAsJsonObject().getAsJsonObject("visitForm");
        assertEquals("41.01", stored.get("latitude").getAsString());
        assertEquals("29.04", stored.get("longitude").getAsString());
    }
}



