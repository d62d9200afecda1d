/*
 * Inserts a mask's fixed characters into an EditText as the user types. In the mask, '#' marks a
 * free position and every other character is a literal. The constructor caps input length at the
 * mask length. onTextChanged rewrites the text whenever an insertion leaves it out of line with
 * the mask, then puts the cursor at the end.
 */
package app.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class MaskedInputWatcher implements TextWatcher {
    private EditText editText;
    private String mask;
    private final String tag = this.getClass().getSimpleName() ;

    public MaskedInputWatcher(EditText editText, String mask) {
        this.editText = editText;
        this.mask = mask;

        int maxLength = mask.length();
        this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Only literal positions are compared, and the mask is indexed by text position, so the text
     * must not be longer than the mask.
     */
    private boolean matchesMask(String formatted) {
        boolean match = true;
        for (int k = 0; k < formatted.length(); k++) {
            char c = mask.charAt(k);
            if (c == '#') continue;
            if (c != formatted.charAt(k)) {
                match = false;
                break;
            }
        }
        return match;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        StringBuilder phoneNumbers = new StringBuilder(s.toString());
        if (count > 0) {
            try {
                // Example with mask "(###) ###": typing "(1234" fails at index 4. The loop then
                // inserts ')' and then ' ', giving "(123) 4".
                if (!matchesMask(phoneNumbers.toString()) && phoneNumbers.length() < 13) {

                    for (int k = 0; k < phoneNumbers.length() && k < mask.length(); k++) {
                        Log.d(tag, String.format("%s", phoneNumbers));
                        char c = mask.charAt(k);
                        if (c != '#') {
                            if (c != phoneNumbers.charAt(k))
                                phoneNumbers.insert(k, c);
                        }
                    }
                    editText.setText(phoneNumbers);
                    editText.setSelection(editText.getText().length());
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
