/*
 * Shows one step of a vehicle task as a dialog fragment. The step has a date, a time, a
 * destination, a status and a description, plus the route distance and duration from the device's
 * last known location; the destination comes from a customer list or from a tap on the map.
 * Arguments read in onCreate decide whether an existing step is fetched by loadStep and whether
 * the inputs stay editable. The customer pick, map taps and loadStep all write the shared
 * destination and route fields, and the save button later reads them to build a VehicleCustomer.
 * loadCustomers fills the customer list that showCustomerPicker filters, and saveStep posts an
 * update or a delete. All three requests go through Volley with JSON bodies and Gson-parsed
 * responses.
 */
package app.tallebex;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import androidx.core.content.ContextCompat;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.fragment.app.DialogFragment;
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

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;

import app.adapters.CustomerAdapter;
import app.util2.AppUtils;
import androidx.core.app.ActivityCompat;

import valvotec.mepsanwflow.R;
import valvotec.model.Customer;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.VehicleCustomer;
import valvotec.model.TalleBexHolder;

/**
 * Also declares OnMapReadyCallback, but its own onMapReady is empty. The map used here comes from
 * the anonymous callback passed to getMapAsync in onCreateView.
 */
public class TalleBexStepFragment extends DialogFragment implements OnMapReadyCallback {

