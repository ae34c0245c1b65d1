/*
 * Holds the size and spacing values of one keyboard theme. Five text ratios and the gap and
 * padding fractions come from the theme's resources at construction, and every other value is a
 * constant fixed in the constructor. Getters either return a stored ratio, count or duration as it
 * is, or treat the stored number as dp and convert it through ScreenUtils.dip2px with the
 * constructor's Context on each call. Gap and padding fields hold resource IDs, and their getters
 * resolve those IDs against caller-given bases through the stored Resources.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.Context;
import android.content.res.Resources;

import com.zalvilor.android.keyboard.utils.ResourcesUtil;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

public class SizeTheme {

    /**
     * Resource names for the five text ratios read in the constructor; no other ratio is looked
     * up.
     */
    private final static String LETTER_RATIO = "letter_ratio",
            LABEL_RATIO = "label_ratio",
            HINT_LETTER_RATIO = "hint_letter_ratio",
            LARGE_LETTER_RATIO = "large_letter_ratio",
            HINT_LABEL_RATIO = "hint_label_ratio";

    /**
     * Set to the same literal that getKeyPopupHintLetter returns; the getter does not read this
     * field.
     */
    private final String mKeyPopupHintLetter;

    private final float mLetterRatio;
    // Screen size is unknown and N/A.
    private final int mLetterSize;
    private final float mLabelRatio;
    private final int mLabelSize;
    private final float mHintLetterRatio;
    private final float mMoreSuggestionLetterRatio;
    private final int mMoreSuggestionLetterSize;
    private final float mMoreSuggestionLabelRatio;
    private final int mMoreSuggestionLabelSize;
    private final float mMoreSuggestionHintLetterRatio;
    private final float mLargeLetterRatio;

    private final float mShiftedLetterHintRatio;
    private final float mPreviewTextRatio;
    private final float mHintLabelRatio;
    private final float mHintLabelVerticalAdjustment;

    private final float mLabelOffCenterRatio;
    private final float mHintLabelOffCenterRatio;
    private final int mPreviewOffset;
    private final int mPreviewHeight;

    // values in dp
    private final int mGesturePreviewTextSize;
    private final int mGesturePreviewTextOffset;
    private final float mGesturePreviewHorizontalPadding;
    private final float mGesturePreviewVerticalPadding;
    private final float mGesturePreviewRoundRadius;
    private final float mTrailStartWidth;
    private final float mTrailEndWidth;
    private final float mTrailBodyRatio;
    private final float mTrailShadowRatio;
    private final int mFadeoutStartDelay;
    private final int mFadeoutDuration;
    private final int mUpdateInterval;

    private final float mLanguageOnSpaceBarTextRatio;
    private final float mLanguageOnSpaceBarTextShadowRadius;
    private final int mLanguageOnSpaceBarFinalAlpha;

    // values in dp
    private final float mSpaceBarIconWidthRatio;
    private final float mKeyHintLetterPadding;
    private final float mKeyPopupHintLetterPadding;
    private final float mKeyShiftedLetterHintPadding;
    private final float mKeyTextShadowRadius;

    private final static String KEYBOARD_TOP_PADDING = "keyboard_top_padding",
            KEYBOARD_BOTTOM_PADDING = "keyboard_bottom_padding",
            KEYBOARD_LEFT_PADDING = "keyboard_left_padding",
            KEYBOARD_RIGHT_PADDING = "keyboard_right_padding",
            VERTICAL_GAP = "vertical_gap",
            HORIZONTAL_GAP = "horizontal_gap";
    /**
     * These fields hold fraction resource IDs from getFractionIdFromRes, not sizes. -1 is the
     * default passed to that call, and any value of 0 or below makes the matching getter return 0.
     */
    private final int mHorizontalGap;
    private final int mVerticalGap;

    private final int mKeyboardTopPadding;
    private final int mKeyboardBottomPadding;
    private final int mKeyboardLeftPadding;
    private final int mKeyboardRightPadding;

    /**
     * Kept for the gap and padding getters, which resolve the stored IDs against it on every call.
     */
    private Resources mRes;

    /**
     * Passed to ScreenUtils.dip2px by every converting getter; the values are converted on each
     * call, not cached.
     */
    private Context mContext;

    public SizeTheme(Context context, Resources res, String apkPackageName) {
        mKeyPopupHintLetter = "\u2026";
        mContext = context;
        mRes = res;

        // The theme may supply this ratio, with 0.55f given as the default argument. The label,
        // hint-letter, large-letter and hint-label ratios below follow the same pattern with their
        // own defaults.
        mLetterRatio = ResourcesUtil.getFractionFromRes(
                res, LETTER_RATIO, apkPackageName, 0.55f);
        // Screen size is unknown and N/A.
        mLetterSize = -1;
        mLabelRatio = ResourcesUtil.getFractionFromRes(
                res, LABEL_RATIO, apkPackageName, 0.34f);
        // -1 like mLetterSize; getLabelSize returns it unconverted.
        mLabelSize = -1;
        mHintLetterRatio = ResourcesUtil.getFractionFromRes(
                res, HINT_LETTER_RATIO, apkPackageName, 0.25f);
        // Here the sizes are set and the ratios are -1, the reverse of the letters and labels
        // above. The two 18s are dp and become pixels in their getters.
        mMoreSuggestionLetterRatio = -1f;
        mMoreSuggestionLetterSize = 18;
        mMoreSuggestionLabelRatio = -1f;
        mMoreSuggestionLabelSize = 18;
        mMoreSuggestionHintLetterRatio = 0.18f;
        mLargeLetterRatio = ResourcesUtil.getFractionFromRes(
                res, LARGE_LETTER_RATIO, apkPackageName, 0.65f);

        mShiftedLetterHintRatio = 0.35f;
        mPreviewTextRatio = 0.82f;
        mHintLabelRatio = ResourcesUtil.getFractionFromRes(
                res, HINT_LABEL_RATIO, apkPackageName, 0.44f);

        // From here to the gap lookups, every value is a literal that no theme package can change.
        mHintLabelVerticalAdjustment = 0.2f;

        // Negative for labels and positive for hint labels; both are returned as stored.
        mLabelOffCenterRatio = -1.75f;
        mHintLabelOffCenterRatio = 2.0f;

        // 26 and 90 are dp numbers; getPreviewOffset and getPreviewHeight convert them on each
        // call.
        mPreviewOffset = 26;
        mPreviewHeight = 90;

        // The gesture preview and trail sizes below are dp and pass through dip2px in their
        // getters.
        mGesturePreviewTextSize = 24;
        mGesturePreviewTextOffset = 73;
        mGesturePreviewHorizontalPadding = 24f;
        mGesturePreviewVerticalPadding = 16f;
        mGesturePreviewRoundRadius = 2f;
        mTrailStartWidth = 10f;
        mTrailEndWidth = 2.5f;
        mTrailBodyRatio = 1.f;
        mTrailShadowRatio = -0.01f;
        // Delay, duration and interval are plain numbers that their getters return without dip2px,
        // unlike the widths and paddings around them.
        mFadeoutStartDelay = 100;
        mFadeoutDuration = 800;
        mUpdateInterval = 20;
        // The text ratio, shadow radius and final alpha for the language label are returned
        // without conversion.
        mLanguageOnSpaceBarTextRatio = 0.33735f;
        mLanguageOnSpaceBarTextShadowRadius = 1f;
        mLanguageOnSpaceBarFinalAlpha = 128;
        mSpaceBarIconWidthRatio = 1.f;
        // Paddings in dp, converted in their getters like the gesture values.
        mKeyHintLetterPadding = 4f;
        mKeyPopupHintLetterPadding = 2f;
        mKeyShiftedLetterHintPadding = 2f;

        mKeyTextShadowRadius = -1f;

        // Each lookup stores an ID, not a size. The pixels depend on the base and pbase passed to
        // the getters later, so the same stored ID yields different sizes for different bases.
        mHorizontalGap = ResourcesUtil.getFractionIdFromRes(res, HORIZONTAL_GAP, apkPackageName, -1);
        mVerticalGap = ResourcesUtil.getFractionIdFromRes(res, VERTICAL_GAP, apkPackageName, -1);
        mKeyboardTopPadding = ResourcesUtil.getFractionIdFromRes(res, KEYBOARD_TOP_PADDING, apkPackageName, -1);
        mKeyboardBottomPadding = ResourcesUtil.getFractionIdFromRes(res, KEYBOARD_BOTTOM_PADDING, apkPackageName, -1);
        mKeyboardLeftPadding = ResourcesUtil.getFractionIdFromRes(res, KEYBOARD_LEFT_PADDING, apkPackageName, -1);
        mKeyboardRightPadding = ResourcesUtil.getFractionIdFromRes(res, KEYBOARD_RIGHT_PADDING, apkPackageName, -1);
    }

    public float getLetterRatio() {
        return mLetterRatio;
    }

    /**
     * Returns the -1 set in the constructor; no getter here turns it into pixels.
     */
    public int getLetterSize() {
        return mLetterSize;
    }

    public float getLabelRatio() {
        return mLabelRatio;
    }

    public int getLabelSize() {
        return mLabelSize;
    }

    public float getHintLetterRatio() {
        return mHintLetterRatio;
    }

    /**
     * Returns -1f as set in the constructor; for more suggestions, the size getter is the one that
     * carries a value.
     */
    public float getMoreSuggestionLetterRatio() {
        return mMoreSuggestionLetterRatio;
    }

    /**
     * Converts the stored 18 dp on every call.
     */
    public int getMoreSuggestionLetterSize() {
        return ScreenUtils.dip2px(mContext, mMoreSuggestionLetterSize);
    }

    public float getMoreSuggestionLabelRatio() {
        return mMoreSuggestionLabelRatio;
    }

    public int getMoreSuggestionLabelSize() {
        return ScreenUtils.dip2px(mContext, mMoreSuggestionLabelSize);
    }

    public float getMoreSuggestionHintLetterRatio() {
        return mMoreSuggestionHintLetterRatio;
    }

    public float getLargeLetterRatio() {
        return mLargeLetterRatio;
    }

    public float getShiftedLetterHintRatio() {
        return mShiftedLetterHintRatio;
    }

    public float getPreviewTextRatio() {
        return mPreviewTextRatio;
    }

    public float getHintLabelRatio() {
        return mHintLabelRatio;
    }

    public float getHintLabelVerticalAdjustment() {
        return mHintLabelVerticalAdjustment;
    }

    public float getLabelOffCenterRatio() {
        return mLabelOffCenterRatio;
    }

    public float getHintLabelOffCenterRatio() {
        return mHintLabelOffCenterRatio;
    }

    /**
     * Draw offset for the key preview background.
     * <p>
     * The unit is pixel.
     */
    public int getPreviewOffset() {
        return ScreenUtils.dip2px(mContext, mPreviewOffset);
    }

    /**
     * Height of the preview background.
     * <p>
     * The unit is pixel.
     */
    public int getPreviewHeight() {
        return ScreenUtils.dip2px(mContext, mPreviewHeight);
    }

    public int getGesturePreviewTextSize() {
        return ScreenUtils.dip2px(mContext, mGesturePreviewTextSize);
    }

    public int getGesturePreviewTextOffset() {
        return ScreenUtils.dip2px(mContext, mGesturePreviewTextOffset);
    }

    public float getGesturePreviewHorizontalPadding() {
        return ScreenUtils.dip2px(mContext, mGesturePreviewHorizontalPadding);
    }

    public float getGesturePreviewVerticalPadding() {
        return ScreenUtils.dip2px(mContext, mGesturePreviewVerticalPadding);
    }

    public float getGesturePreviewRoundRadius() {
        return ScreenUtils.dip2px(mContext, mGesturePreviewRoundRadius);
    }

    public float getTrailStartWidth() {
        return ScreenUtils.dip2px(mContext, mTrailStartWidth);
    }

    public float getTrailEndWidth() {
        return ScreenUtils.dip2px(mContext, mTrailEndWidth);
    }

    /**
     * Ratio and shadow values are returned as stored; only the two widths above go through dip2px.
     */
    public float getTrailBodyRatio() {
        return mTrailBodyRatio;
    }

    public float getTrailShadowRatio() {
        return mTrailShadowRatio;
    }
    public int getFadeoutStartDelay() {
        return mFadeoutStartDelay;
    }

    public int getFadeoutDuration() {
        return mFadeoutDuration;
    }

    public int getUpdateInterval() {
        return mUpdateInterval;
    }

    public float getLanguageOnSpaceBarTextRatio() {
        return mLanguageOnSpaceBarTextRatio;
    }

    public float getLanguageOnSpaceBarTextShadowRadius() {
        return mLanguageOnSpaceBarTextShadowRadius;
    }

    public int getLanguageOnSpaceBarFinalAlpha() {
        return mLanguageOnSpaceBarFinalAlpha;
    }

    public float getSpaceBarIconWidthRatio() {
        return ScreenUtils.dip2px(mContext, mSpaceBarIconWidthRatio);
    }

    public float getKeyHintLetterPadding() {
        return ScreenUtils.dip2px(mContext, mKeyHintLetterPadding);
    }

    public String getKeyPopupHintLetter() {
        return "\u2026";
    }

    public float getKeyPopupHintLetterPadding() {
        return ScreenUtils.dip2px(mContext, mKeyPopupHintLetterPadding);
    }

    public float getKeyShiftedLetterHintPadding() {
        return ScreenUtils.dip2px(mContext, mKeyShiftedLetterHintPadding);
    }

    public float getKeyTextShadowRadius() {
        return mKeyTextShadowRadius;
    }

    /**
     * base and pbase are passed straight to Resources.getFraction. The result is cut to an int, so
     * a fraction of 0.5 of a 45 px base gives 22, not 22.5.
     */
    public int getHorizontalGap(int base, int pbase) {
        if(mHorizontalGap <= 0)
            return 0;
        return (int)mRes.getFraction(mHorizontalGap, base, pbase);
    }

    /**
     * Returns the raw ID, including the -1 default, for callers that resolve the fraction
     * themselves.
     */
    public int getHorizontalGapId() {
        return mHorizontalGap;
    }

    /**
     * Same rules as getHorizontalGap: 0 when the theme has no such fraction, otherwise the
     * fraction of base and pbase cut to an int.
     */
    public int getVerticalGap(int base, int pbase) {
        if(mVerticalGap <= 0)
            return 0;
        return (int)mRes.getFraction(mVerticalGap, base, pbase);
    }

    public int getVerticalGapId() {
        return mVerticalGap;
    }

    /**
     * The top, bottom, left and right padding getters follow the getHorizontalGap rules: 0 for an
     * ID of 0 or below, otherwise the fraction of base and pbase cut to an int. For example, an ID
     * for 5% with base 300 gives 15, and with base 310 gives 15.5, returned as 15.
     */
    public int getKeyboardTopPadding(int base, int pbase) {
        if(mKeyboardTopPadding <= 0)
            return 0;
        return (int)mRes.getFraction(mKeyboardTopPadding, base, pbase);
    }

    /**
     * Like the other ID getters, returns the -1 default unchanged when the lookup gave no ID.
     */
    public int getKeyboardTopPaddingId() {
        return mKeyboardTopPadding;
    }

    public int getKeyboardBottomPadding(int base, int pbase) {
        if(mKeyboardBottomPadding <= 0)
            return 0;
        return (int)mRes.getFraction(mKeyboardBottomPadding, base, pbase);
    }

    public int getKeyboardBottomPaddingId() {
        return mKeyboardBottomPadding;
    }

    public int getKeyboardLeftPadding(int base, int pbase) {
        if(mKeyboardLeftPadding <= 0)
            return 0;
        return (int)mRes.getFraction(mKeyboardLeftPadding, base, pbase);
    }

    public int getKeyboardLeftPaddingId() {
        return mKeyboardLeftPadding;
    }

    public int getKeyboardRightPadding(int base, int pbase) {
        if(mKeyboardRightPadding <= 0)
            return 0;
        return (int)mRes.getFraction(mKeyboardRightPadding, base, pbase);
    }

    public int getKeyboardRightPaddingId() {
        return mKeyboardRightPadding;
    }
}
