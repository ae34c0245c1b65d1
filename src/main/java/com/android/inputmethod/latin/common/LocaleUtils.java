/*
 * Decides whether a locale is written right to left, using the platform's layout direction for
 * that locale.
 */
package com.android.inputmethod.latin.common;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleUtils {

    public static boolean isRtlLanguage(final Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