    /**
     * View references are assigned in onCreateView. The listeners and network callbacks that use
     * them assume the view has already been inflated.
     */
    private TextView personNameView;
    private LinearLayout distanceDurationLayout;
    private TextView distanceView;
    private TextView durationView;
    private RelativeLayout progressLayout;
    private TextView stepDateView;
    private TextView stepTimeView;
    private EditText locationEdit;
    /**
     * Holds the status labels from R.array.talleBexStatu. Spinner positions 0, 1 and 2 correspond
     * to the status codes A, B and C used in loadStep and in the save button's switch.
     */
    private ArrayAdapter<String> statusAdapter;
    private EditText descriptionEdit;
    private Spinner statusSpinner;
    private MapView mapView;
    /**
     * Set only when the MapView's asynchronous callback fires. Every marker, polyline and camera
     * call in this class goes through this field.
     */
    private GoogleMap googleMap;
    /**
     * Set only in the map-ready callback, and only when the location manager returns a last known
     * location. It is the origin of every route requested from a customer pick or a map tap.
     */
    private LatLng currentLocation;
    /**
     * The list the customer adapter displays. loadCustomers appends to it, and the search filter
     * clears and refills it from customerListHolder.
     */
    private List<Customer> customers;
    private CustomerAdapter customerAdapter;
    private Dialog mapDialog;
    private Button deleteButton;
    private Button saveButton;
    private ImageButton locationButton;
    /**
     * Collects the routes of every successful direction response. addAll appends without clearing,
     * so the loops over it set the distance texts once per route gathered so far, and the last
     * route wins.
     */
    private List<Route> routes;
    private String userId;
    private String companyCode;
    /**
     * Read from the "taskId" argument. It is sent as "taskId" to the customer list and save
     * endpoints and as "vehicleId" to the step endpoint.
     */
    private String talleBexId;
    private String stepId;
    /**
     * Customer id sent with the step on save. It comes from a picked customer or from the loaded
     * step.
     */
    private String customerCode;
    /**
     * Destination coordinates, written by a successful route after a customer pick or a map tap,
     * and by loadStep. The save button converts them with toString, so one of those must have run
     * first.
     */
    private Double destLatitude;
    private Double destLongitude;
    /**
     * Origin coordinates kept as text. They are filled from currentLocation after a customer
     * route, or from the server's current latitude and longitude in loadStep, where they are
     * parsed back to doubles to draw the route.
     */
    private String originLatitude;
    private String originLongitude;
    private View rootView;
    private Gson gson;
    /**
     * Full customer list parsed in loadCustomers. The search filter uses it as the unfiltered
     * source, unlike customers, which holds only the current matches.
     */
    private TalleBexHolder customerListHolder = null;
    /**
     * The step as loaded by loadStep. The delete confirmation posts it back unchanged with opCode
     * "2", so it holds a step only when a stepId argument led to a successful load.
     */
    private TalleBexHolder stepHolder = null;
    /**
     * When true, the inputs are disabled, the save and delete buttons are hidden, map taps are not
     * wired and the customer list is not loaded.
     */
    private Boolean isApprove = false;
    /**
     * When true, the inputs are disabled and the save and delete buttons are hidden, but map taps
     * still work and customers still load.
     */
    private Boolean isLocked = false;
    /**
     * Turkish-locale patterns. dateTimeFormat seeds the initial date and time texts; dateFormat
     * parses and writes the date text that the pickers and the save button use.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private int counter = 0;

    public TalleBexStepFragment() {

    }

    /**
     * Reads the arguments, builds the date formats and asks for location permission when neither
     * fine nor coarse is held. The route list, the customer list and the customer adapter are
     * created only in the else branch, so they exist only if a permission was already held at
     * creation time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new Gson();

        // Keys read here are userId, companyCode, taskId, stepId, isApprove and isLocked. A
        // missing boolean key reads as false.
        if (getArguments() != null) {

            userId = getArguments().getString("userId");
            companyCode = getArguments().getString("companyCode");
            talleBexId = getArguments().getString("taskId");
            stepId = getArguments().getString("stepId");
            isApprove = getArguments().getBoolean("isApprove");
            isLocked = getArguments().getBoolean("isLocked");
        }

        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // The request is made only when both permissions are missing. Holding either one is enough
        // to skip it. Request code 1 is the one onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        } else {

            routes = new ArrayList<>();
            customers = new ArrayList<>();

            // Clicking a customer copies its name and id into the form, then either asks the user
            // to mark the spot on the map or requests a route to the customer's stored
            // coordinates. The map dialog is closed in both cases.
            customerAdapter = new CustomerAdapter(customers, new ItemClickListener() {
                @Override
                public void onItemClick(View window, Object data, int position) {

                    Customer customer = (Customer) data;
                    locationEdit.setText(customer.getName());
                    customerCode = customer.getId();

                    // Java's && binds tighter than ||, so this is three alternatives: either
                    // coordinate empty, either null, or a latitude that parses to zero. For example
                    // "0" or "0.0" counts as no location. Parsing is reached only when the first
                    // two alternatives fail.
                    if ("".equals(customer.getLatitude()) || "".equals(customer.getLongtitude()) || customer.getLatitude() == null || customer.getLongtitude() == null
                            || Double.parseDouble(customer.getLatitude()) == 0 && Double.parseDouble(customer.getLatitude()) == 0) {
                        // No usable coordinates: the map is reset to just the green marker at the
                        // device location (hue 120), and the user is asked with a snackbar to mark
                        // the location on the map.
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.defaultMarker(120.0f)));
                        AppUtils.showInfoSnackbar(getActivity(), "Lokasyon bilgisini harita üzerinde işaretleyiniz!");
                    } else {

                        googleMap.clear();
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The red default marker for the customer is prepared here but added only
                        // after the clear below, so it survives the reset.
                        markerOptions.position(new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())));

                        // GoogleDirection delivers its result in a callback after the request
                        // returns. The clear, camera move and marker further down therefore run
                        // first, and the route is drawn over them later.
                        GoogleDirection.withServerKey(getResources().getString(R.string.google_maps_key))
                                .from(new LatLng(currentLocation.latitude, currentLocation.longitude))
                                .to(new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())))
                                .execute(new DirectionCallback() {
                                    @Override
                                    public void onDirectionSuccess(Direction direction, String rawBody) {
                                        // On a failed status nothing is drawn and the destination
                                        // fields keep their earlier values. A customer with
                                        // coordinates but no route is therefore not saved with
                                        // those coordinates.
                                        if (direction.isOK()) {

                                            drawRoute(direction, rawBody,
                                                    new LatLng(currentLocation.latitude, currentLocation.longitude),
                                                    new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude())));

                                            // The destination is stored only on a successful
                                            // route. This is what the save button later sends as
                                            // the customer's coordinates.
                                            destLatitude = Double.parseDouble(customer.getLatitude());
                                            destLongitude = Double.parseDouble(customer.getLongtitude());

                                            originLatitude = String.valueOf(currentLocation.latitude);
                                            originLongitude = String.valueOf(currentLocation.longitude);

                                            routes.addAll(direction.getRouteList());

                                            for (Route route : routes) {

                                                distanceView.setText(route.getLegList().get(0).getDistance().getText());
                                                distanceView.setTextColor(Color.parseColor("#EF5350"));
                                                // Localises the duration text into Turkish. The
                                                // order matters: "hours" is replaced before "hour",
                                                // so "2 hours 5 mins" becomes "2 saat 5 dakika" and
                                                // not "2 saats 5 dakika".
                                                durationView.setText(route.getLegList().get(0).getDuration().getText().replace("hours", "saat").replace("hour", "saat").replace("mins", "dakika"));
                                                durationView.setTextColor(Color.parseColor("#EF5350"));

                                                // Puts the green device marker back, because the
                                                // clear that ran before the response removed it.
                                                googleMap.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.defaultMarker(120.0f)));

                                            }
                                        }
                                    }

                                    @Override
                                    public void onDirectionFailure(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });

                        // Wipes earlier routes and markers before the response arrives, then
                        // centres on the customer and adds its marker.
                        googleMap.clear();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(customer.getLatitude()), Double.parseDouble(customer.getLongtitude()))));
                        googleMap.addMarker(markerOptions);
                    }
                    // Closes the customer dialog opened by the location button. This relies on
                    // showMapDialog having created mapDialog before any item can be clicked.
                    mapDialog.dismiss();
                }

                @Override
                public void onItemLongClick(View window, Object data, int position) {

                }
            });
        }
    }

    /**
     * Inflates the step layout and fills in today's date and time. It wires the pickers, the map,
     * the location button and the save and delete buttons, starts the customer and step requests,
     * and then disables inputs for approve or locked mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_vehicle_task_step_detail, container, false);

        personNameView = rootView.findViewById(R.id.personNameMap);
        distanceDurationLayout = rootView.findViewById(R.id.llDistanceDuration);
        distanceView = rootView.findViewById(R.id.tvDistance);
        durationView = rootView.findViewById(R.id.tvDuration);
        progressLayout = rootView.findViewById(R.id.progress);
        stepDateView = rootView.findViewById(R.id.stepDate);
        stepTimeView = rootView.findViewById(R.id.stepTime);
        locationEdit = rootView.findViewById(R.id.tvLocation);
        statusSpinner = rootView.findViewById(R.id.spStatu);
        descriptionEdit = rootView.findViewById(R.id.desc);
        deleteButton = rootView.findViewById(R.id.btn_del_step);
        saveButton = rootView.findViewById(R.id.btn_save_step);
        locationButton = rootView.findViewById(R.id.ibLocation);

        // Status labels come from a resource array. The save switch compares against literal
        // labels, so the array text and those literals must stay in step.
        statusAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                Arrays.asList(getResources().getStringArray(R.array.talleBexStatu)));

        statusSpinner.setAdapter(statusAdapter);

        // showMapDialog must run before showCustomerPicker, because the picker looks up its views
        // inside the dialog that showMapDialog creates.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapDialog();
                showCustomerPicker();
            }
        });

        // Formatting now with "dd-MM-yyyy HH:mm" and splitting on the single space gives the date
        // part at index 0 and the "HH:mm" time at index 1.
        String[] dateTime = dateTimeFormat.format(new Date()).split(" ");
        stepDateView.setText(dateTime[0]);
        stepDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker on the date currently shown. If that text does not parse
                // as dd-MM-yyyy, the picker falls back to today.
                Calendar defaultSelectedDate = Calendar.getInstance();

                try {
                    defaultSelectedDate.setTime(dateFormat.parse(stepDateView.getText().toString()));
                } catch (ParseException e) {
                    defaultSelectedDate.setTime(new Date());
                }

                // Calendar months are zero-based both in the picker callback and in
                // Calendar.MONTH, so monthOfYear is passed through unchanged and dateFormat prints
                // the one-based month.
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        stepDateView.setText(dateFormat.format(selectedDate.getTime()));
                    }
                },
                        defaultSelectedDate.get(Calendar.YEAR),
                        defaultSelectedDate.get(Calendar.MONTH),
                        defaultSelectedDate.get(Calendar.DAY_OF_MONTH));

                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // The minimum date is today, so a step cannot be moved to an earlier day through
                // the picker.
                dpd.setMinDate(Calendar.getInstance());
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        stepTimeView.setText(dateTime[1]);
        // Opens a 24-hour time picker. It starts at the shown time, parsed from "HH:mm", on the
        // shown date; for example "09:05" gives hour 9 and minute 5.
        stepTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar defaultSelectedTime = Calendar.getInstance();

                // With an empty time text, the picker opens at the current hour and minute
                // instead.
                if (!TextUtils.isEmpty(stepTimeView.getText().toString().trim())) {

                    Date date = null;

                    try {
                        date = dateFormat.parse(stepDateView.getText().toString());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If the date text did not parse, date stays null here.
                    defaultSelectedTime.setTime(date);
                    defaultSelectedTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stepTimeView.getText().toString().split(":")[0]));
                    defaultSelectedTime.set(Calendar.MINUTE, Integer.parseInt(stepTimeView.getText().toString().split(":")[1]));
                }

                // The last argument, true, selects the 24-hour view, matching the HH:mm text
                // written back.
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Calendar c = Calendar.getInstance();
                        Calendar d = Calendar.getInstance();

                        Date date = null;
                        try {
                            date = dateFormat.parse(stepDateView.getText().toString());

                            c.setTime(date);
                            c.set(Calendar.HOUR_OF_DAY, selectedHour);
                            c.set(Calendar.MINUTE, selectedMinute);

                            d.setTime(date);
                            if (TextUtils.isEmpty(stepTimeView.getText().toString()))  {
                                d.set(Calendar.HOUR_OF_DAY, selectedHour);
                                d.set(Calendar.MINUTE, selectedMinute);
                            }

                            Calendar tallebexCal = Calendar.getInstance();
                            tallebexCal.setTime(date);

                            tallebexCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                            tallebexCal.set(Calendar.MINUTE, selectedMinute);

                            // Zero-pads both parts, so hour 9 and minute 5 are written as "09:05".
                            // This is the format the picker's own parser splits on ":".
                            stepTimeView.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, defaultSelectedTime.get(Calendar.HOUR_OF_DAY), defaultSelectedTime.get(Calendar.MINUTE), true);

                mTimePicker.show();
            }
        });

        // MapView needs the host's lifecycle calls forwarded. onCreate and onResume are passed
        // here so the map starts drawing inside this dialog.
        mapView = rootView.findViewById(R.id.mapViewProfile);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // Runs once the map is ready. It stores the map, enables the location layer and zoom, and
        // centres on the last known location. In editable mode it also lets a tap choose the
        // destination.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                googleMap = mMap;

                // Without a location permission the map stays at its default view. No marker or
                // tap handler is added, and currentLocation remains unset.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);

                // Asks for the last known fix from the best provider, passing false so disabled
                // providers may also be chosen. This may return null, for example when no fix has
                // been recorded yet.
                LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location myLocation = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(new Criteria(), false));

                if (myLocation != null) {

                    double latitude = myLocation.getLatitude();
                    double longitude = myLocation.getLongitude();
                    currentLocation = new LatLng(latitude, longitude);

                    // The green marker (hue 120) marks the device. Zoom 17 is a street-level view.
                    googleMap.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.defaultMarker(120.0f)));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(latitude, longitude), 17.0f)
                    );
                }

                // Map taps pick a destination only outside approve mode. In approve mode the map
                // is view-only.
                if (isApprove.equals(false)) {
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(final LatLng point) {

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(point);

                            // Requests a driving route from the device location to the tapped
                            // point. The handling mirrors the customer pick, except that the
                            // origin text fields are not updated here.
                            GoogleDirection.withServerKey(getResources().getString(R.string.google_maps_key))
                                    .from(new LatLng(currentLocation.latitude, currentLocation.longitude))
                                    .to(new LatLng(point.latitude, point.longitude))
                                    .execute(new DirectionCallback() {
                                        @Override
                                        public void onDirectionSuccess(Direction direction, String rawBody) {
                                            if (direction.isOK()) {

                                                drawRoute(direction, rawBody,
                                                        new LatLng(currentLocation.latitude, currentLocation.longitude),
                                                        new LatLng(point.latitude, point.longitude));

                                                // The tapped point becomes the destination only once
                                                // a route comes back OK.
                                                destLatitude = point.latitude;
                                                destLongitude = point.longitude;
                                                // Appends to the shared route list, so a second tap
                                                // adds its routes after those of the first.
                                                routes.addAll(direction.getRouteList());

                                                for (Route route : routes) {

                                                    distanceView.setText(route.getLegList().get(0).getDistance().getText());
                                                    distanceView.setTextColor(Color.parseColor("#EF5350"));
                                                    durationView.setText(route.getLegList().get(0).getDuration().getText().replace("hours", "saat").replace("hour", "saat").replace("mins", "dakika"));
                                                    durationView.setTextColor(Color.parseColor("#EF5350"));

                                                    googleMap.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.defaultMarker(120.0f)));

                                                }
                                            }
                                        }

                                        @Override
                                        public void onDirectionFailure(Throwable e) {
                                            e.printStackTrace();
                                        }
                                    });

                            // Runs before the route response, so the old route and markers are
                            // cleared and the tapped marker is shown at once.
                            googleMap.clear();
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
                            googleMap.addMarker(markerOptions);
                        }
                    });
                }
            }
        });

        // The close button leaves through the activity's back handling rather than dismissing the
        // fragment directly.
        rootView.findViewById(R.id.btn_close_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The save button's real handler is set further down, on the same view through saveButton.
        // A view keeps one click listener, so that later assignment is the one that runs.
        rootView.findViewById(R.id.btn_save_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // In editable mode the customer list is requested once here. When a stepId is present it
        // is requested a second time below, and both responses append to the same customers list.
        if (isApprove.equals(false)) {
            loadCustomers();
        }

        // A non-null stepId means an existing step is being opened. Its fields, route and status
        // are filled in when loadStep's response arrives.
        if (stepId != null) {
            loadStep();

            if (isApprove.equals(false)) {
                loadCustomers();
            }
        }

        // Deletion asks for confirmation, then sends the loaded step with opCode "2". The dialog
        // cannot be dismissed by tapping outside it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Araç Görev Talebi Silme Onayı");
                builder.setMessage("Araç Görev talebinizi silmek istediğinize emin misiniz?");
                builder.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveStep(stepHolder, "2");
                    }
                });
                builder.setNegativeButton("VAZGEÇ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Builds the step to save from the form: id, date and time, customer, description,
        // distance text and status. It then posts the step with opCode "1".
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TalleBexHolder talleBexHolder = new TalleBexHolder();
                VehicleCustomer vehicleCustomerModel = new VehicleCustomer();

                // With no stepId argument this id is null. What the server does with a null id is
                // decided on the server side.
                vehicleCustomerModel.setId(stepId);

                // Turns the dd-MM-yyyy date text into a slash form and appends the time. For
                // example a dd-MM-yyyy date with "14:30" becomes dd/MM/yyyy plus " 14:30".
                vehicleCustomerModel.setStepDate(stepDateView.getText().toString().replace("-", "/") + " " + stepTimeView.getText());
                vehicleCustomerModel.setCustomer(new Customer(customerCode, locationEdit.getText().toString()));

                vehicleCustomerModel.setStep(descriptionEdit.getText().toString());
                // Distance and duration are joined with a dash, for example "12 km" and "15
                // dakika" give "12 km-15 dakika".
                vehicleCustomerModel.setDistance(distanceView.getText().toString() + "-" + durationView.getText().toString());

                // These labels must match the entries of R.array.talleBexStatu. The order A, B,
                // C must match the spinner positions 0, 1, 2 that loadStep selects. An unmatched
                // label leaves the status unset.
                switch (statusSpinner.getSelectedItem().toString()) {

                    case "Açık":
                        vehicleCustomerModel.setStatu("A");
                        break;
                    case "Tamamlandı":
                        vehicleCustomerModel.setStatu("B");
                        break;
                    case "İptal Edildi":
                        vehicleCustomerModel.setStatu("C");
                        break;
                }

                // The destination fields are boxed Doubles, so they must have been set by a route
                // result or by loadStep before this call.
                vehicleCustomerModel.getCustomer().setLatitude(destLatitude.toString());
                vehicleCustomerModel.getCustomer().setLongtitude(destLongitude.toString());

                talleBexHolder.setVehicleCustomer(vehicleCustomerModel);
                saveStep(talleBexHolder, "1");
            }
        });

        // Approve mode and locked mode apply the same restrictions to inputs and buttons. They
        // differ only in the map-tap and customer-loading checks earlier in this method.
        if (isApprove.equals(true)) {
            stepDateView.setEnabled(false);
            stepTimeView.setEnabled(false);
            locationEdit.setEnabled(false);
            statusSpinner.setEnabled(false);
            descriptionEdit.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
        if (isLocked.equals(true)) {
            stepDateView.setEnabled(false);
            stepTimeView.setEnabled(false);
            locationEdit.setEnabled(false);
            statusSpinner.setEnabled(false);
            descriptionEdit.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * When the fragment is shown as a dialog, the window title bar is removed so the layout fills
     * the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Draws each route's overview polyline in red, 10 pixels wide. It then animates the camera to
     * fit the start and end points with a 135-pixel margin. rawBody is not read.
     */
    private void drawRoute(final Direction direction, String rawBody, LatLng startPoint, LatLng endPoint) {

        for (Route route : direction.getRouteList()) {

            PolylineOptions polyoptions = new PolylineOptions();
            polyoptions.color(getResources().getColor(R.color.red_500));
            polyoptions.width(10);
            polyoptions.addAll(route.getOverviewPolyline().getPointList());
            googleMap.addPolyline(polyoptions);
        }

        // Only the two end points go into the bounds, not the polyline points. A route that bends
        // outside the box between them can reach past the visible area.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (startPoint != null)
            builder.include(startPoint);

        if (endPoint != null)
            builder.include(endPoint);

        // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
        // which happens if both ends are null. The catch prints the stack trace and leaves the
        // camera where it is.
        try {
            LatLngBounds bounds = builder.build();
            int margin = 135;
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, margin);
            googleMap.animateCamera(mCameraUpdate);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts the company code and task id, then appends the returned customers to the shared list
     * the picker adapter shows. The adapter is not notified here, so the rows appear the next time
     * the search filter refreshes it.
     */
    private void loadCustomers() {

        Request<String> request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/demand/vehtaskcustomerlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response has two layers: a GeneralResponse whose data field is
                        // itself JSON, parsed a second time into a TalleBexHolder.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            customerListHolder = gson.fromJson(generalResponse.getData(), TalleBexHolder.class);

                            // The customer list in the response is assumed non-null. An empty list
                            // adds nothing but still replaces customerListHolder.
                            if (!customerListHolder.getCustomers().isEmpty()) {
                                customers.addAll(customerListHolder.getCustomers());
                            }
                        } else {
                            // Errors show as a snackbar when attached to an activity. Otherwise a
                            // toast is tried when a context exists; if neither is available, the
                            // message is dropped.
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(),
                                        generalResponse.getMessage());
                            } else if (getContext() != null) {
                                Toast.makeText(getActivity(), generalResponse.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(),
                                getString(R.string.er_service));
                } else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Volley calls this to get the POST body. It is a JSON object with compCode and
            // taskId, sent as UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("compCode", companyCode);
                params.addProperty("taskId", talleBexId);

