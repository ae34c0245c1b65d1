/*
 * Connectivity checks through the application instance's ConnectivityManager, where a null manager
 * or no active network counts as offline.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvilor.android.keyboard.base.ImeApplication;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // isAvailable means connecting is possible, which is not the same as being connected.
        return info != null && info.isAvailable();
    }

    /**
     * A ConnectivityManager.TYPE_* value, -1 without a network.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) ImeApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null here, which both public methods treat as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
