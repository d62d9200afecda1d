package app.crm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** View lookups for the part E1 tests: the texts a user sees on a screen. */
final class E1Views {

    private static final String LATENCY = "standin.latencyMs";

    private E1Views() {
    }

    /** After each test: the other tests in this JVM get the stand-in's answers at once. */
    static void networkOff() {
        System.clearProperty(LATENCY);
    }


    /**
     * Opens the fragment in CrmHost as MainActivity or the calling screen opens it: the logged-in
     * user under "user", plus the given arguments (Strings and Booleans).
     */
    static CrmHost open(Fragment fragment, Object... keyValues) {
        // answers take a network's time, so the screen has drawn its first frame (and its options
        // menu) before they come, as on a device; reset by networkOff()
        System.setProperty(LATENCY, "100");
        Bundle args = new Bundle();
        args.putString("user", CrmHost.userJson());
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) {
                args.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            } else {
                args.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        fragment.setArguments(args);
        CrmHost host = Robolectric.buildActivity(CrmHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(valvotec.mepsanwflow.R.id.content_frame, fragment, "screen").commitNow();
        // the screen's first frames (layout, options menu) before its first answers arrive, as on
        // a device where the network is slower than a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CrmHost.idle(Duration.ofMillis(50));
        return host;
    }

    /** The screen now shown in the host's content frame (after a screen opened another). */
    static View current(CrmHost host) {
        CrmHost.idle(Duration.ofMillis(50));
        View v = host.getSupportFragmentManager().findFragmentById(valvotec.mepsanwflow.R.id.content_frame).getView();
        layout(v);
        return v;
    }

    /** Waits until the screen shows this text somewhere. */
    static void waitForText(View root, String text) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            layout(root);
            if (showsText(root, text)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text + " in " + texts(root));
            }
            CrmHost.idle(Duration.ofMillis(20));
        }
    }

    /** Every text shown (visible) under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown view under root whose text is exactly this, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean showsText(View root, String text) {
        return withText(root, text) != null;
    }

    /** Clicks the list row that holds this text (the nearest view with a click listener). */
    static void clickRow(RecyclerView list, String text) {
        // past the screens' one-second double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(list);
        View v = withText(list, text);
        if (v == null) {
            throw new AssertionError("no row shows " + text + " in " + texts(list));
        }
        while (v != list && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Swipes the list row that holds this text to the left with a finger, as a user does. */
    static void swipeRowLeft(RecyclerView list, String text) {
        layout(list);
        View row = withText(list, text);
        if (row == null) {
            throw new AssertionError("no row shows " + text + " in " + texts(list));
        }
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_MOVE, x - i * x / 20f, y, 0));
        }
        long up = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        // the row's swipe-out animation, after which the screen is told
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether some shown text under root contains this part. */
    static boolean showsTextContaining(View root, String part) {
        for (String t : texts(root)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Lays out a list so that its rows exist (Robolectric does not draw). */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }
}
