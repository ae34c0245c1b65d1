/*
 * Builds every keyboard drawable for one theme in the constructor and then hands them out through
 * plain getters. Each drawable comes from a named resource, looked up in the theme's Resources
 * under its package name. Most key backgrounds are StateListDrawables. They come from two shared
 * pressed/focused/default builders, plus two hand-ordered builders for main keys and key previews.
 * The main and suggestion backgrounds can also be read from an image file in a theme folder. The
 * emoji keyboard background is a blurred copy of the main background, so the main background must
 * be loaded before blurDrawable runs.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.blur.StackBlur;
import com.zalvilor.android.keyboard.utils.BitmapUtils;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

public class DrawableTheme {

    protected Context mContext;
    protected String mApkPackageName;
    protected Resources mThemeApkResources;

    /**
     * Key backgrounds filled by the constructor; mFunctionalKeyBackground and the emoji-panel key
     * backgrounds below come from getFunctionalKeyBackgroundFromApk and so can hold null.
     */
    protected Drawable mFunctionalKeyBackground;
    protected Drawable mSpaceBarBackground;
    protected Drawable mMainKeyBackground;
    protected Drawable mMoreKeyBackground;
    protected Drawable mMoreSuggestionKeyBackground;
    /**
     * One entry per suggestion slot, MAX_SUGGESTION_IN_STRIP entries long.
     */
    protected Drawable[] mSuggestionKeyBackgrounds;
    protected Drawable mKeyPreviewViewBackground;
    protected Drawable mMainKeyboardViewBackground;
    protected Drawable mSuggestionBackground;
    protected Drawable mMoreSuggestionKeyboardViewBackground;
    protected Drawable mMoreKeysKeyboardViewBackground;

    protected Drawable mBtnKeyboardBackground;
    protected Drawable mBtnMoreSuggestionStripKeyBackground;
    protected Drawable mBtnHideMenuBackground;
    protected Drawable mBtnSettingButtonBackground;
    protected Drawable mBtnViceKeyBackground;

    protected Drawable mSuggestionStripDivider;

    /**
     * 表情盘按键background
     */
    protected Drawable mCommaBackground;
    protected Drawable mToEmojiBackground;
    protected Drawable mPeriodBackground;
    protected Drawable mSlashBackground;
    protected Drawable mUnderlineBackground;
    protected Drawable mToSmybolBackground;
    protected Drawable mDeleteBackground;

    /**
     * Blurred copy of mMainKeyboardViewBackground, or that very object when it has no positive
     * intrinsic size.
     */
    protected Drawable mEmojiKeyboardViewBackground;

    /**
     * Suffix added to a resource name to form the file name looked up in the theme folder.
     */
    private static final String CUSTOM_THEME_IMAGE_EXTENSION_NAME = ".jpg";

    protected static final String PREVIEW_NORMAL_RES = "preview_normal";
    protected static final String PREVIEW_MORE_RES = "preview_more";
    protected static final String PREVIEW_LEFT_RES = "preview_left_normal";
    protected static final String PREVIEW_RIGHT_RES = "preview_right_normal";
    protected static final String PREVIEW_LEFT_MORE_RES = "preview_left_more";
    protected static final String PREVIEW_RIGHT_MORE_RES = "preview_right_more";
    protected static final String KEY_EMPTY_PRESSED_RES = "empty_pressed";
    protected static final String SPACE_BAR_KEY_NORMAL_RES = "space_key_normal";
    protected static final String SPACE_BAR_KEY_PRESSED_RES = "space_key_pressed";
    protected static final String EMOJI_ACTIVE_NORMAL = "btn_keyboard_key_normal";
    protected static final String EMOJI_ACTIVE_PRESSED = "btn_keyboard_key_pressed";
    /**
     * Focus-state names alias the normal names, so a focused key shows the same image as an idle
     * one.
     */
    protected static final String SPACE_BAR_KEY_FOCUS_RES = SPACE_BAR_KEY_NORMAL_RES;

    protected static final String FUNCTIONAL_KEY_NORMAL_RES = "function_normal";
    protected static final String FUNCTIONAL_KEY_PRESSED_RES = "function_pressed";
    protected static final String FUNCTIONAL_KEY_FOCUS_RES = FUNCTIONAL_KEY_NORMAL_RES;

    protected static final String MORE_KEY_NORMAL_RES = "more_normal";
    protected static final String MORE_KEY_PRESSED_RES = "more_pressed";
    protected static final String MORE_KEY_FOCUS_RES = MORE_KEY_NORMAL_RES;

    public static final String MAIN_KEYBOARD_BACKGROUND_RES = "background";

    protected static final String MORE_KEYBOARD_BACKGROUND_RES = "more_background";

    protected static final String MORE_SUGGESTION_KEY_NORMAL_RES = "more_suggestion_normal";
    protected static final String MORE_SUGGESTION_KEY_PRESSED_RES = "more_suggestion_pressed";
    protected static final String MORE_SUGGESTION_KEY_FOCUS_RES = MORE_SUGGESTION_KEY_NORMAL_RES;

    protected static final String MORE_SUGGESTION_KEYBOARD_BACKGROUND_RES = "more_suggestion_background";

    /**
     * Fixes the length of the array built by getSuggestionKeyBackgroundFromApk.
     */
    protected static final int MAX_SUGGESTION_IN_STRIP = 3;

    public static final String SUGGESTION_BACKGROUND_RES = "suggestion_background";

    protected static final String BTN_SUGGESTION_BACKGROUND_NORMAL = "btn_suggestion_background_normal";
    protected static final String BTN_SUGGESTION_BACKGROUND_PRESSED = "btn_suggestion_background_pressed";
    protected static final String BTN_SUGGESTION_WORD_BACKGROUND = "btn_suggestion_word_background";

    protected static final String NAME_SUGGESTIONS_STRIP_DIVIDER = "suggestions_strip_divider";

    protected static final String INPUT_NORMAL = "input_normal";
    protected static final String INPUT_PRESSED = "input_pressed";

    protected static final String EMPTY_NORMAL = "empty_normal";

    protected static final String BTN_SHIFT_KEY_NORMAL_OFF = "btn_shift_key_normal_off";
    protected static final String BTN_SHIFT_KEY_NORMAL_ON = "btn_shift_key_normal_on";
    protected static final String BTN_SHIFT_KEY_PRESSED_OFF = "btn_shift_key_pressed_off";
    protected static final String BTN_SHIFT_KEY_PRESSED_ON = "btn_shift_key_pressed_on";

    /**
     * 表情键盘资源
     */
    protected static final String COMMA_NORMAL = "comma_normal";
    protected static final String COMMA_PRESSED = "comma_pressed";

    protected static final String TO_EMOJI_NORMAL = "to_emoji_normal";
    protected static final String TO_EMOJI_PRESSED = "to_emoji_pressed";

    protected static final String PERIOD_NORMAL = "period_normal";
    protected static final String PERIOD_PRESSED = "period_pressed";

    protected static final String SLASH_NORMAL = "slash_normal";
    protected static final String SLASH_PRESSED = "slash_pressed";

    protected static final String UNDERLINE_NORMAL = "underline_normal";
    protected static final String UNDERLINE_PRESSED = "underline_pressed";

    protected static final String TO_SYMBOL_NORMAL = "to_symbol_normal";
    protected static final String TO_SYMBOL_PRESSED = "to_symbol_pressed";

    protected static final String DELETE_NORMAL = "delete_normal";
    protected static final String DELETE_PRESSED = "delete_pressed";

    /**
     * Shares its value with MAIN_KEYBOARD_BACKGROUND_RES; the emoji background assigned in the
     * constructor is produced by blurring the main background.
     */
    protected static final String EMOJI_KEYBOARD_BACKGROUND_RES = "background";

    /**
     * Bitmap owned by this object that backs the blurred emoji background; blurDrawable recycles
     * it before storing a new one.
     */
    protected Bitmap mBlurBgBitmap;

    /**
     * Loads everything eagerly, so each getter only returns a field. themeFolder and installType
     * are used only by the two lookups that can fall back to an image file.
     */
    public DrawableTheme(Resources themeResources, Context context, String packageName, String themeFolder, int installType) {
        mContext = context;
        // Resources and package name go to every ResourcesUtil lookup below, so they must be
        // assigned before any builder is called.
        mThemeApkResources = themeResources;
        mApkPackageName = packageName;

        // Functional keys reuse the normal image for the focused state; the result is null when
        // all three loaded images are ColorDrawables.
        mFunctionalKeyBackground = getFunctionalKeyBackgroundFromApk(FUNCTIONAL_KEY_NORMAL_RES, FUNCTIONAL_KEY_FOCUS_RES, FUNCTIONAL_KEY_PRESSED_RES);

        mSpaceBarBackground = getSpaceBarKeyBackgroundFromApk();
        mMainKeyBackground = getKeyStateDrawableFromApk();
        mMoreKeyBackground = getMoreKeyBackgroundFromApk();
        mMoreSuggestionKeyBackground = getMoreSuggestionKeyBackgroundFromApk();
        mSuggestionKeyBackgrounds = getSuggestionKeyBackgroundFromApk();
        mKeyPreviewViewBackground = getKeyPreviewBackgroundFromApk();

        // The main background is looked up by resource name or by a file in themeFolder built as
        // name plus extension, for example "background" + ".jpg" gives "background.jpg".
        // installType is passed through to the lookup.
        Bitmap bgBitmap = ResourcesUtil.getBitmapFromRes(mThemeApkResources, MAIN_KEYBOARD_BACKGROUND_RES, mApkPackageName,
            themeFolder, MAIN_KEYBOARD_BACKGROUND_RES+CUSTOM_THEME_IMAGE_EXTENSION_NAME, installType);
        mMainKeyboardViewBackground = BitmapUtils.BitmapToDrawable(bgBitmap, mThemeApkResources);
        // Must come after the line above: blurDrawable reads the main background both as its input
        // and as its fallback.
        mEmojiKeyboardViewBackground = blurDrawable(mMainKeyboardViewBackground);

        // Like the main background, this one can come from a themeFolder file, here
        // "suggestion_background.jpg"; the lookups below take only a name and package.
        mSuggestionBackground = ResourcesUtil.getDrawableFromRes(mThemeApkResources,
            SUGGESTION_BACKGROUND_RES, mApkPackageName, themeFolder, SUGGESTION_BACKGROUND_RES+CUSTOM_THEME_IMAGE_EXTENSION_NAME, installType);
        mMoreSuggestionKeyboardViewBackground = ResourcesUtil.getDrawableFromRes(mThemeApkResources, MORE_SUGGESTION_KEYBOARD_BACKGROUND_RES, mApkPackageName);

        mMoreKeysKeyboardViewBackground = ResourcesUtil.getDrawableFromRes(mThemeApkResources, MORE_KEYBOARD_BACKGROUND_RES, mApkPackageName);

        // All five strip buttons use the same normal/pressed pair, but each call builds a new
        // StateListDrawable, so the five fields are separate objects rather than one shared list.
        mBtnKeyboardBackground = getStateDrawableFromApk(BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_PRESSED);
        mBtnMoreSuggestionStripKeyBackground = getStateDrawableFromApk(BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_PRESSED);
        mBtnHideMenuBackground = getStateDrawableFromApk(BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_PRESSED);
        mBtnSettingButtonBackground = getStateDrawableFromApk(BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_PRESSED);
        mBtnViceKeyBackground = getStateDrawableFromApk(BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_NORMAL, BTN_SUGGESTION_BACKGROUND_PRESSED);

        mSuggestionStripDivider = ResourcesUtil.getDrawableFromRes(mThemeApkResources, NAME_SUGGESTIONS_STRIP_DIVIDER, mApkPackageName);

        // Emoji-panel keys reuse the functional-key builder, so each of these seven fields can be
        // null when its images are all ColorDrawables; code reading them must handle null.
        mCommaBackground = getFunctionalKeyBackgroundFromApk(COMMA_NORMAL, COMMA_NORMAL, COMMA_PRESSED);
        mToEmojiBackground = getFunctionalKeyBackgroundFromApk(TO_EMOJI_NORMAL, TO_EMOJI_NORMAL, TO_EMOJI_PRESSED);
        mPeriodBackground = getFunctionalKeyBackgroundFromApk(PERIOD_NORMAL, PERIOD_NORMAL, PERIOD_PRESSED);
        mSlashBackground = getFunctionalKeyBackgroundFromApk(SLASH_NORMAL, SLASH_NORMAL, SLASH_PRESSED);
        mUnderlineBackground = getFunctionalKeyBackgroundFromApk(UNDERLINE_NORMAL, UNDERLINE_NORMAL, UNDERLINE_PRESSED);
        mToSmybolBackground = getFunctionalKeyBackgroundFromApk(TO_SYMBOL_NORMAL, TO_SYMBOL_NORMAL, TO_SYMBOL_PRESSED);
        mDeleteBackground = getFunctionalKeyBackgroundFromApk(DELETE_NORMAL, DELETE_NORMAL, DELETE_PRESSED);
    }

    /**
     * Returns a new BitmapDrawable holding a blurred bitmap, or mMainKeyboardViewBackground when
     * the input has no positive intrinsic size. The input must be non-null because its size is
     * read directly.
     */
    protected Drawable blurDrawable(Drawable drawable) {
        // Drops the bitmap from any earlier call before making a new one; a drawable returned
        // earlier wraps that bitmap and must not be drawn after this runs again.
        if (mBlurBgBitmap != null) {
            mBlurBgBitmap.recycle();
            mBlurBgBitmap = null;
        }
        // A ColorDrawable reports -1 for its intrinsic width and height, so a solid-color
        // background skips blurring and takes the else branch.
        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0){
            // A BitmapDrawable's own bitmap is passed straight in; any other drawable is first
            // turned into a bitmap by BitmapUtils. Both paths pass 20 and 0 to StackBlur.
            if (drawable instanceof BitmapDrawable) {
                mBlurBgBitmap = StackBlur.blurNativelyPixels(
                    ((BitmapDrawable) drawable).getBitmap(), 20, 0);
            } else {
                mBlurBgBitmap = StackBlur.blurNativelyPixels(
                    BitmapUtils.drawable2Bitmap(drawable), 20, 0);
            }
            // The blurred bitmap stays referenced in mBlurBgBitmap so the next call can recycle
            // it.
            drawable = new BitmapDrawable(mThemeApkResources, mBlurBgBitmap);
        } else {
            // Falls back to the main background field, not the argument; in the constructor's call
            // these are the same object.
            drawable = mMainKeyboardViewBackground;
        }
        return drawable;
    }

    /**
     * 拼写界面按键背景加载
     */
    protected StateListDrawable getKeyStateDrawableFromApk() {

        // StateListDrawable picks the first entry whose states all match the view, so entries run
        // from most to least specific and the empty set goes last as the catch-all.
        StateListDrawable sd = new StateListDrawable();

        Drawable drawablePressedChecked = ResourcesUtil.getDrawableFromRes(mThemeApkResources, BTN_SHIFT_KEY_PRESSED_ON, mApkPackageName);
        Drawable drawablePressedUnchecked = ResourcesUtil.getDrawableFromRes(mThemeApkResources, BTN_SHIFT_KEY_PRESSED_OFF, mApkPackageName);
        Drawable drawableNormalChecked = ResourcesUtil.getDrawableFromRes(mThemeApkResources, BTN_SHIFT_KEY_NORMAL_ON, mApkPackageName);

        Drawable key_empty_pressed = ResourcesUtil.getDrawableFromRes(mThemeApkResources, KEY_EMPTY_PRESSED_RES, mApkPackageName);
        Drawable key_active_pressed = ResourcesUtil.getDrawableFromRes(mThemeApkResources, EMOJI_ACTIVE_PRESSED, mApkPackageName);
        Drawable key_active_default = ResourcesUtil.getDrawableFromRes(mThemeApkResources, EMOJI_ACTIVE_NORMAL, mApkPackageName);

        Drawable drawableNormalUnchecked = ResourcesUtil.getDrawableFromRes(mThemeApkResources, BTN_SHIFT_KEY_NORMAL_OFF, mApkPackageName);
        Drawable drawableEmpty = ResourcesUtil.getDrawableFromRes(mThemeApkResources, EMPTY_NORMAL, mApkPackageName);

        Drawable drawablePressed = ResourcesUtil.getDrawableFromRes(mThemeApkResources, INPUT_PRESSED, mApkPackageName);
        Drawable drawableDefault = ResourcesUtil.getDrawableFromRes(mThemeApkResources, INPUT_NORMAL, mApkPackageName);

        // Trace: a checkable, checked key being pressed matches this first entry; once released it
        // fails both pressed entries and stops at checkable plus checked. A checkable key that is
        // pressed but not checked skips this entry and takes the next.
        sd.addState(new int[]{
            android.R.attr.state_checkable, android.R.attr.state_checked,
            android.R.attr.state_pressed
        }, drawablePressedChecked);
        sd.addState(new int[]{android.R.attr.state_checkable, android.R.attr.state_pressed},
            drawablePressedUnchecked);
        sd.addState(new int[]{
            android.R.attr.state_checkable, android.R.attr.state_checked
        }, drawableNormalChecked);
        // Entry order decides overlaps: an idle key that is both checkable and empty fails every
        // entry up to here and the two active ones, then gets drawableNormalUnchecked because
        // state_checkable is listed before state_empty.
        sd.addState(new int[]{android.R.attr.state_empty, android.R.attr.state_pressed}, key_empty_pressed);
        sd.addState(new int[]{android.R.attr.state_active, android.R.attr.state_pressed},
            key_active_pressed);
        sd.addState(new int[]{android.R.attr.state_active}, key_active_default);
        sd.addState(new int[]{android.R.attr.state_checkable}, drawableNormalUnchecked);
        sd.addState(new int[]{android.R.attr.state_empty}, drawableEmpty);
        // Only keys matching none of the entries above reach the plain pressed entry and the
        // default.
        sd.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        sd.addState(new int[]{}, drawableDefault);

        return sd;
    }

    /**
     * Builds the same pressed/focused/default list as getStateDrawableFromApk, but returns null
     * when every loaded image is a ColorDrawable. It also returns null when all three names are
     * empty, since nothing then clears the flag.
     */
    protected StateListDrawable getFunctionalKeyBackgroundFromApk(String normalDrawableName,
                                                                  String focusDrawableName, String pressDrawableName){
        // Starts true and turns false once any loaded image is not a ColorDrawable; a null lookup
        // result also turns it false, since null is never an instance of a class.
        boolean isPureColor = true;
        StateListDrawable sd = new StateListDrawable();
        //按下状态
        if (!TextUtils.isEmpty(pressDrawableName)) {
            Drawable drawablePressed = ResourcesUtil.getDrawableFromRes(mThemeApkResources, pressDrawableName, mApkPackageName);
            // Pressed is added before focused and default, so a key that is both focused and
            // pressed shows the pressed image.
            sd.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            if (!(drawablePressed instanceof ColorDrawable)) {  //有一个不是colorDrawable,就认为不使用纯颜色
                isPureColor = false;
            }
        }
        //焦点状态
        if (!TextUtils.isEmpty(focusDrawableName)) {
            Drawable drawableFocus = ResourcesUtil.getDrawableFromRes(mThemeApkResources, focusDrawableName, mApkPackageName);
            sd.addState(new int[]{android.R.attr.state_focused}, drawableFocus);
            if (!(drawableFocus instanceof ColorDrawable)) {  //有一个不是colorDrawable,就认为不使用纯颜色
                isPureColor = false;
            }
        }
        //默认状态
        if (!TextUtils.isEmpty(normalDrawableName)) {
            Drawable drawableDefault = ResourcesUtil.getDrawableFromRes(mThemeApkResources,
                normalDrawableName, mApkPackageName);
            // The empty state set matches every view state, so it must stay the last entry added.
            sd.addState(new int[]{}, drawableDefault);
            if (!(drawableDefault instanceof ColorDrawable)) {  //有一个不是colorDrawable,就认为不使用纯颜色
                isPureColor = false;
            }
        }

        // Example: pressed and normal both ColorDrawables, with the focus name equal to normal,
        // gives null; replacing the pressed image with a bitmap returns the full list.
        if(isPureColor){
            return null;
        }
        return sd;
    }

    protected StateListDrawable getSpaceBarKeyBackgroundFromApk() {

        // The space bar's focused state reuses its normal image, as with the other simple key
        // builders below.
        return getStateDrawableFromApk(SPACE_BAR_KEY_NORMAL_RES, SPACE_BAR_KEY_NORMAL_RES, SPACE_BAR_KEY_PRESSED_RES);
    }

    protected StateListDrawable getMoreKeyBackgroundFromApk() {

        return getStateDrawableFromApk(MORE_KEY_NORMAL_RES, MORE_KEY_NORMAL_RES, MORE_KEY_PRESSED_RES);
    }

    protected StateListDrawable getMoreSuggestionKeyBackgroundFromApk() {

        return getStateDrawableFromApk(MORE_SUGGESTION_KEY_NORMAL_RES, MORE_SUGGESTION_KEY_NORMAL_RES, MORE_SUGGESTION_KEY_PRESSED_RES);
    }

    protected Drawable[] getSuggestionKeyBackgroundFromApk() {
        // Calls the lookup once per slot rather than storing one result in every slot; with
        // MAX_SUGGESTION_IN_STRIP at 3 the array always has three entries.
        Drawable[] result = new Drawable[MAX_SUGGESTION_IN_STRIP];
        for (int i = 0; i < result.length; i++) {
            result[i] = ResourcesUtil.getDrawableFromRes(mThemeApkResources, BTN_SUGGESTION_WORD_BACKGROUND, mApkPackageName);
        }
        return result;
    }

    /**
     * 按键背景是 美化组件的图片
     */
    protected StateListDrawable getStateDrawableFromApk(String normalString, String focusString, String pressedString){

        // Empty or null names are skipped, so the list can lack a state. Unlike
        // getFunctionalKeyBackgroundFromApk, it is returned even when every image is a
        // ColorDrawable, and with no entries at all when all names are empty.
        StateListDrawable sd = new StateListDrawable();
        //按下状态
        if (!TextUtils.isEmpty(pressedString)) {
            Drawable drawablePressed = ResourcesUtil.getDrawableFromRes(mThemeApkResources, pressedString, mApkPackageName);
            sd.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        }
        //焦点状态
        if (!TextUtils.isEmpty(focusString)) {
            Drawable drawableFocus = ResourcesUtil.getDrawableFromRes(mThemeApkResources, focusString, mApkPackageName);
            sd.addState(new int[]{android.R.attr.state_focused}, drawableFocus);
        }
        //默认状态
        if (!TextUtils.isEmpty(normalString)) {
            Drawable drawableDefault = ResourcesUtil.getDrawableFromRes(mThemeApkResources, normalString, mApkPackageName);
            // The default entry is added last because an empty state set would otherwise hide the
            // entries after it.
            sd.addState(new int[]{}, drawableDefault);
        }

        return sd;
    }

    protected StateListDrawable getKeyPreviewBackgroundFromApk() {

        // The preview states are attributes of this app's own R, set on the preview view; combined
        // edge-plus-more entries are added before the single-state ones.
        StateListDrawable sd = new StateListDrawable();

        Drawable drawable = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_NORMAL_RES, mApkPackageName);
        Drawable drawableLeftEdge = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_LEFT_RES, mApkPackageName);
        Drawable drawableHasMore = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_MORE_RES, mApkPackageName);
        Drawable drawableRightEdge = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_RIGHT_RES, mApkPackageName);
        Drawable drawableLeftEdgeHasMore = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_LEFT_MORE_RES, mApkPackageName);
        Drawable drawableRightEdgeHasMore = ResourcesUtil.getDrawableFromRes(mThemeApkResources, PREVIEW_RIGHT_MORE_RES, mApkPackageName);

        // Example: a right-edge preview for a key with more keys matches this entry; without more
        // keys it falls to the state_right_edge entry. If both edge states were set, the
        // right-edge entries win because they come first.
        sd.addState(new int[]{
            R.attr.state_right_edge,
            R.attr.state_has_morekeys
        }, drawableRightEdgeHasMore);
        sd.addState(new int[]{
            R.attr.state_left_edge,
            R.attr.state_has_morekeys
        }, drawableLeftEdgeHasMore);
        sd.addState(new int[]{ R.attr.state_right_edge }, drawableRightEdge);
        sd.addState(new int[]{ R.attr.state_left_edge }, drawableLeftEdge);
        sd.addState(new int[]{
            R.attr.state_has_morekeys
        }, drawableHasMore);

        // Catch-all for a preview at neither edge and without more keys.
        sd.addState(new int[]{}, drawable);

        return sd;
    }

    /**
     * Can return null; see getFunctionalKeyBackgroundFromApk.
     */
    public Drawable getFunctionalKeyBackground() {
        return mFunctionalKeyBackground;
    }

    public Drawable getSpaceBarBackground() {
        return mSpaceBarBackground;
    }

    public Drawable getMainKeyBackground() {
        return mMainKeyBackground;
    }

    public Drawable getMoreKeyBackground() {
        return mMoreKeyBackground;
    }

    public Drawable getMoreSuggestionKeyBackground() {
        return mMoreSuggestionKeyBackground;
    }

    /**
     * Returns the field's array itself, so a change to one of its entries is seen by every later
     * caller.
     */
    public Drawable[] getSuggestionKeyBackground() {
        return mSuggestionKeyBackgrounds;
    }

    public Drawable getKeyPreviewViewBackground() {
        return mKeyPreviewViewBackground;
    }

    public Drawable getMainKeyboardViewBackground() {
        return mMainKeyboardViewBackground;
    }

    /**
     * May be the very object returned by getMainKeyboardViewBackground when blurring was skipped.
     */
    public Drawable getEmojiKeyboardViewBackground() {
        return mEmojiKeyboardViewBackground;
    }

    public Drawable getSuggestionBackground() {
        return mSuggestionBackground;
    }

    public Drawable getMoreSuggestionKeyboardViewBackground() {
        return mMoreSuggestionKeyboardViewBackground;
    }

    public Drawable getMoreKeysKeyboardViewBackground() {
        return mMoreKeysKeyboardViewBackground;
    }

    public Drawable getBtnKeyboardBackground() {
        return mBtnKeyboardBackground;
    }

    public Drawable getBtnMoreSuggestionStripKeyBackground() {
        return mBtnMoreSuggestionStripKeyBackground;
    }

    public Drawable getBtnHideMenuBackground() {
        return mBtnHideMenuBackground;
    }

    public Drawable getBtnSettingButtonBackground() {
        return mBtnSettingButtonBackground;
    }

    public Drawable getBtnViceKeyBackground() {
        return mBtnViceKeyBackground;
    }

    public Drawable getSuggestionStripDivider() {
        return mSuggestionStripDivider;
    }

    /**
     * This getter and the six emoji-panel getters after it can return null, since their fields
     * come from getFunctionalKeyBackgroundFromApk.
     */
    public Drawable getCommaBackground() {
        return mCommaBackground;
    }

    public Drawable getToEmojiBackground() {
        return mToEmojiBackground;
    }

    public Drawable getPeriodBackground() {
        return mPeriodBackground;
    }

    public Drawable getSlashBackground() {
        return mSlashBackground;
    }

    public Drawable getUnderlineBackground() {
        return mUnderlineBackground;
    }

    public Drawable getToSmybolBackground() {
        return mToSmybolBackground;
    }

    /**
     * Holds the delete key background built from the delete normal and pressed images, null under
     * the same all-ColorDrawable rule.
     */
    public Drawable getDeleteBackground() {
        return mDeleteBackground;
    }
}
