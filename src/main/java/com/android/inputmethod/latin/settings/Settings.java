/*
 * Keeps one process-wide SettingsValues snapshot, which is rebuilt by each loadSettings call, plus
 * static readers and writers for every preference key. Readers return a fixed default when a key
 * is missing. Writers use apply(), so the in-memory preferences change at once while the disk
 * write happens later. A write does not change the snapshot; only the next loadSettings call does,
 * and LatinIME triggers one on every preference change.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;

/**
 * Reads and writes the keyboard's preferences; getCurrent() gives the loaded SettingsValues.
 */
public final class Settings {
    /**
     * These are keys in the default SharedPreferences. Renaming one leaves values saved under the
     * old name unread.
     */
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_POPUP_ON = "popup_on";
    public static final String PREF_AUTO_CORRECTION = "pref_key_auto_correction";
    public static final String PREF_SPLIT_KEYBOARD = "pref_split_keyboard";
    public static final String PREF_VIBRATION_DURATION_SETTINGS = "pref_vibration_duration_settings";
    public static final String PREF_KEYPRESS_SOUND_VOLUME = "pref_keypress_sound_volume";
    public static final String PREF_KEYBOARD_HEIGHT_SCALE = "pref_keyboard_height_scale";
    public static final String PREF_EMOJI_STATE = "pref_emoji_state";
    public static final String PREF_EMOJI_CURRENT_ID = "pref_emoji_current_id";
    public static final String PREF_EMOTICON_RECENT_KEYS = "emoticon_recent_keys";
    public static final String PREF_STICKER_RECENT_KEYS = "sticker_recent_keys";
    public static final String PREF_GIF_RECENT_KEYS = "gif_recent_keys";
    public static final String PREF_EMOJI_ART_RECENT_KEYS = "emoji_art_recent_keys";
    public static final String PREF_LAST_TYPED_GIF_CATEGORY_PAGE_ID = "last_typed_gif_category_page_id";
    public static final String PREF_LAST_SHOWN_EMOJI_CATEGORY_ID = "last_shown_emoji_category_id";
    public static final String PREF_DICTIONARY_LIST = "dictionary_list";
    public static final String PREF_ACTIVE_SUBTYPES = "active_subtypes";
    public static final String PREF_CURRENT_SUBTYPE = "current_subtype";
    /**
     * This is a prefix, not a full key. writeDictionaryNoticeSuggest appends the locale, so
     * "en_US" gives "dictionary_notice_suggest_en_US".
     */
    public static final String PREF_DICTIONARY_NOTICE_SUGGEST = "dictionary_notice_suggest_";

    /**
     * These are the values stored under PREF_EMOJI_STATE; EMOJI_DEFAULT is returned when nothing
     * is stored.
     */
    public static final int EMOJI_DEFAULT = 1;
    public static final int EMOJI_SELF = 2;

    private static final Settings sInstance = new Settings();

    /**
     * Null until the first load. Each load replaces it with a new object, so a caller holding an
     * old reference still sees a consistent set.
     */
    private SettingsValues mSettingsValues;

