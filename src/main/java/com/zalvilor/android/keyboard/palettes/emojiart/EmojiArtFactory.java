/*
 * Produces the list of text items for each emoji-art category. The face list is built from a
 * string-array resource, one string per page. The recent list is a deque, newest first, stored as
 * JSON in the default shared preferences. preloaderRecent reloads the deque from storage,
 * addRecentKey changes it and saves it, and loadRecent returns a copy of what is in memory without
 * reading storage.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;
import com.zalvilor.android.keyboard.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class EmojiArtFactory {

    /**
     * Caps the recent list at 12 entries.
     */
    private static final int MAX_RECENT_COUNT = 12;
    private static final String EMOJIART_NEW_LINE = "\n";
    /**
     * Resource tokens are separated by single spaces, so these marker tokens stand for literal
     * blanks: "?" is one space, "@" is two and "#" is three.
     */
    private static final String EMOJIART_BLACK_ONE = "?";
    private static final String EMOJIART_BLACK_TWO = "@";
    private static final String EMOJIART_BLACK_THREE = "#";

    /**
     * Newest first. preloaderRecent, addRecentKey, loadRecent and saveRecentKey all read or change
     * this one deque.
     */
    private Deque<String> mRecentKey = new ArrayDeque<>();
    private SharedPreferences mPrefs;

    public EmojiArtFactory(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<String> getCurrentCategory(Context context, int category) {
        List<String> result;
        switch (category) {
            case EmojiArtCategory.EMOJIART_RECENT:
                result = preloaderRecent();
                break;
            case EmojiArtCategory.EMOJIART_FACE:
                result = parseEmojiArt(context);
                break;
            // Any id other than recent gets the face content.
            default:
                result = parseEmojiArt(context);
                break;
        }
        return result;
    }


    public static int getCatoryCount() {
            return EmojiArtCategory.getCategoryIds().length;
    }

    public List<String> preloaderRecent() {
        // Cleared first so that a repeated load replaces the entries instead of appending
        // duplicates.
        mRecentKey.clear();
        String recentKeys = Settings.readEmojiArtRecentKeys(mPrefs);
        final List<Object> keys = JsonUtils.jsonStrToList(recentKeys);
        for (Object key : keys) {
            // addLast keeps the stored order, and saveRecentKey writes front to back, so the
            // newest entry stays first across a save and reload. Each stored element must be a
            // String for the cast.
            mRecentKey.addLast((String) key);
        }
        return convertDeque2List();
    }

    public List<String> loadRecent() {
        return convertDeque2List();
    }

    private List<String> convertDeque2List() {
        // A fresh list, so callers cannot change the deque through it.
        List<String> list = new ArrayList<>();
        for (String key : mRecentKey) {
            list.add(key);
        }
        return list;
    }

    /**
     * Moves the key to the front of the recent list and persists the list.
     */
    public void addRecentKey(String key) {
        // remove returns true while it still finds a copy, so the loop drops every copy and each
        // key appears at most once.
        while (mRecentKey.remove(key)) {
        }
        mRecentKey.addFirst(key);
        // For example, a new key added to 12 entries makes 13, and the oldest, last one is
        // dropped.
        while (mRecentKey.size() > MAX_RECENT_COUNT) {
            // drop the oldest entries beyond the limit
            mRecentKey.removeLast();
        }
        saveRecentKey();
    }

    public void saveRecentKey() {
        final List<Object> keys = new ArrayList<>();
        for (String key : mRecentKey) {
            keys.add(key);
        }
        final String valStr = JsonUtils.listToJsonStr(keys);
        Settings.writeEmojiArtRecentKeys(mPrefs, valStr);
    }


    public static List<String> parseEmojiArt(Context context) {
        String[] emojiArtPages = context.getResources().getStringArray(R.array.emojiart_pages);
        List<String> parserPages = new ArrayList<>();
        for (String emojiArtPage : emojiArtPages) {
            // Splits each page on single spaces into tokens that are decoded one by one and joined
            // with no separator.
            String[] emajiArts = emojiArtPage.split(" ");
            StringBuffer sb = new StringBuffer();
            for (String emajiArt : emajiArts) {
                // A token that is exactly a newline is kept as a line break.
                if (EMOJIART_NEW_LINE.equals(emajiArt)) {
                    sb.append(emajiArt);
                } else if (EMOJIART_BLACK_ONE.equals(emajiArt)) {
                    sb.append(" ");
                } else if (EMOJIART_BLACK_TWO.equals(emajiArt)) {
                    sb.append("  ");
                } else if (EMOJIART_BLACK_THREE.equals(emajiArt)) {
                    sb.append("   ");
                } else {
                    try {
                        // parseLabel decodes any other token, and a token it rejects with
                        // NumberFormatException is appended as it is.
                        sb.append(CodesArrayParser.parseLabel(emajiArt));
                    } catch (NumberFormatException e) {
                        sb.append(emajiArt);
                    }
                }
            }
            // Each resource page becomes one item of the face list.
            parserPages.add(sb.toString());
        }
        return parserPages;
    }

}
