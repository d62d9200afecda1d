/*
 * Drives the app's start-up under Robolectric through the AppStart helpers and StandInServer. Each
 * test launches LoginActivity, SplashActivity or MainActivity, then checks the next activity
 * started, the latest dialog shown, the stored preferences or the fragment in the content frame.
 * The preferences written by remembered before a launch are what lead the start to an automatic
 * log-in with the intro skipped. Tests wait on conditions with AppStart.waitFor and idle the main
 * looper for fixed spans where they must show that nothing more happens.
 */
package valvotec.mepsanwflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.approval.AdvanceDetailFragment;
import app.selfservice.DashboardFragment;
import app.selfservice.ScreenHost;
import app.selfservice.SettingsFragment;
import app.selfservice.TaskListFragment;
import standin.StandInServer;
import valvotec.model.User;
import valvotec.tutorial.IntroActivity;

/** The app's start: log-in, automatic log-in, the intro, push messages and log-out, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Runs after every test, failing ones included, so a failed assertion never skips AppStart's
     * release step before the next test.
     */
    @After
    public void release() {
        AppStart.release();
    }

    /**
     * Null until some alert dialog has been shown, which lets waitFor poll on it; String.valueOf
     * turns a dialog without a message into the text "null", so such a dialog still ends the wait.
     */
    private static String latestDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Credentials remembered from an earlier log-in, the intro already seen. */
    private static void remembered() {
        // A firstopen of false is what marks the intro as seen; theIntroShowsOnceAndHandsTheUserOn
        // checks that the intro itself leaves this value behind.
        AppStart.prefs().edit().putString("userName", AppStart.USER).putString("password", AppStart.PASSWORD)
                .putBoolean("firstopen", false).apply();
    }

    /**
     * May be null before the first page is attached; callers test it with instanceof, which is
     * false for null, before reaching for its view.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The login screen once its LDAP check has answered, with its forgot-password link tapped. */
    private static LoginActivity tapForgotPassword() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        // The forgot-password flow differs by the company's LDAP setting, as the two
        // forgot-password tests show, so the tap waits until load_frag has gone.
        AppStart.waitFor("the LDAP check", () -> login.getSupportFragmentManager().findFragmentByTag("load_frag") == null);
        login.findViewById(R.id.forgotPass).performClick();
        return login;
    }

    private static void assertNothingStarted() {
        // The 300 ms idle lets any start posted by a late callback run first;
        // getNextStartedActivity also consumes the intent it returns, so null means nothing new
        // was started.
        AppStart.idle(Duration.ofMillis(300));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInWithRememberedPasswordOpensTheIntroWithTheUser() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        IntroActivity intro = AppStart.logIn(login, AppStart.USER, AppStart.PASSWORD, true, IntroActivity.class);

        // The intro gets the logged-in user as JSON in its "user" extra; Gson parses it back into
        // User to compare the id and name.
        User user = new Gson().fromJson(intro.getIntent().getStringExtra("user"), User.class);
        assertEquals("1001", user.getUserId());
        assertEquals(AppStart.USER, user.getUserName());
        // With the remember flag passed as true, both the name and the password are kept after a
        // successful log-in.
        assertEquals(AppStart.USER, AppStart.prefs().getString("userName", null));
        assertEquals(AppStart.PASSWORD, AppStart.prefs().getString("password", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.tapLogin(login, AppStart.USER, "wrong", true);

        // The message comes from the server's answer, so only its presence is checked, not its
        // wording.
        AppStart.waitFor("the error dialog", () -> latestDialogText() != null);
        assertFalse(latestDialogText().isEmpty());
        assertNothingStarted();
        // A failed log-in keeps no password even though the remember flag was set.
        assertNull(AppStart.prefs().getString("password", null));
    }

    @Test
    public void emptyPasswordAsksToCheckTheFields() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.tapLogin(login, AppStart.USER, "", false);

        AppStart.waitFor("the warning", () -> latestDialogText() != null);
        // Unlike the wrong-password case, this warning has a fixed text, so it is compared word
        // for word.
        assertEquals("Lütfen giriş bilgilerini kontrol ediniz!", latestDialogText());
        assertNothingStarted();
    }

    @Test
    public void userWithoutTheAppsAuthorityGoesNoFurther() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        // AppStart.password looks up this user's own password, so the credentials are right and
        // only the missing authority can stop the log-in.
        AppStart.tapLogin(login, "mehmet.kaya", AppStart.password("mehmet.kaya"), false);

        AppStart.waitFor("the not-authorised dialog", () -> latestDialogText() != null);
        assertEquals(login.getString(R.string.notAuthAppMessage), latestDialogText());
        // Confirming the dialog finishes the login screen instead of leaving it open for another
        // try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ofMillis(100));
        assertTrue(login.isFinishing());
        assertNothingStarted();
    }

    @Test
    public void rememberedCredentialsLogInAtStart() {
        remembered();

        // No login screen is shown here; the name and company on the drawer come from the
        // remembered user's log-in.
        MainActivity main = AppStart.launch(MainActivity.class);

        assertEquals("Ahmet Yılmaz", ((TextView) main.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Örnek Akaryakıt Sistemleri A.Ş.", ((TextView) main.findViewById(R.id.text_company)).getText().toString());
    }

    @Test
    public void aTapOnTheSplashWhileItLogsInLogsInOnce() {
        remembered();
        StandInServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // 600 ms lets the splash start its automatic log-in, so the tap below lands while that
        // log-in is under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long now = SystemClock.uptimeMillis();
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Exactly one MainActivity must follow; the two-second idle gives a second log-in time to
        // start another one, which assertNothingStarted would catch.
        AppStart.next(MainActivity.class);
        AppStart.idle(Duration.ofMillis(2000));
        assertNothingStarted();
    }

    @Test
    public void theLoginScreenLeftDuringItsLdapCheckTakesTapsOnReturn() {
        StandInServer.start();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create().start().resume();
        // The screen is stopped while its LDAP check is still open, and only resumed after the 500
        // ms idle; the test passes once load_frag is removed after that return.
        login.pause().stop();
        AppStart.idle(Duration.ofMillis(500));
        login.restart().resume();
        AppStart.waitFor("the LDAP check", () -> login.get().getSupportFragmentManager().findFragmentByTag("load_frag") == null);
    }

    @Test
    public void theIntroShowsOnceAndHandsTheUserOn() {
        MainActivity main = AppStart.start();

        // The intro has run once through AppStart.start, and the user it handed on carries the
        // expected id.
        assertFalse(AppStart.prefs().getBoolean("firstopen", true));
        assertEquals("1001", new Gson().fromJson(main.getIntent().getStringExtra("user"), User.class).getUserId());
        AppStart.launch(MainActivity.class);
    }

    @Test
    public void tappingAPushMessageOpensItsRecordAfterTheStart() {
        remembered();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Onay bekleyen talep");
        data.put("body", "Yeni bir avans talebi var.");
        data.put("type", "AT");
        data.put("id", "AV1");
        // Delivering the message straight to the service posts the notification and raises the
        // stored count_key by one, both checked below.
        Robolectric.setupService(PushMessagingService.class).deliver(new RemoteMessage(data));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("approval_notfication", notification.getChannelId());
        assertEquals(1, AppStart.prefs().getInt("count_key", 0));
        // The server is needed only from here on, when tapping the notification leads to a log-in.
        StandInServer.start();
        try {
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The notification's intent goes through SplashActivity, then MainActivity opens the
        // record named by type AT and id AV1 as an advance's detail.
        AppStart.next(SplashActivity.class);
        MainActivity main = AppStart.next(MainActivity.class);
        AppStart.waitFor("the advance's detail", () -> page(main) instanceof AdvanceDetailFragment && page(main).getView() != null
                && "Can Öztürk".equals(String.valueOf(((TextView) page(main).getView().findViewById(R.id.person_name)).getText())));
    }

    @Test
    public void aLauncherShortcutOpensItsSection() {
        remembered();
        // The intent's action, here "task", picks the section MainActivity shows after the
        // automatic log-in.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setAction("task");
        MainActivity main = AppStart.launch(shortcut, MainActivity.class);
        AppStart.waitFor("the task list", () -> page(main) instanceof TaskListFragment);
    }

    @Test
    public void forgotPasswordMailsTheResetWhenTheCompanyHasNoLdap() {
        LoginActivity login = tapForgotPassword();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userName)).setText(AppStart.USER);
        ((EditText) dialog.findViewById(R.id.email)).setText("ahmet.yilmaz@company.example");
        // The default company has no LDAP, so the reset is asked for by user name and mail
        // address.
        dialog.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the answer", () -> "Şifre bilgileriniz mail hesabınıza gönderilmiştir.".equals(latestDialogText()));
        // The answer comes as an alert dialog while the password-portal layout stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.forgotPassLayout).getVisibility());
    }

    @Test
    public void forgotPasswordOpensThePasswordPortalWhenTheCompanyUsesLdap() {
        // The finally block sets the flag back even when an assertion fails, so later tests see a
        // company without LDAP again.
        StandInServer.set("companies", "_ldap", "1");
        try {
            LoginActivity login = tapForgotPassword();
            assertEquals(View.VISIBLE, login.findViewById(R.id.forgotPassLayout).getVisibility());
            assertEquals("https://password.corp.example/pwm/public/forgottenpassword",
                    shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            StandInServer.set("companies", "_ldap", "0");
        }
    }

    @Test
    public void aNewRequestToApproveRaisesTheDrawersCount() {
        MainActivity main = AppStart.home();
        TextView count = main.findViewById(R.id.tvApprovalCount);
        AppStart.waitFor("the approval count", () -> count.length() > 0);
        // The count shown before the new request; the request below must raise it by exactly one.
        int before = Integer.parseInt(count.getText().toString());
        // ayse.demir asks for an advance, which waits for my approval
        ScreenHost.ask("demand/savedeladvance", "{\"userId\":\"1002\",\"demandId\":\"-1\",\"date\":\"20/12/2026\",\"amount\":\"1500\",\"curr\":\"TRY\",\"desc\":\"Yol avansı\",\"trans\":\"0\"}");
        // Tapping the home entry reloads the dashboard, which fetches the count again.
        main.findViewById(R.id.home_lay).performClick();
        AppStart.waitFor("the count " + (before + 1), () -> String.valueOf(before + 1).equals(count.getText().toString()));
    }

    @Test
    public void backClosesThePageThenLeavesOnASecondPress() {
        MainActivity main = AppStart.home();
        main.findViewById(R.id.setting_lay).performClick();
        // the page as a user sees it: its version row answered
        AppStart.waitFor("the settings", () -> page(main) instanceof SettingsFragment && page(main).getView() != null
                && ((TextView) page(main).getView().findViewById(R.id.versionCode)).length() > 0);
        // The first press pops the settings page back to the dashboard rather than leaving the
        // app.
        main.onBackPressed();
        AppStart.waitFor("the dashboard again", () -> page(main) instanceof DashboardFragment);

        // On the dashboard, one press only shows the snackbar's hint; a second press then finishes
        // the activity.
        main.onBackPressed();
        AppStart.idle(Duration.ofMillis(100));
        TextView hint = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Çıkmak için tekrar basınız", String.valueOf(hint.getText()));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutClearsTheCredentialsAndRestarts() {
        MainActivity main = AppStart.start();
        main.findViewById(R.id.exit_lay).performClick();
        // Log-out asks first; only its positive button clears the credentials and restarts the
        // app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the restart", () -> main.isFinishing());
        assertNull(AppStart.prefs().getString("userName", null));
        assertNull(AppStart.prefs().getString("password", null));
        // The restart begins again at SplashActivity.
        AppStart.next(SplashActivity.class);
    }
}
