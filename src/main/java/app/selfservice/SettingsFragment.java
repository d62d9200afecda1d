/*
 * Builds a settings screen where the signed-in user turns home-screen shortcuts on or off, picks
 * the app language, compares the installed version with the store version, resets a password, and
 * opens legal, feedback and notification pages. onCreate reads the user passed as JSON in the
 * arguments. onCreateView wires every view, shows a loading overlay and starts a POST whose reply
 * sets ldapAuthenticated and then triggers a Play update check that fills the version label. Each
 * shortcut switch writes a boolean "shortcut"+code into the MEPFLOW_SHR preferences, and
 * refreshShortcuts then rebuilds the launcher's dynamic shortcuts from those flags and two
 * resource arrays. The ldapAuthenticated flag decides whether password change opens an embedded
 * WebView panel or a dialog that posts a reset request, and the back-key listeners read it to hide
 * that panel.
 */
package app.selfservice;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import base.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.SslUtils;

import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SplashActivity;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.tutorial.IntroActivity;

/**
 * Serves as the one listener for all shortcut switches (onCheckedChanged) and for the rows that
 * hold them (onClick). A row click flips its switch, which then runs onCheckedChanged.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener

{

    private ProgressBar progressBar;
    private TextView languageText;
    private TextView versionText;
    private SharedPreferences preferences;
    private WebView webView;
    private SwitchCompat demandSwitch;
    private SwitchCompat messageSwitch;
    private SwitchCompat crmSwitch;
    private SwitchCompat taskSwitch;
    private SwitchCompat hubSwitch;
    private SwitchCompat contactSwitch;
    private SwitchCompat approvalSwitch;
    private SwitchCompat selfServiceSwitch;
    private LinearLayout bodyLayout;
    private Button notificationSettingButton;
    /**
     * These arrays are static, so whichever instance last ran onCreateView fills them and all
     * instances share them. Labels and codes are parallel arrays from R.array.shortcuts and
     * R.array.shortcutscodes, matched by index.
     */
    private static String[] shortcutLabels;
    private static String[] shortcutCodes;
    private String[] languageOptions;
    /**
     * Label chosen in the language dialog. It is set from the stored locale when the dialog opens,
     * updated on each radio tap, and read only when OK is pressed.
     */
    private String selectedLanguage;
    private User user;
    private Gson gson;
    /**
     * A single overlay is reused: it is shown in onCreateView and again before the password page
     * loads. It is dismissed by the update-check callbacks, the request error path and the
     * WebView's onPageFinished.
     */
    private LoadingFragment loadingFragment;
    /**
     * Set by the update check; it decides whether tapping the version label opens the store.
     */
    private boolean updateAvailable = false;
    private View forgotPasswordLayout;
    private ImageButton closeButton;
    /**
     * Filled from the hasError field of the LDAP control reply. It stays false until that reply
     * arrives, so a password-change tap before then takes the dialog path.
     */
    private boolean ldapAuthenticated = false;


    /**
     * Posts the user id with ldap=1, stores the reply's flag, then asks the Play update service
     * for the store version. Each branch that runs while the fragment is attached dismisses the
     * loading overlay shown in onCreateView.
     */
    private void loadLdapStatus() {

        StringRequest ldapRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/ldapcontrol", new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                // Volley can deliver the reply after the fragment is detached, and requireContext
                // and getString would then throw, so the callback stops here.
                if (!isAdded()) return;
                GeneralResponse model = gson.fromJson(response, GeneralResponse.class);
                ldapAuthenticated = model.isHasError();
                System.out.println("LDAP: " + ldapAuthenticated);
                // The update check starts only after the LDAP reply, so the overlay stays up
                // across both network calls.
                AppUpdateManagerFactory.create(requireContext().getApplicationContext()).getAppUpdateInfo().addOnSuccessListener(versionInfo -> {
                    if (!isAdded()) return;
                    // The label shows the installed version name, a bar, then the store's version
                    // code, for example "3.1|42".
                    String currentVersion = DeviceUtils.getVersionName(requireContext())+"|" +versionInfo.availableVersionCode();

                    versionText.setText(currentVersion);

                    // In Play Core, updateAvailability 2 is UPDATE_AVAILABLE and update type 1 is
                    // IMMEDIATE. Both must hold to set the flag; otherwise it is set to false.
                    if (versionInfo.updateAvailability() == 2 && versionInfo.isUpdateTypeAllowed(1)) {
                        updateAvailable = true;
                    } else {
                        updateAvailable = false;
                    }

                    // Compares the store code with the installed code. Equal codes (e.g. 42 and
                    // 42) paint the label primary dark; any difference, in either direction,
                    // paints it red.
                    if (versionInfo.availableVersionCode() == DeviceUtils.getVersionCode(requireContext())) {

                        versionText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
                    } else {
                        versionText.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_900));

                    }

                    Log.d("VersionCheck", "Version Code: "+currentVersion);

                    loadingFragment.dismiss();
                }).addOnFailureListener(e -> {
                    // A failed update check leaves the version label unset but still removes the
                    // overlay.
                    if (isAdded()) loadingFragment.dismiss();
                });

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // A network or server error removes the overlay and shows a generic service error;
                // ldapAuthenticated keeps its false value.
                loadingFragment.dismiss();
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            // The body is the JSON object {"ldap":"1","userId":...}, sent as UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestBody = new JsonObject();
                byte[] body = null;
                String json;

                try {
                    requestBody.addProperty("ldap", "1");
                    requestBody.addProperty("userId", user.getUserId());
                    json = requestBody.toString();

                    if (json != null) {
                        body = json.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody.toString(), "utf-8");
                    return null;
                }

                return body;
            }
        };

        // The tag lets the shared request queue find or cancel these requests as a group.
        ldapRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(ldapRequest);

    }


    /**
     * Rebuilds the whole dynamic-shortcut set from preferences. For each code whose
     * "shortcut"+code key exists and is true, it builds a shortcut that opens SplashActivity with
     * the code as the intent action. It only does anything on API 25 (N_MR1) and later.
     */
    private void refreshShortcuts() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
                List<ShortcutInfo> shortcutInfos = new ArrayList<>();

                for (int i = 0; i < shortcutLabels.length; i++) {
                    String code = shortcutCodes[i];
                    // A missing key counts as off; the true default is never reached because
                    // contains is checked first.
                    if (preferences.contains("shortcut" + code) && preferences.getBoolean("shortcut" + code, true)) {

                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        intent.setAction(code);

                        // The icon drawable is looked up by name; for example, code "task"
                        // resolves "ic_taskshortcut".
                        @SuppressLint("DiscouragedApi") int resId = DeviceUtils.getResourceId(getContext(), "ic_" + code + "shortcut", "drawable");

                        Icon icon = Icon.createWithResource(getActivity(), resId);

                        // The label index comes from indexOf on the code array. That equals i
                        // unless a code repeats, in which case the first match's label is used.
                        // The shortcut id is the code itself.
                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(getActivity(), code)
                                .setShortLabel(shortcutLabels[Arrays.asList(shortcutCodes).indexOf(code)]).
                                        setLongLabel(shortcutLabels[Arrays.asList(shortcutCodes).indexOf(code)]).
                                        setIcon(icon).
                                        setDisabledMessage(getString(R.string.shortcutNotAvailable)).
                                        setIntent(intent)
                                .build();
                        shortcutInfos.add(shortcutInfo);
                    }
                }

                // Clearing first drops shortcuts whose switch was turned off. setDynamicShortcuts
                // is skipped for an empty list because clearing already gives that state.
                shortcutManager.removeAllDynamicShortcuts();

                if (!shortcutInfos.isEmpty()) {
                    shortcutManager.setDynamicShortcuts(shortcutInfos);
                }
            }
        }
    }

    /**
     * Posts the user name, email and the device's local IP address, then reports the outcome in a
     * snackbar. The caller's progress dialog is passed in and dismissed on the success,
     * server-error and network-error paths.
     */
    private void requestPasswordReset(String userName, String email, final Dialog dialog) {

        StringRequest forgotPasswordRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/forgotpassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse model = gson.fromJson(response, GeneralResponse.class);

                if (!model.isHasError()) {
                    dialog.dismiss();
                    // The data field may arrive quoted, so quotes are stripped before the check:
                    // "\"1\"" becomes "1" and shows the first success message; any other value
                    // shows the second one.
                    if (model.getData().replace("\"", "").equals("1"))
                        AppUtils.showSuccessSnackbar(getActivity(), "Şifre bilgileriniz mail hesabınıza gönderilmiştir.");
                    else
                        AppUtils.showSuccessSnackbar(getActivity(), "Kullanıcı bulunamamıştır.");
                } else {
                    dialog.dismiss();
                    // When hasError is true, the server's own message text is shown.
                    AppUtils.showErrorSnackbar(getActivity(), model.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {

            // The body is {"userName":...,"email":...,"ipAddress":...} as UTF-8, using the values
            // passed in from the dialog fields.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject requestBody = new JsonObject();
                byte[] body = null;
                String json;

                try {
                    requestBody.addProperty("userName", userName);
                    requestBody.addProperty("email", email);
                    requestBody.addProperty("ipAddress", DeviceUtils.getLocalIpAddress());

                    json = requestBody.toString();
                    if (json != null) {
                        body = json.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody.toString(), "utf-8");
                    return null;
                }
                return body;
            }
        };
        forgotPasswordRequest.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(forgotPasswordRequest);
    }

    /**
     * Shows the dialog_info layout as a title-less, cancelable dialog. The transparent window
     * background means only the layout's own shape is drawn.
     */
    private void showShortcutInfo() {
        Dialog dialogData = new Dialog(getActivity());
        dialogData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogData.setContentView(R.layout.dialog_info);
        dialogData.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogData.setCancelable(true);
        dialogData.show();
    }


    /**
     * Tries the store app's market: URI first. When no activity handles it,
     * ActivityNotFoundException is caught and the web listing for the same package opens instead.
     * If that also has no handler, the exception propagates.
     */
    private void openStore()
    {
        String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Preselects the radio item from the stored localeLang (default "tr") and lets the user pick.
     * On OK it stores the new code, applies the locale and restarts the host activity so its
     * strings reload.
     */
    private void showLanguageDialog() {

        int selectedIndex;

        if (preferences.getString("localeLang", "tr").equals("tr")) {
            selectedIndex = 0;
            selectedLanguage = languageOptions[0];
        } else if (preferences.getString("localeLang", "tr").equals("en")) {
            selectedIndex = 1;
            selectedLanguage = languageOptions[1];
        } else {
            // For any stored value other than "tr" or "en", the first item is highlighted but
            // selectedLanguage keeps whatever value it already had.
            selectedIndex = 0;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Dialog_RadioButton_Blue);
        builder.setTitle(getString(R.string.chooseLang));
        // Each tap only updates selectedLanguage; nothing is saved until OK.
        builder.setSingleChoiceItems(languageOptions, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedLanguage = languageOptions[which];
            }
        });


        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                languageText.setText(selectedLanguage);
                SharedPreferences.Editor editor = preferences.edit();
                // Matching uses the display label text, so the settingTurkish and settingEnglish
                // strings must contain "TR" or "EN". A label with neither saves nothing and only
                // restarts the activity.
                if (selectedLanguage.contains("TR")) {
                    DeviceUtils.setLocale(getActivity(), "tr", "TR");

                    editor.putString("localeLang", "tr");
                } else if (selectedLanguage.contains("EN")) {

                    DeviceUtils.setLocale(getActivity(), "en", "US");
                    editor.putString("localeLang", "en");
                }
                editor.apply();

                // Finishing and restarting with the same intent recreates the activity under the
                // new locale; the leave animation is used for both directions.
                getActivity().finish();
                startActivity(getActivity().getIntent());
                getActivity().overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }


    /**
     * Stores the switch's new state under its preference key and rebuilds shortcuts. First, on API
     * 25+, a switch being turned on is forced back off with an alert when four or more dynamic
     * shortcuts already exist. That setChecked(false) fires this listener again with isChecked
     * false, and the second call saves false and refreshes.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getDynamicShortcuts();

            if (shortcutInfoList.size() > 3) {
                if (isChecked) {
                    buttonView.setChecked(false);
                    AppUtils.showInfoSnackbar(getActivity(), getString(R.string.shortcutAlert));
                    return;
                }
            }
        }

        // An empty key means the id is not one of the shortcut switches, so nothing is written.
        String key = "";
        switch (buttonView.getId()) {
            case R.id.switchShortcutApproval:
                key = "shortcutapproval";
                break;
            case R.id.switchShortcutContacts:
                key = "shortcutcontact";
                break;
            case R.id.switchShortcutCrm:
                key = "shortcutcrm";
                break;
            case R.id.switchShortcutDemand:
                key = "shortcutdemand";
                break;
            case R.id.switchShortcutHub:
                key = "shortcuthub";
                break;
            case R.id.switchShortcutMessages:
                key = "shortcutmessage";
                break;
            // Toggling the self-service switch either way also requests location and camera
            // permissions with request code 0, handled in onRequestPermissionsResult.
            case R.id.switchShortcutSelfService:

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {


                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                }

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, 0);

                // This key differs from the switch name. For refreshShortcuts to build this
                // shortcut, "cardlesstransition" must appear in the shortcut code array.
                key = "shortcutcardlesstransition";
                break;
            case R.id.switchShortcutTaskList:
                key = "shortcuttask";
                break;


        }

        if (!key.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, isChecked);
            editor.apply();
            refreshShortcuts();
        }

    }

    /**
     * Row clicks flip the matching switch, so the whole row acts as its toggle. The notifications
     * row is matched but has no switch, so clicking it does nothing.
     */
    @Override
    public void onClick(View v) {
        SwitchCompat switchCompat = null;
        switch (v.getId()) {
            case R.id.llNotifications:
                break;
            case R.id.llShortcutApproval:
                switchCompat = approvalSwitch;
                break;
            case R.id.llShortcutContact:
                switchCompat = contactSwitch;
                break;
            case R.id.llShortcutCrm:
                switchCompat = crmSwitch;
                break;
            case R.id.llShortcutDemand:
                switchCompat = demandSwitch;
                break;
            case R.id.llShortcutHub:
                switchCompat = hubSwitch;
                break;
            case R.id.llShortcutMessage:
                switchCompat = messageSwitch;
                break;
            case R.id.llShortcutSelfService:
                switchCompat = selfServiceSwitch;
                break;
            case R.id.llShortcutTask:
                switchCompat = taskSwitch;
                break;
        }

        // setChecked fires onCheckedChanged, so the preference and shortcut updates happen there,
        // not here.
        if (switchCompat != null)
            switchCompat.setChecked(!switchCompat.isChecked());
    }




    /**
     * Deserialises the User from the "user" argument string. onCreateView calls
     * user.hasPermission, so that argument must be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new Gson();

        // With no host activity, this stops before reading arguments and string resources.
        if (getActivity() == null)
            return;

        if (getArguments() != null) {
            user = gson.fromJson(getArguments().getString("user"), User.class);
        }

        user.getName();

        // Order matters: index 0 must be Turkish and index 1 English, matching the indexes
        // showLanguageDialog uses for "tr" and "en".
        languageOptions = new String[]{getString(R.string.settingTurkish), getString(R.string.settingEnglish)};

    }

    /**
     * Clears every item already in the menu, so this screen shows an empty options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the settings layout and wires all views. The overlay is shown and the LDAP request
     * started before the WebView and switches exist. Volley delivers the callbacks on the main
     * thread after this method returns, by which time versionText, assigned further down, is set.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NonConstantResourceId"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_menu);

        ((BaseActivity) getActivity()).setSupportActionBar(mToolbar);

        // Shortcut flags and localeLang are read and written in the MEPFLOW_SHR private
        // preferences file.
        preferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        languageText = view.findViewById(R.id.languageChoose);

        bodyLayout = view.findViewById(R.id.bodyLay);
        progressBar = view.findViewById(R.id.progressBar);

        // These static arrays must be filled before any switch listener runs, since
        // refreshShortcuts loops over them.
        shortcutLabels = getResources().getStringArray(R.array.shortcuts);
        shortcutCodes = getResources().getStringArray(R.array.shortcutscodes);

        forgotPasswordLayout = view.findViewById(R.id.forgotPassLayout);
        closeButton = view.findViewById(R.id.bt_close);

        loadingFragment = new LoadingFragment();
        loadingFragment.show(getActivity().getSupportFragmentManager(), "load_frag");
        loadLdapStatus();

        // Closing the password panel clears the WebView history, so the next open starts with no
        // back stack.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                forgotPasswordLayout.setVisibility(View.GONE);
            }
        });

        // This WebView shows the password page inside forgotPasswordLayout. The settings below
        // enable wide viewport, zoom without on-screen controls, DOM storage, popup windows, and
        // content and file URL access.
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        }

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // WebView content debugging is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            // This also dismisses the overlay shown when the password page is requested.
            @Override
            public void onPageFinished(WebView view, String url)
            {
                loadingFragment.dismiss();
            }

            // Re-checks a certificate the WebView rejected. Its encoded bytes are read from the
            // SslCertificate's saved-state bundle under "x509-certificate", parsed as X.509 and
            // passed to the app's trust manager with auth type ECDH_RSA. A hostname mismatch is
            // rejected even if the chain passes. Any exception cancels the load and shows a dialog
            // worded for the primary error.
            @Override
            public void onReceivedSslError( WebView wv, SslErrorHandler handler, SslError error)
            {
                try {

                    X509TrustManager trustManager = SslUtils.getTrustManager(getActivity());

                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    final Bundle cbundle = SslCertificate.saveState(error.getCertificate());
                    final byte[] bytes = cbundle.getByteArray("x509-certificate");

                    X509Certificate  x509certificate = bytes == null ? null : (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
                    String key = "ECDH_RSA";
                    trustManager.checkServerTrusted(new X509Certificate[] {x509certificate}, key);
                    if (error.hasError(SslError.SSL_IDMISMATCH))
                        throw new CertificateException("Hostname mismatch");

                    Log.e("Setting", "Certificate from " + error.getUrl() + " is trusted.");
                    handler.proceed(); // Alınan response'u kontrol ediyoruz ve güvenliği doğrularsak sayfaya izin veriyoruz.

                } catch (Exception e) {
                    Log.e("Setting", "Failed to access " + error.getUrl() + ". Error: " + error.getPrimaryError());
                    handler.cancel();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String message = "SSL Certificate error.";
                    // Error codes not listed keep the generic message.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                    }
                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });


        // Media may autoplay without a tap, and from API 21 third-party cookies are accepted for
        // this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }


        // The CRM shortcut row is shown only for users holding the "MWPL-B10" permission code.
        if (user.hasPermission("MWPL-B10")) {
            view.findViewById(R.id.llShortcutCrm).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llShortcutCrm).setVisibility(View.GONE);
        }

        hubSwitch = view.findViewById(R.id.switchShortcutHub);
        crmSwitch = view.findViewById(R.id.switchShortcutCrm);
        contactSwitch = view.findViewById(R.id.switchShortcutContacts);
        taskSwitch = view.findViewById(R.id.switchShortcutTaskList);
        messageSwitch = view.findViewById(R.id.switchShortcutMessages);
        approvalSwitch = view.findViewById(R.id.switchShortcutApproval);
        demandSwitch = view.findViewById(R.id.switchShortcutDemand);
        selfServiceSwitch = view.findViewById(R.id.switchShortcutSelfService);

        LinearLayout notificationLayout = view.findViewById(R.id.llNotifications);
        LinearLayout llHub = view.findViewById(R.id.llShortcutHub);
        LinearLayout llCrm = view.findViewById(R.id.llShortcutCrm);
        LinearLayout llContact = view.findViewById(R.id.llShortcutContact);
        LinearLayout llTask = view.findViewById(R.id.llShortcutTask);
        LinearLayout llMessage = view.findViewById(R.id.llShortcutMessage);
        LinearLayout llApproval = view.findViewById(R.id.llShortcutApproval);
        LinearLayout llDemand = view.findViewById(R.id.llShortcutDemand);
        LinearLayout llSelfService = view.findViewById(R.id.llShortcutSelfService);
        LinearLayout llPasswordChange = view.findViewById(R.id.llPasswordChange);
        LinearLayout llRatingApp = view.findViewById(R.id.llRatingApp);

        // The rating row delegates to AppUtils.openPlayStore, while the version label uses
        // openStore instead.
        llRatingApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.openPlayStore(getActivity());
            }
        });


        LinearLayout kvktButton = view.findViewById(R.id.kvkkButton);
        LinearLayout termButton = view.findViewById(R.id.termButton);
        LinearLayout feedBackButton = view.findViewById(R.id.feedbackButton);


        // Opens a fixed web page in a browser; with no handler, the click is silently ignored.
        kvktButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/kvkk/")));
                } catch (ActivityNotFoundException exception) {
                }
            }
        });

        // The message/rfc822 type steers the chooser to mail apps; recipient, subject and body are
        // prefilled.
        feedBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@company.example"});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_detail_name));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.what_is_need));
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.mail_select)));
            }
        });

        // The terms row opens IntroActivity.
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent services = new Intent(getActivity(), IntroActivity.class);
                startActivity(services);
            }
        });

        // A switch shows on only when its key exists and is true, the same rule refreshShortcuts
        // uses. These states are set before listeners are attached, so they neither write
        // preferences nor rebuild shortcuts.
        hubSwitch.setChecked(preferences.contains("shortcuthub") && preferences.getBoolean("shortcuthub", true));
        crmSwitch.setChecked(preferences.contains("shortcutcrm") && preferences.getBoolean("shortcutcrm", true));
        contactSwitch.setChecked(preferences.contains("shortcutcontact") && preferences.getBoolean("shortcutcontact", true));
        taskSwitch.setChecked(preferences.contains("shortcuttask") && preferences.getBoolean("shortcuttask", true));
        messageSwitch.setChecked(preferences.contains("shortcutmessage") && preferences.getBoolean("shortcutmessage", true));
        approvalSwitch.setChecked(preferences.contains("shortcutapproval") && preferences.getBoolean("shortcutapproval", true));
        demandSwitch.setChecked(preferences.contains("shortcutdemand") && preferences.getBoolean("shortcutdemand", true));
        selfServiceSwitch.setChecked(preferences.contains("shortcutcardlesstransition") && preferences.getBoolean("shortcutcardlesstransition", true));



        // Shortcut controls work only from API 25. Below that, the switches are disabled and the
        // rows get no click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            hubSwitch.setOnCheckedChangeListener(this);
            crmSwitch.setOnCheckedChangeListener(this);
            contactSwitch.setOnCheckedChangeListener(this);
            taskSwitch.setOnCheckedChangeListener(this);
            messageSwitch.setOnCheckedChangeListener(this);
            approvalSwitch.setOnCheckedChangeListener(this);
            demandSwitch.setOnCheckedChangeListener(this);
            selfServiceSwitch.setOnCheckedChangeListener(this);

            notificationLayout.setOnClickListener(this);
            llHub.setOnClickListener(this);
            llCrm.setOnClickListener(this);
            llContact.setOnClickListener(this);
            llTask.setOnClickListener(this);
            llMessage.setOnClickListener(this);
            llApproval.setOnClickListener(this);
            llDemand.setOnClickListener(this);
            llSelfService.setOnClickListener(this);
        } else {
            hubSwitch.setEnabled(false);
            crmSwitch.setEnabled(false);
            contactSwitch.setEnabled(false);
            taskSwitch.setEnabled(false);
            messageSwitch.setEnabled(false);
            approvalSwitch.setEnabled(false);
            demandSwitch.setEnabled(false);
            selfServiceSwitch.setEnabled(false);
        }


        // Opens the embedded page when ldapAuthenticated is true; otherwise it shows a dialog that
        // collects a user name and email for requestPasswordReset.
        llPasswordChange.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onClick(View v) {



                if(ldapAuthenticated)
                {
                    // This overlay is dismissed by the WebView's onPageFinished.
                    loadingFragment.show(getActivity().getSupportFragmentManager(), "load_frag");
                    webView.loadUrl("https://sifre.company.example/pwm/public/forgottenpassword");
                    forgotPasswordLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    final Dialog dialogData = new Dialog(getActivity());
                    dialogData.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogData.setContentView(R.layout.dialog_forgot_password);
                    dialogData.setCancelable(true);
                    dialogData.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialogData.dismiss();
                        }
                    });

                    dialogData.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AppCompatEditText userNameEdittext = dialogData.findViewById(R.id.userName);
                            AppCompatEditText mailEdittext = dialogData.findViewById(R.id.email);

                            // A non-cancelable progress dialog replaces the input dialog and is
                            // handed to requestPasswordReset, which dismisses it when the reply or
                            // error arrives.
                            final Dialog dialogSaving = new Dialog(getActivity());
                            dialogSaving.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogSaving.setContentView(R.layout.dialog_loading);
                            dialogSaving.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialogSaving.setCancelable(false);
                            RelativeLayout myLay = dialogSaving.findViewById(R.id.lyt_progress);
                            ((TextView) dialogSaving.findViewById(R.id.message)).setText("İşlem Yapılıyor. Lütfen Bekleyiniz.");
                            myLay.setAlpha(1);
                            dialogSaving.show();
                            dialogData.dismiss();
                            // Both values are trimmed and have every space removed, so " a b c "
                            // becomes "abc".
                            requestPasswordReset(userNameEdittext.getText().toString().trim().replace(" ",""),mailEdittext.getText().toString().trim().replace(" ",""),dialogSaving);
                        }


                    });

                    dialogData.show();


                }

            }


        });



        versionText = view.findViewById(R.id.versionCode);
        // Tapping the version label opens the store only when the update check set
        // updateAvailable; otherwise nothing happens.
        versionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateAvailable) {
                    AppUtils.showInfoSnackbar(getActivity(), "Yeni güncelleme mevcut.");
                    openStore();


                }
            }
        });

        view.findViewById(R.id.ivShortcutInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShortcutInfo();
            }
        });

        // Opens the system notification settings for this app. The package is passed both as the
        // app_package/app_uid extras and as Settings.EXTRA_APP_PACKAGE.
        notificationSettingButton = view.findViewById(R.id.goNotificationSetting);
        notificationSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                startActivity(intent);
            }
        });

        // Shows the stored language; an unknown stored value leaves the layout's default text.
        if (preferences.getString("localeLang", "tr").equals("tr"))
            languageText.setText(getString(R.string.settingTurkish));
        else if (preferences.getString("localeLang", "tr").equals("en"))
            languageText.setText(getString(R.string.settingEnglish));

        view.findViewById(R.id.llLanguageChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // The WebView consumes every back key event, down and up. On key down, when the panel is
        // visible and ldapAuthenticated is set, it steps back through page history and hides the
        // panel once no history is left. In any other case it hides the panel and clears history.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK)
                    return false;
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                System.out.println("WebView Can Go Back: " + webView.canGoBack() + " - Visible: " + forgotPasswordLayout.getVisibility());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (forgotPasswordLayout.getVisibility() == View.VISIBLE && ldapAuthenticated) {
                        if (webView.canGoBack())
                            webView.goBack();
                        else {
                            forgotPasswordLayout.setVisibility(View.GONE);
                        }
                    } else {
                        forgotPasswordLayout.setVisibility(View.GONE);
                        webView.clearHistory();
                    }
                }
                return true;
            }
        });

        // The root view takes focus so it receives key events. Its listener handles back only
        // while the password panel is visible with ldapAuthenticated set; otherwise it returns
        // false so the host activity gets the key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                System.out.println("Keycode: " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    System.out.println("View Can Go Back: " + webView.canGoBack() + " - Visible: " + forgotPasswordLayout.getVisibility());
                    if (ldapAuthenticated && forgotPasswordLayout.getVisibility() == View.VISIBLE) {
                        forgotPasswordLayout.setVisibility(View.GONE);
                        webView.clearHistory();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Releases the WebView created in onCreateView when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }


    /**
     * Request code 0 comes from the self-service switch. Only the first result is checked, which
     * is coarse location as the first requested permission. An empty array, as after a cancelled
     * request, also shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AppUtils.showInfoToast(getActivity(), "Geçiş yapmak için gerekli izinleri veriniz!");

                }
                break;

            default:
                break;
        }
    }

}
