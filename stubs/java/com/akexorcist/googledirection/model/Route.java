/*
 * Stand-in for Google Direction library (com.akexorcist:google-direction-library, not served by any
 * registry here; the real one asks Google's Directions API, which is not reachable here): 
 * one route: its legs (distance and duration) and the points of its line.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    private final List<Leg> legList;
    private final Polyline overviewPolyline;

    public Route(List<Leg> legList, List<LatLng> points) {
        this.legList = legList;
        this.overviewPolyline = new Polyline(points);
    }

    public List<Leg> getLegList() {
        return legList;
    }

    public Polyline getOverviewPolyline() {
        return overviewPolyline;
    }

    /** A part of the route between two stops. */
    public static class Leg {
        private final Info distance;
        private final Info duration;

        public Leg(Info distance, Info duration) {
            this.distance = distance;
            this.duration = duration;
        }

        public Info getDistance() {
            return distance;
        }

        public Info getDuration() {
            return duration;
        }
    }

    /** A measured value (metres or seconds) and its text. */
    public static class Info {
        private final long value;
        private final String text;

        public Info(long value, String text) {
            this.value = value;
            this.text = text;
        }

        public long getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /** The route's line. */
    public static class Polyline {
        private final List<LatLng> points;

        Polyline(List<LatLng> points) {
            this.points = points;
        }

        public List<LatLng> getPointList() {
            return points;
        }
    }
}
