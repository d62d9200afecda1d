package app.crm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
 * R.id.content_frame, under a toolbar for its menu) inside this plain host, with the user that the log-in call to the server's
 * stand-in hands on. Once MainActivity compiles, AppStart takes over.
 */
public class CrmHost extends BaseActivity {

    private Toolbar toolbar;

    /** A user of the stand-in's data (stubs/data/users.json) holding the CRM authorities. */
    public static final String USER = "ahmet.yilmaz";
    public static final String PASSWORD = "Ahmet.2026";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        page.addView(toolbar);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        page.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        setSupportActionBar(toolbar);
    }

    /** Taps the menu item that the screen put in the action bar (the host's or its own toolbar). */
    public void tapMenu(int id) {
        invalidateOptionsMenu();
        idle(Duration.ofMillis(50));
        List<View> bars = new ArrayList<>();
        findAll(getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            if (((Toolbar) bar).getMenu().findItem(id) != null) {
                ((Toolbar) bar).getMenu().performIdentifierAction(id, 0);
                idle(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError("no menu item " + getResources().getResourceEntryName(id));
    }

    /** The action view (e.g. the edit button) of a menu item in the action bar. */
    public View actionView(int id) {
        invalidateOptionsMenu();
        idle(Duration.ofMillis(50));
        List<View> bars = new ArrayList<>();
        findAll(getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            android.view.MenuItem item = ((Toolbar) bar).getMenu().findItem(id);
            if (item != null && item.getActionView() != null) {
                return item.getActionView();
            }
        }
        throw new AssertionError("no action view " + getResources().getResourceEntryName(id));
    }

    private static void findAll(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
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

    /** The texts of every TextView in the rows the list shows, in order. */
    public static List<String> rows(View root, int listId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view of the fragment now shown in R.id.content_frame. */
    public View shownScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Taps the part of the list's row at this position that takes the taps. */
    public static void tapRow(View root, int listId, int position, int tapTargetId) {
        RecyclerView list = root.findViewById(listId);
        list.getChildAt(position).findViewById(tapTargetId).performClick();
    }

    /** Taps the part of the shown row holding this text that takes the taps. */
    public static void tapRow(View root, int listId, String text, int tapTargetId) {
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(tapTargetId).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the list, as a finger does, until a row holding this text is shown. */
    public static void scrollTo(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount() && !rows(root, listId).contains(text); i++) {
            list.scrollToPosition(i);
            idle(Duration.ofMillis(30));
        }
        if (!rows(root, listId).contains(text)) {
            throw new AssertionError("no row shows " + text);
        }
    }

    /** The texts of all the list's rows, gathered by scrolling through it. */
    public static List<String> allRows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(Duration.ofMillis(30));
            texts.addAll(rows(root, listId));
        }
        return texts;
    }

    /** Swipes the shown row holding this text to the left, as a finger does, and lets it settle. */
    public static void swipeLeft(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                row = list.getChildAt(i);
            }
        }
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10, android.view.MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        idle(Duration.ofMillis(600));
    }

    /** The texts of every TextView shown under the view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The text of the snackbar shown in this activity, or null. */
    public String snackbar() {
        View bar = find(getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : String.valueOf(((TextView) bar).getText());
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), id);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The message of the latest dialog shown, or null. */
    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(((TextView) message).getText());
    }

    /** Taps the positive button ("Evet", "Tamam", ...) of the latest dialog. */
    public static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    public static Gson gson() {
        return new Gson();
    }
}
