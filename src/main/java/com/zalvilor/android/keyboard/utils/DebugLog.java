/*
 * Thin wrappers over android.util.Log that take the same tag, message and throwable arguments.
 */
package com.zalvilor.android.keyboard.utils;

import android.util.Log;

import com.zalvilor.android.keyboard.BuildConfig;

public class DebugLog {

    public static boolean isDebug() {
        // Reports the build-time flag; the log methods below write whatever its value, so a caller
        // that wants debug-only output checks this first.
        return BuildConfig.DEBUG_MODE;
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logi(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void loge(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
