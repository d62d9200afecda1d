/*
 * Stand-in for Nachos (com.hootsuite.android:nachos, not served by any registry here): one chip
 * of a NachoTextView.
 */
package com.hootsuite.nachos.chip;

public interface Chip {
    /** The chip's text. */
    CharSequence getText();
}
