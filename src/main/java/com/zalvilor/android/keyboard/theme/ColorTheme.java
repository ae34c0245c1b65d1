/*
 * Loads the full color palette of a keyboard theme once, from the Resources and package name of an
 * installed theme, and hands each color back as a packed ARGB int through plain getters. The
 * constructor first asks ThemeFactoryManager for the menu text color of themeId. It then resolves
 * every color by resource entry name through ResourcesUtil, using one of four lookup forms: the
 * plain three-argument lookup, the themeId/installType lookup, the factory lookup that takes the
 * menu text color, or a lookup given an extra color that was read earlier. Because some colors
 * depend on earlier ones, the assignment order in the constructor matters. Nothing in the class
 * writes a field after construction.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.res.Resources;

import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

/**
 * One immutable snapshot of a theme's colors; callers hold an instance and read from it, and no
 * getter performs a lookup or recomputes anything.
 */
public class ColorTheme {
    /**
     * Each constant is the name of a color resource entry looked up in the theme package; renaming
     * a value changes which entry is read, so it must match the name the theme package defines.
     */
    private static final String KEY_FUNCTIONAL_TEXT_COLOR = "key_functional_text_color";
    private static final String KEY_EMOJI_TEXT_COLOR = "key_emoji_text_color";
    /**
     * The public constants are exactly the five names the constructor resolves with themeId and
     * installType (key text, gesture preview, trail, rows 1 and 2), which lets other classes name
     * the same entries.
     */
    public static final String KEY_TEXT_COLOR = "key_text_color";
    private static final String KEY_TEXT_INACTIVATED_COLOR = "key_text_inactive_color";
    private static final String KEY_HINT_LETTER_COLOR = "key_hint_letter_color";
    private static final String KEY_HINT_LABEL_COLOR = "key_hint_label_color";
    private static final String KEY_SHIFTED_LETTER_HINT_INACTIVATED_COLOR =
            "key_shifted_letter_hint_inactivated_color";
    private static final String KEY_SHIFTED_LETTER_HINT_ACTIVATED_COLOR =
            "key_shifted_letter_hint_activated";
    private static final String KEY_PREVIEW_TEXT_COLOR = "key_preview_text_color";
    private static final String MORE_KEY_TEXT_COLOR = "more_key_text_color";
    private static final String MORE_SUGGESTION_KEY_TEXT_COLOR = "more_suggestion_key_text_color";
    public static final String GESTURE_PREVIEW_COLOR = "gesture_floating_preview_color";
    private static final String GESTURE_PREVIEW_TEXT_COLOR = "gesture_floating_preview_text_color";
    private static final String COLOR_VALID_TYPED_WORD = "valid_typed_word_color";
    private static final String COLOR_TYPED_WORD = "typed_word_color";
    private static final String COLOR_AUTO_CORRECT = "auto_correct_color";
    private static final String COLOR_SUGGESTED = "suggested_word_color";
    public static final String TRAIL_COLOR = "gesture_trail_color";
    private static final String SLIDING_KEY_INPUT_PREVIEW_COLOR = "sliding_key_input_preview_color";
    private static final String LANGUAGE_ON_SPACEBAR_TEXT_COLOR = "language_on_spacebar_text_color";
    /**
     * Holds the same string as LANGUAGE_ON_SPACEBAR_TEXT_COLOR, so the two lookups that use these
     * constants read one resource entry.
     */
    private static final String LANGUAGE_ON_SPACE_BAR_TEXT_COLOR ="language_on_spacebar_text_color";
    private static final String COMMON_MENU_VOICE_DIVIDER_COLOR="common_menu_voice_divider_color";
    private static final String EMOJI_TOP_BACKGROUND="emoji_top_background";
    private static final String EMOJI_TOP_ICON_NORMAL="emoji_top_icon_normal";
    private static final String EMOJI_TOP_ICON_PRESSED="emoji_top_icon_pressed";
    private static final String EMOJI_TOP_PAGE_INDICATOR_COLOR="emoji_top_page_indicator_color";
    private static final String EMOJI_BOTTOM_BACKGROUND="emoji_bottom_background";
    private static final String EMOJI_BOTTOM_ICON_NORMAL="emoji_bottom_icon_normal";
    private static final String EMOJI_BOTTOM_ICON_PRESSED="emoji_bottom_icon_pressed";
    private static final String EMOJI_TOP_PAGE_LINE_COLOR="emoji_top_page_line_color";
    private static final String EMOJI_BOTTOM_ICON_PRESSED_BACKGROUND="emoji_bottom_icon_pressed_background";
    private static final String EMOJI_PAGE_LINE_NOW="emoji_page_line_now";
    private static final String EMOJI_PAGE_BACKGROUND="emoji_page_background";
    private static final String EMOTICON_UNDERLINE_COLOR="emoticon_underline_color";
    private static final String EXPRESSION_BACKGROUND_MASK_COLOR="expression_background_mask_color";
    private static final String BTN_MENU_SWITCH_COLOR="btn_menu_switch_color";
    private static final String BTN_MENU_PACK_UP_COLOR="btn_menu_pack_up_color";
    private static final String BTN_MENU_PACK_UP_BACKGROUND_COLOR="btn_menu_pack_up_background_color";
    private static final String KEY_TEXT_PRESSED_COLOR="key_text_pressed_color";
    private static final String KEY_HINT_LETTER_PRESSED_COLOR="key_hint_letter_pressed_color";
    private static final String KEY_HINT_LABEL_PRESSED_COLOR="key_hint_label_pressed_color";
    private static final String MAIN_KEYBOARD_ROW0="main_keyboard_row0";
    public static final String MAIN_KEYBOARD_ROW1="main_keyboard_row1";
    public static final String MAIN_KEYBOARD_ROW2="main_keyboard_row2";
    private static final String MAIN_KEYBOARD_ROW3="main_keyboard_row3";
    private static final String MAIN_KEYBOARD_ROW4="main_keyboard_row4";
    private static final String MORE_SETTING_COLOR="more_setting_color";
    /**
     * All fields are final and are filled only by the constructor, each with the int that its
     * ResourcesUtil call returned.
     */
    private final int mKeyTextColor;
    private final int mKeyEmojiTextColor;
    private final int mKeyTextInactivatedColor;
    private final int mKeyHintLetterColor;
    private final int mKeyHintLabelColor;
    private final int mKeyShiftedLetterHintInactivatedColor;
    private final int mKeyShiftedLetterHintActivatedColor;
    private final int mKeyPreviewTextColor;
    private final int mMoreKeyTextColor;
    private final int mMoreSuggestionKeyTextColor;
    private final int mGesturePreviewTextColor;
    private final int mGesturePreviewColor;
    private final int mTrailColor;
    private final int mKeyFunctionalTextColor;
    private final int mColorValidTypedWord;
    private final int mColorTypedWord;
    private final int mColorAutoCorrect;
    private final int mColorSuggested;
    private final int mSlidingKeyInputPreviewColor;
    private final int mLanguageOnSpaceBarTextColor;
    private final int mLanguageOnSpaceBarTextShadowColor;
    private final int mCommonMenuVoiceDividerColor;
    private final int mEmojiTopBackground;
    private final int mEmojiTopIconNormal;
    private final int mEmojiTopIconPressed;
    /**
     * Filled from the emoji_top_page_indicator_color entry, while mEmojiPageLineNow comes from
     * emoji_page_line_now, so the two hold separate theme values.
     */
    private final int mEmojiTopPageLineNow;
    private final int mEmojiBottomBackground;
    private final int mEmojiBottomIconNormal;
    private final int mEmojiBottomIconPressed;
    private final int mEmojiTopPageLineColor;
    private final int mEmojiBottomIconPressedBackground;
    private final int mEmojiPageLineNow;
    private final int mEmojiPageBackground;
    private final int mEmoticonUnderLineColor;
    private final int mExpressionBackgroundMaskColor;
    private final int mBtnMenuSwitchColor;
    private final int mBtnMenuPackUpColor;
    private final int mBtnMenuPackUpBackgroundColor;
    private final int mKeyTextPressedColor;
    private final int mKeyHintLetterPressedColor;
    private final int mKeyHintLabelPressedColor;
    private final int mMainKeyboardRow0;
    private final int mMainKeyboardRow1;
    private final int mMainKeyboardRow2;
    private final int mMainKeyboardRow3;
    private final int mMainKeyboardRow4;
    private final int mMoreSettingColor;

