package com.android.inputmethod.keyboard.internal;

import com.zalvilor.android.keyboard.R;

/**
 * Drawable resources of the keyboard's named icons; 0 when there is none.
 */
public final class KeyboardIconsSet {
    public static final String NAME_DELETE_KEY = "delete_key";

    public int getIconResourceId(final String name) {
        if (NAME_DELETE_KEY.equals(name)) {
            return R.drawable.sym_keyboard_delete;
        }
        return 0;
    }
}
