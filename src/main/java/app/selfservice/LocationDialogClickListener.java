/*
 * Opens a map dialog for choosing a location, but only once the app holds a location permission.
 * It seeds the three one-element arrays and the text fields from the given post, wires the accept
 * button to LocationAcceptListener and the map to LocationMapReadyCallback, and drives the MapView
 * lifecycle by hand. The arrays act as out-parameters: they are the caller's own objects, and
 * LocationAcceptListener writes the final values into their first slot.
 */
package app.selfservice;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import valvotec.mepsanwflow.R;
import valvotec.model.Post;

class LocationDialogClickListener implements View.OnClickListener {

    final HubFragment hub;
    final Post post;
    /**
     * One-element holders shared with the caller. Slot 0 carries latitude, longitude and address
     * as strings, and a non-null addresses[0] tells LocationMapReadyCallback to reuse these
     * values.
     */
    final String[] latitudes;
    final String[] longitudes;
    final String[] addresses;
    final Dialog parentDialog;

    LocationDialogClickListener(HubFragment hub, Post post, String[] latitudes, String[] longitudes, String[] addresses, Dialog parentDialog) {
        this.hub = hub;
        this.post = post;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.addresses = addresses;
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(View view) {
        // Only when neither fine nor coarse location is granted does it ask for both, with request
        // code 3. It then returns without opening the map, so the user has to tap again once
        // permission is given.
        if (ContextCompat.checkSelfPermission(hub.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(hub.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(hub.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
            return;
        }
        Dialog locationDialog = new Dialog(hub.getActivity());
        locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationDialog.setContentView(R.layout.dialog_maps);
        locationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final AppCompatEditText editLongtitude = locationDialog.findViewById(R.id.locationLongtitude);
        final AppCompatEditText editLatitude = locationDialog.findViewById(R.id.locationLatitude);
        final AppCompatEditText editAddress = locationDialog.findViewById(R.id.locationAdress);

        // For an existing post, its saved coordinates and name fill both the fields and the
        // arrays, so the map opens on the stored point. With a null post, the arrays keep whatever
        // the caller put in them.
        if (post != null) {
            editLongtitude.setText(post.getPostLocationLongitude());
            editLatitude.setText(post.getPostLocationLatitude());
            editAddress.setText(post.getPostLocationName());
            latitudes[0] = post.getPostLocationLatitude();
            longitudes[0] = post.getPostLocationLongitude();
            addresses[0] = post.getPostLocationName();
        }

        locationDialog.findViewById(R.id.btn_accept).setOnClickListener(new LocationAcceptListener(this, locationDialog, editLatitude, editLongtitude, editAddress));

        MapView parentMapView = parentDialog.findViewById(R.id.mapView);
        // Initialises the Maps SDK before the MapView is created, so factories such as
        // CameraUpdateFactory can be used.
        MapsInitializer.initialize(hub.getActivity());

        MapView mapView = locationDialog.findViewById(R.id.mapView);
        // A MapView inside a Dialog gets no lifecycle calls of its own, so onCreate and onResume
        // are forwarded here by hand, and onPause and onDestroy when the dialog is dismissed.
        mapView.onCreate(locationDialog.onSaveInstanceState());
        mapView.onResume();
        locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mapView.onPause();
                mapView.onDestroy();
            }
        });


        // Sizes the dialog window to its content and centres it. The current attributes are copied
        // first, so other window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(locationDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        locationDialog.getWindow().setAttributes(lp);

        // The map is requested before the dialog is shown. onMapReady places the marker and
        // installs the tap handler once the map has loaded.
        mapView.getMapAsync(new LocationMapReadyCallback(this, editAddress, editLongtitude, editLatitude));
        locationDialog.show();
    }

}
