/*
 * Shows a startup screen that waits on a short, pausable countdown, then checks for an app update
 * and logs in again with the saved credentials. onCreate sets up views, animations and a random
 * quote, and if the network is up it calls initializeApp, which applies the saved locale, clears
 * the icon badge, rebuilds shortcuts and starts the countdown. When the countdown ends,
 * checkForAppUpdate either starts an immediate update flow or calls login. login posts the stored
 * user name, password, messaging token and device data, and on success hands off to
 * openNextScreen, which forwards push extras, shared media or a shortcut action to the intro or
 * main screen. Failures show a message and a restart button, and touching the screen pauses the
 * countdown until release.
 */
package valvotec.mepsanwflow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.wave.MultiWaveHeader;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import badge.BadgeUtils;

import app.util2.AppUtils;
import app.util2.DeviceUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.tutorial.IntroActivity;

public class SplashActivity extends AppCompatActivity {


    /**
     * Set only inside a successful login response; until then it is null, and openNextScreen
     * serializes it into the next screen's "user" extra.
     */
    private User user; //servisten dönen kullanıcının tüm bilgilerini içerisinde tutuyor.
    /**
     * The "MEPFLOW_SHR" file opened in onCreate; it holds the saved user name and password,
     * locale, notification flag and one "shortcut"+code flag per shortcut.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Loaded from the shortcuts string array and read by index alongside shortcutCodes, so both
     * arrays must list entries in the same order and this one must be at least as long.
     */
    private String[] shortcutLabels;
    /**
     * Shortcut codes from the shortcutscodes array; each code is the shortcut id, its intent
     * action, part of its preference key and part of its icon resource name.
     */
    private String[] shortcutCodes;
    private ImageView flagImage;
    private View lineView;
    private TextView appNameTitle;
    private TextView alertText;
    private Button restartButton;
    private Animation upToDownAnimation;
    private Animation midToLeftRightAnimation;
    private Animation alphaAnimation;
    private MultiWaveHeader waveHeader;
    /**
     * Replaced by every startCountdown call; pauseCountdown cancels whichever timer is current,
     * and it stays null if initializeApp never ran.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once onFinish runs; after that onTouchEvent ignores touches, so a release can no longer
     * start a second countdown that would repeat the update check and login.
     */
    private boolean countdownFinished;
    /**
     * Written on every tick; resumeCountdown restarts from this value, while the minute and second
     * fields are only derived for logging.
     */
    private long remainingMillis;
    private long remainingMinutes;
    private long remainingSeconds;
    private AppUpdateManager updateManager;
    /**
     * Filled in onCreate as manufacturer plus model, separated by a space, and sent as deviceModel
     * in the login body.
     */
    String deviceModel = "";
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to pick out the update
     * flow's result.
     */
    private int updateRequestCode = 124;

