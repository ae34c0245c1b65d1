package com.zalvilor.android.keyboard.utils;

import android.content.Context;

/**
 * Click events go to the app's Umeng wrapper, which skips them when its SDK is absent.
 */
public class AnalyticsUtils {
    private static AnalyticsUtils sInstance;
    private final Context mContext;

    private AnalyticsUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(context);
        }
        return sInstance;
    }

    public void standardClickEvent(String category, String action) {
        UmengAnalytics.getInstance(mContext).onEvent(category, action);
    }
}