    private Settings() {
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public void loadSettings(final Context context) {
        // Builds the snapshot from the default preferences and passes the resources on to the
        // readers.
        mSettingsValues = new SettingsValues(
                PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
    }

    /** Loads from the application's preferences when no keyboard has loaded them yet. */
    public SettingsValues getCurrent() {
        if (mSettingsValues == null) {
            // Falls back to the application context, so getCurrent works even before any keyboard
            // service has called loadSettings.
            loadSettings(ImeApplication.getInstance());
        }
        return mSettingsValues;
    }

    public static boolean readKeypressSoundEnabled(final SharedPreferences prefs, final Resources res) {
        // The resources are not read. Sound defaults to off, while vibration and the key popup
        // default to on.
        return prefs.getBoolean(PREF_SOUND_ON, false);
    }

    public static void writeKeypressSoundEnabled(final SharedPreferences prefs, final boolean on) {
        prefs.edit().putBoolean(PREF_SOUND_ON, on).apply();
    }

    public static boolean readVibrationEnabled(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean(PREF_VIBRATE_ON, true);
    }

    public static boolean readFromBuildConfigIfToShowKeyPreviewPopupOption(final Resources res) {
        // This comes from a build-time boolean resource, not from the user's preferences.
        return res.getBoolean(R.bool.config_enable_show_key_preview_popup_option);
    }

    public static boolean readKeyPreviewPopupEnabled(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean(PREF_POPUP_ON, true);
    }

    /** Resources may be null (the keyboard menu passes none). */
    public static boolean readAutoCorrectEnabled(final SharedPreferences prefs, final Resources res) {
        // Defaults to on when the key is missing.
        return prefs.getBoolean(PREF_AUTO_CORRECTION, true);
    }

    public static void writeAutoCorrectEnabled(final SharedPreferences prefs, final boolean on) {
        prefs.edit().putBoolean(PREF_AUTO_CORRECTION, on).apply();
    }

    public static boolean readSplitKeyboard(final SharedPreferences prefs) {
        return prefs.getBoolean(PREF_SPLIT_KEYBOARD, false);
    }

    public static void writeSplitKeyboard(final SharedPreferences prefs, final boolean split) {
        prefs.edit().putBoolean(PREF_SPLIT_KEYBOARD, split).apply();
    }

    /** Milliseconds, -1 (the default) for the system's haptic feedback. */
    public static int readKeypressVibrationDuration(final SharedPreferences prefs) {
        return prefs.getInt(PREF_VIBRATION_DURATION_SETTINGS, -1);
    }

    /**
     * Any negative value written here later selects the system's haptic feedback, as
     * SettingsValues reads it.
     */
    public static void writeKeypressVibrationDuration(final SharedPreferences prefs, final int ms) {
        prefs.edit().putInt(PREF_VIBRATION_DURATION_SETTINGS, ms).apply();
    }

    /** 0..1, 1 by default. */
    public static float readKeypressSoundVolume(final SharedPreferences prefs) {
        return prefs.getFloat(PREF_KEYPRESS_SOUND_VOLUME, 1.0f);
    }

    public static void writeKeypressSoundVolume(final SharedPreferences prefs, final float volume) {
        // Written as given, without clamping; readers expect a value in 0..1.
        prefs.edit().putFloat(PREF_KEYPRESS_SOUND_VOLUME, volume).apply();
    }

    public static float readKeyboardHeightScale(final SharedPreferences prefs) {
        // A multiplier on the default keyboard height. For example, 1.2 with a 300 px default
        // gives (int) 360.0 = 360 px in ResourceUtils.getKeyboardHeight.
        return prefs.getFloat(PREF_KEYBOARD_HEIGHT_SCALE, 1.0f);
    }

    public static void writeKeyboardHeightScale(final SharedPreferences prefs, final float scale) {
        prefs.edit().putFloat(PREF_KEYBOARD_HEIGHT_SCALE, scale).apply();
    }

    public static int readEmojiState(final SharedPreferences prefs) {
        // Returns EMOJI_DEFAULT (1) when nothing is stored; EMOJI_SELF (2) is the other stored
        // state.
        return prefs.getInt(PREF_EMOJI_STATE, EMOJI_DEFAULT);
    }

    public static void writeEmojiState(final SharedPreferences prefs, final int state) {
        prefs.edit().putInt(PREF_EMOJI_STATE, state).apply();
    }

    public static int readEmojiCurrentId(final SharedPreferences prefs) {
        // Returns -1 when no id has been stored.
        return prefs.getInt(PREF_EMOJI_CURRENT_ID, -1);
    }

    public static void writeCurrentEmoji(final SharedPreferences prefs, final int id) {
        prefs.edit().putInt(PREF_EMOJI_CURRENT_ID, id).apply();
    }

    public static String readEmoticonRecentKeys(final SharedPreferences prefs) {
        // Each recent list is stored as one string under its own key and reads as "" before
        // anything is saved.
        return prefs.getString(PREF_EMOTICON_RECENT_KEYS, "");
    }

    public static void writeEmoticonRecentKeys(final SharedPreferences prefs, final String str) {
        prefs.edit().putString(PREF_EMOTICON_RECENT_KEYS, str).apply();
    }

    public static String readStickerRecentKeys(final SharedPreferences prefs) {
        return prefs.getString(PREF_STICKER_RECENT_KEYS, "");
    }

    public static void writeStickerRecentKeys(final SharedPreferences prefs, final String str) {
        prefs.edit().putString(PREF_STICKER_RECENT_KEYS, str).apply();
    }

    public static String readGifRecentKeys(final SharedPreferences prefs) {
        return prefs.getString(PREF_GIF_RECENT_KEYS, "");
    }

    public static void writeGifRecentKeys(final SharedPreferences prefs, final String str) {
        prefs.edit().putString(PREF_GIF_RECENT_KEYS, str).apply();
    }

    public static String readEmojiArtRecentKeys(final SharedPreferences prefs) {
        return prefs.getString(PREF_EMOJI_ART_RECENT_KEYS, "");
    }

    public static void writeEmojiArtRecentKeys(final SharedPreferences prefs, final String str) {
        prefs.edit().putString(PREF_EMOJI_ART_RECENT_KEYS, str).apply();
    }

    public static int readLastTypedGifCategoryPageId(final SharedPreferences prefs) {
        // Returns page 0 when nothing is stored.
        return prefs.getInt(PREF_LAST_TYPED_GIF_CATEGORY_PAGE_ID, 0);
    }

    public static void writeLastTypedGifCategoryPageId(final SharedPreferences prefs, final int id) {
        prefs.edit().putInt(PREF_LAST_TYPED_GIF_CATEGORY_PAGE_ID, id).apply();
    }

    public static int readLastShownEmojiCategoryId(final SharedPreferences prefs, final int defValue) {
        // The caller chooses the default returned when no category has been saved yet.
        return prefs.getInt(PREF_LAST_SHOWN_EMOJI_CATEGORY_ID, defValue);
    }

    public static void writeLastShownEmojiCategoryId(final SharedPreferences prefs, final int id) {
        prefs.edit().putInt(PREF_LAST_SHOWN_EMOJI_CATEGORY_ID, id).apply();
    }

    public static String readDictionaryList(final SharedPreferences prefs) {
        return prefs.getString(PREF_DICTIONARY_LIST, "");
    }

    public static void writeDictionaryList(final SharedPreferences prefs, final String list) {
        prefs.edit().putString(PREF_DICTIONARY_LIST, list).apply();
    }

    /** "locale:hashCode" entries separated by commas. */
    public static String readActiveSubtypes(final SharedPreferences prefs) {
        // Returns "" when no subtype has been saved, which means there are no entries.
        return prefs.getString(PREF_ACTIVE_SUBTYPES, "");
    }

    public static void writeActiveSubtypes(final SharedPreferences prefs, final String subtypes) {
        prefs.edit().putString(PREF_ACTIVE_SUBTYPES, subtypes).apply();
    }

    public static void writeCurrentSubtype(final SharedPreferences prefs, final int subtypeHashCode) {
        // Stores the subtype by its hash code, the same form as the hash part of the
        // active-subtype entries.
        prefs.edit().putInt(PREF_CURRENT_SUBTYPE, subtypeHashCode).apply();
    }

    public static void writeDictionaryNoticeSuggest(final SharedPreferences prefs,
            final String locale, final boolean suggest) {
        // Stores one boolean per locale under the prefix key followed by the locale.
        prefs.edit().putBoolean(PREF_DICTIONARY_NOTICE_SUGGEST + locale, suggest).apply();
    }
}
