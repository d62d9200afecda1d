package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.crm.CrmHost;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SelfServiceVehicleTrack;

/** The user's own vehicles and the fleet tree, opened from the self-service menu of the dashboard, the fleet map and a vehicle's route. */
@RunWith(RobolectricTestRunner.class)
public class FleetTrackTest {

    @After
    public void release() {
        CrmHost.release();
    }

    @Test
    public void showsMyVehiclesAndOpensAFleetToItsVehicles() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);

        // the vehicle the logged-in user is responsible for
        assertEquals(List.of("34 MEP 101 ( Ahmet Yılmaz )", "Renault Clio", "Kadıköy, İstanbul"),
                ScreenHost.rows(root, R.id.recyclerTracks));

        List<String> tree = ScreenHost.rows(root, R.id.recyclerTree);
        assertEquals(List.of("Satış Filosu", "Servis Filosu"), tree);

        RecyclerView treeList = root.findViewById(R.id.recyclerTree);
        treeList.getChildAt(1).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        tree = ScreenHost.rows(root, R.id.recyclerTree);
        assertTrue(tree.toString(), tree.contains("34 MEP 201 ( Burak Aydın )"));
        assertTrue(tree.toString(), tree.contains("06 MEP 301 ( Can Öztürk )"));
        assertFalse(tree.toString(), tree.contains("34 MEP 101 ( Ahmet Yılmaz )"));
    }

    /** The fleet map button shows a marker for every vehicle with a position; a tapped marker shows its vehicle. */
    @Test
    public void showsTheVehiclesOnTheMap() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        root.findViewById(R.id.fab_map).performClick();
        ScreenHost.idle(Duration.ofMillis(300));

        android.app.Dialog map = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.osmdroid.views.MapView mapView = map.findViewById(R.id.mapview);
        org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?> markers =
                (org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?>) mapView.getOverlays().get(0);
        assertEquals(3, markers.size());
        draw(mapView);
        for (int i = 0; i < markers.size(); i++) { // the map opens fitted to the vehicles: each one on its face
            android.graphics.Point at = mapView.getProjection().toPixels(markers.getItem(i).getPoint(), null);
            assertTrue(at.toString(), at.x >= 0 && at.x <= mapView.getWidth() && at.y >= 0 && at.y <= mapView.getHeight());
        }
        android.app.Dialog sheet = tap(mapView, markers, 2);
        assertEquals("06 MEP 301", String.valueOf(((TextView) sheet.findViewById(R.id.plate)).getText()));
        assertEquals("Can Öztürk", String.valueOf(((TextView) sheet.findViewById(R.id.person)).getText()));
        assertEquals("41 KM", String.valueOf(((TextView) sheet.findViewById(R.id.dailyroute)).getText()));
    }

    /** Taps the marker at that index as the user does, after the screen has drawn the markers; returns the sheet it opened. */
    private static android.app.Dialog tap(org.osmdroid.views.MapView mapView, org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?> markers, int index) {
        draw(mapView);
        android.graphics.Point at = mapView.getProjection().toPixels(markers.getItem(index).getPoint(), null);
        at.y -= markers.getItem(index).getMarker(0).getIntrinsicHeight() / 2; // the marker's pin stands above its point
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + (action == MotionEvent.ACTION_UP ? 50 : 0), action, at.x, at.y, 0));
        }
        ScreenHost.idle(Duration.ofMillis(500));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Draws the map as the screen does and lets it settle. */
    private static void draw(org.osmdroid.views.MapView mapView) {
        mapView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        ScreenHost.idle(Duration.ofMillis(100));
    }

    /** Opens the route screen that the tap started, as the system does. */
    private static View route(ScreenHost host, View tapped) {
        tapped.performClick();
        SelfServiceVehicleTrack track = AppStart.next(SelfServiceVehicleTrack.class);
        ScreenHost.waitFor("the route", () -> track.findViewById(R.id.seekbarLayout).isShown() || ScreenHost.dialogMessage() != null);
        return track.getWindow().getDecorView();
    }

    /** A fleet vehicle's route of today, replayed on its seek bar. */
    @Test
    public void replaysAVehiclesRouteOfToday() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((RecyclerView) root.findViewById(R.id.recyclerTree)).getChildAt(1).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        RecyclerView tree = root.findViewById(R.id.recyclerTree);
        View leaf = null;
        for (int i = 0; i < tree.getChildCount(); i++) {
            leaf = ScreenHost.texts(tree.getChildAt(i)).contains("34 MEP 201 ( Burak Aydın )") ? tree.getChildAt(i) : leaf;
        }
        View track = route(host, leaf);
        assertTrue(track.findViewById(R.id.seekbarLayout).isShown());
        assertTrue(String.valueOf(((TextView) track.findViewById(R.id.tvTotalKM)).getText()).contains("86"));
        assertEquals("Hız : 54 km/h", String.valueOf(((TextView) track.findViewById(R.id.speedtext)).getText()));
    }

    /** The route's line runs on to its last location, where the arrow stands at the day's end. */
    @Test
    public void theRouteLineReachesTheArrowAtTheLastLocation() {
        View track = routeOfBurak();
        List<org.osmdroid.views.overlay.Overlay> layers = ((org.osmdroid.views.MapView) track.findViewById(R.id.mapview)).getOverlays();
        List<org.osmdroid.util.GeoPoint> line = ((org.osmdroid.views.overlay.Polyline) layers.get(0)).getActualPoints();
        Object arrow = ((org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?>) layers.get(layers.size() - 1)).getItem(0).getPoint();
        assertEquals(arrow, line.get(line.size() - 1));
        assertEquals("40.85,29.31", arrow.toString().substring(0, 11));
    }

    /** The route of today of Burak Aydın's vehicle, opened from the service fleet's tree. */
    private static View routeOfBurak() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((RecyclerView) root.findViewById(R.id.recyclerTree)).getChildAt(1).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        return route(host, CrmHost.row(root, R.id.recyclerTree, "34 MEP 201 ( Burak Aydın )"));
    }

    /** The vehicle waited twice, once where it had no position; the one park marker shows the wait it marks. */
    @Test
    public void aTappedParkMarkerShowsItsWait() {
        org.osmdroid.views.MapView mapView = routeOfBurak().findViewById(R.id.mapview);
        List<org.osmdroid.views.overlay.Overlay> layers = mapView.getOverlays();
        org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?> parks = (org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?>) layers.get(layers.size() - 2);
        assertEquals(1, parks.size());
        android.app.Dialog sheet = tap(mapView, parks, 0);
        assertEquals("08:20", String.valueOf(((TextView) sheet.findViewById(R.id.estartdate)).getText()));
        assertEquals("08:35", String.valueOf(((TextView) sheet.findViewById(R.id.efinishdate)).getText()));
    }

    /** My own vehicle went nowhere today: no route, and the screen says so. */
    @Test
    public void aVehicleWithoutARouteTodaySaysSo() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        View track = route(host, ((RecyclerView) root.findViewById(R.id.recyclerTracks)).getChildAt(0).findViewById(R.id.parent));
        assertEquals("Rota Bulunamadı.", ScreenHost.dialogMessage());
        assertFalse(track.findViewById(R.id.seekbarLayout).isShown());
    }
}
