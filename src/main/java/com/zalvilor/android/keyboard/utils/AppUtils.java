/*
 * Static helpers for app and device facts and for leaving the app: a timestamp, the OS release,
 * this package's version name, and a store page or a configured social page, both opened through
 * one ACTION_VIEW helper.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.zalvilor.android.keyboard.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static String getCurrentTime() {
        // Locale.US keeps the digits ASCII whatever the device locale; Z adds a numeric zone
        // offset such as +0100.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void visitGoogle(Context context, String packageName) {
        try {
            // The store app's scheme is tried first; when no activity handles it, the same page
            // opens as a web address.
            startView(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException anfe) {
            startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void visitFaceBook(Context context) {
        startView(context, context.getString(R.string.facebook_page_url));
    }

    private static void startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed to start an activity from a non-Activity context such as the
        // application or an input method service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
