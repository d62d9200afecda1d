/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * a hashtag offered while typing; it is shown and inserted as #id.
 */
package com.hendraanggrian.socialview.commons;

public class Hashtag {
    private final String id;

    public Hashtag(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
