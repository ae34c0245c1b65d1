package com.android.inputmethod.latin.common;

import android.content.Context;

import com.zalvilor.android.keyboard.R;

public class StringUtils {
    private static final String COLORKEY = "ColorKey";

    /**
     * Puts the app's name where the text says ColorKey; null stays null.
     */
    public static String replaceColorkeyFromString(final Context context, final String text) {
        if (text == null) {
            return null;
        }
        return text.replace(COLORKEY, context.getString(R.string.app_name));
    }
}
