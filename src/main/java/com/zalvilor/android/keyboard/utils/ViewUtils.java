/*
 * Small view helpers. isFastDoubleClick filters taps against a static last-click time shared by
 * all callers. The two measure methods run an unconstrained measure pass and read the resulting
 * size. currentContextIsUnAttach walks a Context down to an Application or Activity to decide
 * whether it is still in use.
 */
package com.zalvilor.android.keyboard.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.List;

/**
 * view utils class, add more function as need.
 */
public class ViewUtils {
    /**
     * Shared by every caller, so an accepted tap on one view also suppresses a tap on another view
     * within the interval.
     */
    private static long mLastClickTime;
    private static final long mInterval = 500;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        // Only accepted clicks update the time: with taps at 0, 300 and 600 ms, the 300 ms tap is
        // rejected and the 600 ms tap is accepted, since 600 - 0 is not below 500. A zero or
        // negative gap counts as not fast.
        if (0 < timeD && timeD < mInterval) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    public static int measureViewHeight(View view) {
        // In UNSPECIFIED mode the size value 0 is ignored, and the view takes its own desired size
        // regardless of any parent.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight(); // total height
    }

    public static int measureViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    public static int measureMenuTop(Activity activity) {
        int statusBarHeight;
        // API 19 and above always yield 0; below that, the top of the window's visible frame is
        // used as the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = 0;
        } else {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }

    /**
     * Return whether the context is detached from current window.
     * @param context need to judge the context is attach or not
     * @return true if the context is not attached (or its app is not in the foreground).
     */
    public static boolean currentContextIsUnAttach(Context context) {
        // A null context returns false.
        boolean isUnAttach = false;

        if (context != null) {
            if (context instanceof Application) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top task is checked: the context counts as detached when that task's
                // top activity belongs to another package, or when no task is returned.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (!taskList.isEmpty()) {
                    ComponentName cn = taskList.get(0).topActivity;
                    if (!cn.getPackageName().equals(context.getPackageName())) {
                        isUnAttach = true;
                    }
                } else {
                    isUnAttach = true;
                }
            } else if (context instanceof Activity) {
                isUnAttach = ((Activity) context).isDestroyed() || ((Activity) context).isFinishing();
            } else if (context instanceof ContextWrapper) {
                // Application and Activity are both ContextWrappers, so their checks must come
                // first; other wrappers are unwrapped recursively, and a null base context yields
                // false.
                isUnAttach = currentContextIsUnAttach(((ContextWrapper) context).getBaseContext());
            } else {
                isUnAttach = true;
            }
        }

        return isUnAttach;
    }
}
