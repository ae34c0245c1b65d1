package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.android.inputmethod.latin.settings.SettingsValues;
import com.zalvilor.android.keyboard.R;

/**
 * Keyboard sizes in pixels.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /** Height of the keys area at scale 1, without the suggestion strip. */
    public static int getDefaultKeyboardHeight(final Resources res) {
        return res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
    }

    /** The keys area scaled by the height the user chose in the resize view. */
    public static int getKeyboardHeight(final Resources res, final SettingsValues settingsValues) {
        return (int) (getDefaultKeyboardHeight(res) * settingsValues.mKeyboardHeightScale);
    }
}
