/*
 * Checks two route paths on the vehicle-task map by driving the running app through its screens.
 * Each test first calls openVehicleTasks, which sets a fixed device location, starts the app
 * through AppStart and stores the activity in main, so page(), shown() and the row helpers only
 * work after it. page() reads whatever fragment holds the content frame, and shown() searches
 * every fragment, because a step screen opens over the page. Waits poll the main looper until a
 * view or the server's stored steps show the expected state, then the test asserts on markers,
 * polylines, row texts and stored JSON.
 */
package app.tallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.approval.ApprovalFragment;
import app.approval.TalleBexApprovalFragment;
import app.approval.TalleBexListFragment;
import app.selfservice.DashboardFragment;
import app.selfservice.ScreenHost;
import standin.google.MapStandIn;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * A vehicle task's route steps on the map: a tapped point becomes a step of my new task, listed with its date, and the
 * task is deleted after it; a step of a task to approve shows its route. The device stands at the Tuzla
 * site (40.82, 29.30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the task's step list sits below its details
public class VehicleRouteTest {

    /**
     * Serves both as the simulated location fix and as the expected first marker and route origin
     * on both maps.
     */
    private static final LatLng HERE = new LatLng(40.82, 29.30);

    /**
     * Set only by openVehicleTasks; page() and shown() dereference it, so every test must call
     * that first.
     */
    private MainActivity main;

    /**
     * May be null before a fragment transaction commits; callers test it with instanceof, which is
     * false for null, so they keep waiting rather than fail.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The fragment of that class the activity shows (steps open over the page), once it has its view. */
    private <T extends Fragment> T shown(Class<T> type) {
        // A one-element array, because the lambda cannot assign a local variable; if several
        // fragments match, the last one in the manager's list wins.
        Fragment[] found = new Fragment[1];
        AppStart.waitFor(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Starts the app with location on at HERE, and taps the vehicle-task tile of a drawer row's menu. */
    private void openVehicleTasks(int drawerRow) {
        // Granted before the app starts, so no permission prompt appears when the app reads the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so whichever provider the app reads, it sees HERE.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(HERE.latitude);
            fix.setLongitude(HERE.longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
        }
        main = AppStart.start();
        AppStart.waitFor("the dashboard", () -> page() instanceof DashboardFragment && page().getView() != null);
        // The dashboard also needs a pause of just over a second before the drawer row takes the
        // tap.
        AppStart.idle(Duration.ofMillis(1100));
        main.findViewById(drawerRow).performClick();
        // The menu counts as ready only once its tiles are bound and the vehicle-task tile carries
        // the VT tag.
        AppStart.waitFor("the menu", () -> page() instanceof ApprovalFragment && page().getView() != null
                && page().getView().findViewWithTag("VT") != null);
        AppStart.idle(Duration.ofMillis(1100)); // past the tiles' double-tap guard
        // The tap goes to the tile's holder view, not the tagged view itself.
        page().getView().findViewWithTag("VT").findViewById(R.id.g_holder).performClick();
    }

    /** Taps the row of the list that shows this text, once the list shows it. */
    private static void tapRow(RecyclerView list, String text) {
        AppStart.waitFor("a row showing " + text, () -> rowWith(list, text) != null);
        AppStart.idle(Duration.ofMillis(1100)); // lists drop a tap within a second of the last one
        // Looked up again after the pause, because the list may rebind its rows while the looper
        // runs.
        View row = rowWith(list, text);
        assertTrue("the row takes taps", AppStart.tapFirstClickable(row));
    }

    /**
     * Scans only the rows currently attached as children, not every adapter item, and returns the
     * first row whose text contains the string, or null.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenHost.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The route steps the stand-in holds for a task. */
    private static JsonArray storedSteps(String taskId) {
        // Asks the server for the task's steps with a JSON body keyed by the task id.
        String answer = ScreenHost.ask("demand/vehicletasksteps", "{\"fvd10Id\": \"" + taskId + "\"}");
        // Parsed twice: the answer's data field is a string that itself holds the JSON array of
        // steps.
        return JsonParser.parseString(JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString()).getAsJsonArray();
    }

    @Test
    public void aTappedPointBecomesAStepOfMyTask() {
        openVehicleTasks(R.id.demand_lay);
        // Opening from the demand drawer row leads to my own task list, where a new task can be
        // added.
        AppStart.waitFor("my vehicle tasks", () -> page() instanceof TalleBexDemandListFragment && page().getView() != null);
        page().getView().findViewById(R.id.fab_add).performClick();
        AppStart.waitFor("the new task's form", () -> page() instanceof TalleBexNewFragment && page().getView() != null);
        ((TextView) page().getView().findViewById(R.id.date)).setText("21-01-2027 08:30");
        ((Spinner) page().getView().findViewById(R.id.spTransType)).setSelection(2);
        page().getView().findViewById(R.id.fabSaveVehTask).performClick();
        // The add-step button is enabled only once the saved task is open, so its id is then
        // available.
        AppStart.waitFor("the new task, open for steps", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && page().getView().findViewById(R.id.ibAddStep).isEnabled());
        // The saved task's id, read from the detail fragment's arguments, is used to query its
        // stored steps.
        String task = page().getArguments().getString("talleBexId");
        page().getView().findViewById(R.id.ibAddStep).performClick();

        View step = shown(TalleBexNewStepFragment.class).getView();
        MapStandIn.GoogleMapShadow map = MapStandIn.map((MapView) step.findViewById(R.id.mapViewProfile));
        // A single marker means the map has placed the device position and nothing else yet.
        AppStart.waitFor("my position on the map", () -> map.markers().size() == 1);
        assertEquals(HERE, map.markers().get(0).getPosition());
        LatLng target = new LatLng(40.86, 29.25);
        // A tap on the map sets the step's point, and the route drawn runs from HERE to it.
        map.clickMap(target);
        AppStart.waitFor("the route", () -> map.polylines().size() == 1);
        assertEquals(Arrays.asList(HERE, target), map.polylines().get(0).getPoints());
        ((EditText) step.findViewById(R.id.desc)).setText("Depo teslimi");
        ((TextView) step.findViewById(R.id.stepDate)).setText("18-12-2026");
        ((TextView) step.findViewById(R.id.stepTime)).setText("14:30");
        // Duration and distance text captured before saving, to be found again on the list row.
        String route = ((TextView) step.findViewById(R.id.tvDuration)).getText() + " " + ((TextView) step.findViewById(R.id.tvDistance)).getText();
        step.findViewById(R.id.btn_save_step).performClick();

        // Polls the server until exactly one step is stored for the task.
        AppStart.waitFor("the saved step", () -> storedSteps(task).size() == 1);
        JsonObject saved = storedSteps(task).get(0).getAsJsonObject();
        assertEquals("Depo teslimi", saved.get("step").getAsString());
        // Coordinates are compared as the strings the stored step holds.
        assertEquals("40.86", saved.getAsJsonObject("customer").get("latitude").getAsString());
        assertEquals("29.25", saved.getAsJsonObject("customer").get("longtitude").getAsString());
        // The row shows the step date and time joined with a space, as entered in the two fields.
        AppStart.waitFor("the step's date on the task's page", () -> page() instanceof TalleBexDetailFragment && page().getView() != null
                && rowWith(page().getView().findViewById(R.id.recyclerStep), "18-12-2026 14:30") != null);
        String row = ScreenHost.texts(rowWith(page().getView().findViewById(R.id.recyclerStep), "18-12-2026 14:30")).toString();
        assertTrue(row, row.contains(route)); // its time and distance, as the route gave them

        // the task deleted: my list, where another task opens and comes back, no longer shows it
        page().getView().findViewById(R.id.deleteOvertime).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("my vehicle tasks", () -> page() instanceof TalleBexDemandListFragment && page().getView() != null);
        // Opening another task and coming back makes the list draw again, so the deleted task's
        // absence is checked on fresh rows.
        tapRow(page().getView().findViewById(R.id.recycleDemList), "17-12-2026 09:00");
        AppStart.waitFor("the other task", () -> page() instanceof TalleBexDetailFragment && page().getView() != null);
        main.onBackPressed();
        AppStart.waitFor("my vehicle tasks again", () -> page() instanceof TalleBexDemandListFragment && page().getView() != null
                && rowWith(page().getView().findViewById(R.id.recycleDemList), "17-12-2026 09:00") != null);
        assertEquals(null, rowWith(page().getView().findViewById(R.id.recycleDemList), "21-01-2027 08:30"));
    }

    @Test
    public void aStepOfATaskToApproveShowsItsRoute() {
        openVehicleTasks(R.id.approval_lay);
        AppStart.waitFor("the vehicle tasks to approve", () -> page() instanceof TalleBexListFragment && page().getView() != null);
        tapRow(page().getView().findViewById(R.id.recycleAppList), "Burak Aydın");
        AppStart.waitFor("the task's steps", () -> page() instanceof TalleBexApprovalFragment && page().getView() != null);
        // Tapping a step row opens the step screen over the approval page, which is why shown()
        // finds it.
        tapRow(page().getView().findViewById(R.id.recyclerStep), "Yıldız Petrol Ltd. Şti.");

        View step = shown(TalleBexStepFragment.class).getView();
        MapStandIn.GoogleMapShadow map = MapStandIn.map((MapView) step.findViewById(R.id.mapViewProfile));
        AppStart.waitFor("the step's route", () -> map.polylines().size() == 1);
        LatLng station = new LatLng(41.0, 29.03);
        assertEquals(Arrays.asList(HERE, station), map.polylines().get(0).getPoints()); // from the stored origin
        // Positions are collected because the map may hold more than one marker in any order; only
        // the station's presence is asserted.
        List<LatLng> markers = new java.util.ArrayList<>();
        for (Marker marker : map.markers()) {
            markers.add(marker.getPosition());
        }
        assertTrue(markers.toString(), markers.contains(station));
        // The distance shown comes from the step's route, not from the device's position.
        assertEquals("12 km", ((TextView) step.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("Yıldız Petrol Ltd. Şti.", ((TextView) step.findViewById(R.id.tvLocation)).getText().toString());
    }
}

