/*
 * Shows a dialog where the user picks a destination, sets a date, time, status and description,
 * and posts the result as a new task step. The destination comes either from a tap on the map or
 * from a customer chosen in a searchable list. onCreate reads userId, companyCode and taskId from
 * the arguments and builds the customer adapter. onCreateView wires the views, pickers and map,
 * then starts loadCustomers, which fills the customers list shared by the adapter and the search
 * filter. Both destination paths ask for directions from currentLoc, draw the route with
 * drawRoutes and store destLatitude and destLongitude, which the save handler requires before it
 * calls saveTalleBexStep.
 */
package app.tallebex;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import adapter.ItemClickListener;
import app.adapters.CustomerAdapter;
import app.util2.AppUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.VehicleCustomer;
import valvotec.model.TalleBexHolder;

public class TalleBexNewStepFragment extends DialogFragment implements OnMapReadyCallback {

    private View rootView;
    private MapView mapView;

    private GoogleMap map;
    /**
     * Set only in the map-ready callback, and only when the location manager has a last known
     * location. Every directions request in this class starts from it.
     */
    private LatLng currentLoc;
    private RelativeLayout progress;

    private TextView tvStepDate, tvStepTime;
    private List<Route> routes;
    private TextView tvDistance, tvDuration;
    private LinearLayout llDistanceDuration;
    private Spinner spStatu;
    private EditText tvLocation, description;

    private Gson gson;
    private ArrayAdapter<String> statuAdapter;

    /**
     * userId, companyCode and taskId come from the fragment arguments in onCreate and go into the
     * request bodies of loadCustomers and saveTalleBexStep.
     */
    private String userId;
    private String companyCode;
    private String taskId;
    /**
     * Set only by a click in the customer list. It stays null when the destination is chosen by
     * tapping the map, and it is sent as the id of the Customer built on save.
     */
    private String selectedCustomerId;
    /**
     * formatter is "dd-MM-yyyy HH:mm" and gives the initial date and time texts. formatterDate is
     * "dd-MM-yyyy" and parses and writes the date field.
     */
    private SimpleDateFormat formatter, formatterDate;
    private Button btnSave;
    /**
     * Created anew by showCustomerDialog on each location-button tap. The list item click and the
     * close button dismiss whichever instance was created last.
     */
    private Dialog dialog;

    /**
     * The same list instance is handed to customerAdapter, so loadCustomers and the search filter
     * change what the adapter shows by mutating it in place.
     */
    private List<Customer> customers;
    private CustomerAdapter customerAdapter;

    private TextView tvPersonName;

