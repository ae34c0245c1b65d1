/*
 * Both checks ask the InputMethodManager for the enabled list on every call and match entries by
 * this app's package name. isThisImeCurrent also compares each entry's id with the system's
 * default-input-method setting, so it can only be true for an input method that is enabled.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks the system each time, no cache: whether this app's input method is enabled or current.
 */
public class UncachedInputMethodManagerUtils {

    public static boolean isThisImeEnabled(final Context context, final InputMethodManager imm) {
        // Any input method from this package counts, not only LatinIME.
        final String packageName = context.getPackageName();
        for (final InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThisImeCurrent(final Context context, final InputMethodManager imm) {
        // The secure setting holds the selected input method's id. When it is null, equals returns
        // false for every entry.
        final String currentImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        for (final InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(imi.getPackageName()) && imi.getId().equals(currentImeId)) {
                return true;
            }
        }
        return false;
    }
}
