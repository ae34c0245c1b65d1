/*
 * Gives fixed answers for the settings' help and About entries. Help is always reported as
 * supported, and the title and both intents point at resources and activities inside this app.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyAboutActivity;
import com.zalvilor.android.keyboard.colorkey.FeedbackActivity;

/**
 * The settings' help and About entries: the app's own feedback form and About screen.
 */
public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    public static boolean isHelpAndFeedbackFormSupported() {
        return true;
    }

    public static void showHelpAndFeedbackForm(final Context context) {
        // The intent carries no new-task flag, so the context passed in should be an activity.
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public static int getAboutKeyboardTitleResId() {
        return R.string.menu_about;
    }

    public static Intent getAboutKeyboardIntent(final Context context) {
        return new Intent(context, ColorKeyAboutActivity.class);
    }
}
