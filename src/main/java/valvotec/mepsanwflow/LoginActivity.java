/*
 * Login screen that, when created, covers the form with a loading fragment and posts an LDAP check
 * whose response sets ldapAuthorized. That flag decides whether "forgot password" opens a reset
 * page in an embedded WebView or a dialog that posts a reset request. The login button checks the
 * network and inputs, fetches a Firebase Messaging token, and then posts the credentials with the
 * token and device model as JSON through the shared Volley queue. On success it builds a User, may
 * store the credentials, checks an authorization code, and moves to the intro or main screen.
 * Every request carries one tag so onDestroy can cancel them, and a request error swaps the form
 * for a retry layout.
 */
package valvotec.mepsanwflow;

import app.selfservice.LoadingFragment;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.SslUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.tutorial.IntroActivity;

/**
 * userName and password are filled only by the login click and are read later by the async
 * callbacks and by saveCredentials, so those paths depend on a click having happened first.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kullanıcı Adını Tutan Edit Text
     */
    private EditText usernameField;
    /**
     * Şifresini Tutan Edit Text
     */

    private EditText passwordField;
    /**
     * Giriş Yapmasını Sağlayan Buton
     */
    private Button loginButton;
    /**
     * Şifreyi Hatırla Checkbox'ı
     */
    private CheckBox rememberPassCheckBox;
    /**
     * Giriş yapan kullanıcı
     */
    private User user;
    /**
     * Web işlemleri için Nesne
     */
    private Gson gson;
    /**
     * Kaydedilecek username
     */
    private String userName;
    /**
     * Kaydedilecek Şifre
     */
    private String password;
    /**
     * İşlemleri Saran Fragment
     */
    private LoadingFragment progressHelper;

    private boolean ldapChecked = false;
    /**
     * belirtilen url'in ldap kontrollerinden geçip geçmediğini kontrol eden boolean değişkeni
     */
    private boolean ldapAuthorized = false;
    /**
     * Şifremi Unuttum HTML'ini Tutan Layout
     */
    private View forgotPassLayout;
    /**
     * Şifremi unuttum başlığı altındaki çizgi
     */
    private View lineView;
    /**
     * Şifremi Unuttum HTML'ini Kapat Butonu
     */
    private ImageButton closeButton;
    /**
     * Telefon modeli
     */
    String deviceModel = "";

    /**
     * Assigned in onCreate and destroyed in onDestroy; onBackPressed and the close button also use
     * it, so they assume onCreate has run.
     */
    private WebView webView;

    /**
     * View yüklenirken yukarıdan aşağı animasyonu
     */
    private Animation animUpToDown;
    /**
     * Cihazın İnternet bağlantısında sorun olduğunda tıklanacak buton
     */
    private Button restartButton;
    /**
     * Bayrak görseli
     */
    private ImageView flagImage;
    /**
     * Connection Error Text
     */
    private TextView alertText;

    /**
     * View yüklenirken ortadan yan taraflara animasyonu
     */
    private Animation animMidToLeftRight;
    /**
     * View yüklenirken alpha animasyonu
     */
    private Animation animAlpha;
    /**
     * App Adı
     */
    private TextView titleAppName;

    /**
     * Holds the login form; showNoInternetError hides it so that only the error text and the
     * restart button remain.
     */
    private CardView card;


    /**
     * Internet Connection hatası.
     */
    private void showNoInternetError() {

        // dismissAllowingStateLoss does not throw if the activity has already saved its state,
        // which can happen because this runs from late network callbacks.
        progressHelper.dismissAllowingStateLoss();
        alertText.setText("İnternet bağlantısını kontrol ediniz!");
        alertText.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);

    }

    /**
     * Ldap kontrolünü yapan web request
     */
    private void requestLdapCheck() {

        // POSTs a fixed JSON body built in getBody below; the listeners run later on the main
        // thread through the Volley queue.
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.corp.example/workflow/eprofil/ldapcontrol", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // The flag is copied straight from the response's error field, and it stays false
                // until this response arrives. While it is false, forgot password uses the dialog
                // path.
                ldapAuthorized = generalResponse.isError();
                System.out.println("LDAP: " + ldapAuthorized);
                // Closes the loading fragment that onCreate shows just before calling this method;
                // on error, showNoInternetError closes it instead.
                progressHelper.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppUtils.showError(LoginActivity.this, getString(R.string.er_service));
                // Any Volley error, whether a timeout, a server error or no connection, ends in
                // the same no-connection layout.
                showNoInternetError();

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject parameters = new JsonObject();

                byte[] body = null;
                try {
                    parameters.addProperty("ldap", "1");
                    parameters.addProperty("userId", "0");
                    // With these two properties the body is the UTF-8 bytes of
                    // {"ldap":"1","userId":"0"}.
                    body = parameters.toString() == null ? null : parameters.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Java guarantees UTF-8 support, so this catch only satisfies the checked
                    // exception; if it were reached, the method would return null.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters.toString(), "utf-8");
                }
                return body;

            }

        };

        // The shared tag lets onDestroy cancel every pending request of this screen with a single
        // cancelAll call.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Şifremi unuttum isteği yapan web request
     */
    private void requestPasswordReset(String userName, String email, Dialog dialogLoading) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.corp.example/workflow/eprofil/forgotpassword", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                // Both branches dismiss dialogLoading, which the caller made non-cancelable, so
                // each outcome must close it or the user stays blocked.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isError()) {
                    dialogLoading.dismiss();
                    // Stripping every double quote turns a quoted value like "1" into 1, so both
                    // quoted and bare forms pass the check below; any other value is reported as
                    // an unknown user.
                    String data = generalResponse.getData().replace("\"", "");
                    if (data.equals("1"))
                        AppUtils.showInfo(LoginActivity.this, "Şifre bilgileriniz mail hesabınıza gönderilmiştir.");
                    else
                        AppUtils.showInfo(LoginActivity.this, "Kullanıcı bulunamamıştır.");
                } else {
                    dialogLoading.dismiss();
                    AppUtils.showError(LoginActivity.this, generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The loading dialog is dismissed first, because it cannot be cancelled by the
                // user and would otherwise stay over the error layout.
                dialogLoading.dismiss();
                AppUtils.showError(LoginActivity.this, getString(R.string.er_service));
                showNoInternetError();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject parameters = new JsonObject();

                byte[] body = null;
                try {
                    // userName and email here are the method parameters, which shadow the fields
                    // of the same name; they hold the trimmed, space-free dialog inputs, not the
                    // login form values.
                    parameters.addProperty("userName", userName);
                    parameters.addProperty("email", email);
                    parameters.addProperty("ipAddress", DeviceUtils.getIpAddress());
                    body = parameters.toString() == null ? null : parameters.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters.toString(), "utf-8");
                }
                return body;

            }

        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Uygulamayı açıyor.
     */
    private void openNextScreen() {

        Intent intent;

        // The same preference file is written by saveCredentials.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        // The default of true sends a device with no stored value to IntroActivity; nothing in
        // this activity sets the key.
        boolean firstOpen = sharedPref.getBoolean("firstopen", true);

        if (firstOpen)
            intent = new Intent(this, IntroActivity.class);
        else
            intent = new Intent(this, MainActivity.class);

        // The user travels as a JSON string extra named user, so the receiving screen must parse
        // it with the same Gson model.
        intent.putExtra("user", gson.toJson(user));
        startActivity(intent);
        // finish removes the login screen from the back stack, so pressing back on the next screen
        // does not return here.
        finish();

    }

    /**
     * Kullanıcı adı ve şifreyi tutar.
     */
    private void saveCredentials() {

        SharedPreferences.Editor editor = getSharedPreferences("MEPFLOW_SHR", MODE_PRIVATE).edit();
        // Precondition: the login click has set userName and password, or trim throws on null. The
        // name is stored in its trimmed, space-free form, while the password is stored exactly as
        // typed.
        editor.putString("userName", userName.trim());
        editor.putString("password", password);
        editor.apply();

    }

    @Override
    public void onBackPressed() {
        // Back steps through the reset page's history only while the layout is open and LDAP mode
        // is on. When there is no history left, it only hides the layout and the activity stays.
        if (forgotPassLayout.getVisibility() == View.VISIBLE && ldapAuthorized) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                forgotPassLayout.setVisibility(View.GONE);
            }
        } else {
            // In every other case the layout is hidden and the default back runs, which closes
            // this activity.
            forgotPassLayout.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The default night mode is set app-wide, so every later activity also starts in light
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        usernameField = findViewById(R.id.usr_name);
        passwordField = findViewById(R.id.usr_pass);
        loginButton = findViewById(R.id.btn_login_app);
        rememberPassCheckBox = findViewById(R.id.rm_pass);
        gson = new Gson();
        progressHelper = new LoadingFragment();
        forgotPassLayout = findViewById(R.id.forgotPassLayout);
        lineView = findViewById(R.id.line_view_login);
        closeButton = findViewById(R.id.bt_close);
        titleAppName = findViewById(R.id.titleAppName);
        flagImage = findViewById(R.id.image_mbl_flag);
        alertText = findViewById(R.id.alert_text);
        restartButton = findViewById(R.id.btn_restart_app);
        card = findViewById(R.id.card);

        animUpToDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_to_down);
        animMidToLeftRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mid_to_left_right);
        animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);

        lineView.setAnimation(animMidToLeftRight);
        titleAppName.setAnimation(animAlpha);
        flagImage.setAnimation(animUpToDown);

        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as soon as the screen starts.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // The fragment is shown before the LDAP request so the form stays covered until the
        // response or error listener dismisses it.
        progressHelper.show(getSupportFragmentManager(), "load_frag");

        requestLdapCheck();

        webView = findViewById(R.id.webView);
        // Fits wide pages to the screen, allows pinch zoom without on-screen zoom buttons, and
        // enables DOM storage for the reset page.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing history means the next time the page is opened it starts with an empty
                // history, so onBackPressed cannot step back into pages from an earlier visit.
                webView.clearHistory();
                forgotPassLayout.setVisibility(View.GONE);
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the launch intent, finishes every activity in the task, starts that intent
                // and ends the process, so the relaunched app begins without this process's
                // in-memory state.
                Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                finishAffinity();
                startActivity(mStartActivity);
                System.exit(0);
            }
        });

        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of WebView content is turned on only when the application flags mark
        // the build as debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setJavaScriptEnabled(true);

        // Dismisses the loading fragment when a page finishes and handles certificate errors with
        // the app's own trust manager instead of the default WebViewClient behaviour, which
        // cancels the load.
        class SslErrorWebViewClient extends WebViewClient {
            public void onPageFinished(WebView view, String url) {
                // Pairs with the show call in the forgot-password click handler.
                progressHelper.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           final SslError error) {
                try {
                    X509TrustManager trustMgr = SslUtils.getTrustManager(getApplicationContext());
                    // WebView exposes the certificate only as an SslCertificate; saveState puts
                    // its encoded bytes under the x509-certificate key, and they are parsed back
                    // into an X509Certificate.
                    byte[] bytes = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
                    X509Certificate x509Certificate = null;
                    if (bytes != null) {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
                    }

                    // checkServerTrusted throws when the chain is not accepted, which jumps to the
                    // catch. An X509TrustManager does not check the host name, so the mismatch
                    // flag is tested separately on the next line.
                    trustMgr.checkServerTrusted(new X509Certificate[]{x509Certificate}, "ECDH_RSA");
                    if (error.hasError(SslError.SSL_IDMISMATCH))
                        throw new CertificateException("Hostname mismatch");
                    Log.e("Login", "Certificate from " + error.getUrl() + " is trusted.");
                    // The load continues only after both the chain check and the host name check
                    // have passed.
                    handler.proceed();
                } catch (Exception e) {
                    Log.e("Login", "Failed to access " + error.getUrl() + ". Error: "
                            + error.getPrimaryError());

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    String message = "SSL Certificate error.";
                    // Any primary error code outside 0 to 3 keeps the generic message set above.
                    switch (error.getPrimaryError()) {
                        case 0:
                            message = "The certificate is not yet valid.";
                            break;
                        case 1:
                            message = "The certificate has expired.";
                            break;
                        case 2:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case 3:
                            message = "The certificate authority is not trusted.";
                            break;
                    }
                    // The load is cancelled before the dialog appears, so it stays aborted however
                    // the dialog is closed.
                    handler.cancel();

                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
        webView.setWebViewClient(new SslErrorWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default from Lollipop onward, so they are turned on
            // explicitly for this WebView.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        findViewById(R.id.forgotPass).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the LDAP response has not arrived yet, the flag is still false and the dialog
                // path runs.
                if (ldapAuthorized) {

                    // The fragment stays up until the client's onPageFinished dismisses it.
                    progressHelper.show(getSupportFragmentManager(), "load_frag");
                    webView.loadUrl("https://password.corp.example/pwm/public/forgottenpassword");
                    forgotPassLayout.setVisibility(View.VISIBLE);

                }

                else {

                    final Dialog forgotDialog = new Dialog(LoginActivity.this);
                    forgotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    forgotDialog.setContentView(R.layout.dialog_forgot_password);
                    forgotDialog.setCancelable(true);
                    forgotDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forgotDialog.dismiss();
                        }
                    });

                    forgotDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AppCompatEditText userNameFText = forgotDialog.findViewById(R.id.userName);
                            AppCompatEditText emailText = forgotDialog.findViewById(R.id.email);

                            final Dialog dialogLoading = new Dialog(LoginActivity.this);
                            dialogLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogLoading.setContentView(R.layout.dialog_loading);
                            dialogLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // The loading dialog cannot be cancelled by the user; only the
                            // requestPasswordReset listeners close it.
                            dialogLoading.setCancelable(false);

                            RelativeLayout lytProgress = dialogLoading.findViewById(R.id.lyt_progress);
                            TextView message = dialogLoading.findViewById(R.id.message);
                            message.setText("İşlem Yapılıyor. Lütfen Bekleyiniz.");
                            lytProgress.setAlpha(1.0f);
                            dialogLoading.show();

                            forgotDialog.dismiss();
                            // Both inputs are trimmed and lose every inner space; for example " a
                            // b " becomes "ab".
                            requestPasswordReset(userNameFText.getText().toString().trim().replace(" ", ""), emailText.getText().toString().trim().replace(" ", ""), dialogLoading);

                        }
                    });

                    forgotDialog.show();

                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any checks, so it closes even when the login does not
                // go ahead.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (DeviceUtils.isNetworkAvailable(LoginActivity.this)) {


                    // Spaces are removed anywhere in the name, so " ab c " becomes "abc"; the
                    // password is kept exactly as typed.
                    userName = usernameField.getText().toString().trim().replace(" ", "");
                    password = passwordField.getText().toString();

                    // Only non-empty values continue; otherwise a warning is shown and no token
                    // fetch or request starts.
                    if (!userName.isEmpty() && !password.isEmpty()) {


                        // The login request is built only after the messaging token fetch
                        // completes, because the token is sent as notifyId.
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

                            @Override
                            public void onComplete(Task<String> task) {

                                // On failure no request is sent, and because the loading fragment
                                // and button lock come later, there is nothing to undo.
                                if (!task.isSuccessful()) {

                                    Log.w("Login", "Fetching FCM registration token failed", task.getException());
                                    AppUtils.showError(LoginActivity.this, getString(R.string.er_service));
                                    return;

                                }

                                final String token = task.getResult();
                                // The button is disabled and the loading fragment is shown here;
                                // both response listeners undo these two steps.
                                loginButton.setEnabled(false);
                                progressHelper.show(getSupportFragmentManager(), "load_frag");

                                JsonObject parameters = new JsonObject();
                                parameters.addProperty("userName", userName.trim());
                                parameters.addProperty("password", password);
                                parameters.addProperty("ipAddress", DeviceUtils.getIpAddress());
                                parameters.addProperty("appCode", "MEP_WF");
                                parameters.addProperty("notifyId", token);
                                parameters.addProperty("deviceModel", deviceModel);
                                // The body is serialized once and captured as a final string so
                                // getBody below can return its bytes.
                                final String requestBody = parameters.toString();

                                StringRequest request = new StringRequest(Request.Method.POST, "https://portal.corp.example/workflow/eprofil/login", new Response.Listener<String>() { //Volley library

                                    @Override
                                    public void onResponse(final String response) {

                                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class); //converting json to pojo

                                        if (!generalResponse.isError())//generalResponse error dönerse true//
                                        {

                                            // Credentials are saved only after a successful
                                            // response with the box ticked, and before the
                                            // authorization check, so a user without the required
                                            // code is still stored.
                                            if (rememberPassCheckBox.isChecked()) {
                                                saveCredentials();
                                            }

                                            user = gson.fromJson(generalResponse.getData(), User.class);
                                            // The active user id starts out as the user's own id,
                                            // and the name is taken from the trimmed input rather
                                            // than from the response.
                                            user.setActiveUserId(user.getUserId());
                                            user.setUserName(userName.trim());

                                            // Without this authorization code, a dialog that
                                            // cannot be cancelled is shown, and its only button
                                            // closes the activity.
                                            if (user.hasAuthorization("MWPL-B")) {

                                                openNextScreen();

                                            } else {

                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                                builder.setMessage(getResources().getString(R.string.notAuthAppMessage))
                                                        .setCancelable(false)
                                                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                                dialog.cancel();
                                                                finish();
                                                            }
                                                        });
                                                final AlertDialog alert = builder.create();
                                                alert.show();

                                            }

                                        } else
                                            AppUtils.showError(LoginActivity.this, generalResponse.getMessage());

                                        // Runs after both branches, so the button and the loading
                                        // fragment are reset even when openNextScreen has already
                                        // called finish.
                                        loginButton.setEnabled(true);
                                        progressHelper.dismissAllowingStateLoss();

                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        AppUtils.showError(LoginActivity.this, getString(R.string.er_service));
                                        showNoInternetError();
                                        // Same reset as in the success listener, done after the
                                        // error layout is shown.
                                        loginButton.setEnabled(true);
                                        progressHelper.dismissAllowingStateLoss();
                                    }
                                }) {
                                    @Override
                                    public byte[] getBody() throws AuthFailureError {
                                        byte[] body = null;
                                        try {
                                            body = requestBody == null ? null : requestBody.getBytes("utf-8");
                                        } catch (UnsupportedEncodingException uee) {
                                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                        }
                                        return body;
                                    }
                                };

                                request.setTag("MEP_WF");
                                RequestSingleton.getInstance(LoginActivity.this).addToRequestQueue(request);//Singleton Design Pattern

                            }
                        });

                    } else {
                        AppUtils.showWarning(LoginActivity.this, "Lütfen giriş bilgilerini kontrol ediniz!");
                    }

                } else {
                    AppUtils.showError(LoginActivity.this, "İnternet bağlantısını kontrol ediniz.");
                    showNoInternetError();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps the listeners of pending requests from running against a
        // destroyed activity.
        RequestSingleton.getInstance(this).cancelAll("MEP_WF");
        // Releases the WebView created in onCreate; this assumes onCreate completed, since webView
        // is only assigned there.
        webView.destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
