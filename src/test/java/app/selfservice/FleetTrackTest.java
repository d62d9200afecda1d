package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import valvotec.mepsanwflow.R;

/** D4: the user's own vehicles and the fleet tree, opened from the self-service menu of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FleetTrackTest {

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

    /** D5: the fleet map button shows a marker for every vehicle with a position; close leaves the map. */
    @Test
    public void showsTheVehiclesOnTheMap() {
        ScreenHost host = ScreenHost.fromSelfService(R.id.selfServiceFilo);
        View root = host.screen();
        ScreenHost.waitFor("the fleets", () -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        root.findViewById(R.id.fab_map).performClick();
        ScreenHost.idle(Duration.ofMillis(300));

        android.app.Dialog map = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(map.isShowing());
        org.osmdroid.views.MapView mapView = map.findViewById(R.id.mapview);
        org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?> markers =
                (org.osmdroid.views.overlay.ItemizedOverlayWithFocus<?>) mapView.getOverlays().get(0);
        assertEquals(3, markers.size());
        assertEquals(39.93, markers.getItem(2).getPoint().getLatitude(), 1e-9);

        map.findViewById(R.id.bt_close).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        assertFalse(map.isShowing());
    }
}
