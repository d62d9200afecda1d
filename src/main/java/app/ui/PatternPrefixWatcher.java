/*
 * After each insertion, adds the next literal character of a pattern in which '#' marks a free
 * position. It skips deletions and ignores the edits it makes itself.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class PatternPrefixWatcher implements TextWatcher {
    private final String pattern;

    private boolean formatting = false;
    private boolean deleting = false;

    public PatternPrefixWatcher(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // An edit counts as a deletion when more characters are removed than added, so backspacing
        // never re-adds a literal.
        deleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && !formatting && !deleting) {
            formatting = true;

            int pos = s.length();
            // With pattern "##/##", the text "12" gets "/" appended. The text "123" gets "/"
            // inserted before its last digit, giving "12/3".
            if (pos < pattern.length()) {
                if (pattern.charAt(pos) != '#') {
                    s.append(pattern.charAt(pos));
                }
                else if (pattern.charAt(pos - 1) != '#')
                    s.insert(pos - 1, pattern, pos - 1, pos);
            }

            formatting = false;
        }
    }
}
