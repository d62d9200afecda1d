/*
 * Shows the device's position on a map with nearby customers as markers inside a circle of
 * adjustable radius, and lets the user filter them by customer type and distribution company.
 * onCreate asks for location permission, reads the user from the arguments and builds the meter
 * dialog. onCreateView wires the views, and when the map is ready it takes the last known position
 * or, if there is none, waits for a network fix in requestLocation; either path starts a 500 m
 * search. loadNearCustomers posts the radius, position, type and company code, then rebuilds
 * markers, circle and camera from the reply. The fields location, customerType, distCode and
 * radiusProgress hold the current search: the seek bar, the meter dialog and the filter dialog
 * change them and call loadNearCustomers again, and the company list loaded once at start feeds
 * the filter spinner.
 */
package app.crm;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.ui.MarkerInfoWindowAdapter;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valvotec.library.IndicatorSeekBar.IndicatorSeekBar;
import valvotec.library.IndicatorSeekBar.OnSeekChangeListener;
import valvotec.library.IndicatorSeekBar.SeekParams;
import valvotec.mepsanwflow.R;
import valvotec.model.Company;
import valvotec.model.Customer;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.adapters.CompanyAdapter;

public class NearCustomersFragment extends Fragment {

    private View rootView;
    /**
     * Null until onMapReady runs; drawRadiusCircle checks for that, while the loadNearCustomers
     * reply handler uses it directly.
     */
    private GoogleMap map;
    private MapView mapView;
    private User user;
    private IndicatorSeekBar radiusSeekBar;
    private TextView meterText;
    private Dialog meterDialog;
    private Gson gson;
    private View progressView;
    private View contentView;
    private FloatingActionButton filterButton;
    private Dialog loadingDialog;
    /**
     * The device's position, set in onMapReady from the last known fix or in the requestLocation
     * listener; every request body and every circle is built around it.
     */
    private LatLng location;
    private Dialog filterDialog;
    /**
     * Filled by the loadDistributionCompanies reply and handed to a new CompanyAdapter each time
     * the filter dialog opens; null until that reply arrives.
     */
    private List<Company> distributionCompanies;
    private List<Company> companies;
    /**
     * Type code sent as typeCode and used to filter markers: "" means all types, "CS" is set by
     * the customer box and "CT" by the potential-customer box.
     */
    private String customerType = "";
    /**
     * Company code filter; "" means no filter, and it changes only when the filter dialog is
     * accepted.
     */
    private String distCode = "";
    private CircleOptions circleOptions;
    /**
     * The circle currently drawn; drawRadiusCircle removes it before adding a new one, and
     * map.clear in the reply handler removes it too.
     */
    private Circle circle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity the method returns early, leaving gson, the meter dialog and
        // companies unset.
        if (getActivity() == null) {
            return;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // This Gson, with its date format, parses every server reply; the user argument below is
        // parsed with a plain Gson instead.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        // The meter dialog is built once here and reused by each showMeterDialog call, so it needs
        // the activity at this point.
        createMeterDialog();
        companies = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the same MapView and listeners when the fragment comes
        // back from the back stack, so the setup below runs once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_crm_nears, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.crmNears));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        mapView = rootView.findViewById(R.id.mapView);
        radiusSeekBar = rootView.findViewById(R.id.seekBar2);
        meterText = rootView.findViewById(R.id.textMeter);
        progressView = rootView.findViewById(R.id.progress);
        contentView = rootView.findViewById(R.id.content);
        filterButton = rootView.findViewById(R.id.fab_filter);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        // MapView must receive onCreate with the saved state before use; onResume is called at
        // once so the map draws, and the lifecycle methods at the end keep forwarding later
        // events.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        meterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is turned back into a number by removing "m" and trimming, e.g. "750
                // m" gives 750; any label text with other characters would make parseInt throw.
                showMeterDialog(Integer.parseInt(meterText.getText().toString().replace("m", "").trim()));
            }
        });

        // The bar starts at 500 to match the 500 m search that the first load uses.
        radiusSeekBar.setProgress(Float.parseFloat("500"));

        radiusSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // While dragging, only the label and circle are redrawn; the server is asked only
                // when the bar is released.
                drawRadiusCircle(seekParams.progress);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Kept so the filter dialog can reload with the same radius.
                radiusProgress = seekBar.getProgress();
                // Releasing at 0 moves the bar to 100 instead of searching with no radius.
                if (radiusProgress == 0) {
                    radiusSeekBar.setProgress(100F);
                } else {
                    // The progress view stays up until the reply or error handler swaps the views
                    // back.
                    progressView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    loadNearCustomers(radiusProgress, customerType);
                }
            }
        });
        try {
            // Initializing Maps lets BitmapDescriptorFactory and camera factories work; a failure
            // is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The permission check is repeated because setMyLocationEnabled needs it; without
                // permission the method returns, location stays null and no search starts.
                if (getActivity() == null) {
                    return;
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                map.setMyLocationEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();

                if (locationManager != null) {
                    // getBestProvider returns null when no provider fits, and requireNonNull then
                    // throws NullPointerException here.
                    Location lastLocation = locationManager.getLastKnownLocation(Objects.requireNonNull(locationManager.getBestProvider(criteria, false)));
                    if (lastLocation != null) {
                        double latitude = lastLocation.getLatitude();
                        double longitude = lastLocation.getLongitude();
                        // A cached fix may be old but is used as it is for the first search.
                        location = new LatLng(latitude, longitude);
                    }
                }

                if (location != null) {
                    loadNearCustomers(500, customerType);
                } else {
                    requestLocation();
                }
            }
        });
        // The company list is requested at once, alongside the map setup, so the filter spinner
        // has data later.
        loadDistributionCompanies();
        return rootView;
    }

    /**
     * Called on every seek step with the radius in meters; redraws the label, circle and camera
     * without a server call.
     */
    private void drawRadiusCircle(int progress) {
        // Removing the old circle first keeps only one circle on the map.
        if (circle != null) {
            circle.remove();
        }
        // getString and getResources throw IllegalStateException when the fragment is not
        // attached, so the catch falls back to a plain label and literal colors.
        try {
            meterText.setText(getString(R.string.crmNearSize, String.valueOf(progress)));
            circleOptions = new CircleOptions()
                    .center(location).radius(progress).strokeWidth(2)
                    .strokeColor(getResources().getColor(R.color.blue_500))
                    .fillColor(getResources().getColor(R.color.overlay_blue));
        } catch (Exception e) {
            meterText.setText(progress + " m");
            circleOptions = new CircleOptions()
                    .center(location).radius(progress).strokeWidth(2)
                    .strokeColor(Color.parseColor("#2196F3"))
                    .fillColor(Color.parseColor("#4F0096C8"));
        }
        // The label is updated even when there is no map or position yet; only the drawing is
        // skipped.
        if (map == null || location == null) {
            return;
        }
        circle = map.addCircle(circleOptions);
        // The zoom follows the radius, e.g. 800 m gives 1200 / 500 = 2.4, log2 2.4 ≈ 1.26, 16 −
        // 1.26 = 14.74, so zoom 14.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, getZoomLevel(circle)));
    }

    /**
     * 0 means no radius has been chosen yet; it is set when the seek bar is released and when the
     * meter dialog is saved.
     */
    private int radiusProgress = 0;

    /**
     * size is the radius in meters and type a customer type code; the reply handler clears the
     * map, adds markers for matching customers and redraws the circle, and both handlers restore
     * the content view.
     */
    private void loadNearCustomers(int size, String type) {
        Request<String> request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/crmnearcust2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is wrapped in GeneralResponse: an error flag, a message and
                        // the data as JSON text.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // The map is cleared before the error flag is checked, so an error reply
                        // also removes the old markers and circle.
                        map.clear();
                        if (!generalResponse.isHasError()) {
                            Type listtype = new TypeToken<List<Customer>>() {
                            }.getType();
                            // The data text is parsed a second time into the customer list.
                            List<Customer> customers = gson.fromJson(generalResponse.getData(), listtype);

                            if (!customers.isEmpty()) {
                                // The info window adapter is set for every non-empty result; the
                                // click listener below is added only when user.hasAuth returns
                                // true for that code.
                                MarkerInfoWindowAdapter markerInfoWindowAdapter = new MarkerInfoWindowAdapter(getActivity(), null);

                                if (user.hasAuth("MWPL-B101010")) {
                                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                        @Override
                                        public void onInfoWindowClick(Marker marker) {
                                            // The tag is set in the loop below, so each marker
                                            // that can open an info window carries its Customer.
                                            Customer customer = (Customer) marker.getTag();
                                            Bundle bundle = new Bundle();
                                            Fragment fragment = new CustomerDetailFragment();
                                            bundle.putString("user", gson.toJson(user));
                                            bundle.putString("customerName", customer.getName());
                                            bundle.putString("customerCode", customer.getCode());
                                            bundle.putString("customerId", customer.getId());
                                            bundle.putBoolean("isStation", customer.isStation());
                                            // isPotential is true only for type "CT"; a null type
                                            // gives false.
                                            bundle.putBoolean("isPotential", customer.getType() != null && customer.getType().equals("CT"));
                                            bundle.putBoolean("isEditMode", false);
                                            bundle.putBoolean("isList", false);
                                            fragment.setArguments(bundle);
                                            // The detail screen replaces this one and is added to
                                            // the back stack, so pressing back returns here and
                                            // onCreateView gives back the cached view.
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "customerdetail").addToBackStack(null).commit();
                                        }
                                    });
                                }
                                map.setInfoWindowAdapter(markerInfoWindowAdapter);

                                for (Customer customer : customers) {
                                    // This local location hides the field only inside the loop.
                                    // The circle and camera code below uses the field again, which
                                    // is the user's position. Double.parseDouble throws on a null
                                    // or non-numeric coordinate, and such a customer is skipped.
                                    LatLng location;
                                    try {
                                        location = new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude()));
                                    } catch (NumberFormatException | NullPointerException e) {
                                        continue;
                                    }
                                    Marker marker = null;
                                    // Without a company filter a customer is shown when its type
                                    // equals type or type is ""; with one, its distCode must match
                                    // as well. E.g. type "CS" and distCode "" shows only "CS"
                                    // customers, while type "" and distCode "X" shows every
                                    // customer of "X".
                                    if (distCode.equals("")) {
                                        if (type.equals(customer.getType())) {
                                            marker = map.addMarker(new MarkerOptions().position(location)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                        } else if (type.equals("")) {
                                            marker = map.addMarker(new MarkerOptions().position(location)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                        }
                                    } else {
                                        if (type.equals(customer.getType()) && distCode.equals(customer.getDistCode())) {
                                            marker = map.addMarker(new MarkerOptions().position(location)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                        } else if (type.equals("") && distCode.equals(customer.getDistCode())) {
                                            marker = map.addMarker(new MarkerOptions().position(location)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                        }
                                    }
                                    // Customers not matching the filter get no marker
                                    if (marker != null) {
                                        marker.setTag(customer);
                                    }
                                }
                            }
                        } else {
                            // A server-side error shows its message when the fragment is attached
                            // and is only logged otherwise.
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                            } else {
                                Log.w("Splash", String.valueOf(generalResponse.getMessage()));
                            }
                        }
                        try {
                            // The label and circle use size, so a radius typed in the meter dialog
                            // or chosen in the filter dialog is reflected here.
                            meterText.setText(getString(R.string.crmNearSize, String.valueOf(size)));
                            circleOptions = new CircleOptions()
                                    .center(location).radius(size).strokeWidth(2)
                                    .strokeColor(getResources().getColor(R.color.blue_500))
                                    .fillColor(getResources().getColor(R.color.overlay_blue));
                        } catch (Exception e) {
                            meterText.setText(size + " m");
                            circleOptions = new CircleOptions()
                                    .center(location).radius(size).strokeWidth(2)
                                    .strokeColor(Color.parseColor("#2196F3"))
                                    .fillColor(Color.parseColor("#4F0096C8"));
                        }
                        // map.clear above already removed the old circle, so it is not removed
                        // again here.
                        circle = map.addCircle(circleOptions);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, getZoomLevel(circle)));
                        progressView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        // Closes the waiting dialog that requestLocation shows before the first
                        // search.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (getActivity() != null) {
                    // Volley gives no networkResponse when no HTTP reply arrived, such as on a
                    // timeout or lost connection.
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }
                    // Only status 400 and 500 show a message; other codes end silently.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        default:
                            break;
                    }
                }
                // The views are swapped back even when the fragment has no activity.
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Radius and coordinates are sent as strings, and typeCode and distCode as the
                // current filter values.
                JsonObject sendObject = new JsonObject();
                sendObject.addProperty("userId", user.getUserId());
                sendObject.addProperty("companyCode", user.getCompanyCode());
                sendObject.addProperty("radius", String.valueOf(size));
                // Volley calls getBody when it sends the request, so the location field is read at
                // that moment.
                sendObject.addProperty("latitude", String.valueOf(location.latitude));
                sendObject.addProperty("longitude", String.valueOf(location.longitude));
                sendObject.addProperty("typeCode", type);
                sendObject.addProperty("distCode", distCode);
                String requestBody = sendObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // 60000 ms timeout, 0 retries and backoff 1.0, so each search is tried only once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        // Both requests here share this tag, so the queue can cancel them together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * A new dialog is built on each showFilterDialog call, so its controls start from the current
     * fields rather than from the last dialog.
     */
    private void createFilterDialog() {
        if (getActivity() != null) {
            filterDialog = new Dialog(getActivity());
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.dialog_crm_near_filter);
            filterDialog.setCancelable(true);

            Button btn_cancel = filterDialog.findViewById(R.id.btn_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; distCode is left as it was.
                    filterDialog.dismiss();
                }
            });

            Window window = filterDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                // The keyboard starts hidden, and the window resizes when it appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    private void createMeterDialog() {
        if (getActivity() != null) {
            meterDialog = new Dialog(getActivity());
            meterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            meterDialog.setContentView(R.layout.dialog_crm_nears_meter);
            // Not cancelable, so only the cancel or save button closes it.
            meterDialog.setCancelable(false);
            meterDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    meterDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts only the userId; a successful reply stores the company list and appends it to
     * companies.
     */
    private void loadDistributionCompanies() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/distributioncompanylist2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type type = new TypeToken<List<Company>>() {
                            }.getType();
                            distributionCompanies = gson.fromJson(generalResponse.getData(), type);
                            // companies gets the list appended on each successful reply.
                            companies.addAll(distributionCompanies);
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No networkResponse means no HTTP reply; the message is shown when attached and
                // logged otherwise.
                if (error.networkResponse == null) {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                    } else {
                        Log.w("Splash", String.valueOf(error));
                    }
                    return;
                }
                // As in loadNearCustomers, only 400 and 500 are reported.
                switch (error.networkResponse.statusCode) {
                    case 400:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        } else {
                            Log.w("Splash", "Beklenmeyen hata!");
                        }
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        if (getActivity() != null) {
                            AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                        } else {
                            Log.w("Splash", String.valueOf(error));
                        }
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                    default:
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject sendObject = new JsonObject();
                sendObject.addProperty("userId", user.getUserId());
                String requestBody = sendObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // No retry policy is set here, so Volley's default applies.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Used when no cached fix exists: shows a waiting dialog, listens to the network provider and
     * starts a 500 m search on the first usable fix.
     */
    private void requestLocation() {
        // The content is shown at once so the map stays visible behind the dialog.
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);

        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Cancelling the dialog only hides it; the location listener stays registered.
        loadingDialog.setCancelable(true);
        RelativeLayout lyt_progress = loadingDialog.findViewById(R.id.lyt_progress);
        TextView progresssMessage = loadingDialog.findViewById(R.id.message);
        progresssMessage.setText("Konum bilgileriniz alınıyor.\nLütfen Bekleyiniz!");
        lyt_progress.setAlpha(1f);
        loadingDialog.show();

        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // minTime 0 ms and minDistance 100 m, so updates come as soon as the provider has them.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A latitude or longitude of exactly 0 is treated as no fix, and requestLocation
                // runs again, showing a new dialog and adding another listener.
                if (location.getLatitude() == 0 || location.getLongitude() == 0) {
                    requestLocation();
                } else {
                    // The parameter hides the field, so the field is reached through
                    // NearCustomersFragment.this.
                    NearCustomersFragment.this.location = new LatLng(location.getLatitude(), location.getLongitude());
                    loadNearCustomers(500, customerType);
                    // Removing this listener after the first good fix stops later moves from
                    // starting new searches.
                    locationManager.removeUpdates(this);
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
        });
    }

    private void showFilterDialog() {
        // Builds a fresh dialog; it stays null when there is no activity.
        createFilterDialog();
        AppCompatCheckBox customer = filterDialog.findViewById(R.id.isCustomer);
        AppCompatCheckBox potentialCustomer = filterDialog.findViewById(R.id.isPotCustomer);
        AppCompatCheckBox allCustomer = filterDialog.findViewById(R.id.isAllCustomer);
        // The boxes mirror customerType: "CS", "CT" and "" each check exactly one of them.
        if (customerType.equals("CS")) {
            customer.setChecked(true);
            potentialCustomer.setChecked(false);
            allCustomer.setChecked(false);
        } else if (customerType.equals("CT")) {
            customer.setChecked(false);
            allCustomer.setChecked(false);
            potentialCustomer.setChecked(true);
        }

        if (customerType.equals("")) {
            allCustomer.setChecked(true);
            customer.setChecked(false);
            potentialCustomer.setChecked(false);
        }

        AppCompatSpinner spinnerDistNear = filterDialog.findViewById(R.id.spinnerDistNear);
        // A one-element array lets the spinner listener write the choice; it starts with the
        // current distCode, so accepting without a new selection keeps that code.
        final String[] selectedDistCode = {distCode};
        spinnerDistNear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<General> typeList = new ArrayList<>();
                TextView txt_apitem_data = view.findViewById(R.id.near_dist);
                txt_apitem_data.setPadding(0, 0, 0, 0);
                txt_apitem_data.setTextColor(Color.parseColor("#1976D2"));
                ImageView image = view.findViewById(R.id.arrow);
                image.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                if (!typeList.equals("")) {
                    typeList.add(new General("-Seçiniz-", "-1", ""));
                }
                // The chosen code is read from the tag on the selected row's text view, so the
                // adapter must store the company code there as a String.
                selectedDistCode[0] = (String) txt_apitem_data.getTag();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter shows distributionCompanies as loaded at the time the dialog opens.
        CompanyAdapter adapter = new CompanyAdapter(getActivity(), distributionCompanies);
        spinnerDistNear.setAdapter(adapter);

        // Each click handler changes customerType at once, before accept, and unchecking a box
        // changes nothing; after clicking customer and then potential the value is "CT".
        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customer.isChecked()) {
                    customerType = "CS";
                }
            }
        });

        potentialCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (potentialCustomer.isChecked()) {
                    customerType = "CT";
                }
            }
        });

        allCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allCustomer.isChecked()) {
                    customerType = "";
                }
            }
        });
        filterDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                // A radiusProgress of 0 means no radius was chosen (bar released or typed), so the
                // default 500 m is used.
                distCode = selectedDistCode[0];
                // distCode is assigned before this call because getBody and the marker filter both
                // read the field.
                loadNearCustomers(radiusProgress == 0 ? 500 : radiusProgress, radiusProgress == 0 ? customerType : customerType);
                filterDialog.dismiss();
            }
        });
        filterDialog.show();
    }

    /**
     * meter is the radius parsed from the label and fills the edit text.
     */
    private void showMeterDialog(int meter) {
        EditText editText = meterDialog.findViewById(R.id.etMeter);
        Button save = meterDialog.findViewById(R.id.btn_save);
        editText.setText(String.valueOf(meter));

        // The save listener is replaced on each call, so only one is active on the reused dialog.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    int value = Integer.parseInt(editText.getText().toString());

                    // Values are kept within 5..10000; an out-of-range value is rewritten to the
                    // limit with an error and no search, e.g. 3 becomes "5" and save must be
                    // pressed again.
                    if (value < 5) {
                        editText.setText("5");
                        editText.setError("Minimum metre değeri 5");
                    } else if (value > 10000) {
                        editText.setText("10000");
                        editText.setError("Maximum metre değeri 10000");
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        loadNearCustomers(Integer.parseInt(editText.getText().toString()), customerType);
                        // The typed radius is kept so the filter dialog reloads with it, and the
                        // seek bar is moved to match it after the load has been started.
                        radiusProgress = value;
                        // The bar is moved to the typed value so its position matches the new
                        // search.
                        radiusSeekBar.setProgress(Float.parseFloat(editText.getText().toString()));
                        meterDialog.dismiss();
                    }
                } else {
                    editText.setError("Lütfen metreyi giriniz!");
                }
            }
        });
        meterDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView needs these lifecycle calls forwarded from the fragment to manage its
        // resources.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume is also called once in onCreateView, right after the MapView is created.
        mapView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 from onCreate is handled, and only the first result is checked; if
        // it is not granted, both permissions are asked for again.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }

    // Zoom so that one and a half radii fit, taking 500 m at zoom 16 as reference
    public int getZoomLevel(Circle circle) {
        // 11 is used when there is no circle.
        int zoomLevel = 11;
        if (circle != null) {
            // Worked numbers: radius 500 gives 750 / 500 = 1.5, log2 1.5 ≈ 0.58, 16 − 0.58 =
            // 15.42, cast to 15; radius 100 gives 0.3, log2 0.3 ≈ −1.74, so 17.74 becomes 17.
            double radius = circle.getRadius() + (circle.getRadius() / 2);
            double scale = radius / 500;
            // The int cast drops the fraction, rounding toward zero, which zooms out slightly so
            // the circle fits.
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

}
