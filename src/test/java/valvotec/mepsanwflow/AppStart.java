package valvotec.mepsanwflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.selfservice.DashboardFragment;
import standin.StandInServer;
import valvotec.model.RequestSingleton;
import valvotec.tutorial.IntroActivity;

/**
 * Test helper: runs the app from its launcher activity against the server's stand-in. start()
 * logs in with a user from the stand-in's data (stubs/data/users.json), passes the intro and
 * returns the running MainActivity; the smaller steps serve the start-up tests.
 */
public final class AppStart {

    public static final String USER = "ahmet.yilmaz";
    public static final String PASSWORD = password(USER);

    private AppStart() {
    }

    /** Logs in as USER (credentials remembered) from a first start and returns the MainActivity. */
    public static MainActivity start() {
        LoginActivity login = launch(LoginActivity.class);
        IntroActivity intro = logIn(login, USER, PASSWORD, true, IntroActivity.class);
        MainActivity main = passIntro(intro);
        // the start-up settled: its approval count answered, the drawer shows it and the launching intent is routed
        TextView approvals = main.findViewById(R.id.tvApprovalCount);
        waitFor("the start-up's approval count", () -> approvals.length() > 0 || approvals.getVisibility() == View.GONE);
        return main;
    }

    /** Starts the app (start()) and waits on the dashboard until the start-up is done and its tiles and drawer take taps. */
    public static MainActivity home() {
        MainActivity main = start();
        waitFor("the dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        idle(Duration.ofMillis(1100));
        return main;
    }

    /** Starts the stand-in, runs SplashActivity and returns the activity it opens. */
    public static <T extends Activity> T launch(Class<T> expected) {
        return launch(new Intent(Intent.ACTION_MAIN), expected);
    }

    /** Starts the stand-in, runs SplashActivity with this intent (a shortcut's, a notification's) and returns the activity it opens. */
    public static <T extends Activity> T launch(Intent start, Class<T> expected) {
        StandInServer.start();
        // A snackbar still shown when the last test ended stays current in Material's static manager, whose timeout
        // left with that test's looper queue, so this start's snackbars would wait behind it: the manager starts afresh.
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        return next(expected);
    }

    /** Types the credentials on the login screen, taps log-in and returns the screen it opens. */
    public static <T extends Activity> T logIn(LoginActivity login, String userName, String password,
                                               boolean remember, Class<T> expected) {
        tapLogin(login, userName, password, remember);
        return next(expected);
    }

    /** Types the credentials and taps log-in, once the loading dialog of the LDAP check has closed. */
    public static void tapLogin(LoginActivity login, String userName, String password, boolean remember) {
        waitFor("the login screen's loading dialog to close",
                () -> login.getSupportFragmentManager().findFragmentByTag("load_frag") == null);
        ((EditText) login.findViewById(R.id.usr_name)).setText(userName);
        ((EditText) login.findViewById(R.id.usr_pass)).setText(password);
        ((CheckBox) login.findViewById(R.id.rm_pass)).setChecked(remember);
        login.findViewById(R.id.btn_login_app).performClick();
    }

    /** Taps through the intro's slides and returns the MainActivity it opens. */
    public static MainActivity passIntro(IntroActivity intro) {
        while (!intro.isFinishing()) {
            intro.findViewById(R.id.introNext).performClick();
        }
        return next(MainActivity.class);
    }

    /**
     * Runs the main looper (Volley answers on it from its network thread) until an activity is
     * started, then creates that activity; fails when none or another one starts within 10 s.
     */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start, expected " + expected.getSimpleName(),
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return open(expected, started[0]);
    }

    /** Creates the started activity, which must be of the expected class. */
    public static <T extends Activity> T open(Class<T> expected, Intent started) {
        if (!expected.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("started " + started.getComponent().getClassName() + ", expected " + expected.getName());
        }
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        idle(Duration.ofMillis(50));
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a slow or busy machine). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for this long, waiting in real time for answers from the network thread. */
    public static void idle(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Answers still on their way are dropped and Glide is let go, so nothing runs in the next test. */
    public static void release() {
        RequestSingleton.getInstance(RuntimeEnvironment.getApplication()).cancelAll("MEP_WF");
        Glide.tearDown();
    }

    /** Taps the first view under this one that takes taps (a row's clickable part), as a finger on it does. */
    public static boolean tapFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapFirstClickable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A user's password in the stand-in's data. */
    public static String password(String userName) {
        try {
            String json = Files.readAllLines(Paths.get("stubs/data/users.json")).stream()
                    .filter(line -> !line.startsWith("//")).collect(Collectors.joining("\n"));
            for (JsonElement user : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("users")) {
                if (userName.equals(user.getAsJsonObject().get("_userName").getAsString())) {
                    return user.getAsJsonObject().get("_password").getAsString();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalArgumentException("no such user in stubs/data/users.json: " + userName);
    }

    /** The app's preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
    }
}
