package com.zalvilor.android.keyboard.utils;

import com.zalvilor.android.keyboard.base.ImeApplication;

/**
 * The ad-attribution SDK is not part of the build; its events go to the app's Umeng wrapper.
 */
public class AppsFlyerUtils {
    private static AppsFlyerUtils sInstance;

    public static synchronized AppsFlyerUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerUtils();
        }
        return sInstance;
    }

    public void initAppsFlyerSdk() {
    }

    public void statisticsMainPageAction() {
        UmengAnalytics.getInstance(ImeApplication.getInstance()).onEvent("main_page", "show");
    }
}
