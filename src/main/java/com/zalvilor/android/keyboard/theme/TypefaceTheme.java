/*
 * Chooses the typefaces for the main keyboard and the suggestion strip of a theme whose Resources
 * are passed in. The constructor first tries a font.ttf asset; if that loads, both surfaces share
 * it. Otherwise each surface gets a family name looked up in the theme resources under its own
 * key. Both results are fixed at construction and only read back by the two getters.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

public class TypefaceTheme {
    private static final String TAG = TypefaceTheme.class.getSimpleName();

    private static final String FONT_MAIN_KEYBOARD = "font_main_keyboard";
    private static final String FONT_SUGGESTION_STRIP = "font_suggestion_strip";
    private Context mContext;
    private Resources mResources;
    private String mApkPackageName;

    private final Typeface mMainKeyboardTypeface;
    private final Typeface mSuggestionTypeface;

    public TypefaceTheme(Resources res, Context context, String apkPackageName) {
        mResources = res;
        mContext = context;
        mApkPackageName = apkPackageName;

        Typeface typeface = null;

        // Any exception, such as the asset being absent, is logged and leaves typeface null, which
        // leads to the resource-name fallback below.
        try {
            typeface = Typeface.createFromAsset(mResources.getAssets(), "font.ttf");
        } catch (Exception e) {
            DebugLog.logd(TAG, "no font file");
        }

        if (typeface != null) {
            mMainKeyboardTypeface = typeface;
            mSuggestionTypeface = typeface;
            // The early return skips the resource lookup; each path assigns both final fields
            // exactly once.
            return;
        }

        // No bundled font file: fall back to the font names declared in the theme resources
        final String fontStringMainKeyboard = ResourcesUtil.getFontStringFromRes(mResources,
                FONT_MAIN_KEYBOARD, mApkPackageName);
        final String fontStringSuggestionStrip = ResourcesUtil.getFontStringFromRes(mResources,
                FONT_SUGGESTION_STRIP, mApkPackageName);

        // The main keyboard and the suggestion strip may end up with different families, since
        // each name comes from its own resource key.
        mMainKeyboardTypeface = Typeface.create(fontStringMainKeyboard, Typeface.NORMAL);
        mSuggestionTypeface = Typeface.create(fontStringSuggestionStrip, Typeface.NORMAL);
    }

    public Typeface getTypeface() {
        return mMainKeyboardTypeface;
    }

    public Typeface getSuggestionTypeface() {
        return mSuggestionTypeface;
    }
}
