package valvotec.mepsanwflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import valvotec.model.User;
import valvotec.tutorial.IntroActivity;

/** The app's start: log-in, automatic log-in, the intro, push messages and log-out, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private static String latestDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void assertNothingStarted() {
        AppStart.idle(Duration.ofMillis(300));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInWithRememberedPasswordOpensTheIntroWithTheUser() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        IntroActivity intro = AppStart.logIn(login, AppStart.USER, AppStart.PASSWORD, true, IntroActivity.class);

        User user = new Gson().fromJson(intro.getIntent().getStringExtra("user"), User.class);
        assertEquals("1001", user.getUserId());
        assertEquals(AppStart.USER, user.getUserName());
        assertEquals(AppStart.USER, AppStart.prefs().getString("userName", null));
        assertEquals(AppStart.PASSWORD, AppStart.prefs().getString("password", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.tapLogin(login, AppStart.USER, "wrong", true);

        AppStart.waitFor("the error dialog", () -> latestDialogText() != null);
        assertFalse(latestDialogText().isEmpty());
        assertNothingStarted();
        assertNull(AppStart.prefs().getString("password", null));
    }

    @Test
    public void emptyPasswordAsksToCheckTheFields() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.tapLogin(login, AppStart.USER, "", false);

        AppStart.waitFor("the warning", () -> latestDialogText() != null);
        assertEquals("Lütfen giriş bilgilerini kontrol ediniz!", latestDialogText());
        assertNothingStarted();
    }

    @Test
    public void userWithoutTheAppsAuthorityGoesNoFurther() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        AppStart.tapLogin(login, "mehmet.kaya", AppStart.password("mehmet.kaya"), false);

        AppStart.waitFor("the not-authorised dialog", () -> latestDialogText() != null);
        assertEquals(login.getString(R.string.notAuthAppMessage), latestDialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ofMillis(100));
        assertTrue(login.isFinishing());
        assertNothingStarted();
    }

    @Test
    public void rememberedCredentialsLogInAtStart() {
        AppStart.prefs().edit().putString("userName", AppStart.USER).putString("password", AppStart.PASSWORD)
                .putBoolean("firstopen", false).apply();

        MainActivity main = AppStart.launch(MainActivity.class);

        assertEquals("Ahmet Yılmaz", ((TextView) main.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Örnek Akaryakıt Sistemleri A.Ş.", ((TextView) main.findViewById(R.id.text_company)).getText().toString());
    }

    @Test
    public void theIntroShowsOnceAndHandsTheUserOn() {
        MainActivity main = AppStart.start();

        assertFalse(AppStart.prefs().getBoolean("firstopen", true));
        assertEquals("1001", new Gson().fromJson(main.getIntent().getStringExtra("user"), User.class).getUserId());
        AppStart.launch(MainActivity.class);
    }

    @Test
    public void pushMessageNotifiesAndOpensTheStartWithItsRecord() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Onay bekleyen talep");
        data.put("body", "Yeni bir izin talebi var.");
        data.put("type", "IA");
        data.put("id", "42");
        Robolectric.setupService(PushMessagingService.class).deliver(new RemoteMessage(data));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("approval_notfication", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("IA", open.getStringExtra("type"));
        assertEquals("42", open.getStringExtra("id"));
        assertEquals(1, AppStart.prefs().getInt("count_key", 0));
    }

    @Test
    public void logOutClearsTheCredentialsAndRestarts() {
        MainActivity main = AppStart.start();
        main.findViewById(R.id.exit_lay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppStart.waitFor("the restart", () -> main.isFinishing());
        assertNull(AppStart.prefs().getString("userName", null));
        assertNull(AppStart.prefs().getString("password", null));
        AppStart.next(SplashActivity.class);
    }
}
