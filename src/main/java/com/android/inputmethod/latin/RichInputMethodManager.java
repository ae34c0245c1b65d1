/*
 * Process-wide wrapper around the system InputMethodManager for this keyboard. init must run
 * first, which LatinIME.onCreate does; otherwise the methods would dereference null fields.
 * Subtype wraps a platform subtype and turns its locale string into a Locale.
 */
package com.android.inputmethod.latin;

import android.content.ComponentName;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.zalvilor.android.keyboard.utils.PhoneUtil;

import java.util.Locale;

/**
 * This keyboard's view of the system input method manager.
 */
public final class RichInputMethodManager {
    private static final RichInputMethodManager sInstance = new RichInputMethodManager();

    private Context mContext;
    private InputMethodManager mImm;

    private RichInputMethodManager() {
    }

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        // The application context is kept so the singleton does not hold on to the service that
        // called init.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public String getInputMethodIdOfThisIme() {
        // Builds the package/class form of the component name, which is the id form passed to
        // switchInputMethod.
        return new ComponentName(mContext, LatinIME.class).flattenToShortString();
    }

    /** The system's current subtype, else this keyboard's subtype for the system language. */
    public Subtype getCurrentSubtype() {
        InputMethodSubtype subtype = mImm.getCurrentInputMethodSubtype();
        if (subtype == null) {
            subtype = PhoneUtil.getSystemLanguageSubtype(mContext);
        }
        return new Subtype(subtype);
    }

    public Locale getCurrentSubtypeLocale() {
        return getCurrentSubtype().getLocale();
    }

    public static final class Subtype {
        private final InputMethodSubtype mSubtype;

        Subtype(final InputMethodSubtype subtype) {
            mSubtype = subtype;
        }

        public Locale getLocale() {
            // With a limit of 3 there are at most three parts, and only the first two are used.
            // For example, "en_US" gives Locale("en", "US"), "fr" gives Locale("fr"), and
            // "sr_RS_x" drops "x". An empty locale string gives Locale("").
            final String[] parts = mSubtype.getLocale().split("_", 3);
            return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
        }

        public CharSequence getFullDisplayName() {
            return getLocale().getDisplayName();
        }
    }
}
