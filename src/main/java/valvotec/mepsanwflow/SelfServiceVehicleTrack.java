/*
 * Shows one vehicle's route for a chosen day on an osmdroid map, with speed-coloured lines,
 * parking markers and an arrow that a seek bar moves from point to point. onCreate reads the
 * vehicle from the launching intent, builds the dialogs, map, date picker and seek bar, then calls
 * fetchDirections. fetchDirections posts the vehicle id and a day range with Volley, parses the
 * reply into direction and locations, and hands the points to drawRoute. drawRoute draws the
 * polylines, builds idle events for drawParkMarkers and finishes with the arrow overlay, which
 * must stay last in the map's overlay list because the seek bar listener replaces the last
 * overlay. The vehicle photo is loaded by a separate request and shown in a dialog when tapped.
 */
package valvotec.mepsanwflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlarmAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.DefaultConfigurationProvider;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.model.GeneralResponse;
import valvotec.model.IdleEvent;
import valvotec.model.RequestSingleton;
import valvotec.model.SelfServiceCarTrackTLocation;
import valvotec.model.SelfServiceDirection;
import valvotec.model.SelfServiceTrackEvents;
import valvotec.model.VehTrackVehicle;

import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import network.DocumentRequest;
import network.DocumentResponse;

import app.util2.AppUtils;

public class SelfServiceVehicleTrack extends AppCompatActivity {

    private MapView mapView = null;
    private MapController mapController;
    /**
     * Used as a switch case label in buildIdleEvents, which works because a final String field
     * with a literal initializer is a compile-time constant; an event with this property id and
     * property "0" opens an idle period, and any other property closes it.
     */
    private final String startEventCode = "250";
    private final String stopEventCode = "247";
    /**
     * Set only while the user drags the seek bar; the map listener passes it to toggleTopSheet, so
     * map movement during a drag shows the top sheet and movement at other times hides it.
     */
    private boolean touching = false;
    /**
     * Makes the first zoom event show the top sheet after a short delay instead of following
     * touching; cleared inside that delayed runnable.
     */
    private boolean firstLoad = true;
    /**
     * Built in fetchDirections only when the response has alarms; showAlarmDialog binds whatever
     * instance is here at call time.
     */
    private AlarmAdapter alarmAdapter = null;
    private Dialog alarmDialog = null;

    private TextView routeDateText;
    private TextView speedText;
    private AppCompatSeekBar seekBar;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    private Gson gson;
    /**
     * The day whose route is requested; only its calendar date reaches the server, because
     * startDateFormat and endDateFormat print fixed times.
     */
    private Date selectedDate;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat startDateFormat;
    private SimpleDateFormat endDateFormat;
    /**
     * Rebuilt by buildIdleEvents on each route draw and read by drawParkMarkers right after, so
     * markers always match the latest response.
     */
    private List<IdleEvent> idleEvents;
    /**
     * After a response this is the same list object as direction.getLocations(); drawRoute reads
     * it for the arrow index and the seek bar reads the list through direction.
     */
    private List<SelfServiceCarTrackTLocation> locations;
    private Dialog loadingDialog;
    private boolean pendingRequest = false;
    private View topLayout;
    /**
     * Written by each successful fetchDirections response and read by drawRoute, showArrowAt and
     * the seek bar listener.
     */
    private SelfServiceDirection direction;
    private VehTrackVehicle vehicle;
    private ImageView vehicleImage;
    private Dialog photoDialog;
    /**
     * Null until the image request decodes non-empty content; the image click handler opens the
     * photo dialog only when this is set.
     */
    private Bitmap vehicleBitmap;
    private FrameLayout alarmLayout;
    private TextView alarmCountText;
    TextView totalKmText;
    private View seekBarLayout;
    private View imageProgress;
    /**
     * Subtracts the second argument from the first, so callers pass the later time first. Seconds
     * are cut off by integer division and not printed, and zero hours or minutes are left out.
     * Example: 3725 seconds gives 1 hour, 125 / 60 = 2 minutes, so the result is "1 saat 2 dakika
     * " with a trailing space; anything under 60 seconds returns an empty string.
     */
    private static String formatDuration( Date start,  Date end) {
        long duration = (start.getTime() - end.getTime()) / 1000; // saniye cinsinden
        
        int hours = (int) (duration / 3600);
        int minutes = (int) ((duration % 3600) / 60);
        long seconds = duration % 60;
        
        String result = "";
        if (hours != 0) {
            result =result.concat(hours + " saat ");
        }
        
        if (minutes != 0) {
            result =result.concat(minutes + " dakika ");
        }
        return result;
    }


