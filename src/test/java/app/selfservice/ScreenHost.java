package app.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import app.crm.CrmHost;
import app.util2.SslUtils;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import standin.StandInServer;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.User;

/**
 * Test helper for the self-service screens: runs the app from its start (AppStart: splash, log-in,
 * intro) and opens a screen the way the user does, through its dashboard tile (and the
 * self-service menu); the helpers read what the screen shows.
 */
public class ScreenHost {

    private final MainActivity main;

    /**
     * Spinners tell their listener of a selection only when it changes, and with the selected
     * row's view, as on a device (Robolectric's own spinners call it at once, without the view).
     */
    public static final class RealSpinners extends org.junit.rules.ExternalResource {
        @Override
        protected void before() {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        }

        @Override
        protected void after() {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private ScreenHost(MainActivity main) {
        this.main = main;
    }

    /** Starts the app and taps the dashboard tile. */
    public static ScreenHost fromDashboard(int tileId) {
        MainActivity main = AppStart.start();
        waitFor("the dashboard", () -> main.findViewById(tileId) != null);
        // past the dashboard's one-second double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Object dashboard = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        main.findViewById(tileId).performClick();
        waitFor("the tile's screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != dashboard
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return new ScreenHost(main);
    }

    /** Starts the app, opens the self-service menu from the dashboard and taps one of its entries. */
    public static ScreenHost fromSelfService(int entryId) {
        ScreenHost host = fromDashboard(R.id.selfBtn);
        waitFor("the self-service menu", () -> host.screen().findViewById(entryId) != null);
        Object menu = host.main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        host.screen().findViewById(entryId).performClick();
        waitFor("the entry's screen", () -> host.main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != menu
                && host.screen() != null);
        return host;
    }

    public MainActivity activity() {
        return main;
    }

    public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return main.getSupportFragmentManager();
    }



    /** The stand-in's answer to the app's log-in call, as LoginActivity hands the user on. */
    public static User logIn() {
        return new Gson().fromJson(app.crm.CrmHost.userJson(), User.class);
    }

    /** The stand-in's answer to a call of the app's server, as the app would make it. */
    public static String ask(String path, String body) {
        StandInServer.start();
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://extranet.company.example/workflow/eprofil/" + path).openConnection();
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }


    /** The data of the stand-in's answer to a call, as the app would send it. */
    public static String data(String path, JsonObject body) {
        return new Gson().fromJson(ask(path, body.toString()), GeneralResponse.class).getData();
    }

    /** A call's body of these keys and values. */
    public static JsonObject body(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** Runs the main looper (Volley answers on it) until the condition holds (AppStart.waitFor). */
    public static void waitFor(String what, BooleanSupplier condition) {
        AppStart.waitFor(what, condition);
    }

    public static void idle(Duration duration) {
        AppStart.idle(duration);
    }

    /** Types into an autocomplete field and picks its first suggestion, as a finger does. */
    public static void pick(android.widget.AutoCompleteTextView field, String typed) {
        field.setText(typed);
        waitFor("the suggestions for " + typed, () -> {
            field.showDropDown();
            return field.isPopupShowing() && field.getAdapter().getCount() > 0;
        });
        idle(Duration.ofMillis(100));
        field.setListSelection(0);
        idle(Duration.ofMillis(100));
        field.performCompletion();
    }

    /** The view of the fragment on top of content_frame. */
    public View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The texts of every shown TextView under the view, in order (CrmHost's). */
    public static List<String> texts(View root) {
        return CrmHost.texts(root);
    }

    /** The texts of the rows the list shows (CrmHost's). */
    public static List<String> rows(View root, int listId) {
        return CrmHost.rows(root, listId);
    }

    /** The message of the latest dialog still shown, or null (CrmHost's). */
    public static String dialogMessage() {
        return CrmHost.dialogMessage();
    }

    /** Taps the positive button of the latest dialog (CrmHost's). */
    public static void confirm() {
        CrmHost.confirm();
    }

    /** The text of the snackbar shown in this activity, or null. */
    public String snackbar() {
        View bar = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : String.valueOf(((TextView) bar).getText());
    }
}
