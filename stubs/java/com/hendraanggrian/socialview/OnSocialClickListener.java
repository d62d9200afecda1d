/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * told which hashtag or mention was tapped (its text without # or @).
 */
package com.hendraanggrian.socialview;

import android.widget.TextView;

public interface OnSocialClickListener {
    void onTagClick(TextView view, String text);
}
