/*
 * Hosts the signed-in user's main screen: a navigation drawer whose rows swap fragments in one
 * content frame, plus routing that turns notification extras, shared media and launcher shortcuts
 * into a specific list, page or activity. The user arrives as JSON in the launching intent and is
 * passed to each page either as that JSON or as single fields. Opening the dashboard posts an
 * approval-count request; its response fills the drawer badge and then routes the launching
 * intent, and initialIntentPending lets most route kinds fire only once. Hosted fragments call
 * openListByType, navigateTo and setProfileImage through MainActivityCallback.
 */
package valvotec.mepsanwflow;

import adapter.MainActivityCallback;

import analyze.AnalyzeFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.approval.AdvanceApprovalFragment;
import app.approval.ApprovalFragment;
import app.approval.ApprovalListFragment;
import app.approval.BankApprovalFragment;
import app.approval.BuyOrderApprovalListFragment;
import app.approval.DocTrackingApprovalFragment;
import app.approval.EInvoiceApprovalListFragment;
import app.approval.ExpenseApprovalListFragment;
import app.approval.PermissionApprovalFragment;
import app.approval.PurchaseApprovalListFragment;
import app.approval.PurchaseOfferFragment;
import app.approval.ReturnOrderApprovalListFragment;
import app.approval.SalesOrderListFragment;
import app.approval.StaffApprovalFragment;
import app.approval.TalleBexListFragment;

import badge.BadgeUtils;
import base.BaseActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.crm.CrmActivityFragment;
import app.crm.CrmContactListFragment;
import app.crm.CrmFragment;
import app.crm.CustomersFragment;
import app.crm.NearCustomersFragment;
import app.crm.OffersFragment;
import app.crm.OnlinePaymentFragment;
import app.crm.OpportunityListFragment;
import app.crm.OrdersFragment;
import app.crm.ProductsFragment;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VehTrackVehicle;

import app.selfservice.AgendaFragment;
import app.selfservice.BusinessCardFragment;
import app.selfservice.ContactListFragment;
import app.selfservice.CorporateFragment;
import app.selfservice.DashboardFragment;
import app.selfservice.HubFragment;
import app.selfservice.MeetingListFragment;
import app.selfservice.MessagesFragment;
import app.selfservice.ProfileFragment;
import app.selfservice.SelfServiceFragment;
import app.selfservice.SettingsFragment;
import app.selfservice.TaskListFragment;

import app.ui.NotificationChannelHelper;

import app.util2.AppUtils;

import app.tallebex.AdvanceListFragment;
import app.tallebex.ExpenseDemandListFragment;
import app.tallebex.OvertimeListFragment;
import app.tallebex.PermissionListFragment;
import app.tallebex.ProposalDemandListFragment;
import app.tallebex.RepairDemandListFragment;
import app.tallebex.TalleBexDemandListFragment;

/**
 * Every page change replaces R.id.content_frame; all pages except the dashboard are pushed onto
 * the back stack under their tag, so Back returns to the page below.
 */
public class MainActivity extends BaseActivity implements MainActivityCallback {

    /**
     * Set by the first Back press on an empty back stack and cleared 2000 ms later by
     * resetBackPressRunnable; a second press while it is true leaves the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Main-thread handler that schedules resetBackPressRunnable; onBackPressed removes that
     * callback before leaving, so the reset cannot run after exit starts.
     */
    private Handler handler;
    private Runnable resetBackPressRunnable;
    /**
     * Shared parser for server envelopes and for the user JSON handed to fragments; it is created
     * in onCreate before any request is sent.
     */
    private Gson gson;

    /**
     * Parsed from the "user" extra in onCreate; the methods below read it without a null check, so
     * the activity must be started with that extra.
     */
    private User user;
    /**
     * Filled by fetchVehicleAndOpenTrack just before it calls navigateTo("filotrack"), which
     * serialises it into the tracking activity's intent; it stays null until that request
     * succeeds.
     */
    private VehTrackVehicle vehicle;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Drawer rows; their view ids double as the position codes that showFragment switches on, so a
     * click handler can pass view.getId() straight through.
     */
    private LinearLayout homeLayout, crmLayout, analyticsLayout, demandLayout, approvalLayout, profileLayout, settingLayout, exitLayout;
    private TextView nameText, emailText, companyText, approvalCountText;
    private ImageView profileImage;
    /**
     * Written only by navigateTo("approval"), which then passes it as that fragment's type
     * argument.
     */
    private String currentSection = "";
    /**
     * The MEPFLOW_SHR store holds count_key, notificationEnable and shortcutpage used here, plus
     * the login and shortcut keys that logout removes.
     */
    private SharedPreferences prefs;
    private SharedPreferences tempPrefs;
    // true until the intent that started the activity has been handled
    private boolean initialIntentPending;