                String requestBody = params.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The shared tag groups these requests in the app-wide queue, so they can be cancelled
        // together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Creates a new customer-search dialog on each call and stores it in mapDialog. The dialog is
     * not shown here; showCustomerPicker fills and shows it.
     */
    private void showMapDialog() {

        mapDialog = new Dialog(getActivity());
        mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapDialog.setContentView(R.layout.dialog_step_customer_task);
        // Back presses and outside taps do not close the dialog. It closes through its close
        // button or through a customer pick.
        mapDialog.setCancelable(false);

        Window window = mapDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // The keyboard starts hidden, and the window resizes when the keyboard opens so the result
        // list stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Fetches the step identified by userId, the task id and stepId. On success it fills the form,
     * draws the stored route and hides the progress overlay. The progress overlay stays visible
     * when the server reports an error.
     */
    private void loadStep() {

        Request<String> request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/demand/vehicletaskstep",
                new Response.Listener<String>() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onResponse(String response) {

                        // Parsed the same two-layer way as the customer list: the data field is
                        // JSON holding a TalleBexHolder.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (stepId != null) {
                            if (!generalResponse.isHasError()) {
                                stepHolder = gson.fromJson(generalResponse.getData(), TalleBexHolder.class);

                                // Stored coordinates arrive as text and are parsed to doubles
                                // here. The origin is kept as text and parsed again when the route
                                // is drawn.
                                customerCode = stepHolder.getVehicleCustomer().getCustomer().getId();
                                destLatitude = Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLatitude());
                                destLongitude = Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLongtitude());
                                originLatitude = stepHolder.getVehicleCustomer().getCurrentLat();
                                originLongitude = stepHolder.getVehicleCustomer().getCurrentLng();

                                // The server sends step dates as "yyyy-MM-dd HH:mm". This local
                                // format shadows the dateFormat field inside this callback.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = null;

                                try {
                                    if (stepHolder.getVehicleCustomer().getStepDate() != null)
                                        date = dateFormat.parse(stepHolder.getVehicleCustomer().getStepDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The server date is split into the dd-MM-yyyy date text and the
                                // HH:mm time text the pickers expect. If it is null or unparsable,
                                // the texts keep today's values.
                                if (date != null) {
                                    String sDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                                    String sTime = new SimpleDateFormat("HH:mm").format(date);

                                    stepDateView.setText(sDate);
                                    stepTimeView.setText(sTime);
                                }

                                locationEdit.setText(stepHolder.getVehicleCustomer().getCustomer().getName());

                                // Maps the stored status code to a spinner position: A to 0, B to
                                // 1, C to 2. Any other code leaves the spinner at its first entry.
                                if (stepHolder.getVehicleCustomer().getStatu().equals("A")) {
                                    statusSpinner.setSelection(0);
                                } else if (stepHolder.getVehicleCustomer().getStatu().equals("B")) {
                                    statusSpinner.setSelection(1);
                                } else if (stepHolder.getVehicleCustomer().getStatu().equals("C")) {
                                    statusSpinner.setSelection(2);
                                }

                                descriptionEdit.setText(stepHolder.getVehicleCustomer().getStep());

                                // Requests the route from the stored origin to the stored customer
                                // location. The step stays readable even if this request fails,
                                // since the form was filled above.
                                GoogleDirection.withServerKey(getResources().getString(R.string.google_maps_key))
                                        .from(new LatLng(Double.parseDouble(stepHolder.getVehicleCustomer().getCurrentLat()), Double.parseDouble(stepHolder.getVehicleCustomer().getCurrentLng())))
                                        .to(new LatLng(Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLatitude()), Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLongtitude())))
                                        .execute(new DirectionCallback() {
                                            @Override
                                            public void onDirectionSuccess(Direction direction, String rawBody) {
                                                if (direction.isOK()) {

                                                    drawRoute(direction, rawBody, new LatLng(Double.parseDouble(originLatitude), Double.parseDouble(originLongitude)),
                                                            new LatLng(Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLatitude()), Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLongtitude())));

                                                    // The destination is marked with the red default
                                                    // marker (hue 0). The origin has no marker of its
                                                    // own here.
                                                    googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLatitude()), Double.parseDouble(stepHolder.getVehicleCustomer().getCustomer().getLongtitude()))).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
                                                    routes.addAll(direction.getRouteList());

                                                    // Shows the distance and time saved with the step,
                                                    // not those of the freshly fetched route. Repeating
                                                    // the loop only rewrites the same texts.
                                                    for (Route route : routes) {
                                                        distanceView.setText(stepHolder.getVehicleCustomer().getDistance());
                                                        distanceView.setTextColor(Color.parseColor("#EF5350"));
                                                        durationView.setText(stepHolder.getVehicleCustomer().getTime());
                                                        durationView.setTextColor(Color.parseColor("#EF5350"));

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onDirectionFailure(Throwable e) {
                                                e.printStackTrace();
                                            }
                                        });

