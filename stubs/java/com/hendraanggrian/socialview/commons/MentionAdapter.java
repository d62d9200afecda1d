/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * the mention suggestions of a SocialAutoCompleteTextView, one line each.
 */
package com.hendraanggrian.socialview.commons;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MentionAdapter extends ArrayAdapter<Mention> {
    public MentionAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }
}
