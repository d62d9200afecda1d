/*
 * Places one marker for a customer on a map. onCreateView parses the coordinates from the
 * arguments, then getMapAsync adds the marker and zooms in once the map is ready. The fragment
 * forwards its lifecycle calls to the MapView, which needs them to draw and to release its
 * resources.
 */
package app.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import base.BaseActivity;
import valvotec.mepsanwflow.R;

/**
 * Shows a customer's location on a map: one marker, titled with the customer's name, at the
 * "latitude" and "longtitude" arguments (text, as CustomerGeneralFragment passes them).
 */
public class CustomerMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_map, container, false);
        // Read without a null check, so the fragment must be created with arguments holding
        // customerName, latitude and longtitude.
        final String customerName = getArguments().getString("customerName");

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(customerName);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        mapView = rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // A failure here is only logged, and the map request below still goes ahead.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both strings must parse as numbers. Null or non-numeric text throws here, and the view
        // is then not created.
        final LatLng location = new LatLng(Double.parseDouble(getArguments().getString("latitude")),
                Double.parseDouble(getArguments().getString("longtitude")));
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.addMarker(new MarkerOptions().position(location).title(customerName));
                // Zoom level 15 centres the camera on the marker at street scale.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null after destroy, so onLowMemory skips the map once the view is gone.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
