/*
 * Sets up the location map once it is ready. It chooses a starting point, drops a draggable marker
 * when it has real coordinates, fills the three text fields, and hands the marker holder, marker
 * options and camera holder to a LocationMapClickListener for later taps. The starting point comes
 * from the caller's arrays when an address is already known; otherwise it comes from the device's
 * last known location, and failing that from fixed fallback coordinates. The one-element Marker
 * and CameraPosition arrays let the click listener replace their contents after this method
 * returns.
 */
package app.selfservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

class LocationMapReadyCallback implements OnMapReadyCallback {

    final LocationDialogClickListener dialogListener;
    final AppCompatEditText addressText;
    final AppCompatEditText longitudeText;
    final AppCompatEditText latitudeText;

    LocationMapReadyCallback(LocationDialogClickListener dialogListener, AppCompatEditText addressText, AppCompatEditText longitudeText, AppCompatEditText latitudeText) {
        this.dialogListener = dialogListener;
        this.addressText = addressText;
        this.longitudeText = longitudeText;
        this.latitudeText = latitudeText;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // setMyLocationEnabled needs one of these permissions. Without either, the method returns
        // early, so the map gets no marker and no tap handler.
        if (ContextCompat.checkSelfPermission(dialogListener.hub.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(dialogListener.hub.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);

        Marker[] markerHolder = new Marker[1];
        final MarkerOptions options = new MarkerOptions();
        LatLng latLng;

        // A non-null address is taken to mean stored coordinates exist. Both coordinate strings
        // must then parse as doubles, since Double.parseDouble throws on null or non-numeric text.
        if (dialogListener.addresses[0] != null) {
            latLng = new LatLng(Double.parseDouble(dialogListener.latitudes[0]), Double.parseDouble(dialogListener.longitudes[0]));
            options.position(latLng).draggable(true);
            markerHolder[0] = googleMap.addMarker(options);
            addressText.setText(dialogListener.addresses[0]);
            longitudeText.setText(dialogListener.longitudes[0]);
            latitudeText.setText(dialogListener.latitudes[0]);
        } else {
            LocationManager locationManager = (LocationManager) dialogListener.hub.getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            if (locationManager != null) {
                // With enabledOnly false, getBestProvider may name a disabled provider. In that
                // case getLastKnownLocation can return null, and the fallback coordinates below
                // are used.
                Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                if (location != null) {
                    double lati = location.getLatitude();
                    double lng = location.getLongitude();
                    latLng = new LatLng(lati, lng);
                    options.position(latLng).draggable(true);
                    markerHolder[0] = googleMap.addMarker(options);
                    latitudeText.setText(String.valueOf(lati));
                    longitudeText.setText(String.valueOf(lng));
                    List<Address> addresses;
                    try {
                        Geocoder gcd = new Geocoder(dialogListener.hub.getActivity(), Locale.getDefault());
                        // This is the same single-result reverse lookup and address format as in
                        // LocationMapClickListener. A failure leaves only the coordinates filled.
                        addresses = gcd.getFromLocation(lati, lng, 1);

                        if (addresses.isEmpty()) {
                            System.out.println("Waiting for Location");
                        } else {
                            if (addresses.size() > 0) {
                                addressText.setText(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getSubAdminArea() + "/ " + addresses.get(0).getAdminArea() + "/ " + addresses.get(0).getCountryName());
                                System.out.println(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getSubAdminArea() + "/ " + addresses.get(0).getAdminArea() + "/ " + addresses.get(0).getCountryName());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no known location, the camera goes to fixed coordinates and no marker
                    // is added, so the first tap creates one.
                    latLng = new LatLng(37.8905662, 32.502175);
                }
            } else {
                latLng = new LatLng(37.8905662, 32.502175);
            }
        }
        // Built with zoom 4 and shared with the click listener, which overwrites slot 0 when its
        // first tap creates the marker.
        CameraPosition[] cameraPostion = new CameraPosition[1];
        cameraPostion[0] = new CameraPosition.Builder().target(latLng).zoom(4).build();
        // Centres the camera on the start point without changing zoom. It then animates a zoom to
        // level 15 with a duration argument of 2 milliseconds.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2, null);
        // Tap handling is installed last, once the marker holder reflects the starting marker, if
        // one was added.
        googleMap.setOnMapClickListener(new LocationMapClickListener(this, markerHolder, googleMap, options, cameraPostion));
    }

}
