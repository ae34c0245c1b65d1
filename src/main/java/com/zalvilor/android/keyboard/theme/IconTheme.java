/*
 * Loads one theme's key and toolbar icons once, in the constructor, from a given Resources object
 * and package name, and hands them out through getters. The constructor first settles the icon
 * color, then loads the 22 names in ICON_NAMES into a parallel array plus seven separately held
 * drawables, passing that same color to every load. After the constructor returns, the only thing
 * that can change is whatever callers write into the returned array.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

public class IconTheme {
    /**
     * Resource names for the slots of ICON_NAMES. NAME_SPACE_KEY_FOR_NUMBER_LAYOUT repeats
     * "space_key" and NAME_SHORTCUT_KEY_DISABLED repeats "shortcut_key", so those slots load by
     * the same names as NAME_SPACE_KEY and NAME_SHORTCUT_KEY.
     */
    private final static String NAME_UNDEFINED = "undefined",
            NAME_SHIFT_KEY = "shift_key",
            NAME_DELETE_KEY = "delete_key",
            NAME_SETTINGS_KEY = "settings_key",
            NAME_SPACE_KEY = "space_key",
            NAME_ENTER_KEY = "enter_key",
            NAME_GO_KEY = "go_key",
            NAME_SEARCH_KEY = "search_key",
            NAME_SEND_KEY = "send_key",
            NAME_NEXT_KEY = "next_key",
            NAME_DONE_KEY = "done_key",
            NAME_PREVIOUS_KEY = "previous_key",
            NAME_TAB_KEY = "tab_key",
            NAME_SHORTCUT_KEY = "shortcut_key",
            NAME_SPACE_KEY_FOR_NUMBER_LAYOUT = "space_key",
            NAME_SHIFT_KEY_SHIFTED = "shift_key_shifted",
            NAME_SHORTCUT_KEY_DISABLED = "shortcut_key",
            NAME_LANGUAGE_SWITCH_KEY = "language_switch_key",
            NAME_ZWNJ_KEY = "zwnj_key",
            NAME_ZWJ_KEY = "zwj_key",
            NAME_EMOJI_ACTION_KEY = "emoji_action_key",
            NAME_EMOJI_NORMAL_KEY = "emoji_normal_key";

    public final static String NAME_ICON_COLOR = "icon_color";

    /**
     * Names of icons kept in their own fields rather than in the indexed array.
     */
    private final static String NAME_BTN_SETTING_BUTTON = "btn_setting_button",
            NAME_BTN_HIDE_MENU = "btn_hide_menu",
            NAME_BTN_MORE_SUGGESTIONS_STRIP_KEY = "btn_more_suggestions_strip_key",
            NAME_BTN_KEYBOARD = "btn_keyboard",
            NAME_BTN_BACK = "btn_back";

    /**
     * The position of each name is its index in mIconDrawables, from 0 for "undefined" to 21 for
     * "emoji_normal_key". Callers that index the array by position depend on this order, so
     * inserting or reordering a name shifts every later slot.
     */
    private final static String[] ICON_NAMES = new String[]{
            NAME_UNDEFINED,
            NAME_SHIFT_KEY,
            NAME_DELETE_KEY,
            NAME_SETTINGS_KEY,
            NAME_SPACE_KEY,
            NAME_ENTER_KEY,
            NAME_GO_KEY,
            NAME_SEARCH_KEY,
            NAME_SEND_KEY,
            NAME_NEXT_KEY,
            NAME_DONE_KEY,
            NAME_PREVIOUS_KEY,
            NAME_TAB_KEY,
            NAME_SHORTCUT_KEY,
            NAME_SPACE_KEY_FOR_NUMBER_LAYOUT,
            NAME_SHIFT_KEY_SHIFTED,
            NAME_SHORTCUT_KEY_DISABLED,
            NAME_LANGUAGE_SWITCH_KEY,
            NAME_ZWNJ_KEY,
            NAME_ZWJ_KEY,
            NAME_EMOJI_ACTION_KEY,
            NAME_EMOJI_NORMAL_KEY
    };

    /**
     * Sized from ICON_NAMES, so slot i holds the drawable loaded for ICON_NAMES[i].
     */
    private final Drawable[] mIconDrawables = new Drawable[ICON_NAMES.length];

    /**
     * mShortcut and mDeleteKey use the same names as array slots 13 and 2, but each is loaded by
     * its own separate call.
     */
    private final Drawable mBtnSettingButton,
            mBtnHideMenu,
            mBtnMoreSuggestionsStripKey,
            mBtnKeyboard,
            mBtnBack,
            mShortcut,
            mDeleteKey;

    /**
     * Stays 0 unless the install type is INSTALL_TYPE_CUSTOM or INSTALL_TYPE_CUSTOM_DEFAULT, and
     * that 0 is what every drawable below is loaded with.
     */
    private int mIconColor = 0;

    public IconTheme(Resources themeApkResources, String apkPackageName, int themeId, int installType) {

        // custom themes carry their icon color in the theme factory
        if(installType == ThemeInfo.INSTALL_TYPE_CUSTOM || installType == ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT) {
            mIconColor = ThemeFactoryManager.getThemeFactoryManagerInstances()
                    .getIconColor(themeId);
        }

        // The color is settled above before this loop because every load passes mIconColor. Moving
        // this loop earlier would load all icons with 0, even for custom themes.
        for (int i = 0; i < ICON_NAMES.length; i++) {
            mIconDrawables[i] = ResourcesUtil.getDrawableFromRes(
                    themeApkResources, ICON_NAMES[i], apkPackageName, mIconColor);
        }

        mBtnSettingButton = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_BTN_SETTING_BUTTON, apkPackageName, mIconColor);
        mBtnHideMenu = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_BTN_HIDE_MENU, apkPackageName, mIconColor);
        mBtnMoreSuggestionsStripKey = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_BTN_MORE_SUGGESTIONS_STRIP_KEY,
                apkPackageName, mIconColor);

        mBtnKeyboard = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_BTN_KEYBOARD, apkPackageName, mIconColor);
        mBtnBack = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_BTN_BACK, apkPackageName, mIconColor);
        mShortcut = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_SHORTCUT_KEY, apkPackageName, mIconColor);
        mDeleteKey = ResourcesUtil.getDrawableFromRes(
                themeApkResources, NAME_DELETE_KEY, apkPackageName, mIconColor);
    }

    public Drawable[] getIconDrawables() {
        // Returns the field itself, so a write into the array changes the icons that every holder
        // of this IconTheme sees.
        return mIconDrawables;
    }

    public Drawable getBtnSettingButton() {
        return mBtnSettingButton;
    }

    public Drawable getBtnHideMenu() {
        return mBtnHideMenu;
    }

    public Drawable getBtnMoreSuggestionsStripKey() {
        return mBtnMoreSuggestionsStripKey;
    }

    public Drawable getBtnKeyboard() {
        return mBtnKeyboard;
    }

    public Drawable getBtnBack() {
        return mBtnBack;
    }

    public Drawable getShortcut() {
        return mShortcut;
    }

    public Drawable getDeleteKey() {
        return mDeleteKey;
    }

    public int getIconColor() {
        return mIconColor;
    }
}
