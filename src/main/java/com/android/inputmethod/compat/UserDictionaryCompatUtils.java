package com.android.inputmethod.compat;

import android.content.Context;
import android.provider.UserDictionary;

import java.util.Locale;

public final class UserDictionaryCompatUtils {

    private UserDictionaryCompatUtils() {
    }

    /**
     * Adds the word with its shortcut to the system user dictionary; a null locale makes the entry
     * valid for all locales.
     */
    public static void addWord(final Context context, final String word, final int freq,
            final String shortcut, final Locale locale) {
        UserDictionary.Words.addWord(context, word, freq, shortcut, locale);
    }
}
