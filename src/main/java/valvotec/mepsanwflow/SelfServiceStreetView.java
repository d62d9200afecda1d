package valvotec.mepsanwflow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Street view at a place (extras latitude, longitude; title shown in the action bar): opened from
 * the fleet map's vehicle sheet and from an idle event of a vehicle's route.
 */
public class SelfServiceStreetView extends AppCompatActivity {

    private StreetViewPanoramaView panoramaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        LatLng place = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        panoramaView = new StreetViewPanoramaView(this);
        panoramaView.onCreate(savedInstanceState);
        setContentView(panoramaView);
        panoramaView.getStreetViewPanoramaAsync(panorama -> panorama.setPosition(place));
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaView.onResume();
    }

    @Override
    protected void onPause() {
        panoramaView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        panoramaView.onDestroy();
        super.onDestroy();
    }
}