    /**
     * customerHolder holds the full customer list from the last successful load. The search filter always
     * rebuilds from it, so it has entries only after loadCustomers succeeded.
     */
    private TalleBexHolder customerHolder = null;
    private TalleBexHolder stepHolder = null;
    private int flag = 0;
    /**
     * Stay null until a directions request returns OK. The save handler refuses to save while
     * either is null.
     */
    private Double destLatitude, destLongitude;
    /**
     * String copies of currentLoc sent as currentLat and currentLng on save. They stay null if no
     * last known location was found.
     */
    private String currentLatitude, currentLongitude;
    private ImageButton ibLocation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        gson = new Gson();

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            taskId = getArguments().getString("taskId");
        }

        // The Turkish locale is used for formatting. HH gives a 24-hour clock, which matches the
        // 24-hour time picker below.
        formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        formatterDate = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));


        // Continues only when fine or coarse location is already granted. Request code 1 is the
        // one onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // routes, customers and customerAdapter are created only on this path, after a location
        // permission is known to be held.
        routes = new ArrayList<>();
        customers = new ArrayList<>();

        // The cast holds because customers was just created as an ArrayList.
        customerAdapter = new CustomerAdapter((ArrayList<Customer>) customers, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object taskRequest, int position) {

                Customer customer = (Customer) taskRequest;
                tvLocation.setText(customer.getName());
                selectedCustomerId = customer.getId();

                // A customer without coordinates has to be marked on the map by hand
                if ("".equals(customer.getLatitude()) || "".equals(customer.getLongtitude()) || customer.getLatitude() == null || customer.getLongtitude() == null || Double.parseDouble(customer.getLatitude()) == 0.0 && Double.parseDouble(customer.getLatitude()) == 0.0) {

                    map.clear();
                    map.addMarker(new MarkerOptions()
                            .position(currentLoc)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    AppUtils.showInfoSnackbar(getActivity(), "Lokasyon bilgisini harita üzerinde işaretleyiniz!");

                } else {

                    // Clears the map so markers and routes from an earlier pick don't stay behind.
                    map.clear();
                    MarkerOptions marker = new MarkerOptions();
                    LatLng secilen = new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude()));
                    marker.position(secilen);

                    // The directions call is asynchronous. The map.clear and marker lines below
                    // run first, so the route drawn in the callback lands on the already cleared
                    // map.
                    GoogleDirection.withServerKey(getResources().getString(R.string.google_maps_key))
                            .from(new LatLng(currentLoc.latitude, currentLoc.longitude))
                            .to(new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())))
                            .execute(new DirectionCallback() {
                                @Override
                                public void onDirectionSuccess(Direction direction, String rawBody) {

                                    if (direction.isOK()) {

                                        drawRoutes(direction, rawBody, new LatLng(currentLoc.latitude, currentLoc.longitude), new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())));

                                        // The destination is recorded only when the directions
                                        // response is OK. A failed lookup leaves any earlier
                                        // destination in place.
                                        destLatitude = Double.parseDouble(customer.getLatitude());
                                        destLongitude = Double.parseDouble(customer.getLongtitude());

                                        // routes keeps growing across picks. The loop rewrites the
                                        // labels each time, so they end up showing the first leg
                                        // of the last route in the list.
                                        routes.addAll(direction.getRouteList());

                                        for (Route route : routes) {

                                            tvDistance.setText(route.getLegList().get(0).getDistance().getText());
                                            tvDistance.setTextColor(Color.parseColor("#EF5350"));
                                            // Order matters. "hours" is replaced before "hour",
                                            // and "mins" before "min", so "1 hour 20 mins" becomes
                                            // "1 saat 20 dakika". The reverse order would turn
                                            // "hours" into "saats".
                                            tvDuration.setText(route.getLegList().get(0).getDuration().getText().replace("hours", "saat").replace("hour", "saat").replace("mins", "dakika").replace("min", "dakika"));
                                            tvDuration.setTextColor(Color.parseColor("#EF5350"));

                                            // Puts the green current-location marker back, because
                                            // the map was cleared before this callback ran.
                                            map.addMarker(new MarkerOptions()
                                                    .position(currentLoc)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                                        }

                                    }
                                }

                                @Override
                                public void onDirectionFailure(Throwable t) {
                                    t.printStackTrace();

                                }
                            });

                    // Runs right after the request is sent, before its callback, so only the
                    // destination marker and the later route remain.
                    map.clear();

                    CameraUpdate loc = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())));

                    //Moves the camera.
                    map.animateCamera(loc);

                    map.addMarker(marker);

                }

                // Closes the search dialog after either branch.
                dialog.dismiss();

            }

            @Override
            public void onItemLongClick(View view, Object taskRequest, int position) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_vehicle_task_step, container, false);

        tvPersonName = rootView.findViewById(R.id.personNameMap);

        llDistanceDuration = rootView.findViewById(R.id.llDistanceDuration);
        tvDistance = rootView.findViewById(R.id.tvDistance);
        tvDuration = rootView.findViewById(R.id.tvDuration);

        progress = rootView.findViewById(R.id.progress);

        tvStepDate = rootView.findViewById(R.id.stepDate);
        tvStepTime = rootView.findViewById(R.id.stepTime);

        tvLocation = rootView.findViewById(R.id.tvLocation);
        spStatu = rootView.findViewById(R.id.spStatu);
        description = rootView.findViewById(R.id.desc);
        btnSave = rootView.findViewById(R.id.btn_save_step);
        ibLocation = rootView.findViewById(R.id.ibLocation);

        // The labels in R.array.talleBexStatu must match the strings in the status switch in
        // the save handler exactly.
        statuAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.talleBexStatu)));
        spStatu.setAdapter(statuAdapter);

        ibLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showCustomerDialog must run first, because setupCustomerSearch reads views from
                // the dialog it creates.
                showCustomerDialog();
                setupCustomerSearch();

            }
        });


        // Splitting the formatted current time on the space gives the date part and the time part.
        // For example, a time of 14:30 puts "14:30" in tvStepTime.
        String currentDateTime = formatter.format(new Date());
        String[] actionDatee = currentDateTime.split(" ");

        tvStepDate.setText(actionDatee[0]);
        tvStepDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                java.util.Calendar now = java.util.Calendar.getInstance();
                try {
                    // Parses the shown date back so the picker opens on it. If parsing fails, it
                    // opens on today.
                    now.setTime(formatterDate.parse(tvStepDate.getText().toString()));
                } catch (ParseException e) {
                    now.setTime(new Date());
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar newDate = Calendar.getInstance();
                        // DatePickerDialog gives a zero-based month, the same as Calendar, so it
                        // is passed through unchanged.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tvStepDate.setText(formatterDate.format(newDate.getTime()));

                    }
                }, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH));

                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Stops the user from choosing a day before today.
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");

            }
        });

        tvStepTime.setText(actionDatee[1]);
        tvStepTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                java.util.Calendar cal = java.util.Calendar.getInstance();

                // Seeds the picker with the shown date and time when the time field has text.
                if (!TextUtils.isEmpty(tvStepTime.getText().toString().trim())) {

                    Date date = null;

                    try {

                        date = formatterDate.parse(tvStepDate.getText().toString());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    cal.setTime(date);

                    // Relies on the field holding "HH:mm", which both the initial text and
                    // onTimeSet write.
                    int hour = Integer.parseInt(tvStepTime.getText().toString().split(":")[0]);
                    cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
                    int minutes = Integer.parseInt(tvStepTime.getText().toString().split(":")[1]);
                    cal.set(java.util.Calendar.MINUTE, minutes);

                }
                final TimePickerDialog mTimePicker;
                // The last argument true selects the 24-hour view, matching the HH format.
                mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {

                        Calendar calTime = java.util.Calendar.getInstance();
                        Calendar calendar = java.util.Calendar.getInstance();

                        try {

                            Date date = formatterDate.parse(tvStepDate.getText().toString());

                            calTime.setTime(date);
                            calTime.set(java.util.Calendar.HOUR_OF_DAY, sHour);
                            calTime.set(java.util.Calendar.MINUTE, sMinute);

                            calendar.setTime(date);

                            if (TextUtils.isEmpty(tvStepTime.getText().toString())) {
                                calendar.set(java.util.Calendar.HOUR_OF_DAY, sHour);
                                calendar.set(java.util.Calendar.MINUTE, sMinute);
                            }

                            Calendar currentCal = java.util.Calendar.getInstance();
                            currentCal.setTime(date);

                            currentCal.set(java.util.Calendar.HOUR_OF_DAY, sHour);
                            currentCal.set(java.util.Calendar.MINUTE, sMinute);

                            // Writes a zero-padded time, so hour 9 and minute 5 become "09:05".
                            // The click handler and the save string both expect this form.
                            tvStepTime.setText(String.format("%02d", sHour) + ":" + String.format("%02d", sMinute));

                        } catch (ParseException e) {

                            e.printStackTrace();
                        }

                    }
                }, cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE), true);

                mTimePicker.show();

            }
        });

        mapView = rootView.findViewById(R.id.mapViewProfile);
        // A MapView outside a MapFragment needs its lifecycle calls forwarded. onResume is called
        // here so the map starts rendering.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {

                map = googleMap;

                // Without permission, the callback returns before enabling the location layer and
                // before installing the map-click listener, so taps do nothing.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                map.setMyLocationEnabled(true);

                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // With enabledOnly set to false, getBestProvider may return a disabled provider.
                // getLastKnownLocation can then return null, and currentLoc stays unset.
                Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    currentLoc = new LatLng(latitude, longitude);
                    currentLatitude = String.valueOf(currentLoc.latitude);
                    currentLongitude = String.valueOf(currentLoc.longitude);

                    map.addMarker(new MarkerOptions()
                            .position(currentLoc)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                    //Moves the camera.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17.0f));
                }

                // Tapping anywhere makes that point the destination, using the same directions
                // flow as a customer pick.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {

                        MarkerOptions marker = new MarkerOptions();
                        marker.position(latLng);

                        GoogleDirection.withServerKey(getResources().getString(R.string.google_maps_key))
                                .from(new LatLng(currentLoc.latitude, currentLoc.longitude))
                                .to(new LatLng(latLng.latitude, latLng.longitude))
                                .execute(new DirectionCallback() {
                                    @Override
                                    public void onDirectionSuccess(Direction direction, String rawBody) {

                                        if (direction.isOK()) {

                                            drawRoutes(direction, rawBody, new LatLng(currentLoc.latitude, currentLoc.longitude), new LatLng(latLng.latitude, latLng.longitude));

                                            destLatitude = latLng.latitude;
                                            destLongitude = latLng.longitude;

                                            routes.addAll(direction.getRouteList());

                                            for (Route route : routes) {

                                                tvDistance.setText(route.getLegList().get(0).getDistance().getText());
                                                tvDistance.setTextColor(Color.parseColor("#EF5350"));
                                                tvDuration.setText(route.getLegList().get(0).getDuration().getText().replace("hours", "saat").replace("hour", "saat").replace("mins", "dakika").replace("min", "dakika"));
                                                tvDuration.setTextColor(Color.parseColor("#EF5350"));

                                                map.addMarker(new MarkerOptions()
                                                        .position(currentLoc)
                                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                                            }

                                        }
                                    }

                                    @Override
                                    public void onDirectionFailure(Throwable t) {
                                        t.printStackTrace();

                                    }
                                });

                        // Runs right after the request is sent and before its callback, so the
                        // route drawn later stays visible.
                        map.clear();

                        CameraUpdate loc = CameraUpdateFactory.newLatLng(latLng);
                        //Moves the camera.
                        map.animateCamera(loc);

                        map.addMarker(marker);

                    }
                });
            }
        });

        rootView.findViewById(R.id.btn_close_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();

            }
        });

        rootView.findViewById(R.id.btn_save_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



            }
        });

        // A view holds one click listener, so this one is what runs for the save button.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving needs a destination from a successful directions lookup and a description
                // that is not blank after trimming.
                if (destLatitude != null && destLongitude != null && description.getText() !=null && !TextUtils.isEmpty(description.getText().toString().trim())) {

                    TalleBexHolder ht = new TalleBexHolder();
                    VehicleCustomer vc = new VehicleCustomer();

                    // Turns "dd-MM-yyyy" plus the time into "dd/MM/yyyy HH:mm". For example, a
                    // date field with dashes and the time "14:30" yields the same date with
                    // slashes, then " 14:30".
                    String taskDate = tvStepDate.getText().toString().replace("-", "/") + " " + tvStepTime.getText();

                    vc.setStepDate(taskDate);
                    vc.setCustomer(new Customer(selectedCustomerId, tvLocation.getText().toString()));
                    vc.setStep(description.getText().toString());
                    // Stored as the distance label text, then "-", then the duration label text.
                    vc.setDistance(tvDistance.getText().toString() + "-" + tvDuration.getText().toString());

                    // Maps each spinner label to a one-letter code: "Açık" to A, "Tamamlandı" to
                    // B, "İptal Edildi" to C. A label outside these three leaves the status unset.
                    switch (spStatu.getSelectedItem().toString()) {
                        case "Açık":
                            vc.setStatu("A");
                            break;
                        case "Tamamlandı":
                            vc.setStatu("B");
                            break;
                        case "İptal Edildi":
                            vc.setStatu("C");
                    }

                    vc.getCustomer().setLatitude(destLatitude.toString());
                    vc.getCustomer().setLongtitude(destLongitude.toString());

                    vc.setCurrentLat(currentLatitude);
                    vc.setCurrentLng(currentLongitude);
                    ht.setVehicleCustomer(vc);
                    // Op code "1" is sent here. In the response handler, only op code "2" skips
                    // the navigation to the detail screen.
                    saveTalleBexStep(ht, "1");

                } else {

                    // The two checks run independently, so both errors can show at once.
                    if (TextUtils.isEmpty(description.getText())) {
                        description.setError("Açıklama alanı boş geçilemez");
                    }

                    if (destLatitude == null || destLongitude == null) {
                        AppUtils.showErrorSnackbar(getActivity(), "Lütfen haritadan hedef lokasyonu belirleyiniz!");
                    }

                }


            }
        });

        // The customer list is requested every time the view is created. Results are appended to
        // customers.
        loadCustomers();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles request code 1 from onCreate. If the first result is denied or empty, it asks
        // again, as long as the fragment is still attached.
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
                return;
        }
    }

    /**
     * Left empty. The map is configured in the anonymous callback passed to getMapAsync in
     * onCreateView.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar so the layout fills the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    // Draws the route lines and fits the camera to the start and end points
    private void drawRoutes(Direction result, String raws, LatLng begin, LatLng end) {

        for (Route item : result.getRouteList()) {
            List<LatLng> lines = item.getOverviewPolyline().getPointList();

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(getResources().getColor(R.color.red_500));
            polylineOptions.width(10);
            polylineOptions.addAll(lines);

            map.addPolyline(polylineOptions);
        }

        // The camera bounds cover only the begin and end points, not every polyline point, so a
        // route that bends outward may reach past the padded view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (begin != null) {
            builder.include(begin);
        }

        if (end != null) {
            builder.include(end);
        }

        // build() throws IllegalStateException when no point was included, for example if both
        // begin and end are null. The catch logs it and leaves the camera as it was.
        try {
            LatLngBounds bounds = builder.build();
            int padding = 135;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.animateCamera(cameraUpdate);

        } catch (Exception ex) {

            ex.printStackTrace();
        }


    }

    private void loadCustomers() {

        // Posts compCode and taskId. The response's data field holds JSON text that is parsed a
        // second time into TalleBexHolder.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehtaskcustomerlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse subGeneralResponse = gson.fromJson(response, GeneralResponse.class);

                if (!subGeneralResponse.isHasError()) {
                    customerHolder = gson.fromJson(subGeneralResponse.getData(), TalleBexHolder.class);

                    // Appends into the list shared with the adapter. The entries appear in the
                    // list once the search filter rebuilds it and notifies the adapter.
                    if(!customerHolder.getCustomers().isEmpty()){
                        customers.addAll(customerHolder.getCustomers());
                    }

                } else {

                    // Shows the server message as a snackbar when an activity is present,
                    // otherwise as a toast.
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), subGeneralResponse.getMessage());
                    } else if (getContext() != null) {
                        Toast.makeText(getActivity(), subGeneralResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Builds the JSON body by hand and sends it as UTF-8 bytes, so non-ASCII
                // characters reach the server intact.
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("compCode", companyCode);
                jsonBody.addProperty("taskId", taskId);

                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;

                }

            }
        };

        // The shared tag lets the queue cancel all of this app's workflow requests at once with
        // cancelAll.
        request.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Builds the customer search dialog but does not show it. setupCustomerSearch shows it after
     * wiring its views.
     */
    private void showCustomerDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_step_customer_task);
        // Not cancelable, so back or an outside tap won't close it. Only the close button or a
        // list pick does.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Keeps the keyboard hidden when the dialog opens and resizes the window when it appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Binds the shared customerAdapter to the dialog's RecyclerView and filters customers as the
     * query changes.
     */
    private void setupCustomerSearch() {

        dialog.findViewById(R.id.btn_close_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final RecyclerView recyclerView = dialog.findViewById(R.id.recyclerSearchCustomers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(customerAdapter);

        SearchView searchView = dialog.findViewById(R.id.searchViewLoc);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // The filter always rebuilds from customerHolder's full list. An empty query matches every
                // name, because contains("") is true, so clearing the box restores all customers.
                customers.clear();
                // Notifies right after clearing, so the RecyclerView never holds positions past
                // the new, empty size.
                customerAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
                for (Customer row : customerHolder.getCustomers()) {
                    // Both sides are uppercased with the Turkish locale, so "i" becomes dotted
                    // "İ". A query "istanbul" therefore becomes "İSTANBUL" and matches a name
                    // stored in capitals.
                    if (row.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        customers.add(row);
                    }

                }

                customerAdapter.notifyDataSetChanged();

                // Returning false lets the SearchView keep its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only echoes the query in a toast. Filtering happens on each text
                // change.
                Toast.makeText(getActivity(), query, Toast.LENGTH_SHORT).show();
                return false;
            }

        };
        searchView.setQueryHint(getString(R.string.talleBexStepCustomerLocation));
        searchView.setOnQueryTextListener(queryTextListener);

        // The background is set after show(), once the window has been created and shown.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * The parameter stepHolder shadows the field of the same name; only the parameter is sent.
     */
    private void saveTalleBexStep(final TalleBexHolder stepHolder, final String opCode) {

        // Posts the step to the server. The holder is serialized by Gson inside the body.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/vehtaskstepsavedel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Ignores the response if the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }

                GeneralResponse subGeneralResponse = gson.fromJson(response, GeneralResponse.class);

                if (!subGeneralResponse.isHasError()) {

                    // Any op code other than "2" confirms the save and opens the task detail
                    // screen for taskId.
                    if (!opCode.equals("2")) {

                        AppUtils.showSuccessSnackbar(getActivity(), "Araç görev adımı eklendi!");
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("companyCode", companyCode);
                        bundle.putString("talleBexId", taskId);
                        Fragment talleBexDetailFragment = new TalleBexDetailFragment();
                        talleBexDetailFragment.setArguments(bundle);

                        // The detail screen gets this fragment as its target, so it can find its
                        // caller.
                        talleBexDetailFragment.setTargetFragment(TalleBexNewStepFragment.this, 0);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, talleBexDetailFragment, "vehicletaskdetail").addToBackStack(TalleBexNewStepFragment.class.getSimpleName()).commit();

                        // Two back presses are issued right after the transaction is committed, so
                        // they pop entries off the back stack.
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();

                    }

                } else {
                    AppUtils.showErrorSnackbar(getActivity(), subGeneralResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("taskId", taskId);
                jsonBody.addProperty("compCode", companyCode);
                jsonBody.addProperty("opCode", opCode);
                // gson.toJson returns a string, and addProperty stores it as a JSON string value,
                // so the holder arrives as JSON text nested inside the body.
                jsonBody.addProperty("vehicletaskholder", gson.toJson(stepHolder));
                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;

                }

            }
        };

        // Same tag as loadCustomers, so cancelAll on "MEP_WF" also covers a pending save.
        request.setTag("MEP_WF");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


}
