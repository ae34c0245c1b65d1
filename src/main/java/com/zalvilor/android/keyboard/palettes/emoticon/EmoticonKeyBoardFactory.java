/*
 * Keeps a most-recent-first list of up to 24 emoticons, stored as a JSON array in
 * SharedPreferences, and loads each category's emoticons from a string-array resource. The deque
 * is the working copy. Every change is written back to the preferences and copied into
 * mRecentEmoticons, the list given to views. The constructor loads the stored history.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmoticonKeyBoardFactory {
    private final static int MAX_RECENT_COUNT = 24;
    private SharedPreferences mPrefs;
    private List<String> mRecentEmoticons;
    /**
     * The head holds the most recently used emoticon.
     */
    private final ArrayDeque<String> mRecentEmoticonKeys = new ArrayDeque<>();

    public EmoticonKeyBoardFactory(SharedPreferences prefs) {
        mRecentEmoticons = new ArrayList<>();
        mPrefs = prefs;
        loadRecentEmoticonkeys();
    }


    public List<String> getRecentEmoticons() {
        return mRecentEmoticons;
    }


    public List<String> parserEmoticon(Context context, int category) {
        String[] emoticon = context.getResources().getStringArray(
                EmoticonCategory.getCategoryArrayById(category));
        // Arrays.asList returns a fixed-size list backed by the resource array, so callers cannot
        // add to it or remove from it.
        return Arrays.asList(emoticon);
    }

    /**
     * Every existing copy of the key is removed first, so the history never holds duplicates.
     * isFirst puts a newly used key at the head, while false appends it to keep the stored order
     * during loading.
     */
    public void addRecentKey(String key, boolean isFirst) {
        while (mRecentEmoticonKeys.remove(key));
        if (isFirst) {
            mRecentEmoticonKeys.addFirst(key);
        } else {
            mRecentEmoticonKeys.addLast(key);
        }
        // Trims from the tail. With 24 entries, adding one at the head gives 25, and the oldest
        // entry is dropped.
        while(mRecentEmoticonKeys.size() > MAX_RECENT_COUNT) {
            mRecentEmoticonKeys.removeLast();
        }
        saveRecentKeys();
    }

    private void saveRecentKeys() {
        List<Object> list = new ArrayList<>();
        for (String item : mRecentEmoticonKeys) {
            list.add(item);
        }
        String json = JsonUtils.listToJsonStr(list);
        Settings.writeEmoticonRecentKeys(mPrefs, json);
        parseRecentEmoticonInfos();
    }

    /**
     * Each stored key is appended through addRecentKey, which saves after every item. Duplicates
     * collapse to their last position: stored [a, b, a] loads as [b, a].
     */
    public void loadRecentEmoticonkeys() {
        mRecentEmoticonKeys.clear();
        String json = Settings.readEmoticonRecentKeys(mPrefs);
        List<Object> list = JsonUtils.jsonStrToList(json);
        for (int i = 0; i < list.size(); i++) {
            addRecentKey((String) list.get(i), false);
        }
        parseRecentEmoticonInfos();
    }

    /**
     * Clears and refills the same list object instead of replacing it, so views already holding
     * the list from getRecentEmoticons see the new contents.
     */
    public void parseRecentEmoticonInfos() {
        mRecentEmoticons.clear();
        Object[] keys = mRecentEmoticonKeys.toArray();
        for (int i = 0; i < keys.length; i++) {
            mRecentEmoticons.add((String) keys[i]);
        }
    }
}
