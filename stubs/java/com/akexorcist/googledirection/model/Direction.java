/*
 * Stand-in for Google Direction library (com.akexorcist:google-direction-library, not served by any
 * registry here; the real one asks Google's Directions API, which is not reachable here): 
 * the answer: its status and routes.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

public class Direction {
    public static final String STATUS_OK = "OK";

    private final String status;
    private final List<Route> routeList;

    public Direction(String status, List<Route> routeList) {
        this.status = status;
        this.routeList = routeList;
    }

    public boolean isOK() {
        return STATUS_OK.equals(status);
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
