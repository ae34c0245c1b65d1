/*
 * Static lookups used around the keyboard: default locale parts, version name, subscriber id, the
 * first Google account, storage and dictionary paths, this IME's best subtype for the system
 * locale, network state, screen size checks, a sideways slide animation and an install event
 * report. Several take the application instance instead of a passed context.
 */
package com.zalvilor.android.keyboard.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.zalvilor.android.keyboard.base.ImeApplication;

import java.io.File;
import java.util.Locale;

public class PhoneUtil {
    /**
     * Stripped from the first Google account name.
     */
    private static final String GMAIL_SUFFIX = "@gmail.com";

    public static String getPhoneLanguage() {
        // From the JVM default locale, e.g. "en"; getSystemLanguageSubtype reads the resources
        // configuration locale instead, and the two can differ.
        return Locale.getDefault().getLanguage();
    }

    public static String getPhoneCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    /**
     * Throws SecurityException without the phone-state permission.
     */
    public static String getPhoneIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public static String getGoogleAccount() {
        Account[] accounts = AccountManager.get(ImeApplication.getInstance()).getAccountsByType("com.google");
        // No Google account gives an empty string; only the first account is used.
        if (accounts == null || accounts.length == 0) {
            return "";
        }
        String name = accounts[0].name;
        // A name ending in the suffix loses it; names on other domains come back whole.
        return name.endsWith(GMAIL_SUFFIX) ? name.substring(0, name.length() - GMAIL_SUFFIX.length()) : name;
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Path of a dictionary file in dir whose name holds the locale, or "" when there is none.
     */
    public static String getLocalDictionaryPath(String dir, String locale) {
        // listFiles gives null for a missing or non-directory path, which falls through to "".
        File[] files = new File(dir).listFiles();
        if (files != null && locale != null) {
            for (File file : files) {
                // A substring test, so locale "en" also accepts a file named for en_US; the first
                // hit in listing order wins, and that order is not defined.
                if (file.getName().contains(locale) && file.getName().endsWith(".dict")) {
                    return file.getPath();
                }
            }
        }
        return "";
    }

    /**
     * This IME's subtype for the system locale: the exact locale, else the same language, else the
     * first subtype.
     */
    public static InputMethodSubtype getSystemLanguageSubtype(Context context) {
        // toString gives forms such as "en_US", compared with the subtype locale strings.
        final Locale locale = context.getResources().getConfiguration().locale;
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype sameLanguage = null;
        InputMethodSubtype first = null;
        for (InputMethodInfo imi : imm.getInputMethodList()) {
            // Only input methods from this app's own package are searched.
            if (!imi.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            for (int i = 0; i < imi.getSubtypeCount(); i++) {
                final InputMethodSubtype subtype = imi.getSubtypeAt(i);
                // An exact match returns at once, even when a same-language subtype was seen
                // earlier.
                if (subtype.getLocale().equals(locale.toString())) {
                    return subtype;
                }
                // Example: for system en_US with subtypes fr_FR then en_GB, fr_FR becomes first
                // and en_GB same-language, and en_GB is returned unless an en_US follows.
                if (sameLanguage == null && subtype.getLocale().startsWith(locale.getLanguage())) {
                    sameLanguage = subtype;
                }
                if (first == null) {
                    first = subtype;
                }
            }
        }
        if (sameLanguage != null) {
            return sameLanguage;
        }
        // With no subtype at all, a new keyboard subtype for the system locale is built; the IME
        // has not registered it.
        return first != null ? first : new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale.toString()).setSubtypeMode("keyboard").build();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * A screen less than 600dp high.
     */
    public static boolean isSmallPhone() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Takes the larger side in dp, so the result does not depend on orientation: 1280 px at
        // density 2 is 640 dp, not small; 800 px at 1.5 is about 533 dp, small.
        return Math.max(dm.widthPixels, dm.heightPixels) / dm.density < 600;
    }

    /**
     * The screen diagonal, so a circle of this radius from any corner covers the keyboard.
     */
    public static int getDefaultRadio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 x 1920 gives a hypot of 2202.9, truncated to 2202.
        return (int) Math.hypot(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Slides the view sideways from the given fraction of its own width to the other: (1, 0) slides
     * it in, (0, 1) out.
     */
    public static Animation menuAnimation(float from, float to) {
        // Offsets are fractions of the view's own width; both vertical offsets are zero, so it
        // moves only sideways.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        return animation;
    }

    public static void reportInstallAppInfo() {
        Context context = ImeApplication.getInstance();
        // Records an install_app event with the package name and the version name.
        TLogUtils.getInstance(context).addEvent("install_app", context.getPackageName(), AppUtils.getVersionName(context));
    }
}