                                String mDate = "dd-MM-yyyy";
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mDate);

                                // Hides the loading overlay once the form is filled, without
                                // waiting for the route request.
                                progressLayout.setVisibility(View.GONE);

                            } else {

                                AppUtils.showErrorSnackbar(getActivity(),
                                        generalResponse.getMessage());
                            }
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

            // Body for the step request. The task id is sent under the key "vehicleId".
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", userId);
                params.addProperty("vehicleId", talleBexId);
                params.addProperty("stepId", stepId);

                String requestBody = params.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Wires the dialog made by showMapDialog: a close button, a result list bound to the shared
     * customer adapter, and a search box that filters the loaded customers as the user types. It
     * then shows the dialog.
     */
    private void showCustomerPicker() {

        ImageButton btn_close = mapDialog.findViewById(R.id.btn_close_map);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapDialog.dismiss();
            }
        });

        // Uses the same adapter instance created in onCreate, so rows reflect whatever the
        // customers list holds at the moment.
        final RecyclerView recycler = mapDialog.findViewById(R.id.recyclerSearchCustomers);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(customerAdapter);

        SearchView searchView = mapDialog.findViewById(R.id.searchViewLoc);

        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each text change rebuilds the displayed list from scratch. Typing or deleting
                // characters never narrows a stale subset.
                customers.clear();
                customerAdapter.notifyDataSetChanged();

                recycler.setVisibility(View.VISIBLE);

                // Filters from customerListHolder, so the search needs loadCustomers to have
                // succeeded first. An empty query matches every customer, because any name
                // contains "".
                for (Customer customer : customerListHolder.getCustomers()) {
                    // Case-insensitive match with Turkish upper-casing, where "i" becomes "İ". For
                    // example, the query "ist" turns into "İST" and matches a name containing
                    // "İST".
                    if (customer.getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        customers.add(customer);
                    }
                }
                customerAdapter.notifyDataSetChanged();

                return false;
            }
        };

        searchView.setQueryHint(getString(R.string.talleBexStepCustomerLocation));
        searchView.setOnQueryTextListener(textListener);

        // The background drawable is set after show, once the dialog's window exists with its
        // content.
        mapDialog.show();
        mapDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Posts a step with an operation code: callers use "1" for save and "2" for delete. On a
     * successful delete, the view navigates back to the task detail; on a successful save, it
     * shows a toast.
     */
    private void saveStep(final TalleBexHolder talleBexHolder, final String opCode) {

        Request<String> request = new StringRequest(Request.Method.POST,
                "https://extranet.example/workflow/eprofil/demand/vehtaskstepsavedel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {

                            if (opCode.equals("2")) {

                                AppUtils.showSuccessToast(getActivity(), "Araç Görev Adımı Silinmiştir!");

                                // The detail fragment receives the task id under "talleBexId",
                                // while this fragment reads it from "taskId".
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", userId);
                                bundle.putString("companyCode", companyCode);
                                bundle.putString("talleBexId", talleBexId);

                                // Targets this fragment and replaces the content frame with the
                                // task detail, adding this transaction to the back stack under
                                // this class's name.
                                TalleBexDetailFragment talleBexDetailFragment = new TalleBexDetailFragment();
                                talleBexDetailFragment.setArguments(bundle);
                                talleBexDetailFragment.setTargetFragment(TalleBexStepFragment.this, 0);

                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.content_frame, talleBexDetailFragment, "overtimedetail")
                                        .addToBackStack(TalleBexStepFragment.class.getSimpleName())
                                        .commit();

                                // Two back presses follow the replace. Each pops one back-stack
                                // entry or, when none is left, lets the activity handle the press.
                                getActivity().onBackPressed();
                                getActivity().onBackPressed();

                            } else {
                                // After a successful update the dialog stays open with the values
                                // the user entered.
                                AppUtils.showSuccessToast(getActivity(), "Araç Görev Adımı Güncellenmiştir.");
                            }

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(),
                                    generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(),
                            getString(R.string.er_service));
                }
            }
        }) {
            // The holder is serialised to a JSON string by Gson and then stored as a string
            // property. The server therefore receives it as escaped JSON text inside the outer
            // object.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("userId", userId);
                params.addProperty("taskId", talleBexId);
                params.addProperty("compCode", companyCode);
                params.addProperty("opCode", opCode);
                params.addProperty("vehicletaskholder", gson.toJson(talleBexHolder));

                String requestBody = params.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Handles the answer to request code 1 from onCreate. A grant only checks the first result,
     * which is fine location, and takes no further action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    // On denial, the same permissions are requested again with the same code, as
                    // long as the fragment is still attached to an activity.
                    if (getActivity() != null) {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                1);
                    }
                }
            }
        }
    }
}
