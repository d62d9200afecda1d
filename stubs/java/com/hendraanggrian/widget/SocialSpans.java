/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * finds hashtags, mentions and links in a text and marks them (colour,
 * taps). Shared by SocialTextView and SocialAutoCompleteTextView.
 */
package com.hendraanggrian.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.hendraanggrian.socialview.OnSocialClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialSpans {
    static final Pattern HASHTAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
    static final Pattern MENTION = Pattern.compile("@(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);

    private SocialSpans() {
    }

    static List<String> links(CharSequence text) {
        List<String> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text == null ? "" : text);
        while (m.find()) {
            links.add(m.group());
        }
        return links;
    }

    /** Removes earlier marks, then colours hashtags and mentions (tappable when a listener is given) and links. */
    static void apply(Spannable text, final TextView view, int tagColor, int linkColor, boolean links,
                      final OnSocialClickListener hashtagListener, final OnSocialClickListener mentionListener) {
        for (Marked old : text.getSpans(0, text.length(), Marked.class)) {
            text.removeSpan(old);
        }
        mark(text, HASHTAG, view, tagColor, hashtagListener);
        mark(text, MENTION, view, tagColor, mentionListener);
        if (links) {
            Matcher m = Patterns.WEB_URL.matcher(text);
            while (m.find()) {
                text.setSpan(new Marked(linkColor, null, null, null), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void mark(Spannable text, Pattern pattern, TextView view, int color, OnSocialClickListener listener) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            text.setSpan(new Marked(color, listener, view, m.group(1)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** A coloured part of the text that reports taps to its listener. */
    static final class Marked extends ClickableSpan {
        private final int color;
        private final OnSocialClickListener listener;
        private final TextView view;
        private final String value;

        Marked(int color, OnSocialClickListener listener, TextView view, String value) {
            this.color = color;
            this.listener = listener;
            this.view = view;
            this.value = value;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTagClick(view, value);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
        }
    }
}
