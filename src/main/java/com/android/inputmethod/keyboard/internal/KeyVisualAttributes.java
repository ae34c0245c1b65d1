package com.android.inputmethod.keyboard.internal;

/**
 * Key text attributes handed to the emoji palette; 0 keeps the palette's own colour.
 */
public class KeyVisualAttributes {
    public final int mTextColor;

    public KeyVisualAttributes(final int textColor) {
        mTextColor = textColor;
    }
}
