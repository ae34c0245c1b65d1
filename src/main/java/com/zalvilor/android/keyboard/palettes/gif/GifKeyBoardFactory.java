/*
 * Turns search responses into GifInfo lists and keeps a persisted recent list. Groups come from
 * the "tags" array, with a URL-less placeholder group added at the end; gifs come from each
 * result's first media entry, taking "tinygif" for the preview and "tinymp4" for sharing. Recent
 * items are held as "url,shareUrl,localPath" strings in a deque, newest first, at most 12, and
 * saved as JSON to SharedPreferences on every change. loadRecentKeys rebuilds the deque from
 * storage and then the recent GifInfo list.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.SharedPreferences;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifKeyBoardFactory {
    private static final String RESULT_ELEMENTS = "results";
    private static final String MEDIA_ELEMENTS = "media";
    private static final String TINYGIF_ELEMENTS = "tinygif";
    private static final String TINYMP4_ELEMENTS="tinymp4";
    private static final String TAGS_ELEMENTS = "tags";
    private static final int MAX_RECENT_COUNT=12;
    private List<GifInfo> mGroupGifInfos = new ArrayList<>();
    private List<GifInfo> mRecentGifInfos=new ArrayList<>();
    private List<GifInfo> mGifInfos=new ArrayList<>();
    /**
     * Entries are split on commas when read back, so each one must yield three parts.
     */
    private final ArrayDeque<String> mRecentGifKeys = new ArrayDeque<>();
    private SharedPreferences mPrefs;
    private boolean isNetworkConnected;

    public boolean isNetworkConnected() {
        return isNetworkConnected;
    }

    public void setNetworkConnected(boolean networkState) {
        this.isNetworkConnected = networkState;
    }

    public GifKeyBoardFactory(SharedPreferences prefs) {
        this.mPrefs = prefs;
    }


    public List<GifInfo> getGifInfos() {
        return mGifInfos;
    }

    public List<GifInfo> getRecentGifInfos() {
        return mRecentGifInfos;
    }

    public List<GifInfo> getGroupGifInfos() {
        return mGroupGifInfos;
    }

    public void parseGroupGifInfo(String jsonString) {
        try {
            // Cleared first; if parsing fails the list can be left partly filled, without the
            // placeholder.
            mGroupGifInfos.clear();
            JSONObject tagsArrayObject = new JSONObject(jsonString);
            JSONArray tagsJsonArray = tagsArrayObject.getJSONArray(TAGS_ELEMENTS);
            for (int i = 0; i < tagsJsonArray.length(); i++) {
                GifInfo gifInfo = new GifInfo(tagsJsonArray.getJSONObject(i), true, null);
                mGroupGifInfos.add(gifInfo);
            }

            // Placeholder group with no URL; the cell shows a fixed image and the adapter gives it
            // no click handler.
            GifInfo gifInfo = new GifInfo();
            gifInfo.setIsGroup(true);
            mGroupGifInfos.add(gifInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void parseGifInfo(String jsonString) {

        try {
            mGifInfos.clear();
            JSONObject imageOjbect = new JSONObject(jsonString);
            JSONArray results = imageOjbect.getJSONArray(RESULT_ELEMENTS);
            for (int i = 0; i < results.length(); i++) {
                JSONArray mediaArray = results.getJSONObject(i).getJSONArray(MEDIA_ELEMENTS);
                // Only the first media object of each result is used.
                GifInfo gifInfo = new GifInfo(mediaArray.getJSONObject(0).getJSONObject(TINYGIF_ELEMENTS),
                        false,
                        mediaArray.getJSONObject(0).getJSONObject(TINYMP4_ELEMENTS));
                mGifInfos.add(gifInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates fresh GifInfo objects in deque order, newest first.
     */
    public void parseRecentGifInfo() {
        mRecentGifInfos.clear();
        Object[] keys = mRecentGifKeys.toArray();
        for (int i = 0; i < keys.length; i ++) {
            GifInfo gifInfo = new GifInfo();
            String[] names = ((String)keys[i]).split(",");
            gifInfo.setUrl(names[0]);
            gifInfo.setShareUrl(names[1]);
            gifInfo.setLocalPath(names[2]);
            mRecentGifInfos.add(gifInfo);
        }
    }

    public void addRecentKey(String key, String shareKey, String localPath, boolean isNeedUpdate) {
        String mapKey = key+","+shareKey+","+localPath;
        // Removes every copy of the exact same entry, so it appears only once after it is added
        // again.
        while(mRecentGifKeys.remove(mapKey)) {
        }
        // New picks go to the front; loading appends so the stored order is kept.
        if (isNeedUpdate) {
            mRecentGifKeys.addFirst(mapKey);
        } else {
            mRecentGifKeys.addLast(mapKey);
        }
        // Drops the oldest entries from the end; adding a 13th leaves the first 12.
        while(mRecentGifKeys.size() > MAX_RECENT_COUNT) {
            mRecentGifKeys.removeLast();
        }
        // Writes storage on every call, including each entry added while loading.
        saveRecentKeys();
    }

    private void saveRecentKeys() {
        ArrayList<Object> keys = new ArrayList<>();
        for (String key : mRecentGifKeys) {
            keys.add(key);
        }
        final String arrayString = JsonUtils.listToJsonStr(keys);
        Settings.writeGifRecentKeys(mPrefs, arrayString);
    }

    /**
     * Clears and refills the deque from storage, then rebuilds mRecentGifInfos to match.
     */
    public void loadRecentKeys() {
        mRecentGifKeys.clear();
        final String arrayString = Settings.readGifRecentKeys(mPrefs);
        final List<Object> result = JsonUtils.jsonStrToList(arrayString);
        for (Object local:result) {
            String[] names = ((String)local).split(",");
            addRecentKey(names[0], names[1], names[2], false);
        }
        parseRecentGifInfo();
    }
}