    /**
     * Reads every color from the theme's resources for the given package. themeId and installType
     * feed only the lookups that take them, and themeId also selects the menu text color from the
     * theme factory. The fields are final, so a theme change needs a new instance.
     */
    public ColorTheme(Resources themeApkResources, String themePackageName, int themeId, int installType) {
        // Fetched once and shared by every getColorIntFromFactory call below, so all
        // factory-resolved colors use the same menu text color for this theme.
        int menuTextColor = ThemeFactoryManager.getThemeFactoryManagerInstances().getMenuTextColor(themeId);
        // This lookup takes themeId and installType, unlike the plain three-argument lookups. The
        // emoji text color below depends on its result.
        mKeyTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_TEXT_COLOR, themeId, installType);
        // A result of 0 is taken to mean the theme gives no emoji text color. This step must stay
        // below the mKeyTextColor assignment, because the fallback reads that field.
        int emojiTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources, themePackageName, KEY_EMOJI_TEXT_COLOR);
        // For example, if the lookup returns 0, the emoji color becomes mKeyTextColor, and if it
        // returns 0xFF00FF00 that value is kept. Since fully transparent black is also the int 0,
        // a theme cannot set that exact value as its emoji color.
        mKeyEmojiTextColor = (emojiTextColor == 0) ? mKeyTextColor : emojiTextColor;
        mKeyTextInactivatedColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_TEXT_INACTIVATED_COLOR);
        mKeyHintLetterColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_HINT_LETTER_COLOR);
        mKeyHintLabelColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_HINT_LABEL_COLOR);
        mKeyShiftedLetterHintInactivatedColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_SHIFTED_LETTER_HINT_INACTIVATED_COLOR);
        mKeyShiftedLetterHintActivatedColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_SHIFTED_LETTER_HINT_ACTIVATED_COLOR);
        mKeyPreviewTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_PREVIEW_TEXT_COLOR);
        // The more-keys, more-suggestions and gesture preview text colors use the plain lookup,
        // without themeId or installType.
        mMoreKeyTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources,themePackageName,MORE_KEY_TEXT_COLOR);
        mMoreSuggestionKeyTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources,themePackageName,MORE_SUGGESTION_KEY_TEXT_COLOR);
        mGesturePreviewTextColor = ResourcesUtil.getColorIntFromRes(themeApkResources,themePackageName,GESTURE_PREVIEW_TEXT_COLOR);
        // The gesture preview and trail colors use the same themeId/installType lookup as the key
        // text color.
        mGesturePreviewColor = ResourcesUtil.getColorIntFromRes(themeApkResources,themePackageName,GESTURE_PREVIEW_COLOR, themeId, installType);
        mTrailColor = ResourcesUtil.getColorIntFromRes(themeApkResources,themePackageName,TRAIL_COLOR, themeId, installType);

        // The functional-key, suggestion-strip and menu button colors go through
        // getColorIntFromFactory with menuTextColor and installType. The remaining colors use
        // getColorIntFromRes.
        mKeyFunctionalTextColor = ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, KEY_FUNCTIONAL_TEXT_COLOR, menuTextColor, installType);
        mColorValidTypedWord = ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, COLOR_VALID_TYPED_WORD, menuTextColor, installType);
        mColorTypedWord = ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, COLOR_TYPED_WORD, menuTextColor, installType);
        mColorAutoCorrect = ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, COLOR_AUTO_CORRECT, menuTextColor, installType);
        mColorSuggested = ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, COLOR_SUGGESTED, menuTextColor, installType);
        // From here on the lookup forms alternate, so the call used for each entry has to be
        // checked one by one rather than assumed from its neighbors.
        mSlidingKeyInputPreviewColor = ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, SLIDING_KEY_INPUT_PREVIEW_COLOR);
        // The next two assignments read the same resource entry, so the space bar text color and
        // its shadow color end up equal.
        mLanguageOnSpaceBarTextColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, LANGUAGE_ON_SPACEBAR_TEXT_COLOR);
        mLanguageOnSpaceBarTextShadowColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,LANGUAGE_ON_SPACE_BAR_TEXT_COLOR);
        mCommonMenuVoiceDividerColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,COMMON_MENU_VOICE_DIVIDER_COLOR);
        // Each emoji panel color comes through the plain lookup and has no fallback, so a theme
        // that lacks an entry leaves whatever ResourcesUtil returns for it.
        mEmojiTopBackground=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_TOP_BACKGROUND);
        mEmojiTopIconNormal=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_TOP_ICON_NORMAL);
        mEmojiTopIconPressed=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_TOP_ICON_PRESSED);
        mEmojiTopPageLineNow=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_TOP_PAGE_INDICATOR_COLOR);
        mEmojiBottomBackground=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_BOTTOM_BACKGROUND);
        mEmojiBottomIconNormal=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_BOTTOM_ICON_NORMAL);
        mEmojiBottomIconPressed=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_BOTTOM_ICON_PRESSED);
        mEmojiTopPageLineColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_TOP_PAGE_LINE_COLOR);
        mEmojiBottomIconPressedBackground=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_BOTTOM_ICON_PRESSED_BACKGROUND);
        mEmojiPageLineNow=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_PAGE_LINE_NOW);
        mEmojiPageBackground=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOJI_PAGE_BACKGROUND);
        mEmoticonUnderLineColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EMOTICON_UNDERLINE_COLOR);
        mExpressionBackgroundMaskColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,EXPRESSION_BACKGROUND_MASK_COLOR);
        // The menu switch and pack-up colors go through the factory with menuTextColor, but the
        // pack-up background just below uses the plain lookup.
        mBtnMenuSwitchColor=ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, BTN_MENU_SWITCH_COLOR, menuTextColor, installType);
        mBtnMenuPackUpColor=ResourcesUtil.getColorIntFromFactory(themeApkResources,
                themePackageName, BTN_MENU_PACK_UP_COLOR, menuTextColor, installType);
        mBtnMenuPackUpBackgroundColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, BTN_MENU_PACK_UP_BACKGROUND_COLOR);
        // The three pressed colors each pass the matching unpressed color as an extra argument, so
        // they must follow the assignments of mKeyTextColor, mKeyHintLetterColor and
        // mKeyHintLabelColor. Java's definite-assignment check on final fields rejects a read by
        // simple name before that field is set, so moving these lines earlier stops the class from
        // compiling.
        mKeyTextPressedColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_TEXT_PRESSED_COLOR,mKeyTextColor);
        mKeyHintLetterPressedColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_HINT_LETTER_PRESSED_COLOR,mKeyHintLetterColor);
        mKeyHintLabelPressedColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, KEY_HINT_LABEL_PRESSED_COLOR,mKeyHintLabelColor);
        mMainKeyboardRow0=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, MAIN_KEYBOARD_ROW0);
        // Only rows 1 and 2 are looked up with themeId and installType; rows 0, 3 and 4 use the
        // plain lookup.
        mMainKeyboardRow1=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, MAIN_KEYBOARD_ROW1, themeId, installType);
        mMainKeyboardRow2=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, MAIN_KEYBOARD_ROW2, themeId, installType);
        mMainKeyboardRow3=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, MAIN_KEYBOARD_ROW3);
        mMainKeyboardRow4=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName, MAIN_KEYBOARD_ROW4);
        // Passes mKeyHintLabelColor, not a color of its own, as the extra argument, so it depends
        // on the hint label assignment having run.
        mMoreSettingColor=ResourcesUtil.getColorIntFromRes(themeApkResources,
                themePackageName,MORE_SETTING_COLOR,mKeyHintLabelColor);
    }

    /**
     * Resolved with themeId and installType. The emoji and pressed key text colors are derived
     * from this same value.
     */
    public int getKeyTextColor() {
        return mKeyTextColor;
    }

    /**
     * Returns 0 only when both the emoji lookup and the key text lookup gave 0, as the constructor
     * replaces a 0 emoji result with the key text color.
     */
    public int getKeyEmojiTextColor(){
        return mKeyEmojiTextColor;
    }
    public int getKeyTextInactivatedColor() {
        return mKeyTextInactivatedColor;
    }

    /**
     * Resolved by the factory lookup with the theme's menu text color, unlike the letter key text
     * color, which uses the themeId lookup.
     */
    public int getKeyFunctionalTextColor() {
        return mKeyFunctionalTextColor;
    }

    public int getKeyHintLetterColor() {
        return mKeyHintLetterColor;
    }

    public int getKeyHintLabelColor() {
        return mKeyHintLabelColor;
    }

    public int getKeyShiftedLetterHintInactivatedColor() {
        return mKeyShiftedLetterHintInactivatedColor;
    }

    public int getKeyShiftedLetterHintActivatedColor() {
        return mKeyShiftedLetterHintActivatedColor;
    }

    public int getKeyPreviewTextColor() {
        return mKeyPreviewTextColor;
    }

    public int getMoreKeyTextColor() {
        return mMoreKeyTextColor;
    }

    public int getMoreSuggestionKeyTextColor() {
        return mMoreSuggestionKeyTextColor;
    }

    public int getSlidingKeyInputPreviewColor() {
        return mSlidingKeyInputPreviewColor;
    }

    /**
     * The four suggestion-strip word colors all come from the factory lookup with the same menu
     * text color fetched at construction.
     */
    public int getColorValidTypedWord() {
        return mColorValidTypedWord;
    }

    public int getColorTypedWord() {
        return mColorTypedWord;
    }

    public int getColorAutoCorrect() {
        return mColorAutoCorrect;
    }

    public int getColorSuggested() {
        return mColorSuggested;
    }

    /**
     * The trail and the gesture preview below are both resolved with themeId and installType,
     * matching their public resource name constants.
     */
    public int getTrailColor() {
        return mTrailColor;
    }

    public int getGesturePreviewTextColor() {
        return mGesturePreviewTextColor;
    }
    public int getGesturePreviewColor() {
        return mGesturePreviewColor;
    }

    public int getLanguageOnSpaceBarTextColor(){
        return mLanguageOnSpaceBarTextColor;
    }

    /**
     * Reads the same resource entry as getLanguageOnSpaceBarTextColor, so the two return the same
     * int.
     */
    public int getLanguageOnSpaceBarTextShadowColor(){
        return mLanguageOnSpaceBarTextShadowColor;
    }

    public int getCommonMenuVoiceDividerColor(){
        return mCommonMenuVoiceDividerColor;
    }

    public int getEmojiTopBackground(){
        return mEmojiTopBackground;
    }

    public int getEmojiTopIcoNormal(){
        return mEmojiTopIconNormal;
    }

    public int getEmojiTopIcoPressed(){
        return mEmojiTopIconPressed;
    }

    /**
     * Backed by the emoji_top_page_indicator_color entry, not by emoji_page_line_now, which
     * getEmojiPageLineNow returns.
     */
    public int getEmojiTopPageLineNow(){
        return mEmojiTopPageLineNow;
    }

    public int getEmojiTopPageLineColor(){
        return mEmojiTopPageLineColor;
    }
    public int getEmojiBottomBackground(){
        return mEmojiBottomBackground;
    }

    public int getEmojiBottomIconNormal(){
        return mEmojiBottomIconNormal;
    }

    public int getEmojiBottomIconPressed(){
        return mEmojiBottomIconPressed;
    }


    public int getEmojiBottomIconPressedBackground(){
        return mEmojiBottomIconPressedBackground;
    }

    public int getEmojiPageLineNow(){
        return mEmojiPageLineNow;
    }

    public int getEmojiPageBackground(){
        return mEmojiPageBackground;
    }

    public int getEmoticonUnderLineColor(){
        return mEmoticonUnderLineColor;
    }

    public int getExpressionBackgroundMaskColor(){
        return mExpressionBackgroundMaskColor;
    }

    /**
     * Comes from the factory lookup, as does getBtnMenuPackUpColor, whereas
     * getBtnMenuPackUpBackgroundColor comes from the plain lookup.
     */
    public int getBtnMenuSwitchColor(){
        return mBtnMenuSwitchColor;
    }

    public int getBtnMenuPackUpColor(){
        return mBtnMenuPackUpColor;
    }

    public int getBtnMenuPackUpBackgroundColor(){
        return mBtnMenuPackUpBackgroundColor;
    }

    /**
     * Each pressed getter returns a color whose lookup was given the matching unpressed color, so
     * it can only be as current as that earlier value.
     */
    public int getKeyTextPressedColor() {
        return mKeyTextPressedColor;
    }

    public int getKeyHintLetterPressedColor() {
        return mKeyHintLetterPressedColor;
    }

    public int getKeyHintLabelPressedColor() {
        return mKeyHintLabelPressedColor;
    }

    public int getMainKeyboardRow0(){
        return mMainKeyboardRow0;
    }

    /**
     * Rows 1 and 2 are the only rows resolved with themeId and installType, so they can differ
     * from rows 0, 3 and 4 for the same package.
     */
    public int getMainKeyboardRow1(){
        return mMainKeyboardRow1;
    }

    public int getMainKeyboardRow2(){
        return mMainKeyboardRow2;
    }
    public int getMainKeyboardRow3(){
        return mMainKeyboardRow3;
    }
    public int getMainKeyboardRow4(){
        return mMainKeyboardRow4;
    }


    /**
     * Its lookup was given the hint label color rather than a dedicated one, so it is tied to
     * getKeyHintLabelColor.
     */
    public int getMoreSettingColor() {
        return mMoreSettingColor;
    }
}
