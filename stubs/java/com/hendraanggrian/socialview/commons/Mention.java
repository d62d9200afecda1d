/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * a person offered while typing; shown and inserted as @username.
 */
package com.hendraanggrian.socialview.commons;

public class Mention {
    private final String username;

    public Mention(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "@" + username;
    }
}