    /**
     * Caches a positive answer from checkPaymentCompany; while false, navigateTo("payment") asks
     * the server first instead of opening the payment page.
     */
    private boolean paymentAvailable = false;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Forces the light theme for the whole app process before the layout is inflated, whatever
        // the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("MEPFLOW_SHR", MODE_PRIVATE);
        handler = new Handler();
        resetBackPressRunnable = new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        };
        // Gson returns null for a null string, so a missing extra leaves user null and the
        // permission check below fails; callers must pass the serialised user.
        String data = getIntent().getStringExtra("user");
        gson = new Gson();
        user = gson.fromJson(data, User.class);
        tempPrefs = getSharedPreferences("TEMP_ACTION", MODE_PRIVATE);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        nameText = navigationView.findViewById(R.id.text_name);
        emailText = navigationView.findViewById(R.id.text_email);
        companyText = navigationView.findViewById(R.id.text_company);
        approvalCountText = navigationView.findViewById(R.id.tvApprovalCount);
        profileImage = navigationView.findViewById(R.id.imageProfile);
        homeLayout = navigationView.findViewById(R.id.home_lay);
        crmLayout = navigationView.findViewById(R.id.crm_lay);
        analyticsLayout = navigationView.findViewById(R.id.analytics_lay);
        demandLayout = navigationView.findViewById(R.id.demand_lay);
        approvalLayout = navigationView.findViewById(R.id.approval_lay);
        profileLayout = navigationView.findViewById(R.id.profile_lay);
        settingLayout = navigationView.findViewById(R.id.setting_lay);
        exitLayout = navigationView.findViewById(R.id.exit_lay);


        // Rows are hidden, not removed, when the user lacks these permission codes; their click
        // listeners are still attached below, but a GONE view receives no taps.
        if(user.hasPermission("MWPL-B10")){
            crmLayout.setVisibility(View.VISIBLE);
        }else {
            crmLayout.setVisibility(View.GONE);
        }
        if(user.hasPermission("MWPL-B50")){
            analyticsLayout.setVisibility(View.VISIBLE);
        }
        else {
            analyticsLayout.setVisibility(View.GONE);
        }
        // Each row's listener is bound with its own title, so the action bar shows that title
        // after the click.
        setupDrawerItem(homeLayout, getString(R.string.navigationDrawerDashboard));
        setupDrawerItem(crmLayout, getString(R.string.titleCrm));
        setupDrawerItem(analyticsLayout, getString(R.string.titleAnalyzes));
        setupDrawerItem(demandLayout, getString(R.string.navigationDrawerDemand));
        setupDrawerItem(approvalLayout, getString(R.string.navigationDrawerApproval));
        setupDrawerItem(profileLayout, getString(R.string.navigationDrawerProfile));
        setupDrawerItem(settingLayout, getString(R.string.navigationDrawerSettings));
        setupDrawerItem(exitLayout, getString(R.string.navigationDrawerExit));

        nameText.setText(user.getPersonName());
        emailText.setText(user.getEmail());
        user.getRole();
        companyText.setText(user.getCompanyName());

        // Covers menu entries of the NavigationView; an item id outside the eight rows still makes
        // showFragment empty the back stack and reset every row before it returns.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                showFragment(menuItem.getItemId());
                menuItem.setChecked(true);
                setTitle(menuItem.getTitle());
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // Keeps the action bar title in step while the drawer moves and rebuilds the options menu
        // on each open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View view) {
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu();
                // Opening the drawer drops the "type" extra, so later dashboard loads stop
                // rerouting to the notification target; getExtras() is taken as non-null, which
                // holds when the launching intent carries the user extra.
                if (getIntent().getExtras().getString("type") != null) {
                    getIntent().removeExtra("type");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu();
            }
        };
        // The toggle must be registered as a listener so its icon follows the drawer; onPostCreate
        // syncs its starting state.
        drawerLayout.addDrawerListener(drawerToggle);
        if (savedInstanceState == null) {
            // showFragment(R.id.home_lay) fetches the counts that route the launching intent.
            showFragment(R.id.home_lay);
        } else {
            // This fetch passes false. Its success response reopens the dashboard, which
            // triggers the fetch that routes the launching intent.
            fetchApprovalCounts(false);
        }

        // Clears every notification the app has showing each time this activity is created.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }

        // On badge-capable launchers the badge is cleared and the stored count_key dropped; a
        // failing removal is ignored so startup continues.
        if (BadgeUtils.isBadgeSupported(getApplicationContext())) {
            try {
                BadgeUtils.removeBadge(getApplicationContext());
            } catch (Exception ignored) {
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("count_key");

            // notificationEnable defaults to true only when the key is absent; an existing value,
            // including false, is kept. This default is written only on badge-capable launchers.
            if (!prefs.contains("notificationEnable")) {
                editor.putBoolean("notificationEnable", true);
            }
            editor.apply();
        }

        // Asks Play for update info asynchronously; only a success result reaches onAppUpdateInfo,
        // and failures are dropped without a message.
        AppUpdateManagerFactory.create(this)
                .getAppUpdateInfo()
                .addOnSuccessListener(info -> onAppUpdateInfo(info));
        FirebaseApp.initializeApp(this);
        createNotificationChannels();

        // Set last: Volley delivers the approval-count response on the main thread after onCreate
        // returns, so the routing in that response sees true.
        initialIntentPending = true;

    }

    /**
     * Binds a drawer row to showFragment. Choosing Home rewrites the intent action to ACTION_MAIN,
     * which makes onResume replay any stored shortcutpage, and lets the next count response pass
     * that action to handleShortcut when the intent has no type or media extras, where it matches
     * no case but still clears shortcutpage.
     */
    private void setupDrawerItem(LinearLayout item, String title) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item == homeLayout){
                    getIntent().setAction(Intent.ACTION_MAIN);
                }
                showFragment(view.getId());
                setTitle(title);
                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Resolves a colour resource against the given context and applies it to both the row icon, as
     * a colour filter, and its label text.
     */
    private void tintDrawerItem(Context context, int colorId, ImageView icon, TextView text) {
        icon.setColorFilter(ContextCompat.getColor(context, colorId));
        text.setTextColor(ContextCompat.getColor(context, colorId));
    }


    /**
     * Runs on every onCreate and registers six channels, all with high importance; the first
     * argument after the context is the channel id, the next two are the user-facing name and
     * description.
     */
    private void createNotificationChannels() {

        new NotificationChannelHelper().createChannel(MainActivity.this, "all_notfication", "Tüm Bildirimler", "Tüm Bildirimler", NotificationManager.IMPORTANCE_HIGH);
        new NotificationChannelHelper().createChannel(MainActivity.this, "hub_notfication", "Hub", "Hub Bildirimler", NotificationManager.IMPORTANCE_HIGH);
        new NotificationChannelHelper().createChannel(MainActivity.this, "message_notfication", "Mesajlar Bildirimler", "Mesajlar Bildirimler", NotificationManager.IMPORTANCE_HIGH);
        new NotificationChannelHelper().createChannel(MainActivity.this, "meeting_notfication", "Toplantı Bildirimler", "Toplantı Bildirimler", NotificationManager.IMPORTANCE_HIGH);
        new NotificationChannelHelper().createChannel(MainActivity.this, "approval_notfication", "Onaylarım Bildirimler", "Onaylarım Bildirimler", NotificationManager.IMPORTANCE_HIGH);
        new NotificationChannelHelper().createChannel(MainActivity.this, "demand_notfication", "Taleplerim Bildirimler", "Taleplerim Bildirimler", NotificationManager.IMPORTANCE_HIGH);

    }

    /**
     * Posts the user id and sums the per-type counts from the response into the drawer badge. With
     * isStart true it then routes the launching intent; with false it reopens the dashboard
     * instead, whose showFragment call issues a second fetch with true. The MEP_WF tag lets onStop
     * drop a response that has not arrived yet.
     */
    private void fetchApprovalCounts(boolean isStart) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The envelope carries an error flag, a message and a data string that
                        // holds JSON and is parsed a second time below.
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);

                        if (!res.isError()) {

                            int count = 0;
                            // The TypeToken keeps the List<General> element type at runtime so
                            // Gson builds General objects rather than maps.
                            Type general = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> approvalcount = gson.fromJson(res.getData(), general);

                            // Each count arrives as a string and must parse as a decimal int.
                            // Example: counts "3" and "120" add to 123, shown as 99+; counts "0"
                            // and "0" give 0 and hide the badge, as does an empty list.
                            for (General cnt : approvalcount) {
                                count = count + Integer.parseInt(cnt.getCount());
                            }
                        if (count != 0) {
                                if (count > 99) {
                                    approvalCountText.setText("99+");
                                } else {
                                    approvalCountText.setText(String.valueOf(count));
                                }
                                approvalCountText.setVisibility(View.VISIBLE);
                            } else {
                                // A zero total also clears the launcher badge and the stored
                                // count_key, matching the startup cleanup in onCreate.
                                if (BadgeUtils.isBadgeSupported(getApplicationContext())) {
                                    try {
                                        BadgeUtils.removeBadge(getApplicationContext());
                                    } catch (Exception ignored) {
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.remove("count_key");
                                    editor.apply();
                                }

                                approvalCountText.setVisibility(View.GONE);
                            }

                        } else {
                            // A server-side error only shows the message; the routing below still
                            // runs afterwards.
                            AppUtils.showErrorSnackbar(MainActivity.this, res.getMessage());
                        }
                        // Types hub, messages, RA, FR, PR, DT and IRA are handled on every
                        // successful fetch and leave initialIntentPending untouched; any other
                        // type is handled only while the flag is true, then cleared. Without a
                        // type, shared media opens the hub once, and on API 25+ an action goes to
                        // handleShortcut, every time unless it is cardlesstransition, which runs
                        // once.
                        if (isStart) {
                            if (getIntent().hasExtra("type")) {
                                // A "type" key present with a null value stops routing without
                                // clearing the flag.
                                if (getIntent().getStringExtra("type") == null) {
                                    return;
                                }
                                // getIntent() is the launching intent and onNewIntent does not
                                // replace it, so these types reopen their target each time the
                                // dashboard is shown, until opening the drawer removes the extra.
                                if (getIntent().getStringExtra("type").equals("hub") || getIntent().getStringExtra("type").equals("messages") ||
                                        getIntent().getStringExtra("type").equals("RA") || getIntent().getStringExtra("type").equals("FR") || getIntent().getStringExtra("type").equals("PR") || getIntent().getStringExtra("type").equals("DT") || getIntent().getStringExtra("type").equals("IRA")) {
                                    handleIntentType(getIntent());
                                    return;
                                } else if (initialIntentPending) {
                                    handleIntentType(getIntent());
                                } else {
                                    return;
                                }
                            } else {
                                // Shared media, in the medias extra, opens the hub page carrying
                                // the media list, at most once per activity instance.
                                if (getIntent().getParcelableArrayListExtra("medias") != null) {
                                    if (initialIntentPending) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArrayList("medias", getIntent().getParcelableArrayListExtra("medias"));
                                        navigateTo("socialPage", bundle);
                                    } else {
                                        return;
                                    }

                                } else {
                                    // Together these require API 25 (N_MR1) or later, a non-null
                                    // extras bundle and a non-null action before any shortcut is
                                    // handled.
                                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1
                                            || getIntent().getExtras() == null || getIntent().getAction() == null) {
                                        return;
                                    }

                                    // cardlesstransition opens self-service after a delay and is
                                    // guarded so it runs once; any other action, including
                                    // ACTION_MAIN, goes to handleShortcut on every fetch.
                                    if (!getIntent().getAction().equals("cardlesstransition")) {
                                        handleShortcut(getIntent().getAction());
                                        return;
                                    } else if (initialIntentPending) {
                                        handleShortcut(getIntent().getAction());
                                    } else {
                                        return;
                                    }
                                }
                            }
                            // Only the once-only branches reach this line, so clearing here keeps
                            // them from repeating on later dashboard loads.
                            initialIntentPending = false;

                        } else {
                            // With isStart false the dashboard is shown, and showFragment calls
                            // this method again with true.
                            showFragment(R.id.home_lay);
                        }
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // No network response means the request never got an HTTP reply, for
                        // example on timeout or lost connection; a generic service message is
                        // shown and the intent is not routed.
                        NetworkResponse errorResp = error.networkResponse;
                        if (errorResp == null) {
                            AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                            return;
                        }
                        // Only 400 and 500 produce a message; any other status code falls through
                        // silently to the routing below.
                        switch (errorResp.statusCode) {
                            case 400:
                                AppUtils.showErrorSnackbar(MainActivity.this, "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }

                        // Routes the launching intent after a failed count fetch with the same
                        // type rules as on success, but shared media opens the hub without
                        // checking initialIntentPending and returns without clearing it. isStart
                        // is not consulted, so a failed fetch from the restore path also routes.
                        if (getIntent().hasExtra("type")) {
                            if (getIntent().getStringExtra("type") == null) {
                                return;
                            }
                            if (getIntent().getStringExtra("type").equals("hub") || getIntent().getStringExtra("type").equals("messages") ||
                                    getIntent().getStringExtra("type").equals("RA") || getIntent().getStringExtra("type").equals("FR") || getIntent().getStringExtra("type").equals("PR") || getIntent().getStringExtra("type").equals("DT") || getIntent().getStringExtra("type").equals("IRA")) {
                                handleIntentType(getIntent());
                                return;
                            } else if (initialIntentPending) {
                                handleIntentType(getIntent());
                            } else {
                                return;
                            }


                        } else {
                            if (getIntent().getParcelableArrayListExtra("medias") != null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("medias", getIntent().getParcelableArrayListExtra("medias"));
                                navigateTo("socialPage", bundle);
                                return;
                            } else {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1
                                        || getIntent().getExtras() == null || getIntent().getAction() == null) {
                                    return;
                                }
                                if (!getIntent().getAction().equals("cardlesstransition")) {
                                    handleShortcut(getIntent().getAction());
                                    return;
                                } else if (initialIntentPending) {
                                    handleShortcut(getIntent().getAction());
                                } else {
                                    return;
                                }
                            }
                        }
                        initialIntentPending = false;


                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postBody = new JsonObject();
                postBody.addProperty("userId", user.getUserId());
                String requestBody = postBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag lets onStop cancel this request together with the others.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Asks the server whether the user's company has a payment terminal, posting user id and
     * company code. The data field is a quoted number: a quoted 2 loses its quotes, parses to 2
     * and opens the payment page, while a quoted 0 parses to 0 and shows a notice. A non-numeric
     * value makes parseInt throw.
     */
    private void checkPaymentCompany() {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/paymentcompcontrol",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                        if (!res.isError()) {
                            int results = Integer.parseInt(res.getData().replaceAll("\"", ""));
                            System.out.println("Payment Result");
                            if (results == 0) {
                                paymentAvailable = false;
                                AppUtils.showErrorSnackbar(MainActivity.this, "Şirkete tanımlı sanal pos bulunmamaktadır!");
                            } else {
                                // The flag is set before navigateTo, so that call opens the page
                                // instead of calling back here, and the two methods do not loop.
                                paymentAvailable = true;
                                navigateTo("payment", null);
                            }
                        } else {
                            AppUtils.showErrorSnackbar(MainActivity.this, res.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse errorResp = error.networkResponse;
                        if (errorResp == null) {
                            AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                            return;
                        }
                        // As in the other requests, only 400 and 500 show a message;
                        // paymentAvailable stays false, so the next attempt asks the server again.
                        switch (errorResp.statusCode) {
                            case 400:
                                AppUtils.showErrorSnackbar(MainActivity.this, "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postBody = new JsonObject();
                postBody.addProperty("userId", user.getUserId());
                postBody.addProperty("companyCode", user.getCompanyCode());
                String requestBody = postBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }


    /**
     * FragmentManager.popBackStack is asynchronous, so the entry count does not drop inside the
     * loop; the loop queues one pop per entry present at the start, which empties the stack once
     * the queue runs. Any exception is swallowed so the navigation that follows still happens.
     */
    private void popAllBackStack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            }
        } catch (Exception e) {
        }
    }


    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    private void showFragment(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        String tag = "";

        popAllBackStack();

        args.putString("position", String.valueOf(position));

        homeLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        crmLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        analyticsLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        demandLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        approvalLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        profileLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        settingLayout.setBackground(getDrawable(R.drawable.drawer_item_background));
        exitLayout.setBackground(getDrawable(R.drawable.drawer_item_background));

        profileImage = navigationView.findViewById(R.id.imageProfile);
        homeLayout = navigationView.findViewById(R.id.home_lay);
        crmLayout = navigationView.findViewById(R.id.crm_lay);
        analyticsLayout = navigationView.findViewById(R.id.analytics_lay);
        demandLayout = navigationView.findViewById(R.id.demand_lay);
        approvalLayout = navigationView.findViewById(R.id.approval_lay);
        profileLayout = navigationView.findViewById(R.id.profile_lay);
        settingLayout = navigationView.findViewById(R.id.setting_lay);
        exitLayout = navigationView.findViewById(R.id.exit_lay);

        // Icons and labels are looked up on each call from the activity's view tree, which
        // includes the drawer header views.
        ImageView homeIcon = findViewById(R.id.ivHome);
        TextView homeText = findViewById(R.id.tvHome);

        ImageView crmIcon = findViewById(R.id.ivCrm);
        TextView crmText = findViewById(R.id.tvCrm);

        ImageView analyticsIcon = findViewById(R.id.ivAnalytics);
        TextView analyticsText = findViewById(R.id.tvAnalytics);

        ImageView demandIcon = findViewById(R.id.ivDemand);
        TextView demandText = findViewById(R.id.tvDemand);

        ImageView approvalIcon = findViewById(R.id.ivApproval);
        TextView approvalText = findViewById(R.id.tvApproval);

        ImageView profileIcon = findViewById(R.id.ivProfile);
        TextView profileText = findViewById(R.id.tvProfile);

        ImageView settingIcon = findViewById(R.id.ivSetting);
        TextView settingText = findViewById(R.id.tvSetting);

        ImageView exitIcon = findViewById(R.id.ivExit);
        TextView exitText = findViewById(R.id.tvExit);

        // Default colour per row; the selected row is re-tinted white further down, against the
        // click background.
        tintDrawerItem(this, R.color.grey_800, homeIcon, homeText);
        tintDrawerItem(this, R.color.blue_900, crmIcon, crmText);
        tintDrawerItem(this, R.color.orange_900, analyticsIcon, analyticsText);
        tintDrawerItem(this, R.color.red_400, demandIcon, demandText);
        tintDrawerItem(this, R.color.green_700, approvalIcon, approvalText);
        tintDrawerItem(this, R.color.blue_700, profileIcon, profileText);
        tintDrawerItem(this, R.color.grey_800, settingIcon, settingText);
        tintDrawerItem(this, R.color.red_900, exitIcon, exitText);

        switch (position) {
            case R.id.home_lay:
                popAllBackStack();
                // The count fetch is asynchronous, so the count argument below carries the badge
                // text left by the previous fetch, or the layout's initial text on the first load.
                fetchApprovalCounts(true);
                fragment = new DashboardFragment();
                tag = "dashboard";
                args.putString("count", approvalCountText.getText().toString());
                // The dashboard receives the raw user JSON from the intent, while the other pages
                // get the user field re-serialised by Gson.
                args.putString("user", getIntent().getStringExtra("user"));
                fragment.setArguments(args);
                homeLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, homeIcon, homeText);
                break;

            case R.id.crm_lay:
                fragment = new CrmFragment();
                tag = "crm";
                args.putString("user", gson.toJson(user));
                fragment.setArguments(args);
                crmLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, crmIcon, crmText);
                break;
            case R.id.analytics_lay:
                fragment = new AnalyzeFragment();
                tag = "analytics";
                args.putString("user", gson.toJson(user));
                fragment.setArguments(args);
                analyticsLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, analyticsIcon, analyticsText);
                break;
            case R.id.demand_lay:
                fragment = new ApprovalFragment();
                tag = "demand";
                // Demand and approval share ApprovalFragment and differ only in the type argument;
                // approval also gets the user id.
                args.putString("type", "demand");
                fragment.setArguments(args);
                demandLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, demandIcon, demandText);
                break;
            case R.id.approval_lay:
                fragment = new ApprovalFragment();
                tag = "approval";
                args.putString("userId", user.getUserId());
                args.putString("type", "approval");
                fragment.setArguments(args);
                approvalLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, approvalIcon, approvalText);
                break;
            case R.id.profile_lay:
                fragment = new ProfileFragment();
                tag = "profile";
                args.putString("user", gson.toJson(user));
                fragment.setArguments(args);
                profileLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, profileIcon, profileText);
                break;
            case R.id.setting_lay:
                fragment = new SettingsFragment();
                tag = "setting";
                args.putString("user", gson.toJson(user));
                fragment.setArguments(args);
                settingLayout.setBackground(getDrawable(R.drawable.drawer_item_background_click));
                tintDrawerItem(this, R.color.white, settingIcon, settingText);
                break;
            case R.id.exit_lay:
                // Exit opens a confirmation and leaves fragment null with an empty tag, so the
                // code below returns without a transaction; the back stack has already been
                // emptied.
                confirmExit();
                break;

            default:
                return;
        }

        // the dashboard is the root page and is not added to the back stack
        if (fragment != null && !tag.equals("dashboard")) {
            // Other pages are pushed under their tag, so Back pops to the page beneath; the
            // dashboard replacement below is not recorded, so Back on it reaches the exit check in
            // onBackPressed.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(tag).commit();
        } else {
            if (tag.equals("dashboard")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
            } else {
                return;
            }

        }

    }

    /**
     * Non-cancellable dialog: only the positive button starts logout, which finishes the activity
     * once the server confirms; the negative button just closes the dialog.
     */
    private void confirmExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Uygulamadan çıkmak istediğinizden emin misiniz?");
        builder.setCancelable(false)
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                })
                .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Returns whether any location source is on. On KitKat and later it reads LOCATION_MODE, and a
     * missing setting leaves the value 0, equal to LOCATION_MODE_OFF, so the answer is false.
     * Older releases count as enabled when the allowed-providers string is non-empty.
     */
    private boolean isLocationEnabled() {

        boolean locationMode = true;
        int locationModeSetting = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationModeSetting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            locationMode = locationModeSetting != Settings.Secure.LOCATION_MODE_OFF;

            return locationMode;

        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Offers an update only when Play reports one available and an immediate update is allowed;
     * the snackbar button opens the store listing rather than starting an in-app update.
     */
    private void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            showUpdateSnackbar(findViewById(android.R.id.content), MainActivity.this,
                    "Yeni güncelleme mevcut.Güncellemek için Git'e tıklayın...", " GİT ");

        }

    }

    /**
     * Maps a notification type to a destination. The bundle carries type, plus id and refId when
     * present, and is merged over the list's own arguments so the fragment can find the target
     * item. RD and OT open demand lists, filo fetches the vehicle first, and an unknown type does
     * nothing.
     */
    private void handleIntentType(Intent intent) {
        if (intent.hasExtra("type")) {

            String type = intent.getStringExtra("type");
            String id = intent.getStringExtra("id");
            String refId = intent.getStringExtra("refId");

            if (type != null) {

                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                if (id != null) {
                    bundle.putString("id", id);
                }
                if (refId != null) {
                    bundle.putString("refId", refId);
                }
                switch (type) {

                    // AT and BA pass the incoming type through unchanged, as do DT, FR and PR
                    // below.
                    case "AT":
                    case "BA":
                        openListByType("approval", type, bundle);
                        break;
                    case "IRA":
                        openListByType("approval", "IRA", bundle);
                        break;
                    case "RA":
                        openListByType("approval", "RA", bundle);
                        break;
                    case "PT":
                        openListByType("approval", "PT", bundle);
                        break;
                    case "IA":
                        openListByType("approval", "IA", bundle);
                        break;
                    case "FM":
                        openListByType("approval", "FM", bundle);
                        break;
                    case "RB":
                        openListByType("approval", "RB", bundle);
                        break;
                    case "TD":
                        openListByType("approval", "TD", bundle);
                        break;
                    case "RD":
                        openListByType("demand", "RD", bundle);
                        break;
                    case "OT":
                        openListByType("demand", "OT", bundle);
                        break;
                    case "DT":
                    case "FR":
                    case "PR":
                        openListByType("approval", type, bundle);
                        break;
                    case "task":
                        navigateTo("tasklist", bundle);
                        break;
                    case "meetings":
                        navigateTo("meetings", bundle);
                        break;
                    case "messages":
                        navigateTo("messages", bundle);
                        break;
                    case "VT":
                        openListByType("approval", "VT", bundle);
                        break;
                    case "filo":
                        // id may be null here; it is sent as the vehicleId field of the request
                        // body.
                        fetchVehicleAndOpenTrack(id, bundle);
                        break;
                    case "hub":
                    case "hubcomment":
                        navigateTo("socialPage", bundle);
                        break;
                }
            }
        }
    }

    /**
     * Handles a launcher shortcut id. Each case opens its page through navigateTo or a drawer row,
     * and an unknown id, including an empty string or ACTION_MAIN, opens nothing. For any non-null
     * id the stored shortcutpage is removed, so a saved shortcut is replayed by onResume at most
     * once.
     */
    private void handleShortcut(String shortcutId) {

        Bundle bundle = new Bundle();

        if (shortcutId != null) {
            switch (shortcutId) {
                case "hub":
                    navigateTo("socialPage", bundle);
                    break;
                case "crm":
                    showFragment(R.id.crm_lay);
                    break;
                case "task":
                    navigateTo("tasklist", bundle);
                    break;
                case "contact":
                    navigateTo("contact", bundle);
                    break;
                case "message":
                    navigateTo("messages", bundle);
                    break;
                case "demand":
                    showFragment(R.id.demand_lay);
                    break;
                case "approval":
                    showFragment(R.id.approval_lay);
                    break;
                // Self-service opens 600 ms later on a fresh handler, with shortcut=true in its
                // arguments; the post is never cancelled, so it fires even if the user navigates
                // meanwhile.
                case "cardlesstransition":
                    bundle.putBoolean("shortcut", true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateTo("selfservice", bundle);
                        }
                    }, 600);
                    break;
                default:
                    break;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("shortcutpage");
            editor.apply();

        }

    }

    /**
     * Tries the store app's market URI first; if no activity can handle it, the same listing opens
     * as a web page in the browser.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds an empty long-duration snackbar and inserts the custom layout as its first child,
     * with a transparent background and zero padding so only the custom view shows. The button
     * label opens the store.
     */
    private void showUpdateSnackbar(View root, Activity activity, String message, String button_name) {

        Snackbar snackbar = Snackbar.make(root, "", Snackbar.LENGTH_LONG);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.snackbar_toast_floating, null);

        TextView messageBox = view.findViewById(R.id.message);
        messageBox.setText(message);

        TextView title = view.findViewById(R.id.tv_undo);
        title.setText(button_name);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
            }
        });


        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout parent = (Snackbar.SnackbarLayout) snackbar.getView();
        parent.setPadding(0, 0, 0, 0);
        parent.addView(view, 0);
        snackbar.show();

    }

    @Override
    public void openListByType(String listType, String type, Bundle data) {

        Fragment fragment = null;

        Bundle args = new Bundle();
        args.putString("userId", user.getUserId());
        args.putString("userName", user.getUserName());
        args.putString("personName", user.getPersonName());
        args.putString("companyCode", user.getCompanyCode());
        args.putString("user", new Gson().toJson(user));

        if (data != null) {
            args.putAll(data);
        }

        if (listType.equals("approval")) {
            switch (type) {
                case "PT":
                    fragment = new StaffApprovalFragment();
                    fragment.setArguments(args);
                    break;
                case "SA":
                    fragment = new SalesOrderListFragment();
                    fragment.setArguments(args);
                    break;
                case "RA":
                    fragment = new BuyOrderApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "BA":
                    fragment = new EInvoiceApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "PR":

                    fragment = new PurchaseOfferFragment();
                    fragment.setArguments(args);
                    break;
                case "TD":
                    fragment = new ApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "AT":
                    fragment = new AdvanceApprovalFragment();
                    fragment.setArguments(args);
                    break;

                case "IRA":
                    fragment = new ReturnOrderApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "FM":
                    fragment = new ExpenseApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "FR":
                    fragment = new BankApprovalFragment();
                    fragment.setArguments(args);
                    break;
                case "IA":
                    fragment = new PermissionApprovalFragment();
                    fragment.setArguments(args);
                    break;

                case "RB":
                    fragment = new PurchaseApprovalListFragment();
                    fragment.setArguments(args);
                    break;
                case "VT":
                    // Proceeds if either fine or coarse permission is granted; otherwise it
                    // requests both with code 1 and returns, so the user must open the list again
                    // after granting.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        return;
                    }
                    // With permission but location turned off, the dialog offers the settings
                    // screen and the list is not opened.
                    if (!isLocationEnabled()) {
                        showLocationDialog();
                        return;
                    }
                    fragment = new TalleBexListFragment();
                    fragment.setArguments(args);
                    break;
                case "DT":
                    fragment = new DocTrackingApprovalFragment();

                    fragment.setArguments(args);
                    break;
                default:
                    return;
            }

            if (fragment == null) {
                return;

            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment, "applist")
                    .addToBackStack("applist")
                    .commit();

        } else {

            // Demand codes IA, AT, SQ, RD, OT, FM and VT. Keys put again here come after the merge
            // of data, so they override any same-named value passed in; FM also adds userCode.
            switch (type) {
                case "IA":
                    args.putString("personName", user.getPersonName());
                    fragment = new PermissionListFragment();
                    fragment.setArguments(args);
                    break;
                case "AT":
                    args.putString("personName", user.getPersonName());
                    fragment = new AdvanceListFragment();
                    fragment.setArguments(args);
                    break;
                case "SQ":
                    args.putString("user", new Gson().toJson(user));
                    fragment = new ProposalDemandListFragment();
                    fragment.setArguments(args);
                    break;
                case "RD":
                    args.putString("user", new Gson().toJson(user));
                    fragment = new RepairDemandListFragment();
                    fragment.setArguments(args);
                    break;
                case "OT":
                    args.putString("personName", user.getPersonName());
                    args.putString("companyCode", user.getCompanyCode());
                    fragment = new OvertimeListFragment();
                    fragment.setArguments(args);
                    break;
                case "FM":
                    args.putString("userId", user.getUserId());
                    args.putString("userCode", user.getUserCode());
                    args.putString("companyCode", user.getCompanyCode());
                    fragment = new ExpenseDemandListFragment();
                    fragment.setArguments(args);
                    break;
                case "VT":
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        return;
                    }

                    if (!isLocationEnabled()) {
                        showLocationDialog();
                        return;
                    }
                    args.putString("personName", user.getPersonName());
                    args.putString("companyCode", user.getCompanyCode());
                    fragment = new TalleBexDemandListFragment();
                    fragment.setArguments(args);
                    break;
                default:
                    return;
            }

            if (fragment == null) {
                return;
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment, "demlist")
                    .addToBackStack("demlist")
                    .commit();

        }

    }

    /**
     * Posts the vehicle id, stores the parsed vehicle in the field and opens the tracking screen.
     * On API 23+ it requests location permissions with code 0 when either is missing, but
     * navigates in every success case; code 0 has no branch in onRequestPermissionsResult. Server
     * errors show their message, transport errors a generic service message.
     */
    public void fetchVehicleAndOpenTrack(String vehicleId, Bundle bundle) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/notivehicles",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                        if (!res.isError()) {
                            vehicle = new VehTrackVehicle();
                            vehicle = gson.fromJson(res.getData(), VehTrackVehicle.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                    navigateTo("filotrack", bundle);
                                } else {
                                    navigateTo("filotrack", bundle);
                                }
                            } else {
                                navigateTo("filotrack", bundle);
                            }
                        } else {
                            AppUtils.showErrorSnackbar(MainActivity.this, res.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Activity activity = MainActivity.this;
                        String messageText = getString(R.string.er_service);
                        if (activity != null) {
                            AppUtils.showErrorSnackbar(activity, messageText);
                        } else {
                            Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject postBody = new JsonObject();
                postBody.addProperty("vehicleId", vehicleId);
                String requestBody = postBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");

        RequestSingleton.getInstance(this).addToRequestQueue(request);

    }

    @Override
    public void setProfileImage(Bitmap image) {
        Glide.with(getApplicationContext()).load(image).into(profileImage);
    }

    @Override
    public void navigateTo(String listType, Bundle data) {

        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putString("userId", user.getUserId());

        if (data != null) {
            args.putAll(data);
        }

        switch (listType) {
            case "customers":
                args.putString("user", gson.toJson(user));
                fragment = new CustomersFragment();
                fragment.setArguments(args);
                break;
            case "near":
                // Same permission and location gate as VT in openListByType, using request code 1.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);

                    return;
                }
                if (!isLocationEnabled()) {
                    showLocationDialog();

                    return;
                }

                args.putString("user", gson.toJson(user));
                fragment = new NearCustomersFragment();
                fragment.setArguments(args);
                break;
            case "contacts":
                args.putString("user", gson.toJson(user));
                fragment = new CrmContactListFragment();
                fragment.setArguments(args);
                break;
            case "offer":
                args.putString("user", gson.toJson(user));
                fragment = new OffersFragment();
                fragment.setArguments(args);
                break;
            case "order":
                args.putString("user", gson.toJson(user));
                fragment = new OrdersFragment();
                fragment.setArguments(args);
                break;
            case "products":
                args.putString("user", gson.toJson(user));
                fragment = new ProductsFragment();
                fragment.setArguments(args);
                break;
            case "businesscard":
                args.putString("user", gson.toJson(user));
                fragment = new BusinessCardFragment();
                fragment.setArguments(args);
                break;
            case "payment":
                // The first payment request runs checkPaymentCompany, which calls back here after
                // a positive answer; later calls open the page directly because the flag stays
                // true.
                if (paymentAvailable) {
                    args.putString("user", gson.toJson(user));
                    fragment = new OnlinePaymentFragment();
                    fragment.setArguments(args);
                } else {
                    checkPaymentCompany();
                    return;
                }
                break;
            case "agenda":
                args.putString("user", gson.toJson(user));
                fragment = new AgendaFragment();
                fragment.setArguments(args);
                break;
            case "contact":
                fragment = new ContactListFragment();
                fragment.setArguments(args);
                break;
            case "tasklist":
                args.putString("userName", user.getPersonName());
                args.putString("companyCode", user.getCompanyCode());
                fragment = new TaskListFragment();
                fragment.setArguments(args);
                break;
            case "meetings":
                args.putString("userName", user.getPersonName());
                args.putString("email", user.getEmail());
                args.putString("companyCode", user.getCompanyCode());
                args.putString("user", gson.toJson(user));

                fragment = new MeetingListFragment();
                fragment.setArguments(args);
                break;
            case "messages":
                fragment = new MessagesFragment();
                fragment.setArguments(args);
                break;
            case "selfservice":
                // The card code must be non-null and non-empty; both failures show the same notice
                // and open nothing.
                if (user.getCardCode() != null) {
                    if (!user.getCardCode().equals("")) {
                        args.putString("user", gson.toJson(user));
                        fragment = new SelfServiceFragment();
                        fragment.setArguments(args);
                    } else {
                        AppUtils.showInfoSnackbar(MainActivity.this, "Kart kodu tanımlı değil!");
                        return;
                    }
                } else {
                    AppUtils.showInfoSnackbar(MainActivity.this, "Kart kodu tanımlı değil!");
                    return;
                }
                break;
            case "socialPage":
                args.putString("user", gson.toJson(user));
                fragment = new HubFragment();
                fragment.setArguments(args);
                break;
            case "approval":
                currentSection = "approval";
                fragment = new ApprovalFragment();
                args.putString("userId", user.getUserId());
                args.putString("type", currentSection);
                fragment.setArguments(args);
                break;
            case "activity":
                args.putString("user", gson.toJson(user));
                fragment = new CrmActivityFragment();
                fragment.setArguments(args);
                break;
            case "opportunity":
                args.putString("user", gson.toJson(user));
                fragment = new OpportunityListFragment();
                fragment.setArguments(args);
                break;
            case "corporate":
                args.putString("user", gson.toJson(user));
                fragment = new CorporateFragment();
                fragment.setArguments(args);
                break;
            // Starts a separate activity with the vehicle JSON from fetchVehicleAndOpenTrack; if
            // vehicle was never set, Gson writes the literal string null.
            case "filotrack":
                args.putString("user", gson.toJson(user));
                Intent intent = new Intent(MainActivity.this, SelfServiceVehicleTrack.class);
                intent.putExtra("vehicle", gson.toJson(vehicle));
                startActivity(intent);
                return;
            default:
                break;
        }

        // Replace plus addToBackStack lets Back return to the page that was showing before.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, listType).addToBackStack(listType).commit();
        }

    }

    /**
     * Fetches the FCM token first; if that fails it only logs and the user stays signed in. The
     * token is sent with the user name and app code. Only a non-error reply clears local state and
     * returns to the splash screen; an error envelope changes nothing and shows no message.
     */
    public void logout() {
        Log.d("MainActivityTest", "LogOut");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("Main", "Fetching FCM registration token failed",
                            task.getException());
                    return;
                }
                final String token = task.getResult();
                Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/logout",
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                                if (!res.isError()) {

                                    // Removes the cached profile picture stored as the user id
                                    // plus .png in app-private storage.
                                    deleteFile(user.getUserId().concat(".png"));
                                    SharedPreferences pref = getSharedPreferences("MEPFLOW_SHR",
                                            Context.MODE_PRIVATE);
                                    // Drops stored credentials, the notification setting and every
                                    // shortcut key, so the next launch starts without saved login
                                    // or a pending shortcut.
                                    SharedPreferences.Editor editor = pref.edit();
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
                                    // Splash is started before finish so the task keeps a screen
                                    // to show.
                                    Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                NetworkResponse errorResp = error.networkResponse;
                                if (errorResp == null) {
                                    AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                                    return;
                                }
                                switch (errorResp.statusCode) {
                                    case 400:
                                        AppUtils.showErrorSnackbar(MainActivity.this, "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(MainActivity.this, getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                }

                            }
                        }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        JsonObject postBody = new JsonObject();
                        // The userId field here carries the user name, unlike the other requests,
                        // which send the user id.
                        postBody.addProperty("userId", user.getUserName());
                        postBody.addProperty("notifyId", token);
                        postBody.addProperty("appCode", "MEP_WF");
                        String requestBody = postBody.toString();
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };

                request.setTag("MEP_WF");

                // Tagged MEP_WF, so if the activity stops before the reply arrives, onStop cancels
                // the logout and no local state is cleared.
                RequestSingleton.getInstance(MainActivity.this).addToRequestQueue(request);


            }
        });

    }

    @Override
    public void onBackPressed() {
        drawerLayout.closeDrawers();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            getSupportFragmentManager().popBackStack();

        } else {

            if (backPressedOnce) {
                handler.removeCallbacks(resetBackPressRunnable);
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;

            AppUtils.showInfoSnackbar(MainActivity.this, "Çıkmak için tekrar basınız");

            handler.postDelayed(resetBackPressRunnable, 2000);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to redraw its indicator correctly.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Empties the back stack first so the routed page opens directly above the root page.
        popAllBackStack();
        if (intent.hasExtra("type")) {
            if (intent.getStringExtra("type") == null) {
                return;
            }
            if (intent.getStringExtra("type").equals("hub") || intent.getStringExtra("type").equals("messages") ||
                    intent.getStringExtra("type").equals("RA") || intent.getStringExtra("type").equals("FR") || intent.getStringExtra("type").equals("PR") || intent.getStringExtra("type").equals("DT") || intent.getStringExtra("type").equals("IRA")) {
                handleIntentType(intent);
                return;
            } else if (initialIntentPending) {
                handleIntentType(intent);
            } else {
                return;
            }
            // Only the once-only type branch reaches this line; the always-handled types returned
            // above.
            initialIntentPending = false;
        } else {
            if (intent.getParcelableArrayListExtra("medias") != null) {
                if (initialIntentPending) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("medias", intent.getParcelableArrayListExtra("medias"));
                    navigateTo("socialPage", bundle);
                    initialIntentPending = false;
                } else {
                    return;

                }
            } else {
                if (intent.hasExtra("scanBusinessCard")) {
                    navigateTo("contacts", intent.getExtras());
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the home button so it opens or closes the drawer before
        // normal menu handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer state once the activity, including any
        // restored state, is set up.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    AppUtils.showInfoSnackbar(MainActivity.this, "Lütfen konum erişim iznini veriniz!");
                }
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // On API 25 and later, while the intent action contains MAIN, the stored shortcutpage, or
        // an empty string when absent, goes to handleShortcut on every resume; handleShortcut
        // removes the key, so a stored shortcut opens once.
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {

                if (getIntent().getAction() != null) {
                    if (getIntent().getAction().contains("MAIN")) {
                        handleShortcut(prefs.getString("shortcutpage", ""));
                    }
                }
            }
        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Cancels every request tagged MEP_WF, so their listeners never run; the count, payment,
        // vehicle and logout requests all use this tag.
        RequestSingleton.getInstance(this).cancelAll("MEP_WF");

    }

    /**
     * Non-cancellable dialog whose only button opens the system location settings; the page that
     * asked for location is not reopened afterwards.
     */
    public void showLocationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Konumunuz Açık Değil!");
        builder.setCancelable(false);
        builder.setMessage("Konumu açmak istediğinize emin misiniz?");
        builder.setPositiveButton("Aç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.show();

    }
}