    /**
     * Asks the platform Geocoder for at most one match and joins every address line of it with ",
     * "; an I/O failure or no match returns an empty string rather than null.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        StringBuilder result = new StringBuilder();
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                result.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
            }
        }
        return result.toString();
    }

    /**
     * Uses the focused view's window token; when nothing has focus a new unattached View stands in
     * so the call still has a view to read a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        //Hide the keyboard
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            focusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Posts a JSON document request for the vehicle's image and, on success, decodes the returned
     * bytes into vehicleBitmap and shows them in the header image. Both handlers hide the progress
     * view and reveal the image view, so the spinner ends whether or not an image arrives.
     */
    private void loadVehicleImage(){
        System.out.println("Yüklemeye Başladı: " + vehicle.getName());
        // İstek oluşturma
        DocumentRequest vehicleImageRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse jsonObject) {
                imageProgress.setVisibility(View.GONE);
                vehicleImage.setVisibility(View.VISIBLE);
                // An empty content array leaves vehicleBitmap null, so tapping the header image
                // then does nothing.
                if(jsonObject.getContent().length>0){
                    System.out.println("Giriyor: " + vehicle.getName());
                    vehicleBitmap = BitmapFactory.decodeByteArray(jsonObject.getContent(), 0, jsonObject.getContent().length);
                    Glide.with(SelfServiceVehicleTrack.this).load(vehicleBitmap).into(vehicleImage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageProgress.setVisibility(View.GONE);
                vehicleImage.setVisibility(View.VISIBLE);
                error.printStackTrace();
                AppUtils.showErrorMessage(SelfServiceVehicleTrack.this, getString(R.string.loadingImageError));
            }
        }) {
            // Volley calls this when sending, so the body is built from the vehicle's image id at
            // that moment plus two fixed fields, encoded as UTF-8.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject object = new JsonObject();
                object.addProperty("docId", vehicle.getImageId());
                object.addProperty("statu", "soc");
                object.addProperty("companyCode", "CMP");
                String requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // onStop cancels everything with this tag, so the image request is dropped when the
        // activity leaves the screen.
        vehicleImageRequest.setTag("MEP_WF");

        // İsteği RequestSingleton üzerinden kuyruğa ekleyin
        RequestSingleton.getInstance(this).addToRequestQueue(vehicleImageRequest);
    }

