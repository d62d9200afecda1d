/*
 * Stand-in for the Google Maps map service (play-services-maps), which draws through Google Play
 * services on the device, a host that can't run here: under Robolectric MapView.getMapAsync never
 * calls back. These Robolectric shadows (declared in robolectric.properties) let the app's map code
 * run as on a device, drawing nothing: getMapAsync hands its callback (on the main looper, as a
 * device does once the map is ready) a GoogleMap that keeps the markers (title, tag, position),
 * circles, polylines and camera position the code sets, and answers what the code asks of them;
 * CameraUpdateFactory and BitmapDescriptorFactory work without Play services. A test taps the map
 * as a user would through the map's stand-in (MapStandIn.map(mapView)): clickMarker, clickInfoWindow
 * and clickMap reach the code's listeners.
 */
package standin.google;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class MapStandIn {

    private MapStandIn() {
    }

    /** The map a MapView handed to the code, or null while none was asked for. */
    public static GoogleMapShadow map(MapView view) {
        GoogleMap map = ((MapViewShadow) Shadow.extract(view)).map;
        return map == null ? null : Shadow.extract(map);
    }

    /** MapView: the map is ready at once; Play services' loader (and its "get Play services" view) stays out. */
    @Implements(value = MapView.class, isInAndroidSdk = false)
    public static class MapViewShadow extends org.robolectric.shadows.ShadowViewGroup {
        private GoogleMap map;

        @Implementation
        protected void onCreate(Bundle state) {
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = new GoogleMap(null);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /** GoogleMap: keeps what the code adds and sets, and passes a test's taps to the code's listeners. */
    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class GoogleMapShadow {
        private final List<Marker> markers = new ArrayList<>();
        private final List<Circle> circles = new ArrayList<>();
        private final List<Polyline> polylines = new ArrayList<>();
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        private final Map<String, Object> uiSettings = new HashMap<>();
        private boolean myLocation;
        private GoogleMap.OnMapClickListener mapClick;
        private GoogleMap.OnInfoWindowClickListener infoWindowClick;
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;
        private Marker infoWindowMarker;
        private View infoWindow;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = new Marker(null);
            MarkerShadow m = Shadow.extract(marker);
            m.map = this;
            m.position = options.getPosition();
            m.title = options.getTitle();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            Circle circle = new Circle(null);
            CircleShadow c = Shadow.extract(circle);
            c.map = this;
            c.radius = options.getRadius();
            circles.add(circle);
            return circle;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            Polyline polyline = new Polyline(null);
            PolylineShadow p = Shadow.extract(polyline);
            p.points = new ArrayList<>(options.getPoints());
            polylines.add(polyline);
            return polyline;
        }

        @Implementation
        protected void clear() {
            markers.clear();
            circles.clear();
            polylines.clear();
            infoWindowMarker = null;
            infoWindow = null;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            camera = CameraUpdateFactoryShadow.move(update).apply(camera);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
            animateCamera(update, 0, callback);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            moveCamera(update);
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Implementation
        public CameraPosition getCameraPosition() {
            return camera;
        }

        /** UiSettings keep the flags the code sets. */
        @Implementation
        protected UiSettings getUiSettings() {
            IUiSettingsDelegate settings = (IUiSettingsDelegate) Proxy.newProxyInstance(IUiSettingsDelegate.class.getClassLoader(),
                    new Class<?>[]{IUiSettingsDelegate.class}, (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.startsWith("set")) {
                            uiSettings.put(name.substring(3), args[0]);
                            return null;
                        }
                        return name.startsWith("is") ? uiSettings.getOrDefault(name.substring(2), false) : null;
                    });
            return ReflectionHelpers.callConstructor(UiSettings.class, ClassParameter.from(IUiSettingsDelegate.class, settings));
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            myLocation = enabled;
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
            mapClick = listener;
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClick = listener;
        }

        @Implementation
        protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        public List<Marker> markers() {
            return new ArrayList<>(markers);
        }

        public List<Circle> circles() {
            return new ArrayList<>(circles);
        }

        public List<Polyline> polylines() {
            return new ArrayList<>(polylines);
        }

        /** The info window's view the code's adapter made for the tapped marker, or null. */
        public View infoWindow() {
            return infoWindow;
        }

        /** A tap on the map where no marker is: the info window closes and the code's listener hears of it. */
        public void clickMap(LatLng point) {
            infoWindowMarker = null;
            infoWindow = null;
            if (mapClick != null) {
                mapClick.onMapClick(point);
            }
        }

        /** A tap on a marker: the camera moves to the marker and its info window opens, as on a device. */
        public void clickMarker(Marker marker) {
            if (!markers.contains(marker)) {
                throw new IllegalArgumentException("no such marker on the map");
            }
            camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
            showInfoWindow(marker);
        }

        /** A tap on the open info window. */
        public void clickInfoWindow() {
            if (infoWindowMarker == null) {
                throw new IllegalStateException("no info window is open");
            }
            if (infoWindowClick != null) {
                infoWindowClick.onInfoWindowClick(infoWindowMarker);
            }
        }

        private void showInfoWindow(Marker marker) {
            if (infoWindowAdapter == null && marker.getTitle() == null) {
                return; // a device opens none for a marker without a title
            }
            infoWindowMarker = marker;
            infoWindow = null;
            if (infoWindowAdapter != null) {
                infoWindow = infoWindowAdapter.getInfoWindow(marker);
                if (infoWindow == null) {
                    infoWindow = infoWindowAdapter.getInfoContents(marker);
                }
            }
        }
    }

    /** Marker: its position, title and tag. */
    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class MarkerShadow {
        @RealObject
        private Marker real;
        private GoogleMapShadow map;
        private LatLng position;
        private String title;
        private Object tag;

        @Implementation
        protected void __constructor__(com.google.android.gms.internal.maps.zzx delegate) {
        }

        @Implementation
        public boolean equals(Object other) {
            return real == other;
        }

        @Implementation
        public int hashCode() {
            return System.identityHashCode(real);
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
        }

        @Implementation
        protected void remove() {
            map.markers.remove(real);
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /** Circle: its radius. */
    @Implements(value = Circle.class, isInAndroidSdk = false)
    public static class CircleShadow {
        @RealObject
        private Circle real;
        private GoogleMapShadow map;
        private double radius;

        @Implementation
        protected void __constructor__(com.google.android.gms.internal.maps.zzl delegate) {
        }

        @Implementation
        public boolean equals(Object other) {
            return real == other;
        }

        @Implementation
        public int hashCode() {
            return System.identityHashCode(real);
        }

        @Implementation
        protected double getRadius() {
            return radius;
        }

        @Implementation
        protected void remove() {
            map.circles.remove(real);
        }
    }

    /** Polyline: its points. */
    @Implements(value = Polyline.class, isInAndroidSdk = false)
    public static class PolylineShadow {
        private List<LatLng> points;

        @Implementation
        protected void __constructor__(com.google.android.gms.internal.maps.zzad delegate) {
        }

        @Implementation
        protected List<LatLng> getPoints() {
            return new ArrayList<>(points);
        }
    }

    /**
     * CameraUpdateFactory: each update is the change it makes to the camera position (a map drawn
     * nowhere has no size, so bounds keep the zoom and centre the camera).
     */
    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class CameraUpdateFactoryShadow {

        private static CameraUpdate update(UnaryOperator<CameraPosition> move) {
            return ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(com.google.android.gms.dynamic.IObjectWrapper.class, ObjectWrapper.wrap(move)));
        }

        @SuppressWarnings("unchecked")
        static UnaryOperator<CameraPosition> move(CameraUpdate update) {
            return (UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update.zza()); // zza(): the update's wrapped value
        }

        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) {
            return update(c -> position);
        }

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            return update(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update(c -> new CameraPosition(bounds.getCenter(), c.zoom, c.tilt, c.bearing));
        }

        @Implementation
        protected static CameraUpdate zoomTo(float zoom) {
            return update(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
        }
    }

    /** BitmapDescriptorFactory: a default marker keeps its hue. */
    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class BitmapDescriptorFactoryShadow {

        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            return new BitmapDescriptor(ObjectWrapper.wrap(hue));
        }
    }
}
