/*
 * Stand-in for Google Direction library (com.akexorcist:google-direction-library, not served by any
 * registry here; the real one asks Google's Directions API, which is not reachable here): 
 * a directions request built from a key, an origin and a destination. It answers from the two
 * points alone: one route along the straight line between them, its length from the great-circle
 * distance and its duration at an assumed average road speed of 50 km/h. The answer comes on the
 * main thread, after the caller's current work, as a network answer would.
 */
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Locale;

public class GoogleDirection {
    private static final double EARTH_RADIUS_M = 6371000d;
    private static final double AVERAGE_SPEED_M_PER_S = 50000d / 3600d;

    private final String serverKey;
    private LatLng origin;
    private LatLng destination;

    private GoogleDirection(String serverKey) {
        this.serverKey = serverKey;
    }

    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection(serverKey);
    }

    public GoogleDirection from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public void execute(final DirectionCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (origin == null || destination == null) {
                callback.onDirectionFailure(new IllegalStateException("Origin and destination are needed"));
                return;
            }
            long meters = Math.round(distance(origin, destination));
            long seconds = Math.round(meters / AVERAGE_SPEED_M_PER_S);
            Route.Leg leg = new Route.Leg(new Route.Info(meters, distanceText(meters)), new Route.Info(seconds, durationText(seconds)));
            Route route = new Route(Arrays.asList(leg), Arrays.asList(origin, destination));
            String raw = String.format(Locale.US, "{\"status\":\"OK\",\"distance\":%d,\"duration\":%d}", meters, seconds);
            callback.onDirectionSuccess(new Direction(Direction.STATUS_OK, Arrays.asList(route)), raw);
        });
    }

    /** Great-circle distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /** "850 m" below a kilometre, else "12.3 km". */
    static String distanceText(long meters) {
        return meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000d);
    }

    /** "1 min", "25 mins", "1 hour 5 mins", "3 hours 1 min". */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60d));
        long hours = minutes / 60;
        minutes %= 60;
        String m = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return m;
        }
        String h = hours + (hours == 1 ? " hour" : " hours");
        return minutes == 0 ? h : h + " " + m;
    }
}
