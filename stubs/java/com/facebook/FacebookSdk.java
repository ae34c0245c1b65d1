/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk, an ad and analytics service that is not
 * rebuilt: initialising does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
