/*
 * Short-duration toast shortcuts.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.widget.Toast;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkToast() {
        // Uses the application instance, so no Activity is needed; like any Toast call it must run
        // on a thread with a Looper.
        showToast(ImeApplication.getInstance(), R.string.gif_no_network);
    }
}
