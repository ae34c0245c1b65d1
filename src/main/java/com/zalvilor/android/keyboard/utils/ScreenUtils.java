/*
 * Pixel and size helpers: dp conversion, display size and the keyboard height from the current
 * settings.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;

public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 1dp at density 2.625 is
        // 3.125, giving 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Display metrics follow the current configuration, so width and height swap with
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The current keyboard height (keys area, as resized) for views inside the keyboard. */
    public static int computeKeyboardHeight(View view) {
        return ResourceUtils.getKeyboardHeight(view.getResources(), Settings.getInstance().getCurrent());
    }
}
