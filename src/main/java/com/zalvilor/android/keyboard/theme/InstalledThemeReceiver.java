/*
 * Reacts to package-added and package-removed broadcasts for theme packages by registering or
 * dropping the theme through ThemeUtils. It then tells in-process listeners through a local
 * "com.zalvilor.market.db.UPDATE" broadcast with the extra type "theme".
 */
package com.zalvilor.android.keyboard.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.ThemeUtils;

public class InstalledThemeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String pkgName = intent.getData().getSchemeSpecificPart();
        // Packages outside the "com.zalvilor.theme." prefix are ignored and send no update broadcast.
        if(pkgName.startsWith("com.zalvilor.theme.")) {
            if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                ThemeUtils.addThemeNative(ctx, pkgName);
            }else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                ThemeUtils.removeThemeNative(ctx, pkgName);
            }
            // Sent for every action once the prefix matches, including actions other than added or
            // removed, which change nothing above.
            Intent updateIntent = new Intent();
            updateIntent.putExtra("type", "theme");
            updateIntent.setAction("com.zalvilor.market.db.UPDATE");
            LocalBroadcastManager.getInstance(ImeApplication.getInstance())
                    .sendBroadcast(updateIntent);
        }
    }
}
