/*
 * Stand-in for socialview (com.hendraanggrian:socialview 0.x, not served by any registry here):
 * a text field that suggests hashtags after # and people after @ from
 * its adapters, and colours hashtags, mentions and links as they are typed.
 */
package com.hendraanggrian.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hendraanggrian.socialview.commons.Hashtag;
import com.hendraanggrian.socialview.commons.Mention;

public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    private ArrayAdapter<Hashtag> hashtagAdapter;
    private ArrayAdapter<Mention> mentionAdapter;
    private int hyperlinkColor = Color.rgb(30, 136, 229);
    private boolean marking;

    public SocialAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setThreshold(2);
        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) i--;
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
                return i;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int cursor = Math.min(s.length(), start + count);
                int i = cursor;
                while (i > 0 && !Character.isWhitespace(s.charAt(i - 1))) i--;
                char first = i < s.length() ? s.charAt(i) : ' ';
                if (first == '#' && hashtagAdapter != null && getAdapter() != hashtagAdapter) {
                    setAdapter(hashtagAdapter);
                } else if (first == '@' && mentionAdapter != null && getAdapter() != mentionAdapter) {
                    setAdapter(mentionAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!marking) {
                    marking = true;
                    SocialSpans.apply(s, SocialAutoCompleteTextView.this, hyperlinkColor, hyperlinkColor, true, null, null);
                    marking = false;
                }
            }
        });
    }

    /** Colour of hashtags, mentions and links in the text. */
    public void setHyperlinkColor(int color) {
        hyperlinkColor = color;
        Editable text = getText();
        if (text != null) {
            SocialSpans.apply(text, this, color, color, true, null, null);
        }
    }

    public void setHashtagAdapter(ArrayAdapter<Hashtag> adapter) {
        hashtagAdapter = adapter;
    }

    public void setMentionAdapter(ArrayAdapter<Mention> adapter) {
        mentionAdapter = adapter;
    }
}
