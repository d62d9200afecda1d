package app.crm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import java.util.function.BooleanSupplier;

import base.BaseActivity;
import app.util2.SslUtils;
import standin.StandInServer;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.User;

/**
 * Test helper for the CRM screens of part E2. MainActivity does not compile yet, so a screen is
 * opened the way MainActivity/CrmFragment open it (same fragment, same Bundle keys, into
 * R.id.content_frame) inside this plain host, with the user that the log-in call to the server's
 * stand-in hands on. Once MainActivity compiles, AppStart takes over.
 */
public class CrmHost extends BaseActivity {

    /** A user of the stand-in's data (stubs/data/users.json) holding the CRM authorities. */
    public static final String USER = "ahmet.yilmaz";
    public static final String PASSWORD = "Ahmet.2026";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
    }

    /**
     * The user JSON as LoginActivity hands it on: the stand-in's answer to the app's log-in call
     * for USER, with the active user id and user name set as LoginActivity sets them.
     */
    public static String userJson() {
        StandInServer.start();
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://portal.corp.example/workflow/eprofil/login").openConnection();
            c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
            c.setDoOutput(true);
            JsonObject body = new JsonObject();
            body.addProperty("userName", USER);
            body.addProperty("password", PASSWORD);
            body.addProperty("appCode", "MEP_WF");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            User user = gson().fromJson(gson().fromJson(answer, GeneralResponse.class).getData(), User.class);
            user.setActiveUserId(user.getUserId());
            user.setUserName(USER);
            return gson().toJson(user);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in, then opens the fragment with the user under "user" plus the given extra keys. */
    public static CrmHost open(Fragment fragment, String... keyValues) {
        Bundle args = new Bundle();
        args.putString("user", userJson());
        for (int i = 0; i < keyValues.length; i += 2) {
            args.putString(keyValues[i], keyValues[i + 1]);
        }
        fragment.setArguments(args);
        CrmHost host = Robolectric.buildActivity(CrmHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "screen").commit();
        idle(Duration.ofMillis(50));
        return host;
    }

    /** Runs the main looper (Volley answers on it) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for this long in real time, letting answers from the network arrive. */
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

    /** The view of the screen opened by open(). */
    public View screen() {
        return getSupportFragmentManager().findFragmentByTag("screen").getView();
    }

    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    public static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    public static Gson gson() {
        return new Gson();
    }
}