    /**
     * Bu metot internet bağlantısı varsa açılışta dil, bildirim ve kısayol ayarlarını yapıp geri sayımı başlatan metottur.
     */
    private void initializeApp() {

        // The locale is changed only when a language was saved; a saved value other than "tr" or
        // "en" leaves the current locale unchanged.
        if (prefs.contains("localeLang")) {
            if (prefs.getString("localeLang", "tr").equals("tr")) {
                DeviceUtils.setLocale(getApplicationContext(), "tr", "TR");
            } else if (prefs.getString("localeLang", "tr").equals("en")) {
                DeviceUtils.setLocale(getApplicationContext(), "en", "US");
            }
        }

        /**
         * Burada uygulama simgesindeki bildirim sayacı kaldırılıyor
         */
        if (BadgeUtils.isBadgeSupported(getApplicationContext())) {
            // Errors from badge removal are swallowed so startup continues on launchers that
            // report support but fail.
            try {
                BadgeUtils.removeBadge(getApplicationContext());
            } catch (Exception ex) {

            }
            // The stored badge counter is dropped, and notificationEnable defaults to true only
            // when absent, so an earlier false choice survives; this runs only when badges are
            // supported.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("count_key");
            if (!prefs.contains("notificationEnable")) {
                editor.putBoolean("notificationEnable", true);
            }
            editor.apply();
        }

        // Dynamic shortcuts need API 25 (N_MR1); the outer M check adds nothing because the inner
        // check is stricter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                createShortcuts();
            }
        }


        // The login flow starts only after this countdown ends; touching the screen cancels it and
        // releasing restarts it from the last saved remainder.
        startCountdown(600L);
    }


    /**
     * Bu metot kısayol işlemlerini ayarladığımız metottur. Ayarlar bölümüne göre aktif pasif durumu kontrol edilip
     * kısayollar oluşturulur.
     */
    private void createShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();

                // A shortcut is built only when its preference key exists and is true; a code with
                // no stored key is skipped even though getBoolean would default to true. For code
                // "crm" the key is "shortcutcrm" and the icon resource is "ic_crmshortcut".
                for (String s : shortcutCodes) {/*Kısayolların aktiflik durumunu prefs dosyasında tutuyoruz, ayarlar sekmesinde
                    dinamik olması için.(kısayol kodları kaynak dizisinden geliyor)*/
                    if (prefs.contains("shortcut".concat(s))) { // prefs dosyası kontrolü
                        if (prefs.getBoolean("shortcut".concat(s), true)) { //prefs dosyasından değeri çekiliyor
                            Icon icon = Icon.createWithResource(this, DeviceUtils.getResourceId(this, "ic_" + s + "shortcut", "drawable"));
                            // The label comes from the code's index in shortcutCodes; with
                            // duplicate codes indexOf returns the first match. The intent reopens
                            // this activity with the code as its action, which openNextScreen
                            // later stores as "shortcutpage".
                            dynamicShortcuts.add(new ShortcutInfo.Builder(this, s)
                                    .setShortLabel(shortcutLabels[Arrays.asList(shortcutCodes).indexOf(s)])
                                    .setLongLabel(shortcutLabels[Arrays.asList(shortcutCodes).indexOf(s)])
                                    .setIcon(icon)
                                    .setDisabledMessage("Kısayol ikonu kullanılamamaktadır!")
                                    .setIntent(new Intent(this, SplashActivity.class)
                                            .setAction(s)).build());
                        }
                    }
                }
                // Published shortcuts are replaced only when at least one is enabled; when the
                // list is empty, the dynamic shortcuts already published are left as they are.
                if (!dynamicShortcuts.isEmpty()) {
                    shortcutManager.removeAllDynamicShortcuts();
                    shortcutManager.addDynamicShortcuts(dynamicShortcuts);
                }
            }
        }
    }

    /**
     * Bu method gelen güncelleme bilgisine göre güncellemeyi başlatan ya da login işlemine geçen methodtur.
     */
    private void handleAppUpdateInfo(AppUpdateInfo info) {
        // The immediate flow starts for an available update that allows the IMMEDIATE type, or to
        // resume one already in progress; every other state goes straight to login, so each path
        // ends in either an update or a login.
        if (((info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))) || info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startUpdateFlow(info);
        } else {
            login();
        }
    }

    /**
     * Bu metod güncelleme bilgisi alınamazsa çalışan metottur.
     */
    private void onAppUpdateInfoFailed(Exception e) {
        // A failed update query must not block startup, so the flow continues to login exactly as
        // when no update exists.
        login();
    }

    /**
     * Bu açılan Activity ekranın bazı işlemlerden sonra yönlendirildiği yerin belirlendiği metottur.
     * Tanıtım veya main activitye yönlendirme burada yapılıyor.
     */
    private void openNextScreen() {
        Intent i;
        // Same "MEPFLOW_SHR" file as prefs, opened again through the application context.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        // firstopen defaults to true, so the intro screen is chosen until a false value has been
        // stored under that key.
        boolean firstOpen = sharedPref.getBoolean("firstopen", true);
        if (firstOpen) {
            i = new Intent(SplashActivity.this, IntroActivity.class);

        } else {
            i = new Intent(SplashActivity.this, MainActivity.class);
        }
        // Depends on login having set user; the next screen receives the user as a JSON string in
        // the "user" extra.
        i.putExtra("user", gson.toJson(user));
        if (getIntent() != null) {
            // An "id" extra marks the launch as coming from a push notification; all incoming
            // extras are copied over, and the action is not analysed.
            if (getIntent().hasExtra("id")) {
                i.putExtras(getIntent());
            } else {
                /**
                 * Burada gelen intent push bildirimi değil. Burada diğer uygulamadan bir intent gelmiş ise bunun
                 * analiz işlemlerinin yapıldığı kısımdır.
                 */
                if (getIntent().getAction() != null) {
                    String action = getIntent().getAction();
                    String type = getIntent().getType();


                    // A single shared item is wrapped in a one-element list under "medias", so the
                    // next screen reads the same key for one or many items.
                    if (action.equals(Intent.ACTION_SEND)) {

                        Uri intentUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if (intentUri != null) {
                            System.out.println("Splash Uri Path:" + intentUri.getPath());
                            ArrayList<Uri> list = new ArrayList<Uri>();
                            list.add(intentUri);

                            i.putParcelableArrayListExtra("medias", list);
                        }

                        /*
                        Diğer uygulamadan resim gönderirken, o resime okuma ve yazma izni veriliyor.
                         */
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The read and write grants let the next activity open the shared URIs;
                        // REORDER_TO_FRONT is added only for the single-item case.
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)
                            && type != null) {
                        // Only reached when a MIME type is present; a SEND_MULTIPLE intent with a
                        // null type falls through to the last branch and is stored as a page
                        // action.
                        ArrayList<Uri> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (parcelableArrayListExtra != null) {
                            i.putParcelableArrayListExtra("medias", parcelableArrayListExtra);
                        }

                        /*
                         * Birden fazla resim gönderilirken de okuma ve yazma izni veriliyor
                         */
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // Any other action, such as a shortcut code or the launcher's MAIN action,
                        // is saved as "shortcutpage" and also set on the next intent.
                        action = getIntent().getAction();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("shortcutpage", action);
                        editor.apply();
                        i.setAction(action);
                    }
                }
            }
        }


        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }


    /**
     * Bu metod servisi beklerken dünya simgesinin altında çıkan yazıyı random olarak veren metottur.
     */
    private void showRandomQuote() {

        Random quoteRandom = new Random();
        // nextInt(12) gives 0 to 11, one value per case below; the bound must stay equal to the
        // number of cases or some values will show no quote.
        int result = quoteRandom.nextInt(12);
        // onCreate hides alertText just before this call, so this makes the quote visible; error
        // paths later overwrite the same text view.
        alertText.setVisibility(View.VISIBLE);
        switch (result) {
            case 0:
                alertText.setText("“İnsanın kanadı, gayretidir.”\n@Hz.Mevlana");
                break;
            case 1:
                alertText.setText("“Siz kendinize inanın, başkaları da size inanacaktır.”\n@Johann Wolfgang von Goethe");
                break;
            case 2:
                alertText.setText("“Başarılı olmak için her zaman kendi kararlılığınızın diğer her şeyden daha önemli olduğunu aklınızdan çıkarmayın.”\n@Abraham Lincoln");
                break;
            case 3:
                alertText.setText("“Her gün tutarlılık ile tekrarlanan küçük disiplinler, zaman içinde yavaş yavaş kazanılan büyük başarılara yol açar.”\n@John C. Maxwell");
                break;
            case 4:
                alertText.setText("“Bazen yenilik yaparken hatalar yapabilirsiniz. En iyisi hatalarınızı en kısa sürede kabul etmek ve diğer yeniliklerinizi geliştirmeye devam etmenizdir.”\n@Steve Jobs");
                break;
            case 5:
                alertText.setText("“Başarılı olmak için… Tutunabileceğiniz, sizi motive edecek, size ilham verecek bir şey bulmanız gerekir.”\n@Tony Dorsett");
                break;
            case 6:
                alertText.setText("“İş hayatında başarı; eğitim, disiplin ve çok çalışma gerektirir. Ancak bunlardan korkmazsanız fırsatlar hiç olmadıkları kadar iyi olurlar.”\n@David Rockefeller");
                break;
            case 7:
                alertText.setText("“Başarı final değildir. Başarısızlık da dünyanın sonu değildir. Önemli olan tek şey devam etme cesaretidir.”\n@Winston Churchill");
                break;
            case 8:
                alertText.setText("“Bu dünyada başarıya ulaşan insanlar istedikleri şartları yakalayan insanlardır. Eğer bu şartları bulamazlarsa, kendileri yaratırlar.”\n@Bernard Shaw");
                break;
            case 9:
                alertText.setText("“Zorlukları aşmanın tek yolu, yeni girişimlerde bulunmaktır.”\n@Goethe");
                break;
            case 10:
                alertText.setText("“Kendinizi geliştirmek için o kadar çaba gösterin ki; başkalarını hayıflamak ve tenkit etmek için zamanınız kalmasın!”\n@Mevlana Celaleddin Rumi");
                break;
            case 11:
                alertText.setText("“Hazine, eziyet çekene, çalışıp çaba gösterene gözükür.Hazine, eziyet çekene, çalışıp çaba gösterene gözükür.”\n@Hz.Mevlana");
                break;

        }

    }

    /**
     * Bu metot ekrana dokunma bırakıldığında duraklatılan geri sayımı kaydedilen kalan süreden devam ettiren metottur.
     */
    private void resumeCountdown() {
        Log.i("min", Long.toString(remainingMinutes));
        // A new timer starts from remainingMillis, the value saved by the last tick, not from the
        // original 600 ms.
        startCountdown(remainingMillis);
    }


    /**
     * Bu metot kayıtlı kullanıcıyı servisten çıkış yaptırıp kayıtlı bilgileri temizleyen methoddur.
     */
    public void requestRemoteLogout() {
        // The logout body carries the messaging token, so it is fetched first; if the fetch fails,
        // only a warning is logged and no request is sent.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("SplashActivity", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // FCM tokenını al
                final String token = task.getResult();

                // Logout servisi için olan url
                String URL = "https://extranet.workflow.example/workflow/eprofil/logout";
                // POSTs the stored user id, token and app code to the logout service; the
                // listeners below run on the main thread, so they can touch views.
                Request<String> stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("LoginCount", "Test7");
                        GeneralResponse generalResponse;
                        // A response that does not parse becomes null, and then nothing is cleared
                        // and the screen stays as it is.
                        try {
                            generalResponse = gson.fromJson(response, GeneralResponse.class); //generic bir responsedur
                        } catch (Exception ex) {
                            generalResponse = null;
                        }
                        if (generalResponse != null && !generalResponse.isHasError()) { //Eğer dönen sonuçta bir hata yok ise

                            /**
                             * İstek geldi kullanıcıyı logoutta işlemleri yapıp shared prefs dosyasını temizliyor.
                             */
                            try {
                                // Removes the user's cached "<userId>.png" file; any exception is
                                // ignored so the preferences below are still cleared.
                                deleteFile(user.getUserId().concat(".png"));
                            } catch (Exception ex) {

                            }
                            SharedPreferences sharedPref = getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Each shortcut key here is "shortcut" plus a code, so this list has
                            // to change whenever a code is added to the shortcut arrays.
                            editor.remove("userName");
                            editor.remove("password");
                            editor.remove("notificationEnable");
                            editor.remove("shortcuthub");
                            editor.remove("shortcutcrm");
                            editor.remove("shortcutcontact");
                            editor.remove("shortcuttask");
                            editor.remove("shortcutmessage");
                            editor.remove("shortcutdemand");
                            editor.remove("shortcutapproval");
                            editor.remove("shortcutpage");
                            editor.remove("shortcutcardlesstransition");
                            editor.apply();

                            // With credentials gone, the login screen opens, and finishing keeps
                            // the splash out of the back stack.
                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();


                        }



                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        // Without a network response (timeout or no connection) only a message
                        // appears; 500 and 400 also show the alert text and restart button, and
                        // other status codes show nothing.
                        if (response == null) {
                            AppUtils.showMessage(SplashActivity.this, SplashActivity.this.getString(R.string.er_service));
                        } else {
                            switch (response.statusCode) {
                                case 500:
                                    AppUtils.showMessage(SplashActivity.this, SplashActivity.this.getString(R.string.er_service));
                                    Log.i("Splash", "Sunucu Erişim Hatası");
                                    alertText.setText("Sunucu Erişim Hatası!");
                                    alertText.setVisibility(View.VISIBLE);
                                    restartButton.setVisibility(View.VISIBLE);
                                    break;
                                case 400:
                                    AppUtils.showMessage(SplashActivity.this, "Beklenmeyen hata!");
                                    Log.i("Splash", "Hatalı İstek");
                                    alertText.setText("Beklenmeyen hata!");
                                    alertText.setVisibility(View.VISIBLE);
                                    restartButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Built when Volley sends the request; userId is read from the saved user
                        // name at that moment, which is still present because clearing happens
                        // only after a successful response.
                        JsonObject json = new JsonObject();
                        json.addProperty("userId", prefs.getString("userName", null));
                        json.addProperty("notifyId", token);
                        json.addProperty("appCode", "MEP_WF");

                        String requestBody = json.toString();

                        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);


                    }
                };
                // The "MEP_WF" tag groups the request so the queue can cancel all requests with
                // that tag together.
                stringRequest.setTag("MEP_WF");
                RequestSingleton.getInstance(SplashActivity.this).addToRequestQueue(stringRequest);
            }
        });
    }


    /**
     * Bu metot api'ye istek atma işleminin yapıldığı metottur. Kaydedilen kullanıcı bilgileri ile login yapılıyor.
     */
    public void login() {
        // Both values must be present; if either is missing, the else branch sends the user to the
        // login screen.
        final String userName = prefs.getString("userName", null);
        final String password = prefs.getString("password", null);
        //Kullanıcı daha önce giriş yapmış mı prefs dosyasına bakıyoruz.
        if (userName != null && password != null) {

            // Connectivity is checked before fetching the token; offline, the message and restart
            // button are shown and no request is made.
            if (DeviceUtils.isNetworkAvailable(this)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // If the token fetch fails, only a warning is logged; no message or
                        // restart button is shown, so the splash stays on screen.
                        if (!task.isSuccessful()) {
                            Log.w("SplashActivity", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        final String token = task.getResult();
                        Log.d("FirebaseTokenId", token);

                        String ipAddress = DeviceUtils.getIpAddress();

                        final String requestBody;

                        JsonObject json = new JsonObject();

                        // The user name is trimmed before sending and the password is sent as
                        // stored; the login service also receives the IP, token, app code and
                        // device model.
                        json.addProperty("userName", userName.trim());
                        json.addProperty("password", password);
                        json.addProperty("ipAddress", ipAddress);
                        json.addProperty("notifyId", token);
                        json.addProperty("appCode", "MEP_WF");
                        json.addProperty("deviceModel", deviceModel);
                        requestBody = json.toString();

                        //Login servisi için olan url
                        String URL = "https://extranet.workflow.example/workflow/eprofil/login";
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("LoginCount", "Test4");
                                try {
                                    // Any exception here, including a null response or a missing
                                    // data field, is caught below, which shows the service error
                                    // and the restart button.
                                    GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class); //generic bir responsedur
                                    if (!generalResponse.isHasError()) { //Eğer dönen sonuçta bir hata yok ise dataya bir kullanıcı json olarak gönderildi
                                        user = gson.fromJson(generalResponse.getData(), User.class); // kullanıcı modele parselladık
                                        // The service puts the person's name in userName, so it is
                                        // moved to personName first; userName is then reset to the
                                        // trimmed login name, and reversing the two calls would
                                        // lose the person's name.
                                        user.setPersonName(user.getUserName());//username alandan parselledğimdiz için tekrar tersleme yapıyoruz çünkü userName Alan değiştirlecek
                                        user.setUserName(userName.trim());

                                        /**
                                         * Burada aktif olan kullanıcının workflow nesnesi var mı bakıyoruz eğer varsa devam eder değil ise
                                         * hata mesajı gösterilir.
                                         */
                                        if (user.hasAuth("MWPL-B")) {

                                            /**
                                             * Burada Paylaşım yapılması durumu olup olmadığı bakılıyor
                                             */
                                            if (getIntent() != null && getIntent().getAction() != null &&
                                                    (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {

                                                // Storage permission is needed to read shared media
                                                // on API 23 and above; if either permission is
                                                // missing, both are requested with code 0 and
                                                // onRequestPermissionsResult continues the flow.
                                                // Below API 23 they are granted at install.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    //Depolama izninin verilip verilmediğine baktım.
                                                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                            != PackageManager.PERMISSION_GRANTED ||
                                                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                        //İzin verilmemiş ise izin iste
                                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                                    } else {
                                                        //İzin verilmiş ise devam et
                                                        openNextScreen();
                                                    }
                                                } else {
                                                    openNextScreen();
                                                }
                                            } else {
                                                // İlk açılış veya kısayoldan başlamış ise devam et
                                                openNextScreen();
                                            }
                                        } else { //Yetik hatası mesajı. İşletme sağlamamış ise burada karşımıza çıkıyor.
                                            // Without the required authorization the login still
                                            // succeeded, but a non-cancelable dialog is shown, and
                                            // its only button closes the activity.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                            builder.setMessage(getResources().getString(R.string.notAuthAppMessage));
                                            builder.setCancelable(false)
                                                    .setPositiveButton(
                                                            "Tamam",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    dialog.cancel();
                                                                    finish();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else {
                                        /**
                                         * Kullanıcı giriş bilgilerinde yanlışlık olursa burada hata önayarlanan mesaj verilip
                                         * logout ile işlemler temizleniyor
                                         */
                                        AppUtils.showMessage(SplashActivity.this, generalResponse.getMessage());
                                        // The server's error message is shown, then a remote
                                        // logout clears the stored credentials, so the next launch
                                        // goes to the login screen.
                                        requestRemoteLogout();
                                    }
                                } catch (Exception ex) {
                                    // Reached for parse failures or null data; the user can only
                                    // go on through the restart button.
                                    AppUtils.showMessage(SplashActivity.this, SplashActivity.this.getString(R.string.er_service));
                                    alertText.setText("İnternet bağlantısını kontrol ediniz.");
                                    alertText.setVisibility(View.VISIBLE);
                                    restartButton.setVisibility(View.VISIBLE);

                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                NetworkResponse response = error.networkResponse;
                                // Without a network response it returns early, so only the message
                                // appears; any status code, not just 500 or 400, also shows the
                                // alert text and restart button.
                                if (response == null) {
                                    AppUtils.showMessage(SplashActivity.this, SplashActivity.this.getString(R.string.er_service));
                                    return;
                                } else {
                                    switch (response.statusCode) {
                                        case 500:
                                            AppUtils.showMessage(SplashActivity.this, SplashActivity.this.getString(R.string.er_service));
                                            Log.i("Splash", "Sunucu Erişim Hatası");
                                            break;
                                        case 400:
                                            AppUtils.showMessage(SplashActivity.this, "Beklenmeyen hata!");
                                            Log.i("Splash", "Hatalı İstek");
                                            break;
                                    }
                                }
                                alertText.setText("Sunucu Erişim Hatası");
                                alertText.setVisibility(View.VISIBLE);
                                restartButton.setVisibility(View.VISIBLE);
                            }
                        }) {
                            // istek gövdesi olarak json gönderiliyor

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                // The body is serialized once, before the request is built, and
                                // sent as UTF-8 bytes.
                                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                            }
                        };
                        RequestSingleton.getInstance(SplashActivity.this).addToRequestQueue(stringRequest);
                    }
                });
            } else {
                // Network became unavailable after the countdown; the restart button is the only
                // way forward.
                AppUtils.showMessage(this, "İnternet bağlantısını kontrol ediniz.");
                alertText.setText("İnternet bağlantısını kontrol ediniz.");
                alertText.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.VISIBLE);

            }

        } else { //Kullanıcı daha önce giriş yapmamış ya da sharedprefs temizlenmiş ise
            // No saved credentials, so the login screen replaces the splash.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Güncelleme yöneticisi ile güncellemenin yapılacağı akış başlatılıyor.
     */
    public void startUpdateFlow(AppUpdateInfo info) {
        try {
            // Requests the IMMEDIATE type, which blocks the app until the update finishes, and
            // allows asset pack deletion to free space; the result comes back through
            // onActivityResult with updateRequestCode, and if the intent cannot be sent the flow
            // falls back to login.
            updateManager.startUpdateFlowForResult(info, this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(), updateRequestCode);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            login();
        }
    }


    public void pauseCountdown() {
        // countDownTimer is null when initializeApp never ran because the network was down at
        // start, so the check avoids a null dereference on touch.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    public void startCountdown(long milliseconds) {
        // Ticks every 1000 ms and stores the remainder for resuming. Example: millisUntilFinished
        // 75000 gives minutes 75000 / 60000 = 1 and seconds 75 - 60 = 15.
        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                remainingMinutes = millisUntilFinished / (1000 * 60);
                remainingSeconds = millisUntilFinished / 1000 - 60 * remainingMinutes;
                Log.i("Tick", "Tock");
            }

            @Override
            public void onFinish() {
                Log.i("LoginCount", "Test1");
                countdownFinished = true;
                // Only a countdown that runs to the end moves the flow forward; a cancelled one
                // never reaches onFinish.
                checkForAppUpdate(); // bitti ise güncelleme logini aktifliyoruz.
            }
        }.start();
    }


    /**
     * Bu method uygulamada sürüm güncellemesi olup olmadığını kontrol eden methodtur.
     */
    public void checkForAppUpdate() {

        // When DeviceUtils reports that an update check is not possible, login runs directly.
        if (DeviceUtils.isUpdateCheckAvailable(this)) {

            // A fresh manager is created for the query, separate from the updateManager field that
            // startUpdateFlow uses.
            Task<AppUpdateInfo> task = AppUpdateManagerFactory.create(this).getAppUpdateInfo();
            task.addOnSuccessListener(appUpdateInfo -> {
                handleAppUpdateInfo(appUpdateInfo);
            });
            task.addOnFailureListener(e -> onAppUpdateInfoFailed(e));
        } else {
            login();
        }
    }

    /**
     * Güncelleme akışının sonucunun işlendiği methoddur.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only non-OK results of the update flow are handled: a cancel shows a toast and still
        // logs in on the current version, while any other failure shows a toast and returns
        // without logging in.
        if (requestCode == updateRequestCode && resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK) {
                // If the update is Completed, then there is nothing to do.
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Güncelleme Tamamlanamadı!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Hata Oluştu Tekrar Deneyiniz!", Toast.LENGTH_SHORT).show();
                return;
            }
            login();

        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 is AppCompatDelegate.MODE_NIGHT_NO, so the app always uses the light theme no matter
        // what the system setting is.
        AppCompatDelegate.setDefaultNightMode(1);

        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        setContentView(R.layout.splash_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Kept for startUpdateFlow; it is created here because the update flow needs an
        // activity-bound manager before any result arrives.
        updateManager = AppUpdateManagerFactory.create(this);
        gson = new Gson();
        prefs = getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        // Both arrays are loaded before initializeApp, which needs them in createShortcuts.
        shortcutLabels = getResources().getStringArray(R.array.shortcuts);
        shortcutCodes = getResources().getStringArray(R.array.shortcutscodes);


        flagImage = findViewById(R.id.image_mbl_flag);
        lineView = findViewById(R.id.line_view);
        appNameTitle = findViewById(R.id.app_name_title);
        alertText =  findViewById(R.id.alert_text_or_world);
        restartButton = findViewById(R.id.btn_restart_app);
        waveHeader = findViewById(R.id.waveHeader);

        upToDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_to_down);
        midToLeftRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mid_to_left_right);
        alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);


        // Each view gets its own entrance animation, loaded from the up_to_down, mid_to_left_right
        // and alpha resources.
        flagImage.setAnimation(upToDownAnimation);
        lineView.setAnimation(midToLeftRightAnimation);
        appNameTitle.setAnimation(alphaAnimation);

        /**
         * Burası restartButton ve alertText ilk açılışa göre ayarlanıyor, başlangıçta gizli.
         */
        alertText.setVisibility(View.GONE);
        restartButton.setVisibility(View.GONE);
        // The quote makes alertText visible again right after it was hidden, so the screen starts
        // with a quote instead of an empty line.
        showRandomQuote();

        restartButton.setOnClickListener(new View.OnClickListener() { // Uygulamayı baştan başlatmak için gerekli komutlar
            @Override
            public void onClick(View v) {

                // Restarts from scratch: it gets the package's launch intent, finishes every
                // activity in the task, starts the launch intent and exits the process, so no
                // field or timer state carries over.
                Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    finishAffinity();
                    startActivity(mStartActivity);
                System.exit(0);
            }
        });


        // Offline at start, no countdown is created, so neither update check nor login runs until
        // the restart button is pressed.
        if (DeviceUtils.isNetworkAvailable(this)) { //Eğer internet servisleri çalışıyor ise
            initializeApp();

        } else {
            alertText.setText("İnternet bağlantısını kontrol ediniz!");
            alertText.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:

                // grantResults follows the order of the requested permissions, so index 0 is
                // READ_EXTERNAL_STORAGE; only that result decides whether the share is forwarded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//izin verilmiş ise aktiviteyi aç
                    if (requestCode == 0) {
                        openNextScreen();
                    }

                } else {
                    // Denial keeps the share from being forwarded; the warning and restart button
                    // are the only way on.
                    AppUtils.showWarning(this, "Paylaşım yapmak için gerekli izinleri veriniz!");
                    alertText.setText("Paylaşım yapmak için gerekli izinleri veriniz!");
                    alertText.setVisibility(View.VISIBLE);
                    restartButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press pauses the countdown and a release restarts it from the last saved remainder.
        // Other actions, such as move, return false. A touch after the countdown has finished
        // is ignored. Only touches that no child view consumed reach this method.
        if (countdownFinished) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Resume the countdown
            resumeCountdown();
            // The wave animation starts and stops in step with the timer, so the motion on screen
            // shows whether the countdown is running.
            waveHeader.start();
            Log.i("Timer", "Resume");
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pause the countdown
            pauseCountdown();
            waveHeader.stop();
            Log.i("Timer", "Pause");
            return true;
        }
        return false;
    }
}
