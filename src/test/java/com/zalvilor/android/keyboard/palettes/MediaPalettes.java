package com.zalvilor.android.keyboard.palettes;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.keyboard.network.NetworkServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import replacementserver.ReplacementServer;

/** Test aid for the GIF and sticker palettes, whose pages fill from worker threads. */
public class MediaPalettes {

    /** Lays the keyboard out until the condition holds (worker threads post to the main looper). */
    public static void settle(PalettesKeyboard keyboard, BooleanSupplier condition) throws InterruptedException {
        ReplacementServer.await(() -> {
            keyboard.layout();
            return condition.getAsBoolean();
        });
    }

    /** Waits for the work the palettes queued, so that none is left for the next test. */
    public static void finish(PalettesKeyboard keyboard) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkServices.getInstance().getThreadPool();
        settle(keyboard, () -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    /** Drops the activities started so far, so that a test sees only those its taps start. */
    public static void forgetStartedActivities() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
        }
    }

    /** The pager's page for a position, or null. */
    public static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        return null;
    }

    /** Shown views of a type under root, in drawing order. */
    public static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Installs an app whose activity takes ACTION_SEND of the MIME type. */
    public static void installShareApp(Context context, String packageName, String mimeType) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        packageManager.addIntentFilterForActivity(activity, filter);
    }
}
