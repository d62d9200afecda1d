/*
 * Maps the current user's own location. onCreate restores the user from Gson JSON. onCreateView
 * creates the MapView and starts loadLocation, which posts the user's person code and, when the
 * profile holds coordinates that parse, marks them once the map is ready. A close button pops this
 * fragment off the back stack, and the lifecycle overrides forward to the MapView.
 */
package app.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.ProfileDetail;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * The profile's location icon: reads the user's profile (argument "user") through profiledetail
 * and marks its latitude/longitude on a map. A profile without coordinates gets a message.
 */
public class ProfileMapFragment extends Fragment {

    private final Gson gson = new Gson();
    private User user;
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Null without arguments; getBody then sends a null personCode.
            user = gson.fromJson(getArguments().getString("user"), User.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_map, container, false);
        mapView = view.findViewById(R.id.profileMapView);
        // The MapView gets onCreate here, before the response handler can call getMapAsync on it.
        mapView.onCreate(savedInstanceState);
        view.findViewById(R.id.profileMapClose).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        loadLocation();
        return view;
    }

    private void loadLocation() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/profiledetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is dropped if the fragment has left its activity before it
                        // arrived.
                        if (getActivity() == null) return;
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        ProfileDetail detail = result.isHasError() ? null : gson.fromJson(result.getData(), ProfileDetail.class);
                        Profile profile = detail == null ? null : detail.getCurrentUser();
                        // An error flag, a missing current user or coordinates that fail to parse
                        // all leave position null and lead to the same message.
                        LatLng position = profile == null ? null : toLatLng(profile.getLatitude(), profile.getLongitude());
                        if (position == null) {
                            AppUtils.showInfoSnackbar(getActivity(), "Konum bilgisi bulunamadı.");
                            return;
                        }
                        // The marker is added only once the map is ready, using the position and
                        // profile captured from this response.
                        mapView.getMapAsync(map -> {
                            map.addMarker(new MarkerOptions().position(position).title(profile.getName()));
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                // Sends a JSON null when no user was restored.
                body.addProperty("personCode", user == null ? null : user.getPersonCode());
                String requestBody = body.toString();
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Null unless both strings parse as coordinates. */
    static LatLng toLatLng(String latitude, String longitude) {
        try {
            // Spaces are trimmed first, so " 41.5 " parses. A null string throws on trim and is
            // caught like bad text. Values out of range are clamped or wrapped by LatLng, not
            // rejected.
            return new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the map before the fragment's own pause, in the reverse order of onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before the fragment's view, which it belongs to, is torn down.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
