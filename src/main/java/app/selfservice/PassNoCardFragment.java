/*
 * Lets a user pass a door without a card by scanning a code. A tap on the pass card runs several
 * checks in turn: a fake-location check, a one-second guard against repeated taps, a camera
 * permission check and a check for a usable position. It then opens a scanner. The scanned code
 * goes to checkAppVersion once Play's update info arrives, and unless an immediate update is
 * pending, sendPassRequest posts it with the user's ids and the stored position. A location
 * listener keeps that position and a mock flag current; it is registered in onCreate and onResume
 * and removed in onPause, onStop and onDestroy. A second tile opens the in/out log screen.
 */
package app.selfservice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import adapter.MainActivityCallback;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import base.BaseActivity;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.tools.SimpleScannerActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class PassNoCardFragment extends Fragment {

    private CardView passCard;
    private RelativeLayout inOutReportLayout;

    /**
     * Set only when the host is a MainActivity; otherwise it stays null.
     */
    private MainActivityCallback host;
    /**
     * Elapsed-realtime stamp of the last accepted tap on the pass card, used by the one-second
     * guard.
     */
    private long lastClickTime = 0;
    /**
     * Last usable position. A value of 0 means no fix, and the tap opens the scanner only when
     * both coordinates are nonzero.
     */
    private double latitude = 0, longitude = 0;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private String appVersion = null;
    private Gson gson;
    private User user;
    /**
     * Mock flag of the most recent fix from either provider. It blocks the scanner even when a
     * position is stored.
     */
    private boolean fakeLocation;

    public PassNoCardFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity){
            host = (MainActivityCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Without an activity, onCreate stops here and leaves gson, user and locationManager null.
        // The null checks in the lifecycle methods cover this case.
        if (getActivity() == null) return;

        // Dates in responses are parsed with a pattern that has milliseconds and a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            // The user arrives as JSON. A missing latitude or longitude reads as 0, that is, no
            // fix yet.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Fixed value sent as "appversion". The update check itself goes through Play's AppUpdateManager.
        appVersion = "8.2.2";

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix with a zero coordinate does not replace the stored position, but its mock
                // flag below still updates fakeLocation.
                if (location.getLatitude() != 0 && location.getLongitude() != 0){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                if (location.isFromMockProvider()){
                    Log.d("FakeGPS ", "isFromMockProvidertrue");
                    fakeLocation = true;

                }else {
                    Log.d("FakeGPS ", "isFromMockProviderfalse");
                    fakeLocation = false;
                }

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Either fine or coarse permission is enough to register on both providers. Updates have
        // no minimum time and a minimum distance of 100 metres.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, locationListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pass_notcard, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle("Kartsız Geçiş");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);


        passCard = v.findViewById(R.id.pass);
        inOutReportLayout = v.findViewById(R.id.inOutReportLayout);

        // The tap goes on only when the detector reports no fake-location app. On API 23 and
        // above, a missing camera permission is requested first, and the scanner is then opened by
        // onRequestPermissionsResult instead.
        passCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hb.FakeGpsDetector fakeGpsDetector=new hb.FakeGpsDetector();

                if (fakeGpsDetector.isFakeGpsEnabled(getActivity())) {
                    AppUtils.showErrorToast(getActivity(), "Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!");
                    Log.d("FakeGPS: ", "true");

                } else {

                    Log.d("FakeGPS: ", "false");

                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Example: taps at 5000 and 5600 ms differ by 600, which is under 1000, so the
                // second one returns and lastClickTime stays 5000; a tap at 6100 passes. The stamp
                // is set only after the detector check has passed.
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 0 is answered in onRequestPermissionsResult; this tap
                        // itself does not open the scanner.
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 0);

                    } else {
                        // With no fix yet, the tap does nothing and shows no message.
                        if (latitude != 0 && longitude != 0) {

                            if (!fakeLocation) {
                                Intent i = new Intent(getActivity(), SimpleScannerActivity.class);
                                startActivityForResult(i, 0);
                            } else {
                                AppUtils.showErrorToast(getActivity(), "Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!");

                            }

                        }
                    }
                } else {
                    // Below API 23 the camera permission is granted at install, so only the
                    // position checks remain.
                    if (latitude != 0 && longitude != 0) {

                        if (!fakeLocation) {
                            Intent i = new Intent(getActivity(), SimpleScannerActivity.class);
                            startActivityForResult(i, 0);
                        } else {
                            AppUtils.showErrorToast(getActivity(), "Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!");
                        }

                    }
                }
            }}
        });

        // Opens the in/out log screen with the same user JSON. It replaces the content frame and
        // adds the step to the back stack, so Back returns here.
        inOutReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                Fragment fragment = new SelfServiceLogFragment();
                args.putString("user", new Gson().toJson(user));
                fragment.setArguments(args);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "inoutlog")
                        .addToBackStack("inoutlog").commit();
            }
        });


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so this screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the fragment leaves the foreground and are requested again in
        // onResume. The null checks cover an onCreate that returned early.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same removal as in onPause, repeated here and in onDestroy.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removed the updates, so they are requested again, under the same permission check
        // as in onCreate.
        if (locationManager != null && locationListener != null && (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, locationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Posts the scanned door code with the user's id, company code and access code, the stored
     * position and the fixed app version. The response listener returns early when the fragment is
     * no longer added, because it needs the activity for the vibrator and the snackbars.
     */
    private void sendPassRequest(final String doorCode) {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/passnocard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (!generalResponse.isHasError()) {
                            // On success the message is split on ';' and its third field is shown;
                            // for example, "a;b;Done" shows "Done". A 100 ms vibration confirms
                            // success, while an error vibrates for 500 ms.
                            AppUtils.showSuccessSnackbar(getActivity(), generalResponse.getMessage().split(";")[2]);
                            System.out.println("Giriş-Çıkış İşlemi : " + generalResponse.getMessage());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(100);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(500);
                            }
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // No network response means no HTTP status arrived, as with a timeout or no
                    // connection, and the service error is shown.
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    // Only 500 and 400 are reported; any other status code ends here with nothing
                    // shown.
                    switch (networkResponse.statusCode) {
                        case 500:

                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");

                            break;
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");

                            break;
                        default:
                            break;
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", user.getUserId());
                obj.addProperty("companyCode", user.getCompanyCode());
                obj.addProperty("doorCode", doorCode);
                obj.addProperty("pdks", user.getAccessCode());
                // The position sent is the one stored at the moment Volley builds the body.
                obj.addProperty("latitude", latitude);
                obj.addProperty("longitude", longitude);
                obj.addProperty("appversion", appVersion);
                obj.addProperty("packagecode", "valvotec.mepsanwflow");

                String requestBody = obj.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Called from the app update check after a scan. The pass request is sent only when the
     * update condition below does not hold.
     */
    private void checkAppVersion(String doorCode, AppUpdateInfo versionInfo) {
        // The update info arrives asynchronously, so the fragment may be detached by now, and then
        // nothing is sent.
        if (!isAdded()) return;

        Log.d("TestPass", "availableVersionCode: " + versionInfo.availableVersionCode());
        Log.d("TestPass", "getVersionCurrentCode: " + DeviceUtils.getVersionCode(requireContext()));

        // the pass is refused while an update has to be installed
        if (versionInfo.updateAvailability() == 2 && versionInfo.isUpdateTypeAllowed(1)) {
            // The values 2 and 1 are Play Core's UpdateAvailability.UPDATE_AVAILABLE and
            // AppUpdateType.IMMEDIATE. An available update that allows immediate installation
            // blocks the pass. Any other state, including an unknown one, sends the request.
            if (getActivity() != null)
                AppUtils.showErrorSnackbar(
                        getActivity(),
                        "Lütfen Uygulamayı Güncelleyiniz!"
                );
        } else
            sendPassRequest(doorCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Cancelled scans are ignored. The door code is captured in the lambda because the
            // version info arrives asynchronously. When it can't be had, nothing is sent and the
            // service error is shown.
            String doorCode = intent.getStringExtra("code");
            // Each scan queries Play's update manager again, and the success callback hands over
            // to checkAppVersion.
            AppUpdateManagerFactory.create(requireContext()).getAppUpdateInfo().addOnSuccessListener(versionInfo -> PassNoCardFragment.this.checkAppVersion(doorCode, versionInfo))
                    .addOnFailureListener(e -> {
                        if (isAdded()) AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 comes only from the pass tap. A grant opens the scanner straight away, under the
        // tap's position checks: nothing with no fix yet, the warning for a mock position.
        if (requestCode == 0) {
            // An interrupted permission dialog can deliver an empty result array, which counts as
            // a refusal here.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == 0 && latitude != 0 && longitude != 0) {
                    if (!fakeLocation) {
                        Intent i = new Intent(getActivity(), SimpleScannerActivity.class);
                        startActivityForResult(i, 0);
                    } else {
                        AppUtils.showErrorToast(getActivity(), "Cihazınızda Sahte Konum Uygulaması Tespit Edildi! \n Lütfen Sahte Konum Uygulamasını Kaldırınız!");
                    }
                }
            } else {
                // After a refusal, the next tap on the pass card requests the permission again.
                AppUtils.showInfoToast(getActivity(), "Geçiş yapmak için kamera iznini veriniz!");
            }
        }
    }

}
