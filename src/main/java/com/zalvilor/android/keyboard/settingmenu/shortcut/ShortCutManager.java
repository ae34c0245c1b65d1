/*
 * A lazily created singleton that adds a word with its shortcut to the Android user dictionary
 * unless the word is already there. hasWord queries the UserDictionary provider for the word.
 * While mLocale is empty it matches rows with a null locale, and otherwise it matches rows with
 * that locale. addWord skips empty input and existing words and inserts at a fixed frequency of
 * 250.
 */
package com.zalvilor.android.keyboard.settingmenu.shortcut;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.android.inputmethod.compat.UserDictionaryCompatUtils;

public class ShortCutManager {

    private String mLocale = "";

    /**
     * Matches only entries stored for all locales, that is, with a null locale column.
     */
    private static final String HAS_WORD_SELECTION_ALL_LOCALES = UserDictionary.Words.WORD
            + "=? AND " + UserDictionary.Words.LOCALE + " is null";

    private static final String HAS_WORD_SELECTION_ONE_LOCALE = UserDictionary.Words.WORD
            + "=? AND " + UserDictionary.Words.LOCALE + "=?";

    private static final String[] HAS_WORD_PROJECTION = new String[]{
            UserDictionary.Words.WORD
    };

    /**
     * True on API level 16 and above.
     */
    public static final boolean IS_SHORTCUT_API_SUPPORTED = Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.JELLY_BEAN;

    private static final int FREQUENCY_FOR_USER_DICTIONARY_ADDS = 250;

    private static ShortCutManager sInstance;

    private ShortCutManager(){
    }

    public static ShortCutManager  getsInstance(){
        if (sInstance == null){
            sInstance = new ShortCutManager();
        }
        return sInstance;
    }

    public void addWord(Context context,String shortCut,String word){
        // If either string is null or empty, the call ends with nothing written.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(shortCut))
            return;
        // The check looks only at the word. If "omw" maps to an existing word, that word keeps its
        // old entry and the new shortcut is dropped.
        if (!hasWord(word,context)){
            UserDictionaryCompatUtils.addWord(context,word,FREQUENCY_FOR_USER_DICTIONARY_ADDS,shortCut,null);
        }
    }

    private boolean hasWord(String word,Context context){
        final Cursor cursor;
        if ("".equals(mLocale)){
            cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,HAS_WORD_PROJECTION,
                    HAS_WORD_SELECTION_ALL_LOCALES,new String[]{word},null);
        }else {
            cursor = context.getContentResolver().
                    query(UserDictionary.Words.CONTENT_URI, HAS_WORD_PROJECTION,
                            HAS_WORD_SELECTION_ONE_LOCALE, new String[]{word, mLocale}, null);
        }

        // A null cursor counts as the word being absent, so addWord goes on to insert it.
        if(null == cursor) {
            if (null != cursor)
                cursor.close();
            return false;
        } else {
            try {
                // Any matching row counts as present; the cursor is closed in every case.
                return cursor.getCount() > 0;
            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
    }


}
