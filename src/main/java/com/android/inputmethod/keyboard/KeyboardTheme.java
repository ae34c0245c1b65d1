/*
 * Maps the themes stored in the database to id and name pairs held in a static list, and resolves
 * the current one from the id kept in default preferences under KEYBOARD_THEME_KEY. The list fills
 * on the first lookup and is otherwise refreshed only by updateAvailableThemeArray, so code that
 * changes the theme table must call it for lookups to see the change. Lookup and refresh both lock
 * the list.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's theme: the id saved when a theme is selected, among the themes in the database.
 */
public final class KeyboardTheme {
    public static final String KEYBOARD_THEME_KEY = "pref_keyboard_theme_id";

    /**
     * Guarded by its own monitor; empty until the first lookup or refresh.
     */
    private static final List<KeyboardTheme> sAvailableThemes = new ArrayList<>();

    public final int mThemeId;
    public final String mThemeName;

    private KeyboardTheme(final int themeId, final String themeName) {
        mThemeId = themeId;
        mThemeName = themeName;
    }

    /** The saved theme, else the first available one; null when the database holds none. */
    public static KeyboardTheme getKeyboardTheme(final Context context) {
        synchronized (sAvailableThemes) {
            // Filled only while empty; an empty database leaves it empty, so the database is
            // queried again on every call.
            if (sAvailableThemes.isEmpty()) {
                updateAvailableThemeArray(context);
            }
            // A missing id reads as -1; when no cached theme has the id read, the first cached
            // theme is returned.
            final int id = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt(KEYBOARD_THEME_KEY, -1);
            for (final KeyboardTheme theme : sAvailableThemes) {
                if (theme.mThemeId == id) {
                    return theme;
                }
            }
            return sAvailableThemes.isEmpty() ? null : sAvailableThemes.get(0);
        }
    }

    public static void saveKeyboardThemeId(final int themeId, final SharedPreferences prefs) {
        prefs.edit().putInt(KEYBOARD_THEME_KEY, themeId).apply();
    }

    public static void updateAvailableThemeArray(final Context context) {
        synchronized (sAvailableThemes) {
            // Cleared first so that themes deleted from the database drop out of the list.
            sAvailableThemes.clear();
            for (final ThemeInfo info : ThemeDbOperator.queryList(context)) {
                sAvailableThemes.add(new KeyboardTheme(info.getId(), info.getName()));
            }
        }
    }
}
