/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * a text view that colours #hashtags, @mentions and (if enabled) links,
 * reports taps on hashtags and mentions, and lists the links in its text.
 */
package com.hendraanggrian.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.hendraanggrian.socialview.OnSocialClickListener;

import java.util.List;

public class SocialTextView extends AppCompatTextView {
    private boolean hyperlinkEnabled;
    private OnSocialClickListener hashtagListener;
    private OnSocialClickListener mentionListener;
    /** The plain text last set (TextView's constructor sets it before field initialisers run). */
    private CharSequence source;

    public SocialTextView(Context context) {
        super(context);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHyperlinkEnabled(boolean enabled) {
        hyperlinkEnabled = enabled;
        refresh();
    }

    public void setOnHashtagClickListener(OnSocialClickListener listener) {
        hashtagListener = listener;
        setMovementMethod(LinkMovementMethod.getInstance());
        refresh();
    }

    public void setOnMentionClickListener(OnSocialClickListener listener) {
        mentionListener = listener;
        setMovementMethod(LinkMovementMethod.getInstance());
        refresh();
    }

    /** The links (web addresses) in the text, in order. */
    public List<String> getHyperlinks() {
        return SocialSpans.links(source);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        source = text == null ? "" : text;
        SpannableString marked = new SpannableString(source);
        SocialSpans.apply(marked, this, Color.rgb(30, 136, 229), Color.rgb(30, 136, 229), hyperlinkEnabled,
                hashtagListener, mentionListener);
        super.setText(marked, BufferType.SPANNABLE);
    }

    private void refresh() {
        setText(source == null ? "" : source, BufferType.SPANNABLE);
    }
}
