/*
 * Tests that theme packages installed or removed as separate apps are recorded in the theme
 * database and appear in the open theme manage list. host changes the shadow package manager
 * first. It then calls every registered receiver whose filter has the action, and idles the main
 * looper so work posted by the receivers runs. An unrelated package name gets no theme row. After
 * each test the shared stores are closed through MarketManageActivityTest.
 */
package com.zalvilor.android.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivity;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest;
import com.zalvilor.android.keyboard.market.manage.ThemeManageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest.fragment;
import static com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest.list;
import static com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest.open;

/** J17: theme packages installed and removed as other apps. */
@RunWith(RobolectricTestRunner.class)
public class InstalledThemeReceiverTest {
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() {
        MarketManageActivityTest.closeStores();
    }

    /** The host installs or removes a package and announces it. */
    private void host(String action, String pkg) {
        // For an install, a minimal PackageInfo carrying only the package name is enough. Any
        // other action removes the package.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        // as Android delivers it to the receivers the manifest declares for the action
        // (Robolectric registers them without their "package" data scheme)
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(action)) {
                receiver.getBroadcastReceiver().onReceive(app, intent);
            }
        }
        // Lets updates the receiver posts to the main thread reach the database and the open list
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themePackageAddedAndRemovedUpdatesRowAndManageList() {
        String pkg = "com.zalvilor.theme.night";
        MarketManageActivity activity = open("theme");
        RecyclerView list = list(fragment(activity, ThemeManageFragment.class));
        // Read first because the list may already hold themes; the later checks are relative to
        // this count.
        int shown = list.getAdapter().getItemCount();

        host(Intent.ACTION_PACKAGE_ADDED, pkg);
        ThemeInfo theme = ThemeDbOperator.queryThemeByPackageName(app, pkg);
        // The receiver stores install type 3 for the new package. The already open list gains
        // exactly one row without being reopened.
        assertEquals(3, theme.getInstallType());
        assertEquals(shown + 1, list.getAdapter().getItemCount());

        host(Intent.ACTION_PACKAGE_REMOVED, pkg);
        // Removal deletes the database row and brings the list back to its earlier count.
        assertNull(ThemeDbOperator.queryThemeByPackageName(app, pkg));
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void otherPackagesAreIgnored() {
        host(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertNull(ThemeDbOperator.queryThemeByPackageName(app, "com.example.notes"));
    }
}
