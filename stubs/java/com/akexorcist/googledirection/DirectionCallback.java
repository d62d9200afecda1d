/*
 * Stand-in for Google Direction library (com.akexorcist:google-direction-library, not served by any
 * registry here; the real one asks Google's Directions API, which is not reachable here): 
 * told the answer of a directions request.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
