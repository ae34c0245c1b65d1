/*
 * Looks up the label resource that the manifest gives an activity of this app, through the package
 * manager.
 */
package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * The label resource the manifest gives the activity, 0 when it has none.
     */
    public static int getActivityTitleResId(final Context context,
            final Class<? extends Activity> cls) {
        try {
            // labelRes is 0 when the manifest gives no resource label. A class not declared in the
            // manifest throws and also yields 0, so callers test for a single value.
            return context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, cls), 0).labelRes;
        } catch (final PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
