package app.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import app.util2.SslUtils;
import standin.StandInServer;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.User;

/**
 * Test helper for the CRM screens: runs the app from its start (AppStart: splash,
 * log-in, intro, MainActivity against the server's stand-in) and reaches a screen the way the app
 * does: the drawer's CRM item, CrmFragment's cards and analyses, then the taps the screens offer;
 * a deeper screen by the fragment transaction and Bundle its opening screen uses, into
 * MainActivity's R.id.content_frame.
 */
public final class CrmHost {

    /** A user of the stand-in's data (stubs/data/users.json) holding the CRM authorities. */
    public static final String USER = "ahmet.yilmaz";
    public static final String PASSWORD = "Ahmet.2026";

    private CrmHost() {
    }

    /** Runs the app from its start and opens its CRM part from the drawer; returns the MainActivity. */
    public static MainActivity crm() {
        MainActivity main = AppStart.start();
        crm(main);
        return main;
    }

    /**
     * Opens the drawer, taps its CRM item and waits for the CRM screen (CrmFragment) with its cards.
     */
    public static void crm(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle(Duration.ofMillis(50));
        View item = main.findViewById(R.id.crm_lay);
        if (!item.isShown()) {
            throw new AssertionError("the drawer shows no CRM item");
        }
        item.performClick();
        AppStart.waitFor("the CRM screen", () -> fragment(main) instanceof CrmFragment && fragment(main).getView() != null);
        // past the cards' one-second double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** From the app's start through the drawer, taps a CRM card (R.id.offerLayout, ...); returns the MainActivity. */
    public static MainActivity card(int cardId) {
        MainActivity main = crm();
        card(main, cardId);
        return main;
    }

    /** Taps a card of the shown CRM screen and returns the screen it opens. */
    public static View card(MainActivity main, int cardId) {
        return tapTo(main, shownScreen(main).findViewById(cardId));
    }

    /** From the app's start, taps the CRM screen's analysis at this position; returns the screen it opens. */
    public static View analysis(int position) {
        MainActivity main = crm();
        RecyclerView list = shownScreen(main).findViewById(R.id.analyzeList);
        AppStart.waitFor("the analyses", () -> list.isShown() && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idle(Duration.ofMillis(50));
        return tapTo(main, list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_parent));
    }

    /** Scrolls the shown list to the row holding this text, taps it and returns the screen it opens. */
    public static View tapRowTo(FragmentActivity main, int listId, String text) {
        View root = shownScreen(main);
        waitFor("the rows", () -> !rows(root, listId).isEmpty());
        scrollTo(root, listId, text);
        return tapTo(main, row(root, listId, text).findViewById(R.id.lyt_parent));
    }

    /** Opens the CRM card's list again from the CRM screen, taps the row holding this text and returns the screen it opens. */
    public static View reopen(MainActivity main, int cardId, int listId, String text) {
        crm(main);
        card(main, cardId);
        return tapRowTo(main, listId, text);
    }

    /** Taps the view and waits for the screen it opens in content_frame; returns that screen. */
    public static View tapTo(FragmentActivity main, View target) {
        Fragment before = fragment(main);
        target.performClick();
        AppStart.waitFor("the next screen", () -> fragment(main) != before && shownScreen(main) != null);
        idle(Duration.ofMillis(50));
        return shownScreen(main);
    }

    /**
     * Opens a screen as the screen before it does: the fragment with the user that the shown
     * screen holds under "user" plus the given keys, replacing the shown screen in content_frame
     * under the tag, on the back stack. Returns its view.
     */
    public static View open(FragmentActivity main, Fragment screen, String tag, String... keyValues) {
        Bundle args = new Bundle();
        args.putString("user", fragment(main).getArguments().getString("user"));
        for (int i = 0; i < keyValues.length; i += 2) {
            args.putString(keyValues[i], keyValues[i + 1]);
        }
        screen.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen, tag).addToBackStack(tag).commit();
        AppStart.waitFor("the screen", () -> screen.getView() != null);
        idle(Duration.ofMillis(50));
        return screen.getView();
    }

    /** The fragment now shown in the activity's content_frame. */
    public static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The view of the fragment now shown in the activity's content_frame. */
    public static View shownScreen(FragmentActivity activity) {
        Fragment shown = fragment(activity);
        return shown == null ? null : shown.getView();
    }

    /** Taps the menu item that the screen put in the action bar (the activity's or its own toolbar). */
    public static void tapMenu(Activity activity, int id) {
        activity.invalidateOptionsMenu();
        idle(Duration.ofMillis(50));
        List<View> bars = new ArrayList<>();
        findAll(activity.getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            if (((Toolbar) bar).getMenu().findItem(id) != null) {
                ((Toolbar) bar).getMenu().performIdentifierAction(id, 0);
                idle(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(id));
    }

    /** The action view (e.g. the edit button) of a menu item in the action bar. */
    public static View actionView(Activity activity, int id) {
        activity.invalidateOptionsMenu();
        idle(Duration.ofMillis(50));
        List<View> bars = new ArrayList<>();
        findAll(activity.getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            android.view.MenuItem item = ((Toolbar) bar).getMenu().findItem(id);
            if (item != null && item.getActionView() != null) {
                return item.getActionView();
            }
        }
        throw new AssertionError("no action view " + activity.getResources().getResourceEntryName(id));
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
            User user = new Gson().fromJson(new Gson().fromJson(answer, GeneralResponse.class).getData(), User.class);
            user.setActiveUserId(user.getUserId());
            user.setUserName(USER);
            return new Gson().toJson(user);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What the stand-in holds: the data of its answer to the app's call of this path, with the
     * given body keys and USER's userId and companyCode.
     */
    public static String stored(String path, String... keyValues) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", "1001");
        body.addProperty("companyCode", "MEP");
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return new Gson().fromJson(app.selfservice.ScreenHost.ask(path, body.toString()), GeneralResponse.class).getData();
    }

    /** Answers still on their way are dropped and Glide is let go, so nothing runs in the next test. */
    public static void release() {
        AppStart.release();
    }

    /** Runs the main looper until the condition holds (AppStart's). */
    public static void waitFor(String what, BooleanSupplier condition) {
        AppStart.waitFor(what, condition);
    }

    /** Runs the main looper for this long in real time (AppStart's). */
    public static void idle(Duration duration) {
        AppStart.idle(duration);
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

    /** The shown row of the list that holds this text. */
    public static View row(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the part of the list's row at this position that takes the taps. */
    public static void tapRow(View root, int listId, int position, int tapTargetId) {
        RecyclerView list = root.findViewById(listId);
        list.getChildAt(position).findViewById(tapTargetId).performClick();
    }

    /** Taps the part of the shown row holding this text that takes the taps. */
    public static void tapRow(View root, int listId, String text, int tapTargetId) {
        row(root, listId, text).findViewById(tapTargetId).performClick();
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
        View row = row(root, listId, text);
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

    /** Swipes the row holding this text to the left, checks that the dialog asks this question, confirms it and waits for the answer's snackbar. */
    public static void swipeToDelete(Activity activity, View root, int listId, String text, String question, String answer) {
        swipeLeft(root, listId, text);
        assertEquals(question, dialogMessage());
        confirm();
        waitFor("the answer", () -> answer.equals(snackbar(activity)));
    }

    /** The texts of every TextView shown under the view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The text of the snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        View bar = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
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
}
