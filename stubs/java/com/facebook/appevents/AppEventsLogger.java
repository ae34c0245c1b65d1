/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger, an ad and analytics
 * service that is not rebuilt: activating sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
