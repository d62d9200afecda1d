/*
 * Reacts to taps on the location map. The tapped point becomes the new latitude and longitude
 * text, the single marker is created or moved there, and the address field is filled by reverse
 * geocoding. It shares the marker and camera holders with LocationMapReadyCallback, which created
 * them, so a marker placed during map setup is moved rather than duplicated.
 */
package app.selfservice;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

class LocationMapClickListener implements GoogleMap.OnMapClickListener {

    final LocationMapReadyCallback readyCallback;
    final Marker[] markerHolder;
    final GoogleMap googleMap;
    final MarkerOptions options;
    final CameraPosition[] positions;

    LocationMapClickListener(LocationMapReadyCallback readyCallback, Marker[] markerHolder, GoogleMap googleMap, MarkerOptions options, CameraPosition[] positions) {
        this.readyCallback = readyCallback;
        this.markerHolder = markerHolder;
        this.googleMap = googleMap;
        this.options = options;
        this.positions = positions;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        readyCallback.latitudeText.setText(String.valueOf(latLng.latitude));
        readyCallback.longitudeText.setText(String.valueOf(latLng.longitude));

        // On the first tap with no marker yet, it adds a draggable marker and animates to zoom
        // level 12. Later taps only move the marker and pan, keeping the current zoom.
        if (markerHolder[0] == null) {
            markerHolder[0] = googleMap.addMarker(options.position(latLng).draggable(true));
            positions[0] = new CameraPosition.Builder().target(latLng).zoom(12).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(positions[0]));
        } else {
            markerHolder[0].setPosition(latLng);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
        List<Address> addresses;
        try {
            Geocoder gcd = new Geocoder(readyCallback.dialogListener.hub.getActivity(), Locale.getDefault());
            // Asks for at most one address at the tapped point. An empty list leaves the address
            // field as it was and only logs.
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);

            if (addresses.isEmpty()) {
                System.out.println("Waiting for Location");
            } else {
                if (addresses.size() > 0) {
                    // The address reads feature, postal code, sub-admin area, admin area, then
                    // country; with parts A to E it becomes "A, B, C/ D/ E", and any missing part
                    // prints as "null".
                    readyCallback.addressText.setText(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getSubAdminArea() + "/ " + addresses.get(0).getAdminArea() + "/ " + addresses.get(0).getCountryName());
                    System.out.println(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getSubAdminArea() + "/ " + addresses.get(0).getAdminArea() + "/ " + addresses.get(0).getCountryName());
                }
            }
        } catch (Exception e) {
            // Any failure of the lookup, such as an IOException from the geocoder, is printed, and
            // the coordinates stay filled in without an address.
            e.printStackTrace();
        }
    }

}