    /**
     * Builds the alarm list dialog once, with a transparent background, no title and a centred
     * wrap-content window; showAlarmDialog fills its list each time it opens.
     */
    private void initAlarmDialog() {
        alarmDialog = new Dialog(this);
        alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmDialog.setContentView(R.layout.dialog_selfservice_vehtrack_alarm);
        alarmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alarmDialog.setCancelable(true);
        alarmDialog.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmDialog.dismiss();
            }
        });

        Window window = alarmDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Builds the full-size photo dialog; the close icon is brought to the front so it is drawn
     * above the image it overlaps.
     */
    private void initPhotoDialog() {
        photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_contact_photo);
        photoDialog.setCancelable(true);
        ImageView btnClose = photoDialog.findViewById(R.id.deleteImageview);
        btnClose.bringToFront();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });
        Window window = photoDialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The loading dialog cannot be cancelled by the user; both fetchDirections handlers dismiss
     * it, and the date picker and onCreate show it before each fetch.
     */
    private void initLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        loadingDialog.setCancelable(false);
        RelativeLayout relativeLayout = loadingDialog.findViewById(R.id.lyt_progress);
        TextView message = loadingDialog.findViewById(R.id.message);
        message.setText("Rota Bilgileri Alınıyor.\nLütfen Bekleyiniz!");
        relativeLayout.setAlpha(1);
    }

    /**
     * Shows the current vehicleBitmap; the only caller checks it is non-null first.
     */
    private void showPhotoDialog() {
        ((ImageView) photoDialog.findViewById(R.id.imageView)).setImageBitmap(vehicleBitmap);
        photoDialog.show();
    }

    /**
     * Returns a new bitmap rotated by angle degrees; createBitmap with a matrix grows the bounds
     * to hold the turned image, e.g. 90 degrees on a 40x60 bitmap gives 60x40, and the true flag
     * smooths the resampling.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Clears all default shared preferences, then installs a fresh osmdroid configuration provider
     * and loads it from those now-empty preferences.
     */
    private void resetSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        Configuration.setConfigurationProvider(new DefaultConfigurationProvider());
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
    }


    /**
     * Re-attaches alarmAdapter on every open so a list from a newer response replaces the old one;
     * the scroll reset is posted so it runs after the dialog lays out its content.
     */
    private void showAlarmDialog() {
        RecyclerView rvAlarms = alarmDialog.findViewById(R.id.rvAlarms);
        rvAlarms.setLayoutManager(new LinearLayoutManager(this));
        rvAlarms.setHasFixedSize(true);
        rvAlarms.setAdapter(alarmAdapter);
        NestedScrollView nested = alarmDialog.findViewById(R.id.nested);
        nested.post(new Runnable() {
            public void run() {
                nested.scrollTo(0, 0);
            }
        });
        alarmDialog.show();
    }

    /**
     * Opens a modal bottom sheet with one idle event's duration, start and finish times and the
     * address of its start point. The isShowing check keeps at most one sheet open, and the
     * dismiss listener clears the field so the next marker tap can open a new one.
     */
    private void showIdleEventSheet(IdleEvent event) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            // BottomSheetDialog zaten açık, burada başka bir işlem yapmıyoruz
        } else {
            // Only events whose status is "1" open a sheet; others are ignored silently.
            if (event.getStatus().equals("1")) {
                // Collapses the persistent sheet so it is not left expanded behind the modal one.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_selfservice_vehtrack_events, null);
                

                ((TextView) sheetView.findViewById(R.id.etype)).setText("Bekleme");
                ((TextView) sheetView.findViewById(R.id.edate)).setText(event.getDuration());
                ((TextView) sheetView.findViewById(R.id.estartdate)).setText(event.getStart().getFrmgpsTime());
                ((TextView) sheetView.findViewById(R.id.efinishdate)).setText(event.getFinish().getFrmgpsTime());
                ((TextView) sheetView.findViewById(R.id.eaddress)).setText(getAddress(SelfServiceVehicleTrack.this, Double.parseDouble(event.getStart().getLatitude()), Double.parseDouble(event.getStart().getLongitude())));
                View ivStreetView = sheetView.findViewById(R.id.ivStreetView);
                View btnClose = sheetView.findViewById(R.id.bt_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                // Opens the street view screen at the event's start coordinates, parsed again from
                // the stored strings.
                ivStreetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", Double.parseDouble(event.getStart().getLatitude()));
                        bundle.putDouble("longitude", Double.parseDouble(event.getStart().getLongitude()));
                        bundle.putString("title", "Bekleme Olay Durumu");
                        Intent intent = new Intent(SelfServiceVehicleTrack.this, SelfServiceStreetView.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });


                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(sheetView);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Draw behind a translucent status bar
                    bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                bottomSheetDialog.show();

                // Nulling the field on dismiss is what lets the isShowing check above pass the
                // next time a marker is tapped.
                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bottomSheetDialog = null;
                    }
                });
            }
        }
    }

    /**
     * true slides the top layout in and collapses the persistent bottom sheet; false slides it out
     * and hides the bottom sheet. The visibility checks stop the animation from replaying when the
     * layout is already in the target state, but the bottom sheet state is set on every call.
     */
    private void toggleTopSheet(boolean enable) {
        Animation animation;
        if (!enable) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                ViewCompat.setElevation(topLayout,0.1f);
                animation = AnimationUtils.loadAnimation(this, R.anim.top_sheet_slide_out);
                topLayout.startAnimation(animation);
                topLayout.setVisibility(View.GONE);
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            if (topLayout.getVisibility() == View.GONE) {
                ViewCompat.setElevation(topLayout,0.5f);
                animation = AnimationUtils.loadAnimation(this, R.anim.top_sheet_slide_in);
                topLayout.startAnimation(animation);
                topLayout.setVisibility(View.VISIBLE);
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Adds one overlay holding a marker at the given route index, using a fresh copy of the arrow
     * bitmap turned by angle degrees and anchored at its centre. If that point has empty
     * coordinates the overlay is still added, just without an item, so the seek bar listener's
     * removal of the last overlay still takes this one away.
     */
    public void showArrowAt(int index, int angle) {
        Bitmap arrowBitmap = rotateBitmap(createArrowBitmap(), angle);
        Drawable arrowDrawable = new BitmapDrawable(getResources(), arrowBitmap);
        List<GeoPoint> geoPoints = new ArrayList<>();

        ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<>();
        if (!direction.getLocations().get(index).getLatitude().equals("") && direction.getLocations().get(index).getLatitude() != null &&
                !direction.getLocations().get(index).getLongitude().equals("") && direction.getLocations().get(index).getLongitude() != null) {
            GeoPoint mapPoint = new GeoPoint(Double.parseDouble(direction.getLocations().get(index).getLatitude()), Double.parseDouble(direction.getLocations().get(index).getLongitude()));
            geoPoints.add(mapPoint);
            OverlayItem startPoint = new OverlayItem("", "", mapPoint);
            startPoint.setMarker(arrowDrawable);
            startPoint.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            anotherOverlayItemArray.add(startPoint);
        }


        // Both gesture callbacks return true, so taps and long presses on the arrow are consumed
        // and do not reach overlays below it.
        ItemizedOverlayWithFocus anotherItemizedIconOverlay =
                new ItemizedOverlayWithFocus<>(this, anotherOverlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    public boolean onItemLongPress(final int index, final OverlayItem item) {

                        return true;
                    }

                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        return true;
                    }
                });
        anotherItemizedIconOverlay.setFocusItemsOnTap(false);
        // Appended last on purpose: the seek bar listener removes the last overlay before calling
        // this again, so the list keeps exactly one arrow at its end.
        mapView.getOverlays().add(anotherItemizedIconOverlay);
        mapView.invalidate();

    }

    /**
     * Rebuilds every overlay for a new route: speed-coloured polylines, parking markers from the
     * response events, then the arrow, and finally fits the map to the route's bounds. Coordinates
     * and speeds are parsed from strings, so each location must carry numeric latitude, longitude
     * and speed.
     */
    public void drawRoute(List<SelfServiceCarTrackTLocation> route) {
        List<GeoPoint> geoPoints = new ArrayList<>();
        // Removes the previous route, markers and arrow before anything is added, which keeps the
        // arrow-last order that the seek bar depends on.
        mapView.getOverlays().clear();
        // This first polyline is never added to the map; with color starting at 0 no band matches
        // on the first point, so a new visible polyline is always started there.
        Polyline polyline = new Polyline(mapView);
        polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
        polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
        polyline.setOnClickListener(new Polyline.OnClickListener() {
            @Override
            public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                return false;
            }
        });


        // Start values are the opposite extremes, so the first point sets both the minimum and the
        // maximum of each axis.
        double maxLat = -90;
        double minLat = 90;
        double minLng = 180;
        double maxLng = -180;
        int color = 0;
        // Colour bands follow each point's speed: up to 60 blue, up to 90 green, up to 120 yellow,
        // up to 150 red, above that dark gray. The point is first appended to the current polyline
        // and, when the band changes, also starts a new one. Neighbouring segments therefore share
        // a vertex and the line has no gaps. Example: speeds 50 then 70 give a blue line ending at
        // the second point and a green line starting at it. The loop includes the final
        // location, so that point is drawn and counted in the bounds as well.
        for (int i = 0; i < route.size(); i++) {
            SelfServiceCarTrackTLocation location = route.get(i);
            polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
            geoPoints.add(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));


            if (Double.parseDouble(location.getSpeed()) <= 60) {
                if (color != 1) {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.BLUE);
                color = 1;
            } else if (Double.parseDouble(location.getSpeed()) <= 90) {
                if (color != 2) {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.GREEN);
                color = 2;
            } else if (Double.parseDouble(location.getSpeed()) <= 120) {
                if (color != 3) {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.YELLOW);
                color = 3;
            } else if (Double.parseDouble(location.getSpeed()) <= 150) {
                if (color != 4) {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.RED);
                color = 4;
            } else {
                if (color != 5) {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.DKGRAY);
                color = 5;
            }
            maxLat = Math.max(Double.parseDouble(location.getLatitude()), maxLat);
            minLat = Math.min(Double.parseDouble(location.getLatitude()), minLat);
            minLng = Math.min(Double.parseDouble(location.getLongitude()), minLng);
            maxLng = Math.max(Double.parseDouble(location.getLongitude()), maxLng);
        }

        // Park markers go on after the polylines, so they draw above the route, and before the
        // arrow, so the arrow stays the last overlay.
        if (!direction.getEvents().isEmpty()) {
            buildIdleEvents(direction.getEvents());
            drawParkMarkers();
        }
        // The initial arrow sits on index size-2 and uses that point's angle.
        if (direction.getLocations().size()>1){
            showArrowAt(locations.size() - 2, Integer.parseInt(direction.getLocations().get(direction.getLocations().size()-2).getAngle()));
        }


        seekBar.setVisibility(View.VISIBLE);


        // SeekBar fires its listener only when the value changes, so if the previous progress was
        // not 0 this call makes the listener replace the arrow with one at the first point.
        seekBar.setProgress(0);
        seekBar.refreshDrawableState();
        // Pads each side by 0.01 degrees so end points are not at the screen edge; e.g. latitudes
        // 37.90 to 37.95 become a box from 37.89 to 37.96.
        BoundingBox bb = new BoundingBox(maxLat + 0.01, maxLng + 0.01, minLat - 0.01, minLng - 0.01);
        mapView.zoomToBoundingBox(bb, false);

    }

    /**
     * Below Lollipop it renders the wrapped vector arrow into a new ARGB_8888 bitmap of its
     * intrinsic size; on newer versions it decodes the marker_arrow mipmap instead. showArrowAt
     * calls this on every seek bar move, so each arrow gets its own bitmap.
     */
    public Bitmap createArrowBitmap() {
        // 1. Drawable'ı alın
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_red_arrow_up);

        // 2. Drawable'ı Bitmap'a dönüştürün
        Bitmap arrowBitmap;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate(); // Desteklenmeyen cihazlar için
            arrowBitmap = Bitmap.createBitmap(
                    wrappedDrawable.getIntrinsicWidth(),
                    wrappedDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(arrowBitmap);
            wrappedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            wrappedDrawable.draw(canvas);
        } else {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_arrow);
        }

        return arrowBitmap;
    }


    /**
     * Posts the vehicle id and the selected day's start and end text, then on success replaces
     * direction and locations and redraws the map, alarm badge and distance text. Callers show
     * loadingDialog first; every path through the handlers that completes without an exception
     * dismisses it.
     */
    public void fetchDirections() {
        String url = "https://portal.example/workflow/eprofil/vehicledirection";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The envelope is checked for an error flag first; its data field is
                        // parsed again as the direction model with the date format set in
                        // onCreate.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            direction = new SelfServiceDirection();
                            direction = gson.fromJson(generalResponse.getData(), SelfServiceDirection.class);
                            locations = direction.getLocations();
                            if (locations != null) {
                                if (!locations.isEmpty()) {
                                    // The maximum must be set before drawRoute, because drawRoute
                                    // resets progress to 0 and the listener indexes the location
                                    // list with the progress value.
                                    seekBar.setMax(locations.size() - 1);
                                    drawRoute(locations);
                                    // Moving to the last index fires the listener, which swaps the
                                    // arrow to the final point and shows that point's speed and
                                    // time.
                                    seekBar.setProgress(locations.size() - 1);
                                    seekBarLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // With no points the date label falls back to the selected
                                    // date, the seek bar row is hidden and every overlay is
                                    // removed before the map is centred on a fixed point.
                                    routeDateText.setText(dateTimeFormat.format(selectedDate));
                                    seekBar.setMax(1);
                                    seekBar.setProgress(0);
                                    seekBarLayout.setVisibility(View.GONE);
                                    mapView.getOverlays().clear();
                                    AppUtils.showMessage(SelfServiceVehicleTrack.this, "Rota Bulunamadı.");
                                    centerMap(Double.parseDouble("37.9722077"), Double.parseDouble("32.6230838"));
                                }
                                // A non-empty alarm list shows the badge with its count and opens
                                // the alarm dialog at once; an empty list hides the badge, and a
                                // null list leaves it as it was.
                                if (direction.getAlarms() != null){
                                    if (direction.getAlarms().isEmpty()) {
                                        alarmLayout.setVisibility(View.INVISIBLE);
                                    } else {
                                        alarmLayout.setVisibility(View.VISIBLE);
                                        alarmCountText.setText(String.valueOf(direction.getAlarms().size()));

                                        alarmAdapter = new AlarmAdapter(direction.getAlarms(), null);
                                        showAlarmDialog();
                                    }
                                }
                                // Distance and fuel are formatted into one string resource with
                                // two placeholders.
                                totalKmText.setText(getString(R.string.selfServiceCarTrackTotalKm, String.valueOf(direction.getTotalDistance()), String.valueOf(direction.getFuelCons())));
                            } else {
                                centerMap(Double.parseDouble("37.9722077"), Double.parseDouble("32.6230838"));
                            }
                        } else {
                            Toast.makeText(SelfServiceVehicleTrack.this, generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Dismissed for both the error-flag and success paths, so the blocking
                        // dialog never outlives a parsed reply.
                        loadingDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelfServiceVehicleTrack.this, "Bağlantı Hatası", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject object = new JsonObject();
                object.addProperty("vehicleId", vehicle.getVehicleId());
                // The two formats print the selected day with fixed 00:00 and 23:59 times, so the
                // request covers that whole calendar day.
                object.addProperty("sdate", startDateFormat.format(selectedDate));
                object.addProperty("edate", endDateFormat.format(selectedDate));
                String requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        RequestSingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Turns raw track events into idle periods: a start code with property "0" opens a new period
     * at the event's location, any other property closes the latest period and computes its
     * duration. Events with other property ids are skipped by the switch.
     */
    public void buildIdleEvents(List<SelfServiceTrackEvents> events) {
        idleEvents.clear();
        for (SelfServiceTrackEvents event : events) {
            switch (event.getPropertyId()) {
                case startEventCode:
                    if (event.getProperty().equals("0")) {
                        IdleEvent idleEvent = new IdleEvent();
                        idleEvent.setStart(event.getLocation());
                        idleEvents.add(idleEvent);
                    } else {
                        // A closing event with no open period is ignored; a second closing event
                        // overwrites the finish and duration of the same latest period.
                        if (!idleEvents.isEmpty()) {
                            IdleEvent idleEvent = idleEvents.get(idleEvents.size() - 1);
                            idleEvent.setFinish(event.getLocation());
                            idleEvent.setDuration(formatDuration(idleEvent.getFinish().getGpsTime(), idleEvent.getStart().getGpsTime()));
                        }
                    }
                    break;
            }
        }
        // When the latest period is still open, it is closed with a copy of its start location
        // stamped with the current time, so a vehicle still parked shows idle time up to now, e.g.
        // parked for 45 minutes gives "45 dakika ".
        if (!idleEvents.isEmpty()) {
            IdleEvent idleEvent = idleEvents.get(idleEvents.size() - 1);
            if (idleEvent.getFinish() == null) {
                SelfServiceCarTrackTLocation copy = idleEvent.getStart();
                SelfServiceCarTrackTLocation finishPoint = new SelfServiceCarTrackTLocation();
                finishPoint.setLatitude(copy.getLatitude());
                finishPoint.setLongitude(copy.getLongitude());
                finishPoint.setAltitude(copy.getAltitude());
                finishPoint.setSpeed(copy.getSpeed());
                finishPoint.setGpsTime(new Date());
                finishPoint.setFrmgpsTime(null);
                finishPoint.setAngle(copy.getAngle());

                idleEvent.setFinish(finishPoint);
                idleEvent.setDuration(formatDuration(idleEvent.getFinish().getGpsTime(), idleEvent.getStart().getGpsTime()));
            }
        }
    }

    /**
     * Centres immediately but sets zoom level 7 one second later; the Handler is bound to the
     * calling thread's looper, which is the main thread here.
     */
    public void centerMap(double latitude, double longitude) {
        mapController.setCenter(new GeoPoint(latitude, longitude));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.setZoom(7);
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(1);

        Configuration.getInstance().setUserAgentValue(getPackageName());

        setContentView(R.layout.fragment_filo_track);
        // Runs before the map view is configured below, so the tile cache and zoom settings are
        // applied on top of the reloaded osmdroid configuration.
        resetSettings(this);

        if (alarmDialog == null) {
            initAlarmDialog();
        }

        this.hideKeyboard(this);
        idleEvents = new ArrayList<>();
        locations = new ArrayList<>();
        // The pattern has a literal 'Z', so Gson reads server timestamps without applying a zone
        // offset; the device's default zone is used.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        // Digits and spaces in a SimpleDateFormat pattern are copied literally, so these always
        // print 00:00 and 23:59 after the date.
        startDateFormat = new SimpleDateFormat("dd/MM/yyyy 00:00", Locale.US);
        endDateFormat = new SimpleDateFormat("dd/MM/yyyy 23:59", Locale.US);
        selectedDate = new Date();
        alarmLayout = findViewById(R.id.flAlarmLayout);
        alarmCountText = findViewById(R.id.tvAlarmCount);
        totalKmText = findViewById(R.id.tvTotalKM);
        seekBarLayout = findViewById(R.id.seekbarLayout);
        imageProgress = findViewById(R.id.imageprogress);
        topLayout = findViewById(R.id.topLayout);
        TextView plateAndPersonText = findViewById(R.id.tvPlateAndRespPerson);
        TextView modelText = findViewById(R.id.tvModel);
        vehicleImage = findViewById(R.id.ivVehicleImage);


        mapView = findViewById(R.id.mapview);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        mapView.setMaxZoomLevel(20.0);
        mapView.getTileProvider().clearTileCache();
        mapController = (MapController) mapView.getController();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The launching intent must carry the vehicle as JSON under "vehicle": the code below
            // dereferences vehicle without a null check.
            vehicle = new Gson().fromJson(getIntent().getExtras().getString("vehicle"), VehTrackVehicle.class);
        }

        initLoadingDialog();
        initPhotoDialog();

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Araç İzleme");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        plateAndPersonText.setText(vehicle.getPlate().concat(" (").concat(vehicle.getPerson()).concat(")"));
        modelText.setText(vehicle.getName());
        System.out.println("Image Id: " + vehicle.getImageId());

        vehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vehicleBitmap != null) {
                    showPhotoDialog();
                }
            }
        });

        // Any scroll or zoom of the map shows or hides the top sheet depending on whether the seek
        // bar is being dragged; returning false lets other listeners see the event.
        mapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                toggleTopSheet(touching);
                return false;
            }


            @Override
            public boolean onZoom(ZoomEvent event) {
                // The first zoom comes from the initial route fit or centerMap; the top sheet is
                // shown 200 ms later and later zooms follow touching.
                if (firstLoad) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleTopSheet(true);
                            firstLoad = false;
                        }
                    }, 200);

                } else {
                    toggleTopSheet(touching);
                }
                return false;
            }
        });
        // date picker dialog
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int monthOfYear = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DATE);
        // Choosing a date stores it, shows the loading dialog and fetches that day's route; the
        // picker is created once and reopened by tapping the date label.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The new calendar keeps the current time of day, which does not matter because
                // the request formats print fixed times.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, monthOfYear);
                selectedCalendar.set(Calendar.DATE, dayOfMonth);
                long newDateMillis = selectedCalendar.getTimeInMillis();
                selectedDate = new Date(newDateMillis);
                loadingDialog.show();
                fetchDirections();
            }
        }, year, monthOfYear, dayOfMonth);
        // Only today and up to three months back can be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        Calendar threeMonthsAgo = Calendar.getInstance();
        threeMonthsAgo.add(Calendar.MONTH, -3);
        datePickerDialog.getDatePicker().setMinDate(threeMonthsAgo.getTimeInMillis());
        speedText = findViewById(R.id.speedtext);
        routeDateText = findViewById(R.id.routedate);
        routeDateText.setText(dateTimeFormat.format(selectedDate));
        routeDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        seekBar = findViewById(R.id.seekbar);
        seekBar.setVisibility(View.GONE);
        // Moving the seek bar shows the speed and time of that route point and swaps the arrow to
        // it. Any exception, such as a progress value beyond the current list, is caught and
        // reported with a generic message instead of crashing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (direction.getLocations().size()>0){
                        if (direction.getLocations() == null) return;
                        speedText.setText("Hız : " + direction.getLocations().get(progress).getSpeed() + " km/h");
                        routeDateText.setText(dateTimeFormat.format(direction.getLocations().get(progress).getGpsTime()));
                        if (mapView.getOverlays().size()>0){
                            // Removes the previous arrow, which drawRoute and showArrowAt keep as
                            // the last overlay.
                            mapView.getOverlays().remove(mapView.getOverlays().size() - 1);
                        }
                        showArrowAt(progress, Integer.parseInt(direction.getLocations().get(progress).getAngle()));
                    }
                }catch (Exception ex){
                    AppUtils.showMessage(SelfServiceVehicleTrack.this, "Hata Oluştu. Lütfen Tekrar Deneyiniz.");
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                touching = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                touching = false;
            }
        });


        // The persistent sheet starts hidden and is shown again by toggleTopSheet(true), which the
        // directions button also calls.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        findViewById(R.id.fab_directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopSheet(true);
            }
        });

        // Reopens the alarm dialog with the adapter from the last response.
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmDialog();
            }
        });

        // Everything route-related starts hidden until fetchDirections and the map listener reveal
        // it.
        seekBarLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        loadingDialog.show();
        fetchDirections();
        // An image id of 0 skips the request and reveals the image view straight away so the
        // progress view does not stay visible.
        if (vehicle.getImageId() != 0) {
            loadVehicleImage();
        } else {
            imageProgress.setVisibility(View.GONE);
            vehicleImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only requests tagged MEP_WF are cancelled; in this class that is the vehicle image
        // request.
        RequestSingleton.getInstance(this).cancelAll("MEP_WF");
    }

    /**
     * Adds one overlay with a parking marker at the start of each idle event whose start
     * coordinates are not empty. markedEvents is filled in the same order as the items, so a
     * tapped item index selects its event.
     */
    public void drawParkMarkers() {

        ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<>();
        final ArrayList<IdleEvent> markedEvents = new ArrayList<>();

        // One drawable instance is shared by every marker in this overlay.
        Drawable startMarker = getResources()
                .getDrawable(R.drawable.ic_park_marker);
        for (int i = 0; i < idleEvents.size(); i++) {
            if (!idleEvents.get(i).getStart().getLatitude().equals("") && idleEvents.get(i).getStart().getLatitude() != null &&
                    !idleEvents.get(i).getStart().getLongitude().equals("") && idleEvents.get(i).getStart().getLongitude() != null) {
                final GeoPoint mapPoint = new GeoPoint(Double.parseDouble(idleEvents.get(i).getStart().getLatitude()), Double.parseDouble(idleEvents.get(i).getStart().getLongitude()));
                OverlayItem startPoint = new OverlayItem("", "", mapPoint);
                startPoint.setMarker(startMarker);
                anotherOverlayItemArray.add(startPoint);
                markedEvents.add(idleEvents.get(i));

            }
        }


        ItemizedOverlayWithFocus anotherItemizedIconOverlay =
                new ItemizedOverlayWithFocus<>(this, anotherOverlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    // Long presses are not consumed, so they pass through to other overlays and
                    // the map.
                    public boolean onItemLongPress(final int index, final OverlayItem item) {

                        return false;
                    }

                    // The tapped index is used on the events that produced a marker, so it always
                    // matches the tapped marker.
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        showIdleEventSheet(markedEvents.get(index));
                        return false;
                    }
                });


        // Taps do not give items focus, so tapping opens the event sheet without the overlay's
        // focus popup.
        anotherItemizedIconOverlay.setFocusItemsOnTap(false);
        mapView.getOverlays().add(anotherItemizedIconOverlay);
    }

}
