/*
 * Robolectric tests that start the app with AppStart.home, then drive the dashboard, the drawer's
 * settings, profile and analyses pages and the business card by tapping views. They check what the
 * content frame shows, which intents were started, dialogs, snackbars, and data read back from the
 * server through ScreenHost. The field main holds the activity from the latest home() call, and
 * page() and every view helper read through it, so a test must call home() first, directly or
 * through a helper. Waits poll conditions with AppStart.waitFor, and release() calls
 * AppStart.release after each test.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import analyze.AnalyzeFragment;
import analyze.AnalyzeWebFragment;
import app.util2.SslUtils;

import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SplashActivity;
import valvotec.tutorial.IntroActivity;

/** The home screen, the drawer's profile and settings pages and the analyses, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Null until home() runs; each call replaces it, so views must be looked up on the activity of
     * the current test.
     */
    private MainActivity main;

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void release() {
        AppStart.release();
    }

    /**
     * Null when the frame holds no fragment; tests tell which page is shown by checking this
     * fragment's type.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws if the page has no view yet or the id is not a TextView; a null text comes back as
     * the string "null" through String.valueOf.
     */
    private String text(int id) {
        return String.valueOf(((TextView) page().getView().findViewById(id)).getText());
    }

    /** A dashboard badge's number as shown: a hidden badge shows none. */
    private int badge(int id) {
        TextView view = page().getView().findViewById(id);
        // A visible but empty badge also counts as 0, so a wait must first see text before the
        // number means anything; text that is not digits throws NumberFormatException.
        return view.getVisibility() == View.VISIBLE && view.length() > 0 ? Integer.parseInt(view.getText().toString()) : 0;
    }

    @Test
    public void theDashboardsBadgesCountMyNewMessagesAndTasks() {
        home();
        // Reading the badges before they have text would give a baseline of 0 and make the later
        // expected numbers wrong.
        AppStart.waitFor("the counts", () -> ((TextView) page().getView().findViewById(R.id.messageCount)).length() > 0);
        // Expectations are relative to this baseline: with 3 messages and 1 task shown, the wait
        // below looks for 5 and 2.
        int messages = badge(R.id.messageCount), tasks = badge(R.id.taskCount);
        // ayse.demir sends me two messages and gives me one task; they go again afterwards, leaving my inbox as it was
        String first = ScreenHost.data("sendmessage", ScreenHost.body("userId", "1002", "fromUserId", "1001", "messageSubj", "Stok sayımı", "messageDesc", "Sayım cuma."));
        String second = ScreenHost.data("sendmessage", ScreenHost.body("userId", "1002", "fromUserId", "1001", "messageSubj", "Yıl sonu", "messageDesc", "Kapanış pazartesi."));
        // The task is posted as raw JSON, and the data of the GeneralResponse is kept as the id
        // the finally block deletes.
        String task = new com.google.gson.Gson().fromJson(ScreenHost.ask("newtask", "{\"userId\":\"1002\",\"task\":{\"id\":\"0\",\"subject\":\"Stok sayımı\","
                + "\"date\":\"2026-12-20T00:00:00.000Z\",\"assigned\":{\"id\":\"1001\",\"code\":\"P1001\",\"name\":\"Ahmet Yılmaz\"}}}"), valvotec.model.GeneralResponse.class).getData();
        try {
            // The tap only starts navigation, so the wait also needs a DashboardFragment with a
            // view before it reads any badge.
            main.findViewById(R.id.home_lay).performClick();
            AppStart.waitFor("the badges " + (messages + 2) + " and " + (tasks + 1), () -> page() instanceof DashboardFragment && page().getView() != null
                    && badge(R.id.messageCount) == messages + 2 && badge(R.id.taskCount) == tasks + 1);
        } finally {
            // The seeded rows are removed even when the wait times out, so later tests see the
            // original counts.
            ScreenHost.data("deletemessage", ScreenHost.body("messageId", first));
            ScreenHost.data("deletemessage", ScreenHost.body("messageId", second));
            ScreenHost.data("deletetask", ScreenHost.body("taskId", task));
        }
    }

    @Test
    public void theContactsTileOpensThePhoneBook() {
        home();
        // The tap only starts the page change; the wait polls until the content frame holds the
        // contact list.
        page().getView().findViewById(R.id.contactBtn).performClick();
        AppStart.waitFor("the phone book", () -> page() instanceof ContactListFragment);
    }

    @Test
    public void theDrawersProfileRowOpensMyProfile() {
        openProfile();
        // By now the profile shows its mobile number, so the email field holds loaded details and
        // not an empty layout.
        assertEquals("ahmet.yilmaz@company.example", text(R.id.pr_email));
    }

    /** Starts the app and taps a drawer row once the start-up is done. */
    private void openFromDrawer(int row) {
        home();
        // The row is looked up on the whole activity, not on page(), because drawer rows are not
        // part of the content fragment.
        main.findViewById(row).performClick();
    }

    /** Starts the app and waits on the dashboard until the start-up is done and its tiles take taps. */
    private void home() {
        main = AppStart.home();
    }

    /** Opens the settings page from the drawer. */
    private View openSettings() {
        openFromDrawer(R.id.setting_lay);
        // The check needs both the type and a view, since a fragment can be attached before its
        // view exists.
        AppStart.waitFor("the settings", () -> page() instanceof SettingsFragment && page().getView() != null);
        return page().getView();
    }

    @Test
    public void aShortcutTurnedOnJoinsTheLauncher() {
        openSettings().findViewById(R.id.llShortcutHub).performClick();
        boolean hub = false;
        // hub turns true only when a dynamic shortcut has the id "hub" and its intent targets
        // SplashActivity; |= keeps it true once one matches.
        for (ShortcutInfo info : main.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            hub |= info.getId().equals("hub") && SplashActivity.class.getName().equals(info.getIntent().getComponent().getClassName());
        }
        assertTrue(hub);
    }

    @Test
    public void feedbackOpensAMailToTheFeedbackAddress() {
        openSettings().findViewById(R.id.feedbackButton).performClick();
        // The feedback tap starts a chooser, so the mail intent is read from its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient is compared.
        assertEquals("feedback@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The text of the snackbar shown over the app, or null. */
    private String snackbar() {
        // The Material snackbar's text view is searched across the whole activity; null means no
        // snackbar is shown, which the waits treat as not yet.
        TextView bar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : String.valueOf(bar.getText());
    }

    /** Opens my profile from the drawer and waits until it shows my details. */
    private View openProfile() {
        openFromDrawer(R.id.profile_lay);
        // Waiting on the mobile number, not only the fragment type, ensures the details have
        // arrived before callers read fields.
        AppStart.waitFor("my profile", () -> page() instanceof ProfileFragment && page().getView() != null
                && "0532 111 1001".equals(text(R.id.pr_mobile)));
        return page().getView();
    }

    @Test
    public void aTwitterLinkIsStoredOnMyProfile() {
        openProfile().findViewById(R.id.ic_twit).performClick();
        // The latest dialog is the social-link form that the icon tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.socialUsername)).setText("ahmetyilmaz");
        dialog.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the confirmation", () -> "Sosyal Medya Bilgisi Güncellenmiştir.".equals(snackbar()));
        // The stored profile is read back: the typed handle must be saved in soc1 as a full
        // twitter.com address.
        assertTrue(ScreenHost.data("profiledetail", ScreenHost.body("personCode", "P1001"))
                .contains("\"soc1\":\"https://twitter.com/ahmetyilmaz\""));
    }

    @Test
    public void myPhotoIsResetToTheDefault() {
        openProfile().findViewById(R.id.prof_image).performClick();
        // The photo menu's reset option, then the positive button of its confirmation; success is
        // only visible through the snackbar.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the confirmation", () -> "Resminiz varsayılan olarak ayarlandı.".equals(snackbar()));
    }

    @Test
    public void theLocationIconShowsMyPlaceOnAMap() {
        openProfile().findViewById(R.id.ic_loc).performClick();
        // A fixed idle instead of a polled wait, then a scan over every fragment the manager
        // holds, not only the content frame.
        AppStart.idle(Duration.ofMillis(200));
        boolean map = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            map |= f instanceof ProfileMapFragment && f.isVisible();
        }
        assertTrue(map);
    }

    @Test
    public void messagesMarkedAsReadAreStoredRead() {
        home();
        page().getView().findViewById(R.id.messagesBtn).performClick();
        AppStart.waitFor("the inbox", () -> page() instanceof MessagesFragment && page().getView() != null
                && ((RecyclerView) page().getView().findViewById(R.id.rvInbox)).getChildCount() > 0);
        // Only rows currently laid out are searched, so the subject must be among the first rows
        // bound.
        RecyclerView inbox = page().getView().findViewById(R.id.rvInbox);
        View unread = null;
        for (int i = 0; i < inbox.getChildCount(); i++) {
            if ("Bütçe toplantısı".equals(String.valueOf(((TextView) inbox.getChildAt(i).findViewById(R.id.subject)).getText()))) unread = inbox.getChildAt(i);
        }
        // A long press starts selection, the read action is found on the activity, and the alert's
        // positive button confirms it.
        unread.findViewById(R.id.lyt_parent).performLongClick();
        main.findViewById(R.id.action_read).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The regex needs one JSON object, with no braces inside it, holding messageId "MS1" and
        // later isRead true: {"messageId":"MS1","subject":"x","isRead":true} matches, while isRead
        // false or a later object does not.
        AppStart.waitFor("the stored read mark", () -> ScreenHost.data("messages", ScreenHost.body("userId", "1001"))
                .matches(".*\\{[^{}]*\"messageId\":\"MS1\"[^{}]*\"isRead\":true.*"));
    }

    @Test
    @Config(qualifiers = "tr-rTR") // a phone in Turkish
    public void englishChosenRestartsTheAppInEnglish() {
        openSettings().findViewById(R.id.llLanguageChoose).performClick();
        // Under the tr-rTR qualifier, the title first shows the Turkish resource, which proves the
        // starting language.
        assertEquals("Ayarlar", String.valueOf(((TextView) main.findViewById(R.id.tvSetting)).getText()));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks item 1 of the language list; the view argument may be null for this call.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ofMillis(50));
        // The choice is saved under "localeLang"; with "tr" as the default, a missing key fails
        // the test as well.
        assertEquals("en", AppStart.prefs().getString("localeLang", "tr"));
        // The choice restarts into a new MainActivity, whose title must now come from the English
        // resources.
        MainActivity restarted = AppStart.next(MainActivity.class);
        assertEquals("Settings", String.valueOf(((TextView) restarted.findViewById(R.id.tvSetting)).getText()));
    }

    @Test
    public void notificationSettingsOpenTheSystemPage() {
        openSettings().findViewById(R.id.goNotificationSetting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The intent names this app's package, so the system opens this app's own notification
        // page.
        assertEquals(main.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** The LDAP check times out (a slow network): the settings' loading dialog closes on the service error. */
    @Test
    public void aTimedOutLdapCheckClosesTheSettingsLoadingDialog() {
        // The dashboard is reached first so the extra latency only affects the call made by the
        // settings tap.
        home();
        System.setProperty("standin.latencyMs", "5500"); // past Volley's 2.5 s and, on its retry, 5 s
        try {
            main.findViewById(R.id.setting_lay).performClick();
            AppStart.waitFor("the service error", () -> main.getString(R.string.er_service).equals(snackbar()));
        } finally {
            // Cleared in finally, so a failing wait does not slow every later request in the same
            // JVM.
            System.clearProperty("standin.latencyMs");
        }
        AppStart.idle(Duration.ofMillis(50));
        // After a short idle, the loading dialog fragment tagged "load_frag" must be gone, not
        // left over the page.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("load_frag"));
    }

    @Test
    public void aPasswordResetIsMailed() {
        openSettings().findViewById(R.id.llPasswordChange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userName)).setText(AppStart.USER);
        ((EditText) dialog.findViewById(R.id.email)).setText("ahmet.yilmaz@company.example");
        dialog.findViewById(R.id.btn_accept).performClick();
        AppStart.waitFor("the answer", () -> "Şifre bilgileriniz mail hesabınıza gönderilmiştir.".equals(snackbar()));
    }

    @Test
    public void ratingOpensTheStorePage() {
        openSettings().findViewById(R.id.llRatingApp).performClick();
        // The store intent's data is the market scheme with this app's package id.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePersonalDataNoticeOpensInTheBrowser() {
        openSettings().findViewById(R.id.kvkkButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.company.example/kvkk/", intent.getDataString());
    }

    @Test
    public void theTermsRowShowsTheIntroAgain() {
        openSettings().findViewById(R.id.termButton).performClick();
        // The terms row starts IntroActivity again, so only the started component's class is
        // compared.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens my business card the way MainActivity's callback does and waits until it shows me. */
    private View openBusinessCard() {
        home();
        // navigateTo is called directly with no argument; the wait on the job title ensures the
        // card's data has loaded.
        main.navigateTo("businesscard", null);
        AppStart.waitFor("my card", () -> page() instanceof BusinessCardFragment && page().getView() != null
                && "Satış Müdürü".equals(text(R.id.unvan_textview)));
        return page().getView();
    }

    @Test
    public void myCardsQrCodeHoldsMyVCard() throws Exception {
        openBusinessCard().findViewById(R.id.qr_code_show).performClick();
        // The QR bitmap is taken from the image view of the dialog that the tap opened.
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.qr_imageview)).getDrawable()).getBitmap();
        // getPixels copies ARGB values row by row into a width × height array, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white, and PURE_BARCODE tells ZXing
        // the image holds only the code, unrotated, as the drawn bitmap does.
        String vCard = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
        // The decoded text is the failure message, so a mismatch shows the whole vCard.
        assertTrue(vCard, vCard.startsWith("BEGIN:VCARD") && vCard.contains("Ahmet Yılmaz") && vCard.contains("ahmet.yilmaz@company.example"));
    }

    @Test
    public void myCardIsSharedAsAVCard() throws Exception {
        View card = openBusinessCard();
        // as on a device, the public Downloads folder lies in external storage, which the FileProvider shares
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        card.findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/x-vcard", share.getType());
        // The file name is taken from the last segment of the shared URI and then looked for in
        // Downloads.
        String name = ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), name);
        // The file's bytes are read as UTF-8, so the accented name compares correctly.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8).contains("Ahmet Yılmaz"));
    }

    /** Opens the analyses from the drawer. */
    private View openAnalyses() {
        openFromDrawer(R.id.analytics_lay);
        AppStart.waitFor("the analyses", () -> page() instanceof AnalyzeFragment && page().getView() != null);
        return page().getView();
    }

    @Test
    public void theAnalysesOfferEveryDashboardIHold() {
        View menu = openAnalyses();
        // Each of the six dashboard buttons must be VISIBLE; one hidden or gone fails the test.
        for (int id : new int[]{R.id.analyzeBirimButton, R.id.analyzeGercekZamanlıButton, R.id.analyzeHedefButton,
                R.id.analyzeOperasyonelButton, R.id.analyzeProjeButton, R.id.analyzeYonetimButton}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
    }

    /** The page at the address, fetched as the web view does. */
    private static String fetch(String url) throws Exception {
        // Uses SslUtils's socket factory for the application, so this connection trusts what that
        // factory trusts.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setSSLSocketFactory(SslUtils.getSocketFactory(RuntimeEnvironment.getApplication()));
        // The whole body is read as UTF-8; an error status makes getInputStream throw instead of
        // returning a page.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static int figure(String page, String name) {
        // name goes into the regex unescaped and must sit in its own cell with the digits in the
        // next one: "<td>X</td><td>7</td>" gives 7 for X.
        Matcher m = Pattern.compile("<td>" + name + "</td><td>(\\d+)</td>").matcher(page);
        // On no match, the failure message is the whole fetched page.
        assertTrue(page, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void aDashboardShowsTheCompanysFiguresOnItsPage() throws Exception {
        openAnalyses().findViewById(R.id.analyzeHedefButton).performClick();
        AppStart.waitFor("the web dashboard", () -> page() instanceof AnalyzeWebFragment && page().getView() != null);
        assertEquals("Hedef Panosu", String.valueOf(((Toolbar) page().getView().findViewById(R.id.toolbar)).getTitle()));
        // Robolectric's WebView does not load pages, so the shadow's last URL is fetched directly
        // instead.
        String url = shadowOf((android.webkit.WebView) page().getView().findViewById(R.id.analyzeWebView)).getLastLoadedUrl();
        String shown = fetch(url);
        assertTrue(shown, shown.contains("<h2>Hedef Panosu</h2>") && shown.contains("Örnek Akaryakıt Sistemleri A.Ş."));
        int opportunities = figure(shown, "Fırsatlar");
        // Adding one opportunity must raise the figure on a second fetch of the same URL by
        // exactly one, say from 7 to 8.
        ScreenHost.ask("opportunityinsert", "{\"userId\":\"1001\",\"companyCode\":\"MEP\",\"opportunity\":{\"id\":\"0\",\"subject\":\"Yeni istasyon\"}}");
        assertEquals(opportunities + 1, figure(fetch(url), "Fırsatlar"));
    }
}
