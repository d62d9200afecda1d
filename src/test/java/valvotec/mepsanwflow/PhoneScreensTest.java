package valvotec.mepsanwflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import valvotec.tutorial.IntroActivity;

/**
 * The ways in from the start on a phone of 360 by 740 dp, each taken by touch: sign-in, the intro,
 * the drawer's entries, the dashboard's tiles and the first tile or card of the screens they open.
 * Every control a screen shows must have a size, lie on the screen (or in a list or scroll view)
 * and take a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    private static final int[] DRAWER = {R.id.crm_lay, R.id.analytics_lay, R.id.demand_lay, R.id.approval_lay, R.id.profile_lay, R.id.setting_lay};
    private static final int[] TILES = {R.id.messagesBtn, R.id.taskList, R.id.meetings, R.id.approveBtn, R.id.socialPage,
            R.id.agendaBtn, R.id.contactBtn, R.id.selfBtn, R.id.corporateBtn};
    /** The first thing to tap on the screens that are menus of their own: a request's, an approval's tile, a CRM card. */
    private static final int[] INNER = {R.id.g_holder, R.id.customersLayout};

    @After
    public void release() {
        AppStart.release();
    }

    @Test
    public void eachWayInFromTheStartIsTakenByTouch() {
        // the user has let the app read and write files, which the social area asks for first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.waitFor("the login screen", () -> login.getSupportFragmentManager().findFragmentByTag("load_frag") == null);
        checkControls(login);
        ((EditText) login.findViewById(R.id.usr_name)).setText(AppStart.USER);
        ((EditText) login.findViewById(R.id.usr_pass)).setText(AppStart.PASSWORD);
        tap(login.findViewById(R.id.btn_login_app));
        IntroActivity intro = AppStart.next(IntroActivity.class);
        while (!intro.isFinishing()) {
            checkControls(intro);
            tap(intro.findViewById(R.id.introNext));
        }
        MainActivity main = AppStart.next(MainActivity.class);
        AppStart.waitFor("the start-up's approval count", () -> ((android.widget.TextView) main.findViewById(R.id.tvApprovalCount)).length() > 0);
        for (int entry : DRAWER) {
            home(main);
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            // as a swipe from the screen's edge opens it
            drawer.openDrawer(GravityCompat.START);
            slide(drawer);
            checkControls(main);
            open(main, main.findViewById(entry));
        }
        for (int tile : TILES) {
            home(main);
            checkControls(main);
            open(main, main.findViewById(tile));
        }
    }

    /** Taps the view and checks the screen it opens, then taps that screen's first tile or card when it has one. */
    private static void open(MainActivity main, View control) {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tap(control);
        slide(main.findViewById(R.id.drawer_layout));
        AppStart.waitFor("the screen of " + name(control), () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        AppStart.idle(Duration.ofMillis(1500));
        checkControls(main);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (int id : INNER) {
            View inner = screen.getView().findViewById(id);
            if (inner != null) {
                tap(inner);
                AppStart.waitFor("the screen of " + name(inner) + " on " + screen.getClass().getSimpleName(),
                        () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != screen);
                AppStart.idle(Duration.ofMillis(1500));
                checkControls(main);
                main.getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /** Runs the drawer's slide to its end, frame by frame, as the screen's drawing does (Robolectric draws nothing). */
    private static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            AppStart.idle(Duration.ofMillis(16));
        }
    }

    private static void home(MainActivity main) {
        while (main.getSupportFragmentManager().popBackStackImmediate()) {
            AppStart.idle(Duration.ofMillis(50));
        }
        // past the dashboard's one-second guard against double taps
        AppStart.idle(Duration.ofMillis(1100));
    }

    /** Every control the activity's screen shows has a size, lies on the screen and takes a touch. */
    private static void checkControls(Activity activity) {
        try {
            check(activity.getWindow().getDecorView(), false);
        } catch (AssertionError fault) {
            Object screen = activity instanceof MainActivity ? ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) : activity;
            throw new AssertionError("on " + screen.getClass().getSimpleName() + ": " + fault.getMessage());
        }
    }

    private static void check(View view, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof DrawerLayout) {
            // an open drawer covers the screen: only its menu takes touches; a closed one shows the screen
            boolean open = ((DrawerLayout) view).isDrawerOpen(GravityCompat.START);
            check(view.findViewById(open ? R.id.nav_view : R.id.content_frame), scrolls);
            return;
        }
        if (view.hasOnClickListeners() && !scrolls) {
            reach(view);
        } else if (view.hasOnClickListeners()) {
            sized(view);
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView
                    || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }

    /** Fails unless a touch at the control's centre lands on it; returns that point. */
    private static int[] reach(View control) {
        sized(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        int x = at[0] + control.getWidth() / 2;
        int y = at[1] + control.getHeight() / 2;
        View root = control.getRootView();
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            fail(name(control) + " lies off the screen at " + x + "," + y);
        }
        View hit = hit(root, x, y);
        // a control's own control inside it (a column's button) may take the touch at its centre
        if (hit != control && !(hit != null && hit.hasOnClickListeners() && inside(hit, control))) {
            fail("a touch on " + name(control) + " at " + x + "," + y + " lands on " + (hit == null ? "nothing" : name(hit)));
        }
        return new int[]{x, y};
    }

    private static void sized(View control) {
        if (control.getWidth() == 0 || control.getHeight() == 0) {
            fail(name(control) + " is 0 px (" + control.getWidth() + "x" + control.getHeight() + ")");
        }
    }

    private static boolean inside(View view, View parent) {
        for (Object up = view.getParent(); up instanceof View; up = ((View) up).getParent()) {
            if (up == parent) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at this point, as the window hands it down: the topmost clickable one. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** A finger's tap at the control's centre, after checking that it lands there. */
    private static void tap(View control) {
        assertTrue(name(control) + " is not shown", control.isShown());
        int[] point = reach(control);
        View root = control.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
        root.dispatchTouchEvent(press);
        AppStart.idle(Duration.ofMillis(30));
        MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point[0], point[1], 0);
        root.dispatchTouchEvent(lift);
        press.recycle();
        lift.recycle();
        AppStart.idle(Duration.ofMillis(100));
    }

    private static String name(View view) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }
}
